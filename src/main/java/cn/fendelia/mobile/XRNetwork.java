/*
 * Static HTTP helpers that talk to the doctor endpoint and keep one login session across calls.
 * Every request builds a fresh DefaultHttpClient with 10-second timeouts and shuts it down
 * afterwards. Session continuity comes from the shared mCookieStore, reused by later clients, and
 * from UserImpl.userProfile's start time, which acts as the idle clock. A response with code "0"
 * renews that clock, and code "-9999" or 15 idle minutes clears the profile, the login flag and
 * the cookie store together. login must succeed first for later calls to carry the session
 * cookies.
 */
package cn.fendelia.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.fendelia.mobile.business.api.domain.UserProfile;
import cn.fendelia.mobile.business.impl.UserImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XRNetwork {
	private final static int CLIENT_CONNECTION_TIMEOUT = 10000;
	private final static int CLIENT_SO_TIMEOUT = 10000;
	private final static int SESSION_TIMEOUT = 15;
	/**
	 * Holds the cookies of the first client after a reset. Later clients reuse this store object
	 * even after the client that created it is shut down.
	 */
	private static CookieStore mCookieStore = null;	
	
	private static String getAppURL(){
		return Util.doctor_http_url;
	}
	
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Also true while a connection is still being set up.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    
    public static void showNetworkError(Context context){
    	Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * SESSION_TIMEOUT is in minutes: 15 × 60 × 1000 = 900000 ms. A profile started at t counts as
     * expired at t + 900001, and the session is cleared right away. A null profile throws inside
     * the try and is treated as expired.
     */
    public static boolean isSessionTimeout(){
    	boolean flag;
    	
    	try {
    		long timeMillis = UserImpl.userProfile.getStartTime();
			long currentTimeMillis = System.currentTimeMillis();
			
			int minutePeriod = SESSION_TIMEOUT * 60 * 1000;
						
			if (currentTimeMillis - timeMillis > minutePeriod){
				setSessionTimeout();
				
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = true;
		} 
    	
    	return flag;
    }	
    
    public static void setSessionTimeout(){    	
    	UserImpl.userProfile = null;
    	UserImpl.hasLogin = false;
    	mCookieStore = null;
    }
    
    /**
     * POST variant. An empty URL means the default endpoint, and null parameters send no body. The
     * HTTP status is not checked. The JSON is returned for any "code", including error codes. Any
     * exception returns null: network failure, a non-object top level or a missing "code" field.
     */
    public static JSONObject getResponseFromURL(String URL, List<BasicNameValuePair> parameters){
    	JSONObject jsonObject = null;
    	
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CLIENT_CONNECTION_TIMEOUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CLIENT_SO_TIMEOUT);
		String url = "";

		if (URL.equals("")) {
			url = getAppURL();
		} else {
			url = URL;
		}

		HttpPost httppost = new HttpPost(url);
		
		// Adopts the shared store if one exists. Otherwise this client's store becomes the shared
		// one, so the next call carries any cookies set by this response.
		if (mCookieStore != null){
			httpclient.setCookieStore(mCookieStore);
		} else {
			mCookieStore = httpclient.getCookieStore();
		}
				
		HttpEntity entity = null;
		try {
			if (parameters != null){
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
			}				
			httppost.setEntity(entity);
			
			HttpResponse response = httpclient.execute(httppost);				
			String strResult = EntityUtils.toString(response.getEntity());
			
			jsonObject = (JSONObject) new JSONTokener(strResult).nextValue();
			String status = jsonObject.getString("code");
			
			if (status.equals("0")){
				if (UserImpl.userProfile != null){
					UserImpl.userProfile.setStartTime(System.currentTimeMillis());
				}			
			} else if (status.equals("-9999")){
				XRNetwork.setSessionTimeout();
			}
		} catch (Exception e) {
			jsonObject = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		return jsonObject;
    }
    
    /**
     * GET variant. The formatted pairs are appended straight onto the URL, so the URL must already
     * end in '?' or '&'. For example, [method=getX] on the default endpoint becomes
     * "…psychologyDoctorAction.do?method=getX". Formatting runs before the try, so null parameters
     * throw to the caller. Unlike the POST variant, this returns null for a non-200 status and for
     * any code other than "0".
     */
    public static JSONObject getResponseFromURL(String URL, List<BasicNameValuePair> parameters, String method){
    	JSONObject jsonObject = null;
    	
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CLIENT_CONNECTION_TIMEOUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CLIENT_SO_TIMEOUT);
		String url = "";
		String param = "";
		
		param = URLEncodedUtils.format(parameters, "UTF-8");

		if (URL.equals("")) {
			url = getAppURL() + param;
		} else {
			url = URL + param;
		}

		HttpGet httpget = new HttpGet(url);
		
		if (mCookieStore != null){
			httpclient.setCookieStore(mCookieStore);
		} else {
			mCookieStore = httpclient.getCookieStore();
		}		
		
		try {
			HttpResponse httpResponse = httpclient.execute(httpget);
			String strResult = EntityUtils.toString(httpResponse.getEntity());
			
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			} else {
				
				jsonObject = (JSONObject) new JSONTokener(strResult).nextValue();
				String status = jsonObject.getString("code");
				
				if (status.equals("0")){
					if (UserImpl.userProfile != null){
						UserImpl.userProfile.setStartTime(System.currentTimeMillis());
					}
				} else if (status.equals("-9999")){
						XRNetwork.setSessionTimeout();
						return null;
				} else {
						return null;
				}				
			}
		} catch (ClientProtocolException e) {
			return null;
		} catch (Exception e){
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		return jsonObject;
    }    
    
	/**
	 * Sends a trimmed login name and the trimmed password passed through MD5.getMD5. On code "0"
	 * the previous session is cleared first, then a new profile is built from the response fields.
	 * The session is only restored after every field is read, so a missing field throws and
	 * returns null with the user logged out. A non-"0" code returns the JSON without touching the
	 * session.
	 */
	public static JSONObject login(String user, String password) {
		JSONObject jObject = null;
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CLIENT_CONNECTION_TIMEOUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CLIENT_SO_TIMEOUT);
		String url = getAppURL();

		HttpPost httppost = new HttpPost(url);				
				
		List formparams = new ArrayList();
		formparams.add(new BasicNameValuePair("method", "userLogin"));
		formparams.add(new BasicNameValuePair("loginPwd", MD5.getMD5(password.trim())));
		formparams.add(new BasicNameValuePair("loginName", user.trim()));
		
		HttpEntity entity = null;
		
		try {
			entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httppost.setEntity(entity);
			
			HttpResponse response = httpclient.execute(httppost);
			
			String strResult = EntityUtils.toString(response.getEntity());
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				jObject = (JSONObject) new JSONTokener(strResult).nextValue();
				String status = jObject.getString("code");

				if (status.equals("0")) {
					// Clears the old profile and cookie store so nothing from a previous login
					// leaks into the new session.
					XRNetwork.setSessionTimeout();
					
					UserProfile newProfile = new UserProfile();
					newProfile.setUserId(jObject.getString("userId"));
					newProfile.setBirthDate(jObject.getString("birthDate"));
					newProfile.setNikeName(jObject.getString("nikeName"));
					newProfile.setCitizenKids(jObject.getString("citizenKids"));
					newProfile.setMarriage(jObject.getString("marriage"));
					newProfile.setSex(jObject.getString("sex"));
					newProfile.setEmergPhone(jObject.getString("emergPhone"));
					newProfile.setEmergContacter(jObject.getString("emergContacter"));
					newProfile.setUserAccount(jObject.getString("userAccount"));
					newProfile.setUserType(jObject.getString("userType"));
					newProfile.setIsConsultor(jObject.getString("isConsultor"));
					
					newProfile.setStartTime(System.currentTimeMillis());
					
					// Captures this client's cookies, which carry the new server session, for all
					// later requests.
					mCookieStore = httpclient.getCookieStore();
					
					UserImpl.userProfile = newProfile;					
					UserImpl.hasLogin = true;
				}
			} else {
				jObject = null;
			}
		} catch (ClientProtocolException e) {
			jObject = null;
		} catch (Exception e){
			jObject = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		return jObject;

	}	
}
