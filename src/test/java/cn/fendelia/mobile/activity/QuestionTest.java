/*
 * Exercises the open Q&A screens: the question list, the user's own questions, asking, the answer
 * list, replies and consultants' answers. The lists are MyListView with a header row at adapter
 * position 0, so the helpers offset every data position by one. Paging is driven by hand through
 * touch events, setSelection and scroll-state callbacks. Tests switch users with signIn mid-test
 * and feed child results back through receiveResult, which makes the parent list reload.
 */
package cn.fendelia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.MyListView;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The open Q&A: question list, my questions, asking, answers, replies and consultants' answers.
 */
public class QuestionTest extends BackendTestCase {
	/**
	 * This text is used for both API submits and form submits, where a short title is what the
	 * tests make fail.
	 */
	private static final String LONG_CONTENT = "最近半年来总是莫名地心慌，尤其是在人多的地方，会突然觉得喘不过气来，"
			+ "去医院检查心脏也没有问题，不知道是不是心理方面的原因，想请老师们帮忙看看。";

	private static MyListView list(Activity activity, int id) {
		return (MyListView) activity.findViewById(id);
	}

	/** Waits until the list shows rows data rows (its header row left out) and gives the text of one view in a row. */
	private static String rowText(MyListView list, int rows, int position, int id) {
		// Example: rowText(list, 5, 0, id) waits for 6 adapter rows, then reads adapter row 1, the
		// first data row.
		waitUntil(() -> list.getAdapter().getCount() == rows + 1);
		return text(row(list, position + 1), id);
	}

