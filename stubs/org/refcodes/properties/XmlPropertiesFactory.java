// Stand-in: the XML notation.
package org.refcodes.properties;

public class XmlPropertiesFactory extends ResourcePropertiesFactory {

	public XmlPropertiesFactory() {
		super( new com.fasterxml.jackson.dataformat.xml.XmlMapper().writer().withRootName( "properties" ).withDefaultPrettyPrinter() );
	}
}
