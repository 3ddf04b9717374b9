/*
 * Runs a small HTTP server that, for each request matching a URL pattern, gathers the chosen parts
 * of the request (date, path, query, headers, body) into a tree of properties and prints it to
 * standard output in a chosen notation. It can also send the request back as the response. main
 * declares the command line syntax with CliSugar, lets a CliHelper take the arguments, then reads
 * the option values, builds a JdkHttpRestServer and registers one request handler. The helper
 * methods write entries under "httpRequest/..." or "metaData/...", and Notation pairs each output
 * format with the properties factory that serializes the tree. Any Throwable raised during this
 * setup is handed to CliHelper.exitOnException.
 */
package club.gardatec.httpecho;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.regex.Pattern;

import org.refcodes.archetype.CliHelper;
import org.refcodes.cli.CliSugar;
import org.refcodes.cli.Example;
import org.refcodes.cli.Flag;
import org.refcodes.cli.NoneOperand;
import org.refcodes.cli.Option;
import org.refcodes.cli.Term;
import org.refcodes.data.AsciiColorPalette;
import org.refcodes.logger.RuntimeLogger;
import org.refcodes.logger.RuntimeLoggerFactorySingleton;
import org.refcodes.net.PortManagerSingleton;
import org.refcodes.properties.JavaPropertiesFactory;
import org.refcodes.properties.JsonPropertiesFactory;
import org.refcodes.properties.MapProperties;
import org.refcodes.properties.Properties;
import org.refcodes.properties.ResourcePropertiesFactory;
import org.refcodes.properties.TomlPropertiesFactory;
import org.refcodes.properties.XmlPropertiesFactory;
import org.refcodes.properties.YamlPropertiesFactory;
import org.refcodes.rest.JdkHttpRestServer;
import org.refcodes.textual.Font;
import org.refcodes.textual.FontFamily;
import org.refcodes.textual.FontStyle;
import org.refcodes.time.DateFormat;
import org.refcodes.web.HttpFields;
import org.refcodes.web.InternalServerErrorException;

/**
 * The main entry point for the "httpecho" functional CLI.
 */
public class Main {

	// /////////////////////////////////////////////////////////////////////////
	// MAIN:
	// /////////////////////////////////////////////////////////////////////////

	private static final RuntimeLogger LOGGER = RuntimeLoggerFactorySingleton.createRuntimeLogger();
	private static final String NAME = "httpecho";
	private static final String TITLE = "HTTP\u2b95ECHO";
	private static final String DESCRIPTION = "Small HTTP echo server echoing incoming HTTP requests back to the client and to the console (see [https://www.docs.example/manpages/httpecho_manpage]).";
	private static final String LICENSE_NOTE = "You may choose between the LGPL v3.0 or later and the Apache License v2.0 when using this software";
	private static final String COPYRIGHT = "Copyright (c) by EXAMPLE.CODES | See [https://www.docs.example/manpages/httpecho_manpage]";
	/**
	 * Gray shading characters that, together with BANNER_FONT, the CliHelper builder receives for
	 * drawing the TITLE banner.
	 */
	private static final char[] BANNER_PALETTE = AsciiColorPalette.MAX_LEVEL_GRAY.getPalette();
	private static final Font BANNER_FONT = new Font( FontFamily.DIALOG, FontStyle.BOLD );

