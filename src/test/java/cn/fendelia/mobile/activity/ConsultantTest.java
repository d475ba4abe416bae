/*
 * Drives the consultant-finding screens end to end against the test backend. Each test opens an
 * activity, clicks a view and reads the Intent that click started from the Robolectric shadow. It
 * then opens the target activity with that Intent and checks the rows, texts or extras it shows.
 * Lists fill asynchronously, so checks wait on an expected row count or on waitUntil instead of
 * asserting right away. Static state such as the AsyncTask executor and Util.isFirstStart is
 * changed inside the test that needs it.
 */
package cn.fendelia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.asynctask.ImageBatchUpdateTask;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Finding a consultant: phone consultants, by topic, by area, search, detail and location.
 */
public class ConsultantTest extends BackendTestCase {

	/** Waits for the consultant list and gives the names it shows (the footer row left out). */
	private static List<String> names(ConsultantListActivity activity, int rows) {
		// The count passed includes the footer row. Five consultants are therefore asked for with
		// 6, and one page-two consultant added makes 7.
		return rows(activity, rows, R.id.tv_consultantname);
	}

	/**
	 * The click must come first, because the shadow only reports an activity already started. If
	 * the click starts nothing, the result is null, and callers that read its component fail
	 * there.
	 */
	private static Intent clickForIntent(Activity activity, View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void phoneConsultantsShowCloudPricesSortAndPage() {
		XRMainActivity home = open(XRMainActivity.class, new Intent());
		// The home screen's phone entry yields the Intent that carries the cloud query, so the
		// list is opened exactly as a user would reach it.
		ConsultantListActivity activity = open(ConsultantListActivity.class, clickForIntent(home, home.findViewById(R.id.txtPhone1)));
		assertEquals(List.of("周燕", "李明", "张华", "陈静", "王磊"), names(activity, 6));
		View first = row(list(activity), 0);
		// The per-minute price and the service number on the first row show that the list is in
		// cloud-consultation mode.
		assertEquals("云咨询单价: 0.5元/分钟", text(first, R.id.txtConsultingTypeOrFee));
		assertEquals("云咨询号码: 400-800-0011", text(first, R.id.txtPhone));

		// Calling onScroll with first visible 0, 6 visible and 6 in total reports the end of the
		// list and loads the next page. The list then holds six names plus the footer, so the
		// sixth name (index 5) comes from page two.
		activity.onScroll(list(activity), 0, 6, 6);
		assertEquals("赵敏", names(activity, 7).get(5));

		// Each sort tab reloads the list asynchronously. The expected first or second name differs
		// per sort key, and the test waits for that rather than the row count, which stays the
		// same.
		activity.findViewById(R.id.txtStar).performClick();
		waitUntil(() -> names(activity, 6).get(1).equals("陈静"));
		activity.findViewById(R.id.txtTime).performClick();
		waitUntil(() -> names(activity, 6).get(0).equals("陈静"));
		activity.findViewById(R.id.txtCloud).performClick();
		waitUntil(() -> names(activity, 6).get(0).equals("周燕"));

		// In cloud mode ll_manage opens the help page. In the topic and area lists below, the same
		// view opens a filter popup instead.
		Intent help = clickForIntent(activity, activity.findViewById(R.id.ll_manage));
		assertEquals(AboutCloudConsultation.class.getName(), help.getComponent().getClassName());
		AboutCloudConsultation about = open(AboutCloudConsultation.class, help);
		about.findViewById(R.id.llBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void byTopicThenNarrowedByProvince() {
		ConsultationProblemActivity topics = open(ConsultationProblemActivity.class, new Intent());
		ListView problems = list(topics);
		// Clicking a topic fills the sub-topic list on the same screen. Only a sub-topic click
		// starts the consultant list.
		row(problems, 2).performClick();
		ListView subProblems = (ListView) topics.findViewById(R.id.lvSubProblem);
		assertEquals("恋爱困惑", text(row(subProblems, 0), R.id.tv_areaname));
		Intent intent = clickForIntent(topics, row(subProblems, 0));
		assertEquals("consultationType", intent.getStringExtra("queryType"));

		ConsultantListActivity activity = open(ConsultantListActivity.class, intent);
		assertEquals(List.of("周燕", "赵敏", "刘洋"), names(activity, 3));
		activity.findViewById(R.id.ll_manage).performClick();
		// The popup fields are read directly off the activity, which works only because the test
		// shares its package.
		assertTrue(activity.areaPopupWindow.isShowing());
		ListView areas = (ListView) activity.areaPopupWindow.getContentView().findViewById(R.id.lv);
		row(areas, 1).performClick();
		// Two rows means one consultant plus the footer after narrowing by the chosen province.
		assertEquals(List.of("周燕"), names(activity, 2));
		// a province with no consultant empties the list, and the list is told so
		activity.findViewById(R.id.ll_manage).performClick();
		row(areas, 2).performClick();
		// The count is read only after the main looper has run a second of queued work. Reading it
		// straight after the click would not see the emptied list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, list(activity).getCount());
	}

	@Test
	public void byAreaThenNarrowedByTopic() {
		ConsultationAreaActivity areas = open(ConsultationAreaActivity.class, new Intent());
		ListView lv = list(areas);
		row(lv, 0).performClick();
		// The first area row starts no activity. Only the second one leads to the list, with
		// province extras.
		assertNull(shadowOf(areas).getNextStartedActivity());
		Intent intent = clickForIntent(areas, row(lv, 1));
		assertEquals("province", intent.getStringExtra("queryType"));
		assertEquals("110000", intent.getStringExtra("queryValue"));

		ConsultantListActivity activity = open(ConsultantListActivity.class, intent);
		assertEquals(List.of("周燕", "王磊", "孙强"), names(activity, 3));
		activity.findViewById(R.id.ll_manage).performClick();
		assertTrue(activity.problemPopupWindow.isShowing());
		ListView subProblems = (ListView) activity.problemPopupWindow.getContentView().findViewById(R.id.lvSubProblem);
		row(subProblems, 0).performClick();
		assertEquals(List.of("周燕", "王磊"), names(activity, 3));
	}

	/**
	 * Builds an ACTION_SEARCH Intent in the shape the system search sends. The query goes in
	 * SearchManager.QUERY and the search type in the APP_DATA bundle, with the type strings used
	 * as they stand.
	 */
	private static Intent search(String query, String searchType) {
		Bundle appData = new Bundle();
		appData.putString("searchType", searchType);
		return new Intent(RuntimeEnvironment.getApplication(), ConsultantListActivity.class).setAction(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
	}

	@Test
	public void searchByNameKeepsTheQueryAndConsultationSearchOpensTheList() {
		// The type "all" matches by name across consultants, while the cloud type keeps only cloud
		// consultants.
		assertEquals(List.of("刘洋"), names(open(ConsultantListActivity.class, search("刘", "all")), 1));
		assertEquals(List.of("李明"), names(open(ConsultantListActivity.class, search("李", "cloudConusltant")), 1));
		ConsultantListActivity none = open(ConsultantListActivity.class, search("刘", "cloudConusltant"));
		waitUntil(() -> list(none) != null);
		// A search that matches nothing leaves the list with no adapter at all, not an empty one.
		assertNull(list(none).getAdapter());

		Cursor saved = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://cn.fendelia.mobile.QuerySuggestionProvider/suggestions"), null, null, null, null);
		// The searches above are recorded as recent suggestions in the provider, so at least two
		// rows come back.
		assertTrue(saved.getCount() >= 2);

		// The consultation search type lists no consultants. The activity forwards at once to the
		// consultation list, passing the query on as titleKeyword.
		ConsultantListActivity consultation = open(ConsultantListActivity.class, search("吵架", "conusltation"));
		Intent next = shadowOf(consultation).getNextStartedActivity();
		assertEquals(ConsultationListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("吵架", next.getStringExtra("titleKeyword"));
	}

	@Test
	public void detailShowsTheConsultantTabsAndLeadsOn() throws Exception {
		ConsultantListActivity activity = open(ConsultantListActivity.class, new Intent()
				.putExtra("queryType", "cloud").putExtra("queryValue", "").putExtra("queryName", "电话云咨询"));
		// Used only to wait until the list has loaded; the names are not needed here.
		names(activity, 6);
		Intent intent = clickForIntent(activity, row(list(activity), 0));
		// the serial queue of the AsyncTasks of an app that targets a later SDK still loads the photo
		AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
		// Finish is called on the instance getInstance gives back for these arguments before the
		// detail screen starts its own photo load.
		ImageBatchUpdateTask.getInstance(null, 0, 0, false).Finish();
		ConsultantDetailActivity detail = open(ConsultantDetailActivity.class, intent);
		assertEquals("周燕", text(detail, R.id.txtTitle));
		assertEquals("国家二级心理咨询师", text(detail, R.id.txtSpecialtyLevel));
		assertEquals("300 元/小时", text(detail, R.id.txtInterviewPrice));
		ImageView photo = (ImageView) detail.findViewById(R.id.iv_thumbnail);
		// The photo starts as a placeholder resource. The wait ends once the drawable comes from a
		// different resource id.
		Object loading = shadowOf(photo.getDrawable()).getCreatedFromResId();
		waitUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != (Integer) loading);

		// the first list after start waits three seconds of the clock, not of the main thread
		Util.isFirstStart = true;
		detail.findViewById(R.id.txtConsultationList).performClick();
		long clicked = System.currentTimeMillis();
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return list(detail).getAdapter() != null;
		});
		// Each poll advanced the looper by a second. A wall time under three seconds shows the
		// delay was spent on looper time rather than real time.
		assertTrue(System.currentTimeMillis() - clicked < 3000);
		ListAdapter questions = list(detail).getAdapter();
		assertEquals(3, questions.getCount());
		assertEquals("婚后压力大", text(row(list(detail), 0), R.id.txtTitle));

		detail.findViewById(R.id.txtCloud).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llCloud).getVisibility());
		assertEquals("云咨询单价: 0.5 元/分钟", text(detail, R.id.txtCloudPrice));

		// While signed out, ordering and consulting both lead to LoginActivity, each tagged with
		// its own login_src. After signIn the same buttons go straight to their screens.
		Intent order = clickForIntent(detail, detail.findViewById(R.id.btnOrder));
		assertEquals(LoginActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("order", order.getStringExtra("login_src"));
		assertEquals("consult", clickForIntent(detail, detail.findViewById(R.id.btnConsultation)).getStringExtra("login_src"));
		signIn("13800000001", "123456");
		assertEquals(AppointActivity.class.getName(), clickForIntent(detail, detail.findViewById(R.id.btnOrder)).getComponent().getClassName());
		assertEquals(ConsultActivity.class.getName(), clickForIntent(detail, detail.findViewById(R.id.btnConsultation)).getComponent().getClassName());

		Intent times = clickForIntent(detail, detail.findViewById(R.id.txtAvailableTimeSearch));
		assertEquals(AppointmentDatetimeActivity.class.getName(), times.getComponent().getClassName());
		// The consultant id of the first cloud consultant is passed on to the appointment-time
		// screen.
		assertEquals("11", times.getStringExtra("consultantId"));

		ConsultantLocationMap map = open(ConsultantLocationMap.class, clickForIntent(detail, detail.findViewById(R.id.btnLocation)));
		assertEquals("周燕", text(map, R.id.txtTitle));
		// The map screen shows the consultant's coordinates as a "latitude, longitude" text.
		assertEquals("40.01, 116.41", text(map, R.id.txtContent));
	}
}
