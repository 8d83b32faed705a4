// Stand-in backend's in-memory state: users, shots, places, social graph, coins, and the JSON views the app reads.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static stubs.backend.Backend.o;

/** Tests change it inside {@code synchronized (backend.state()) { ... }} (the server holds the same lock per request). */
public class State {
  public String base;
  long seq = 1000;
  final SecureRandom rnd = new SecureRandom();

  // --- settings a test may change ---
  /** What POST mobile/update answers: true = the app must be updated before it runs. */
  public volatile boolean forcedUpdate;
  /** Lowest app versionCode (DeviceInfo.version) still allowed; older ones are told to update too. */
  public int minVersion = 0;
  public final List<String> blacklist = new ArrayList<>();
  public final Map<String, String> localization = new LinkedHashMap<>();
  /** Join steps asked of every joining phone after the SMS code, in order (CAPTCHA, IN_REVIEW, LOCATION, SHOT, PHOTO, FIREBASE, BIRTHDAY, PIN). */
  public final List<String> extraJoinSteps = new ArrayList<>();
  /** Join steps a user may skip with join/next. */
  public final Set<String> skippableSteps = new HashSet<>(Arrays.asList("BIRTHDAY"));
  public boolean adsVisible, adsVisibleChallenges, adsVisibleDetail;
  public double wowPrice = 1, giftPrice = 5, boostPrice = 10, inviteReward = 10, signupCoins = 20;
  public double ipLat = 48.8566, ipLon = 2.3522;
  /** Codes the server "sent" by SMS, by phone number (also printed to stderr). */
  public final Map<String, String> smsCodes = new LinkedHashMap<>();
  public final List<String> events = new ArrayList<>();
  public final Map<String, Double> usdPerCoin = new LinkedHashMap<>();

  // --- entities ---
  public final Map<Long, User> users = new LinkedHashMap<>();
  public final Map<String, Long> tokens = new HashMap<>();
  public final Map<Long, Share> shares = new LinkedHashMap<>();
  public final Map<Long, Comment> comments = new LinkedHashMap<>();
  public final Map<Long, Poi> pois = new LinkedHashMap<>();
  public final Map<Long, Follow> follows = new LinkedHashMap<>();
  public final Map<Long, Friendship> friendships = new LinkedHashMap<>();
  public final Map<Long, Challenge> challenges = new LinkedHashMap<>();
  public final Map<Long, Donation> donations = new LinkedHashMap<>();
  public final Map<Long, Task> tasks = new LinkedHashMap<>();
  public final Map<Long, Chat> chats = new LinkedHashMap<>();
  public final Map<Long, Msg> messages = new LinkedHashMap<>();
  public final Map<Long, Notif> notifs = new LinkedHashMap<>();
  public final Map<Long, Txn> txns = new LinkedHashMap<>();
  public final Map<Long, Item> items = new LinkedHashMap<>();
  public final Map<String, Order> orders = new LinkedHashMap<>();
  public final Map<String, Join> joins = new LinkedHashMap<>();
  public final Map<String, Upload> uploads = new LinkedHashMap<>();
  public final Map<String, Blob> storage = new LinkedHashMap<>();
  public final List<LocLog> locLogs = new ArrayList<>();
  public final List<Report> reports = new ArrayList<>();
  public final List<JsonObject> promos = new ArrayList<>();
  public final Set<String> joinedDevices = new HashSet<>();
  public final Map<String, String> nonces = new HashMap<>();
  public final List<String> feedback = new ArrayList<>();
  public final Map<String, Long> resetTokens = new HashMap<>();
  public final List<Long> smsInvites = new ArrayList<>();
  public int dailyShareLimit = 20;

  public static class User {
    public long id; public String phone, username, firstName, lastName, email, about, birthday, pin, password, photoUrl, photoAwsId, inviteText, inviteId, role = "USER";
    public Integer gender; public double coins, wow, pendingCoin; public int xp; public boolean shotMod, bot;
    /** An account verdict every API call answers with (BLOCKED, ADMIN_BLOCKED, PROFILE_INFORMATION_MISSING, PHOTO_CHECKPOINT, CAPTCHA_CHECKPOINT, ...). */
    public String verdict; public String checkpointCode;
    public Long referrerId, botId; public long registered = System.currentTimeMillis(); public double referralCoins; // credited to the referrer for this user
    public final Map<String, String> settings = new LinkedHashMap<>();
    public final Set<Long> muted = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
    public final Set<String> pushTokens = new LinkedHashSet<>();
    public final Map<Long, Integer> fanScores = new HashMap<>();
    public String phoneCandidate, phoneCode; public final Set<String> permissions = new LinkedHashSet<>();
    public String fullName() { return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim(); }
    public boolean profileCompleted() { return nz(firstName) && nz(lastName) && nz(email) && nz(birthday); }
    public int rank() { return 1 + xp / 100; }
    public boolean on(String key) { return !"false".equals(settings.get(key)); }
  }
  public static class Media { public long id; public String type = "PHOTO_SHOT", url, awsId; public int width = 640, height = 640; public double lat, lon; public long time; }
  public static class Share {
    public long id, userId, created = System.currentTimeMillis(); public String title, description, hash, privacy = "PUBLIC", category = "EARTHSHOT";
    public final List<String> tags = new ArrayList<>(); public Long poiId, challengeId, donationId; public double lat, lon;
    public final List<Media> media = new ArrayList<>(); public final Map<Long, String> votes = new LinkedHashMap<>();
    public final Map<Long, Long> wows = new LinkedHashMap<>(); // user -> wow (interaction) id
    public final Map<Long, Long> wowTimes = new HashMap<>(); // user -> when the wow was made (ms)
    public double wowCoins; public long boostedUntil; public Integer rank; public Double prize;
    public final Set<Long> hiddenBy = new HashSet<>(); public int lifetimeDays = 0;
    public int score() { int s = 0; for (String v : votes.values()) s += "LIKE".equals(v) ? 1 : -1; return s; }
    public long count(String t) { return votes.values().stream().filter(t::equals).count(); }
  }
  public static class Comment { public long id, shareId, userId, created = System.currentTimeMillis(); public Long parentId; public String text; public final Set<Long> likes = new HashSet<>(); public Double lat, lon; }
  public static class Poi { public long id; public Long ownerId; public String placeId, name, city, country; public double lat, lon; public boolean verified = true; public final List<String> types = new ArrayList<>(); }
  public static class Follow { public long id, userId, poiId, created = System.currentTimeMillis(); public String label, privacy = "PUBLIC", status = "FOLLOWING"; }
  public static class Friendship { public long id, requester, addressee, created = System.currentTimeMillis(); public String status = "WAITING"; }
  public static class Challenge {
    public long id; public String name, description, rules, status = "OPEN", shotCode = "Earthpix", category = "EARTHSHOT";
    public double prize, joinPrize; public long maxJoin = 3, end = System.currentTimeMillis() + 7 * 86400000L; public int templateId = 1;
  }
  public static class Donation { public long id, ownerId; public String name, description; public boolean active = true; }
  public static class Task {
    public long id, userId, created = System.currentTimeMillis(); public int type, progress, target = 1, coinPrize, order;
    public String name, description, action, status = "ACTIVE"; public Long end;
  }
  public static class Chat { public long id, a, b, startedBy; public Long shareId; public String state = "REQUEST"; public final Set<Long> deletedFor = new HashSet<>(); }
  public static class Msg { public long id, chatId, senderId, time = System.currentTimeMillis(); public String text; public boolean read; public final Set<Long> deletedFor = new HashSet<>(); }
  public static class Notif {
    public long id, userId, time = System.currentTimeMillis(); public String tab, type, group, message; public final List<Long> users = new ArrayList<>();
    public Long shareId, poiId, challengeId, followId, friendshipId, chatId; public boolean read, hidden; public final List<String> buttons = new ArrayList<>(); public String clicked;
  }
  public static class Txn { public long id, userId, time = System.currentTimeMillis(); public int type; public String activity; public double amount, balance; }
  public static class Item {
    public int id, marketId = 1; public String name, key = "WOW", type = "ONLINE", description, address, currency = "USD"; public double price, amount;
    public boolean available = true; public Double lat, lon; public double rate, reviews;
  }
  public static class Order { public String no, code, status = "PENDING"; public long userId; public int itemId; }
  public static class Join {
    public String token, phone, code, birthday, photoCode, captcha, deviceId, referrer; public final List<String> steps = new ArrayList<>();
    public Long userId; public boolean approved, photoDone, answered; public final List<Long> shotCandidates = new ArrayList<>();
  }
  public static class Upload { public String publicId, type, joinToken; public Long userId; }
  public static class Blob { public byte[] data; public String type; Blob(byte[] d, String t) { data = d; type = t; } }
  public static class LocLog { public long id, userId, poiId, time = System.currentTimeMillis(); public String source; }
  public static class Report { public long id, by, time = System.currentTimeMillis(); public Long userId, shareId; public List<String> reasons; public boolean open = true; }

