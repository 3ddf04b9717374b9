// Stand-in: the factory methods of a command line syntax.
package org.refcodes.cli;

import java.util.Objects;

public class CliSugar {

	public static NoneOperand none( String aDescription ) {
		return new NoneOperand( aDescription );
	}

	public static Option<Integer> intOption( Character aShortOption, String aLongOption, String aAlias, String aDescription ) {
		return new Option<>( aShortOption, aLongOption, aAlias, aDescription, Integer::valueOf );
	}

	public static Option<String> stringOption( Character aShortOption, String aLongOption, String aAlias, String aDescription ) {
		return new Option<>( aShortOption, aLongOption, aAlias, aDescription, Objects::requireNonNull );
	}

	public static <T extends Enum<T>> Option<T> enumOption( Character aShortOption, String aLongOption, Class<T> aType, String aAlias, String aDescription ) {
		return new Option<>( aShortOption, aLongOption, aAlias, aDescription, aValue -> Enum.valueOf( aType, aValue ) );
	}

	/**
	 * This stub drops the alias, so the flag it builds has none; the refcodes flag keeps the alias
	 * it is given.
	 */
	public static Flag flag( Character aShortOption, String aLongOption, String aAlias, String aDescription ) {
		return new Flag( aShortOption, aLongOption, aDescription );
	}

	public static Flag verboseFlag() {
		return new Flag( 'v', "verbose", "More output." );
	}

	public static Flag debugFlag() {
		return new Flag( 'd', "debug", "Shows stack traces." );
	}

	public static Flag helpFlag() {
		return new Flag( 'h', "help", "Shows the help." );
	}

	public static Flag versionFlag() {
		return new Flag( null, "version", "Shows the version." );
	}

	public static Flag quietFlag( boolean aHasShortOption ) {
		return new Flag( aHasShortOption ? 'q' : null, "quiet", "Bare output." );
	}

	public static Flag sysInfoFlag( boolean aHasShortOption ) {
		return new Flag( aHasShortOption ? 's' : null, "sysinfo", "Shows the system info." );
	}

	public static Term cases( Term... aCases ) {
		return xor( aCases );
	}

	public static Term xor( Term... aTerms ) {
		return new Term( '|', null, aTerms );
	}

	public static Term any( Term... aTerms ) {
		return optional( aTerms );
	}

	public static Term and( Term... aTerms ) {
		return new Term( '&', null, aTerms );
	}

	public static Term optional( Term... aTerms ) {
		return new Term( '?', null, aTerms );
	}

	public static Example example( String aDescriptionKey, String aDescription, Term... aArgs ) {
		return new Example( aDescriptionKey, aDescription, aArgs );
	}

	public static Example[] examples( Example... aExamples ) {
		return aExamples;
	}
}
