/*
 * Reads the same properties layout as PropertiesAdapterLoader, but keeps class names: each group
 * maps an adapter id to a fully qualified class name. As a BeanFactoryPostProcessor, it receives
 * the bean factory from Spring and keeps it. It registers one eager singleton definition for each
 * class, named with the lower-case group id, "_" and the lower-case class name. getAdapter
 * rebuilds that name and asks the stored factory for the bean. So lookups work only after
 * postProcessBeanFactory has run; before that the factory is null, the call throws inside the try,
 * and null is returned.
 */
package com.galvetia.smart.hybrid.adapter.loaders;

import com.galvetia.smart.common.Smart;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;

/**
 *	properties파일에 있는 adapter를 property에 있는 ID로 고유하게 부여한 후 Spring Container에 등록하는 구현체<br>
 *   - PROPERTIES_FILE을 읽어서 Spring bean으로 등록
 *
 */
public class PropertiesBeanAdapterLoader extends AbstractAdapterLoader implements BeanFactoryPostProcessor{
	private static ILogger logger = LoggerService.getLogger(PropertiesBeanAdapterLoader.class);

	public static final String PROPERTIES_FILE = "properties_adapter_loader.properties";
	public static final String KEY_ADAPTER_GROUP_IDs = "adapter.group.ids";

	/**
	 * Set only by postProcessBeanFactory; it is both the lookup source and the registry that
	 * definitions are added to.
	 */
	private ConfigurableListableBeanFactory beanFactory;
	/**
	 * 그룹별 어탭터들을 속성에 기술된 adapterId로 저장한다.
	 */
	private Map<String, Map<String, String>> groupAdapters = new ConcurrentHashMap<String, Map<String, String>>();

	public PropertiesBeanAdapterLoader() {
		String propertyFile = Smart.HOME_DIR + File.separator + "conf" + File.separator + "server" + File.separator + PROPERTIES_FILE;

		try {
			PropertiesConfiguration config = new PropertiesConfiguration(propertyFile);
			String[] adapterGroupIds = config.getStringArray(KEY_ADAPTER_GROUP_IDs);
			for (String groupId : adapterGroupIds) {
				// Maps the adapter id (the key without its group prefix) to the class name, which
				// later forms the bean name.
				Map<String, String> inAdapters = new ConcurrentHashMap<String, String>();

				Iterator<String> keysInGroup = config.getKeys(groupId);
				while (keysInGroup.hasNext()) {
					String key = keysInGroup.next();
					String impl = config.getString(key);
					inAdapters.put(stripGroupPrefix(key), impl);
				}

				groupAdapters.put(groupId, inAdapters);
			}
		} catch (ConfigurationException e) {
			logger.error("Failed to read adapter properties!", e);
		}
	}
	
	private String stripGroupPrefix(String key){
		return key.substring(key.indexOf(".") + 1);
	}

	@Override
	public IAdapterJob getAdapter(String adapterGroupId, String adapterId) {
		logger.trace("Start::getAdapter()");
		logger.trace("  > adapterGroupId : " + adapterGroupId);
		logger.trace("  > adapterId : " + adapterId);
		IAdapterJob job = null;
		Map<String, String> inAdapters = groupAdapters.get(adapterGroupId);
		
		if (inAdapters != null) {
			// An unknown adapterId yields null here; toLowerCase then throws, and the catch logs
			// it as a missing adapter and returns null.
			String adapterFullName = inAdapters.get(adapterId);
			try{
				// Must match the name built in registerBeans. Example: group "Hybrid" and class
				// "pkg.ZZ0003_ADT_DeviceAuth" give "hybrid_pkg.zz0003_adt_deviceauth".
				String springBeanName = adapterGroupId.toLowerCase()+"_"+adapterFullName.toLowerCase();
				job = (IAdapterJob)this.beanFactory.getBean(springBeanName);
			}catch(Exception e){
				logger.error("Cannot find the adapter > adapterId : " + adapterId);
				job = null;
			}
			
		} else {
			logger.error("Cannot find the adapter group> adapterGroupId : " + adapterGroupId);
		}
		logger.trace("  > RV(adapterJob) : " + job);
		logger.trace("End::getAdapter()");
		return job;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.config.BeanFactoryPostProcessor#postProcessBeanFactory(org.springframework.beans.factory.config.ConfigurableListableBeanFactory)
	 */
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory bf) throws BeansException {
		// Spring calls this after bean definitions are loaded and before singletons are created,
		// so the definitions added here are instantiated along with the rest.
		this.beanFactory = bf;
		registerBeans();
	}
	
	/**
	 * Spring container에 bean을 등록한다.
	 */
	private void registerBeans(){
		int successCnt = 0;
		logger.info("Start::register()");
		for(Entry<String, Map<String, String>> group : groupAdapters.entrySet() ){
			String adapterGroupId = group.getKey();
			for(Entry<String, String> adapter : group.getValue().entrySet() ){
				//각 Group별 Adapter목록을 loop 하면서 Spring Bean으로 등록.(작업 이후 Adapter는 사용되지 않고, Spring Bean으로 대체된다.)
				String adapterFullName = adapter.getValue();
				String springBeanName = adapterGroupId.toLowerCase()+"_"+adapterFullName.toLowerCase();
				// Two ids in one group that name the same class share a single bean, and an
				// existing definition under that name is left as it is.
				if (beanFactory.containsBean(springBeanName)){
					logger.trace("Skip! Name: "+springBeanName);
					continue;
				}	
				
				// Assumes the factory also implements BeanDefinitionRegistry; if it does not, the
				// ClassCastException leaves postProcessBeanFactory.
				BeanDefinitionRegistry registry = (BeanDefinitionRegistry)beanFactory;
				GenericBeanDefinition beanDef = new GenericBeanDefinition();
				beanDef.setBeanClassName(adapterFullName);
				// Not lazy, so each adapter is created when the context starts rather than on the
				// first getAdapter call.
				beanDef.setLazyInit(false);
				beanDef.setAbstract(false);
				beanDef.setAutowireCandidate(true);
				beanDef.setScope("singleton");
				try {
					registry.registerBeanDefinition(springBeanName, beanDef);
					logger.trace("Sucess! Name: "+springBeanName+", Class: "+adapterFullName);
					// Counts only definitions registered in this pass; names that were skipped
					// because they already existed are not counted.
					successCnt++;
				} catch (BeanDefinitionStoreException e) {
					logger.warn("Failed to load an adapter "+adapterFullName+"! Cause: "+e.getLocalizedMessage());
				}
			}
		}
		logger.info("=== Finished to register \""+successCnt+"\" Adapters as bean!  ===");
		logger.info("End::register()");
	}
	
}
