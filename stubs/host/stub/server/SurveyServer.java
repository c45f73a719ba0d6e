/*
 * Survey-server stand-in. Replaces the back end the app calls under http://<host>:8888/SolidSurveyRestServices/
 * (WebEngine and SubmitDataThread, the fragments, RestService's spring/service) and the Retrofit host
 * http://mobile-host.example:9090/api-ws/ (APIInterface.forgot). JDK HTTP server bound to 127.0.0.1 only;
 * stubs/hosts points the app's host names here (-Djdk.net.hosts.file). Agents, routes, POIs, survey forms,
 * news, tickets and spare parts come from stubs/server-data.json and live in memory; what the app sends
 * (surveys, pictures, tracks, spare-part transactions, tickets) is kept and shows in later answers.
 * Also the time server FTimeProvider asks (NTP on UDP 127.0.0.1:123, this machine's time). Each request
 * is printed as one line on standard error: method, path and parameters, long values cut short.
 * Start: SurveyServer.startDefault() from a test, or main() with the data file as argument.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurveyServer {

	public static final String DEFAULT_DATA = "stubs/server-data.json";
	private static final String ROOT = "/SolidSurveyRestServices/";
	private static final String[] POI_KEYS = {"poi_name", "street", "village", "subdistrict", "district", "province",
			"zip_code", "poi_phone", "pic_name", "pic_phone", "pic_email", "pic_position", "attributes1", "latitude", "longitude"};
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static SurveyServer running;

	/** One request as it reached the server: query and form parameters merged, body as text. */
	public record Request(String method, String path, Map<String, String> params, String body) {}

	private final Path dataFile;
	private JsonObject data;
	private final List<Request> received = new ArrayList<>();
	private final Map<String, byte[]> pictures = new LinkedHashMap<>();
	private final List<HttpServer> servers = new ArrayList<>();
	private DatagramSocket ntp;

	public SurveyServer(Path dataFile) {
		this.dataFile = dataFile;
	}

	/** Stops the server this class started before, if any, and starts a fresh one from stubs/server-data.json. */
	public static SurveyServer startDefault() throws IOException {
		return new SurveyServer(Paths.get(DEFAULT_DATA)).start();
	}

	public static void main(String[] args) throws IOException {
		new SurveyServer(Paths.get(args.length > 0 ? args[0] : DEFAULT_DATA)).start();
		System.out.println("survey server on 127.0.0.1:8888 and 127.0.0.1:9090");
	}

	public SurveyServer start() throws IOException {
		synchronized (SurveyServer.class) {
			if (running != null)
				running.stop();
			synchronized (this) {
				data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
				received.clear();
				pictures.clear();
			}
			try {
				for (int port : new int[] {8888, 9090}) {
					HttpServer s = listen(port, port == 8888 ? ROOT : "/api-ws/");
					synchronized (this) {
						servers.add(s);
					}
				}
			} catch (IOException e) {
				stop();
				throw e;
			}
			startNtp();
			running = this;
		}
		return this;
	}

	/** Frees both ports. HttpServer.stop joins the thread that runs the handlers, so no lock is held then. */
	public void stop() {
		List<HttpServer> stopping;
		synchronized (this) {
			stopping = new ArrayList<>(servers);
			servers.clear();
		}
		for (HttpServer s : stopping)
			s.stop(0);
		if (ntp != null)
			ntp.close();
		synchronized (SurveyServer.class) {
			if (running == this)
				running = null;
		}
	}

	/** The live state, seeded from the data file; lock on this server while reading it. */
	public synchronized JsonObject data() {
		return data;
	}

	/** Requests whose path ends with the given one, e.g. "survey/saveNew" or "rest/forgot", oldest first. */
	public synchronized List<Request> received(String path) {
		List<Request> out = new ArrayList<>();
		for (Request r : received)
			if (r.path().endsWith(path))
				out.add(r);
		return out;
	}

	/** Bytes of a picture uploaded under this file name, or null. */
	public synchronized byte[] picture(String filename) {
		return pictures.get(filename);
	}

	/** Answers NTP requests on 127.0.0.1:123 with this machine's time; where the port can't be bound, says so. */
	private void startNtp() {
		try {
			ntp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 123));
		} catch (IOException e) {
			System.err.println("server NTP not started on 127.0.0.1:123: " + e);
			return;
		}
		DatagramSocket socket = ntp;
		Thread t = new Thread(() -> {
			try {
				// Every datagram that arrives is answered as a client request, without checking
				// its version or mode, whereas an NTP server answers only client-mode requests.
				for (DatagramPacket p = new DatagramPacket(new byte[48], 48); ; p.setLength(48)) {
					socket.receive(p);
					byte[] reply = ntpReply(p.getData());
					socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
					System.err.println("server NTP 123 time=" + now());
				}
			} catch (IOException closed) {
				// stopped
			}
		}, "ntp");
		t.setDaemon(true);
		t.start();
	}

	/** A server's reply (version 3, mode 4, stratum 1) carrying the request's transmit time as its originate time. */
	private static byte[] ntpReply(byte[] request) {
		long now = TimeStamp.getCurrentTime().ntpValue();
		// Only the first byte, the stratum and the originate, receive and transmit timestamps are
		// set. Receive and transmit carry the same instant. Poll, precision, root delay, root
		// dispersion, reference id and reference timestamp all stay zero, whereas a stratum-1 NTP
		// server names its reference source, fills the reference timestamp and stamps receipt and
		// sending separately.
		return ByteBuffer.allocate(48).put(0, (byte) 0x1c).put(1, (byte) 1)
				.putLong(24, ByteBuffer.wrap(request).getLong(40)).putLong(32, now).putLong(40, now).array();
	}

	private HttpServer listen(int port, String root) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext(root, ex -> serve(ex, root));
		s.start();
		return s;
	}

	private void serve(HttpExchange ex, String root) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			path = root.equals(ROOT) ? path.substring(ROOT.length()) : path.substring(1);
			byte[] raw = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			if (type.startsWith("application/x-www-form-urlencoded"))
				params.putAll(form(new String(raw, StandardCharsets.UTF_8)));
			String body = new String(raw, type.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
			System.err.println("server " + ex.getRequestMethod() + " " + path + logged(params, body, type));
			Object answer;
			int code = 200;
			synchronized (this) {
				received.add(new Request(ex.getRequestMethod(), path, params, body));
				try {
					answer = answer(path, params, body, type, ex.getRequestHeaders().getFirst("Host"));
				} catch (RuntimeException e) {
					answer = "error: " + e;
					code = 500;
				}
			}
			if (answer == null) {
				answer = "not found";
				code = 404;
			}
			byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", answer instanceof JsonElement ? "application/json; charset=UTF-8"
					: answer instanceof byte[] ? "application/octet-stream" : "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
		}
	}

	private Object answer(String path, Map<String, String> p, String body, String type, String host) {
		switch (path) {
			case "rest/auth/login_new_version": return login(p);
			case "rest/auth/update": return update(p, host);
			case "rest/config/list_config_multi_branch": return agent(p.get("agentId")) == null ? "" : data.get("config");
			case "rest/config/list_office": return select("offices", "agentId", p.get("agentId"));
			case "rest/news/recent_new": return newsIds(p.get("agentId"));
			case "rest/news/detail": return find("news", "news_id", p.get("news_id"));
			case "rest/poi/route_new": return route(agent(p.get("agentId")), num(p.get("routeId")));
			case "rest/poi/searchbyname":
			case "rest/poi/poi_multi_branch": return search(p);
			case "rest/poi/detail": return poiDetail(find("pois", "id", p.get("poi_id")));
			case "rest/poi/putOutletVersion": return outletVersion(p);
			case "rest/option/wsid_list": return wsids(num(p.get("lastUpdate")));
			case "rest/option/list_new": return options(p.get("name"));
			case "rest/survey/list_new": return surveys();
			case "rest/survey/detail_new": return surveyDetails(p.get("id"));
			case "rest/survey/detail_new_bulk": return bulk(surveyDetails(p.get("id")));
			case "rest/survey/saveNew": return save(p.get("json"), false);
			case "rest/survey/save_ticket": return save(p.get("json"), true);
			case "spring/upload": return upload(body, type);
			case "spring/uploadBase64": return uploadBase64(body);
			case "spring/service": return service(body);
			case "rest/location/track": return track(p);
			case "rest/gcm/reg": return gcm(p.get("userId"), p.get("regId"));
			case "rest/gcm/unreg": return gcm(p.get("userId"), null);
			case "rest/gcm/dataUpdatedSuccess": return dataUpdated(p.get("dataId"));
			case "api-ws/rest/forgot": return forgot(p);
			default: return download(path);
		}
	}

	// ---- auth -----------------------------------------------------------------------------------

	/** Answers "nullUser" for an unknown login, "null" for a wrong password, "nullImei" for another device. */
	private Object login(Map<String, String> p) {
		JsonObject a = find("agents", "login", String.valueOf(p.get("login_id")).trim().toLowerCase());
		if (a == null)
			return "nullUser";
		if (!hash("MD5", str(a, "password")).equalsIgnoreCase(String.valueOf(p.get("password"))))
			return "null";
		if (!str(a, "imei").isEmpty() && !str(a, "imei").equalsIgnoreCase(p.get("imei")))
			return "nullImei";
		JsonObject r = new JsonObject();
		for (String k : new String[] {"agent_id", "agent_name", "modules", "enableGeofence", "office_id"})
			r.add(k, a.get(k));
		r.addProperty("passwordSha", hash("SHA-512", str(a, "password")));
		return r;
	}

	/** The download URL of a newer version when the data offers one, else an empty answer. */
	private Object update(Map<String, String> p, String host) {
		JsonObject u = data.getAsJsonObject("update");
		if (u == null || !u.get("enabled").getAsBoolean() || u.get("versionCode").getAsLong() <= num(p.get("cid")))
			return "";
		return "http://" + host + ROOT + "download/" + str(u, "file");
	}

	private Object download(String path) {
		JsonObject u = data.getAsJsonObject("update");
		return u != null && path.equals("download/" + str(u, "file")) ? str(u, "content").getBytes(StandardCharsets.UTF_8) : null;
	}

	private Object forgot(Map<String, String> p) {
		String login = String.valueOf(p.get("login")).trim();
		JsonObject a = find("agents", "login", login.toLowerCase());
		if (a == null)
			a = find("agents", "email", login);
		boolean ok = a != null && (num(p.get("officeId")) == 0 || str(a, "office_id").equals(p.get("officeId")));
		JsonObject r = new JsonObject();
		r.addProperty("success", ok);
		r.addProperty("message", ok ? "Password reset instructions were sent to " + str(a, "email") : "Unknown user");
		if (ok) {
			JsonObject f = new JsonObject();
			f.addProperty("agentId", a.get("agent_id").getAsLong());
			f.addProperty("lang", p.get("lang"));
			f.addProperty("time", now());
			list("forgot").add(f);
		}
		return r;
	}

	// ---- master data ----------------------------------------------------------------------------

	private JsonArray newsIds(String agentId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list("news"))
			if (!e.getAsJsonObject().has("agentId") || str(e.getAsJsonObject(), "agentId").equals(agentId))
				out.add(e.getAsJsonObject().get("news_id"));
		return out;
	}

	/** POIs of the agent's routes from routeId on, each with its route, visit flag and open ticket. */
	private JsonArray route(JsonObject agent, long fromRoute) {
		JsonArray out = new JsonArray();
		if (agent == null)
			return out;
		for (JsonElement e : select("routes", "agent_id", str(agent, "agent_id"))) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("route_id").getAsLong() < fromRoute)
				continue;
			for (JsonElement id : r.getAsJsonArray("pois")) {
				JsonObject poi = poiOut(find("pois", "id", id.getAsString()), r.get("route_id").getAsLong());
				poi.add("routeDate", r.get("routeDate"));
				long ticket = 0;
				for (JsonElement t : select("tickets", "poiId", id.getAsString()))
					if (str(t.getAsJsonObject(), "agentId").equals(str(agent, "agent_id")) && str(t.getAsJsonObject(), "ticketStatus").equals("OPEN"))
						ticket = t.getAsJsonObject().get("ticketId").getAsLong();
				poi.addProperty("ticketId", ticket);
				out.add(poi);
			}
		}
		return out;
	}

	/** POIs whose name holds the query; with an agent, those of the agent's offices (every POI of the agent). */
	private JsonArray search(Map<String, String> p) {
		String name = String.valueOf(p.getOrDefault("name", "")).toLowerCase();
		JsonObject agent = agent(p.get("agentId"));
		Set<String> offices = new HashSet<>();
		if (agent != null) {
			offices.add(str(agent, "office_id"));
			for (JsonElement o : select("offices", "agentId", str(agent, "agent_id")))
				offices.add(str(o.getAsJsonObject(), "officeId"));
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : list("pois")) {
			JsonObject poi = e.getAsJsonObject();
			if ((agent == null || offices.contains(str(poi, "office_id"))) && str(poi, "poi_name").toLowerCase().contains(name))
				out.add(poiOut(poi, agent == null ? 0 : routeOf(agent, str(poi, "id"))));
		}
		return out;
	}

	private long routeOf(JsonObject agent, String poiId) {
		for (JsonElement e : select("routes", "agent_id", str(agent, "agent_id")))
			for (JsonElement id : e.getAsJsonObject().getAsJsonArray("pois"))
				if (id.getAsString().equals(poiId))
					return e.getAsJsonObject().get("route_id").getAsLong();
		return 0;
	}

	private JsonObject poiOut(JsonObject poi, long routeId) {
		JsonObject out = poi.deepCopy();
		out.addProperty("route_id", routeId);
		return out;
	}

	/** A POI with each column also under "ans_" and its name, the name of its answer on a form on table "poi". */
	private JsonObject poiDetail(JsonObject poi) {
		if (poi == null)
			return null;
		JsonObject out = poi.deepCopy();
		for (String k : POI_KEYS)
			if (poi.has(k))
				out.add("ans_" + k, poi.get(k));
		return out;
	}

	private Object outletVersion(Map<String, String> p) {
		JsonObject r = new JsonObject();
		boolean ok = agent(p.get("agentId")) != null;
		if (ok)
			map("poiVersions").addProperty(p.get("agentId"), num(p.get("version")));
		r.addProperty("DATA_RECEIVED", ok);
		return r;
	}

	private JsonArray wsids(long lastUpdate) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list("wsids"))
			if (e.getAsJsonObject().get("last_update").getAsLong() > lastUpdate)
				out.add(e);
		return out;
	}

	private JsonArray options(String name) {
		JsonObject all = map("options");
		return name != null && all.has(name) ? all.getAsJsonArray(name) : new JsonArray();
	}

	private JsonArray surveys() {
		JsonArray out = new JsonArray();
		for (JsonElement e : list("surveys")) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			s.remove("question_list");
			out.add(s);
		}
		return out;
	}

	/** Surveys (with their question lists) whose ids are in the comma-separated list. */
	private JsonArray surveyDetails(String ids) {
		JsonArray out = new JsonArray();
		for (String id : String.valueOf(ids).split(",")) {
			JsonObject s = find("surveys", "id", id.trim());
			if (s != null)
				out.add(s);
		}
		return out;
	}

	private JsonObject bulk(JsonArray surveys) {
		JsonObject r = new JsonObject();
		r.add("data", surveys);
		return r;
	}

	// ---- what the app sends ---------------------------------------------------------------------

	/**
	 * Keeps a survey answer and answers its visit id ("0" refuses it). A form on table "poi" updates or
	 * adds the POI; a visit marks its POI visited; a ticket answer updates the ticket (or opens a new
	 * one when it names none) and answers "visitId|ticketId".
	 */
	private Object save(String json, boolean ticket) {
		JsonObject j;
		try {
			j = JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return "0";
		}
		JsonObject at = j.getAsJsonObject("attribute");
		long surveyId = num(str(j, "surveyId"));
		if (at == null || (surveyId != 0 && find("surveys", "id", String.valueOf(surveyId)) == null))
			return "0";
		JsonArray visits = list("visits");
		long visitId = visits.size() + 1;
		JsonObject v = j.deepCopy();
		v.addProperty("visitId", visitId);
		v.addProperty("time", now());
		visits.add(v);
		JsonObject agent = agent(str(at, "agent_id"));
		String poiId = str(at, "poi_id");
		if (str(j, "tableName").equals("poi"))
			poiId = savePoi(at, agent);
		JsonObject poi = find("pois", "id", poiId);
		if (!ticket) {
			if (poi != null)
				poi.addProperty("visited", 1);
			return String.valueOf(visitId);
		}
		String slaType = j.has("slaType") ? str(j, "slaType") : str(j, "sla_type");
		JsonObject t = find("tickets", "ticketId", str(j, "ticketId"));
		if (t == null) {
			t = new JsonObject();
			t.addProperty("ticketId", next("tickets", "ticketId"));
			t.addProperty("masterId", num(str(at, "slaId")));
			t.addProperty("remark", str(at, "visit_notes"));
			t.addProperty("agentId", agent == null ? 0 : agent.get("agent_id").getAsLong());
			t.addProperty("agentName", agent == null ? "" : str(agent, "agent_name"));
			t.addProperty("poiId", num(poiId));
			t.addProperty("poiName", poi == null ? "" : str(poi, "poi_name"));
			t.addProperty("createdDate", now());
			t.addProperty("createdName", agent == null ? "" : str(agent, "agent_name"));
			t.addProperty("ticketType", "FIELD");
			t.addProperty("ticketStatus", "OPEN");
			t.addProperty("ticketDesc", at.has("slaName") ? str(at, "slaName") : slaType);
			t.addProperty("routeId", agent == null ? 0 : routeOf(agent, poiId));
			t.addProperty("answerType", slaType);
			t.addProperty("surveyId", surveyId);
			list("tickets").add(t);
		} else {
			String status = str(at, "status");
			if (!status.isEmpty() && !status.equals("NEW"))
				t.addProperty("ticketStatus", status);
			t.addProperty("remark_agent", str(at, "visit_notes"));
			t.addProperty("updatedDate", now());
			t.addProperty("updatedName", agent == null ? "" : str(agent, "agent_name"));
		}
		return visitId + "|" + t.get("ticketId").getAsString();
	}

	private String savePoi(JsonObject at, JsonObject agent) {
		JsonObject poi = num(str(at, "id")) == 0 ? null : find("pois", "id", str(at, "id"));
		if (poi == null) {
			poi = new JsonObject();
			poi.addProperty("id", next("pois", "id"));
			for (String k : POI_KEYS)
				poi.addProperty(k, "");
			poi.addProperty("office_id", agent == null ? 0 : agent.get("office_id").getAsLong());
			poi.addProperty("visited", 0);
			list("pois").add(poi);
		}
		// A form names an answer as the column, or with the prefix "ans_" that the app's drafts keep.
		for (String k : POI_KEYS)
			for (String name : new String[] {k, "ans_" + k})
				if (at.has(name))
					poi.add(k, at.get(name));
		return str(poi, "id");
	}

	/** Multipart upload (parts image, filename, flag); answers the stored file name, empty when refused. */
	private Object upload(String body, String type) {
		Map<String, String[]> parts = parts(body, type);
		String file = parts.containsKey("filename") ? parts.get("filename")[1] : null;
		String image = parts.containsKey("image") ? parts.get("image")[1] : null;
		if (file == null || file.isEmpty() || image == null || image.isEmpty())
			return "";
		pictures.put(file, image.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	/** Multipart parts by name: {headers, content}; none without a boundary. */
	private static Map<String, String[]> parts(String body, String type) {
		Map<String, String[]> parts = new LinkedHashMap<>();
		Matcher b = BOUNDARY.matcher(type);
		if (!b.find())
			return parts;
		for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher n = NAME.matcher(part.substring(0, Math.max(split, 0)));
			if (split >= 0 && n.find())
				parts.put(n.group(1), new String[] {part.substring(0, split), part.substring(split + 4, Math.max(split + 4, part.length() - 2))});
		}
		return parts;
	}

	private Object uploadBase64(String body) {
		JsonObject status = new JsonObject();
		try {
			JsonObject j = JsonParser.parseString(body).getAsJsonObject();
			byte[] image = Base64.getMimeDecoder().decode(str(j, "picture"));
			if (str(j, "filename").isEmpty() || image.length == 0)
				throw new IllegalArgumentException("no picture");
			pictures.put(str(j, "filename"), image);
			status.addProperty("status", "OK");
		} catch (RuntimeException e) {
			status.addProperty("status", "FAILED");
		}
		JsonObject r = new JsonObject();
		r.add("response", status);
		return r;
	}

	/** RestService protocol: {"request":{method,action,data:[...]}} answered by {"response":{method,action,data:[{status,content}]}}. */
	private Object service(String body) {
		JsonObject rq = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("request");
		String action = str(rq, "action");
		JsonArray in = rq.has("data") ? rq.getAsJsonArray("data") : new JsonArray();
		JsonObject first = in.size() > 0 ? in.get(0).getAsJsonObject() : new JsonObject();
		JsonArray content = new JsonArray();
		String status = "SUCCESS";
		switch (action) {
			case "ACTION_GET_TICKET":
				for (JsonElement e : list("tickets")) {
					JsonObject t = e.getAsJsonObject();
					if (str(t, "agentId").equals(str(first, "agentId")) && t.get("ticketId").getAsLong() > num(str(first, "lastTicket"))
							&& (!first.has("ticketStatus") || str(t, "ticketStatus").equals(str(first, "ticketStatus"))))
						content.add(t);
				}
				break;
			case "ACTION_GET_SPAREPART":
				content = list("spareparts");
				break;
			case "ACTION_SEND_SPAREPART":
				for (JsonElement e : in)
					content.add(transaction(e.getAsJsonObject()));
				break;
			case "ACTION_SEND_EMAIL":
				list("emails").add(first);
				break;
			default:
				status = "FAILED";
		}
		JsonObject item = new JsonObject();
		item.addProperty("status", status);
		item.addProperty("content", status.equals("FAILED") ? "Unknown action " + action : content.toString());
		JsonArray items = new JsonArray();
		items.add(item);
		JsonObject response = new JsonObject();
		response.addProperty("method", str(rq, "method"));
		response.addProperty("action", action);
		response.add("data", items);
		JsonObject r = new JsonObject();
		r.add("response", response);
		return r;
	}

	/** Keeps one spare-part transaction once; SUCCESS for a known agent and part and a positive quantity. */
	private JsonObject transaction(JsonObject trx) {
		JsonObject kept = null;
		for (JsonElement e : list("transactions"))
			if (str(e.getAsJsonObject(), "trxId").equals(str(trx, "trxId")) && str(e.getAsJsonObject(), "agentId").equals(str(trx, "agentId")))
				kept = e.getAsJsonObject();
		if (kept == null) {
			kept = trx.deepCopy();
			boolean ok = agent(str(trx, "agentId")) != null && find("spareparts", "partId", str(trx, "partId")) != null
					&& num(str(trx, "partQty")) > 0;
			kept.addProperty("status", ok ? "SUCCESS" : "FAILED");
			if (ok)
				list("transactions").add(kept);
		}
		JsonObject r = new JsonObject();
		r.add("trxId", trx.get("trxId"));
		r.add("status", kept.get("status"));
		return r;
	}

	/** Keeps a position of a known agent and answers "1"; "0" refuses it. */
	private Object track(Map<String, String> p) {
		try {
			JsonObject t = new JsonObject();
			t.addProperty("agentId", agent(p.get("userId")).get("agent_id").getAsLong());
			t.addProperty("latitude", Double.parseDouble(p.get("latitude")));
			t.addProperty("longitude", Double.parseDouble(p.get("longitude")));
			t.addProperty("timestamp", Long.parseLong(p.get("timestamp")));
			list("tracks").add(t);
			return "1";
		} catch (RuntimeException e) {
			return "0";
		}
	}

	/** Registers (or, with a null id, unregisters) a device's message id under the user name. */
	private Object gcm(String user, String regId) {
		if (user == null)
			return "0";
		if (regId == null)
			map("gcm").remove(user);
		else
			map("gcm").addProperty(user, regId);
		return "1";
	}

	private Object dataUpdated(String dataId) {
		list("gcmDataUpdated").add(num(dataId));
		JsonObject r = new JsonObject();
		r.addProperty("RESULT", dataId != null);
		return r;
	}

	// ---- helpers --------------------------------------------------------------------------------

	private JsonObject agent(String id) {
		return find("agents", "agent_id", id);
	}

	private JsonArray list(String name) {
		if (!data.has(name))
			data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	private JsonObject map(String name) {
		if (!data.has(name))
			data.add(name, new JsonObject());
		return data.getAsJsonObject(name);
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : list(list))
			if (str(e.getAsJsonObject(), key).equals(value))
				return e.getAsJsonObject();
		return null;
	}

	private long next(String list, String key) {
		long max = 0;
		for (JsonElement e : list(list))
			max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
		return max + 1;
	}

	private JsonArray select(String list, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list(list))
			if (str(e.getAsJsonObject(), key).equals(value))
				out.add(e);
		return out;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static long num(String s) {
		try {
			return (long) Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static String hash(String algorithm, String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A request's parameters for the log: JSON values by their keys, file parts by their file name, long values cut short. */
	private static String logged(Map<String, String> params, String body, String type) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> p : params.entrySet())
			sb.append(' ').append(p.getKey()).append('=').append(brief(p.getValue()));
		for (Map.Entry<String, String[]> p : parts(body, type).entrySet()) {
			Matcher f = FILENAME.matcher(p.getValue()[0]);
			sb.append(' ').append(p.getKey()).append('=').append(f.find() ? "file " + f.group(1) : brief(p.getValue()[1]));
		}
		if (!type.startsWith("application/x-www-form-urlencoded") && !type.startsWith("multipart/") && !body.isEmpty())
			sb.append(' ').append(brief(body));
		return sb.toString();
	}

	/** A JSON object as {key=value, ...}, an array as [value, ...], nested ones likewise; anything else cut to 40 characters. */
	private static String brief(String value) {
		try {
			if (value.startsWith("{"))
				return brief(JsonParser.parseString(value));
		} catch (RuntimeException notJson) {
			// shown as text
		}
		return value.length() > 40 ? value.substring(0, 40) + "..." : value;
	}

	private static String brief(JsonElement e) {
		List<String> items = new ArrayList<>();
		if (e.isJsonArray())
			for (JsonElement i : e.getAsJsonArray())
				items.add(brief(i));
		else if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> k : e.getAsJsonObject().entrySet())
				items.add(k.getKey() + "=" + brief(k.getValue()));
		else
			return brief(e.isJsonNull() ? "null" : e.getAsString());
		return e.isJsonArray() ? "[" + String.join(", ", items) + "]" : "{" + String.join(", ", items) + "}";
	}

	private static Map<String, String> form(String query) {
		Map<String, String> out = new LinkedHashMap<>();
		if (query != null && !query.isEmpty())
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return out;
	}
}
