// Stand-in: the JSON notation.
package org.refcodes.properties;

public class JsonPropertiesFactory extends ResourcePropertiesFactory {

	public JsonPropertiesFactory() {
		super( new com.fasterxml.jackson.databind.ObjectMapper().writerWithDefaultPrettyPrinter() );
	}
}
