/*
 * Routes each request to the adapter job registered for its trcode. dispatch reads the trcode,
 * asks an AdapterService built around the chosen loader for the job in the current group, and
 * returns that job's onProcess result.
 */
package com.galvetia.smart.hybrid.adapter.dispatcher;

import com.galvetia.smart.hybrid.adapter.AdapterService;
import com.galvetia.smart.hybrid.adapter.loaders.AnnotationAdapterLoader;
import com.galvetia.smart.hybrid.adapter.loaders.IAdapterLoader;
import com.galvetia.smart.hybrid.common.server.AbstractJsonAdaptor;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;

public class LoaderAdapterDispatcher extends AbstractAdapterDispatcher implements AbstractJsonAdaptor {
	private AdapterService adapterService = null;

	public LoaderAdapterDispatcher() {
		// Without an explicit loader, adapters are resolved by AnnotationAdapterLoader and the
		// group id stays at the superclass default.
		adapterService = new AdapterService(new AnnotationAdapterLoader());
	}
	public LoaderAdapterDispatcher(IAdapterLoader adapterLoader) {
		// Keeps the superclass default group id while using the supplied loader.
		adapterService = new AdapterService(adapterLoader);
	}
	/**
	 * 
	 * @param adapterLoader
	 * @param adapterGroupId
	 */
	public LoaderAdapterDispatcher(IAdapterLoader adapterLoader, String adapterGroupId) {
		super(adapterGroupId);
		adapterService = new AdapterService(adapterLoader);
	}

	/*
	 * (non-Javadoc)
	 * @see com.galvetia.smart.hybrid.common.server.AbstractJsonAdaptor#dispatch(com.galvetia.smart.hybrid.common.server.JsonAdaptorObject)
	 */
	@Override
	public JsonAdaptorObject dispatch(JsonAdaptorObject obj) {
		String trcode = getTrcode(obj);
		// The group id is read on every call, so setAdapterGroupId affects later dispatches; only
		// onProcess runs, not the pre or post hooks.
		return adapterService.getAdapter(getAdapterGroupId(), trcode).onProcess(obj);
	}
}
