/*
 * Base class for the Robolectric screen tests. Its @Before step starts BackendStub and resets the
 * network session and the image loader. Its static helpers drive the screens and wait on the main
 * looper. A test signs in with signIn, opens screens with open and fills fields with type. It then
 * uses waitUntil, nextToast or rows to wait for background tasks to post their results before
 * asserting.
 */
package cn.fendelia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendelia.mobile.asynctask.ImageBatchUpdateTask;
import cn.fendelia.mobile.business.api.domain.Consultant;
import cn.fendelia.mobile.business.impl.ConsultantManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.BackendStub;

/**
 * Starts the backend stand-in with fresh seed data before each test, signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
	protected BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		backend = BackendStub.start();
		// Android runs the AsyncTasks of an app that targets SDK 12 or less side by side; Robolectric does not
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Ends any session left by the previous test, since XRNetwork is reached through static
		// calls and keeps its state between tests.
		XRNetwork.setSessionTimeout();
		// each test starts with a fresh image loader, as a newly started app does
		ImageBatchUpdateTask.getInstance(null, 0, 0, false).Finish();
	}

	protected static void signIn(String loginName, String password) throws Exception {
		// Fails the test unless the login reply's code is "0"; a wrong password gives a different
		// code.
		assertEquals("0", XRNetwork.login(loginName, password).getString("code"));
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// 400 rounds of a 25 ms sleep give 400 × 25 ms = 10 s of sleeping, plus the time spent
		// idling.
		for (int i = 0; i < 400; i++) {
			// Idling runs posted main-thread work, such as AsyncTask results, before the check;
			// without it, results posted from the pool would never reach the views.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for a toast after the given count of shown toasts and gives its text. */
	protected static String nextToast(int shownBefore) {
		// shownBefore is the count taken before the action: passing 2 after two toasts waits for
		// the third.
		waitUntil(() -> ShadowToast.shownToastCount() > shownBefore);
		return ShadowToast.getTextOfLatestToast();
	}

	/** An intent for the screen carrying the consultant found by name, as the consultant screens hand it on. */
	protected static Intent withConsultant(Class<?> screen, String name) {
		// Takes the first match of the name search, so the test fails with an index error when no
		// consultant matches.
		Consultant consultant = ConsultantManagerImpl.getInstance().getConsultant_ALL("", "", name, "", "", 1).get(0);
		Bundle bundle = new Bundle();
		bundle.putParcelable("response", consultant);
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("fendelia.response", bundle);
	}

	/** Starts the screen as the app does, with the given intent (or none). */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, null);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lv);
	}

	/** Waits for the list and gives the text of the given view of each row that has it. */
	protected static List<String> rows(Activity activity, int rows, int id) {
		// Waits until the list exists, has an adapter and reports exactly the expected count; any
		// other final count times out rather than passing.
		waitUntil(() -> list(activity) != null && list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == rows);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			TextView view = (TextView) row(list(activity), i).findViewById(id);
			// Rows without a view of that id are skipped, so the result can be shorter than the
			// row count.
			if (view != null) texts.add(view.getText().toString());
		}
		return texts;
	}

	/** The view the list's adapter gives for the row at the position. */
	protected static View row(AdapterView<?> list, int position) {
		// Passes no recycled view, so the adapter builds a fresh row from its data rather than
		// returning the view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String string(Activity activity, int id) {
		return activity.getString(id);
	}
}
