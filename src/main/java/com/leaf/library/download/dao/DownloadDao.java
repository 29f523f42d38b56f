/*
 * Data access for download records, built on the generic template DAO with one added lookup that
 * matches a type and a data ID.
 */
package com.leaf.library.download.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.leaf.library.db.TemplateDAO;
import com.leaf.library.download.domain.DownloadDomain;

import java.util.List;

/**
 * 文件下载
 * @ClassName: DownloadDao
 */
public class DownloadDao extends TemplateDAO<DownloadDomain, Integer> {

	public DownloadDao(SQLiteOpenHelper dbHelper) {
		super(dbHelper);
	}
	
	/**
	 * 查询对象
	 * @param type
	 * @param dataId 携带的数据对应的ID
	 * @return
	 */
	public DownloadDomain findDownloadDomainByTypeAndDataId(String type, String dataId) {
		// The type argument is matched against the pid column; when several rows match only the
		// first returned row is used, and no match gives null.
		String selection = " pid= ? and data_id=?";
		String[] selArgs = {type, dataId};
		List<DownloadDomain> rsList = find(null, selection, selArgs, null, null, null, null);
		if (rsList != null && rsList.size() > 0) {
			return rsList.get(0);
		}
		return null;
	}
}
