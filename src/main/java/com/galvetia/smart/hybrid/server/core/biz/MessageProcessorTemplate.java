/*
 * Template processor: checks that the request holds JSON, wraps it with meta for the echo adaptor,
 * dispatches, and converts the reply. Failures before dispatch become a SimpleJsonResponse error
 * with an empty-request or system-exception code.
 */
package com.galvetia.smart.hybrid.server.core.biz;

import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.AbstractJsonAdaptor;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.common.server.MessageProcessor;
import com.galvetia.smart.hybrid.server.core.AbstractMessageProcessor;
import com.galvetia.smart.hybrid.server.core.EchoJsonAdaptorImpl;

/**
 * 
 * Does some biz logic, and moves on to your adaptor i.e. in this implementation, 
 * EchoJsonAdpater, in whatever you want.
 */
public class MessageProcessorTemplate extends AbstractMessageProcessor implements MessageProcessor
{
    @Override
    public MessageObject process(String prefix, MessageObject meta, MessageObject request)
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
		// meta fills the META slot here, but the echo adaptor returns only the request, so no
		// session data comes back.
		adaptorobj = buildAdaptorObject(meta, null, request);
	    }
	    else
	    {
		errorCode = prefix + _ERROR_PREFIX + _EMPTY_REQUEST;
	    }
	}
	catch (Exception e)
	{
	    // A null request throws NullPointerException above and ends here with code 0001.
	    errorCode = prefix + _ERROR_PREFIX + _SYSTEM_EXCEPTION;
	}
	finally
	{
	    returnobj = new MessageObject();
	}

	if (errorCode != null)
	{
	    SimpleJsonResponse err = new SimpleJsonResponse(false, errorCode, null, null);
	    returnobj.put(MessageObject.TYPE.ERROR, err);
	}
	else
	{
	    // Runs outside the try, so an exception from the adaptor reaches the caller.
	    // buildResultObject catches its own exceptions.
	    result = adaptor.dispatch(adaptorobj);
	    returnobj = buildResultObject(prefix, result);
	}
	return returnobj;

    }

}
