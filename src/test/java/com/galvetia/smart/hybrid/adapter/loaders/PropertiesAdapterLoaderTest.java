/*
 * Appends an entry naming a missing class to the adapter properties file, builds a new
 * PropertiesAdapterLoader, and checks that this entry yields null while ZZ0004 still loads.
 */
package com.galvetia.smart.hybrid.adapter.loaders;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvetia.smart.common.Smart;
import com.galvetia.smart.hybrid.adapter.impl.ZZ0004_ADT_GetFileUID;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class PropertiesAdapterLoaderTest {

	@Test
	public void aClassThatCannotBeMadeIsNoAdapterAndTheOthersStay() throws Exception {
		// The file is looked up under conf/server in Smart.HOME_DIR by the loader's own file name
		// constant.
		File properties = new File(Smart.HOME_DIR, "conf/server/" + PropertiesAdapterLoader.PROPERTIES_FILE);
		String saved = FileUtils.readFileToString(properties, "UTF-8");
		// The appended line maps mcnc_adapter.ZZ0099 to a class that does not exist.
		FileUtils.writeStringToFile(properties, saved + "mcnc_adapter.ZZ0099=com.galvetia.NoSuchAdapter\n", "UTF-8");
		try {
			PropertiesAdapterLoader loader = new PropertiesAdapterLoader();
			assertNull(loader.getAdapter("mcnc_adapter", "ZZ0099"));
			assertTrue(loader.getAdapter("mcnc_adapter", "ZZ0004") instanceof ZZ0004_ADT_GetFileUID);
		} finally {
			// Writes the saved text back so later loaders see the original file even when an
			// assertion fails.
			FileUtils.writeStringToFile(properties, saved, "UTF-8");
		}
	}
}
