package android.calterix.com.library.locator.walksimu;

/**
 * One pressure sample with its timestamp. Pressure_Scanner fills these with smoothed values in
 * hPa.
 */
public class Pressure_WalkItem extends SimuWalkItem
{

	private static final String	PRESSURE_VALUE	= "value=\"";
	private static final String	QUOTE_BLANK		= "\" ";
	private static final String	TIMESTAMP		= "timestamp=\"";
	private float				pressureValue;

	/**
	 * Creates an empty instance.
	 */
	public Pressure_WalkItem()
	{
		super();
		pressureValue = 0.0f;
	}

	/**
	 * Defualt constructor.
	 * 
	 * @param timestamp
	 * @param pressure
	 */
	public Pressure_WalkItem(long timestamp, float pressure)
	{
		super(timestamp);
		pressureValue = pressure;
	}

	/**
	 * Returns the pressure value.
	 */
	public float getPressureValue()
	{
		return pressureValue;
	}

	/**
	 * Sets the pressureValue.
	 * 
	 * @param pressureValue
	 */
	public void setPressureValue(float pressureValue)
	{
		this.pressureValue = pressureValue;
	}

	@Override
	public String toXML()
	{
		StringBuilder buf = new StringBuilder();
		// The "pressure" tag name is what parseServerWalkItem dispatches on.
		buf.append("<pressure" + " " + TIMESTAMP + timestamp + QUOTE_BLANK);
		buf.append(PRESSURE_VALUE + pressureValue + QUOTE_BLANK);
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
	 *            The xml with a pressure walk item.
	 * @return The item.
	 */
	public static Pressure_WalkItem parsePressureServerWalkItem(String xml)
	{
		xml = xml.replace("&gt;", ">");
		xml = xml.replace("&lt;", "<");

		String timestamp = getParamValue(xml, TIMESTAMP);
		String value = getParamValue(xml, PRESSURE_VALUE);

		final long longTimestamp = Long.parseLong(timestamp);
		final float pressVal = (float) Double.parseDouble(value);

		return new Pressure_WalkItem(longTimestamp, pressVal);
	}
}
