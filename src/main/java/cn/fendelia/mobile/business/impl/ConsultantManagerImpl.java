/*
 * Queries consultant lists from the JSON web service and offers image-cache helpers fixed to
 * Util.consultant_cache_path. Each query builds form parameters holding method "getConsultorList",
 * a "params" filter string and a page number. It posts them through callJSONWebService and reads
 * the list back from a fresh ConsultantXMLHandler. Failures are logged and come back as a null
 * list.
 */
package cn.fendelia.mobile.business.impl;

import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.business.api.ConsultantManager;
import cn.fendelia.mobile.business.api.domain.Consultant;
import cn.fendelia.mobile.business.impl.xml.ConsultantXMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ConsultantManagerImpl extends BaseManagerImpl implements ConsultantManager {
	private final String tag = ConsultantManagerImpl.class.getName();
	
	private static ConsultantManagerImpl instance = null;

	private ConsultantManagerImpl() {}

	/**
	 * One shared instance is created on the first call and returned afterwards; the private
	 * constructor stops other code from creating more.
	 */
	public static ConsultantManagerImpl getInstance() {
		if (instance == null) {
			instance = new ConsultantManagerImpl();
		}
		return instance;
	}

	@Override
	public ArrayList<Consultant> getConsultant_ALL(String queryType, String queryValue, int queryPage) {
		ArrayList<Consultant> consultantList = null;

		ConsultantXMLHandler xmlHandler = new ConsultantXMLHandler();
		// A request is sent only when queryPage does not exceed the handler's getLastPage() value;
		// otherwise null is returned with no network call.
		if (queryPage <= xmlHandler.getLastPage()) {
			try {
				List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
				formParams.add(new BasicNameValuePair("method", "getConsultorList"));
				String params;
				// queryType picks the filter key. "area", "province" and "consultationType" (sent
				// as "constype") carry queryValue, so "province" with "X" gives "province:X".
				// "cloud" always sends "viewType:1" and ignores queryValue.
				if (queryType.equals("area")){
					params = "area:" + queryValue;
				}
				else if (queryType.equals("province")){
					params = "province:" + queryValue;
				}
				else if (queryType.equals("consultationType")){
					params = "constype:" + queryValue;
				}
				else if(queryType.equals("cloud")){
					params = "viewType:" + 1;
				}
				else{
					// Any other queryType returns null before anything is sent.
					return consultantList;
				}
				formParams.add(new BasicNameValuePair("params", params));
				formParams.add(new BasicNameValuePair("page", "" + queryPage));
				// 呼叫可連接外部WEB SERVICE
				super.callJSONWebService(formParams, xmlHandler, "post");
				// 解析回傳的資料
				consultantList = xmlHandler.getConsultantList();
			} catch (Exception ex) {
				Log.e(tag, Log.getStackTraceString(ex));
			}
		}

		return consultantList;
	}
	@Override
	public ArrayList<Consultant> getConsultant_ALL(String consType,String province,String name, String viewType, String orderType, int queryPage) {
		ArrayList<Consultant> consultantList = null;

		ConsultantXMLHandler xmlHandler = new ConsultantXMLHandler();
		if (queryPage <= xmlHandler.getLastPage()) {
			try {
				List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
				formParams.add(new BasicNameValuePair("method", "getConsultorList"));
				String params = "";
				
				//若過濾參數不為空，則送出依過濾條件取得指導老師列表請求
				if(!consType.equals("")){
					params += "constype:" + consType + ";";
				}
				
				if(!province.equals("")){
					params += "province:" + province + ";";
				}
				
				if(!name.equals("")){
					params += "name:" + name + ";";
				}
				
				if(!viewType.equals("")){
					params += "viewType:" + viewType + ";";
				}
				
				// An empty orderType falls back to 3, so orderType is always part of params.
				if(orderType.equals("")){
					params += "orderType:" + 3 + ";";
				}
				else{
					params += "orderType:" + orderType + ";";
				}
				
				formParams.add(new BasicNameValuePair("params", params));
				formParams.add(new BasicNameValuePair("page", "" + queryPage));
				// 呼叫可連接外部WEB SERVICE
				super.callJSONWebService(formParams, xmlHandler, "post");
				// 解析回傳的資料
				consultantList = xmlHandler.getConsultantList();
			} catch (Exception ex) {
				Log.e(tag, Log.getStackTraceString(ex));
			}
		}

		return consultantList;
	}
	
	@Override
	public Boolean isCachedFileExists(String fileName) {
		return super.isCachedFileExists(fileName, Util.consultant_cache_path);
	}

	@Override
	public void downloadFileToCache(String fileName, String fileUrl) throws Exception {
		super.downloadFileToCache(fileName, fileUrl, Util.consultant_cache_path);
	}
	
	@Override
	public Drawable getCachedImage(String imageFileName, int inSampleSize) throws Exception {
		return super.getCachedImage(imageFileName, Util.consultant_cache_path, inSampleSize);
	}
}
