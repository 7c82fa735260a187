/*
 * Deletes old entries directly under each configured directory: files whose last-modified day is
 * before a cutoff, and folders whose digits-only name starts with an eight-digit date before that
 * cutoff. executeInternal wraps deleteFile with begin and end logging and returns SUCCESS or FAIL.
 * The cutoff is today minus cleanPeriod days. The setters supply the period and the directories
 * before a run, and the defaults are 10 days and no directories.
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

public class FileCleanerJob extends BaseJob {

	private static final String jobClassName = CommonUtil.getShortClassName(FileCleanerJob.class);

	private final static Logger logger = Logger.getLogger(FileCleanerJob.class);

	private int cleanPeriod = 10; // 10일..
	
	/**
	 * Filled only through setCleanDirList, so if that setter is never called the list stays empty
	 * and a run deletes nothing.
	 */
	private List<String> cleanDirList = new LinkedList<String>();

	public void setCleanPeriod(int cleanPeriod) {
		// Values below 1, including 0 and negatives, fall back to 10 days, so the cutoff always
		// lies at least one day back.
		this.cleanPeriod = (cleanPeriod < 1) ? 10 : cleanPeriod;
	}

	/**
	 * Blank entries are dropped and "${SMART_HOME}" is replaced as it stands by the system property
	 * (the server home, Smart.HOME_DIR, when it is unset); calling again appends rather than
	 * replaces.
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
		
		// Errors on single entries or directories are caught and logged inside deleteFile, so
		// SUCCESS still comes back when some deletions fail; only an error outside those loops,
		// such as computing the cutoff, yields FAIL.
		try {
			deleteFile(cleanDirList);
			resultCode = JobConst.EXECUTE_STATE_SUCCESS;
		}
		catch (Exception e) {
			errorLog(logger, e);
			resultCode = JobConst.EXECUTE_STATE_FAIL;
		}
		
		endLog(logger, jobClassName);
		return resultCode;
	}
	

	/* private method */
	
	private void deleteFile(List<String> cleanDirList) {
		// The cutoff is in yyyyMMdd form, the same form that folder name prefixes and file dates
		// are compared in below.
		String baseDate = DateUtil.addDays(DateUtil.getCurrentDate(), this.cleanPeriod * -1, "yyyyMMdd");
		
		debugLog(logger, "FileCleanerJob : baseDate=" + baseDate);
		
		for (String cleanDir : cleanDirList) {
			debugLog(logger, "FileCleanerJob : cleanDir=" + cleanDir);

			try {
				File cleanPath = new File(cleanDir);
				// A missing path or a path that is a plain file is skipped, leaving only the
				// cleanDir debug line.
				if (cleanPath.exists() && cleanPath.isDirectory()) {
					String[] fileNameArray = cleanPath.list();

					// 지정된 일자이전 디렉토리 및 파일 삭제 처리..
					for (String fileName : fileNameArray) {
						try {
							String filePath = cleanDir + "/" + fileName;
							File file = new File(filePath);
							
							if (file.isDirectory()) {
								// 폴더이면서 baseDate 이전에 생성된 포드만 삭제..
								if (fileName.length() >= 8 && StringUtil.isNumeric(fileName)) {
									// Only the first eight characters are compared, so a
									// digits-only folder name longer than eight is still judged by
									// its leading eight digits; shorter or non-numeric folder
									// names are never deleted and are not logged.
									if (StringUtil.isLessThan(fileName.substring(0, 8), baseDate)) {
										debugLog(logger, "FileCleanerJob : delete - " + filePath);
										FileUtil.forceDelete(file);
									}
									else {
										debugLog(logger, "FileCleanerJob : pass - " + filePath);
									}
								}
							}
							else {
								// 파일이면서 최종 파일 수정일자가 baseDate 이전이면 삭제..
								String fileDate = DateUtil.format(file.lastModified(), "yyyyMMdd");
								if (StringUtil.isLessThan(fileDate, baseDate)) {
									debugLog(logger, "FileCleanerJob : delete - " + filePath + ", fileDate=" + fileDate);
									FileUtil.forceDelete(file);
								}
								else {
									debugLog(logger, "FileCleanerJob : pass - " + filePath + ", fileDate=" + fileDate);
								}
							}
						}
						catch (Exception e) {
							// A failure on one entry is logged and the loop goes on with the next
							// entry in the same directory.
							errorLog(logger, "FileCleanerJob : " + e.getMessage());
						}
					}
				}
			}
			catch (Exception e) {
				errorLog(logger, "FileCleanerJob : " + e.getMessage());
			}
		}
	}

}
