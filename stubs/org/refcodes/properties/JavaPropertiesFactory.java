// Stand-in: the JAVA notation.
package org.refcodes.properties;

public class JavaPropertiesFactory extends ResourcePropertiesFactory {

	public JavaPropertiesFactory() {
		super( new com.fasterxml.jackson.dataformat.javaprop.JavaPropsMapper().writer() );
	}
}
