package android.calterix.com.library.locator.walksimu;

/**
 * One magnetic reading with its timestamp.
 */
public class Magnetic_WalkItem extends SimuWalkItem
{
	private static final String	ORIENTATION_VALUE	= "value=\"";
	private static final String	QUOTE_BLANK			= "\" ";
	private static final String	TIMESTAMP			= "timestamp=\"";
	private float				magneticValue;

	/**
	 * Creates an empty instance.
	 */
	public Magnetic_WalkItem()
	{
		super();
		magneticValue = 0.0f;
	}

	/**
	 * Defualt constructor.
	 * 
	 * @param timestamp
	 * @param value
	 */
	public Magnetic_WalkItem(long timestamp, float value)
	{
		super(timestamp);
		magneticValue = value;
	}

	/**
	 * Returns the magnetic value.
	 */
	public float getMagneticValue()
	{
		return magneticValue;
	}

	/**
	 * Sets the magnetic value of the item.
	 * 
	 * @param value
	 */
	public void setMagneticValue(float value)
	{
		this.magneticValue = value;
	}

	@Override
	public String toXML()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("<magnetic" + " " + TIMESTAMP + timestamp + QUOTE_BLANK);
		buf.append(ORIENTATION_VALUE + magneticValue + QUOTE_BLANK);
		buf.append("/>");

		return buf.toString();
	}

	@Override
	public String toString()
	{
		return toXML();
	}

	/**
	 * Parses a server walk item.
	 * 
	 * @param xml
	 *            The xml with a magnetic walk item.
	 * @return The item.
	 */
	public static Magnetic_WalkItem parseMagneticServerWalkItem(String xml)
	{
		xml = xml.replace("&gt;", ">");
		xml = xml.replace("&lt;", "<");

		String timestamp = getParamValue(xml, TIMESTAMP);
		String value = getParamValue(xml, ORIENTATION_VALUE);

		final long longTimestamp = Long.parseLong(timestamp);
		final float magneticVal = (float) Double.parseDouble(value);

		return new Magnetic_WalkItem(longTimestamp, magneticVal);
	}
}
