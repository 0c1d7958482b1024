/*
 * Stores one user's like status for one post as a row of user_like_info. The user_id and post_id
 * columns form a unique combination, so each user and post pair has at most one row, and the
 * status takes one of the STATUS_* values.
 */
package com.solrinia.t2333.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrinia.t2333.manager.UserManager;

@DatabaseTable(tableName = "user_like_info")
public class UserLikeInfo {

	/**
	 * Status codes stored in likeStatus: unknown, no choice, liked and disliked.
	 */
	public static final int STATUS_UNKNOWN = -1;
	public static final int STATUS_NONE = 0;
	public static final int STATUS_LIKE = 1;
	public static final int STATUS_DISLIKE = 2;

	@DatabaseField(columnName = "id", generatedId = true)
	private long id;

	@DatabaseField(columnName = "user_id", uniqueCombo = true)
	private String userId;

	@DatabaseField(columnName = "post_id", uniqueCombo = true)
	private String postId;

	@DatabaseField(columnName = "likes_tatus")
	private int likeStatus;

	/**
	 * The user id is read from UserManager when the object is built, so the row belongs to
	 * whichever user is current at that moment.
	 */
	public UserLikeInfo(String postId, int likeStatus) {
		this.userId = UserManager.getInstance().getUserId();
		this.postId = postId;
		this.likeStatus = likeStatus;
	}

	/**
	 * ORMLite creates objects through this no-argument constructor when it reads rows back.
	 */
	public UserLikeInfo() {

	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public int getLikeStatus() {
		return likeStatus;
	}

	public void setLikeStatus(int likeStatus) {
		this.likeStatus = likeStatus;
	}

}
