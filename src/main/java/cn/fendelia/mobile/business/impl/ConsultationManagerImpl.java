/*
 * Fetches consultation question lists from the JSON web service and offers image-cache helpers.
 * All three queries send method "getConsultorQuestionList" with a page number. They differ in the
 * "type" value, the extra fields and the HTTP method. Each one reads its list from a fresh
 * ConsultationXMLHandler and returns null after logging any failure. The cache helpers use
 * Util.consultant_cache_path, the same folder ConsultantManagerImpl uses, so cached file names are
 * shared between the two managers.
 */
package cn.fendelia.mobile.business.impl;

import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.business.api.ConsultationManager;
import cn.fendelia.mobile.business.api.domain.Consultation;
import cn.fendelia.mobile.business.impl.xml.ConsultationXMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ConsultationManagerImpl extends BaseManagerImpl implements ConsultationManager {
	private final String tag = ConsultationManagerImpl.class.getName();
	
	private static ConsultationManagerImpl instance = null;

	private ConsultationManagerImpl() {}

	/**
	 * One shared instance is created on the first call and reused afterwards; the private
	 * constructor prevents any other instances.
	 */
	public static ConsultationManagerImpl getInstance() {
		if (instance == null) {
			instance = new ConsultationManagerImpl();
		}
		return instance;
	}
	
	/**
	 * 取得ALL版的精選問題資料
	 * @param queryPage
	 * @param queryId 要取得的類別問題ID (ex:5)
	 * @return
	 */
	@Override
	public ArrayList<Consultation> getConsultation_ALL(int queryPage, int queryId) {
		ArrayList<Consultation> consultationList = null;
	    ConsultationXMLHandler xmlHandler = new ConsultationXMLHandler();
	    try {
	    	List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	    	formParams.add(new BasicNameValuePair("method", "getConsultorQuestionList"));
	    	// Type "1" selects a category by queryId and is sent by GET; for example queryId 5 on
	    	// page 2 sends type=1, queryId=5 and page=2.
	    	formParams.add(new BasicNameValuePair("type", "1"));
	    	formParams.add(new BasicNameValuePair("queryId", "" + queryId));
	    	formParams.add(new BasicNameValuePair("page", "" + queryPage));
	    	// 呼叫可連接外部WEB SERVICE
		    super.callJSONWebService(formParams, xmlHandler, "get");
		    // 解析回傳的資料
		    consultationList = xmlHandler.getConsultationList();
	    } catch(Exception ex) {
	    	Log.e(tag, Log.getStackTraceString(ex));
	    }
	    
	    return consultationList;
    }
	
	/**
	 * 依關鍵字取得ALL版的問題資料
	 * @param queryPage
	 * @param keyword
	 * @return
	 */
	@Override
	public ArrayList<Consultation> getConsultation_ALL(int queryPage, String keyword){
		ArrayList<Consultation> consultationList = null;
	    ConsultationXMLHandler xmlHandler = new ConsultationXMLHandler();
	    try {
	    	List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	    	formParams.add(new BasicNameValuePair("method", "getConsultorQuestionList"));
	    	formParams.add(new BasicNameValuePair("keyword", keyword));
	    	// Type "3" selects keyword search, and unlike the category query it is sent as a POST.
	    	formParams.add(new BasicNameValuePair("type", "3"));
	    	formParams.add(new BasicNameValuePair("page", "" + queryPage));
	    	// 呼叫可連接外部WEB SERVICE
		    super.callJSONWebService(formParams, xmlHandler, "post");
		    // 解析回傳的資料
		    consultationList = xmlHandler.getConsultationList();
	    } catch(Exception ex) {
	    	Log.e(tag, Log.getStackTraceString(ex));
	    }
	    
	    return consultationList;
	}
	
	/**
	 * 取得私人問答列表
	 */
	@Override
	public ArrayList<Consultation> getSelfConsultation_ALL(int queryPage) {
		ArrayList<Consultation> consultationList = null;
	    ConsultationXMLHandler xmlHandler = new ConsultationXMLHandler();
	    try {
	    	List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	    	// No type or filter is sent, only the page, and the request goes by GET.
	    	formParams.add(new BasicNameValuePair("method", "getConsultorQuestionList"));
	    	formParams.add(new BasicNameValuePair("page", "" + queryPage));
	    	// 呼叫可連接外部WEB SERVICE
		    super.callJSONWebService(formParams, xmlHandler, "get");
		    // 解析回傳的資料
		    consultationList = xmlHandler.getConsultationList();
	    } catch(Exception ex) {
	    	Log.e(tag, Log.getStackTraceString(ex));
	    }
	    
	    return consultationList;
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
