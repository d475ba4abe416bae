/*
 * Reads one knowledge entry from an XML pull parser, filling a KnowledgeContent from the text of
 * child tags whose names match regardless of case. The parser must be set through setXmlParser
 * before getKnowledgeContent runs.
 */
package cn.fendelia.mobile.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.business.api.domain.KnowledgeContent;

import org.xmlpull.v1.XmlPullParser;

public class KnowledgeContentXMLHandler extends BaseXmlHandler {
	private static final String tag=KnowledgeContentXMLHandler.class.getName();
	
	public KnowledgeContentXMLHandler(){
		
	}
	
	public KnowledgeContent getKnowledgeContent(){
		KnowledgeContent knowledgeContent=new KnowledgeContent();
		try {
			// Starts from wherever the parser currently stands, so events already consumed are not
			// seen again.
			int eventType=parser.getEventType();
			boolean end=false;
			while(eventType!=XmlPullParser.END_DOCUMENT && end==false){
				switch(eventType){
				case XmlPullParser.START_TAG:					
					String tagName=parser.getName();
					// Tags are not tied to a parent, so if a name repeats anywhere in the document
					// the last occurrence wins; unknown tags are skipped.
					if(tagName.equalsIgnoreCase("className")){
						knowledgeContent.setClassName(parser.nextText());
					}else if(tagName.equalsIgnoreCase("classNumber")){
						knowledgeContent.setClassNumber(parser.nextText());
					}else if(tagName.equalsIgnoreCase("classParentNumber")){
						knowledgeContent.setClassParentNumber(parser.nextText());
					}else if(tagName.equalsIgnoreCase("Content1")){
						knowledgeContent.setContent1(parser.nextText());
					}else if(tagName.equalsIgnoreCase("Content2")){
						knowledgeContent.setContent2(parser.nextText());
					}else if(tagName.equalsIgnoreCase("Content3")){
						knowledgeContent.setContent3(parser.nextText());
					}else if(tagName.equalsIgnoreCase("Content4")){
						knowledgeContent.setContent4(parser.nextText());
					}
					break;
				}	
				eventType=parser.next();
			}
		} catch (Exception ex) {
			// On failure the partly filled object is still returned, never null.
			Log.e(tag,"getKnowledgeContent failed");
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return knowledgeContent;
	}
}
