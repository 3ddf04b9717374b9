// Stand-in: the logger factory.
package org.refcodes.logger;

public class RuntimeLoggerFactorySingleton {

	public static RuntimeLogger createRuntimeLogger() {
		return new RuntimeLogger();
	}
}
