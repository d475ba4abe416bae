/*
 * Checks the settings menu and the screens it opens: suggestion, about us, WeChat, more apps and
 * the version check. tap clicks a menu row's view and returns whatever that click started, read
 * from the activity shadow. The suggestion and version tests inspect the backend tables. The
 * version test edits its clients table to flip the outcome from offering an update to reporting
 * the latest version.
 */
package cn.fendelia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings menu and its screens: suggestion, about us, WeChat, more apps, version check.
 */
public class SettingsTest extends BackendTestCase {

	private static ListView menu(SettingActivity settings) {
		return (ListView) settings.findViewById(R.id.lv);
	}

	private static Intent tap(SettingActivity settings, int position) {
		// Clicks the row view rather than firing an item click, so the menu relies on listeners
		// set on its row views.
		ListView lv = menu(settings);
		row(lv, position).performClick();
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void settingsEntriesOpenTheirScreens() {
		XRMainActivity home = open(XRMainActivity.class);
		home.findViewById(R.id.txtMore).performClick();
		SettingActivity settings = open(SettingActivity.class, shadowOf(home).getNextStartedActivity());
		ListAdapter adapter = menu(settings).getAdapter();
		assertEquals(6, adapter.getCount());
		// The label of entry 4 is read through the adapter's getView, so no layout pass is needed.
		assertEquals("更多精彩应用", text(adapter.getView(4, null, menu(settings)), R.id.tv_name));
		assertEquals(SuggestionActivity.class.getName(), tap(settings, 0).getComponent().getClassName());
		assertEquals(AboutUsActivity.class.getName(), tap(settings, 1).getComponent().getClassName());
		assertEquals(FendeLiaWeiXinActivity.class.getName(), tap(settings, 2).getComponent().getClassName());
		assertEquals(MoreAppsActivity.class.getName(), tap(settings, 4).getComponent().getClassName());
	}

	@Test
	public void suggestionIsCheckedAndStored() throws Exception {
		SuggestionActivity suggestion = open(SuggestionActivity.class);
		type(suggestion, R.id.editEmail, "not-an-address");
		type(suggestion, R.id.editContent, "希望增加夜间咨询时段。");
		suggestion.findViewById(R.id.btnSave).performClick();
		// A malformed address is rejected before anything else is checked.
		assertEquals(string(suggestion, R.string.msg_email_invalid), ShadowToast.getTextOfLatestToast());
		type(suggestion, R.id.editEmail, " ");
		type(suggestion, R.id.editContent, "  ");
		// A blank email passes, which shows the email is optional. Whitespace-only content is
		// still rejected.
		suggestion.findViewById(R.id.btnSave).performClick();
		assertEquals(string(suggestion, R.string.msg_suggestion_content_invalid), ShadowToast.getTextOfLatestToast());

		type(suggestion, R.id.editName, "小林");
		type(suggestion, R.id.editEmail, "lin@mail.example");
		type(suggestion, R.id.editContent, "希望增加夜间咨询时段。");
		suggestion.findViewById(R.id.btnSave).performClick();
		assertEquals(string(suggestion, R.string.msg_suggestion_success), nextToast(2));
		assertTrue(suggestion.isFinishing());
		// This is the first and only suggestion in the table, with the submitted content and
		// email.
		JSONObject stored = backend.table("suggestions").getJSONObject(0);
		assertEquals("希望增加夜间咨询时段。", stored.getString("suggestContent"));
		assertEquals("lin@mail.example", stored.getString("suggestEmail"));
	}

	@Test
	public void aboutUsWeChatAndMoreApps() {
		AboutUsActivity about = open(AboutUsActivity.class);
		// The screen's whole text is searched for the string resource, so any view of the screen
		// may carry it.
		assertTrue(shadowOf(about.getWindow().getDecorView()).innerText().contains(string(about, R.string.xr_aboutus)));
		about.findViewById(R.id.llBack).performClick();
		assertTrue(about.isFinishing());
		FendeLiaWeiXinActivity weixin = open(FendeLiaWeiXinActivity.class);
		assertTrue(shadowOf(weixin.getWindow().getDecorView()).innerText().contains("官方微信"));
		weixin.findViewById(R.id.llBack).performClick();
		assertTrue(weixin.isFinishing());

		MoreAppsActivity apps = open(MoreAppsActivity.class);
		assertTrue(shadowOf(apps.getWindow().getDecorView()).innerText().contains(string(apps, R.string.xr_app_test_desc)));
		apps.findViewById(R.id.llSecret).performClick();
		// Each more-apps entry opens an ACTION_VIEW Intent for its Util URL rather than an
		// activity of the app.
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Util.app_secret_url, view.getDataString());
		apps.findViewById(R.id.llMagazine).performClick();
		assertEquals(Util.app_magazine_url, shadowOf(apps).getNextStartedActivity().getDataString());
	}

	@Test
	public void versionCheckOffersANewerVersionOnly() throws Exception {
		SettingActivity settings = open(SettingActivity.class);
		// The version entry starts no activity; it shows a dialog naming the newer version.
		tap(settings, 5);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("新版本:v2.3", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download Intent exists only after the looper runs the work the positive button
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals("http://media.vendor.example/mobile/FendeLiaDoctor-2.3.apk", download.getDataString());

		// Once the second clients row is removed, the same entry shows the latest-version toast
		// instead of a dialog.
		backend.table("clients").remove(1);
		tap(settings, 5);
		assertEquals(string(settings, R.string.msg_latestversion), ShadowToast.getTextOfLatestToast());
	}
}
