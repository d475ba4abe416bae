/*
 * Each test signs in as a seeded user and checks the card screen's fields and buttons, the
 * recharge amount checks and order creation. It also covers paying an unpaid recharge order again,
 * and the record and call lists with their not-found toasts for a user who has none. Orders made
 * directly through UserImpl.payCardRecharge are compared with BackendStub's recharges table, which
 * starts with one seeded row.
 */
package cn.fendelia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.fendelia.mobile.BackendTestCase;
import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The cloud consultation card: card info, recharge, recharge orders, records and calls.
 */
public class CardTest extends BackendTestCase {

	@Test
	public void myCardShowsTheCardAndItsScreens() throws Exception {
		signIn("13800000001", "123456");
		MyCardActivity card = open(MyCardActivity.class);
		View screen = card.getWindow().getDecorView();
		// The card info arrives in the background, so the test waits until the card number is
		// filled.
		waitUntil(() -> text(screen, R.id.txtCardNo).length() > 0);
		assertEquals("8860001001", text(screen, R.id.txtCardNo));
		assertEquals("2013-10-01", text(screen, R.id.txtStartTime));
		assertEquals("正常", text(screen, R.id.txtStatus));
		assertEquals("120", text(screen, R.id.txtPoints));
		assertEquals("30", text(screen, R.id.txtRecurrent));

		// Each button is paired by index with the screen it should start.
		int[] buttons = {R.id.btnPay, R.id.btnRechargeList, R.id.btnRecharge, R.id.btnTalkList};
		Class<?>[] screens = {PayCardRechargeActivity.class, CardRechargeListActivity.class, CardRechargeInfoActivity.class, CardTalkListActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			card.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void rechargeMakesAnOrderWithinTheLimit() throws Exception {
		signIn("13800000001", "123456");
		PayCardRechargeActivity recharge = open(PayCardRechargeActivity.class);
		// An empty amount gets the same message as the fractional 12.5 below.
		recharge.findViewById(R.id.btnSave).performClick();
		assertEquals(string(recharge, R.string.msg_minute_invalid), ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.editMoney, "12.5");
		recharge.findViewById(R.id.btnSave).performClick();
		assertEquals(string(recharge, R.string.msg_minute_invalid), ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.editMoney, "12345678901");
		recharge.findViewById(R.id.btnSave).performClick();
		// An eleven-digit amount gets the limit message, and the table still holds only its seeded
		// row, so no order was stored.
		assertEquals("金额不能大于10000元", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.table("recharges").length());

		type(recharge, R.id.editMoney, "50");
		recharge.findViewById(R.id.btnSave).performClick();
		waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		Intent confirm = shadowOf(recharge).getNextStartedActivity();
		assertEquals(PayCardRechargeConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// The amount is passed on as typed, here with no decimal part.
		assertEquals("50", confirm.getStringExtra("totalPrice"));
		// Index 1 is the order just made; the seeded row is at index 0.
		JSONObject order = backend.table("recharges").getJSONObject(1);
		assertEquals(order.getString("orderId"), confirm.getStringExtra("orderId"));
		assertEquals(50, order.getInt("money"));
	}

	@Test
	public void rechargeOrdersPayAgainForANewTradeNumber() throws Exception {
		signIn("13800000001", "123456");
		// Creates an unpaid order directly, so the list shows the seeded paid order R1 followed by
		// this one.
		JSONObject ordered = UserImpl.payCardRecharge("50");
		CardRechargeListActivity orders = open(CardRechargeListActivity.class);
		ListView lv = list(orders);
		assertEquals(2, lv.getAdapter().getCount());
		View paid = row(lv, 0);
		assertEquals("订单号:  R1", text(paid, R.id.tv_orderid));
		assertEquals("充值分钟数:  100", text(paid, R.id.tv_minute));
		assertEquals(View.GONE, paid.findViewById(R.id.tv_pay).getVisibility());

		View unpaid = row(lv, 1);
		assertEquals("订单状态:  待付款", text(unpaid, R.id.tv_paystatusdesc));
		// A click that waited on the main thread for the reply would hang inside this block.
		synchronized (backend) {
			// the main thread does not wait for the new trade number
			unpaid.findViewById(R.id.tv_pay).performClick();
		}
		waitUntil(() -> shadowOf(orders).peekNextStartedActivity() != null);
		Intent confirm = shadowOf(orders).getNextStartedActivity();
		assertEquals(ordered.getString("orderId"), confirm.getStringExtra("orderId"));
		assertNotEquals(ordered.getString("tradeNo"), confirm.getStringExtra("tradeNo"));
		JSONArray stored = backend.table("recharges");
		// The stored order now holds the new trade number in place of the one made with the order.
		assertEquals(confirm.getStringExtra("tradeNo"), stored.getJSONObject(1).getString("tradeNo"));
	}

	@Test
	public void rechargeRecordsAndCallsOrTheirAbsence() throws Exception {
		signIn("13800000001", "123456");
		UserImpl.payCardRecharge("50");
		CardRechargeInfoActivity records = open(CardRechargeInfoActivity.class);
		// Only the paid order R1 is listed as a record; the unpaid order made above does not
		// appear.
		assertEquals(1, list(records).getAdapter().getCount());
		View record = row(list(records), 0);
		assertEquals("订单号:  R1", text(record, R.id.tv_orderid));
		assertEquals("应付金额:  100 元", text(record, R.id.tv_money));
		CardTalkListActivity calls = open(CardTalkListActivity.class);
		assertEquals(2, list(calls).getAdapter().getCount());
		assertEquals("被叫号码:  400-800-0011", text(row(list(calls), 0), R.id.tv_calledno));

		// Signing in as another user replaces the session. That user has no records or calls, so
		// each screen shows its not-found toast.
		signIn("13800000002", "123456");
		open(CardRechargeInfoActivity.class);
		// The not-found strings are read through the first screen, since any activity resolves the
		// same resources.
		assertEquals(string(records, R.string.msg_rechargeinfo_notfound), ShadowToast.getTextOfLatestToast());
		open(CardTalkListActivity.class);
		assertEquals(string(records, R.string.msg_talklist_notfound), ShadowToast.getTextOfLatestToast());
	}
}
