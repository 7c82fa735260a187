/*
 * Small replacement for the JSON Schema API of eu.vahlas (json-schema); see JSONSchema. Schemas
 * are draft 4, read and checked by com.networknt:json-schema-validator.
 */
package eu.vahlas.json.schema.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.networknt.schema.JsonSchemaFactory;
import com.networknt.schema.SpecVersion;
import com.networknt.schema.ValidationMessage;

import eu.vahlas.json.schema.JSONSchema;
import eu.vahlas.json.schema.JSONSchemaProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JacksonSchemaProvider implements JSONSchemaProvider {
	private static final ObjectMapper READER = new ObjectMapper();

	private final JsonSchemaFactory factory = JsonSchemaFactory.getInstance(SpecVersion.VersionFlag.V4);

	/**
	 * The mapper argument is ignored in this stub, whereas the eu.vahlas provider reads schemas
	 * with the mapper it is given.
	 */
	public JacksonSchemaProvider(org.codehaus.jackson.map.ObjectMapper mapper) {
	}

	@Override
	public JSONSchema getSchema(String schema) {
		final com.networknt.schema.JsonSchema compiled = factory.getSchema(schema);

		return new JSONSchema() {
			@Override
			public List<String> validate(String json) {
				List<String> errors = new ArrayList<String>();
				try {
					for (ValidationMessage message : compiled.validate(READER.readTree(json))) {
						errors.add(message.getMessage());
					}
				} catch (IOException e) {
					errors.add(e.getMessage());
				}
				return errors;
			}
		};
	}
}