  public State() {
    usdPerCoin.put("USD", 0.05); usdPerCoin.put("EUR", 0.046); usdPerCoin.put("GBP", 0.04); usdPerCoin.put("TRY", 1.6);
  }

  static boolean nz(String s) { return s != null && !s.trim().isEmpty(); }
  long id() { return ++seq; }
  String rndToken(int bytes) { byte[] b = new byte[bytes]; rnd.nextBytes(b); return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b); }
  String code(int digits) { StringBuilder s = new StringBuilder(); for (int i = 0; i < digits; i++) s.append(rnd.nextInt(10)); return s.toString(); }

  static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
  /** The app's date format: offset without a colon, e.g. 2024-05-01T10:20:30+0000. */
  static String date(long ms) { return DATE.format(Instant.ofEpochMilli(ms)); }
  static String pretty(long ms) {
    long s = Math.max(0, (System.currentTimeMillis() - ms) / 1000);
    return s < 60 ? "now" : s < 3600 ? s / 60 + "m" : s < 86400 ? s / 3600 + "h" : s / 86400 + "d";
  }
  static JsonObject sc(Number n) { return o("count", n); }
  static JsonObject geo(double lat, double lon) { return o("lat", lat, "lon", lon); }
  static double km(double lat1, double lon1, double lat2, double lon2) {
    double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLon = (lon2 - lon1) * r;
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 12742 * Math.asin(Math.sqrt(a));
  }

  // ------------------------------------------------------------------ users, tokens, coins
  public synchronized User addUser(String phone, String username, String firstName, String lastName) {
    User u = new User();
    u.id = id(); u.phone = phone; u.username = username; u.firstName = firstName; u.lastName = lastName;
    u.inviteId = "i" + u.id; u.inviteText = "Join me on the app!";
    for (String k : new String[]{"NOTIFICATION_WOWS", "NOTIFICATION_COMMENTS", "NOTIFICATION_TASKS", "NOTIFICATION_MESSAGES", "NOTIFICATION_FRIEND_SHOTS",
        "NOTIFICATION_SHOTCOIN_EARNINGS", "NOTIFICATION_SP_EARNINGS", "TIMELINE_EARTHSHOTS", "TIMELINE_LIFESHOTS", "TIMELINE_SELFIE_SHOTS",
        "TIMELINE_VLOGS", "TIMELINE_REPORT_SHOTS", "TIMELINE_ONSALE_SHOTS", "QUICKSHOT", "MEDIADETAIL_AUTO_ORIENTATION", "POI_FOLLOW_ASK", "NOTIFY_FRIENDS_ONNEWSHOT"})
      u.settings.put(k, "true");
    u.settings.put("POI_FOLLOW_ASK", "false");
    u.settings.put("DONT_ASK_FOR_FRIENDS", "false");
    for (String k : new String[]{"WHOCANSEE_NEWSHOTS", "SHOT_VISIBILITY", "FRIEND_VISIBILITY", "FAV_VISIBILITY", "PLACE_VISIBILITY", "WOW_VISIBILITY", "WHO_CAN_SEND_ME_FRIEND_REQUEST"})
      u.settings.put(k, "PUBLIC");
    users.put(u.id, u);
    createTasks(u);
    if (signupCoins > 0) credit(u, signupCoins, "Welcome bonus");
    return u;
  }

  /** A new access token for u: what the app keeps after sign-in and sends as X-ACCESS-TOKEN. */
  public synchronized String tokenFor(User u) { String t = "t" + u.id + "." + rndToken(18); tokens.put(t, u.id); return t; }
  public synchronized User userByToken(String t) { Long id = tokens.get(t); return id == null ? null : users.get(id); }
  public synchronized User userByPhone(String phone) { return users.values().stream().filter(u -> phone != null && phone.equals(u.phone)).findFirst().orElse(null); }
  public synchronized User userByName(String name) { return users.values().stream().filter(u -> name != null && name.equalsIgnoreCase(u.username)).findFirst().orElse(null); }
  User user(long id) { User u = users.get(id); if (u == null) throw new Backend.ApiError(404, "USER_NOT_FOUND", "User not found"); return u; }

  public synchronized void credit(User u, double amount, String activity) { txn(u, amount, 1, activity); }
  public synchronized void debit(User u, double amount, String activity) {
    if (u.coins + 1e-9 < amount) throw new Backend.ApiError(400, "NOT_ENOUGH_COINS", "You don't have enough coins");
    txn(u, -amount, 0, activity);
  }
  private void txn(User u, double delta, int type, String activity) {
    u.coins = Math.round((u.coins + delta) * 100) / 100.0;
    Txn t = new Txn(); t.id = id(); t.userId = u.id; t.type = type; t.activity = activity; t.amount = Math.abs(delta); t.balance = u.coins;
    txns.put(t.id, t);
  }

  boolean blockedEither(long a, long b) { User x = users.get(a), y = users.get(b); return x != null && x.blocked.contains(b) || y != null && y.blocked.contains(a); }
  Friendship friendship(long a, long b) {
    for (Friendship f : friendships.values()) if (f.requester == a && f.addressee == b || f.requester == b && f.addressee == a) return f;
    return null;
  }
  boolean friends(long a, long b) { Friendship f = friendship(a, b); return f != null && "FRIEND".equals(f.status); }
  List<Long> friendIds(long u) {
    return friendships.values().stream().filter(f -> "FRIEND".equals(f.status) && (f.requester == u || f.addressee == u))
        .map(f -> f.requester == u ? f.addressee : f.requester).collect(Collectors.toList());
  }

  /** May viewer see content guarded by owner's visibility setting key? */
  boolean visibleTo(User owner, User viewer, String key) {
    if (viewer != null && viewer.id == owner.id) return true;
    if (viewer != null && blockedEither(owner.id, viewer.id)) return false;
    String v = owner.settings.getOrDefault(key, "PUBLIC");
    if ("PUBLIC".equals(v)) return true;
    if ("FRIEND".equals(v) || "FAMILY".equals(v)) return viewer != null && friends(owner.id, viewer.id);
    return false;
  }

  boolean canSee(Share s, User viewer) {
    User owner = users.get(s.userId);
    if (owner == null) return false;
    if (viewer != null && viewer.id == s.userId) return true;
    if (viewer != null && (blockedEither(s.userId, viewer.id) || s.hiddenBy.contains(viewer.id))) return false;
    switch (s.privacy) {
      case "PUBLIC": case "NONE": return true;
      case "FRIEND": case "FAMILY": return viewer != null && friends(s.userId, viewer.id);
      default: return false;
    }
  }

  // ------------------------------------------------------------------ notifications
  static String tabOf(String type) {
    switch (type) {
      case "SHOT_WOWED": case "WOW_GIFT": return "WOW";
      case "SHARECOMMENTED": case "COMMENTCOMMENTED": return "COMMENT";
      case "NEWMESSAGE": return "MESSAGE";
      default: return "NOTIFICATION";
    }
  }
  static String settingOf(String tab, String type) {
    switch (tab) {
      case "WOW": return "NOTIFICATION_WOWS";
      case "COMMENT": return "NOTIFICATION_COMMENTS";
      case "MESSAGE": return "NOTIFICATION_MESSAGES";
      default: return "TASK_COMPLETED".equals(type) ? "NOTIFICATION_TASKS" : "NEWSHOT".equals(type) ? "NOTIFICATION_FRIEND_SHOTS" : null;
    }
  }

  /** Records a notification for `to` about what `from` did, unless to's settings turn that kind off. */
  public synchronized Notif notify(long to, Long from, String type, String group, String message) {
    User u = users.get(to);
    if (u == null || from != null && (from == to || u.muted.contains(from) || blockedEither(to, from))) return null;
    String tab = tabOf(type), key = settingOf(tab, type);
    if (key != null && !u.on(key)) return null;
    Notif n = new Notif(); n.id = id(); n.userId = to; n.type = type; n.tab = tab; n.group = group; n.message = message;
    if (from != null) n.users.add(from);
    notifs.put(n.id, n);
    return n;
  }
  String name(long userId) { User u = users.get(userId); return u == null ? "Someone" : nz(u.username) ? u.username : nz(u.fullName()) ? u.fullName() : "Someone"; }
  long unread(long user, String tab) { return notifs.values().stream().filter(n -> n.userId == user && !n.read && !n.hidden && n.tab.equals(tab)).count(); }

  // ------------------------------------------------------------------ tasks
  static final Object[][] TASKS = {
      // type, name, description, action, target, coins
      {2, "Take your first shot", "Open the camera and post a shot", "CAMERA", 1, 5},
      {5, "Complete your profile", "Add your name, e-mail and birthday", "COMPLETE_PROFILE", 1, 5},
      {3, "Like 5 shots", "Like shots you enjoy on the timeline", "TIMELINE", 5, 3},
      {7, "Follow a place", "Follow a place on the map", "MAP", 1, 3},
      {1, "Watch 3 videos", "Watch rewarded videos", "REWARDED_VIDEO", 3, 3},
      {6, "Invite a friend", "Invite a friend to join", "INVITE", 1, 10},
      {8, "How wows work", "A wow sends coins to the shot's owner. Tap to learn more", "TASK_BUTTON_CLICKED", 1, 2},
  };
  void createTasks(User u) {
    int order = 0;
    for (Object[] t : TASKS) {
      Task k = new Task(); k.id = id(); k.userId = u.id; k.type = (Integer) t[0]; k.name = (String) t[1]; k.description = (String) t[2];
      k.action = (String) t[3]; k.target = (Integer) t[4]; k.coinPrize = (Integer) t[5]; k.order = order++;
      tasks.put(k.id, k);
    }
  }
  /** A guest's onboarding tasks: the first steps of the chain, kept by the device, not by the server. */
  List<Task> guestTasks() {
    List<Task> all = new ArrayList<>();
    int order = 0;
    for (Object[] t : TASKS) {
      Task k = new Task(); k.id = order + 1; k.userId = 0; k.type = (Integer) t[0]; k.name = (String) t[1]; k.description = (String) t[2];
      k.action = (String) t[3]; k.target = (Integer) t[4]; k.coinPrize = (Integer) t[5]; k.order = order++;
      all.add(k);
    }
    return all;
  }
  List<Task> tasksOf(User u) {
    return tasks.values().stream().filter(t -> t.userId == u.id && !"DELETED".equals(t.status)).sorted(Comparator.comparingInt(t -> t.order)).collect(Collectors.toList());
  }
  Task currentTask(User u) { return tasksOf(u).stream().filter(t -> "ACTIVE".equals(t.status)).findFirst().orElse(null); }
  /** Counts one step of every open task of this type; a finished task pays its coins. */
  public synchronized void progress(User u, int type, int steps) {
    for (Task t : tasksOf(u)) {
      if (t.type != type || !"ACTIVE".equals(t.status)) continue;
      t.progress = Math.min(t.target, t.progress + steps);
      if (t.progress >= t.target) {
        t.status = "COMPLETED";
        credit(u, t.coinPrize, "Task: " + t.name);
        u.xp += 20;
        notify(u.id, null, "TASK_COMPLETED", "TASK", "You completed \"" + t.name + "\" and earned " + t.coinPrize + " coins");
      }
    }
  }

  // ------------------------------------------------------------------ storage
  /** The storage key of an upload whose file name carries this public id, or null. */
  String storedKey(String publicId) {
    if (!nz(publicId)) return null;
    for (String k : storage.keySet()) {
      String f = k.substring(k.lastIndexOf('/') + 1);
      int dot = f.lastIndexOf('.');
      if ((dot < 0 ? f : f.substring(0, dot)).equals(publicId) || k.equals(publicId)) return k;
    }
    return null;
  }
  String storageUrl(String key) { return base + "storage/" + key; }
  public synchronized String putFile(String key, byte[] data, String type) { storage.put(key, new Blob(data, type)); return storageUrl(key); }

  static byte[] png(int seed, String label) {
    try {
      BufferedImage img = new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      Color a = Color.getHSBColor((seed * 0.13f) % 1f, 0.6f, 0.9f), b = Color.getHSBColor((seed * 0.13f + 0.3f) % 1f, 0.7f, 0.5f);
      g.setPaint(new GradientPaint(0, 0, a, 480, 480, b)); g.fillRect(0, 0, 480, 480);
      g.setColor(Color.WHITE); g.fillOval(140 + seed % 5 * 20, 140, 200, 200);
      g.setColor(Color.DARK_GRAY); g.drawString(label, 20, 460);
      g.dispose();
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      ImageIO.write(img, "png", bo);
      return bo.toByteArray();
    } catch (Exception e) { throw new IllegalStateException(e); }
  }

  // ------------------------------------------------------------------ building blocks tests use
  public synchronized Poi addPoi(String name, String city, String country, double lat, double lon) {
    Poi p = new Poi(); p.id = id(); p.name = name; p.city = city; p.country = country; p.lat = lat; p.lon = lon; p.placeId = "place" + p.id;
    p.types.add("point_of_interest"); pois.put(p.id, p); return p;
  }
  /** A photo shot by u at poi (or at lat/lon when poi is null), with a generated picture served from storage. */
  public synchronized Share addShare(User u, Poi poi, String title, String category, String... tags) {
    Share s = new Share(); s.id = id(); s.userId = u.id; s.title = title; s.description = title; s.category = category; s.hash = rndToken(6);
    s.tags.addAll(Arrays.asList(tags));
    if (poi != null) { s.poiId = poi.id; s.lat = poi.lat + (rnd.nextDouble() - 0.5) / 500; s.lon = poi.lon + (rnd.nextDouble() - 0.5) / 500; logLocation(u, poi, "SHOT"); }
    Media m = new Media(); m.id = id(); m.awsId = "seed" + s.id; m.lat = s.lat; m.lon = s.lon; m.time = s.created;
    m.url = putFile("images/" + m.awsId + ".png", png((int) s.id, title), "image/png");
    s.media.add(m); shares.put(s.id, s); u.xp += 10;
    return s;
  }
  public synchronized Challenge addChallenge(String name, String status, double prize, double joinPrize) {
    Challenge c = new Challenge(); c.id = id(); c.templateId = (int) c.id; c.name = name; c.status = status; c.prize = prize; c.joinPrize = joinPrize;
    c.description = "Shoot " + name.toLowerCase(); c.rules = "One shot per entry, taken with the app camera, at most 3 entries per person.";
    challenges.put(c.id, c); return c;
  }
  public synchronized Donation addDonation(User owner, String name, String description) {
    Donation d = new Donation(); d.id = id(); d.ownerId = owner.id; d.name = name; d.description = description; donations.put(d.id, d); return d;
  }
  public synchronized Item addItem(String name, String key, double price, double amount, Double lat, Double lon) {
    Item i = new Item(); i.id = (int) id(); i.name = name; i.key = key; i.price = price; i.amount = amount; i.lat = lat; i.lon = lon;
    i.type = lat == null ? "ONLINE" : "SHOP"; i.description = name; items.put((long) i.id, i); return i;
  }
  public synchronized Friendship makeFriends(User a, User b) {
    Friendship f = friendship(a.id, b.id);
    if (f == null) { f = new Friendship(); f.id = id(); f.requester = a.id; f.addressee = b.id; friendships.put(f.id, f); }
    f.status = "FRIEND"; return f;
  }
  void logLocation(User u, Poi p, String source) { LocLog l = new LocLog(); l.id = id(); l.userId = u.id; l.poiId = p.id; l.source = source; locLogs.add(l); }
  Poi nearestPoi(double lat, double lon, double maxKm) {
    Poi best = null; double bd = maxKm;
    for (Poi p : pois.values()) { double d = km(lat, lon, p.lat, p.lon); if (d <= bd) { bd = d; best = p; } }
    return best;
  }

  /** Ends a challenge: it stops taking shots, its entries are ranked by wows then likes, and the best one wins the prize. */
  public synchronized void completeChallenge(Challenge c) {
    c.status = "COMPLETED"; c.end = System.currentTimeMillis();
    List<Share> ranked = challengeShots(c, true);
    for (int i = 0; i < ranked.size(); i++) ranked.get(i).rank = i + 1;
    if (!ranked.isEmpty() && c.prize > 0) {
      Share w = ranked.get(0); w.prize = c.prize;
      credit(users.get(w.userId), c.prize, "Challenge prize: " + c.name);
      Notif n = notify(w.userId, null, "CHALLENGE_ENTERED", "CHALLENGE", "Your shot won \"" + c.name + "\": " + (int) c.prize + " coins");
      if (n != null) { n.challengeId = c.id; n.shareId = w.id; }
    }
  }
  List<Share> challengeShots(Challenge c, boolean ranked) {
    Comparator<Share> cmp = ranked ? Comparator.<Share>comparingInt(s -> -s.wows.size()).thenComparingInt(s -> -s.score()).thenComparingLong(s -> s.created)
        : Comparator.<Share>comparingLong(s -> -s.created);
    return shares.values().stream().filter(s -> Long.valueOf(c.id).equals(s.challengeId)).sorted(cmp).collect(Collectors.toList());
  }

  /** Lets a join waiting in review (IN_REVIEW step) go on; the app continues when it sends the phone number again. */
  public synchronized void approveJoin(String phone) { joins.values().stream().filter(j -> j.phone.equals(phone)).forEach(j -> j.approved = true); }

  // ------------------------------------------------------------------ verdicts
  static final Set<String> VERDICT_FREE = new HashSet<>(Arrays.asList("/api/v1/auth/devicetoken", "/api/v1/auth/profile", "/api/v1/checkpoint/",
      "/api/v1/checkpoint/photo", "/api/v1/auth/gcs", "/api/v1/auth/sts", "/api/v1/auth/eventlog", "/api/v1/auth/username", "/api/v1/auth/checkusername"));
  /** A signed-in user with a verdict gets it as the answer to every call but those that let them resolve it. */
  void checkVerdict(Backend.Req r, String path) {
    User u = r.user;
    if (u == null || u.verdict == null || path.startsWith("/api/v1/mobile/") || path.startsWith("/api/v1/localization/") || VERDICT_FREE.contains(path)) return;
    if ("PROFILE_INFORMATION_MISSING".equals(u.verdict) && u.profileCompleted()) { u.verdict = null; return; }
    String msg;
    switch (u.verdict) {
      case "BLOCKED": msg = "Your account is blocked"; break;
      case "ADMIN_BLOCKED": msg = "Your account was blocked by an administrator"; break;
      case "PROFILE_INFORMATION_MISSING": msg = "Please complete your profile first"; break;
      case "PHOTO_CHECKPOINT": msg = "Take a selfie holding the code " + checkpointCode(u); break;
      default: msg = "Please verify your account";
    }
    String redirect = u.verdict.endsWith("_CHECKPOINT") && !"PHOTO_CHECKPOINT".equals(u.verdict) ? base + "checkpoint/" + u.id : null;
    throw new Backend.ApiError(403, u.verdict, msg, redirect);
  }
  String checkpointCode(User u) { if (u.checkpointCode == null) u.checkpointCode = code(4); return u.checkpointCode; }

  // ------------------------------------------------------------------ JSON views
  JsonObject userJ(User u, User viewer) {
    if (u == null) return null;
    Friendship f = viewer == null ? null : friendship(u.id, viewer.id);
    return o("userid", u.id, "username", u.username, "firstname", u.firstName, "lastname", u.lastName, "fullName", u.fullName(),
        "email", u.email, "about", u.about, "gender", u.gender, "birthdayStr", u.birthday, "xp", String.valueOf(u.xp),
        "nextLevelXp", String.valueOf(u.rank() * 100), "percentToNextLevel", u.xp % 100, "rank", u.rank(),
        "photourl", u.photoUrl, "photoFullUrl", u.photoUrl, "photoAwsId", u.photoAwsId, "isMe", viewer != null && viewer.id == u.id,
        "profileCompleted", u.profileCompleted(), "hasPin", u.pin != null, "isNewbee", u.xp < 100, "shotMod", u.shotMod, "role", u.role,
        "registerdate", date(u.registered), "device", "ANDROID", "inviteId", u.inviteId,
        "friendStatus", f == null ? o("status", "NONE", "requester", false) : o("status", f.status, "requester", viewer.id == f.requester),
        "phone", viewer != null && viewer.id == u.id ? u.phone : null,
        "inviteText", viewer != null && viewer.id == u.id ? u.inviteText : null, "inviteUrl", base + "invite/" + u.inviteId,
        "totalCoin", viewer != null && viewer.id == u.id ? u.coins : null, "wow", viewer != null && viewer.id == u.id ? u.wow : null,
        "pendingCoin", viewer != null && viewer.id == u.id ? u.pendingCoin : null, "referraluserid", u.referrerId);
  }
  /** The signed-in user's own profile, with coins and phone. */
  public JsonObject meJ(User u) { return userJ(u, u); }

  JsonObject summaryJ(User u, User viewer) {
    List<Share> own = shares.values().stream().filter(s -> s.userId == u.id && canSee(s, viewer)).collect(Collectors.toList());
    long wows = shares.values().stream().filter(s -> s.wows.containsKey(u.id)).count(); // the Wows tab: shots u wowed
    long fans = users.values().stream().filter(x -> x.fanScores.getOrDefault(u.id, 0) > 0).count();
    double[] box = bounds(own);
    JsonObject user = userJ(u, viewer);
    if (viewer != null && viewer.id == u.id) user.remove("friendStatus"); // no friendship with oneself: the own profile offers no message
    else if (viewer != null) user.addProperty("interest", viewer.fanScores.getOrDefault(u.id, 0)); // the hearts the viewer gave
    return o("user", user, "followCount", sc(follows.values().stream().filter(f -> f.userId == u.id && "FOLLOWING".equals(f.status)).count()),
        "wowCount", sc(wows), "shareCount", sc(own.size()), "friendCount", sc(friendIds(u.id).size()), "fanCount", sc(fans),
        "geoBound", box == null ? null : o("topLeft", geo(box[0], box[1]), "bottomRight", geo(box[2], box[3])),
        "percentToNextLevel", u.xp % 100, "currentLevel", u.rank(), "invitationUrl", base + "invite/" + u.inviteId,
        "reportedUser", viewer != null && viewer.shotMod && reports.stream().anyMatch(r -> r.open && Long.valueOf(u.id).equals(r.userId)), "rankTitle", "Level " + u.rank(),
        "cityCountry", locLogs.stream().filter(l -> l.userId == u.id).reduce((a, b) -> b).map(l -> pois.get(l.poiId)).map(p -> p.city + ", " + p.country).orElse(null),
        "isMuted", viewer != null && viewer.muted.contains(u.id), "muted", viewer != null && viewer.muted.contains(u.id),
        "blocked", viewer != null && viewer.blocked.contains(u.id), "online", false, "giftable", viewer != null && viewer.id != u.id && !blockedEither(u.id, viewer.id));
  }
  /** {top, left, bottom, right} of the shares' locations, or null. */
  static double[] bounds(List<Share> list) {
    double[] b = null;
    for (Share s : list) {
      if (s.lat == 0 && s.lon == 0) continue;
      if (b == null) b = new double[]{s.lat, s.lon, s.lat, s.lon};
      b[0] = Math.max(b[0], s.lat); b[1] = Math.min(b[1], s.lon); b[2] = Math.min(b[2], s.lat); b[3] = Math.max(b[3], s.lon);
    }
    return b;
  }

  JsonObject mediaJ(Media m) {
    boolean video = "VIDEO_SHOT".equals(m.type);
    return o("shareMediaId", m.id, "type", m.type, "url", m.url, "thumbnailUrl", m.url, "timelineUrl", m.url,
        "fullVideoUrl", video ? m.url : null, "timelineVideoUrl", video ? m.url : null, "width", m.width, "height", m.height,
        "originalWidth", m.width, "originalHeight", m.height, "awsId", m.awsId, "publicId", m.awsId, "publicUrl", m.url,
        "location", geo(m.lat, m.lon), "mediadate", date(m.time), "isPending", false);
  }

  JsonObject shareJ(Share s, User viewer) {
    User owner = users.get(s.userId);
    Poi p = s.poiId == null ? null : pois.get(s.poiId);
    Challenge c = s.challengeId == null ? null : challenges.get(s.challengeId);
    Donation d = s.donationId == null ? null : donations.get(s.donationId);
    boolean own = viewer != null && viewer.id == s.userId, wowed = viewer != null && s.wows.containsKey(viewer.id);
    long ccount = comments.values().stream().filter(x -> x.shareId == s.id).count();
    JsonObject counts = o("LIKE", sc(s.count("LIKE")), "DISLIKE", sc(s.count("DISLIKE")), "WOW", sc(s.wows.size()), "COMMENTS", sc(ccount));
    JsonArray media = new JsonArray(); for (Media m : s.media) media.add(mediaJ(m));
    JsonArray codes = new JsonArray();
    for (JsonObject n : Routes.shotCodes()) if (s.tags.contains(Backend.str(n, "codekey"))) codes.add(n);
    return o("id", s.id, "shareid", s.id, "user", userJ(owner, viewer), "title", s.title, "description", s.description, "tags", s.tags,
        "shotCodes", codes, "privacy", s.privacy, "shotType", s.category, "prettyTime", pretty(s.created), "url", base + "s/" + s.hash,
        "poiSummary", p == null ? null : o("poiid", p.id, "prettyName", p.name),
        "titleLocation", p == null ? null : o("placeid", p.placeId, "poiid", p.id, "prettyName", p.name),
        "location", geo(s.lat, s.lon), "isOwned", own, "interactioncounts", counts,
        "interaction", viewer == null ? "NONE" : s.votes.getOrDefault(viewer.id, "NONE"), "commentCount", ccount,
        "wow", wowed ? "WOW" : "NONE", "wowable", !own && !wowed && "PUBLIC".equals(s.privacy) && (c == null || !"CANCELLED".equals(c.status)),
        "wowSc", wowPrice, "wowUnit", wowPrice, "wowMade", (double) s.wows.size(), "wowMadeSC", s.wowCoins,
        "mediaList", media, "media", s.media.isEmpty() ? null : mediaJ(s.media.get(0)),
        "challengeId", s.challengeId, "challenge", c == null ? null : challengeJ(c, viewer, false),
        "donationId", s.donationId, "donation", d == null ? null : donationJ(d),
        "comments", comments.values().stream().filter(x -> x.shareId == s.id && x.parentId == null).sorted(Comparator.comparingLong((Comment x) -> -x.id)).limit(2)
            .map(x -> commentJ(x, viewer)).collect(JsonArray::new, JsonArray::add, JsonArray::addAll),
        "bodyComment", nz(s.description) ? o("user", userJ(owner, viewer), "text", s.description, "prettyTime", pretty(s.created)) : null,
        "rank", s.rank, "prize", s.prize, "LIKESCORE", s.score(), "favorite", "NONE", "isTask", false, "isPending", false,
        "expired", s.lifetimeDays > 0 && System.currentTimeMillis() > s.created + s.lifetimeDays * 86400000L);
  }
  JsonArray sharesJ(List<Share> list, User viewer) { JsonArray a = new JsonArray(); for (Share s : list) a.add(shareJ(s, viewer)); return a; }

  JsonObject commentJ(Comment c, User viewer) {
    long replies = comments.values().stream().filter(x -> Long.valueOf(c.id).equals(x.parentId)).count();
    Share s = shares.get(c.shareId);
    boolean own = viewer != null && viewer.id == c.userId;
    return o("commentid", c.id, "parentId", c.parentId, "replyCount", replies, "user", userJ(users.get(c.userId), viewer), "text", c.text,
        "date", date(c.created), "prettyTime", pretty(c.created), "likeCount", sc(c.likes.size()),
        "location", c.lat == null ? null : geo(c.lat, c.lon), "isOwned", own, "isLiked", viewer != null && c.likes.contains(viewer.id),
        "canDelete", own || viewer != null && s != null && s.userId == viewer.id, "remainingCount", 0, "hasNext", false);
  }

  JsonObject poiJ(Poi p, User viewer) {
    Follow f = viewer == null ? null : follows.values().stream().filter(x -> x.userId == viewer.id && x.poiId == p.id).findFirst().orElse(null);
    long followers = follows.values().stream().filter(x -> x.poiId == p.id && "FOLLOWING".equals(x.status)).count();
    long people = locLogs.stream().filter(l -> l.poiId == p.id).map(l -> l.userId).distinct().count();
    List<Share> recent = shares.values().stream().filter(s -> Long.valueOf(p.id).equals(s.poiId) && canSee(s, viewer))
        .sorted(Comparator.comparingLong(s -> -s.created)).collect(Collectors.toList());
    JsonArray media = new JsonArray(); recent.stream().limit(4).forEach(s -> s.media.forEach(m -> media.add(mediaJ(m))));
    return o("poiid", p.id, "poiName", p.name, "formattedName", p.name + ", " + p.city, "placeid", p.placeId, "poiCoordinate", geo(p.lat, p.lon),
        "geoLocation", o("lat", p.lat, "lon", p.lon, "poiName", p.name, "placeid", p.placeId, "city", p.city, "country", p.country),
        "geometry", o("type", "CIRCLE", "circle", o("center", geo(p.lat, p.lon), "radiusInMeter", 150)),
        "verified", p.verified, "types", p.types, "followid", f == null ? -1L : f.id, "followCount", followers,
        "followStatus", f == null ? "NONE" : f.status, "followerCount", sc(followers), "peopleCount", sc(people), "recentCount", sc(recent.size()),
        "user", p.ownerId == null ? null : userJ(users.get(p.ownerId), viewer), "mediaList", media, "zoomLevel", 16.0);
  }
  /** A user's follow of a place (the app's model2.Follow / PoiFollow). */
  JsonObject followJ(Follow f, User viewer) {
    return o("followid", f.id, "poi", poiJ(pois.get(f.poiId), viewer), "label", f.label, "followdate", date(f.created), "privacy", f.privacy,
        "followStatus", f.status, "prettyTime", pretty(f.created));
  }

  JsonObject challengeJ(Challenge c, User viewer, boolean withShots) {
    List<Share> list = challengeShots(c, true).stream().filter(s -> canSee(s, viewer)).collect(Collectors.toList());
    JsonObject node = Routes.shotCodes().stream().filter(n -> c.shotCode.equals(Backend.str(n, "codekey"))).findFirst().orElse(null);
    return o("challengeid", c.id, "name", c.name, "description", c.description, "rules", c.rules, "status", c.status, "prize", c.prize,
        "joinPrize", c.joinPrize, "maxJoin", c.maxJoin, "endTime", date(c.end), "templateId", c.templateId, "shotCode", node,
        "shotCount", (long) list.size(), "shotType", c.category,
        "shots", withShots ? sharesJ(list.subList(0, Math.min(3, list.size())), viewer) : null);
  }

  JsonObject donationJ(Donation d) {
    List<Share> list = shares.values().stream().filter(s -> Long.valueOf(d.id).equals(s.donationId)).collect(Collectors.toList());
    return o("donationid", d.id, "name", d.name, "description", d.description, "userId", d.ownerId,
        "totalCoin", sc(Math.round(list.stream().mapToDouble(s -> s.wowCoins).sum())), "totalShotCount", sc(list.size()),
        "totalWow", sc(list.stream().mapToLong(s -> s.wows.size()).sum()));
  }

  JsonObject taskJ(Task t) {
    JsonObject button = o("id", "TASK_" + t.id, "type", t.action, "text", "Go", "name", t.name);
    return o("idtask", t.id, "idtasktype", t.type, "prettyName", t.name, "description", t.description, "progress", t.progress, "target", t.target,
        "coinPrize", t.coinPrize, "taskStatus", "ACTIVE".equals(t.status) ? null : t.status, "viewType", t.target > 1 ? "PROGRESS" : "CHECKBOX",
        "startTime", date(t.created), "endTime", t.end == null ? null : date(t.end), "levelTask", false,
        "action", o("id", "TASK_" + t.id, "type", "WINDOW", "name", t.name, "description", t.description, "text", t.name, "button", button));
  }

  JsonObject msgJ(Msg m, User viewer) {
    return o("messageid", m.id, "message", m.text, "messageDate", date(m.time), "prettyTime", pretty(m.time),
        "sender", viewer != null && m.senderId == viewer.id, "status", m.read ? "READ" : "UNREAD");
  }
  List<Msg> msgsOf(Chat c, User viewer) {
    return messages.values().stream().filter(m -> m.chatId == c.id && !m.deletedFor.contains(viewer.id)).sorted(Comparator.comparingLong(m -> -m.id)).collect(Collectors.toList());
  }
  JsonObject chatJ(Chat c, User viewer) {
    long other = c.a == viewer.id ? c.b : c.a;
    List<Msg> list = msgsOf(c, viewer);
    long unread = list.stream().filter(m -> !m.read && m.senderId != viewer.id).count();
    return o("chatid", c.id, "user", userJ(users.get(other), viewer), "lastMessage", list.isEmpty() ? null : msgJ(list.get(0), viewer),
        "unreadCount", (int) unread, "share", c.shareId == null || !shares.containsKey(c.shareId) ? null : shareJ(shares.get(c.shareId), viewer),
        "firstdm", "REQUEST".equals(c.state) && c.startedBy != viewer.id && !list.isEmpty());
  }

  JsonObject notifJ(Notif n, User viewer) {
    JsonArray us = new JsonArray(); for (Long id : n.users) if (users.containsKey(id)) us.add(userJ(users.get(id), viewer));
    JsonArray buttons = new JsonArray();
    if (n.clicked == null) for (String b : n.buttons) buttons.add(o("id", b, "type", "NOTIFICATION_BUTTON_CLICKED", "text", b.charAt(0) + b.substring(1).toLowerCase(), "name", b));
    Friendship f = n.friendshipId == null ? null : friendships.get(n.friendshipId);
    Follow fo = n.followId == null ? null : follows.get(n.followId);
    Challenge c = n.challengeId == null ? null : challenges.get(n.challengeId);
    Share s = n.shareId == null ? null : shares.get(n.shareId);
    return o("notificationid", n.id, "notificationDate", date(n.time), "message", n.message, "read", n.read, "type", n.type, "group", n.group,
        "users", us, "buttons", buttons, "localArgs", new JsonArray(), "poiid", n.poiId,
        "share", s == null || !canSee(s, viewer) ? null : shareJ(s, viewer),
        "shares", s == null || !canSee(s, viewer) ? null : sharesJ(Arrays.asList(s), viewer),
        "values", c == null ? null : o("challenge_id", c.id, "text", c.name),
        "friendship", f == null ? null : o("friendid", f.id, "friendStatus", f.status,
            "requester", f.requester == viewer.id, "requestDate", date(f.created), "user", userJ(users.get(f.requester == viewer.id ? f.addressee : f.requester), viewer), "read", n.read),
        "follow", fo == null ? null : followJ(fo, viewer));
  }

  JsonObject friendJ(Friendship f, User viewer) {
    User other = users.get(f.requester == viewer.id ? f.addressee : f.requester);
    return o("friendid", f.id, "user", userJ(other, viewer), "friendStatus", f.status, "requester", f.requester == viewer.id,
        "totalCoin", other.coins, "wow", shares.values().stream().filter(s -> s.userId == other.id).mapToLong(s -> s.wows.size()).sum(),
        "interest", (long) viewer.fanScores.getOrDefault(other.id, 0), "friendTags", new JsonArray(), "isChecked", false);
  }

  JsonObject itemJ(Item i, User viewer, Double lat, Double lon) {
    String dist = i.lat == null || lat == null ? null : String.format(java.util.Locale.US, "%.1f km", km(lat, lon, i.lat, i.lon));
    return o("idmarketitem", i.id, "idmarket", i.marketId, "isAvailable", i.available, "name", i.name, "price", i.price, "amount", i.amount,
        "amountStr", ("WOW".equals(i.key) ? (int) i.amount + " WOW" : new java.text.DecimalFormat("0.00######", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(i.amount) + " " + i.currency),
        "status", i.available ? "ACTIVE" : "INACTIVE", "marketkey", i.key, "marketType", i.type, "description", i.description, "nameKey", i.name,
        "successPrettyText", "Your order for " + i.name + " is confirmed", "lat", i.lat, "lon", i.lon, "address", i.address, "distance", dist,
        "details", new JsonArray(), "publicUrl", base + "market/" + i.id, "url", base + "market/" + i.id, "rate", i.rate, "reviewcount", i.reviews);
  }

  // ------------------------------------------------------------------ demo data
  /** A small world for the start and the tests: people, places, shots, a friendship, challenges, a donation, promotions, shop items. */
  public synchronized void seed() {
    User ana = addUser("+15550000001", "ana", "Ana", "Lima"), ben = addUser("+15550000002", "ben", "Ben", "Okafor"),
        cem = addUser("+15550000003", "cem", "Cem", "Yilmaz"), mod = addUser("+15550000009", "moderator", "Mo", "Derator");
    for (User u : new User[]{ana, ben, cem, mod}) { u.pin = "1234"; u.password = "secret12"; u.email = u.username + "@example.org"; u.birthday = "1990-04-23"; }
    mod.shotMod = true; mod.role = "SHOT_MOD";
    Poi tower = addPoi("Eiffel Tower", "Paris", "France", 48.8584, 2.2945), louvre = addPoi("Louvre Museum", "Paris", "France", 48.8606, 2.3376),
        dame = addPoi("Notre-Dame", "Paris", "France", 48.8530, 2.3499), mont = addPoi("Montmartre", "Paris", "France", 48.8867, 2.3431);
    Challenge sunset = addChallenge("Sunsets", "OPEN", 50, 1), bridges = addChallenge("Bridges", "COMPLETED", 30, 1);
    addChallenge("Night lights", "CLOSED_FOR_NEW_SHOTS", 20, 1);
    Donation trees = addDonation(cem, "Plant trees", "Every wow on these shots helps plant trees");
    String[][] shots = {{"Morning at the tower", "Earthpix"}, {"Glass pyramid", "Earthpix"}, {"Selfie by the river", "Selfie"}, {"Street painters", "Lifeshot"},
        {"Sunset over the roofs", "Earthpix"}, {"Gargoyles up close", "Earthpix"}, {"Cafe life", "Lifeshot"}, {"Golden hour", "Earthpix"},
        {"Bridge at dusk", "Earthpix"}, {"Planting day", "Earthpix"}, {"Walking tour vlog", "VLog"}, {"Hill steps", "Earthpix"}};
    User[] by = {ana, ben, ana, cem, ben, cem, ana, ben, cem, cem, ana, ben};
    Poi[] at = {tower, louvre, tower, mont, mont, dame, louvre, tower, dame, mont, louvre, mont};
    List<Share> made = new ArrayList<>();
    for (int i = 0; i < shots.length; i++) {
      String code = shots[i][1];
      Share s = addShare(by[i], at[i], shots[i][0], "Earthpix".equals(code) ? "EARTHSHOT" : code.toUpperCase(), code, "Directions");
      s.description = s.title + " #paris";
      s.tags.add("paris");
      s.created = System.currentTimeMillis() - (shots.length - i) * 3600_000L;
      made.add(s);
    }
    made.get(4).challengeId = sunset.id; made.get(7).challengeId = sunset.id; made.get(8).challengeId = bridges.id; made.get(9).donationId = trees.id;
    makeFriends(ana, ben);
    made.get(1).votes.put(ana.id, "LIKE"); made.get(1).votes.put(cem.id, "LIKE"); made.get(0).votes.put(ben.id, "LIKE"); made.get(5).votes.put(ana.id, "DISLIKE");
    made.get(4).wows.put(ana.id, id()); made.get(4).wowCoins += wowPrice; made.get(8).wows.put(ana.id, id()); made.get(8).wowCoins += wowPrice;
    made.get(4).wowTimes.put(ana.id, made.get(4).created + 600_000L); made.get(8).wowTimes.put(ana.id, made.get(8).created + 1200_000L);
    Comment c = new Comment(); c.id = id(); c.shareId = made.get(0).id; c.userId = ben.id; c.text = "What a view! #paris"; comments.put(c.id, c);
    completeChallenge(bridges);
    Follow f = new Follow(); f.id = id(); f.userId = ana.id; f.poiId = mont.id; follows.put(f.id, f);
    promos.add(o("id", 1, "promoText", "Join the Sunsets challenge", "status", "ACTIVE", "visibleMediaDetail", true,
        "action", o("type", "ACTIVE_CHALLENGES", "name", "Challenges", "text", "Join"),
        "media", o("url", putFile("promo/1.png", png(7, "promo"), "image/png"), "type", "PHOTO_SHOT", "width", 480, "height", 480)));
    addItem("100 WOW", "WOW", 50, 100, null, null);
    Item cafe = addItem("Coffee at Cafe Lumiere", "OTHER", 20, 1, 48.8610, 2.3380); cafe.address = "12 Rue de Rivoli, Paris"; cafe.rate = 4.5; cafe.reviews = 12;
    addItem("5 EUR PayPal", "PAYPAL", 120, 5, null, null).currency = "EUR";
    addItem("Ethereum 0.002", "ETH", 150, 0.002, null, null).currency = "ETH";
    localization.put("app_welcome", "Welcome");
  }
}
