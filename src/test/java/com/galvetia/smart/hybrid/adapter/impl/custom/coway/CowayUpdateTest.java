/*
 * Builds a separate ZZ0006_ADT_Update from this package through the Spring bean factory, gives it
 * the shared licence, and calls onProcess directly with a request wrapped in a JsonAdaptorObject.
 * It then checks the download URLs that adapter adds to the response body.
 */
package com.galvetia.smart.hybrid.adapter.impl.custom.coway;

import static org.junit.Assert.assertEquals;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.ServerContextTest;
import com.galvetia.smart.hybrid.adapter.impl.LicensedAdaptersTest;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/**
 * The coway update adapter, as ZZ0006 would be once properties_adapter_loader.properties names it,
 * given a License that the test builds.
 */
public class CowayUpdateTest extends ServerContextTest {

	@Test
	public void updateAlsoGivesTheDownloadUrls() throws Exception {
		LicensedAdaptersTest.insertApp6Version(this);
		// createBean autowires a fresh instance outside the loader, so the loader's own ZZ0006
		// adapter is untouched.
		ZZ0006_ADT_Update coway = context.getAutowireCapableBeanFactory().createBean(ZZ0006_ADT_Update.class);
		coway.license = LicensedAdaptersTest.LICENSE;

		JsonAdaptorObject obj = new JsonAdaptorObject();
		obj.put(JsonAdaptorObject.TYPE.REQUEST, JsonUtil.getObjectMapper().readTree(request("ZZ0006",
				"{\"app_key\":\"APP6\",\"os_type\":\"Android\",\"os_version\":\"14\",\"display_type\":\"phone\","
						+ "\"app_tester\":false,\"app_major_version\":1,\"content_major_version\":2}")));
		// The client is at app 1 and content 2 with no meta version, so app, content major and
		// content minor URLs are all expected.
		JsonNode body = coway.onProcess(obj).get(JsonAdaptorObject.TYPE.RESPONSE).path("body");

		// Download root for Android; the app and phone content paths below are built on it.
		String root = "http://localhost:8080/download/update/Download/Android/";
		assertEquals(root + "app/app_2.0.0.zip", body.path("appDownloadUrl").getTextValue());
		assertEquals(root + "appcontents/phone/content_3.0.zip", body.path("contentsMajorDownloadUrl").getTextValue());
		assertEquals(root + "appcontents/phone/content_3.1.zip", body.path("contentsMinorDownloadUrl").getTextValue());
		// The meta file comes back as a plain name with no URL.
		assertEquals("meta_1.0.zip", body.path("meta_major_filename").getTextValue());
	}
}
