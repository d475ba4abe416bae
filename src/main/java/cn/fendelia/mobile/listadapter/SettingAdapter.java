/*
 * Builds the settings menu from JSON entries whose "value" picks both the row's look and what a
 * tap does. getView parses the value as an integer to choose a divider, an icon or the version
 * text, while onClick compares the raw string to open the suggestion, about, WeiXin or more-apps
 * screen, or to check for a newer app version. A null entry is drawn as a blank spacer cell
 * without a click listener.
 */
package cn.fendelia.mobile.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.activity.AboutUsActivity;
import cn.fendelia.mobile.activity.MoreAppsActivity;
import cn.fendelia.mobile.activity.SuggestionActivity;
import cn.fendelia.mobile.activity.FendeLiaWeiXinActivity;
import cn.fendelia.mobile.business.impl.UserImpl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAdapter extends BaseAdapter implements View.OnClickListener {
	private static String tag = SettingAdapter.class.getName();

	private LayoutInflater inflater;
	private ArrayList<JSONObject> settingMenus;
	private JSONObject dataParser;
	private Context context;

	public SettingAdapter(Context context, ArrayList<JSONObject> settingMenus) {
		this.context = context;

		this.inflater = LayoutInflater.from(context);
		this.settingMenus = settingMenus;

	}

	@Override
	public int getCount() {
		return settingMenus == null ? 0 : settingMenus.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject settingMenu = this.settingMenus.get(position);

		if (null == settingMenu)//empty cell with height only.
		{
			convertView = inflater.inflate(R.layout.xr_empty_cell, null);
		} else {
			int menuValue = 0;
			String menuName = "";
			// If parsing fails, menuValue stays 0 and menuName stays empty, so a malformed entry
			// is drawn as a version row with no name.
			try
			{
			 menuValue = Integer.parseInt(settingMenu.getString("value"));
			 menuName = settingMenu.getString("name");				
			}
			catch (Exception ex)
			{}
			
			
			// Value 4 is a divider; it still gets the tag and listener below, but onClick does
			// nothing for it.
			if (menuValue == 4) {
				convertView = inflater.inflate(R.layout.xr_setting_divider, null);
			} else {

				convertView = inflater.inflate(R.layout.xr_setting_cell, null);

				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				tv_name.setText(menuName);
				
				TextView tv_version = (TextView) convertView.findViewById(R.id.tv_version);
				ImageView imgPrefix = (ImageView) convertView.findViewById(R.id.imgPrefix);
				
				// Values 0 and 6 both show the version name and icon, but only 6 has a tap action
				// in onClick.
				if (menuValue == 0) {
					tv_version.setText(Util.app_version_name);
					imgPrefix.setImageResource(R.drawable.secret_setting_version);
				} else if (menuValue == 1) //意见
				{
					imgPrefix.setImageResource(R.drawable.secret_setting_suggestion);
				}
				else if (menuValue == 2) {
					imgPrefix.setImageResource(R.drawable.secret_setting_aboutus);
				}
				else if (menuValue == 3) {
					imgPrefix.setImageResource(R.drawable.secret_setting_weixin);
				}
				else if (menuValue == 5) {
					imgPrefix.setImageResource(R.drawable.secret_setting_moreapp);
				}
				else if (menuValue == 6) {
					tv_version.setText(Util.app_version_name);
					imgPrefix.setImageResource(R.drawable.secret_setting_version);
				}
			}

			// The position in the tag lets onClick look up the tapped entry.
			convertView.setTag(position);

			convertView.setOnClickListener(this);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;

	}

	public void cancelUpdateImage() {
	}

	public void resumeUpdateImage() {
	}

	@Override
	public void onClick(View view) {
		try
		{
		Integer position = (Integer) view.getTag();
		String menuValue = settingMenus.get(position).getString("value");
		
		if (menuValue.equals("1")) {
			Intent intent = new Intent(context, SuggestionActivity.class);
			// The suggestion screen gets queryType "self" as its only extra.
			intent.putExtra("queryType", "self");
			
			context.startActivity(intent);
		} else if (menuValue.equals("2")) {
			Intent intent = new Intent(context, AboutUsActivity.class);
			context.startActivity(intent);
			
		} else if (menuValue.equals("3")) {
			Intent intent = new Intent(context, FendeLiaWeiXinActivity.class);
			context.startActivity(intent);
		} else if (menuValue.equals("4")) {
			
		} else if (menuValue.equals("5")) {
			Intent intent = new Intent(context, MoreAppsActivity.class);
			context.startActivity(intent);
		} else if (menuValue.equals("6")) {
			checkVersion();
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Offline, only the network error is shown and no request is made. Otherwise the latest app
	 * info is fetched for Util.app_doctor_id, and a null reply or a missing key shows the fetch
	 * failure message.
	 */
	public void checkVersion() {
		
		if (!XRNetwork.isNetworkConnected(this.context)) {
			XRNetwork.showNetworkError(this.context);
		} else {
			try {
				// The request is made directly within checkVersion, which onClick calls for value
				// 6.
				JSONObject dataParser = UserImpl.getLatestAppInfo(Util.app_doctor_id);
				
				if (dataParser == null) {
					Toast.makeText(context,R.string.msg_getlatestversion_fail, Toast.LENGTH_SHORT).show();
				} else {
					// The download is offered only when the server's appSeq is above this version's
					// sequence. For example, appSeq 23 prompts the download, while 22 shows the
					// already-latest message.
					if (dataParser.getInt("appSeq") > Util.APP_VERSION_SEQ) {
						Util.downloadNewestVersion(context, dataParser.getString("appVersion"), dataParser.getString("appDesc"), dataParser.getString("appURL"));
					} else {
						// 当前已为最新版本
						Toast.makeText(context, R.string.msg_latestversion, Toast.LENGTH_SHORT).show();
					}
				}

			} catch (JSONException e) {
				// A reply missing appSeq, appVersion, appDesc or appURL lands here.
				Toast.makeText(context,R.string.msg_getlatestversion_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
