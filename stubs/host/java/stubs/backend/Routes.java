// Stand-in backend's endpoints: the app's REST API (ShotApiService paths), storage, places and IP location, answered from State.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.backend.Backend.ApiError;
import stubs.backend.Backend.Raw;
import stubs.backend.Backend.Req;
import stubs.backend.State.*;

import static stubs.backend.Backend.ids;
import static stubs.backend.State.*;
import static stubs.backend.Backend.num;
import static stubs.backend.Backend.o;
import static stubs.backend.Backend.obj;
import static stubs.backend.Backend.str;

final class Routes {
  static final int PAGE = 10;

  static ApiError err(int status, String code, String msg) { return new ApiError(status, code, msg); }
  static ApiError bad(String code, String msg) { return err(400, code, msg); }
  static String lc(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }
  static ApiError notFound(String what) { return err(404, "NOT_FOUND", what + " not found"); }

  // ------------------------------------------------------------------ static config
  private static List<JsonObject> codes;
  static synchronized List<JsonObject> shotCodes() {
    if (codes != null) return codes;
    codes = new ArrayList<>();
    Object[][] t = { // key, label, root, children, lifetime days, video seconds, map visibility, directions
        {"Earthpix", "Earthpix", true, "Directions,WoWersComment,Challenge,Donate", 0, 30, "HIGH", true},
        {"Selfie", "Selfie", true, "WoWersComment,Challenge,Donate", 30, 15, "LOW", false},
        {"VLog", "VLog", true, "WoWersComment,Challenge", 30, 60, "LOW", false},
        {"Lifeshot", "Lifeshot", true, "WoWersComment,Challenge,Donate", 7, 30, "LOW", false},
        {"Private", "Private", true, "OnlyMe", 0, 60, "NONE", false},
        {"Save", "Save", true, "", 7, 60, "NONE", false},
        {"Directions", "Directions", false, "", 0, 0, "HIGH", true},
        {"WoWersComment", "Only wowers comment", false, "", 0, 0, "HIGH", false},
        {"Challenge", "Challenge", false, "", 0, 0, "HIGH", false},
        {"Donate", "Donate", false, "", 0, 0, "HIGH", false},
        {"OnlyMe", "Only me", false, "", 0, 0, "NONE", false}};
    int order = 0;
    for (Object[] r : t) {
      String children = (String) r[3];
      codes.add(o("codekey", r[0], "label", r[1], "isRoot", r[2], "order", order++, "useLevel", 0, "visLevel", 0,
          "children", children.isEmpty() ? new ArrayList<String>() : Arrays.asList(children.split(",")),
          "firstUseDesc", r[1] + " shots", "properties", o("mapVisibility", r[6], "mapVisibilityDesc", "Map visibility: " + r[6],
              "lifetime", r[4], "lifetimeDesc", (int) r[4] == 0 ? "Never expires" : r[4] + " days", "direction", r[7],
              "directionDesc", (boolean) r[7] ? "Directions shown to wowers" : "No directions",
              "videoLength", r[5], "videoLengthDesc", "Videos up to " + r[5] + " s")));
    }
    return codes;
  }

  static JsonArray reasons(String... kv) {
    JsonArray a = new JsonArray();
    for (int i = 0; i + 1 < kv.length; i += 2) a.add(o("type", kv[i], "title", kv[i + 1], "description", kv[i + 1]));
    return a;
  }
  static final String[] SHOT_REASONS = {"NUDITY", "Nudity or sexual content", "VIOLENCE", "Violence", "SPAM", "Spam", "FAKE_LOCATION", "Fake location", "NOT_OWN", "Not taken by this user"};
  static final String[] CHALLENGE_REASONS = {"OFF_TOPIC", "Does not fit the challenge", "NOT_OWN", "Not taken by this user", "SPAM", "Spam"};
  static final String[] USER_REASONS = {"SPAM", "Spam", "HARASSMENT", "Harassment", "FAKE_ACCOUNT", "Fake account", "INAPPROPRIATE", "Inappropriate content"};
  static final String[] BLOCK_REASONS = {"MUTE", "Mute notifications", "BLOCK", "Block", "ANNOYING", "Annoying", "HARASSMENT", "Harassment", "SPAM", "Spam", "OTHER", "Other"};
  static final Set<String> SETTING_KEYS = new HashSet<>(Arrays.asList("WHOCANSEE_NEWSHOTS", "SHOT_VISIBILITY", "FRIEND_VISIBILITY", "FAV_VISIBILITY",
      "PLACE_VISIBILITY", "WOW_VISIBILITY", "QUICKSHOT", "SAVE_PHOTOS", "POI_FOLLOW_ASK", "DONT_ASK_FOR_FRIENDS", "NOTIFY_FRIENDS_ONNEWSHOT",
      "NOTIFICATION_WOWS", "NOTIFICATION_COMMENTS", "NOTIFICATION_FRIEND_SHOTS", "NOTIFICATION_SHOTCOIN_EARNINGS", "NOTIFICATION_SP_EARNINGS",
      "TIMELINE_EARTHSHOTS", "TIMELINE_LIFESHOTS", "TIMELINE_SELFIE_SHOTS", "TIMELINE_VLOGS", "TIMELINE_REPORT_SHOTS", "TIMELINE_ONSALE_SHOTS",
      "WHO_CAN_SEND_ME_FRIEND_REQUEST", "NOTIFICATION_TASKS", "NOTIFICATION_MESSAGES", "MEDIADETAIL_AUTO_ORIENTATION"));

  static JsonObject bucket(State st, String name, String folder) {
    String domain = st.base + "storage/" + name + "/";
    return o("bucketName", name, "rawBucketName", name, "domainName", domain, "rawDomainName", domain, "fullPrefix", folder,
        "rawPrefix", folder, "thumbnailPrefix", folder, "timelinePrefix", folder, "accessibility", "public");
  }

  // ------------------------------------------------------------------ helpers
  static Share share(Req r, long id) {
    Share s = r.st.shares.get(id);
    if (s == null || !r.st.canSee(s, r.user)) throw notFound("Shot");
    return s;
  }
  static Share ownShare(Req r, long id) {
    Share s = share(r, id);
    if (s.userId != r.me().id) throw err(403, "FORBIDDEN", "This is not your shot");
    return s;
  }
  static Poi poi(Req r, long id) { Poi p = r.st.pois.get(id); if (p == null) throw notFound("Place"); return p; }
  static <T> List<T> page(Stream<T> s, int n) { return s.limit(n).collect(Collectors.toList()); }

  /** The feed-query body (ChatDraft): seenIds, currentLocation, text. */
  static Set<Long> seen(JsonObject draft) { return new HashSet<>(ids(obj(draft, "seenIds"))); }
  static String text(JsonObject draft) { return lc(str(draft, "text")); }

  static boolean matches(State st, Share s, String q) {
    if (q.isEmpty()) return true;
    Poi p = s.poiId == null ? null : st.pois.get(s.poiId);
    String hay = (s.title + " " + s.description + " " + String.join(" ", s.tags) + " " + (p == null ? "" : p.name + " " + p.city)).toLowerCase(Locale.ROOT);
    return hay.contains(q.replace("#", ""));
  }
  static boolean wanted(Share s, User viewer) {
    if (viewer == null) return true;
    if (viewer.muted.contains(s.userId)) return false;
    String key;
    switch (s.category) {
      case "EARTHSHOT": key = "TIMELINE_EARTHSHOTS"; break;
      case "LIFESHOT": key = "TIMELINE_LIFESHOTS"; break;
      case "SELFIE": key = "TIMELINE_SELFIE_SHOTS"; break;
      case "VLOG": key = "TIMELINE_VLOGS"; break;
      case "REPORT": key = "TIMELINE_REPORT_SHOTS"; break;
      case "FREESTUFF": key = "TIMELINE_ONSALE_SHOTS"; break;
      default: return true;
    }
    return viewer.on(key);
  }
  static Stream<Share> visible(Req r) { return r.st.shares.values().stream().filter(s -> r.st.canSee(s, r.user)); }
  static Comparator<Share> newest() { return Comparator.comparingLong((Share s) -> -s.created).thenComparingLong(s -> -s.id); }
  static Comparator<Share> best() { return Comparator.comparingInt((Share s) -> -s.wows.size()).thenComparingInt(s -> -s.score()).thenComparing(newest()); }

  static boolean inBox(double lat, double lon, JsonObject topLeft, JsonObject bottomRight) {
    if (topLeft == null || bottomRight == null) return true;
    double top = num(topLeft, "lat"), left = num(topLeft, "lon"), bottom = num(bottomRight, "lat"), right = num(bottomRight, "lon");
    if (top == 0 && left == 0 && bottom == 0 && right == 0) return true;
    boolean latOk = lat <= Math.max(top, bottom) && lat >= Math.min(top, bottom);
    boolean lonOk = left <= right ? lon >= left && lon <= right : lon >= left || lon <= right;
    return latOk && lonOk;
  }
  /** Shares inside a SearchRequest's mapBound, filtered by its keyword, at most recordCount. */
  static List<Share> inArea(Req r, Stream<Share> src) {
    JsonObject q = r.json(), b = obj(q, "mapBound");
    String kw = lc(str(q, "keyword"));
    Double n = num(q, "recordCount");
    return page(src.filter(s -> inBox(s.lat, s.lon, obj(b, "topLeft"), obj(b, "bottomRight")) && matches(r.st, s, kw)).sorted(best()),
        n == null || n <= 0 ? 100 : n.intValue());
  }
  static Object box(List<Share> list) {
    double[] b = bounds(list);
    return b == null ? null : o("topLeft", geo(b[0], b[1]), "bottomRight", geo(b[2], b[3]));
  }