	private static void scrollToEnd(MyListView list) {
		// After selecting the last row, the looper is run to lay it out. The idle scroll-state
		// call then makes the list load its next, older page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void pullDown(MyListView list) {
		long now = SystemClock.uptimeMillis();
		// A down at y 10, a move to y 200 after 50 ms and an up at 100 ms form a 190-pixel drag
		// from the top, which the list takes as pull-to-refresh.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));

		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 200, 0));
	}

	private static AnswerListActivity openAnswers(int problemId) {
		// Only problemId varies between callers. The other extras are the question fields the
		// answer screen shows above the answers.
		Intent intent = new Intent().putExtra("problemId", problemId).putExtra("title", "总觉得自己不如别人")
				.putExtra("content", "").putExtra("createTime", "2014-03-16 09:00:00").putExtra("rongkerAccount", "wanggang");
		return open(AnswerListActivity.class, intent);
	}

	@Test
	public void questionListPagesOlderPullsNewerAndOpensAnswers() throws Exception {
		QuestionListActivity questions = open(QuestionListActivity.class);
		MyListView list = list(questions, R.id.consultationlist);
		assertEquals("总觉得自己不如别人", rowText(list, 5, 0, R.id.txtTitle));
		assertEquals("wanggang", rowText(list, 5, 0, R.id.txtRongkerAccount));
		signIn("13800000001", "123456");
		// The new question is added through the API rather than the form. Only the pull-down
		// refresh then brings it onto the open list, at the top.
		assertEquals("0", UserImpl.addProblem("晚上总是做噩梦", LONG_CONTENT).getString("code"));
		pullDown(list);
		assertEquals("晚上总是做噩梦", rowText(list, 6, 0, R.id.txtTitle));
		scrollToEnd(list);
		// Scrolling to the end adds older questions after the refreshed ones, for 8 data rows;
		// index 6 is one of them.
		assertEquals("工作中和同事相处不好", rowText(list, 8, 6, R.id.txtTitle));

		// Adapter position 2 is the second data row because the header sits at 0. Its question id
		// is 7.
		list.performItemClick(row(list, 2), 2, 0);
		Intent answers = shadowOf(questions).getNextStartedActivity();
		assertEquals(AnswerListActivity.class.getName(), answers.getComponent().getClassName());
		assertEquals(7, answers.getIntExtra("problemId", 0));
	}

	@Test
	public void myQuestionsAskForLoginThenListOnlyTheUsers() throws Exception {
		QuestionListActivity questions = open(QuestionListActivity.class);
		MyListView list = list(questions, R.id.consultationlist);
		rowText(list, 5, 0, R.id.txtTitle);
		questions.findViewById(R.id.txtSubTitle).performClick();
		// Dialog item 1 is "my questions". It needs a login while signed out and starts
		// LoginActivity tagged myquestion.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent login = shadowOf(questions).getNextStartedActivity();
		assertEquals("myquestion", login.getStringExtra("login_src"));

		signIn("13800000001", "123456");
		// Returning RESULT_OK from login reloads the list with only the signed-in user's two
		// questions, and the subtitle changes with it.
		shadowOf(questions).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("和父母沟通困难", rowText(list, 2, 0, R.id.txtTitle));
		assertEquals("工作中和同事相处不好", rowText(list, 2, 1, R.id.txtTitle));
		assertEquals("我的咨询", text(questions, R.id.txtSubTitle));

		// filters switched back and forth while the server is held: only the last one's rows show
		synchronized (backend) {
			questions.findViewById(R.id.txtSubTitle).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			questions.findViewById(R.id.txtSubTitle).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		}
		// A fixed pause lets both pending responses arrive. The check then shows that the earlier
		// filter's answer did not replace the last one's rows.
		Thread.sleep(500);
		assertEquals("和父母沟通困难", rowText(list, 2, 0, R.id.txtTitle));
	}

	@Test
	public void askAQuestionThatThenTopsTheList() throws Exception {
		signIn("13800000001", "123456");
		QuestionListActivity questions = open(QuestionListActivity.class);
		MyListView list = list(questions, R.id.consultationlist);
		rowText(list, 5, 0, R.id.txtTitle);
		questions.findViewById(R.id.llWrite).performClick();
		Intent write = shadowOf(questions).getNextStartedActivity();
		AddProblemActivity add = open(AddProblemActivity.class, write);
		type(add, R.id.editTitle, "噩梦");
		add.findViewById(R.id.llSubmit).performClick();
		// A short title is rejected on submit with a toast, and the screen stays open.
		assertEquals(string(add, R.string.msg_problem_title_invalidformat), ShadowToast.getTextOfLatestToast());
		type(add, R.id.editTitle, "晚上总是做噩梦");
		type(add, R.id.editContent, LONG_CONTENT);
		add.findViewById(R.id.llSubmit).performClick();
		waitUntil(add::isFinishing);
		assertEquals(string(add, R.string.msg_problemadd_success), ShadowToast.getTextOfLatestToast());

		shadowOf(questions).receiveResult(write, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// The returned result triggers a reload of the first page. That page still has five rows,
		// now headed by the new question.
		waitUntil(() -> list.getAdapter().getCount() == 6 && rowText(list, 5, 0, R.id.txtTitle).equals("晚上总是做噩梦"));
		JSONArray stored = backend.table("problems");
		assertEquals("1001", stored.getJSONObject(stored.length() - 1).getString("userId"));
	}

	@Test
	public void answersShowWithTheirRepliesAndLoadMore() {
		AnswerListActivity answers = openAnswers(7);
		MyListView list = list(answers, R.id.answerList);
		// Data row 0 is the question itself, so answers start at data row 1. Six data rows are the
		// question plus five answers.
		assertEquals("总觉得自己不如别人", rowText(list, 6, 0, R.id.txtTitle));
		assertEquals("陈静(国家二级心理咨询师)", rowText(list, 6, 1, R.id.txtConsultant));
		assertEquals("第6条回答：可以先记录下让你感到不如别人的具体情境，再看看当时的想法是否客观。", rowText(list, 6, 1, R.id.txtContent));
		View withReplies = row(list, 6);
		// Adapter row 6, the last answer on the first page, already carries replies.
		assertTrue(((LinearLayout) withReplies.findViewById(R.id.ll_replylist)).getChildCount() > 0);
		scrollToEnd(list);
		// Scrolling to the end loads one more answer, so there are 7 data rows.
		assertEquals("周燕(国家二级心理咨询师)", rowText(list, 7, 6, R.id.txtConsultant));
	}

	@Test
	public void replyToAnAnswerAppearsFirstUnderIt() throws Exception {
		signIn("13800000002", "123456");
		AnswerListActivity answers = openAnswers(7);
		MyListView list = list(answers, R.id.answerList);
		rowText(list, 6, 5, R.id.txtContent);
		row(list, 6).findViewById(R.id.btnReply).performClick();
		Intent replyIntent = shadowOf(answers).getNextStartedActivity();
		// The reply button on that answer passes its rankingNo, 2, to the reply screen.
		assertEquals(2, replyIntent.getIntExtra("rankingNo", 0));
		ReplyActivity reply = open(ReplyActivity.class, replyIntent);
		reply.findViewById(R.id.llSubmit).performClick();
		assertEquals(string(reply, R.string.msg_problemreply_content_invalid), ShadowToast.getTextOfLatestToast());
		type(reply, R.id.editContent, "又试了一次，好多了。");
		reply.findViewById(R.id.llSubmit).performClick();
		waitUntil(reply::isFinishing);

		shadowOf(answers).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
		LinearLayout replies = (LinearLayout) row(list, 6).findViewById(R.id.ll_replylist);
		// The new reply sits at child 1, before the replies already there, which brings the block
		// to six children.
		assertEquals("又试了一次，好多了。", ((TextView) replies.getChildAt(1)).getText().toString());
		assertEquals(6, replies.getChildCount());
		JSONObject stored = backend.table("problems").getJSONObject(6).getJSONArray("answers").getJSONObject(1);
		// In the backend, replies are arrays whose index 1 holds the text. The new reply is stored
		// first under answer 1 of question index 6.
		assertEquals("又试了一次，好多了。", stored.getJSONArray("replies").getJSONArray(0).getString(1));
	}

	@Test
	public void onlyAConsultantAnswersAndTheListReloadsWithIt() throws Exception {
		signIn("13800000001", "123456");
		AnswerListActivity answers = openAnswers(7);
		answers.findViewById(R.id.llWrite).performClick();
		// A signed-in user who is not a consultant gets this toast, and no screen starts.
		assertEquals("只有咨询师才能直接回复!", ShadowToast.getTextOfLatestToast());

		// The answer screen stays open while the session switches to a consultant account. The
		// next click on the same button then opens the answer form.
		signIn("13900000003", "consult88");
		MyListView list = list(answers, R.id.answerList);
		rowText(list, 6, 5, R.id.txtContent);
		answers.findViewById(R.id.llWrite).performClick();
		Intent write = shadowOf(answers).getNextStartedActivity();
		// The list passed problemId as an int, but the answer form receives it as a String.
		assertEquals("7", write.getStringExtra("problemId"));
		ReplyProblemActivity replyProblem = open(ReplyProblemActivity.class, write);
		type(replyProblem, R.id.editContent, "自卑感常常来自早年的评价，可以试着写下自己的三个优点。");
		replyProblem.findViewById(R.id.llSubmit).performClick();
		waitUntil(replyProblem::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(replyProblem).getResultCode());

		// A null result Intent still triggers the reload. The new answer then shows first, at data
		// row 1.
		shadowOf(answers).receiveResult(write, Activity.RESULT_OK, null);
		waitUntil(() -> rowText(list, 6, 1, R.id.txtContent).startsWith("自卑感"));
		assertEquals("周燕(国家二级心理咨询师)", rowText(list, 6, 1, R.id.txtConsultant));
	}
}
