/*
 * Reads Test records from a pull-parser event stream, using the parser inherited from
 * BaseXmlHandler. A QuestionBank start tag creates a Test. The five QuestionBank-prefixed child
 * tags then set its id, name, description, count and image from their text, and the QuestionBank
 * end tag adds it to the result. On any exception the error is logged, and the records completed
 * before it are returned.
 */
package cn.fendelia.mobile.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.business.api.domain.Test;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TestXMLHandler extends BaseXmlHandler {
	private static final String tag = TestXMLHandler.class.getName();
	
	public TestXMLHandler() {
		super();
	}

	public ArrayList<Test> getTestList() {
		ArrayList<Test> tests = new ArrayList<Test>();
		// Null outside a QuestionBank element, so child tags seen there are ignored.
		Test test = null;
		try {
			boolean done = false; 
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
					break;
				}
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					if (name.equals("QuestionBank")) {
						test = new Test();
						break;
					} 
					if (test != null) {
						if (name.equals("QuestionBankId")) {
							test.setId(parser.nextText());
							break;
						}
						if (name.equals("QuestionBankName")) {
							test.setName(parser.nextText());
							break;
						}
						if (name.equals("QuestionBankDesc")) {
							test.setDesc(parser.nextText());
							break;
						}
						if (name.equals("QuestionBankTestCount")) {
							// The count is stored as the raw element text; nothing here parses it
							// as a number.
							test.setCount(parser.nextText());
							break;
						}
						if (name.equals("QuestionBankImgDir")) {
							test.setImage(parser.nextText());
							break;
						}
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					String name = parser.getName();
					if (name.equals("QuestionBank")
							&& test != null) {
						tests.add(test);
						test = null;
					} 
					break;
				}
				}
				eventType = parser.next();
			}
		} catch(Exception e){
			Log.e(tag, "getTestTypeList failed");
			Log.e(tag, Log.getStackTraceString(e));
		}
		return tests;
	}
}
