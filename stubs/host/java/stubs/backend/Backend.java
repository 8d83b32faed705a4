// Stand-in for the app's backend servers (REST API, file storage, places and IP location): an in-memory HTTP server on 127.0.0.1.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Start with {@link #start()}; point welmevia.api.url at {@link #url()}, welmevia.storage.url at url()+"storage/",
 * welmevia.maps.url at url() and welmevia.iploc.url at url()+"iploc/". */
public class Backend {
  static final Gson GSON = new GsonBuilder().serializeNulls().create();
  private final HttpServer server;
  private final State state;
  private final List<Route> routes = new ArrayList<>();

  /** A handler's answer: JsonElement/String/Number/Boolean (sent as JSON), Raw, or null (204). */
  interface H { Object handle(Req r) throws Exception; }

  static final class Route {
    final String method; final Pattern pattern; final List<String> names = new ArrayList<>(); final H h;
    Route(String method, String path, H h) {
      this.method = method; this.h = h;
      Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
      StringBuffer sb = new StringBuffer();
      while (m.find()) { names.add(m.group(1)); m.appendReplacement(sb, "([^/]+)"); }
      m.appendTail(sb);
      pattern = Pattern.compile(sb.toString());
    }
  }

  /** An error answer in the ErrorResponse shape the app reads: {errorCode, errorMessage, redirectUrl}. */
  static final class ApiError extends RuntimeException {
    final int status; final String code; final String redirect;
    ApiError(int status, String code, String message) { this(status, code, message, null); }
    ApiError(int status, String code, String message, String redirect) { super(message); this.status = status; this.code = code; this.redirect = redirect; }
  }

  static final class Raw { final byte[] data; final String type; String cookie; Raw(byte[] d, String t) { data = d; type = t; } }

  /** One request: decoded query and path parameters, headers, body, and the signed-in user if any. */
  static final class Req {
    String method, path, base; byte[] bytes; String body;
    Map<String, String> query = new HashMap<>(), params = new HashMap<>();
    HttpExchange ex; State.User user; State st;
    String q(String k) { return query.get(k); }
    Long qLong(String k) { String v = q(k); return v == null || v.isEmpty() ? null : Long.valueOf(v); }
    String p(String k) { return params.get(k); }
    long pLong(String k) { try { return Long.parseLong(p(k)); } catch (NumberFormatException e) { throw new ApiError(404, "NOT_FOUND", "Not found"); } }
    String header(String k) { return ex.getRequestHeaders().getFirst(k); }
    JsonObject json() {
      if (body == null || body.trim().isEmpty()) return new JsonObject();
      JsonElement e = JsonParser.parseString(body);
      return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
    State.User me() {
      if (user == null) throw new ApiError(401, "NOT_LOGGED_IN", "Please sign in first");
      return user;
    }
    /** The device id the app puts in its USER-AGENT header (JSON of its client info). */
    String deviceId() {
      try { return JsonParser.parseString(header("USER-AGENT")).getAsJsonObject().get("deviceId").getAsString(); }
      catch (Exception e) { return header("USER-AGENT"); }
    }
  }

  private Backend(State state) throws IOException {
    this.state = state;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
    server.createContext("/", this::serve);
    state.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    Routes.register(this);
  }

  public static Backend start() {
    try { Backend b = new Backend(new State()); b.server.start(); return b; }
    catch (IOException e) { throw new IllegalStateException(e); }
  }

  public String url() { return state.base; }
  public State state() { return state; }
  public void stop() { server.stop(0); }

  /** Paths without a leading slash are under /api/v1/. */
  void on(String method, String path, H h) { routes.add(new Route(method, path.startsWith("/") ? path : "/api/v1/" + path, h)); }

