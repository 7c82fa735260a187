/*
 * Loads smart.properties from the conf directory under the home directory into one instance
 * created at class load, and exposes static typed getters over it. The file is given a
 * file-changed reloading strategy, so the getters see edits made after startup. Getters that take
 * a default return it for a missing key. Under Commons Configuration, the ones without a default
 * return null for strings and throw NoSuchElementException for a missing numeric key.
 */
package com.galvetia.smart.common.config;

import com.galvetia.smart.common.Smart;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;

/**
 * <pre>
 * Default configuration loader of SMART.
 * </pre>
 */
public class SmartConfig {
	/**
	 * Built from Smart.HOME_DIR, which forces Smart's static block to run first. For example, a
	 * home of /opt/smart on a '/' platform gives /opt/smart/conf/smart.properties.
	 */
	public final static String CONFIG_FILE_LOCATION = Smart.HOME_DIR + File.separator + Smart.CONF_DIR_NAME + File.separator + Smart.CONFIG_FILE_NAME;
	
	/**
	 * Must stay below CONFIG_FILE_LOCATION, because static initializers run in textual order and
	 * the constructor reads that path; declared earlier, the path would still be null.
	 */
	private final static SmartConfig instance = new SmartConfig();
	
	private Configuration config = new PropertiesConfiguration();
	
	private SmartConfig() {
		PropertiesConfiguration config = new PropertiesConfiguration();
		
		try {
			// If loading fails, the trace is printed and config stays empty, so the getters with a
			// default answer it.
			config.load(CONFIG_FILE_LOCATION);
			config.setReloadingStrategy(new FileChangedReloadingStrategy());
			// The field is replaced only after load and setReloadingStrategy both succeed, so a
			// load that fails partway leaves no half-filled configuration behind.
			this.config = config;
		} catch(ConfigurationException e) {
			e.printStackTrace();
		}
		
	}
	
	private Configuration getConfig() {
		return this.config;
	}
	
	private static SmartConfig getInstance() {
		return instance;
	}
	
	public static String getString(String key) {
		return getInstance().getConfig().getString(key);
	}
	
	public static String getString(String key, String def) {
		return getInstance().getConfig().getString(key, def);
	}
	
	/**
	 * Splits the value on the configuration's list delimiter, a comma by default, so "a,b" yields
	 * two elements.
	 */
	public static String[] getStringArray(String key) {
		return getInstance().getConfig().getStringArray(key);
	}
	
	/**
	 * With no default, a missing key throws NoSuchElementException and a value that is not a
	 * number throws a conversion exception.
	 */
	public static int getInt(String key) {
		return getInstance().getConfig().getInt(key);
	}
	
	public static int getInt(String key, int def) {
		return getInstance().getConfig().getInt(key, def);
	}
	
	public static long getLong(String key) {
		return getInstance().getConfig().getLong(key);
	}
	
	public static long getLong(String key, long def) {
		return getInstance().getConfig().getLong(key, def);
	}
	
	public static double getDouble(String key) {
		return getInstance().getConfig().getDouble(key);
	}
	
	public static double getDouble(String key, double def) {
		return getInstance().getConfig().getDouble(key, def);
	}
}
