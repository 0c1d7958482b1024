/*
 * Keeps one like state per user and post in the Long-keyed UserLikeInfo table, through a raw-typed
 * ORMLite Dao. saveLikeInfo looks up the pair with queryLikeInfo, then calls the base class's
 * create or update.
 */
package com.solrinia.t2333.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrinia.t2333.bean.UserLikeInfo;

import java.sql.SQLException;

public class UserLikeDBHelper extends BaseDBHelper<UserLikeInfo, Long> {
    protected Dao mUserLikeDao;

    UserLikeDBHelper() {
    }

    @Override
    protected void initDBHelper(DatabaseHelper helper) throws SQLException {
        mUserLikeDao = helper.getDao(UserLikeInfo.class);
    }

    /**
     * Returns the first row for the user_id and post_id pair, or null when none exists or the
     * query fails.
     */
    public UserLikeInfo queryLikeInfo(String userId, String postId) {
        QueryBuilder<UserLikeInfo, Long> qb = getDao().queryBuilder();
        UserLikeInfo info = null;
        try {
            qb.where().eq("user_id", userId).and().eq("post_id", postId);
            info = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Keeps the cached vote current: updates the row for this user and object, or creates it.
     */
    public void saveLikeInfo(UserLikeInfo info) {
        UserLikeInfo old = queryLikeInfo(info.getUserId(), info.getPostId());
        if (old == null) {
            create(info);
        } else {
            // Only the like status is copied onto the stored row, so its other fields keep their
            // saved values.
            old.setLikeStatus(info.getLikeStatus());
            update(old);
        }
    }

    @Override
    protected Dao getDao() {
        return mUserLikeDao;
    }
}
