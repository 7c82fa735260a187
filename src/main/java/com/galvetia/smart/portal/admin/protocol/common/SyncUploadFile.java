package com.galvetia.smart.portal.admin.protocol.common;

import com.galvetia.common.util.FileUtil;
import com.galvetia.common.util.IOUtil;
import com.galvetia.common.util.SmartException;
import com.galvetia.common.util.StringUtil;
import com.galvetia.smart.common.Smart;

import java.io.InputStream;
import java.nio.file.Paths;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * 다양한 서비스 배포를 위한 업로드 파일 핸들링 클래스
 * @title SyncUploadFile
 * @package com.galvetia.smart.portal.admin.protocol.common
 * @name SyncUploadFile
 */
public class SyncUploadFile {
    
    private CommonsMultipartFile file; // 실제 업로드 파일
    private String saveDir; // 저장 경로
    
    
    /**
     * 
     * 업로드 파일을 세팅한다.
     * @method setFile
     * @param file 업로드 파일
     */
    public void setFile(CommonsMultipartFile file) {
        this.file = file;
    }
    
    /**
     * 
     * 업로드 파일을 반환한다.
     * @method getFile
     * @return file
     */
    public CommonsMultipartFile getFile() {
        return file;
    }

    /**
     * 
     * 저장할 경로를 반환한다.
     * @method getSaveDir
     * @return saveDir
     */
    public String getSaveDir() {
        return saveDir;
    }

    /**
     * 
     * 저장할 경로를 세팅한다.
     * @method setSaveDir
     * @param saveDir
     */
    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }
    
    /**
     * 
     * 저장할 경로가 유효한지 유무를 반환한다. (서버 홈의 upload 폴더 안)
     * @method validSaveDir
     * @return 저장 경로 유효 유무
     */
    public boolean validSaveDir() {
        // Path.startsWith compares whole name elements, so "upload2" does not count as inside
        // "upload". A relative saveDir resolves against the working directory.
        if (!StringUtil.isBlank(saveDir) && saveDir.indexOf("..") <= -1
                && Paths.get(saveDir).toAbsolutePath().normalize().startsWith(Paths.get(Smart.HOME_DIR, "upload").toAbsolutePath().normalize())) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 
     * 저장할 파일 명이 유효한지 유무를 반환한다.
     * @method validSaveFile
     * @return 파일 명 유효 유무
     */
    public boolean validSaveFile() {
        // file must be set before this is called; the extension comes from the client's original
        // file name.
        String fileExt = FileUtil.getExtension(file.getOriginalFilename());

        
        if (StringUtil.isBlank(fileExt)) {
            return false;
        }
        
        fileExt = fileExt.toLowerCase();
        
        // 저장 가능 확장자들
        String validExt = ",zip,apk,plist,ipa,png,jpg,jpeg,gif,";
        
        // The commas around each entry make only whole extensions match, so "pn" does not match
        // "png".
        return (validExt.indexOf("," + fileExt.toLowerCase() + ",") > -1) ? true : false;
    }
    
    /**
     * 
     * 파일 저장 함수
     * @method save
     * @return 저장 성공 유무
     * @throws SmartException
     */
    public boolean save() throws SmartException {
        
        InputStream in = null;
        
        try {
            // 경로나 파일의 유효성 검증
            if (!this.validSaveDir() || !this.validSaveFile()) {
                return false;
            }
            
            in = file.getInputStream();
            // The directory is created only after both checks pass and the stream has opened.
            FileUtil.forceMkdir(saveDir);
            
            // 실제 파일 저장
            return FileUtil.writeInputStreamToFile(saveDir+"/"+file.getOriginalFilename(), in);   
        } catch(Exception e) {
            // Failed validation returns false, while I/O and other errors come back as
            // SmartException.
            throw new SmartException(e);
        } finally {
            IOUtil.closeQuietly(in);
        }
    }
    
    
    @Override
    public String toString() {
        StringBuffer objectValue = new StringBuffer();
        objectValue.append("SyncUploadFile (").append(super.toString())
                    .append(", file=").append(file)
                    .append(", saveDir=").append(saveDir)
                    .append(" )");
        return objectValue.toString();
    }   
}
