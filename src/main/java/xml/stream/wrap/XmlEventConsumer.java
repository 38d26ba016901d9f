/*
 * Callback that takes one XMLEvent per call and may throw XMLStreamException.
 */
package xml.stream.wrap;

import javax.xml.stream.XMLStreamException;

import javax.xml.stream.events.XMLEvent;

public interface XmlEventConsumer
{

	void consume( XMLEvent event )
		throws XMLStreamException;

}
