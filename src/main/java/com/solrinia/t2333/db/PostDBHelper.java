/*
 * Caches Post rows through an ORMLite Dao and lists them all, by user_id, or by a bit of home_tag.
 * The tag lists use raw SQL from createHomeTagRawQuery, add an ORDER BY, and map the rows back to
 * Post with the Dao's raw row mapper. updateTag writes home_tag by id through the base class,
 * using the id column named by getIdColumnName. Each list method returns null if its query throws.
 */
package com.solrinia.t2333.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.solrinia.t2333.bean.Post;

import java.sql.SQLException;
import java.util.List;

public class PostDBHelper extends BaseDBHelper<Post, String> {
	protected Dao<Post, String> mDao;

	PostDBHelper() {
	}

	@Override
	protected void initDBHelper(DatabaseHelper helper) throws SQLException {
		mDao = helper.getDao(Post.class);
	}

	@Override
	protected Dao<Post, String> getDao() {
		return mDao;
	}

	public List<Post> listAll() {
		List<Post> posts = null;
		try {
			posts = mDao.queryBuilder().query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return posts;
	}
	
	/**
	 * Bit 0 of home_tag selects these posts, ordered by seq_num ascending.
	 */
	public List<Post> listAllPopular(){
		List<Post> posts = null;
		try{
			String sql = createHomeTagRawQuery(0);
			StringBuilder sb = new StringBuilder(sql);
			sb.append(" ORDER BY ").append("seq_num").append(" ASC ");
			sql = sb.toString();
			GenericRawResults<Post> rawResults = mDao.queryRaw(sql, mDao.getRawRowMapper());
			posts = rawResults.getResults();
		} catch(Exception e){
			e.printStackTrace();
		}
		return posts;
	}
	
	/**
	 * Bit 1 of home_tag selects these posts, newest create_date first.
	 */
	public List<Post> listAllNew(){
		List<Post> posts = null;
		try{
			GenericRawResults<Post> rawResults = mDao.queryRaw(new StringBuilder(createHomeTagRawQuery(1))
											.append(" ORDER BY ")
											.append("create_date")
											.append(" DESC ").toString(), mDao.getRawRowMapper());
			posts = rawResults.getResults();
			
		} catch(Exception e){
			e.printStackTrace();
		}
		return posts;
	}
	
	// selects posts whose home_tag has the bit at the given position set
	private String createHomeTagRawQuery(int tag) {
		// For home_tag 5 (binary 101), tag 0 gives (5 >> 0) & 1 = 1, so the row matches. Tag 1
		// gives (5 >> 1) & 1 = 0, so it does not.
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ")
		  .append("post")
		  .append(" WHERE ")
		  .append("((")
		  .append("home_tag")
		  .append(" >> ")
		  .append(tag)
		  .append(") & 1) = 1");
		return sb.toString();
	}

	public List<Post> listAll(String userId) {
		List<Post> posts = null;
		try {
			posts = mDao.queryBuilder().where().eq("user_id", userId).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return posts;
	}

	/**
	 * Replaces the whole home_tag value, not one bit, so to keep other flags the caller must pass
	 * the combined mask.
	 */
	public void updateTag(String postId, int tag) {
		updateColumnValueById(postId, "home_tag", tag);
	}

	@Override
	protected String getIdColumnName() {
		return "id";
	}
	
	
}
