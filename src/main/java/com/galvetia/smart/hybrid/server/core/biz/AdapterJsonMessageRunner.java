/*
 * Checks that the request carries JSON, then builds the adaptor input from meta and request with
 * the inherited buildAdaptorObject. It dispatches that input to the injected adaptor and turns the
 * reply into a MessageObject with buildResultObject.
 */
package com.galvetia.smart.hybrid.server.core.biz;

import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.AbstractJsonAdaptor;
import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.common.server.MessageProcessor;
import com.galvetia.smart.hybrid.server.core.AbstractMessageProcessor;

/**
 * Hands the request to the adapters, with the session as META, and turns the adapter's reply into
 * the result.
 */
public class AdapterJsonMessageRunner extends AbstractMessageProcessor implements MessageProcessor
{
    /**
     * Set through the setter. process dereferences it, so it must be set before the first request
     * that has JSON.
     */
    private AbstractJsonAdaptor adaptor;

    public void setAdaptor(AbstractJsonAdaptor adaptor)
    {
	this.adaptor = adaptor;
    }

    @Override
    public MessageObject process(String name, MessageObject meta, MessageObject request)
    {
	// A request without JSON never reaches the adaptor. The error code is the name followed by the
	// two inherited constants, with no texts.
	if (!request.containsKey(MessageObject.TYPE.JSON))
	{
	    return new MessageObject(MessageObject.TYPE.ERROR,
		    new SimpleJsonResponse(false, name + _ERROR_PREFIX + _EMPTY_REQUEST, null, null));
	}
	return buildResultObject(name, adaptor.dispatch(buildAdaptorObject(meta, null, request)));
    }
}
