/*
 * Starts the packaged jar once per case and matches everything it prints against a regular
 * expression. run reads the output line by line. When given a path, it posts to the server as soon
 * as a line mentions echo, then stops the process and puts the status, headers and body in front
 * of the collected text. The exit value always goes last.
 */
package club.gardatec.httpecho;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.*;

import org.junit.Test;

public class MainIT {

	// Given a path, posts "a\nb" there once the settings are printed, then ends the jar:
	private static void run( String aExpected, String aPath, String aArgs ) throws Exception {
		Process theProcess = new ProcessBuilder( "sh", "-c", "exec java -jar target/httpecho.jar " + aArgs + " 2>&1" ).start();
		String theOutput = "", eLine;
		while ( ( eLine = theProcess.inputReader().readLine() ) != null ) {
			theOutput += eLine + "\n";
			if ( aPath != null && eLine.toLowerCase().contains( "echo" ) ) {
				// The regex keeps only the digits after the first "port" in the text so far, e.g.
				// "INFO Port = <8080>" gives 8080.
				HttpResponse<String> theResponse = HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + theOutput.replaceAll( "(?is).*?port\\W*(\\d+).*", "$1" ) + aPath ) ).header( "X-Test", "x" ).POST( HttpRequest.BodyPublishers.ofString( "a\nb" ) ).build(), HttpResponse.BodyHandlers.ofString() );
				theOutput = theResponse.statusCode() + " " + theResponse.headers().map() + " " + theResponse.body() + "\n" + theOutput;
				// Destroying closes the output, so readLine returns null and the loop ends; server
				// patterns end in .* and leave that exit value unchecked.
				theProcess.toHandle().destroy();
				aPath = null;
			}
		}
		theOutput += theProcess.waitFor();
		// (?s) lets . span lines, and matches() must cover the whole text, which also serves as
		// the failure message.
		assertTrue( theOutput, theOutput.matches( "(?s)" + aExpected ) );
	}

	@Test
	public void testDefaults() throws Exception {
		run( "200 .*\"urlPattern\" : \"\\*\\*\".*\"path\" : \"/a\",.*\"x\" : \\[ \"1\", \"2\" \\].*\"X-test\" : \"x\".*\"body\" : \\[ \"a\", \"b\" \\].*", "/a?x=1&x=2", "" );
	}

	@Test
	public void testPortAndConnections() throws Exception {
		// Closing releases a port the system just found free so the jar can bind it; getLocalPort
		// still reports it after close.
		ServerSocket theSocket = new ServerSocket( 0 );
		theSocket.close();
		run( "200 .*\"port\" : " + theSocket.getLocalPort() + ",.*", "/", "-c 1 -p " + theSocket.getLocalPort() );
	}

	@Test
	public void testSectionsAndDate() throws Exception {
		run( "200 (?!.*(\"query\" : \\{|\"header\" : \\{)).*\"metaData\" : \\{\\s+\"date\" : \"\\d{4}-\\d\\d-\\d\\dT.*\"path\" : \"/a\",\\s+\"body\".*", "/a?x=1", "-P -B -D" );
	}

	@Test
	public void testEcho() throws Exception {
		run( "200 \\{.*x-test=\\[x\\].*\\} a\nb\n.*", "/", "-e" );
	}

	@Test
	public void testNotations() throws Exception {
		run( ".*httpRequest.path=/a.*", "/a", "--notation JAVA" );
		run( ".*path = '/a'.*", "/a", "--notation TOML" );
		run( ".*<path>/a</path>.*", "/a", "--notation XML" );
		run( ".*path: \"/a\".*", "/a", "--notation YAML" );
	}

	@Test
	public void testUrlPattern() throws Exception {
		run( "404 (?!.*httpRequest).*", "/b/c/d", "-u '/b/*'" );
		run( "200 .*\"path\" : \"/b/c/d\".*", "/b/c/d", "-u '\\/b\\/**'" );
	}

	@Test
	public void testVerbose() throws Exception {
		run( "200 (?!.*\"server\").*\\$\\$\n.* INFO Port = <.*", "/", "-v" );
	}

	@Test
	public void testHelpVersionSysInfo() throws Exception {
		run( ".*Usage:.*--notation <notation>.*Starts on a free port.*0", null, "--help" );
		run( "\\d+\\.\\d+\\.\\d+\n0", null, "--version -q" );
		run( ".*\\$\\$\nhttpecho \\d.*0", null, "--version -v" );
		run( ".*os.name = .*0", null, "--sysinfo" );
	}

	@Test
	public void testErrors() throws Exception {
		run( "No case fits.*--help.*1", null, "-p 80 --help" );
		run( ".*<port>.*--help.*1", null, "-p abc" );
		// The socket stays bound for the whole run, so the jar cannot bind that port and exits
		// with 1.
		try ( ServerSocket theSocket = new ServerSocket( 0 ) ) {
			run( ".*BindException.*1", null, "-d -p " + theSocket.getLocalPort() );
		}
	}
}
