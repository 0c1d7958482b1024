/*
 * Opens the app's SQLite database through ORMLite and defines its schema. onCreate creates one
 * table for each of six entity classes. onUpgrade drops those tables, ignoring any that are
 * missing, and calls onCreate again, so any change of DATABASE_VERSION discards all stored rows.
 */
package com.solrinia.t2333.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.bean.Comment;
import com.solrinia.t2333.bean.Event;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.UserActive;
import com.solrinia.t2333.bean.UserInfo;
import com.solrinia.t2333.bean.UserLikeInfo;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "solrinia_t2333";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 1;
	protected static final String TAG = "DatabaseHelper";

	public DatabaseHelper(Context context) {
		// Always opens the fixed database name with the current schema version.
		super(context, getDBName(), null, DATABASE_VERSION);
	}

	/**
	 * Takes its context from BaseInfoManager instead of a parameter and opens the database named
	 * by the caller.
	 */
	public DatabaseHelper(String dbName) {
		super(BaseInfoManager.getInstance().getContext(), dbName, null, DATABASE_VERSION);
		LogUtils.d(TAG, "dbName = " + dbName);
	}

	private static String getDBName() {
		return DATABASE_NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

		try {
			TableUtils.createTable(connectionSource, UserInfo.class);

			TableUtils.createTable(connectionSource, Post.class);
			
			TableUtils.createTable(connectionSource, UserActive.class);

			TableUtils.createTable(connectionSource, UserLikeInfo.class);
			
			TableUtils.createTable(connectionSource, Event.class);
			
			TableUtils.createTable(connectionSource, Comment.class);

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// drop all tables and create them again

			TableUtils.dropTable(connectionSource, UserInfo.class, true);

			TableUtils.dropTable(connectionSource, Post.class, true);

			TableUtils.dropTable(connectionSource, UserActive.class, true);
			
			TableUtils.dropTable(connectionSource, UserLikeInfo.class, true);

			TableUtils.dropTable(connectionSource, Event.class, true);
			
			TableUtils.dropTable(connectionSource, Comment.class, true);

			// Recreates all tables empty after the drops.
			onCreate(database, connectionSource);

		} catch (SQLException e) {
			Log.e(TAG, "Unable to upgrade database from version " + oldVersion + " to new "
					+ newVersion, e);
		}

	}
}
