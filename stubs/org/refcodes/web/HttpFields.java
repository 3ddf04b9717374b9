// Stand-in: HTTP header or query fields, a name to its values.
package org.refcodes.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpFields<T> extends LinkedHashMap<String, List<String>> {

	public void addAll( HttpFields<?> aFields ) {
		aFields.forEach( ( aName, aValues ) -> computeIfAbsent( aName, aKey -> new ArrayList<>() ).addAll( aValues ) );
	}
}
