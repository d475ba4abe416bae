/*
 * Shows and edits the signed-in user's profile held in UserImpl.userProfile. onCreate binds the
 * form, builds the clickable nickname tip with setLink, then copies the stored profile into the
 * widgets through fetchUserProfile. On save, the button handler first checks for a session timeout
 * and sends the user back to the main screen if it has expired; otherwise it encodes sex and kids
 * as "1"/"0" and builds the birth date into shared fields. saveUserProfile then runs the update on
 * a worker thread, which reports its outcome as a Message that mHandler turns into a toast or a
 * network error.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import cn.fendelia.mobile.business.impl.UserImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserProfileActivity extends Activity {

	String username = null;
	String password = null;
	private EditText editNikeName;
	private TextView txtNikeNameTip;
	private EditText editEmergContacter;
	private EditText editEmergPhone;
	private EditText editYear;
	private Spinner spinMonth;
	private RadioButton radFemale;
	private RadioButton radMale;
	private RadioButton radHaveKid;
	private RadioButton radNoKid;
	private Button btnSave;
	
	/**
	 * Filled by the save click and read by the worker thread in saveUserProfile. If neither radio
	 * button of a pair is checked, the field keeps its earlier value, which is the empty string
	 * until a choice is made.
	 */
	String sex  = "";
	String citizenKids = "";
	String birthDate = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_userprofile);

		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserProfileActivity.this.finish();
			}
		});

		try {
			editNikeName = (EditText) findViewById(R.id.editNikeName);
			txtNikeNameTip = (TextView) findViewById(R.id.txtNikeNameTip);
			// Without LinkMovementMethod, the ClickableSpan added by setLink would draw as a link
			// but ignore taps.
			txtNikeNameTip.setMovementMethod(LinkMovementMethod.getInstance());
			editEmergContacter = (EditText) findViewById(R.id.editEmergContacter);
			editEmergPhone = (EditText) findViewById(R.id.editEmergPhone);
			editYear = (EditText) findViewById(R.id.editYear);
			spinMonth = (Spinner) findViewById(R.id.spinMonth);
			radFemale = (RadioButton) findViewById(R.id.radFemale);
			radMale = (RadioButton) findViewById(R.id.radMale);
			radHaveKid = (RadioButton) findViewById(R.id.radHaveKid);
			radNoKid = (RadioButton) findViewById(R.id.radNoKid);
			btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//如果用户已经超时，则返回主界面
					if(XRNetwork.isSessionTimeout()){
						Toast.makeText(UserProfileActivity.this,
								R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
						Intent intent = new Intent(UserProfileActivity.this, XRMainActivity.class);
						startActivity(intent);
						UserProfileActivity.this.finish();
					}
					else{
						if(radMale.isChecked()){
							sex = "1";
						}else if(radFemale.isChecked()){
							sex = "0";
						}
						
						if(radHaveKid.isChecked()){
							citizenKids = "1";
						}else if(radNoKid.isChecked()){
							citizenKids = "0";
						}
						
						// For example, year text "1990" and a selected spinner item "03" give
						// "1990-03-01". That is the yyyy-MM-dd shape fetchUserProfile parses back.
						birthDate = editYear.getText() + "-"
						+ spinMonth.getSelectedItem().toString() + "-01";
						
						saveUserProfile();
					}
				}
			});

			String strLoginTip = "您在<a href='#'>树洞</a>、咨询问答使用的名字,可以保护你的隐私";
			
			setLink(strLoginTip);
			
			//获取用户信息
			fetchUserProfile();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchUserProfile(){
		
		editNikeName.setText(UserImpl.userProfile.getNikeName());
		editEmergContacter.setText(UserImpl.userProfile.getEmergContacter());
		editEmergPhone.setText(UserImpl.userProfile.getEmergPhone());
		
		if(UserImpl.userProfile.getSex().equals("1"))
		{			
			radMale.setChecked(true);
		}
		else if(UserImpl.userProfile.getSex().equals("0"))
		{
			radFemale.setChecked(true);
		}
		
		if(UserImpl.userProfile.getCitizenKids().equals("1"))
		{
			radHaveKid.setChecked(true);
		}
		else if(UserImpl.userProfile.getCitizenKids().equals("0"))
		{
			radNoKid.setChecked(true);
		}
		
		String birthDate = UserImpl.userProfile.getBirthDate();
		// If parsing fails, the year and month widgets keep their layout defaults, and the trace
		// is only printed.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateFormat.parse(birthDate));
			editYear.setText(calendar.get(Calendar.YEAR) + "");
			// Calendar.MONTH is zero-based, so a stored 1990-03-15 selects spinner position 2.
			spinMonth.setSelection(calendar.get(Calendar.MONTH));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	public void saveUserProfile(){
		// An empty nickname only shows a toast; no dialog opens and nothing is sent.
		if(editNikeName.getText().toString()!=null && !editNikeName.getText().toString().equals("")){
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.msg_saving), true);
			new Thread(new Runnable() {
				public void run() {
					// The message is taken from mHandler, so sendToTarget delivers it to
					// handleMessage on the handler's thread, not on this worker.
					Message msg = mHandler.obtainMessage();
					if (!XRNetwork.isNetworkConnected(UserProfileActivity.this)) {						
						msg.what = Util.NETWORK_ERROR;
						msg.sendToTarget();
					} else {							
						if (!UserImpl.updateUserInfo(editNikeName.getText().toString(), sex,
								birthDate, citizenKids, editEmergContacter.getText()
										.toString(),
								editEmergPhone.getText().toString())) {
							msg.what = Util.OPERATION_FAILURE;
							msg.sendToTarget();
						} else {
							msg.what = Util.OPERATION_SUCCESS;
							msg.sendToTarget();
						}
						
					}
					// Reached on every path, after the outcome message has been posted.
					dialog.dismiss();
				}
			}).start();
			
		}else{
			Toast.makeText(this, R.string.msg_nickname_invalid, Toast.LENGTH_LONG)
			.show();
		}
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Util.NETWORK_ERROR:
					XRNetwork.showNetworkError(UserProfileActivity.this);
					break;
				case Util.OPERATION_SUCCESS:
					// 保存成功
					Toast.makeText(UserProfileActivity.this,
							R.string.msg_saving_success, Toast.LENGTH_SHORT).show();

					break;
				case Util.OPERATION_FAILURE:
					// 保存失败
					Toast.makeText(UserProfileActivity.this,
							R.string.msg_saving_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Splits on the exact text "<a href='#'>". The piece before the first split goes in as HTML.
	 * Each later piece is split on "</a>": its text before the closing tag becomes a span that
	 * opens MoreAppsActivity, and the rest is appended as HTML. With strLoginTip this gives one
	 * link.
	 */
	public void setLink(String linkContent) {

		String[] arrContent = linkContent.split("<a href='#'>");
		
		txtNikeNameTip.append(Html.fromHtml(arrContent[0]));
		
		SpannableString[] link = new SpannableString[arrContent.length - 1];
		ClickableSpan[] cs = new ClickableSpan[arrContent.length - 1];
		for (int i = 1; i < arrContent.length; i++) {
			String[] arrWord = arrContent[i].split("</a>");
			link[i - 1] = new SpannableString(arrWord[0]);
			String linkWord = arrWord[0];

			cs[i - 1] = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(UserProfileActivity.this,MoreAppsActivity.class);
					startActivity(intent);
				}
			};

			link[i - 1].setSpan(cs[i - 1], 0, linkWord.length(), 0);
			try {

				txtNikeNameTip.append(link[i - 1]);

				// If a piece has no "</a>", arrWord has one element and this index throws; the
				// empty catch keeps the link already appended and moves on to the next piece.
				txtNikeNameTip.append(Html.fromHtml(arrWord[1]));

			} catch (Exception ex) {

			}
		}
	}
}
