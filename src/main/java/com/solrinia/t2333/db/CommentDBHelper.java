/*
 * Gives data access to stored Comment rows, built on BaseDBHelper with String ids. It lists all
 * comments, or those of one user by user_id, or those of one object by obj_id, and it deletes
 * every comment of a post by matching obj_id against the post id.
 */
package com.solrinia.t2333.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solrinia.t2333.bean.Comment;

import java.sql.SQLException;
import java.util.List;

public class CommentDBHelper extends BaseDBHelper<Comment, String> {

	/**
	 * Assigned in initDBHelper while the base constructor runs. It has no initializer, so that
	 * value is kept.
	 */
	protected Dao<Comment, String> mDao;

	/**
	 * Package-private, so other packages get instances through DBHelperManager.
	 */
	CommentDBHelper() {

	}

	@Override
	protected void initDBHelper(DatabaseHelper dbHelper) throws SQLException {
		mDao = dbHelper.getDao(Comment.class);

	}

	@Override
	protected Dao<Comment, String> getDao() {
		return mDao;
	}

	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	public List<Comment> listAll() {
		List<Comment> list = null;
		try {
			list = mDao.queryBuilder().query();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Comment> listAll(String uid) {
		List<Comment> list = null;
		try {

			list = mDao.queryBuilder().where().eq("user_id", uid).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<Comment> listAllByObjId(String objId) {
		List<Comment> list = null;
		try {

			list = mDao.queryBuilder().where().eq("obj_id", objId).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Comments are linked to a post through the obj_id column, the same column that listAllByObjId
	 * queries.
	 */
	public void deleteByPostId(String postId){
		DeleteBuilder<Comment, String> deleteBuilder = getDao()
				.deleteBuilder();
		try {
			deleteBuilder.where().eq("obj_id", postId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	} 
}
