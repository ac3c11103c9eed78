/*
 * Holds live rooms and PK matches in memory, answers the live-room HTTP paths in handle, and
 * pushes JSON frames to every socket a user has open through send, toRoom and cmd. A room's
 * members map each id to its last heartbeat; every five seconds the timer drops members older than
 * presenceTimeoutMs, telling the room with status 2, and closes any room whose anchor has gone
 * quiet. A PK starts when the invited anchor accepts within 10 seconds. It then runs a fight of
 * pkTime seconds, a punishment of punishSeconds, and an ended phase "3" from which surePK can
 * restart it. Each phase timer runs its step only if the PK's generation is unchanged and the PK
 * is still listed, so closePk or a restart makes an older timer do nothing. Gifts move balance
 * from sender to anchor and add to the room's, and during a fight the PK's, contribution totals.
 */
package stubserver;

import okhttp3.WebSocket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static stubserver.Store.Err;
import static stubserver.Store.Rec;
import static stubserver.Store.err;
import static stubserver.Store.fmt;
import static stubserver.Store.num;
import static stubserver.Store.rec;

/**
 * Live rooms, PK and the live-room WebSocket relay (notes/api.md sections 2.6, 2.7 and 3).
 * Runs under the Store's lock; the timers take the same lock.
 */
public class Live {
    /** Members (and anchors) without a heartbeat for this long leave (anchors: the room closes). */
    public static long presenceTimeoutMs = 60_000;
    /** Length of the PK punishment phase. */
    public static int punishSeconds = 60;

    public static class Room {
        public String roomId, anchorId, roomName, banner, pushUrl, playUrl, goodsId;
        public long createTime, endTime;
        public boolean closed, away;
        public int likeNum;
        public double diamond, integral;
        /** member id (anchor included) -> last heartbeat (ms). */
        public final Map<String, Long> members = new LinkedHashMap<>();
        public final Set<String> watchers = new HashSet<>(), muted = new HashSet<>(), banned = new HashSet<>();
        public final Map<String, Double> contrib = new HashMap<>(), contribDiamond = new HashMap<>(), contribIntegral = new HashMap<>();
        public Rec summary;
    }

    public static class Pk {
        public String beginRoomId, byRoomId, nowStatus, winRoom, loseRoom, status;
        public long phaseEndsAt;
        public double beginGiftValue, endGiftValue;
        public final Map<String, Double> beginContrib = new HashMap<>(), endContrib = new HashMap<>();
        int generation;
    }

