/*
 * Wires the context and threading for CalendarProvider: getInstance_ builds a new object on each
 * call, sets mContext and then selects the platform impl. getCalendarsList is moved onto a
 * BackgroundExecutor task, and fireSuccess and fireError are posted to the main looper, so
 * callbacks reach the UI thread.
 */
package com.syvatro.ezdo.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvatro.ezdo.model.CalendarInstance;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

public final class CalendarProvider_
    extends CalendarProvider
{

    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;

    private CalendarProvider_(Context context) {
        context_ = context;
        init_();
    }

    public static CalendarProvider_ getInstance_(Context context) {
        return new CalendarProvider_(context);
    }

    /**
     * mContext must be set before selectBehavior, because the chosen impl keeps the context it
     * receives in its constructor.
     */
    private void init_() {
        mContext = context_;
        selectBehavior();
    }

    /**
     * Switching the context builds a fresh impl, dropping any DB providers the previous impl had
     * created.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void fireError(final String message, final RuntimeException e, final CalendarCallback<List<CalendarInstance>> callback) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CalendarProvider_.super.fireError(message, e, callback);
            }
        });
    }

    @Override
    public void fireSuccess(final List<CalendarInstance> calendars, final CalendarCallback<List<CalendarInstance>> callback) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CalendarProvider_.super.fireSuccess(calendars, callback);
            }
        });
    }

    /**
     * RuntimeExceptions are already turned into onFailed by the super method; any other Throwable
     * escaping it goes to the default uncaught exception handler.
     */
    @Override
    public void getCalendarsList(final CalendarCallback<List<CalendarInstance>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CalendarProvider_.super.getCalendarsList(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
