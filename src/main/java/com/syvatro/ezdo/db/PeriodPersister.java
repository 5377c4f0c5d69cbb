/*
 * Lets ORMLite store Joda Period fields in a LONG column holding milliseconds, and converts back
 * on read with the Period(long) constructor. On write, a period of 1 hour 30 minutes becomes its
 * standard duration, 5400000, and reading that value gives back an hour-and-minute period. Both
 * database helpers register the one shared instance from getInstance.
 */
package com.syvatro.ezdo.db;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDateType;
import com.j256.ormlite.support.DatabaseResults;
import com.syvatro.ezdo.util.Log;

import java.sql.SQLException;

import org.joda.time.Period;

public class PeriodPersister extends BaseDateType {
	private static PeriodPersister mInstance;

	protected PeriodPersister() {
		super(SqlType.LONG, new Class[] { Period.class });
	}
	
	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
		try {
			// A non-numeric default throws NumberFormatException, which is an
			// IllegalArgumentException, and is reported as SQLException.
			long mills = Long.parseLong(defaultStr);
			return new Period(mills);
		} catch (IllegalArgumentException e) {
			throw new SQLException("Can't parse default value", e);
		}
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
		return results.getLong(columnPos);
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
		long duration = (Long) sqlArg;
		return new Period(duration);
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
		long value;
		try {
			if (javaObject instanceof Period) {
				value = ((Period) javaObject).toStandardDuration().getMillis();
			} else {
				return null;
			}
			return value;
		} catch (IllegalArgumentException | UnsupportedOperationException e) {
			Log.w(getClass().getName(), "cant save", e);
		}
		return null;
	}

	public static PeriodPersister getInstance() {
		if (mInstance == null) {
			mInstance = new PeriodPersister();
		}
		return mInstance;
	}
}
