// A stand-in for the app's server, for runs and tests here: the calls under /baby/index.php/api/
// and /greetcamera/api/, the web pages the app opens, and all state, kept in memory.

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Answers the app's server calls from memory: users, sessions, posts, comments, follows,
 * notifications, feedback, reports and uploads live only in this object's fields, so they are gone
 * when the process ends, while fixed content such as articles, programmes, images and templates is
 * read through Content. A session comes from the request's sid, which login and register create
 * and return as a cookie. call() first serves the calls that need no session, then refuses a named
 * set of calls unless that sid maps to a user, and returns null for any other call. Most answers
 * are maps built by ok() and refuse(), with code 1 or 0 around the values, while the greetcamera
 * calls return their own shapes. Files stored by store() are fetched back by name through
 * upload(), and page() renders plain HTML pages; call() and page() are synchronized on this object
 * so one request's changes are complete before the next reads them.
 */
final class Api {
    static final String COOKIE = "BEIGUO_SID";
    private static final Pattern USERNAME = Pattern.compile("\\S{2,20}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static final class User {
        int uid, sex, babyinfo;
        String username, email, salt, passHash, invite, avatar = "", city = "", babyname = "", os = "", pushUserid = "";
        long birthday, edd, babybirthday;
        Long lng, lat; // degrees × 10^6, as the app sends them
    }

    private record Img(String file, int fw, int fh, String thumb, int tw, int th) {}

    private static final class Post {
        int id, uid, views;
        String message;
        long addTime;
        List<Img> imgs = new ArrayList<>();
        Set<Integer> likers = new LinkedHashSet<>();
    }

    private record Comment(int id, int targetId, int uid, int toUid, String message, long addTime) {}

    private static final class Note {
        int id, to, from, type, dataid;
        boolean read;
    }

    private final Content content;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Post> posts = new TreeMap<>();
    private final Map<Integer, Comment> comments = new TreeMap<>();
    private final Map<Integer, Set<Integer>> following = new HashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, StubServer.Upload> uploads = new ConcurrentHashMap<>();
    private int nextUid = 1, nextPost, nextComment = 1, nextNote = 1, nextUpload = 1;

    Api(Content content) {
        this.content = content;
        // Posts and radio programmes share get_comments/save_comment ids: posts start above the programmes.
        nextPost = 1 + content.all("radio").stream().mapToInt(r -> Integer.parseInt(r[0])).max().orElse(0);
    }

    static Map<String, Object> ok(Object values) {
        return Json.obj("code", 1, "values", values);
    }

    static Map<String, Object> refuse(String message) {
        return Json.obj("code", 0, "values", message);
    }

