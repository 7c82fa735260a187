/*
 * Supplies JSON schema text for a transaction code from either local files or an HTTP service. The
 * source is chosen once, in the constructor, from a properties file. readSchema switches on that
 * choice. The local path reads "<trcode>_Request.schema" or "<trcode>_Response.schema" through
 * LocalFileDao. The HTTP path posts the code with a request/response flag and takes the "schema"
 * value from a JSON reply. Read failures yield an empty string instead of an exception, and
 * validate accepts every node without checking it against any schema.
 */
package com.galvetia.smart.hybrid.server.web.dao;

import com.galvetia.common.util.IOUtil;
import com.galvetia.smart.common.Smart;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.helper.HttpClientHelper;
import com.galvetia.smart.helper.IOHelper;
import com.galvetia.smart.hybrid.server.web.model.AttachmentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class JsonSchemaDao {
	
	private static ILogger log = LoggerService.getLogger(JsonSchemaDao.class);
	
	/**
	 * Used only when the properties file cannot be read, giving HOME_DIR/conf/schema as the local
	 * directory.
	 */
	private static String defaultDirName = "schema";
	private static final String DEFAULT_PROPERTIES_PATH = Smart.HOME_DIR + File.separator + "conf" + File.separator + "server" + File.separator + "schema.properties";
			
	@Autowired
	LocalFileDao fileDao;
	
	public static enum TYPE {LOCAL, HTTP};
	/**
	 * Both are set by the constructor and never change; path is a directory for LOCAL and a POST
	 * URL for HTTP.
	 */
	private TYPE type;
	private String path;
	
	// 검증은 수행하지 않고 항상 유효한 것으로 본다.
	public boolean validate(String trCode, JsonNode node) {
		return true;
	}
	
	public JsonSchemaDao() {
		this(DEFAULT_PROPERTIES_PATH);
	}
	
	public JsonSchemaDao(String propertiesPath) {
		Properties properties = new Properties();
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(propertiesPath);
			properties.load(fis);
			
			// Only a SCHEMA_TYPE of "HTTP", in any letter case, selects HTTP; a missing key or any
			// other value gives LOCAL. A missing HTTP_PATH or LOCAL_PATH leaves path null.
			if ("HTTP".equalsIgnoreCase(properties.getProperty("SCHEMA_TYPE", "LOCAL"))) {
				type = TYPE.HTTP;
				path = properties.getProperty("HTTP_PATH");
			} else {
				type = TYPE.LOCAL;
				path = properties.getProperty("LOCAL_PATH");
			}
		} catch (IOException e) {
			log.warn("Failed to read schema properties! Cause: ", e);
			// Any IOException, including a missing properties file, falls back to LOCAL with the
			// default schema directory.
			type = TYPE.LOCAL;
			path = Smart.HOME_DIR + File.separator + "conf" + File.separator + defaultDirName;
		} finally {
			IOUtil.closeQuietly(fis);
		}
		
		log.trace("Schema Type : " + type);
		log.trace("Schema Path : " + path);
	}
	
	public String readSchema(String trcode, boolean isRequest) {
		String schemaStr = null;
		
		switch (type) {
		case LOCAL:
			schemaStr = this.readLocalSchema(trcode, isRequest, path);
			break;
		case HTTP:
			schemaStr = this.readHttpSchema(trcode, isRequest, path);
			break;
		default:
			break;
		}
		
		return schemaStr;
	}
	
	public String readLocalSchema(String trcode, boolean isRequest, String defaultDir) {
		log.trace("Start::readLocalSchema()");
		log.trace("  > trcode : " + trcode);
		log.trace("  > request : " + isRequest);
		
		String schemaStr = null;
		
		// For example, trcode "ABC001" with isRequest true reads "ABC001_Request.schema" from
		// defaultDir.
		String fileName = (isRequest)
				? trcode + "_Request.schema"
						: trcode + "_Response.schema";
				
		AttachmentFile schemaFile = new AttachmentFile(fileName, defaultDir, null, null, null);

		try {
			this.fileDao.readFileAsStream(schemaFile);
			// LocalFileDao sets the stream on schemaFile. The bytes are decoded with the platform
			// default charset, unlike the UTF-8 used for HTTP replies.
			schemaStr = new String(IOHelper.readToEnd(schemaFile.getInputStream()));
			
		} catch (Exception e) {
			log.error("Failed to read schema!", e);
			// An empty string, not null, signals a missing or unreadable schema file to callers.
			schemaStr = "";
		} finally {
			if (schemaFile.getInputStream() != null) {
				IOUtil.closeQuietly(schemaFile.getInputStream());
			}
		}
		
		log.trace("  > RV(schema) : " + schemaStr);
		log.trace("End::readLocalSchema()");
		
		return schemaStr;
	}
	
	public String readHttpSchema(String trcode, boolean isRequest, String defaultPath) {
		log.trace("Start::readHttpSchema()");
		log.trace("  > trcode : " + trcode);
		log.trace("  > request : " + isRequest);

		String schemaStr = null;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The service tells request schemas apart with flag "1" and response schemas with flag
		// "2".
		String flag = (isRequest) ? "1" : "2";	
		nvps.add(new BasicNameValuePair("messageCode", trcode));
		nvps.add(new BasicNameValuePair("flag", flag));
		HttpResponse response = 
				HttpClientHelper.requestPost(defaultPath, 
						nvps, HttpClientHelper.getLocalContext());
		
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			System.out.println("Failed to connect " + defaultPath);
			System.out.println(" Cause: " + response.getStatusLine().getReasonPhrase());
			// Consuming the entity releases the connection.
			EntityUtils.consumeQuietly(response.getEntity());
			schemaStr = "";
		} else {
			HttpEntity respEntity = response.getEntity();
			try {
				ObjectMapper mapper = new ObjectMapper();
				byte[] resData = IOHelper.readToEnd(respEntity.getContent());
				@SuppressWarnings("unchecked")
				Map<String, String> resMap = mapper.readValue(new String(resData, "utf-8"), Map.class);
				schemaStr = resMap.get("schema");
			} catch (Exception e) {
				log.error("Failed to read schema!", e);
				schemaStr = "";
			} finally {
				try {
					if (respEntity != null) {
						// Consuming the entity releases the connection; an IOException here is
						// ignored so the schema already read is still returned.
						respEntity.consumeContent();
					}
				} catch (IOException e) {
				}
			}
		}
		
		log.trace("  > RV(schema) : " + schemaStr);
		log.trace("End::readHttpSchema()");
		
		return schemaStr;
	}
	
}
