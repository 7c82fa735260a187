/*
 * Echo adaptor reached through one lazily created shared instance: dispatch returns the request
 * node unchanged as the response.
 */
package com.galvetia.smart.hybrid.server.core;

import com.galvetia.smart.hybrid.common.server.AbstractJsonAdaptor;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;

public class EchoJsonAdaptorImpl implements AbstractJsonAdaptor
{
	static EchoJsonAdaptorImpl instance = null;

	public static EchoJsonAdaptorImpl getInstance()
	{
		if (instance == null)
			instance = new EchoJsonAdaptorImpl();

		return instance;
	}

	@Override
	public JsonAdaptorObject dispatch(JsonAdaptorObject args)
	{
		JsonAdaptorObject response = new JsonAdaptorObject();
		// Only RESPONSE is set, so META and SERVER are dropped and buildResultObject finds no
		// RESULT flag to fail on.
		response.put(JsonAdaptorObject.TYPE.RESPONSE, args.get(JsonAdaptorObject.TYPE.REQUEST));
		return response;
	}

}
