/*
 * Renders the /queues list view as different users and checks the HTML of each row, then checks
 * API sign-in and not-found answers. The assertions match literal substrings, so spacing, quote
 * style and attribute order in the rendered links are part of what is tested; each assertion
 * reports the whole page when it fails. Queue names, ids and the CI row come from the bundled data
 * file, except in the test that restarts the service over an edited copy.
 */
package com.calvodex.sdpod.v3api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The queue list view rendered through GroupEditTransformer, and sign-in.
 */
class QueueListViewTest extends ServiceTestSupport {

	@Test
	void adminSeesEscapedEditLinksWithTheRequestsNonce() throws Exception {
		HttpResponse<String> page = send("admin", "GET", "/queues", null);
		// Keeps the text between 'nonce- and the next quote in the policy header. Every edit link
		// must carry this same value, and get() throws if the header is absent.
		String nonce = page.headers().firstValue("Content-Security-Policy").get().replaceAll(".*'nonce-([^']+)'.*", "$1");
		String html = page.body();
		assertTrue(html.contains("<th>Name</th><th>Edit</th>"), html);
		// The queue name is HTML-escaped inside the link, while the handler call and attributes
		// are written raw.
		assertTrue(html.contains("nonce='" + nonce + "' data-handler=callQueueAjax('Edit',1) >Hardware &lt;&amp;&gt; Network</a>"), html);
		// Queue 3 is expected in a cell with the fontgray class.
		assertTrue(html.contains("<td class='fontgray'><a href='/' data-event='click' nonce='" + nonce + "' data-handler=callQueueAjax('Edit',3) >Old Desk</a>"), html);
		// With no fromTab parameter, the name link carries the literal text fromTab=null.
		assertTrue(html.contains("<a href= AddCI.do?ciId=1&mode=edit&fromTab=null>Server Team</a>"), html);
	}

	@Test
	void editColumnOnlyForAdminRoles() throws Exception {
		// siteadmin gets the Edit column as well; tech gets only the Name header and no edit
		// links.
		assertTrue(send("siteadmin", "GET", "/queues", null).body().contains("<th>Edit</th>"));
		String html = send("tech", "GET", "/queues", null).body();
		assertTrue(html.contains("<th>Name</th></tr>"), html);
		assertFalse(html.contains("Edit</a>"), html);
	}

	@Test
	void cmdbTabFallsBackToAdminAndIsKeptInViewState() throws Exception {
		// A fromTab of CMDB is written as Admin in the link. The next request sends no fromTab and
		// still gets Admin, because the value was kept in the view state. That state lives in the
		// session, which the client's cookie manager carries between the two requests.
		assertTrue(send("admin", "GET", "/queues?fromTab=CMDB", null).body().contains("AddCI.do?ciId=1&mode=edit&fromTab=Admin>Server Team"));
		assertTrue(send("admin", "GET", "/queues", null).body().contains("<a href=AddCI.do?ciId=1&mode=edit&fromTab=Admin>Edit</a>"));
	}

	@Test
	void nameColumnHiddenWhenCmdbIsOn() throws Exception {
		// Copies the bundled data with settings.cmdb_enabled turned on, writes it to a temporary
		// file, and restarts the service over that file.
		JSONObject data = new JSONObject(new String(getClass().getResourceAsStream("/data.json").readAllBytes(), "UTF-8"));
		data.getJSONObject("settings").put("cmdb_enabled", true);
		Path dataFile = Files.createTempFile("cmdb-data", ".json");
		Files.writeString(dataFile, data.toString());
		// The service started before the test is stopped first. port is then reassigned, since the
		// new start may bind another free port, and the after-test hook stops the new service.
		server.stop();
		port = server.start(0, dataFile.toString());
		String html = send("admin", "GET", "/queues?fromTab=CMDB", null).body();
		// With CMDB on, the Name column is dropped and the CMDB tab is kept in the edit link.
		assertTrue(html.contains("<tr><th>Edit</th></tr>"), html);
		assertTrue(html.contains("<a href=AddCI.do?ciId=1&mode=edit&fromTab=CMDB>Edit</a>"), html);
	}

	@Test
	void signInIsRequiredAndUnknownRecordsAreNotFound() throws Exception {
		// Built by hand because send() always uses the login as the password. This fixed
		// credential must be refused with 401.
		HttpResponse<String> refused = client.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://localhost:" + port + "/api/v3/assets/3"))
				.header("Authorization", "Basic YWRtaW46d3Jvbmc=").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(401, refused.statusCode());
		// An unknown id gives 404 for both reading and writing.
		assertEquals(404, send("admin", "GET", "/api/v3/assets/99", null).statusCode());
		assertEquals(404, send("admin", "PUT", "/api/v3/assets/99", "{\"asset\":{}}").statusCode());
	}
}
