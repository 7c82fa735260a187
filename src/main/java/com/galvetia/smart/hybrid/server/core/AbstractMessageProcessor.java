/*
 * Provides the shared steps for message processors. buildAdaptorObject copies the JSON payload of
 * up to three incoming messages into a JsonAdaptorObject for an adaptor, and buildResultObject
 * turns the adaptor's reply into a MessageObject holding response JSON, session data, an error, or
 * a mix of these. Subclasses call the two builders in that order around an adaptor dispatch. Error
 * codes are the caller's name, then the BIZL prefix, then a four-digit code, so the name "ECHO"
 * with the null-response code becomes "ECHOBIZL1002". getTransactionId and isTraceable are
 * separate helpers that share the class logger.
 */
package com.galvetia.smart.hybrid.server.core;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LogType;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.smart.hybrid.common.server.MessageObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * <PRE>
 * An abstract message processor for java-based adaptor
 * 
 * In your biz application module, you can extend this class.
 * </PRE>
 * @see com.galvetia.smart.hybrid.server.core.biz.EchoJsonMessageRunner
 * @see com.galvetia.smart.hybrid.server.core.biz.ErrorJsonResponseRunner
 * 
 */
public class AbstractMessageProcessor
{
    /**
     * Shared by every instance; isTraceable reads its level.
     */
    private static ILogger logger = LoggerService
		    .getLogger(AbstractMessageProcessor.class);

    // error code
    protected final static String _ERROR_PREFIX = "BIZL";
    /**
     * Each code goes after a caller-supplied name and _ERROR_PREFIX to form a full error code.
     */
    protected final static String _SYSTEM_EXCEPTION = "0001";
    protected final static String _JSON_NO_HEADER = "0011";
    protected final static String _JSON_NO_BODY = "0012";
    protected final static String _EMPTY_REQUEST = "1000";
    protected final static String _NULL_RESPONSE = "1002";
    protected final static String _EMPTY_RESPONSE = "1001";

    /**
     * A slot is filled only when its argument is non-null and has a JSON entry; otherwise it is
     * left unset. The cast expects that entry to be a JsonNode, and any other type throws
     * ClassCastException to the caller.
     */
    protected JsonAdaptorObject buildAdaptorObject(MessageObject meta,
	    MessageObject server, MessageObject request)
    {
	JsonAdaptorObject adaptorObject = new JsonAdaptorObject();

	if (meta != null && meta.containsKey(MessageObject.TYPE.JSON))
	    adaptorObject.put(JsonAdaptorObject.TYPE.META, (JsonNode) meta.get(MessageObject.TYPE.JSON));
	if (server != null && server.containsKey(MessageObject.TYPE.JSON))
	    adaptorObject.put(JsonAdaptorObject.TYPE.SERVER, (JsonNode) server.get(MessageObject.TYPE.JSON));
	if (request != null && request.containsKey(MessageObject.TYPE.JSON))
	    adaptorObject.put(JsonAdaptorObject.TYPE.REQUEST, (JsonNode) request.get(MessageObject.TYPE.JSON));
	return adaptorObject;
    }

