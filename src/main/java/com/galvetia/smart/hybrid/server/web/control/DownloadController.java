/*
 * Serves file downloads over HTTP through three request handlers. update builds a local folder
 * path from updater.properties and the request's type, os_type and display_type, and refuses any
 * file that resolves outside the configured base folder. It keeps loaded files in the
 * bizmob_update ehcache and writes them from a start offset. download checks the session and hands
 * the request to a Spring bean named after the path target plus "Downloader". downloadImage checks
 * the session, loads an image through ImageConversionService and streams it with the MIME type the
 * servlet container reports. Every handler accepts only mode STREAM or RESUME, and failures reach
 * the client as error_code and URL-encoded info_text headers set by the exception handlers, each
 * with its own HTTP status.
 */
package com.galvetia.smart.hybrid.server.web.control;

import com.galvetia.common.util.IOUtil;
import com.galvetia.smart.common.Smart;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LogType;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.helper.IOHelper;
import com.galvetia.smart.hybrid.server.web.dao.ErrorMessageDao;
import com.galvetia.smart.hybrid.server.web.dao.SessionInfoDao;
import com.galvetia.smart.hybrid.server.web.exception.HttpDownloadException;
import com.galvetia.smart.hybrid.server.web.exception.SessionTimeoutException;
import com.galvetia.smart.hybrid.server.web.io.Downloader;
import com.galvetia.smart.hybrid.server.web.model.AbstractFile;
import com.galvetia.smart.hybrid.server.web.model.AttachmentFile;
import com.galvetia.smart.hybrid.server.web.service.ImageConversionService;
import com.galvetia.smart.hybrid.server.web.service.LocalFileDownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * 파일 다운로드 요청를 처리하는 Controller
 * 
 */
@Controller
@RequestMapping("download")
public class DownloadController {

    /**
     * Static so that the static isTraceable can read its level; the trace blocks in the handlers
     * are skipped unless that check passes.
     */
    private static ILogger logger = LoggerService.getLogger(DownloadController.class);

    /**
     * 파일 다운로드 모드 : STREAM
     */
    public static final int MODE_STREAM = 1;
    /**
     * 파일 다운로드 모드 : PARTIAL(ByteBuffer)
     */
    public static final int MODE_PARTIAL = 2;
    /**
     * 파일 다운로드 모드 : RESUME
     */
    public static final int MODE_RESUME = 3;

    /**
     * Starting capacity of 8 KiB for the buffer that responseAsFileStream fills when the file has
     * no FileChannel; the loop passes the buffer through IOHelper.resizeBuffer after each read.
     */
    public static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Used only by update, which calls downloadAtByteBuffer on a cache miss before
     * responseAsByteBuffer reads the file's byte array.
     */
    @Autowired
    LocalFileDownloadService localDWSvc;

    /**
     * Used only by downloadImage, which calls downloadAtOnce on a file whose start offset is
     * already set.
     */
    @Autowired
    ImageConversionService imageSvc;

    /**
     * Supplies the text for error headers, looked up by keys built from "HTTP_" plus a status,
     * with the offending parameter name such as mode or index as argument for the 400 cases.
     */
    @Autowired
    ErrorMessageDao errorMessageDao;

    /**
     * Its available(request) check gates download and downloadImage; update does not consult it.
     */
    @Autowired
    SessionInfoDao sessionDao;

    @Autowired
    ServletContext servletContext;

    /**
     * Provides the bizmob_update cache, so update loads a given file once and serves later
     * requests for the same key from the cache.
     */
    @Autowired
    CacheManager cacheManager;

