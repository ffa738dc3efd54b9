/*
 * Base for Robolectric tests of the whole app. Before each test it makes sure server.address is
 * set; since AppConstants reads that property once on load, the property must be set before app
 * code runs. The helpers start MainTabActivity, find the top page, click and drag. Each helper
 * that triggers work ends with settle, so the assertions that follow see finished loads and their
 * main-thread results.
 */
package com.ximalaya.subting.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ximalaya.subting.android.activity.MainTabActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import stub.ContentServer;

/** Runs the app against the content server's stand-in, which starts once a JVM on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() throws IOException {
		startContentServer();
	}

	/** Points the app at the stand-in, unless server.address already names a server. */
	public static synchronized void startContentServer() throws IOException {
		// Only the first call creates a server; later tests find the property set and reuse it.
		if (System.getProperty("server.address") == null) {
			// The catalogue system property can point the server at another file.
			String catalogue = System.getProperty("catalogue", "stubs/catalogue.json");
			System.setProperty("server.address", new ContentServer(catalogue, 0).address());
		}
	}

	/**
	 * Lets the background loads finish and runs what they post to the main thread, until all is
	 * quiet. AsyncTask's pool hands what it can't take to a backup pool, which is watched too.
	 */
	public static void settle() {
		try {
			// Reads AsyncTask's private backup executor through reflection; isIdle accepts a null
			// value there.
			Field backup = AsyncTask.class.getDeclaredField("sBackupExecutor");
			backup.setAccessible(true);
			// Stops after five quiet rounds in a row, or gives up after 1000 rounds, about 10 s of
			// sleeps.
			for (int quiet = 0, round = 0; quiet < 5 && round < 1000; round++) {
				// Runs what was posted to the main looper, such as onPostExecute.
				shadowOf(Looper.getMainLooper()).idle();
				boolean idle = isIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR)
						&& isIdle((ThreadPoolExecutor) backup.get(null));
				// Any busy round resets the count, so work that starts more work is waited out.
				quiet = idle ? quiet + 1 : 0;
				// Gives pool threads time to pick up queued work between checks.
				Thread.sleep(10);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
		// A last pass runs anything posted during the final round.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean isIdle(ThreadPoolExecutor pool) {
		// Idle means no thread running and nothing queued.
		return pool == null || (pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	protected static MainTabActivity startMain() {
		// setup runs create, start and resume, which starts the category load; settle then waits
		// for it.
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
		return activity;
	}

	/** The page on top of the stack, or null when only the tab shows. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T topPage(Activity activity) {
		// Searches only fragment_container, where startFragment adds pages. The tab page sits in
		// tab_container, so it is not found here.
		return (T) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	protected static void click(View view) {
		view.performClick();
		settle();
	}

	/** A finger put down at (fromX, fromY), moved in steps and lifted at (toX, toY), in the view's coordinates. */
	protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long time = SystemClock.uptimeMillis();
		// The drag makes ten moves at 10 ms steps and lifts at 120 ms. Example: dragging y from 10
		// to 400 moves through 49, 88 and so on up to 400.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, toY, 0));
		settle();
	}
}
