// Stand-in: an error answered with status 500.
package org.refcodes.web;

public class InternalServerErrorException extends RuntimeException {

	public InternalServerErrorException( String aMessage, Throwable aCause ) {
		super( aMessage, aCause );
	}
}
