// Stand-in: an option without a value.
package org.refcodes.cli;

public class Flag extends Option<Boolean> {

	Flag( Character aShortOption, String aLongOption, String aDescription ) {
		super( aShortOption, aLongOption, null, aDescription, aValue -> true );
	}

	public boolean isEnabled() {
		return getValue() != null;
	}
}