	/**
	 * Defines the options, combines them into two alternative cases (run the server, or
	 * help/version/sysinfo), builds the CliHelper, and then configures and opens the server from
	 * the option values.
	 */
	public static void main( String[] args ) {

		// -----------------------------------------------------------------
		// DEFINE THE ARGUMENTS:
		// -----------------------------------------------------------------

		// 1) Positional arguments (and standalone flags):

		final NoneOperand theNoneArg = CliSugar.none( "Starts with the default configuration." );
		theNoneArg.setDescriptionKey( "syntax.default.description" );

		// 2) Prefixed switches and options:

		final Option<Integer> thePortArg = CliSugar.intOption( 'p', "port", "port", "Sets the port for the server." );
		final Option<Integer> theMaxConnsArg = CliSugar.intOption( 'c', "connections", "connections", "Sets the number of max. connections." );
		final Flag theHeaderFlag = CliSugar.flag( 'H', "header", "header",
				"Echo the HTTP-Header: When specified, then URL-Path, URL-Query and HTTP-Body are only echoed when the according switches are set." );
		final Flag theBodyFlag = CliSugar.flag( 'B', "body", "body",
				"Echo the HTTP-Body: When specified, then URL-Path, URL-Query and HTTP-Header are only echoed when the according switches are set." );
		final Flag thePathFlag = CliSugar.flag( 'P', "path", "path",
				"Echo the URL-Path: When specified, then URL-Query, HTTP-Header and HTTP-Body are only echoed when the according switches are set." );
		final Flag theQueryFlag = CliSugar.flag( 'Q', "query", "query",
				"Echo the URL-Query: When specified, then URL-Path, HTTP-Header and HTTP-Body are only echoed when the according switches are set." );
		final Flag theDateFlag = CliSugar.flag( 'D', "date", "date", "Include the current local date when echoing an HTTP-Request." );
		final Flag theEchoFlag = CliSugar.flag( 'e', "echo", "echo", "Echo the HTTP-Request back as HTTP-Response." );
		// No short option is given (null), so the notation can only be set through "--notation".
		// The "{0}" in the description is filled with the list of Notation constants.
		final Option<Notation> theNotationArg = CliSugar
				.enumOption( null, "notation", Notation.class, "notation", "The output notation such as: {0}" )
				.withDescriptionArgument( Notation.values() );
		// Escaped slashes such as "\/" are turned back into "/" before the pattern is registered
		// (see below).
		final Option<String> theUrlArg = CliSugar.stringOption( 'u', "url-pattern", "urlPattern",
				"The ant-like pattern supporting wildcards (\"*\", \"**\", \"?\") for the URL to observe. You might need to escape a trailing slash '/' with a backslash '\\', e.g. \"\\/my\\/url\\/**\"." );

		// 3) Global switches:

		final Flag theVerboseFlag = CliSugar.verboseFlag();
		final Flag theSysInfoFlag = CliSugar.sysInfoFlag( false );
		final Flag theHelpFlag = CliSugar.helpFlag();
		final Flag theDebugFlag = CliSugar.debugFlag();

		// COMBINE THE ELEMENTS TO CASES (ONE COULD CALL IT THE SYNTAX):
		final Term theArgsSyntax = CliSugar.cases(

				// *** 1st case -header, ... -verbose:
				CliSugar.xor( theNoneArg, CliSugar.any(
						// Options:
						thePortArg, theMaxConnsArg, theDateFlag, theEchoFlag, thePathFlag, theQueryFlag, theHeaderFlag, theBodyFlag, theUrlArg, theNotationArg,
						// Flags:
						theVerboseFlag, theDebugFlag ) ),

				// *** 2nd case: -help, -version, -sysinfo:
				CliSugar.xor( theHelpFlag,
						CliSugar.and( CliSugar.versionFlag(),
								CliSugar.optional( theVerboseFlag, CliSugar.quietFlag( true ) ) ),
						CliSugar.and( theSysInfoFlag, CliSugar.any( theVerboseFlag ) ) ) );

		// -----------------------------------------------------------------
		// CREATE SOME FANCY "EXAMPLES" AND COMBINE THEM:
		// -----------------------------------------------------------------

		final Example[] theExamples = CliSugar.examples(
				CliSugar.example( "example.port.description", "Echo HTTP messages from a port", thePortArg, theVerboseFlag ),
				CliSugar.example( "example.response.description", "Echo HTTP messages to the HTTP response", thePortArg, theEchoFlag, theVerboseFlag ),
				CliSugar.example( "example.header.description", "Echo only the HTTP header", thePortArg, theHeaderFlag, theVerboseFlag ),
				CliSugar.example( "example.body.description", "Echo only the HTTP body", thePortArg, theBodyFlag, theVerboseFlag ),
				CliSugar.example( "example.pathQuery.description", "Echo only the HTTP path and query", thePortArg, thePathFlag, theQueryFlag, theVerboseFlag ),
				CliSugar.example( "example.notation.description", "Echo HTTP messages using a specific notation", thePortArg, theNotationArg, theVerboseFlag ),
				CliSugar.example( "example.date.description", "Include the local date when echoing HTTP messages", thePortArg, theDateFlag, theVerboseFlag ),
				CliSugar.example( "example.help.description", "To show the help text", theHelpFlag ),
				CliSugar.example( "example.sysInfo.description", "To print the system info", theSysInfoFlag ) );

		// -----------------------------------------------------------------
		// BUILD IT UP AND "GET OUT OF MY WAY":
		// -----------------------------------------------------------------

		final CliHelper theCliHelper = CliHelper.builder()

				// Command line arguments:
				.withArgs( args )

				// 4) Putting everything together:
				.withArgsSyntax( theArgsSyntax ).withExamples( theExamples )

				// *** Helper functionalities (almost "for free"):
				.withResourceClass( Main.class ).withMessageBundle( Main.class )

				// *** Additional stuff to print out ...
				.withName( NAME ).withTitle( TITLE ).withDescription( DESCRIPTION )

				// *** Licensing as needed:
				.withLicense( LICENSE_NOTE )

				// *** Copyright note as needed:
				.withCopyright( COPYRIGHT )

				// *** Banner font and palette:
				.withBannerFont( BANNER_FONT ).withBannerFontPalette( BANNER_PALETTE )

				// *** Logger:
				.withLogger( LOGGER )

				.build();

		// Every step from reading option values to opening the server sits in this try, so an
		// error in any of them ends up in exitOnException.
		try {
			boolean isVerbose = theVerboseFlag.isEnabled();
			// Falls back to -1 when "--connections" is absent. The value is passed to
			// withMaxConnections unchanged.
			int theMaxConnections = theMaxConnsArg.getValue() != null ? theMaxConnsArg.getValue() : -1;
			// Java evaluates the fallback argument before getValueOr runs, so bindAnyPort is
			// called even when "--port" is given. Its port is only used when no port was given.
			int thePort = thePortArg.getValueOr( PortManagerSingleton.getInstance().bindAnyPort() );
			JdkHttpRestServer theServer = JdkHttpRestServer.builder().withMaxConnections( theMaxConnections ).withPort( thePort ).build();
			Notation theNotation = theNotationArg.getValueOr( Notation.JSON );
			String theUrlPattern = theUrlArg.getValueOr( "**" ).replaceAll( Pattern.quote( "\\/" ), "/" );
			boolean isDate = theDateFlag.isEnabled();
			boolean isEcho = theEchoFlag.isEnabled();
			boolean isPath, isQuery, isHeader, isBody;
			// If any of the four part-selection flags is set, only the enabled parts are echoed.
			// If none is set, all four are echoed. Example: only -H gives isHeader true and
			// isPath, isQuery and isBody false.
			if ( thePathFlag.isEnabled() || theQueryFlag.isEnabled() || theHeaderFlag.isEnabled() || theBodyFlag.isEnabled() ) {
				isPath = thePathFlag.isEnabled();
				isQuery = theQueryFlag.isEnabled();
				isHeader = theHeaderFlag.isEnabled();
				isBody = theBodyFlag.isEnabled();
			}
			else {
				isPath = true;
				isQuery = true;
				isHeader = true;
				isBody = true;
			}
			// Every local the lambda uses is assigned exactly once, in either branch above, so all
			// of them are effectively final and can be captured. A fresh MapProperties per request
			// keeps requests from sharing output.
			theServer.onRequest( theUrlPattern, ( req, res ) -> {
				Properties theProperties = new MapProperties();
				// The body is read completely into memory first, even when neither body nor echo
				// is selected. The same bytes then serve both the printed body and the echoed
				// response, because the request stream itself is read only once.
				byte[] theRequestBody = readRequestBody( req.getHttpInputStream() );
				if ( isDate ) {
					// Stored under "metaData/date" instead of "httpRequest", formatted as an ISO
					// local date-time taken from the server's clock.
					echoMetaData( theProperties, "date", DateFormat.ISO_LOCAL_DATE_TIME.getFormatter().format( LocalDateTime.now() ) );
				}
				if ( isPath ) {
					echoLine( theProperties, "path", req.getUrl().getPath() );
				}
				if ( isQuery ) {
					echoHttpFields( theProperties, "query", req.getUrl().getQueryFields() );
				}
				if ( isHeader ) {
					echoHttpFields( theProperties, "header", req.getHeaderFields() );
				}
				if ( isBody ) {
					echoInputStream( theProperties, "body", new ByteArrayInputStream( theRequestBody ) );
				}
				// Exactly one serialized block is printed per handled request. Its shape (JSON,
				// YAML, XML, and so on) follows the selected notation.
				System.out.println( theNotation.notationFactory.toProperties( theProperties ).toSerialized() );
				if ( isEcho ) {
					// All request header fields are copied into the response. The body gets a new
					// ByteArrayInputStream over the buffered bytes, because echoInputStream has
					// already read the earlier stream to its end.
					res.getHeaderFields().addAll( req.getHeaderFields() );
					res.setResponse( new ByteArrayInputStream( theRequestBody ) );
				}
			} ).open();
			theServer.open();
			// In verbose mode the settings go to the logger, followed by printTail. Otherwise they
			// are printed once as a "server" properties block, using the same notation as the
			// request output.
			if ( isVerbose ) {
				LOGGER.info( "Port = <" + thePort + ">" );
				LOGGER.info( "URL pattern = \"" + theUrlPattern + "\"" );
				LOGGER.info( "Notation  = <" + theNotation.name() + ">" );
				LOGGER.info( "Include local date = <" + ( isDate ? "YES" : "NO" ) + ">" );
				LOGGER.info( "Show PATH = <" + ( isPath ? "YES" : "NO" ) + ">" );
				LOGGER.info( "Show QUERY = <" + ( isQuery ? "YES" : "NO" ) + ">" );
				LOGGER.info( "Show DOCUMENT_HEADER = <" + ( isHeader ? "YES" : "NO" ) + ">" );
				LOGGER.info( "Show BODY = <" + ( isBody ? "YES" : "NO" ) + ">" );
				LOGGER.info( "Echo HTTP-Request to HTTP-Response = <" + ( isEcho ? "YES" : "NO" ) + ">" );
				LOGGER.printTail();
			}
			else {
				// Print the properties to the console:
				Properties theProperties = new MapProperties();
				// Uses the resolved values, so the printed port is the one actually bound,
				// including a port picked by bindAnyPort.
				theProperties.putInt( SERVER_SECTION + "/port", thePort );
				theProperties.put( SERVER_SECTION + "/urlPattern", theUrlPattern );
				theProperties.put( SERVER_SECTION + "/notation", theNotation.name() );
				theProperties.putBoolean( SERVER_SECTION + "/date", isDate );
				theProperties.putBoolean( SERVER_SECTION + "/path", isPath );
				theProperties.putBoolean( SERVER_SECTION + "/query", isQuery );
				theProperties.putBoolean( SERVER_SECTION + "/header", isHeader );
				theProperties.putBoolean( SERVER_SECTION + "/body", isBody );
				theProperties.putBoolean( SERVER_SECTION + "/echo", isEcho );
				System.out.println( theNotation.notationFactory.toProperties( theProperties ).toSerialized() );
			}
		}
		catch ( Throwable e ) {
			// Handled by CliHelper:
			theCliHelper.exitOnException( e );
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// UTILITY METHODS:
	// /////////////////////////////////////////////////////////////////////////

	private static final String HTTP_REQUEST_SECTION = "httpRequest";
	private static final String META_DATA_SECTION = "metaData";
	private static final String SERVER_SECTION = "server";

	/**
	 * Decodes the stream as UTF-8 and stores each line as an indexed value under
	 * "httpRequest/<section>", starting at 0. readLine strips the line endings, so the body
	 * "a\r\nb" yields "a" at index 0 and "b" at index 1. An empty stream stores nothing, and a
	 * null stream is skipped. A read failure is rethrown as InternalServerErrorException.
	 */
	private static void echoInputStream( Properties aProperties, String aSection, InputStream aInputStream ) {
		if ( aInputStream != null ) {
			BufferedReader theBufferedReader = new BufferedReader( new InputStreamReader( aInputStream, StandardCharsets.UTF_8 ), 1 );
			int index = 0;
			try {
				String eLine;
				while ( ( eLine = theBufferedReader.readLine() ) != null ) {
					aProperties.putValueAt( HTTP_REQUEST_SECTION + "/" + aSection, index++, eLine );
				}
			}
			catch ( IOException e ) {
				throw new InternalServerErrorException( "Unable to read the HTTP request body.", e );
			}
		}
	}

	/**
	 * transferTo copies until the end of the stream, so the whole body is held in memory. An empty
	 * body gives a zero-length array. An IOException is wrapped in InternalServerErrorException,
	 * with the same message as in echoInputStream.
	 */
	private static byte[] readRequestBody( InputStream aInputStream ) {
		try ( ByteArrayOutputStream theOutputStream = new ByteArrayOutputStream(); ) {
			aInputStream.transferTo( theOutputStream );
			return theOutputStream.toByteArray();
		}
		catch ( IOException e ) {
			throw new InternalServerErrorException( "Unable to read the HTTP request body.", e );
		}
	}

	/**
	 * Null or empty field collections add nothing. Each key becomes "httpRequest/<section>/<key>".
	 * A key with exactly one value is stored as a plain string, and any other count is stored as
	 * an array. Example: two "Accept" values become an array at "httpRequest/header/Accept".
	 */
	private static void echoHttpFields( Properties aProperties, String aSection, HttpFields<?> aHttpFields ) {
		if ( aHttpFields != null && aHttpFields.size() != 0 ) {
			for ( String eKey : aHttpFields.keySet() ) {
				List<String> eValues = aHttpFields.get( eKey );
				if ( eValues.size() == 1 ) {
					aProperties.put( HTTP_REQUEST_SECTION + "/" + aSection + "/" + eKey, eValues.get( 0 ) );
				}
				else {
					aProperties.putArray( HTTP_REQUEST_SECTION + "/" + aSection + "/" + eKey, eValues );
				}
			}
		}
	}

	/**
	 * Stores a single string at "httpRequest/<section>". A null value, such as a missing path,
	 * leaves no entry.
	 */
	private static void echoLine( Properties aProperties, String aSection, String aLine ) {
		if ( aLine != null ) {
			aProperties.put( HTTP_REQUEST_SECTION + "/" + aSection, aLine );
		}
	}

	/**
	 * Like echoLine, but stores the value under "metaData/<section>" so that it stays apart from
	 * the request data.
	 */
	private static void echoMetaData( Properties aProperties, String aSection, String aLine ) {
		if ( aLine != null ) {
			aProperties.put( META_DATA_SECTION + "/" + aSection, aLine );
		}
	}

	/**
	 * Maps each "--notation" value to the factory whose toProperties(...).toSerialized() produces
	 * the console text. main falls back to JSON when no notation is given.
	 */
	private enum Notation {
		INI( new TomlPropertiesFactory() ), JAVA( new JavaPropertiesFactory() ), JSON( new JsonPropertiesFactory() ), TOML( new TomlPropertiesFactory() ), XML(
				new XmlPropertiesFactory() ), YAML( new YamlPropertiesFactory() );

		/**
		 * Read directly by main, both for the per-request output and for the startup settings
		 * block.
		 */
		ResourcePropertiesFactory notationFactory;

		Notation( ResourcePropertiesFactory aNotationFactory ) {
			notationFactory = aNotationFactory;
		}
	}
}
