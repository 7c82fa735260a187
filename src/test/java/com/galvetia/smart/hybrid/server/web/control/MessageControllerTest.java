/*
 * Drives the message endpoints end to end through MockMvc and transact: trcode requests, login and
 * logout with their sessions, echo, and document conversion. Each check looks at the header result
 * and the error_code of the answer. A JDK HttpServer started once per class serves files from the
 * test home, so ZZ0008 has an HTTP URL to fetch. The login and ZZ0006 refusals expect the adapters
 * to carry no license.
 */
package com.galvetia.smart.hybrid.server.web.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.ServerContextTest;
import com.galvetia.smart.hybrid.server.web.service.MessageService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.JsonNode;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MvcResult;

public class MessageControllerTest extends ServerContextTest {

	/** The board's file server: the files of the test home, at http://localhost:port/ */
	private static HttpServer fileServer;

	@BeforeClass
	public static void startFileServer() throws Exception {
		// Port 0 lets the system pick a free port, which fileUrl reads back; a backlog of 0 takes
		// the system default.
		fileServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		fileServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// Maps the request path straight onto the test home.
				byte[] file = FileUtils.readFileToByteArray(new File(HOME, exchange.getRequestURI().getPath()));
				// The exact length is given, so the response is sent with a fixed Content-Length.
				exchange.sendResponseHeaders(200, file.length);
				OutputStream out = exchange.getResponseBody();
				out.write(file);
				// Closing the body stream completes the exchange.
				out.close();
			}
		});
		fileServer.start();
	}

	@AfterClass
	public static void stopFileServer() {
		// stop(0) shuts the server down without waiting for open exchanges.
		fileServer.stop(0);
	}

	/**
	 * Uses only the file's name, so it serves only files placed directly in the test home.
	 */
	private static String fileUrl(File file) {
		return "http://localhost:" + fileServer.getAddress().getPort() + "/" + file.getName();
	}

	private static String errorCode(JsonNode answer) {
		return answer.path("header").path("error_code").getTextValue();
	}

	@Test
	public void zz0004AnswersAsManyUidsAsItsFileCount() throws Exception {
		// Asks for three UIDs; the list must hold exactly three.
		JsonNode answer = transact("ZZ0004", request("ZZ0004", "{\"file_count\":3}"));

		assertTrue(answer.path("header").path("result").getBooleanValue());
		assertEquals("ZZ0004", answer.path("header").path("trcode").getTextValue());
		assertEquals(3, answer.path("body").path("list").size());
		// Each UID is five uppercase letters followed by 20 digits.
		assertTrue(answer.path("body").path("list").get(0).path("UID").getTextValue().matches("[A-Z]{5}\\d{20}"));

		// A file_count of 1001 is answered with ZZ0004IMPL0001 instead of a list.
		assertEquals("ZZ0004IMPL0001", errorCode(transact("ZZ0004", request("ZZ0004", "{\"file_count\":1001}"))));
	}

	@Test
	public void transactionIdsGrowFromTheSeedOfALateDayOf2027() {
		MessageService service = new MessageService();
		// Sets seedBase by reflection to ((27 << 21) + (300 << 12)) << 4 = (56623104 + 1228800) <<
		// 4 = 925630464, which still fits in an int.
		ReflectionTestUtils.setField(service, "seedBase", ((27 << 21) + (300 << 12)) << 4);

		// Ids from that seed must be positive and must rise from one call to the next.
		long first = service.newTransactionId();
		assertTrue(first > 0);
		assertTrue(service.newTransactionId() > first);
	}

	@Test
	public void loginIsRefusedByTheLicenceAndMakesNoSession() throws Exception {
		String body = "{\"os_type\":\"Android\",\"device_id\":\"D1\",\"app_key\":\"APP1\",\"user_id\":\"u1\","
				+ "\"phone_number\":\"01012345678\",\"emulator_flag\":false,\"manual_phone_number\":false}";
		// No license is set on LOGIN and no session is passed in.
		MvcResult result = mvc.perform(post("/LOGIN.json").contentType(MediaType.APPLICATION_JSON).content(request("LOGIN", body)))
				.andReturn();
		JsonNode answer = JsonUtil.getObjectMapper().readTree(result.getResponse().getContentAsString());

		assertFalse(answer.path("header").path("result").getBooleanValue());
		assertEquals("LOGINIMPL1001", errorCode(answer));
		// getSession(false) returns null, so the refused login created no session.
		assertNull(result.getRequest().getSession(false));
	}

	@Test
	public void logoutClearsTheSessionOfItsUserOnly() throws Exception {
		MockHttpSession other = new MockHttpSession();
		other.setAttribute("user_id", "u2");
		JsonNode refused = JsonUtil.getObjectMapper().readTree(mvc.perform(get("/logout").param("user_id", "u1").session(other))
				.andReturn().getResponse().getContentAsString());
		// The session belongs to u2, so logging out u1 is refused with ERR000.
		assertEquals("ERR000", errorCode(refused));
		// The refused logout leaves the other user's session valid.
		assertFalse(other.isInvalid());

		MockHttpSession own = new MockHttpSession();
		own.setAttribute("user_id", "u1");
		JsonNode done = JsonUtil.getObjectMapper().readTree(mvc.perform(get("/logout").param("user_id", "u1").session(own))
				.andReturn().getResponse().getContentAsString());
		assertTrue(done.path("header").path("result").getBooleanValue());
		// The session is invalidated once its user_id matches the parameter.
		assertTrue(own.isInvalid());
	}

	@Test
	public void echoAnswersTheRequestOrItsError() throws Exception {
		String json = request("ZZ0004", "{\"file_count\":1}");
		String echoed = mvc.perform(post("/echo/ZZ0004").contentType(MediaType.APPLICATION_JSON).content(json)).andReturn()
				.getResponse().getContentAsString();
		// Compared as trees, so key order and spacing in the echoed text do not matter.
		assertEquals(JsonUtil.getObjectMapper().readTree(json), JsonUtil.getObjectMapper().readTree(echoed));

		String noHeader = mvc.perform(post("/echo/ZZ0004").contentType(MediaType.APPLICATION_JSON).content("{\"body\":{}}"))
				.andReturn().getResponse().getContentAsString();
		// A body without a header gives ZZ0004BIZL0011, read at the top level of the answer rather
		// than inside a header.
		assertEquals("ZZ0004BIZL0011", JsonUtil.getObjectMapper().readTree(noHeader).path("error_code").getTextValue());
	}

	@Test
	public void zz0005ActivatesADeviceAndRefusesEmptyFields() throws Exception {
		JsonNode answer = transact("ZZ0005", request("ZZ0005", "{\"auth_no\":\"1234\",\"device_id\":\"D5\",\"phone_number\":\"010\"}"));
		assertTrue(answer.path("header").path("result").getBooleanValue());
		// A successful activation reports device_type MOBILE.
		assertEquals("MOBILE", answer.path("body").path("device_type").getTextValue());

		// An empty auth_no is refused with ZZ0005IMPL1004.
		JsonNode empty = transact("ZZ0005", request("ZZ0005", "{\"auth_no\":\"\",\"device_id\":\"D5\",\"phone_number\":\"010\"}"));
		assertFalse(empty.path("header").path("result").getBooleanValue());
		assertEquals("ZZ0005IMPL1004", errorCode(empty));
	}

	@Test
	public void zz0006IsRefusedByTheLicence() throws Exception {
		JsonNode answer = transact("ZZ0006", request("ZZ0006", "{\"app_key\":\"APP1\",\"os_type\":\"Android\",\"app_tester\":false}"));
		// With no license set, ZZ0006 gives ZZ0006IMPL1001.
		assertEquals("ZZ0006IMPL1001", errorCode(answer));
	}

	@Test
	public void documentIsConvertedAndItsStatusAndImagesRead() throws Exception {
		File document = new File(HOME, "notice.txt");
		// Written into the test home so the file server serves it at fileUrl(document).
		FileUtils.writeStringToFile(document, "SMART notice", "UTF-8");

		// ZZ0008 fetches the file from that URL and converts it; the conversion_id in its answer
		// drives the next two calls.
		JsonNode converted = transact("ZZ0008", request("ZZ0008", "{\"file_name\":\"notice.txt\",\"file_url\":\"" + fileUrl(document) + "\"}"));
		assertTrue(converted.path("header").path("result").getBooleanValue());
		String conversionId = converted.path("body").path("conversion_id").getTextValue();
		assertEquals("board", converted.path("body").path("cache_name").getTextValue());

		// ZZ0007 with the conversion id and the board cache reports completion with a count of 1.
		JsonNode status = transact("ZZ0007", request("ZZ0007", "{\"conversion_id\":\"" + conversionId
				+ "\",\"cache_name\":\"board\",\"cache_key\":\"notice.txt\",\"server_id\":\"local\"}"));
		assertTrue(status.path("body").path("completion").getBooleanValue());
		assertEquals(1, status.path("body").path("completion_count").getIntValue());

		// ZZ0002 is given an empty MockHttpSession and reports the same completion and count.
		JsonNode images = transact("ZZ0002", request("ZZ0002", "{\"doc_id\":\"" + conversionId + "\"}"), new MockHttpSession());
		assertTrue(images.path("body").path("completion").getBooleanValue());
		assertEquals(1, images.path("body").path("completion_count").getIntValue());

		// An unknown conversion id gives ZZ0007IMPL0404.
		JsonNode unknown = transact("ZZ0007", request("ZZ0007", "{\"conversion_id\":\"unknown\"}"));
		assertEquals("ZZ0007IMPL0404", errorCode(unknown));
	}

	@Test
	public void documentThatCannotBeConvertedIsDownloadedDirectly() throws Exception {
		File image = new File(HOME, "photo.png");
		FileUtils.writeStringToFile(image, "PNG", "UTF-8");

		// The .png file is not converted: direct_download is true and conversion_id is empty text.
		JsonNode answer = transact("ZZ0008", request("ZZ0008", "{\"file_name\":\"photo.png\",\"file_url\":\"" + fileUrl(image) + "\"}"));
		assertTrue(answer.path("body").path("direct_download").getBooleanValue());
		assertEquals("", answer.path("body").path("conversion_id").getTextValue());

		// A file URI from toURI, instead of the HTTP URL, is refused with ZZ0008IMPL0001.
		JsonNode local = transact("ZZ0008", request("ZZ0008", "{\"file_name\":\"photo.png\",\"file_url\":\"" + image.toURI() + "\"}"));
		assertEquals("ZZ0008IMPL0001", errorCode(local));
	}

	@Test
	public void badRequestsAreAnsweredWithTheirErrorCodes() throws Exception {
		// Text that is not JSON gives ZZ0004SVLT0019.
		assertEquals("ZZ0004SVLT0019", errorCode(transact("ZZ0004", "{not json at all")));
		// A request with no header gives ZZ0004SVLT0011, and one with no body gives
		// ZZ0004SVLT0012.
		assertEquals("ZZ0004SVLT0011", errorCode(transact("ZZ0004", "{\"body\":{\"file_count\":1}}")));
		assertEquals("ZZ0004SVLT0012", errorCode(transact("ZZ0004", "{\"header\":{\"trcode\":\"ZZ0004\"}}")));
		// A request whose header trcode is ZZ0005, sent as ZZ0004, gives ZZ0004SVLT0021.
		assertEquals("ZZ0004SVLT0021", errorCode(transact("ZZ0004", request("ZZ0005", "{}"))));
		JsonNode unknown = transact("ZZ0099", request("ZZ0099", "{}"));
		// A trcode with no adapter gives ZZ0099SVLT0020.
		assertEquals("ZZ0099SVLT0020", errorCode(unknown));
		// The Korean error_text is compared exactly, so any change to that message breaks this
		// test.
		assertEquals("요청을 처리할 업무가 없습니다.", unknown.path("header").path("error_text").getTextValue());
	}

	@Test
	public void trcodeThatNeedsASessionIsRefusedWithoutOne() throws Exception {
		// ZZ0002 sent without a session is refused with ERR000.
		JsonNode answer = transact("ZZ0002", request("ZZ0002", "{\"doc_id\":\"x\"}"));
		assertEquals("ERR000", errorCode(answer));
		// The Korean session message is compared exactly as well.
		assertEquals("세션이 종료되었습니다. 다시 로그인 해주세요.", answer.path("header").path("error_text").getTextValue());
	}
}
