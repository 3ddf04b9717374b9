// Stand-in: properties in insertion order.
package org.refcodes.properties;

import java.util.LinkedHashMap;

public class MapProperties extends LinkedHashMap<String, Object> implements Properties {}
