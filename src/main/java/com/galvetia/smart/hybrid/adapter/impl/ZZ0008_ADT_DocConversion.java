/*
 * Starts converting a remote document into pages as the adapter for transaction code ZZ0008.
 * onProcess reads file_name and file_url from the request body and accepts the URL only for http
 * or https on a host listed under conversion.url.hosts. It then downloads the file and, if
 * DocConversionUtil accepts the extension, submits the bytes. On success it returns the cache_key,
 * cache_name, conversion_id and server_id that the ZZ0007 status request reads. Unsupported
 * extensions get a success response flagged direct_download with an empty conversion_id, and every
 * failure, including a rejected URL, becomes a RESULT with a ZZ0008IMPL error code.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.config.SmartConfig;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.downloader.Attachment;
import com.galvetia.smart.downloader.URLDownloader;
import com.galvetia.smart.hybrid.adapter.api.Adapter;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.header.HWHeader;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.smart.icsp.DocConversionUtil;
import com.galvetia.smart.icsp.model.Document;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

@Adapter(trcode = "ZZ0008")
public class ZZ0008_ADT_DocConversion implements IAdapterJob {

	/**
	 * Error codes are TRCODE, PREFIX_TYPE and a suffix, so the general error is ZZ0008IMPL0001.
	 */
	private static final String PREFIX_TYPE = "IMPL";
	private static final String TRCODE = "ZZ0008";
	private static final String ERROR_CODE_GENERAL = "0001";
	/** smart.properties: the hosts whose http and https URLs may be fetched */
	private static final String KEY_URL_HOSTS = "conversion.url.hosts";

	private ILogger logger = LoggerService.getLogger(ZZ0008_ADT_DocConversion.class);

	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {

		JsonNode meta = obj.get(JsonAdaptorObject.TYPE.META);
		long txId =0;
		// An absent TRANSACTION_ID is ignored, so logging uses txId 0.
		try {
			txId = JsonUtil.getValue(meta, "TRANSACTION_ID");
		} catch (Exception e) {
		}
		logger.debug(txId, "Start::onProcess()");
		logger.debug(txId, "  > obj : "+ obj );

		JsonNodeFactory nf = JsonNodeFactory.instance;
		// Created before the try so the catch block adds its error RESULT to this same object.
		JsonAdaptorObject resObj = new JsonAdaptorObject();
		
		try {
			JsonNode request = obj.get(JsonAdaptorObject.TYPE.REQUEST);
			JsonNode body = request.path("body");
			HWHeader header = new HWHeader(request.path("header"));

			String file_name = JsonUtil.getValue(body, "file_name");
			String file_url = JsonUtil.getValue(body, "file_url");
			// Takes the text after the last dot, so "report.final.pdf" gives "pdf". A name with no
			// dot yields the whole name, because lastIndexOf returns -1 and the substring starts
			// at 0.
			String extension = file_name.substring(file_name.lastIndexOf(".")+1);

			logger.debug(txId, "file_name > " +file_name);
			logger.debug(txId, "file_url > "+file_url);

			// An unparsable file_url throws MalformedURLException here, which ends in the general
			// error.
			URL url = new URL(file_url);
			// matches() must cover the whole protocol string, so only http and https pass, and ftp
			// or file URLs are rejected. The host is compared with String.equals against each
			// configured entry, so a subdomain of a listed host does not match. Both checks run
			// before anything is fetched.
			if (!url.getProtocol().matches("https?") || !Arrays.asList(SmartConfig.getStringArray(KEY_URL_HOSTS)).contains(url.getHost())) {
				throw new IllegalArgumentException("file_url is not on an allowed host: " + file_url);
			}
			URLDownloader downloader = new URLDownloader();
			// The file is downloaded before the extension check, so a download failure yields the
			// general error even for a type that would have been answered as direct_download.
			Attachment attachment = downloader.download(file_name, file_url);

			// The source URL is attached to the conversion request as a single key/value pair
			// named url.
			String[] keys = new String[] {"url"};
			List<Object> values = new ArrayList<Object>(1);
			values.add(file_url);

			if(DocConversionUtil.available(extension)) {

				// Submits the downloaded bytes together with the literal first argument "board",
				// the file name and the url metadata.
				Document document = DocConversionUtil.requestConversion(
						"board",
						file_name,keys, values.toArray(), attachment.getBytes());

				if(document.isSuccess()) {
					ObjectNode resNode = new ObjectNode(nf);
					ObjectNode bodyNode = resNode.putObject("body");

					JsonUtil.putValue(bodyNode,"cache_key", document.getCacheKey());
					JsonUtil.putValue(bodyNode,"cache_name", document.getCacheName());
					JsonUtil.putValue(bodyNode,"conversion_id", document.getConversionId());
					JsonUtil.putValue(bodyNode,"server_id", document.getServerId());

					header.buildJsonHeader(resNode);

					resObj.put(JsonAdaptorObject.TYPE.RESPONSE, resNode);
					resObj.put(JsonAdaptorObject.TYPE.RESULT, SimpleJsonResponse.getSimpleSuccessResponse().toJson());
				}else {
					logger.debug(txId, "Failed to conversion! Cause: "+document.getInfoText());

					// The HTTP code of the failed request is prefixed with "0", so 503 gives
					// ZZ0008IMPL0503.
					resObj.put(JsonAdaptorObject.TYPE.RESULT,	new SimpleJsonResponse(false,
							TRCODE+PREFIX_TYPE+"0"+document.getResult().getHttpCode(),
							document.getInfoText(),null).toJson());
				}
			}
			else {
				ObjectNode resNode = new ObjectNode(nf);
				ObjectNode bodyNode = resNode.putObject("body");
				// Only this branch sets the header result explicitly before building it into the
				// response node.
				header.setResult(true);
				header.buildJsonHeader(resNode);

				JsonUtil.putValue(bodyNode,"conversion_id", "");
				JsonUtil.putValue(bodyNode,"direct_download", true);

				resObj.put(JsonAdaptorObject.TYPE.RESPONSE, resNode);
				resObj.put(JsonAdaptorObject.TYPE.RESULT, SimpleJsonResponse.getSimpleSuccessResponse().toJson());

				logger.debug(txId, "Unsupported file: " +file_name);
			}

		} catch (Exception e) {
			logger.error(txId, "Exception to get status : ",e);

			// The exception's localized message becomes the error text shown with ZZ0008IMPL0001.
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
