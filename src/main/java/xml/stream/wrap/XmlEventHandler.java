package xml.stream.wrap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import xml.event.XmlEvent;

public interface XmlEventHandler
{
	XmlEvent readEvent( XMLStreamReader reader )
		throws XMLStreamException;

	/**
	 * Events go to the consumer one by one instead of being returned.
	 */
	void writeEvents( XMLStreamReader reader, XmlEventConsumer xmlEventConsumer )
		throws XMLStreamException;

	XmlEventHandler copy();
}
