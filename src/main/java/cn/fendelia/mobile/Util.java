/*
 * Static helpers and constants shared across the app: server and storage paths, result codes, URL
 * and text helpers, input validators, code-to-label lookups and an update dialog. Nothing here
 * keeps instance state; the only mutable state is a few public static fields and a counter held in
 * SharedPreferences. initSDCard is meant to run once at startup, before anything writes under the
 * cache paths. The text helpers count each character outside 0x00–0xFF as two units, so
 * getStringLength and truncateString agree on what a length means.
 */
package cn.fendelia.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	private static final String tag = Util.class.getName();
		
	//////////////////////////////////////////////////////////////result code begin				
	
	public static final int NETWORK_ERROR = -1;
	/**
	 * Success and failure are positive, so they never collide with the negative NETWORK_ERROR.
	 */
	public static final int OPERATION_SUCCESS = 1;	
	public static final int OPERATION_FAILURE = 2;
	
	public static final int BE_THE_LATEST_VERSION = 3;
	
	public static final int CHECKCODE_SENDING_SUCCESS = 101;
	public static final int CHECKCODE_SENDING_FAILURE = 102;
	public static final int EMAIL_SENDING_SUCCESS = 103;
	public static final int EMAIL_SENDING_FAILURE = 104;
	
	public static final int DOWN_ERROR = 105;
	public static final int GET_UNDATAINFO_ERROR = 106;
	
	//////////////////////////////////////////////////////////////result code end
	
	public static final int MAX_CARD_RECHARGE_MONEY = 1000 * 10;
	public static final int checkCodeWaitingNum = 40;
	
	//////////////////////////////////////////////////////////////charset begin
	public static final String charset_8859_1 = "ISO-8859-1";
	public static final String charset_utf_8 = "UTF-8";
	public static final String charset_gb2312 = "GB2312";
	public static final String charset_gbk = "GBK";
	public static final String default_charset = charset_utf_8;
	//////////////////////////////////////////////////////////////charset end
	
	//////////////////////////////////////////////////////////////http url begin
	public static final String base_http_url = "http://app.vendor.example/";
	
	/**
	 * Ends in '?', so XRNetwork's GET variant can append a formatted query string directly after
	 * it.
	 */
	public static final String doctor_http_url = base_http_url + "psychologyDoctorAction.do?";
	
	public static final String problem_http_url = base_http_url + "problemAction.do?";	
	//////////////////////////////////////////////////////////////http url end
	
	//////////////////////////////////////////////////////////////assets url begin
	public static final String base_assets_url = "assets://";
	//////////////////////////////////////////////////////////////assets url end	
	
	//////////////////////////////////////////////////////////////image quality begin
	public static final int image_quality_good = 1;
	public static final int image_quality_bad = 4;
	//////////////////////////////////////////////////////////////image quality end
	
	//////////////////////////////////////////////////////////////base sdcard path begin
	public static final String base_sdcard_path = "/sdcard/XRMobile/ALL/";
	/**
	 * Each cache directory sits under its base, so creating a cache path with mkdirs also creates
	 * the base directory.
	 */
	public static final String knowledge_base_path = base_sdcard_path + "knowledge/";	
	public static final String knowledge_cache_path = knowledge_base_path + "cache/";
	public static final String test_base_path = base_sdcard_path + "test/";
	public static final String test_cache_path = test_base_path + "cache/";	
	public static final String consultant_base_path = base_sdcard_path + "consultant/";
	public static final String consultant_cache_path = consultant_base_path + "cache/";	
	//////////////////////////////////////////////////////////////base sdcard path end
	
	public static final String app_doctor_id = "1";
	public static final String app_version_name = "v2.2";
	public static final int APP_VERSION_SEQ = 22;
	public static final String app_doctor_download_name = "FendeLiaDoctor.apk";
	public static final String app_magazine_url = "http://media.vendor.example/mobile/Magazine.apk";
	public static final String app_secret_url = "http://media.vendor.example/secret/MobileSecret.apk";
	public static final String app_test_url = "http://media.vendor.example/mobile/Test.apk";
	
	
	public static final int tag_consultant_id = 0;
	public static final String psychological_consultant_sms_no = "1065900000";
	public static final String psychological_consultant_sms_body = "kt9";
	
	//////////////////////////////////////////////////////////////buffer size begin
	private static final int buffer_size = 1024 * 4;
	//////////////////////////////////////////////////////////////bufer size end	
	
	public static String parseImageName(String imageURL) {
		return parseFileName(imageURL);
	}
	
	public static String parsePackageName(String packageURL) {
		return parseFileName(packageURL);
	}
	
	private static String parseFileName(String fileURL) {
		String fileName = null;
		
		if (fileURL != null) {
			int separatorIndex = fileURL.lastIndexOf('/');
			if (separatorIndex > 0) {
				fileName = fileURL.substring(separatorIndex+1);
			}
		}
		
		return fileName;		
	}
	
	public static String parseAssetsPath(String urlString){
	
		String realPath = null;
		
		if (urlString.startsWith(Util.base_assets_url)){
			realPath = urlString.substring(Util.base_assets_url.length());
		}
		
		return realPath;
	}
		
	/**
	 * Creates the three cache trees if they are missing. The result of mkdirs is ignored, so a
	 * failure only shows up later, when files are written.
	 */
	public static void initSDCard(){
		File knowledge_cache_dir = new File(Util.knowledge_cache_path);
		if (!knowledge_cache_dir.exists()){
			knowledge_cache_dir.mkdirs();
		}
		
		File test_cache_dir = new File(Util.test_cache_path);
		if (!test_cache_dir.exists()){
			test_cache_dir.mkdirs();
		}		
		
		File consultant_cache_dir = new File(Util.consultant_cache_path);
		if (!consultant_cache_dir.exists()){
			consultant_cache_dir.mkdirs();
		}	
	}	
		
	/**
	 * Appends '?' before the first pair and '&' before each later pair. Pairs come in HashMap
	 * iteration order, which is unspecified. A null map returns baseUrl unchanged, and so does an
	 * empty map, because no '?' is added.
	 */
	public static String encodeUrl(String baseUrl, HashMap<String, String> parameters) {
		if (parameters != null) {
			StringBuilder builder = new StringBuilder(baseUrl);
			
			boolean first = true;
			Set<String> keys = parameters.keySet();
			for (String key : keys) {
				if (first) {
					first = false;
					builder.append("?");
				} else {
					builder.append("&");
				}
				
				builder.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.get(key)));				
			}
			
			baseUrl = builder.toString();
		}
		
		return baseUrl;
	}
	
	/**
	 * Each character outside 0x00–0xFF becomes two asterisks, so "ab中" becomes "ab**" and the
	 * result is 4.
	 */
	public static int getStringLength(String source) {
		// non-Latin-1 characters count as two
		String replacedString = source.replaceAll("[^\\x00-\\xff]", "**");
		return replacedString.length();
	}
	
	/**
	 * Stops before the character that would push the count past needLength, so a two-unit
	 * character is never split. For "ab中文" with needLength 3 the count goes a→1, b→2, 中→4 > 3,
	 * which breaks and returns "ab". needLength 0 returns "".
	 */
	public static String truncateString(String source, int needLength) {
		int len = 0;
		StringBuffer buf = new StringBuffer();  
		for (char ch : source.toCharArray()) {
			// non-Latin-1 characters count as two
			if (ch >= '\0' && ch <= '\u00ff') {
				len++;
			} else {
				len += 2;
			}
			if (len > needLength) {
				break;
			}
			buf.append(ch);
		}
		
		return buf.toString();
	}	
	
	/**
	 * Increments the "weiboed" counter in "user_prefs", starting from 0 when it is absent. commit
	 * writes synchronously.
	 */
	public static void setWeiboed(Context context){
		SharedPreferences preferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);  		
  
 		int weiboed = preferences.getInt("weiboed", 0);  
 		SharedPreferences.Editor editor = preferences.edit();  
 		editor.putInt("weiboed", weiboed + 1);  
 		editor.commit();
	}
	
	/**
	 * True once setWeiboed has been called at least three times.
	 */
	public static Boolean getWeiboed(Context context){
		Boolean result;
		
		SharedPreferences preferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);  		
		  
 		int weiboed = preferences.getInt("weiboed", 0);

 		if (weiboed >=3){
 			result = true;
 		} else {
 			result = false;
 		}
 		
 		return result;
	}
	
	/**
	 * Accepts exactly 11 digits: a three-digit prefix followed by eight digits. The prefix is 13
	 * plus any digit, 15 plus any digit but 4, or 18 plus 0 or 5–9. "13812345678" matches and
	 * "15412345678" does not. A null argument throws.
	 */
	public static boolean isMobileNO(String mobiles){  
	    Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$"); 
	    Matcher m = p.matcher(mobiles);  
	    
	    return m.matches();  
	}

	public static boolean isEmail(String email){  
	    // Each letter or digit of the name takes at most one separator before it, so a long name
	    // without an at-sign fails at once instead of backtracking through every split.
	    String str="^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";  
	    Pattern p = Pattern.compile(str);  
	    Matcher m = p.matcher(email);  
	    
	    return m.matches();  
	}	
	
	/**
	 * Matched case-insensitively against the whole string. The account must start with a letter
	 * and be at least three characters long: "ab1" matches, "1ab" fails.
	 */
	public static boolean isAccount(String account) {		
		Pattern p = Pattern.compile("^[a-z]+[a-z_0-9\\.]{2,14}", Pattern.CASE_INSENSITIVE);  
	    Matcher m = p.matcher(account);
	    
	    return m.matches();
	}
	
	/**
	 * Codes "0" to "4" map to fixed labels, and any other code returns an empty string. A null
	 * code throws.
	 */
	public static String fetchSpecialtyName(String valueCode){
		String result = "";
		
		if (valueCode.equals("0")){
			result = "国家一级心理咨询师";
		} else if (valueCode.equals("1")){
			result = "国家二级心理咨询师";
		} else if (valueCode.equals("2")){
			result = "国家三级心理咨询师";
		} else if (valueCode.equals("3")){
			result = "心理学博士";
		} else if (valueCode.equals("4")){
			result = "心理咨询师培训师";
		}
		
		return result;
	}
	
	/**
	 * Codes "0" to "7" map to category labels, and any other value returns "". A null value
	 * throws.
	 */
	public static String getConsultationCategoryName(String value){
		String result = "";
		
		if (value.equals("0")){
			result = "一般心理";
		} else if (value.equals("1")){
			result = "亲子咨询";
		} else if (value.equals("2")){
			result = "自我成长";
		} else if (value.equals("3")){
			result = "危机干预";
		} else if (value.equals("4")){
			result = "婚恋家庭";
		} else if (value.equals("5")){
			result = "职业咨询";
		} else if (value.equals("6")){
			result = "神经症";
		} else if (value.equals("7")){
			result = "重型心理疾病";
		}
		
		return result;
	}	
	
	/**
	 * Process-wide mutable statics with no synchronization. The screen sizes stay 0 until some
	 * caller assigns them.
	 */
	public static Boolean isFirstStart = true;
	
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	/**
	 * The positive button opens appURL with a VIEW intent through the given context. The negative
	 * button does nothing beyond the dialog's own dismissal. The context must be able to show a
	 * dialog.
	 */
	public static void downloadNewestVersion(final Context context, String appVersion, String appDesc, final String appURL) {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("新版本:" + appVersion).setMessage(appDesc)
				.setPositiveButton(R.string.dialog_button_update_now,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent it = new Intent(
										"android.intent.action.VIEW", Uri
												.parse(appURL));
								context.startActivity(it);
							}
						})
				.setNegativeButton(R.string.dialog_button_update_later,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		alertDialog.show();
	}	
}
