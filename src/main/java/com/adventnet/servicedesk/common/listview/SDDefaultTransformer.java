/*
 * Default cell renderer for ListViewServlet: it writes the HTML-escaped property value into the
 * cell's VALUE attribute and lets every column show; subclasses can override either method.
 */
package com.adventnet.servicedesk.common.listview;

import com.adventnet.client.components.web.TransformerContext;
import com.calvodex.servicedesk.security.XSSEncoder;

/**
 * Renders a list view cell as its property's value, HTML-escaped. Every column is shown.
 */
public class SDDefaultTransformer {

	public void renderCell(TransformerContext tableContext) throws Exception {
		String propName = tableContext.getPropertyName();
		if (propName != null) {
			// String.valueOf turns a missing value into the text null before escaping.
			tableContext.getRenderedAttributes().put("VALUE", XSSEncoder.getInstance().encodeHTML(String.valueOf(tableContext.getAssociatedPropertyValue(propName))));
		}
	}

	protected boolean checkIfColumnRendererable(TransformerContext tableContext) {
		return true;
	}
}
