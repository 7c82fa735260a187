/*
 * Tests the LOGIN and ZZ0006 adapters by assigning a License straight into the instances the
 * PropertiesBeanAdapterLoader holds, and removes it after each test so later tests see the
 * adapters unlicensed. LOGIN is driven through MockMvc to observe the HTTP session it replaces.
 * ZZ0006 runs through transact against an APP6 version row that insertApp6Version seeds, and
 * another update test calls that same method.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.ServerContextTest;
import com.galvetia.smart.hybrid.adapter.loaders.PropertiesBeanAdapterLoader;
import com.galvetia.support.license.model.License;

import javax.servlet.http.HttpSession;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * The licensed adapters, each given a License that the test builds.
 */
public class LicensedAdaptersTest extends ServerContextTest {
	/**
	 * Built with licence number LIC-0001 and app keys APP1 and APP6; public so another update test
	 * can hand the same licence to its own adapter.
	 */
	public static final License LICENSE = new License("LIC-0001", "APP1", "APP6");

	private LOGIN_ADT login;
	private ZZ0006_ADT_Update update;

	@Before
	public void license() throws Exception {
		// Fetches the loader's own adapter instances, so setting the license field changes what
		// the running server uses for LOGIN and ZZ0006.
		PropertiesBeanAdapterLoader loader = context.getBean(PropertiesBeanAdapterLoader.class);
		login = (LOGIN_ADT) loader.getAdapter("mcnc_adapter", "LOGIN");
		update = (ZZ0006_ADT_Update) loader.getAdapter("mcnc_adapter", "ZZ0006");
		login.license = LICENSE;
		update.license = LICENSE;

		// Runs before each test, so the APP6 row is reset every time.
		insertApp6Version(this);
	}

	/**
	 * Version 2.0.0, content 3.1, meta 1.0 of APP6 on Android; UpdateDB makes its tables on first use.
	 */
	public static void insertApp6Version(ServerContextTest test) throws Exception {
		// This ZZ0001 call is the first use that gets the tables made before the SQL below touches
		// UPDATE_VERSION.
		test.transact("ZZ0001", request("ZZ0001", "{}"));
		// Deleting APP6 rows first leaves exactly one row for it, whichever test seeded it
		// earlier.
		sql("update", "DELETE FROM UPDATE_VERSION WHERE APP_NAME = ?", "APP6");
		sql("update", "INSERT INTO UPDATE_VERSION (APP_NAME, OS_NAME, APP_MAJOR_VERSION, CONTENT_MAJOR_VERSION, CONTENT_MINOR_VERSION,"
				+ " META_MAJOR_VERSION, APP_FILENAME, CONTENT_MAJOR_FILENAME, CONTENT_MINOR_FILENAME, META_MAJOR_FILENAME)"
				+ " VALUES (?, ?, 2, 3, 1, 1, ?, ?, ?, ?)", "APP6", "Android", "app_2.0.0.zip", "content_3.0.zip", "content_3.1.zip", "meta_1.0.zip");
	}

	@After
	public void unlicense() {
		// Resetting to null keeps the licence from carrying over into tests that expect LOGIN and
		// ZZ0006 to be refused.
		login.license = null;
		update.license = null;
	}

	@Test
	public void loginAnswersTheUserAndKeepsItsMetaInANewSession() throws Exception {
		// The stale attribute marks the pre-login session; it must not survive into the session
		// LOGIN leaves.
		MockHttpSession oldSession = new MockHttpSession();
		oldSession.setAttribute("stale", "x");
		String body = "{\"os_type\":\"Android\",\"device_id\":\"D1\",\"app_key\":\"APP1\",\"user_id\":\"u1\","
				+ "\"phone_number\":\"01012345678\",\"emulator_flag\":false,\"manual_phone_number\":false}";

		MvcResult result = mvc.perform(post("/LOGIN.json").session(oldSession).contentType(MediaType.APPLICATION_JSON)
				.content(request("LOGIN", body))).andReturn();
		JsonNode answer = JsonUtil.getObjectMapper().readTree(result.getResponse().getContentAsString());

		assertTrue(answer.path("header").path("result").getBooleanValue());
		assertEquals("LIC-0001", answer.path("body").path("license_no").getTextValue());
		assertFalse(answer.path("body").path("app_tester").getBooleanValue());

		// getSession(false) returns the session the request ended with, without creating one. It
		// must be a new session, with the old one invalidated, and it must hold the user, device,
		// mobile number and attachment flag from the login.
		HttpSession session = result.getRequest().getSession(false);
		assertTrue(oldSession.isInvalid());
		assertNotSame(oldSession, session);
		assertNull(session.getAttribute("stale"));
		assertEquals("u1", session.getAttribute("user_id"));
		assertEquals("D1", session.getAttribute("device_id"));
		assertEquals("01012345678", session.getAttribute("mobile_number"));
		assertEquals(Boolean.FALSE, session.getAttribute("attachment_download"));
	}

	@Test
	public void loginRefusesAnAppKeyOutsideTheLicence() throws Exception {
		String body = "{\"os_type\":\"Android\",\"device_id\":\"D1\",\"app_key\":\"OTHER\",\"user_id\":\"u1\","
				+ "\"phone_number\":\"010\",\"emulator_flag\":false,\"manual_phone_number\":false}";
		// OTHER is not one of the licence's app keys, so LOGIN answers error code LOGINIMPL1001.
		assertEquals("LOGINIMPL1001", transact("LOGIN", request("LOGIN", body)).path("header").path("error_code").getTextValue());
	}

	@Test
	public void updateNamesTheFilesOfEachNewerPart() throws Exception {
		// The client reports app major 1, content 3.0 and meta 1, against the seeded row of app 2,
		// content 3.1 and meta 1.0.
		JsonNode answer = transact("ZZ0006", request("ZZ0006", "{\"app_key\":\"APP6\",\"os_type\":\"Android\",\"os_version\":\"14\","
				+ "\"display_type\":\"phone\",\"app_tester\":false,\"app_major_version\":1,\"content_major_version\":3,"
				+ "\"content_minor_version\":0,\"meta_major_version\":1}"));

		JsonNode body = answer.path("body");
		assertEquals("app_2.0.0.zip", body.path("app_filename").getTextValue());
		// Content major 3 already matches, so the major filename is empty text and only the minor
		// file is named.
		assertEquals("", body.path("content_major_filename").getTextValue());
		assertEquals("content_3.1.zip", body.path("content_minor_filename").getTextValue());
		// Meta 1 equals the seeded meta, so meta_result is false and its filename is empty, while
		// app 1 is below 2 and gets app_2.0.0.zip.
		assertFalse(body.path("meta_result").getBooleanValue());
		assertEquals("", body.path("meta_major_filename").getTextValue());
		assertEquals(2, body.path("app_major_version").getIntValue());
	}
}
