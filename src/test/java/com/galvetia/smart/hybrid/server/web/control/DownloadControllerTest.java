/*
 * Exercises the download endpoints through MockMvc against files in the test home: update packages
 * chosen by os_type and, for content, by display_type; converted document pages and images, which
 * need a session; and mock answers per trcode. mode 1 streams a whole file, while mode 3 resumes
 * from an index and sets Content-Length to the remaining bytes. Refusals come as an HTTP status
 * plus an error_code header.
 */
package com.galvetia.smart.hybrid.server.web.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.galvetia.smart.ServerContextTest;
import com.galvetia.smart.icsp.DocConversionUtil;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class DownloadControllerTest extends ServerContextTest {
	/**
	 * A relative path, resolved against the working directory; the bytes the app download must
	 * match.
	 */
	private static final File APP = new File("home/update/android/app/app_1.0.1.zip");

	/**
	 * A GET for an app update file with os_type android; mode selects a whole or a resumed
	 * transfer.
	 */
	private MockHttpServletRequestBuilder update(String fileName, String mode) {
		return get("/download/update/app").param("file_name", fileName).param("os_type", "android").param("mode", mode);
	}

	@Test
	public void updateIsStreamedWholeOrResumedFromItsIndex() throws Exception {
		byte[] app = FileUtils.readFileToByteArray(APP);

		byte[] whole = mvc.perform(update("app_1.0.1.zip", "1")).andExpect(status().isOk())
				.andExpect(header().string("file_name", "app_1.0.1.zip")).andReturn().getResponse().getContentAsByteArray();
		assertArrayEquals(app, whole);

		// Resuming from index 100 returns the bytes from offset 100 to the end; for a file of N
		// bytes, Content-Length is N - 100.
		byte[] rest = mvc.perform(update("app_1.0.1.zip", "3").param("index", "100")).andExpect(status().isOk())
				.andExpect(header().string("Content-Length", String.valueOf(app.length - 100)))
				.andReturn().getResponse().getContentAsByteArray();
		assertArrayEquals(Arrays.copyOfRange(app, 100, app.length), rest);

		// Content files sit one level deeper, in a directory named by display_type.
		byte[] content = mvc.perform(get("/download/update/content").param("file_name", "content_1.1.zip").param("os_type", "android")
				.param("display_type", "phone").param("mode", "1")).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		assertArrayEquals(FileUtils.readFileToByteArray(new File("home/update/android/content/phone/content_1.1.zip")), content);

		// A tablet file is written only for this check, so a body different from the phone file
		// shows that display_type picks the directory.
		File tablet = new File("home/update/android/content/tablet/content_1.1.zip");
		try {
			FileUtils.writeStringToFile(tablet, "tablet content", "UTF-8");
			byte[] tabletContent = mvc.perform(get("/download/update/content").param("file_name", "content_1.1.zip").param("os_type", "android")
					.param("display_type", "tablet").param("mode", "1")).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
			assertEquals("tablet content", new String(tabletContent, "UTF-8"));
		} finally {
			// Deletes the whole tablet directory, not only the file, so the tree is left as
			// before.
			FileUtils.deleteDirectory(tablet.getParentFile());
		}
	}

	@Test
	public void badUpdateRequestsAreRefused() throws Exception {
		// mode 2 is refused with 503 and error_code 400.
		mvc.perform(update("app_1.0.1.zip", "2")).andExpect(status().isServiceUnavailable()).andExpect(header().string("error_code", "400"));
		// mode 3 without an index is refused with error_code 400.
		mvc.perform(update("app_1.0.1.zip", "3")).andExpect(header().string("error_code", "400"));
		// A file_name that climbs out of the update directory is refused the same way instead of
		// being served.
		mvc.perform(update("../../../conf/smart.properties", "1")).andExpect(status().isServiceUnavailable())
				.andExpect(header().string("error_code", "400"));
		// A well-formed name that does not exist gives 404, both as the status and as error_code.
		mvc.perform(update("missing.zip", "1")).andExpect(status().isNotFound()).andExpect(header().string("error_code", "404"));
	}

	@Test
	public void documentPagesAndImagesAreServedToASession() throws Exception {
		// Converts a small text document under cache name board and key memo.txt; its single page
		// carries the text itself.
		String id = DocConversionUtil.requestConversion("board", "memo.txt", new String[0], new Object[0], "SMART memo".getBytes("UTF-8"))
				.getConversionId();
		MockHttpSession session = new MockHttpSession();

		// The first request on the fresh session carries cache_name, cache_key and server_id;
		// later requests on the same session leave them out.
		byte[] page = mvc.perform(get("/download/document/" + id).session(session).param("file_name", "1").param("mode", "1")
				.param("cache_name", "board").param("cache_key", "memo.txt").param("server_id", "local"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		assertEquals("SMART memo", new String(page, "UTF-8"));
		// Page 2 does not exist and gives 404.
		mvc.perform(get("/download/document/" + id).session(session).param("file_name", "2").param("mode", "1")).andExpect(status().isNotFound());
		// Without a session, the same page request gives 401.
		mvc.perform(get("/download/document/" + id).param("file_name", "1").param("mode", "1")).andExpect(status().isUnauthorized());

		byte[] image = mvc.perform(get("/download/image/" + id).session(session).param("file_name", "1").param("mode", "1"))
				.andExpect(status().isOk()).andExpect(header().string("file_name", "1.png")).andReturn().getResponse().getContentAsByteArray();
		assertEquals("SMART memo", new String(image, "UTF-8"));
		// "SMART memo" is 10 bytes; from index 6 the rest is "memo", 4 bytes.
		byte[] rest = mvc.perform(get("/download/image/" + id).session(session).param("file_name", "1").param("mode", "3").param("index", "6"))
				.andExpect(status().isOk()).andExpect(header().string("Content-Length", "4")).andReturn().getResponse().getContentAsByteArray();
		assertEquals("memo", new String(rest, "UTF-8"));
		// A missing image gives 503 with error_code 202, unlike the 404 for a missing page.
		mvc.perform(get("/download/image/" + id).session(session).param("file_name", "2").param("mode", "1"))
				.andExpect(status().isServiceUnavailable()).andExpect(header().string("error_code", "202"));
		mvc.perform(get("/download/image/" + id).param("file_name", "1").param("mode", "1")).andExpect(status().isUnauthorized());
	}

	@Test
	public void mockAnswersTheSampleOfItsTrcode() throws Exception {
		// The mock body must equal the text of sample/ZZ0004_response_json.txt exactly.
		String answer = mvc.perform(get("/mock/ZZ0004")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertEquals(FileUtils.readFileToString(new File(HOME, "sample/ZZ0004_response_json.txt"), "UTF-8"), answer);

		// ZZ0099 has no sample here and gives 404.
		mvc.perform(get("/mock/ZZ0099")).andExpect(status().isNotFound());
	}
}
