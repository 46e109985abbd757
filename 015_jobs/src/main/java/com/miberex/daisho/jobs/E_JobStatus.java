/*
 * Lifecycle states a job's progress item moves through, from WAITING onward.
 */
package com.miberex.daisho.jobs;

public enum E_JobStatus
{
	WAITING,
	RUNNING,
	CANCELED,
	SUCCESS,
	FAILURE
}
