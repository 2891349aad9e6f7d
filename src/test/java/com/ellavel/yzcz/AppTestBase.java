package com.ellavel.yzcz;

import static org.robolectric.Shadows.shadowOf;

import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DBHelper;
import com.ellavel.loadimage.ImageCache;
import com.utils.PerfHelper;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server (port 80; stubs/hosts points the code's
 * host names at this machine). Each test starts with a fresh database and settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		try {
			StubServer.start(80);
		} catch (UncheckedIOException e) {
			// already running in this JVM, started from another Robolectric sandbox
			if (!(e.getCause() instanceof BindException))
				throw e;
		}
	}

	/** The activities this test made; their windows are taken down when it ends. */
	private final List<Activity> activities = new ArrayList<Activity>();

	/** The controllers of the activities that launch started, for recreate. */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	@Before
	public void freshState() throws Exception {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				activities.add(a);
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		setStatic(DBHelper.class, "dbHelper", null);
		setStatic(PerfHelper.class, "sp", null);
		((Map<?, ?>) getStatic(ImageCache.class, "sCaches")).clear();
		ShareApplication.mImageWorker = null;
		ShareApplication.items = null;
	}

	/**
	 * The app's own worker threads (plain `new Thread()`s) that a test started finish within that
	 * test, and what they post runs there; then its windows go, so nothing of one test reaches the
	 * next.
	 */
	@After
	public void finishWork() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Thread-") && !t.isDaemon())
				t.join(Math.max(1, end - System.currentTimeMillis()));
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (Activity a : activities) {
			View decor = a.getWindow().peekDecorView();
			if (decor != null && decor.isAttachedToWindow())
				a.getWindowManager().removeViewImmediate(decor);
		}
		controllers.clear();
		Object db = getStatic(DBHelper.class, "dbHelper");
		if (db != null)
			((DBHelper) db).close();
	}

	/**
	 * Runs the main looper, its clock moving on 100 ms a step, until the condition holds, while
	 * background threads do their work.
	 */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the manifest names for the intent's action, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (info == null)
			throw new AssertionError("no activity answers " + intent);
		try {
			Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(c.get(), c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * What the system does to a launched activity on a rotation: its state is saved, it is
	 * destroyed and made again from that state. Gives the new one, once its work is shown.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T recreate(T activity) {
		ActivityController<T> c = (ActivityController<T>) controllers.remove(activity);
		c.recreate();
		controllers.put(c.get(), c);
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The intent for an action string of the app (R.string.activity_*). */
	protected static Intent action(int actionId) {
		return new Intent(RuntimeEnvironment.getApplication().getString(actionId));
	}

	/** The next activity the given one started, or fails. */
	protected static Intent nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("nothing was started");
		return next;
	}

	/** The live rows of one kind in the stub server of this JVM (whichever sandbox started it). */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, String>> serverRows(String kind) throws Exception {
		Object server = System.getProperties().get(StubServer.class.getName());
		Field db = server.getClass().getDeclaredField("db");
		db.setAccessible(true);
		return ((Map<String, List<Map<String, String>>>) db.get(server)).computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private static Object getStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
