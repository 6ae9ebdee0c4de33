package android.calterix.com.library.locator.walksimu;

/**
 * One orientation reading with its timestamp.
 */
public class Orientation_WalkItem extends SimuWalkItem
{
	private static final String	ORIENTATION_VALUE	= "value=\"";
	private static final String	QUOTE_BLANK			= "\" ";
	private static final String	TIMESTAMP			= "timestamp=\"";
	private float				orientationValue;

	/**
	 * Creates an empty instance.
	 */
	public Orientation_WalkItem()
	{
		super();
		orientationValue = 0.0f;
	}

	/**
	 * Defualt constructor.
	 * 
	 * @param timestamp
	 * @param value
	 */
	public Orientation_WalkItem(long timestamp, float value)
	{
		super(timestamp);
		orientationValue = value;
	}

	/**
	 * Returns the orientation value.
	 */
	public float getOrientationValue()
	{
		return orientationValue;
	}

	/**
	 * Sets the orientation value of the item.
	 * 
	 * @param value
	 */
	public void setOrientationValue(float value)
	{
		this.orientationValue = value;
	}

	@Override
	public String toXML()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("<orientation" + " " + TIMESTAMP + timestamp + QUOTE_BLANK);
		buf.append(ORIENTATION_VALUE + orientationValue + QUOTE_BLANK);
		buf.append("/>");

		return buf.toString();
	}

	@Override
	public String toString()
	{
		return toXML();
	}

	/**
	 * Parses the xml within the String.
	 * 
	 * @param xml
	 *            The xml with an orientation walk item.
	 * @return The item.
	 */
	public static Orientation_WalkItem parseOrientationServerWalkItem(String xml)
	{
		xml = xml.replace("&gt;", ">");
		xml = xml.replace("&lt;", "<");

		String timestamp = getParamValue(xml, TIMESTAMP);
		String value = getParamValue(xml, ORIENTATION_VALUE);

		final long longTimestamp = Long.parseLong(timestamp);
		// The value is parsed as a double and narrowed to a float.
		final float orientationVal = (float) Double.parseDouble(value);

		return new Orientation_WalkItem(longTimestamp, orientationVal);
	}
}
