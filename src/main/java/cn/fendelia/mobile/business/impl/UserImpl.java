/*
 * Wraps calls to a remote JSON API in static methods. Each method builds a list of form pairs
 * whose first entry is always "method", sends it through XRNetwork.getResponseFromURL, and does
 * one of two things with the reply: hands back the raw JSONObject, or turns the positional rows
 * under data.datalist into flat JSONObjects keyed by name. Several list methods parse JSON text
 * held in the code and send no request at all. Any exception is swallowed and becomes null (or
 * false), so callers must check the result. updateUserInfo writes into the shared static
 * userProfile declared at the end, so that field must be set before it is called.
 */
package cn.fendelia.mobile.business.impl;

import android.content.Context;

import cn.fendelia.mobile.MD5;
import cn.fendelia.mobile.Util;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.api.domain.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All members are static, so the class is used through its name, and the fields at the end are
 * state shared by every caller.
 */
public class UserImpl {
	//修改基本资料，修改成功修改本地个人用户的信息
	public static boolean updateUserInfo(String nikeName, String sex, String birthDate, String citizenKids, String emergContacter, String emergPhone) {
		// Stays false unless the reply carries code "0"; every failure path leaves it untouched.
		boolean returnValue = false;
		try {
			   final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
			   formParams.add(new BasicNameValuePair("method", "updateUserInfo"));
			   formParams.add(new BasicNameValuePair("nikeName", nikeName));
			   formParams.add(new BasicNameValuePair("sex", sex));
			   formParams.add(new BasicNameValuePair("birthDate", birthDate));
			   formParams.add(new BasicNameValuePair("citizenKids", citizenKids));
			   formParams.add(new BasicNameValuePair("emergContacter", emergContacter));
			   formParams.add(new BasicNameValuePair("emergPhone", emergPhone));
			   // The two-argument form of getResponseFromURL is used for requests that change
			   // data; most reads in this class pass a third argument.
			   JSONObject jsonObject = XRNetwork.getResponseFromURL("", formParams);
			   // A null reply or a missing "code" key throws here and is caught, so the method
			   // returns false and the local profile is left as it was.
			   if(jsonObject.getString("code").equals("0")){
				   // Only after the server reports success does the shared userProfile take the
				   // same six values that were sent, so the local copy never gets ahead of the
				   // server. userProfile must be non-null, or the first setter throws and the
				   // method returns false.
				   userProfile.setBirthDate(birthDate);
				   userProfile.setNikeName(nikeName);
				   userProfile.setCitizenKids(citizenKids);
				   userProfile.setSex(sex);
				   userProfile.setEmergPhone(emergPhone);
				   userProfile.setEmergContacter(emergContacter);
				   returnValue = true;
			   }
		} catch (Exception e) {
		}
	 // True means both that the server accepted the change and that the local profile was updated.
	 return returnValue;
	}
	
	
	//修改密码
	  public static JSONObject modifyPassword(String oldPassword,String newPassword) {
	        // Stays null if building or sending the request throws; otherwise the raw reply is
	        // returned unchecked, so the caller reads "code" itself.
	        JSONObject jsonObject = null;

	        try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "modifyPwd"));
	            // Both the old and the new password pass through MD5.getMD5 before they are sent.
	            // register and retrievePasswordWithCheckCode do the same, so all three send
	            // passwords in one form.
	            formParams.add(new BasicNameValuePair("oldPwd", MD5.getMD5(oldPassword)));
	            formParams.add(new BasicNameValuePair("newPwd", MD5.getMD5(newPassword)));
	            jsonObject = XRNetwork.getResponseFromURL("", formParams);
	        } catch (Exception e) {
	        }

	        return jsonObject;
	    }
	  
	  //查询话费卡账户信息
	  public static JSONObject getTelCardInfo() {
	        JSONObject jsonObject = null;

	        try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "getTelCardInfo"));
	            // Unlike the update calls, this read passes "get" as a third argument.
	            JSONObject object = XRNetwork.getResponseFromURL("", formParams, "get");
	            // A null reply or any code other than "0" leaves jsonObject null. The caller then
	            // gets either the inner "data" object or null, never the whole envelope.
	            if(object!=null){
	            	if(object.getString("code").equals("0"))
	            	jsonObject = object.getJSONObject("data");
	            }
	        } catch (Exception e) {
	        }

	        return jsonObject;
	    }
	  
	  //填写问题 
	  public static JSONObject consult(String consultantId,String questionTitle,String questionContent)
	   {
		  JSONObject jsonObject = null;
		  try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "saveQuestion"));
	            // The parameter consultantId is sent under the key "consultorId", the same key
	            // getTimesWithConsultorId and saveAppointment use.
	            formParams.add(new BasicNameValuePair("consultorId", consultantId));
	            formParams.add(new BasicNameValuePair("questionTitle", questionTitle));
	            formParams.add(new BasicNameValuePair("questionContent", questionContent));
	            jsonObject = XRNetwork.getResponseFromURL("", formParams);
	        } catch (Exception e) {
	        }
		  return jsonObject;
	   }
	  
	//对于就问题进行回复
	  public static boolean addQuestion(String questionId,String questionContent){
		  boolean returnValue = false;
		  try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "addQuestion"));
	            formParams.add(new BasicNameValuePair("qId", questionId));
	            formParams.add(new BasicNameValuePair("qContent", questionContent));
	            JSONObject jsonObject = XRNetwork.getResponseFromURL("", formParams);
	            // The null check comes before the code test, so a missing reply gives false
	            // without going through the catch block.
	            if(jsonObject!=null && jsonObject.getString("code").equals("0")){
	            	returnValue = true;
	            }
	        } catch (Exception e) {
	        	
	        }
	    return returnValue;
	  }
	  //话费卡充值
	  public static JSONObject  payCardRecharge(String money){
		  // Returns the raw reply, or null on any exception, so the caller reads the order details
		  // from it.
		  JSONObject jsonObject = null;
		  try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            // The money value is sent as the caller gave it; nothing here checks or formats
	            // the amount.
	            formParams.add(new BasicNameValuePair("method", "payLdCardRecharge"));
	            formParams.add(new BasicNameValuePair("money", money));
	            jsonObject = XRNetwork.getResponseFromURL("", formParams);
	        } catch (Exception e) {
	        	
	        }
		  return jsonObject;
	  }
	  
	  //话费卡 重新充值
	  public static JSONObject  payAgainCardRecharge(String orderId){
		  JSONObject jsonObject = null;
		  try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            // orderId names an earlier order, for example the "orderId" field that
	            // getCardRechargeList puts in each row.
	            formParams.add(new BasicNameValuePair("method", "payAgainLdCardRecharge"));
	            formParams.add(new BasicNameValuePair("orderId", orderId));
	            jsonObject = XRNetwork.getResponseFromURL("", formParams);

	        } catch (Exception e) {
	        	
	        }
		  return jsonObject;
	  }
	  
	  //咨询详情
	  public static ArrayList<JSONObject> getConsultationDetail(int qId,String citizenName,String consultantName) {
	        // Starts empty, so a reply whose datalist has no rows gives an empty list and not
	        // null.
	        ArrayList<JSONObject> questionDetailList = new ArrayList<JSONObject>();
	        try {
	        	final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "getQuestionAnswerList"));
	            // The int id is turned into a string by concatenation, so 42 is sent as "42".
	            formParams.add(new BasicNameValuePair("qId", ""+qId));
	            // The chain throws if the reply is null or has no data.datalist, and the catch
	            // then turns the whole result into null.
	            JSONArray datalist = XRNetwork.getResponseFromURL("",formParams,"get").getJSONObject("data").getJSONArray("datalist");
	            for(int i=0;i<datalist.length();i++){
	            	// Each row is a positional array. Indexes 0 and 1 are not read; 2 is the
	            	// question text, 3 its time, 4 the reply and 5 the reply time.
	            	JSONArray ele = datalist.getJSONArray(i);
	            	JSONObject questionDetail = new JSONObject();
	            	// The two names come from the parameters, not the reply, so every row carries
	            	// the same pair.
	            	questionDetail.put("citizenName",citizenName);
	            	questionDetail.put("consultantName", consultantName);
	            	questionDetail.put("qContent", ele.getString(2));
	            	questionDetail.put("createTime", ele.getString(3));
	            	// A JSON null is tested by identity against the JSONObject.NULL sentinel and
	            	// stored as "". An unanswered row therefore has empty replyContent and
	            	// replyTime instead of failing.
	            	if(ele.get(4) == JSONObject.NULL){
	            		questionDetail.put("replyContent", "");
	            	}else{
	            	questionDetail.put("replyContent", ele.getString(4));
	            	}
	            	if(ele.get(5) == JSONObject.NULL){
	            		questionDetail.put("replyTime", "");
	            	}else{
	            	questionDetail.put("replyTime", ele.getString(5));
	            	}
	            	questionDetailList.add(questionDetail);
	            }
	        } catch (Exception e) {
	            // A failure partway through throws away the rows already built, so callers never
	            // see a partial list.
	            questionDetailList = null;
	        }

	        return questionDetailList;
	    }
	  
	  //话费充值列表
	  public static ArrayList<JSONObject> getCardRechargeList() {
	        ArrayList<JSONObject> cardRechargeList = new ArrayList<JSONObject>();
	        try {
	        	final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "getLdCardRechargeList"));
	            // Same reply shape as getConsultationDetail: data.datalist holding positional
	            // rows.
	            JSONArray datalist = XRNetwork.getResponseFromURL("",formParams,"get").getJSONObject("data").getJSONArray("datalist");
	            for(int i=0;i<datalist.length();i++){
	            	JSONArray ele = datalist.getJSONArray(i);
	            	JSONObject cardRecharge = new JSONObject();
	            	// Index 0 is skipped. Indexes 1, 2 and 7 may be JSON null and become "", while
	            	// indexes 3 to 6 must be present, or the whole list becomes null.
	            	if(ele.get(1) == JSONObject.NULL){
	            		cardRecharge.put("orderId","");
	            	}else{
	            		cardRecharge.put("orderId", ele.getString(1));
	            	}
	            	if(ele.get(2) == JSONObject.NULL){
	            		cardRecharge.put("orderAmount","");
	            	}else{
	            	   cardRecharge.put("orderAmount", ele.getString(2));
	            	}
	            	cardRecharge.put("minute", ele.getString(3));
	            	cardRecharge.put("addTime", ele.getString(4));
	            	cardRecharge.put("payStatus", ele.getString(5));
	            	cardRecharge.put("payStatusDesc", ele.getString(6));
	            	if(ele.get(7) == JSONObject.NULL){
	            		cardRecharge.put("tradeNo","");
	            	}else{
	            		cardRecharge.put("tradeNo", ele.getString(7));
	            	}
	            	cardRechargeList.add(cardRecharge);
	            }
	        } catch (Exception e) {
	            // Any missing required column or a malformed reply gives null for the whole list.
	            cardRechargeList = null;
	        }

	        return cardRechargeList;
	   }
	  
	  //话费卡通话清单
	  public static ArrayList<JSONObject> getCardTalkList() {
	        ArrayList<JSONObject> cardTalkList = new ArrayList<JSONObject>();
	        try {
	        	final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "getCardTalkList"));
	            // This is the only call in the class that passes "talk" as the third argument.
	            JSONArray datalist = XRNetwork.getResponseFromURL("",formParams,"talk").getJSONObject("data").getJSONArray("datalist");
	            for(int i=0;i<datalist.length();i++){
	            	JSONArray ele = datalist.getJSONArray(i);
	            	JSONObject cardTalk = new JSONObject();
	            	// The four columns 0 to 3 are all required. A JSON null or a short row throws
	            	// and turns the result into null.
	            	cardTalk.put("callInTime", ele.getString(0));
	            	cardTalk.put("callEndTime", ele.getString(1));
	            	cardTalk.put("callingNo", ele.getString(2));
	            	cardTalk.put("calledNo", ele.getString(3));
	            	cardTalkList.add(cardTalk);
	            }
	        } catch (Exception e) {
	            cardTalkList = null;
	        }

	        return cardTalkList;
	   }
	  
	  //充值记录
	  public static ArrayList<JSONObject> getCardRechargeInfo() {
	        ArrayList<JSONObject> cardRechargeList = new ArrayList<JSONObject>();
	        try {
	        	final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "getCardRechargeInfo"));
	            // Reads data.datalist the same way as the other card lists, with "get".
	            JSONArray datalist = XRNetwork.getResponseFromURL("",formParams,"get").getJSONObject("data").getJSONArray("datalist");
	            for(int i=0;i<datalist.length();i++){
	            	JSONArray ele = datalist.getJSONArray(i);
	            	JSONObject cardRecharge = new JSONObject();
	            	// ORDER_ID must be present at index 0. Index 1 is skipped.
	            	cardRecharge.put("ORDER_ID", ele.getString(0));
	            	// Concatenating with "" turns any JSON value into text, so a number 30 becomes
	            	// "30" and a JSON null becomes the string "null". These three columns never
	            	// throw for their type.
	            	cardRecharge.put("MINUTE", ""+ele.get(2));
	                cardRecharge.put("MONEY", ""+ele.get(3));
	                cardRecharge.put("CREATE_TIME",""+ele.get(4));
	            	cardRechargeList.add(cardRecharge);
	            }
	        } catch (Exception e) {
	            cardRechargeList = null;
	        }

	        return cardRechargeList;
	   }
	  
	  //获取指定咨询师的可预约的时间
	  public static JSONObject getTimesWithConsultorId(String consultantId,String consultationDate){
		  // The result is one object keyed "0" to "23", each value taken from the same position in
		  // the first datalist row.
		  JSONObject jsonObject = new JSONObject();
		  JSONArray datelist =null;
		  try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "getConsultorDate"));
	            formParams.add(new BasicNameValuePair("consultorId", consultantId));
	            formParams.add(new BasicNameValuePair("startDate",consultationDate));
	            // Only row 0 of datalist is read; any further rows are ignored.
	            datelist = XRNetwork.getResponseFromURL("",formParams,"get").getJSONObject("data").getJSONArray("datalist").getJSONArray(0);
	            jsonObject.put("0",datelist.get(0).toString() );
			  // The loop always runs 24 times, so the row needs at least 24 entries. A shorter row
			  // throws and the method returns null; with a full row, index 9 ends up under key "9"
			  // as text.
			  for(int i =0;i<24;i++){
			   jsonObject.put(i+"", datelist.get(i).toString());
			  }
	        } catch (Exception e) {
	        	// Any failure discards the keys already set and returns null, never a partly
	        	// filled object.
	        	jsonObject= null;
	        }

		  return jsonObject;
	  }
	  
	  //预约
	  public static JSONObject saveAppointment(String consultantId,String consultationType,String marital, String isConsultation,String  content,String hourNum,String times,String consultationDate){
		  JSONObject jsonObject = null;
		  try {
			   final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	           formParams.add(new BasicNameValuePair("method", "saveAppointment"));
	           formParams.add(new BasicNameValuePair("consultorId", consultantId));
	           formParams.add(new BasicNameValuePair("consultationType",consultationType));
	           formParams.add(new BasicNameValuePair("marital", marital));
	           formParams.add(new BasicNameValuePair("isConsultation", isConsultation));
	           formParams.add(new BasicNameValuePair("content", content));
	           // consultationWay is always sent as "2", whatever the caller passes.
	           formParams.add(new BasicNameValuePair("consultationWay", "2"));
	           formParams.add(new BasicNameValuePair("hourNum",hourNum));
	           formParams.add(new BasicNameValuePair("consultationDate",consultationDate));
	           formParams.add(new BasicNameValuePair("times",times));
	           // Returns the raw reply. Whether the booking worked is left to the caller, who
	           // reads its code.
	           jsonObject = XRNetwork.getResponseFromURL("", formParams);
			    

	        } catch (Exception e) {
	        	jsonObject= null;
	        }

		  return jsonObject;
	  }
	  
	  //面询再次付款
	  public static JSONObject payAgainAppointment(String orderId){
		  JSONObject jsonObject = null;

		  try {
			   final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	           formParams.add(new BasicNameValuePair("method", "payAgainAppointment"));
	           // Takes the order id of an earlier appointment and returns the raw reply, or null
	           // on failure.
	           formParams.add(new BasicNameValuePair("orderId", orderId));
			   jsonObject = XRNetwork.getResponseFromURL("", formParams);

	        } catch (Exception e) {
	        	jsonObject= null;
	        }

		  return jsonObject;
	  }
	  
	  //获取手机验证码
	  public static JSONObject getMobileCheckCode(String loginName,String type){
		  JSONObject jsonObject = null;

		  try {
			   final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	           formParams.add(new BasicNameValuePair("method", "getMobileCheckCode"));
	           // The loginName argument is sent under the key "mobileNo", and type is passed
	           // through unchanged.
	           formParams.add(new BasicNameValuePair("mobileNo", loginName));
	           formParams.add(new BasicNameValuePair("type",type));
			   jsonObject = XRNetwork.getResponseFromURL("", formParams);

	        } catch (Exception e) {
	        	jsonObject= null;
	        }

		  return jsonObject;
	  }
	  
	//根据邮箱找回密码
	  public static JSONObject retrievePasswordWithEmail(String email){
		  JSONObject jsonObject = null;

		  try {
			   final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	           // The request method is "getCheckCode", and the email is sent under "loginName",
	           // the same key retrievePasswordWithCheckCode uses.
	           formParams.add(new BasicNameValuePair("method", "getCheckCode"));
	           formParams.add(new BasicNameValuePair("loginName", email));
			   jsonObject = XRNetwork.getResponseFromURL("", formParams);

	        } catch (Exception e) {
	        	jsonObject= null;
	        }

		  return jsonObject;
	  }
	  
	  //根据验证码重设密码
	  public static JSONObject retrievePasswordWithCheckCode(String checkCode,String newPwd,String loginName){
		  JSONObject jsonObject = null;

		  try {
			   final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	           formParams.add(new BasicNameValuePair("method", "resetPwd"));
	           formParams.add(new BasicNameValuePair("checkCode",checkCode));
	           // The new password passes through MD5.getMD5, as in register and modifyPassword.
	           // The check code and login name are sent as given.
	           formParams.add(new BasicNameValuePair("newPwd",MD5.getMD5(newPwd)));
	           formParams.add(new BasicNameValuePair("loginName", loginName));
			   jsonObject = XRNetwork.getResponseFromURL("", formParams);

	        } catch (Exception e) {
	        	jsonObject= null;
	        }

		  return jsonObject;
	  }
	  
	  //注册
	  public static JSONObject register(String loginName,String userAccount,String loginPassword,String checkCode){
		  JSONObject jsonObject = null;

		  try {
			   final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	           formParams.add(new BasicNameValuePair("method", "userRegister"));
	           formParams.add(new BasicNameValuePair("loginName",loginName));
	           formParams.add(new BasicNameValuePair("userAccount",userAccount));
	           // The chosen password passes through MD5.getMD5 before sending. loginName and
	           // userAccount go as separate fields.
	           formParams.add(new BasicNameValuePair("userPwd", MD5.getMD5(loginPassword)));
	           formParams.add(new BasicNameValuePair("checkCode", checkCode));
			   jsonObject = XRNetwork.getResponseFromURL("", formParams);

	        } catch (Exception e) {
	        	jsonObject= null;
	        }

		  return jsonObject;
	  }
	  
	  //自动登录
	  public static boolean autoLogin(Context context) {
	        // Always returns false; context is not read.
	        return false;
	    }
	  
	  //获取咨询地区
	  public static ArrayList<JSONObject> getConsultationArea() {
		   ArrayList<JSONObject> consultationAreaList = new ArrayList<JSONObject>();
	        try {
	        	// JSON text held in the code, in the same {data, code, msg} shape as a server
	        	// reply. Only "data" is read; code and msg are ignored.
	        	String strResult = "{\"data\":[[\"-1\",\"热点地区\"],[\"110000\",\"北京\"],[\"120000\",\"天津\"],[\"310000\",\"上海\"],[\"500000\",\"重庆\"],[\"1\",\"华北地区\"],[\"130000\",\"河北省\"],[\"140000\",\"山西省\"],[\"150000\",\"内蒙古\"],[\"110100\",\"北京市\"],[\"120100\",\"天津市\"],[\"2\",\"东北地区\"],[\"210000\",\"辽宁省\"],[\"220000\",\"吉林省\"],[\"230000\",\"黑龙江省\"],[\"3\",\"华东地区\"],[\"320000\",\"江苏省\"],[\"330000\",\"浙江省\"],[\"340000\",\"安徽省\"],[\"360000\",\"江西省\"],[\"370000\",\"山东省\"],[\"310100\",\"上海市\"],[\"4\",\"华南地区\"],[\"350000\",\"福建省\"],[\"710000\",\"台湾省\"],[\"810000\",\"香港\"],[\"820000\",\"澳门\"],[\"440000\",\"广东省\"],[\"460000\",\"海南省\"],[\"5\",\"西北地区\"],[\"610000\",\"陕西省\"],[\"620000\",\"甘肃省\"],[\"630000\",\"青海省\"],[\"640000\",\"宁夏\"],[\"650000\",\"新疆\"],[\"6\",\"华中地区\"],[\"410000\",\"河南省\"],[\"420000\",\"湖北省\"],[\"430000\",\"湖南省\"],[\"7\",\"西南地区\"],[\"450000\",\"广西\"],[\"510000\",\"四川省\"],[\"520000\",\"贵州省\"],[\"530000\",\"云南省\"],[\"540000\",\"西藏\"],[\"500100\",\"重庆市\"]],\"code\":\"0\",\"msg\":\"查询成功\"}";
	        	// nextValue returns the top-level value, which is cast to JSONObject because this
	        	// text starts with an object.
	        	JSONArray areaArray = ((JSONObject)new JSONTokener(strResult).nextValue()).getJSONArray("data");
	            for(int i=0;i<areaArray.length();i++){
	            	JSONArray ele = areaArray.getJSONArray(i);
	            	JSONObject consultationArea = new JSONObject();
	            	consultationArea.put("areaCode", ele.getString(0));
	            	consultationArea.put("areaName", ele.getString(1));
	            	// The tag depends only on code length. Codes shorter than six characters, such
	            	// as "-1" or "3", get "area", and six-character codes such as "110000" get
	            	// "province".
	            	if(ele.getString(0).length()<6){
	            	consultationArea.put("queryType", "area");
	            	}else{
	            		consultationArea.put("queryType", "province");
	            	}
	            	consultationAreaList.add(consultationArea);
	            }
	        } catch (Exception e) {
	        	// Text held in the code parses each time, so this path is reached only if the text
	        	// is edited into invalid JSON.
	        	consultationAreaList = null;
	        }

	        return consultationAreaList;
	    }
	  
	  //获取咨询主题
	  public static ArrayList<JSONObject> getConsultationProblem() {
		  ArrayList<JSONObject> consultationProblemList = new ArrayList<JSONObject>();
	        try {
	        	// A top-level array of [code, name, sub-items] triples. The order of the triples
	        	// sets the positions that getConsultationSubProblem indexes by.
	        	String strResult = "[[\"0\",\"一般情绪困扰\",[[\"0\",\"焦虑\"],[\"0\",\"自卑\"],[\"0\",\"偏执\"],[\"0\",\"暴躁\"],[\"0\",\"孤僻\"],[\"0\",\"怯懦\"],[\"0\",\"多疑\"],[\"0\",\"消沉\"],[\"0\",\"无端烦恼\"],[\"0\",\"心理疲劳\"],[\"0\",\"其他\"]]], [\"1\",\"亲子教育\",[[\"1\",\"儿童分离焦虑\"],[\"1\",\"注意缺陷与多动障碍\"],[\"1\",\"青少年心理叛逆\"],[\"1\",\"品行障碍\"],[\"1\",\"厌学\"],[\"1\",\"学习困难\"],[\"1\",\"考试焦虑\"],[\"1\",\"网瘾\"],[\"1\",\"其他\"]]]  ,[\"4\",\"婚恋家庭\",[[\"4\",\"恋爱困惑\"],[\"4\",\"夫妻关系\"],[\"4\",\"外遇\"],[\"4\",\"婆媳关系\"],[\"4\",\"家庭暴力\"],[\"4\",\"产后抑郁\"],[\"4\",\"其他\"]]]  ,[\"5\",\"职业咨询\",[[\"5\",\"职业发展\"],[\"5\",\"职场人际\"],[\"5\",\"职场减压\"],[\"5\",\"其他\"]]]  ,[\"2\",\"自我成长\",[[\"2\",\"人生规划\"],[\"2\",\"人际关系\"],[\"2\",\"其他\"]]] ,[\"6\",\"轻型心理疾病\",[[\"6\",\"焦虑症\"],[\"6\",\"恐惧症\"],[\"6\",\"强迫症\"],[\"6\",\"疑病症\"],[\"6\",\"躯体障碍\"],[\"6\",\"神经衰弱\"],[\"6\",\"癔症\"],[\"6\",\"人格障碍\"],[\"6\",\"性心理障碍\"],[\"6\",\"其他\"]]]   ,[\"7\",\"重型心理疾病\",[[\"7\",\"精神分裂症\"],[\"7\",\"抑郁发作\"],[\"7\",\"躁狂发作\"],[\"7\",\"应激障碍\"],[\"7\",\"其他\"]]]  ,[\"3\",\"其他\",[[\"3\",\"神经性厌食\"],[\"3\",\"神经性贪食\"],[\"3\",\"危机干预\"],[\"3\",\"创伤后应激障碍\"],[\"3\",\"其他\"]]] ]";
	        	// Cast to JSONArray because this text starts with an array, unlike the area text
	        	// above.
	        	JSONArray problemArray = (JSONArray)new JSONTokener(strResult).nextValue();
	            for(int i=0;i<problemArray.length();i++){
	            	JSONArray ele = problemArray.getJSONArray(i);
	            	JSONObject consultationProblem = new JSONObject();
	            	// The same areaCode/areaName/queryType keys as getConsultationArea are used,
	            	// so the two lists have the same shape.
	            	consultationProblem.put("areaCode", ele.getString(0));
	            	consultationProblem.put("areaName", ele.getString(1));
	            	// Every code in this text is one character long, so every entry gets "area".
	            	// The sub-items at index 2 are not read here.
	            	if(ele.getString(0).length()<6){
	            		consultationProblem.put("queryType", "area");
	            	}else{
	            		consultationProblem.put("queryType", "province");
	            	}
	            	consultationProblemList.add(consultationProblem);
	            }
	        } catch (Exception e) {
	        	consultationProblemList = null;
	        }

	        return consultationProblemList;
	    }
	  
	  //获取子项问题
	  public static ArrayList<JSONObject> getConsultationSubProblem(Integer index) {
		  ArrayList<JSONObject> subProblemList = new ArrayList<JSONObject>();
	        try {
	        	// Must stay the same as the text in getConsultationProblem, because callers pass a
	        	// position taken from that list.
	        	String strResult = "[[\"0\",\"一般情绪困扰\",[[\"0\",\"焦虑\"],[\"0\",\"自卑\"],[\"0\",\"偏执\"],[\"0\",\"暴躁\"],[\"0\",\"孤僻\"],[\"0\",\"怯懦\"],[\"0\",\"多疑\"],[\"0\",\"消沉\"],[\"0\",\"无端烦恼\"],[\"0\",\"心理疲劳\"],[\"0\",\"其他\"]]], [\"1\",\"亲子教育\",[[\"1\",\"儿童分离焦虑\"],[\"1\",\"注意缺陷与多动障碍\"],[\"1\",\"青少年心理叛逆\"],[\"1\",\"品行障碍\"],[\"1\",\"厌学\"],[\"1\",\"学习困难\"],[\"1\",\"考试焦虑\"],[\"1\",\"网瘾\"],[\"1\",\"其他\"]]]  ,[\"4\",\"婚恋家庭\",[[\"4\",\"恋爱困惑\"],[\"4\",\"夫妻关系\"],[\"4\",\"外遇\"],[\"4\",\"婆媳关系\"],[\"4\",\"家庭暴力\"],[\"4\",\"产后抑郁\"],[\"4\",\"其他\"]]]  ,[\"5\",\"职业咨询\",[[\"5\",\"职业发展\"],[\"5\",\"职场人际\"],[\"5\",\"职场减压\"],[\"5\",\"其他\"]]]  ,[\"2\",\"自我成长\",[[\"2\",\"人生规划\"],[\"2\",\"人际关系\"],[\"2\",\"其他\"]]] ,[\"6\",\"轻型心理疾病\",[[\"6\",\"焦虑症\"],[\"6\",\"恐惧症\"],[\"6\",\"强迫症\"],[\"6\",\"疑病症\"],[\"6\",\"躯体障碍\"],[\"6\",\"神经衰弱\"],[\"6\",\"癔症\"],[\"6\",\"人格障碍\"],[\"6\",\"性心理障碍\"],[\"6\",\"其他\"]]]   ,[\"7\",\"重型心理疾病\",[[\"7\",\"精神分裂症\"],[\"7\",\"抑郁发作\"],[\"7\",\"躁狂发作\"],[\"7\",\"应激障碍\"],[\"7\",\"其他\"]]]  ,[\"3\",\"其他\",[[\"3\",\"神经性厌食\"],[\"3\",\"神经性贪食\"],[\"3\",\"危机干预\"],[\"3\",\"创伤后应激障碍\"],[\"3\",\"其他\"]]] ]";
	        	JSONArray problemArray = (JSONArray)new JSONTokener(strResult).nextValue();
	        	// index is a position in the array, not a code. Since the codes run
	        	// 0,1,4,5,2,6,7,3, index 2 picks the entry with code "4". An out-of-range or null
	        	// index throws and the method returns null.
	        	JSONArray ele = problemArray.getJSONArray(index);
	        	JSONArray subEle = ele.getJSONArray(2);
	        	for(int i=0 ;i<subEle.length();i++){
	        		JSONObject consultationSubProblem = new JSONObject();
	        		JSONArray subProblem = subEle.getJSONArray(i);
	        		// queryType is fixed to "consultationType", so these items can be told apart
	        		// from area and province entries.
	        		consultationSubProblem.put("queryType", "consultationType");
	        		// areaCode is the parent's code and areaName is the sub-item's own name. The
	        		// sub-item's index 0 is not read.
	        		consultationSubProblem.put("areaCode", ele.getString(0));
	        		consultationSubProblem.put("areaName", subProblem.getString(1));
	        		subProblemList.add(consultationSubProblem);
	        	}
	        } catch (Exception e) {
	        	subProblemList = null;
	        }

	        return subProblemList;
	    }
	  
	  //获取个人中心模块
	  public static ArrayList<JSONObject> getCenterList() {
		  ArrayList<JSONObject> centerList = new ArrayList<JSONObject>();
	        try {
	        	// Fixed value/name pairs in the same {data, code, msg} shape; only "data" is read.
	        	String strResult = "{\"data\":[[\"1\",\"我的面询预约\"],[\"2\",\"我的咨询\"],[\"3\",\"我的云咨询卡\"],[\"4\",\"\"],[\"5\",\"基本信息\"],[\"6\",\"修改密码\"],[\"7\",\"找回密码\"],[\"8\",\"注销\"]],\"code\":\"0\",\"msg\":\"查询成功\"}";
	        	JSONArray moduleArray = ((JSONObject)new JSONTokener(strResult).nextValue()).getJSONArray("data");
	            for(int i=0;i<moduleArray.length();i++){
	            	JSONArray ele = moduleArray.getJSONArray(i);
	            	JSONObject menu = new JSONObject();
	            	// value keeps the numeric id as text and name its label, both read by position
	            	// from each pair.
	            	menu.put("value", ele.getString(0));
	            	menu.put("name", ele.getString(1));
	            	centerList.add(menu);
	            }
	        } catch (Exception e) {
	        	centerList = null;
	        }

	        return centerList;
	    }
	  
	  //获取设置模块
	  public static ArrayList<JSONObject> getSettingList() {
		  ArrayList<JSONObject> settingList = new ArrayList<JSONObject>();
	        try {
	        	// Same layout and parsing as getCenterList, with its own fixed set of pairs.
	        	String strResult = "{\"data\":[[\"1\",\"意见建议\"],[\"2\",\"关于我们\"],[\"3\",\"官方微信\"],[\"4\",\"\"],[\"5\",\"更多精彩应用\"],[\"6\",\"新版本检测\"]],\"code\":\"0\",\"msg\":\"查询成功\"}";
	        	JSONArray settingArray = ((JSONObject)new JSONTokener(strResult).nextValue()).getJSONArray("data");
	            for(int i=0;i<settingArray.length();i++){
	            	JSONArray ele = settingArray.getJSONArray(i);
	            	JSONObject menu = new JSONObject();
	            	menu.put("value", ele.getString(0));
	            	menu.put("name", ele.getString(1));
	            	settingList.add(menu);
	            }
	        } catch (Exception e) {
	        	settingList = null;
	        }

	        return settingList;
	    }
	  
	  //获取个人预约列表
	  public static ArrayList<JSONObject> getOwnAppointment() {
		  ArrayList<JSONObject> appointmentList = new ArrayList<JSONObject>();
	        try {
	        	final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "getConsultationCase"));
	            formParams.add(new BasicNameValuePair("type","2"));
	            // Unlike the datalist readers, this reply keeps its rows under data.list, and each
	            // row is an object keyed by column name, not a positional array.
	            JSONArray appointmentArray = XRNetwork.getResponseFromURL("",formParams,"get").getJSONObject("data").getJSONArray("list");
	            for(int i=0;i<appointmentArray.length();i++){
	            	JSONObject ele = appointmentArray.getJSONObject(i);
	            	JSONObject appointment = new JSONObject();
		            	// Each column that may be JSON null is checked against JSONObject.NULL and
		            	// stored as "". The other columns must be present, or the whole list
		            	// becomes null.
		            	if(ele.get("A_BEGINTIME")==JSONObject.NULL){
		            		appointment.put("A_BEGINTIME", "");
		            	}else{
		            	   appointment.put("A_BEGINTIME", ele.getString("A_BEGINTIME"));
		            	}
		            	if(ele.get("A_CREATETIME")==JSONObject.NULL){
			                appointment.put("A_CREATETIME","");
		                }else{
		            	appointment.put("A_CREATETIME", ele.getString("A_CREATETIME"));
		            	}
	            	appointment.put("CITIZEN_NAME",ele.getString("CITIZEN_NAME"));
	            	// Integer columns are stored as text by concatenation, so a status of 3
	            	// becomes "3".
	            	appointment.put("ORDER_STATUS", ""+ele.getInt("ORDER_STATUS"));
	            	appointment.put("A_DATE", ele.getString("A_DATE"));
	            	appointment.put("A_TIME", ele.getString("A_TIME"));
	            	if(ele.get("U_GRADE")==JSONObject.NULL){
	            		appointment.put("U_GRADE","");
	            	}else{
	            	   appointment.put("U_GRADE", ""+ele.getInt("U_GRADE"));
	            	}
	            	if(ele.get("U_EVALUATION")==JSONObject.NULL){
	            		appointment.put("U_EVALUATION","");
	            	}else{
	            	  appointment.put("U_EVALUATION", ele.getString("U_EVALUATION"));
	            	}
	            	if(ele.get("E_GRADE")==JSONObject.NULL){
	            		appointment.put("E_GRADE","");
	            	}else{
	            	   appointment.put("E_GRADE", ""+ele.getInt("E_GRADE"));
	            	}
	            	if(ele.get("E_EVALUATION")==JSONObject.NULL){
	            		appointment.put("E_EVALUATION","");
	            	}else{
	            	  appointment.put("E_EVALUATION", ele.getString("E_EVALUATION"));
	            	}
	            	// A_STATUS is required; a missing key or a non-integer value throws and drops
	            	// the whole list.
	            	appointment.put("A_STATUS", ""+ele.getInt("A_STATUS"));
	            	appointment.put("ORDER_MSG", ele.getString("ORDER_MSG"));
	            	if(ele.get("ORDER_ID")==JSONObject.NULL){
	            		appointment.put("ORDER_ID","");
	            	}else{
	            	    appointment.put("ORDER_ID", ele.getString("ORDER_ID"));
	            	}
	            	if(ele.get("TRADE_NO")==JSONObject.NULL){
	            		appointment.put("TRADE_NO","");
	            	}else{
	            	   appointment.put("TRADE_NO", ele.getString("TRADE_NO"));
	            	}
	            	appointment.put("DICT_NAME", ele.getString("DICT_NAME"));
	            	if(ele.get("MONEY")==JSONObject.NULL){
	            		appointment.put("MONEY","");
	            	}else{
	            	  // MONEY is read with getDouble, so an amount of 50 is stored as "50.0".
	            	  appointment.put("MONEY",""+ele.getDouble("MONEY"));
	            	}
	            	appointment.put("A_CONTENT", ele.getString("A_CONTENT")); 
	            	appointmentList.add(appointment);
	            }
	        } catch (Exception e) {
	        	// One bad row makes the whole result null, not a shorter list.
	        	appointmentList = null;
	        }

	        return appointmentList;
	    }
	  
	  //意见建议申请
	  public static JSONObject suggestion(String name,String email, String phone,String content)
	   {
		  JSONObject jsonObject = null;
		  try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            // The request method is sent exactly as written, and the four fields go as given,
	            // without checks.
	            formParams.add(new BasicNameValuePair("method", "addSuggestionn"));
	            formParams.add(new BasicNameValuePair("suggestName", name));
	            formParams.add(new BasicNameValuePair("suggestEmail", email));
	            formParams.add(new BasicNameValuePair("suggestPhone",phone));
	            formParams.add(new BasicNameValuePair("suggestContent", content));
	            jsonObject = XRNetwork.getResponseFromURL("", formParams);
	        } catch (Exception e) {
	        }
		  return jsonObject;
	   }
	  
	//获取应用的最新版本信息
	  public static JSONObject getLatestAppInfo(String appId) {
	        JSONArray versionArray= null;
	        JSONObject jsonObject = null;
	        try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "getClientList"));
	            // clientType is always "2", and the caller's appId is sent as clientCode.
	            formParams.add(new BasicNameValuePair("clientType", "2"));
	            formParams.add(new BasicNameValuePair("clientCode",appId));
	            jsonObject = XRNetwork.getResponseFromURL("", formParams,"get");
	            // datalist is read before code is checked, so a reply without data.datalist throws
	            // and the outer catch returns null.
	            versionArray = jsonObject.getJSONObject("data").getJSONArray("datalist");
	            // A non-zero code or an empty datalist also returns null. Null therefore covers
	            // every case where there is no usable version.
	            if(!jsonObject.getString("code").equals("0") || versionArray.length()==0){
	            	return null;
	            }
	            // Only the first row is used, so the server's order decides which version is
	            // reported.
	            JSONArray element = versionArray.getJSONArray(0);
	            JSONObject appInfo = new JSONObject();
	            // The inner catch swallows a bad field and falls through to the final return null,
	            // so a malformed first row also gives null.
	            try {
	            	// The row is positional: 0 is an integer sequence, and 1 to 3 are version,
	            	// description and download address.
	            	appInfo.put("appSeq", element.getInt(0));
	                appInfo.put("appVersion", element.getString(1));
	                appInfo.put("appDesc", element.getString(2));
	                appInfo.put("appURL", element.getString(3));
		            return appInfo;
				} catch (Exception e){}
	        } catch (Exception e) {
	            return null;
	        }
	        return null;
	    }
	  
	  //获取问题列表
	  public static ArrayList<JSONObject> getQuestionList(String direction,String createTime,String login) {
		  ArrayList<JSONObject> questionList = new ArrayList<JSONObject>();
		  try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "getProblemListForMobile"));
	            // Pages are always five items long. direction and createTime are sent as given,
	            // under the keys "direction" and "date".
	            formParams.add(new BasicNameValuePair("pageSize", "5"));
	            formParams.add(new BasicNameValuePair("direction", direction));
	            formParams.add(new BasicNameValuePair("date", createTime));
	            // "login" is added only when the caller passes "1". A null login throws here, and
	            // the method returns null.
	            if(login.equals("1")){
	               formParams.add(new BasicNameValuePair("login",login));
	            }	
	            // Unlike most calls in this class, this one sends to Util.problem_http_url.
	            JSONObject object = XRNetwork.getResponseFromURL(Util.problem_http_url, formParams,"get");
	            // datalist is read before the code, so a reply without it lands in the catch and
	            // returns null even when the code is "-9999".
	            JSONArray questionArray= object.getJSONObject("data").getJSONArray("datalist");
	            String value = object.getString("code");
	            // Code "-9999" gives null. Any other non-zero code, or an empty page, also gives
	            // null below, so null covers every outcome except a page with rows.
	            if(value.equals("-9999")){
	            	questionList = null;
	            }
	            else
	            {
	            	if(!value.equals("0") || questionArray.length()==0){
	                  // The assignment inside the return sets the local to null and returns that
	                  // null.
	                  return questionList=null;
	            	}else{
	            		for(int i=0;i<questionArray.length();i++){
	            			// Columns 0, 2, 3, 4, 6, 7 and 8 are read by position; 1 and 5 are
	            			// skipped. Columns 0, 7 and 8 must be integers, or the whole list
	            			// becomes null.
	            			JSONArray element = questionArray.getJSONArray(i);
	            			JSONObject question = new JSONObject();
	                        question.put("problemId", element.getInt(0));
	                        question.put("title", element.getString(2));
	                        question.put("content",element.getString(3));
	                        question.put("createTime",element.getString(4));
	                        question.put("rongkerAccount", element.getString(6));
	                        question.put("replyNum", element.getInt(7));
	                        question.put("readNum", element.getInt(8));
	                        questionList.add(question);
	            		}
	            	}
	            }
	        } catch (Exception e) {
	            questionList = null;
	           }
		  return questionList;
	  }
	  
	  
	  //查询该问题的所有回复
	  public static ArrayList<JSONObject> getAnswerList(String  direction,String createTime,int problemId){
		 ArrayList<JSONObject> answerList = new ArrayList<JSONObject>();
		 try {
            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
            formParams.add(new BasicNameValuePair("method", "getProblemForMobile"));
            formParams.add(new BasicNameValuePair("pageSize", "5"));
            formParams.add(new BasicNameValuePair("direction", direction));
            formParams.add(new BasicNameValuePair("date", createTime));
            // The int problemId is sent as text, so 17 becomes "17". Page size and paging keys
            // match getQuestionList.
            formParams.add(new BasicNameValuePair("problemId",""+problemId));
            JSONObject object = XRNetwork.getResponseFromURL(Util.problem_http_url, formParams,"get");
            // As in getQuestionList, datalist is read before the code is checked.
            JSONArray answerArray = object.getJSONObject("data").getJSONArray("datalist");
            String value = object.getString("code");
            if(value.equals("-9999")){
            	answerList = null;
            }
            else
            {
            	// A non-zero code or an empty page returns null, the same as "-9999" and
            	// exceptions.
            	if(!value.equals("0") || answerArray.length()==0){
                  return answerList=null;
            	}else{
            		for(int i=0;i<answerArray.length();i++){
            			JSONArray element = answerArray.getJSONArray(i);
            			JSONObject answer = new JSONObject();
            			// Columns 0, 1, 2, 4, 5, 6 and 7 are read; 3 is skipped. Column 7 is a
            			// nested array stored as-is under replyList, not copied into a list of its
            			// own.
            			answer.put("replyId", element.getInt(0));
            			answer.put("content", element.getString(1));
            			answer.put("createTime", element.getString(2));
            			answer.put("consultorName", element.getString(4));
            			answer.put("rankingNo", element.getInt(5));
            			answer.put("cSpeciallevel", element.getString(6));
            			answer.put("replyList", element.getJSONArray(7));
                        answerList.add(answer);
            		}
            	}
            }
        } catch (Exception e) {
            answerList= null;
         }
		 return answerList;
	  }

	 //添加问题
	  public static JSONObject addProblem(String problemTitle,String problemContent){
		  JSONObject jsonObject = null;
		  try {
	            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
	            formParams.add(new BasicNameValuePair("method", "addProblemForMobile"));
	            formParams.add(new BasicNameValuePair("problemTitle", problemTitle));
	            formParams.add(new BasicNameValuePair("problemContent", problemContent));
	            // Sent to Util.problem_http_url like the other problem calls, using the
	            // two-argument form.
	            jsonObject = XRNetwork.getResponseFromURL(Util.problem_http_url, formParams);
	        } catch (Exception e) {
	        }
		  return jsonObject;
	  }
	  
	//咨询师回复
	  public static JSONObject saveConsultantReply(String problemId,String replyContent){
		  JSONObject jsonObject = null;
		  try {
            final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
            formParams.add(new BasicNameValuePair("method", "saveReplyForMobile"));
            formParams.add(new BasicNameValuePair("problemId", problemId));
            formParams.add(new BasicNameValuePair("replyContent",replyContent));
            // replyType is always "1", whatever the caller passes.
            formParams.add(new BasicNameValuePair("replyType","1"));
            jsonObject = XRNetwork.getResponseFromURL(Util.problem_http_url, formParams);
        } catch (Exception e) {
        }
         return jsonObject;
	  }

     //  回复某条回答
    public static JSONObject saveReply(String rankingNo,String replyContent){
    	JSONObject jsonObject = null;
    	try {
          final List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
          formParams.add(new BasicNameValuePair("method", "saveReply1ForMobile"));
          // rankingNo is sent as text. getAnswerList stores it as an int, so callers convert it
          // before passing it here.
          formParams.add(new BasicNameValuePair("rankingNo",rankingNo));
          formParams.add(new BasicNameValuePair("replyContent",replyContent));
          jsonObject = XRNetwork.getResponseFromURL(Util.problem_http_url, formParams);
      } catch (Exception e) {
      }
       return jsonObject;
    }

	 
	/**
	 * The shared profile, null until code outside these methods assigns it. updateUserInfo writes
	 * its fields after a successful update.
	 */
	public static UserProfile userProfile = null;
	/**
	 * Public mutable login flag that starts false; none of the methods above read or change it.
	 */
	public static boolean hasLogin = false;
	/**
	 * Public mutable slot that starts null; the methods above neither read nor set it.
	 */
	public static JSONObject appointmentDetail = null;
}