    /**
     * 업데이트 파일 다운로드 요청을 처리
     * 
     * @throws Exception
     */
    @RequestMapping(value = "/update/{type}", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseStatus(HttpStatus.OK)
    public void update(HttpServletRequest request, HttpServletResponse response, @PathVariable(value = "type") String type,
            @RequestParam(value = "file_name") String fileName, @RequestParam(value = "os_type", required = false) String osType,
            @RequestParam(value = "display_type", required = false) String displayType, @RequestParam(value = "mode") int mode, AbstractFile file)
            throws Exception {
        // Path of the properties file, HOME_DIR/conf/server/updater.properties, whose entries map
        // os types, types and display types to folder names and may set baseFolder.
        StringBuilder path = new StringBuilder();
        path.append(Smart.HOME_DIR);
        path.append(File.separator);
        path.append("conf");
        path.append(File.separator);
        path.append("server");
        path.append(File.separator);
        path.append("updater.properties");

        // Update downloads always report file_type zip and a generic binary MIME type, whatever
        // the actual file is.
        String fileType = "zip";
        String mime = "application/octet-stream;";
        // Stays 0 unless mode is RESUME, and is applied again to a cached file so that each
        // request's own offset is used.
        int startPos = 0;
        
        // Collects the folder path baseFolder/osFolder/typeFolder[/displayFolder]; fileName is
        // appended only in the containment check and in the AbstractFile.
        StringBuffer sb = new StringBuffer(200);     

        // A blank os_type becomes the key "shared", which is then mapped through the properties
        // like any other value.
        if (osType == null || osType.trim().length() == 0) {
            osType = "shared";
        }
        
        // A blank display_type becomes "unknown", so the property lookup and the cache key always
        // have a value.
        if(displayType == null || displayType.trim().length() == 0) {
            displayType = "unknown";
        }
        
        Properties prop = new Properties();
        FileInputStream fis = new FileInputStream(path.toString());
        prop.load(fis);
        
        // Defaults to HOME_DIR when the property is absent; this same folder is the root that the
        // final file must stay inside.
        String baseFolder = prop.getProperty("baseFolder", Smart.HOME_DIR);
        sb.append(baseFolder).append(File.separator);
        
        // Each segment is mapped through the properties and falls back to the raw request value,
        // e.g. os_type ios with no ios entry yields folder ios.
        sb.append(prop.getProperty(osType, osType)).append(File.separator);
        sb.append(prop.getProperty(type, type));
        
        // Only content updates get a display subfolder; displayType is replaced by its mapped
        // value, or by "" when unmapped (then no subfolder is added), and that replaced value is
        // what goes into the trace log and the cache key.
        if("content".equalsIgnoreCase(type)) {
            displayType = prop.getProperty(displayType, "");
            if(displayType.trim().length() > 0){
                sb.append(File.separator).append(displayType);
            }
        }
        IOUtil.closeQuietly(fis);

        // Both sides are compared as canonical paths, so a file_name such as ../x, or a mapped
        // folder that leads outside baseFolder, is refused with 400 before anything is read or
        // cached.
        if (!isWithin(new File(baseFolder), new File(sb.toString(), fileName))) {
            logger.error("SC_BAD_REQUEST due to invalid file path.");
            throw new HttpDownloadException(HttpServletResponse.SC_BAD_REQUEST, errorMessageDao.getMessage("HTTP_" + HttpServletResponse.SC_BAD_REQUEST, new Object[] { "file_name" }));
        }
              
        // Start of the elapsed time that is logged at trace level when the method finishes.
        long startTime = System.currentTimeMillis();
        logger.info("===== Start::update() : " + fileName);
        if (isTraceable()) {
            logger.trace("  > type : " + type);
            logger.trace("  > mode : " + mode);
            logger.trace("  > target name : " + fileName);
            logger.trace("  > os type : " + osType);
            logger.trace("  > display type : " + displayType);
            logger.trace("  > Local Path:" + sb.toString());
        }

        // The file argument bound by Spring is discarded and replaced with one built from the
        // checked folder and name.
        file = new AbstractFile(fileName, sb.toString());

        // Update Properties
        response.setHeader("file_name", fileName); //파일명
        response.setHeader("file_type", fileType); // 파일타입
        
        response.setContentType(mime + "; charset=utf-8"); // MIME Type

        // Only RESUME and STREAM pass; MODE_PARTIAL and any other number end in
        // HttpDownloadException with 400 naming mode.
        switch (mode) {
        case MODE_RESUME:
            // RESUME mode 시작 위치 셋팅
            String indexStr = request.getParameter("index");
            // RESUME needs a non-empty index parameter; without one the request fails with 400
            // naming index.
            if (indexStr == null || indexStr.length() == 0) {
                throw new HttpDownloadException(HttpServletResponse.SC_BAD_REQUEST, errorMessageDao.getMessage("HTTP_" + HttpServletResponse.SC_BAD_REQUEST, new Object[] { "index" }));
            }
            
            // A non-numeric index throws NumberFormatException, which handleNumberFormatException
            // turns into 417.
            startPos = Integer.parseInt(indexStr);
            // Sets the offset on the freshly built file; on a cache hit that object is replaced,
            // so the offset is set again there.
            file.setFileStartPos(startPos);
            break;
        case MODE_STREAM:
            break;

        default:
            logger.error("SC_BAD_REQUEST due to invalid \"mode\".");
            throw new HttpDownloadException(HttpServletResponse.SC_BAD_REQUEST, errorMessageDao.getMessage("HTTP_" + HttpServletResponse.SC_BAD_REQUEST, new Object[] { "mode" }));
        }

        try {

            // ehcache "bizmob_update"
            // key : update_{type}_{osType}_{displayType}_{fileName}
            // value : AbstractFile
            
            Cache cache = cacheManager.getCache("bizmob_update");
            // The key joins type, os type, display type and file name, e.g. type app with no
            // os_type or display_type and file a.zip gives update_app_shared_unknown_a.zip.
            String key = String.format("%s_%s_%s_%s_%s", "update", type, osType, displayType, fileName);
            Element element = cache.get(key);
            // On a miss the file is loaded and stored with its current start offset; later
            // requests with the same key get the stored value instead of reading disk.
            if(element == null) {
                localDWSvc.downloadAtByteBuffer(file);
                cache.put(new Element(key, file));
                logger.trace(fileName + " will be cached as "+ key + " in the bizmob_update.");
            } else {
                file = (AbstractFile)element.getObjectValue();
                // This request's offset overrides whatever offset the cached value carries.
                file.setFileStartPos(startPos);
                logger.trace("Gotten from the bizmob_update cache with "+ key + ".");
            }
            // download
            responseAsByteBuffer(response, file);

        } finally {
            // Runs on success and on failure, closing whatever stream or channel the file holds.
            if (file != null) {
                IOUtil.closeQuietly(file.getInputStream());
                IOUtil.closeQuietly(file.getInputChannel());
            }
        }
        logger.info("End update() : " + fileName + " =====");
        // End - download information log
        long endTime = System.currentTimeMillis() - startTime;
        logger.trace("Update Time : " + endTime);
    }

    @RequestMapping(value = "/{target}/**", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseStatus(HttpStatus.OK)
    public void download(HttpServletRequest request, HttpServletResponse response, @PathVariable(value = "target") String target,
            @RequestParam(value = "file_name") String fileName, @RequestParam(value = "mode") int mode) throws Exception {
        String uid;
        int startPos = 0;

        // uid comes from Spring's path-within-handler-mapping request attribute and is passed to
        // the downloader unchanged.
        uid = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);

        logger.info(String.format("===== Start::download() of %s : uid : %s, file : %s", target, uid, fileName));
        if (isTraceable()) {
            logger.trace("  > target : " + target);
            logger.trace("  > uid : " + uid);
            logger.trace("  > mode : " + mode);
            logger.trace("  > file name : " + fileName);
        }
        
        // The session is checked before mode, so an expired session yields 401 even when mode is
        // also invalid.
        if (!sessionDao.available(request)) {
            logger.trace("Session Timeout!");
            throw new SessionTimeoutException("세션이 종료되었습니다. 다시 로그인 해주세요.");
        }
        
        // Same mode rules as update, but here the offset is only handed on to the downloader in
        // params.
        switch (mode) {
        case MODE_RESUME:
            // RESUME mode 시작 위치 셋팅
            String indexStr = request.getParameter("index");
            if (indexStr == null || indexStr.length() == 0) {
                throw new HttpDownloadException(HttpServletResponse.SC_BAD_REQUEST, errorMessageDao.getMessage("HTTP_" + HttpServletResponse.SC_BAD_REQUEST, new Object[] { "index" }));
            }
            startPos = Integer.parseInt(indexStr);
            break;
        case MODE_STREAM:
            break;
        default:
            logger.error("SC_BAD_REQUEST due to invalid \"mode\".");
            throw new HttpDownloadException(HttpServletResponse.SC_BAD_REQUEST, errorMessageDao.getMessage("HTTP_" + HttpServletResponse.SC_BAD_REQUEST, new Object[] { "mode" }));
        }

        // The Downloader is looked up in the web application context of this request rather than
        // being injected.
        ApplicationContext ctx = RequestContextUtils.getWebApplicationContext(request);
        // params carries the request options and the servlet request and response, so the
        // downloader writes the body itself.
        Map<String, Object> params = new HashMap<String, Object>(5);
        params.put("file_name", fileName);
        params.put("mode", mode);
        params.put("index", startPos);
        params.put("HttpServletRequest", request);
        params.put("HttpServletResponse", response);

        // The bean name is target plus "Downloader", e.g. /download/photo/... needs a bean
        // photoDownloader; an unknown target makes getBean throw and ends in handleException with
        // 500.
        Downloader dw = ctx.getBean(target + "Downloader", Downloader.class);
        dw.download(target, uid, params);

        logger.info("End::download() of " + target + " =====");
    }

    /**
     * 이미지 파일 다운로드 요청을 처리
     * 
     * @throws Exception
     */
    @RequestMapping(value = "/image/{uid:.*}", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseStatus(HttpStatus.OK)
    public void downloadImage(HttpServletRequest request, HttpServletResponse response, @PathVariable(value = "uid") String uid,
            @RequestParam(value = "file_name") String fileName, @RequestParam(value = "mode") int mode, AttachmentFile file) throws Exception {
        // Generic default, replaced below by the type getMimeType finds.
        String mime = "application/octet-stream;"; // Default Content-Type
        int startPos = 0;

        // Start - download information log
        logger.info(String.format("===== Start::downloadImage() : " + "uid : %s, file : %s", uid, fileName));
        if (isTraceable()) {
            logger.trace("  > uid : " + uid);
            logger.trace("  > mode : " + mode);
            logger.trace("  > file name : " + fileName);
        }
        // As in download, an expired session fails with 401 before mode is examined.
        if (!sessionDao.available(request)) {
            logger.trace("Session Timeout!");
            throw new SessionTimeoutException("세션이 종료되었습니다. 다시 로그인 해주세요.");
        }
        switch (mode) {
        case MODE_RESUME:
            // RESUME mode 시작 위치 셋팅
            String indexStr = request.getParameter("index");
            if (indexStr == null || indexStr.length() == 0) {
                throw new HttpDownloadException(HttpServletResponse.SC_BAD_REQUEST, errorMessageDao.getMessage("HTTP_" + HttpServletResponse.SC_BAD_REQUEST, new Object[] { "index" }));
            }
            startPos = Integer.parseInt(indexStr);
            break;
        case MODE_STREAM:
            break;
        default:
            logger.error("SC_BAD_REQUEST due to invalid \"mode\".");
            throw new HttpDownloadException(HttpServletResponse.SC_BAD_REQUEST, errorMessageDao.getMessage("HTTP_" + HttpServletResponse.SC_BAD_REQUEST, new Object[] { "mode" }));
        }
        try {
            // The {uid:.*} pattern keeps any dot suffix in uid, and that uid fills two of the
            // AttachmentFile fields.
            file = new AttachmentFile(fileName, uid, uid, null, null);
            // The offset is set before loading so that responseAsFileStream can start from it.
            file.setFileStartPos(startPos);
            imageSvc.downloadAtOnce(file);

            // get MIME Type
            mime = getMimeType(request, file.getFileName());
            file.setFileType(mime);

            response.setHeader("file_name", file.getFileName());
            response.setHeader("file_type", file.getFileType());
            response.setContentType(file.getFileType() + "; charset=utf-8");
            // download
            responseAsFileStream(response, file);

        } finally {
            // Closes the file's stream and channel whether streaming succeeded or failed.
            if (file != null) {
                IOUtil.closeQuietly(file.getInputStream());
                IOUtil.closeQuietly(file.getInputChannel());
            }
        }
        // End - download information log
        logger.info("End::downloadImage() : " + fileName + " =====");
    }

    /**
     * Unlike the other handlers, the status is fixed at 503 while error_code carries the code the
     * exception was created with, e.g. 400 for a bad mode or index.
     */
    @ExceptionHandler(HttpDownloadException.class)
    @ResponseStatus(value = HttpStatus.SERVICE_UNAVAILABLE)
    void handleHttpDownloadException(HttpDownloadException e, HttpServletResponse response) {
        logger.error("Download failed! Code: " + e.getHttpCode() + ", Cause: " + e.getMessage());
        response.setHeader("error_code", String.valueOf(e.getHttpCode()));
        response.setHeader("info_text", getMimeText(e.getMessage()));
    }

    /**
     * Reached when a RESUME index is not an integer, e.g. index=abc.
     */
    @ExceptionHandler(NumberFormatException.class)
    @ResponseStatus(value = HttpStatus.EXPECTATION_FAILED)
    void handleNumberFormatException(NumberFormatException e, HttpServletResponse response) {
        logger.error("Download failed! Code: " + HttpStatus.EXPECTATION_FAILED + ", Cause: " + e.getMessage());
        response.setHeader("error_code", String.valueOf(HttpStatus.EXPECTATION_FAILED));
        response.setHeader("info_text", getMimeText(errorMessageDao.getMessage("HTTP_" + HttpStatus.EXPECTATION_FAILED)));
    }

    /**
     * Spring picks the most specific matching handler, so FileNotFoundException goes to its own
     * handler and other IOExceptions land here.
     */
    @ExceptionHandler(IOException.class)
    @ResponseStatus(value = HttpStatus.METHOD_FAILURE)
    void handleIOException(IOException e, HttpServletResponse response) {
        logger.error("Download failed! Code: " + HttpStatus.METHOD_FAILURE + ", Cause: " + e.getMessage());
        response.setHeader("error_code", String.valueOf(HttpStatus.METHOD_FAILURE));
        response.setHeader("info_text", getMimeText(errorMessageDao.getMessage("HTTP_" + HttpStatus.METHOD_FAILURE)));
    }

    /**
     * Catches everything no more specific handler matches, such as a missing Downloader bean.
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    void handleException(Exception e, HttpServletResponse response) {
        logger.error("Download failed! Code: " + HttpStatus.INTERNAL_SERVER_ERROR + ", Cause: " + e.getMessage());
        response.setHeader("error_code", String.valueOf(HttpStatus.INTERNAL_SERVER_ERROR));
        response.setHeader("info_text", getMimeText(errorMessageDao.getMessage("HTTP_" + HttpStatus.INTERNAL_SERVER_ERROR)));
    }

    /**
     * A missing file is answered with 404 here rather than by the IOException handler.
     */
    @ExceptionHandler(FileNotFoundException.class)
    @ResponseStatus(value = HttpStatus.NOT_FOUND)
    void handleFileNotFoundException(FileNotFoundException e, HttpServletResponse response) {
        logger.error("Download failed! Code: " + HttpStatus.NOT_FOUND + ", Cause: " + e.getMessage());
        response.setHeader("error_code", String.valueOf(HttpStatus.NOT_FOUND));
        response.setHeader("info_text", getMimeText(errorMessageDao.getMessage("HTTP_" + HttpStatus.NOT_FOUND)));
    }

    /**
     * Raised by download and downloadImage when sessionDao reports no usable session.
     */
    @ExceptionHandler(SessionTimeoutException.class)
    @ResponseStatus(value = HttpStatus.UNAUTHORIZED)
    void handleSessionTimeoutException(SessionTimeoutException e, HttpServletResponse response) {
        logger.error("Download failed! Code: " + HttpStatus.UNAUTHORIZED + ", Cause: " + e.getMessage());
        response.setHeader("error_code", String.valueOf(HttpStatus.UNAUTHORIZED));
        response.setHeader("info_text", getMimeText(errorMessageDao.getMessage("HTTP_" + HttpStatus.UNAUTHORIZED)));
    }

    /**
     * Writes the file from its start offset, preferring a direct FileChannel transfer and
     * otherwise reading the rest of the stream into memory first to learn its length.
     */
    protected void responseAsFileStream(HttpServletResponse response, AbstractFile file) throws IOException {
        long fileSize = file.getFileSize();
        FileChannel fileChannel = null;
        ReadableByteChannel inputChannel = null;
        WritableByteChannel outputChannel = null;

        // File size setting and header setting
        response.setHeader("file_size", String.valueOf(fileSize));
        response.setHeader("Content-Transfer-Encoding", "binary");
        response.setHeader("Content-Disposition", "attachment; filename=" + file.getFileName() + ";");

        try {
            fileChannel = file.getInputChannel();
            // Without a channel, the stream is skipped to the offset and read to the end first,
            // because Content-Length must be set before any body bytes are written.
            if (fileChannel == null) {
                ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);

                file.getInputStream().skip(file.getFileStartPos());
                inputChannel = Channels.newChannel(file.getInputStream());

                // Reads until end of stream, passing the buffer through IOHelper.resizeBuffer
                // after each read.
                while (inputChannel.read(buffer) != -1) {
                    buffer = IOHelper.resizeBuffer(buffer);
                }
                // The position equals the bytes read, e.g. 5000 after skipping 1000 bytes of a
                // 6000-byte stream.
                long contentLength = (buffer.position());
                response.setHeader("Content-Length", contentLength + "");
                // flip limits the buffer to the bytes read so that exactly those are written out.
                buffer.flip();
                outputChannel = Channels.newChannel(response.getOutputStream());
                outputChannel.write(buffer);
                buffer.clear();
            } else {
                // Sends the rest of the file from the offset, e.g. size 10000 with start 4000
                // sends 6000 bytes starting at byte 4000.
                long contentLength = fileChannel.size() - file.getFileStartPos();
                response.setHeader("Content-Length", contentLength + "");
                outputChannel = Channels.newChannel(response.getOutputStream());
                fileChannel.transferTo(file.getFileStartPos(), contentLength, outputChannel);
            }
        } finally {
            // All three are closed, including the one left null by whichever branch ran.
            IOUtil.closeQuietly(fileChannel);
            IOUtil.closeQuietly(inputChannel);
            IOUtil.closeQuietly(outputChannel);
        }
    }

    /**
     * Sends a file held as a byte array from its start offset, e.g. a 10000-byte array with start
     * 2500 gets Content-Length 7500 and the buffer positioned at 2500.
     */
    protected void responseAsByteBuffer(HttpServletResponse response, AbstractFile file) throws IOException {
        long fileSize = file.getFileSize();
        WritableByteChannel outputChannel = null;

        // File size setting and header setting
        response.setHeader("file_size", String.valueOf(fileSize));
        response.setHeader("Content-Transfer-Encoding", "binary");
        response.setHeader("Content-Disposition", "attachment; filename=" + file.getFileName() + ";");

        try {
            byte[] arrayByte = file.getFileByteArray();
            
            ByteBuffer buffer = ByteBuffer.wrap(arrayByte);
            
            long contentLength = arrayByte.length - file.getFileStartPos();
            response.setHeader("Content-Length", contentLength + "");
            // The int cast matches the int offset parsed from the index parameter.
            buffer.position((int) file.getFileStartPos());
            outputChannel = Channels.newChannel(response.getOutputStream());
            outputChannel.write(buffer);
            // clear only resets the buffer's indices, so the wrapped array, which may be the
            // cached one, keeps its contents.
            buffer.clear();
        } finally {
            // Closing the channel also closes the response output stream it wraps.
            IOUtil.closeQuietly(outputChannel);
        }
    }


    /**
     * 파일 mime 타입을 리턴.
     */
    protected String getMimeType(HttpServletRequest request, String fileName) {
        // getSession() creates a session if none exists; the servlet context is reached through
        // it, and the type is looked up by the file name's extension.
        String mime = request.getSession().getServletContext().getMimeType(fileName);
        if (mime == null || mime.length() == 0) {
            mime = "application/octet-stream;";
        }
        return mime;
    }

    /**
     * URL-encodes header text as UTF-8 so that non-ASCII messages, such as the Korean ones, fit in
     * a header; UTF-8 is always supported by the platform, so the fallback is not expected to run.
     */
    protected String getMimeText(String src) {
        try {
            return URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return src;
        }
    }

    /**
     * Canonicalizes both paths, resolving .. and symbolic links, and requires the target to start
     * with base plus a separator, so base /srv/upd does not accept /srv/update/x and the base
     * folder itself is not accepted.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Checks if Level is TRACE or higher.
     */
    protected static boolean isTraceable() {
        // True when the logger's level value is at least TRACE's, which lets callers skip building
        // the trace strings otherwise.
        if (logger.getLoggingLevel().getLevel() >= LogType.TRACE.getLevel()) {
            return true;
        } else {
            return false;
        }
    }
}
