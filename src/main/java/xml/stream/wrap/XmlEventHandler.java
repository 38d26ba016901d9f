/*
 * Declares a handler that builds one XMLEvent from a stream reader, feeds events from a reader to
 * an XmlEventConsumer, and returns a copy of itself.
 */
package xml.stream.wrap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import javax.xml.stream.events.XMLEvent;

public interface XmlEventHandler
{
	XMLEvent readEvent( XMLStreamReader reader )
		throws XMLStreamException;

	void writeEvents( XMLStreamReader reader, XmlEventConsumer xmlEventConsumer )
		throws XMLStreamException;

	XmlEventHandler copy();
}
