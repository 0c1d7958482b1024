/*
 * Queries cached UserActive rows through an ORMLite Dao in four ways: all rows, rows for one
 * user_id, and two filtered views that listActive picks between. The first filtered view holds
 * that user's rows with liked, shared or commented set, newest mod_date first. The second holds
 * the user's uploaded rows, newest create_date first. Each list method returns null when its query
 * throws.
 */
package com.solrinia.t2333.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.solrinia.t2333.bean.UserActive;

import java.sql.SQLException;
import java.util.List;

public class UserActiveDBHelper extends BaseDBHelper<UserActive, String> {

    protected Dao<UserActive, String> mActivityDao;

    /**
     * Package-private, so instances are only created inside com.solrinia.t2333.db.
     */
    UserActiveDBHelper() {
    }

    @Override
    protected void initDBHelper(DatabaseHelper helper) throws SQLException {
        mActivityDao = helper.getDao(UserActive.class);
    }

    @Override
    protected Dao<UserActive, String> getDao() {
        return mActivityDao;
    }

    public List<UserActive> listAll() {
        List<UserActive> posts = null;
        try {
            posts = mActivityDao.queryBuilder().query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return posts;
    }

    public List<UserActive> listAll(String userId) {
        List<UserActive> posts = null;
        try {
            posts = mActivityDao.queryBuilder().where().eq("user_id", userId).query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return posts;
    }

    public List<UserActive> listAllExcept(String userId) {
        List<UserActive> posts = null;
        try {
            Where<UserActive, String> builder = mActivityDao.queryBuilder()
                    .orderBy("mod_date", false)
                    .where();
            // Builds user_id = ? AND (liked OR shared OR commented) by passing the clauses into
            // and() and or(). A row that is only shared is included, while a row with none of the
            // three flags set is not.
            builder.and(builder.eq("user_id", userId),
                    builder.or(builder.eq("liked", true), builder.eq("shared", true), builder.eq("commented", true)));
            posts = builder.query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return posts;
    }

    public List<UserActive> listAllUpload(String userId) {
        List<UserActive> posts = null;
        try {
            Where<UserActive,String> builder = mActivityDao.queryBuilder()
                    .orderBy("create_date", false)
                    .where()
                    .eq("user_id", userId)
                    .and()
                    .eq("uploaded", true);
            posts = builder.query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return posts;
    }

	/**
	 * With uploaded true this returns the user's uploads. With false it returns the rows the user
	 * liked, shared or commented on.
	 */
	public List<UserActive> listActive(String userId, boolean uploaded) {
		if (uploaded) {
			return listAllUpload(userId);
		} else {
			return listAllExcept(userId);
		}
	}
}
