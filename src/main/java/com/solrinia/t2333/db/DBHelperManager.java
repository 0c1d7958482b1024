/*
 * Process-wide registry that lazily creates one helper per table and hands it out. Every getter is
 * synchronized on the manager, and it rebuilds its helper when none exists yet or the cached one
 * reports closed. releaseDBHelpers gives back each open helper and clears the singleton, so the
 * next getInstance starts with no cached helpers.
 */
package com.solrinia.t2333.db;

public class DBHelperManager {

	private UserDBHelper mUserDBHelper;
	private UserLikeDBHelper mUserLikeDBHelper;
	private PostDBHelper mPostDBHelper;
	private CommentDBHelper mCommentDBHelper;
	private UserActiveDBHelper mUserActiveDBHelper;
	private EventDBHelper mEventDBHelper;

	private DBHelperManager() {

	}

	private static DBHelperManager sInstance;

	/**
	 * Synchronized lazy creation, so concurrent first calls share one manager.
	 */
	public synchronized static DBHelperManager getInstance() {
		if (sInstance == null) {
			sInstance = new DBHelperManager();
		}

		return sInstance;
	}

	/**
	 * A new UserDBHelper takes another usage-counted reference to the shared database helper in
	 * its base constructor.
	 */
	public synchronized UserDBHelper getUserDBHelper() {
		if (mUserDBHelper == null || !mUserDBHelper.isOpen()) {
			mUserDBHelper = new UserDBHelper();
		}
		return mUserDBHelper;
	}

	public synchronized UserLikeDBHelper getUserLikeDBHelper() {
		if (mUserLikeDBHelper == null || !mUserLikeDBHelper.isOpen()) {
			mUserLikeDBHelper = new UserLikeDBHelper();
		}
		return mUserLikeDBHelper;
	}

	public synchronized PostDBHelper getPostDBHelper() {
		if (mPostDBHelper == null || !mPostDBHelper.isOpen()) {
			mPostDBHelper = new PostDBHelper();
		}
		return mPostDBHelper;
	}

	public synchronized CommentDBHelper getCommentDBHelper() {
		if (mCommentDBHelper == null || !mCommentDBHelper.isOpen()) {
			mCommentDBHelper = new CommentDBHelper();
		}
		return mCommentDBHelper;
	}

	public synchronized UserActiveDBHelper getUserActiveDBHelper() {
		if (mUserActiveDBHelper == null || !mUserActiveDBHelper.isOpen()) {
			mUserActiveDBHelper = new UserActiveDBHelper();
		}
		return mUserActiveDBHelper;
	}
	
	public synchronized EventDBHelper getEventDBHelper(){
		if (mEventDBHelper == null || !mEventDBHelper.isOpen()) {
			mEventDBHelper = new EventDBHelper();
		}
		return mEventDBHelper;
	}

	/**
	 * Clearing sInstance means later getInstance calls build a fresh manager. Helpers that callers
	 * still hold from before are not tracked by it.
	 */
	public synchronized void releaseDBHelpers() {

		releaseDBHelper(mPostDBHelper);
		releaseDBHelper(mUserActiveDBHelper);
		releaseDBHelper(mUserDBHelper);
		releaseDBHelper(mUserLikeDBHelper);
		releaseDBHelper(mEventDBHelper);
		releaseDBHelper(mCommentDBHelper);
		sInstance = null;
	}

	/**
	 * Skips helpers that were never created or are already closed, so each open helper is released
	 * at most once here.
	 */
	private void releaseDBHelper(BaseDBHelper baseDBHelper) {
		if (baseDBHelper != null && baseDBHelper.isOpen()) {
			baseDBHelper.release();
		}
	}
}