  static JsonObject login(State st, User u, boolean signedUp) { return o("accessToken", st.tokenFor(u), "user", st.meJ(u), "signedUp", signedUp); }
  static String photoUrl(State st, String awsId) {
    String key = st.storedKey(awsId);
    if (key == null) throw bad("PHOTO_NOT_FOUND", "The photo was not uploaded");
    return st.storageUrl(key);
  }
  static JsonObject session(State st, String type, Long userId, String joinToken) {
    Upload u = new Upload(); u.publicId = lc(type) + "-" + Long.toHexString(st.id()) + st.code(6); u.type = type; u.userId = userId; u.joinToken = joinToken;
    st.uploads.put(u.publicId, u);
    return o("publicId", u.publicId, "token", "upload." + u.publicId, "credentials", o("accessKeyId", "local-" + st.code(8),
        "secretKey", st.rndToken(24), "sessionToken", st.rndToken(24), "expiration", date(System.currentTimeMillis() + 3600_000L)));
  }
  static void sms(State st, String phone, String code, String what) {
    st.smsCodes.put(phone, code);
    System.err.println("[backend] SMS to " + phone + ": your " + what + " code is " + code);
  }
  static String html(String title, String body) {
    return "<!doctype html><html><head><meta name=viewport content='width=device-width'><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
  }
  static Raw page(String title, String body) { return new Raw(html(title, body).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8"); }
  /** A page that tells WebViewActivity it is done: the "close" cookie. */
  static Raw done(String title, String body) { Raw r = page(title, body); r.cookie = "close=true; Path=/"; return r; }

  // ------------------------------------------------------------------ join flow
  /** LOCATION is asked for on any join request after the first answer that comes without a coordinate; the app then
   * sends the same step again with one. */
  static JsonObject locationGate(Join j, JsonObject body) {
    JsonObject c = obj(body, "coordinate");
    if (!j.steps.contains("LOCATION")) return null;
    if (c != null && (num(c, "lat") != 0 || num(c, "lon") != 0)) { j.steps.remove("LOCATION"); return null; }
    return j.answered ? o("token", j.token, "controlType", "LOCATION", "message", "We need your location to continue") : null;
  }
  static Object advance(State st, Join j, JsonObject body) {
    JsonObject gate = locationGate(j, body);
    if (gate != null) return gate;
    User existing = st.userByPhone(j.phone);
    for (String step : new ArrayList<>(j.steps)) {
      if ("LOCATION".equals(step)) continue;
      boolean done = "IN_REVIEW".equals(step) && j.approved || "PHOTO".equals(step) && j.photoDone
          || "SHOT".equals(step) && (existing == null || st.shares.values().stream().filter(s -> s.userId == existing.id).count() < 3) // three to choose
          || "PIN".equals(step) && (existing == null || existing.pin == null);
      if (done) { j.steps.remove(step); continue; }
      String url = "CAPTCHA".equals(step) ? st.base + "join/captcha/" + j.token : "IN_REVIEW".equals(step) ? st.base + "join/review/" + j.token : null;
      String msg = "SMS".equals(step) ? "We sent a code to " + j.phone : "IN_REVIEW".equals(step) ? "Your sign-up is being reviewed" : null;
      j.answered = true;
      return o("token", j.token, "controlType", step, "message", msg, "url", url);
    }
    if (!j.steps.isEmpty()) return o("token", j.token, "controlType", "LOCATION", "message", "We need your location to continue");
    st.joins.remove(j.token);
    if (j.deviceId != null) st.joinedDevices.add(j.deviceId);
    User u = existing;
    boolean isNew = u == null;
    if (isNew) {
      u = st.addUser(j.phone, null, null, null);
      u.birthday = j.birthday;
      User inviter = j.referrer == null ? null : st.users.values().stream().filter(x -> j.referrer.equals(x.inviteId)).findFirst().orElse(null);
      if (inviter != null) {
        u.referrerId = inviter.id; u.referralCoins = st.inviteReward;
        st.credit(inviter, st.inviteReward, "Invite reward: a friend joined");
        st.progress(inviter, 6, 1);
        st.notify(inviter.id, u.id, "INVITEEREGISTERED", "SHOTCOIN", "A friend you invited joined: +" + (int) st.inviteReward + " coins");
      }
    }
    return o("token", j.token, "loginInfo", login(st, u, isNew));
  }
  static Join join(Req r, String expectedStep) {
    Join j = r.st.joins.get(r.p("token"));
    if (j == null) throw bad("JOIN_EXPIRED", "Please start again with your phone number");
    if (expectedStep != null && !expectedStep.equals(head(j))) throw bad("WRONG_STEP", "This step is not expected now");
    return j;
  }
  static String head(Join j) { return j.steps.stream().filter(x -> !"LOCATION".equals(x)).findFirst().orElse(null); }
  /** One handler for the join steps that answer with the next step: code (SMS), pin, firebase, birthday, shot, next (skip). */
  static Object joinStep(Req r) {
    State st = r.st; JsonObject q = r.json();
    String step = r.p("step").toUpperCase(Locale.ROOT), want = "CODE".equals(step) ? "SMS" : step;
    Join j = join(r, "NEXT".equals(step) ? null : want);
    JsonObject gate = locationGate(j, q);
    if (gate != null) return gate;
    String head = head(j);
    User u = st.userByPhone(j.phone);
    switch (step) {
      case "CODE": if (!j.code.equals(str(q, "verificationCode"))) throw bad("WRONG_CODE", "The code is not correct"); break;
      case "PIN": if (u == null || u.pin == null || !u.pin.equals(str(q, "pin"))) throw bad("WRONG_PIN", "The PIN is not correct"); break;
      case "FIREBASE": if (str(q, "fbToken") == null || str(q, "fbToken").isEmpty()) throw bad("WRONG_CODE", "Phone verification failed"); break;
      case "BIRTHDAY":
        LocalDate d;
        try { d = LocalDate.parse(String.valueOf(str(q, "birthday"))); } catch (Exception e) { throw bad("INVALID_BIRTHDAY", "Enter a valid birthday"); }
        if (d.isAfter(LocalDate.now().minusYears(13))) throw bad("TOO_YOUNG", "You must be at least 13 years old");
        j.birthday = d.toString();
        break;
      case "SHOT":
        Set<Long> chosen = new HashSet<>(ids(obj(q, "shotIdList")));
        Set<Long> own = j.shotCandidates.stream().filter(id -> st.shares.containsKey(id) && st.shares.get(id).userId == u.id).collect(Collectors.toSet());
        if (own.isEmpty() || !chosen.equals(own)) throw bad("WRONG_SHOTS", "Those are not your shots");
        break;
      case "NEXT": if (head == null || !st.skippableSteps.contains(head)) throw bad("STEP_REQUIRED", "This step can't be skipped"); break;
      default: throw notFound("Join step");
    }
    j.steps.remove(head);
    return advance(st, j, q);
  }

  // ------------------------------------------------------------------ notifications and coins from actions
  static void wow(State st, User me, Share s, String src) {
    if (s.userId == me.id) throw bad("OWN_SHOT", "You can't wow your own shot");
    if (s.wows.containsKey(me.id)) throw bad("ALREADY_WOWED", "You already wowed this shot");
    if (!"PUBLIC".equals(s.privacy)) throw err(403, "FORBIDDEN", "This shot can't be wowed");
    Challenge c = s.challengeId == null ? null : st.challenges.get(s.challengeId);
    if (c != null && "CANCELLED".equals(c.status)) throw bad("CHALLENGE_CLOSED", "This challenge was cancelled");
    st.debit(me, st.wowPrice, "Wow: " + s.title);
    s.wows.put(me.id, st.id());
    s.wowTimes.put(me.id, System.currentTimeMillis());
    s.wowCoins += st.wowPrice;
    User owner = st.users.get(s.userId);
    if (s.donationId == null) { st.credit(owner, st.wowPrice, "Wow from " + st.name(me.id)); owner.wow += 1; }
    owner.xp += 5;
    st.events.add("wow " + s.id + " by " + me.id + " src=" + src);
    Notif n = st.notify(s.userId, me.id, "SHOT_WOWED", "SHOTCOIN", st.name(me.id) + " wowed your shot \"" + s.title + "\"");
    if (n != null) n.shareId = s.id;
  }
  static Friendship requestFriend(State st, User me, User other) {
    if (other.id == me.id) throw bad("INVALID_USER", "You can't befriend yourself");
    if (st.blockedEither(me.id, other.id)) throw err(403, "BLOCKED", "You can't send a request to this user");
    Friendship f = st.friendship(me.id, other.id);
    if (f != null && "FRIEND".equals(f.status)) throw bad("ALREADY_FRIENDS", "You are already friends");
    if (f != null && f.requester == me.id) throw bad("ALREADY_REQUESTED", "You already sent a request");
    if (f != null) return acceptFriend(st, me, other);
    String who = other.settings.getOrDefault("WHO_CAN_SEND_ME_FRIEND_REQUEST", "PUBLIC");
    if ("PRIVATE".equals(who) || "NONE".equals(who)) throw err(403, "FORBIDDEN", "This user doesn't take friend requests");
    f = new Friendship(); f.id = st.id(); f.requester = me.id; f.addressee = other.id; st.friendships.put(f.id, f);
    Notif n = st.notify(other.id, me.id, "FRIENDREQUEST", "FRIENDSHIP", st.name(me.id) + " sent you a friend request");
    if (n != null) n.friendshipId = f.id; // the row's own Accept/Reject answer it
    return f;
  }
  static Friendship acceptFriend(State st, User me, User other) {
    Friendship f = st.friendship(me.id, other.id);
    if (f == null) throw err(404, "NO_REQUEST", "There is no friend request from this user");
    if ("FRIEND".equals(f.status)) throw bad("ALREADY_FRIENDS", "You are already friends");
    if (f.requester == me.id) throw bad("NO_REQUEST", "Wait for this user to accept your request");
    f.status = "FRIEND";
    Notif n = st.notify(other.id, me.id, "FRIENDACCEPTED", "FRIENDSHIP", st.name(me.id) + " accepted your friend request");
    if (n != null) n.friendshipId = f.id;
    return f;
  }
  static Follow follow(State st, User me, Poi p, String label, String privacy) {
    Follow f = st.follows.values().stream().filter(x -> x.userId == me.id && x.poiId == p.id).findFirst().orElse(null);
    if (f != null) return f;
    f = new Follow(); f.id = st.id(); f.userId = me.id; f.poiId = p.id; f.label = label; if (privacy != null) f.privacy = privacy;
    User owner = p.ownerId == null ? null : st.users.get(p.ownerId);
    if (owner != null && owner.id != me.id && "true".equals(owner.settings.get("POI_FOLLOW_ASK"))) {
      f.status = "WAITING";
      Notif n = st.notify(owner.id, me.id, "POIFOLLOWREQUEST", "POI", st.name(me.id) + " wants to follow " + p.name);
      if (n != null) { n.followId = f.id; n.poiId = p.id; }
    } else st.progress(me, 7, 1);
    st.follows.put(f.id, f);
    return f;
  }
  static void report(State st, User me, Long userId, Long shareId, JsonObject body, String[] known) {
    List<String> reasons = new ArrayList<>();
    if (body.has("violations") && body.get("violations").isJsonArray()) for (JsonElement e : body.getAsJsonArray("violations")) reasons.add(e.getAsString());
    Set<String> allowed = new HashSet<>();
    for (int i = 0; i < known.length; i += 2) allowed.add(known[i]);
    if (reasons.isEmpty() || !allowed.containsAll(reasons)) throw bad("INVALID_REASON", "Choose a reason for the report");
    Report rep = new Report(); rep.id = st.id(); rep.by = me.id; rep.userId = userId; rep.shareId = shareId; rep.reasons = reasons;
    st.reports.add(rep);
  }
  static void block(State st, User me, long other) {
    if (other == me.id) throw bad("INVALID_USER", "You can't block yourself");
    st.user(other);
    me.blocked.add(other);
    Friendship f = st.friendship(me.id, other);
    if (f != null) st.friendships.remove(f.id);
  }

  // ------------------------------------------------------------------ the routes
  static void register(Backend b) {
    State st = b.state();
    // ---------- start
    b.on("POST", "mobile/update", r -> {
      Double version = num(r.json(), "version");
      return st.forcedUpdate || version != null && version < st.minVersion;
    });
    b.on("GET", "mobile/blacklist", r -> st.blacklist);
    b.on("POST", "mobile/getNonce", r -> {
      byte[] nonce = new byte[24];
      st.rnd.nextBytes(nonce);
      st.nonces.put(Arrays.toString(nonce), r.deviceId());
      return o("nonce", nonce);
    });
    b.on("POST", "mobile/checkAttestation", r -> {
      JsonObject q = r.json();
      String key = q.has("nonce") && q.get("nonce").isJsonArray() ? Arrays.toString(Backend.GSON.fromJson(q.get("nonce"), byte[].class)) : null;
      if (key == null || st.nonces.remove(key) == null) throw bad("INVALID_NONCE", "Unknown attestation nonce");
      st.events.add("attestation " + r.deviceId() + ": unverified");
      if (str(q, "signedAttestationStatement") == null) throw bad("ATTESTATION_MISSING", "No attestation statement");
      throw err(403, "ATTESTATION_UNVERIFIED", "The device attestation could not be verified");
    });
    b.on("GET", "localization/list", r -> st.localization);
    b.on("GET", "shot/gcsConfig", r -> o("images", bucket(st, "images", "media/"), "videos", bucket(st, "videos", "media/"),
        "profile", bucket(st, "profile", "profile/"), "checkpoint", bucket(st, "checkpoint", "checkpoint/"), "publics", bucket(st, "publics", "public/"),
        "region", "eu-central-1"));
    b.on("GET", "notification/getAllNotificationKeywords", r -> {
      JsonArray a = new JsonArray();
      a.add(o("keyword", "WOW", "description", "A wow costs " + st.wowPrice + " coin and the coins go to the shot's owner"));
      a.add(o("keyword", "coins", "description", "Coins are earned with tasks, wows and invitations and spent in the market"));
      a.add(o("keyword", "Earthpix", "description", "A shot of a place, shown on the map"));
      return a;
    });
    b.on("GET", "wallet/currency", r -> {
      String c = r.q("currencyCode") == null ? "USD" : r.q("currencyCode").toUpperCase(Locale.ROOT);
      Double rate = st.usdPerCoin.get(c);
      return o("currencyCode", rate == null ? "USD" : c, "shotCoinEqual", rate == null ? st.usdPerCoin.get("USD") : rate,
          "usdEqual", st.usdPerCoin.get("USD"), "success", rate != null);
    });
    b.on("GET", "auth/join/first", r -> !st.joinedDevices.contains(r.deviceId()));
    b.on("GET", "shotcodes/{locale}", r -> shotCodes());
    b.on("POST", "promo/adsproperties", r -> o("adsVisibility", st.adsVisible, "adsVisibilityCH", st.adsVisibleChallenges, "adsVisibilityMD", st.adsVisibleDetail));
    b.on("POST", "promo/all", r -> st.promos);
    b.on("GET", "notification/allcount", r -> {
      long me = r.user == null ? -1 : r.user.id;
      return o("notificationCount", sc(st.unread(me, "NOTIFICATION")), "wowNotificationCount", sc(st.unread(me, "WOW")),
          "commentNotificationCount", sc(st.unread(me, "COMMENT")), "msgNotificationCount", sc(st.unread(me, "MESSAGE")));
    });
    b.on("GET", "notification/totalcount", r -> st.notifs.values().stream().filter(n -> r.user != null && n.userId == r.user.id && !n.read && !n.hidden).count());
    b.on("POST", "task/currentchaintask", r -> {
      Task t = st.currentTask(r.me());
      if (t == null) throw err(404, "NO_TASK", "NO_TASK");
      return st.taskJ(t);
    });
    b.on("POST", "task/currentchaintasktest", r -> {
      Long type = r.qLong("idTaskType");
      Task t = st.tasksOf(r.me()).stream().filter(x -> type != null && x.type == type).findFirst().orElse(null);
      if (t == null) throw err(404, "NO_TASK", "NO_TASK");
      return st.taskJ(t);
    });
    b.on("POST", "task/firstshottask", r -> st.tasksOf(r.me()).stream().filter(t -> t.type == 2 && "ACTIVE".equals(t.status)).findFirst().map(r.st::taskJ).orElse(null));

    // ---------- sign up, sign in, account
    b.on("POST", "auth/join", r -> {
      JsonObject q = r.json();
      String phone = str(q, "mobileNumber");
      if (phone == null || !phone.matches("\\+[1-9][0-9]{7,14}")) throw bad("NOT_MOBILE_NUMBER", "This is not a mobile number");
      Join j = st.joins.values().stream().filter(x -> phone.equals(x.phone)).findFirst().orElse(null);
      if (j == null) {
        j = new Join(); j.token = "j" + st.rndToken(12); j.phone = phone; j.code = st.code(6); j.deviceId = r.deviceId(); j.referrer = str(q, "referrerId");
        User u = st.userByPhone(phone);
        j.steps.add("SMS");
        if (u != null) j.steps.add("PIN"); else j.steps.add("BIRTHDAY");
        for (String s : st.extraJoinSteps) if (!j.steps.contains(s)) j.steps.add(s);
        st.joins.put(j.token, j);
        sms(st, phone, j.code, "sign-in");
      }
      return advance(st, j, q);
    });
    b.on("GET", "auth/join/shot/{token}", r -> {
      Join j = join(r, "SHOT");
      User u = st.userByPhone(j.phone);
      List<Share> own = st.shares.values().stream().filter(s -> s.userId == u.id).sorted(newest()).limit(3).collect(Collectors.toList());
      List<Share> others = st.shares.values().stream().filter(s -> s.userId != u.id && "PUBLIC".equals(s.privacy)).sorted(newest()).limit(6).collect(Collectors.toList());
      List<Share> all = new ArrayList<>(own); all.addAll(others);
      Collections.shuffle(all, st.rnd);
      j.shotCandidates.clear(); all.forEach(s -> j.shotCandidates.add(s.id));
      return o("shareList", st.sharesJ(all, null));
    });
    b.on("GET", "auth/join/photo/{token}", r -> {
      Join j = join(r, "PHOTO");
      if (j.photoCode == null) j.photoCode = st.code(4);
      return o("code", j.photoCode);
    });
    b.on("POST", "auth/join/photo/{token}", r -> {
      Join j = join(r, "PHOTO");
      JsonObject q = r.json();
      Upload up = st.uploads.get(str(q, "photoAwsId"));
      if (j.photoCode == null || !j.photoCode.equals(str(q, "code"))) throw bad("WRONG_CODE", "The code in the photo is not the one we asked for");
      if (up == null || !j.token.equals(up.joinToken) || st.storedKey(up.publicId) == null) throw bad("PHOTO_NOT_FOUND", "The photo was not uploaded");
      j.photoDone = true;
      return null;
    });
    b.on("POST", "auth/join/{step}/{token}", Routes::joinStep);
    // S3 as S3TransferHelper reaches it (welmevia.s3.url, path-style /s3/{bucket}/{key}): the object goes to the storage under its key.
    b.on("PUT", "/s3/{bucket}/(.+)", r -> {
      // The bucket segment only locates the key and is not part of what is stored, so the same key
      // sent under two buckets ends up as one object, unlike S3, where each bucket keeps its own
      // key space.
      String key = Backend.dec(r.path.substring(("/s3/" + r.p("bucket") + "/").length()), false);
      // A PUT with the tagging query only checks that the object exists and answers 204 without
      // keeping any tags, unlike S3's PutObjectTagging, which stores the tag set and answers 200.
      if (r.query.containsKey("tagging")) { if (!st.storage.containsKey(key)) throw notFound("Object"); return null; }
      // No SigV4 authorization header or chunk signature is checked here, unlike S3, which rejects
      // a request or chunk whose signature does not match.
      byte[] data = s3Body(r);
      String ct = r.header("Content-Type");
      st.putFile(key, data, ct != null && !ct.startsWith("application/octet-stream") ? ct : typeOf(key));
      r.ex.getResponseHeaders().set("ETag", "\"" + String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data))) + "\"");
      // A null answer goes out as 204 No Content, while S3 answers a successful PutObject with
      // 200.
      return null;
    });
    b.on("GET", "auth/join/gcs/{token}", r -> session(st, "CHECKPOINT", null, join(r, null).token));
    b.on("GET", "auth/join/sts/{token}", r -> session(st, "CHECKPOINT", null, join(r, null).token));
    b.on("GET", "auth/gcs", r -> session(st, r.q("type") == null ? "IMAGES" : r.q("type"), r.me().id, null));
    b.on("GET", "auth/sts", r -> session(st, "IMAGES", r.me().id, null));
    b.on("PUT", "auth/join/pin/change", r -> {
      User me = r.me();
      JsonObject q = r.json();
      if (me.pin != null && !me.pin.equals(str(q, "oldPin"))) throw bad("WRONG_PIN", "The current PIN is not correct");
      String pin = str(q, "newPin");
      if (pin == null || !pin.matches("\\d{4}")) throw bad("INVALID_PIN", "The PIN must have 4 digits");
      if (!pin.equals(str(q, "newPin2"))) throw bad("PIN_MISMATCH", "The PINs don't match");
      me.pin = pin;
      return null;
    });
    b.on("GET", "auth/checkusername", r -> {
      String name = r.q("username");
      if (name == null || !name.matches("[A-Za-z0-9_.]{3,20}")) throw bad("INVALID_USERNAME", "Use 3-20 letters, digits, '.' or '_'");
      User u = st.userByName(name);
      if (u != null && (r.user == null || u.id != r.user.id)) throw bad("USERNAME_TAKEN", "This username is taken");
      return null;
    });
    b.on("POST", "auth/username", r -> {
      User me = r.me();
      String name = str(r.json(), "username");
      if (name == null || !name.matches("[A-Za-z0-9_.]{3,20}")) throw bad("INVALID_USERNAME", "Use 3-20 letters, digits, '.' or '_'");
      User u = st.userByName(name);
      if (u != null && u.id != me.id) throw bad("USERNAME_TAKEN", "This username is taken");
      me.username = name;
      return null;
    });
    b.on("PUT", "auth/changePassword", r -> {
      User me = r.me();
      JsonObject q = r.json();
      if (me.password != null && !me.password.equals(str(q, "oldPassword"))) throw bad("WRONG_PASSWORD", "The current password is not correct");
      String pw = str(q, "newPassword");
      if (pw == null || pw.length() < 6) throw bad("PASSWORD_TOO_SHORT", "The password must have at least 6 characters");
      me.password = pw;
      return null;
    });
    b.on("POST", "auth/resetPassword", r -> {
      JsonObject q = r.json();
      String token = str(q, "resetToken");
      if (token == null) {
        String email = str(q, "email");
        User u = st.users.values().stream().filter(x -> email != null && email.equalsIgnoreCase(x.email)).findFirst().orElse(null);
        if (u == null) throw err(404, "EMAIL_NOT_FOUND", "No account uses this e-mail address");
        String t = st.rndToken(12);
        st.resetTokens.put(t, u.id);
        String link = Backend.GSON.toJson(o("email", u.email, "resetToken", t));
        System.err.println("[backend] mail to " + u.email + ": reset your password at https://www.welmevia.co/reset?resetpass="
            + java.net.URLEncoder.encode(link, StandardCharsets.UTF_8));
        return null;
      }
      Long id = st.resetTokens.get(token);
      if (id == null) throw bad("INVALID_TOKEN", "This reset link is not valid");
      String pw = str(q, "newPassword");
      if (pw == null || pw.length() < 6) throw bad("PASSWORD_TOO_SHORT", "The password must have at least 6 characters");
      st.users.get(id).password = pw;
      st.resetTokens.remove(token);
      return null;
    });
    b.on("POST", "auth/devicetoken", r -> { String t = str(r.json(), "deviceToken"); if (t != null) r.me().pushTokens.add(t); return null; });
    b.on("DELETE", "auth/devicetoken", r -> {
      User me = r.me();
      me.pushTokens.remove(str(r.json(), "deviceToken"));
      st.tokens.remove(r.header("X-ACCESS-TOKEN"));
      return null;
    });
    b.on("POST", "auth/botAccesToken", r -> {
      User me = r.me();
      if (me.botId == null) {
        if (!me.shotMod) throw err(403, "FORBIDDEN", "Only moderators can switch accounts");
        User bot = st.addUser(null, (me.username == null ? "user" + me.id : me.username) + "_bot", "Bot", "Account");
        bot.bot = true; bot.botId = me.id; me.botId = bot.id;
      }
      return login(st, st.users.get(me.botId), false);
    });
    b.on("GET", "auth/profile", r -> st.summaryJ(r.me(), r.me()));
    b.on("PUT", "auth/profile", r -> {
      User me = r.me();
      JsonObject q = r.json();
      String first = str(q, "firstname"), last = str(q, "lastname"), email = str(q, "email"), phone = str(q, "phone");
      if (first != null && first.trim().isEmpty() || last != null && last.trim().isEmpty()) throw bad("REQUIRED_FIELD", "First and last name are required");
      if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("INVALID_EMAIL", "Enter a valid e-mail address");
      if (phone != null && !phone.equals(me.phone)) throw bad("PHONE_NOT_VERIFIED", "Verify the new phone number first");
      String aws = str(q, "photoAwsId");
      if (aws != null && !aws.equals(me.photoAwsId)) { me.photoUrl = photoUrl(st, aws); me.photoAwsId = aws; }
      if (first != null) me.firstName = first.trim();
      if (last != null) me.lastName = last.trim();
      if (email != null) me.email = email.trim();
      if (str(q, "about") != null) me.about = str(q, "about");
      if (num(q, "gender") != null) me.gender = num(q, "gender").intValue();
      if (str(q, "birthdayStr") != null) me.birthday = str(q, "birthdayStr");
      if (me.profileCompleted()) st.progress(me, 5, 1);
      return "Your profile was saved";
    });
    b.on("POST", "auth/invite/{inviteId}", r -> {
      User u = st.users.values().stream().filter(x -> r.p("inviteId").equals(x.inviteId)).findFirst().orElseThrow(() -> notFound("Invitation"));
      return o("inviterID", u.inviteId, "inviterName", u.fullName().isEmpty() ? u.username : u.fullName(), "inviterText", u.inviteText,
          "photourl", u.photoUrl, "photoFullUrl", u.photoUrl, "photoAwsId", u.photoAwsId);
    });
    b.on("POST", "auth/inviteText", r -> {
      String t = str(r.json(), "inviteText");
      if (t == null || t.trim().isEmpty()) throw bad("EMPTY_TEXT", "Write an invitation text");
      r.me().inviteText = t.trim();
      return null;
    });
    b.on("GET", "auth/totalcoin", r -> o("user", st.meJ(r.me())));
    b.on("POST", "auth/eventlog", r -> {
      String ev = r.q("event");
      st.events.add(ev + (r.body.isEmpty() ? "" : " " + r.body));
      if (r.user != null && ("onRewardedMD".equals(ev) || "onRewardedWow".equals(ev))) {
        Double id = num(r.json(), "idtask");
        Task t = id == null ? null : st.tasks.get(id.longValue());
        if (t != null && t.userId == r.user.id && "REWARDED_VIDEO".equals(t.action)) st.progress(r.user, t.type, 1);
      }
      return null;
    });
    b.on("POST", "auth/permission", r -> {
      if (r.user != null) r.user.permissions.add(str(r.json(), "permissionType") + "=" + str(r.json(), "status"));
      return null;
    });
    b.on("POST", "auth/feedback", r -> {
      String t = str(r.json(), "feedback");
      if (t == null || t.trim().isEmpty()) throw bad("EMPTY_FEEDBACK", "Write your feedback first");
      st.feedback.add((r.user == null ? "guest" : r.user.id) + ": " + t.trim());
      return null;
    });
    b.on("POST", "checkpoint/", r -> { st.events.add("checkpoint " + (r.user == null ? r.deviceId() : r.user.id)); return null; });
    b.on("GET", "checkpoint/photo", r -> o("code", st.checkpointCode(r.me())));
    b.on("POST", "checkpoint/photo", r -> {
      User me = r.me();
      JsonObject q = r.json();
      Upload up = st.uploads.get(str(q, "photoAwsId"));
      if (up == null || !Long.valueOf(me.id).equals(up.userId) || st.storedKey(up.publicId) == null) throw bad("PHOTO_NOT_FOUND", "The photo was not uploaded");
      if ("PHOTO_CHECKPOINT".equals(me.verdict)) me.verdict = null;
      me.checkpointCode = null;
      return null;
    });

