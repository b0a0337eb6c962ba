/*
 * Watches the SystemLogListener logger through a java.util.logging handler while system log
 * records are written. Writing record 2 must log no Orgadmin message, and writing record 1 must
 * log Orgadmin operation being enabled and then disabled, around a write that is then read back.
 * The handler keeps only messages that start with Orgadmin, in the order they are published. It is
 * removed in finally, so a failed assertion does not leave it attached to the shared logger.
 */
package com.calvodex.sdpod.v3api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.sdpod.v3api.listener.SystemLogListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * Updating system log records: org-admin operation is on only around an ESM record's write.
 */
class SystemLogListenerTest extends ServiceTestSupport {

	@Test
	void orgAdminOperationWrapsTheWriteOfRecordsWithoutHelpdesk() throws Exception {
		List<String> messages = new ArrayList<String>();
		Logger logger = Logger.getLogger(SystemLogListener.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (record.getMessage().startsWith("Orgadmin")) {
					messages.add(record.getMessage());
				}
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// Lowers the logger's level so that messages logged at FINE pass the logger's own check
		// and reach the handler.
		logger.setLevel(Level.FINE);
		logger.addHandler(handler);
		try {
			write("admin", "PUT", "system_logs/2", "system_log", "{'message':'help desk'}");
			// Record 2 is written first and must not turn the operation on.
			assertEquals(List.of(), messages);
			write("admin", "PUT", "system_logs/1", "system_log", "{'message':'checked'}");
			assertEquals(List.of("Orgadminoperation Enabled", "Orgadminoperation Disabled"), messages);
			// Shows the write done while the operation was on was actually stored.
			assertEquals("checked", read("system_logs/1", "system_log").getString("message"));
		} finally {
			logger.removeHandler(handler);
		}
	}
}