    /** The answer to one call (the path after the API prefix), or null for an unknown call. */
    synchronized Object call(String call, StubServer.Req r) {
        if (call.endsWith("/")) call = call.substring(0, call.length() - 1);
        Integer uid = r.sid == null ? null : sessions.get(r.sid);
        User me = uid == null ? null : users.get(uid);
        switch (call) {
            case "login": return login(r);
            case "logout":
                if (r.sid != null) sessions.remove(r.sid);
                r.setCookie = COOKIE + "=; Path=/; Max-Age=0";
                return ok("退出成功");
            case "registercheck": {
                String bad = checkAccount(r.get("username"), r.get("password"), r.get("email"), null);
                return bad == null ? ok("1") : refuse(bad);
            }
            case "register": return register(r);
            case "find_password": {
                User u = byEmail(r.get("email"));
                return u == null ? refuse("该邮箱未注册") : ok("重置密码的邮件已发送到 " + u.email);
            }
            case "get_userinfo": {
                User u = target(r, me);
                return u == null ? noTarget(r) : ok(userJson(u, me, true));
            }
            case "get_activity":
                return ok(page(r, posts.values().stream().sorted(NEWEST).map(p -> postItem(p, me)).toList()));
            case "get_useractivity": {
                User u = target(r, me);
                if (u == null) return noTarget(r);
                return ok(page(r, postsOf(u.uid).stream().map(p -> postItem(p, me)).toList()));
            }
            case "get_article": {
                Post p = posts.get(r.num("id", 0));
                if (p == null) return refuse("内容不存在或已删除");
                p.views++;
                return ok(article(p, me));
            }
            case "get_comments": case "get_newcomments": {
                int id = r.num("id", 0);
                if (!posts.containsKey(id) && content.find("radio", String.valueOf(id)) == null)
                    return refuse("内容不存在或已删除");
                int after = call.equals("get_newcomments") ? r.num("commentid", 0) : 0;
                List<Object> list = commentsOf(id).stream().filter(c -> c.id() > after).map(this::commentJson).toList();
                return ok(call.equals("get_newcomments") ? list : page(r, list));
            }
            case "get_fans": case "get_friends": {
                User u = target(r, me);
                if (u == null) return noTarget(r);
                List<User> list = call.equals("get_fans") ? fansOf(u.uid) : followsOf(u.uid);
                return ok(page(r, list.stream().map(x -> userJson(x, me, true)).toList()));
            }
            case "get_userlist": return userList(r, me);
            case "feedback": {
                if (r.get("message").isEmpty()) return refuse("请填写反馈内容");
                feedback.add((me == null ? 0 : me.uid) + "\t" + r.get("message"));
                return ok(feedback.size());
            }
            case "knowledgetype": {
                List<Object> list = new ArrayList<>();
                List<String[]> types = content.all("ktype");
                for (int i = 0; i < types.size(); i++)
                    list.add(Json.obj("id", Integer.parseInt(types.get(i)[0]), "title", types.get(i)[1], "sort", i, "selected", i == 0 ? 1 : 0));
                return ok(list);
            }
            case "get_knowledgelist": {
                String typeid = r.get("typeid"), kw = r.get("keyword").toLowerCase();
                return ok(page(r, content.all("article").stream()
                        .filter(a -> kw.isEmpty() ? a[1].equals(typeid)
                                : (a[2] + " " + a[3] + " " + a[4].replaceAll("<[^>]*>", "")).toLowerCase().contains(kw))
                        .map(Api::knowledge).toList()));
            }
            case "get_knowledge": {
                String[] a = content.find("article", r.get("id"));
                return a == null ? refuse("文章不存在") : ok(knowledge(a));
            }
            case "get_report_reason":
                return ok(content.all("reason").stream().map(x -> x[0]).toList());
            case "get_systemarticle":
                return ok(page(r, content.all("radio").stream().map(this::programme)
                        .sorted(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.get("add_time")).reversed()).toList()));
            case "getadimg": return imageCall("banner");
            case "getappimg": return imageCall("start");
            case "livesecret": {
                if (r.get("t").isEmpty() || r.get("k").isEmpty()) return refuse("参数不完整");
                return ok(sha256(r.get("t") + "|" + r.get("k")).substring(0, 32));
            }
            case "greetcamera/api/getNewVersion": {
                String[] v = content.all("version").get(0);
                return Json.obj("value", Json.obj("versionCode", Integer.parseInt(v[0]), "versionName", v[1],
                        "updateNotes", v[2].replace("\\n", "\n")));
            }
            case "greetcamera/api/getTemplateType":
                return Json.obj("types", tplTypes().stream().map(t -> Json.obj("id", Integer.parseInt(t[0]), "title", t[1],
                        "ordernum", Integer.parseInt(t[2]))).toList());
            case "greetcamera/api/getTemplate": return templates(r);
            default:
                break;
        }
        // Everything below acts as the session's user.
        if (!Set.of("modify_password", "save_selfinfo", "save_avatar", "publish_article", "del_article", "agree",
                "save_comment", "del_comment", "get_friendfans", "focus", "get_invitation", "check_invitation",
                "get_notification", "count_notification", "read_notification", "read_notification_all",
                "save_report").contains(call)) return null;
        if (me == null) return refuse("请先登录");
        switch (call) {
            case "modify_password": {
                if (!hash(me.salt, r.get("oldpassword")).equals(me.passHash)) return refuse("原密码不正确");
                if (!r.get("password").equals(r.get("repassword"))) return refuse("两次输入的新密码不一致");
                String bad = checkPassword(r.get("password"));
                if (bad != null) return refuse(bad);
                me.passHash = hash(me.salt, r.get("password"));
                return ok("密码修改成功");
            }
            case "save_selfinfo": {
                String bad = applyProfile(me, r, false);
                return bad == null ? ok(userJson(me, me, true)) : refuse(bad);
            }
            case "save_avatar": {
                StubServer.Upload f = r.files.get("user_avatar");
                if (f == null || f.data().length == 0) return refuse("请选择头像图片");
                me.avatar = store(f).file();
                return ok(me.avatar);
            }
            case "publish_article": {
                StubServer.Upload f = r.files.get("qqfile");
                boolean photo = f != null && f.data().length > 0;
                if (r.get("message").isEmpty() && !photo) return refuse("请填写内容或选择照片");
                Post p = new Post();
                p.id = nextPost++;
                p.uid = me.uid;
                p.message = r.get("message");
                p.addTime = System.currentTimeMillis();
                if (photo) p.imgs.add(store(f));
                posts.put(p.id, p);
                return ok(postItem(p, me));
            }
            case "del_article": {
                Post p = posts.get(r.num("id", 0));
                if (p == null) return refuse("内容不存在或已删除");
                if (p.uid != me.uid) return refuse("只能删除自己发布的内容");
                posts.remove(p.id);
                comments.values().removeIf(c -> c.targetId() == p.id);
                notes.removeIf(n -> n.type != 101 && n.dataid == p.id);
                return ok("ok");
            }
            case "agree": {
                Post p = posts.get(r.num("id", 0));
                if (p == null) return refuse("内容不存在或已删除");
                if (p.likers.remove(me.uid)) return ok(0);
                p.likers.add(me.uid);
                notify(p.uid, me.uid, 121, p.id);
                return ok(1);
            }
            case "save_comment": {
                int id = r.num("id", 0), touid = r.num("touid", 0);
                Post p = posts.get(id);
                if (p == null && content.find("radio", String.valueOf(id)) == null) return refuse("内容不存在或已删除");
                if (r.get("message").isEmpty()) return refuse("请填写评论内容");
                if (touid != 0 && !users.containsKey(touid)) return refuse("回复的用户不存在");
                Comment c = new Comment(nextComment++, id, me.uid, touid, r.get("message"), System.currentTimeMillis());
                comments.put(c.id(), c);
                if (p != null) notify(p.uid, me.uid, 117, p.id);
                return ok(Json.obj("articleid", id, "commentid", c.id()));
            }
            case "del_comment": {
                Comment c = comments.get(r.num("id", 0));
                if (c == null) return refuse("评论不存在或已删除");
                if (c.uid() != me.uid) return refuse("只能删除自己的评论");
                comments.remove(c.id());
                return ok("ok");
            }
            case "get_friendfans": {
                Set<User> both = new LinkedHashSet<>(followsOf(me.uid));
                both.addAll(fansOf(me.uid));
                return ok(both.stream().sorted(Comparator.comparingInt((User u) -> u.uid).reversed())
                        .map(u -> userJson(u, me, true)).toList());
            }
            case "focus": {
                User u = users.get(r.num("uid", 0));
                if (u == null) return refuse("用户不存在");
                if (u == me) return refuse("不能关注自己");
                if (follows(me.uid, u.uid)) {
                    following.get(me.uid).remove(u.uid);
                    return ok("remove");
                }
                follow(me, u);
                return ok(follows(u.uid, me.uid) ? "doublefocus" : "add");
            }
            case "get_invitation": return ok(me.invite);
            case "check_invitation": {
                User inviter = users.values().stream().filter(u -> u.invite.equalsIgnoreCase(r.get("code"))).findFirst().orElse(null);
                if (r.get("code").isEmpty() || inviter == null) return refuse("邀请码无效");
                if (inviter == me) return refuse("不能使用自己的邀请码");
                if (!follows(me.uid, inviter.uid)) follow(me, inviter);
                if (!follows(inviter.uid, me.uid)) follow(inviter, me);
                return ok(inviter.uid);
            }
            case "get_notification":
                return ok(page(r, unread(me).stream().map(this::noteJson).toList()));
            case "count_notification": return ok(unread(me).size());
            case "read_notification": {
                int id = r.num("id", 0);
                Note n = notes.stream().filter(x -> x.id == id && x.to == me.uid).findFirst().orElse(null);
                if (n == null) return refuse("消息不存在");
                n.read = true;
                return ok(unread(me).size());
            }
            case "read_notification_all":
                unread(me).forEach(n -> n.read = true);
                return ok(0);
            case "save_report": {
                if (content.find("reason", r.get("type")) == null) return refuse("请选择举报类型");
                if (!posts.containsKey(r.num("target_id", 0))) return refuse("举报的内容不存在");
                reports.add(me.uid + "\t" + r.get("type") + "\t" + r.get("target_id") + "\t" + r.get("reason"));
                return ok("举报成功，我们会尽快处理");
            }
            default: return null;
        }
    }

    // ---- accounts

    private Object login(StubServer.Req r) {
        User u = users.values().stream().filter(x -> x.username.equals(r.get("username"))).findFirst().orElse(null);
        if (u == null || !hash(u.salt, r.get("password")).equals(u.passHash)) return refuse("用户名或密码错误");
        u.pushUserid = r.get("push_userid");
        u.os = r.get("os");
        startSession(r, u);
        return ok(userJson(u, u, true));
    }

    private Object register(StubServer.Req r) {
        String bad = checkAccount(r.get("username"), r.get("password"), r.get("email"), null);
        if (bad != null) return refuse(bad);
        User u = new User();
        u.salt = HexFormat.of().formatHex(randomBytes(8));
        u.passHash = hash(u.salt, r.get("password"));
        do u.invite = HexFormat.of().withUpperCase().formatHex(randomBytes(3));
        while (users.values().stream().anyMatch(x -> x.invite.equals(u.invite)));
        bad = applyProfile(u, r, true);
        if (bad != null) return refuse(bad);
        u.uid = nextUid++;
        u.os = r.get("os");
        StubServer.Upload f = r.files.get("user_avatar");
        if (f != null && f.data().length > 0) u.avatar = store(f).file();
        users.put(u.uid, u);
        startSession(r, u);
        return ok(userJson(u, u, true));
    }

    private void startSession(StubServer.Req r, User u) {
        String sid = HexFormat.of().formatHex(randomBytes(16));
        sessions.put(sid, u.uid);
        r.setCookie = COOKIE + "=" + sid + "; Path=/";
    }

    /** A refusal message, or null when the account fields are well-formed and free. */
    private String checkAccount(String username, String password, String email, User self) {
        if (!USERNAME.matcher(username).matches()) return "用户名应为2到20个字符，不能含空格";
        if (users.values().stream().anyMatch(u -> u != self && u.username.equals(username))) return "用户名已被注册";
        if (self == null && checkPassword(password) != null) return checkPassword(password);
        if (!EMAIL.matcher(email).matches()) return "邮箱格式不正确";
        if (users.values().stream().anyMatch(u -> u != self && u.email.equalsIgnoreCase(email))) return "邮箱已被注册";
        return null;
    }

    private static String checkPassword(String p) {
        return p.length() < 6 || p.length() > 32 ? "密码应为6到32位" : null;
    }

    /** Sets the profile fields present in the request (all of them when registering). */
    private String applyProfile(User u, StubServer.Req r, boolean all) {
        if (!all && (r.params.containsKey("username") || r.params.containsKey("email"))) {
            String bad = checkAccount(r.params.containsKey("username") ? r.get("username") : u.username, "",
                    r.params.containsKey("email") ? r.get("email") : u.email, u);
            if (bad != null) return bad;
        }
        if (all || r.params.containsKey("username")) u.username = r.get("username");
        if (all || r.params.containsKey("email")) u.email = r.get("email");
        if (all || r.params.containsKey("sex")) u.sex = r.num("sex", 0);
        if (all || r.params.containsKey("city")) u.city = r.get("city");
        if (all || r.params.containsKey("babyinfo")) u.babyinfo = r.num("babyinfo", 0);
        if (all || r.params.containsKey("babyname")) u.babyname = r.get("babyname");
        if (all || r.params.containsKey("birthday")) u.birthday = date(r.get("birthday"));
        if (all || r.params.containsKey("edd")) u.edd = date(r.get("edd"));
        if (all || r.params.containsKey("babybirthday")) u.babybirthday = date(r.get("babybirthday"));
        return null;
    }

    /** yyyy-MM-dd (midnight here) or milliseconds; 0 when empty or unreadable. */
    private static long date(String s) {
        try {
            if (s.matches("-?\\d+")) return Long.parseLong(s);
            return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /** The uid parameter's user; uid=0 or none means the session's user. */
    private User target(StubServer.Req r, User me) {
        int uid = r.num("uid", 0);
        return uid == 0 ? me : users.get(uid);
    }

    private static Object noTarget(StubServer.Req r) {
        return refuse(r.num("uid", 0) == 0 ? "请先登录" : "用户不存在");
    }

    // ---- follows and notifications

    private boolean follows(int from, int to) {
        return following.getOrDefault(from, Set.of()).contains(to);
    }

    private void follow(User from, User to) {
        following.computeIfAbsent(from.uid, k -> new LinkedHashSet<>()).add(to.uid);
        notify(to.uid, from.uid, 101, 0);
    }

    private List<User> followsOf(int uid) {
        return following.getOrDefault(uid, Set.of()).stream().map(users::get).toList();
    }

    private List<User> fansOf(int uid) {
        return users.values().stream().filter(u -> follows(u.uid, uid)).toList();
    }

    private void notify(int to, int from, int type, int dataid) {
        if (to == from) return;
        Note n = new Note();
        n.id = nextNote++;
        n.to = to;
        n.from = from;
        n.type = type;
        n.dataid = dataid;
        notes.add(n);
    }

    private List<Note> unread(User me) {
        List<Note> list = new ArrayList<>(notes.stream().filter(n -> n.to == me.uid && !n.read).toList());
        Collections.reverse(list);
        return list;
    }

    private Object noteJson(Note n) {
        User from = users.get(n.from);
        Post p = posts.get(n.dataid);
        return Json.obj("id", n.id, "uid", from.uid, "username", from.username, "avatar", from.avatar,
                "actiontype", n.type, "dataid", n.dataid, "title", p == null ? "" : excerpt(p.message),
                "dataimgs", p == null || n.type == 101 ? List.of() : imgsJson(p));
    }

    // ---- users, posts, comments as the app's beans read them

    private static final Comparator<Post> NEWEST = Comparator.comparingInt((Post p) -> p.id).reversed();

    private List<Post> postsOf(int uid) {
        return posts.values().stream().filter(p -> p.uid == uid).sorted(NEWEST).toList();
    }

    /** UserInfoBean: focus = the viewer follows u, infocus = u follows the viewer. */
    private Map<String, Object> userJson(User u, User viewer, boolean withLastAction) {
        boolean self = viewer != null && viewer.uid == u.uid;
        List<Post> own = postsOf(u.uid);
        Map<String, Object> m = Json.obj("uid", u.uid, "username", u.username, "email", self ? u.email : "",
                "avatar", u.avatar, "code", self ? u.invite : "", "sex", u.sex, "birthday", u.birthday,
                "city", u.city, "babyinfo", u.babyinfo, "edd", u.edd, "babybirthday", u.babybirthday,
                "babyname", u.babyname, "fans_count", fansOf(u.uid).size(), "friend_count", followsOf(u.uid).size(),
                "articles", own.size(), "photos", (int) own.stream().filter(p -> !p.imgs.isEmpty()).count(),
                "focus", viewer != null && follows(viewer.uid, u.uid), "infocus", viewer != null && follows(u.uid, viewer.uid));
        if (withLastAction) m.put("lastaction", own.isEmpty() ? null : dataInfo(own.get(0), viewer));
        return m;
    }

    /** DongTaiItem */
    private Object postItem(Post p, User viewer) {
        return Json.obj("datainfo", dataInfo(p, viewer), "action", "publish", "addtime", String.valueOf(p.addTime),
                "type", "0", "userinfo", userJson(users.get(p.uid), viewer, false));
    }

    /** DongTaiItem.DataInfo */
    private Map<String, Object> dataInfo(Post p, User viewer) {
        return Json.obj("message", p.message, "uid", p.uid, "id", p.id, "has_attach", p.imgs.isEmpty() ? "0" : "1",
                "title", "", "views", p.views, "votes", p.likers.size(), "lock", "0", "add_time", p.addTime,
                "comments", commentsOf(p.id).size(), "agree", viewer != null && p.likers.contains(viewer.uid) ? 1 : 0,
                "imgs", imgsJson(p));
    }

    /** DescriptionDataBean.DescriptionInfo: votes is a string there. */
    private Object article(Post p, User viewer) {
        User u = users.get(p.uid);
        return Json.obj("id", p.id, "uid", p.uid, "username", u.username, "avatar", u.avatar, "title", "",
                "message", p.message, "votes", String.valueOf(p.likers.size()), "comments", commentsOf(p.id).size(),
                "add_time", p.addTime, "agree", viewer != null && p.likers.contains(viewer.uid) ? 1 : 0, "imgs", imgsJson(p));
    }

    /** DongTaiItem.ImageInfo: sizes are strings there. */
    private List<Object> imgsJson(Post p) {
        return p.imgs.stream().map(i -> (Object) Json.obj("file", i.file(), "filewidth", String.valueOf(i.fw()),
                "fileheight", String.valueOf(i.fh()), "thumb", i.thumb(), "thumbwidth", String.valueOf(i.tw()),
                "thumbheight", String.valueOf(i.th()))).toList();
    }

    private List<Comment> commentsOf(int targetId) {
        return comments.values().stream().filter(c -> c.targetId() == targetId)
                .sorted(Comparator.comparingInt(Comment::id).reversed()).toList();
    }

    /** CommentBean */
    private Object commentJson(Comment c) {
        User u = users.get(c.uid()), to = users.get(c.toUid());
        return Json.obj("id", c.id(), "uid", c.uid(), "username", u.username, "aiticleid", String.valueOf(c.targetId()),
                "message", c.message(), "addtime", c.addTime(), "avatar", u.avatar, "to_username", to == null ? "" : to.username);
    }

    private static String excerpt(String s) {
        return s.length() > 20 ? s.substring(0, 20) + "…" : s;
    }

    /** get_userlist: by name, or nearest first when lng/lat are given (then also the session user's position). */
    private Object userList(StubServer.Req r, User me) {
        String name = r.get("username").toLowerCase();
        Long lng = null, lat = null;
        try {
            lng = Long.parseLong(r.get("lng"));
            lat = Long.parseLong(r.get("lat"));
        } catch (NumberFormatException e) {
            lng = lat = null;
        }
        if (lat != null && me != null) {
            me.lng = lng;
            me.lat = lat;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || !u.username.toLowerCase().contains(name)) continue;
            Map<String, Object> m = userJson(u, me, true);
            if (lat != null) {
                if (u.lat == null) continue;
                m.put("distance", (float) (Math.round(km(lat, lng, u.lat, u.lng) * 100) / 100.0));
            }
            list.add(m);
        }
        if (lat != null) list.sort(Comparator.comparingDouble(m -> (Float) m.get("distance")));
        else Collections.reverse(list);
        return ok(page(r, list));
    }

    /** Haversine distance in km between two positions given in degrees × 10^6. */
    static double km(long lat1, long lng1, long lat2, long lng2) {
        double p1 = Math.toRadians(lat1 / 1e6), p2 = Math.toRadians(lat2 / 1e6);
        double dp = p2 - p1, dl = Math.toRadians((lng2 - lng1) / 1e6);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- content from data.txt

    private static Object knowledge(String[] a) {
        return Json.obj("id", Integer.parseInt(a[0]), "title", a[2], "message", a[4], "description", a[3],
                "typeid", Integer.parseInt(a[1]));
    }

    /** MamiBean; "when" is "<days from today> HH:mm". */
    private Map<String, Object> programme(String[] r) {
        String[] when = r[1].trim().split("\\s+");
        long time = LocalDate.now().plusDays(Integer.parseInt(when[0])).atTime(LocalTime.parse(when[1]))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return Json.obj("id", Integer.parseInt(r[0]), "title", r[3], "message", r[9], "add_time", time,
                "comments", commentsOf(Integer.parseInt(r[0])).size(), "zhuchiren_name", r[4],
                "zhuchiren_avatar", r[5].isEmpty() ? "" : content.imageUrl(r[5]), "zhuanjia_name", r[6],
                "zhuanjia_job", r[7], "mediatype", r[2], "media", r[8].isEmpty() ? "" : content.url(r[8]));
    }

    private Object imageCall(String name) {
        return content.find("image", name) == null ? refuse("暂无图片") : ok(content.imageUrl(name));
    }

    private List<String[]> tplTypes() {
        return content.all("tpltype").stream().sorted(Comparator.comparingInt(t -> Integer.parseInt(t[2]))).toList();
    }

    /** getTemplate: per type at most pagesize templates with ids above lastid; previews at width × height. */
    private Object templates(StubServer.Req r) {
        int size = Math.max(1, r.num("pagesize", 10)), lastid = r.num("lastid", 0);
        int w = r.num("width", 0) > 0 ? r.num("width", 0) : 240, h = r.num("height", 0) > 0 ? r.num("height", 0) : 320;
        List<Object> types = new ArrayList<>();
        for (String[] t : tplTypes()) {
            List<Object> tpls = content.all("tpl").stream()
                    .filter(x -> x[1].equals(t[0]) && Integer.parseInt(x[0]) > lastid)
                    .sorted(Comparator.comparingInt(x -> Integer.parseInt(x[0]))).limit(size)
                    .map(x -> (Object) Json.obj("id", Integer.parseInt(x[0]), "typeid", Integer.parseInt(x[1]), "position",
                            Integer.parseInt(x[3]), "widthratio", Integer.parseInt(x[4]), "name", x[2],
                            "preview", content.base + "/images/tpl" + x[0] + "-" + w + "x" + h + ".png",
                            "image", content.base + "/images/tpl" + x[0] + ".png")).toList();
            types.add(Json.obj("id", Integer.parseInt(t[0]), "typetitle", t[1], "tpl", tpls));
        }
        return Json.obj("types", types);
    }

    // ---- uploads

    /** Keeps an uploaded file (and, for a picture, a thumbnail at most 200 px wide) under /uploads/. */
    private Img store(StubServer.Upload f) {
        String lower = f.filename().toLowerCase();
        String ext = lower.matches(".*\\.(jpg|jpeg|png|gif)") ? lower.substring(lower.lastIndexOf('.')) : ".bin";
        String name = (nextUpload++) + ext;
        uploads.put(name, new StubServer.Upload(name, f.data()));
        String url = content.base + "/uploads/" + name;
        BufferedImage img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(f.data()));
        } catch (java.io.IOException | RuntimeException e) {
            // not a picture: kept as it came
        }
        if (img == null) return new Img(url, 0, 0, url, 0, 0);
        int tw = Math.min(200, img.getWidth()), th = Math.max(1, img.getHeight() * tw / img.getWidth());
        BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        thumb.createGraphics().drawImage(img.getScaledInstance(tw, th, Image.SCALE_SMOOTH), 0, 0, null);
        String thumbName = name.substring(0, name.indexOf('.')) + "_thumb.png";
        uploads.put(thumbName, new StubServer.Upload(thumbName, Content.png(thumb)));
        return new Img(url, img.getWidth(), img.getHeight(), content.base + "/uploads/" + thumbName, tw, th);
    }

    StubServer.Upload upload(String name) {
        return uploads.get(name);
    }

    // ---- the web pages the app opens

    synchronized String page(StubServer.Req r) {
        String p = r.path;
        String[] v = content.all("version").get(0);
        if (p.equals("/")) return html("贝果 手机版", "准妈妈的社区。下载贝果 " + v[1] + "：http://portal.example/app/download/");
        if (p.equals("/app/download/") || p.equals("/app/download"))
            return html("下载贝果", "最新版本 " + v[1] + "（" + v[0] + "）。" + v[2].replace("\\n", " "));
        if (p.equals("/app/") || p.equals("/app")) return html("贝果", "贝果应用页面：活动、商品、专家、下载。");
        String who = "";
        for (String k : r.params.keySet())
            if (k.startsWith("uid-")) {
                User u = users.get(parseInt(k.substring(4)));
                who = u == null ? "（未知用户 " + k.substring(4) + "）" : u.username;
            }
        if (p.startsWith("/app/huodong")) return html("活动", "本期活动，欢迎 " + who + " 参加。");
        if (p.startsWith("/app/shangpin")) return html("商品", "为 " + who + " 推荐的孕婴商品。");
        if (p.startsWith("/app/zhuanjia")) return html("专家", "专家在线，" + who + " 可以在这里提问。");
        if (p.matches("/app/\\d+/?")) {
            Post post = posts.get(parseInt(p.replaceAll("\\D", "")));
            if (post == null) return html("内容不存在", "这条内容不存在或已删除。");
            return html(users.get(post.uid).username + " 的动态", post.message
                    + (post.imgs.isEmpty() ? "" : "\n" + post.imgs.get(0).file()));
        }
        return null;
    }

    static String html(String title, String body) {
        String t = StubServer.Gateway.escape(title), b = StubServer.Gateway.escape(body).replace("\n", "<br>");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + b + "</p></body></html>";
    }

    // ---- small helpers

    private static <T> List<T> page(StubServer.Req r, List<T> all) {
        int page = Math.max(1, r.num("page", 1)), per = Math.max(1, r.num("perpage", 10));
        long from = (long) (page - 1) * per;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + per));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hash(String salt, String password) {
        return sha256(salt + ":" + password);
    }

    private static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
