package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The stand-in server's state (in memory, seeded from stubs/server/seed.json) and the handlers of
 * the HTTP calls the app makes (notes/api.md section 2). Live rooms and PK are in {@link Live}.
 * Every handler runs under this object's lock.
 */
public class Store {
    /** Minimum time between two SMS codes for one number. */
    public static long smsIntervalMs = 30_000;

    /** A record: a JSON object with string values (numbers kept as strings, as the app reads them). */
    public static class Rec extends LinkedHashMap<String, Object> {
        public String s(String k) {
            Object v = get(k);
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
            return v == null || "null".equals(v.toString()) ? null : v.toString();
        }

        double d(String k) {
            try {
                String v = s(k);
                return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        Rec with(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }

        Rec pick(String... keys) {
            Rec r = new Rec();
            for (String k : keys) r.put(k, s(k));
            return r;
        }

        @SuppressWarnings("unchecked")
        <T> List<T> list(String k) {
            Object v = get(k);
            if (v == null) put(k, v = new ArrayList<T>());
            return (List<T>) v;
        }
    }

    static final class Err extends RuntimeException {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Rec rec(Object... kv) {
        return new Rec().with(kv);
    }

    static Err err(String msg) {
        return new Err(2, msg);
    }

    static String num(double v) {
        if (v == Math.rint(v)) return String.valueOf((long) v);
        return new java.math.BigDecimal(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static String now() {
        return fmt(System.currentTimeMillis());
    }

    /** The texts the app shows for the ledger's kinds and currencies. */
    static final Rec TEXTS = rec("withdraw", "提现", "team", "团队收益", "agent", "代理收益", "recharge", "充值", "order", "订单收入",
            "gift", "礼物收益", "giftOut", "赠送礼物", "qrPay", "扫码付款", "qrIncome", "扫码收款",
            "diamond", "钻石", "integral", "积分", "vMoney", "V点");

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    public final String base;
    final JsonObject seed;
    public final Live live;
    final Random random = new Random();
    private long seq = 100000;

    public final Map<String, Rec> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    /** mobile -> {code, at (ms)}. */
    public final Map<String, Rec> sms = new HashMap<>();
    /** follower id -> ids followed, in order. */
    public final Map<String, Set<String>> follows = new HashMap<>();
    /** visited id -> visitor id -> last visit (ms), oldest first. */
    public final Map<String, LinkedHashMap<String, Long>> visitors = new HashMap<>();
    public final Map<String, Set<String>> blacklist = new HashMap<>();
    public final List<Rec> reports = new ArrayList<>();
    public final Map<String, Rec> videos = new LinkedHashMap<>();
    /** user id -> liked video ids, in order. */
    public final Map<String, Set<String>> videoLikes = new HashMap<>();
    public final Map<String, Rec> comments = new LinkedHashMap<>();
    public final Map<String, Set<String>> commentLikes = new HashMap<>();
    public final List<Rec> systemMessages = new ArrayList<>();
    /** Private chat lines {from, to, text, createTime, read}, written by the chat H5 page. */
    public final List<Rec> chats = new ArrayList<>();
    public final Map<String, Rec> goods = new LinkedHashMap<>();
    public final Map<String, Set<String>> footprints = new HashMap<>();
    public final Map<String, Rec> offlineStores = new LinkedHashMap<>();
    public final Map<String, Rec> shops = new LinkedHashMap<>();
    public final Map<String, Rec> withdrawAccounts = new LinkedHashMap<>();
    public final List<Rec> withdrawals = new ArrayList<>();
    /** Recharge and pay orders; none is ever paid (no gateway). */
    public final List<Rec> orders = new ArrayList<>();
    /** Balance changes {userId, cur (diamond|integral|vMoney), amount, kind, fromUserId, time (ms)}. */
    public final List<Rec> ledger = new ArrayList<>();
    /** Uploaded and seeded files by URL path ("/files/img/100001.jpg"). */
    public final Map<String, byte[]> files = new HashMap<>();

    Store(String base, String seedJson) {
        this.base = base;
        seed = JsonParser.parseString(seedJson.replace("{base}", base)).getAsJsonObject();
        live = new Live(this);
        for (Rec u : seedList("users")) {
            u.put("password", hash(u.s("password")));
            users.put(u.s("id"), u);
        }
        for (Rec v : seedList("videos")) videos.put(v.s("videoId"), v);
        for (Rec g : seedList("goods")) goods.put(g.s("id"), g);
        for (Rec s : seedList("offlineStores")) {
            for (String k : new String[]{"images", "videos"}) {
                if (s.get(k) != null) s.put(k, gson.fromJson(gson.toJsonTree(s.get(k)), new TypeToken<List<Rec>>() { }.getType()));
            }
            offlineStores.put(s.s("offlineStoreId"), s);
        }
        for (Rec f : seedList("follows")) following(f.s("userId")).add(f.s("likeUserId"));
    }

    List<Rec> seedList(String key) {
        JsonElement e = seed.get(key);
        if (e == null) return new ArrayList<>();
        return gson.fromJson(e, new TypeToken<List<Rec>>() { }.getType());
    }

    Rec seedRec(String key) {
        return gson.fromJson(seed.get(key), Rec.class);
    }

    String id() {
        return String.valueOf(++seq);
    }

    static String hash(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String lastSmsCode(String mobile) {
        Rec r = sms.get(mobile);
        return r == null ? null : r.s("code");
    }

    String saveFile(String dir, String filename, byte[] data) {
        String ext = filename != null && filename.lastIndexOf('.') > 0 ? filename.substring(filename.lastIndexOf('.')) : "";
        String path = "/files/" + dir + "/" + id() + ext;
        files.put(path, data);
        return base + path.substring(1);
    }

    Rec userByToken(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    String login(Rec u) {
        for (Map.Entry<String, String> e : sessions.entrySet()) if (e.getValue().equals(u.s("id"))) return e.getKey();
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, u.s("id"));
        return token;
    }

    Rec byMobile(String mobile) {
        for (Rec u : users.values()) if (mobile != null && mobile.equals(u.s("mobile"))) return u;
        return null;
    }

    void checkCode(String mobile, String code) {
        Rec r = sms.get(mobile);
        if (r == null || code == null || !code.equals(r.s("code")) || r.d("used") > 0 || System.currentTimeMillis() - r.d("at") > 600_000) {
            throw err("验证码错误");
        }
        r.put("used", "1");
    }

    Set<String> following(String id) {
        Set<String> s = follows.get(id);
        if (s == null) follows.put(id, s = new LinkedHashSet<>());
        return s;
    }

    List<String> fans(String id) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) if (e.getValue().contains(id)) l.add(e.getKey());
        return l;
    }

    boolean mutual(String a, String b) {
        return following(a).contains(b) && following(b).contains(a);
    }

    static <T> Set<T> of(Map<String, Set<T>> m, String k) {
        Set<T> s = m.get(k);
        if (s == null) m.put(k, s = new LinkedHashSet<>());
        return s;
    }

    static String mid(Rec me) {
        return me == null ? null : me.s("id");
    }

    static void inc(Rec r, String k, double by) {
        r.put(k, num(r.d(k) + by));
    }

    static <T> List<T> page(List<T> l, Rec p) {
        int page = Math.max(1, (int) p.d("page"));
        int size = p.d("size") > 0 ? (int) p.d("size") : 20;
        int from = Math.min(l.size(), (page - 1) * size);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static String distance(Rec p, Rec r) {
        double la = p.d("lat"), ln = p.d("lng"), lb = r.d("lat"), lnb = r.d("lng");
        if (la == 0 && ln == 0 || lb == 0 && lnb == 0) return null;
        double km = km(la, ln, lb, lnb);
        return km < 1 ? Math.round(km * 1000) + "m" : num(Math.round(km * 10) / 10.0) + "km";
    }

    static double km(double la, double ln, double lb, double lnb) {
        double dLa = Math.toRadians(lb - la), dLn = Math.toRadians(lnb - ln);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(lb)) * Math.sin(dLn / 2) * Math.sin(dLn / 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    void message(String userId, String tab, String type, String title, String content, String extData) {
        String t = now();
        systemMessages.add(0, rec("id", id(), "userId", userId, "tab", tab, "type", type, "title", title, "content", content,
                "extData", extData, "status", "0", "createTime", t, "updateTime", t, "version", "0"));
    }

    void book(String userId, String cur, double amount, String kind, String fromUserId) {
        ledger.add(rec("id", id(), "userId", userId, "cur", cur, "amount", amount, "kind", kind, "fromUserId", fromUserId,
                "time", (double) System.currentTimeMillis()));
    }

    /** Spends from a balance (cur = diamond|integral|vMoney); the withdrawable part never exceeds the balance. */
    boolean spend(Rec u, String cur, double amount) {
        if (u.d(cur) < amount) return false;
        inc(u, cur, -amount);
        String w = "get" + Character.toUpperCase(cur.charAt(0)) + cur.substring(1);
        if (u.d(w) > u.d(cur)) u.put(w, num(u.d(cur)));
        return true;
    }

    void earn(Rec u, String cur, double amount) {
        inc(u, cur, amount);
        inc(u, "get" + Character.toUpperCase(cur.charAt(0)) + cur.substring(1), amount);
    }

    // ---------------------------------------------------------------- beans

    Rec userInfo(Rec u, Rec me) {
        String id = u.s("id");
        Rec r = u.pick("id", "name", "headUrl", "sex", "city", "introduction", "inviteCode", "userGrade", "vip", "level", "mobile",
                "status", "parentId", "agentId", "isAnchor", "anchorIsPay", "anchorPayMoney", "anchorTime", "isShop", "isAgent", "wxPay");
        int likes = 0, works = 0;
        for (Rec v : videos.values()) {
            if (id.equals(v.s("userId")) && v.get("deleted") == null) {
                likes += (int) v.d("likeNum");
                works++;
            }
        }
        int unread = 0;
        for (Rec m : systemMessages) if (id.equals(m.s("userId")) && "0".equals(m.s("status"))) unread++;
        for (Rec c : chats) if (id.equals(c.s("to")) && c.get("read") == null) unread++;
        LinkedHashMap<String, Long> vis = visitors.get(id);
        return r.with("likeUserNum", String.valueOf(following(id).size()), "fansUserNum", String.valueOf(fans(id).size()),
                "likeNum", String.valueOf(likes), "myShortVideoNum", String.valueOf(works),
                "collectShortVideoNum", String.valueOf(of(videoLikes, id).size()),
                "userVisitorNum", String.valueOf(vis == null ? 0 : vis.size()),
                "isLikeUser", me != null && following(me.s("id")).contains(id) ? "1" : "0",
                "isUnReadMsg", String.valueOf(unread), "userVMoney", num(u.d("vMoney")));
    }

    boolean visible(Rec v, Rec me) {
        if (v.get("deleted") != null) return false;
        String owner = v.s("userId"), m = mid(me);
        if (owner.equals(m)) return true;
        if (m != null && of(blacklist, m).contains(owner)) return false;
        String os = v.s("openStatus");
        return os == null || "1".equals(os) || "2".equals(os) && m != null && mutual(m, owner);
    }

    List<Rec> visibleVideos(Rec me) {
        List<Rec> l = new ArrayList<>();
        for (Rec v : videos.values()) if (visible(v, me)) l.add(v);
        Collections.reverse(l);
        return l;
    }

    Rec videoBean(Rec v, Rec me, Rec p) {
        Rec a = users.get(v.s("userId"));
        Rec r = v.pick("videoId", "userId", "videoUrl", "imageUrl", "width", "height", "descrip", "city", "createTime", "checkStatus");
        r.with("name", a == null ? null : a.s("name"), "headUrl", a == null ? null : a.s("headUrl"),
                "likeNum", num(v.d("likeNum")), "commentNum", num(v.d("commentNum")), "playNum", num(v.d("playNum")),
                "isLikeVideo", me != null && of(videoLikes, mid(me)).contains(v.s("videoId")) ? "1" : "0",
                "isLikeUser", me != null && following(mid(me)).contains(v.s("userId")) ? "1" : "0",
                "isHaveLive", live.openRoomOf(v.s("userId")) != null ? "1" : "0", "distance", distance(p, v));
        Rec g = goods.get(v.s("goodsId"));
        r.put("isHaveGoods", g == null ? "0" : "1");
        if (g != null) {
            r.with("goodsTitle", g.s("title"), "goodsPrice", g.s("price"), "goodsBannerUrl", g.s("bannerUrl"), "goodsDetailUrl", goodsUrl(g));
        }
        return r;
    }

    List<Rec> videoBeans(List<Rec> l, Rec me, Rec p) {
        List<Rec> out = new ArrayList<>();
        for (Rec v : page(l, p)) out.add(videoBean(v, me, p));
        return out;
    }

    String goodsUrl(Rec g) {
        return base + "h5/goodsDetail?id=" + g.s("id");
    }

    Rec goodsBean(Rec g) {
        return g == null ? null : g.pick("id", "title", "price", "originalPrice", "bannerUrl", "checkStatus", "isSoldOut").with("goodsDetailUrl", goodsUrl(g));
    }

    List<Rec> goodsBeans(Collection<Rec> l) {
        List<Rec> out = new ArrayList<>();
        for (Rec g : l) out.add(goodsBean(g));
        return out;
    }

    List<Rec> onSale(String userId) {
        List<Rec> l = new ArrayList<>();
        for (Rec g : goods.values()) {
            if ((userId == null || userId.equals(g.s("userId"))) && "1".equals(g.s("checkStatus")) && !"1".equals(g.s("isSoldOut"))) l.add(g);
        }
        return l;
    }

    Rec img(Rec i) {
        return i == null ? null : i.pick("id", "image");
    }

    List<Rec> imgs(Rec s, String kind) {
        List<Rec> l = new ArrayList<>();
        for (Rec i : s.<Rec>list("images")) if (kind.equals(i.s("kind"))) l.add(img(i));
        return l;
    }

    Rec storeBean(Rec s, Rec p) {
        Rec r = s.pick("offlineStoreId", "storeName", "storeClassifyId", "province", "city", "district", "address", "detailAddress",
                "lat", "lng", "linkName", "storeMobile", "money", "businessHours", "timeQuantum", "isClose", "checkStatus", "reportReason");
        List<Rec> face = imgs(s, "storeImage"), logo = imgs(s, "logo"), card = imgs(s, "idCard"), store = imgs(s, "store");
        Rec cls = null;
        for (Rec c : seedList("storeClassify")) if (c.s("classifyId").equals(s.s("storeClassifyId"))) cls = c;
        Rec faceImg = face.isEmpty() ? null : face.get(face.size() - 1);
        List<Rec> vids = new ArrayList<>();
        for (Rec v : s.<Rec>list("videos")) vids.add(v.pick("offlineStoreVideoId", "offlineStoreId", "videoUrl", "banner"));
        if (r.get("detailAddress") == null) r.put("detailAddress", s.s("address"));
        return r.with("classifyTitle", cls == null ? null : cls.s("title"), "distance", distance(p, s),
                "banner", faceImg != null ? faceImg.s("image") : store.isEmpty() ? null : store.get(0).s("image"),
                "storeImageImg", faceImg, "storeImageUrl", faceImg, "logo", logo.isEmpty() ? null : logo.get(logo.size() - 1),
                "identityCardImg", card.isEmpty() ? null : card.get(card.size() - 1), "storeArr", store, "storeUrl", store,
                "businessLicenseArr", imgs(s, "license"), "videoUrl", vids,
                "offlineStoreShareAddress", base + "h5/store?offlineStoreId=" + s.s("offlineStoreId"));
    }

    List<Rec> approvedStores(Rec p, String search) {
        List<Rec> l = new ArrayList<>();
        for (Rec s : offlineStores.values()) {
            if ("1".equals(s.s("checkStatus")) && (search == null || String.valueOf(s.s("storeName")).contains(search)) && inCity(s, p)) l.add(s);
        }
        return l;
    }

    /** A store or goods in the city the app sends ("重庆" is in "重庆市"). */
    static boolean inCity(Rec r, Rec p) {
        return p.s("city") == null || String.valueOf(r.s("city")).contains(p.s("city"));
    }

    List<Rec> storeBeans(List<Rec> l, Rec p) {
        List<Rec> out = new ArrayList<>();
        for (Rec s : page(l, p)) out.add(storeBean(s, p));
        return out;
    }

    Rec myStore(Rec me) {
        for (Rec s : offlineStores.values()) if (mid(me).equals(s.s("userId"))) return s;
        return null;
    }

    Rec myShop(Rec me) {
        for (Rec s : shops.values()) if (mid(me).equals(s.s("userId"))) return s;
        return null;
    }

    /** Sums of ledger entries of a kind for a user since a time, per currency. */
    Rec sums(String userId, String kind, long from, long to) {
        double diamond = 0, integral = 0, vMoney = 0;
        int count = 0;
        for (Rec e : ledger) {
            long t = (long) e.d("time");
            if (userId.equals(e.s("userId")) && kind.equals(e.s("kind")) && t >= from && t < to) {
                count++;
                if ("diamond".equals(e.s("cur"))) diamond += e.d("amount");
                else if ("integral".equals(e.s("cur"))) integral += e.d("amount");
                else vMoney += e.d("amount");
            }
        }
        return rec("diamond", num(diamond), "integral", num(integral), "count", String.valueOf(count), "price", num(vMoney));
    }

    static long day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTimeInMillis();
    }

    static long month(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day(0));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, offset);
        return c.getTimeInMillis();
    }

    Rec periods(String userId, String kind, String... keep) {
        long end = Long.MAX_VALUE;
        return rec("today", sums(userId, kind, day(0), end).pick(keep), "yesterday", sums(userId, kind, day(-1), day(0)).pick(keep),
                "sevenDays", sums(userId, kind, day(-6), end).pick(keep), "thirtyDays", sums(userId, kind, day(-29), end).pick(keep));
    }

    /** Ledger entries of a kind in the month "YYYYMM" for a user, newest first. */
    List<Rec> monthEntries(String userId, String kind, String cur, String dayStr) {
        List<Rec> l = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMM", Locale.US);
        String m = dayStr == null ? f.format(new Date()) : dayStr;
        for (Rec e : ledger) {
            if (userId.equals(e.s("userId")) && kind.equals(e.s("kind")) && (cur == null || cur.equals(e.s("cur")))
                    && m.equals(f.format(new Date((long) e.d("time"))))) l.add(0, e);
        }
        return l;
    }

    List<Rec> team(String userId) {
        List<Rec> l = new ArrayList<>();
        Set<String> ids = new HashSet<>(Collections.singleton(userId));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Rec u : users.values()) {
                if (u.s("parentId") != null && ids.contains(u.s("parentId")) && ids.add(u.s("id"))) {
                    l.add(u);
                    grew = true;
                }
            }
        }
        return l;
    }

