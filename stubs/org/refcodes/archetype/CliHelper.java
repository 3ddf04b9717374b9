// Stand-in: parses the arguments against the syntax; prints help, version, system info and banner.
package org.refcodes.archetype;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.*;

import org.refcodes.cli.*;
import org.refcodes.logger.RuntimeLogger;
import org.refcodes.textual.Font;

public class CliHelper {

	private String[] args;
	private Term argsSyntax;
	private Example[] examples;
	private Class<?> resourceClass;
	private ResourceBundle messageBundle;
	private String name, title, description, license, copyright;
	private Font bannerFont;
	private char[] bannerFontPalette;
	private final Set<String> flags = new HashSet<>();

	public static CliHelper builder() {
		return new CliHelper();
	}

	public CliHelper withArgs( String[] aArgs ) {
		args = aArgs;
		return this;
	}

	public CliHelper withArgsSyntax( Term aArgsSyntax ) {
		argsSyntax = aArgsSyntax;
		return this;
	}

	public CliHelper withExamples( Example[] aExamples ) {
		examples = aExamples;
		return this;
	}

	public CliHelper withResourceClass( Class<?> aResourceClass ) {
		resourceClass = aResourceClass;
		return this;
	}

	public CliHelper withMessageBundle( Class<?> aMessageBundle ) {
		messageBundle = ResourceBundle.getBundle( aMessageBundle.getName() );
		return this;
	}

	public CliHelper withName( String aName ) {
		name = aName;
		return this;
	}

	public CliHelper withTitle( String aTitle ) {
		title = aTitle;
		return this;
	}

	public CliHelper withDescription( String aDescription ) {
		description = aDescription;
		return this;
	}

	public CliHelper withLicense( String aLicense ) {
		license = aLicense;
		return this;
	}

	public CliHelper withCopyright( String aCopyright ) {
		copyright = aCopyright;
		return this;
	}

	public CliHelper withBannerFont( Font aBannerFont ) {
		bannerFont = aBannerFont;
		return this;
	}

	public CliHelper withBannerFontPalette( char[] aBannerFontPalette ) {
		bannerFontPalette = aBannerFontPalette;
		return this;
	}

	/**
	 * The logger is ignored in this stub, and all output goes straight to System.out and
	 * System.err, whereas the refcodes helper writes its output through the logger it is given.
	 */
	public CliHelper withLogger( RuntimeLogger aLogger ) {
		return this;
	}

	public CliHelper build() {
		List<String> theArgs = new ArrayList<>( List.of( args ) );
		try {
			if ( !argsSyntax.fit( theArgs ) || !theArgs.isEmpty() ) {
				throw new IllegalArgumentException( "No case fits the arguments " + theArgs );
			}
		}
		catch ( IllegalArgumentException e ) {
			System.err.println( e.getMessage() + " (see --help)" );
			System.exit( 1 );
		}
		Set<Term> theTerms = new LinkedHashSet<>();
		argsSyntax.collect( theTerms );
		for ( Term e : theTerms ) {
			if ( e instanceof Flag eFlag && eFlag.isEnabled() ) {
				flags.add( eFlag.longOption );
			}
		}
		if ( flags.contains( "verbose" ) || flags.contains( "help" ) ) {
			printBanner();
		}
		if ( flags.contains( "version" ) ) {
			String theVersion = resourceClass.getPackage().getImplementationVersion();
			System.out.println( flags.contains( "quiet" ) ? theVersion : name + " " + theVersion );
		}
		else if ( flags.contains( "sysinfo" ) ) {
			new TreeMap<>( System.getProperties() ).forEach( ( aKey, aValue ) -> System.out.println( aKey + " = " + aValue ) );
		}
		else if ( flags.contains( "help" ) ) {
			System.out.println( name + ": " + description + "\n\nUsage:" );
			for ( Term e : argsSyntax.children ) {
				System.out.println( "  " + name + " " + e.toSyntax() );
			}
			System.out.println( "\nOptions:" );
			for ( Term e : theTerms ) {
				System.out.printf( "  %-32s %s%n", e.toSyntax(), toDescription( e ) );
			}
			System.out.println( "\nExamples:" );
			for ( Term e : examples ) {
				System.out.printf( "  %s:%n    %s %s%n", toDescription( e ), name, e.toSyntax() );
			}
			System.out.println( "\n" + license + "\n" + copyright );
		}
		else {
			return this;
		}
		System.exit( 0 );
		return this;
	}

	public void exitOnException( Throwable aException ) {
		System.err.println( aException.getMessage() );
		if ( flags.contains( "debug" ) ) {
			aException.printStackTrace();
		}
		System.exit( 1 );
	}

	private String toDescription( Term aTerm ) {
		return messageBundle.containsKey( aTerm.descriptionKey ) ? messageBundle.getString( aTerm.descriptionKey ) : aTerm.description;
	}

	private void printBanner() {
		System.setProperty( "java.awt.headless", "true" );
		BufferedImage theImage = new BufferedImage( 12 * title.length(), 16, BufferedImage.TYPE_BYTE_GRAY );
		java.awt.Graphics2D theGraphics = theImage.createGraphics();
		theGraphics.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		theGraphics.setFont( new java.awt.Font( bannerFont.family().name(), bannerFont.style().style, 14 ) );
		theGraphics.drawString( title, 0, 13 );
		for ( int eY = 0; eY < 16; eY++ ) {
			String eLine = "";
			for ( int eX = 0; eX < theImage.getWidth(); eX++ ) {
				eLine += bannerFontPalette[theImage.getRaster().getSample( eX, eY, 0 ) * ( bannerFontPalette.length - 1 ) / 255];
			}
			if ( !eLine.isBlank() ) {
				System.out.println( eLine.stripTrailing() );
			}
		}
	}
}
