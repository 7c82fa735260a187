package com.galvetia.smart.hybrid.adapter.loaders;

import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;

public interface IAdapterLoader {

	/**
	 * Returns the adapter impl instance for the given adapter group and adapter id.
	 */
	public IAdapterJob getAdapter(String adapterGroupName, String adapterId);
}
