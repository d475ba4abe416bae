// Stand-in for the app's web services (see the class comment and the README).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web services (the real ones cannot be had here): one small HTTP server on
 * 127.0.0.1:80 that keeps what the app sends, checks it and answers in the shapes the app reads.
 * Seed data comes from stubs/backend/data.json. Sessions are kept by cookie; a method that needs a
 * signed-in user answers code -9999 without one. Check codes it "sends" are kept in checkCodes.
 * Started in-process by the tests, or alone with its main method.
 */
public class BackendStub implements HttpHandler {
	private static final String DATA_FILE = "stubs/backend/data.json";
	private static final String COOKIE = "JSESSIONID";
	/** Consultants see clients from 9:00 until 18:00. */
	private static final int OPEN_FROM = 9, OPEN_UNTIL = 18;
	private static final String[] LEVELS = {"国家一级心理咨询师", "国家二级心理咨询师", "国家三级心理咨询师", "心理学博士", "心理咨询师培训师"};
	private static final String[] CONSULTATION_TYPES = {"一般心理", "亲子咨询", "自我成长", "危机干预", "婚恋家庭", "职业咨询", "神经症", "重型心理疾病"};
	private static BackendStub instance;
	private HttpServer server;

	private final Random random = new Random();
	private JSONObject data;
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	/** The last check code sent to each mobile number or e-mail address. */
	public final Map<String, String> checkCodes = new HashMap<String, String>();

	/** Starts the server once, then (re)loads the seed data, forgetting what was stored. */
	public static synchronized BackendStub start() throws Exception {
		if (instance == null) {
			instance = new BackendStub();
			instance.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			instance.server.createContext("/", instance);
			instance.server.start();
		}
		synchronized (instance) {
			instance.data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
			instance.sessions.clear();
			instance.checkCodes.clear();
		}
		return instance;
	}

