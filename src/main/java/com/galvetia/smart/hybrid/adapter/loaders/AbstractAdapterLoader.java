/*
 * Gives adapter loaders a settable binder strategy, which stays null until
 * setAdapterBinderStrategy is called; subclasses supply getAdapter.
 */
package com.galvetia.smart.hybrid.adapter.loaders;

import com.galvetia.smart.hybrid.adapter.binders.IAdapterIdBinderStrategy;

public abstract class AbstractAdapterLoader implements IAdapterLoader{
	private IAdapterIdBinderStrategy binderStrategy = null;
	
	public void setAdapterBinderStrategy(IAdapterIdBinderStrategy strategy){
		this.binderStrategy = strategy;
	}
	
	public IAdapterIdBinderStrategy getAdapterBinderStrategy(){
		return this.binderStrategy;
	}
}
