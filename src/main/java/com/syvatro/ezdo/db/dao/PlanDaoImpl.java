/*
 * Implements PlanDao on ORMLite's BaseDaoImpl, adding a single update for calendar sync status.
 */
package com.syvatro.ezdo.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.syvatro.ezdo.model.Plan;

import java.sql.SQLException;

public class PlanDaoImpl extends BaseDaoImpl<Plan, Long> implements PlanDao {
	public static final String COLUMN_SYNCED_TO_CALENDAR = "syncedToC";
	public static final String COLUMN_SYNCED_TO_CALENDAR_ID = "syncedToC_id";

	public PlanDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Plan.class);
	}

	/**
	 * Sets the synced flag and stores calId on the plan row whose id is uPlanId, in one UPDATE;
	 * returns 0 when no row has that id.
	 */
	@Override
	public int markPlanAsSyncedToCalendar(long uPlanId, long calId) throws SQLException {
		UpdateBuilder<Plan, Long> updateBuilder = updateBuilder();

		updateBuilder.updateColumnValue(COLUMN_SYNCED_TO_CALENDAR, true);
		updateBuilder.updateColumnValue(COLUMN_SYNCED_TO_CALENDAR_ID, calId);
		updateBuilder.where().idEq(uPlanId);

		return updateBuilder.update();
	}
}
