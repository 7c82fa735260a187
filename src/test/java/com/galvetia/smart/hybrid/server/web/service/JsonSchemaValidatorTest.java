/*
 * Checks JsonSchemaValidator and JsonSchemaDao on message ZZ0004. The first test validates
 * requests and responses, built by the shared test context, against the local schemas. The second
 * starts a JDK HttpServer on a loopback port and writes a properties file that points HTTP_PATH at
 * it. It then checks what the DAO posts and what it reads back.
 */
package com.galvetia.smart.hybrid.server.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.ServerContextTest;
import com.galvetia.smart.hybrid.server.web.dao.JsonSchemaDao;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class JsonSchemaValidatorTest extends ServerContextTest {

	@Autowired
	JsonSchemaValidator validator;

	@Test
	public void requestsAndResponsesAreCheckedAgainstTheirLocalSchemas() throws Exception {
		// A numeric file_count passes and the string "two" fails, so the local request schema
		// checks that field's type.
		assertTrue(validator.validateRequest("ZZ0004", JsonUtil.getObjectMapper().readTree(request("ZZ0004", "{\"file_count\":2}"))));
		assertFalse(validator.validateRequest("ZZ0004", JsonUtil.getObjectMapper().readTree(request("ZZ0004", "{\"file_count\":\"two\"}"))));

		assertTrue(validator.validateResponse("ZZ0004", transact("ZZ0004", request("ZZ0004", "{\"file_count\":2}"))));
		assertFalse(validator.validateResponse("ZZ0004", JsonUtil.getObjectMapper().readTree("{\"header\":{\"result\":true},\"body\":{}}")));
	}

	/**
	 * The timeout makes a hung HTTP call fail the test instead of blocking the run.
	 */
	@Test(timeout = 30000)
	public void schemaOfTheHttpTypeIsAskedOfItsServer() throws Exception {
		// The handler runs on the server's thread, so the posted form reaches the test thread
		// through an AtomicReference.
		final AtomicReference<String> posted = new AtomicReference<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress() when
		// the properties file is written.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/schema", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				posted.set(IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
				// The answer's "schema" field is a string holding the schema JSON, so the DAO must
				// unwrap it to {"type":"object"}.
				byte[] answer = "{\"schema\":\"{\\\"type\\\":\\\"object\\\"}\"}".getBytes("UTF-8");
				// The handler answers 500 when the posted form ends in flag=1 and 200 otherwise.
				exchange.sendResponseHeaders(posted.get().endsWith("flag=1") ? 500 : 200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		try {
			File properties = new File(HOME, "conf/server/schema-http.properties");
			FileUtils.writeStringToFile(properties, "SCHEMA_TYPE=HTTP\nHTTP_PATH=http://127.0.0.1:" + server.getAddress().getPort() + "/schema\n", "UTF-8");

			assertEquals("{\"type\":\"object\"}", new JsonSchemaDao(properties.getPath()).readSchema("ZZ0004", false));
			assertEquals("messageCode=ZZ0004&flag=2", posted.get());

			// a failing server answers no schema, and each failure hands its connection back
			for (int i = 0; i < 3; i++) {
				assertEquals("", new JsonSchemaDao(properties.getPath()).readSchema("ZZ0004", true));
			}
		} finally {
			server.stop(0);
		}
	}
}
