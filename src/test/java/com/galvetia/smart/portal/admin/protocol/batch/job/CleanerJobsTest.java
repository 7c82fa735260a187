/*
 * Runs the cleaner job beans of the test context on files made under HOME. Each test builds files
 * and folders with chosen modification times or date names, calls executeInternal directly and
 * checks which survive. A last test builds the jobs by hand to check how ${SMART_HOME} is resolved
 * in a folder list.
 */
package com.galvetia.smart.portal.admin.protocol.batch.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvetia.common.util.DateUtil;
import com.galvetia.smart.ServerContextTest;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/**
 * The configured cleaner jobs on dated files and folders of the test home; they keep 10 days.
 */
public class CleanerJobsTest extends ServerContextTest {
	/**
	 * One day in milliseconds, kept long because as an int 25 * DAY (2,160,000,000) would already
	 * overflow.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Writing the file creates missing parent folders and moves the parent folder's modification
	 * time to now, so tests that age a folder set its time after touching files in it.
	 */
	private static File touch(File file, long time) throws Exception {
		FileUtils.writeStringToFile(file, "x", "UTF-8");
		file.setLastModified(time);
		return file;
	}

	private static String daysAgo(int days, String pattern) {
		return DateUtil.format(System.currentTimeMillis() - days * DAY, pattern);
	}

	@Test
	public void eachJobIsScheduledToRunExecuteInternal() {
		// Maps each cron task's target bean to its method name; the cast requires every registered
		// cron task to be a ScheduledMethodRunnable.
		Map<Object, String> scheduled = new HashMap<Object, String>();
		for (ScheduledTaskRegistrar registrar : context.getBeansOfType(ScheduledTaskRegistrar.class).values()) {
			for (CronTask task : registrar.getCronTaskList()) {
				ScheduledMethodRunnable runnable = (ScheduledMethodRunnable) task.getRunnable();
				scheduled.put(runnable.getTarget(), runnable.getMethod().getName());
			}
		}

		for (Class<? extends BaseJob> job : Arrays.asList(FileCleanerJob.class, LogCleanerJob.class, SubDirCleanerJob.class)) {
			// Looked up by the bean instance itself, so the job bean from the context must be the
			// very object that is scheduled.
			assertEquals("executeInternal", scheduled.get(context.getBean(job)));
		}
	}

	@Test
	public void fileCleanerDeletesOldFilesAndOldDatedFolders() throws Exception {
		File dir = new File(HOME, "upload");
		File oldFile = touch(new File(dir, "old.apk"), System.currentTimeMillis() - 20 * DAY);
		File newFile = touch(new File(dir, "new.apk"), System.currentTimeMillis());
		// Dated folders are judged by their yyyyMMdd name, not their time: oldFolder holds a fresh
		// file yet must go, while namedFolder holds a 20-day-old file yet stays because its name
		// is no date.
		File oldFolder = new File(dir, daysAgo(20, "yyyyMMdd"));
		File newFolder = new File(dir, daysAgo(2, "yyyyMMdd"));
		File namedFolder = new File(dir, "apps");
		touch(new File(oldFolder, "a.apk"), System.currentTimeMillis());
		touch(new File(newFolder, "a.apk"), System.currentTimeMillis());
		touch(new File(namedFolder, "a.apk"), System.currentTimeMillis() - 20 * DAY);

		assertEquals(JobConst.EXECUTE_STATE_SUCCESS, context.getBean(FileCleanerJob.class).executeInternal(JobConst.EXECUTE_TYPE_USER));

		assertFalse(oldFile.exists());
		assertFalse(oldFolder.exists());
		assertTrue(newFile.exists());
		assertTrue(newFolder.exists());
		assertTrue(namedFolder.exists());
	}

	@Test
	public void logCleanerMovesEachDaysLogsIntoItsFolderAndDeletesOldFolders() throws Exception {
		File dir = new File(HOME, "logs");
		String yesterday = daysAgo(1, "yyyyMMdd");
		// Logs are dated by name in two forms, smart.log.<date> and smart.<date>.log. Today's log
		// and the undated smart.log stay, yesterday's moves into a yyyyMMdd folder, and a
		// 20-day-old one is deleted with no dated folder left for it.
		File todays = touch(new File(dir, "smart.log." + daysAgo(0, "yyyy-MM-dd")), System.currentTimeMillis());
		File yesterdays = touch(new File(dir, "smart." + daysAgo(1, "yyyy-MM-dd") + ".log"), System.currentTimeMillis());
		File old = touch(new File(dir, "smart.log." + daysAgo(20, "yyyy-MM-dd")), System.currentTimeMillis());
		File current = touch(new File(dir, "smart.log"), System.currentTimeMillis());

		context.getBean(LogCleanerJob.class).executeInternal();

		assertTrue(todays.exists());
		assertTrue(current.exists());
		assertFalse(yesterdays.exists());
		assertTrue(new File(dir, yesterday + "/" + yesterdays.getName()).exists());
		assertFalse(old.exists());
		assertFalse(new File(dir, daysAgo(20, "yyyyMMdd")).exists());
	}

	@Test
	public void subDirCleanerDeletesFoldersNotChangedForTenDays() throws Exception {
		File dir = new File(HOME, "conversion");
		File oldFolder = new File(dir, "old-conversion");
		File newFolder = new File(dir, "new-conversion");
		touch(new File(oldFolder, "1.txt"), System.currentTimeMillis());
		touch(new File(newFolder, "1.txt"), System.currentTimeMillis());
		// Set after touching 1.txt, since that write leaves the folder's time at now; this cleaner
		// judges folders by that time.
		oldFolder.setLastModified(System.currentTimeMillis() - 20 * DAY);

		context.getBean(SubDirCleanerJob.class).executeInternal();

		assertFalse(oldFolder.exists());
		assertTrue(newFolder.exists());
	}

	@Test
	public void homeIsPutIntoTheFolderAsItStands() throws Exception {
		String home = System.getProperty("SMART_HOME");
		List<String> dirs = Collections.singletonList("${SMART_HOME}/upload");
		File dir = new File(HOME, "home$1/upload");
		try {
			// A regex replacement would read the "$1" in this path as a group reference, so each
			// job must put the home into ${SMART_HOME}/upload exactly as it stands.
			System.setProperty("SMART_HOME", HOME + "/home$1");
			FileCleanerJob fileCleaner = new FileCleanerJob();
			fileCleaner.setCleanDirList(dirs);
			LogCleanerJob logCleaner = new LogCleanerJob();
			logCleaner.setCleanDirList(dirs);
			SubDirCleanerJob subDirCleaner = new SubDirCleanerJob();
			subDirCleaner.setCleanDirList(dirs);

			for (BaseJob job : Arrays.asList(fileCleaner, logCleaner, subDirCleaner)) {
				// Recreated for each job because the previous one deleted it, and aged both by
				// name and by time so that it is old under every cleaner's rule.
				File oldFolder = new File(dir, daysAgo(20, "yyyyMMdd"));
				touch(new File(oldFolder, "a.apk"), System.currentTimeMillis() - 20 * DAY);
				oldFolder.setLastModified(System.currentTimeMillis() - 20 * DAY);

				job.executeInternal();

				assertFalse(job.getClass().getSimpleName(), oldFolder.exists());
			}
		} finally {
			System.setProperty("SMART_HOME", home);
		}
	}
}
