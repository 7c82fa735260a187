/*
 * Checks a JSON tree against the request or response schema for a trcode. Each schema text is
 * loaded from the DAO on first use, parsed, and then cached. Both caches and the schema provider
 * are static, so every instance shares them. The request and response paths differ only in the
 * cache, the DAO flag and the log level used for individual errors.
 */
package com.galvetia.smart.hybrid.server.web.service;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.server.web.dao.JsonSchemaDao;

import eu.vahlas.json.schema.JSONSchema;
import eu.vahlas.json.schema.JSONSchemaProvider;
import eu.vahlas.json.schema.impl.JacksonSchemaProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JsonSchemaValidator {
	private static ILogger logger = LoggerService.getLogger(JsonSchemaValidator.class);
	
	private static Map<String, JSONSchema> requestSchemaCache = new ConcurrentHashMap<>();
	private static Map<String, JSONSchema> responseSchemaCache = new ConcurrentHashMap<>();

	private static JSONSchemaProvider schemaProvider = new JacksonSchemaProvider(new ObjectMapper());
	
	@Autowired
	JsonSchemaDao schemaDao;

	
	public boolean validateRequest(String trcode, JsonNode jsonData) {
		logger.trace("Start::validateRequest()");
		logger.trace("  > trcode : " + trcode);
		logger.trace("  > jsonData : " + jsonData);
		
		boolean rv = false;
		
		String schemaText = null;
		// If parsing throws, or yields null (which ConcurrentHashMap rejects), nothing is cached
		// for that trcode and the next call reads the schema again.
		if (!requestSchemaCache.containsKey(trcode)) {
			schemaText = schemaDao.readSchema(trcode, true);
			
			requestSchemaCache.put(trcode, schemaProvider.getSchema(schemaText));
		}
		
		// The tree is turned back into text because validate takes a string; the data is valid
		// only when the returned list is empty.
		List<String> errors = requestSchemaCache.get(trcode).validate(jsonData.toString());
		
		if (!errors.isEmpty()) {
			logger.info("Invalid Json Text > trcode : " + trcode);
			
			for (String error : errors) {
				logger.debug("Validation error : " + error);
			}
		} else {
			logger.info("Valid Json Text > trcode : " + trcode);
			rv = true;
		}
		
		logger.trace("  > RV(validate) : " + rv);
		logger.trace("End::validateRequest()");
		return rv;
	}
	

	/**
	 * Uses the DAO flag false and the response cache, and logs each error at trace level instead
	 * of debug.
	 */
	public boolean validateResponse(String trcode, JsonNode jsonData) {
		logger.trace("Start::validateRequest()");
		logger.trace("  > trcode : " + trcode);
		logger.trace("  > jsonData : " + jsonData);
		
		boolean rv = false;
		
		String schemaText = null;
		if (!responseSchemaCache.containsKey(trcode)) {
			schemaText = schemaDao.readSchema(trcode, false);
			
			responseSchemaCache.put(trcode, schemaProvider.getSchema(schemaText));
		}
		
		List<String> errors = responseSchemaCache.get(trcode).validate(jsonData.toString());
		
		if (!errors.isEmpty()) {
			logger.info("Invalid Json Text > trcode : " + trcode);
			
			for (String error : errors) {
				logger.trace("Validation error : " + error);
			}
		} else {
			logger.info("Valid Json Text > trcode : " + trcode);
			rv = true;
		}
		
		logger.trace("  > RV(validate) : " + rv);
		logger.trace("End::validateRequest()");
		return rv;
	}

}