	/** Stops answering, as a service that is down; start() brings it back. */
	public static synchronized void stop() {
		if (instance != null) {
			instance.server.stop(0);
			instance = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in listening on http://127.0.0.1:80/");
	}

	/** The stored records of one kind, as the seed data names them ("users", ...). */
	public synchronized JSONArray table(String name) {
		return data.optJSONArray(name);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		try {
			Map<String, String> p = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), p);
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String session = session(exchange);
			synchronized (this) {
				JSONObject user = sessions.get(session);
				String method = p.containsKey("method") ? p.get("method") : "";
				Object reply = null;
				if (path.endsWith("psychologyDoctorAction.do") || path.endsWith("problemAction.do")) {
					reply = method.equals("userLogin") ? login(p, exchange) : json(method, p, user);
				} else if (path.endsWith("kbmsAction.do") || path.endsWith("psychologyTestAction.do")) {
					type = "text/xml;charset=UTF-8";
					reply = path.endsWith("kbmsAction.do") ? knowledge(method, p.get("classnumber")) : psychTest(method, p);
				} else if (path.startsWith("/photos/")) {
					type = "image/png";
					reply = image(path.substring("/photos/".length()));
				}
				if (reply == null) {
					status = 404;
					reply = type.startsWith("text/xml") ? "<Error>not found</Error>" : "not found";
				}
				body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// ------------------------------------------------------------------ encyclopedia (XML)

	/**
	 * The encyclopedia tree of the data file: listRoot its top categories, listChildren a
	 * category's children two levels deep, showLeaf an article. An unknown number gives null.
	 */
	private String knowledge(String method, String number) throws JSONException {
		JSONArray roots = data.getJSONArray("knowledge");
		StringBuilder xml = new StringBuilder();
		if (method.equals("listRoot")) {
			xml.append("<RootClasses>");
			for (int i = 0; i < roots.length(); i++) {
				JSONObject c = roots.getJSONObject(i);
				xml.append("<RootClass>").append(tag("className", c.getString("name"))).append(tag("classNumber", c.getString("number")))
						.append(tag("classPicture", c.getString("picture"))).append("</RootClass>");
			}
			return xml.append("</RootClasses>").toString();
		}
		JSONObject node = findNode(roots, String.valueOf(number));
		if (node == null) {
			return null;
		}
		if (method.equals("listChildren") && node.has("children")) {
			xml.append("<Level2Classes>");
			JSONArray children = node.getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				JSONObject child = children.getJSONObject(i);
				xml.append("<Level2Class>").append(classFields(child, node));
				if (child.has("children")) {
					xml.append("<ChildrenLevel3List>");
					JSONArray grandchildren = child.getJSONArray("children");
					for (int j = 0; j < grandchildren.length(); j++) {
						xml.append("<Level3Class>").append(classFields(grandchildren.getJSONObject(j), child)).append("</Level3Class>");
					}
					xml.append("</ChildrenLevel3List>");
				}
				xml.append("</Level2Class>");
			}
			return xml.append("</Level2Classes>").toString();
		}
		if (method.equals("showLeaf") && node.has("content")) {
			JSONArray content = node.getJSONArray("content");
			xml.append("<Leaf>").append(tag("className", node.getString("name"))).append(tag("classNumber", node.getString("number")));
			for (int i = 0; i < content.length(); i++) {
				xml.append(tag("Content" + (i + 1), content.getString(i)));
			}
			return xml.append("</Leaf>").toString();
		}
		return null;
	}

	// ------------------------------------------------------------------ psychological tests (XML)

	/**
	 * Test types, the tests of a type, a test's questions with their options (the options' scores
	 * stay here), and the result of the chosen options: the band their total falls in. An unknown
	 * id gives null.
	 */
	private String psychTest(String method, Map<String, String> p) throws JSONException {
		JSONArray types = data.getJSONArray("testTypes");
		StringBuilder xml = new StringBuilder();
		if (method.equals("getDataScaleTypeListXML")) {
			xml.append("<DataPTScaleTypes>");
			for (int i = 0; i < types.length(); i++) {
				JSONObject type = types.getJSONObject(i);
				xml.append("<DataPTScaleType>").append(tag("Id", type.getString("id"))).append(tag("Name", type.getString("name")))
						.append(tag("ImgDir", type.getString("image"))).append("</DataPTScaleType>");
			}
			return xml.append("</DataPTScaleTypes>").toString();
		}
		if (method.equals("getQuestionBankListXML")) {
			JSONObject type = find("testTypes", "id", String.valueOf(p.get("scaleTypeId")));
			if (type == null) {
				return null;
			}
			xml.append("<QuestionBanks>");
			JSONArray tests = type.getJSONArray("tests");
			for (int i = 0; i < tests.length(); i++) {
				JSONObject test = tests.getJSONObject(i);
				xml.append("<QuestionBank>").append(tag("QuestionBankId", test.getString("id"))).append(tag("QuestionBankName", test.getString("name")))
						.append(tag("QuestionBankDesc", test.getString("desc"))).append(tag("QuestionBankTestCount", test.getString("count")))
						.append(tag("QuestionBankImgDir", test.getString("image"))).append("</QuestionBank>");
			}
			return xml.append("</QuestionBanks>").toString();
		}
		JSONObject test = findTest(types, String.valueOf(p.get("childId")));
		if (test == null) {
			return null;
		}
		JSONArray questions = test.getJSONArray("questions");
		if (method.equals("getQuestionsListXML")) {
			xml.append("<Questions>");
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.getJSONObject(i);
				xml.append("<Question>").append(tag("QuestionId", q.getString("id"))).append(tag("QuestionBankId", test.getString("id")))
						.append(tag("QuestionNum", String.valueOf(i + 1))).append(tag("QuestionName", q.getString("name"))).append("<Selects>");
				JSONArray options = q.getJSONArray("options");
				for (int j = 0; j < options.length(); j++) {
					JSONObject o = options.getJSONObject(j);
					xml.append("<Select>").append(tag("SelectId", o.getString("id"))).append(tag("SelectName", o.getString("name")))
							.append(tag("SelectLable", String.valueOf((char) ('A' + j)))).append("</Select>");
				}
				xml.append("</Selects></Question>");
			}
			return xml.append("</Questions>").toString();
		}
		if (method.equals("getTestResultXML")) {
			List<String> chosen = Arrays.asList(String.valueOf(p.get("checkedSelects")).replaceAll("[()]", "").split(","));
			int score = 0;
			for (int i = 0; i < questions.length(); i++) {
				JSONArray options = questions.getJSONObject(i).getJSONArray("options");
				for (int j = 0; j < options.length(); j++) {
					if (chosen.contains(options.getJSONObject(j).getString("id"))) {
						score += options.getJSONObject(j).getInt("score");
					}
				}
			}
			JSONArray bands = test.getJSONArray("bands");
			for (int i = 0; i < bands.length(); i++) {
				JSONObject band = bands.getJSONObject(i);
				if (score <= band.getInt("upTo") || i == bands.length() - 1) {
					return xml.append("<TestResult>").append(tag("Score", String.valueOf(score))).append(tag("ResultEl", band.getString("result")))
							.append(tag("Result", band.getString("detail"))).append("</TestResult>").toString();
				}
			}
		}
		return null;
	}

	private static JSONObject findTest(JSONArray types, String id) throws JSONException {
		for (int i = 0; i < types.length(); i++) {
			JSONArray tests = types.getJSONObject(i).getJSONArray("tests");
			for (int j = 0; j < tests.length(); j++) {
				if (tests.getJSONObject(j).getString("id").equals(id)) {
					return tests.getJSONObject(j);
				}
			}
		}
		return null;
	}

