// Stand-in: java.awt font styles.
package org.refcodes.textual;

public enum FontStyle {

	BOLD( java.awt.Font.BOLD );

	public final int style;

	FontStyle( int aStyle ) {
		style = aStyle;
	}
}
