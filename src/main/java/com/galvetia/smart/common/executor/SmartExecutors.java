/*
 * Holds one fixed-size thread pool, created at class load and handed to every caller. The pool
 * size is read from num.of.threads in the main configuration and defaults to 50.
 */
package com.galvetia.smart.common.executor;

import com.galvetia.smart.common.Smart;
import com.galvetia.smart.common.config.SmartConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <pre>
 * Provides Executor service with pooled thread.
 * </pre>
 */
public class SmartExecutors {
	public final static int NUM_OF_DEFAULT_THREADS = 50;
	private static SmartExecutors instance = new SmartExecutors();
	
	private ExecutorService executorService;
	
	private SmartExecutors() {
		// The size is fixed here, so later edits to num.of.threads do not resize the pool; a
		// configured value of 0 or less makes newFixedThreadPool throw IllegalArgumentException
		// during class initialization.
		executorService = Executors.newFixedThreadPool(SmartConfig.getInt(Smart.KEY_NUM_OF_THREADS, NUM_OF_DEFAULT_THREADS));
	}
	
	private static SmartExecutors getInstance() {
		return instance;
	}
	
	private ExecutorService getService() {
		return executorService;
	}
	
	public static ExecutorService getExecutorService() {
		return getInstance().getService();
	}
}
