// Stand-in: an example of the help, a description and its arguments.
package org.refcodes.cli;

public class Example extends Term {

	Example( String aDescriptionKey, String aDescription, Term... aArgs ) {
		super( '&', aDescription, aArgs );
		descriptionKey = aDescriptionKey;
	}
}
