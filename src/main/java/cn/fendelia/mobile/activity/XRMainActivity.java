/*
 * Main menu screen where each entry appears twice in the layout, as ids ending in 1 and 2, and
 * both share one branch in onClick. Most branches log a StatService "buttonClick" event with the
 * entry's label and start the matching activity. The login entry chooses between the user center
 * and the login screen using UserImpl.hasLogin and the session timeout. Back asks for confirmation
 * before finishing, and onResume/onPause forward to StatService.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;

import com.baidu.mobstat.StatService;

public class XRMainActivity extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_main);
		// The activity itself listens to all twelve views; onClick tells them apart by id.
		findViewById(R.id.txtPhone1).setOnClickListener(this);
		findViewById(R.id.txtPhone2).setOnClickListener(this);
		findViewById(R.id.txtLogin1).setOnClickListener(this);
		findViewById(R.id.txtLogin2).setOnClickListener(this);
		findViewById(R.id.txtConsultant1).setOnClickListener(this);
		findViewById(R.id.txtConsultant2).setOnClickListener(this);
		findViewById(R.id.txtAreasearch1).setOnClickListener(this);
		findViewById(R.id.txtAreasearch2).setOnClickListener(this);
		findViewById(R.id.txtEncyclopedia1).setOnClickListener(this);
		findViewById(R.id.txtEncyclopedia2).setOnClickListener(this);
		findViewById(R.id.txtConsultation).setOnClickListener(this);
		findViewById(R.id.txtMore).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.txtPhone1:
		case R.id.txtPhone2:
			StatService.onEvent(this,"buttonClick","电话云咨询");
			Intent intent = new Intent(this,ConsultantListActivity.class);
			// Opens the consultant list as a "cloud" query with an empty value, titled by
			// queryName.
			intent.putExtra("queryType", "cloud");
			intent.putExtra("queryValue", "");
			intent.putExtra("queryName","电话云咨询");
			startActivity(intent);
			break;
		case R.id.txtConsultant1:
		case R.id.txtConsultant2:
			StatService.onEvent(this,"buttonClick","心理咨询师");
			Intent intent2 = new Intent(this,ConsultationProblemActivity.class);
			startActivity(intent2);
			break;
		case R.id.txtEncyclopedia1:
		case R.id.txtEncyclopedia2:
			StatService.onEvent(this,"buttonClick","心理百科");
			Intent intent3 = new Intent(this,KnowledgeLevel1Activity.class);
			startActivity(intent3);
			break;
		case R.id.txtAreasearch1:
		case R.id.txtAreasearch2:
			StatService.onEvent(this,"buttonClick","按地区查找");
			Intent intent4 = new Intent(this,ConsultationAreaActivity.class);
			startActivity(intent4);
			break;
		case R.id.txtLogin1:
		case R.id.txtLogin2:
			Intent login_intent;
			// Only a flagged login with a live session reaches the user center; this branch logs
			// no StatService event for the login screen.
			if(UserImpl.hasLogin&&(!XRNetwork.isSessionTimeout()))
			{
				StatService.onEvent(this,"buttonClick","个人中心");
				login_intent = new Intent(this,UserCenterActivity.class);				
			}
			else
			{
				// Clears the flag so an expired session counts as logged out; "login_src" marks
				// that the login came from this screen.
				UserImpl.hasLogin = false;
				login_intent = new Intent(this,LoginActivity.class);
				login_intent.putExtra("login_src", "main");
			}	
			startActivity(login_intent);
			break;
			
		case R.id.txtConsultation:
			StatService.onEvent(this,"buttonClick","心理咨询问答");
			Intent listIntent = new Intent(this,QuestionListActivity.class);
			startActivity(listIntent);
			break;
			
		case R.id.txtMore:
			StatService.onEvent(this,"buttonClick","更多");
			Intent settingIntent = new Intent(this,SettingActivity.class);
			startActivity(settingIntent);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back finishes the activity only through the
		// dialog's confirm button.
		exitDialog();
	}

	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.choice_exit);
		builder.setTitle(R.string.dialog_tip);
		builder.setPositiveButton(R.string.btn_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						XRMainActivity.this.finish();
					}
				});
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with StatService.onPause below, so page time is counted only while the screen is
		// in the foreground.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
}
