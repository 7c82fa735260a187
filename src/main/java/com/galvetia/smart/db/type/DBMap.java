package com.galvetia.smart.db.type;

import java.util.HashMap;

/**
 * One row, or the parameters of a statement, by column or parameter name.
 */
public class DBMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * A BOOLEAN column, or text reading "true".
	 */
	public boolean getBoolean(String key) {
		Object value = get(key);
		// A missing key becomes the text "null", which reads as false. Parsing ignores case, so
		// "TRUE" counts as true.
		return (value instanceof Boolean) ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}
}
