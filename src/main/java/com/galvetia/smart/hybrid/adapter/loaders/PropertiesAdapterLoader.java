/*
 * Reads properties_adapter_loader.properties and, for each id in adapter.group.ids, creates by
 * reflection the class named by each key under that group. The instance is stored under the key
 * with its first dot-separated segment removed. Instances are created once in the constructor, and
 * getAdapter returns the same instance on every call. A class that cannot be loaded or created is
 * stored as null. For that id getAdapter then returns null, as it does for an unknown group or id.
 */
package com.galvetia.smart.hybrid.adapter.loaders;

import com.galvetia.smart.common.Smart;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

@Deprecated
public class PropertiesAdapterLoader extends AbstractAdapterLoader {
	private static ILogger logger = LoggerService.getLogger(PropertiesAdapterLoader.class);

	public static final String PROPERTIES_FILE = "properties_adapter_loader.properties";
	public static final String KEY_ADAPTER_GROUP_IDs = "adapter.group.ids";

	private Map<String, Map<String, IAdapterJob>> adapters = new ConcurrentHashMap<String, Map<String, IAdapterJob>>();

	public PropertiesAdapterLoader() {
		String propertyFile = Smart.HOME_DIR + File.separator + "conf" + File.separator + "server" + File.separator + PROPERTIES_FILE;

		try {
			PropertiesConfiguration config = new PropertiesConfiguration(propertyFile);
			String[] adapterGroupIds = config.getStringArray(KEY_ADAPTER_GROUP_IDs);
			for (String groupId : adapterGroupIds) {
				// A plain map, which holds null; it is only read once the constructor has built it.
				Map<String, IAdapterJob> inAdapters = new HashMap<String, IAdapterJob>();

				// Uses the group id as a key prefix, so a key such as "hybrid.ZZ0003" belongs to
				// group "hybrid".
				Iterator<String> keysInGroup = config.getKeys(groupId);
				while (keysInGroup.hasNext()) {
					String key = keysInGroup.next();
					String impl = config.getString(key);
					inAdapters.put(stripGroupPrefix(key), createAdapter(impl));
				}

				adapters.put(groupId, inAdapters);
			}
		} catch (ConfigurationException e) {
			logger.error("Failed to read adapter properties!", e);
		}
	}

	private IAdapterJob createAdapter(String className){
		try {
			// The class needs an accessible no-argument constructor. A class that is not an
			// IAdapterJob throws ClassCastException, which none of these catches handle, so it
			// leaves the constructor.
			return (IAdapterJob) Class.forName(className).newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	private String stripGroupPrefix(String key){
		// Example: "hybrid.ZZ0003" becomes "ZZ0003". A key with no dot comes back whole, because
		// indexOf returns -1 and substring starts at 0.
		return key.substring(key.indexOf(".") + 1);
	}

	@Override
	public IAdapterJob getAdapter(String adapterGroupId, String adapterId) {
		Map<String, IAdapterJob> inAdapters = adapters.get(adapterGroupId);

		if (inAdapters != null) {
			IAdapterJob job = inAdapters.get(adapterId);
			// Null is returned both for an id that was never listed and for one whose class failed
			// to load.
			if (job != null) {
				return job;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
