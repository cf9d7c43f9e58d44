/*
 * Stand-in for the FlyAirport app server, the backend behind data/GetHttpData.WEB_URL, which can't
 * be had. A plain JDK HTTP server on 127.0.0.1 (host, port and path from the system property
 * flyairport.web_url, default http://127.0.0.1:18080/flyairport) that answers every path
 * data/GetDataMethod calls, in the JSON forms the app's parsers read, from the data in
 * stubs/data/appserver.json (system property flyairport.appserver.data). Users, followed flights,
 * SMS lists, chat messages and feedback are kept in memory. Images and web pages that the data
 * names are served by the server itself (plain placeholder PNGs and one-line pages).
 *
 * Started once per JVM by ensureStarted() (tests), or alone: java ... AppServer (see README).
 */
package com.brirolia.stubs.appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer {

  public static final String URL_PROPERTY = "flyairport.web_url";
  public static final String DEFAULT_URL = "http://127.0.0.1:18080/flyairport";
  public static final String DATA_PROPERTY = "flyairport.appserver.data";
  /** Set once a server runs in this JVM (Robolectric may load this class in several loaders). */
  private static final String STARTED_PROPERTY = "flyairport.appserver.started";

  static final String OK = "000000";
  static final String BAD_PARAM = "100001";
  static final String USER_EXISTS = "200001";
  static final String BAD_LOGIN = "200002";
  static final String NOT_LOGGED_IN = "200003";
  static final String NOT_FOUND = "300001";

  private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
  private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

  private static AppServer running;

  private final String base;
  private final JSONObject data;
  private final SecureRandom random = new SecureRandom();

  // In-memory state, guarded by this.
  private final Set<String> tokens = new HashSet<>();
  private final Map<String, User> usersByPhone = new LinkedHashMap<>();
  private final Map<Long, User> usersById = new HashMap<>();
  private long nextUserId = 1001;
  private final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();
  private int nextSubscriptionId = 1;
  private final Map<String, String> smsPhones = new HashMap<>(); // "userId:flightId" -> "name#num,..."
  private final Set<String> readMessages = new HashSet<>(); // "userId:dynamicId"
  private final List<ChatMessage> chat = new ArrayList<>();
  private long nextMsgId = 1;
  private final List<JSONObject> feedback = new ArrayList<>();
  private final Map<String, byte[]> pngCache = new HashMap<>();

  static final class User {
    long id;
    String phone;
    String md5;
    String password; // plain text while known (generated ones), for the SMS log
  }

  static final class Subscription {
    int id;
    long userId;
    int flightId;
    LocalDate day;
  }

  static final class ChatMessage {
    long msgId;
    long time;
    String senderId;
    String receiveId;
    String content;
    boolean delivered;
  }

  private AppServer(String base, JSONObject data) {
    this.base = base;
    this.data = data;
    JSONArray seeds = data.optJSONArray("users");
    for (int i = 0; seeds != null && i < seeds.length(); i++) {
      JSONObject s = seeds.optJSONObject(i);
      User u = new User();
      u.id = s.optLong("userId");
      u.phone = s.optString("phone");
      u.password = s.optString("password");
      u.md5 = md5(u.password);
      usersByPhone.put(u.phone, u);
      usersById.put(u.id, u);
      nextUserId = Math.max(nextUserId, u.id + 1);
    }
  }

  // ---------------------------------------------------------------- start and public calls

  /** Starts the server once per JVM on the address of flyairport.web_url. */
  public static synchronized void ensureStarted() {
    if (running != null) {
      return;
    }
    synchronized (System.getProperties()) {
      if (System.getProperty(STARTED_PROPERTY) != null) {
        return;
      }
      try {
        running = start(System.getProperty(URL_PROPERTY, DEFAULT_URL));
      } catch (IOException e) {
        throw new IllegalStateException("app server stand-in did not start", e);
      }
      System.setProperty(STARTED_PROPERTY, running.base);
    }
  }

  /** Runs the server alone until the process is stopped. */
  public static void main(String[] args) throws IOException {
    running = start(args.length > 0 ? args[0] : System.getProperty(URL_PROPERTY, DEFAULT_URL));
    System.out.println("[appserver] listening on " + running.base);
  }

  /** A staff contact sends the user a message; /user/getCommunicationMessage hands it out once. */
  public static void sendStaffMessage(String senderId, String userId, String content) {
    ensureStarted();
    call("/stub/staffMessage", "senderId=" + enc(senderId) + "&userId=" + enc(userId)
        + "&content=" + enc(content));
  }

  /** The password last generated for a phone (what the real server sends by SMS), or null. */
  public static String lastPassword(String phone) {
    ensureStarted();
    String text = call("/stub/lastPassword", "phone=" + enc(phone));
    return text.isEmpty() ? null : text;
  }

  /** The hex MD5 of a phone's current password (the Wi-Fi portal stand-in checks sign-ins with it), or null. */
  public static String passwordMd5(String phone) {
    ensureStarted();
    String text = call("/stub/passwordMd5", "phone=" + enc(phone));
    return text.isEmpty() ? null : text;
  }

  /** Publishes another app version in /app/profile (a new release, or one that forces an update). */
  public static void setVersion(int versionCode, int minVersion) {
    ensureStarted();
    call("/stub/version", "versionCode=" + versionCode + "&minVersion=" + minVersion);
  }

  /** The stand-in's own calls go over HTTP, so a copy of this class in another loader reaches it. */
  private static String call(String path, String form) {
    try {
      URL url = new URL(System.getProperty(STARTED_PROPERTY) + path);
      HttpURLConnection c = (HttpURLConnection) url.openConnection();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
      try (OutputStream out = c.getOutputStream()) {
        out.write(form.getBytes(StandardCharsets.UTF_8));
      }
      try (InputStream in = c.getInputStream()) {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static AppServer start(String url) throws IOException {
    URI uri = URI.create(url);
    String path = uri.getPath().replaceAll("/+$", "");
    String text = new String(Files.readAllBytes(Paths.get(
        System.getProperty(DATA_PROPERTY, "stubs/data/appserver.json"))), StandardCharsets.UTF_8);
    HttpServer http;
    try {
      http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
    } catch (BindException e) {
      // Another build on this machine holds the port: take a free one and point the app at it.
      http = HttpServer.create(new InetSocketAddress(uri.getHost(), 0), 0);
      System.setProperty(URL_PROPERTY, uri.getScheme() + "://" + uri.getHost() + ":"
          + http.getAddress().getPort() + path);
    }
    String base = uri.getScheme() + "://" + uri.getHost() + ":" + http.getAddress().getPort() + path;
    AppServer server;
    try {
      server = new AppServer(base, new JSONObject(text.replace("{base}", base)));
    } catch (JSONException e) {
      throw new IOException("bad data file", e);
    }
    http.createContext(path + "/", exchange -> server.serve(exchange, path));
    http.setExecutor(Executors.newFixedThreadPool(4, r -> {
      Thread t = new Thread(r, "appserver");
      t.setDaemon(true);
      return t;
    }));
    http.start();
    return server;
  }

  // ---------------------------------------------------------------- HTTP

  private void serve(HttpExchange ex, String contextPath) throws IOException {
    try {
      String path = ex.getRequestURI().getPath().substring(contextPath.length());
      Map<String, String> p = params(ex);
      if (path.startsWith("/img/") && path.endsWith(".png")) {
        byte[] png = image(path.substring(5, path.length() - 4));
        send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
        return;
      }
      if (path.startsWith("/page/")) {
        String page = data.getJSONObject("pages").optString(path.substring(6), null);
        String html = "<html><head><meta charset=\"utf-8\"></head><body><h2>" + page + "</h2></body></html>";
        send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return;
      }
      if (path.startsWith("/stub/")) {
        String text = stub(path, p);
        send(ex, text == null ? 404 : 200, "text/plain; charset=utf-8",
            (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        return;
      }
      JSONObject answer;
      synchronized (this) {
        answer = route(path, p);
      }
      if (answer == null) {
        send(ex, 404, "text/plain", new byte[0]);
        return;
      }
      // The portal may have moved to a free port after this server started: hand out where it is now.
      String json = answer.toString().replace("{portal}",
          System.getProperty("flyairport.wifi.portal_host", "http://127.0.0.1:18090"));
      send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    }
    ex.close();
  }

  /** Query and form parameters, URL-decoded; a value that does not decode stays raw. */
  private static Map<String, String> params(HttpExchange ex) throws IOException {
    Map<String, String> map = new HashMap<>();
    String query = ex.getRequestURI().getRawQuery();
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String text : new String[] {query, body}) {
      if (text == null || text.isEmpty()) {
        continue;
      }
      for (String pair : text.split("&")) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        try {
          value = URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException e) {
          // keep the raw text
        }
        map.put(key, value);
      }
    }
    return map;
  }

  private String stub(String path, Map<String, String> p) {
    synchronized (this) {
      switch (path) {
        case "/stub/staffMessage":
          addChat(p.get("senderId"), p.get("userId"), p.get("content"));
          return "ok";
        case "/stub/version":
          try {
            JSONObject version = data.getJSONObject("profile").getJSONObject("version");
            version.put("versionCode", Integer.parseInt(p.get("versionCode")));
            version.put("minVersion", Integer.parseInt(p.get("minVersion")));
          } catch (JSONException e) {
            throw new IllegalStateException(e);
          }
          return "ok";
        case "/stub/passwordMd5":
          User known = usersByPhone.get(p.get("phone"));
          return known == null ? "" : known.md5;
        case "/stub/lastPassword":
          User u = usersByPhone.get(p.get("phone"));
          return u == null || u.password == null ? "" : u.password;
        default:
          return null;
      }
    }
  }

  // ---------------------------------------------------------------- API

  private JSONObject route(String path, Map<String, String> p) throws JSONException {
    switch (path) {
      case "/app/profile": return profile();
      case "/app/disclaimer":
        return ok().put("about", data.getJSONObject("disclaimer").getString("about"))
            .put("disclaimer", data.getJSONObject("disclaimer").getString("disclaimer"));
      case "/app/feedback": return feedback(p);
      case "/airport/getSupportAirportList": return ok().put("supportAirports", data.getJSONArray("supportAirports"));
      case "/airport/getLocation": return location(p);
      case "/airport/getAirportList": return ok().put("airportList", data.getJSONArray("airports"));
      case "/wifi/getWifiCoveredAirport": return ok().put("airportList", data.getJSONArray("wifiAirports"));
      case "/airport/getAirportTraffic": return ok().put("trafficList", byAirport("traffic", p));
      case "/indoormap/getIndoorInfoByAirportId": return ok().put("mapInfo", byAirport("indoorMaps", p));
      case "/airport/getCheckInCounter": return ok().put("airLineList", byAirport("checkInCounters", p));
      case "/airport/getAirlineInfo": return ok().put("airLineList", data.getJSONArray("airlines"));
      case "/airport/getAirportHotlineContent":
        return ok().put("airlineHotline", data.getJSONObject("hotlines").optString(p.get("airportId"), ""));
      case "/airport/getAirportServices": {
        JSONObject s = data.getJSONObject("airportServices").optJSONObject(String.valueOf(p.get("airportId")));
        return ok().put("baseServices", s == null ? new JSONArray() : s.getJSONArray("baseServices"))
            .put("services", s == null ? new JSONArray() : s.getJSONArray("services"));
      }
      case "/weather/getWeatherAirport": return weather(p);
      case "/flight/getFlightInfo": return flights(p);
      case "/flight/getFlightInfoDetail": return flightDetail(p);
      case "/flight/getFlightMessage": return flightMessages(p);
      case "/user/register": return register(p);
      case "/user/login": return login(p);
      case "/user/forgetPassword": return forgetPassword(p);
      case "/user/updatePassword": return updatePassword(p);
      case "/user/subscribeFlight": return subscribeFlight(p);
      case "/user/cancelSubFlight": return cancelSubFlight(p);
      case "/user/getSubscribeList": return subscribeList(p);
      case "/user/getSubscribeDetail": return subscribeDetail(p);
      case "/user/getMessagePhoneNumber": return messagePhones(p);
      case "/user/subscribeMessage": return subscribeMessage(p);
      case "/user/getCommunicationList": return communicationList(p);
      case "/user/getCommunicationMessage": return communicationMessages(p);
      case "/user/sendCommunicationMessage": return sendCommunicationMessage(p);
      default: return null;
    }
  }

  private static JSONObject ok() throws JSONException {
    return new JSONObject().put("rspCode", OK).put("rspMsg", "成功");
  }

  private static JSONObject fail(String code, String msg) throws JSONException {
    return new JSONObject().put("rspCode", code).put("rspMsg", msg);
  }

  private JSONArray byAirport(String key, Map<String, String> p) throws JSONException {
    JSONArray list = data.getJSONObject(key).optJSONArray(String.valueOf(p.get("airportId")));
    return list == null ? new JSONArray() : list;
  }

  private JSONObject profile() throws JSONException {
    String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    tokens.add(token);
    JSONObject profile = data.getJSONObject("profile");
    return ok().put("token", token).put("version", profile.getJSONObject("version"))
        .put("updateList", profile.getJSONObject("updateList"));
  }

  private JSONObject feedback(Map<String, String> p) throws JSONException {
    JSONObject entry = new JSONObject(p);
    entry.remove("token");
    entry.put("time", Instant.now().toEpochMilli());
    feedback.add(entry);
    System.out.println("[appserver] feedback: " + entry);
    return ok();
  }

  /** The supported airport nearest to the given point. */
  private JSONObject location(Map<String, String> p) throws JSONException {
    double lat;
    double lng;
    try {
      lat = Double.parseDouble(p.get("latitude"));
      lng = Double.parseDouble(p.get("longtitude"));
    } catch (RuntimeException e) {
      return fail(BAD_PARAM, "位置参数错误");
    }
    JSONArray airports = data.getJSONArray("supportAirports");
    JSONObject best = null;
    double bestDistance = Double.MAX_VALUE;
    for (int i = 0; i < airports.length(); i++) {
      JSONObject a = airports.getJSONObject(i);
      double d = distanceKm(lat, lng, a.getDouble("airportLatitude"), a.getDouble("airportLongtitude"));
      if (d < bestDistance) {
        bestDistance = d;
        best = a;
      }
    }
    JSONObject info = new JSONObject();
    for (String key : new String[] {"airportId", "airportCode", "airportName", "cityCode", "cityName", "shortName"}) {
      info.put(key, best.get(key));
    }
    return ok().put("locationInfo", info);
  }

  private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
        * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  private JSONObject weather(Map<String, String> p) throws JSONException {
    String code = String.valueOf(p.get("threeCode")).toUpperCase(Locale.ROOT);
    JSONObject w = data.getJSONObject("weather").optJSONObject(code);
    if (w == null) {
      return fail(NOT_FOUND, "暂无该机场的天气信息");
    }
    JSONObject answer = new JSONObject(w.toString());
    LocalDate today = LocalDate.now();
    answer.put("date", millis(today.atStartOfDay()));
    JSONArray future = answer.getJSONArray("futureWeathers");
    for (int i = 0; i < future.length(); i++) {
      DayOfWeek day = today.plusDays(i + 1).getDayOfWeek();
      future.getJSONObject(i).put("week", day.getDisplayName(TextStyle.FULL, Locale.CHINA));
    }
    return ok().put("weatherMessage", answer);
  }

  // ---------------------------------------------------------------- flights

  private static long millis(LocalDateTime time) {
    return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  private static LocalDate parseDay(String text) {
    try {
      return LocalDate.parse(text, DAY);
    } catch (RuntimeException e) {
      return null;
    }
  }

  private JSONObject template(int flightId) {
    JSONArray flights = data.optJSONArray("flights");
    for (int i = 0; i < flights.length(); i++) {
      if (flights.optJSONObject(i).optInt("flightId") == flightId) {
        return flights.optJSONObject(i);
      }
    }
    return null;
  }

  /** Whether the flight runs on that day (every day from today+daysFrom to today+daysTo). */
  private boolean runs(LocalDate day) {
    LocalDate today = LocalDate.now();
    return !day.isBefore(today.plusDays(data.optInt("daysFrom", -7)))
        && !day.isAfter(today.plusDays(data.optInt("daysTo", 14)));
  }

  private JSONObject airport(int id) throws JSONException {
    JSONArray all = data.getJSONArray("airports");
    for (int i = 0; i < all.length(); i++) {
      if (all.getJSONObject(i).getInt("airportId") == id) {
        return all.getJSONObject(i);
      }
    }
    throw new JSONException("no airport " + id);
  }

  /** Scheduled and actual times of one flight on one day. */
  private static final class Times {
    LocalDateTime dep;
    LocalDateTime arr;
    int delay;
    boolean cancelled;

    Times(JSONObject t, LocalDate day) throws JSONException {
      dep = day.atTime(LocalTime.parse(t.getString("depTime")));
      arr = day.atTime(LocalTime.parse(t.getString("desTime")));
      if (!arr.isAfter(dep)) {
        arr = arr.plusDays(1);
      }
      delay = t.optInt("delayMinutes");
      cancelled = t.optBoolean("cancelled");
    }

    LocalDateTime depActual() {
      return dep.plusMinutes(delay);
    }

    LocalDateTime arrActual() {
      return arr.plusMinutes(delay);
    }
  }

  /** The flight as the app's FlightEntity reads it, with its state at this moment. */
  private JSONObject flight(JSONObject t, LocalDate day, Subscription sub) throws JSONException {
    JSONObject dep = airport(t.getInt("depId"));
    JSONObject des = airport(t.getInt("desId"));
    Times times = new Times(t, day);
    LocalDateTime now = LocalDateTime.now();
    boolean departed = !times.cancelled && !now.isBefore(times.depActual());
    boolean arrived = !times.cancelled && !now.isBefore(times.arrActual());
    String status = times.cancelled ? "取消" : arrived ? "到达" : departed ? "起飞"
        : times.delay > 0 ? "延误" : "计划";
    boolean estimate = times.delay > 0 && !times.cancelled;
    JSONObject f = new JSONObject();
    for (String key : new String[] {"flightId", "flightNo", "airLine", "airlineShortName", "depTime", "desTime",
        "depTerminal", "desTerminal", "boardingGate", "baggageCarousel"}) {
      f.put(key, t.get(key));
    }
    f.put("depCode", dep.getString("airportCode")).put("desCode", des.getString("airportCode"))
        .put("depAirport", dep.getString("shortName")).put("desAirport", des.getString("shortName"))
        .put("depCity", dep.getString("city")).put("desCity", des.getString("city"))
        .put("flightDate", millis(day.atStartOfDay()))
        .put("depTimeReal", departed || estimate ? times.depActual().format(HM) : "")
        .put("desTimeReal", arrived || estimate ? times.arrActual().format(HM) : "")
        .put("flightStatus", status);
    putWeather(f, "dep", dep.getString("airportCode"));
    putWeather(f, "des", des.getString("airportCode"));
    if (sub != null) {
      f.put("subscribeFlightId", sub.id).put("unreadNum", unread(sub.userId, t, day));
    }
    return f;
  }

  private void putWeather(JSONObject f, String side, String code) throws JSONException {
    JSONObject w = data.getJSONObject("weather").optJSONObject(code);
    f.put(side + "Weather", w == null ? "" : w.getString("currentWeather"));
    f.put(side + "WeatherImageID", w == null ? "00" : w.getString("currentWeatherId"));
  }

  private JSONObject flights(Map<String, String> p) throws JSONException {
    LocalDate day = parseDay(p.get("flightDate"));
    String[] window = String.valueOf(p.get("timeLimit")).split("-");
    LocalTime from;
    LocalTime to;
    try {
      from = LocalTime.parse(window[0]);
      to = LocalTime.parse(window[1]);
    } catch (RuntimeException e) {
      return fail(BAD_PARAM, "时间段参数错误");
    }
    if (day == null) {
      return fail(BAD_PARAM, "日期参数错误");
    }
    String flightNo = given(p.get("flightNo"));
    String depId = given(p.get("depId"));
    String desId = given(p.get("desId"));
    if (flightNo == null && depId == null && desId == null) {
      return fail(BAD_PARAM, "请输入航班号或出发、到达机场");
    }
    List<JSONObject> found = new ArrayList<>();
    JSONArray all = data.getJSONArray("flights");
    for (int i = 0; i < all.length() && runs(day); i++) {
      JSONObject t = all.getJSONObject(i);
      boolean match = flightNo != null ? t.getString("flightNo").equalsIgnoreCase(flightNo)
          : (depId == null || depId.equals(t.getString("depId")))
              && (desId == null || desId.equals(t.getString("desId")));
      LocalTime dep = LocalTime.parse(t.getString("depTime"));
      if (match && !dep.isBefore(from) && !dep.isAfter(to)) {
        found.add(t);
      }
    }
    found.sort(Comparator.comparing(t -> t.optString("depTime")));
    JSONArray list = new JSONArray();
    for (JSONObject t : found) {
      list.put(flight(t, day, null));
    }
    return ok().put("FlightList", list);
  }

  private static String given(String value) {
    return value == null || value.trim().isEmpty() || value.equals("null") ? null : value.trim();
  }

  private JSONObject flightDetail(Map<String, String> p) throws JSONException {
    LocalDate day = parseDay(p.get("flightDate"));
    JSONObject t = template(intParam(p, "flightId"));
    if (day == null || t == null || !runs(day)) {
      return fail(NOT_FOUND, "未找到该航班");
    }
    return ok().put("flightInfo", flight(t, day, null));
  }

  /** The flight's events up to now, as the real server pushes them. */
  private List<JSONObject> events(JSONObject t, LocalDate day) throws JSONException {
    Times times = new Times(t, day);
    String no = t.getString("flightNo");
    String route = airport(t.getInt("depId")).getString("city") + "-" + airport(t.getInt("desId")).getString("city");
    long idBase = t.getLong("flightId") * 1000000000L + Long.parseLong(day.format(DAY)) * 10;
    List<Object[]> all = new ArrayList<>();
    if (times.cancelled) {
      all.add(new Object[] {times.dep.minusHours(3), "航班" + no + "（" + route + "）已取消，请联系航空公司办理改签或退票。"});
    } else {
      if (times.delay > 0) {
        all.add(new Object[] {times.dep.minusHours(2), "航班" + no + "（" + route + "）延误，预计"
            + times.depActual().format(HM) + "起飞。"});
      }
      all.add(new Object[] {times.depActual(), "航班" + no + "（" + route + "）已于"
          + times.depActual().format(HM) + "起飞。"});
      all.add(new Object[] {times.arrActual(), "航班" + no + "（" + route + "）已于"
          + times.arrActual().format(HM) + "到达，行李转盘" + t.getString("baggageCarousel") + "。"});
    }
    List<JSONObject> events = new ArrayList<>();
    LocalDateTime now = LocalDateTime.now();
    for (int i = 0; i < all.size(); i++) {
      LocalDateTime when = (LocalDateTime) all.get(i)[0];
      if (!when.isAfter(now)) {
        events.add(new JSONObject().put("dynamicId", idBase + i).put("sendTime", millis(when))
            .put("content", all.get(i)[1]));
      }
    }
    return events;
  }

  private int unread(long userId, JSONObject t, LocalDate day) throws JSONException {
    int n = 0;
    for (JSONObject e : events(t, day)) {
      if (!readMessages.contains(userId + ":" + e.getLong("dynamicId"))) {
        n++;
      }
    }
    return n;
  }

  private JSONObject flightMessages(Map<String, String> p) throws JSONException {
    LocalDate day = parseDay(p.get("flightDate"));
    JSONObject t = template(intParam(p, "flightId"));
    if (day == null || t == null) {
      return fail(NOT_FOUND, "未找到该航班");
    }
    JSONArray list = new JSONArray();
    for (JSONObject e : events(t, day)) {
      readMessages.add(p.get("userId") + ":" + e.getLong("dynamicId"));
      list.put(e);
    }
    return ok().put("messages", list);
  }

  private static int intParam(Map<String, String> p, String key) {
    try {
      return Integer.parseInt(String.valueOf(p.get(key)).trim());
    } catch (NumberFormatException e) {
      return Integer.MIN_VALUE;
    }
  }

  // ---------------------------------------------------------------- users

  static String md5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private String newPassword(User u) {
    u.password = String.format("%06d", random.nextInt(1000000));
    u.md5 = md5(u.password);
    return u.password;
  }

  private static void sms(User u) {
    System.out.println("[appserver] SMS to " + u.phone + ": your password is " + u.password);
  }

  private User user(Map<String, String> p) {
    try {
      return usersById.get(Long.parseLong(String.valueOf(p.get("userId")).trim()));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private JSONObject register(Map<String, String> p) throws JSONException {
    String phone = given(p.get("userName"));
    if (phone == null || !phone.matches("(\\+86)?1\\d{10}")) {
      return fail(BAD_PARAM, "手机号码格式不正确");
    }
    if (usersByPhone.containsKey(phone)) {
      return fail(USER_EXISTS, "该手机号已注册");
    }
    User u = new User();
    u.id = nextUserId++;
    u.phone = phone;
    newPassword(u);
    usersByPhone.put(phone, u);
    usersById.put(u.id, u);
    sms(u);
    return ok();
  }

  private JSONObject login(Map<String, String> p) throws JSONException {
    User u = usersByPhone.get(p.get("userName"));
    if (u == null || !u.md5.equalsIgnoreCase(String.valueOf(p.get("password")))) {
      return fail(BAD_LOGIN, "用户名或密码错误");
    }
    return ok().put("userId", u.id);
  }

  private JSONObject forgetPassword(Map<String, String> p) throws JSONException {
    User u = usersByPhone.get(p.get("userName"));
    if (u == null) {
      return fail(BAD_LOGIN, "该手机号未注册");
    }
    if (u.password == null) {
      newPassword(u);
    }
    sms(u);
    return ok();
  }

  private JSONObject updatePassword(Map<String, String> p) throws JSONException {
    User u = usersByPhone.get(p.get("userName"));
    String newMd5 = given(p.get("newPassword"));
    if (u == null || !u.md5.equalsIgnoreCase(String.valueOf(p.get("oldPassword")))) {
      return fail(BAD_LOGIN, "原密码错误");
    }
    if (newMd5 == null) {
      return fail(BAD_PARAM, "新密码不能为空");
    }
    u.md5 = newMd5.toLowerCase(Locale.ROOT);
    u.password = null;
    return ok();
  }

  // ---------------------------------------------------------------- followed flights and SMS

  private Subscription findSubscription(long userId, int flightId, LocalDate day) {
    for (Subscription s : subscriptions.values()) {
      if (s.userId == userId && s.flightId == flightId && s.day.equals(day)) {
        return s;
      }
    }
    return null;
  }

  /** Follows the flight on that day (once per user), or null when there is no such flight. */
  private Subscription follow(User u, Map<String, String> p) throws JSONException {
    LocalDate day = parseDay(p.get("flightDate"));
    int flightId = intParam(p, "flightId");
    if (day == null || template(flightId) == null || !runs(day)) {
      return null;
    }
    Subscription s = findSubscription(u.id, flightId, day);
    if (s == null) {
      s = new Subscription();
      s.id = nextSubscriptionId++;
      s.userId = u.id;
      s.flightId = flightId;
      s.day = day;
      subscriptions.put(s.id, s);
    }
    return s;
  }

  private JSONObject subscribeFlight(Map<String, String> p) throws JSONException {
    User u = user(p);
    if (u == null) {
      return fail(NOT_LOGGED_IN, "请先登录");
    }
    Subscription s = follow(u, p);
    return s == null ? fail(NOT_FOUND, "未找到该航班") : ok().put("subscribeFlightId", s.id);
  }

  private JSONObject cancelSubFlight(Map<String, String> p) throws JSONException {
    User u = user(p);
    if (u == null) {
      return fail(NOT_LOGGED_IN, "请先登录");
    }
    int id = intParam(p, "subscribeFlightId");
    Subscription s = subscriptions.get(id);
    if (s == null || s.userId != u.id) {
      return fail(NOT_FOUND, "未关注该航班");
    }
    subscriptions.remove(id);
    return ok().put("subscribeFlightId", id);
  }

  /** Flights of past days are history; today's and later ones are current. */
  private JSONObject subscribeList(Map<String, String> p) throws JSONException {
    User u = user(p);
    if (u == null) {
      return fail(NOT_LOGGED_IN, "请先登录");
    }
    JSONArray current = new JSONArray();
    JSONArray history = new JSONArray();
    LocalDate today = LocalDate.now();
    List<Subscription> mine = new ArrayList<>();
    for (Subscription s : subscriptions.values()) {
      if (s.userId == u.id) {
        mine.add(s);
      }
    }
    mine.sort(Comparator.comparing((Subscription s) -> s.day)
        .thenComparing(s -> template(s.flightId).optString("depTime")));
    for (Subscription s : mine) {
      (s.day.isBefore(today) ? history : current).put(flight(template(s.flightId), s.day, s));
    }
    return ok().put("currentList", current).put("historyList", history);
  }

  private JSONObject subscribeDetail(Map<String, String> p) throws JSONException {
    User u = user(p);
    if (u == null) {
      return fail(NOT_LOGGED_IN, "请先登录");
    }
    Subscription s = subscriptions.get(intParam(p, "subscribeFlightId"));
    if (s == null || s.userId != u.id) {
      return fail(NOT_FOUND, "未关注该航班");
    }
    return ok().put("flightInfo", flight(template(s.flightId), s.day, s));
  }

  private JSONObject messagePhones(Map<String, String> p) throws JSONException {
    User u = user(p);
    if (u == null) {
      return fail(NOT_LOGGED_IN, "请先登录");
    }
    JSONArray list = new JSONArray();
    String phones = smsPhones.get(u.id + ":" + intParam(p, "flightId"));
    for (String entry : phones == null || phones.isEmpty() ? new String[0] : phones.split(",")) {
      int hash = entry.indexOf('#');
      list.put(new JSONObject().put("name", hash < 0 ? "" : entry.substring(0, hash))
          .put("phoneNumber", entry.substring(hash + 1)));
    }
    return ok().put("phoneLists", list);
  }

  /** Replaces the SMS recipients of the flight; the flight is followed if it was not. */
  private JSONObject subscribeMessage(Map<String, String> p) throws JSONException {
    User u = user(p);
    if (u == null) {
      return fail(NOT_LOGGED_IN, "请先登录");
    }
    Subscription s = follow(u, p);
    if (s == null) {
      return fail(NOT_FOUND, "未找到该航班");
    }
    smsPhones.put(u.id + ":" + s.flightId, p.get("phoneNum") == null ? "" : p.get("phoneNum"));
    return ok().put("subscribeFlightId", String.valueOf(s.id));
  }

  // ---------------------------------------------------------------- chat

  private JSONObject communicationList(Map<String, String> p) throws JSONException {
    JSONArray all = data.getJSONArray("contacts");
    JSONArray list = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      if (all.getJSONObject(i).getString("airportId").equals(String.valueOf(p.get("airportId")))) {
        list.put(all.getJSONObject(i));
      }
    }
    return ok().put("communicationList", list);
  }

  private ChatMessage addChat(String senderId, String receiveId, String content) {
    ChatMessage m = new ChatMessage();
    m.msgId = nextMsgId++;
    m.time = Instant.now().toEpochMilli();
    m.senderId = senderId;
    m.receiveId = receiveId;
    m.content = content;
    chat.add(m);
    return m;
  }

  private JSONObject communicationMessages(Map<String, String> p) throws JSONException {
    JSONArray list = new JSONArray();
    for (ChatMessage m : chat) {
      if (!m.delivered && m.receiveId.equals(p.get("userId"))) {
        m.delivered = true;
        list.put(new JSONObject().put("msgId", m.msgId).put("time", m.time).put("senderId", m.senderId)
            .put("receiveId", m.receiveId).put("content", m.content));
      }
    }
    return ok().put("msgs", list);
  }

  private JSONObject sendCommunicationMessage(Map<String, String> p) throws JSONException {
    if (user(p) == null) {
      return fail(NOT_LOGGED_IN, "请先登录");
    }
    String content = given(p.get("content"));
    if (content == null || given(p.get("sendTo")) == null) {
      return fail(BAD_PARAM, "消息内容不能为空");
    }
    return ok().put("time", addChat(p.get("userId"), p.get("sendTo"), p.get("content")).time);
  }

  // ---------------------------------------------------------------- images

  /** A plain PNG in the colour and size the data gives the name, or null for an unknown name. */
  private synchronized byte[] image(String name) throws IOException {
    JSONObject spec = data.optJSONObject("images") == null ? null : data.optJSONObject("images").optJSONObject(name);
    if (spec == null) {
      return null;
    }
    byte[] png = pngCache.get(name);
    if (png == null) {
      png = png(spec.optInt("width", 64), spec.optInt("height", 64),
          Integer.parseInt(spec.optString("color", "888888"), 16));
      pngCache.put(name, png);
    }
    return png;
  }

  private static byte[] png(int width, int height, int rgb) throws IOException {
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
      byte[] row = new byte[1 + width * 3];
      for (int x = 0; x < width; x++) {
        row[1 + x * 3] = (byte) (rgb >> 16);
        row[2 + x * 3] = (byte) (rgb >> 8);
        row[3 + x * 3] = (byte) rgb;
      }
      for (int y = 0; y < height; y++) {
        z.write(row);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    byte[] header = new byte[13];
    putInt(header, 0, width);
    putInt(header, 4, height);
    header[8] = 8; // bit depth
    header[9] = 2; // truecolour RGB
    chunk(out, "IHDR", header);
    chunk(out, "IDAT", raw.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
    byte[] len = new byte[4];
    putInt(len, 0, body.length);
    out.write(len);
    byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
    out.write(typeBytes);
    out.write(body);
    CRC32 crc = new CRC32();
    crc.update(typeBytes);
    crc.update(body);
    byte[] c = new byte[4];
    putInt(c, 0, (int) crc.getValue());
    out.write(c);
  }

  private static void putInt(byte[] b, int at, int v) {
    b[at] = (byte) (v >>> 24);
    b[at + 1] = (byte) (v >>> 16);
    b[at + 2] = (byte) (v >>> 8);
    b[at + 3] = (byte) v;
  }

  private static String enc(String s) {
    try {
      return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
