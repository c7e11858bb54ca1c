/*
 * Keeps ideas fetched from the server in the "serverIdea" table of IdeaDatabase, one row per idea,
 * keyed by book, chapter and a fractional group id, with an isPercent flag that separates epub
 * rows from the others. getTableColumn and getIndexSql give the base DAO its schema,
 * getContentValue turns a bean into a row, and getServerIdea turns a row back into a bean. The
 * queries and deletes build SQL by string concatenation and run it through getAdapter(). Every
 * failure is logged and swallowed, so callers get null, a partly filled result, or no effect
 * rather than an exception.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.utils.dao.AbsDBAdapter;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ServerIdeaDao extends IdeaBaseDao<ServerIdeaBean> {
	/**
	 * One shared instance is created when the class loads, and getInstance hands out that same
	 * object every time.
	 */
	private static ServerIdeaDao instance = new ServerIdeaDao();

	public static ServerIdeaDao getInstance() {
		return instance;
	}

	/**
	 * Removes every row of the book, in both formats, whose chapter is not in the list. A null or
	 * empty list deletes nothing, so an empty list never wipes the whole book. Null entries are
	 * skipped, so [3, null, 5] becomes "(3,5)".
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
		// Drops the trailing comma the loop leaves behind, turning "(3,5," into "(3,5" before the
		// closing bracket is added.
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(")");
		try {
			String sql = "delete from " + getTableName() + " where bookId=" + bookId + " and chapterId not in " + buffer.toString();
			getAdapter().execSQL(sql);
		} catch (Exception e) {
			// The error is only logged, so the caller cannot tell whether the delete happened.
			LogUtil.E("log", e.getMessage());
		}
	}

	@Override
	protected AbsDBAdapter getDbAdapter() {
		return IdeaDatabase.getInstance();
	}

	@Override
	public String getTableName() {
		return "serverIdea";
	}

	@Override
	public String getIndexSql() {
		// The index covers bookId plus isPercent, the pair that the chapter-level queries and
		// deletes filter on first.
		return "CREATE INDEX IF NOT EXISTS " + getTableName() + "_bookId_isPercent ON " + getTableName() + "(bookId,isPercent)";
	}

	/**
	 * Gives untyped access to the same conversion that getServerIdea does.
	 */
	public Object getBean(Cursor cursor) {
		return getServerIdea(cursor);
	}

	@Override
	public ArrayList<AbsDBAdapter.Field> getTableColumn() {
		ArrayList<AbsDBAdapter.Field> columnList = new ArrayList<AbsDBAdapter.Field>();
		columnList.add(new AbsDBAdapter.Field("_id", "integer primary key autoincrement"));
		columnList.add(new AbsDBAdapter.Field("bookId", "integer"));
		columnList.add(new AbsDBAdapter.Field("chapterId", "integer"));
		// groupid is stored as a double because group ids can be fractional. The range methods
		// below compare it numerically.
		columnList.add(new AbsDBAdapter.Field("groupid", "DOUBLE(0, 17)"));
		columnList.add(new AbsDBAdapter.Field("circleid", "text"));
		columnList.add(new AbsDBAdapter.Field("topicId", "text"));
		columnList.add(new AbsDBAdapter.Field("content", "text"));
		columnList.add(new AbsDBAdapter.Field("nickName", "text"));
		columnList.add(new AbsDBAdapter.Field("userId", "text"));
		columnList.add(new AbsDBAdapter.Field("isPercent", "integer"));
		columnList.add(new AbsDBAdapter.Field("uniquecheck", "text"));
		columnList.add(new AbsDBAdapter.Field("avatar", "text"));
		columnList.add(new AbsDBAdapter.Field("ext1", "text"));
		columnList.add(new AbsDBAdapter.Field("ext2", "text"));
		return columnList;
	}

	@Override
	public ContentValues getContentValue(ServerIdeaBean obj) {
		// _id is left out, so SQLite assigns it on insert.
		ContentValues cv = new ContentValues();
		cv.put("bookId", obj.bookId);
		cv.put("chapterId", obj.chapterId);
		cv.put("groupid", obj.groupId);
		cv.put("userId", obj.userId);
		cv.put("circleid", obj.circle_id);
		cv.put("topicId", obj.topic_id);
		cv.put("content", obj.content);
		cv.put("nickName", obj.nickName);
		cv.put("uniquecheck", obj.uniqueCheck);
		cv.put("avatar", obj.avatar);
		// isPercent is the inverse of isEpub: epub rows store 0 and other rows store 1. getServerIdea
		// reverses this mapping.
		cv.put("isPercent", !obj.isEpub ? 1 : 0);
		cv.put("ext1", obj.ext1);
		// ext2 holds likeState as JSON, and getServerIdea reads it back through
		// readAvatarFramUrlFromDB.
		cv.put("ext2", obj.likeState.toJsonString());
		return cv;
	}

	@Override
	public long delete(ServerIdeaBean obj) {

		return 0;
	}

	@Override
	public long update(ServerIdeaBean obj) {
		return 0;
	}


	/**
	 * bookIds goes verbatim inside "in (...)", so it must already be a comma-separated list of
	 * numbers such as "12,15". A null or empty string returns without deleting anything.
	 */
	public void delete(String bookIds) {
		if (TextUtils.isEmpty(bookIds)) {
			return;
		}
		try {
			String sql = "delete from " + getTableName() + " where bookId in (" + bookIds + ")";
			getAdapter().execSQL(sql);
		} catch (Exception e) {
			LogUtil.E("log", e.getMessage());
		}
	}

	/**
	 * Removes all rows of one book, epub and non-epub alike.
	 */
	public void delete(int bookId) {
		try {
			String sql = "delete from " + getTableName() + " where bookId=" + bookId;
			getAdapter().execSQL(sql);
		} catch (Exception e) {
			LogUtil.E("log", e.getMessage());
		}
	}

	/**
	 * Deletes only the listed chapters of one format: isEpub true matches isPercent=0. Null
	 * entries are skipped as in deleteExcept.
	 */
	public void delete(int bookId, boolean isEpub, ArrayList<Integer> chapterIds) {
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
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(")");
		try {
			String sql = "delete from " + getTableName() +
					" where bookId=" + bookId +
					" and isPercent=" + (isEpub ? 0 : 1) +
					" and chapterId in " + buffer.toString();
			getAdapter().execSQL(sql);
		} catch (Exception e) {
			LogUtil.E("log", e.getMessage());
		}
	}

	/**
	 * Deletes the ideas at exactly one group id of one chapter. A null group id means nothing is
	 * deleted. The Double is concatenated through its toString, so 2.5 becomes "2.5".
	 */
	public void delete(int bookId, boolean isEpub, int chapterId, Double middleGroupId) {
		if (middleGroupId == null) {
			return;
		}

		try {
			String sql = "delete from " + getTableName() +
					" where bookId=" + bookId +
					" and isPercent=" + (isEpub ? 0 : 1) +
					" and chapterId = " + chapterId +
					" and groupid = " + middleGroupId;

			getAdapter().execSQL(sql);
		} catch (Exception e) {
			LogUtil.E("log", e.getMessage());
		}
	}

	/**
	 * The range is open at the start and closed at the end. With start 1.0 and end 3.0, groups 2.0
	 * and 3.0 are deleted but group 1.0 is kept.
	 */
	public void delete(int bookId, boolean isEpub, int chapterId, Double startGroupId, Double endGroupId) {
		if (startGroupId == null || endGroupId == null) {
			return;
		}

		try {
			String sql = "delete from " + getTableName() +
					" where bookId=" + bookId +
					" and isPercent=" + (isEpub ? 0 : 1) +
					" and chapterId = " + chapterId +
					" and groupid> " + startGroupId +
					" and groupid<= " + endGroupId;

			getAdapter().execSQL(sql);
		} catch (Exception e) {
			LogUtil.E("log", e.getMessage());
		}
	}

	// Groups the ideas by chapter, then by group id
	public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, ArrayList<ServerIdeaBean>>> query(int bookId, boolean isEpub, Integer... chapterIds) {
		// Returns null rather than an empty map when no chapters are given, so callers must check
		// for null.
		if (chapterIds == null || chapterIds.length == 0) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		// Entries are not filtered here, so a null element becomes the word null in the list,
		// which matches no row.
		for (int i = 0; i < chapterIds.length; i++) {
			Integer chapterId = chapterIds[i];
			buffer.append(chapterId);
			buffer.append(",");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(")");
		Cursor cursor = null;
		ConcurrentHashMap<Integer, ConcurrentHashMap<Double, ArrayList<ServerIdeaBean>>> chapterMap = null;
		try {
			String sql = "select * from " + getTableName() + " where bookId=" + bookId + " and isPercent=" + (isEpub ? 0 : 1) +
					" and chapterId in " + buffer.toString() + " order by chapterId,groupid";
			cursor = getAdapter().rawQuery(sql, null);
			chapterMap = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, ArrayList<ServerIdeaBean>>>();
			ConcurrentHashMap<Double, ArrayList<ServerIdeaBean>> groupMap = null;
			ArrayList<ServerIdeaBean> ideaList = null;
			// -1 marks "no previous row", so the first row opens both a chapter map and a group
			// list.
			int tempChapterId = -1;
			double tempGroupId = -1;
			while (cursor.moveToNext()) {
				ServerIdeaBean data = getServerIdea(cursor);
				int chapterId = data.chapterId;
				if (tempChapterId != chapterId) {
					groupMap = new ConcurrentHashMap<Double, ArrayList<ServerIdeaBean>>();
					tempChapterId = data.chapterId;
					chapterMap.put(tempChapterId, groupMap);
					// Resetting here makes the first group of each chapter start a new list even
					// when its id equals the last group of the previous chapter. For example,
					// chapter 3 ending at 4.0 and chapter 5 starting at 4.0 still get separate
					// lists.
					tempGroupId = -1;
				}
				double groupId = data.groupId;
				if (tempGroupId != groupId) {
					ideaList = new ArrayList<ServerIdeaBean>();
					groupMap.put(data.groupId, ideaList);
					tempGroupId = groupId;
				}
				ideaList.add(data);
			}
		} catch (Exception e) {
			// On failure the map built so far is returned, or null if rawQuery itself threw.
			LogUtil.E("log", e.getMessage());
		} finally {
			Util.close(cursor);
		}
		return chapterMap;
	}

	/**
	 * Reads isPercent=0 rows, which getServerIdea maps to isEpub true, with the range closed at
	 * both ends. So start 1.0 and end 3.0 include group 1.0, unlike the range delete. Any null
	 * argument gives null.
	 */
	public ArrayList<ServerIdeaBean> queryPercentList(int bookId, Integer chapterId, Double startGroupId, Double endGroupId) {
		if (chapterId == null || startGroupId == null || endGroupId == null) {
			return null;
		}
		return queryBySql("select * from " + getTableName() + " where bookId = " + bookId +
				" and isPercent=0" +
				" and chapterId=" + chapterId +
				" and groupid>=" + startGroupId +
				" and groupid<=" + endGroupId);
	}

	/**
	 * Reads non-epub rows (isPercent=1) at exactly one group id. A null chapter or group gives
	 * null.
	 */
	public ArrayList<ServerIdeaBean> queryParagraphList(int bookId, Integer chapterId, Double groupId) {
		if (chapterId == null || groupId == null) {
			return null;
		}
		return queryBySql("select * from " + getTableName() + " where bookId = " + bookId +
				" and isPercent=1" +
				" and chapterId=" + chapterId +
				" and groupid=" + groupId);
	}

	/**
	 * Returns an empty list when nothing matches, null when rawQuery throws, and the rows read so
	 * far if reading fails partway.
	 */
	private ArrayList<ServerIdeaBean> queryBySql(String sql) {
		ArrayList<ServerIdeaBean> dataList = null;
		Cursor cursor = null;
		try {
			cursor = getAdapter().rawQuery(sql, null);
			dataList = new ArrayList<ServerIdeaBean>();
			while (cursor.moveToNext()) {
				dataList.add(getServerIdea(cursor));
			}
		} catch (Exception e) {
			LogUtil.E("log", e.getMessage());
		} finally {
			Util.close(cursor);
		}
		return dataList;
	}

	/**
	 * Columns are looked up by name, so this does not depend on the column order in
	 * getTableColumn.
	 */
	public ServerIdeaBean getServerIdea(Cursor cursor) {
		ServerIdeaBean obj = new ServerIdeaBean();
		int columnIndex = cursor.getColumnIndex("bookId");
		obj.bookId = cursor.getInt(columnIndex);
		columnIndex = cursor.getColumnIndex("chapterId");
		obj.chapterId = cursor.getInt(columnIndex);
		columnIndex = cursor.getColumnIndex("groupid");
		obj.groupId = cursor.getDouble(columnIndex);
		columnIndex = cursor.getColumnIndex("topicId");
		obj.topic_id = cursor.getString(columnIndex);
		columnIndex = cursor.getColumnIndex("content");
		obj.content = cursor.getString(columnIndex);
		columnIndex = cursor.getColumnIndex("nickName");
		obj.nickName = cursor.getString(columnIndex);
		columnIndex = cursor.getColumnIndex("userId");
		obj.userId = cursor.getString(columnIndex);
		columnIndex = cursor.getColumnIndex("uniquecheck");
		obj.uniqueCheck = cursor.getString(columnIndex);
		columnIndex = cursor.getColumnIndex("avatar");
		obj.avatar = cursor.getString(columnIndex);
		columnIndex = cursor.getColumnIndex("ext2");
		String extString = cursor.getString(columnIndex);
		obj.likeState.readAvatarFramUrlFromDB(extString);
		columnIndex = cursor.getColumnIndex("circleid");
		obj.circle_id = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndex("isPercent");
		// isPercent 0 becomes isEpub true, reversing getContentValue.
		obj.isEpub = cursor.getInt(columnIndex) == 0;
		columnIndex = cursor.getColumnIndex("ext1");
		obj.ext1 = cursor.getInt(columnIndex);
		// The like fields are copied from likeState only after readAvatarFramUrlFromDB has filled
		// it from ext2. Moving these copies above that call would copy unfilled values.
		ServerIdeaBean.LikeState state = obj.likeState;
		obj.liked = state.liked;
		obj.likeNum = state.likeNum;
		obj.isAuthor = state.isAuthor;
		obj.is_vip = state.isVip;
		obj.level = state.level;
		obj.userVipStatus = state.userVipStatus;
		return obj;
	}

}
