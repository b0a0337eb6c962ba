/*
 * Implements the v3 API over the DataStore. A write resolves the entity and stored record from the
 * path, parses the body, sets APIContext for the thread and builds the current bean, which for an
 * update is the stored record overlaid with the input, plus a field diff. Then come preProcess and
 * validate, every listener's beforeDBEvent, the store change and afterDBEvent, before the answer.
 * Any exception becomes a JSON failure answer, and APIContext is cleared in every case.
 */
package com.calvodex.sdpod.v3api;

import com.adventnet.persistence.DataStore;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.validator.DefaultEntityValidator;
import com.calvodex.sdpod.v3api.listener.EntityEvent;
import com.calvodex.sdpod.v3api.listener.EntityListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The v3 API: POST /api/v3/{path} adds a record, PUT /api/v3/{path}/{id} updates one and GET
 * /api/v3/{path}/{id} reads one. A write runs the entity's validator and listeners around it.
 */
public class APIServlet extends HttpServlet {
	private static Logger logger = Logger.getLogger(APIServlet.class.getName());

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String[] path = pathOf(request);
			// Only /{path}/{id} reads a record and any other path length answers 404; an id that
			// is not a number makes Long.valueOf throw, which sendFailure answers with 500.
			Entity entity = path.length == 2 ? Entity.forPath(path[0]) : null;
			JSONObject stored = entity == null ? null : DataStore.getInstance().get(entity.getTable(), Long.valueOf(path[1]));
			if (stored == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			sendSuccess(response, entity, stored);
		} catch (Exception e) {
			sendFailure(response, e);
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		write(request, response, EntityOperation.ADD);
	}

	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
		write(request, response, EntityOperation.UPDATE);
	}

	private void write(HttpServletRequest request, HttpServletResponse response, EntityOperation operation) throws IOException {
		DataStore store = DataStore.getInstance();
		// All writes share the store's monitor, so one request's validation, listeners and store
		// change never interleave with another write; doGet reads without this lock.
		synchronized (store) {
			try {
				String[] path = pathOf(request);
				// ADD expects exactly one path part and UPDATE exactly two, as in POST
				// /api/v3/{path} and PUT /api/v3/{path}/{id}; anything else answers 404.
				Entity entity = path.length == (operation == EntityOperation.ADD ? 1 : 2) ? Entity.forPath(path[0]) : null;
				JSONObject stored = entity == null || operation == EntityOperation.ADD ? null : store.get(entity.getTable(), Long.valueOf(path[1]));
				if (entity == null || operation == EntityOperation.UPDATE && stored == null) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				// The body must be a JSON object holding the fields under the entity's name; a
				// body that is not JSON throws a JSONException and answers 500.
				JSONObject body = new JSONObject(new String(request.getInputStream().readAllBytes(), "UTF-8"));
				EntityBeanObject input = entity.newBean(body.getJSONObject(entity.getName()));
				APIRequest apiRequest = new APIRequest(operation, entity, input);
				JSONObject user = store.find("users", "login", request.getRemoteUser());
				// A login with no stored user leaves the user id null for validators and
				// listeners.
				APIContext.set(apiRequest, user == null ? null : user.optLong("id"));

				EntityBeanObject currentBean = input;
				EntityBeanObject oldBean = null;
				Map<String, FieldDiff> diff = null;
				if (operation == EntityOperation.UPDATE) {
					// Both beans come from the same stored record: oldBean keeps the stored values
					// for listeners, and currentBean gets the input laid over them.
					oldBean = entity.newBean(stored);
					currentBean = entity.newBean(stored);
					diff = new HashMap<String, FieldDiff>();
					for (String key : input.keySet()) {
						currentBean.put(key, input.get(key));
						Object oldValue = diffValue(stored.opt(key));
						Object newValue = diffValue(input.get(key));
						// A field enters the diff only if its diffValue changes: two nulls are
						// equal and one null is a change; otherwise the values are compared with
						// similar, wrapped in arrays so that plain values work too. A stored
						// {"id":3} and a sent {"id":3,"name":"x"} both reduce to 3 and count as
						// unchanged.
						if (oldValue == null || newValue == null ? oldValue != newValue : !new JSONArray().put(oldValue).similar(new JSONArray().put(newValue))) {
							diff.put(key, new FieldDiff(key, oldValue, newValue));
						}
					}
				}
				DefaultEntityValidator validator = entity.newValidator();
				// preProcess runs first on the merged bean, so what it changes is what validate
				// and the store see; for an ADD the diff is null.
				validator.preProcess(diff, currentBean);
				validator.validate(diff, currentBean, apiRequest);

				EntityEvent event = new EntityEvent(apiRequest, currentBean, oldBean);
				List<EntityListener> listeners = entity.newListeners();
				for (EntityListener listener : listeners) {
					listener.beforeDBEvent(event);
				}
				if (operation == EntityOperation.ADD) {
					// The record is parsed from the bean's JSON text, so changes listeners make to
					// the bean afterwards do not reach the stored record.
					stored = new JSONObject(currentBean.toString());
					store.add(entity.getTable(), stored);
				} else {
					// A key the validator removed keeps its stored value; an explicit null clears it.
					for (String key : currentBean.keySet()) {
						stored.put(key, currentBean.get(key));
					}
				}
				// Runs after the store change, so an exception here answers a failure while the
				// record stays changed.
				for (EntityListener listener : listeners) {
					listener.afterDBEvent(event);
				}
				sendSuccess(response, entity, stored);
			} catch (Exception e) {
				sendFailure(response, e);
			} finally {
				// Runs on every outcome, including the 404 returns, so the thread keeps no request
				// context.
				APIContext.clear();
			}
		}
	}

	/**
	 * The parts of the path after /api/v3/: the entity's path, then the id if any.
	 */
	private static String[] pathOf(HttpServletRequest request) {
		// /a/12 gives ["a", "12"], no path info gives an empty array, and a trailing slash adds no
		// empty part because split drops trailing empty strings.
		return request.getPathInfo() == null ? new String[0] : request.getPathInfo().substring(1).split("/");
	}

	/**
	 * A value as a diff holds it: a lookup object as its id, null as null.
	 */
	private static Object diffValue(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		// An object with an id is reduced to that id as a long; other objects, arrays and plain
		// values stay as they are.
		if (value instanceof JSONObject && ((JSONObject) value).has("id")) {
			return ((JSONObject) value).optLong("id");
		}
		return value;
	}

	private void sendSuccess(HttpServletResponse response, Entity entity, JSONObject record) throws IOException {
		JSONObject status = new JSONObject().put("status_code", 2000).put("status", "success");
		send(response, HttpServletResponse.SC_OK, new JSONObject().put(entity.getName(), record).put("response_status", status));
	}

	private void sendFailure(HttpServletResponse response, Exception e) throws IOException {
		JSONObject status = new JSONObject().put("status_code", 4000).put("status", "failed");
		// An SDPAPIException answers 400 with its code, field and message; any other exception is
		// logged and answers 500 with no message, so its details stay in the log.
		if (e instanceof SDPAPIException) {
			SDPAPIException apiException = (SDPAPIException) e;
			JSONObject message = new JSONObject().put("status_code", apiException.getStatusCode()).put("field", apiException.getField()).put("message", apiException.getMessage());
			send(response, HttpServletResponse.SC_BAD_REQUEST, new JSONObject().put("response_status", status.put("messages", new JSONArray().put(message))));
		} else {
			logger.log(Level.SEVERE, "Request failed", e);
			send(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new JSONObject().put("response_status", status));
		}
	}

	private void send(HttpServletResponse response, int httpStatus, JSONObject answer) throws IOException {
		response.setStatus(httpStatus);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(answer.toString());
	}
}
