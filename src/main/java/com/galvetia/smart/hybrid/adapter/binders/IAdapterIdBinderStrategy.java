package com.galvetia.smart.hybrid.adapter.binders;

/**
 * Decides which adapter id answers a request, given the id that was called.
 */
public interface IAdapterIdBinderStrategy {
	/**
	 * 어댑터를 호출하는 서비스 영역의 어댑터 아이디를 주어진 어댑터 아이디를 이용하여 결정함.  
	 * 
	 * @param adapterId
	 */
	String getResponseAdapterId(String adapterId);
}
