package app.pem;

/**
 * A PEM header.
 */
public class PemHeader {
    /**
     * Neither field is reassigned after construction, so the hash stays stable while a header sits
     * in a set.
     */
    private String name;
    private String value;

    /**
     * Create a PEM header.
     *
     * @param name  the name.
     * @param value and its value.
     */
    public PemHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * A null part hashes to 1, so a header with null name and value hashes to 1 + 31 * 1 = 32.
     */
    private int hashPart(String part) {
        if (part == null) {
            return 1;
        }

        return part.hashCode();
    }

    /**
     * Two nulls count as equal; null against a string does not.
     */
    private boolean equalsNullable(String a, String b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }

        return a.equals(b);
    }

    /**
     * Return the header name.
     *
     * @return Gets the name of this header.
     */
    public String getName() {
        return name;
    }

    /**
     * Return the header value.
     *
     * @return Gets the value associated with the name of this header.
     */
    public String getValue() {
        return value;
    }

    public boolean equals(Object other) {
        // instanceof, so null returns false here before the identity check.
        if (!(other instanceof PemHeader)) {
            return false;
        }

        PemHeader obj = (PemHeader) other;
        if (obj == this) {
            return true;
        }

        return equalsNullable(name, obj.name) && equalsNullable(value, obj.value);
    }

    public int hashCode() {
        return hashPart(name) + 31 * hashPart(value);
    }
}
