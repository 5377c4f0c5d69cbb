/*
 * Plan is the stored and transported record of one plan. ORMLite maps its annotated fields to the
 * "plans" table through PlanDaoImpl, and Gson fills it from JSON; the m-prefixed flags use their
 * @SerializedName keys, and the nested categories and events come only from JSON. Android passes
 * it between components as a Parcelable, so writeToParcel and the private Parcel constructor must
 * touch the same fields in the same order. compareTo puts in-progress plans first, and equals,
 * hashCode and toString all use the same field set. getPlanKey picks the lookup id, and updateFrom
 * refreshes content from a newer copy.
 */
package com.syvatro.ezdo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.syvatro.ezdo.db.dao.PlanDaoImpl;
import com.syvatro.ezdo.util.Log;

import org.joda.time.DateTime;

/**
 * The primary key is UsersPlanId (id = true). Columns without a columnName take the field name, so
 * mDefault, mPrivate and the other flags are stored under those names, while mStopped and
 * mFinished use IsStopped and IsFinished.
 */
@DatabaseTable(
        daoClass = PlanDaoImpl.class,
        tableName = "plans"
)
public class Plan implements Parcelable, Comparable<Plan> {

    @DatabaseField
    long PlanId;
    @DatabaseField
    long UserId;
    @DatabaseField
    DateTime DownloadDate;
    @DatabaseField
    DateTime StartDate;
    @DatabaseField
    DateTime RemovedDate;
    /**
     * The width values size the text columns ORMLite declares: 100 for the title and picture URI,
     * and 255 for the short description.
     */
    @DatabaseField(width = 100)
    String Title;
    @DatabaseField
    long CreatorId;
    @DatabaseField(width = 100)
    String AbsolutePictureUri;
    @DatabaseField(width = 255)
    String ShortDescr;
    @DatabaseField
    String LongDescr;
    @DatabaseField
    String AbsoluteCreatorLogoUri;
    @DatabaseField
    String CreatorName;
    @DatabaseField
    float Rating;
    /**
     * The Java name differs from the JSON key IsDefault, so this annotation is what lets Gson fill
     * the field; the same holds for the other m-prefixed flags.
     */
    @DatabaseField
    @SerializedName("IsDefault")
    boolean mDefault;
    @DatabaseField
    DateTime UpdatedDate;
    @DatabaseField
    @SerializedName("IsPrivate")
    boolean mPrivate;
    @DatabaseField
    @SerializedName("IsActive")
    boolean mActive;
    @DatabaseField(columnName = "IsStopped")
    @SerializedName("IsStopped")
    boolean mStopped;
    @DatabaseField(columnName = "IsFinished")
    @SerializedName("IsFinished")
    boolean mFinished;
    @DatabaseField
    @SerializedName("HasFixedDate")
    boolean mFixedDate;
    @DatabaseField()
    long Downloaded;
    @DatabaseField
    long Completed;
    @DatabaseField
    int Weeks;
    @DatabaseField
    int Duration;
    @DatabaseField
    int EventsCount;
    @DatabaseField
    int UserRate;
    @DatabaseField
    int DismissedEventsCount;
    @DatabaseField
    int DoneEventsCount;
    @DatabaseField()
    long CommentsCount;
    /**
     * When this is 0, getPlanKey falls back to PlanId and isDefaultChecked returns true.
     */
    @DatabaseField(id = true, columnName = "UsersPlanId")
    long UsersPlanId;
    @SerializedName("Categories")
    Categories categories;
    @SerializedName("Events")
    ResultEvents events;

    /**
     * AutoRestart, StartInClientWeekDay and isFromSms are stored in the table. They are not
     * parceled and not compared in equals, so they come back false after a Parcel round trip.
     */
    @DatabaseField
    boolean AutoRestart;

    @DatabaseField
    boolean StartInClientWeekDay;

    @SerializedName("IsFromSms")
    @DatabaseField
    boolean isFromSms;

    /**
     * Whether current plan is synced to a calendar
     */
    @DatabaseField(columnName = "syncedToC")
    boolean isSyncedToCalendar;

