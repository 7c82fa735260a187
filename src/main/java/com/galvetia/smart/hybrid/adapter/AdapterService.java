/*
 * Looks up adapter jobs by group id and trcode by passing both to the IAdapterLoader it holds.
 */
package com.galvetia.smart.hybrid.adapter;

import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.loaders.IAdapterLoader;

public class AdapterService {
	private IAdapterLoader adapterLoader;
	
	public AdapterService(IAdapterLoader adapterLoader) {
		setAdapterLoader(adapterLoader);
	}

	public void setAdapterLoader(IAdapterLoader adapterLoader) {
		this.adapterLoader = adapterLoader;
	}

	public IAdapterLoader getAdapterLoader() {
		return adapterLoader;
	}
	
	/**
	 * 어댑터 groupId 와 trcode를 이용하여 어댑터를 반환한다.
	 * 
	 * @param groupId
	 * @param trcode
	 */
	public IAdapterJob getAdapter(String groupId, String trcode){
		// Uses whichever loader setAdapterLoader last stored and returns that loader's result as
		// is.
		return getAdapterLoader().getAdapter(groupId, trcode);
	}
	
}
