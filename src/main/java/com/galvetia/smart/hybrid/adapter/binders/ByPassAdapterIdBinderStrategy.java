/*
 * Identity binding strategy: the response adapter id is the request adapter id itself.
 */
package com.galvetia.smart.hybrid.adapter.binders;

public class ByPassAdapterIdBinderStrategy implements IAdapterIdBinderStrategy {

	/*
	 * (non-Javadoc)
	 * @see com.galvetia.smart.hybrid.adapter.binders.IAdapterIdBinderStrategy#getResponseAdapterId(java.lang.String)
	 */
	@Override
	public String getResponseAdapterId(String adapterId) {
		// Null in gives null out.
		return adapterId;
	}

}
