// Stand-in: values under paths such as "a/b/c", arrays as lists.
package org.refcodes.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface Properties extends Map<String, Object> {

	default void putInt( String aPath, int aValue ) {
		put( aPath, aValue );
	}

	default void putBoolean( String aPath, boolean aValue ) {
		put( aPath, aValue );
	}

	default void putArray( String aPath, List<String> aValues ) {
		put( aPath, aValues );
	}

	/**
	 * This stub inserts the value into a list stored under the path itself, so later entries shift
	 * and an index past the list's end throws IndexOutOfBoundsException.
	 */
	@SuppressWarnings("unchecked")
	default void putValueAt( String aPath, int aIndex, String aValue ) {
		( (List<String>) computeIfAbsent( aPath, aKey -> new ArrayList<>() ) ).add( aIndex, aValue );
	}
}
