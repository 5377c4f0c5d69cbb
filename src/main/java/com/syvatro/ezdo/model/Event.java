/*
 * Models one scheduled event as a row of the events table, a Gson-mapped object and an Android
 * Parcelable at once. Raw timestamps become a start time through getStartDateChecked, which
 * getEndTime, the text formatters, compareTo and getState all build on, so that one interpretation
 * drives every displayed time, ordering and state. getState combines the finished, dismissed and
 * snoozed flags, the fixed date and the current clock into one State. setParentPlan keeps the
 * attached Plan and UsersPlanId in step. writeToParcel and the Parcel constructor must handle
 * fields in exactly the same order.
 */
package com.syvatro.ezdo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.syvatro.ezdo.db.dao.EventDaoImpl;
import com.syvatro.ezdo.util.Log;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

@DatabaseTable(tableName = "events", daoClass = EventDaoImpl.class)
public class Event implements Parcelable, Comparable<Event> {

    public static final String TAG = Event.class.getName();

    /**
     * Android looks up this field to rebuild events from a Parcel; createFromParcel delegates to
     * the private Parcel constructor, which reads back what writeToParcel wrote.
     */
    public static Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    /**
     * Long-form text for getHumanizedDuration. Only the days, hours and minutes fields are
     * printed, so weeks or seconds held in the Period are left out. With the builder's default
     * zero handling, zero fields are skipped unless all are zero, so a period of 1 hour 30 minutes
     * prints its hour and minute parts but no days.
     */
    private static final PeriodFormatter formatter = new PeriodFormatterBuilder()
            .appendDays()
            .appendSuffix(" day", " days")
            .appendHours()
            .appendSuffix(" hour", " hours")
            .appendMinutes()
            .appendSuffix(" minute", " minutes")
            .toFormatter();
    /**
     * Same fields as formatter with shorter hour and minute suffixes, used by
     * getHumanizedDurationShort.
     */
    private static final PeriodFormatter formatterShort = new PeriodFormatterBuilder()
            .appendDays()
            .appendSuffix(" day", " days")
            .appendHours()
            .appendSuffix(" h", " hs")
            .appendMinutes()
            .appendSuffix(" min", " mins")
            .toFormatter();
    /**
     * Start-time pattern for getEventDateFormatted: short weekday in the default locale, two-digit
     * month, day and year, then 24-hour time, giving text shaped like "Mon - MM/dd/yy - 09:05".
     * The 2050 pivot only affects parsing two-digit years; printing writes the last two digits of
     * the year.
     */
    private static final DateTimeFormatter mDateTimeFormatter = new DateTimeFormatterBuilder()
            .appendDayOfWeekShortText()
            .appendLiteral(" - ")
            .appendMonthOfYear(2)
            .appendLiteral('/')
            .appendDayOfMonth(2)
            .appendLiteral('/')
            .appendTwoDigitYear(2050)
            .appendLiteral(" - ")
            .appendHourOfDay(2)
            .appendLiteral(':')
            .appendMinuteOfHour(2)
            .toFormatter();
    /**
     * Stored and compared, but not the primary key; UsersEventId is.
     */
    @DatabaseField
    long EventId;
    @DatabaseField(width = 100)
    String Name;
    /**
     * Column name and JSON key are both pinned to IsFinished, so renaming the Java field leaves
     * storage and JSON unchanged, while editing the annotation values does not.
     */
    @DatabaseField(columnName = "IsFinished")
    @SerializedName("IsFinished")
    boolean mFinished;
    /**
     * Column name and JSON key pinned to IsRemoved, as for mFinished.
     */
    @DatabaseField(columnName = "IsRemoved")
    @SerializedName("IsRemoved")
    boolean mRemoved;
    @DatabaseField
    long PlanId;
    @DatabaseField(width = 100)
    String ShortDescr;
    @DatabaseField
    String LongDescr;

    @DatabaseField
    int Weeks;

