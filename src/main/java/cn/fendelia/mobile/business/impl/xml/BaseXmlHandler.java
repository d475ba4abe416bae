/*
 * Serves as the base for the response handlers. It holds either an XML pull parser or a JSON
 * object for subclasses to read, plus a page count that all handlers share through a static field.
 */
package cn.fendelia.mobile.business.impl.xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class BaseXmlHandler{
	private static int lastPage = 1;
	protected XmlPullParser parser;
	protected JSONObject dataParser;
	
	/**
	 * A page count of zero is stored as 1.
	 */
	public void setLastPage(int lp){
		if(lp==0)lp=1;
		lastPage = lp; 
	}
	
	public int getLastPage(){
		return lastPage;
	}
	
	
	public static int getRunningListLastPage(){
		return lastPage;
	}
	
	public void setXmlParser(XmlPullParser p){
		parser=p;
	}

	public void setJSONParser(JSONObject p) {
		try {
			this.setLastPage(p.getJSONObject("data").getJSONObject("paging").getInt("lastPage"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.dataParser = p;
	}
}
