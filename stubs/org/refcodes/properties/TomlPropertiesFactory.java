// Stand-in: the TOML notation.
package org.refcodes.properties;

public class TomlPropertiesFactory extends ResourcePropertiesFactory {

	public TomlPropertiesFactory() {
		super( new com.fasterxml.jackson.dataformat.toml.TomlMapper().writer() );
	}
}
