/*
 * Reads a test result from XML, putting the text of Score, ResultEl and Result into one
 * TestResult. Tags are matched with exact case, and a parser must be set through setXmlParser
 * beforehand.
 */
package cn.fendelia.mobile.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.business.api.domain.TestResult;

import org.xmlpull.v1.XmlPullParser;

public class TestResultXMLHandler extends BaseXmlHandler{
	private static final String tag=TestResultXMLHandler.class.getName();
	
	public TestResultXMLHandler(){
		
	}
	
	
	public TestResult getTestResult(){
		TestResult result=new TestResult();	
		try {
			int eventType=parser.getEventType();
			
			boolean end=false;

		
			while(eventType!=XmlPullParser.END_DOCUMENT && end==false){
				String tagName;
				switch(eventType){
				case XmlPullParser.START_TAG:
					tagName=parser.getName();
					
					// The wrapping TestResult tag carries no text of its own, so it is passed
					// over.
					if(tagName.equals("TestResult")){	
	
						break;
					}
					
					if(tagName.equals("Score")){
						result.setScore(parser.nextText());
					}else if(tagName.equals("ResultEl")){
						result.setResult(parser.nextText());
					}else if(tagName.equals("Result")){
						result.setResultDetail(parser.nextText());
					}
						
					break;
					
				case XmlPullParser.END_TAG:
					tagName=parser.getName();
					
					if(tagName.equals("TestResult")){
					}
					
					break;				
				}
				eventType=parser.next();
			}
			
		} catch (Exception ex) {
			// On failure the result is returned with whatever fields were already read, never
			// null.
			Log.e(tag,"getTestResult failed");
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return result;
	}
}
