/*
 * Small replacement for the JSON Schema API of eu.vahlas (json-schema); see JSONSchema.
 */
package eu.vahlas.json.schema;

public interface JSONSchemaProvider {
	JSONSchema getSchema(String schema);
}
