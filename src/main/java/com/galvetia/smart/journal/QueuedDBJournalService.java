/*
 * Buffers journal entries in a bounded blocking queue and hands them in batches to
 * DBDao.insertBatch under database name JournalDB and statement journal.SQL_KEEP. keep adds each
 * entry and drains the queue when it is full or reaches 80% of capacity. The scheduled flush
 * drains whatever remains every ten minutes. The queue is the state these paths share, and each
 * flushAll call removes at most queueSize entries.
 */
package com.galvetia.smart.journal;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.db.dao.DBDao;
import com.galvetia.smart.db.type.DBSqlParameter;
import com.galvetia.smart.db.type.DBSqlResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;

@SuppressWarnings("rawtypes")
public class QueuedDBJournalService implements IQueuedJournalService {

	private ILogger logger = LoggerService.getLogger(QueuedDBJournalService.class);

	private String dbName = "";
	private String namespace = "";
	private String queryId = "";
	private int queueSize = 0;
	private ArrayBlockingQueue<JournalInfo> queue = null;

	public final static int MAX_JOURNAL_QUEUE_SIZE = 30;
	public final static long QUEUE_DELAY_SECONDS = 5L;

	/**
	 * Set by Spring autowiring. flushAll calls it only when the drain moved at least one entry.
	 */
	@Autowired
	DBDao gDBDao;

	public QueuedDBJournalService() {
		this(MAX_JOURNAL_QUEUE_SIZE);
	}

	public QueuedDBJournalService(int queueSize) {
		this.dbName = "JournalDB";
		this.namespace = "journal";
		this.queryId = "SQL_KEEP";
		this.queueSize = queueSize;
		// A capacity below 1 makes ArrayBlockingQueue throw IllegalArgumentException. false
		// selects non-fair ordering of waiting threads.
		queue = new ArrayBlockingQueue<JournalInfo>(this.queueSize, false);
	}

	/**
	 * Asynchronously queue the journal, flushing to DB when the queue is full or nearly full
	 */
	@Override
	@Async
	public void keep(JournalInfo obj) {
		logger.debug("Start::keep()");
		
		try {
			// Waits up to 5 seconds for free space. If none appears, it drains the queue and
			// retries the offer once without waiting.
			if (!queue.offer(obj, QUEUE_DELAY_SECONDS, TimeUnit.SECONDS))
			{
				flushAll();
				queue.offer(obj);
			}
			
			// With the default capacity of 30 the threshold is 24.0, so the entry that brings the
			// size to 24 triggers a drain.
			if (queue.size() >= this.queueSize * 0.8)
			{
				flushAll();
			}
			
		} catch (InterruptedException e) {
			logger.error("Failed to keep journal! Cause: ", e);
			// Kept without waiting, as after a timeout, and the interrupt is handed on.
			queue.offer(obj);
			Thread.currentThread().interrupt();
		} finally {
			logger.debug("End::keep()");
		}
	}

	/**
	 * Retrieve all data in queue and Batch insert into DB
	 */
	@SuppressWarnings("unchecked")
	protected void flushAll() {
		List<JournalInfo> journals = new ArrayList<JournalInfo>(this.queueSize);

		try {
			// The limit equals the capacity, so one call can empty the queue. qsize is the number
			// of entries actually moved.
			int qsize = queue.drainTo(journals, this.queueSize);

			if( qsize > 0 ) {
				// The statement id is namespace and queryId joined by a dot, which gives
				// journal.SQL_KEEP.
				DBSqlParameter params = new DBSqlParameter(this.namespace + "." + this.queryId, this.dbName, journals);

				DBSqlResult rs = gDBDao.insertBatch(params, qsize);
				logger.debug(String.format("Finished to flush %d journal(s) to DB!",
						rs.getRowCount()));
			}

		} catch (Exception e) {
			logger.warn("Failed to flush journal to DB! Cause: " + e.getMessage());
		}
		finally {
			logger.debug("Finihsed to flush journals to DB!");
		}
	}

	/**
	 * Batch Insert per 10 minutes
	 */
	@Override
	@Scheduled(fixedRate = 10 * 1000 * 60)
	public void flush() {
		logger.debug("Start::flush()");
		logger.debug("Periodic Flushing journals every " + 10 * 1000 * 60 + "ms!" );

		// peek skips the drain and the database call when the queue is empty. 10*1000*60 ms is
		// 600000 ms, which is ten minutes.
		if( queue.peek() != null ) {
			flushAll();
		}

		logger.debug("End::flush()");
	}
}
