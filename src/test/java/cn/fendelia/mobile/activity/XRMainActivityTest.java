/*
 * Checks the home screen as the launcher opens it. The launch intent is taken from the package
 * manager, so the test also confirms that the manifest's launcher entry is XRMainActivity before
 * the activity is opened with that intent. Each entry is then clicked and the activity intent it
 * started is checked, including the extras some targets need. Finally, back shows a confirmation
 * dialog, and accepting it finishes the activity.
 */
package cn.fendelia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class XRMainActivityTest extends BackendTestCase {

	/**
	 * Clicks the view with the given id and returns the intent Robolectric recorded for it.
	 * getNextStartedActivity removes intents one at a time in start order, so each click's intent
	 * is read exactly once. A click that starts nothing gives null, and the caller's getComponent
	 * then throws.
	 */
	private Intent click(XRMainActivity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachEntryOpensItsScreenAndBackAsksBeforeExit() {
		// the launcher entry that the manifest declares
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.fendelia.mobile");
		assertEquals(XRMainActivity.class.getName(), launch.getComponent().getClassName());
		XRMainActivity activity = open(XRMainActivity.class, launch);

		Intent phone = click(activity, R.id.txtPhone1);
		assertEquals(ConsultantListActivity.class.getName(), phone.getComponent().getClassName());
		// Only the first phone entry is checked for its queryType extra; the second is checked
		// only for the screen it opens.
		assertEquals("cloud", phone.getStringExtra("queryType"));
		assertEquals(ConsultantListActivity.class.getName(), click(activity, R.id.txtPhone2).getComponent().getClassName());

		Intent login = click(activity, R.id.txtLogin2);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is told it was opened from the main screen through login_src.
		assertEquals("main", login.getStringExtra("login_src"));

		assertEquals(ConsultationProblemActivity.class.getName(), click(activity, R.id.txtConsultant1).getComponent().getClassName());
		assertEquals(ConsultationAreaActivity.class.getName(), click(activity, R.id.txtAreasearch2).getComponent().getClassName());
		assertEquals(KnowledgeLevel1Activity.class.getName(), click(activity, R.id.txtEncyclopedia1).getComponent().getClassName());
		assertEquals(QuestionListActivity.class.getName(), click(activity, R.id.txtConsultation).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), click(activity, R.id.txtMore).getComponent().getClassName());

		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button listener may act through messages posted to the main looper, so
		// those messages are run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
