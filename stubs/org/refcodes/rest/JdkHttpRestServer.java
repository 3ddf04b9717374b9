// Stand-in: a REST server on the JDK's HttpServer, endpoints matching the path by ant-like patterns.
package org.refcodes.rest;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import org.refcodes.web.HttpFields;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class JdkHttpRestServer {

	private final List<Endpoint> endpoints = new ArrayList<>();
	private int maxConnections, port;

	public static JdkHttpRestServer builder() {
		return new JdkHttpRestServer();
	}

	public JdkHttpRestServer withMaxConnections( int aMaxConnections ) {
		maxConnections = aMaxConnections;
		return this;
	}

	public JdkHttpRestServer withPort( int aPort ) {
		port = aPort;
		return this;
	}

	public JdkHttpRestServer build() {
		return this;
	}

	public Endpoint onRequest( String aUrlPattern, BiConsumer<Request, Response> aObserver ) {
		return new Endpoint( Pattern.compile( Pattern.quote( aUrlPattern ).replace( "?", "\\E[^/]\\Q" ).replace( "*", "\\E[^/]*\\Q" ).replace( "[^/]*\\Q\\E[^/]*", ".*" ) ), aObserver, endpoints );
	}

	public void open() throws IOException {
		HttpServer theServer = HttpServer.create( new InetSocketAddress( port ), 0 );
		theServer.setExecutor( maxConnections > 0 ? Executors.newFixedThreadPool( maxConnections ) : Executors.newCachedThreadPool() );
		theServer.createContext( "/", aExchange -> {
			Response theResponse = new Response();
			int theStatus = 404;
			for ( Endpoint eEndpoint : endpoints ) {
				if ( theStatus == 404 && eEndpoint.pattern.matcher( aExchange.getRequestURI().getPath() ).matches() ) {
					try {
						eEndpoint.observer.accept( new Request( aExchange ), theResponse );
						theStatus = 200;
					}
					catch ( RuntimeException e ) {
						theStatus = 500;
					}
				}
			}
			byte[] theBody = theStatus == 200 && theResponse.response != null ? theResponse.response.readAllBytes() : new byte[0];
			aExchange.getResponseHeaders().putAll( theResponse.headerFields );
			aExchange.sendResponseHeaders( theStatus, theBody.length > 0 ? theBody.length : -1 );
			aExchange.getResponseBody().write( theBody );
			aExchange.close();
		} );
		theServer.start();
	}

	public record Endpoint( Pattern pattern, BiConsumer<Request, Response> observer, List<Endpoint> endpoints ) {

		public void open() {
			endpoints.add( this );
		}
	}

	public record Request( HttpExchange exchange ) {

		public InputStream getHttpInputStream() {
			return exchange.getRequestBody();
		}

		public Request getUrl() {
			return this;
		}

		public String getPath() {
			return exchange.getRequestURI().getPath();
		}

		public HttpFields<?> getQueryFields() {
			HttpFields<?> theFields = new HttpFields<>();
			String theQuery = exchange.getRequestURI().getRawQuery();
			for ( String eField : theQuery != null ? theQuery.split( "&" ) : new String[0] ) {
				String[] eParts = eField.split( "=", 2 );
				theFields.computeIfAbsent( URLDecoder.decode( eParts[0], StandardCharsets.UTF_8 ), aName -> new ArrayList<>() ).add( eParts.length > 1 ? URLDecoder.decode( eParts[1], StandardCharsets.UTF_8 ) : "" );
			}
			return theFields;
		}

		public HttpFields<?> getHeaderFields() {
			HttpFields<?> theFields = new HttpFields<>();
			theFields.putAll( exchange.getRequestHeaders() );
			return theFields;
		}
	}

	public static class Response {

		private final HttpFields<?> headerFields = new HttpFields<>();
		private InputStream response;

		public HttpFields<?> getHeaderFields() {
			return headerFields;
		}

		public void setResponse( InputStream aResponse ) {
			response = aResponse;
		}
	}
}
