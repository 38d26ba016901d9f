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
     * Null when built with the no-argument constructor. Every method dereferences it, so any call
     * before setDelegate throws NullPointerException.
     */
    private XMLStreamReader delegate;
    
    /**
     * Constructs an instance without a delegate.
     */
    public DelegatingStreamReader()
    {
    }
    
    /**
     * All methods forward to the delegate unchanged and keep no state here. Position, current
     * event and namespaces are always the delegate's.
     */
    @Override
    public boolean a()
    {
    	return delegate.a();
    }

    @Override
    public String A(int index)
    {
    	return delegate.A(index);
    }

    @Override
    public String A1(int index)
    {
    	return delegate.A1(index);
    }

    @Override
    public boolean B()
    {
    	return delegate.B();
    }

    @Override
    public String B0()
    {
    	return delegate.B0();
    }

    @Override
    public boolean C()
    {
    	return delegate.C();
    }

    @Override
    public String E()
    {
    	return delegate.E();
    }

    @Override
    public boolean F()
    {
    	return delegate.F();
    }

    /**
     * XMLStreamException from the delegate propagates as is; nothing is caught or translated.
     */
    @Override
    public void require(int paramInt, String paramString1, String paramString2)
            throws XMLStreamException
    {
    	delegate.require( paramInt, paramString1, paramString2 );
    }

    @Override
    public QName getAttributeName(int paramInt)
    {
    	return delegate.getAttributeName( paramInt );
    }

    @Override
    public String G()
    {
    	return delegate.G();
    }

    @Override
    public int nextTag()
            throws XMLStreamException
    {
    	return delegate.nextTag();
    }

    /**
     * Offsets and length go through untouched. Range checks and the returned count come only from
     * the delegate.
     */
    @Override
    public int getTextCharacters(int paramInt1, char[] paramArrayOfChar, int paramInt2, int paramInt3)
            throws XMLStreamException
    {
    	return delegate.getTextCharacters( paramInt1, paramArrayOfChar, paramInt2, paramInt3 );
    }

    @Override
    public boolean J()
    {
    	return delegate.J();
    }

    @Override
    public int Q0()
    {
    	return delegate.Q0();
    }

    @Override
    public String getElementText()
            throws XMLStreamException
    {
    	return delegate.getElementText();
    }

    @Override
    public String W()
    {
    	return delegate.W();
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

    @Override
    public String getNamespaceURI(String paramString)
    {
    	return delegate.getNamespaceURI( paramString );
    }

    @Override
    public String getEncoding()
    {
    	return delegate.getEncoding();
    }

    @Override
    public Object getProperty(String paramString)
            throws IllegalArgumentException
    {
    	return delegate.getProperty( paramString );
    }

    @Override
    public int h()
    {
    	return delegate.h();
    }

    @Override
    public boolean hasNext()
            throws XMLStreamException
    {
    	return delegate.hasNext();
    }

    @Override
    public String j()
    {
    	return delegate.j();
    }

    @Override
    public boolean k()
    {
    	return delegate.k();
    }

    @Override
    public boolean isAttributeSpecified(int paramInt)
    {
    	return delegate.isAttributeSpecified( paramInt );
    }

    /**
     * Closing this also closes the delegate. Through this class there is no way to close one
     * without the other.
     */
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
    
    /**
     * Swapping the delegate mid-parse carries nothing over. The next call sees the new reader's
     * position, not the old one's.
     */
    public void setDelegate(XMLStreamReader delegate)
    {
    	this.delegate = delegate;
    }

    /**
     * Advancing here advances the shared delegate, so any other holder of the same reader sees the
     * move too.
     */
    @Override
    public int next()
            throws XMLStreamException
    {
    	return delegate.next();
    }

    @Override
    public String o(int paramInt)
    {
    	return delegate.o(paramInt);
    }

    @Override
    public String p(int paramInt)
    {
    	return delegate.p( paramInt );
    }

    /**
     * Returns the delegate's array reference as is; this class makes no copy of it.
     */
    @Override
    public char[] getTextCharacters()
    {
    	return delegate.getTextCharacters();
    }

    @Override
    public boolean r()
    {
    	return delegate.r();
    }

    @Override
    public String s(int paramInt)
    {
    	return delegate.s( paramInt );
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
    public String u(int paramInt)
    {
    	return delegate.u( paramInt );
    }

    @Override
    public int v1()
    {
    	return delegate.v1();
    }

    @Override
    public String getAttributeValue(String paramString1, String paramString2)
    {
    	return delegate.getAttributeValue(paramString1, paramString2);
    }

    @Override
    public int f()
    {
    	return delegate.f();
    }

    @Override
    public String u2(int paramInt)
    {
    	return delegate.u2( paramInt );
    }

    @Override
    public boolean y()
    {
    	return delegate.y();
    }

    @Override
    public String z()
    {
    	return delegate.z();
    }

    @Override
    public int z0()
    {
    	return delegate.z0();
    }

    @Override
    public String a2()
    {
    	return delegate.a2();
    }
    
    /**
     * The argument is not checked. A null is stored and fails on the first call.
     */
    public DelegatingStreamReader(XMLStreamReader paramXMLStreamReader)
    {
        this.delegate = paramXMLStreamReader;
    }
}
