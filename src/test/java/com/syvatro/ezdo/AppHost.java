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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * the app starts built and resumed in turn, with results handed back to who asked for them.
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
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<Activity, Activity> requesters = new HashMap<Activity, Activity>();
    private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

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
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // The system finishes an earlier instance and every activity above it.
                boolean above = false;
                for (ActivityController<? extends Activity> controller : controllers) {
                    above |= controller.get().getClass() == type;
                    if (above) {
                        controller.get().finish();
                    }
                }
                closeFinished();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            if (requester != null) {
                requesters.put(controller.get(), requester);
                requests.put(controller.get(), intent);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs main-looper messages and due background tasks until nothing is left to do, starting
     * the activities that the app asks for and closing the ones that finish. Returns the top one.
     */
    public Activity settle() {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = startRequested() | closeFinished();
            if (!changed && !busy()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!busy() && !startRequested() && !closeFinished()) {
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
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(controllers)) {
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                controllers.remove(controller);
                controller.pause().stop().destroy();
                Activity requester = requesters.remove(activity);
                if (requester != null && !requester.isFinishing()) {
                    shadowOf(requester).receiveResult(requests.remove(activity),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                closed = true;
            }
        }
        return closed;
    }

    /** The activity on top: the last one started that is still there. */
    public Activity top() {
        return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
    }

    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<Activity>();
        for (ActivityController<? extends Activity> controller : controllers) {
            activities.add(controller.get());
        }
        return activities;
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
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        controllers.clear();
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
