/*
 * Serves the queue list as one HTML page. doGet turns every stored queue into a map of column
 * values, then walks COLUMNS: the transformer may veto a column, otherwise the column gets a
 * header and one rendered cell per queue. Cells go into per-row builders that are joined only
 * after all columns, because rendering runs column by column while HTML is written row by row.
 */
package com.adventnet.servicedesk.common.listview;

import com.adventnet.client.components.web.ColumnConfiguration;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.components.web.ViewContext;
import com.adventnet.persistence.DataStore;
import com.calvodex.servicedesk.security.SecurityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The queue list view: an HTML table of the stored queues, each cell rendered by the view's
 * transformer, showing only the columns that the transformer allows.
 */
public class ListViewServlet extends HttpServlet {
	/**
	 * Names of the configuration row's fields; each COLUMNS entry fills view name, alias, display
	 * name and property name in this order.
	 */
	private static final List<String> CONFIG_COLUMNS = Arrays.asList("VIEWNAME", "COLUMNALIAS", "DISPLAYNAME", "PROPERTYNAME");
	/**
	 * Each entry is alias, header text and property name; the Edit column has no property, so its
	 * value can only come from the transformer.
	 */
	private static final String[][] COLUMNS = { { "QUEUENAME", "Name", "QUEUENAME" }, { "Edit", "Edit", null } };
	private SDDefaultTransformer transformer;

	public ListViewServlet(SDDefaultTransformer transformer) {
		this.transformer = transformer;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ViewContext viewContext = new ViewContext("QueueList", request);
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><title>Queues</title></head><body>\n<table>\n<tr>");
		JSONArray queues = DataStore.getInstance().getTable("queues");
		// One builder per queue, in table order, so rows[i] and rowValues.get(i) always describe
		// the same queue.
		StringBuilder[] rows = new StringBuilder[queues.length()];
		List<Map<String, Object>> rowValues = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new StringBuilder();
			JSONObject queue = queues.getJSONObject(i);
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("QUEUEID", queue.optLong("id"));
			values.put("QUEUENAME", queue.optString("name"));
			values.put("CI_CIID", DataStore.refId(queue, "ci"));
			values.put("ISDELETED", queue.optBoolean("deleted"));
			rowValues.add(values);
		}
		try {
			for (String[] column : COLUMNS) {
				ColumnConfiguration config = new ColumnConfiguration("ACColumnConfiguration", CONFIG_COLUMNS, Arrays.asList("QueueList", column[0], column[1], column[2]));
				// The check gets an empty value map, so whether a column shows cannot depend on
				// any row; a vetoed column gets neither header nor cells.
				if (!transformer.checkIfColumnRendererable(new TransformerContext(viewContext, config, column[2], new HashMap<String, Object>()))) {
					continue;
				}
				html.append("<th>").append(column[1]).append("</th>");
				for (int i = 0; i < rows.length; i++) {
					TransformerContext cell = new TransformerContext(viewContext, config, column[2], rowValues.get(i));
					transformer.renderCell(cell);
					Object cssClass = cell.getRenderedAttributes().get("CSSCLASS");
					String value = String.valueOf(cell.getRenderedAttributes().get("VALUE"));
					// A missing CSSCLASS leaves the class attribute out; for the property-less
					// column the VALUE is followed by the text Edit and a closing anchor, so the
					// transformer must supply the opening one.
					rows[i].append("<td").append(cssClass == null ? "" : " class='" + cssClass + "'").append(">").append(column[2] == null ? value + "Edit</a>" : value).append("</td>");
				}
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
		// The header row closes only after all columns, so th and td cells come in the same column
		// order.
		html.append("</tr>\n");
		for (StringBuilder row : rows) {
			html.append("<tr>").append(row).append("</tr>\n");
		}
		response.setContentType("text/html;charset=UTF-8");
		response.setHeader("Content-Security-Policy", "script-src 'nonce-" + SecurityUtil.getInstance().getCSPNonce(request) + "'");
		response.getWriter().write(html.append("</table>\n</body></html>\n").toString());
	}
}
