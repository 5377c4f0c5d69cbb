/*
 * Keeps a second ORMLite database, ezdoFeatured.db, in its own file. It has the same Plan and
 * Event tables, schema version 7 and drop-and-recreate upgrade as the main helper. Unlike that
 * helper, it bypasses OpenHelperManager and holds one static instance itself. getHelper builds
 * that instance on first use, and releaseHelper closes and forgets it, so the next getHelper opens
 * a fresh one. DAOs are created lazily for each instance and cached until that instance is
 * dropped.
 */
package com.syvatro.ezdo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.syvatro.ezdo.db.dao.EventDao;
import com.syvatro.ezdo.db.dao.PlanDao;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;

import java.sql.SQLException;

public class FeaturedDatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String TAG = FeaturedDatabaseHelper.class.getName();
	
	private static final String DATABASE_NAME = "ezdoFeatured.db";
	
	/**
	 * Null until the first getHelper call, and null again after releaseHelper.
	 */
	private static FeaturedDatabaseHelper helper = null;

	private EventDao mEventDao;
	private PlanDao mPlanDao;
	
	static {
		// Registers the same singleton persister as the main helper, so Period mapping is
		// available whichever helper class loads first.
		DataPersisterManager.registerDataPersisters(PeriodPersister.getInstance());
	}

	public FeaturedDatabaseHelper(Context context) {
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

	/**
	 * The context is used only by the call that constructs the instance; later calls return the
	 * existing helper whatever context they pass.
	 */
	public static FeaturedDatabaseHelper getHelper(Context context) {
		Log.i(TAG, "getFeaturedHelper");
		
		
		if( helper == null )
		{
			helper = new FeaturedDatabaseHelper(context);
		}
		
		return helper;
	}

	/**
	 * Closes this file's own instance; OpenHelperManager's count belongs to DatabaseHelper.
	 */
	public static void releaseHelper() {
		Log.i(TAG, "releaseHelper");
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

}
