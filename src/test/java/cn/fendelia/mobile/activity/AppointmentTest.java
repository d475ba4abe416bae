/*
 * Books hours with a seeded consultant, pays an order through UmpayActivity and lists the user's
 * appointments, checking each result against BackendStub's appointments table. The hour picker is
 * read through the background colours of its buttons. Two tests click while holding backend's
 * lock, so each screen is observed before the server's reply arrives.
 */
package cn.fendelia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.impl.UserImpl;

import com.umpay.creditcard.android.UmpayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Face-to-face appointments: pick a time, book, pay, my appointments and their detail.
 */
public class AppointmentTest extends BackendTestCase {

	/**
	 * Fails with a ClassCastException if the background is not a ColorDrawable, which is why
	 * openHours waits until it is one.
	 */
	private static int color(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private static AppointmentDatetimeActivity openHours(Intent intent) {
		AppointmentDatetimeActivity hours = open(AppointmentDatetimeActivity.class, intent);
		// Uses button 9 as the sign that the hour buttons have been coloured, so color() can cast.
		waitUntil(() -> hours.findViewById(R.id.btn9).getBackground() instanceof ColorDrawable);
		return hours;
	}

	@Test
	public void bookChosenHoursThenTheyAreTaken() throws Exception {
		signIn("13800000001", "123456");
		AppointActivity appoint = open(AppointActivity.class, withConsultant(AppointActivity.class, "周燕"));
		appoint.findViewById(R.id.btnSave).performClick();
		assertEquals(string(appoint, R.string.msg_appointment_date_invalid), ShadowToast.getTextOfLatestToast());

		appoint.findViewById(R.id.btnAppointmentDateTime).performClick();
		Intent pick = shadowOf(appoint).getNextStartedActivity();
		// The picker is told which consultant to show by id, here "11".
		assertEquals("11", pick.getStringExtra("consultantId"));
		AppointmentDatetimeActivity hours = openHours(pick);
		// Grey marks a taken hour and blue a free one: hour 8 is already booked in the seed data,
		// while hour 10 is open.
		assertEquals(Color.GRAY, color(hours, R.id.btn8));
		assertEquals(Color.BLUE, color(hours, R.id.btn10));
		hours.findViewById(R.id.btn10).performClick();
		hours.findViewById(R.id.btn11).performClick();
		// Clicking the grey hour 8 adds nothing, so the result below holds only 10 and 11; a
		// chosen hour turns green.
		hours.findViewById(R.id.btn8).performClick();
		assertEquals(Color.GREEN, color(hours, R.id.btn11));
		hours.findViewById(R.id.llComplete).performClick();
		Intent chosen = shadowOf(hours).getResultIntent();
		// The chosen hours come back comma-joined. The date is whatever day the picker showed, so
		// the test reads it instead of fixing one.
		assertEquals("10,11", chosen.getStringExtra("times"));
		String date = chosen.getStringExtra("consultationDate");

		// Delivers the picker's result to the booking screen, as the platform would.
		shadowOf(appoint).receiveResult(pick, Activity.RESULT_OK, chosen);
		assertEquals(date + "  10,11", text(appoint.getWindow().getDecorView(), R.id.txtAppointmentDateTime));
		type(appoint, R.id.editContent, "工作压力大，经常焦虑。");
		appoint.findViewById(R.id.btnSave).performClick();
		// With content filled in but no marital answer, saving is still refused on the screen.
		assertEquals(string(appoint, R.string.msg_appointmentuser_marital_invalid), ShadowToast.getTextOfLatestToast());
		((RadioButton) appoint.findViewById(R.id.radMaritalNo)).setChecked(true);
		((RadioButton) appoint.findViewById(R.id.radIsConsultationNo)).setChecked(true);
		appoint.findViewById(R.id.btnSave).performClick();
		// The order is sent in the background, so the test waits for the confirmation screen to
		// start.
		waitUntil(() -> shadowOf(appoint).peekNextStartedActivity() != null);

		Intent confirm = shadowOf(appoint).getNextStartedActivity();
		assertEquals(PayCardRechargeConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// The total for the two booked hours is passed on as the string "600.0".
		assertEquals("600.0", confirm.getStringExtra("totalPrice"));
		JSONArray stored = backend.table("appointments");
		JSONObject order = stored.getJSONObject(stored.length() - 1);
		assertEquals(confirm.getStringExtra("orderId"), order.getString("orderId"));
		assertEquals(date, order.getString("date"));
		assertFalse(order.getBoolean("paid"));

		AppointmentDatetimeActivity again = openHours(pick);
		// The booked hour 10 now shows grey, while 9 stays blue.
		assertEquals(Color.GRAY, color(again, R.id.btn10));
		assertEquals(Color.BLUE, color(again, R.id.btn9));

		// the same hours once more: the server refuses the order and its reason is shown
		AppointActivity second = open(AppointActivity.class, withConsultant(AppointActivity.class, "周燕"));
		second.findViewById(R.id.btnAppointmentDateTime).performClick();
		// Reuses the earlier result intent, so the same date and hours 10 and 11 are requested
		// again.
		shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK, chosen);
		type(second, R.id.editContent, "工作压力大，经常焦虑。");
		((RadioButton) second.findViewById(R.id.radMaritalNo)).setChecked(true);
		((RadioButton) second.findViewById(R.id.radIsConsultationNo)).setChecked(true);
		// Counted just before the click, so nextToast waits for the refusal and not for an earlier
		// toast.
		int toasts = ShadowToast.shownToastCount();
		second.findViewById(R.id.btnSave).performClick();
		assertEquals("所选时段已被预约", nextToast(toasts));
	}

	@Test
	public void payingThroughTheStandInLeavesTheOrderUnpaid() throws Exception {
		signIn("13800000001", "123456");
		// Books directly through UserImpl to get an orderId and a tradeNo without going through
		// the screens.
		JSONObject booked = UserImpl.saveAppointment("12", "1", "0", "0", "孩子厌学", "1", "14", "2030-05-06");
		Intent intent = new Intent().putExtra("orderId", booked.getString("orderId"))
				.putExtra("tradeNo", booked.getString("tradeNo")).putExtra("totalPrice", "200.0");
		PayCardRechargeConfirmActivity confirm = open(PayCardRechargeConfirmActivity.class, intent);
		assertEquals(booked.getString("orderId"), text(confirm, R.id.txtOrderId));
		assertEquals("200.0 元", text(confirm, R.id.txtTotalPrice));

		confirm.findViewById(R.id.btnPay).performClick();
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		// The trade number reaches UmpayActivity under the key tradNo.
		assertEquals(booked.getString("tradeNo"), pay.getStringExtra("tradNo"));
		UmpayActivity umpay = open(UmpayActivity.class, pay);
		// UmpayActivity finishes at once after setting its result, and that result is handed to
		// the confirmation screen by hand.
		assertTrue(umpay.isFinishing());
		shadowOf(confirm).receiveResult(pay, shadowOf(umpay).getResultCode(), shadowOf(umpay).getResultIntent());
		// By default the answer is not a paid one, so the failure toast shows and the order stays
		// unpaid.
		assertEquals(string(confirm, R.string.msg_pay_fail), ShadowToast.getTextOfLatestToast());
		JSONArray stored = backend.table("appointments");
		assertFalse(stored.getJSONObject(stored.length() - 1).getBoolean("paid"));

		// only a paid answer (88888) passes without the failure message
		UmpayActivity.answerPaid(true);
		// The finally block sets UmpayActivity back to unpaid answers so the setting does not
		// carry into later tests.
		try {
			UmpayActivity paidAnswer = open(UmpayActivity.class, pay);
			int toasts = ShadowToast.shownToastCount();
			shadowOf(confirm).receiveResult(pay, shadowOf(paidAnswer).getResultCode(), shadowOf(paidAnswer).getResultIntent());
			// An unchanged toast count means that no failure message was shown.
			assertEquals(toasts, ShadowToast.shownToastCount());
		} finally {
			UmpayActivity.answerPaid(false);
		}
	}

	@Test
	public void myAppointmentsShowDetailAndPayAgain() throws Exception {
		signIn("13800000001", "123456");
		JSONObject booked = UserImpl.saveAppointment("12", "1", "0", "0", "孩子厌学", "1", "14", "2030-05-06");
		MyAppointmentActivity mine;
		// Holding backend's lock keeps the list request unanswered, so the loading layout, which
		// has no list view, can be seen.
		synchronized (backend) {
			// the screen opens on its loading layout while the server has not answered
			mine = open(MyAppointmentActivity.class);
			assertNull(list(mine));
		}
		waitUntil(() -> list(mine) != null && list(mine).getAdapter() != null);
		ListView lv = list(mine);
		// Two rows: the seeded paid order A1 and the order booked above.
		assertEquals(2, lv.getAdapter().getCount());
		View paid = row(lv, 0);
		assertEquals("订单号:  A1", text(paid, R.id.tv_orderid));
		assertEquals("应付金额:  400.0 元", text(paid, R.id.tv_money));
		assertEquals("订单状态:  已付款", text(paid, R.id.tv_paystatusdesc));
		assertEquals(View.GONE, paid.findViewById(R.id.tv_pay).getVisibility());

		paid.performClick();
		AppointmentDetailActivity detail = open(AppointmentDetailActivity.class,
				shadowOf(mine).getNextStartedActivity());
		View screen = detail.getWindow().getDecorView();
		assertEquals("A1", text(screen, R.id.txtOrderid));
		assertEquals("10,11", text(screen, R.id.txtOrderTime));
		assertEquals("亲子咨询", text(screen, R.id.txtDictName));
		assertEquals("很有帮助", text(screen, R.id.txtUserEval));

		View unpaid = row(lv, 1);
		assertEquals("订单状态:  待付款", text(unpaid, R.id.tv_paystatusdesc));
		// If the click waited on the main thread for the reply, this block would hang instead of
		// returning.
		synchronized (backend) {
			// the main thread does not wait for the new trade number
			unpaid.findViewById(R.id.tv_pay).performClick();
		}
		waitUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
		Intent confirm = shadowOf(mine).getNextStartedActivity();
		assertEquals(PayCardRechargeConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(booked.getString("orderId"), confirm.getStringExtra("orderId"));
		// Paying again gives the same order a trade number that differs from the one made at
		// booking.
		assertNotEquals(booked.getString("tradeNo"), confirm.getStringExtra("tradeNo"));
	}
}
