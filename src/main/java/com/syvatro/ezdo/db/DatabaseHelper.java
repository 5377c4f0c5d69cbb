/*
 * Opens the app's main SQLite database, ezdo.db at schema version 7, through ORMLite, and hands
 * out the Plan and Event DAOs built on it. Callers get the shared instance with getHelper and
 * should pair each call with releaseHelper. OpenHelperManager counts those references and closes
 * the helper when the count returns to zero. The static block registers the Period persister, so
 * Period fields can be mapped before any table or DAO work. Any change to the schema version drops
 * both tables and recreates them, so stored plans and events do not survive an upgrade.
 */
package com.syvatro.ezdo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.syvatro.ezdo.db.dao.EventDao;
import com.syvatro.ezdo.db.dao.PlanDao;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.util.Log;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getName();
	
	private static final String DATABASE_NAME = "ezdo.db";

	private EventDao mEventDao;
	private PlanDao mPlanDao;

	static {
		DataPersisterManager.registerDataPersisters(PeriodPersister.getInstance());
	}
	
	public DatabaseHelper(Context context) {
		// Raising the 7 makes existing installs run onUpgrade, which discards every stored row.
		super(context, DATABASE_NAME, null, 7);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		Log.i(TAG, "onCreate");
		try {
			Log.i(TAG, "Create table plan");
			Log.i(TAG, "getting version" + db.getVersion());
			TableUtils.createTable(connectionSource, Plan.class);
			TableUtils.createTable(connectionSource, Event.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			// Rethrown unchecked because onCreate cannot declare SQLException; opening the
			// database then fails instead of going on with missing tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			Log.i(TAG, "onUpgrade");
			TableUtils.dropTable(connectionSource, Plan.class, true);
			TableUtils.dropTable(connectionSource, Event.class, true);

			// after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Close the database connections.
	 */
	@Override
	public void close() {
		super.close();
	}

	public PlanDao getPlanDao() throws SQLException {
		if (mPlanDao == null) {
			mPlanDao = getDao(Plan.class);
		}
		return mPlanDao;
	}

	public EventDao getEventDao() throws SQLException {
		if (mEventDao == null) {
			mEventDao = getDao(Event.class);
		}
		return mEventDao;
	}

	public static DatabaseHelper getHelper(Context context) {
		Log.i(TAG, "getHelper");
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public static void releaseHelper() {
		Log.i(TAG, "releaseHelper");
		OpenHelperManager.releaseHelper();
	}
}
