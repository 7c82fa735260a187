/*
 * Archives and then prunes dated log files in each configured directory. moveLog moves each file
 * whose date extension has eight digits and is not today into a subfolder named by that date.
 * deleteLogDir then deletes those date subfolders dated before today minus cleanPeriod days.
 * Running the move first means files archived in this run are removed at once when their date is
 * already past the cutoff. The setters configure the job the same way as in the other cleaner
 * jobs.
 */
package com.galvetia.smart.portal.admin.protocol.batch.job;

import com.galvetia.common.util.CommonUtil;
import com.galvetia.common.util.DateUtil;
import com.galvetia.common.util.FileUtil;
import com.galvetia.common.util.StringUtil;
import com.galvetia.smart.common.Smart;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class LogCleanerJob extends BaseJob {

	private static final String jobClassName = CommonUtil.getShortClassName(LogCleanerJob.class);

	private final static Logger logger = Logger.getLogger(LogCleanerJob.class);

	private int cleanPeriod = 10; // 10일..
	
	private List<String> cleanDirList = new LinkedList<String>();

	public void setCleanPeriod(int cleanPeriod) {
		// Values below 1 fall back to 10 days.
		this.cleanPeriod = (cleanPeriod < 1) ? 10 : cleanPeriod;
	}

	/**
	 * Blank entries are dropped and "${SMART_HOME}" is replaced as it stands by the system property
	 * (the server home, Smart.HOME_DIR, when it is unset); entries accumulate across
	 * calls.
	 */
	public void setCleanDirList(List<String> cleanDirList) {
		String smartHomeDir = System.getProperty("SMART_HOME", Smart.HOME_DIR);
		for (String cleanDir : cleanDirList) {
			if (StringUtil.isNotBlank(cleanDir)) {
				this.cleanDirList.add(cleanDir.replace("${SMART_HOME}", smartHomeDir));
			}
		}
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {}
	
	
	@Override
	public String executeInternal(String executeType) {
		String resultCode = JobConst.EXECUTE_STATE_FAIL;
		beginLog(logger, jobClassName);
		
		try {
			moveLog(cleanDirList);
			resultCode = JobConst.EXECUTE_STATE_SUCCESS;
		}
		catch (Exception e) {
			errorLog(logger, e);
			resultCode = JobConst.EXECUTE_STATE_FAIL;
		}
		
		// Runs even when moveLog failed, and a failure here turns an earlier SUCCESS into FAIL;
		// errors on single files or directories are only logged inside both methods and leave
		// SUCCESS in place.
		try {
			deleteLogDir(cleanDirList);
		}
		catch (Exception e) {
			errorLog(logger, e);
			resultCode = JobConst.EXECUTE_STATE_FAIL;
		}
		
		endLog(logger, jobClassName);
		return resultCode;
	}
	

	/* private method */

	private void moveLog(List<String> cleanDirList) {
		// Today in the same eight-digit form as the extracted extension, so the comparison below
		// excludes only the current day's file.
		String today = DateUtil.getCurrentDate();
		debugLog(logger, "LogCleanerJob : today=" + today);

		for (String fromLogDir : cleanDirList) {
			debugLog(logger, "LogCleanerJob : fromLogDir=" + fromLogDir);

			try {
				File cleanPath = new File(fromLogDir);
				if (cleanPath.exists() && cleanPath.isDirectory()) {
					String[] fileNameArray = cleanPath.list();

					// 파일의 확장자가 오늘자가 아니면 날짜 디렉토리로 이동..
					for (String fileName : fileNameArray) {
						try {
							String filePath = fromLogDir + "/" + fileName;
							File file = new File(filePath);
							
							if (!file.isDirectory()) {
								// The date comes from the extension of the name, or of the name
								// without a trailing .log, with dashes removed, so an extension
								// "12-34-5678" becomes "12345678"; subfolders are skipped.
								String fileExtWithoutLog = (StringUtil.endsWith(fileName, ".log")) 
										? FileUtil.getExtension(fileName.substring(0, fileName.length() - 4)).replaceAll("-", "") 
										: FileUtil.getExtension(fileName).replaceAll("-", "");
								
								// 오늘 자 로그가 아니며, 확장자가 8자리 숫자인 경우 날짜 디렉토리 생성 후 이동..
								if (fileExtWithoutLog.length() == 8 
									&& StringUtil.isNumeric(fileExtWithoutLog) 
									&& StringUtil.notEquals(fileExtWithoutLog, today)) {
									// The date folder is created inside the source directory
									// itself, which is where deleteLogDir later finds it.
									String moveDir = fromLogDir + "/" + fileExtWithoutLog;
									FileUtil.forceMkdir(moveDir);
									String moveFilePath = moveDir + "/" + fileName;
									File moveFile = new File(moveFilePath);
									// A same-named file already in the date folder is removed
									// first, so the incoming file takes its place.
									if(moveFile.exists()) moveFile.delete();
									debugLog(logger, "LogCleanerJob : " + filePath + " moveTo " + moveDir);
									FileUtil.moveFileToDirectory(file, new File(moveDir), true);
								}
							}
						}
						catch (Exception e) {
							errorLog(logger, "LogCleanerJob : " + e.getMessage());
						}
					}
				}
			}
			catch (Exception e) {
				errorLog(logger, "LogCleanerJob : " + e.getMessage());
			}
		}
	}

	private void deleteLogDir(List<String> cleanDirList) {
		String today = DateUtil.getCurrentDate();
		// The cutoff is today minus cleanPeriod days in yyyyMMdd form, the same form as the folder
		// names that moveLog creates.
		String baseDate = DateUtil.addDays(today, this.cleanPeriod * -1, "yyyyMMdd");
		
		debugLog(logger, "LogCleanerJob : baseDate=" + baseDate);
		
		for (String cleanDir : cleanDirList) {
			debugLog(logger, "LogCleanerJob : cleanDir=" + cleanDir);

			try {
				File cleanPath = new File(cleanDir);
				if (cleanPath.exists() && cleanPath.isDirectory()) {
					String[] fileNameArray = cleanPath.list();

					// 지정된 일자이전 디렉토리 삭제 처리..
					for (String fileName : fileNameArray) {
						try {
							String filePath = cleanDir + "/" + fileName;
							File file = new File(filePath);
							
							if (file.isDirectory()) {
								// 디렉토리가 baseDate 이전에 생성된 경우만 삭제..
								if (fileName.length() == 8 && StringUtil.isNumeric(fileName)) {
									// The whole name must be exactly eight digits and is compared
									// as a whole with the cutoff, matching the folders moveLog
									// creates; plain files and other folders are always kept.
									if (StringUtil.isLessThan(fileName, baseDate)) {
										debugLog(logger, "LogCleanerJob : delete - " + filePath);
										FileUtil.forceDelete(file);
									}
									else {
										debugLog(logger, "LogCleanerJob : pass - " + filePath);
									}
								}
								else {
									debugLog(logger, "LogCleanerJob : pass - " + filePath);
								}
							}
						}
						catch (Exception e) {
							errorLog(logger, "LogCleanerJob : " + e.getMessage());
						}
					}
				}
			}
			catch (Exception e) {
				// A failure on one directory, including one that cannot be listed, is logged and
				// the next directory is processed.
				errorLog(logger, "LogCleanerJob : " + e.getMessage());
			}
		}
	}

}
