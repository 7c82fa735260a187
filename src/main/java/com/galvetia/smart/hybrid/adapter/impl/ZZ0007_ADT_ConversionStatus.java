/*
 * Reports the progress of a document conversion as the adapter for transaction code ZZ0007.
 * onProcess reads conversion_id, cache_name, cache_key and server_id from the request body and
 * asks DocConversionUtil for the conversion state. It turns the returned Document into one of two
 * answers: a response body with the page count, a completion flag and a delay value, or a failure
 * result carrying a composed error code. Every path, including exceptions, returns a new
 * JsonAdaptorObject with a RESULT entry; the pre- and post-process hooks return null.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.adapter.api.Adapter;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.header.HWHeader;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.smart.icsp.DocConversionUtil;
import com.galvetia.smart.icsp.model.Document;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

@Adapter(trcode = "ZZ0007")
public class ZZ0007_ADT_ConversionStatus implements IAdapterJob {

	/**
	 * Error codes are TRCODE, then PREFIX_TYPE, then a four-character suffix, so the conversion
	 * failure code is ZZ0007IMPL1001 and the general error is ZZ0007IMPL0001.
	 */
	private static final String PREFIX_TYPE = "IMPL";
	private static final String TRCODE = "ZZ0007";
	private static final String ERROR_CODE_GENERAL = "0001";
	private static final String ERROR_CODE_FAIL = "1001";

	private ILogger logger = LoggerService.getLogger(ZZ0007_ADT_ConversionStatus.class);

	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {

		JsonNode meta = obj.get(JsonAdaptorObject.TYPE.META);
		long txId =0;
		// An absent or unreadable TRANSACTION_ID is swallowed, so logging continues with txId 0
		// rather than aborting the request.
		try {
			txId = JsonUtil.getValue(meta, "TRANSACTION_ID");
		} catch (Exception e) {
		}
		logger.debug(txId, "Start::onProcess()");
		logger.debug(txId, "  > obj : "+ obj );

		//변환 상태값을 전달한다.
		JsonNodeFactory nf = JsonNodeFactory.instance;
		// Stays null until the status call returns; the catch block assigns a fresh object, so the
		// method never returns null.
		JsonAdaptorObject resObj = null;

		try {
			JsonNode request = obj.get(JsonAdaptorObject.TYPE.REQUEST);
			JsonNode body = request.path("body");
			HWHeader header = new HWHeader(request.path("header"));

			//PAGE 상태값 확인
			String cache_key = JsonUtil.getValue(body, "cache_key");
			String cache_name = JsonUtil.getValue(body, "cache_name");
			String conversion_id = JsonUtil.getValue(body, "conversion_id");
			String server_id = JsonUtil.getValue(body, "server_id");

			logger.debug(txId, "cacheKey > "+cache_key);
			logger.debug(txId, "cacheName > "+cache_name);
			logger.debug(txId, "conversionId > " +conversion_id);
			logger.debug(txId, "serverId > " + server_id);

			Document document = DocConversionUtil.getStatus(conversion_id, cache_name, cache_key,server_id);
			// isSuccess() tells whether the status query itself worked. On success the info text
			// holds the conversion state (FAIL, SUCCESS or PROCESS, compared case-insensitively);
			// on query failure it holds the cause.
			String status = document.getInfoText();
			resObj = new JsonAdaptorObject();
			if(document.isSuccess()) {

				// A conversion reported as FAIL gets only a failure RESULT with code
				// ZZ0007IMPL1001 and no RESPONSE body.
				if("FAIL".equalsIgnoreCase(status)) {
					logger.debug(txId, "Failed to conversion!");

					resObj.put(JsonAdaptorObject.TYPE.RESULT,	new SimpleJsonResponse(false,
							TRCODE+PREFIX_TYPE+ERROR_CODE_FAIL,
							status,null).toJson());
				}
				else {
					// These defaults mean any state other than SUCCESS or PROCESS is answered as
					// zero pages and not completed, still with a success RESULT.
					int conversionPageCount = 0;

					boolean isCompleted = false;

					ObjectNode resNode = new ObjectNode(nf);
					ObjectNode bodyNode = resNode.putObject("body");

					// SUCCESS and PROCESS both report getTotalPage() as completion_count, but only
					// SUCCESS sets completion to true.
					if("SUCCESS".equalsIgnoreCase(status)) {
						conversionPageCount = document.getTotalPage();
						isCompleted = true;
					}
					else if("PROCESS".equalsIgnoreCase(status)) {
						conversionPageCount = document.getTotalPage();
					}
					else {
						logger.debug(txId, "Unknown status > "+status);
					}


					JsonUtil.putValue(bodyNode,"completion_count", conversionPageCount);
					JsonUtil.putValue(bodyNode,"completion", isCompleted);
					JsonUtil.putValue(bodyNode,"delay_time", DocConversionUtil.getDelaySecond());

					// The four identifiers are echoed unchanged in the response body.
					JsonUtil.putValue(bodyNode,"cache_key", cache_key);
					JsonUtil.putValue(bodyNode,"cache_name", cache_name);
					JsonUtil.putValue(bodyNode,"conversion_id", conversion_id);
					JsonUtil.putValue(bodyNode,"server_id", server_id);


					// The request header is rebuilt into resNode before it is stored as the
					// RESPONSE.
					header.buildJsonHeader(resNode);

					resObj.put(JsonAdaptorObject.TYPE.RESPONSE, resNode);
					resObj.put(JsonAdaptorObject.TYPE.RESULT, SimpleJsonResponse.getSimpleSuccessResponse().toJson());
				}
			}
			else {
				logger.debug(txId, "Failed to get status! Cause: "+status);

				// The HTTP code of the failed query is prefixed with a single "0", so 404 gives
				// ZZ0007IMPL0404. A code of four or more digits would make the suffix longer than
				// four characters.
				resObj.put(JsonAdaptorObject.TYPE.RESULT,	new SimpleJsonResponse(false,
						TRCODE+PREFIX_TYPE+"0"+document.getResult().getHttpCode(),
						status,null).toJson());
			}

		} catch (Exception e) {
			logger.error(txId, "Exception to get status : ",e);

			// Any exception replaces whatever resObj held with a general error ZZ0007IMPL0001 that
			// carries the exception's localized message.
			resObj = new JsonAdaptorObject();
			resObj.put(JsonAdaptorObject.TYPE.RESULT,
					new SimpleJsonResponse(false,
							TRCODE+PREFIX_TYPE+ERROR_CODE_GENERAL, e.getLocalizedMessage(), null).toJson());

		}
		finally {
			logger.debug(txId, "  > RV(resObj) : "+ resObj );
			logger.debug(txId, "End::onProcess()");
		}

		return resObj;
	}

	/**
	 * Unused hook for this adapter; it returns null, as onPreProcess does.
	 */
	@Override
	public JsonAdaptorObject onPostProcess(JsonAdaptorObject obj) {
		return null;
	}

	@Override
	public JsonAdaptorObject onPreProcess(JsonAdaptorObject obj) {
		return null;
	}
}
