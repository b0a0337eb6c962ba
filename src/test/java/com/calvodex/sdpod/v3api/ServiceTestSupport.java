/*
 * Base class for the service tests: it runs a new APIServer for each test and calls it over HTTP
 * as a named user. Every request signs in with Basic auth, using the login as both user name and
 * password. The write helpers wrap a record under its entity name and parse the reply with
 * org.json, and the read helpers unwrap the entity from the reply. JUnit makes a new test instance
 * for each test method, so the client and its cookies last only for one test.
 */
package com.calvodex.sdpod.v3api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the service on a free port over the bundled data file for each test, and calls it over
 * HTTP with sign-in.
 */
abstract class ServiceTestSupport {
	protected APIServer server;
	protected int port;
	/**
	 * The cookie manager keeps the session cookie from one request to the next within a test; the
	 * view state of the queue list relies on it.
	 */
	protected HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@BeforeEach
	void startServer() throws Exception {
		server = new APIServer();
		// Every URL uses the port that start returns.
		port = server.start(0, null);
	}

	@AfterEach
	void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * The login is also sent as the password. A null body sends no body, as for GET.
	 */
	protected HttpResponse<String> send(String login, String method, String path, String body) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":" + login).getBytes()))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Writes the record (JSON, single quotes allowed) as the user and answers the response body.
	 */
	protected JSONObject write(String login, String method, String path, String entity, String record) throws Exception {
		// org.json accepts the single quotes and writes the record back with double quotes,
		// wrapped under the entity: for example, entity asset and {'name':'x'} are sent as
		// {"asset":{"name":"x"}}. The whole reply is parsed, so a reply that is not JSON throws.
		return new JSONObject(send(login, method, "/api/v3/" + path, new JSONObject().put(entity, new JSONObject(record)).toString()).body());
	}

	protected JSONObject add(String record) throws Exception {
		return write("admin", "POST", "assets", "asset", record);
	}

	protected JSONObject update(long id, String record) throws Exception {
		return write("admin", "PUT", "assets/" + id, "asset", record);
	}

	protected JSONObject read(String path, String entity) throws Exception {
		return new JSONObject(send("admin", "GET", "/api/v3/" + path, null).body()).getJSONObject(entity);
	}

	/**
	 * Looks only at the first message of response_status. A message without a field has to be
	 * expected with a null field.
	 */
	protected static void assertRefused(JSONObject answer, int code, String field) {
		JSONObject message = answer.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0);
		assertEquals(code, message.getInt("status_code"), answer.toString());
		assertEquals(field, message.optString("field", null), answer.toString());
	}

	protected static long refId(JSONObject record, String field) {
		// Gives the id of a lookup such as {"id":3}, and throws if the field is missing or is not
		// an object.
		return record.getJSONObject(field).getLong("id");
	}
}
