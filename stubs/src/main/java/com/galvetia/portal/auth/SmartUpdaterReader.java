/*
 * Small replacement for the portal's updater reader: it reads the latest version from UpdateDB
 * through DBDao, the same statement ZZ0001 reads.
 */
package com.galvetia.portal.auth;

import com.galvetia.smart.db.dao.DBDao;
import com.galvetia.smart.db.type.DBMap;
import com.galvetia.smart.db.type.DBSqlParameter;
import com.galvetia.smart.hybrid.adapter.impl.model.SmartUpdaterVersion;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;

public class SmartUpdaterReader {

	@Autowired
	DBDao gDBDao;

	/**
	 * The newest version for the app, OS and OS version; a version of zeros when there is none.
	 */
	public SmartUpdaterVersion getLatestVersion(String appKey, String osType, String osVersion, String displayType,
			Boolean tester) throws IOException {
		DBMap param = new DBMap();
		param.put("userId", "");
		param.put("appName", appKey);
		param.put("osName", osType);
		param.put("osVersion", osVersion);

		DBMap row = gDBDao.select(new DBSqlParameter("update.LatestVersion", "UpdateDB", param)).get();
		return (row == null) ? new SmartUpdaterVersion() : (SmartUpdaterVersion) row.get("SmartUpdaterVersion");
	}
}