    @DatabaseField
    int Days;
    @DatabaseField
    Period Time;
    /**
     * Only whether this is null matters to the time logic: it chooses how getStartDateChecked
     * reads StartDate and lets getState mark the event Declined once its end has passed, ahead of
     * the dismissed and snoozed checks.
     */
    @DatabaseField
    DateTime FixedDate;
    @DatabaseField
    DateTime StartDate;
    @DatabaseField
    DateTime FinishedDate;

    /**
     * Added to the checked start to get the end time; the humanized getters format it directly, so
     * they need it to be set.
     */
    @DatabaseField
    @SerializedName("Duration")
    Period duration;

    @DatabaseField(width = 100)
    String AbsoluteLogoUri;
    @DatabaseField(width = 100)
    String AbsolutePictureUri;
    @DatabaseField(width = 100)
    String UserComment;
    @DatabaseField(width = 100)
    String VideoId;
    @DatabaseField
    int CommentsCount;
    @DatabaseField
    long UserId;
    // stored through the parentPlan foreign column
    long UsersPlanId;
    /**
     * Primary key of the events table, so each stored event needs its own value.
     */
    @DatabaseField(id = true, unique = true)
    long UsersEventId;
    /**
     * Column name and JSON key IsDismissed; getState checks this before the snoozed flag.
     */
    @SerializedName("IsDismissed")
    @DatabaseField(columnName = "IsDismissed")
    private boolean mDismissed;

    /**
     * With useGetSet, ORMLite reads this column through getSnoozedTo, so an event saved with no
     * snooze time stores its checked start time here instead of null.
     */
    @DatabaseField(useGetSet = true)
    private DateTime SnoozedTo;

    /**
     * getState reports Snoozed from this flag, not from SnoozedTo.
     */
    @DatabaseField(columnName = "WasSnoozed")
    private boolean snoozed;

    /**
     * Foreign reference stored in the UsersPlanId column. ORMLite reads it through getParentPlan,
     * so an event with no attached Plan still hands over a non-null Plan built from the
     * UsersPlanId field.
     */
    @DatabaseField(columnName = "UsersPlanId", useGetSet = true, foreign = true, canBeNull = false)
    private Plan parentPlan;
    /**
     * Held only in memory: it has no column, is not parcelled, and is ignored by equals and
     * hashCode.
     */
    long[] ParentIds;
    @DatabaseField
    long CalendarEventId;

    public Event() {
    }

    public State getState() {
        final State state;
        // A UsersPlanId of zero marks an event with no plan link; this check comes first, so such
        // an event reads as Default even when finished.
        if (getUsersPlanId() == 0) {
            state = State.Default;
        } else if (isFinished()) {
            state = State.Done;
        } else {

            DateTime startTime = getStartDateChecked();
            // Short-circuiting means getEndTime is reached only with a non-null start, so it
            // cannot return null here; for fixed-date events being past the end wins over
            // dismissed and snoozed.
            if (startTime != null && hasFixedDate() && DateTime.now().isAfter(getEndTime()))
                state = State.Declined;
            else {

                DateTime startDateTime;
                startDateTime = getStartDateChecked();
                // A dismissed event reads as Dismissed until its start passes, then as Declined;
                // with no start it stays Dismissed.
                if (isDismissed()) {
                    if (startDateTime != null && startDateTime.isBeforeNow())
                        state = State.Declined;
                    else
                        state = State.Dismissed;
                } else if (wasSnoozed()) {
                    state = State.Snoozed;
                } else if (startDateTime != null && DateTime.now().isAfter(getEndTime())
                        && !getParentPlan().isStopped())
                    state = State.Declined;
                else if (startDateTime != null && startDateTime.isBeforeNow()) {
                    // Reached when the start has passed and either the end has not, or the end has
                    // passed while the parent plan is stopped; getParentPlan never returns null,
                    // so the stopped check runs on a placeholder plan when none is attached.
                    // Anything left, such as an undismissed, unsnoozed event with no start, falls
                    // to InFuture.
                    state = State.Ready;
                } else
                    state = State.InFuture;
            }
        }
        return state;
    }

