/*
 * Covers asking a consultant a question, the consultation lists and a consultation's message
 * thread. Each test signs in first, because these screens act for the signed-in user. Writes are
 * checked twice: on screen, and in the backend table they land in. A child screen's result reaches
 * its opener by handing the child's shadow result Intent to the opener's receiveResult, which
 * triggers the opener's reload.
 */
package cn.fendelia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.impl.UserImpl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Asking a consultant: consult, the consultation lists, the detail and follow-up questions.
 */
public class ConsultationTest extends BackendTestCase {

	@Test
	public void consultChecksTheFormAndStoresTheQuestion() throws Exception {
		signIn("13800000001", "123456");
		ConsultActivity consult = open(ConsultActivity.class, withConsultant(ConsultActivity.class, "周燕"));
		assertEquals("心理咨询师- 周燕", text(consult, R.id.txtTitle));
		type(consult, R.id.editTitle, "失眠");
		consult.findViewById(R.id.btnSave).performClick();
		// A title that is too short is rejected with the format toast, and nothing is stored.
		assertEquals(string(consult, R.string.msg_consult_title_invalidformat), ShadowToast.getTextOfLatestToast());

		type(consult, R.id.editTitle, "最近总是失眠怎么办呢");
		type(consult, R.id.editContent, "已经连续两周半夜醒来后就睡不着了。");
		consult.findViewById(R.id.btnSave).performClick();
		assertEquals(string(consult, R.string.msg_consult_success), nextToast(1));
		assertTrue(consult.isFinishing());
		// The new question is the last row of the table. Its consultorId and userId tie it to the
		// chosen consultant and the signed-in user.
		JSONArray questions = backend.table("questions");
		JSONObject stored = questions.getJSONObject(questions.length() - 1);
		assertEquals("11", stored.getString("consultorId"));
		assertEquals("1001", stored.getString("userId"));
		assertEquals("最近总是失眠怎么办呢", stored.getString("title"));
	}

	@Test
	public void listsOfTheUserTheConsultantAndASearchPageOn() throws Exception {
		signIn("13800000001", "123456");
		ConsultationListActivity self = open(ConsultationListActivity.class, new Intent().putExtra("queryType", "self"));
		// Three rows means the user's two questions plus the footer.
		assertEquals(List.of("孩子不愿意上学", "和男友总是吵架怎么办"), rows(self, 3, R.id.txtTitle));
		assertEquals(List.of("linxiao", "linxiao"), rows(self, 3, R.id.txtAccount));
		self.findViewById(R.id.llBack).performClick();
		assertTrue(self.isFinishing());

		ConsultationListActivity search = open(ConsultationListActivity.class, new Intent().putExtra("queryType", "search").putExtra("titleKeyword", "婚"));
		assertEquals(List.of("婚后压力大"), rows(search, 2, R.id.txtTitle));

		// Twenty questions are added through the API for the second consultant, so that
		// consultant's list runs past one page.
		for (int i = 0; i < 20; i++) {
			assertEquals("0", UserImpl.consult("12", "孩子的问题第" + i + "个", "孩子最近的表现让我很担心。").getString("code"));
		}
		ConsultationListActivity consultant = open(ConsultationListActivity.class, withConsultant(ConsultationListActivity.class, "李明").putExtra("queryType", "consultant"));
		// The list is newest first, so row 0 is the last one added. The first page holds twenty
		// questions plus the footer.
		assertEquals("孩子的问题第19个", rows(consultant, 21, R.id.txtTitle).get(0));
		consultant.onScroll(list(consultant), 0, 21, 21);
		// After scrolling to the end, page two adds the consultant's older question at index 20,
		// giving 22 rows.
		assertEquals("孩子不愿意上学", rows(consultant, 22, R.id.txtTitle).get(20));
	}

	@Test
	public void detailShowsMessagesAndTakesAFollowUp() throws Exception {
		signIn("13800000001", "123456");
		ConsultationListActivity list = open(ConsultationListActivity.class, new Intent().putExtra("queryType", "self"));
		rows(list, 3, R.id.txtTitle);
		// The question opened is the second row of the list but the first row of the table,
		// because the list shows the newest question first.
		View first = row(list(list), 1);
		first.performClick();
		ConsultationDetailActivity detail = open(ConsultationDetailActivity.class,
				shadowOf(list).getNextStartedActivity());
		View message = row(list(detail), 0);
		assertEquals("linxiao:我们在一起两年了，最近经常为小事争吵，不知道该怎么沟通。", text(message, R.id.txtQContent));
		assertEquals("先试着在情绪平稳时谈谈各自的需要。", text(message, R.id.txReplycontent));
		assertEquals("周燕", text(message, R.id.txtConsultant));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txtAdd).getVisibility());

		detail.findViewById(R.id.txtAdd).performClick();
		Intent addIntent = shadowOf(detail).getNextStartedActivity();
		AddConsultationDetailActivity add = open(AddConsultationDetailActivity.class, addIntent);
		add.findViewById(R.id.btnSave).performClick();
		// Saving with no content shows the content toast and stores nothing.
		assertEquals(string(add, R.string.msg_content_invalid), ShadowToast.getTextOfLatestToast());
		type(add, R.id.editContent, "我试过了，但他不愿意谈。");
		add.findViewById(R.id.btnSave).performClick();
		// The save is asynchronous, so the test waits for the finish before checking the result
		// code and the stored thread.
		waitUntil(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(2, backend.table("questions").getJSONObject(0).getJSONArray("messages").length());

		shadowOf(detail).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// Once the detail receives the result it reloads, so the follow-up shows as the second
		// message.
		assertEquals(2, list(detail).getAdapter().getCount());
		assertEquals("linxiao:我试过了，但他不愿意谈。", text(row(list(detail), 1), R.id.txtQContent));
	}
}