    // ---------- timelines and what a user does on a post
    b.on("POST", "timeline/discover", r -> {
      JsonObject d = r.json(); Set<Long> seen = seen(d); long now = System.currentTimeMillis();
      return st.sharesJ(page(visible(r).filter(s -> "PUBLIC".equals(s.privacy) && !seen.contains(s.id) && wanted(s, r.user))
          .sorted(Comparator.comparing((Share s) -> s.boostedUntil < now).thenComparing(newest())), PAGE), r.user);
    });
    b.on("POST", "timeline/following", r -> {
      User me = r.user; Set<Long> seen = seen(r.json());
      // A guest follows no one yet: the app shows it the Following tab only, with public shares (its coach marks need a first row).
      if (me == null) return st.sharesJ(page(visible(r).filter(s -> "PUBLIC".equals(s.privacy) && !seen.contains(s.id)).sorted(newest()), PAGE), null);
      Set<Long> friends = new HashSet<>(st.friendIds(me.id));
      Set<Long> places = st.follows.values().stream().filter(f -> f.userId == me.id && "FOLLOWING".equals(f.status)).map(f -> f.poiId).collect(Collectors.toSet());
      return st.sharesJ(page(visible(r).filter(s -> !seen.contains(s.id) && (s.userId == me.id || friends.contains(s.userId) || s.poiId != null && places.contains(s.poiId))
          && wanted(s, me)).sorted(newest()), PAGE), me);
    });
    b.on("POST", "timeline/sm", r -> {
      User me = r.me(); Set<Long> seen = seen(r.json());
      if (!me.shotMod) throw err(403, "FORBIDDEN", "Only shot moderators see this timeline");
      Set<Long> reported = st.reports.stream().filter(x -> x.open && x.shareId != null).map(x -> x.shareId).collect(Collectors.toSet());
      return st.sharesJ(page(st.shares.values().stream().filter(s -> reported.contains(s.id) && !seen.contains(s.id)).sorted(newest()), PAGE), me);
    });
    b.on("POST", "timeline/tagv2/{tagkey}", r -> {
      String tag = r.p("tagkey").replace("#", "").toLowerCase(Locale.ROOT); Set<Long> seen = seen(r.json());
      return st.sharesJ(page(visible(r).filter(s -> !seen.contains(s.id) && (s.tags.stream().anyMatch(t -> t.equalsIgnoreCase(tag))
          || (" " + s.description + " ").toLowerCase(Locale.ROOT).contains("#" + tag))).sorted(newest()), PAGE), r.user);
    });
    b.on("GET", "share/{shareid}/predelete", r -> {
      Share s = ownShare(r, r.pLong("shareid"));
      long comments = st.comments.values().stream().filter(c -> c.shareId == s.id).count();
      if (s.prize != null) return o("deleted", false, "message", "This shot won a prize and can't be deleted");
      if (s.votes.isEmpty() && s.wows.isEmpty() && comments == 0) { st.shares.remove(s.id); return o("deleted", true, "message", "Deleted"); }
      return o("deleted", false, "message", "This shot has " + s.wows.size() + " wows, " + s.count("LIKE") + " likes and " + comments + " comments. Delete it anyway?");
    });
    b.on("POST", "share/checkLimit", r -> {
      User me = r.me();
      long today = st.shares.values().stream().filter(s -> s.userId == me.id && s.created > System.currentTimeMillis() - 86400_000L).count();
      if (today >= st.dailyShareLimit) throw bad("SHARE_LIMIT", "You reached today's limit of " + st.dailyShareLimit + " shots");
      Double cid = num(r.json(), "challengeId");
      if (cid != null) checkChallengeEntry(st, me, cid.longValue());
      return null;
    });
    b.on("POST", "share/getSharesV2", r -> {
      Long cursor = r.qLong("shareid"), poi = r.qLong("poiid"); Set<Long> skip = new HashSet<>(ids(r.json()));
      long me = poi == null ? r.me().id : -1;
      return st.sharesJ(page(visible(r).filter(s -> (poi != null ? poi.equals(s.poiId) : s.userId == me) && !skip.contains(s.id)
          && (cursor == null || s.id < cursor)).sorted(Comparator.comparingLong(s -> -s.id)), PAGE), r.user);
    });
    b.on("GET", "share/hash/{sharehash}", r -> st.shareJ(visible(r).filter(s -> r.p("sharehash").equals(s.hash)).findFirst().orElseThrow(() -> notFound("Shot")), r.user));
    b.on("GET", "share/shot/{shothash}", r -> st.shareJ(visible(r).filter(s -> r.p("shothash").equals(s.hash)
        || s.media.stream().anyMatch(m -> r.p("shothash").equals(m.awsId))).findFirst().orElseThrow(() -> notFound("Shot")), r.user));
    b.on("GET", "share/{shareid}", r -> st.shareJ(share(r, r.pLong("shareid")), r.user));
    b.on("PUT", "share/{shareid}", r -> {
      Share s = ownShare(r, r.pLong("shareid"));
      JsonObject q = r.json();
      if (str(q, "title") != null) s.title = str(q, "title");
      if (str(q, "description") != null) s.description = str(q, "description");
      if (str(q, "privacy") != null) s.privacy = str(q, "privacy");
      if (q.has("tags") && q.get("tags").isJsonArray()) { s.tags.clear(); q.getAsJsonArray("tags").forEach(e -> s.tags.add(e.getAsString())); }
      Double poi = num(obj(q, "titleLocation"), "poiid");
      if (poi != null) s.poiId = poi(r, poi.longValue()).id;
      return null;
    });
    b.on("DELETE", "share/{shareid}", r -> {
      Share s = ownShare(r, r.pLong("shareid"));
      if (s.prize != null) throw bad("NOT_DELETABLE", "This shot won a prize and can't be deleted");
      st.shares.remove(s.id);
      st.comments.values().removeIf(c -> c.shareId == s.id);
      return null;
    });
    b.on("POST", "share/{shareid}/interaction", r -> {
      User me = r.me(); Share s = share(r, r.pLong("shareid"));
      if (s.userId == me.id) throw bad("OWN_SHOT", "You can't vote on your own shot");
      String type = str(r.json(), "type");
      String before = s.votes.get(me.id);
      if ("LIKE".equals(type) || "DISLIKE".equals(type)) s.votes.put(me.id, type);
      else if (type == null || "NONE".equals(type)) s.votes.remove(me.id);
      else throw bad("INVALID_TYPE", "Unknown reaction");
      if ("LIKE".equals(type) && !"LIKE".equals(before)) {
        st.progress(me, 3, 1);
        Notif n = st.notify(s.userId, me.id, "SHAREINTERACTED", "SHOT", st.name(me.id) + " liked your shot \"" + s.title + "\"");
        if (n != null) n.shareId = s.id;
      }
      return null;
    });
    b.on("POST", "shot/wows/{shotId}", r -> { wow(st, r.me(), share(r, r.pLong("shotId")), r.q("src")); return null; });
    b.on("GET", "shot/wows/{shotId}", r -> {
      Share s = share(r, r.pLong("shotId")); Long cursor = r.qLong("interactId");
      JsonArray a = new JsonArray();
      s.wows.entrySet().stream().filter(e -> cursor == null || e.getValue() < cursor).sorted(Map.Entry.comparingByValue(Comparator.reverseOrder())).limit(20)
          .forEach(e -> {
            long at = s.wowTimes.getOrDefault(e.getKey(), s.created);
            a.add(o("id", e.getValue(), "userId", e.getKey(), "shotId", s.id, "type", "WOW", "user", st.userJ(st.users.get(e.getKey()), r.user),
                "processDate", date(at), "prettyTime", pretty(at)));
          });
      return a;
    });
    b.on("POST", "shot/boost/{shotId}", r -> {
      Share s = ownShare(r, r.pLong("shotId")); User me = r.me();
      if (me.rank() < 3) throw err(403, "RANK_TOO_LOW", "Boosting needs level 3");
      if (s.boostedUntil > System.currentTimeMillis()) throw bad("ALREADY_BOOSTED", "This shot is already boosted");
      st.debit(me, st.boostPrice, "Boost: " + s.title);
      s.boostedUntil = System.currentTimeMillis() + 86400_000L;
      return null;
    });
    b.on("POST", "shot/prepareSocialShare/{shotId}", r -> "https://welmevia.co/share-" + share(r, r.pLong("shotId")).hash);
    b.on("GET", "shot/directions/{shotId}", r -> {
      Share s = share(r, r.pLong("shotId")); User me = r.me();
      if (s.userId != me.id && !s.wows.containsKey(me.id)) throw err(403, "WOW_REQUIRED", "Wow this shot to see where it was taken");
      return geo(s.lat, s.lon);
    });
    b.on("GET", "report/getShotReportTypeDtos", r -> reasons("true".equals(r.q("challenge")) ? CHALLENGE_REASONS : SHOT_REASONS));
    b.on("GET", "report/getUserReportTypeDtos", r -> reasons(USER_REASONS));
    b.on("GET", "report/getBlockUserReportTypeDtos", r -> reasons(BLOCK_REASONS));
    b.on("POST", "report/shot/{shotid}", r -> {
      User me = r.me(); Share s = share(r, r.pLong("shotid"));
      List<String> known = new ArrayList<>(Arrays.asList(SHOT_REASONS)); known.addAll(Arrays.asList(CHALLENGE_REASONS));
      report(st, me, null, s.id, r.json(), known.toArray(new String[0]));
      s.hiddenBy.add(me.id);
      if ("true".equals(r.q("blockUser")) && s.userId != me.id) block(st, me, s.userId);
      return null;
    });
    b.on("POST", "report/user/{userid}", r -> {
      User me = r.me(); User u = st.user(r.pLong("userid"));
      report(st, me, u.id, null, r.json(), USER_REASONS);
      if ("true".equals(r.q("blockUser"))) block(st, me, u.id);
      return null;
    });
    b.on("POST", "report/blockUser/{blockedUserId}", r -> {
      // The screen's checklist: MUTE and BLOCK set the user's state, any other reason is reported.
      User me = r.me(); User u = st.user(r.pLong("blockedUserId"));
      List<String> v = new ArrayList<>(); JsonElement a = r.json().get("violations");
      if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) v.add(e.getAsString());
      if (v.contains("MUTE")) me.muted.add(u.id); else me.muted.remove(u.id);
      if (v.contains("BLOCK")) block(st, me, u.id); else me.blocked.remove(u.id);
      v.removeAll(Arrays.asList("MUTE", "BLOCK"));
      if (!v.isEmpty()) report(st, me, u.id, null, r.json(), BLOCK_REASONS);
      return null;
    });

    // ---------- post detail and comments
    b.on("POST", "share/{shareid}/comment", r -> addComment(r, r.pLong("shareid")));
    b.on("POST", "comment/addforshot/{shotId}", r -> addComment(r, r.pLong("shotId")));
    b.on("GET", "comment/getcommentsofshot/{shotId}", r -> comments(r, share(r, r.pLong("shotId")).id, null, r.qLong("commentId")));
    b.on("GET", "comment/getrepliesofcomment/{shotId}/{parentCommentId}", r -> comments(r, share(r, r.pLong("shotId")).id, r.pLong("parentCommentId"), r.qLong("maxCommentId")));
    b.on("PUT", "share/{shareid}/comment/{commentid}", r -> {
      Comment c = comment(r);
      if (c.userId != r.me().id) throw err(403, "FORBIDDEN", "This is not your comment");
      String t = str(r.json(), "text");
      if (t == null || t.trim().isEmpty()) throw bad("EMPTY_COMMENT", "Write a comment first");
      c.text = t.trim();
      return null;
    });
    b.on("DELETE", "share/{shareid}/comment/{commentid}", r -> {
      Comment c = comment(r); Share s = st.shares.get(c.shareId);
      if (c.userId != r.me().id && s.userId != r.me().id) throw err(403, "FORBIDDEN", "You can't delete this comment");
      st.comments.values().removeIf(x -> x.id == c.id || Long.valueOf(c.id).equals(x.parentId));
      return null;
    });
    b.on("POST", "share/{shareid}/comment/{commentid}/interaction", r -> {
      Comment c = comment(r); User me = r.me();
      if ("LIKE".equals(str(r.json(), "type"))) {
        if (c.likes.add(me.id)) {
          Notif n = st.notify(c.userId, me.id, "SHAREINTERACTED", "COMMENT", st.name(me.id) + " liked your comment");
          if (n != null) n.shareId = c.shareId;
        }
      } else c.likes.remove(me.id);
      return null;
    });
    b.on("GET", "shot/hashtag/{hashtag}", r -> {
      String pre = r.p("hashtag").replace("#", "").toLowerCase(Locale.ROOT);
      Map<String, Integer> counts = new LinkedHashMap<>();
      visible(r).forEach(s -> {
        Set<String> tags = new HashSet<>();
        for (String t : s.tags) tags.add(lc(t));
        for (String w : (s.description == null ? "" : s.description).split("\\s+")) if (w.startsWith("#") && w.length() > 1) tags.add(w.substring(1).toLowerCase(Locale.ROOT));
        for (String t : tags) if (t.startsWith(pre)) counts.merge(t, 1, Integer::sum);
      });
      JsonArray a = new JsonArray();
      counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(10).forEach(e -> a.add(o("name", e.getKey(), "count", sc(e.getValue()))));
      return a;
    });
    b.on("POST", "user/username", r -> {
      User u = st.userByName(str(r.json(), "username"));
      if (u == null || r.user != null && st.blockedEither(u.id, r.user.id)) throw err(404, "USER_NOT_FOUND", "User not found");
      return st.summaryJ(u, r.user);
    });

    // ---------- taking, posting and uploading a shot
    b.on("POST", "share", r -> createShare(r));
    b.on("POST", "shot/locations", r -> {
      JsonObject q = r.json();
      JsonArray cs = q.has("coordinates") && q.get("coordinates").isJsonArray() ? q.getAsJsonArray("coordinates") : new JsonArray();
      JsonObject c = cs.size() == 0 ? null : obj(cs.get(0).getAsJsonObject(), "coordinate");
      double lat = c == null ? st.ipLat : num(c, "lat"), lon = c == null ? st.ipLon : num(c, "lon");
      String t = lc(r.q("text"));
      JsonArray a = new JsonArray();
      st.pois.values().stream().filter(p -> lc(p.name).contains(t) && (!t.isEmpty() || km(lat, lon, p.lat, p.lon) < 5))
          .sorted(Comparator.comparingDouble(p -> km(lat, lon, p.lat, p.lon))).limit(10)
          .forEach(p -> a.add(o("placeid", p.placeId, "poiid", p.id, "prettyName", p.name)));
      return a;
    });

    // ---------- search, map and places
    b.on("POST", "user/interestscore", r -> {
      Set<Long> skip = new HashSet<>(ids(r.json())); String f = lc(r.q("filter"));
      User me = r.user;
      List<User> list = st.users.values().stream().filter(u -> !u.bot && !skip.contains(u.id) && (me == null || u.id != me.id && !st.blockedEither(u.id, me.id))
          && (f.isEmpty() || (u.username + " " + u.fullName()).toLowerCase(Locale.ROOT).contains(f)))
          .sorted(Comparator.comparingInt((User u) -> me == null ? 0 : -me.fanScores.getOrDefault(u.id, 0))
              .thenComparingLong(u -> -st.shares.values().stream().filter(s -> s.userId == u.id).mapToLong(s -> s.wows.size() + s.votes.size()).sum()))
          .limit(20).collect(Collectors.toList());
      JsonArray a = new JsonArray();
      for (User u : list) { JsonObject j = st.userJ(u, me); j.addProperty("interest", me == null ? 0 : me.fanScores.getOrDefault(u.id, 0));
        j.addProperty("wow", u.wow); j.addProperty("totalCoin", u.coins); a.add(j); }
      return a;
    });
    b.on("GET", "user", r -> {
      String k = lc(r.q("keyword")); Long cursor = r.qLong("maxUserId");
      JsonArray a = new JsonArray();
      if (k.isEmpty()) return a;
      st.users.values().stream().filter(u -> !u.bot && (cursor == null || u.id < cursor) && (r.user == null || !st.blockedEither(u.id, r.user.id))
          && ((u.username == null ? "" : u.username) + " " + u.fullName()).toLowerCase(Locale.ROOT).contains(k))
          .sorted(Comparator.comparingLong(u -> -u.id)).limit(20).forEach(u -> a.add(st.userJ(u, r.user)));
      return a;
    });
    b.on("POST", "shot/search", r -> {
      JsonObject d = r.json(); Set<Long> seen = seen(d); String q = text(d);
      return st.sharesJ(page(visible(r).filter(s -> "PUBLIC".equals(s.privacy) && !seen.contains(s.id) && matches(st, s, q)).sorted(best()), PAGE), r.user);
    });
    b.on("POST", "map/shotsforMapAreaV2", r -> st.sharesJ(inArea(r, visible(r).filter(s -> "PUBLIC".equals(s.privacy))), r.user));
    b.on("POST", "map/shotsForMyWoWedShots", r -> { User me = r.me(); return st.sharesJ(inArea(r, visible(r).filter(s -> s.wows.containsKey(me.id))), me); });
    b.on("POST", "map/shotsForUserProfile/{userid}", r -> {
      User u = st.user(r.pLong("userid"));
      if (!st.visibleTo(u, r.user, "SHOT_VISIBILITY")) throw err(403, "FORBIDDEN", "This user's shots are private");
      return st.sharesJ(inArea(r, visible(r).filter(s -> s.userId == u.id)), r.user);
    });
    b.on("GET", "map/myWoWedMapBound", r -> { User me = r.me(); return box(visible(r).filter(s -> s.wows.containsKey(me.id)).collect(Collectors.toList())); });
    b.on("GET", "map/{userid}", r -> {
      User u = st.user(r.pLong("userid"));
      if (!st.visibleTo(u, r.user, "SHOT_VISIBILITY")) throw err(403, "FORBIDDEN", "This user's shots are private");
      return box(visible(r).filter(s -> s.userId == u.id).collect(Collectors.toList()));
    });
    b.on("POST", "trend/places", r -> {
      JsonArray a = new JsonArray();
      if (r.qLong("followid") != null) return a;
      for (Poi p : trending(r)) {
        Follow f = r.user == null ? null : st.follows.values().stream().filter(x -> x.userId == r.user.id && x.poiId == p.id).findFirst().orElse(null);
        a.add(f != null ? st.followJ(f, r.user) : o("poi", st.poiJ(p, r.user), "followStatus", "NONE"));
      }
      return a;
    });
    b.on("POST", "trend/poi", r -> { JsonArray a = new JsonArray(); trending(r).forEach(p -> a.add(st.poiJ(p, r.user))); return a; });
    b.on("GET", "poi/place/{placeid}", r -> st.poiJ(st.pois.values().stream().filter(p -> r.p("placeid").equals(p.placeId)).findFirst().orElseThrow(() -> notFound("Place")), r.user));
    b.on("GET", "poi/poi/{poiid}", r -> st.poiJ(poi(r, r.pLong("poiid")), r.user));
    b.on("GET", "poi/{poiid}/people", r -> {
      Poi p = poi(r, r.pLong("poiid")); Long cursor = r.qLong("maxLocationLogid");
      Map<Long, LocLog> latest = new LinkedHashMap<>();
      st.locLogs.stream().filter(l -> l.poiId == p.id).sorted(Comparator.comparingLong(l -> -l.id)).forEach(l -> latest.putIfAbsent(l.userId, l));
      JsonArray a = new JsonArray();
      latest.values().stream().filter(l -> (cursor == null || l.id < cursor) && (r.user == null || !st.blockedEither(l.userId, r.user.id))).limit(20)
          .forEach(l -> a.add(o("locationlogid", l.id, "location", geo(p.lat, p.lon), "user", st.userJ(st.users.get(l.userId), r.user),
              "logDate", date(l.time), "logSource", l.source, "prettyTime", pretty(l.time))));
      return a;
    });
    b.on("POST", "poi/topshotss/{poiid}", r -> {
      Poi p = poi(r, r.pLong("poiid")); Set<Long> skip = new HashSet<>(ids(r.json()));
      return st.sharesJ(page(visible(r).filter(s -> Long.valueOf(p.id).equals(s.poiId) && !skip.contains(s.id)).sorted(best()), PAGE), r.user);
    });
    b.on("POST", "poi/mostrecentshotss/{poiid}", r -> {
      Poi p = poi(r, r.pLong("poiid")); Set<Long> skip = new HashSet<>(ids(r.json()));
      return st.sharesJ(page(visible(r).filter(s -> Long.valueOf(p.id).equals(s.poiId) && !skip.contains(s.id)).sorted(newest()), PAGE), r.user);
    });
    b.on("GET", "poi/{poiid}/follow", r -> {
      Poi p = poi(r, r.pLong("poiid")); Long cursor = r.qLong("followid");
      JsonArray a = new JsonArray();
      st.follows.values().stream().filter(f -> f.poiId == p.id && "FOLLOWING".equals(f.status) && (cursor == null || f.id < cursor)
          && st.visibleTo(st.users.get(f.userId), r.user, "PLACE_VISIBILITY")).sorted(Comparator.comparingLong(f -> -f.id)).limit(20)
          .forEach(f -> a.add(o("followid", f.id, "user", st.userJ(st.users.get(f.userId), r.user), "followdate", date(f.created), "prettyTime", pretty(f.created))));
      return a;
    });
    b.on("POST", "follow", r -> {
      JsonObject q = r.json(); Double id = num(q, "poiid");
      if (id == null) throw bad("INVALID_PLACE", "No place given");
      return st.followJ(follow(st, r.me(), poi(r, id.longValue()), str(q, "label"), str(q, "privacy")), r.user);
    });
    b.on("DELETE", "follow/{followid}", r -> {
      Follow f = st.follows.get(r.pLong("followid"));
      if (f == null || f.userId != r.me().id) throw notFound("Follow");
      st.follows.remove(f.id);
      return null;
    });
    b.on("POST", "follow/{followid}/accept", r -> {
      Follow f = placeOwnersFollow(r);
      f.status = "FOLLOWING";
      st.progress(st.users.get(f.userId), 7, 1);
      Notif n = st.notify(f.userId, r.me().id, "POIFOLLOWACCEPTED", "POI", "You now follow " + st.pois.get(f.poiId).name);
      if (n != null) { n.poiId = f.poiId; n.followId = f.id; }
      return null;
    });
    b.on("DELETE", "follow/{followid}/reject", r -> { st.follows.remove(placeOwnersFollow(r).id); return null; });
    b.on("POST", "poi/{poiid}/forward", r -> {
      Poi p = poi(r, r.pLong("poiid")); User me = r.me();
      for (long id : forwardTargets(r, me)) {
        Notif n = st.notify(id, me.id, "POIFORWARDED", "POI", st.name(me.id) + " sent you a place: " + p.name);
        if (n != null) n.poiId = p.id;
      }
      return null;
    });

    // ---------- challenges, donations, tasks
    b.on("GET", "challenge/allactive", r -> challenges(r, true, "", Collections.emptySet()));
    b.on("GET", "challenge/activecount", r -> challenges(r, true, r.q("search"), Collections.emptySet()).size());
    b.on("GET", "challenge/completedcount", r -> challenges(r, false, r.q("search"), Collections.emptySet()).size());
    b.on("POST", "challenge/actives", r -> page(challenges(r, true, text(r.json()), seen(r.json())).stream(), PAGE).stream().collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
    b.on("POST", "challenge/completeds", r -> page(challenges(r, false, text(r.json()), seen(r.json())).stream(), PAGE).stream().collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
    b.on("POST", "challenge/joinable", r -> {
      JsonObject q = r.json(); String search = lc(str(q, "search")), code = str(q, "shotCode");
      JsonArray a = new JsonArray();
      st.challenges.values().stream().filter(c -> "OPEN".equals(c.status) && lc(c.name).contains(search) && (code == null || code.equals(c.shotCode)))
          .forEach(c -> a.add(st.challengeJ(c, r.user, false)));
      return a;
    });
    b.on("POST", "challenge/shots", r -> {
      Challenge c = st.challenges.get(r.qLong("challengeId"));
      if (c == null) throw notFound("Challenge");
      Set<Long> seen = seen(r.json());
      return st.sharesJ(page(st.challengeShots(c, "COMPLETED".equals(c.status)).stream().filter(s -> !seen.contains(s.id) && st.canSee(s, r.user)), PAGE), r.user);
    });
    b.on("GET", "challenge/{challengeid}", r -> {
      Challenge c = st.challenges.get(r.pLong("challengeid"));
      if (c == null) throw notFound("Challenge");
      return st.challengeJ(c, r.user, true);
    });
    b.on("GET", "donation/active", r -> {
      String q = lc(r.q("search"));
      JsonArray a = new JsonArray();
      st.donations.values().stream().filter(d -> d.active && lc(d.name).contains(q)).forEach(d -> a.add(st.donationJ(d)));
      return a;
    });
    b.on("POST", "donation/mostwowedshots", r -> donationShots(r, best()));
    b.on("POST", "donation/shots", r -> donationShots(r, newest()));
    b.on("GET", "donation/{donationid}", r -> {
      Donation d = st.donations.get(r.pLong("donationid"));
      if (d == null) throw notFound("Donation");
      return st.donationJ(d);
    });
    b.on("POST", "task/getAllTasks", r -> st.tasksOf(r.me()).stream().map(r.st::taskJ).collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
    b.on("GET", "task/onboarding", r -> (r.user == null ? st.guestTasks() : st.tasksOf(r.me())).stream().filter(t -> t.order < 3).map(r.st::taskJ).collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
    b.on("POST", "task/buttonClicked", r -> {
      Task t = st.tasks.get(r.qLong("idtask"));
      if (t == null || t.userId != r.me().id) throw notFound("Task");
      if (!"ACTIVE".equals(t.status)) throw bad("TASK_DONE", "This task is already done");
      if ("TASK_BUTTON_CLICKED".equals(t.action)) st.progress(r.me(), t.type, t.target);
      return null;
    });
    b.on("DELETE", "task/{idtask}", r -> {
      Task t = st.tasks.get(r.pLong("idtask"));
      if (t == null || t.userId != r.me().id || "DELETED".equals(t.status)) throw notFound("Task");
      t.status = "DELETED";
      return null;
    });

    // ---------- notifications and messages
    b.on("GET", "notification/{type}", r -> {
      User me = r.me(); String tab = r.p("type"); Long cursor = r.qLong("notificationid");
      JsonArray a = new JsonArray();
      st.notifs.values().stream().filter(n -> n.userId == me.id && !n.hidden && n.tab.equals(tab) && (cursor == null || n.id < cursor))
          .sorted(Comparator.comparingLong(n -> -n.id)).limit(20).forEach(n -> a.add(st.notifJ(n, me)));
      return a;
    });
    b.on("POST", "notification/{notificationTab}/markallread", r -> {
      User me = r.me();
      st.notifs.values().stream().filter(n -> n.userId == me.id && n.tab.equals(r.p("notificationTab"))).forEach(n -> n.read = true);
      return null;
    });
    b.on("POST", "notification/hide", r -> {
      User me = r.me();
      for (long id : ids(r.json())) { Notif n = st.notifs.get(id); if (n != null && n.userId == me.id) n.hidden = true; }
      return null;
    });
    b.on("POST", "notification/buttonClicked", r -> {
      User me = r.me(); Notif n = st.notifs.get(r.qLong("notificationid"));
      String button = r.q("buttonId");
      if (n == null || n.userId != me.id || !n.buttons.contains(button)) throw notFound("Notification");
      if (n.clicked != null) throw bad("ALREADY_DONE", "This was already answered");
      boolean accept = "ACCEPT".equals(button);
      if (n.friendshipId != null) {
        Friendship f = st.friendships.get(n.friendshipId);
        if (f == null) throw bad("NO_REQUEST", "The request was withdrawn");
        User other = st.user(f.requester);
        if (accept) acceptFriend(st, me, other); else st.friendships.remove(f.id);
      } else if (n.followId != null) {
        Follow f = st.follows.get(n.followId);
        if (f == null) throw bad("NO_REQUEST", "The request was withdrawn");
        if (accept) { f.status = "FOLLOWING"; st.notify(f.userId, me.id, "POIFOLLOWACCEPTED", "POI", "You now follow " + st.pois.get(f.poiId).name); }
        else st.follows.remove(f.id);
      }
      n.clicked = button; n.read = true;
      return null;
    });
    b.on("GET", "messaging/chats", r -> {
      User me = r.me(); Long share = r.qLong("shareid"), cursor = r.qLong("maxMessageid");
      JsonArray a = new JsonArray();
      st.chats.values().stream().filter(c -> (c.a == me.id || c.b == me.id) && !c.deletedFor.contains(me.id) && (share == null || share.equals(c.shareId))
          && !st.msgsOf(c, me).isEmpty() && (cursor == null || st.msgsOf(c, me).get(0).id < cursor))
          .sorted(Comparator.comparingLong(c -> -st.msgsOf(c, me).get(0).id)).limit(20)
          .forEach(c -> a.add(st.chatJ(c, me)));
      return a;
    });
    b.on("GET", "messaging/chats/{userid}", r -> st.chatJ(chatWith(r, st.user(r.pLong("userid")), r.qLong("shareid")), r.me()));
    b.on("GET", "messaging/messages/{chatid}/markallread", r -> {
      User me = r.me(); Chat c = chat(r);
      st.messages.values().stream().filter(m -> m.chatId == c.id && m.senderId != me.id).forEach(m -> m.read = true);
      st.notifs.values().stream().filter(n -> n.userId == me.id && Long.valueOf(c.id).equals(n.chatId)).forEach(n -> n.read = true);
      return null;
    });
    b.on("GET", "messaging/messages/{chatid}", r -> {
      User me = r.me(); Chat c = chat(r); Long cursor = r.qLong("maxMessageid");
      JsonArray a = new JsonArray();
      st.msgsOf(c, me).stream().filter(m -> cursor == null || m.id < cursor).limit(20).forEach(m -> a.add(st.msgJ(m, me)));
      return a;
    });
    b.on("DELETE", "messaging/messages", r -> {
      User me = r.me();
      for (long id : ids(r.json())) {
        Chat c = st.chats.get(id);
        if (c == null || c.a != me.id && c.b != me.id) continue;
        c.deletedFor.add(me.id);
        st.messages.values().stream().filter(m -> m.chatId == c.id).forEach(m -> m.deletedFor.add(me.id));
      }
      return null;
    });
    b.on("DELETE", "messaging/messages/{chatid}/message", r -> {
      User me = r.me(); Chat c = chat(r);
      for (long id : ids(r.json())) { Msg m = st.messages.get(id); if (m != null && m.chatId == c.id) m.deletedFor.add(me.id); }
      return null;
    });
    b.on("POST", "messaging/messages/{userid}", r -> {
      User me = r.me(), to = st.user(r.pLong("userid"));
      String text = str(r.json(), "message");
      if (text == null || text.trim().isEmpty()) throw bad("EMPTY_MESSAGE", "Write a message first");
      Chat c = chatWith(r, to, r.qLong("shareid"));
      if ("REJECTED".equals(c.state) && c.startedBy == me.id) throw err(403, "CHAT_REJECTED", "This user doesn't accept your messages");
      if ("REQUEST".equals(c.state) && c.startedBy != me.id) c.state = "ACCEPTED";
      c.deletedFor.clear();
      Msg m = new Msg(); m.id = st.id(); m.chatId = c.id; m.senderId = me.id; m.text = text.trim(); st.messages.put(m.id, m);
      Notif n = st.notify(to.id, me.id, "NEWMESSAGE", "MESSAGE", st.name(me.id) + ": " + m.text);
      if (n != null) n.chatId = c.id;
      return o("chatid", c.id, "message", st.msgJ(m, me));
    });
    b.on("POST", "messaging/acceptOrReject/{chatid}", r -> {
      User me = r.me(); Chat c = chat(r);
      if (r.q("accept") == null) throw bad("INVALID_REQUEST", "Accept or reject?");
      if (c.startedBy == me.id || !"REQUEST".equals(c.state)) throw bad("NO_REQUEST", "There is no message request to answer");
      c.state = "true".equals(r.q("accept")) ? "ACCEPTED" : "REJECTED";
      return null;
    });

    // ---------- profiles, friends, reports, settings
    b.on("GET", "user/blockedUser", r -> r.me().blocked.stream().map(id -> st.userJ(st.users.get(id), r.user)).collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
    b.on("POST", "user/unblockuser", r -> {
      if (!r.me().blocked.remove(r.qLong("blockedUserId"))) throw bad("NOT_BLOCKED", "This user is not blocked");
      return null;
    });
    b.on("POST", "user/numbersoffans/{userid}", r -> {
      User u = st.user(r.pLong("userid"));
      JsonArray a = new JsonArray();
      for (int score = 5; score >= 1; score--) {
        int sc = score;
        long n = st.users.values().stream().filter(x -> x.fanScores.getOrDefault(u.id, 0) == sc).count();
        a.add(o("interest", score, "count", (int) n, "name", score + (score == 1 ? " heart" : " hearts")));
      }
      return a;
    });
    b.on("GET", "user/recentwowerscount/{userid}", r -> (long) recentWowers(r, st.user(r.pLong("userid"))).size());
    b.on("POST", "user/recentwowers/{userid}", r -> {
      Set<Long> skip = new HashSet<>(ids(r.json()));
      return recentWowers(r, st.user(r.pLong("userid"))).stream().filter(id -> !skip.contains(id)).limit(20)
          .map(id -> st.userJ(st.users.get(id), r.user)).collect(JsonArray::new, JsonArray::add, JsonArray::addAll);
    });
    b.on("POST", "user/invite/sms", r -> {
      User me = r.me(); List<Long> numbers = ids(r.json());
      if (numbers.isEmpty()) throw bad("NO_CONTACTS", "Choose someone to invite");
      for (long n : numbers) System.err.println("[backend] SMS to +" + n + ": " + me.inviteText + " " + st.base + "signup/" + me.inviteId);
      st.smsInvites.addAll(numbers);
      st.progress(me, 6, 1);
      return null;
    });
    b.on("POST", "user/gift/{userid}", r -> {
      User me = r.me(), to = st.user(r.pLong("userid"));
      if (to.id == me.id || st.blockedEither(me.id, to.id)) throw bad("INVALID_USER", "You can't send a gift to this user");
      st.debit(me, st.giftPrice, "Gift to " + st.name(to.id));
      st.credit(to, st.giftPrice, "Gift from " + st.name(me.id));
      String msg = str(r.json(), "message");
      st.notify(to.id, me.id, "WOW_GIFT", "SHOTCOIN", st.name(me.id) + " sent you " + (int) st.giftPrice + " coins" + (msg == null || msg.isEmpty() ? "" : ": " + msg));
      return null;
    });
    b.on("GET", "user/{userid}/friend", r -> {
      User u = st.user(r.pLong("userid")); Long cursor = r.qLong("maxFriendid");
      if (!st.visibleTo(u, r.user, "FRIEND_VISIBILITY")) throw err(403, "FORBIDDEN", "This user's friends are private");
      return friends(r, u, r.q("filter"), f -> "FRIEND".equals(f.status) && (cursor == null || f.id < cursor));
    });
    b.on("POST", "friend", r -> { Set<Long> skip = new HashSet<>(ids(r.json())); return friends(r, r.me(), r.q("filter"), f -> !skip.contains(f.id)); });
    b.on("POST", "friend/request/{userid}", r -> { requestFriend(st, r.me(), st.user(r.pLong("userid"))); return null; });
    b.on("POST", "friend/accept/{userid}", r -> { acceptFriend(st, r.me(), st.user(r.pLong("userid"))); return null; });
    b.on("DELETE", "friend/{userid}", r -> {
      Friendship f = st.friendship(r.me().id, r.pLong("userid"));
      if (f == null) throw bad("NOT_FRIENDS", "You are not friends");
      st.friendships.remove(f.id);
      return null;
    });
    b.on("POST", "share/{shareid}/forward", r -> {
      Share s = share(r, r.pLong("shareid")); User me = r.me();
      for (long id : forwardTargets(r, me)) {
        Notif n = st.notify(id, me.id, "SHAREFORWARDED", "SHOT", st.name(me.id) + " sent you a shot: " + s.title);
        if (n != null) n.shareId = s.id;
      }
      return null;
    });
    b.on("POST", "user/{userid}/challenge", r -> {
      User u = st.user(r.pLong("userid"));
      return st.sharesJ(visible(r).filter(s -> s.userId == u.id && s.challengeId != null && s.prize != null).sorted(newest()).collect(Collectors.toList()), r.user);
    });
    b.on("POST", "user/{userid}/sendvalcode", r -> {
      User me = r.me();
      if (me.id != r.pLong("userid")) throw err(403, "FORBIDDEN", "Not your account");
      String phone = str(r.json(), "phone");
      if (phone == null || !phone.matches("\\+[1-9][0-9]{7,14}")) throw bad("NOT_MOBILE_NUMBER", "This is not a mobile number");
      User other = st.userByPhone(phone);
      if (other != null && other.id != me.id) throw bad("PHONE_TAKEN", "This number belongs to another account");
      me.phoneCandidate = phone; me.phoneCode = st.code(6);
      sms(st, phone, me.phoneCode, "verification");
      return null;
    });
    b.on("POST", "user/{userid}/checkvalcode", r -> {
      User me = r.me(); JsonObject q = r.json();
      if (me.id != r.pLong("userid")) throw err(403, "FORBIDDEN", "Not your account");
      if (me.phoneCode == null || !me.phoneCode.equals(str(q, "validationCode")) || !me.phoneCandidate.equals(str(q, "phone")))
        throw bad("WRONG_CODE", "The code is not correct");
      me.phone = me.phoneCandidate; me.phoneCode = null;
      return null;
    });
    b.on("POST", "user/{userid}/sharev2", r -> {
      User u = st.user(r.pLong("userid")); Long cursor = r.qLong("shareid"), poi = r.qLong("poiid"); Set<Long> skip = new HashSet<>(ids(r.json()));
      if (!st.visibleTo(u, r.user, "SHOT_VISIBILITY")) throw err(403, "FORBIDDEN", "This user's shots are private");
      return st.sharesJ(page(visible(r).filter(s -> s.userId == u.id && !skip.contains(s.id) && (poi == null || poi.equals(s.poiId))
          && (cursor == null || s.id < cursor)).sorted(Comparator.comparingLong(s -> -s.id)), PAGE), r.user);
    });
    b.on("POST", "user/{userid}/adjustFanScore", r -> {
      User me = r.me(), u = st.user(r.pLong("userid")); Long score = r.qLong("fanScore");
      if (u.id == me.id) throw bad("INVALID_USER", "You can't rate yourself");
      if (score == null || score < 0 || score > 5) throw bad("INVALID_SCORE", "Give 0 to 5 hearts");
      if (score == 0) me.fanScores.remove(u.id); else me.fanScores.put(u.id, score.intValue());
      return null;
    });
    b.on("POST", "user/{userid}/approveUser", r -> {
      User me = r.me(), u = st.user(r.pLong("userid"));
      if (!me.shotMod) throw err(403, "FORBIDDEN", "Only moderators can approve users");
      st.reports.stream().filter(x -> Long.valueOf(u.id).equals(x.userId)).forEach(x -> x.open = false);
      return null;
    });
    b.on("PUT", "user/{userid}/mute", r -> {
      User me = r.me(), u = st.user(r.pLong("userid"));
      if (u.id == me.id) throw bad("INVALID_USER", "You can't mute yourself");
      JsonElement m = r.json().get("muted");
      if (m != null && m.getAsBoolean()) me.muted.add(u.id); else me.muted.remove(u.id);
      return null;
    });
    b.on("GET", "user/{userid}", r -> {
      User u = st.user(r.pLong("userid"));
      if (r.user != null && u.blocked.contains(r.user.id)) throw err(404, "USER_NOT_FOUND", "User not found");
      return st.summaryJ(u, r.user);
    });
    b.on("GET", "setting/", r -> r.me().settings);
    b.on("PUT", "setting/", r -> {
      User me = r.me(); JsonObject q = r.json();
      for (String k : q.keySet()) if (!SETTING_KEYS.contains(k)) throw bad("UNKNOWN_SETTING", "Unknown setting " + k);
      for (String k : q.keySet()) me.settings.put(k, str(q, k));
      return null;
    });
    b.on("GET", "wow/mostLikedShots", r -> {
      Long uid = r.qLong("userid"); long id = uid == null ? r.me().id : uid;
      return st.sharesJ(page(visible(r).filter(s -> s.userId == id && s.count("LIKE") > 0).sorted(Comparator.comparingLong((Share s) -> -s.count("LIKE")).thenComparing(newest())), PAGE), r.user);
    });
    b.on("GET", "wow/bestPerformingShots", r -> {
      User me = r.me();
      return st.sharesJ(page(st.shares.values().stream().filter(s -> s.userId == me.id && !s.wows.isEmpty()).sorted(best()), PAGE), me);
    });
    b.on("GET", "wow", r -> {
      Long uid = r.qLong("userid"), cursor = r.qLong("maxInteractid");
      User u = uid == null ? r.me() : st.user(uid);
      if (!st.visibleTo(u, r.user, "WOW_VISIBILITY")) throw err(403, "FORBIDDEN", "This user's wows are private");
      JsonArray a = new JsonArray();
      visible(r).filter(s -> s.wows.containsKey(u.id) && (cursor == null || s.wows.get(u.id) < cursor))
          .sorted(Comparator.comparingLong(s -> -s.wows.get(u.id))).limit(PAGE).forEach(s -> {
            JsonObject j = st.shareJ(s, r.user);
            j.addProperty("interactid", s.wows.get(u.id));
            a.add(j);
          });
      return a;
    });

    // ---------- wallet and market
    b.on("GET", "wallet/walletSummary", r -> {
      User me = r.me();
      double fromFriends = st.txns.values().stream().filter(t -> t.userId == me.id && t.activity.startsWith("Invite reward")).mapToDouble(t -> t.amount).sum();
      double earned = st.txns.values().stream().filter(t -> t.userId == me.id && t.type == 1).mapToDouble(t -> t.amount).sum();
      JsonArray a = new JsonArray();
      a.add(o("name", "Balance", "amount", me.coins)); a.add(o("name", "Earned", "amount", earned));
      a.add(o("name", "From friends", "amount", fromFriends)); a.add(o("name", "WOW", "amount", me.wow));
      return a;
    });
    b.on("GET", "wallet/wallethistory", r -> {
      User me = r.me(); Long cursor = r.qLong("maxWalletId");
      JsonArray a = new JsonArray();
      st.txns.values().stream().filter(t -> t.userId == me.id && (cursor == null || t.id < cursor)).sorted(Comparator.comparingLong(t -> -t.id)).limit(20)
          .forEach(t -> a.add(o("idwallet", t.id, "type", t.type, "activity", t.activity, "amount", t.amount, "balance", t.balance, "date", date(t.time))));
      return a;
    });
    b.on("POST", "wallet/coinsfromfriends", r -> {
      User me = r.me(); Set<Long> skip = new HashSet<>(ids(r.json()));
      JsonArray a = new JsonArray();
      st.users.values().stream().filter(u -> Long.valueOf(me.id).equals(u.referrerId) && !skip.contains(u.id)).forEach(u -> a.add(o("amount", (int) u.referralCoins,
          "invitee", o("userid", u.id, "username", u.username, "firstname", u.firstName, "lastname", u.lastName, "fullName", u.fullName(),
              "photourl", u.photoUrl, "photoFullUrl", u.photoUrl, "rank", (long) u.rank(), "inviteId", u.inviteId))));
      return a;
    });
    b.on("POST", "market/shopsAround", r -> {
      JsonObject g = obj(r.json(), "geoCoordinate");
      Double lat = g == null ? null : num(g, "lat"), lon = g == null ? null : num(g, "lon");
      if (lat != null && lat == 0 && lon == 0) lat = lon = null;
      JsonArray top = new JsonArray(), also = new JsonArray(), more = new JsonArray();
      for (Item i : st.items.values()) {
        JsonObject j = st.itemJ(i, r.user, lat, lon);
        if (i.lat == null) more.add(j);
        else if (lat != null && km(lat, lon, i.lat, i.lon) < 5) top.add(j);
        else also.add(j);
      }
      return o("topShops", top, "alsoEnjoy", also, "more", more);
    });
    b.on("POST", "market/purchaseRequest", r -> {
      User me = r.me(); Double id = num(r.json(), "idmarketitem");
      Item i = id == null ? null : st.items.get(id.longValue());
      if (i == null) throw notFound("Item");
      if (!i.available) throw bad("NOT_AVAILABLE", "This item is not available");
      if (!me.profileCompleted()) throw bad("PROFILE_INFORMATION_MISSING", "Complete your profile to buy in the market");
      if (me.coins < i.price) throw bad("NOT_ENOUGH_COINS", "You don't have enough coins");
      Order ord = new Order(); ord.no = "WV" + st.id(); ord.userId = me.id; ord.itemId = i.id; ord.code = st.code(6);
      st.orders.put(ord.no, ord);
      if ("ETH".equals(i.key) || "PAYPAL".equals(i.key)) sms(st, me.phone, ord.code, "order " + ord.no);
      else if (!"WOW".equals(i.key)) System.err.println("[backend] shop code for order " + ord.no + " (" + i.name + "): " + ord.code);
      return o("orderno", ord.no, "message", "Order " + ord.no + " for " + i.name);
    });
    b.on("POST", "market/purchaseVerify", r -> {
      User me = r.me(); JsonObject q = r.json();
      Order ord = st.orders.get(str(q, "orderno"));
      if (ord == null || ord.userId != me.id) throw notFound("Order");
      if (!"PENDING".equals(ord.status)) throw bad("ORDER_DONE", "This order is already complete");
      Item i = st.items.get((long) ord.itemId);
      switch (i.key) {
        case "ETH":
          String eth = str(q, "ethaddress");
          if (eth == null || !eth.matches("0x[0-9a-fA-F]{40}")) throw bad("INVALID_ADDRESS", "This is not a valid Ethereum address");
          break;
        case "PAYPAL":
          String mail = str(q, "userdata");
          if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("INVALID_ADDRESS", "This is not a valid PayPal address");
          break;
        default: break;
      }
      if (!"WOW".equals(i.key) && !ord.code.equals(str(q, "validationCode"))) throw bad("WRONG_CODE", "The code is not correct");
      st.debit(me, i.price, "Market: " + i.name);
      if ("WOW".equals(i.key)) me.wow += i.amount;
      ord.status = "COMPLETED";
      return o("orderno", ord.no, "message", "Your order for " + i.name + " is confirmed");
    });
    b.on("POST", "market/notificationToFriends", r -> {
      User me = r.me(); Order ord = st.orders.get(str(r.json(), "orderno"));
      if (ord == null || ord.userId != me.id || !"COMPLETED".equals(ord.status)) throw notFound("Order");
      Item i = st.items.get((long) ord.itemId);
      for (long f : st.friendIds(me.id)) st.notify(f, me.id, "MARKET_INFO", "SHOTCOIN", st.name(me.id) + " got " + i.name + " in the market");
      return null;
    });

    // ---------- outside the API: storage, places, IP location, web pages
    b.on("PUT", "/storage/(.+)", r -> store(r));
    b.on("POST", "/storage/(.+)", r -> store(r));
    b.on("GET", "/storage/(.+)", r -> {
      Blob blob = st.storage.get(Backend.dec(r.path.substring("/storage/".length()), false));
      if (blob == null) throw notFound("File");
      return new Raw(blob.data, blob.type);
    });
    b.on("GET", "/maps/api/place/queryautocomplete/json", r -> {
      // The key query parameter is never read, so every request gets predictions, unlike the
      // Places service, which answers REQUEST_DENIED when no valid key is given.
      String in = lc(r.q("input"));
      JsonArray a = new JsonArray();
      // Each prediction here carries preCoordinate, which is not a field of the public Places
      // query-autocomplete answer, and has no matched_substrings or terms, which that answer
      // includes.
      if (!in.isEmpty()) st.pois.values().stream().filter(p -> (p.name + " " + p.city).toLowerCase(Locale.ROOT).contains(in)).limit(5).forEach(p -> a.add(o(
          "description", p.name + ", " + p.city + ", " + p.country, "place_id", p.placeId, "reference", p.placeId, "types", p.types,
          "structured_formatting", o("main_text", p.name, "secondary_text", p.city + ", " + p.country), "preCoordinate", geo(p.lat, p.lon))));
      return o("status", a.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", a);
    });
    b.on("GET", "/iploc(/.*)?", r -> o("latitude", st.ipLat, "longitude", st.ipLon));
    b.on("GET", "/join/captcha/{token}", r -> {
      Join j = st.joins.get(r.p("token"));
      if (j == null || !j.steps.contains("CAPTCHA")) return page("Done", "<p>Nothing to do here. Go back to the app.</p>");
      if (j.captcha != null && j.captcha.equals(r.q("answer"))) { j.steps.remove("CAPTCHA"); return done("Thank you", "<p>Go back to the app and continue.</p>"); }
      j.captcha = st.code(5);
      return page("Are you a person?", "<p>Type these digits: <b id=code>" + j.captcha + "</b></p><form><input name=answer><button>Send</button></form>");
    });
    b.on("GET", "/join/review/{token}", r -> {
      Join j = st.joins.get(r.p("token"));
      return j != null && j.steps.contains("IN_REVIEW") && !j.approved ? page("Review", "<p>Your sign-up is being reviewed.</p>") : done("Review", "<p>Go back to the app and continue.</p>");
    });
    b.on("GET", "/checkpoint/{userid}", r -> {
      User u = st.users.get(r.pLong("userid"));
      if (u == null || u.verdict == null || !u.verdict.endsWith("_CHECKPOINT")) return page("Done", "<p>Go back to the app.</p>");
      String code = st.checkpointCode(u);
      if (code.equals(r.q("answer")) && !"IN_REVIEW_CHECKPOINT".equals(u.verdict)) { u.verdict = null; u.checkpointCode = null; return done("Thank you", "<p>Go back to the app.</p>"); }
      switch (u.verdict) {
        case "CAPTCHA_CHECKPOINT": return page("Are you a person?", "<p>Type these digits: <b id=code>" + code + "</b></p><form><input name=answer><button>Send</button></form>");
        case "IN_REVIEW_CHECKPOINT": return page("Review", "<p>Your account is being reviewed.</p>");
        default:
          if ("SMS_CHECKPOINT".equals(u.verdict)) sms(st, u.phone, code, "account");
          else System.err.println("[backend] mail to " + u.email + ": your account code is " + code);
          return page("Verify your account", "<p>Enter the code we sent you.</p><form><input name=answer><button>Send</button></form>");
      }
    });
  }

  // ------------------------------------------------------------------ route helpers
  static Object store(Req r) {
    String key = Backend.dec(r.path.substring("/storage/".length()), false);
    byte[] data = r.bytes;
    String ct = r.header("Content-Type");
    String type = ct != null && !ct.startsWith("application/octet-stream") ? ct : typeOf(key);
    return o("name", key, "size", data.length, "contentType", type, "url", r.st.putFile(key, data, type));
  }
  /** An S3 PUT body; aws-chunked ("<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0) is unwrapped. */
  static byte[] s3Body(Req r) {
    if (!String.valueOf(r.header("x-amz-content-sha256")).startsWith("STREAMING-")) return r.bytes;
    String s = new String(r.bytes, StandardCharsets.ISO_8859_1);
    StringBuilder out = new StringBuilder();
    for (int i = 0, eol, n; (eol = s.indexOf("\r\n", i)) > 0 && (n = Integer.parseInt(s.substring(i, eol).split(";")[0], 16)) > 0; i = eol + 4 + n)
      out.append(s, eol + 2, eol + 2 + n);
    return out.toString().getBytes(StandardCharsets.ISO_8859_1);
  }
  static String typeOf(String key) {
    String k = lc(key);
    return k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg" : k.endsWith(".webp") ? "image/webp"
        : k.endsWith(".gif") ? "image/gif" : k.endsWith(".mp4") ? "video/mp4" : k.endsWith(".3gp") ? "video/3gpp" : k.endsWith(".mov") ? "video/quicktime"
        : k.endsWith(".json") ? "application/json" : "application/octet-stream";
  }
  static void checkChallengeEntry(State st, User me, long challengeId) {
    Challenge c = st.challenges.get(challengeId);
    if (c == null) throw notFound("Challenge");
    if (!"OPEN".equals(c.status)) throw bad("CHALLENGE_CLOSED", "This challenge doesn't take new shots");
    long entries = st.shares.values().stream().filter(s -> s.userId == me.id && Long.valueOf(c.id).equals(s.challengeId)).count();
    if (entries >= c.maxJoin) throw bad("CHALLENGE_LIMIT", "You already entered this challenge " + c.maxJoin + " times");
  }

  static Object createShare(Req r) {
    State st = r.st; User me = r.me(); JsonObject q = r.json();
    JsonArray list = q.has("mediaList") && q.get("mediaList").isJsonArray() ? q.getAsJsonArray("mediaList") : new JsonArray();
    if (list.size() == 0 && obj(q, "media") != null) list.add(obj(q, "media"));
    if (list.size() == 0) throw bad("NO_MEDIA", "The shot has no media");
    List<Media> media = new ArrayList<>();
    for (JsonElement e : list) {
      JsonObject m = e.getAsJsonObject();
      String aws = str(m, "awsId");
      Upload up = aws == null ? null : st.uploads.get(aws);
      String key = st.storedKey(aws);
      if (up == null || !Long.valueOf(me.id).equals(up.userId) || key == null) throw bad("MEDIA_NOT_UPLOADED", "The media was not uploaded");
      if (st.shares.values().stream().anyMatch(s -> s.media.stream().anyMatch(x -> aws.equals(x.awsId)))) throw bad("ALREADY_EXISTS", "This shot was already posted");
      Media x = new Media(); x.id = st.id(); x.awsId = aws; x.url = st.storageUrl(key);
      x.type = "VIDEO_SHOT".equals(str(m, "type")) ? "VIDEO_SHOT" : "PHOTO_SHOT";
      if (num(m, "width") != null && num(m, "width") > 0) { x.width = num(m, "width").intValue(); x.height = num(m, "height").intValue(); }
      JsonObject loc = obj(m, "location");
      if (loc != null) { x.lat = num(loc, "lat"); x.lon = num(loc, "lon"); }
      x.time = System.currentTimeMillis();
      media.add(x);
    }
    Double cid = num(q, "challengeId"), did = num(q, "donationId");
    if (cid != null) checkChallengeEntry(st, me, cid.longValue());
    if (did != null && (st.donations.get(did.longValue()) == null || !st.donations.get(did.longValue()).active)) throw bad("DONATION_CLOSED", "This donation is not active");
    Share s = new Share(); s.id = st.id(); s.userId = me.id; s.hash = Long.toHexString(st.rnd.nextLong() & Long.MAX_VALUE);
    s.title = str(q, "title"); s.description = str(q, "description");
    if (str(q, "privacy") != null) s.privacy = str(q, "privacy");
    if (q.has("tags") && q.get("tags").isJsonArray()) q.getAsJsonArray("tags").forEach(e -> s.tags.add(e.getAsString()));
    if (q.has("shotCodes") && q.get("shotCodes").isJsonArray())
      for (JsonElement e : q.getAsJsonArray("shotCodes")) { String k = str(e.getAsJsonObject(), "codekey"); if (k != null && !s.tags.contains(k)) s.tags.add(k); }
    String cat = str(q, "shotType");
    s.category = cat != null ? cat : s.tags.contains("Selfie") ? "SELFIE" : s.tags.contains("VLog") ? "VLOG" : s.tags.contains("Lifeshot") ? "LIFESHOT"
        : s.tags.contains("Private") ? "PRIVATE" : "EARTHSHOT";
    if (s.tags.contains("Private") || s.tags.contains("OnlyMe")) s.privacy = "PRIVATE";
    JsonObject loc = obj(q, "location");
    Media first = media.get(0);
    s.lat = loc != null ? num(loc, "lat") : first.lat; s.lon = loc != null ? num(loc, "lon") : first.lon;
    Double poiId = num(obj(q, "titleLocation"), "poiid");
    Poi p = poiId != null ? poi(r, poiId.longValue()) : s.lat == 0 && s.lon == 0 ? null : st.nearestPoi(s.lat, s.lon, 0.3);
    if (p != null) { s.poiId = p.id; st.logLocation(me, p, "SHOT"); }
    if (s.title == null) s.title = p != null ? p.name : "Shot";
    if (s.description == null) s.description = "";
    s.media.addAll(media);
    if (cid != null) {
      Challenge c = st.challenges.get(cid.longValue());
      s.challengeId = c.id;
      if (c.joinPrize > 0) st.credit(me, c.joinPrize, "Challenge entry: " + c.name);
      Notif n = st.notify(me.id, null, "CHALLENGE_ENTERED", "CHALLENGE", "Your shot entered \"" + c.name + "\"");
      if (n != null) { n.challengeId = c.id; n.shareId = s.id; }
    }
    if (did != null) s.donationId = did.longValue();
    for (JsonObject code : shotCodes()) if (s.tags.contains(str(code, "codekey"))) s.lifetimeDays = Math.max(s.lifetimeDays, num(obj(code, "properties"), "lifetime").intValue());
    st.shares.put(s.id, s);
    me.xp += 10;
    st.progress(me, 2, 1);
    if ("PUBLIC".equals(s.privacy) && me.on("NOTIFY_FRIENDS_ONNEWSHOT"))
      for (long f : st.friendIds(me.id)) { Notif n = st.notify(f, me.id, "NEWSHOT", "SHOT", st.name(me.id) + " posted a new shot"); if (n != null) n.shareId = s.id; }
    return st.shareJ(s, me);
  }

  static Object addComment(Req r, long shareId) {
    State st = r.st; User me = r.me(); Share s = share(r, shareId); JsonObject q = r.json();
    String text = str(q, "text");
    if (text == null || text.trim().isEmpty()) throw bad("EMPTY_COMMENT", "Write a comment first");
    if (s.tags.contains("WoWersComment") && s.userId != me.id && !s.wows.containsKey(me.id)) throw err(403, "WOW_REQUIRED", "Only people who wowed this shot can comment");
    Double parent = num(q, "parentId");
    Comment p = parent == null ? null : st.comments.get(parent.longValue());
    if (parent != null && (p == null || p.shareId != s.id)) throw notFound("Comment");
    Comment c = new Comment(); c.id = st.id(); c.shareId = s.id; c.userId = me.id; c.text = text.trim();
    if (p != null) c.parentId = p.parentId != null ? p.parentId : p.id;
    JsonObject loc = obj(q, "location");
    if (loc != null) { c.lat = num(loc, "lat"); c.lon = num(loc, "lon"); }
    st.comments.put(c.id, c);
    Notif n = st.notify(s.userId, me.id, "SHARECOMMENTED", "COMMENT", st.name(me.id) + " commented: " + c.text);
    if (n != null) n.shareId = s.id;
    if (p != null && p.userId != s.userId) {
      n = st.notify(p.userId, me.id, "COMMENTCOMMENTED", "COMMENT", st.name(me.id) + " replied: " + c.text);
      if (n != null) n.shareId = s.id;
    }
    return st.commentJ(c, me);
  }
  static Comment comment(Req r) {
    Share s = share(r, r.pLong("shareid"));
    Comment c = r.st.comments.get(r.pLong("commentid"));
    if (c == null || c.shareId != s.id) throw notFound("Comment");
    return c;
  }
  static JsonArray comments(Req r, long shareId, Long parentId, Long cursor) {
    List<Comment> all = r.st.comments.values().stream().filter(c -> c.shareId == shareId && java.util.Objects.equals(c.parentId, parentId)
        && (cursor == null || c.id < cursor) && (r.user == null || !r.st.blockedEither(c.userId, r.user.id))).sorted(Comparator.comparingLong(c -> -c.id)).collect(Collectors.toList());
    JsonArray a = new JsonArray();
    for (int i = 0; i < Math.min(PAGE, all.size()); i++) {
      JsonObject j = r.st.commentJ(all.get(i), r.user);
      if (i == PAGE - 1 && all.size() > PAGE) { j.addProperty("hasNext", true); j.addProperty("remainingCount", all.size() - PAGE); }
      a.add(j);
    }
    return a;
  }

  static List<Poi> trending(Req r) {
    JsonObject q = r.json();
    long week = System.currentTimeMillis() - 7 * 86400_000L;
    return r.st.pois.values().stream().filter(p -> inBox(p.lat, p.lon, obj(q, "topLeft"), obj(q, "bottomRight")))
        .sorted(Comparator.comparingLong((Poi p) -> -(r.st.shares.values().stream().filter(s -> Long.valueOf(p.id).equals(s.poiId) && s.created > week).count()
            + r.st.follows.values().stream().filter(f -> f.poiId == p.id).count()))).limit(20).collect(Collectors.toList());
  }
  static Follow placeOwnersFollow(Req r) {
    Follow f = r.st.follows.get(r.pLong("followid"));
    Poi p = f == null ? null : r.st.pois.get(f.poiId);
    if (f == null || p.ownerId == null || p.ownerId != r.me().id) throw notFound("Follow request");
    if (!"WAITING".equals(f.status)) throw bad("ALREADY_DONE", "This request was already answered");
    return f;
  }
  static List<Long> forwardTargets(Req r, User me) {
    List<Long> to = ids(r.json());
    if (to.isEmpty()) throw bad("NO_FRIENDS", "Choose friends to send it to");
    for (long id : to) if (!r.st.friends(me.id, id)) throw bad("NOT_FRIENDS", "You can only send this to friends");
    return to;
  }
  static List<JsonObject> challenges(Req r, boolean active, String search, Set<Long> seen) {
    String q = lc(search);
    return r.st.challenges.values().stream().filter(c -> (active ? "OPEN".equals(c.status) || "CLOSED_FOR_NEW_SHOTS".equals(c.status) : "COMPLETED".equals(c.status))
        && !seen.contains(c.id) && (c.name + " " + c.description).toLowerCase(Locale.ROOT).contains(q))
        .sorted(Comparator.comparingLong(c -> active ? c.end : -c.end)).map(c -> r.st.challengeJ(c, r.user, true)).collect(Collectors.toList());
  }
  static Object donationShots(Req r, Comparator<Share> order) {
    Donation d = r.st.donations.get(r.qLong("donationId"));
    if (d == null) throw notFound("Donation");
    Set<Long> seen = seen(r.json());
    return r.st.sharesJ(page(visible(r).filter(s -> Long.valueOf(d.id).equals(s.donationId) && !seen.contains(s.id)).sorted(order), PAGE), r.user);
  }
  static Chat chat(Req r) {
    Chat c = r.st.chats.get(r.pLong("chatid"));
    if (c == null || c.a != r.me().id && c.b != r.me().id) throw notFound("Chat");
    return c;
  }
  static Chat chatWith(Req r, User other, Long shareId) {
    User me = r.me();
    if (other.id == me.id) throw bad("INVALID_USER", "You can't message yourself");
    if (r.st.blockedEither(me.id, other.id)) throw err(403, "BLOCKED", "You can't message this user");
    Chat c = r.st.chats.values().stream().filter(x -> (x.a == me.id && x.b == other.id || x.a == other.id && x.b == me.id)).findFirst().orElse(null);
    if (c == null) {
      c = new Chat(); c.id = r.st.id(); c.a = me.id; c.b = other.id; c.startedBy = me.id; c.shareId = shareId;
      if (r.st.friends(me.id, other.id)) c.state = "ACCEPTED";
      r.st.chats.put(c.id, c);
    }
    return c;
  }
  static List<Long> recentWowers(Req r, User u) {
    return r.st.shares.values().stream().filter(s -> s.userId == u.id).sorted(newest()).flatMap(s -> s.wows.keySet().stream()).distinct()
        .filter(id -> r.user == null || !r.st.blockedEither(id, r.user.id)).collect(Collectors.toList());
  }
  static JsonArray friends(Req r, User u, String filter, java.util.function.Predicate<Friendship> p) {
    String f = filter == null ? "" : filter.trim();
    JsonArray a = new JsonArray();
    r.st.friendships.values().stream().filter(x -> (x.requester == u.id || x.addressee == u.id) && p.test(x)
        && (f.isEmpty() || "ALL".equalsIgnoreCase(f) || f.equalsIgnoreCase(x.status)
        || r.st.name(x.requester == u.id ? x.addressee : x.requester).toLowerCase(Locale.ROOT).contains(lc(f))))
        .sorted(Comparator.comparingLong(x -> -x.id)).forEach(x -> a.add(r.st.friendJ(x, u)));
    return a;
  }
}
