/*
 * Holds the string codes the batch jobs share: run results, the running state, and whether the
 * system or a user started a run.
 */
package com.galvetia.smart.portal.admin.protocol.batch.job;

public class JobConst {

	public final static String EXECUTE_STATE_SUCCESS = "SUCCESS";
	public final static String EXECUTE_STATE_FAIL = "FAIL";
	public final static String EXECUTE_STATE_RUN = "RUN";
	public final static String EXECUTE_TYPE_SYSTEM = "SYSTEM";
	public final static String EXECUTE_TYPE_USER = "USER";

	public JobConst() {
		//Nothing to do.
	}
}
