/*
 * Sends a question to a consultant. onCreate reads the consultant's id and name, titles the screen
 * and wires the save button. Tapping save redirects a timed-out session to XRMainActivity;
 * otherwise consult validates the fields, shows a progress dialog and calls UserImpl.consult on a
 * new thread. The worker stores the reply in the shared dataParser field and posts a result code
 * to mHandler, which reads that field on the main thread to report the outcome. A parsed reply
 * closes the screen; failure or a network error keeps the form open for another try.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.api.domain.Consultant;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONObject;

/**
 * A form that sends a titled question to one consultant. The consultant arrives as a Consultant
 * parcelable under "response", inside the "fendelia.response" bundle extra.
 */
public class ConsultActivity extends Activity {

    /**
     * Server reply shared between threads. The worker writes it, and mHandler reads it only after
     * OPERATION_SUCCESS.
     */
    private JSONObject dataParser;
    private EditText editTitle, editContent;

    private Button btnSave;
    /**
     * Consultant id, sent to the server as a string by consult.
     */
    private int qId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xr_consult);
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = this.getIntent().getBundleExtra("fendelia.response");
        // Precondition: the intent must carry both the bundle and the parcel. Neither is checked,
        // and the lookups run outside the try block.
        Consultant consultant = (Consultant) bundle.getParcelable("response");

        qId = consultant.getId();
        try {
            editTitle = (EditText) findViewById(R.id.editTitle);

            editContent = (EditText) findViewById(R.id.editContent);

            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setText("心理咨询师- " + consultant.getName());

            btnSave = (Button) findViewById(R.id.btnSave);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked on each tap, so a session that lapses while the form is open still
                    // redirects instead of sending.
                    if (XRNetwork.isSessionTimeout()) {
                        Toast.makeText(ConsultActivity.this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(ConsultActivity.this, XRMainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        consult();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may show toasts and finish the
     * activity for the worker thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case Util.OPERATION_SUCCESS:
                        // A code of "0" means accepted. Any other code shows the server's msg
                        // text. A missing key throws JSONException, which is caught below, so
                        // nothing is shown and the screen stays open.
                        String status = dataParser.getString("code");
                        String responseMsg = dataParser.getString("msg");

                        if (status.equals("0")) {
                            // Consult successfully.
                            Toast.makeText(ConsultActivity.this, R.string.msg_consult_success, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ConsultActivity.this, responseMsg, Toast.LENGTH_LONG).show();
                        }

                        // Any parsed reply closes the form, whether or not the server accepted the
                        // question.
                        finish();
                        return;
                    // Reached when UserImpl.consult returned null. The form stays open with its
                    // text intact.
                    case Util.OPERATION_FAILURE:
                        Toast.makeText(ConsultActivity.this, R.string.msg_consult_fail, Toast.LENGTH_SHORT).show();
                        return;
                    case Util.NETWORK_ERROR:
                            XRNetwork.showNetworkError(ConsultActivity.this);
                        return;
                    default:
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only reached for unrecognised codes or after a caught exception.
            super.handleMessage(msg);
        }
    };

    public void consult() {
        // Checks run in order and stop at the first failure: empty title, trimmed title under 7
        // characters, empty content, trimmed content under 11. For example, a title of "  abc  "
        // trims to 3 characters and fails the second check.
        if (editTitle.getText().toString() == null || editTitle.getText().toString().trim().equals("")) {
            Toast.makeText(this, R.string.msg_consult_title_invalid, Toast.LENGTH_LONG).show();
            return;
        }

        if (editTitle.getText().toString().trim().length() < 7) {
            Toast.makeText(this, R.string.msg_consult_title_invalidformat, Toast.LENGTH_LONG).show();
            return;
        }

        if (editContent.getText().toString() == null || editContent.getText().toString().trim().equals("")) {
            Toast.makeText(this, R.string.msg_consult_content_invalid, Toast.LENGTH_LONG).show();
            return;
        }

        if (editContent.getText().toString().trim().length() < 11) {
            Toast.makeText(this, R.string.msg_consult_content_invalidformat, Toast.LENGTH_LONG).show();
            return;
        }

        // Indeterminate and not cancelable. It is dismissed by the worker thread after it has
        // posted its result.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_saving), true);

        new Thread(new Runnable() {
            public void run() {
                Message msg = mHandler.obtainMessage();
                // Checked first, so an offline device gets the network-error path instead of an
                // OPERATION_FAILURE toast.
                if (! XRNetwork.isNetworkConnected(ConsultActivity.this)) {
                    msg.what = Util.NETWORK_ERROR;
                    msg.sendToTarget();
                } else {
                    // dataParser is assigned before sendToTarget, so mHandler sees this reply when
                    // it handles OPERATION_SUCCESS.
                    dataParser = UserImpl.consult(qId + "", editTitle.getText().toString().trim(),
                            editContent.getText().toString().trim());

                    if (dataParser == null) {
                        msg.what = Util.OPERATION_FAILURE;
                        msg.sendToTarget();
                    } else {
                        msg.what = Util.OPERATION_SUCCESS;
                        msg.sendToTarget();
                    }
                }

                // Runs on every path, after the result message has been posted.
                dialog.dismiss();
            }
        }).start();
    }
}