    /**
     * Falls back to the checked start when no snooze time is set, so both callers and ORMLite get
     * null only when the start is missing too.
     */
    public DateTime getSnoozedTo() {
        return SnoozedTo == null ? getStartDateChecked() : SnoozedTo;
    }

    /**
     * With no plan attached, each call builds a new placeholder Plan that carries only
     * UsersPlanId, so changes made to it are not kept on this event.
     */
    public Plan getParentPlan() {
        if (this.parentPlan == null) {
            Plan fakePlan = new Plan();
            fakePlan.setUsersPlanId(UsersPlanId);
            return fakePlan;
        }

        return this.parentPlan;
    }

    /**
     * Keeps UsersPlanId in step with the attached plan; passing null detaches the plan but keeps
     * the old UsersPlanId, which getParentPlan then uses for its placeholder.
     */
    public void setParentPlan(Plan parentPlan) {
        this.parentPlan = parentPlan;
        if (parentPlan != null)
            setUsersPlanId(parentPlan.getUsersPlanId());
    }


    public void setSnoozedTo(DateTime snoozedTo) {
        SnoozedTo = snoozedTo;
    }

    public void setEventId(long eventId) {
        EventId = eventId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setFinished(boolean finished) {
        mFinished = finished;
    }


    public void setRemoved(boolean removed) {
        mRemoved = removed;
    }

    public void setPlanId(long planId) {
        PlanId = planId;
    }

    public void setShortDescr(String shortDescr) {
        ShortDescr = shortDescr;
    }

    public void setLongDescr(String longDescr) {
        LongDescr = longDescr;
    }


    public void setWeeks(int weeks) {
        Weeks = weeks;
    }

    public void setDays(int days) {
        Days = days;
    }

    public void setTime(Period time) {
        Time = time;
    }

    public void setFixedDate(DateTime fixedDate) {
        FixedDate = fixedDate;
    }

    public void setStartDate(DateTime startDate) {
        StartDate = startDate;
    }

    public void setFinishedDate(DateTime finishedDate) {
        FinishedDate = finishedDate;
    }

    public void setDuration(Period duration) {
        this.duration = duration;
    }

    public void setAbsoluteLogoUri(String absoluteLogoUri) {
        AbsoluteLogoUri = absoluteLogoUri;
    }

    public void setAbsolutePictureUri(String absolutePictureUri) {
        AbsolutePictureUri = absolutePictureUri;
    }

    public void setCommentsCount(int commentsCount) {
        CommentsCount = commentsCount;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setUsersPlanId(long usersPlanId) {
        UsersPlanId = usersPlanId;
    }

    public void setUsersEventId(long usersEventId) {
        UsersEventId = usersEventId;
    }

    public boolean isDismissed() {
        return mDismissed;
    }

    public void setDismissed(boolean dismissed) {
        mDismissed = dismissed;
    }

    public long getUsersEventId() {
        return UsersEventId;
    }

    public String getName() {
        return Name;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public boolean isRemoved() {
        return mRemoved;
    }

    public long getPlanId() {
        return PlanId;
    }

    public String getShortDescr() {
        return ShortDescr;
    }

    public String getLongDescr() {
        return LongDescr;
    }

    public int getWeeks() {
        return Weeks;
    }

    public int getDays() {
        return Days;
    }

    public Period getTime() {
        return Time;
    }

    public Period getDuration() {
        return duration;
    }

    /**
     * Needs a duration to be set; formats it with the long-form day, hour and minute suffixes.
     */
    public String getHumanizedDuration() {
        return getDuration().toString(formatter);
    }

    public String getHumanizedDurationShort() {
        return getDuration().toString(formatterShort);
    }

    /**
     * The end is the checked start plus the duration, e.g. a 09:00 start with a 1 hour 30 minute
     * duration ends at 10:30. With no start the result is null, so getState checks the start
     * before calling this.
     */
    public DateTime getEndTime() {
        final DateTime startTime;
        final Period aDuration;

        startTime = getStartDateChecked();
        aDuration = getDuration();


        return startTime != null ? startTime.plus(aDuration) : null;
    }

    public String getAbsoluteLogoUri() {
        return AbsoluteLogoUri;
    }

    public String getAbsolutePictureUri() {
        return AbsolutePictureUri;
    }

    public int getCommentsCount() {
        return CommentsCount;
    }

    public DateTime getFixedDate() {
        return FixedDate;
    }

    public long getEventId() {
        return EventId;
    }

    public DateTime getStartDate() {
        return StartDate;
    }

    /**
     * Events with a fixed date use StartDate unchanged. Others keep the wall-clock time as it
     * reads in UTC but move it into the device zone: a StartDate of 09:00 UTC becomes 09:00 local,
     * so on a device at UTC+2 the instant moves two hours earlier. States, ordering and every
     * displayed time go through this method.
     */
    public DateTime getStartDateChecked() {

        final DateTime startTime;

        if (hasFixedDate()) {
            startTime = getStartDate();
        } else {
            DateTime startDateTime = getStartDate();
            startTime = startDateTime != null ? startDateTime.withZone(DateTimeZone.UTC).withZoneRetainFields(DateTimeZone.getDefault()) : null;
        }

        return startTime;
    }

    /**
     * Returns an empty string rather than null when there is no start.
     */
    public String getStartDateTime() {
        final DateTime startTime = getStartDateChecked();

        Log.d(TAG, "Start date is " + startTime);
        return startTime != null ? getEventDateFormatted(startTime, getDuration()) :
                "";
    }

    /**
     * Joins the weekday/date/start pattern with the end's hour and minute, e.g. a 09:05 start with
     * a 1 hour duration gives "Mon - MM/dd/yy - 09:05-10:05".
     */
    private static String getEventDateFormatted(DateTime aStartDateTime, Period aDuration) {

        DateTime endTime = aStartDateTime.plus(aDuration);
        return aStartDateTime.toString(mDateTimeFormatter) + "-" + endTime.toString("HH:mm");
    }

    /**
     * Needs a start date, since unlike getStartDateTime it does not check for null; gives text
     * such as "09:05 - 10:05".
     */
    public String getEventTimeFormatted() {
        final DateTime startTime = getStartDateChecked();
        final DateTime endTime = getEndTime();

        return startTime.toString("HH:mm") + " - " + endTime.toString("HH:mm");
    }


    public boolean hasFixedDate() {
        return getFixedDate() != null;
    }

    public DateTime getFinishedDate() {
        return FinishedDate;
    }

    public long getUserId() {
        return UserId;
    }

    public long getUsersPlanId() {
        return UsersPlanId;
    }

    public boolean wasSnoozed() {
        return snoozed;
    }

    public void setSnoozed(boolean snoozed) {
        this.snoozed = snoozed;
    }

    public String getUserComment() {
        return UserComment;
    }

    public void setUserComment(String userComment) {
        UserComment = userComment;
    }

    public String getVideoId() {
        return VideoId;
    }

    public void setVideoId(String videoId) {
        VideoId = videoId;
    }

    public long getCalendarEventId() {
        return CalendarEventId;
    }

    public void setCalendarEventId(long calendarEventId) {
        CalendarEventId = calendarEventId;
    }

    public long[] getParentIds() {
        return ParentIds;
    }

    public void setParentIds(long[] parentIds) {
        ParentIds = parentIds;
    }

    /**
     * Calls getState, so the printed state depends on the current clock and may build a
     * placeholder Plan through getParentPlan.
     */
    @Override
    public String toString() {
        return "Event{" +
                "state=" + getState() +
                ", EventId=" + EventId +
                ", Name='" + Name + '\'' +
                ", PlanId=" + PlanId +
                ", UserId=" + UserId +
                ", UsersPlanId=" + UsersPlanId +
                ", UsersEventId=" + UsersEventId +
                ", CalendarEventId=" + CalendarEventId +
                '}';
    }

    /**
     * An event without a start date orders before an event with one; two without are equal.
     */
    @Override
    public int compareTo(Event another) {
        // Orders by checked start time only, so two different events starting at the same moment
        // compare as 0.
        DateTime start = getStartDateChecked();
        DateTime anotherStart = another.getStartDateChecked();
        return start != null ?
                (anotherStart != null ? start.compareTo(anotherStart) : 1) : (anotherStart != null ? -1 : 0);
    }

    /**
     * Compares every stored field plus the attached parentPlan, but not ParentIds. Fields are read
     * directly, so a null SnoozedTo or parentPlan does not equal the fallback values their getters
     * return. Joda DateTime equality also requires the same zone, so the same instant held in two
     * zones counts as unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;

        Event event = (Event) o;

        if (CalendarEventId != event.CalendarEventId) return false;
        if (CommentsCount != event.CommentsCount) return false;
        if (Days != event.Days) return false;
        if (EventId != event.EventId) return false;
        if (PlanId != event.PlanId) return false;
        if (UserId != event.UserId) return false;
        if (UsersEventId != event.UsersEventId) return false;
        if (UsersPlanId != event.UsersPlanId) return false;
        if (Weeks != event.Weeks) return false;
        if (mDismissed != event.mDismissed) return false;
        if (mFinished != event.mFinished) return false;
        if (mRemoved != event.mRemoved) return false;
        if (snoozed != event.snoozed) return false;
        if (AbsoluteLogoUri != null ? !AbsoluteLogoUri.equals(event.AbsoluteLogoUri) : event.AbsoluteLogoUri != null)
            return false;
        if (AbsolutePictureUri != null ? !AbsolutePictureUri.equals(event.AbsolutePictureUri) : event.AbsolutePictureUri != null)
            return false;
        if (FinishedDate != null ? !FinishedDate.equals(event.FinishedDate) : event.FinishedDate != null)
            return false;
        if (FixedDate != null ? !FixedDate.equals(event.FixedDate) : event.FixedDate != null)
            return false;
        if (LongDescr != null ? !LongDescr.equals(event.LongDescr) : event.LongDescr != null)
            return false;
        if (Name != null ? !Name.equals(event.Name) : event.Name != null) return false;
        if (ShortDescr != null ? !ShortDescr.equals(event.ShortDescr) : event.ShortDescr != null)
            return false;
        if (SnoozedTo != null ? !SnoozedTo.equals(event.SnoozedTo) : event.SnoozedTo != null)
            return false;
        if (StartDate != null ? !StartDate.equals(event.StartDate) : event.StartDate != null)
            return false;
        if (Time != null ? !Time.equals(event.Time) : event.Time != null) return false;
        if (UserComment != null ? !UserComment.equals(event.UserComment) : event.UserComment != null)
            return false;
        if (VideoId != null ? !VideoId.equals(event.VideoId) : event.VideoId != null)
            return false;
        if (duration != null ? !duration.equals(event.duration) : event.duration != null)
            return false;
        if (parentPlan != null ? !parentPlan.equals(event.parentPlan) : event.parentPlan != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR with its upper half, e.g. (1L << 32) + 5 gives 5 ^ 1
        // = 4. It covers the same fields as equals, so equal events get equal hashes.
        int result = (int) (EventId ^ (EventId >>> 32));
        result = 31 * result + (Name != null ? Name.hashCode() : 0);
        result = 31 * result + (mFinished ? 1 : 0);
        result = 31 * result + (mRemoved ? 1 : 0);
        result = 31 * result + (int) (PlanId ^ (PlanId >>> 32));
        result = 31 * result + (ShortDescr != null ? ShortDescr.hashCode() : 0);
        result = 31 * result + (LongDescr != null ? LongDescr.hashCode() : 0);
        result = 31 * result + Weeks;
        result = 31 * result + Days;
        result = 31 * result + (Time != null ? Time.hashCode() : 0);
        result = 31 * result + (FixedDate != null ? FixedDate.hashCode() : 0);
        result = 31 * result + (StartDate != null ? StartDate.hashCode() : 0);
        result = 31 * result + (FinishedDate != null ? FinishedDate.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (AbsoluteLogoUri != null ? AbsoluteLogoUri.hashCode() : 0);
        result = 31 * result + (AbsolutePictureUri != null ? AbsolutePictureUri.hashCode() : 0);
        result = 31 * result + (UserComment != null ? UserComment.hashCode() : 0);
        result = 31 * result + (VideoId != null ? VideoId.hashCode() : 0);
        result = 31 * result + CommentsCount;
        result = 31 * result + (int) (UserId ^ (UserId >>> 32));
        result = 31 * result + (int) (UsersPlanId ^ (UsersPlanId >>> 32));
        result = 31 * result + (int) (UsersEventId ^ (UsersEventId >>> 32));
        result = 31 * result + (mDismissed ? 1 : 0);
        result = 31 * result + (SnoozedTo != null ? SnoozedTo.hashCode() : 0);
        result = 31 * result + (snoozed ? 1 : 0);
        result = 31 * result + (parentPlan != null ? parentPlan.hashCode() : 0);
        result = 31 * result + (int) (CalendarEventId ^ (CalendarEventId >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one; adding or
     * moving a field in one method without the other shifts every later read. Joda values go
     * through Java serialization, booleans go as single bytes, and ParentIds is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.EventId);
        dest.writeString(this.Name);
        dest.writeByte(mFinished ? (byte) 1 : (byte) 0);
        dest.writeByte(mRemoved ? (byte) 1 : (byte) 0);
        dest.writeLong(this.PlanId);
        dest.writeString(this.ShortDescr);
        dest.writeString(this.LongDescr);
        dest.writeInt(this.Weeks);
        dest.writeInt(this.Days);
        dest.writeSerializable(this.Time);
        dest.writeSerializable(this.FixedDate);
        dest.writeSerializable(this.StartDate);
        dest.writeSerializable(this.FinishedDate);
        dest.writeSerializable(this.duration);
        dest.writeString(this.AbsoluteLogoUri);
        dest.writeString(this.AbsolutePictureUri);
        dest.writeString(this.UserComment);
        dest.writeString(this.VideoId);
        dest.writeInt(this.CommentsCount);
        dest.writeLong(this.UserId);
        dest.writeLong(this.UsersPlanId);
        dest.writeLong(this.UsersEventId);
        dest.writeByte(mDismissed ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.SnoozedTo);
        dest.writeByte(snoozed ? (byte) 1 : (byte) 0);
        // Plan must be Parcelable here; a null plan is written as null and read back as null.
        dest.writeParcelable(this.parentPlan, flags);
        dest.writeLong(this.CalendarEventId);
    }

    /**
     * Mirror of writeToParcel; each read must match the type and position of the matching write.
     */
    private Event(Parcel in) {
        this.EventId = in.readLong();
        this.Name = in.readString();
        this.mFinished = in.readByte() != 0;
        this.mRemoved = in.readByte() != 0;
        this.PlanId = in.readLong();
        this.ShortDescr = in.readString();
        this.LongDescr = in.readString();
        this.Weeks = in.readInt();
        this.Days = in.readInt();
        this.Time = (Period) in.readSerializable();
        this.FixedDate = (DateTime) in.readSerializable();
        this.StartDate = (DateTime) in.readSerializable();
        this.FinishedDate = (DateTime) in.readSerializable();
        this.duration = (Period) in.readSerializable();
        this.AbsoluteLogoUri = in.readString();
        this.AbsolutePictureUri = in.readString();
        this.UserComment = in.readString();
        this.VideoId = in.readString();
        this.CommentsCount = in.readInt();
        this.UserId = in.readLong();
        this.UsersPlanId = in.readLong();
        this.UsersEventId = in.readLong();
        this.mDismissed = in.readByte() != 0;
        this.SnoozedTo = (DateTime) in.readSerializable();
        this.snoozed = in.readByte() != 0;
        // Plan's class loader is passed so the Plan type can be found while unparcelling.
        this.parentPlan = in.readParcelable(Plan.class.getClassLoader());
        this.CalendarEventId = in.readLong();
    }

    public enum State {
        Default,
        InFuture,
        Declined,
        Dismissed,
        Done,
        Snoozed,
        Missed,
        Ready
    }
}
