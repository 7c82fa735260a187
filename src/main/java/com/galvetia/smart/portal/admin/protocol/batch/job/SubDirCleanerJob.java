/*
 * Deletes each subfolder directly under the configured directories whose last-modified day falls
 * before today minus cleanPeriod days, and leaves plain files alone. executeInternal wraps
 * deleteSubDir with begin and end logging and returns SUCCESS or FAIL. The setters supply the
 * period and the directories as in the other cleaner jobs, with 10 days and an empty list as
 * defaults.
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

public class SubDirCleanerJob extends BaseJob {

	private static final String jobClassName = CommonUtil.getShortClassName(SubDirCleanerJob.class);

	private final static Logger logger = Logger.getLogger(SubDirCleanerJob.class);

	private int cleanPeriod = 10; // 10일..
	
	private List<String> cleanDirList = new LinkedList<String>();

	public void setCleanPeriod(int cleanPeriod) {
		// Values below 1, including 0 and negatives, fall back to 10 days.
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
		
		// Failures on single folders or directories are logged inside deleteSubDir and leave the
		// result at SUCCESS; FAIL comes only from errors outside its loops.
		try {
			deleteSubDir(cleanDirList);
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
	private void deleteSubDir(List<String> cleanDirList) {
		// The cutoff is in yyyyMMdd form, the same form each folder's last-modified day is
		// formatted to below.
		String baseDate = DateUtil.addDays(DateUtil.getCurrentDate(), this.cleanPeriod * -1, "yyyyMMdd");
		
		debugLog(logger, "SubDirCleanerJob : baseDate=" + baseDate);
		
		for (String cleanDir : cleanDirList) {
			debugLog(logger, "SubDirCleanerJob : cleanDir=" + cleanDir);

			try {
				File cleanPath = new File(cleanDir);
				if (cleanPath.exists() && cleanPath.isDirectory()) {
					String[] fileNameArray = cleanPath.list();

					// 지정된 일자이전 디렉토리 삭제 처리..
					for (String fileName : fileNameArray) {
						try {
							String subDirPath = cleanDir + "/" + fileName;
							File file = new File(subDirPath);
							if (file.isDirectory()) {
								// 폴더이면서 최종 수정일자가 baseDate 이전이면 삭제..
								String subDirDate = DateUtil.format(file.lastModified(), "yyyyMMdd");
								// Unlike the other cleaners, the folder name plays no part here:
								// only the folder's own last-modified time, turned into yyyyMMdd,
								// is compared, and a folder dated before the cutoff is passed
								// whole to forceDelete.
								if (StringUtil.isLessThan(subDirDate, baseDate)) {
									debugLog(logger, "SubDirCleanerJob : delete - " + subDirPath + ", subDirDate=" + subDirDate);
									FileUtil.forceDelete(file);
								}
								else {
									debugLog(logger, "SubDirCleanerJob : pass - " + subDirPath + ", subDirDate=" + subDirDate);
								}
							}
						}
						catch (Exception e) {
							errorLog(logger, "SubDirCleanerJob : " + e.getMessage());
						}
					}
				}
			}
			catch (Exception e) {
				// An error for one directory is logged and the loop moves on to the next
				// configured directory.
				errorLog(logger, "SubDirCleanerJob : " + e.getMessage());
			}
		}
	}

}
