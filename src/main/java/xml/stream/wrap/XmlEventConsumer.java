package xml.stream.wrap;

import javax.xml.stream.XMLStreamException;

import xml.event.XmlEvent;

public interface XmlEventConsumer
{

	/**
	 * Declares XMLStreamException so a consumer can stop the writing by throwing it.
	 */
	void consume( XmlEvent event )
		throws XMLStreamException;

}
