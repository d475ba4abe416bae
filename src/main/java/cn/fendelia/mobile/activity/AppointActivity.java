/*
 * Books a consultation with one consultant and hands a successful order to the payment screen.
 * onCreate reads the Consultant from the intent and wires up the views. The date-time button opens
 * AppointmentDatetimeActivity for a result, and onActivityResult stores the chosen
 * consultationDate and times. The save button checks the form, then calls UserImpl.saveAppointment
 * on a worker thread and stores the JSON reply in appointmentResponse. It then posts a message to
 * mHandler, which on the main thread either opens PayCardRechargeConfirmActivity or shows a toast.
 * The form fields are filled on the main thread before the worker thread starts, and the worker
 * thread reads them.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.api.domain.Consultant;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起咨询活动
 * 
 */
public class AppointActivity extends Activity
{

    /**
     * 咨询师
     */
    private TextView txtConsultant;

    /**
     * 咨询师id
     */
    private String consultantId;

    /**
     * 咨询类型
     */
    private Spinner spinConsultationType;

    /**
     * 咨询日期
     */
    private String consultationDate;

    /**
     * 咨询小时
     */
    private String times;

    /**
     * 咨询小时数量
     */
    private int hourNum = 0;

    /**
     * 已婚
     */
    private RadioButton radMaritalYes;

    /**
     * 未婚
     */
    private RadioButton radMaritalNo;

    /**
     * 是否咨询-是
     */
    private RadioButton radIsConsultationYes;

    /**
     * 是否咨询-否
     */
    private RadioButton radIsConsultationNo;

    /**
     * 咨询内容
     */
    private EditText editContent;

    /**
     * 保存(咨询下单操作)
     */
    private Button btnSave;

    /**
     * 咨询日期时间
     */
    private Button btnAppointmentDatetime;

    /**
     * 显示咨询时间
     */
    private TextView txtAppointmentDateTime;

    /**
     * 婚姻
     */
    private String marital = "";

    /**
     * 是否咨询
     */
    private String isConsultation = "";

    /**
     * 咨询内容
     */
    private String content = "";

    /**
     * json对象
     */
    private JSONObject appointmentResponse;

    /**
     * 咨询类型
     */
    private String consultationType;