    Rec payOrder(Rec me, Rec p, String kind) {
        Rec o = rec("orderId", id(), "userId", mid(me), "kind", kind, "money", p.s("money"), "payType", p.s("payType"),
                "rechargeType", p.s("rechargeType"), "en", p.s("en"), "payStatus", "0", "createTime", now());
        orders.add(o);
        // The payment parameters are fixed placeholder values with no real signature, and no
        // payment gateway is contacted. A client payment SDK given them cannot complete a real
        // Alipay or WeChat Pay payment, so orderQuery keeps reporting payStatus 0.
        Object info = "2".equals(p.s("payType"))
                ? "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + o.s("orderId") + "&total_amount=" + p.s("money")
                : rec("partnerid", "stub", "prepayid", "wx" + o.s("orderId"), "packageValue", "Sign=WXPay",
                "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub");
        return rec("orderInfo", info);
    }

    // ---------------------------------------------------------------- dispatch

    static final Set<String> OPEN = new HashSet<>(java.util.Arrays.asList(
            "api/vlsdHomePage/shopH5Url", "api/login/getUserToken", "api/down/getAppVersion", "api/login/getAuthCode",
            "api/login/authCode", "api/login/account", "api/login/accountRegister", "api/login/passwordGetBack",
            "api/user/info", "api/user/likeOrFansUserList", "api/user/userGoodsList", "api/vlsdHomePage/list",
            "api/vlsdHomePage/classifyVideoList", "api/shortVideo/getVideoClassify", "api/shortVideo/myShortVideo",
            "api/shortVideo/singleShortVideo", "api/shortVideo/addVideoPlayNum", "api/comment/queryVideoComment",
            "api/aggregation/storeClassify", "api/aggregation/storeClassifyQuery", "api/aggregation/queryOfflineStoreInfo",
            "api/aggregation/hotGoods", "api/aggregation/guessLike", "api/aggregation/hotAnchor", "api/aggregation/searchBoxQuery",
            "api/advertising/advertisingList", "api/live/roomList", "api/live/giftList", "api/live/liveRoomOnlineNum",
            "api/livePK/liveUserList", "api/livePK/getLiveGood", "api/livePK/getLivePkData", "api/chat/liveIsLeave",
            "api/live/liveRoomShareUrl", "api/jpush/registerJPush"));

