package com.galvetia.smart.db.type;

import java.util.Collections;
import java.util.List;

/**
 * The rows a select gave, or the count of rows a statement changed.
 */
public class DBSqlResult {
	private final List<DBMap> rows;
	private final int rowCount;

	/**
	 * rows must not be null, and rowCount is taken from their size.
	 */
	public DBSqlResult(List<DBMap> rows) {
		this.rows = rows;
		this.rowCount = rows.size();
	}

	/**
	 * Used for updates. There are no rows, so get() returns null.
	 */
	public DBSqlResult(int rowCount) {
		this.rows = Collections.emptyList();
		this.rowCount = rowCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * The first row, or null when there is none.
	 */
	public DBMap get() {
		return rows.isEmpty() ? null : rows.get(0);
	}
}
