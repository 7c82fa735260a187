package com.galvetia.smart.portal.admin.protocol.web;

import com.galvetia.common.util.IOUtil;
import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.portal.admin.protocol.common.ProtocolResultDto;
import com.galvetia.smart.portal.admin.protocol.common.SyncUploadFile;
import com.galvetia.smart.portal.admin.protocol.monitor.MonitorWorker;
import com.galvetia.smart.portal.admin.protocol.monitor.ServerInfoData;

import java.io.BufferedWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 다양한 서비스 배포를 위한 Web Protocol 테스트
 * @title ProtocolController
 * @package com.galvetia.smart.portal.admin.protocol.web
 * @name ProtocolController
 */
@Controller
public class ProtocolController {

    /**
     * JSONP 콜백 이름: 스크립트 식별자만 허용한다.
     * @method callback
     * @param request
     * @return 콜백 이름
     */
    private static String callback(HttpServletRequest request) {
        String callback = request.getParameter("callback");
        // The pattern accepts a script identifier with dotted parts, so "jQuery1_2.cb" passes and
        // "alert(1)//" fails. A failure throws IllegalArgumentException, which each handler below
        // turns into a 404.
        if (!String.valueOf(callback).matches("[A-Za-z_$][\\w$.]*")) {
            throw new IllegalArgumentException("Invalid callback : " + callback);
        }
        return callback;
    }

    /**
     * Server 정보 조회
     * @method selectServerInfoData
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping(value="/protocol/selectServerInfoData.sm", method = RequestMethod.GET)
    public void selectServerInfoData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        // 결과 스트림
        BufferedWriter out = null;
        
        // Each handler keeps this shape: build the JSON, wrap it in the callback, write and flush,
        // and send 404 on any failure.
        try {

            // 응답스트림, 응답 컨텐츠 타입 JSON
            out  = new BufferedWriter(response.getWriter());
            response.setContentType("application/json");
            
            ServerInfoData serverInfoData = new ServerInfoData();
            
            String s = JsonUtil.toJson(serverInfoData);
            
            // JSONP 콜백으로 감싼다
            s = callback(request) + "("+ s +")";
            
            // Nothing reaches the writer before this line, so a failure in the JSON or the
            // callback still lets sendError answer 404.
            out.write(s);

            // 스트림 강제 전송
            out.flush();

            // Printed only after the flush succeeds.
            System.out.println("> CALL SUCCESS : /protocol/selectServerInfoData.sm");
            
        } catch(Exception e) {
            
            // 에러 처리, 기본 404 에러코드 리턴
            e.printStackTrace();            
            // sendError can throw as well, for example once the flush has committed the response.
            // That second failure is only printed, so the handler never throws.
            try {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            
        } finally {
            // Runs on every path, so the writer is closed after an error too.
            IOUtil.closeQuietly(out);
        }
    }
    
    
    /**
     * 차트 수집 모니터링 데이터 수집
     * @method selectChartSeriesData
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping(value="/protocol/selectChartSeriesData.sm", method = RequestMethod.GET)
    public void selectChartSeriesData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        // 결과 스트림
        BufferedWriter out = null;
        
        // Declared outside the try so the finally block can close it. It stays null when getWriter
        // fails before the worker is made.
        MonitorWorker monitorWorker = null;
        
        try {
            
            // 응답스트림, 응답 컨텐츠 타입 JSON
            out  = new BufferedWriter(response.getWriter());
            response.setContentType("application/json");

	        monitorWorker = new MonitorWorker();
            
            // The worker collects the chart data when called, and this request uses it once.
            String s = JsonUtil.toJson(monitorWorker.collectMonitoringData());
            
            // JSONP 콜백으로 감싼다
            s = callback(request) + "(" + s + ")";
            
            out.write(s);

            // 스트림 강제 전송
            out.flush();

            System.out.println("> CALL SUCCESS : /protocol/selectChartSeriesData.sm");
            
        } catch(Exception e) {
            
            // 에러 처리, 기본 404 에러코드 리턴
            e.printStackTrace();            
            try {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            
        } finally {
            IOUtil.closeQuietly(out);
	        
			// The null check covers failures that happen before the worker was constructed.
			if (monitorWorker != null) {
				monitorWorker.close();
			}
        }
    }
    

    
    
    /**
     * 디스크 정보 수집 요청
     * @method selectDiskInfoData
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping(value="/protocol/selectDiskInfoData.sm", method = RequestMethod.GET)
    public void selectDiskInfoData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        // 결과 스트림
        BufferedWriter out = null;
        
        // Same lifetime as in selectChartSeriesData: made inside the try and closed in finally.
        MonitorWorker monitorWorker = null;
        
        try {
            
            // 응답스트림, 응답 컨텐츠 타입 JSON
            out  = new BufferedWriter(response.getWriter());
            response.setContentType("application/json");

	        monitorWorker = new MonitorWorker();
            
            String s = JsonUtil.toJson(monitorWorker.getDiskResource());
            
            // JSONP 콜백으로 감싼다
            s = callback(request) + "(" + s + ")";
            
            out.write(s);

            // 스트림 강제 전송
            out.flush();

            System.out.println("> CALL SUCCESS : /protocol/selectDiskInfoData.sm");
            
        } catch(Exception e) {
            
            // 에러 처리, 기본 404 에러코드 리턴
            e.printStackTrace();            
            try {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            
        } finally {
            IOUtil.closeQuietly(out);
	        
			if (monitorWorker != null) {
				monitorWorker.close();
			}
        }
    }
    
    /**
     * formData 테스트 (동기식 File Upload)
     * @method syncUploadFile
     * @param syncUploadFile
     * @param request
     * @param response
     */
    @RequestMapping(value="/protocol/syncUploadFile.json", method = RequestMethod.POST)
    public void syncUploadFile(SyncUploadFile syncUploadFile, HttpServletRequest request, HttpServletResponse response) {
        
        System.out.println("CALL /protocol/syncUploadFile.json");
        // Prints the bound form fields before anything is saved.
        System.out.println(syncUploadFile);
        
        // 결과 스트림
        BufferedWriter out = null;
        
        try {
            
            // 응답스트림, 응답 컨텐츠 타입 JSON
            out  = new BufferedWriter(response.getWriter());
            response.setContentType("application/json");
            // In the shown code only this endpoint sets nosniff, so browsers keep the body as
            // JSON.
            response.setHeader("X-Content-Type-Options", "nosniff");
            
            // 수신 처리 결과 객체
            ProtocolResultDto resultDto = new ProtocolResultDto();

            // A save that throws or returns false is not an error here. The answer is still
            // written normally, without the SUCCESS result code.
            try {
                // 파일 저장 수행
                boolean isSave = syncUploadFile.save();
                if (isSave) {
                    resultDto.setResultCode("SUCCESS");
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            // 스트림으로 처리 결과 변환
            out.write(JsonUtil.toJson(resultDto));

            // 스트림 강제 전송
            out.flush();

        } catch(Exception e) {
            
            // 에러 처리, 기본 404 에러코드 리턴
            e.printStackTrace();            
            
            try {
                // Reached only when writing the answer fails, because failures of save are caught
                // above.
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            
        } finally {
            IOUtil.closeQuietly(out);
        }
    }
    
    
}
