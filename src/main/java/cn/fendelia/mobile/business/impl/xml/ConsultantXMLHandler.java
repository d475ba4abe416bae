/*
 * Turns a JSON response into a list of Consultant objects, one per row of data.datalist. Each row
 * is a positional array, and the column index decides which field a value feeds. The JSON must be
 * handed over through setJSONParser before getConsultantList is called.
 */
package cn.fendelia.mobile.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.business.api.domain.Consultant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultantXMLHandler extends BaseXmlHandler{
	private static final String tag=ConsultantXMLHandler.class.getName();

	public ConsultantXMLHandler(){

	}

	public ArrayList<Consultant> getConsultantList(){
		ArrayList<Consultant> list=new ArrayList<Consultant>();
		try {
			JSONArray jsons = dataParser.getJSONObject("data").getJSONArray("datalist");
			for(int i=0; i<jsons.length(); i++) {
				// A missing index or a wrong type throws, which ends the loop; the list built so
				// far is still returned, so one bad row cuts off every row after it.
				JSONArray ele = jsons.getJSONArray(i);
				String photoUrl = ele.getString(1);
				String name = ele.getString(2);
				String gender = ele.getString(6);
				String specialtyLevel = Util.fetchSpecialtyName(ele.getString(11));
				String oraName =ele.getString(22);
				String speciality= ele.getString(9);
				String consultingType = ele.getString(6);
				int star = ele.getInt(13);
				// The price is read as an int and then turned into text.
				String interviewPrice = ""+ele.getInt(14);
				String honour = ele.getString(18);
				String intro = ele.getString(17);

				String lonString = ele.getString(7);
				String latString = ele.getString(8);
				int lon=0;
				int lat=0; 
				// JSON null values come back as the text "null"
				if(!JSONObject.NULL.toString().equals(lonString) && !lonString.trim().equals("")) {
					double l = Double.valueOf(lonString.trim());
					// Degrees are stored as integer millionths, so "39.5" becomes 39500000; a
					// blank or null value leaves the coordinate at 0.
					lon = (int)((l)*1e6); 
				}
				if(!JSONObject.NULL.toString().equals(latString) && !latString.trim().equals("")) {
					double l = Double.valueOf(latString.trim());
					lat = (int)((l)*1e6);
				}
				String cloudStatus = ele.getString(23);
				String cloudProfile=ele.getString(24);
				String curStatus=ele.getString(25);
				String cloudPrice=ele.getString(26);

				Consultant consultant=new Consultant();
				consultant.setId(ele.getInt(0));
				consultant.setName(name);
				consultant.setThumbnailUrl(photoUrl);
				consultant.setSpecialtyLevel(specialtyLevel);
				consultant.setOraName(oraName);
				consultant.setSpeciality(speciality);
				consultant.setConsultingType(consultingType);
				consultant.setStar(star);
				consultant.setInterviewPrice(interviewPrice);
				consultant.setHonour(honour);
				consultant.setIntro(intro);
				consultant.setLat(lat);
				consultant.setLon(lon);
				consultant.setCloudStatus(cloudStatus);
				consultant.setCloudPrice(cloudPrice);
				consultant.setCloudTel(cloudProfile);
				consultant.setCurStatus(curStatus);
				list.add(consultant);
			}

		} catch (Exception ex) {
			Log.e(tag,Log.getStackTraceString(ex));
		}
		return list;
	}
}
