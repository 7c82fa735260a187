package com.galvetia.smart.hybrid.adapter.binders;

/**
 * Many-to-one mapping is not set up yet; this strategy always returns null for every id.
 */
public class ManyToOneAdapterIdBinderStrategy implements IAdapterIdBinderStrategy {

	/*
	 * (non-Javadoc)
	 * @see com.galvetia.smart.hybrid.adapter.binders.IAdapterIdBinderStrategy#getResponseAdapterId(java.lang.String)
	 */
	@Override
	public String getResponseAdapterId(String adapterId) {
		// TODO : key : 어댑터(일반적으로 가장 상위 어댑터)ID, value : 실제 서비스에 사용된 adapterId 리스트 구성
		// TODO : 실제 설정시엔 어떻게 할 것인가?
		return null;
	}

}
