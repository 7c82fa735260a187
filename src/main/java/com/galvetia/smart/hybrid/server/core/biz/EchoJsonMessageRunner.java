/*
 * Sends a request's JSON through the echo adaptor and converts the reply with buildResultObject; a
 * request without JSON, or an exception while preparing it, yields an error code instead.
 */
package com.galvetia.smart.hybrid.server.core.biz;

import com.galvetia.smart.hybrid.common.server.AbstractJsonAdaptor;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.common.server.MessageProcessor;
import com.galvetia.smart.hybrid.server.core.AbstractMessageProcessor;
import com.galvetia.smart.hybrid.server.core.EchoJsonAdaptorImpl;

public class EchoJsonMessageRunner extends AbstractMessageProcessor implements
		MessageProcessor
{

	@Override
	public MessageObject process(String name, MessageObject meta, MessageObject request)
	{
		String errorCode = null;
		AbstractJsonAdaptor adaptor = null;
		JsonAdaptorObject adaptorobj = null;
		JsonAdaptorObject result = null;
		MessageObject returnobj = null;

		try
		{
			if (request.containsKey(MessageObject.TYPE.JSON))
			{
				adaptor = EchoJsonAdaptorImpl.getInstance();
				// meta goes into the SERVER slot and META stays empty; the echo adaptor drops both
				// anyway.
				adaptorobj = buildAdaptorObject(null, meta, request);
			}
			else
				errorCode = name+_ERROR_PREFIX+_EMPTY_REQUEST;

		}
		catch (Exception e)
		{
			errorCode = name+_ERROR_PREFIX+_SYSTEM_EXCEPTION;
		}
		finally
		{
			// Always gives a fresh object; on the success path buildResultObject's result replaces
			// it.
			returnobj = new MessageObject();
		}

		if (errorCode != null)
			returnobj.put(MessageObject.TYPE.ERROR, errorCode);
		else
		{
			result = adaptor.dispatch(adaptorobj);
			returnobj = buildResultObject(name,result);
		}
		return returnobj;
	}

}
