// Stand-in: java.time formatters.
package org.refcodes.time;

import java.time.format.DateTimeFormatter;

public enum DateFormat {

	ISO_LOCAL_DATE_TIME;

	public DateTimeFormatter getFormatter() {
		return DateTimeFormatter.ISO_LOCAL_DATE_TIME;
	}
}
