package app.validation;

/**
 * Creates a DatatypeLibrary for a given URI.
 */
public interface DatatypeLibraryFactory
{
    /**
     * Maps a library URI to a library that creates types by name.
     */
    DatatypeLibrary createDatatypeLibrary( String uri );
}
