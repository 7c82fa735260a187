/*
 * Builds one SqlSessionFactory per database name on first use and caches it in the factories map,
 * then opens a short-lived session for each call. select returns the rows, execute auto-commits an
 * update and returns its count, and insertBatch commits a batch of inserts. Each session is closed
 * in a finally block, so a failing statement does not leave one open.
 */
package com.galvetia.smart.db.dao;

import com.galvetia.smart.common.Smart;
import com.galvetia.smart.db.type.DBMap;
import com.galvetia.smart.db.type.DBSqlParameter;
import com.galvetia.smart.db.type.DBSqlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * Runs MyBatis statements. Each database name is an environment of the MyBatis configuration in
 * the server home, conf/db/mybatis-config.xml, which reads the home folder as ${smart.home}.
 */
public class DBDao {
	public static final String CONFIG_FILE = Smart.HOME_DIR + File.separator + Smart.CONF_DIR_NAME + File.separator + "db" + File.separator + "mybatis-config.xml";

	/**
	 * Shared by all calls on this instance and touched only inside the synchronized getFactory,
	 * since HashMap is not safe for concurrent writes.
	 */
	private final Map<String, SqlSessionFactory> factories = new HashMap<String, SqlSessionFactory>();

	/**
	 * Synchronized so two first calls for one name can't both parse the config and race on the
	 * map. If the build throws, nothing is cached and the next call tries again.
	 */
	private synchronized SqlSessionFactory getFactory(String dbName) throws IOException {
		SqlSessionFactory factory = factories.get(dbName);
		if (factory == null) {
			Properties props = new Properties();
			// Made absolute so paths the config builds from ${smart.home} don't depend on the
			// process's working directory.
			props.setProperty("smart.home", new File(Smart.HOME_DIR).getAbsolutePath());
			InputStream in = new FileInputStream(CONFIG_FILE);
			try {
				factory = new SqlSessionFactoryBuilder().build(in, dbName, props);
			} finally {
				in.close();
			}
			factories.put(dbName, factory);
		}
		return factory;
	}

	public DBSqlResult select(DBSqlParameter param) throws IOException {
		// No auto-commit and no commit call; the session is only read from and then closed.
		SqlSession session = getFactory(param.getDbName()).openSession();
		try {
			List<DBMap> rows = session.selectList(param.getSqlID(), param.getParam());
			return new DBSqlResult(rows);
		} finally {
			session.close();
		}
	}

	public DBSqlResult execute(DBSqlParameter param) throws IOException {
		// true turns on auto-commit, so the update is committed as it runs.
		SqlSession session = getFactory(param.getDbName()).openSession(true);
		try {
			return new DBSqlResult(session.update(param.getSqlID(), param.getParam()));
		} finally {
			session.close();
		}
	}

	/**
	 * Runs the statement once for each of the first count items of the list parameter, in one
	 * batch.
	 */
	public DBSqlResult insertBatch(DBSqlParameter param, int count) throws IOException {
		// The parameter must be a List of at least count items, or the cast or subList throws. A
		// count of 0 inserts nothing but still commits.
		List<?> items = (List<?>) param.getParam();
		SqlSession session = getFactory(param.getDbName()).openSession(ExecutorType.BATCH);
		try {
			for (Object item : items.subList(0, count)) {
				session.insert(param.getSqlID(), item);
			}
			session.commit();
			// Returns count as given, not counts reported by the batch.
			return new DBSqlResult(count);
		} finally {
			session.close();
		}
	}
}
