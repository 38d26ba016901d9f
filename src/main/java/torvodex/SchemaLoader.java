package torvodex;

public interface SchemaLoader {
    /**
     * The location comes as a plain String, not a parsed URL.
     */
    AccountInfo loadSchema(String url);
}
