// Stand-in: java.awt font families.
package org.refcodes.textual;

public enum FontFamily {
	DIALOG
}
