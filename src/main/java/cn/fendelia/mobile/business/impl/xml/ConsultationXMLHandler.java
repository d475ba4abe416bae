/*
 * Builds a list of Consultation objects from the JSON rows under data.datalist, reading each field
 * from a fixed position in a row array. setJSONParser must have been called first.
 */
package cn.fendelia.mobile.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.business.api.domain.Consultation;

import java.util.ArrayList;

import org.json.JSONArray;

public class ConsultationXMLHandler extends BaseXmlHandler{
	private static final String tag=ConsultationXMLHandler.class.getName();

	public ConsultationXMLHandler(){

	}

	public ArrayList<Consultation> getConsultationList(){
		ArrayList<Consultation> list=new ArrayList<Consultation>();
		try {
			JSONArray jsons = dataParser.getJSONObject("data").getJSONArray("datalist");
			for(int i=0; i<jsons.length(); i++) {
				// If any row throws, the loop stops and the rows already added are returned.
				JSONArray ele = jsons.getJSONArray(i);
				String title = ele.getString(2);
				String createTime = ele.getString(4);
				int qNum = ele.getInt(6);
				String account = ele.getString(7);
				String citizenName = ele.getString(9);
				String citizenPhoto = ele.getString(8);
				if(title == null) title = "";
				if(account == null) account = "";
				if(createTime == null) createTime = "";
				if(citizenName == null) citizenName = "";
				if(citizenPhoto == null) citizenPhoto = "";
				Consultation consultation=new Consultation();
				// Both ids are read as ints, so a non-numeric id throws and ends the parse at this
				// row.
				consultation.setId(ele.getInt(0));
				consultation.setQueryId(ele.getInt(1));
				consultation.setTitle(title);
				consultation.setCreateTime(createTime);
				consultation.setQNum(qNum);
				consultation.setAccount(account);
				consultation.setCitizenName(citizenName);
				consultation.setCitizenPhoto(citizenPhoto);

				list.add(consultation);
			}

		} catch (Exception ex) {
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return list;
	}
}
