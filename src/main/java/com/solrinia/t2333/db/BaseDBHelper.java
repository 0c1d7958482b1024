/*
 * Generic ORMLite data-access base that subclasses bind to one entity type and its DAO.
 * Construction takes the shared DatabaseHelper from OpenHelperManager and calls the subclass's
 * initDBHelper to obtain the DAO, which getDao then returns. The public methods wrap DAO calls,
 * print any SQLException and report failure as false or null. Id-based column updates build on
 * getIdColumnName, so a subclass must override it before using them.
 */
package com.solrinia.t2333.db;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.helper.UnsupportMethodException;
import com.solrinia.t2333.utils.ListUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseDBHelper<E, ID> {

	private DatabaseHelper mDBHelper;

	/**
	 * initDBHelper runs from here, before the subclass's own field initializers. A DAO field that
	 * the subclass assigns in initDBHelper must therefore have no initializer, or that initializer
	 * would overwrite it.
	 */
	protected BaseDBHelper() {
		initDBHelperSuper();
	}

	private void initDBHelperSuper() {
		// Each call takes a usage-counted reference to the shared helper, and release() gives one
		// back.
		mDBHelper = OpenHelperManager.getHelper(BaseInfoManager.getInstance()
				.getContext(), DatabaseHelper.class);
		try {
			initDBHelper(mDBHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected abstract void initDBHelper(DatabaseHelper dbHelper)
			throws SQLException;

	protected abstract Dao<E, ID> getDao();

	/**
	 * Opens a new connection on the writable database and turns off auto-commit, which starts a
	 * transaction that the caller must commit.
	 */
	protected AndroidDatabaseConnection beginTransaction() {
		AndroidDatabaseConnection adc = new AndroidDatabaseConnection(
				mDBHelper.getWritableDatabase(), false);
		adc.setAutoCommit(false);
		return adc;
	}

	void release() {
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Returns true only when at least one row was deleted. An exception also gives false.
	 */
	public final boolean deleteById(ID id) {
		boolean result = false;
		try {
			if (getDao().deleteById(id) > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public E queryById(ID id) {
		E entity = null;
		try {
			entity = getDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	public boolean idExists(ID id) {
		boolean idExists = false;
		try {
			idExists = getDao().idExists(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return idExists;
	}

	/**
	 * Returns true whenever no exception was thrown, whether the row was inserted or updated.
	 */
	public boolean updateOrCreate(E entity) {
		boolean result = false;
		try {
			getDao().createOrUpdate(entity);
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean update(E entity) {
		boolean result = false;
		try {
			if (getDao().update(entity) > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean create(E entity) {
		boolean result = false;
		try {
			if (getDao().create(entity) > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike updateOrCreateList, an empty list is not rejected here: the loop does nothing and the
	 * result is true.
	 */
	public final boolean updateList(List<E> list) {
		return updateOrCreateList(list, true);
	}

	public final boolean updateOrCreateList(List<E> list) {
		// An empty list returns false without opening a transaction.
		return ListUtils.isEmpty(list) ? false : updateOrCreateList(list, false);
	}

	/**
	 * increase or decrease
	 */
	public final boolean changeSize(ID id, String fieldName, boolean increase,
			int count) {
		boolean result = false;
		// Built outside the try, so the exception for a missing id column name reaches the caller
		// instead of becoming false.
		UpdateBuilder<E, ID> updateBuilder = createUpdate4Id(id);
		try {

			// The column name is placed into the SQL text unchanged. For example, fieldName
			// "likes" with increase false and count 2 gives the expression "likes - 2".
			updateBuilder.updateColumnExpression(fieldName, fieldName
					+ (increase ? " + " : " - ") + count);

			if (updateBuilder.update() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public final boolean changeSize(ID id, String fieldName, boolean increase) {
		return changeSize(id, fieldName, increase, 1);
	}

	public final boolean updateColumnValueById(ID id, String columnName,
			Object columnValue) {
		return updateColumnValue(createUpdate4Id(id), columnName, columnValue);
	}

	/**
	 * delete all data without where.
	 */
	public void deleteAllData() {
		// The builder has no where clause, so every row of the entity's table is removed.
		DeleteBuilder<E, ID> deleteBuilder = getDao().deleteBuilder();
		try {
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Results are combined with &=, so one failed item makes the result false while the remaining
	 * items are still processed. The commit always runs afterwards, whatever the item results
	 * were.
	 */
	private boolean updateOrCreateList(List<E> list, boolean isOnlyUpdate) {
		AndroidDatabaseConnection adc = beginTransaction();
		boolean success = true;
		for (E e : list) {
			if (isOnlyUpdate) {
				success &= update(e);
			} else {
				success &= updateOrCreate(e);
			}
		}

		try {
			adc.commit(null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return success;
	}

	public boolean isOpen() {
		return mDBHelper.isOpen();
	}

	protected UpdateBuilder<E, ID> createUpdate4Id(ID id) {
		String idColumnName = getIdColumnName();
		if (idColumnName == null) {
			throw new UnsupportMethodException(
					"Please set the id column name");
		}
		return createUpdate4Id(idColumnName, id);
	}

	/**
	 * Subclasses must return their id column name here. With null, every id-based update throws
	 * UnsupportMethodException.
	 */
	protected String getIdColumnName() {
		return null;
	}

	/**
	 * True only when the update changed at least one row.
	 */
	protected boolean updateColumnValue(UpdateBuilder updateBuilder,
			String key, Object value) {
		boolean result = false;
		try {
			updateBuilder.updateColumnValue(key, value);
			if (updateBuilder.update() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean updateColumnValuesById(ID id,
			Map<String, Object> columnValueMap) {
		return updateColumnValues(createUpdate4Id(id), columnValueMap);
	}

	protected boolean updateColumnValues(UpdateBuilder updateBuilder,
			Map<String, Object> columnValueMap) {
		// Sets every map entry as a column value on the same builder, then runs a single update.
		final Set<Map.Entry<String, Object>> entrySet = columnValueMap.entrySet();

		try {
			for (Map.Entry<String, Object> entry : entrySet) {
				updateBuilder.updateColumnValue(entry.getKey(), entry.getValue());
			}

			return updateBuilder.update() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Limits the update to rows whose id column equals id. A failure while building the where
	 * clause is only printed.
	 */
	private UpdateBuilder<E, ID> createUpdate4Id(String columnIDName, ID id) {
		UpdateBuilder<E, ID> updateBuilder = getDao().updateBuilder();
		try {
			updateBuilder.where().eq(columnIDName, id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return updateBuilder;
	}

	/**
	 * Returns false only if the raw statement throws SQLException.
	 */
	protected boolean executeRaw(Dao dao, String sql) {
		try {
			dao.executeRawNoArgs(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

}
