/*
 * Declares the event queries and updates beyond ORMLite's generic Dao: lookups and deletes by
 * owning plan id, the time-windowed notification and next-schedule queries, and dismiss and snooze
 * updates that return how many rows changed.
 */
package com.syvatro.ezdo.db.dao;

import com.j256.ormlite.dao.Dao;
import com.syvatro.ezdo.model.Event;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;

public interface EventDao extends Dao<Event, Long> {
	public List<Event> queryForUserPlanId(long userPlanId) throws SQLException;

	public List<Event> queryForNotifyEvents(DateTime currentTime) throws SQLException;

	public Event queryForNextSchedule(DateTime currentTime) throws SQLException;

	public int markEventAsDismissed(Event event) throws SQLException;

	public int markEventAsDismissed(long eventId) throws SQLException;

	public int deleteForUserPlanId(long userPlanId) throws SQLException;

	/**
	 * Marks the event as snoozed and moves it to the given time.
	 */
	public int snoozeTo(long eventId, DateTime time) throws SQLException;
}
