package com.syvatro.ezdo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProviderStandIn;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;
import com.syvatro.ezdo.activity.MainActivity;
import com.syvatro.ezdo.model.LoginData;
import com.syvatro.ezdo.model.UserData;
import com.syvatro.ezdo.net.AuthStore_;
import com.syvatro.ezdo.net.RestClient_;
import com.syvatro.ezdo.server.EzdoServer;
import com.syvatro.ezdo.util.preferences.Common_;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android runs it, for the start and the tests: a fresh stand-in server on a free
 * loopback port with ezdo.rootUrl pointed at it, the calendar provider stand-in, a media entry for
 * the alert sound, background tasks on an executor the host can wait for, and the activities that
 * the app starts kept as a task whose top one is created and resumed, with results handed back to
 * who asked for them.
 */
public class AppHost {

    public final EzdoServer server = EzdoServer.start(0);

    private final List<Throwable> failures = new ArrayList<Throwable>();
    // Every task given to the executor, so that settle() also sees one that a worker has taken
    // from the queue but not yet begun (neither queued nor active then).
    private final Queue<RunnableScheduledFuture<?>> tasks = new ConcurrentLinkedQueue<RunnableScheduledFuture<?>>();
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4) {
        @Override
        protected <V> RunnableScheduledFuture<V> decorateTask(Runnable runnable, RunnableScheduledFuture<V> task) {
            tasks.add(task);
            return task;
        }
    };
    /** The task's activities, bottom first; as on a phone, only the top one is created and resumed. */
    private final List<Record> stack = new ArrayList<Record>();

    private static class Record {
        final Intent intent;
        final Activity requester;
        ActivityController<? extends Activity> controller;
        boolean resumed;

        Record(Intent intent, Activity requester) {
            this.intent = intent;
            this.requester = requester;
        }
    }

    public AppHost() {
        System.setProperty("ezdo.rootUrl", server.url());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        BackgroundExecutor.setExecutor(executor);
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Signs in as a returning user through the app's own client and store, past the first-run
     * splash and the help page, so that a test can start where its job starts.
     */
    public void signIn(String name, String password) {
        Context app = RuntimeEnvironment.getApplication();
        UserData user = new RestClient_(app).login(new LoginData(name, password)).getBody();
        AuthStore_.getInstance_(app).saveCredentials(user);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(MainActivity.FIRSTRUN, false).commit();
        new Common_(app).edit().explanationShowed().put(true).apply();
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, then follows the app. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts an activity for an intent, as a link, a push or the launcher would, then follows the app. */
    public Activity start(Intent intent) {
        build(intent, null);
        return settle();
    }

    private void build(Intent intent, Activity requester) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The system finishes an earlier instance and every activity above it.
            boolean above = false;
            for (Record record : new ArrayList<Record>(stack)) {
                above |= record.intent.getComponent().equals(intent.getComponent());
                if (above && record.controller == null) {
                    stack.remove(record);
                } else if (above) {
                    record.controller.get().finish();
                }
            }
            closeFinished();
        }
        stack.add(new Record(intent, requester));
    }

    /** Creates or brings back the top activity, pausing and stopping the one it covers. */
    private boolean showTop() {
        if (stack.isEmpty() || stack.get(stack.size() - 1).resumed) {
            return false;
        }
        Record top = stack.get(stack.size() - 1);
        for (Record record : stack) {
            if (record.resumed) {
                record.controller.pause().stop();
                record.resumed = false;
            }
        }
        if (top.controller == null) {
            try {
                Class<? extends Activity> type = Class.forName(top.intent.getComponent().getClassName()).asSubclass(Activity.class);
                top.controller = Robolectric.buildActivity(type, top.intent).setup();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        } else {
            top.controller.restart().resume();
        }
        top.resumed = true;
        return true;
    }

    /**
     * Runs main-looper messages and due background tasks until nothing is left to do, starting
     * the activities that the app asks for and closing the ones that finish. Returns the top one.
     */
    public Activity settle() {
        return settle(true);
    }

    /**
     * As settle(), but with background false it follows the main thread alone and leaves
     * background tasks where they are, as a test that holds the server (its monitor) needs.
     */
    public Activity settle(boolean background) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = startRequested() | closeFinished() | showTop();
            if (!changed && !(background && busy())) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!(background && busy()) && !startRequested() && !closeFinished() && !showTop()) {
                    break;
                }
            }
            sleep(20);
        }
        if (!failures.isEmpty()) {
            throw new AssertionError("The app failed in the background", failures.get(0));
        }
        return top();
    }

    private boolean busy() {
        tasks.removeIf(Future::isDone);
        for (RunnableScheduledFuture<?> task : tasks) {
            if (task.getDelay(TimeUnit.MILLISECONDS) < 1000) {
                return true;
            }
        }
        return false;
    }

    private boolean startRequested() {
        Activity top = top();
        // Robolectric hands the started intents back newest first.
        List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null) {
                started.add(0, next);
            }
        }
        for (ShadowActivity.IntentForResult intent : started) {
            build(intent.intent, intent.requestCode >= 0 ? top : null);
        }
        return !started.isEmpty();
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (Record record : new ArrayList<Record>(stack)) {
            Activity activity = record.controller == null ? null : record.controller.get();
            if (activity != null && activity.isFinishing()) {
                stack.remove(record);
                if (record.resumed) {
                    record.controller.pause();
                }
                record.controller.stop().destroy();
                if (record.requester != null && !record.requester.isFinishing()) {
                    shadowOf(record.requester).receiveResult(record.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                closed = true;
            }
        }
        return closed;
    }

    /** The activity on top: the last one started that is still there. */
    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller != null) {
                return stack.get(i).controller.get();
            }
        }
        return null;
    }

    /** The activities created so far, bottom first. */
    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<Activity>();
        for (Record record : stack) {
            if (record.controller != null) {
                activities.add(record.controller.get());
            }
        }
        return activities;
    }

    /** The intents of the task's activities, bottom first, those not created yet among them. */
    public List<Intent> intents() {
        List<Intent> intents = new ArrayList<Intent>();
        for (Record record : stack) {
            intents.add(record.intent);
        }
        return intents;
    }

    /** The texts that an activity shows, in the order of its views. */
    public static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        return root.isShown() ? texts(root) : new ArrayList<String>();
    }

    /** The texts of the visible views in a tree, in their order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Presses Back on the top activity and follows the app. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** Ends the run and forgets the app's singletons, so that the next test starts fresh. */
    public void close() {
        for (Record record : stack) {
            if (record.resumed) {
                record.controller.pause();
            }
            if (record.controller != null) {
                record.controller.stop().destroy();
            }
        }
        stack.clear();
        executor.shutdownNow();
        server.stop();
        resetStatics();
    }

    private static void resetStatics() {
        try {
            Path root = Paths.get(AppHost.class.getClassLoader().getResource("com/syvatro/ezdo/R.class").toURI()).getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.getParent().getParent().getParent().relativize(file).toString();
                    if (name.endsWith("_.class")) {
                        clear(Class.forName(name.replace(File.separatorChar, '.').replace(".class", "")), "instance_");
                    }
                }
            }
            clear(Class.forName("com.syvatro.ezdo.db.FeaturedDatabaseHelper"), "helper");
            clear(Class.forName("com.syvatro.ezdo.manager.EventManager"), "mInstance");
            Field helper = OpenHelperManager.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, null);
            Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
            count.setAccessible(true);
            count.setInt(null, 0);
            DaoManager.clearCache();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> type, String name) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals(name) && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
