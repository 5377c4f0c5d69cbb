/*
 * Extends the generic Plan DAO with one update that records a plan's calendar sync.
 */
package com.syvatro.ezdo.db.dao;

import com.j256.ormlite.dao.Dao;
import com.syvatro.ezdo.model.Plan;

import java.sql.SQLException;

public interface PlanDao extends Dao<Plan, Long> {
	public int markPlanAsSyncedToCalendar(long uPlanId, long calId) throws SQLException;
}
