// Stand-in for the client framework's transformer context: one cell of a list view, with its
// row's values, its column configuration and the attributes the transformer renders.
package com.adventnet.client.components.web;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class TransformerContext {
	private ViewContext viewContext;
	private ColumnConfiguration columnConfiguration;
	private String propertyName;
	private Map<String, Object> rowValues;
	private HashMap<String, Object> renderedAttributes = new HashMap<String, Object>();

	public TransformerContext(ViewContext viewContext, ColumnConfiguration columnConfiguration, String propertyName, Map<String, Object> rowValues) {
		this.viewContext = viewContext;
		this.columnConfiguration = columnConfiguration;
		this.propertyName = propertyName;
		this.rowValues = rowValues;
	}

	public ViewContext getViewContext() {
		return viewContext;
	}

	public HttpServletRequest getRequest() {
		return viewContext.getRequest();
	}

	public String getPropertyName() {
		return propertyName;
	}

	public ColumnConfiguration getColumnConfiguration() {
		return columnConfiguration;
	}

	public List<Object> getColumnConfigRow() {
		return columnConfiguration.getRow();
	}

	public Object getAssociatedPropertyValue(String name) {
		return rowValues.get(name);
	}

	public HashMap<String, Object> getRenderedAttributes() {
		return renderedAttributes;
	}
}
