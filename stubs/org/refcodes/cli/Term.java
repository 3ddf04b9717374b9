// Stand-in: alternatives ('|', leaving the fewest arguments wins), all ('&') or optional ('?') children.
package org.refcodes.cli;

import java.util.*;

public class Term {

	public Term[] children;
	public String description, descriptionKey = "";
	private final char kind;

	Term( char aKind, String aDescription, Term... aChildren ) {
		kind = aKind;
		description = aDescription;
		children = aChildren;
	}

	public boolean fit( List<String> aArgs ) {
		if ( kind != '|' ) {
			for ( Term e : children ) {
				if ( !e.fit( aArgs ) && kind == '&' ) {
					return false;
				}
			}
			return true;
		}
		Term theFit = null;
		int theLeft = Integer.MAX_VALUE;
		for ( Term e : children ) {
			List<String> eArgs = new ArrayList<>( aArgs );
			if ( e.fit( eArgs ) && eArgs.size() < theLeft ) {
				theLeft = eArgs.size();
				theFit = e;
			}
		}
		return theFit != null && theFit.fit( aArgs );
	}

	public String toSyntax() {
		StringJoiner theSyntax = kind == '|' ? new StringJoiner( " | ", "(", ")" ) : new StringJoiner( " " );
		for ( Term e : children ) {
			theSyntax.add( kind == '?' ? "[" + e.toSyntax() + "]" : e.toSyntax() );
		}
		return theSyntax.toString();
	}

	public void collect( Set<Term> aTerms ) {
		if ( children.length == 0 ) {
			aTerms.add( this );
		}
		for ( Term e : children ) {
			e.collect( aTerms );
		}
	}

	public void setDescriptionKey( String aDescriptionKey ) {
		descriptionKey = aDescriptionKey;
	}
}
