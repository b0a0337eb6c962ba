/*
 * Keeps an org-admin flag for each thread.
 */
package com.calvodex.mdh;

/**
 * Per-thread flags of the help desk instance.
 */
public class MDHThreadLocal {
	private static ThreadLocal<Boolean> orgAdminOperation = new ThreadLocal<Boolean>();

	public static void enableOrgAdminOperation() {
		orgAdminOperation.set(Boolean.TRUE);
	}

	public static void disableOrgAdminOperation() {
		// Removing the entry, rather than storing false, leaves nothing behind on pooled threads;
		// the check then reads false.
		orgAdminOperation.remove();
	}

	public static boolean isOrgAdminOperationEnabled() {
		return Boolean.TRUE.equals(orgAdminOperation.get());
	}
}
