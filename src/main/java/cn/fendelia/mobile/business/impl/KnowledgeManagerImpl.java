/*
 * Browses a knowledge base served as XML: root categories, child nodes and leaf content. Each is
 * fetched with callXMLWebService and parsed by its own handler type. The URLs are fixed strings
 * whose "[classnumber]" placeholder is replaced with the requested node. getLevel2List also fills
 * in deeper levels by calling itself. Image caching goes to a cache folder under the fixed
 * external-storage path, and every query returns null after logging a failure.
 */
package cn.fendelia.mobile.business.impl;

import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.fendelia.mobile.business.api.KnowledgeManager;
import cn.fendelia.mobile.business.api.domain.KnowledgeContent;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel1;
import cn.fendelia.mobile.business.api.domain.KnowledgeLevel2;
import cn.fendelia.mobile.business.impl.xml.KnowledgeContentXMLHandler;
import cn.fendelia.mobile.business.impl.xml.KnowledgeLevel1XMLHandler;
import cn.fendelia.mobile.business.impl.xml.KnowledgeLevel2XMLHandler;

import java.util.ArrayList;

public class KnowledgeManagerImpl extends BaseManagerImpl implements KnowledgeManager{
	private final String tag = KnowledgeManagerImpl.class.getName();
	
	//取得第一層知識庫列表
	private final String get_level1_url = "http://app.kbservice.example/kbmsAction.do?method=listRoot";
	
	//取得知識庫列表
	private final String get_level2_url = "http://app.kbservice.example/kbmsAction.do?method=listChildren&classnumber=[classnumber]";
	
	//取得知識內容
	private final String get_content_url = "http://app.kbservice.example/kbmsAction.do?method=showLeaf&classnumber=[classnumber]";
	
	//默認路徑
	private final String knowledge_base_path = "/sdcard/XRMobile/ALL/knowledge/";
	
	//緩存路徑
	private final String knowledge_cache_path = knowledge_base_path + "cache/";
	
	private static KnowledgeManagerImpl instance = null;

	private KnowledgeManagerImpl() {}

	/**
	 * One shared instance is created on the first call and reused afterwards.
	 */
	public static KnowledgeManagerImpl getInstance() {
		if (instance == null) {
			instance = new KnowledgeManagerImpl();
		}
		return instance;
	}
	
	@Override
	public ArrayList<KnowledgeLevel1> getLevel1List() {
		ArrayList<KnowledgeLevel1> ret = null;

		KnowledgeLevel1XMLHandler handler = new KnowledgeLevel1XMLHandler();
		try {
			// 呼叫可連接外部WEB SERVICE
			super.callXMLWebService(get_level1_url, handler);
			// 解析回傳的資料
			ret = handler.getKnowledgeLevel1List();
		} catch (Exception ex) {
			Log.e(tag, "getLevel1List failed");
			Log.e(tag, Log.getStackTraceString(ex));
		}

		return ret;
	}

	@Override
	public ArrayList<KnowledgeLevel2> getLevel2List(String parentClassNumber, boolean isTop) {
		ArrayList<KnowledgeLevel2> ret = null;
		
		KnowledgeLevel2XMLHandler handler = new KnowledgeLevel2XMLHandler();
		// isTop is set on the handler before parsing so it can be used while the XML is read; the
		// recursive calls below always pass false.
		handler.isTop = isTop;
		try {
			// 呼叫可連接外部WEB SERVICE
			super.callXMLWebService(get_level2_url.replace("[classnumber]", parentClassNumber), handler);
			
			// 解析回傳的資料
			ret = handler.getKnowledgeLevel2List();
			
			//遞迴取得所有節點內容
			for(KnowledgeLevel2 level2 : ret){
				// Only nodes whose isLeaf is "0" are expanded. Each non-leaf child of such a node
				// gets its own children from a recursive call, which expands its own result in the
				// same way, so the tree is walked down to the leaves.
				if(level2.getIsLeaf().equals("0") && level2.getChildren() != null){
					for(KnowledgeLevel2 level3 : level2.getChildren()){
						if(level3.getIsLeaf().equals("0")){
							ArrayList<KnowledgeLevel2> level4List = getLevel2List(level3.getClassNumber(), false);
							
							// One failed sub-request throws away the whole tree: null is passed up
							// to the top call instead of a partial result.
							if(level4List == null){
								return null;
							}
							else{
								level3.setChildren(level4List);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(tag, "getLevel2List failed");
			Log.e(tag, Log.getStackTraceString(ex));
			// Any exception, including one from looping over a null list, resets the result to
			// null rather than returning what was parsed.
			ret = null;
		}

		return ret;
	}

	@Override
	public KnowledgeContent getContent(String classNumber) {
		KnowledgeContent ret = null;

		KnowledgeContentXMLHandler handler = new KnowledgeContentXMLHandler();
		try {
			// 呼叫可連接外部WEB SERVICE
			super.callXMLWebService(get_content_url.replace("[classnumber]", classNumber), handler);
			// 解析回傳的資料
			ret = handler.getKnowledgeContent();
		} catch (Exception ex) {
			Log.e(tag, "getContent failed");
			Log.e(tag, Log.getStackTraceString(ex));
		}

		return ret;
	}


	@Override
	public Boolean isCachedFileExists(String imageFileName) {
		// knowledge_cache_path is knowledge_base_path plus "cache/", which already ends in "/" as
		// the base cache helpers require.
		return super.isCachedFileExists(imageFileName, knowledge_cache_path);
	}

	@Override
	public void downloadFileToCache(String fileName, String fileUrl) throws Exception {
		super.downloadFileToCache(fileName, fileUrl, knowledge_cache_path);
	}

	@Override
	public Drawable getCachedImage(String imageFileName, int inSampleSize) throws Exception {
		return super.getCachedImage(imageFileName, knowledge_cache_path, inSampleSize);
	}
}
