/*
 * Small replacement for the JSON Schema API of eu.vahlas (json-schema), which no registry here
 * serves. Validation hands on to com.networknt:json-schema-validator.
 */
package eu.vahlas.json.schema;

import java.util.List;

public interface JSONSchema {
	/**
	 * The errors of the JSON text against this schema; none when it is valid.
	 */
	List<String> validate(String json);
}
