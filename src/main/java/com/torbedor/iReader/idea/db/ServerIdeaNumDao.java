/*
 * Keeps per-group idea counts in the "serverIdeaNum" table of IdeaDatabase: each row holds a book,
 * chapter, fractional group id, isPercent flag (0 for epub) and num. Rows go in through
 * getContentValue and insert. query reads them back, sorted by chapter and group, into a chapter
 * to group to count map. The deletes remove rows by book, by kept chapters or by listed chapters,
 * logging and swallowing any error. getIdeaNum reads by column position, so it is tied to the
 * column order in getTableColumn.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.idea.bean.IdeaNum;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.utils.dao.AbsDBAdapter;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ServerIdeaNumDao extends IdeaBaseDao<IdeaNum> {
	/**
	 * One shared instance is created at class load and returned by getInstance.
	 */
	private static ServerIdeaNumDao instance = new ServerIdeaNumDao();

	public static ServerIdeaNumDao getInstance() {
		return instance;
	}


	@Override
	protected AbsDBAdapter getDbAdapter() {
		return IdeaDatabase.getInstance();
	}

	/**
	 * Keeps only the listed chapters of the book, in both formats. A null or empty list leaves the
	 * table untouched, and null entries are skipped.
	 */
	public void deleteExcept(int bookId, ArrayList<Integer> chapterIds) {
		if (chapterIds == null || chapterIds.size() == 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		for (int i = 0; i < chapterIds.size(); i++) {
			Integer chapterId = chapterIds.get(i);
			if (chapterId != null) {
				buffer.append(chapterId);
				buffer.append(",");
			}
		}
		// Removes the trailing comma before the closing bracket is added.
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(")");
		try {
			String sql = "delete from " + getTableName() + " where bookId=" + bookId +
					" and chapterId not in " + buffer.toString();
			getAdapter().execSQL(sql);
		} catch (Exception e) {
            LogUtil.e(e);
		}
	}


	@Override
	public String getTableName() {
		return "serverIdeaNum";
	}

	@Override
	public String getIndexSql() {
		return "CREATE INDEX IF NOT EXISTS " + getTableName() + "_bookId_isPercent ON " + getTableName() + "(bookId,isPercent)";
	}

	public Object getBean(Cursor cursor) {
		return getIdeaNum(cursor);
	}

	@Override
	public ArrayList<AbsDBAdapter.Field> getTableColumn() {
		ArrayList<AbsDBAdapter.Field> columnList = new ArrayList<AbsDBAdapter.Field>();
		columnList.add(new AbsDBAdapter.Field("_id", "integer primary key autoincrement"));
		columnList.add(new AbsDBAdapter.Field("bookId", "integer"));
		columnList.add(new AbsDBAdapter.Field("chapterId", "integer"));
		columnList.add(new AbsDBAdapter.Field("groupid", "DOUBLE(0, 17)"));
		// getIdeaNum reads bookId through num by position 1 to 5. Reordering these columns, or
		// inserting one before num, changes what it reads, while columns added after num do not.
		columnList.add(new AbsDBAdapter.Field("isPercent", "integer"));
		columnList.add(new AbsDBAdapter.Field("num", "integer"));
		columnList.add(new AbsDBAdapter.Field("ext1", "text"));
		columnList.add(new AbsDBAdapter.Field("ext2", "text"));
		return columnList;
	}

	@Override
	public ContentValues getContentValue(IdeaNum obj) {
		// ext1 and ext2 are not written, so they stay null.
		ContentValues cv = new ContentValues();
		cv.put("bookId", obj.bookId);
		cv.put("chapterId", obj.chapterId);
		cv.put("groupid", obj.groupId);
		cv.put("num", obj.num);
		cv.put("isPercent", !obj.isEpub ? 1 : 0);
		return cv;
	}

	@Override
	public long insert(IdeaNum obj) {
		// Stays -1 when the insert throws. The exception is dropped without being logged.
		long value = -1;
		try {
			value = getAdapter().insert(getTableName(), null, getContentValue(obj));
		} catch (Exception e) {
		}
		return value;
	}

	@Override
	public long delete(IdeaNum obj) {
		return 0;
	}

	@Override
	public long update(IdeaNum obj) {
		return 0;
	}


	/**
	 * bookIds is inserted verbatim as a comma-separated number list. A null or empty string
	 * deletes nothing.
	 */
	public void delete(String bookIds) {
		if (TextUtils.isEmpty(bookIds)) {
			return;
		}
		try {
			String sql = "delete from " + getTableName() + " where bookId in (" + bookIds + ")";
			getAdapter().execSQL(sql);
		} catch (Exception e) {
            LogUtil.e(e);
		}
	}

	public void delete(int bookId) {
		try {
			String sql = "delete from " + getTableName() + " where bookId=" + bookId;
			getAdapter().execSQL(sql);
		} catch (Exception e) {
            LogUtil.e(e);
		}
	}

	/**
	 * Deletes the listed chapters for one format (isEpub true matches isPercent=0). Null entries
	 * are not skipped and end up as null in the list.
	 */
	public void delete(int bookId, boolean isEpub, Integer... chapterIds) {
		if (chapterIds == null || chapterIds.length == 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		for (int i = 0; i < chapterIds.length; i++) {
			Integer chapterId = chapterIds[i];
			buffer.append(chapterId);
			buffer.append(",");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(")");
		try {
			String sql = "delete from " + getTableName() +
					" where bookId=" + bookId +
					" and isPercent=" + (isEpub ? 0 : 1) +
					" and chapterId in " + buffer.toString();
			getAdapter().execSQL(sql);
		} catch (Exception e) {
            LogUtil.e(e);
		}
	}


	// Maps each chapter to the idea count of each of its groups
	public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> query(int bookId, boolean isEpub, Integer... chapterIds) {
		// Returns null, not an empty map, when no chapters are given.
		if (chapterIds == null || chapterIds.length == 0) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		for (int i = 0; i < chapterIds.length; i++) {
			Integer chapterId = chapterIds[i];
			buffer.append(chapterId);
			buffer.append(",");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(")");
		Cursor cursor = null;
		ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> map = null;
		try {
			String sql = "select * from " + getTableName() +
					" where bookId = " + bookId +
					" and isPercent=" + (isEpub ? 0 : 1) +
					" and chapterId in " + buffer.toString() + " order by chapterId,groupid";
			cursor = getAdapter().rawQuery(sql, null);
			map = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>>();
			ConcurrentHashMap<Double, Integer> groupMap = null;
			int tempChapterId = -1;
			double tempGroupId = -1;
			while (cursor.moveToNext()) {
				IdeaNum data = getIdeaNum(cursor);
				int chapterId = data.chapterId;
				if (tempChapterId != chapterId) {
					groupMap = new ConcurrentHashMap<Double, Integer>();
					tempChapterId = data.chapterId;
					map.put(tempChapterId, groupMap);
					// Reset so the first group of each chapter is always stored, even when its id
					// matches the previous chapter's last group.
					tempGroupId = -1;
				}
				double groupId = data.groupId;
				// Only the first row the cursor returns for each chapter and group is kept, so
				// duplicate rows do not add up. Rows for group 2.0 with nums 4 and then 6 leave 4
				// in the map.
				if (tempGroupId != groupId) {
					groupMap.put(data.groupId, data.num);
					tempGroupId = groupId;
				}
			}
		} catch (Exception e) {
            // The map built so far, or null if the query failed, is returned.
            LogUtil.e(e);
		} finally {
			Util.close(cursor);
		}
		return map;
	}

	// Columns by position: 1 bookId, 2 chapterId, 3 groupid, 4 isPercent, 5 num
	public IdeaNum getIdeaNum(Cursor cursor) {
		// Position 0 is _id, which is not read.
		IdeaNum obj = new IdeaNum();
		obj.bookId = cursor.getInt(1);
		obj.chapterId = cursor.getInt(2);
		obj.groupId = cursor.getDouble(3);
		obj.isEpub = cursor.getInt(4) == 0;
		obj.num = cursor.getInt(5);
		return obj;
	}

}
