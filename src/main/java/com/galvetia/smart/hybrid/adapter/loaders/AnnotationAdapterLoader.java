/*
 * Builds one Spring annotation context per adapter group when it is constructed. The group ids
 * come from annotation_adapter_loader.properties under Smart.HOME_DIR/conf/server. For each id, it
 * scans the packages listed under the id plus ".adapter.base.packages". getAdapter then fetches
 * the bean named adapterId, typed as IAdapterJob, from that group's context. An unreadable
 * properties file leaves no contexts. Every failed lookup prints a stack trace and returns null.
 */
package com.galvetia.smart.hybrid.adapter.loaders;

import com.galvetia.smart.common.Smart;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

@Deprecated
public class AnnotationAdapterLoader extends AbstractAdapterLoader {
	public static final String PROPERTIES_FILE = "annotation_adapter_loader.properties";
	public static final String KEY_ADAPTER_BASE_PACKAGES_POSTFIX = ".adapter.base.packages";
	public static final String KEY_ADAPTER_GROUP_IDs = "adapter.group.ids";

	/**
	 * Filled only in the constructor; afterwards it is only read.
	 */
	private Map<String, ApplicationContext> contexts = new ConcurrentHashMap<String, ApplicationContext>();

	public AnnotationAdapterLoader(){
		String propertyFile = Smart.HOME_DIR+ File.separator + "conf" + File.separator + "server" + File.separator + PROPERTIES_FILE;
		
		try {
			PropertiesConfiguration config = new PropertiesConfiguration(propertyFile);
			String[] adapterGroupIds = config.getStringArray(KEY_ADAPTER_GROUP_IDs);
			for(String groupId : adapterGroupIds){
				String[] basePackages = config.getStringArray(groupId + KEY_ADAPTER_BASE_PACKAGES_POSTFIX);
				// Each group has its own context, so the same bean name can exist in different
				// groups without clashing.
				ApplicationContext context = new AnnotationConfigApplicationContext(basePackages);
				contexts.put(groupId, context);
			}
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	private ApplicationContext findContext(String adapterGroupId){
		return contexts.get(adapterGroupId);
	}
	
	@Override
	public IAdapterJob getAdapter(String adapterGroupId, String adapterId) {
		ApplicationContext context = findContext(adapterGroupId);

		if (context != null) {
			try {
				// Throws when no bean has that name or the bean is not an IAdapterJob; both catch
				// blocks turn that into null.
				return context.getBean(adapterId, IAdapterJob.class);
			} catch (NoSuchBeanDefinitionException e){
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}
	}
}
