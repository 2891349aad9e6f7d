package com.ellavel.yzcz;

import static org.robolectric.Shadows.shadowOf;

import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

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

	@Before
	public void freshState() throws Exception {
		setStatic(DBHelper.class, "dbHelper", null);
		setStatic(PerfHelper.class, "sp", null);
		((Map<?, ?>) getStatic(ImageCache.class, "sCaches")).clear();
		ShareApplication.mImageWorker = null;
		ShareApplication.items = null;
	}

	@After
	public void closeDatabase() throws Exception {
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
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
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