    /** Runs one call and returns the envelope {code, msg, data}. */
    synchronized Rec handle(String path, Rec p, List<StubServer.Part> parts) {
        try {
            Rec me = userByToken(p.s("token"));
            if (me == null && (!OPEN.contains(path) || "api/user/info".equals(path) && p.s("userId") == null)) {
                throw new Err(-1, "登录已失效，请重新登录");
            }
            Object data = path.startsWith("api/live/") || path.startsWith("api/livePK/") || path.startsWith("api/chat/live")
                    || path.equals("api/chat/joinLiveRoom") || path.equals("api/chat/exitGroupRoom") || path.equals("api/chat/sendLiveGroupMsg")
                    ? live.handle(path, p, me) : call(path, p, me, parts);
            return rec("code", 0, "msg", "ok", "data", data);
        } catch (Err e) {
            return rec("code", e.code, "msg", e.getMessage(), "data", null);
        }
    }

    private Object call(String path, Rec p, Rec me, List<StubServer.Part> parts) {
        String m = mid(me);
        switch (path) {
            // ------------------------------------------------ config, login, account
            case "api/vlsdHomePage/shopH5Url": {
                String h = base + "h5/";
                return rec("addGoodsUrl", h + "addGoods", "goodsDetailUrl", h + "goodsDetail", "shopH5Url", h + "mall",
                        "shoppingCart", h + "cart", "shippingAddress", h + "address", "userGoodsOrderOrl", h + "userOrders",
                        "shopGoodsOrderUrl", h + "shopOrders", "shopUrl", h + "myShop", "rechargeProtocol", h + "rechargeProtocol",
                        "assetProtocol", h + "assetProtocol", "userProtocol", h + "userProtocol", "withdrawH5", h + "withdraw",
                        "withdrawProtocol", h + "withdrawProtocol", "privacyProtocol", h + "privacyProtocol", "rechargeH5", h + "recharge",
                        "authorProtocol", h + "authorProtocol", "vlsdIm", h + "chat", "appIm", base.replace("http://", "ws://") + "appIm",
                        "userGrade", h + "userGrade");
            }
            case "api/login/getUserToken": {
                Rec u = users.get(p.s("userId"));
                if (u == null || !sessions.containsValue(u.s("id"))) throw new Err(1, "请重新登录");
                return rec("token", login(u));
            }
            case "api/down/getAppVersion":
                return seedRec("version");
            case "api/login/getAuthCode": {
                String mobile = p.s("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) throw err("请输入正确的手机号");
                Rec r = sms.get(mobile);
                if (r != null && System.currentTimeMillis() - r.d("at") < smsIntervalMs) throw err("验证码发送太频繁，请稍后再试");
                // The code is only printed to the server's standard output and stored in sms;
                // nothing is sent to the phone, unlike a real SMS code service. To log in, read
                // the code from the console or from lastSmsCode.
                String code = String.format("%04d", random.nextInt(10000));
                sms.put(mobile, rec("code", code, "at", (double) System.currentTimeMillis()));
                System.out.println("[stubserver] SMS code for " + mobile + ": " + code);
                return null;
            }
            case "api/login/authCode": {
                checkCode(p.s("mobile"), p.s("authCode"));
                Rec u = byMobile(p.s("mobile"));
                return rec("token", login(u != null ? u : newUser(p.s("mobile"), null, null)));
            }
            case "api/login/account": {
                Rec u = byMobile(p.s("mobile"));
                if (u == null || !hash(p.s("password")).equals(u.s("password"))) throw err("账号或密码错误");
                return rec("token", login(u));
            }
            case "api/login/accountRegister": {
                if (byMobile(p.s("mobile")) != null) throw err("该手机号已注册");
                String pw = p.s("password");
                if (pw == null || pw.length() < 6 || pw.length() > 18) throw err("请输入6-18位密码");
                checkCode(p.s("mobile"), p.s("authCode"));
                return rec("token", login(newUser(p.s("mobile"), pw, p.s("city"))));
            }
            case "api/login/passwordGetBack": {
                Rec u = byMobile(p.s("mobile"));
                if (u == null) throw err("该手机号未注册");
                checkCode(p.s("mobile"), p.s("authCode"));
                u.put("password", hash(p.s("password")));
                return null;
            }
            case "api/user/modifyPassword":
                if (!hash(p.s("oldPassword")).equals(me.s("password"))) throw err("原密码错误");
                me.put("password", hash(p.s("newPassword")));
                return null;
            case "api/jpush/registerJPush":
                if (me != null) me.put("registrationId", p.s("registrationId"));
                return null;
            case "api/jpush/userJPushConfig":
                return pushConfig(me);
            case "api/jpush/modifyUserJPushConfig": {
                String[] keys = {"jpushSys", "jpushStore", "jpushComment", "jpushFriend"};
                int t = (int) p.d("type");
                if (t < 1 || t > 4) throw err("参数错误");
                me.put(keys[t - 1], "1".equals(p.s("status")) ? "1" : "0");
                return pushConfig(me);
            }
            // ------------------------------------------------ users
            case "api/user/info": {
                Rec u = p.s("userId") == null ? me : users.get(p.s("userId"));
                if (u == null) throw err("用户不存在");
                if (me != null && u != me) {
                    LinkedHashMap<String, Long> vis = visitors.get(u.s("id"));
                    if (vis == null) visitors.put(u.s("id"), vis = new LinkedHashMap<>());
                    vis.remove(m);
                    vis.put(m, System.currentTimeMillis());
                }
                return userInfo(u, me);
            }
            case "api/user/modifyUserInfo":
                for (String k : new String[]{"name", "sex", "city", "introduction"}) if (p.s(k) != null) me.put(k, p.s(k));
                return null;
            case "api/user/uploadImg": {
                if (parts.isEmpty()) throw err("请选择图片");
                String url = saveFile("img", parts.get(0).filename, parts.get(0).data);
                me.put("headUrl", url);
                return rec("headUrl", url, "url", url);
            }
            case "api/user/uploadImgUrl":
                me.put("headUrl", p.s("url"));
                return null;
            case "api/user/likeToUser": {
                String t = p.s("userId");
                if (users.get(t) == null || t.equals(m)) throw err("不能关注该用户");
                Set<String> mine = following(m);
                boolean back = following(t).contains(m);
                if (mine.remove(t)) return rec("status", back ? 2 : 1);
                mine.add(t);
                message(t, "4", "6", "新增粉丝", me.s("name") + " 关注了你", m);
                return rec("status", back ? 4 : 3);
            }
            case "api/user/likeOrFansUserList": {
                String u = p.s("userId") != null ? p.s("userId") : m;
                if (u == null) throw new Err(-1, "登录已失效，请重新登录");
                boolean fans = "2".equals(p.s("type"));
                List<String> ids = fans ? fans(u) : new ArrayList<>(following(u));
                Collections.reverse(ids);
                List<Rec> out = new ArrayList<>();
                for (String id : page(ids, p)) {
                    Rec f = users.get(id);
                    out.add(f.pick("id", "name", "headUrl", "sex", "introduction")
                            .with("isEach", (fans ? following(u).contains(id) : following(id).contains(u)) ? "1" : "0"));
                }
                return out;
            }
            case "api/user/friendList": {
                List<Rec> out = new ArrayList<>();
                for (String id : following(m)) if (following(id).contains(m)) out.add(users.get(id).pick("name", "headUrl").with("userId", id));
                return page(out, p);
            }
            case "api/user/userVisitorList": {
                List<String> ids = new ArrayList<>(visitors.containsKey(m) ? visitors.get(m).keySet() : Collections.<String>emptySet());
                Collections.reverse(ids);
                List<Rec> out = new ArrayList<>();
                for (String id : page(ids, p)) out.add(users.get(id).pick("name", "headUrl", "sex").with("userId", id));
                return out;
            }
            case "api/user/report":
                reports.add(rec("kind", "user", "userId", m, "byUserId", p.s("byUserId"), "type", p.s("type"), "detail", p.s("detail"),
                        "videoIdStr", p.s("videoIdStr"), "createTime", now()));
                return null;
            case "api/blacklist/add":
                if (users.get(p.s("byUserId")) == null) throw err("用户不存在");
                of(blacklist, m).add(p.s("byUserId"));
                return null;
            // ------------------------------------------------ videos
            case "api/vlsdHomePage/list": {
                List<Rec> l = visibleVideos(me);
                if ("2".equals(p.s("type")) && (p.d("lat") != 0 || p.d("lng") != 0)) {
                    final Rec q = p;
                    l.sort(Comparator.comparingDouble((Rec v) -> v.d("lat") == 0 && v.d("lng") == 0 ? 1e9 : km(q.d("lat"), q.d("lng"), v.d("lat"), v.d("lng"))));
                }
                return videoBeans(l, me, p);
            }
            case "api/vlsdHomePage/classifyVideoList": {
                List<Rec> l = new ArrayList<>();
                for (Rec v : visibleVideos(me)) {
                    Rec g = goods.get(v.s("goodsId"));
                    String c = p.s("classifyId");
                    if (g != null && (c == null || c.equals(v.s("videoClassifyId")) || c.equals(g.s("classifyId")))) l.add(v);
                }
                return videoBeans(l, me, p);
            }
            case "api/shortVideo/getVideoClassify":
                return seedList("videoClassify");
            case "api/shortVideo/myLikeUserPushVideoList": {
                List<Rec> l = new ArrayList<>();
                for (Rec v : visibleVideos(me)) if (following(m).contains(v.s("userId"))) l.add(v);
                return videoBeans(l, me, p);
            }
            case "api/shortVideo/myShortVideo": {
                String u = p.s("userId") != null ? p.s("userId") : m;
                if (u == null) throw new Err(-1, "登录已失效，请重新登录");
                List<Rec> l = new ArrayList<>();
                if ("2".equals(p.s("type"))) {
                    for (String id : of(videoLikes, u)) if (visible(videos.get(id), me)) l.add(0, videos.get(id));
                } else {
                    for (Rec v : visibleVideos(me)) if (u.equals(v.s("userId"))) l.add(v);
                }
                return videoBeans(l, me, p);
            }
            case "api/shortVideo/singleShortVideo": {
                Rec v = videos.get(p.s("videoId"));
                if (v == null || !visible(v, me)) throw err("视频不存在或已删除");
                return videoBean(v, me, p);
            }
            case "api/shortVideo/addVideoPlayNum": {
                Rec v = videos.get(p.s("videoId"));
                if (v == null) throw err("视频不存在");
                inc(v, "playNum", 1);
                return null;
            }
            case "api/shortVideo/collectShortVideo": {
                Rec v = videos.get(p.s("videoId"));
                if (v == null || !visible(v, me)) throw err("视频不存在或已删除");
                Set<String> liked = of(videoLikes, m);
                if (liked.remove(v.s("videoId"))) {
                    inc(v, "likeNum", -1);
                    return rec("status", 0);
                }
                liked.add(v.s("videoId"));
                inc(v, "likeNum", 1);
                if (!m.equals(v.s("userId"))) message(v.s("userId"), "3", "1", "点赞", me.s("name") + " 赞了你的作品", v.s("videoId"));
                return rec("status", 1);
            }
            case "api/shortVideo/deleteMyShortVideo": {
                Rec v = videos.get(p.s("videoId"));
                if (v == null || !m.equals(v.s("userId"))) throw err("只能删除自己的作品");
                v.put("deleted", "1");
                return null;
            }
            case "api/shortVideo/shortVideoReport":
                reports.add(rec("kind", "video", "userId", m, "shortVideoId", p.s("shortVideoId"), "type", p.s("type"), "createTime", now()));
                return null;
            // The returned signature is a random string and is not signed by any video cloud
            // service, unlike a real upload signature; an upload authorised by it would be
            // rejected by that service.
            case "api/shortVideo/getSignature":
                return rec("sign", "stub-" + Long.toHexString(random.nextLong()));
            case "api/shortVideo/pushShortVideo": {
                if (p.s("shortVideoUrl") == null) throw err("请上传视频");
                String id = id();
                Object at = p.get("alertUserIds");
                String ids = at instanceof List ? String.join(",", ((List<?>) at).stream().map(String::valueOf).toArray(String[]::new)) : p.s("alertUserIds");
                videos.put(id, rec("videoId", id, "userId", m, "fileId", p.s("shortVideoId"), "videoUrl", p.s("shortVideoUrl"),
                        "imageUrl", p.s("imageUrl"), "descrip", p.s("description"), "alertUserIds", ids,
                        "openStatus", p.s("openStatus") == null ? "1" : p.s("openStatus"), "city", p.s("city"), "lat", p.s("lat"),
                        "lng", p.s("lng"), "musicName", p.s("musicName"), "videoClassifyId", p.s("videoClassifyId"), "goodsId", p.s("goodsId"),
                        "likeNum", "0", "commentNum", "0", "playNum", "0", "checkStatus", "1", "createTime", now()));
                if (ids != null) {
                    for (String u : ids.split("[,\\s]+")) {
                        if (users.containsKey(u)) message(u, "1", "1", "有人@了你", me.s("name") + " 在作品中@了你", id);
                    }
                }
                return null;
            }
            // ------------------------------------------------ comments
            case "api/comment/queryVideoComment": {
                String root = p.s("parentId");
                List<Rec> l = new ArrayList<>();
                for (Rec c : comments.values()) {
                    if (c.s("videoId").equals(p.s("videoId")) && (root == null ? c.get("rootId") == null : root.equals(c.s("rootId")))
                            && (m == null || !of(blacklist, m).contains(c.s("userId")))) l.add(c);
                }
                if (root == null) Collections.reverse(l);
                List<Rec> out = new ArrayList<>();
                for (Rec c : page(l, p)) {
                    Rec u = users.get(c.s("userId"));
                    Rec b = rec("commentId", c.s("commentId"), "userId", c.s("userId"), "name", u.s("name"), "headUrl", u.s("headUrl"),
                            "content", c.s("content"), "createTime", c.s("createTime"),
                            "likeNum", String.valueOf(of(commentLikes, c.s("commentId")).size()),
                            "myIsLike", of(commentLikes, c.s("commentId")).contains(m) ? "1" : "0");
                    if (root == null) {
                        int n = 0;
                        for (Rec r : comments.values()) if (c.s("commentId").equals(r.s("rootId"))) n++;
                        b.with("nextNum", String.valueOf(n), "secondLevelBeans", new ArrayList<>(), "totalCount", l.size());
                    } else {
                        Rec to = comments.get(c.s("replyTo"));
                        b.with("id", c.s("commentId"), "parentId", root, "parentName", to == null ? null : users.get(to.s("userId")).s("name"));
                    }
                    out.add(b);
                }
                int size = p.d("size") > 0 ? (int) p.d("size") : 20;
                return rec("list", out, "total", String.valueOf(Math.max(0, l.size() - Math.max(1, (int) p.d("page")) * size)));
            }
            case "api/comment/shortVideoComment": {
                Rec v = videos.get(p.s("videoId"));
                if (v == null || !visible(v, me)) throw err("视频不存在或已删除");
                if (p.s("content") == null || p.s("content").trim().isEmpty()) throw err("请输入评论内容");
                Rec root = comments.get(p.s("parentId")), to = comments.get(p.s("commentId"));
                String id = id();
                comments.put(id, rec("commentId", id, "videoId", v.s("videoId"), "userId", m, "content", p.s("content"),
                        "rootId", root == null ? null : root.s("commentId"), "replyTo", to == null ? null : to.s("commentId"), "createTime", now()));
                inc(v, "commentNum", 1);
                if (!m.equals(v.s("userId"))) message(v.s("userId"), "3", "2", "评论", me.s("name") + " 评论了你的作品：" + p.s("content"), v.s("videoId"));
                if (to != null && !m.equals(to.s("userId")) && !to.s("userId").equals(v.s("userId"))) {
                    message(to.s("userId"), "3", "2", "回复", me.s("name") + " 回复了你：" + p.s("content"), v.s("videoId"));
                }
                return rec("commentId", id, "parentId", root == null ? id : root.s("commentId"));
            }
            case "api/comment/likeVideoComment": {
                if (!comments.containsKey(p.s("commentId"))) throw err("评论不存在");
                Set<String> s = of(commentLikes, p.s("commentId"));
                if (s.remove(m)) return rec("status", 0);
                s.add(m);
                return rec("status", 1);
            }
            case "api/comment/commentReport":
                reports.add(rec("kind", "comment", "userId", m, "commentId", p.s("commentId"), "type", p.s("type"), "detail", p.s("detail"), "createTime", now()));
                return null;
            // ------------------------------------------------ messages
            case "api/system/systemMsgList": {
                List<Rec> l = new ArrayList<>();
                for (Rec s : systemMessages) if (m.equals(s.s("userId")) && (p.s("type") == null || p.s("type").equals(s.s("tab")))) l.add(s);
                return page(l, p);
            }
            case "api/system/modifySystemStatus":
                for (Rec s : systemMessages) {
                    if (s.s("id").equals(p.s("id")) && m.equals(s.s("userId"))) s.with("status", "1", "updateTime", now());
                }
                return null;
            case "api/chat/unreadChatList": {
                LinkedHashMap<String, Rec> rows = new LinkedHashMap<>();
                for (int i = chats.size() - 1; i >= 0; i--) {
                    Rec c = chats.get(i);
                    String peer = m.equals(c.s("from")) ? c.s("to") : m.equals(c.s("to")) ? c.s("from") : null;
                    if (peer == null) continue;
                    Rec row = rows.get(peer);
                    if (row == null) rows.put(peer, row = users.get(peer).pick("name", "headUrl").with("userId", peer, "createTime", c.s("createTime"), "unReadCount", "0"));
                    if (m.equals(c.s("to")) && c.get("read") == null) inc(row, "unReadCount", 1);
                }
                return page(new ArrayList<>(rows.values()), p);
            }
            // ------------------------------------------------ assets
            case "api/account/myProperty":
                return rec("getDiamondAll", num(me.d("diamond")), "getIntegralAll", num(me.d("integral")), "getVMoneyAll", num(me.d("vMoney")),
                        "getDiamond", num(me.d("getDiamond")), "getIntegral", num(me.d("getIntegral")), "getVMoney", num(me.d("getVMoney")),
                        "vMoney", num(me.d("vMoney")), "topDiamond", num(me.d("diamond") - me.d("getDiamond")),
                        "topIntegral", num(me.d("integral") - me.d("getIntegral")));
            case "api/account/userMoneyChangeDetailList": {
                String cur = new String[]{"integral", "diamond", "vMoney"}[Math.max(1, Math.min(3, (int) p.d("type"))) - 1];
                List<Rec> out = new ArrayList<>();
                for (Rec e : ledger)
                    if (m.equals(e.s("userId")) && cur.equals(e.s("cur")))
                        out.add(0, rec("remark", TEXTS.s(e.s("kind")), "money", num(Math.abs(e.d("amount"))), "type", e.d("amount") < 0 ? "0" : "1",
                                "createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date((long) e.d("time")))));
                return page(out, p);
            }
            case "api/user/anchorAuthInfo":
                return me.get("anchorAuth");
            case "api/user/anchorAuth": {
                if (p.s("name") == null || p.s("identityCard") == null) throw err("请填写完整信息");
                me.put("anchorAuth", p.pick("name", "sex", "mobile", "identityCard", "icardFrontImg", "icardRearImg")
                        .with("id", me.s("id")).with("checkStatus", "0"));
                me.put("isAnchor", "0");
                return null;
            }
            case "api/account/ratioConfig":
                return seedRec("ratio");
            case "api/account/rechargeList": {
                List<Rec> l = new ArrayList<>();
                for (Rec r : seedList("recharge")) if (r.s("rechargeType").equals(p.s("type"))) l.add(r);
                return rec("list", l, "rechargeMsg", seed.get("rechargeMsg").getAsString());
            }
            case "pay/recharge/app":
                if (p.d("money") <= 0) throw err("金额错误");
                return payOrder(me, p, "recharge");
            case "pay/recharge/offlineAppPay":
                if (storeByEn(p.s("en")) == null) throw err("收款码无效");
                return payOrder(me, p, "offlinePay");
            case "pay/recharge/amount": {
                payOrder(me, p, "recharge");
                String id = orders.get(orders.size() - 1).s("orderId");
                return rec("payUrl", base + "h5/pay?orderId=" + id, "orderId", id);
            }
            case "api/withdraw/orderQuery":
                for (Rec o : orders) if (o.s("orderId").equals(p.s("orderId"))) return rec("payStatus", o.s("payStatus"));
                throw err("订单不存在");
            case "api/withdraw/listWithdrawAccount":
                return page(accounts(m), p);
            case "api/withdraw/addWithdrawAccount": {
                if (p.s("id") != null) {
                    Rec a = withdrawAccounts.get(p.s("id"));
                    if (a == null || !m.equals(a.s("userId"))) throw err("账户不存在");
                    for (Rec o : accounts(m)) o.put("isDefault", "0");
                    a.put("isDefault", "1");
                    return null;
                }
                if (p.s("withdrawAccountNum") == null || p.s("withdrawAccountName") == null) throw err("请填写完整的账户信息");
                checkCode(me.s("mobile"), p.s("authCode"));
                String id = id();
                withdrawAccounts.put(id, rec("id", id, "userId", m, "accountType", p.s("accountType"), "bankName", p.s("bankName"),
                        "withdrawAccountName", p.s("withdrawAccountName"), "withdrawAccountNum", p.s("withdrawAccountNum"),
                        "isDefault", accounts(m).isEmpty() ? "1" : "0"));
                return null;
            }
            case "api/withdraw/deleteWithdrawAccount": {
                Rec a = withdrawAccounts.get(p.s("withdrawId"));
                if (a == null || !m.equals(a.s("userId"))) throw err("账户不存在");
                withdrawAccounts.remove(a.s("id"));
                List<Rec> rest = accounts(m);
                if ("1".equals(a.s("isDefault")) && !rest.isEmpty()) rest.get(0).put("isDefault", "1");
                return null;
            }
            case "api/withdraw/withdrawDefault":
                for (Rec a : accounts(m)) if ("1".equals(a.s("isDefault"))) return a;
                return null;
            case "api/withdraw/bankList":
                return page(gson.<List<String>>fromJson(seed.get("banks"), new TypeToken<List<String>>() { }.getType()), p);
            case "api/withdraw/applyForWithdraw": {
                String[] curs = {"integral", "diamond", "vMoney"};
                int t = (int) p.d("type");
                double amount = p.d("amount");
                Rec a = withdrawAccounts.get(p.s("withdrawAccountId"));
                if (t < 1 || t > 3 || amount <= 0) throw err("参数错误");
                if (a == null || !m.equals(a.s("userId"))) throw err("请选择提现账户");
                String cur = curs[t - 1], w = "get" + Character.toUpperCase(cur.charAt(0)) + cur.substring(1);
                if (amount > me.d(w)) throw err("可提现余额不足");
                inc(me, w, -amount);
                inc(me, cur, -amount);
                book(m, cur, -amount, "withdraw", null);
                withdrawals.add(rec("id", id(), "userId", m, "cur", cur, "amount", num(amount), "withdrawAccountId", a.s("id"), "status", "0", "createTime", now()));
                message(m, "1", "5", "提现申请", "您的提现申请已提交，等待审核", null);
                return null;
            }
            case "api/account/agentEarnings": {
                String[] k = {"diamond", "integral"};
                long end = Long.MAX_VALUE;
                return rec("sameMonth", sums(m, "agent", month(0), end).pick(k), "lastMonth", sums(m, "agent", month(-1), month(0)).pick(k),
                        "quarter", sums(m, "agent", month(-2), end).pick(k), "halfYear", sums(m, "agent", month(-5), end).pick(k));
            }
            case "api/account/shopEarnings":
                return periods(m, "order", "count", "price").with("estimate", sums(m, "order", 0, Long.MAX_VALUE).s("price"));
            case "api/account/newTeamEarnings":
                return periods(m, "team", "diamond", "integral");
            case "api/offlineStore/OfflineStoreAuthStatus": {
                Rec s = myStore(me), shop = myShop(me);
                return rec("checkStatus", s == null ? -1 : (int) s.d("checkStatus"), "shopStatus", shop == null ? "-1" : shop.s("checkStatus"));
            }
            case "api/qrCode/receiptQRCode": {
                Rec s = myStore(me);
                if (s == null || !"1".equals(s.s("checkStatus"))) throw err("店铺未通过审核");
                return rec("en", "store-" + s.s("offlineStoreId"));
            }
            case "api/qrCode/qRCodePayData": {
                Rec s = storeByEn(p.s("en"));
                if (s == null) throw err("收款码无效");
                Rec b = storeBean(s, p);
                return rec("storeName", s.s("storeName"), "money", s.s("money"), "storeImage", b.s("banner"));
            }
            case "api/qrCode/qRCodeVPay": {
                Rec s = storeByEn(p.s("en"));
                double money = p.d("money");
                if (s == null) throw err("收款码无效");
                if (money <= 0) throw err("请输入金额");
                if (me.get("payPassword") == null) throw err("请先设置支付密码");
                if (!hash(p.s("payPassword")).equals(me.s("payPassword"))) throw err("支付密码错误");
                if (!spend(me, "vMoney", money)) throw new Err(5, "V点余额不足");
                Rec owner = users.get(s.s("userId"));
                earn(owner, "vMoney", money);
                book(m, "vMoney", -money, "qrPay", s.s("userId"));
                book(owner.s("id"), "vMoney", money, "qrIncome", m);
                message(owner.s("id"), "2", "5", "收款到账", "收款 " + num(money) + " V点", null);
                return null;
            }
            case "api/qrCode/forgetPayPassword":
                if (p.s("newPayPassword") == null) throw err("请输入支付密码");
                checkCode(me.s("mobile"), p.s("authCode"));
                me.put("payPassword", hash(p.s("newPayPassword")));
                return null;
            // ------------------------------------------------ team / agent
            case "api/user/myNewTeam":
            case "api/user/myIntegralTeam": {
                String cur = path.endsWith("myNewTeam") ? "diamond" : "integral";
                List<Rec> out = new ArrayList<>();
                for (Rec u : team(m)) {
                    double perf = 0;
                    for (Rec e : ledger) if (u.s("id").equals(e.s("userId")) && "recharge".equals(e.s("kind")) && cur.equals(e.s("cur"))) perf += e.d("amount");
                    String mob = u.s("mobile");
                    out.add(rec("mobile", mob == null || mob.length() < 11 ? mob : mob.substring(0, 3) + "****" + mob.substring(7),
                            "createTime", u.s("createTime"), "vip", u.s("vip"), "performanceMoney", num(perf)));
                }
                return rec("myVip", me.s("vip"), "teamNum", String.valueOf(out.size()), "list", page(out, p));
            }
            case "api/asset/agentDayDetail": {
                List<Rec> l = monthEntries(m, "agent", null, p.s("dayStr"));
                double d = 0, i = 0;
                List<Rec> out = new ArrayList<>();
                for (Rec e : l) {
                    if ("diamond".equals(e.s("cur"))) d += e.d("amount");
                    else i += e.d("amount");
                    Rec from = users.get(e.s("fromUserId"));
                    out.add(rec("createTime", fmt((long) e.d("time")), "name", from == null ? null : from.s("name"), "type", TEXTS.s(e.s("cur")),
                            "rechargetAcmount", e.s("base"), "getAcmount", num(e.d("amount"))));
                }
                return rec("agentDay", rec("diamond", num(d), "integral", num(i), "dayStr", p.s("dayStr"), "timeInfo", p.s("dayStr")),
                        "list", page(out, p), "total", String.valueOf(out.size()));
            }
            case "api/asset/listMonthDetail":
            case "api/asset/teamIntegralDetail": {
                List<Rec> l = monthEntries(m, "team", path.endsWith("listMonthDetail") ? "diamond" : "integral", p.s("dayStr"));
                double sum = 0;
                List<Rec> out = new ArrayList<>();
                for (Rec e : l) {
                    sum += e.d("amount");
                    Rec from = users.get(e.s("fromUserId"));
                    out.add(rec("name", from == null ? null : from.s("name"), "gradeName", me.s("vip"), "byGradeName", from == null ? null : from.s("vip"),
                            "performanceMoney", e.s("base"), "gradeRange", e.s("rate"), "getMoney", num(e.d("amount"))));
                }
                return rec("myVip", me.s("vip"), "teamDay", rec("getMoney", num(sum), "dayStr", p.s("dayStr"), "timeInfo", p.s("dayStr")),
                        "list", page(out, p), "total", String.valueOf(out.size()));
            }
            case "api/share/app":
                return rec("shareUrl", base + "h5/share?inviteCode=" + me.s("inviteCode"));
            // ------------------------------------------------ network shop
            case "api/shop/userShopAuth": {
                if (myShop(me) != null) throw err("您已提交过申请");
                checkCode(p.s("mobile"), p.s("authCode"));
                String id = id();
                Rec s = rec("shopId", id, "userId", m, "mobile", p.s("mobile"), "checkStatus", "0");
                shops.put(id, shopFields(s, p));
                return null;
            }
            case "api/shop/myShopDetail": {
                Rec s = myShop(me);
                if (s == null) return null;
                return s.pick("shopId", "checkStatus", "reason", "userName", "name", "mobile", "address", "detailAddress", "logo",
                        "shopIntroduce", "icardFrontImg", "icardRearImg").with("businessLicenseImg", imgs(s, "license"), "shopImgMaps", imgs(s, "shop"));
            }
            case "api/shop/modifyShopInfo": {
                Rec s = shops.get(p.s("shopId"));
                if (s == null || !m.equals(s.s("userId"))) throw err("网点不存在");
                shopFields(s, p).put("checkStatus", "0");
                return null;
            }
            case "api/shop/deleteShopImage": {
                Rec s = myShop(me);
                if (s == null || !removeImage(s, p.s("id"))) throw err("图片不存在");
                return null;
            }
            case "api/shop/upLoadMoreImg": {
                if (parts.isEmpty()) throw err("请选择图片");
                List<String> urls = new ArrayList<>();
                for (StubServer.Part part : parts) urls.add(saveFile("img", part.filename, part.data));
                return rec("ok", String.join(",", urls), "error", null);
            }
            // ------------------------------------------------ offline store
            case "api/offlineStore/offlineStoreAuth": {
                Rec s = p.s("offlineStoreId") == null ? myStore(me) : offlineStores.get(p.s("offlineStoreId"));
                if (s != null && !m.equals(s.s("userId"))) throw err("店铺不存在");
                if (p.s("storeName") == null) throw err("请输入店铺名称");
                if (s == null) {
                    String id = id();
                    offlineStores.put(id, s = rec("offlineStoreId", id, "userId", m, "checkStatus", "3", "isClose", "0"));
                }
                for (String k : new String[]{"storeName", "address", "province", "city", "district", "linkName", "storeMobile", "money",
                        "timeQuantum", "businessHours", "storeClassifyId", "detailAddress", "lat", "lng"}) {
                    if (p.s(k) != null) s.put(k, p.s(k));
                }
                return rec("offlineStoreId", s.s("offlineStoreId"));
            }
            case "api/offlineStore/offlineStoreAuthImage": {
                Rec s = offlineStores.get(p.s("offlineStoreId"));
                if (s == null || !m.equals(s.s("userId"))) throw err("店铺不存在");
                addImages(s, "storeImage", p.s("storeImageImg"), true);
                addImages(s, "store", p.s("storeUrlArr"), false);
                addImages(s, "logo", p.s("logo"), true);
                addImages(s, "license", p.s("businessLicenseArr"), false);
                addImages(s, "idCard", p.s("identityCardImg"), true);
                s.put("checkStatus", "2".equals(p.s("step")) ? "4" : "0");
                return rec("offlineStoreId", s.s("offlineStoreId"));
            }
            case "api/offlineStore/queryOfflineStoreAuth": {
                Rec s = myStore(me);
                return s == null ? null : storeBean(s, p);
            }
            case "api/offlineStore/deleteOfflineStoreAuthImage": {
                Rec s = myStore(me);
                if (s == null || !removeImage(s, p.s("imageId"))) throw err("图片不存在");
                return null;
            }
            case "api/offlineStore/upLoadOfflineStoreVideo": {
                Rec s = offlineStores.get(p.s("offlineStoreId"));
                if (s == null || !m.equals(s.s("userId"))) throw err("店铺不存在");
                if (p.s("videoUrl") == null) throw err("请上传视频");
                Rec v = rec("offlineStoreVideoId", id(), "offlineStoreId", s.s("offlineStoreId"), "videoUrl", objectUrl(p.s("videoUrl")),
                        "banner", objectUrl(p.s("banner")));
                s.<Rec>list("videos").add(v);
                return v;
            }
            case "api/offlineStore/queryOfflineStoreVideo": {
                Rec s = offlineStores.get(p.s("offlineStoreId"));
                if (s == null) s = myStore(me);
                return s == null ? new ArrayList<>() : s.<Rec>list("videos");
            }
            case "api/offlineStore/deleteOfflineStoreVideo": {
                Rec s = myStore(me);
                if (s == null || !s.<Rec>list("videos").removeIf(v -> v.s("offlineStoreVideoId").equals(p.s("offlineStoreVideoId")))) {
                    throw err("视频不存在");
                }
                return null;
            }
            // ------------------------------------------------ navigation, stores, goods, search
            case "api/aggregation/storeClassify": {
                List<Rec> l = new ArrayList<>();
                for (Rec c : seedList("storeClassify")) {
                    if (p.s("parentId") == null || p.s("parentId").isEmpty() ? c.s("parentId") == null || c.s("parentId").isEmpty()
                            : p.s("parentId").equals(c.s("parentId"))) l.add(c);
                }
                return l;
            }
            case "api/aggregation/storeClassifyQuery": {
                String cls = p.s("childClassifyId") != null && !p.s("childClassifyId").isEmpty() ? p.s("childClassifyId") : p.s("classifyId");
                Set<String> ids = new HashSet<>();
                for (Rec c : seedList("storeClassify")) if (cls == null || cls.equals(c.s("classifyId")) || cls.equals(c.s("parentId"))) ids.add(c.s("classifyId"));
                List<Rec> l = new ArrayList<>();
                for (Rec s : approvedStores(p, null)) if (cls == null || ids.contains(s.s("storeClassifyId"))) l.add(s);
                if ("1".equals(p.s("type"))) l.sort(Comparator.comparingDouble((Rec s) -> km(p.d("lat"), p.d("lng"), s.d("lat"), s.d("lng"))));
                return storeBeans(l, p);
            }
            case "api/aggregation/queryOfflineStoreInfo": {
                Rec s = offlineStores.get(p.s("offlineStoreId"));
                if (s == null) throw err("店铺不存在");
                return storeBean(s, p);
            }
            case "api/aggregation/hotGoods": {
                List<Rec> l = onSale(null);
                l.sort(Comparator.comparingDouble((Rec g) -> -g.d("sales")));
                return rec("list", goodsBeans(l.subList(0, Math.min(10, l.size()))), "total", String.valueOf(l.size()));
            }
            case "api/aggregation/hotAnchor":
                return live.hotAnchor();
            case "api/aggregation/guessLike": {
                List<Rec> l = visibleVideos(me);
                l.sort(Comparator.comparingDouble((Rec v) -> -v.d("playNum")));
                return videoBeans(l, me, p);
            }
            case "api/advertising/advertisingList": {
                List<Rec> l = new ArrayList<>();
                for (Rec a : seedList("ads")) {
                    if (a.s("type").equals(p.s("type"))) l.add(a.with("imageUrl", a.s("image"), "imgUrl", a.s("image"), "url", a.s("image")));
                }
                return l;
            }
            case "api/aggregation/searchBoxQuery": {
                String q = p.s("search") == null ? "" : p.s("search");
                List<Rec> g = new ArrayList<>();
                for (Rec x : onSale(null)) if (String.valueOf(x.s("title")).contains(q) && inCity(x, p)) g.add(x);
                List<Rec> s = approvedStores(p, q);
                if ("1".equals(p.s("type"))) return storeBeans(s, p);
                if ("2".equals(p.s("type"))) return goodsBeans(page(g, p));
                return rec("goods", goodsBeans(page(g, p)), "offline", storeBeans(s, p));
            }
            case "api/shop/selectGoods":
                return goodsBeans(page(onSale(m), p));
            case "api/user/userGoodsList": {
                List<Rec> l = onSale(p.s("userId") != null ? p.s("userId") : m);
                return rec("list", goodsBeans(page(l, p)), "total", String.valueOf(l.size()));
            }
            case "api/user/goodsVisitorList": {
                List<Rec> l = new ArrayList<>();
                for (String id : of(footprints, m)) if (goods.containsKey(id)) l.add(0, goods.get(id));
                return goodsBeans(page(l, p));
            }
            case "api/music/searchMusic": {
                String q = p.s("searchKey") == null ? "" : p.s("searchKey");
                List<Rec> l = new ArrayList<>();
                for (Rec x : seedList("music")) {
                    if (x.s("songname").contains(q) || x.s("singername").contains(q)) {
                        x.remove("url");
                        x.remove("lyric");
                        l.add(x);
                    }
                }
                return page(l, p);
            }
            case "api/music/downMusic":
                for (Rec x : seedList("music")) {
                    if (x.s("song_hash").equals(p.s("songHash"))) return rec("downloadAddress", x.s("url"), "musicLyric", x.s("lyric"));
                }
                throw err("歌曲不存在");
            case "api/oss/ossSecurityToken":
                // Every call returns the same fixed credential values instead of temporary
                // credentials issued by an STS service; only requestId changes between calls.
                return rec("credentials", rec("accessKeyId", "STS.stub", "accessKeySecret", "stub-secret", "securityToken", "stub-token",
                        "expiration", "2030-01-01T00:00:00Z"), "assumedRoleUser", rec("arn", "acs:ram::0:role/stub", "assumedRoleId", "0:stub"),
                        "requestId", id());
            default:
                throw new Err(404, "未知接口 " + path);
        }
    }

    Rec newUser(String mobile, String password, String city) {
        String id = id();
        Rec u = rec("id", id, "mobile", mobile, "password", hash(password == null ? Long.toHexString(random.nextLong()) : password),
                "name", "用户" + mobile.substring(mobile.length() - 4), "headUrl", null, "sex", "1", "city", city, "introduction", null,
                "inviteCode", "V" + id, "userGrade", "0", "vip", "0", "level", "0", "isAnchor", "-1", "anchorIsPay", "0",
                "anchorPayMoney", seed.get("anchorPayMoney").getAsString(), "anchorTime", seed.get("anchorTime").getAsString(),
                "isShop", "0", "isAgent", "0", "status", "0",
                "diamond", "0", "integral", "0", "vMoney", "0", "getDiamond", "0", "getIntegral", "0", "getVMoney", "0", "createTime", now());
        users.put(id, u);
        return u;
    }

    Rec pushConfig(Rec me) {
        Rec r = rec("id", me.s("id"), "userId", me.s("id"));
        for (String k : new String[]{"jpushSys", "jpushStore", "jpushComment", "jpushFriend"}) r.put(k, me.s(k) == null ? "0" : me.s(k));
        return r;
    }

    List<Rec> accounts(String userId) {
        List<Rec> l = new ArrayList<>();
        for (Rec a : withdrawAccounts.values()) if (userId.equals(a.s("userId"))) l.add(a);
        return l;
    }

    Rec storeByEn(String en) {
        Rec s = en != null && en.startsWith("store-") ? offlineStores.get(en.substring(6)) : null;
        return s != null && "1".equals(s.s("checkStatus")) ? s : null;
    }

    /** OSS object keys from UploadUtil become URLs of the objects PUT to this server. */
    String objectUrl(String key) {
        return key == null || key.startsWith("http") ? key : base + "v-prod-obj/" + key;
    }

    void addImages(Rec s, String kind, String urls, boolean single) {
        if (urls == null || urls.isEmpty()) return;
        List<Rec> l = s.list("images");
        if (single) l.removeIf(i -> kind.equals(i.s("kind")));
        for (String u : urls.split(",")) if (!u.trim().isEmpty()) l.add(rec("id", id(), "image", u.trim(), "kind", kind));
    }

    boolean removeImage(Rec s, String id) {
        return s.<Rec>list("images").removeIf(i -> i.s("id").equals(id));
    }

    Rec shopFields(Rec s, Rec p) {
        for (String k : new String[]{"userName", "name", "address", "detailAddress", "shopIntroduce", "icardFrontImg", "lat", "lng"}) {
            if (p.s(k) != null) s.put(k, p.s(k));
        }
        if (p.s("banner") != null) s.put("logo", p.s("banner"));
        if (p.s("icardrearimg") != null) s.put("icardRearImg", p.s("icardrearimg"));
        addImages(s, "license", p.s("businessLicenseImgAddress"), false);
        addImages(s, "shop", p.s("shopImgAddress"), false);
        return s;
    }
}
