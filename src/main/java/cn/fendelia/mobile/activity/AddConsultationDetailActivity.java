/*
 * Lets the user type a follow-up text for the consultation whose id arrives in the "query_id"
 * extra, and sends it to the server. A save click checks the session first; addQuestion then
 * validates the text and runs the request on a worker thread, which reports the outcome to
 * mHandler on the UI thread as one message code. On success the text goes back to the calling
 * activity under "qContent" with RESULT_OK and this screen closes. Failure and lost connectivity
 * only show a message and leave the screen open.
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
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

public class AddConsultationDetailActivity extends Activity  {
	private EditText editContent;
    private Button btnSave;
    private String queryId = "";
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.xr_addconsultationdetail);
			findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			try {
				// Stays null if the starting intent has no "query_id" extra; it is passed
				// unchanged to UserImpl.addQuestion.
				queryId = getIntent().getStringExtra("query_id");
				editContent= (EditText) this.findViewById(R.id.editContent);
					
					btnSave = (Button) this.findViewById(R.id.btnSave);
					btnSave.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// With an expired session nothing is sent: the user sees a toast,
							// XRMainActivity is started and this screen is finished.
							if(XRNetwork.isSessionTimeout())
							{
								Toast.makeText(AddConsultationDetailActivity.this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
								Intent intent = new Intent(AddConsultationDetailActivity.this,XRMainActivity.class);
								startActivity(intent);
								finish();
								return;
							}
							else
							{
								addQuestion();
							}
						}
					});
					
			
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

    /**
     * 添加问题
     */
    public void addQuestion() {
        // The emptiness check, the request and the returned result all use the trimmed text.
        if (editContent.getText().toString()==null || editContent.getText().toString().trim().equals("")) {
            Toast.makeText( this, R.string.msg_content_invalid, Toast.LENGTH_LONG).show();
        }
        else
        {
        	 // The dialog is shown as indeterminate and is dismissed by the worker thread after
        	 // its result message is sent, on every branch.
        	 final ProgressDialog dialog = ProgressDialog.show(AddConsultationDetailActivity.this, "", getResources().getString(R.string.msg_waiting), true);

	            new Thread(new Runnable() {
	                public void run() {
	                    Message msg = mHandler.obtainMessage();
	                    // Network state and the upload are checked off the UI thread, and each
	                    // branch sends exactly one message, so the handler gets one of three
	                    // codes.
	                    if (!XRNetwork.isNetworkConnected(AddConsultationDetailActivity.this)) {
	                        msg.what = Util.NETWORK_ERROR;
	                        msg.sendToTarget();
	                    } else {
	                        boolean success = UserImpl.addQuestion(queryId, editContent.getText().toString().trim());
	                        if (success) {
	                            msg.what = Util.OPERATION_SUCCESS;
	                            msg.sendToTarget();
	                        } else {
	                            msg.what = Util.OPERATION_FAILURE;
	                            msg.sendToTarget();
	                        }
	                    }
	                    dialog.dismiss();
	                }
	            }).start();
        }
        
    }
    
    /**
     * The handler is created while the activity is constructed, which binds it to the main
     * thread's looper, so its cases may touch views and finish the activity.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) { 
        	try{
            switch (msg.what) {
                case Util.OPERATION_SUCCESS:// 添加成功！
                	Intent intent = new Intent(AddConsultationDetailActivity.this,ConsultationDetailActivity.class);
                	// The text is read from the field again here, after the request, so the result
                	// holds whatever the field contains when the success message is handled.
                	intent.putExtra("qContent", editContent.getText().toString().trim());
                	AddConsultationDetailActivity.this.setResult(RESULT_OK, intent);
                	AddConsultationDetailActivity.this.finish();
                    break;
                case Util.OPERATION_FAILURE:// 添加失败！
                    Toast.makeText(AddConsultationDetailActivity.this,R.string.msg_saving_fail, Toast.LENGTH_SHORT).show();
                    break;
                case Util.NETWORK_ERROR:
                    XRNetwork.showNetworkError(AddConsultationDetailActivity.this);
            }
        	}
            catch(Exception e){
            	e.printStackTrace();}
            super.handleMessage(msg);
        }
    };
	
}
