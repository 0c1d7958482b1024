/*
 * Gives the base helper a String-keyed ORMLite Dao for UserInfo. initDBHelper stores it and getDao
 * returns it, so the inherited operations act on UserInfo rows.
 */
package com.solrinia.t2333.db;

import com.j256.ormlite.dao.Dao;
import com.solrinia.t2333.bean.UserInfo;

import java.sql.SQLException;

public class UserDBHelper extends BaseDBHelper<UserInfo, String> {
    protected Dao<UserInfo, String> mUserDao;

    UserDBHelper() {
    }

    @Override
    protected void initDBHelper(DatabaseHelper helper) throws SQLException {
        mUserDao = helper.getDao(UserInfo.class);
    }

    @Override
    protected Dao<UserInfo, String> getDao() {
        return mUserDao;
    }

}
