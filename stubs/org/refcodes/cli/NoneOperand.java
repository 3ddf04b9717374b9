// Stand-in: fits only when no argument is given.
package org.refcodes.cli;

import java.util.List;

public class NoneOperand extends Term {

	NoneOperand( String aDescription ) {
		super( 'n', aDescription );
	}

	@Override
	public boolean fit( List<String> aArgs ) {
		return aArgs.isEmpty();
	}

	@Override
	public String toSyntax() {
		return "[]";
	}
}
