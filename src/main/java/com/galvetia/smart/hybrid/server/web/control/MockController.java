/*
 * Serves canned JSON for testing: the TRCode in /mock/{TRCode} selects the file
 * HOME_DIR/sample/<TRCode>_response_json.txt, which is copied unchanged to the response body. A
 * name that resolves outside the sample folder, or a missing file, gives 404; any other failure
 * gives 500, but only while the response is not yet committed.
 */
package com.galvetia.smart.hybrid.server.web.control;

import com.galvetia.common.util.IOUtil;
import com.galvetia.smart.common.Smart;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Mock Server : 테스트 용도의 mock 서버
 * 
 */
@Controller
@RequestMapping("mock")
public class MockController {
    private ILogger logger = LoggerService.getLogger(MockController.class);

    @RequestMapping(value = "/{TRCode}", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseStatus(HttpStatus.OK)
    public void response(HttpServletResponse response, @PathVariable(value = "TRCode") String TRCode) throws IOException {

        // e.g. TRCode LOGIN reads sample/LOGIN_response_json.txt.
        String resFileName = TRCode + "_response_json.txt";
        FileChannel fileChannel = null;
        WritableByteChannel outputChannel = null;

        logger.info(String.format("===== Start MockController %s >>>>> ", TRCode));

        logger.debug("File : " + Smart.HOME_DIR + File.separator + "sample" + File.separator + resFileName);
        try {
            File sampleDir = new File(Smart.HOME_DIR + File.separator + "sample");
            File resFile = new File(sampleDir, resFileName);
            String samplePath = sampleDir.getCanonicalPath();
            String prefix = samplePath.endsWith(File.separator) ? samplePath : samplePath + File.separator;
            // The canonical-path containment check stops a TRCode such as ../x from reading
            // outside the sample folder, and such a request is reported as not found.
            if (!resFile.getCanonicalPath().startsWith(prefix)) {
                throw new FileNotFoundException(resFileName);
            }
            fileChannel = new FileInputStream(resFile).getChannel();

            response.setHeader("Content-Type", "application/json;charset=utf-8");
            response.setHeader("Content-Language", "ko-KR");
            outputChannel = Channels.newChannel(response.getOutputStream());
            // Copies the whole file from offset 0 in a single transferTo call.
            fileChannel.transferTo(0, fileChannel.size(), outputChannel);

            logger.debug("Response size : " + fileChannel.size());

        } catch (Exception e) {
            logger.warn("Exception!", e);
            // An error status can only be sent before body bytes are committed; after that the
            // failure is only logged.
            if (!response.isCommitted()) {
                response.sendError(e instanceof FileNotFoundException ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {
            IOUtil.closeQuietly(fileChannel);
            IOUtil.closeQuietly(outputChannel);
            logger.info(String.format("<<<<<  %s End MockController =====", TRCode));
        }
    }
}