    protected MessageObject buildResultObject(String name,
	    JsonAdaptorObject adaptorResult)
    {
	MessageObject result = new MessageObject();
	JsonNode it = null;

	try
	{
	    String errorText = null;
	    String errorCode = null;
	    String infoText = null;
	    // A null reply returns at once with only an ERROR entry, code 1002.
	    if (adaptorResult == null)
	    {
		// empty from adaptor, default error message
		SimpleJsonResponse err = new SimpleJsonResponse(false,
			name + _ERROR_PREFIX + _NULL_RESPONSE, null, null);

		result.put(MessageObject.TYPE.ERROR, err);
		logger.debug("Empty response from adaptor!");

		return result;
	    }
	    // RESULT is optional; without it the reply is treated as successful and processing moves
	    // on to META and RESPONSE.
	    if (adaptorResult.containsKey(JsonAdaptorObject.TYPE.RESULT))
	    {
		it = adaptorResult.get(JsonAdaptorObject.TYPE.RESULT);
		logger.debug("Get the result from adapter!");
		if(isTraceable())
		    logger.trace("Result from adaptor : " + it.toString());

		// findPath returns the first "result" field at any depth. If it is missing or not a
		// boolean, Jackson 1 gives false, so the reply counts as a failure. The adaptor's own
		// error_code is then used instead of a name-based code, and missing text fields become
		// null.
		if (!it.findPath("result").getBooleanValue())
		{
		    errorCode = it.findPath("error_code").getTextValue();
		    errorText = it.findPath("error_text").getTextValue();
		    infoText = it.findPath("info_text").getTextValue();
		    SimpleJsonResponse err = new SimpleJsonResponse(false,
						errorCode, errorText, infoText);
		    result.put(MessageObject.TYPE.ERROR, err);
		    return result;
		}
	    }

	    // get session data
	    if (adaptorResult.containsKey(JsonAdaptorObject.TYPE.META))
	    {
		it = adaptorResult.get(JsonAdaptorObject.TYPE.META);
		// Every top-level META field is copied into the SESSION map, with its value converted by
		// JsonUtil.getValue.
		Iterator<String> names = it.getFieldNames();
		Map<String, Object> data = new HashMap<String, Object>();
		String fieldName = null;
		while (names.hasNext())
		{
		    fieldName = names.next();
		    data.put(fieldName, JsonUtil.getValue(it, fieldName));
		}
		result.put(MessageObject.TYPE.SESSION, data);

		logger.trace("Get the session access from adapter!");
	    }
	    if (adaptorResult.containsKey(JsonAdaptorObject.TYPE.RESPONSE))
	    {
		it = adaptorResult
			.get(JsonAdaptorObject.TYPE.RESPONSE);
		// check the json header field, or reply a default error for no
		// header!
		if (it.findPath("header").isMissingNode())
		{
		    SimpleJsonResponse err = new SimpleJsonResponse(false,
			    name + _ERROR_PREFIX + _JSON_NO_HEADER, null, null);
		    result.put(MessageObject.TYPE.ERROR, err);
		    logger.debug("No response header message from adaptor!");
		}
		else
		    result.put(MessageObject.TYPE.JSON, it);
	    }
	    else
	    {
		// A reply with neither a failing RESULT nor a RESPONSE gets code 1001.
		SimpleJsonResponse err = new SimpleJsonResponse(false, name
			+ _ERROR_PREFIX + _EMPTY_RESPONSE, null, null);
		result.put(MessageObject.TYPE.ERROR, err);
		logger.debug("No response message from adaptor!");
	    }
	}
	catch (Exception e)
	{
	    // Any exception while reading the nodes adds ERROR code 0001 and keeps whatever entries
	    // were already put into result.
	    SimpleJsonResponse err = new SimpleJsonResponse(false, name
		    + _ERROR_PREFIX + _SYSTEM_EXCEPTION, null, null);
	    result.put(MessageObject.TYPE.ERROR, err);
	    logger.debug(e.getMessage());
	}
	return result;
    }

    // can be override
    protected long getTransactionId(MessageObject request)
    {
	// Returns 0 when the request is null or lacks JSON, since the exception is caught. It also
	// returns 0 when TRANSACTION_ID is absent or of any type other than Long, such as an Integer.
	long tranId = 0;

	try
	{
	    Object obj = JsonUtil.getValue(
		    (JsonNode) request.get(MessageObject.TYPE.JSON), "TRANSACTION_ID");
	    if (obj instanceof Long)
		tranId = (Long) obj;
	    else
		tranId = 0;
	}
	catch (Exception e)
	{
	    tranId = 0;
	}

	return tranId;
    }
    protected static boolean isTraceable()
    {
	// Used to skip building the full result string for trace logging unless the logger's level is
	// at or above TRACE.
	return logger.getLoggingLevel().getLevel() >= LogType.TRACE.getLevel();
    }
}
