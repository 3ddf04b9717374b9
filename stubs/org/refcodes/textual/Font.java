// Stand-in: a banner font.
package org.refcodes.textual;

public record Font( FontFamily family, FontStyle style ) {}
