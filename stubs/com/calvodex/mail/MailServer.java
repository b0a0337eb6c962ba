// Stand-in for the outgoing mail server: it accepts a message, logs it and keeps it in an outbox.
package com.calvodex.mail;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MailServer {
	private static Logger logger = Logger.getLogger(MailServer.class.getName());
	private static MailServer instance = new MailServer();
	private List<JSONObject> outbox = new ArrayList<JSONObject>();

	public static MailServer getInstance() {
		return instance;
	}

	public synchronized void send(String to, String subject, String body) {
		logger.log(Level.INFO, "Mail to {0}: {1}", new Object[] { to, subject });
		outbox.add(new JSONObject().put("to", to).put("subject", subject).put("body", body));
	}

	public synchronized List<JSONObject> getOutbox() {
		return new ArrayList<JSONObject>(outbox);
	}
}
