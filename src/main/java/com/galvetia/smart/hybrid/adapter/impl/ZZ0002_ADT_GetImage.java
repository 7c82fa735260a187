/*
 * Reports the image-conversion progress of a document. It takes doc_id from the request body, asks
 * ICSPUtil for its image list, and maps the status text to a page count and a completion flag. The
 * response also holds the echoed header and a delay value.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.adapter.api.Adapter;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.header.HWHeader;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.smart.icsp.ICSPUtil;
import com.galvetia.smart.icsp.IcspVO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

@Deprecated
@Adapter(trcode = "ZZ0002")
public class ZZ0002_ADT_GetImage implements IAdapterJob {
	private static final String TYPE_CODE = "IMPL";
	private static final String TRCODE = "ZZ0002";
	private static final String ERROR_SEQ = "0001";
	/**
	 * Log lines here carry no transaction id.
	 */
	private ILogger logger = LoggerService.getLogger(ZZ0002_ADT_GetImage.class);

	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {
		logger.debug("Start::onProcess()");
		logger.debug("  > obj : " + obj);

		// Created before the try, so the failure path fills and returns this same object.
		JsonAdaptorObject resObj = new JsonAdaptorObject();
		JsonNodeFactory factory = JsonNodeFactory.instance;

		try {
			JsonNode node = obj.get(JsonAdaptorObject.TYPE.REQUEST);
			JsonNode jsonBody = node.findPath("body");
			HWHeader header = new HWHeader(node.findPath("header"));

			String docId = jsonBody.findPath("doc_id").getTextValue();
			IcspVO vo = ICSPUtil.getImageList(docId);
			logger.debug("Image Conversion Status : " + vo.getInfoText());
			int count = 0;
			boolean completion = false;
			
			
			// Status is compared case-insensitively. SUCCESS gives totalPage and completion true,
			// PROCESS gives totalPage and false, and anything else, including null, gives 0 and
			// false.
			if ("SUCCESS".equalsIgnoreCase(vo.getInfoText())){
				count = vo.getTotalPage();
				completion = true;
			} else if ("PROCESS".equalsIgnoreCase(vo.getInfoText())) {
				count = vo.getTotalPage();
				completion = false;
			} else {
				count = 0;
				completion = false;
			}
			
			ObjectNode responseNode = new ObjectNode(factory);
			// putObject attaches body to responseNode at once, so fields added below still appear
			// in the response.
			ObjectNode body = responseNode.putObject("body");
			SimpleJsonResponse response = SimpleJsonResponse.getSimpleSuccessResponse();

			header.setResult(true);
			// The header is written beside body in responseNode; result is true even when
			// conversion has not finished.
			header.buildJsonHeader(responseNode);

			
			body.put("doc_id", docId);
			body.put("completion_count", count);
			body.put("completion", completion);
			body.put("delay_time", ICSPUtil.getDelaySecond());
			
			resObj.put(JsonAdaptorObject.TYPE.RESPONSE, responseNode);
			resObj.put(JsonAdaptorObject.TYPE.RESULT, response.toJson());
		} catch (Exception e) {
			logger.error("이미지 정보 얻기", e);
			// The failure code is ZZ0002IMPL0001, and no RESPONSE entry is added.
			resObj.put(JsonAdaptorObject.TYPE.RESULT, new SimpleJsonResponse(false, TRCODE + TYPE_CODE + ERROR_SEQ, e
					.getLocalizedMessage(), null).toJson());
		} finally {
			logger.debug("  > RV(resObj) : " + resObj);
			logger.debug("End::onProcess()");
		}
		return resObj;
	}

	@Override
	public JsonAdaptorObject onPreProcess(JsonAdaptorObject obj) {
		return null;
	}

	@Override
	public JsonAdaptorObject onPostProcess(JsonAdaptorObject obj) {
		return null;
	}

}
