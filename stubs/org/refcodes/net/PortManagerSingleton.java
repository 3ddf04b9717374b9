// Stand-in: asks the operating system for a free TCP port.
package org.refcodes.net;

import java.io.IOException;
import java.net.ServerSocket;

public class PortManagerSingleton {

	public static PortManagerSingleton getInstance() {
		return new PortManagerSingleton();
	}

	public int bindAnyPort() throws IOException {
		try ( ServerSocket theSocket = new ServerSocket( 0 ) ) {
			return theSocket.getLocalPort();
		}
	}
}
