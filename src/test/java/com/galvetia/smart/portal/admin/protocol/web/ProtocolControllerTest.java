/*
 * Drives ProtocolController through MockMvc from the shared test context. One test reads the three
 * JSONP monitoring paths, checks their fields and checks that they refuse an unsafe callback. The
 * other posts hand-built multipart uploads and checks, by resultCode and on disk, which files and
 * folders are accepted.
 */
package com.galvetia.smart.portal.admin.protocol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.ServerContextTest;

import java.io.File;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class ProtocolControllerTest extends ServerContextTest {

	/**
	 * Calls a JSONP path with callback "cb" and reads the JSON inside cb(...).
	 */
	private JsonNode jsonp(String path) throws Exception {
		String answer = mvc.perform(get(path).param("callback", "cb")).andExpect(status().isOk()).andReturn().getResponse()
				.getContentAsString();
		assertTrue(answer.startsWith("cb(") && answer.endsWith(")"));
		// Strips the three characters of "cb(" and the closing ")", leaving the JSON argument.
		return JsonUtil.getObjectMapper().readTree(answer.substring(3, answer.length() - 1));
	}

	@Test
	public void serverInfoMonitoringAndDisksAreAnsweredAsJsonp() throws Exception {
		JsonNode info = jsonp("/protocol/selectServerInfoData.sm");
		assertEquals(System.getProperty("os.name"), info.path("osName").getTextValue());

		JsonNode monitor = jsonp("/protocol/selectChartSeriesData.sm");
		assertTrue(monitor.path("cpuCount").getIntValue() > 0);
		assertTrue(monitor.path("physicalMemorySize").getLongValue() > 0);
		// Fourteen characters matches a yyyyMMddHHmmss stamp.
		assertEquals(14, monitor.path("dateTime").getTextValue().length());

		JsonNode disks = jsonp("/protocol/selectDiskInfoData.sm");
		assertTrue(disks.size() > 0);
		for (JsonNode disk : disks) {
			assertTrue(disk.path("totalSize").getLongValue() >= disk.path("usedSize").getLongValue());
		}

		for (String path : new String[] { "selectServerInfoData", "selectChartSeriesData", "selectDiskInfoData" }) {
			// A callback that is not a plain name, here "alert(1)//", gets 404 on every path
			// instead of being echoed.
			mvc.perform(get("/protocol/" + path + ".sm").param("callback", "alert(1)//")).andExpect(status().isNotFound());
		}
	}

	private String upload(String fileName, String saveDir) throws Exception {
		String boundary = "SMARTBOUNDARY";
		// The body is written by hand with CRLF line ends: a saveDir field, then the file part,
		// closed by the boundary followed by "--".
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"saveDir\"\r\n\r\n" + saveDir + "\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nPK-data\r\n--" + boundary + "--\r\n";
		String answer = mvc.perform(post("/protocol/syncUploadFile.json").contentType("multipart/form-data; boundary=" + boundary)
				.content(body.getBytes("UTF-8"))).andReturn().getResponse().getContentAsString();
		return JsonUtil.getObjectMapper().readTree(answer).path("resultCode").getTextValue();
	}

	@Test
	public void uploadSavesOnlyAllowedFilesInsideItsFolder() throws Exception {
		String saveDir = HOME + "/upload/apps";

		assertEquals("SUCCESS", upload("app.apk", saveDir));
		assertTrue(new File(saveDir, "app.apk").isFile());

		// A shell script is refused even inside the allowed folder.
		assertFalse("SUCCESS".equals(upload("run.sh", saveDir)));
		assertFalse(new File(saveDir, "run.sh").exists());

		// A saveDir that climbs out of upload/apps with ".." is refused, and nothing lands at its
		// target.
		assertFalse("SUCCESS".equals(upload("app2.apk", saveDir + "/../escape")));
		assertFalse(new File(HOME, "upload/escape/app2.apk").exists());

		// Another folder under HOME is refused too, so being under the home is not enough.
		assertFalse("SUCCESS".equals(upload("app3.apk", HOME + "/conf")));
		assertFalse(new File(HOME, "conf/app3.apk").exists());
	}
}
