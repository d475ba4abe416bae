/*
 * Builds a user-center menu list from JSON entries, each carrying a "value" code and a "name"
 * label, and routes taps on rows to other screens. getView picks a layout and icon from the code,
 * stores the row's position as its view tag and registers the adapter as its click listener.
 * onClick reads that tag back to find the entry, then starts the matching screen only while the
 * user is logged in and the session is live. Otherwise it returns to the main screen. The context
 * must be a UserCenterActivity, because both return paths cast it in order to finish it.
 */
package cn.fendelia.mobile.listadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.activity.ConsultationListActivity;
import cn.fendelia.mobile.activity.ModifyPasswordActivity;
import cn.fendelia.mobile.activity.MyAppointmentActivity;
import cn.fendelia.mobile.activity.MyCardActivity;
import cn.fendelia.mobile.activity.RetrievePasswordActivity;
import cn.fendelia.mobile.activity.UserCenterActivity;
import cn.fendelia.mobile.activity.UserProfileActivity;
import cn.fendelia.mobile.activity.XRMainActivity;
import cn.fendelia.mobile.business.impl.UserImpl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterAdapter extends BaseAdapter implements View.OnClickListener {
	private static String tag = UserCenterAdapter.class.getName();
	private ArrayList<JSONObject> centerMenus;
	private LayoutInflater inflater;
	private Context context;

	public UserCenterAdapter(Context c, ArrayList<JSONObject> centerMenus) {
		context = c;
		inflater = LayoutInflater.from(c);
		this.centerMenus = centerMenus;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return centerMenus == null ? 0 : centerMenus.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Clicks do not use this method; they find their entry through the position stored in each
		// row's tag.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a fresh view.
		View view = null;
		JSONObject centerMenu = centerMenus.get(position);
		if (centerMenu == null) {
			view = inflater.inflate(R.layout.xr_empty_cell, null);
		} else {
			// These defaults survive a failed parse: an entry whose value is "abc" throws before
			// the name is read, so it shows a plain cell with an empty label.
			int menuValue=0;
			String menuName ="";
			try {
				menuValue = Integer.parseInt(centerMenu.getString("value"));
				menuName= centerMenu.getString("name");
			} catch (Exception e) {
			}
			// Code 4 is a divider with no label or icon, but it still gets the position tag and
			// click listener below.
			if(menuValue == 4){
				view=inflater.inflate(R.layout.xr_setting_divider, null);
			}else{
				view = inflater.inflate(R.layout.xr_usercenter_cell, null);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(menuName);
				ImageView imgPrefix = (ImageView)view.findViewById(R.id.imgPrefix);
				// Codes without a branch here, such as 0 after a failed parse, keep whatever icon
				// the cell layout declares.
				if(menuValue == 1){
					imgPrefix.setImageResource(R.drawable.secret_setting_consultation);
				}else if(menuValue == 2){
					imgPrefix.setImageResource(R.drawable.secret_setting_consultation_online);
				}else if(menuValue == 3){
					imgPrefix.setImageResource(R.drawable.secret_setting_card);
				}else if(menuValue == 5){
					imgPrefix.setImageResource(R.drawable.secret_setting_profile);
				}else if(menuValue == 6){
					imgPrefix.setImageResource(R.drawable.secret_setting_modifypassword);
				}else if(menuValue == 7){
					imgPrefix.setImageResource(R.drawable.secret_setting_retrieve_password);
				}else if(menuValue ==8){
					imgPrefix.setImageResource(R.drawable.secret_setting_exit);
				}
			}
			// onClick depends on this tag to map a tapped view back to its entry in centerMenus.
			view.setTag(position);
			view.setOnClickListener(this);
		}
		return view;
	}

	public void cancelUpdateImage() {

	}

	public void resumeUpdateImage() {

	}

	@Override
	public void onClick(View arg0) {
		Integer position;
		try {
			position = (Integer) arg0.getTag();
			// Codes are compared as strings here but parsed as integers in getView, so a value of
			// "01" shows the code-1 icon yet matches no branch below. A missing "value" key throws
			// JSONException, which the outer catch only prints.
			String menuValue = centerMenus.get(position).getString("value");
			// Every menu action, logout included, needs a logged-in, non-expired session.
			if (UserImpl.hasLogin && !XRNetwork.isSessionTimeout()) {
				if (menuValue.equals("1")) {
					// 我的预约
					Intent intent = new Intent(this.context,
							MyAppointmentActivity.class);
					context.startActivity(intent);
				} else if (menuValue.equals("2")) {
					// 我的咨询
					Intent intent = new Intent(this.context,
							ConsultationListActivity.class);
					// The "self" queryType tells the consultation list to show only the user's own
					// consultations.
					intent.putExtra("queryType", "self");
					context.startActivity(intent);
				} else if (menuValue.equals("3")) {
					// 我的就诊卡
					Intent intent = new Intent(this.context,
							MyCardActivity.class);
					context.startActivity(intent);
				} else if (menuValue.equals("5")) {
					// 修改个人资料
					Intent intent = new Intent(this.context,
							UserProfileActivity.class);
					context.startActivity(intent);
				} else if (menuValue.equals("6")) {
					// 修改密码
					Intent intent = new Intent(this.context,
							ModifyPasswordActivity.class);
					context.startActivity(intent);
				} else if (menuValue.equals("7")) {
					Intent intent = new Intent(this.context,
							RetrievePasswordActivity.class);
					context.startActivity(intent);
				} else if (menuValue.equals("8")) {
					loginOut();
				}
			} else {
				// With no valid session, a tap warns the user, opens the main screen and closes
				// the user center.
				Toast.makeText(context, R.string.msg_session_timeout,
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this.context, XRMainActivity.class);
				context.startActivity(intent);
				((UserCenterActivity) this.context).finish();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void loginOut() {
		// Logout is confirmed first; nothing changes until the positive button is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.choice_loginout);
		builder.setTitle(R.string.dialog_loginout_tip);
		builder.setPositiveButton(R.string.btn_loginout_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 退出系统设置sessionTimeOut为true
						XRNetwork.setSessionTimeout();
						// After the session is marked expired, the user is sent to the main screen
						// and the user center is closed.
						Intent intent = new Intent(context, XRMainActivity.class);
						context.startActivity(intent);
						((UserCenterActivity) context).finish();

					}
				});
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog and leaves the session untouched.
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
