/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): everything
 * the server knows, in memory, seeded from the plain data file stubs/server/seed.json. Every handler
 * runs under this object's lock (see BackendServer), so nothing here synchronizes on its own.
 */
package com.talviren.ixnetix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public final class State {

    /** An account. Field names follow the app's UserDto where they are the same thing. */
    public static final class User {
        public int userId;
        public String phone;
        /** Only in seed.json: the plain password, hashed at load and then dropped. */
        String password;
        String loginPwdHash;
        /** Only in seed.json: the plain pay password, hashed at load and then dropped. */
        String payPassword;
        String payPwdHash;
        public String nickName;
        public String headImgUrl;
        public String bgImgUrl;
        public Integer gender = 0; // 0 unknown, 1 male, 2 female
        public String signature;
        public String contact;
        public String email;
        public String userAddress;
        public String inviteCode;
        public Integer invitedBy;
        public String name;
        public String identity;
        public int level = 1;
        public int creditLevel = 3; // 1 poor .. 5 excellent
        public int point; // points, spent in the point store; a share earns some
        public BigDecimal balance = BigDecimal.ZERO; // the wallet's balance (余额)
        public Integer authType; // null none, 1 official certification applied, 2 certified
        public Integer extStatus; // real-name: null none, 1 pending, 2 verified, 3 rejected
        public Integer vipLevel; // 1 platinum, 2 supreme
        public long vipUntil;
        /** Only in seed.json: how many days from the start the membership lasts. */
        Integer vipDays;
        public boolean hasColumn;
        /** Official appraisals left free of charge (UserDto.appraisalCount), granted by the back office. */
        public int freeAppraisals;
        public String addTime;
    }

    record Sms(String code, long expiresAt) {
    }

    record Blob(String contentType, byte[] bytes) {
    }

    /** A column (专栏): a channel of posts of one column type, owned by a user; chosen ones are featured. */
    public static final class Column {
        public int columnId;
        public int typeId;
        public int userId;
        public String name;
        public String coverImgUrl;
        public boolean chosen;
    }

    /**
     * A forum post: type 1 an article, whose content is the JSON list of ColumnContentDto the app
     * parses ({type 1 text, content} / {type 2 image, imgUrl}); type 2 a video, whose content is
     * [{type 1, content: description}] beside the video fields.
     */
    public static final class Forum {
        public int forumId;
        public int userId;
        public Integer columnId;
        public int type;
        public String title;
        public String content;
        public String videoUrl;
        public String videoImg;
        public Integer videoLength;
        public boolean chosen; // 精选: first in listType 1
        public int viewCount;
        public long addedAt;
        public final List<Integer> mentions = new ArrayList<>();
    }

    /** A comment on a forum post, or (parentId set) a reply to a top-level comment of it. */
    public static final class ForumComment {
        public int commentId;
        public int forumId;
        public int userId;
        public Integer parentId;
        public String content;
        public long addedAt;
    }

    /**
     * A crowd appraisal (全民鉴定): status 1 open for opinions until endsAt, then 2 (see settle);
     * bonus 0 when none was offered.
     */
    public static final class Appraisal {
        public int appraisalId;
        public int userId;
        public String title;
        public String content;
        public double bonus;
        public final List<String> imgUrls = new ArrayList<>();
        public int status = 1;
        public long addedAt;
        public long endsAt;
        public int viewCount;
        /** The users invited to give an opinion, in invitation order. */
        public final Set<Integer> invited = new LinkedHashSet<>();
    }

    /** An opinion on a crowd appraisal: viewpoint 1 genuine (认可), 2 not (无法认可). */
    public static final class AppraisalComment {
        public int commentId;
        public int appraisalId;
        public int userId;
        public int viewpoint;
        public String content;
        public boolean winner;
        public long addedAt;
    }

    /** A report of content, as the caller sent it (type 1 goods, 2 video, 3 post, 4 crowd appraisal). */
    record Report(int reportId, int userId, int type, int businessId, String reason, long at) {
    }

    /** Something a user is told about: an invitation to an appraisal, an @mention. */
    record Notice(int toUserId, int fromUserId, String kind, int targetId, long at) {
    }

    /** A user's feedback (意见反馈), as sent: type as the app sends it (1), the app's version name. */
    record Feedback(int feedbackId, int userId, String content, Integer type, String version, long at) {
    }

    /** The kinds of things liked and collected, the first half of their keys ("forum:3"). */
    static final String FORUM = "forum", FORUM_COMMENT = "forumComment", APPRAISAL = "appraisal",
            APPRAISAL_COMMENT = "appraisalComment";

    /** Where seed.json's pictures are served: a placeholder is made for every "/files/seed/..." it names. */
    static final String SEED_FILES = "/files/seed/";
    /** Served for a participant without a head picture. */
    static final String DEFAULT_AVATAR = SEED_FILES + "avatar.png";

    static final long SMS_TTL = 5 * 60_000L;
    static final long VERIFIED_TTL = 10 * 60_000L;

    final JsonObject seed;
    /** The app version served by versionUpdate (seed "appVersion"); tests may change it. */
    public final JsonObject appVersion;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** Third-party identities: "type:unionId" (1 WeChat, 2 QQ) to user id. */
    final Map<String, Integer> thirdIds = new HashMap<>();
    /** SMS codes by "phone#type"; the newest one of each pair replaces the older. */
    final Map<String, Sms> sms = new HashMap<>();
    /**
     * Phone checks by "phone#type" (the verified code's SMS type, its purpose), until when: each
     * purpose's check is kept apart and used up only by a request of that purpose.
     */
    final Map<String, Long> verifiedUntil = new HashMap<>();
    /** Follows: fan id to the ids followed. */
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** Uploaded and served files by name (the part of the URL after /files/). */
    final Map<String, Blob> blobs = new HashMap<>();
    final Map<Integer, Column> columns = new LinkedHashMap<>();
    final Map<Integer, Forum> forums = new LinkedHashMap<>();
    /** Forum comments and appraisal comments share one id space (nextCommentId): the app likes an
     * appraisal comment through the goods-comment path, so that path must be able to tell them apart. */
    final Map<Integer, ForumComment> forumComments = new LinkedHashMap<>();
    final Map<Integer, Appraisal> appraisals = new LinkedHashMap<>();
    final Map<Integer, AppraisalComment> appraisalComments = new LinkedHashMap<>();
    /** Likes: "kind:id" to the ids of the users who like it. */
    final Map<String, Set<Integer>> likes = new HashMap<>();
    /** Collections: user id to "kind:id" (FORUM, APPRAISAL, MallState.GOODS / GOODS_FOLLOW) in the order collected. */
    final Map<Integer, Set<String>> collects = new HashMap<>();
    final List<Report> reports = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    /** The mall: goods, their comments, carts, bargains, addresses, orders (see MallState). */
    final MallState mall;
    /** The Publish part: official appraisal orders, real-name and certification applications (see PublishState). */
    final PublishState publish = new PublishState(this);
    private int nextColumnId = 1;
    private int nextForumId = 1;
    private int nextAppraisalId = 1;
    private int nextCommentId = 1;
    private int nextReportId = 1;
    private final Map<String, String> lastSms = new HashMap<>();
    private int nextUserId = 1;
    private int nextBlobId = 1;
    private long clockOffset;
    final SecureRandom random = new SecureRandom();

    State(JsonObject seed) {
        this.seed = seed;
        this.appVersion = seed.getAsJsonObject("appVersion").deepCopy();
        if (seed.has("users")) {
            for (User u : new Gson().fromJson(seed.get("users"), User[].class)) {
                u.loginPwdHash = u.password == null ? null : hash(md5(u.password));
                u.password = null;
                u.payPwdHash = u.payPassword == null ? null : hash(md5(u.payPassword));
                u.payPassword = null;
                u.vipUntil = u.vipDays == null ? 0 : now() + u.vipDays * 86_400_000L;
                addUser(u);
            }
        }
        loadHome(seed);
        mall = new MallState(this, seed);
        publish.loadPaid(seed.get("officialAppraisals"));
        makePlaceholders(seed);
    }

    /** Reads the seed: the file named by -Dbackend.seed, else stubs/server/seed.json under user.dir. */
    static State load() {
        String prop = System.getProperty("backend.seed");
        Path path = prop != null ? Paths.get(prop) : Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json");
        try {
            return new State(JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("backend seed not readable: " + path.toAbsolutePath()
                    + " (run from the project root or set -Dbackend.seed)", e);
        }
    }

    /** A section of seed.json (categories, banners, ...), or null. */
    JsonElement seed(String section) {
        return seed.get(section);
    }

    /**
     * The served name of the current version's package (a placeholder bytes entry, made on first
     * use; a test may put a real package under this name).
     */
    public String apk() {
        int no = appVersion.get("versionNo").getAsInt();
        String name = "apk/app-" + no + ".apk";
        blobs.computeIfAbsent(name, k -> new Blob("application/vnd.android.package-archive",
                ("placeholder package for version " + no + "\n").getBytes(StandardCharsets.UTF_8)));
        return name;
    }

    // ---- users and tokens --------------------------------------------------------------------

    User addUser(User u) {
        if (u.userId == 0) {
            u.userId = nextUserId;
        }
        nextUserId = Math.max(nextUserId, u.userId + 1);
        if (u.inviteCode == null) {
            u.inviteCode = newInviteCode();
        }
        if (u.addTime == null) {
            u.addTime = time(now());
        }
        users.put(u.userId, u);
        return u;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User userByInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    /** The account with this id, or null. */
    public synchronized User user(int userId) {
        return users.get(userId);
    }

    User userByToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String newToken(User u) {
        String t = hex(bytes(16));
        tokens.put(t, u.userId);
        return t;
    }

    void dropTokens(User u) {
        tokens.values().removeIf(id -> id == u.userId);
    }

    boolean isVip(User u) {
        return u.vipLevel != null && u.vipUntil > now();
    }

    int fansCount(User u) {
        int n = 0;
        for (Set<Integer> s : follows.values()) {
            n += s.contains(u.userId) ? 1 : 0;
        }
        return n;
    }

    boolean follows(User fan, User target) {
        return fan != null && follows.getOrDefault(fan.userId, Set.of()).contains(target.userId);
    }

    /** The ids u follows, in the order followed (a live set; add to it to follow). */
    Set<Integer> followed(User u) {
        return follows.computeIfAbsent(u.userId, k -> new LinkedHashSet<>());
    }

    /** The users who follow u, by user id. */
    List<User> fans(User u) {
        List<User> fans = new ArrayList<>();
        for (User f : users.values()) {
            if (follows.getOrDefault(f.userId, Set.of()).contains(u.userId)) {
                fans.add(f);
            }
        }
        return fans;
    }

    private String newInviteCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(abc.charAt(random.nextInt(abc.length())));
            }
            if (userByInviteCode(b.toString()) == null) {
                return b.toString();
            }
        }
    }

    // ---- home: columns, posts, comments, crowd appraisals, likes, collections ------------------

    /** The post with this id, or null. */
    public synchronized Forum forum(int forumId) {
        return forums.get(forumId);
    }

    /** The crowd appraisal with this id (settled if its time is up), or null. */
    public synchronized Appraisal appraisal(int appraisalId) {
        Appraisal a = appraisals.get(appraisalId);
        if (a != null) {
            settle(a);
        }
        return a;
    }

    /** The comments and replies of a post, oldest first. */
    public synchronized List<ForumComment> forumComments(int forumId) {
        List<ForumComment> out = new ArrayList<>();
        for (ForumComment c : forumComments.values()) {
            if (c.forumId == forumId) {
                out.add(c);
            }
        }
        return out;
    }

    /** The opinions on a crowd appraisal, in the order given. */
    public synchronized List<AppraisalComment> opinions(int appraisalId) {
        return opinions(appraisals.get(appraisalId));
    }

    /** The ids of the users who like "kind:id" (forum, forumComment, appraisal, appraisalComment). */
    public synchronized Set<Integer> likers(String kindAndId) {
        return new TreeSet<>(likes.getOrDefault(kindAndId, Set.of()));
    }

    /** What a user collected ("forum:3", "appraisal:1"), in the order collected. */
    public synchronized List<String> collection(int userId) {
        return new ArrayList<>(collects.getOrDefault(userId, Set.of()));
    }

    /** The ids a user follows. */
    public synchronized Set<Integer> follows(int userId) {
        return new TreeSet<>(follows.getOrDefault(userId, Set.of()));
    }

    /** The feedback received, each as "userId type version content". */
    public synchronized List<String> feedbacks() {
        List<String> out = new ArrayList<>();
        for (Feedback f : feedbacks) {
            out.add(f.userId() + " " + f.type() + " " + f.version() + " " + f.content());
        }
        return out;
    }

    /** Whether `plain` is the user's pay (pay true) or login password, as the app sends it (MD5). */
    public synchronized boolean isPassword(int userId, boolean pay, String plain) {
        User u = users.get(userId);
        String h = u == null ? null : pay ? u.payPwdHash : u.loginPwdHash;
        return h != null && h.equals(hash(md5(plain)));
    }

    /** A user's delivery addresses, each as "receiverName receiverPhone province city area address", '*' after the default. */
    public synchronized List<String> addresses(int userId) {
        List<String> out = new ArrayList<>();
        for (MallState.Address a : mall.addresses.values()) {
            if (a.userId == userId) {
                out.add(String.join(" ", a.receiverName, a.receiverPhone, a.province, a.city, a.area, a.address) + (a.isDefault ? "*" : ""));
            }
        }
        return out;
    }

    /** The reports, each as "userId type businessId reason". */
    public synchronized List<String> reports() {
        List<String> out = new ArrayList<>();
        for (Report r : reports) {
            out.add(r.userId() + " " + r.type() + " " + r.businessId() + " " + r.reason());
        }
        return out;
    }

    /** The notices a user was sent, each as "fromUserId kind targetId". */
    public synchronized List<String> notices(int toUserId) {
        List<String> out = new ArrayList<>();
        for (Notice n : notices) {
            if (n.toUserId() == toUserId) {
                out.add(n.fromUserId() + " " + n.kind() + " " + n.targetId());
            }
        }
        return out;
    }

    /** Adds a column; its owner now has one (isHasColumn). */
    Column addColumn(Column c) {
        if (c.columnId == 0) {
            c.columnId = nextColumnId;
        }
        nextColumnId = Math.max(nextColumnId, c.columnId + 1);
        columns.put(c.columnId, c);
        users.get(c.userId).hasColumn = true;
        return c;
    }

    Forum addForum(Forum f) {
        if (f.forumId == 0) {
            f.forumId = nextForumId;
        }
        nextForumId = Math.max(nextForumId, f.forumId + 1);
        forums.put(f.forumId, f);
        return f;
    }

    Appraisal addAppraisal(Appraisal a) {
        if (a.appraisalId == 0) {
            a.appraisalId = nextAppraisalId;
        }
        nextAppraisalId = Math.max(nextAppraisalId, a.appraisalId + 1);
        appraisals.put(a.appraisalId, a);
        return a;
    }

    ForumComment addForumComment(ForumComment c) {
        c.commentId = nextCommentId++;
        forumComments.put(c.commentId, c);
        return c;
    }

    /** The next id of the one comment id space (forum, appraisal and goods comments). */
    int newCommentId() {
        return nextCommentId++;
    }

    /** The mall's state (goods, carts, bargains, orders), for a test acting as the world outside the app. */
    public MallState mall() {
        return mall;
    }

    /** The Publish part's state (appraisal orders, applications), for a test acting as the back office. */
    public PublishState publish() {
        return publish;
    }

    AppraisalComment addAppraisalComment(AppraisalComment c) {
        c.commentId = nextCommentId++;
        appraisalComments.put(c.commentId, c);
        return c;
    }

    Report addReport(User u, int type, int businessId, String reason) {
        Report rep = new Report(nextReportId++, u.userId, type, businessId, reason, now());
        reports.add(rep);
        return rep;
    }

    void notify(int toUserId, User from, String kind, int targetId) {
        notices.add(new Notice(toUserId, from.userId, kind, targetId, now()));
    }

    /** Takes kind:id out of every user's collection (it was deleted). */
    void uncollectAll(String kind, int id) {
        for (Set<String> mine : collects.values()) {
            mine.remove(kind + ":" + id);
        }
    }

    /** Deletes a post: its comments and replies, its likes, and every collect of it go with it. */
    void dropForum(Forum f) {
        for (ForumComment c : new ArrayList<>(forumComments.values())) {
            if (c.forumId == f.forumId && c.parentId == null && forumComments.containsKey(c.commentId)) {
                dropForumComment(c);
            }
        }
        forumComments.values().removeIf(c -> c.forumId == f.forumId);
        likes.remove(FORUM + ":" + f.forumId);
        uncollectAll(FORUM, f.forumId);
        forums.remove(f.forumId);
    }

    /** Deletes a crowd appraisal: its opinions with their likes, its likes, and every collect of it. */
    void dropAppraisal(Appraisal a) {
        for (AppraisalComment c : opinions(a)) {
            appraisalComments.remove(c.commentId);
            likes.remove(APPRAISAL_COMMENT + ":" + c.commentId);
        }
        likes.remove(APPRAISAL + ":" + a.appraisalId);
        uncollectAll(APPRAISAL, a.appraisalId);
        appraisals.remove(a.appraisalId);
    }

    /** Views of a column's posts by "columnId yyyy-MM-dd" (MyColumnDto.todayPvCount). */
    final Map<String, Integer> columnViews = new HashMap<>();

    /** Counts a view of a post in its column's views of today. */
    void countColumnView(Forum f) {
        if (f.columnId != null) {
            columnViews.merge(f.columnId + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(now())), 1, Integer::sum);
        }
    }

    /** How many times the posts of a column were viewed today. */
    int columnViewsToday(int columnId) {
        return columnViews.getOrDefault(columnId + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(now())), 0);
    }

    /** All comments and replies of a post. */
    int commentCount(Forum f) {
        int n = 0;
        for (ForumComment c : forumComments.values()) {
            n += c.forumId == f.forumId ? 1 : 0;
        }
        return n;
    }

    /** The replies to a top-level comment, oldest first. */
    List<ForumComment> replies(ForumComment parent) {
        List<ForumComment> out = new ArrayList<>();
        for (ForumComment c : forumComments.values()) {
            if (c.parentId != null && c.parentId == parent.commentId) {
                out.add(c);
            }
        }
        out.sort((a, b) -> Long.compare(a.addedAt, b.addedAt));
        return out;
    }

    /** Removes a forum comment with its replies and their likes. */
    void dropForumComment(ForumComment c) {
        for (ForumComment reply : replies(c)) {
            dropForumComment(reply);
        }
        forumComments.remove(c.commentId);
        likes.remove(FORUM_COMMENT + ":" + c.commentId);
    }

    /** The opinions on an appraisal, in the order given. */
    List<AppraisalComment> opinions(Appraisal a) {
        List<AppraisalComment> out = new ArrayList<>();
        for (AppraisalComment c : appraisalComments.values()) {
            if (c.appraisalId == a.appraisalId) {
                out.add(c);
            }
        }
        out.sort((x, y) -> Long.compare(x.addedAt, y.addedAt));
        return out;
    }

    /**
     * Ends an open appraisal whose time is up: status 2, and the winners are the most-liked
     * opinions of the majority viewpoint (of both on a tie; every opinion sharing the top count
     * wins). The bonus is not paid out: this stand-in keeps no balances yet.
     */
    void settle(Appraisal a) {
        if (a.status != 1 || a.endsAt > now()) {
            return;
        }
        a.status = 2;
        List<AppraisalComment> all = opinions(a);
        int truth = 0;
        int untruth = 0;
        for (AppraisalComment c : all) {
            truth += c.viewpoint == 1 ? 1 : 0;
            untruth += c.viewpoint == 2 ? 1 : 0;
        }
        int best = -1;
        List<AppraisalComment> candidates = new ArrayList<>();
        for (AppraisalComment c : all) {
            if (truth == untruth || c.viewpoint == (truth > untruth ? 1 : 2)) {
                candidates.add(c);
                best = Math.max(best, likeCount(APPRAISAL_COMMENT, c.commentId));
            }
        }
        for (AppraisalComment c : candidates) {
            c.winner = likeCount(APPRAISAL_COMMENT, c.commentId) == best;
        }
    }

    boolean liked(String kind, int id, User u) {
        return u != null && likes.getOrDefault(kind + ":" + id, Set.of()).contains(u.userId);
    }

    int likeCount(String kind, int id) {
        return likes.getOrDefault(kind + ":" + id, Set.of()).size();
    }

    /** Adds (on) or removes u's like of kind:id; false when it already was so (a like counts once). */
    boolean setLike(String kind, int id, User u, boolean on) {
        Set<Integer> by = likes.computeIfAbsent(kind + ":" + id, k -> new LinkedHashSet<>());
        return on ? by.add(u.userId) : by.remove(u.userId);
    }

    boolean collected(User u, String kind, int id) {
        return u != null && collects.getOrDefault(u.userId, Set.of()).contains(kind + ":" + id);
    }

    /** Adds (on) or removes kind:id in u's collection; false when it already was so. */
    boolean setCollect(User u, String kind, int id, boolean on) {
        Set<String> mine = collects.computeIfAbsent(u.userId, k -> new LinkedHashSet<>());
        return on ? mine.add(kind + ":" + id) : mine.remove(kind + ":" + id);
    }

    /** The seed's shapes of the home sections (times are relative to the start, in hours). */
    private static final class SeedComment {
        int userId;
        String content;
        int viewpoint;
        double ageHours;
        List<Integer> likedBy;
        List<SeedComment> replies;
    }

    private static final class SeedForum {
        int forumId;
        int userId;
        Integer columnId;
        int type;
        String title;
        JsonArray content;
        String videoUrl;
        String videoImg;
        Integer videoLength;
        boolean chosen;
        int viewCount;
        double ageHours;
        List<Integer> likedBy;
        List<Integer> collectedBy;
        List<SeedComment> comments;
    }

    private static final class SeedAppraisal {
        int appraisalId;
        int userId;
        String title;
        String content;
        double bonus;
        List<String> imgUrls;
        double ageHours;
        double endsInHours;
        int viewCount;
        List<Integer> likedBy;
        List<Integer> collectedBy;
        List<SeedComment> comments;
    }

    User seedUser(int userId, String where) {
        User u = users.get(userId);
        if (u == null) {
            throw new IllegalStateException("seed.json: " + where + " names unknown user " + userId);
        }
        return u;
    }

    private static long hours(double h) {
        return (long) (h * 3_600_000L);
    }

    /** Columns, posts with their comments, crowd appraisals with their opinions, follows. */
    private void loadHome(JsonObject seed) {
        Gson gson = new Gson();
        long start = now();
        if (seed.has("columns")) {
            for (Column c : gson.fromJson(seed.get("columns"), Column[].class)) {
                seedUser(c.userId, "column " + c.columnId);
                addColumn(c);
            }
        }
        if (seed.has("forums")) {
            for (SeedForum s : gson.fromJson(seed.get("forums"), SeedForum[].class)) {
                seedUser(s.userId, "forum " + s.forumId);
                if (s.columnId != null && !columns.containsKey(s.columnId)) {
                    throw new IllegalStateException("seed.json: forum " + s.forumId + " names unknown column " + s.columnId);
                }
                Forum f = new Forum();
                f.forumId = s.forumId;
                f.userId = s.userId;
                f.columnId = s.columnId;
                f.type = s.type;
                f.title = s.title;
                f.content = s.content == null ? "[]" : s.content.toString();
                f.videoUrl = s.videoUrl;
                f.videoImg = s.videoImg;
                f.videoLength = s.videoLength;
                f.chosen = s.chosen;
                f.viewCount = s.viewCount;
                f.addedAt = start - hours(s.ageHours);
                addForum(f);
                seedLikesAndCollects(FORUM, f.forumId, s.likedBy, s.collectedBy);
                for (SeedComment sc : s.comments == null ? List.<SeedComment>of() : s.comments) {
                    ForumComment c = seedForumComment(f, null, sc, start);
                    for (SeedComment sr : sc.replies == null ? List.<SeedComment>of() : sc.replies) {
                        seedForumComment(f, c.commentId, sr, start);
                    }
                }
            }
        }
        if (seed.has("appraisals")) {
            for (SeedAppraisal s : gson.fromJson(seed.get("appraisals"), SeedAppraisal[].class)) {
                seedUser(s.userId, "appraisal " + s.appraisalId);
                Appraisal a = new Appraisal();
                a.appraisalId = s.appraisalId;
                a.userId = s.userId;
                a.title = s.title;
                a.content = s.content;
                a.bonus = s.bonus;
                if (s.imgUrls != null) {
                    a.imgUrls.addAll(s.imgUrls);
                }
                a.addedAt = start - hours(s.ageHours);
                a.endsAt = start + hours(s.endsInHours);
                a.viewCount = s.viewCount;
                addAppraisal(a);
                seedLikesAndCollects(APPRAISAL, a.appraisalId, s.likedBy, s.collectedBy);
                for (SeedComment sc : s.comments == null ? List.<SeedComment>of() : s.comments) {
                    AppraisalComment c = new AppraisalComment();
                    c.appraisalId = a.appraisalId;
                    c.userId = seedUser(sc.userId, "an opinion on appraisal " + a.appraisalId).userId;
                    c.viewpoint = sc.viewpoint == 2 ? 2 : 1;
                    c.content = sc.content;
                    c.addedAt = start - hours(sc.ageHours);
                    addAppraisalComment(c);
                    seedLikesAndCollects(APPRAISAL_COMMENT, c.commentId, sc.likedBy, null);
                }
            }
        }
        if (seed.has("follows")) {
            for (JsonElement e : seed.getAsJsonArray("follows")) {
                JsonObject o = e.getAsJsonObject();
                User fan = seedUser(o.get("fan").getAsInt(), "a follow");
                followed(fan).add(seedUser(o.get("target").getAsInt(), "a follow").userId);
            }
        }
    }

    private ForumComment seedForumComment(Forum f, Integer parentId, SeedComment s, long start) {
        ForumComment c = new ForumComment();
        c.forumId = f.forumId;
        c.parentId = parentId;
        c.userId = seedUser(s.userId, "a comment on forum " + f.forumId).userId;
        c.content = s.content;
        c.addedAt = start - hours(s.ageHours);
        addForumComment(c);
        seedLikesAndCollects(FORUM_COMMENT, c.commentId, s.likedBy, null);
        return c;
    }

    private void seedLikesAndCollects(String kind, int id, List<Integer> likedBy, List<Integer> collectedBy) {
        for (int userId : likedBy == null ? List.<Integer>of() : likedBy) {
            setLike(kind, id, seedUser(userId, "a like of " + kind + " " + id), true);
        }
        for (int userId : collectedBy == null ? List.<Integer>of() : collectedBy) {
            setCollect(seedUser(userId, "a collect of " + kind + " " + id), kind, id, true);
        }
    }

    /**
     * Serves a plain placeholder for every "/files/seed/..." string in the seed (and the default
     * avatar): a one-colour PNG for a picture, a few bytes of text for anything else (such as the
     * seeded videos, which therefore do not play; uploaded videos do).
     */
    private void makePlaceholders(JsonObject seed) {
        Set<String> names = new TreeSet<>();
        names.add(DEFAULT_AVATAR.substring("/files/".length()));
        collectSeedFiles(seed, names);
        int[] palette = {0x8E5A3C, 0x2E6B8A, 0x6B8E23, 0xA0522D, 0x4F6D7A, 0x9C6644, 0x3D5A80, 0x7F5539};
        for (String name : names) {
            String lower = name.toLowerCase();
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                int rgb = palette[Math.floorMod(name.hashCode(), palette.length)];
                blobs.put(name, new Blob("image/png", solidPng(320, 240, rgb)));
            } else {
                String type = lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
                blobs.put(name, new Blob(type, ("placeholder for " + name + "\n").getBytes(StandardCharsets.UTF_8)));
            }
        }
    }

    private static void collectSeedFiles(JsonElement e, Set<String> names) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                collectSeedFiles(m.getValue(), names);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collectSeedFiles(x, names);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith(SEED_FILES)) {
            names.add(e.getAsString().substring("/files/".length()));
        }
    }

    static byte[] solidPng(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return png.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ---- SMS -----------------------------------------------------------------------------------

    /** Makes and stores a code for phone+type and "sends" it: the server log is the SMS gateway. */
    String sendSms(String phone, int type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        sms.put(phone + "#" + type, new Sms(code, now() + SMS_TTL));
        lastSms.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": " + code + " (type " + type + ")");
        return code;
    }

    /** The last code sent to a phone, as its owner would read it on the handset; null if none. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    boolean isVerified(String phone, int type) {
        return verifiedUntil.getOrDefault(phone + "#" + type, 0L) > now();
    }

    /** Uses up the phone's check of that SMS type. */
    void forgetVerified(String phone, int type) {
        verifiedUntil.remove(phone + "#" + type);
    }

    // ---- files ---------------------------------------------------------------------------------

    /** Serves a PNG under /files/ as an uploaded picture would be; returns the name after /files/. */
    public synchronized String putPicture(byte[] png) {
        return putBlob("img", ".png", "image/png", png);
    }

    String putBlob(String dir, String ext, String contentType, byte[] bytes) {
        String name = dir + "/" + (nextBlobId++) + ext;
        blobs.put(name, new Blob(contentType, bytes));
        return name;
    }

    // ---- time and hashes -----------------------------------------------------------------------

    /** Server time in ms; tests may move it on with advanceClock. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** What is stored for a password: a SHA-256 of the MD5 hex the app sends (case-insensitive). */
    static String hash(String md5Hex) {
        return hex(digest("SHA-256", md5Hex.trim().toLowerCase().getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(String plain) {
        return hex(digest("MD5", plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] digest(String alg, byte[] in) {
        try {
            return MessageDigest.getInstance(alg).digest(in);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
