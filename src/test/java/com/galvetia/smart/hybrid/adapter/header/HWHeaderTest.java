/*
 * Round-trips an HWHeader: it reads fields from a parsed JSON header node, changes two of them,
 * then writes the header into a fresh object under the "header" key and checks that fields the
 * input never had come out as empty text.
 */
package com.galvetia.smart.hybrid.adapter.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvetia.common.util.JsonUtil;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

public class HWHeaderTest {

	@Test
	public void readsAHeaderAndWritesItBackWithEmptyTextForMissingFields() throws Exception {
		// path("header") yields the inner object, which is the node handed to the HWHeader
		// constructor.
		JsonNode header = JsonUtil.getObjectMapper().readTree(
				"{\"header\":{\"trcode\":\"ZZ0004\",\"login_session_id\":\"S1\",\"result\":true}}").path("header");

		HWHeader hwHeader = new HWHeader(header);
		assertEquals("ZZ0004", hwHeader.getTrcode());
		assertEquals("S1", hwHeader.getLoginSessionId());
		assertTrue(hwHeader.getResult());

		// Changing result and error_code before writing shows that buildJsonHeader writes the
		// current values, not the ones read in.
		hwHeader.setResult(false);
		hwHeader.setErrorCode("ZZ0004IMPL0001");
		ObjectNode root = JsonUtil.objectNode();
		hwHeader.buildJsonHeader(root);

		JsonNode written = root.path("header");
		assertEquals("ZZ0004", written.path("trcode").getTextValue());
		assertEquals("S1", written.path("login_session_id").getTextValue());
		assertFalse(written.path("result").getBooleanValue());
		assertEquals("ZZ0004IMPL0001", written.path("error_code").getTextValue());
		// message_version and info_text were absent from the input, so the written header holds
		// empty strings for them rather than nulls or missing keys.
		assertEquals("", written.path("message_version").getTextValue());
		assertEquals("", written.path("info_text").getTextValue());
	}
}