    final Store store;
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Running PKs ("4" = ended ones are removed). */
    public final List<Pk> pks = new ArrayList<>();
    /** "inviterRoom>inviteeRoom" -> expiry (ms). */
    public final Map<String, Long> invites = new HashMap<>();
    public final Map<String, Set<WebSocket>> sockets = new HashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stubserver-timer");
        t.setDaemon(true);
        return t;
    });

    Live(Store store) {
        this.store = store;
        timer.scheduleWithFixedDelay(() -> {
            synchronized (store) {
                sweep();
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    // ---------------------------------------------------------------- WebSocket

    void open(String userId, WebSocket ws) {
        Store.of(sockets, userId).add(ws);
    }

    void closed(String userId, WebSocket ws) {
        Store.of(sockets, userId).remove(ws);
    }

    void heartbeat(String userId, WebSocket ws) {
        long now = System.currentTimeMillis();
        for (Room r : rooms.values()) if (!r.closed && r.members.containsKey(userId)) r.members.put(userId, now);
        ws.send("{\"status\":0}");
    }

    void send(String userId, int status, Object msg, Room room) {
        Rec f = rec("status", status, "msg", msg == null || msg instanceof String ? msg : store.gson.toJson(msg));
        if (room != null) f.with("roomId", room.roomId);
        String text = store.gson.toJson(f);
        for (WebSocket ws : Store.of(sockets, userId)) ws.send(text);
    }

    void toRoom(Room room, int status, Object msg) {
        for (String id : new ArrayList<>(room.members.keySet())) send(id, status, msg, room);
    }

    /** A status-6 group message from the server (cmd 9..15). */
    void cmd(Room room, String cmd, Object data, Rec from) {
        Rec u = from == null ? store.users.get(room.anchorId) : from;
        toRoom(room, 6, rec("cmd", cmd, "data", data == null || data instanceof String ? data : store.gson.toJson(data),
                "name", u.s("name"), "headUrl", u.s("headUrl"), "userId", u.s("id"), "roomId", room.roomId));
    }

    void sweep() {
        long limit = System.currentTimeMillis() - presenceTimeoutMs;
        for (Room r : new ArrayList<>(rooms.values())) {
            if (r.closed) continue;
            if (r.members.getOrDefault(r.anchorId, 0L) < limit) {
                closeRoom(r, "1");
                continue;
            }
            for (Map.Entry<String, Long> e : new ArrayList<>(r.members.entrySet())) {
                if (e.getValue() < limit) {
                    r.members.remove(e.getKey());
                    toRoom(r, 2, audience(r, e.getKey()));
                }
            }
        }
        invites.values().removeIf(t -> t < System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- beans

    Room openRoomOf(String userId) {
        for (Room r : rooms.values()) if (!r.closed && r.anchorId.equals(userId)) return r;
        return null;
    }

    int online(Room r) {
        return r.members.size() - (r.members.containsKey(r.anchorId) ? 1 : 0);
    }

    Rec liveBean(Room r) {
        Rec a = store.users.get(r.anchorId);
        return rec("roomId", r.roomId, "roomName", r.roomName, "userId", r.anchorId, "userName", a.s("name"), "headUrl", a.s("headUrl"),
                "bannerUrl", r.banner, "playUrl", r.playUrl, "onlineNum", String.valueOf(online(r)), "createTime", fmt(r.createTime));
    }

    List<Rec> openRooms() {
        List<Rec> l = new ArrayList<>();
        for (Room r : rooms.values()) if (!r.closed) l.add(0, liveBean(r));
        return l;
    }

    List<Rec> hotAnchor() {
        List<Rec> l = openRooms();
        l.sort(Comparator.comparingDouble((Rec b) -> -b.d("onlineNum")));
        return new ArrayList<>(l.subList(0, Math.min(6, l.size())));
    }

    Rec audience(Room r, String userId) {
        Rec u = store.users.get(userId);
        return rec("userId", userId, "name", u.s("name"), "headUrl", u.s("headUrl"), "sex", u.s("sex"), "price", num(r.contrib.getOrDefault(userId, 0.0)));
    }

    /** TCSimpleUserInfo, with the app's other key names too. */
    List<Rec> simpleUsers(Map<String, Double> contrib, Iterable<String> ids, int max) {
        List<String> l = new ArrayList<>();
        for (String id : ids) l.add(id);
        l.sort(Comparator.comparingDouble((String id) -> -contrib.getOrDefault(id, 0.0)));
        List<Rec> out = new ArrayList<>();
        for (String id : l.subList(0, Math.min(max, l.size()))) {
            Rec u = store.users.get(id);
            String price = num(contrib.getOrDefault(id, 0.0));
            out.add(rec("userid", id, "nickname", u.s("name"), "avatar", u.s("headUrl"), "price", price, "userId", id, "name", u.s("name"),
                    "headUrl", u.s("headUrl")));
        }
        return out;
    }

    Rec anchorInfo(Room r) {
        Rec a = store.users.get(r.anchorId);
        return rec("userId", r.anchorId, "roomId", r.roomId, "streamUrl", r.playUrl, "sex", a.s("sex"), "name", a.s("name"), "headUrl", a.s("headUrl"));
    }

    Pk pkOf(String roomId) {
        for (Pk pk : pks) if (pk.beginRoomId.equals(roomId) || pk.byRoomId.equals(roomId)) return pk;
        return null;
    }

    Rec pkBean(Pk pk) {
        return rec("beginRoomId", pk.beginRoomId, "byRoomId", pk.byRoomId, "beginGiftValue", num(pk.beginGiftValue),
                "endGiftValue", num(pk.endGiftValue), "beginMaps", simpleUsers(pk.beginContrib, pk.beginContrib.keySet(), 3),
                "endMaps", simpleUsers(pk.endContrib, pk.endContrib.keySet(), 3), "winRoom", pk.winRoom, "loseRoom", pk.loseRoom, "status", pk.status);
    }

    String pkTime(String userId) {
        Rec u = store.users.get(userId);
        return u.s("pkTime") != null ? u.s("pkTime") : store.seed.get("pkTime").getAsString();
    }

    Rec pkConfig(Rec me) {
        return rec("pkTime", pkTime(me.s("id")), "off", me.s("pkOff") == null ? "0" : me.s("pkOff"));
    }

    boolean invitable(Room r) {
        return !r.closed && !"1".equals(store.users.get(r.anchorId).s("pkOff")) && pkOf(r.roomId) == null;
    }

    Rec recommendBean(Room r, String me) {
        Rec a = store.users.get(r.anchorId);
        return liveBean(r).with("sex", a.s("sex"), "fansUserNum", String.valueOf(store.fans(r.anchorId).size()), "inviteCode", a.s("inviteCode"),
                "isClose", invitable(r) ? "1" : "0", "isEach", store.mutual(me, r.anchorId) ? "1" : "0");
    }

    // ---------------------------------------------------------------- room and PK changes

    void closeRoom(Room r, String auto) {
        Pk pk = pkOf(r.roomId);
        if (pk != null) closePk(pk);
        r.closed = true;
        r.endTime = System.currentTimeMillis();
        toRoom(r, 3, rec("roomId", r.roomId, "isAutoClose", auto));
        r.members.clear();
        r.summary = rec("diamond", num(r.diamond), "integral", num(r.integral), "watchNum", String.valueOf(r.watchers.size()),
                "likeNum", String.valueOf(r.likeNum), "goodsOrderNum", "0", "goodsOrderVMoney", "0", "LiveBanner", r.banner,
                "liveBanner", r.banner, "time", String.valueOf(r.endTime - r.createTime), "beginTime", fmt(r.createTime), "endTime", fmt(r.endTime),
                "diamondRanking", ranking(r.contribDiamond), "integralRanking", ranking(r.contribIntegral));
    }

    List<Rec> ranking(Map<String, Double> contrib) {
        List<Rec> out = new ArrayList<>();
        for (Rec u : simpleUsers(contrib, contrib.keySet(), 10)) out.add(u.pick("userId", "headUrl", "price").with("userName", u.s("name")));
        return out;
    }

    void both(Pk pk, String cmd, Object data) {
        for (String id : new String[]{pk.beginRoomId, pk.byRoomId}) cmd(rooms.get(id), cmd, data, null);
    }

    void startFight(Pk pk) {
        pk.nowStatus = "1";
        pk.beginGiftValue = pk.endGiftValue = 0;
        pk.beginContrib.clear();
        pk.endContrib.clear();
        pk.winRoom = pk.loseRoom = pk.status = null;
        long ms = (long) (Double.parseDouble(pkTime(rooms.get(pk.beginRoomId).anchorId)) * 1000);
        phase(pk, ms, () -> {
            boolean draw = pk.beginGiftValue == pk.endGiftValue, first = pk.beginGiftValue > pk.endGiftValue;
            pk.status = draw ? "0" : "1";
            pk.winRoom = draw ? null : first ? pk.beginRoomId : pk.byRoomId;
            pk.loseRoom = draw ? null : first ? pk.byRoomId : pk.beginRoomId;
            both(pk, "11", rec("winRoom", pk.winRoom, "loseRoom", pk.loseRoom, "status", pk.status));
            pk.nowStatus = "2";
            phase(pk, punishSeconds * 1000L, () -> {
                pk.nowStatus = "3";
                pk.phaseEndsAt = 0;
                both(pk, "12", null);
            });
            both(pk, "12", null);
        });
    }

    void phase(Pk pk, long ms, Runnable end) {
        int gen = ++pk.generation;
        pk.phaseEndsAt = System.currentTimeMillis() + ms;
        timer.schedule(() -> {
            synchronized (store) {
                if (pk.generation == gen && pks.contains(pk)) end.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    void closePk(Pk pk) {
        pk.nowStatus = "4";
        pk.generation++;
        pks.remove(pk);
        both(pk, "13", null);
    }

    // ---------------------------------------------------------------- HTTP

    Room room(Rec p) {
        Room r = rooms.get(p.s("roomId"));
        if (r == null) throw err("直播间不存在");
        return r;
    }

    Room openRoom(Rec p, String me) {
        Room r = room(p);
        if (r.closed) throw err("直播已结束");
        if (r.banned.contains(me)) throw err("您已被主播拉黑");
        return r;
    }

    Room myRoom(Rec p, String me) {
        Room r = room(p);
        if (!r.anchorId.equals(me)) throw err("您不是该直播间的主播");
        return r;
    }

    Object handle(String path, Rec p, Rec me) {
        String m = Store.mid(me);
        long now = System.currentTimeMillis();
        switch (path) {
            case "api/live/roomList":
                return Store.page(openRooms(), p);
            case "api/live/createRoom": {
                if (!"1".equals(me.s("isAnchor"))) throw err("您还不是主播");
                Room old = openRoomOf(m);
                if (old != null) closeRoom(old, "0");
                Room r = new Room();
                r.roomId = store.id();
                r.anchorId = m;
                r.roomName = p.s("roomName") != null ? p.s("roomName") : me.s("name") + "的直播间";
                r.banner = p.s("banner") != null ? p.s("banner") : me.s("headUrl");
                r.goodsId = p.s("goodsId");
                r.pushUrl = store.base.replace("http://", "rtmp://") + "live/" + r.roomId;
                r.playUrl = store.base + "live/" + r.roomId + ".flv";
                r.createTime = now;
                r.members.put(m, now);
                rooms.put(r.roomId, r);
                return rec("roomId", r.roomId, "pushUrl", r.pushUrl, "playUrl", r.playUrl, "anchorId", m, "coverUrl", r.banner, "goodsId", r.goodsId);
            }
            case "api/chat/joinLiveRoom": {
                Room r = openRoom(p, m);
                r.members.put(m, now);
                r.watchers.add(m);
                toRoom(r, 1, audience(r, m));
                return null;
            }
            case "api/chat/exitGroupRoom": {
                Room r = room(p);
                if (!m.equals(r.anchorId) && r.members.remove(m) != null) toRoom(r, 2, audience(r, m));
                return null;
            }
            case "api/live/liveRoomOnlineHeart":
                openRoom(p, m).members.put(m, now);
                return null;
            case "api/live/liveRoomOnlineNum":
                return rec("onlineNum", String.valueOf(online(room(p))));
            case "api/livePK/liveUserList": {
                Room r = room(p);
                Set<String> ids = new LinkedHashSet<>(r.members.keySet());
                ids.remove(r.anchorId);
                return Store.page(simpleUsers(r.contrib, ids, Integer.MAX_VALUE), p);
            }
            case "api/live/liveRoomLike":
                openRoom(p, m).likeNum++;
                return null;
            case "api/live/liveReport":
                store.reports.add(rec("kind", "live", "userId", m, "roomId", room(p).roomId, "type", p.s("type"), "createTime", Store.now()));
                return null;
            case "api/live/liveRoomShareUrl": {
                Room r = room(p);
                return rec("liveShareUrl", store.base + "h5/live?roomId=" + r.roomId, "title", r.roomName, "banner", r.banner);
            }
            case "api/chat/sendLiveGroupMsg": {
                Room r = openRoom(p, m);
                Rec msg;
                try {
                    msg = store.gson.fromJson(p.s("msg"), Rec.class);
                } catch (RuntimeException e) {
                    msg = null;
                }
                if (msg == null || msg.s("cmd") == null) throw err("消息格式错误");
                if (("1".equals(msg.s("cmd")) || "5".equals(msg.s("cmd"))) && r.muted.contains(m)) throw err("您已被禁言");
                msg.with("userId", m, "name", me.s("name"), "headUrl", me.s("headUrl"), "roomId", r.roomId);
                toRoom(r, 6, msg);
                return null;
            }
            case "api/chat/liveLeave": {
                Room r = myRoom(p, m);
                r.away = "1".equals(p.s("type"));
                cmd(r, r.away ? "14" : "15", rec("message", r.away ? "主播暂时离开，马上回来" : "主播回来了"), me);
                return null;
            }
            case "api/chat/liveIsLeave": {
                Room r = room(p);
                return r.away && !r.closed ? rec("cmd", "14", "message", "主播暂时离开，马上回来", "roomId", r.roomId) : null;
            }
            case "api/livePK/getLiveGood":
                return store.goodsBean(store.goods.get(room(p).goodsId));
            case "api/livePK/sureLiveGood": {
                Room r = myRoom(p, m);
                Rec g = store.goods.get(p.s("goodsId"));
                if (p.s("goodsId") != null && g == null) throw err("商品不存在");
                r.goodsId = p.s("goodsId");
                cmd(r, "9", store.goodsBean(g), me);
                return null;
            }
            case "api/live/giftList":
                return store.seedList("gifts");
            case "api/live/liveGiveGifts": {
                Rec gift = null;
                for (Rec g : store.seedList("gifts")) if (g.s("giftId").equals(p.s("giftsId"))) gift = g;
                if (gift == null) throw err("礼物不存在");
                Room r = openRoom(p, m);
                String cur = "1".equals(gift.s("rechargeType")) ? "integral" : "diamond";
                double total = gift.d("priceAmount") * Math.max(1, (int) p.d("num"));
                if (!store.spend(me, cur, total)) throw new Err(5, "余额不足，请充值");
                Rec anchor = store.users.get(r.anchorId);
                store.earn(anchor, cur, total);
                store.book(m, cur, -total, "giftOut", r.anchorId);
                store.book(r.anchorId, cur, total, "gift", m);
                if (cur.equals("diamond")) r.diamond += total;
                else r.integral += total;
                r.contrib.merge(m, total, Double::sum);
                (cur.equals("diamond") ? r.contribDiamond : r.contribIntegral).merge(m, total, Double::sum);
                Pk pk = pkOf(r.roomId);
                if (pk != null && "1".equals(pk.nowStatus)) {
                    boolean begin = pk.beginRoomId.equals(r.roomId);
                    if (begin) pk.beginGiftValue += total;
                    else pk.endGiftValue += total;
                    (begin ? pk.beginContrib : pk.endContrib).merge(m, total, Double::sum);
                    both(pk, "10", pkBean(pk));
                }
                return rec("diamond", num(me.d("diamond")), "integral", num(me.d("integral")));
            }
            case "api/live/liveRoomEarning": {
                Room r = room(p);
                return rec("diamond", num(r.diamond), "integral", num(r.integral));
            }
            case "api/live/liveRoomIsClose":
                if (room(p).closed) throw new Err(1, "直播已结束");
                return null;
            case "api/live/exitLiveRoom": {
                Room r = myRoom(p, m);
                if (!r.closed) closeRoom(r, "0");
                return r.summary;
            }
            case "api/live/getImUserSig":
                return rec("userSig", "stub-sig-" + m);
            case "api/live/liveEarnings":
                return store.periods(m, "gift", "diamond", "integral");
            case "api/livePK/liveBackUser":
                myRoom(p, m).muted.add(p.s("userId"));
                return null;
            case "api/livePK/liveBannedUser": {
                Room r = myRoom(p, m);
                String u = p.s("userId");
                if (u == null || u.equals(m)) throw err("参数错误");
                r.banned.add(u);
                if (r.members.remove(u) != null) toRoom(r, 2, audience(r, u));
                return null;
            }
            // ------------------------------------------------ PK
            case "api/livePK/getLivePkConfig":
                return pkConfig(me);
            case "api/livePK/modifyLivePkTimeConfig":
                if (p.d("pkTime") <= 0) throw err("请选择PK时长");
                me.put("pkTime", p.s("pkTime"));
                return pkConfig(me);
            case "api/livePK/modifyLivePkOffConfig":
                me.put("pkOff", "1".equals(me.s("pkOff")) ? "0" : "1");
                return pkConfig(me);
            case "api/livePK/recommendAnchor":
            case "api/livePK/searchAnchor": {
                String q = p.s("v");
                List<Rec> out = new ArrayList<>();
                for (Room r : rooms.values()) {
                    if (r.closed || r.anchorId.equals(m)) continue;
                    Rec a = store.users.get(r.anchorId);
                    if (q == null ? invitable(r) : q.equals(a.s("inviteCode")) || String.valueOf(a.s("name")).contains(q)) out.add(0, recommendBean(r, m));
                }
                return Store.page(out, p);
            }
            case "api/chat/liveRequestPk": {
                Room mine = myRoom(p, m), target = rooms.get(p.s("byRoomId"));
                if (mine.closed || target == null || target.closed) throw err("对方未在直播");
                if (pkOf(mine.roomId) != null) throw err("您正在PK中");
                if (!invitable(target)) throw err("对方暂时无法接受PK");
                invites.put(mine.roomId + ">" + target.roomId, now + 10_000);
                send(target.anchorId, 7, anchorInfo(mine), null);
                return null;
            }
            case "api/chat/liveRejectPk": {
                Room mine = myRoom(p, m), inviter = rooms.get(p.s("byRoomId"));
                Long until = invites.remove(p.s("byRoomId") + ">" + mine.roomId);
                if (inviter == null || until == null || until < now) throw err("邀请已失效");
                if (!"1".equals(p.s("type"))) {
                    send(inviter.anchorId, 8, null, null);
                    return null;
                }
                if (inviter.closed || mine.closed || pkOf(inviter.roomId) != null || pkOf(mine.roomId) != null) throw err("对方暂时无法PK");
                Pk pk = new Pk();
                pk.beginRoomId = inviter.roomId;
                pk.byRoomId = mine.roomId;
                pks.add(pk);
                startFight(pk);
                send(inviter.anchorId, 9, anchorInfo(mine), null);
                both(pk, "12", null);
                return null;
            }
            case "api/livePK/getLivePkData": {
                Room r = room(p);
                Pk pk = pkOf(r.roomId);
                if (pk == null) return null;
                Room other = rooms.get(pk.beginRoomId.equals(r.roomId) ? pk.byRoomId : pk.beginRoomId);
                return rec("nowStatus", pk.nowStatus, "surplusTime", String.valueOf(Math.max(0, (pk.phaseEndsAt - now + 999) / 1000)),
                        "playUrl", other.playUrl, "byAnchorInfo", anchorInfo(other), "winLoseData", pkBean(pk));
            }
            case "api/livePK/surePK": {
                Pk pk = pkOf(myRoom(p, m).roomId);
                if (pk == null || !(pk.beginRoomId.equals(p.s("byRoomId")) || pk.byRoomId.equals(p.s("byRoomId")))) throw err("PK已结束");
                if (!"3".equals(pk.nowStatus)) return null; // "again" only once a PK has ended; a running one stays as it is
                startFight(pk);
                both(pk, "12", null);
                return null;
            }
            case "api/livePK/closePk": {
                Pk pk = pkOf(myRoom(p, m).roomId);
                if (pk != null) closePk(pk);
                return null;
            }
            default:
                throw new Err(404, "未知接口 " + path);
        }
    }
}
