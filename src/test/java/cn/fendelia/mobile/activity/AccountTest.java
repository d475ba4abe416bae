/*
 * Drives the account screens by typing into fields and clicking buttons, then checks the toasts,
 * the started intents and the rows BackendStub stored. It covers a failed and a successful login,
 * registration with the check code the backend recorded, and password retrieval by phone and then
 * by email. It also covers changing the password, editing the profile and the user center menu
 * with logout. Most tests sign in first through BackendTestCase.signIn.
 */
package cn.fendelia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs through their screens, against the backend stand-in.
 */
public class AccountTest extends BackendTestCase {

	/**
	 * Logs in directly and then ends the session again, so one test can try several credentials in
	 * turn and still finish signed out; only the reply's code is returned.
	 */
	private static String code(String loginName, String password) throws Exception {
		JSONObject reply = XRNetwork.login(loginName, password);
		XRNetwork.setSessionTimeout();
		return reply.getString("code");
	}

	private LoginActivity openLogin() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login_src", "main");
		return open(LoginActivity.class, intent);
	}

	@Test
	public void logInOpensTheUserCenterAndKeepsTheName() {
		LoginActivity login = openLogin();
		type(login, R.id.editLoginName, "13800000001");
		type(login, R.id.editPassword, "123456");
		login.findViewById(R.id.btnSave).performClick();
		// Login runs in the background, so the test waits for the next activity instead of
		// checking right after the click.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(UserCenterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(UserImpl.hasLogin);
		assertEquals("linxiao", UserImpl.userProfile.getUserAccount());
		// A second login screen shows the name typed before, so the name outlives the screen.
		assertEquals("13800000001", text(openLogin(), R.id.editLoginName));
	}

	@Test
	public void logInShowsTheServersReasonAndRefusesAnEmptyName() {
		LoginActivity login = openLogin();
		type(login, R.id.editLoginName, "13800000001");
		type(login, R.id.editPassword, "654321");
		login.findViewById(R.id.btnSave).performClick();
		// The toast carries the server's own reason text, not an app string.
		assertEquals("密码错误", nextToast(0));
		assertFalse(UserImpl.hasLogin);

		type(login, R.id.editLoginName, "");
		login.findViewById(R.id.btnSave).performClick();
		// An empty name is refused on the screen itself, so there is nothing to wait for and the
		// latest toast is read directly.
		assertEquals(string(login, R.string.msg_loginname_invalid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithTheSentCheckCode() throws Exception {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.editLoginName, "13700000005");
		register.findViewById(R.id.btnCheckCode).performClick();
		assertEquals(string(register, R.string.msg_checkcode_sending_success), nextToast(0));
		// The code the backend recorded for this number when the check code was sent.
		String checkCode = backend.checkCodes.get("13700000005");

		type(register, R.id.editLUserAccount, "newuser");
		type(register, R.id.editPassword, "abc123");
		type(register, R.id.editConfirmPassword, "abc123");
		// Appending a digit makes the code wrong whatever the sent code is.
		type(register, R.id.editCheckCode, checkCode + "9");
		register.findViewById(R.id.btnSave).performClick();
		// 1 because the sending toast is already counted.
		assertEquals("验证码错误", nextToast(1));

		type(register, R.id.editCheckCode, checkCode);
		register.findViewById(R.id.btnSave).performClick();
		assertEquals(string(register, R.string.msg_register_success), nextToast(2));
		assertTrue(register.isFinishing());
		assertEquals("0", code("13700000005", "abc123"));
		// Both the phone number and the chosen account name then log in with the new password.
		assertEquals("0", code("newuser", "abc123"));
	}

	@Test
	public void retrievePasswordByMobileThenByEmail() throws Exception {
		RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class);
		type(retrieve, R.id.editLoginName, "13800000002");
		retrieve.findViewById(R.id.btnCheckCode).performClick();
		assertEquals(string(retrieve, R.string.msg_checkcode_sending_success), nextToast(0));
		type(retrieve, R.id.editCheckCode, backend.checkCodes.get("13800000002"));
		type(retrieve, R.id.editPassword, "newpass1");
		type(retrieve, R.id.editConfirmPassword, "newpass1");
		retrieve.findViewById(R.id.btnSave).performClick();
		assertEquals(string(retrieve, R.string.msg_password_retrieving_success), nextToast(1));
		assertEquals("0", code("13800000002", "newpass1"));
		assertNotEquals("0", code("13800000002", "123456"));
		// end the check code's 20-second countdown, so that it does not run on into later tests
		retrieve.task.cancel(true);

		// Switching to email reuses the login name field for the address.
		retrieve.findViewById(R.id.radEmail).performClick();
		type(retrieve, R.id.editLoginName, "wang@mail.example");
		retrieve.findViewById(R.id.btnSave).performClick();
		assertEquals(string(retrieve, R.string.msg_email_sending_success), nextToast(2));
		type(retrieve, R.id.editLoginName, "nobody@mail.example");
		retrieve.findViewById(R.id.btnSave).performClick();
		// An unregistered address gives the server's reason text as the toast.
		assertEquals("该邮箱未注册", nextToast(3));
	}

	@Test
	public void changePasswordOnlyWithAMatchingConfirmation() throws Exception {
		signIn("13800000001", "123456");
		ModifyPasswordActivity modify = open(ModifyPasswordActivity.class);
		type(modify, R.id.editOldPassword, "123456");
		type(modify, R.id.editNewPassword, "abcdef");
		type(modify, R.id.editConfirmPassword, "abcdeg");
		modify.findViewById(R.id.btnSave).performClick();
		// A mismatched confirmation is caught before any request is sent, so the latest toast is
		// read without waiting.
		assertEquals(string(modify, R.string.msg_confirmpassword_invalid), ShadowToast.getTextOfLatestToast());

		type(modify, R.id.editConfirmPassword, "abcdef");
		modify.findViewById(R.id.btnSave).performClick();
		assertEquals(string(modify, R.string.msg_modifypassword_sucess), nextToast(1));
		// Afterwards the old password is refused and the new one works.
		assertNotEquals("0", code("13800000001", "123456"));
		assertEquals("0", code("13800000001", "abcdef"));
	}

	@Test
	public void editTheProfile() throws Exception {
		signIn("13800000001", "123456");
		UserProfileActivity profile = open(UserProfileActivity.class);
		// Opening the profile fills its fields from the signed-in user's seeded profile.
		assertEquals("小林", text(profile, R.id.editNikeName));
		assertTrue(((RadioButton) profile.findViewById(R.id.radFemale)).isChecked());
		assertEquals("1990", text(profile, R.id.editYear));
		assertEquals("3", ((Spinner) profile.findViewById(R.id.spinMonth)).getSelectedItem().toString());

		type(profile, R.id.editNikeName, "林林");
		((RadioButton) profile.findViewById(R.id.radMale)).setChecked(true);
		type(profile, R.id.editYear, "1991");
		((Spinner) profile.findViewById(R.id.spinMonth)).setSelection(4);
		profile.findViewById(R.id.btnSave).performClick();
		assertEquals(string(profile, R.string.msg_saving_success), nextToast(0));

		// Row 0 of the users table is the signed-in user whose profile was just edited.
		JSONObject stored = backend.table("users").getJSONObject(0);
		assertEquals("林林", stored.getString("nikeName"));
		assertEquals("1", stored.getString("sex"));
		// Year, unpadded month and day 01 are joined with hyphens: 1991 and position 4 give
		// "1991-5-01".
		assertEquals("1991-5-01", stored.getString("birthDate"));
		// The in-memory profile is updated as well as the backend row.
		assertEquals("林林", UserImpl.userProfile.getNikeName());
	}

	@Test
	public void userCenterEntriesOpenTheirScreensAndLogoutSignsOut() throws Exception {
		signIn("13800000001", "123456");
		UserCenterActivity center = open(UserCenterActivity.class);
		ListView lv = (ListView) center.findViewById(R.id.lv);
		ListAdapter adapter = lv.getAdapter();
		// Eight entries: positions 0 to 6 are checked through the array below, and logout sits at
		// position 7.
		assertEquals(8, adapter.getCount());
		assertEquals("我的咨询", text(adapter.getView(1, null, lv), R.id.tv_name));

		// Indexed by row position; the null at position 3 marks an entry whose click this test
		// skips.
		Class<?>[] screens = {MyAppointmentActivity.class, ConsultationListActivity.class, MyCardActivity.class, null,
				UserProfileActivity.class, ModifyPasswordActivity.class, RetrievePasswordActivity.class};
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] == null) continue;
			adapter.getView(i, null, lv).performClick();
			Intent started = shadowOf(center).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// The consultation list entry also carries queryType "self".
			if (i == 1) assertEquals("self", started.getStringExtra("queryType"));
		}

		adapter.getView(7, null, lv).performClick();
		// Logout first asks for confirmation in an AlertDialog, and nothing is signed out until
		// its positive button is pressed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's posted work run before the sign-out is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(UserImpl.hasLogin);
		assertEquals(XRMainActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		assertTrue(center.isFinishing());
	}
}
