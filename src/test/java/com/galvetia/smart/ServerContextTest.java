/*
 * Base for tests that load the real servlet context. setUpMvc builds a MockMvc over it before each
 * test, and transact posts JSON to a trcode and parses the reply. request wraps a body in the
 * message shape, and sql reads or changes the test databases directly.
 */
package com.galvetia.smart;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.galvetia.common.util.JsonUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The server's own context, on the test home (target/test-home, a copy of home/).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/smart-servlet.xml")
public abstract class ServerContextTest {
	/**
	 * Read from the SMART_HOME system property; sql builds its H2 file and script paths from it.
	 */
	protected static final String HOME = System.getProperty("SMART_HOME");

	@Autowired
	protected WebApplicationContext context;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	protected static String request(String trcode, String body) {
		// The trcode is inserted unescaped and the body as raw JSON text, with an empty session
		// id. For example, request("X", "{}") gives
		// {"header":{"trcode":"X","login_session_id":""},"body":{}}.
		return "{\"header\":{\"trcode\":\"" + trcode + "\",\"login_session_id\":\"\"},\"body\":" + body + "}";
	}

	/**
	 * Posts the JSON text to /{trcode}.json and reads the answer.
	 */
	public JsonNode transact(String trcode, String json, MockHttpSession session) throws Exception {
		MockHttpServletRequestBuilder builder = post("/" + trcode + ".json").contentType(MediaType.APPLICATION_JSON).content(json);
		// Passing the same MockHttpSession to several calls lets them share one session.
		if (session != null) {
			builder.session(session);
		}
		// Fails the test unless the status is 200. Error answers from the controller still come
		// back with 200 and an error JSON.
		String answer = mvc.perform(builder).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return JsonUtil.getObjectMapper().readTree(answer);
	}

	public JsonNode transact(String trcode, String json) throws Exception {
		return transact(trcode, json, null);
	}

	/**
	 * Runs SQL with parameters on an H2 database of the test home; a query gives its first column
	 * of the first row.
	 */
	protected static Object sql(String db, String sql, Object... params) throws Exception {
		// Each call opens a new connection to the file database data/db under the home, and INIT
		// runs conf/db/db.sql on every connect.
		Connection connection = DriverManager.getConnection(
				"jdbc:h2:" + HOME + "/data/" + db + ";INIT=RUNSCRIPT FROM '" + HOME + "/conf/db/" + db + ".sql'", "sa", "");
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			if (!statement.execute()) {
				// execute returns false for an update, which gives its row count as an Integer.
				return statement.getUpdateCount();
			}
			ResultSet rs = statement.getResultSet();
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			// Closing the connection also releases the statement and the result set opened on it.
			connection.close();
		}
	}
}
