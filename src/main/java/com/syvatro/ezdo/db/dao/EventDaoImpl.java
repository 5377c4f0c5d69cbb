/*
 * Runs the Event queries and updates declared by EventDao through ORMLite builders over this DAO's
 * connection. Both scheduling queries filter for plans that are not finished, have a start date
 * and are not stopped. Each joins that filter to an Event filter on SnoozedTo, so only events of
 * active plans come back. The column constants are matched as plain strings, so a renamed model
 * column fails only when a query runs.
 */
package com.syvatro.ezdo.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EventDaoImpl extends BaseDaoImpl<Event, Long> implements EventDao {
	private final String TAG = getClass().getName();

	public static final String COLUMN_IS_FINISHED = "IsFinished";
	public static final String COLUMN_DISMISSED = "IsDismissed";
	public static final String COLUMN_IS_STOPPED = "IsStopped";
	public static final String COLUMN_START_DATE = "StartDate";
	public static final String COLUMN_SNOOZED_TO = "SnoozedTo";
	public static final String COLUMN_WAS_SNOOZED = "WasSnoozed";

	public static final String COLUMN_USERS_PLAN_ID = "UsersPlanId";

	/**
	 * Width in minutes of the look-back window used by queryForNotifyEvents.
	 */
	public static final int DONT_SHOW_BEFORE_MINUTES = 15;

	public EventDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Event.class);
	}

	public List<Event> queryForUserPlanId(long userPlanId) throws SQLException {
		return queryForEq(COLUMN_USERS_PLAN_ID, userPlanId);
	}

	public List<Event> queryForNotifyEvents(DateTime currentTime) throws SQLException {
		// With currentTime at 10:00 the window runs from 09:45 to 10:00 inclusive. An event
		// snoozed to 09:40 is no longer returned, and one at 10:05 is not yet returned.
		DateTime dontShowIfEndBefore = currentTime;
		DateTime dontShowIfBegin = currentTime.minusMinutes(DONT_SHOW_BEFORE_MINUTES);

		// Parent plans come from this DAO's own database, the one that holds its events.
		PlanDao planDao = DaoManager.createDao(getConnectionSource(), Plan.class);

		QueryBuilder<Plan, Long> planQueryBuilder = planDao.queryBuilder();
		planQueryBuilder.where()//
				.eq(COLUMN_IS_FINISHED, false).and()//
				.isNotNull(COLUMN_START_DATE).and()//
				.eq(COLUMN_IS_STOPPED,false);

		QueryBuilder<Event, Long> eventQueryBuilder = queryBuilder();
		// Descending order puts the most recently due event first.
		eventQueryBuilder.orderBy(COLUMN_SNOOZED_TO, false).where()//
				.eq(COLUMN_DISMISSED, false).and()//
				.eq(COLUMN_IS_FINISHED, false).and()//
				.le(COLUMN_SNOOZED_TO, dontShowIfEndBefore).and()//
				.ge(COLUMN_SNOOZED_TO, dontShowIfBegin);

		List<Event> events = eventQueryBuilder.join(planQueryBuilder).query();

		List<Event> res = new ArrayList<Event>();

		// attach the parent plan to each event and skip events that have already ended
		for (Event e : events) {

			// One extra query for each event loads its plan, because the join filters rows but
			// does not fill in the parent plan.
			Plan parent = planDao.queryForId(e.getUsersPlanId());
			e.setParentPlan(parent);
			// This check uses the wall clock, not currentTime, so an event whose end time has
			// passed is dropped even when its SnoozedTo falls inside the window.
			if (DateTime.now().isAfter(e.getEndTime())) {
				continue;
			}

			res.add(e);
		}
		return res;
	}

	@Override
	public int deleteForUserPlanId(long userPlanId) throws SQLException {
		DeleteBuilder<Event, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq(COLUMN_USERS_PLAN_ID, userPlanId);
		return deleteBuilder.delete();
	}

	@Override
	public Event queryForNextSchedule(DateTime currentTime) throws SQLException {
		DateTime dontShowIfBegin = currentTime;

		// Parent plans come from this DAO's own database, the one that holds its events.
		PlanDao planDao = DaoManager.createDao(getConnectionSource(), Plan.class);

		QueryBuilder<Plan, Long> planQueryBuilder = planDao.queryBuilder();
		planQueryBuilder.where()//
				.eq(COLUMN_IS_FINISHED, false).and()//
				.isNotNull(COLUMN_START_DATE).and()//
				.eq(COLUMN_IS_STOPPED, false);

		QueryBuilder<Event, Long> eventQueryBuilder = queryBuilder();
		// Ascending order with limit 1 picks the earliest event strictly after currentTime;
		// queryForFirst returns null when none qualifies.
		eventQueryBuilder.limit(1L).orderBy(COLUMN_SNOOZED_TO, true).where()//
				.eq(COLUMN_DISMISSED, false).and()//
				.eq(COLUMN_IS_FINISHED, false).and()//
				.gt(COLUMN_SNOOZED_TO, dontShowIfBegin);

		return eventQueryBuilder.join(planQueryBuilder).queryForFirst();
	}

	@Override
	public int markEventAsDismissed(Event event) throws SQLException {
		int res = 0;
		// A null event changes nothing and returns 0. Otherwise the in-memory flag is set too, so
		// the caller's object matches the updated row.
		if (event != null) {
			event.setDismissed(true);
			res = markEventAsDismissed(event.getUsersEventId());

		} else {
			Log.e(TAG, "Tied update null event");
		}
		return res;
	}

	@Override
	public int markEventAsDismissed(long eventId) throws SQLException {
		UpdateBuilder<Event, Long> updateBuilder = updateBuilder();

		updateBuilder.updateColumnValue(
				EventDaoImpl.COLUMN_DISMISSED, true).where().idEq(eventId);

		return updateBuilder.update();
	}

	@Override
	public int snoozeTo(long eventId, DateTime snoozedTime) throws SQLException {
		UpdateBuilder<Event, Long> updateBuilder = updateBuilder();

		updateBuilder.updateColumnValue(COLUMN_WAS_SNOOZED, true);
		updateBuilder.updateColumnValue(COLUMN_SNOOZED_TO, snoozedTime);
		updateBuilder.where().idEq(eventId);

		return updateBuilder.update();
	}
}
