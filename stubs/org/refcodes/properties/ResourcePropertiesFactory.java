// Stand-in: nests the paths into sections, written by a Jackson writer.
package org.refcodes.properties;

import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectWriter;

public class ResourcePropertiesFactory {

	private final ObjectWriter writer;

	ResourcePropertiesFactory( ObjectWriter aWriter ) {
		writer = aWriter;
	}

	@SuppressWarnings("unchecked")
	public ResourceProperties toProperties( Properties aProperties ) {
		Map<String, Object> theSections = new LinkedHashMap<>();
		aProperties.forEach( ( aPath, aValue ) -> {
			Map<String, Object> theSection = theSections;
			String[] theKeys = aPath.split( "/" );
			for ( int eIndex = 0; eIndex < theKeys.length - 1; eIndex++ ) {
				theSection = (Map<String, Object>) theSection.computeIfAbsent( theKeys[eIndex], aKey -> new LinkedHashMap<>() );
			}
			theSection.put( theKeys[theKeys.length - 1], aValue );
		} );
		return () -> {
			try {
				return writer.writeValueAsString( theSections );
			}
			catch ( JsonProcessingException e ) {
				throw new UncheckedIOException( e );
			}
		};
	}

	public interface ResourceProperties {
		String toSerialized();
	}
}
