/*
 * Most of these fragments begin with a space and name the part of the XML document where an error
 * arose, from prolog and DOCTYPE through tags, content, CDATA and comments to the epilog. For
 * example, a base message can be followed directly by errComment.
 */
package app.xml;

/**
 * Constant error message suffixes.
 */
public interface XmlErrorMessages {
	public static final String errAttrDefault = " in attribute default value";
	public static final String errCdata = " in CDATA section";
	public static final String errEndTag = " in end tag";
	public static final String errComment = " in comment";
	public static final String errDoctype = " in DOCTYPE declaration";
	public static final String errExternalDtd = " in external DTD subset";
	public static final String errInternalDtd = " in internal DTD subset";
	public static final String errMainContent = " in main document content";
	public static final String errStartTag = " in start tag";
	public static final String errEntityRef = " in entity reference";
	public static final String errEpilog = " in epilog";
	public static final String errNameToken = " in name token";
	public static final String errProcessingInstruction = " in processing instruction";
	public static final String errProlog = " in prolog";
	public static final String errDocumentText = " in document text content";
	public static final String errXmlDeclaration = " in xml declaration";
	/**
	 * This fragment starts with a semicolon rather than " in", so it tells what was expected
	 * instead of where the error occurred.
	 */
	public static final String errExpectedIdentifier = "; expected an identifier";
	public static final String errAttrValue = " in attribute value";
} /* End interface */
