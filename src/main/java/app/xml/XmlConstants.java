package app.xml;

public interface XmlConstants {
	/** Document encoding attribute in the XML declaration */
	public static final String encodingAttr = "encoding"; // NON-NLS
	/** Document version attribute in the XML declaration */
	public static final String versionAttr = "version"; // NON-NLS
	/** Document standalone attribute in the XML declaration */
	public static final String standaloneAttr = "standalone"; // NON-NLS
	/** Document version number 1.0 */
	public static final String version10 = "1.0";
	/** Document version number 1.1 */
	public static final String version11 = "1.1";
	/**
	 * minChar is 0, the lowest character value.
	 */
	public static final int minChar = 0x0;
	/**
	 * 0x100 is 256, one more than the largest unsigned byte value 0xFF. byteLimitExtended is
	 * 0x110, which is 272.
	 */
	public static final int byteLimit = 0x100;
	public static final int byteLimitExtended = 0x110;
	/** Boolean value used for the standalone declaration */
	public static final String valueYes = "yes";
	/** Boolean value used for the standalone declaration */
	public static final String valueNo = "no";
	/**
	 * All five are equal strings. Because string literals are interned, they are also the same
	 * String instance, so == between them holds.
	 */
	public static final String emptyString1 = "";
	public static final String emptyString2 = "";
	public static final String emptyString3 = "";
	public static final String emptyString4 = "";
	public static final String emptyString5 = "";
	/** The maximum Unicode code point */
	public static final int maxCodePoint = 0x10FFFF;
} /* End interface */
