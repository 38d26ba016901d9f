package app.pem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.util.io.pem.PemGenerationException;

/**
 * A generic object in a PEM file.
 */
public class PemObject
    implements PemObjectGenerator
{
    /**
     * Shared by every object built without headers; it is unmodifiable, so no instance can add to
     * it through getHeaders.
     */
    private static final List EMPTY_LIST = Collections.unmodifiableList(new ArrayList());

    private String type;
    private List headers;
    private byte[] content;

    /**
     * Create a PEM encoded object.
     * @param type the PEM type to be associated with the content.
     * @param content the binary content of the object.
     */
    public PemObject(
        String type,
        byte[] content)
    {
        this(type, EMPTY_LIST, content);
    }

    /**
     * Create a PEM encoded object.
     * @param type the PEM type to be associated with the content.
     * @param headers a list of PemHeader objects.
     * @param content the binary content of the object.
     */
    public PemObject(
        String type,
        List headers,
        byte[] content)
    {
        this.type = type;
        // Wraps rather than copies: later changes to the caller's list show through getHeaders,
        // and a null list throws NullPointerException.
        this.headers = Collections.unmodifiableList(headers);
        // Kept as given and returned as is by getContent, so caller and object share one array.
        this.content = content;
    }

    /**
     * An object is its own generator, so it can be passed straight to PemWriter.writeObject.
     */
    public PemObject generate() throws PemGenerationException
    {
        return this;
    }

    /**
     * Return the base64 decoded contents of the PEM object.
     *
     * @return the content inside the PEM object.
     */
    public byte[] getContent()
    {
        return content;
    }

    /**
     * return the headers of the PEM object as PemHeader objects.
     *
     * @return an unmodifiable list of the headers attached to this PEM object.
     */
    public List getHeaders()
    {
        return headers;
    }

    /**
     * Return the type of PEM object found in the file.
     *
     * @return the PEM object type.
     */
    public String getType()
    {
        return type;
    }
}
