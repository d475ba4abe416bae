/*
 * Shows the order number and amount passed in by PayCardRechargeActivity. When Pay is tapped, it
 * launches UmpayActivity for a result with the order id, the trade number and a fixed pay type of
 * 9. The request and result codes that come back decide whether a failure toast is shown.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;

import com.umpay.creditcard.android.UmpayActivity;

/**
 * 确认卡充值
 *
 */
public class PayCardRechargeConfirmActivity extends Activity{
	private String  orderId = null;
	private String  tradeNo = null;
	private String  totalPrice = null;
	/**
	 * The pair 888/88888 is the only combination onActivityResult treats as a completed payment.
	 */
	private static final int requestCode = 888;
	private static final int resultCode = 88888;
	private static final int paytype = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_paycardrechargeconfirm);

		// 返回按钮监听器
		findViewById(R.id.llBack).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}
		);
		Intent intent = getIntent();

		orderId=intent.getStringExtra("orderId");

		tradeNo=intent.getStringExtra("tradeNo");

		totalPrice=intent.getStringExtra("totalPrice");

		TextView txtOrderId = (TextView) findViewById(R.id.txtOrderId);
		txtOrderId.setText(orderId);

		TextView txtTotalPrice = (TextView) findViewById(R.id.txtTotalPrice);
		txtTotalPrice.setText(totalPrice + " 元");

		Button btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                System.out.println("调用SDK进行支付");
                startSdkToPay(tradeNo, paytype);
            }
        });
	}

	/**
	 * 完成后回调处理，判断是否成功
	 */
	@Override
	protected void onActivityResult(int requestId, int resultCode, Intent data) {
		// The parameter resultCode hides the static field, so the class name is needed to reach
		// 88888. Any other pair, including a cancelled payment returning RESULT_CANCELED, shows
		// the failure toast.
		if (PayCardRechargeConfirmActivity.requestCode == requestId && PayCardRechargeConfirmActivity.resultCode  == resultCode){
			super.onActivityResult(requestId, resultCode, data);
		}else{
			Toast.makeText(PayCardRechargeConfirmActivity.this, R.string.msg_pay_fail,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * orderId comes from the field, while the trade number and pay type come from the arguments.
	 */
	private void startSdkToPay(String tradNo, int payType) {
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		intent.putExtra("tradNo", tradNo);
		intent.putExtra("payType", payType);
		intent.setClass(PayCardRechargeConfirmActivity.this, UmpayActivity.class);
		startActivityForResult(intent, PayCardRechargeConfirmActivity.requestCode);
	}
 }
