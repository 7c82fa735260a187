package com.galvetia.smart.hybrid.server.core;

import com.galvetia.smart.hybrid.common.server.MessageProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * The biz logic configured for each trcode.
 */
public class MessageProcessorFactory {
	/**
	 * setProcessors keeps the given map itself. A null map makes getProcessor throw
	 * NullPointerException.
	 */
	private Map<String, MessageProcessor> processors = new HashMap<String, MessageProcessor>();

	public void setProcessors(Map<String, MessageProcessor> processors) {
		this.processors = processors;
	}

	/**
	 * @throws NoSuchFieldException when no biz logic serves the trcode
	 */
	public MessageProcessor getProcessor(String trcode) throws NoSuchFieldException {
		MessageProcessor processor = processors.get(trcode);
		// A trcode mapped to null counts as unknown. The exception message is the trcode.
		if (processor == null) {
			throw new NoSuchFieldException(trcode);
		}
		return processor;
	}
}
