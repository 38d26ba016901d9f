/*
 * Forwards each XMLEventReader call unchanged to whatever reader the delegate field holds,
 * returning its result or letting its exception propagate. The delegate comes from the
 * one-argument constructor or from setDelegate, and it can be replaced between calls, so one
 * wrapper can move across several readers.
 */
package xml.stream.wrap;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

import javax.xml.stream.events.XMLEvent;

/**
 * Event reader that passes every call on to a delegate reader.
 */
public class DelegatingEventReader implements XMLEventReader
{
    private XMLEventReader delegate;
    
    /**
     * Leaves delegate null; setDelegate must run before any forwarding call, or that call throws
     * NullPointerException.
     */
    public DelegatingEventReader ()
    {
    }

    @Override
    public XMLEvent nextEvent() throws XMLStreamException {
        return delegate.nextEvent();
    }

    @Override
    public XMLEvent nextTag() throws XMLStreamException {
        return delegate.nextTag();
    }

    @Override
    public String getElementText() throws XMLStreamException {
        return delegate.getElementText();
    }

    public XMLEventReader getDelegate ()
    {
        return delegate;
    }

    public void setDelegate ( XMLEventReader delegate )
    {
        this.delegate = delegate;
    }

    @Override
    public void close() throws XMLStreamException
    {
        delegate.close();
    }

    @Override
    public Object getProperty ( String name ) throws IllegalArgumentException
    {
        return delegate.getProperty( name );
    }

    @Override
    public boolean hasNext()
    {
        return delegate.hasNext();
    }

    @Override
    public Object next()
    {
        // Returns Object because XMLEventReader inherits next from Iterator; the delegate returns
        // its next event here.
        return delegate.next();
    }

    @Override
    public XMLEvent peek()
        throws XMLStreamException
    {
        return delegate.peek();
    }

    @Override
    public void remove()
    {
        delegate.remove();
    }

    public DelegatingEventReader(XMLEventReader delegate)
    {
        this.delegate = delegate;
    }
}
