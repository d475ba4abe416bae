// Stand-in for the card payment SDK (see the class comment and the README).
package com.umpay.creditcard.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the card payment SDK's screen (the real one cannot be had here).
 * It takes no payment: it finishes at once without the paid result (88888), so the order stays
 * unpaid. Only a test's own call to {@link #answerPaid} makes it answer paid.
 */
public class UmpayActivity extends Activity {
	public static final int RESULT_PAID = 88888;

	/**
	 * Static, so one test's setting holds for all later payments until it is reset.
	 */
	private static boolean answerPaid = false;

	/** For tests only: whether the next payments answer paid. */
	public static void answerPaid(boolean paid) {
		answerPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(answerPaid ? RESULT_PAID : RESULT_CANCELED, getIntent());
		finish();
	}
}
