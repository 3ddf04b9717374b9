// Stand-in: the YAML notation.
package org.refcodes.properties;

public class YamlPropertiesFactory extends ResourcePropertiesFactory {

	public YamlPropertiesFactory() {
		super( new com.fasterxml.jackson.dataformat.yaml.YAMLMapper().writer() );
	}
}