    /**
     * 保存（咨询下单）返回消息
     */
    Handler mHandler = new Handler()
    {
        // Created as a field initializer, so the Handler binds to the Looper of the thread that
        // builds the activity, and the UI calls below run there. The branch is chosen by msg.what,
        // which the save worker thread sets.
        public void handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    // Sent when the connectivity check fails, before any request is made.
                    case Util.NETWORK_ERROR:
                        XRNetwork.showNetworkError(AppointActivity.this);
                        break;
                    // OPERATION_SUCCESS only means a non-null JSON reply came back; the server's
                    // "code" field decides whether the order went through.
                    case Util.OPERATION_SUCCESS:
                        try
                        {
                            // getString throws JSONException if code or msg is missing. The catch
                            // below only logs it, so the user sees no feedback. A refused order
                            // comes without orderId, tradeNo and price, so those are optional.
                            String status = AppointActivity.this.appointmentResponse.getString("code");
                            String responseMsg = AppointActivity.this.appointmentResponse.getString("msg");
                            String orderId = AppointActivity.this.appointmentResponse.optString("orderId");
                            String tradeNo = AppointActivity.this.appointmentResponse.optString("tradeNo");
                            // optDouble yields NaN when the key is absent, so totalPrice would
                            // read "NaN"; a price of 200 becomes "200.0".
                            String totalPrice = AppointActivity.this.appointmentResponse.optDouble("totalInterviewPrice")
                                    + "";
                            // Code "0" without a tradeNo does not go on to payment.
                            if (status.equals("0") && (tradeNo == null || tradeNo.equals("")))
                            {
                                Toast.makeText(AppointActivity.this, R.string.msg_appointment_tradeNo_error, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                // Reached only with code "0" and a non-empty tradeNo, or with any
                                // other code.
                                if (status.equals("0"))
                                {
                                    // All three extras are passed as strings, including the price.
                                    Intent intent = new Intent(AppointActivity.this, PayCardRechargeConfirmActivity.class);
                                    //给下一个Activity传递数据
                                    intent.putExtra("orderId", orderId);
                                    intent.putExtra("tradeNo", tradeNo);
                                    intent.putExtra("totalPrice", totalPrice);
                                    //转向下一个Activity(支付卡充值确认)
                                    AppointActivity.this.startActivity(intent);

                                    //关闭当前Activity
                                    AppointActivity.this.finish();
                                }
                                else
                                {
                                    // Any code other than "0" shows the server's own message text.
                                    Toast.makeText(AppointActivity.this, responseMsg, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (JSONException ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    // Sent when saveAppointment returned null.
                    case Util.OPERATION_FAILURE:
                        Toast.makeText(AppointActivity.this, R.string.msg_appointment_fail, Toast.LENGTH_LONG).show();
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * All view lookups and listeners sit inside one try block, so one failure leaves the later
     * listeners unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xr_appoint);

        // Leaves the screen without placing an order; nothing is saved.
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                AppointActivity.this.finish();
            }
        });

        try
        {
            // The consultant comes as a Parcelable under "response" inside the bundle extra
            // "fendelia.response". If either is absent, the exception lands in the catch at the end,
            // and no button listeners are set.
            Bundle bundle = getIntent().getBundleExtra("fendelia.response");
            // The Parcelable is cast directly, so a value of another type throws
            // ClassCastException into the outer catch.
            Consultant consultant = (Consultant) bundle.getParcelable("response");

            this.radMaritalYes = (RadioButton) this.findViewById(R.id.radMaritalYes);
            this.radMaritalNo = (RadioButton) this.findViewById(R.id.radMaritalNo);
            this.radIsConsultationYes = (RadioButton) this.findViewById(R.id.radIsConsultationYes);
            this.radIsConsultationNo = (RadioButton) this.findViewById(R.id.radIsConsultationNo);

            editContent = (EditText) this.findViewById(R.id.editContent);

            // String concatenation turns the id into text whatever its type, as saveAppointment
            // and the picker screen both expect a string.
            this.consultantId = consultant.getId() + "";

            //咨询类型
            spinConsultationType = (Spinner) this.findViewById(R.id.spinType);
            this.txtConsultant = (TextView) this.findViewById(R.id.txtConsultant);
            this.txtConsultant.setText(consultant.getName());

            //保存（咨询下单操作）
            btnSave = (Button) this.findViewById(R.id.btnSave);

            //咨询时间
            btnAppointmentDatetime = (Button) this.findViewById(R.id.btnAppointmentDateTime);

            //显示咨询时间
            txtAppointmentDateTime = (TextView) this.findViewById(R.id.txtAppointmentDateTime);

            //触发保存（咨询下单操作）
            btnSave.setOnClickListener(new View.OnClickListener()
            {

                // The checks run in this order: session, date, hours, content, marital status,
                // prior consultation. The first one that fails shows its toast and stops; only
                // when all pass does the request start.
                public void onClick(View arg0)
                {
                    //session超时处理
                    if (XRNetwork.isSessionTimeout())
                    {
                        Toast.makeText(AppointActivity.this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(AppointActivity.this, XRMainActivity.class);
                        AppointActivity.this.startActivity(intent);
                        AppointActivity.this.finish();
                    }
                    else
                    {
                        //咨询类型
                        consultationType = spinConsultationType.getSelectedItemPosition() + "";

                        if (consultationDate == null || consultationDate.equals(""))
                        {
                            Toast.makeText(AppointActivity.this, R.string.msg_appointment_date_invalid, Toast.LENGTH_SHORT).show();
                        }
                        else if (times == null || times.equals(""))
                        {
                            Toast.makeText(AppointActivity.this, R.string.msg_appointment_times_invalid, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            //计算选择了多少小时
                            String[] arrTimes = times.split(",");
                            // Counts the picked hours, so "9,10,14" gives 3; this count is sent
                            // alongside the raw list.
                            hourNum = arrTimes.length;

                            // A content made only of spaces counts as empty after trim.
                            if (editContent.getText().toString() == null || editContent.getText().toString().trim().equals(""))
                            {
                                Toast.makeText(AppointActivity.this, R.string.msg_appointment_content_invalid, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                content = editContent.getText().toString().trim();
                                // Marital status is sent as "1" for married and "0" for unmarried;
                                // with neither box checked the method returns before any request.
                                if (radMaritalYes.isChecked())
                                {
                                    marital = "1";

                                }
                                else if (radMaritalNo.isChecked())
                                {
                                    marital = "0";
                                }
                                else
                                {
                                    Toast.makeText(AppointActivity.this, R.string.msg_appointmentuser_marital_invalid, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Prior consultation uses the same "1"/"0" coding and the same
                                // early return.
                                if (radIsConsultationYes.isChecked())
                                {
                                    isConsultation = "1";
                                }
                                else if (radIsConsultationNo.isChecked())
                                {
                                    isConsultation = "0";
                                }
                                else
                                {
                                    Toast.makeText(AppointActivity.this, R.string.msg_appointmentuser_isConsultation_invalid, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                //等待画面
                                final ProgressDialog dialog = ProgressDialog.show(AppointActivity.this, "", getResources().getString(R.string.msg_ordermaking), true);

                                // The network call runs off the main thread; results come back
                                // only through mHandler.
                                new Thread(new Runnable()
                                {
                                    public void run()
                                    {
                                        // obtainMessage ties the message to mHandler, so
                                        // sendToTarget delivers it to handleMessage above.
                                        Message msg = mHandler.obtainMessage();

                                        if (!XRNetwork.isNetworkConnected(AppointActivity.this))
                                        {
                                            msg.what = Util.NETWORK_ERROR;
                                            msg.sendToTarget();
                                        }
                                        else
                                        {
                                            // appointmentResponse is assigned before the message
                                            // is sent, so the handler reads this reply and not an
                                            // older one.
                                            appointmentResponse = UserImpl.saveAppointment(consultantId, consultationType, marital, isConsultation, content, hourNum + "", times, consultationDate);
                                            if (appointmentResponse == null)
                                            {
                                                msg.what = Util.OPERATION_FAILURE;
                                                msg.sendToTarget();
                                            }
                                            else
                                            {
                                                msg.what = Util.OPERATION_SUCCESS;
                                                msg.sendToTarget();
                                            }
                                        }
                                        // Runs after the message is sent on every path, so the
                                        // dialog always closes.
                                        dialog.dismiss();
                                    }
                                }).start();
                            }
                        }
                    }
                }
            });

            //触发咨询时间查看
            btnAppointmentDatetime.setOnClickListener(new View.OnClickListener()
            {

                // Opens the hour picker unless the session has timed out; the timeout check and
                // redirect match the save button.
                public void onClick(View v)
                {
                    //session超时处理
                    if (XRNetwork.isSessionTimeout())
                    {
                        Toast.makeText(AppointActivity.this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(AppointActivity.this, XRMainActivity.class);
                        AppointActivity.this.startActivity(intent);
                        AppointActivity.this.finish();
                    }
                    else
                    {
                        Intent intent = new Intent(AppointActivity.this, AppointmentDatetimeActivity.class);
                        intent.putExtra("consultantId", consultantId);
                        //设置选中日期
                        intent.putExtra("consultationDate", consultationDate);
                        //设置选中时间
                        intent.putExtra("times", times);
                        //咨询时间设置
                        intent.putExtra("query", "no");

                        // Request code 0; onActivityResult does not check it, since this is the
                        // only request made.
                        AppointActivity.this.startActivityForResult(intent, 0);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the picker's date and comma-separated hours when it finishes with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode /* 标识哪一个请求 */, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A back press in the picker gives no RESULT_OK, so the earlier selection stays.
        if (resultCode == RESULT_OK)
        {
            //获取子画面内容
            consultationDate = data.getStringExtra("consultationDate");
            // A missing extra becomes "", which the save button's checks then reject with a toast.
            if (consultationDate == null)
                consultationDate = "";
            times = data.getStringExtra("times");
            if (times == null)
                times = "";

            //显示咨询时间
            txtAppointmentDateTime.setText(consultationDate + "  " + times);
        }
    }
}
