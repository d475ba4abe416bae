/*
 * Collects the top-level knowledge categories from XML. Each RootClass element becomes one
 * KnowledgeLevel1, filled from its className, classNumber and classPicture children. A parser must
 * have been set through setXmlParser first.
 */
package cn.fendelia.mobile.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.business.api.domain.KnowledgeLevel1;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 知识图谱解析
 *
 */
public class KnowledgeLevel1XMLHandler extends BaseXmlHandler {
	private static final String tag=KnowledgeLevel1XMLHandler.class.getName();
	
	public KnowledgeLevel1XMLHandler(){
		
	}
	
	public ArrayList<KnowledgeLevel1> getKnowledgeLevel1List(){
		ArrayList<KnowledgeLevel1> list=new ArrayList<KnowledgeLevel1>();
		try {
			int eventType=parser.getEventType();
			// Holds the entry currently open; it is null between RootClass elements, so stray
			// field tags outside one are ignored.
			KnowledgeLevel1 knowledgeLevel1=null;		
			boolean end=false;
		
			while(eventType!=XmlPullParser.END_DOCUMENT && end==false){
				String tagName;
				switch(eventType){
				case XmlPullParser.START_TAG:
					tagName=parser.getName();
					// Tag names match regardless of case, so "rootclass" is accepted too.
					if(tagName.equalsIgnoreCase("RootClass")){
						knowledgeLevel1= new KnowledgeLevel1();			
					}else if(knowledgeLevel1!=null){
						if(tagName.equalsIgnoreCase("className")){
							knowledgeLevel1.setClassName(parser.nextText());
						}else if(tagName.equalsIgnoreCase("classNumber")){
							knowledgeLevel1.setClassNumber(parser.nextText());
						}else if(tagName.equalsIgnoreCase("classPicture")){
							knowledgeLevel1.setClassPicture(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName=parser.getName();
					// Only a closed RootClass is added, so an entry cut off by a parse error is
					// dropped while earlier entries are kept.
					if(tagName.equalsIgnoreCase("RootClass") && knowledgeLevel1!=null){
						list.add(knowledgeLevel1);	
						knowledgeLevel1=null;
					}
					break;				
				}
				eventType=parser.next();
			}
			
		} catch (Exception ex) {
			Log.e(tag,"getKnowledgeLevel1List failed");
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return list;
	}

}
