/*
 * Exercises loan resource updates through the REST API and checks what they do to assets, to the
 * parent loan and to the outgoing mail. Each test PUTs a partial loan_resource record as admin
 * through updateResource, then reads assets, loans or loan resources back through the shared
 * helpers. The expected ids, states, counts and times come from the bundled data file that
 * ServiceTestSupport starts the service over.
 */
package com.calvodex.sdpod.v3api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.mail.MailServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Returning and extending loaned assets through LoanResourceEntityListener.
 */
class LoanResourceTest extends ServiceTestSupport {

	private JSONObject updateResource(long id, String record) throws Exception {
		return write("admin", "PUT", "loan_resources/" + id, "loan_resource", record);
	}

	/**
	 * Fails unless exactly one message was added since the given count was taken, and returns that
	 * newest message. The outbox is a shared singleton, so callers take its size before the write
	 * rather than expecting it to start empty.
	 */
	private JSONObject lastMail(int outboxBefore) {
		List<JSONObject> outbox = MailServer.getInstance().getOutbox();
		assertEquals(outboxBefore + 1, outbox.size());
		return outbox.get(outbox.size() - 1);
	}

	@Test
	void returningMovesTheAssetAndClosesTheLoanWhenAllAreBack() throws Exception {
		// Taken before the write so lastMail can tell the new message apart from earlier ones.
		int outbox = MailServer.getInstance().getOutbox().size();
		updateResource(1, "{'is_returned':true}");
		JSONObject asset = read("assets/1", "asset");
		// No state was sent, so asset 1 gets state 1 and loses its user and loan end, and its
		// counters are updated.
		assertEquals(1, refId(asset, "state"));
		assertTrue(asset.isNull("user") && asset.isNull("loan_end"));
		assertEquals(1, asset.getInt("loan_count"));
		assertEquals(7, asset.getInt("loaned_days"));
		// Only one of the loan's resources is back, so the loan stays Open.
		assertEquals("Open", read("loans/1", "loan").getString("status"));
		assertEquals("jane@example.com", lastMail(outbox).getString("to"));

		// This time the asset's state is given in the request, and it is stored as given; with
		// both resources back, the loan becomes Closed.
		updateResource(2, "{'is_returned':true,'asset':{'id':2,'state':{'id':3}}}");
		assertEquals(3, refId(read("assets/2", "asset"), "state"));
		assertEquals("Closed", read("loans/1", "loan").getString("status"));
	}

	@Test
	void aReturnedResourceCannotBeReturnedAgain() throws Exception {
		updateResource(1, "{'is_returned':true}");
		// Only the refusal's code and field are checked; loan_count staying at 1 shows the second
		// write changed nothing.
		assertRefused(updateResource(1, "{'is_returned':false}"), 4001, "loaned_assets");
		assertEquals(1, read("assets/1", "asset").getInt("loan_count"));
	}

	@Test
	void extendingMovesTheAssetsAndTheLoansEnd() throws Exception {
		int outbox = MailServer.getInstance().getOutbox().size();
		// One end time on the resource moves both the asset's loan_end and the loan's end_time to
		// the same value, and sends a mail.
		updateResource(2, "{'end_time':{'value':1766000000000}}");
		assertEquals(1766000000000L, read("assets/2", "asset").getJSONObject("loan_end").getLong("value"));
		assertEquals(1766000000000L, read("loans/1", "loan").getJSONObject("end_time").getLong("value"));
		assertEquals("Asset loan extended", lastMail(outbox).getString("subject"));
	}

	@Test
	void anEndBeforeTheStartIsRefused() throws Exception {
		// This end time is earlier than the resource's start, so it is refused on end_time, and
		// the stored end time is read back unchanged.
		assertRefused(updateResource(2, "{'end_time':{'value':1764000000000}}"), 4001, "end_time");
		assertEquals(1765604800000L, read("loan_resources/2", "loan_resource").getJSONObject("end_time").getLong("value"));
	}
}