    /**
     * ORMLite needs a no-argument constructor to build rows before setting fields, and Gson uses
     * it when it is present.
     */
    public Plan() {
    }

    /****
     *  ==================== methods ============================
     ****/

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    /**
     * The order of writes here is the wire format. The private Parcel constructor reads the values
     * back by position, so adding, dropping or reordering a write without the matching read shifts
     * every later field. Fields that are never written return with Java defaults (false or null).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //noinspection ConstantConditions
        dest.writeLong(PlanId);
        //noinspection ConstantConditions
        dest.writeLong(UsersPlanId);
        //noinspection ConstantConditions
        dest.writeLong(UserId);
        // Joda DateTime is Serializable, so dates go through writeSerializable, which also carries
        // a null date as null.
        dest.writeSerializable(DownloadDate);
        dest.writeSerializable(StartDate);
        dest.writeSerializable(RemovedDate);
        dest.writeString(Title);
        dest.writeLong(CreatorId);
        dest.writeString(AbsolutePictureUri);
        dest.writeString(ShortDescr);
        dest.writeString(LongDescr);
        dest.writeString(AbsoluteCreatorLogoUri);
        dest.writeString(CreatorName);
        dest.writeFloat(Rating);
        // Each flag is written as one byte, 1 for true and 0 for false; the constructor treats any
        // non-zero byte as true.
        dest.writeByte(mDefault ? (byte) 1 : (byte) 0);
        dest.writeSerializable(UpdatedDate);
        dest.writeByte(mPrivate ? (byte) 1 : (byte) 0);
        dest.writeByte(mActive ? (byte) 1 : (byte) 0);
        dest.writeByte(mStopped ? (byte) 1 : (byte) 0);
        dest.writeByte(mFinished ? (byte) 1 : (byte) 0);
        dest.writeByte(mFixedDate ? (byte) 1 : (byte) 0);
        dest.writeLong(Downloaded);
        dest.writeLong(Completed);
        dest.writeInt(Weeks);
        dest.writeInt(Duration);
        dest.writeInt(EventsCount);
        dest.writeInt(UserRate);
        dest.writeInt(DismissedEventsCount);
        dest.writeInt(DoneEventsCount);
        //noinspection ConstantConditions
        dest.writeLong(CommentsCount);
        // The calendar link travels last: first the flag byte, then the calendar id, read back in
        // the same order at the end of the constructor.
        dest.writeByte((byte) (isSyncedToCalendar ? 1 : 0));
        dest.writeLong(syncedCalendarId);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Plan objects, and arrays
     * of them, from a Parcel.
     */
    public static Creator<Plan> CREATOR = new Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel source) {
            return new Plan(source);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    /**
     * Mirrors writeToParcel with one read per write in the same order. The casts assume each
     * serialized value was a DateTime or null.
     */
    private Plan(Parcel in) {
        //noinspection ConstantConditions
        PlanId = in.readLong();
        //noinspection ConstantConditions
        UsersPlanId = in.readLong();
        //noinspection ConstantConditions
        UserId = in.readLong();
        DownloadDate = (DateTime) in.readSerializable();
        StartDate = (DateTime) in.readSerializable();
        RemovedDate = (DateTime) in.readSerializable();
        Title = in.readString();
        //noinspection ConstantConditions
        CreatorId = in.readLong();
        AbsolutePictureUri = in.readString();
        ShortDescr = in.readString();
        LongDescr = in.readString();
        AbsoluteCreatorLogoUri = in.readString();
        CreatorName = in.readString();
        Rating = in.readFloat();
        mDefault = in.readByte() != 0;
        UpdatedDate = (DateTime) in.readSerializable();
        mPrivate = in.readByte() != 0;
        mActive = in.readByte() != 0;
        mStopped = in.readByte() != 0;
        mFinished = in.readByte() != 0;
        mFixedDate = in.readByte() != 0;
        Downloaded = in.readLong();
        Completed = in.readLong();
        Weeks = in.readInt();
        Duration = in.readInt();
        EventsCount = in.readInt();
        UserRate = in.readInt();
        DismissedEventsCount = in.readInt();
        DoneEventsCount = in.readInt();
        //noinspection ConstantConditions
        CommentsCount = in.readLong();
        isSyncedToCalendar = in.readByte() != 0;
        syncedCalendarId = in.readLong();
    }

    /**
     * A null other sorts after this (-1), and equal plans tie. In-progress plans come before all
     * others, with newer start dates first among them. Among the rest, stopped or finished plans
     * go last, and the others sort by newest download date, with a missing download date last.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public int compareTo(Plan another) {
        if (another == null) return -1;

        if (equals(another)) return 0;

        boolean lp = isPlanInProgress();
        boolean rp = another.isPlanInProgress();

        // Both plans being in progress means both start dates are non-null. Example: this started
        // on day 1 and another on day 5, so compareTo gives -1, which is negated to 1 and puts
        // this after the newer plan.
        if (lp && rp) {
            DateTime lstartDate = this.getStartDate();
            DateTime rstartDate = another.getStartDate();

            return compareDates(lstartDate, rstartDate);
        } else {
            if (!(lp || rp)) {
                // Neither plan is in progress here. A plan that is neither stopped nor finished
                // must lack a start date, so stopped or finished plans sink below plans not yet
                // started.
                boolean lst = isStopped() || isFinished();
                boolean rst = another.isStopped() || another.isFinished();

                // Any two stopped-or-finished plans tie even when equals is false, so a stable
                // sort keeps their existing relative order.
                if (lst && rst) return 0;

                if (lst || rst) {
                    // Returning 1 puts this after another when only this plan is stopped or
                    // finished, and -1 puts it before when only another is.
                    return lst ? 1 : -1;
                }

                DateTime lhsDownloadDate = this.getDownloadDate();
                DateTime rhsDownloadDate = another.getDownloadDate();

                // When both dates are present, the negated comparison in compareDates puts the
                // newest download first.
                if ((lhsDownloadDate != null) && (rhsDownloadDate != null)) {
                    return compareDates(lhsDownloadDate, rhsDownloadDate);
                }

                if ((lhsDownloadDate == null) && (rhsDownloadDate == null)) {
                    return 0;
                }

                // When only one date is missing, the plan without a download date goes after the
                // other.
                return lhsDownloadDate == null ? 1 : -1;
            }
        }
        // Exactly one plan is in progress here, and it goes first: the result is 1 when only
        // another is in progress and -1 when only this is.
        if (!lp) return 1;
        return -1;
    }

    /**
     * Returns the negated natural order, so later dates sort first. A null left date yields -1
     * without looking at the right one.
     */
    protected int compareDates(DateTime lstartDate, DateTime rstartDate) {
        return lstartDate == null ? -1 : -lstartDate.compareTo(rstartDate);
    }

    /**
     * Ignores the creator logo and name, UserRate, the dismissed and done event counts,
     * AutoRestart, StartInClientWeekDay, isFromSms and the calendar link, so plans that differ
     * only there are equal. Rating is compared with Float.compare, under which 0.0f and -0.0f
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Plan)) return false;

        Plan plan = (Plan) o;

        return CommentsCount == plan.CommentsCount &&
                Completed == plan.Completed &&
                CreatorId == plan.CreatorId &&
                Downloaded == plan.Downloaded &&
                Duration == plan.Duration &&
                EventsCount == plan.EventsCount &&
                PlanId == plan.PlanId &&
                Float.compare(plan.Rating, Rating) == 0 &&
                UserId == plan.UserId &&
                UsersPlanId == plan.UsersPlanId &&
                Weeks == plan.Weeks &&
                mActive == plan.mActive &&
                mStopped == plan.mStopped &&
                mDefault == plan.mDefault &&
                mFinished == plan.mFinished &&
                mFixedDate == plan.mFixedDate &&
                mPrivate == plan.mPrivate &&
                !(AbsolutePictureUri != null ? !AbsolutePictureUri.equals(plan.AbsolutePictureUri) : plan.AbsolutePictureUri != null) &&
                !(DownloadDate != null ? !DownloadDate.equals(plan.DownloadDate) : plan.DownloadDate != null) &&
                !(LongDescr != null ? !LongDescr.equals(plan.LongDescr) : plan.LongDescr != null) &&
                !(RemovedDate != null ? !RemovedDate.equals(plan.RemovedDate) : plan.RemovedDate != null) &&
                !(ShortDescr != null ? !ShortDescr.equals(plan.ShortDescr) : plan.ShortDescr != null) &&
                !(StartDate != null ? !StartDate.equals(plan.StartDate) : plan.StartDate != null) &&
                !(Title != null ? !Title.equals(plan.Title) : plan.Title != null) &&
                !(UpdatedDate != null ? !UpdatedDate.equals(plan.UpdatedDate) : plan.UpdatedDate != null) &&
                !(categories != null ? !categories.equals(plan.categories) : plan.categories != null) &&
                !(events != null ? !events.equals(plan.events) : plan.events != null);
    }

    /**
     * Hashes exactly the fields equals compares, so equal plans hash alike; both lists must change
     * together when fields are added.
     */
    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high 32 bits into its low 32. For PlanId 5
        // the start value is 5, and each later field is added to 31 times the running result.
        int result = (int) (PlanId ^ (PlanId >>> 32));
        result = 31 * result + (int) (UsersPlanId ^ (UsersPlanId >>> 32));
        result = 31 * result + (int) (UserId ^ (UserId >>> 32));
        result = 31 * result + (DownloadDate != null ? DownloadDate.hashCode() : 0);
        result = 31 * result + (StartDate != null ? StartDate.hashCode() : 0);
        result = 31 * result + (RemovedDate != null ? RemovedDate.hashCode() : 0);
        result = 31 * result + (Title != null ? Title.hashCode() : 0);
        result = 31 * result + (int) (CreatorId ^ (CreatorId >>> 32));
        result = 31 * result + (AbsolutePictureUri != null ? AbsolutePictureUri.hashCode() : 0);
        result = 31 * result + (ShortDescr != null ? ShortDescr.hashCode() : 0);
        result = 31 * result + (LongDescr != null ? LongDescr.hashCode() : 0);
        // +0.0f and -0.0f both compare equal to +0.0f here and hash to 0; any other rating hashes
        // by its raw bit pattern.
        result = 31 * result + (Rating != +0.0f ? Float.floatToIntBits(Rating) : 0);
        result = 31 * result + (mDefault ? 1 : 0);
        result = 31 * result + (UpdatedDate != null ? UpdatedDate.hashCode() : 0);
        result = 31 * result + (mPrivate ? 1 : 0);
        result = 31 * result + (mActive ? 1 : 0);
        result = 31 * result + (mStopped ? 1 : 0);
        result = 31 * result + (mFinished ? 1 : 0);
        result = 31 * result + (mFixedDate ? 1 : 0);
        result = 31 * result + (int) (Downloaded ^ (Downloaded >>> 32));
        result = 31 * result + (int) (Completed ^ (Completed >>> 32));
        result = 31 * result + Weeks;
        result = 31 * result + Duration;
        result = 31 * result + EventsCount;
        result = 31 * result + (int) (CommentsCount ^ (CommentsCount >>> 32));
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        result = 31 * result + (events != null ? events.hashCode() : 0);
        return result;
    }

    /**
     * Prints the same fields that equals and hashCode use, so fields ignored there, such as
     * UserRate and the calendar link, do not appear.
     */
    @Override
    public String toString() {
        return "Plan{" +
                "PlanId=" + PlanId +
                ", UsersPlanId=" + UsersPlanId +
                ", UserId=" + UserId +
                ", DownloadDate=" + DownloadDate +
                ", StartDate=" + StartDate +
                ", RemovedDate=" + RemovedDate +
                ", Title='" + Title + '\'' +
                ", CreatorId=" + CreatorId +
                ", AbsolutePictureUri='" + AbsolutePictureUri + '\'' +
                ", ShortDescr='" + ShortDescr + '\'' +
                ", LongDescr='" + LongDescr + '\'' +
                ", Rating=" + Rating +
                ", mDefault=" + mDefault +
                ", UpdatedDate=" + UpdatedDate +
                ", mPrivate=" + mPrivate +
                ", mActive=" + mActive +
                ", mStopped=" + mStopped +
                ", mFinished=" + mFinished +
                ", mFixedDate=" + mFixedDate +
                ", Downloaded=" + Downloaded +
                ", Completed=" + Completed +
                ", Weeks=" + Weeks +
                ", Duration=" + Duration +
                ", EventsCount=" + EventsCount +
                ", CommentsCount=" + CommentsCount +
                ", categories=" + categories +
                ", events=" + events +
                '}';
    }

    //////////////// getters / setters ////////////////////

    public long getPlanId() {
        return PlanId;
    }

    public long getUsersPlanId() {
        return UsersPlanId;
    }

    public void setUsersPlanId(long usersPlanId) {
        UsersPlanId = usersPlanId;
    }

    public void setPlanId(long planId) {
        PlanId = planId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public long getCreatorId() {
        return CreatorId;
    }

    public void setCreatorId(long creatorId) {
        CreatorId = creatorId;
    }

    public String getAbsolutePictureUri() {
        return AbsolutePictureUri;
    }

    public String getShortDescr() {
        return ShortDescr;
    }

    public void setShortDescr(String shortDescr) {
        ShortDescr = shortDescr;
    }

    public String getLongDescr() {
        return LongDescr;
    }

    public void setLongDescr(String longDescr) {
        LongDescr = longDescr;
    }

    public float getRating() {
        return Rating;
    }

    public void setRating(float rating) {
        Rating = rating;
    }

    public boolean isDefault() {
        return mDefault;
    }

    /**
     * True exactly when no user-plan id is assigned (UsersPlanId is 0); it does not read the
     * mDefault flag.
     */
    public boolean isDefaultChecked() {
        return getUsersPlanId() == 0;
    }

    public void setDefault(boolean aDefault) {
        mDefault = aDefault;
    }

    public DateTime getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(DateTime updatedDate) {
        UpdatedDate = updatedDate;
    }

    public boolean isPrivate() {
        return mPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        mPrivate = aPrivate;
    }

    public long getDownloaded() {
        return Downloaded;
    }

    public void setDownloaded(long downloaded) {
        Downloaded = downloaded;
    }

    public long getCompleted() {
        return Completed;
    }

    public void setCompleted(long completed) {
        Completed = completed;
    }

    public int getWeeks() {
        return Weeks;
    }

    public void setWeeks(int weeks) {
        Weeks = weeks;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public void setStopped(boolean stopped) {
        mStopped = stopped;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public int getEventsCount() {
        return EventsCount;
    }

    public void setEventsCount(int eventsCount) {
        EventsCount = eventsCount;
    }

    public long getCommentsCount() {
        return CommentsCount;
    }

    public void setCommentsCount(long commentsCount) {
        CommentsCount = commentsCount;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public DateTime getDownloadDate() {
        return DownloadDate;
    }

    public void setDownloadDate(DateTime downloadDate) {
        DownloadDate = downloadDate;
    }

    public DateTime getStartDate() {
        return StartDate;
    }

    public void setStartDate(DateTime startDate) {
        StartDate = startDate;
    }

    public DateTime getRemovedDate() {
        return RemovedDate;
    }

    public void setRemovedDate(DateTime removedDate) {
        RemovedDate = removedDate;
    }

    /**
     * Requires a start date and neither the finished nor the stopped flag; compareTo relies on
     * this to put such plans first.
     */
    public boolean isPlanInProgress() {
        return getStartDate() != null && !isFinished() && !isStopped();
    }

    public boolean hasStartDate() {
        return getStartDate() != null;
    }

    public boolean hasDownloadedDate() {
        return getDownloadDate() != null;
    }

    public boolean isFixedDate() {
        return mFixedDate;
    }

    public void setFixedDate(boolean fixedDate) {
        mFixedDate = fixedDate;
    }

    public boolean isAutoRestart() {
        return AutoRestart;
    }

    public void setAutoRestart(boolean autoRestart) {
        AutoRestart = autoRestart;
    }

    public boolean isFromSms() {
        return isFromSms;
    }

    public void setFromSms(boolean isFromSms) {
        this.isFromSms = isFromSms;
    }

    public boolean isStartInClientWeekDay() {
        return StartInClientWeekDay;
    }

    public void setStartInClientWeekDay(boolean startInClientWeekDay) {
        StartInClientWeekDay = startInClientWeekDay;
    }

    public Categories getCategories() {
        return categories;
    }

    public void setCategories(Categories categories) {
        this.categories = categories;
    }

    public ResultEvents getEvents() {
        return events;
    }

    public void setEvents(ResultEvents events) {
        this.events = events;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public void setFinished(boolean finished) {
        mFinished = finished;
    }

    /**
     * Get SQL unique identifier for current plan
     *
     * @return UsersPlanId if it's not zero (denote user-plan model) or PlanId in other case
     */
    public long getPlanKey() {
        return getPlanKey(this);
    }

    /**
     * Returns 0 for a null plan. Example: UsersPlanId 0 and PlanId 42 gives 42, while UsersPlanId
     * 7 gives 7 whatever PlanId holds.
     */
    public static long getPlanKey(Plan plan) {
        if (plan == null) return 0;
        long planId = plan.getUsersPlanId();
        if (planId != 0) return planId;
        // A zero UsersPlanId on a plan whose mDefault flag is false is logged as an error, but
        // PlanId is still returned.
        if (!plan.isDefault()) {
            Log.e(Plan.class.getName(), "Plan isn't default but doesn't contain user plan id");
        }
        return plan.getPlanId();
    }

    public int getUserRate() {
        return UserRate;
    }

    public void setUserRate(int userRate) {
        UserRate = userRate;
    }

    public int getDismissedEventsCount() {
        return DismissedEventsCount;
    }

    public void setDismissedEventsCount(int dismissedEventsCount) {
        DismissedEventsCount = dismissedEventsCount;
    }

    public int getDoneEventsCount() {
        return DoneEventsCount;
    }

    public void setDoneEventsCount(int doneEventsCount) {
        DoneEventsCount = doneEventsCount;
    }

    public boolean isSyncedToCalendar() {
        return isSyncedToCalendar;
    }

    public void setSyncedToCalendar(boolean isSyncedToCalendar) {
        this.isSyncedToCalendar = isSyncedToCalendar;
    }

    public String getAbsoluteCreatorLogoUri() {
        return AbsoluteCreatorLogoUri;
    }

    public String getCreatorName() {
        return CreatorName;
    }

    /**
     * The id of the linked calendar, stored in column syncedToC_id and written to the Parcel right
     * after the isSyncedToCalendar byte.
     */
    @DatabaseField(columnName = "syncedToC_id")
    long syncedCalendarId;

    public long getSyncedCalendarId() {
        return syncedCalendarId;
    }

    public void setSyncedCalendarId(long syncedCalendarId) {
        this.syncedCalendarId = syncedCalendarId;
    }

    /**
     * Copies content and state from plan, which must not be null. PlanId, UsersPlanId, UserId,
     * CreatorId, mFixedDate, AutoRestart, StartInClientWeekDay, isFromSms, categories, events and
     * the local calendar link keep this object's values.
     */
    public void updateFrom(Plan plan) {
        DownloadDate = plan.DownloadDate;
        StartDate = plan.StartDate;
        RemovedDate = plan.RemovedDate;
        Title = plan.Title;
        AbsolutePictureUri = plan.AbsolutePictureUri;
        ShortDescr = plan.ShortDescr;
        LongDescr = plan.LongDescr;
        AbsoluteCreatorLogoUri = plan.AbsoluteCreatorLogoUri;
        CreatorName = plan.CreatorName;
        Rating = plan.Rating;
        mDefault = plan.mDefault;
        UpdatedDate = plan.UpdatedDate;
        mPrivate = plan.mPrivate;
        mActive = plan.mActive;
        mStopped = plan.mStopped;
        mFinished = plan.mFinished;
        Downloaded = plan.Downloaded;
        Completed = plan.Completed;
        Weeks = plan.Weeks;
        Duration = plan.Duration;
        EventsCount = plan.EventsCount;
        UserRate = plan.UserRate;
        DismissedEventsCount = plan.DismissedEventsCount;
        DoneEventsCount = plan.DoneEventsCount;
        CommentsCount = plan.CommentsCount;
    }
}
