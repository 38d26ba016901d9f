package app.grammar;

import com.ctc.wstx.shaded.msv_core.grammar.NameClass;
import com.ctc.wstx.shaded.msv_core.grammar.NameClassVisitor;
import com.ctc.wstx.shaded.msv_core.grammar.SimpleNameClass;

/**
 * Name class which accepts one local name in any namespace, or the wildcard "*".
 */
public final class LiteralNameClass extends NameClass {

    /** Serialize version ID */
    private static final long serialVersionUID = 1L;

    /** String literal for the expected name */
    public final String literal;

    /** Creates an instance with the given string. */
    public LiteralNameClass(String str) {
        literal = str;
    }

    @Override
    public boolean accepts(String namespaceURI, String localName) {
        // The namespace is ignored, and a local name of "*" is accepted whatever the literal is.
        return literal.equals(localName) || "*".equals(localName);
    }

    @Override
    public Object visit(NameClassVisitor visitor) {
        // Visitors see a simple name in the empty namespace, not the any-namespace match that
        // accepts performs.
        return new SimpleNameClass("", literal).visit(visitor);
    }

    @Override
    public String toString() {
        return literal;
    }
}