	private static String classFields(JSONObject node, JSONObject parent) throws JSONException {
		return tag("className", node.getString("name")) + tag("classNumber", node.getString("number"))
				+ tag("classParentNumber", parent.getString("number")) + tag("isLeaf", node.has("children") ? "0" : "1");
	}

	private static JSONObject findNode(JSONArray nodes, String number) throws JSONException {
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			JSONObject found = node.getString("number").equals(number) ? node
					: node.has("children") ? findNode(node.getJSONArray("children"), number) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	// ------------------------------------------------------------------ JSON methods

	private JSONObject json(String method, Map<String, String> p, JSONObject user) throws JSONException {
		switch (method) {
		case "getMobileCheckCode": return sendMobileCheckCode(p.get("mobileNo"), p.get("type"));
		case "userRegister": return register(p);
		case "getCheckCode": return sendEmailCheckCode(p.get("loginName"));
		case "resetPwd": return resetPassword(p);
		case "getConsultorList": return consultants(p);
		case "getConsultorDate": return hours(p.get("consultorId"), p.get("startDate"));
		case "getQuestionAnswerList": return messages(p.get("qId"));
		case "addSuggestionn": return suggestion(p);
		case "getClientList": return clients(p.get("clientType"), p.get("clientCode"));
		}
		if (!"1".equals(p.get("login"))) {
			switch (method) {
			case "getProblemListForMobile": return problems(p, null);
			case "getProblemForMobile": return answers(p);
			}
		}
		if (p.containsKey("type")) {
			switch (method) {
			case "getConsultorQuestionList": return questions(p, null);
			}
		}
		if (user == null) {
			return reply("-9999", "请先登录");
		}
		switch (method) {
		case "modifyPwd":
			if (!user.getString("password").equals(p.get("oldPwd"))) {
				return reply("1", "原密码错误");
			}
			user.put("password", p.get("newPwd"));
			return reply("0", "修改成功");
		case "getConsultorQuestionList": return questions(p, user);
		case "saveQuestion": return saveQuestion(p, user);
		case "saveAppointment": return saveAppointment(p, user);
		case "getConsultationCase": return appointments(user);
		case "payAgainAppointment": return payAgain("appointments", p.get("orderId"), user);
		case "getProblemListForMobile": return problems(p, user);
		case "addProblemForMobile": return addProblem(p, user);
		case "saveReplyForMobile": return answer(p, user);
		case "saveReply1ForMobile": return replyToAnswer(p, user);
		case "getTelCardInfo": return card(user);
		case "payLdCardRecharge": return recharge(p.get("money"), user);
		case "payAgainLdCardRecharge": return payAgain("recharges", p.get("orderId"), user);
		case "getLdCardRechargeList": return recharges(user, false);
		case "getCardRechargeInfo": return recharges(user, true);
		case "getCardTalkList": return calls(user);
		case "addQuestion": return addMessage(p, user);
		case "updateUserInfo":
			for (String key : new String[] {"nikeName", "sex", "birthDate", "citizenKids", "emergContacter", "emergPhone"}) {
				user.put(key, p.containsKey(key) ? p.get(key) : "");
			}
			return reply("0", "保存成功");
		}
		return reply("1", "未知的方法: " + method);
	}

	/** A consultant's 24 hours of a day: "1" within the opening hours and not yet booked, else "0". */
	private JSONObject hours(String consultorId, String date) throws JSONException {
		JSONArray hours = new JSONArray();
		for (int hour = 0; hour < 24; hour++) {
			hours.put(hour >= OPEN_FROM && hour < OPEN_UNTIL && !booked(consultorId, date, hour) ? "1" : "0");
		}
		JSONArray rows = new JSONArray().put(hours);
		return whole(rows);
	}

	private boolean booked(String consultorId, String date, int hour) throws JSONException {
		JSONArray all = data.getJSONArray("appointments");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getString("consultorId").equals(consultorId) && a.getString("date").equals(date)
					&& Arrays.asList(a.getString("times").split(",")).contains(String.valueOf(hour))) {
				return true;
			}
		}
		return false;
	}

	/** Books the chosen hours for the signed-in user and makes an unpaid order for them. */
	private JSONObject saveAppointment(Map<String, String> p, JSONObject user) throws JSONException {
		JSONObject consultant = find("consultants", "id", String.valueOf(p.get("consultorId")));
		String date = p.get("consultationDate");
		if (consultant == null || date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}") || isBlank(p.get("times"))) {
			return reply("1", "预约信息不完整");
		}
		String[] times = p.get("times").split(",");
		for (String time : times) {
			int hour = Integer.parseInt(time);
			if (hour < OPEN_FROM || hour >= OPEN_UNTIL || booked(consultant.getString("id"), date, hour)) {
				return reply("2", "所选时段已被预约");
			}
		}
		JSONObject a = newOrder("appointments", "A", user);
		a.put("consultorId", consultant.getString("id"));
		a.put("date", date);
		a.put("times", p.get("times"));
		a.put("type", p.get("consultationType"));
		a.put("content", p.get("content"));
		a.put("createTime", now());
		a.put("money", consultant.getDouble("interviewPrice") * times.length);
		JSONObject reply = reply("0", "预约成功");
		reply.put("orderId", a.getString("orderId"));
		reply.put("tradeNo", a.getString("tradeNo"));
		reply.put("totalInterviewPrice", a.getDouble("money"));
		return reply;
	}

	/**
	 * The user's appointments. A trade number serves one payment attempt, so an unpaid order shows
	 * none: paying again asks for a new one.
	 */
	private JSONObject appointments(JSONObject user) throws JSONException {
		JSONArray all = data.getJSONArray("appointments");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (!a.getString("userId").equals(user.getString("userId"))) {
				continue;
			}
			boolean paid = a.getBoolean("paid");
			JSONObject row = new JSONObject();
			row.put("ORDER_ID", a.getString("orderId"));
			row.put("TRADE_NO", paid ? a.getString("tradeNo") : "");
			row.put("A_DATE", a.getString("date"));
			row.put("A_TIME", a.getString("times"));
			row.put("A_BEGINTIME", a.getString("date") + " " + a.getString("times").split(",")[0] + ":00");
			row.put("A_CREATETIME", a.getString("createTime"));
			row.put("A_CONTENT", a.getString("content"));
			row.put("CITIZEN_NAME", user.getString("nikeName"));
			row.put("DICT_NAME", CONSULTATION_TYPES[Integer.parseInt(a.getString("type"))]);
			row.put("MONEY", a.getDouble("money"));
			row.put("ORDER_STATUS", paid ? 1 : 0);
			row.put("A_STATUS", paid ? 1 : 0);
			row.put("ORDER_MSG", paid ? "已付款" : "待付款");
			for (String key : new String[] {"U_GRADE", "U_EVALUATION", "E_GRADE", "E_EVALUATION"}) {
				row.put(key, a.has(key) ? a.get(key) : JSONObject.NULL);
			}
			list.put(row);
		}
		JSONObject body = new JSONObject();
		body.put("list", list);
		JSONObject reply = reply("0", "查询成功");
		reply.put("data", body);
		return reply;
	}

	/** A new trade number for an unpaid order of the user's. */
	private JSONObject payAgain(String table, String orderId, JSONObject user) throws JSONException {
		JSONObject order = find(table, "orderId", String.valueOf(orderId));
		if (order == null || !order.getString("userId").equals(user.getString("userId")) || order.getBoolean("paid")) {
			return reply("1", "订单不存在或已付款");
		}
		order.put("tradeNo", tradeNo());
		JSONObject reply = reply("0", "请付款");
		reply.put("orderId", orderId);
		reply.put("tradeNo", order.getString("tradeNo"));
		return reply;
	}

	/**
	 * Open questions, newest first: direction down gives the pageSize ones older than date, up the
	 * ones newer than date (oldest of them first); login=1 only the signed-in user's.
	 * Rows: [id, userId, title, content, time, "", asker's account, answers, reads].
	 */
	private JSONObject problems(Map<String, String> p, JSONObject user) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("problems");
		for (int i = 0; i < all.length(); i++) {
			JSONObject q = all.getJSONObject(i);
			if (user == null || q.getString("userId").equals(user.getString("userId"))) {
				found.add(q);
			}
		}
		JSONArray rows = new JSONArray();
		for (JSONObject q : window(found, p)) {
			rows.put(new JSONArray(Arrays.asList(q.getInt("id"), q.getString("userId"), q.getString("title"), q.getString("content"),
					q.getString("createTime"), "", find("users", "userId", q.getString("userId")).getString("userAccount"),
					q.getJSONArray("answers").length(), q.getInt("readNum"))));
		}
		return whole(rows);
	}

	/**
	 * A question's answers in the same windows, each as [rankingNo, content, time, "", consultant,
	 * rankingNo, consultant's level, replies]. Each first look at a question counts as a read.
	 */
	private JSONObject answers(Map<String, String> p) throws JSONException {
		JSONObject problem = find("problems", "id", String.valueOf(p.get("problemId")));
		if (problem == null) {
			return reply("1", "问题不存在");
		}
		JSONArray all = problem.getJSONArray("answers");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			found.add(all.getJSONObject(i));
		}
		if ("down".equals(p.get("direction")) && (found.isEmpty() || String.valueOf(p.get("date")).compareTo(newest(found)) > 0)) {
			problem.put("readNum", problem.getInt("readNum") + 1);
		}
		JSONArray rows = new JSONArray();
		for (JSONObject a : window(found, p)) {
			JSONObject consultant = find("consultants", "id", a.getString("consultorId"));
			rows.put(new JSONArray(Arrays.asList(a.getInt("rankingNo"), a.getString("content"), a.getString("createTime"), "",
					consultant.getString("name"), a.getInt("rankingNo"), LEVELS[consultant.getInt("level")], a.getJSONArray("replies"))));
		}
		return whole(rows);
	}

	private static String newest(List<JSONObject> records) throws JSONException {
		String newest = "";
		for (JSONObject r : records) {
			newest = r.getString("createTime").compareTo(newest) > 0 ? r.getString("createTime") : newest;
		}
		return newest;
	}

	/** The pageSize records just older (down) or just newer (up) than date; older ones newest first. */
	private static List<JSONObject> window(List<JSONObject> records, Map<String, String> p) throws JSONException {
		final boolean up = "up".equals(p.get("direction"));
		String date = String.valueOf(p.get("date"));
		date = date.length() > 19 ? date.substring(0, 19) : date;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : records) {
			int order = r.getString("createTime").compareTo(date);
			if (up ? order > 0 : order < 0) {
				found.add(r);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int order = a.optString("createTime").compareTo(b.optString("createTime"));
				return up ? order : -order;
			}
		});
		int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 5;
		return found.subList(0, Math.min(size, found.size()));
	}

	private JSONObject addProblem(Map<String, String> p, JSONObject user) throws JSONException {
		if (isBlank(p.get("problemTitle")) || isBlank(p.get("problemContent"))) {
			return reply("1", "标题和内容不能为空");
		}
		JSONObject problem = newRecord("problems", user);
		problem.put("title", p.get("problemTitle"));
		problem.put("content", p.get("problemContent"));
		problem.put("createTime", now());
		problem.put("readNum", 0);
		problem.put("answers", new JSONArray());
		return reply("0", "发布成功");
	}

	/** A consultant's answer to an open question. */
	private JSONObject answer(Map<String, String> p, JSONObject user) throws JSONException {
		JSONObject problem = find("problems", "id", String.valueOf(p.get("problemId")));
		if (!"1".equals(user.getString("isConsultor"))) {
			return reply("1", "只有咨询师才能回答问题");
		}
		if (problem == null || isBlank(p.get("replyContent"))) {
			return reply("2", "回答内容不能为空");
		}
		int rankingNo = 1;
		JSONArray problems = data.getJSONArray("problems");
		for (int i = 0; i < problems.length(); i++) {
			rankingNo = Math.max(rankingNo, nextId(problems.getJSONObject(i).getJSONArray("answers"), "rankingNo"));
		}
		JSONObject answer = new JSONObject();
		answer.put("rankingNo", rankingNo);
		answer.put("consultorId", user.getString("consultorId"));
		answer.put("content", p.get("replyContent"));
		answer.put("createTime", now());
		answer.put("replies", new JSONArray());
		problem.getJSONArray("answers").put(answer);
		return reply("0", "回答成功");
	}

	/** A reply under an answer, shown first among its replies. */
	private JSONObject replyToAnswer(Map<String, String> p, JSONObject user) throws JSONException {
		if (isBlank(p.get("replyContent"))) {
			return reply("2", "回复内容不能为空");
		}
		JSONArray problems = data.getJSONArray("problems");
		for (int i = 0; i < problems.length(); i++) {
			JSONArray answers = problems.getJSONObject(i).getJSONArray("answers");
			for (int j = 0; j < answers.length(); j++) {
				JSONObject answer = answers.getJSONObject(j);
				if (String.valueOf(answer.getInt("rankingNo")).equals(p.get("rankingNo"))) {
					JSONArray replies = new JSONArray();
					String time = now();
					replies.put(new JSONArray(Arrays.asList(nextReplyId(), p.get("replyContent"), time, time,
							user.getString("userAccount"), "")));
					for (int k = 0; k < answer.getJSONArray("replies").length(); k++) {
						replies.put(answer.getJSONArray("replies").get(k));
					}
					answer.put("replies", replies);
					return reply("0", "回复成功");
				}
			}
		}
		return reply("1", "回答不存在");
	}

	private int nextReplyId() throws JSONException {
		int next = 1;
		JSONArray problems = data.getJSONArray("problems");
		for (int i = 0; i < problems.length(); i++) {
			JSONArray answers = problems.getJSONObject(i).getJSONArray("answers");
			for (int j = 0; j < answers.length(); j++) {
				JSONArray replies = answers.getJSONObject(j).getJSONArray("replies");
				for (int k = 0; k < replies.length(); k++) {
					next = Math.max(next, replies.getJSONArray(k).getInt(0) + 1);
				}
			}
		}
		return next;
	}

	private JSONObject card(JSONObject user) throws JSONException {
		JSONObject card = find("cards", "userId", user.getString("userId"));
		if (card == null) {
			return reply("1", "您还没有云咨询卡");
		}
		JSONObject reply = reply("0", "查询成功");
		reply.put("data", card);
		return reply;
	}

	/** An unpaid recharge order of the user's card: one minute for each yuan. */
	private JSONObject recharge(String money, JSONObject user) throws JSONException {
		if (money == null || !money.matches("\\d{1,5}") || Integer.parseInt(money) == 0 || Integer.parseInt(money) > 10000) {
			return reply("1", "充值金额不正确");
		}
		JSONObject r = newOrder("recharges", "R", user);
		r.put("money", Integer.parseInt(money));
		r.put("minute", Integer.parseInt(money));
		r.put("addTime", now());
		JSONObject reply = reply("0", "下单成功");
		reply.put("orderId", r.getString("orderId"));
		reply.put("tradeNo", r.getString("tradeNo"));
		reply.put("totalPrice", r.getInt("money"));
		return reply;
	}

	/**
	 * The user's recharge orders ([id, orderId, amount, minutes, time, payStatus, status text,
	 * tradeNo]), or with paidOnly the paid ones ([orderId, id, minutes, amount, time]).
	 */
	private JSONObject recharges(JSONObject user, boolean paidOnly) throws JSONException {
		JSONArray all = data.getJSONArray("recharges");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			boolean paid = r.getBoolean("paid");
			if (!r.getString("userId").equals(user.getString("userId")) || paidOnly && !paid) {
				continue;
			}
			rows.put(new JSONArray(paidOnly
					? Arrays.asList(r.getString("orderId"), r.getInt("id"), r.getInt("minute"), r.getInt("money"), r.getString("addTime"))
					: Arrays.asList(r.getInt("id"), r.getString("orderId"), r.getInt("money"), r.getInt("minute"), r.getString("addTime"),
							paid ? "1" : "0", paid ? "已付款" : "待付款", paid ? r.getString("tradeNo") : "")));
		}
		return whole(rows);
	}

	/** The calls made with the user's card. */
	private JSONObject calls(JSONObject user) throws JSONException {
		JSONObject card = find("cards", "userId", user.getString("userId"));
		JSONArray all = data.getJSONArray("calls");
		JSONArray rows = new JSONArray();
		for (int i = 0; card != null && i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getString("cardNo").equals(card.getString("cardNo"))) {
				rows.put(new JSONArray(Arrays.asList(c.getString("callInTime"), c.getString("callEndTime"),
						c.getString("callingNo"), c.getString("calledNo"))));
			}
		}
		return whole(rows);
	}

	/** A new record of the user's, added to the table with the next id. */
	private JSONObject newRecord(String table, JSONObject user) throws JSONException {
		JSONArray records = data.getJSONArray(table);
		JSONObject record = new JSONObject();
		record.put("id", nextId(records, "id"));
		record.put("userId", user.getString("userId"));
		records.put(record);
		return record;
	}

	/** A new unpaid order of the user's in the table, with its trade number. */
	private JSONObject newOrder(String table, String prefix, JSONObject user) throws JSONException {
		JSONObject order = newRecord(table, user);
		order.put("orderId", prefix + order.getInt("id"));
		order.put("paid", false);
		order.put("tradeNo", tradeNo());
		return order;
	}

	private String tradeNo() {
		return String.format("T%012d", (long) (random.nextDouble() * 1e12));
	}

	private JSONObject suggestion(Map<String, String> p) throws JSONException {
		if (isBlank(p.get("suggestContent"))) {
			return reply("1", "建议内容不能为空");
		}
		JSONObject suggestion = new JSONObject();
		for (String key : new String[] {"suggestName", "suggestEmail", "suggestPhone", "suggestContent"}) {
			suggestion.put(key, p.containsKey(key) ? p.get(key) : "");
		}
		suggestion.put("createTime", now());
		data.getJSONArray("suggestions").put(suggestion);
		return reply("0", "提交成功");
	}

	/** The versions of one app of the given client type, newest first: [seq, version, description, URL]. */
	private JSONObject clients(String clientType, String clientCode) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("clients");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getString("clientType").equals(clientType) && c.getString("clientCode").equals(clientCode)) {
				found.add(c);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("seq") - a.optInt("seq");
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject c : found) {
			rows.put(new JSONArray(Arrays.asList(c.getInt("seq"), c.getString("version"), c.getString("desc"), c.getString("url"))));
		}
		return whole(rows);
	}

	private JSONObject saveQuestion(Map<String, String> p, JSONObject user) throws JSONException {
		if (find("consultants", "id", String.valueOf(p.get("consultorId"))) == null) {
			return reply("1", "咨询师不存在");
		}
		String content = p.get("questionContent");
		if (isBlank(p.get("questionTitle")) || isBlank(content)) {
			return reply("2", "标题和内容不能为空");
		}
		JSONObject question = newRecord("questions", user);
		question.put("consultorId", p.get("consultorId"));
		question.put("title", p.get("questionTitle"));
		question.put("content", content);
		question.put("createTime", now());
		question.put("messages", new JSONArray().put(message(content)));
		return reply("0", "提交成功");
	}

	private JSONObject addMessage(Map<String, String> p, JSONObject user) throws JSONException {
		JSONObject question = find("questions", "id", String.valueOf(p.get("qId")));
		if (question == null || !question.getString("userId").equals(user.getString("userId"))) {
			return reply("1", "只能追问自己的咨询");
		}
		if (isBlank(p.get("qContent"))) {
			return reply("2", "内容不能为空");
		}
		question.getJSONArray("messages").put(message(p.get("qContent")));
		return reply("0", "提交成功");
	}

	/** A question's messages with their replies: [id, qId, content, time, reply, replyTime]. */
	private JSONObject messages(String qId) throws JSONException {
		JSONObject question = find("questions", "id", String.valueOf(qId));
		if (question == null) {
			return reply("1", "咨询不存在");
		}
		JSONArray messages = question.getJSONArray("messages");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			rows.put(new JSONArray(Arrays.asList(i + 1, question.getInt("id"), m.getString("content"), m.getString("time"),
					m.opt("reply"), m.opt("replyTime"))));
		}
		return whole(rows);
	}

	private JSONObject message(String content) throws JSONException {
		JSONObject message = new JSONObject();
		message.put("content", content);
		message.put("time", now());
		message.put("reply", JSONObject.NULL);
		message.put("replyTime", JSONObject.NULL);
		return message;
	}

	private static int nextId(JSONArray table, String key) throws JSONException {
		int max = 0;
		for (int i = 0; i < table.length(); i++) {
			max = Math.max(max, table.getJSONObject(i).getInt(key));
		}
		return max + 1;
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Consultants filtered by the "key:value;" list in params (area, province, constype, name,
	 * viewType 1 = phone consultants), sorted by orderType (1 stars, 2 newest, 3 default), paged by
	 * five. Each row is the array of columns the app reads.
	 */
	private JSONObject consultants(Map<String, String> p) throws JSONException {
		Map<String, String> filter = new HashMap<String, String>();
		for (String part : String.valueOf(p.get("params")).split(";")) {
			String[] kv = part.split(":", 2);
			if (kv.length == 2 && !kv[1].isEmpty()) {
				filter.put(kv[0], kv[1]);
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("consultants");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if ((!filter.containsKey("area") || c.getString("area").equals(filter.get("area")))
					&& (!filter.containsKey("province") || c.getString("province").equals(filter.get("province")))
					&& (!filter.containsKey("constype") || c.getJSONArray("types").toString().contains("\"" + filter.get("constype") + "\""))
					&& (!filter.containsKey("name") || c.getString("name").contains(filter.get("name")))
					&& (!"1".equals(filter.get("viewType")) || c.getString("cloudStatus").equals("3"))) {
				found.add(c);
			}
		}
		final String order = filter.containsKey("orderType") ? filter.get("orderType") : "3";
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if (order.equals("1")) return b.optInt("star") - a.optInt("star");
				if (order.equals("2")) return b.optString("joinTime").compareTo(a.optString("joinTime"));
				return a.optInt("id") - b.optInt("id");
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject c : found) {
			Object[] row = new Object[27];
			Arrays.fill(row, "");
			row[0] = c.getInt("id");
			row[1] = c.getString("photo");
			row[2] = c.getString("name");
			row[6] = c.getString("consultingType");
			row[7] = c.getString("lon");
			row[8] = c.getString("lat");
			row[9] = c.getString("speciality");
			row[11] = c.getString("level");
			row[13] = c.getInt("star");
			row[14] = c.getInt("interviewPrice");
			row[17] = c.getString("intro");
			row[18] = c.getString("honour");
			row[22] = c.getString("oraName");
			row[23] = c.getString("cloudStatus");
			row[24] = c.getString("cloudTel");
			row[25] = c.getString("curStatus");
			row[26] = c.getString("cloudPrice");
			rows.put(new JSONArray(Arrays.asList(row)));
		}
		return page(rows, p, 5);
	}

	/**
	 * Questions to consultants: type 1 those to consultant queryId, type 3 those whose title holds
	 * keyword, otherwise the signed-in user's own; paged by twenty.
	 */
	private JSONObject questions(Map<String, String> p, JSONObject user) throws JSONException {
		JSONArray all = data.getJSONArray("questions");
		JSONArray rows = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject q = all.getJSONObject(i);
			boolean match = "1".equals(p.get("type")) ? q.getString("consultorId").equals(p.get("queryId"))
					: "3".equals(p.get("type")) ? q.getString("title").contains(String.valueOf(p.get("keyword")))
					: user != null && q.getString("userId").equals(user.getString("userId"));
			if (match) {
				JSONObject asker = find("users", "userId", q.getString("userId"));
				rows.put(new JSONArray(Arrays.asList(q.getInt("id"), q.getInt("consultorId"), q.getString("title"),
						q.getString("content"), q.getString("createTime"), "", q.getJSONArray("messages").length(),
						asker.getString("userAccount"), "", find("consultants", "id", q.getString("consultorId")).getString("name"))));
			}
		}
		return page(rows, p, 20);
	}

	/** The first record of the table whose key has the given value. */
	private JSONObject find(String table, String key, String value) throws JSONException {
		JSONArray all = data.getJSONArray(table);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString(key).equals(value)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** All rows as a single page. */
	private static JSONObject whole(JSONArray rows) throws JSONException {
		return page(rows, new HashMap<String, String>(), Math.max(1, rows.length()));
	}

	/** One page of rows, as data.datalist with data.paging.lastPage. */
	private static JSONObject page(JSONArray rows, Map<String, String> p, int size) throws JSONException {
		int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
		JSONArray datalist = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.length(), page * size); i++) {
			datalist.put(rows.get(i));
		}
		JSONObject paging = new JSONObject();
		paging.put("lastPage", Math.max(1, (rows.length() + size - 1) / size));
		JSONObject body = new JSONObject();
		body.put("datalist", datalist);
		body.put("paging", paging);
		JSONObject reply = reply("0", "查询成功");
		reply.put("data", body);
		return reply;
	}

	private static byte[] image(String name) throws IOException {
		java.nio.file.Path file = Paths.get("stubs/backend/images", name);
		return name.matches("[\\w-]+\\.png") && Files.exists(file) ? Files.readAllBytes(file) : null;
	}

	private JSONObject login(Map<String, String> p, HttpExchange exchange) throws JSONException {
		JSONObject user = findUser(p.get("loginName"));
		if (user == null) {
			return reply("1", "用户不存在");
		}
		if (!user.getString("password").equals(p.get("loginPwd"))) {
			return reply("2", "密码错误");
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, user);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
		JSONObject reply = reply("0", "登录成功");
		for (String key : new String[] {"userId", "birthDate", "nikeName", "citizenKids", "marriage", "sex",
				"emergPhone", "emergContacter", "userAccount", "userType", "isConsultor"}) {
			reply.put(key, user.get(key));
		}
		return reply;
	}

	private JSONObject sendMobileCheckCode(String mobile, String type) throws JSONException {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return reply("1", "手机号码不正确");
		}
		boolean known = findUser(mobile) != null;
		if ("1".equals(type) && known) {
			return reply("2", "该手机号已注册");
		}
		if ("2".equals(type) && !known) {
			return reply("3", "该手机号未注册");
		}
		checkCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
		return reply("0", "验证码已发送");
	}

	private JSONObject sendEmailCheckCode(String email) throws JSONException {
		if (email == null || findUser(email) == null || !email.contains("@")) {
			return reply("1", "该邮箱未注册");
		}
		checkCodes.put(email, String.format("%06d", random.nextInt(1000000)));
		return reply("0", "邮件已发送");
	}

	private boolean checkCodeMatches(String loginName, String checkCode) {
		return loginName != null && checkCode != null && checkCode.equals(checkCodes.get(loginName));
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String mobile = p.get("loginName");
		String account = p.get("userAccount");
		if (!checkCodeMatches(mobile, p.get("checkCode"))) {
			return reply("1", "验证码错误");
		}
		if (findUser(mobile) != null || findUser(account) != null) {
			return reply("2", "该用户已存在");
		}
		JSONArray users = data.getJSONArray("users");
		JSONObject user = new JSONObject();
		user.put("userId", String.valueOf(nextId(users, "userId")));
		user.put("mobile", mobile);
		user.put("email", "");
		user.put("userAccount", account);
		user.put("password", p.get("userPwd"));
		for (String key : new String[] {"nikeName", "birthDate", "citizenKids", "marriage", "sex", "emergPhone", "emergContacter"}) {
			user.put(key, "");
		}
		user.put("userType", "1");
		user.put("isConsultor", "0");
		users.put(user);
		checkCodes.remove(mobile);
		return reply("0", "注册成功");
	}

	private JSONObject resetPassword(Map<String, String> p) throws JSONException {
		String loginName = p.get("loginName");
		JSONObject user = findUser(loginName);
		if (user == null || !checkCodeMatches(loginName, p.get("checkCode"))) {
			return reply("1", "验证码错误");
		}
		user.put("password", p.get("newPwd"));
		checkCodes.remove(loginName);
		return reply("0", "密码已重设");
	}

	/** The user whose mobile number, e-mail or account is the given name. */
	private JSONObject findUser(String name) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; name != null && i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (name.equals(user.getString("mobile")) || name.equals(user.getString("email"))
					|| name.equalsIgnoreCase(user.getString("userAccount"))) {
				return user;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject reply(String code, String msg) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("code", code);
		reply.put("msg", msg);
		return reply;
	}

	private static String session(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static void parse(String encoded, Map<String, String> into) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}
}
