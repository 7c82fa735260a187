/*
 * Answers every request with an ERROR entry of prefix, BIZL and 0001, ignoring meta and request;
 * prefix "X" gives "XBIZL0001".
 */
package com.galvetia.smart.hybrid.server.core.biz;

import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.common.server.MessageProcessor;
import com.galvetia.smart.hybrid.server.core.AbstractMessageProcessor;

public class ErrorJsonResponseRunner extends AbstractMessageProcessor implements
		MessageProcessor
{

	@Override
	public MessageObject process(String prefix, MessageObject meta, MessageObject request)
	{
		return new MessageObject(MessageObject.TYPE.ERROR, prefix+_ERROR_PREFIX+_SYSTEM_EXCEPTION);
	}

}
