// Stand-in: a console logger.
package org.refcodes.logger;

import java.time.LocalDateTime;

public class RuntimeLogger {

	public void info( String aMessage ) {
		System.out.printf( "%tF %<tT INFO %s%n", LocalDateTime.now(), aMessage );
	}

	public void printTail() {
		System.out.println( "-".repeat( 80 ) );
	}
}
