/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): everything
 * the server knows, in memory, seeded from the plain data file stubs/server/seed.json. Every handler
 * runs under this object's lock (see BackendServer), so nothing here synchronizes on its own.
 */
package com.talviren.ixnetix.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class State {

    /** An account. Field names follow the app's UserDto where they are the same thing. */
    public static final class User {
        public int userId;
        public String phone;
        /** Only in seed.json: the plain password, hashed at load and then dropped. */
        String password;
        String loginPwdHash;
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
        public Integer authType; // null none, 1 official certification applied, 2 certified
        public Integer extStatus; // real-name: null none, 1 pending, 2 verified, 3 rejected
        public Integer vipLevel; // 1 platinum, 2 supreme
        public long vipUntil;
        public boolean hasColumn;
        public String addTime;
    }

    record Sms(String code, long expiresAt) {
    }

    record Blob(String contentType, byte[] bytes) {
    }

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
    /** Phones whose code was verified, until when: regist, resetPwd and modify(phone) need it. */
    final Map<String, Long> verifiedUntil = new HashMap<>();
    /** Follows: fan id to the ids followed. */
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** Uploaded and served files by name (the part of the URL after /files/). */
    final Map<String, Blob> blobs = new HashMap<>();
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
                addUser(u);
            }
        }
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

    /** The ids u follows (a live set; add to it to follow). */
    Set<Integer> followed(User u) {
        return follows.computeIfAbsent(u.userId, k -> new HashSet<>());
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

    boolean isVerified(String phone) {
        return verifiedUntil.getOrDefault(phone, 0L) > now();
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
