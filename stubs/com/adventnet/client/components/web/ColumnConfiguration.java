// Stand-in for the client framework's column configuration: one configuration row of a list view
// column, read by table and column name.
package com.adventnet.client.components.web;

import java.util.List;

public class ColumnConfiguration {
	private String table;
	private List<String> columnNames;
	private List<Object> row;

	public ColumnConfiguration(String table, List<String> columnNames, List<Object> row) {
		this.table = table;
		this.columnNames = columnNames;
		this.row = row;
	}

	public Object getFirstValue(String table, String column) {
		int index = columnNames.indexOf(column);
		return this.table.equals(table) && index >= 0 ? row.get(index) : null;
	}

	public List<Object> getRow() {
		return row;
	}
}
