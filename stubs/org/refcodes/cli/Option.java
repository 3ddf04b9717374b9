// Stand-in: -s or --long, then a value converted to T unless there is no alias (a flag).
package org.refcodes.cli;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class Option<T> extends Term {

	public final String longOption;
	private final Character shortOption;
	private final String alias;
	private final Function<String, T> converter;
	private T value;

	Option( Character aShortOption, String aLongOption, String aAlias, String aDescription, Function<String, T> aConverter ) {
		super( 'o', aDescription );
		shortOption = aShortOption;
		longOption = aLongOption;
		alias = aAlias;
		converter = aConverter;
	}

	@Override
	public boolean fit( List<String> aArgs ) {
		int theIndex = aArgs.indexOf( "--" + longOption );
		if ( theIndex < 0 && shortOption != null ) {
			theIndex = aArgs.indexOf( "-" + shortOption );
		}
		if ( theIndex < 0 ) {
			return false;
		}
		aArgs.remove( theIndex );
		String theValue = alias != null && theIndex < aArgs.size() ? aArgs.remove( theIndex ) : null;
		try {
			value = converter.apply( theValue );
		}
		catch ( RuntimeException e ) {
			throw new IllegalArgumentException( "Bad value for <" + alias + ">: " + theValue );
		}
		return true;
	}

	@Override
	public String toSyntax() {
		return ( shortOption != null ? "-" + shortOption + "|--" : "--" ) + longOption + ( alias != null ? " <" + alias + ">" : "" );
	}

	public T getValue() {
		return value;
	}

	public T getValueOr( T aValue ) {
		return value != null ? value : aValue;
	}

	public Option<T> withDescriptionArgument( Object... aValues ) {
		description = description.replace( "{0}", Arrays.toString( aValues ) );
		return this;
	}
}
