/*
 * Reads and changes cached Event rows through an ORMLite Dao, limiting every query, count, update
 * and delete to the signed-in user's current_uid. That limit is added by appendUserClause, except
 * in queryByObj, which adds the same condition itself. getDao returns the Dao that initDBHelper
 * stores. On an SQLException the stack trace is printed and the method returns null or zero, or
 * leaves the rows unchanged.
 */
package com.solrinia.t2333.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.solrinia.t2333.bean.Event;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.ListUtils;

import java.sql.SQLException;
import java.util.List;

public class EventDBHelper extends BaseDBHelper<Event, String> {
	private Dao<Event, String> mEventDao;

	@Override
	protected void initDBHelper(DatabaseHelper helper) throws SQLException {
		mEventDao = helper.getDao(Event.class);
	}

	@Override
	protected Dao<Event, String> getDao() {
		return mEventDao;
	}
	
	public Event queryByObj(String objId, String type){
		QueryBuilder<Event, String> qb = getDao().queryBuilder();
		Event event = null;
		try {
			// Returns the first combo event of the current user for this object id and type, or
			// null when none matches or the query fails.
			qb.where().eq("obj_id", objId).and().eq("obj_type", type).and().eq("current_uid", UserManager.getInstance().getUserId())
					.and().in("op_type", Event.OP_TYPE_COMMENT_NEW, Event.OP_TYPE_LIKE_NEW);
			event = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return event;
	}
	
	/**
	 * The created_at bound is strict, so passing the created_at of the oldest event returned gives
	 * the next older page. Rows with exactly that timestamp are left out. If the query fails, the
	 * result is null.
	 */
	public List<Event> listEvents(long createDate, int nmax){
		QueryBuilder<Event, String> qb = getDao().queryBuilder();
		List<Event> events = null;
		try {
			Where<Event, String> where = qb.where();
			appendUserClause(where);
			// A createDate of zero or less means no upper bound. Otherwise only events created
			// before it are listed, newest first, at most nmax.
			if(createDate > 0)
				where.and().lt("created_at", createDate);
			qb.limit(nmax).orderBy("created_at", false);
			events = qb.query();
			// onParseComplete runs on each loaded row before the list is returned. A null or empty
			// result skips the loop.
			if(!ListUtils.isEmpty(events)){
				for(Event e: events)
					e.onParseComplete();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return events;
	}
	
	public long getUnreadCount(){
		long count = 0;
		QueryBuilder<Event, String> qb = getDao().queryBuilder();
		try {
			Where<Event, String> where = qb.where();
			where.eq("is_read", false).and();
			appendUserClause(where);
			count = qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Uses a single UPDATE, and the is_read = false filter keeps rows that are already read from
	 * being rewritten.
	 */
	public void setAllReaded(){
		UpdateBuilder<Event, String> ub = getDao().updateBuilder();
		try {
			ub.updateColumnValue("is_read", true);
			Where<Event,String> where = ub.where();
			where.eq("is_read", false).and();
			appendUserClause(where);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only the current user's events, so rows stored for other user ids stay.
	 */
	@Override
	public void deleteAllData() {
		DeleteBuilder<Event, String> db = getDao().deleteBuilder();
		try {
			Where<Event, String> where = db.where(); 
			appendUserClause(where);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the Where that eq gives back, so callers can keep chaining onto it.
	 */
	private Where appendUserClause(Where where) throws SQLException{
		return where.eq("current_uid", UserManager.getInstance().getUserId());
	}

}
