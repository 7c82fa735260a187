package com.galvetia.smart.hybrid.adapter.binders;

/**
 * One-to-one mapping is not set up yet; this strategy always returns null whatever id is given.
 */
public class OneToOneAdapterIdBinderStrategy implements IAdapterIdBinderStrategy {

	/**
	 * (Annotaion 기반 - 1:1)현재 어댑터 ID에 따른 response어댑터 ID를 반환  
	 */
	@Override
	public String getResponseAdapterId(String requestAdapterId) {
		// TODO : key : 서비스에서 요청된 trcode, value : 실제 서비스에 사용된 해당 trcode Adapter 
		// TODO : 실제 설정시엔 어떻게 할 것인가?
		return null;
	}

}
