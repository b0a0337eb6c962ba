// Stand-in for the client framework's view context: the request rendering a list view, and the
// view's state parameters, kept in the HTTP session per view.
package com.adventnet.client.components.web;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class ViewContext {
	private String viewName;
	private HttpServletRequest request;

	public ViewContext(String viewName, HttpServletRequest request) {
		this.viewName = viewName;
		this.request = request;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	private HashMap<String, Object> getState() {
		String key = "viewState." + viewName;
		HashMap<String, Object> state = (HashMap<String, Object>) request.getSession().getAttribute(key);
		if (state == null) {
			state = new HashMap<String, Object>();
			request.getSession().setAttribute(key, state);
		}
		return state;
	}

	public Object getStateParameter(String name) {
		return getState().get(name);
	}

	public void setStateParameter(String name, Object value) {
		getState().put(name, value);
	}
}
