package com.galvetia.smart.db.type;

/**
 * A statement to run: its id "namespace.id", the database it runs on, and its parameter.
 */
public class DBSqlParameter {
	private String sqlID;
	private final String dbName;
	private final Object param;

	public DBSqlParameter(String sqlID, String dbName, Object param) {
		this.sqlID = sqlID;
		this.dbName = dbName;
		this.param = param;
	}

	public String getSqlID() {
		return sqlID;
	}

	/**
	 * sqlID is the only field that can change; dbName and param are fixed at construction.
	 */
	public void setSqlID(String sqlID) {
		this.sqlID = sqlID;
	}

	public String getDbName() {
		return dbName;
	}

	public Object getParam() {
		return param;
	}
}