  private void serve(HttpExchange ex) throws IOException {
    Req r = new Req();
    try {
      r.ex = ex; r.st = state; r.base = state.base;
      r.method = ex.getRequestMethod();
      r.path = ex.getRequestURI().getRawPath();
      r.bytes = readAll(ex.getRequestBody());
      r.body = new String(r.bytes, StandardCharsets.UTF_8);
      String rawQuery = ex.getRequestURI().getRawQuery();
      if (rawQuery != null) for (String kv : rawQuery.split("&")) {
        if (kv.isEmpty()) continue;
        int i = kv.indexOf('=');
        r.query.put(dec(i < 0 ? kv : kv.substring(0, i), true), i < 0 ? "" : dec(kv.substring(i + 1), true));
      }
      Object out;
      synchronized (state) {
        if (r.path.startsWith("/api/")) {
          verifySignature(r.path, rawQuery, r.body);
          String token = ex.getRequestHeaders().getFirst("X-ACCESS-TOKEN");
          if (token != null) r.user = state.userByToken(token);
        }
        out = dispatch(r);
      }
      send(ex, out);
    } catch (ApiError e) {
      JsonObject o = new JsonObject();
      o.addProperty("errorCode", e.code);
      o.addProperty("errorMessage", e.getMessage());
      o.addProperty("redirectUrl", e.redirect);
      write(ex, e.status, GSON.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
      JsonObject o = new JsonObject();
      o.addProperty("errorCode", "SERVER_ERROR");
      o.addProperty("errorMessage", String.valueOf(e));
      write(ex, 500, GSON.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    } finally {
      ex.close();
    }
  }

  private Object dispatch(Req r) throws Exception {
    String path = r.path.replaceAll("/{2,}", "/");
    boolean pathKnown = false;
    for (Route rt : routes) {
      Matcher m = rt.pattern.matcher(path);
      if (!m.matches()) continue;
      pathKnown = true;
      if (!rt.method.equals(r.method)) continue;
      for (int i = 0; i < rt.names.size(); i++) r.params.put(rt.names.get(i), dec(m.group(i + 1), false));
      if (path.startsWith("/api/")) state.checkVerdict(r, path);
      return rt.h.handle(r);
    }
    throw new ApiError(pathKnown ? 405 : 404, "NOT_FOUND", "No such endpoint: " + r.method + " " + path);
  }

  /** The app signs request.url().toString() followed by the body with HMAC-SHA256, URL-safe Base64 without padding,
   * then appends it as the last query parameter _rqs. The key is the setting welmevia.rqs.key. */
  private void verifySignature(String rawPath, String rawQuery, String body) {
    String given = null, rest = rawQuery;
    if (rawQuery != null) {
      int i = rawQuery.startsWith("_rqs=") ? 0 : rawQuery.lastIndexOf("&_rqs=");
      if (i >= 0) {
        given = rawQuery.substring(rawQuery.indexOf("_rqs=", i) + 5);
        rest = i == 0 ? null : rawQuery.substring(0, i);
      }
    }
    String key = System.getProperty("welmevia.rqs.key");
    if (given == null || key == null || key.isEmpty())
      throw new ApiError(403, "INVALID_SIGNATURE", "This request is not signed");
    String url = state.base.substring(0, state.base.length() - 1) + rawPath + (rest == null ? "" : "?" + rest);
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      // LibRqs signs (url + body).getBytes() in this same JVM (UTF-8 on a phone), so the same call is used here.
      String want = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal((url + body).getBytes()));
      if (!MessageDigest.isEqual(want.getBytes(StandardCharsets.US_ASCII), given.getBytes(StandardCharsets.US_ASCII)))
        throw new ApiError(403, "INVALID_SIGNATURE", "The request signature is not valid");
    } catch (ApiError e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static void send(HttpExchange ex, Object out) throws IOException {
    if (out == null) { ex.sendResponseHeaders(204, -1); return; }
    if (out instanceof Raw && ((Raw) out).cookie != null) ex.getResponseHeaders().add("Set-Cookie", ((Raw) out).cookie);
    if (out instanceof Raw) { write(ex, 200, ((Raw) out).data, ((Raw) out).type); return; }
    JsonElement e = out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out);
    write(ex, 200, GSON.toJson(e == null ? JsonNull.INSTANCE : e).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
  }

  private static void write(HttpExchange ex, int status, byte[] data, String type) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
    if (data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
    return bo.toByteArray();
  }

  /** Percent-decoding; '+' means a space only in a query. */
  static String dec(String s, boolean query) {
    try { return URLDecoder.decode(query ? s : s.replace("+", "%2B"), "UTF-8"); }
    catch (Exception e) { return s; }
  }

  /** Builds a JSON object from key/value pairs; values go through Gson, nulls are left out. */
  static JsonObject o(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i + 1 < kv.length; i += 2) {
      Object v = kv[i + 1];
      if (v == null) continue;
      o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
    }
    return o;
  }

  static String str(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  static Double num(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    try { return e == null || e.isJsonNull() ? null : e.getAsDouble(); } catch (Exception x) { return null; }
  }

  static JsonObject obj(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
  }

  /** ids of an IdList body ({ids:[...]}), or of a ChatDraft's seenIds. */
  static List<Long> ids(JsonObject o) {
    List<Long> out = new ArrayList<>();
    if (o == null) return out;
    JsonElement e = o.get("ids");
    if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) {
      try { out.add(x.getAsLong()); } catch (Exception ignored) { }
    }
    return out;
  }

  /** Small standalone run: java -cp gson.jar:. stubs.backend.Backend  (seeds demo data, prints the URL). */
  public static void main(String[] args) throws Exception {
    Backend b = start();
    b.state().seed();
    System.out.println(b.url());
    Thread.currentThread().join();
  }

  static Map<String, String> map(String... kv) {
    Map<String, String> m = new LinkedHashMap<>();
    for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
    return m;
  }
}
