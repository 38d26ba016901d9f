/*
 * Wraps an XMLStreamReader and forwards each interface method to the delegate field, returning its
 * result and letting its exceptions propagate, without keeping any cursor or buffer of its own.
 * All state, including the current event and position, lives in the delegate. Calls such as next
 * made through the wrapper therefore move the same cursor that direct users of the delegate see.
 * The delegate is given to the one-argument constructor or to setDelegate, and it may be replaced
 * between calls.
 */
package xml.stream.wrap;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stream reader that passes every call on to a delegate reader.
 */
public class DelegatingStreamReader
	implements XMLStreamReader
{
    /**
     * This field is null after the no-argument constructor until setDelegate runs; while it is
     * null, every forwarding method throws NullPointerException.
     */
    private XMLStreamReader delegate;
    
    /**
     * Constructs an instance without a delegate.
     */
    public DelegatingStreamReader()
    {
    }
    
    @Override
    public boolean hasName()
    {
    	return delegate.hasName();
    }

    /**
     * Index-based attribute methods pass the index through unchanged, so it counts the attributes
     * of the delegate's current start element, from 0 to getAttributeCount() - 1.
     */
    @Override
    public String getAttributeLocalName(int index)
    {
    	return delegate.getAttributeLocalName(index);
    }

    @Override
    public String getAttributeNamespace(int index)
    {
    	return delegate.getAttributeNamespace(index);
    }

    @Override
    public boolean hasText()
    {
    	return delegate.hasText();
    }

    @Override
    public String getLocalName()
    {
    	return delegate.getLocalName();
    }

    @Override
    public boolean isCharacters()
    {
    	return delegate.isCharacters();
    }

    @Override
    public String getNamespaceURI()
    {
    	return delegate.getNamespaceURI();
    }

    @Override
    public boolean isEndElement()
    {
    	return delegate.isEndElement();
    }

    /**
     * Checks the delegate's current event against type and, when they are not null, against the
     * namespace URI and local name; a mismatch throws XMLStreamException.
     */
    @Override
    public void require(int type, String namespaceURI, String localName)
            throws XMLStreamException
    {
    	delegate.require( type, namespaceURI, localName );
    }

    @Override
    public QName getAttributeName(int index)
    {
    	return delegate.getAttributeName( index );
    }

    @Override
    public String getPIData()
    {
    	return delegate.getPIData();
    }

    /**
     * Advances the shared delegate past whitespace, comments and processing instructions to the
     * next start or end tag, and returns its event type.
     */
    @Override
    public int nextTag()
            throws XMLStreamException
    {
    	return delegate.nextTag();
    }

    /**
     * Copies up to length characters of the current text, starting at sourceStart, into target
     * beginning at targetStart, and returns how many were copied. Unlike getTextCharacters(), it
     * fills the caller's own array.
     */
    @Override
    public int getTextCharacters(int sourceStart, char[] target, int targetStart, int length)
            throws XMLStreamException
    {
    	return delegate.getTextCharacters( sourceStart, target, targetStart, length );
    }

    @Override
    public boolean isStandalone()
    {
    	return delegate.isStandalone();
    }

    @Override
    public int getNamespaceCount()
    {
    	return delegate.getNamespaceCount();
    }

    /**
     * Reads a text-only element and leaves the delegate positioned at its end tag, so the caller's
     * next call starts after the element.
     */
    @Override
    public String getElementText()
            throws XMLStreamException
    {
    	return delegate.getElementText();
    }

    @Override
    public String getPrefix()
    {
    	return delegate.getPrefix();
    }

    @Override
    public NamespaceContext getNamespaceContext()
    {
    	return delegate.getNamespaceContext();
    }
    
    @Override
    public String getVersion()
    {
    	return delegate.getVersion();
    }

    /**
     * The three getNamespaceURI overloads differ: this one resolves a prefix in the current scope,
     * the no-argument one returns the current element's URI, and the int one returns the URI of
     * the namespace declared at that index.
     */
    @Override
    public String getNamespaceURI(String prefix)
    {
    	return delegate.getNamespaceURI( prefix );
    }

    @Override
    public String getEncoding()
    {
    	return delegate.getEncoding();
    }

    @Override
    public Object getProperty(String name)
            throws IllegalArgumentException
    {
    	return delegate.getProperty( name );
    }

    @Override
    public int getEventType()
    {
    	return delegate.getEventType();
    }

    /**
     * Unlike XMLEventReader.hasNext, this interface's hasNext may throw XMLStreamException, which
     * passes straight through.
     */
    @Override
    public boolean hasNext()
            throws XMLStreamException
    {
    	return delegate.hasNext();
    }

    @Override
    public String getPITarget()
    {
    	return delegate.getPITarget();
    }

    @Override
    public boolean isStartElement()
    {
    	return delegate.isStartElement();
    }

    @Override
    public boolean isAttributeSpecified(int index)
    {
    	return delegate.isAttributeSpecified( index );
    }

    @Override
    public void close()
            throws XMLStreamException
    {
    	delegate.close();
    }
    
    public XMLStreamReader getDelegate()
    {
    	return delegate;
    }
    
    public void setDelegate(XMLStreamReader delegate)
    {
    	this.delegate = delegate;
    }

    @Override
    public int next()
            throws XMLStreamException
    {
    	return delegate.next();
    }

    @Override
    public String getAttributePrefix(int index)
    {
    	return delegate.getAttributePrefix(index);
    }

    @Override
    public String getAttributeType(int index)
    {
    	return delegate.getAttributeType( index );
    }

    /**
     * The returned array is meaningful only from getTextStart() to getTextStart() +
     * getTextLength(), and only until the delegate moves to another event.
     */
    @Override
    public char[] getTextCharacters()
    {
    	return delegate.getTextCharacters();
    }

    @Override
    public boolean isWhiteSpace()
    {
    	return delegate.isWhiteSpace();
    }

    @Override
    public String getAttributeValue(int index)
    {
    	return delegate.getAttributeValue( index );
    }

    @Override
    public javax.xml.stream.Location getLocation()
    {
    	return delegate.getLocation();
    }

    @Override
    public QName getName()
    {
    	return delegate.getName();
    }

    @Override
    public String getNamespacePrefix(int index)
    {
    	return delegate.getNamespacePrefix( index );
    }

    @Override
    public int getTextLength()
    {
    	return delegate.getTextLength();
    }

    @Override
    public String getAttributeValue(String namespaceURI, String localName)
    {
    	return delegate.getAttributeValue(namespaceURI, localName);
    }

    @Override
    public int getAttributeCount()
    {
    	return delegate.getAttributeCount();
    }

    @Override
    public String getNamespaceURI(int index)
    {
    	return delegate.getNamespaceURI( index );
    }

    /**
     * standaloneSet reports whether the document declared standalone at all, while isStandalone
     * returns the value of that declaration.
     */
    @Override
    public boolean standaloneSet()
    {
    	return delegate.standaloneSet();
    }

    @Override
    public String getText()
    {
    	return delegate.getText();
    }

    @Override
    public int getTextStart()
    {
    	return delegate.getTextStart();
    }

    @Override
    public String getCharacterEncodingScheme()
    {
    	return delegate.getCharacterEncodingScheme();
    }
    
    public DelegatingStreamReader(XMLStreamReader delegate)
    {
        this.delegate = delegate;
    }
}
