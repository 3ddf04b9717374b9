// Stand-in: banner palettes, characters from blank to densest.
package org.refcodes.data;

public enum AsciiColorPalette {

	MAX_LEVEL_GRAY;

	public char[] getPalette() {
		return " .'`^\",:;Il!i><~+_-?][}{1)(|/tfjrxnuvczXYUJCLQ0OZmwqpdbkhao*#MW&8%B@$".toCharArray();
	}
}
