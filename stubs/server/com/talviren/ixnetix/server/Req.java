/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): one request
 * as the app's xUtils client sends it. Query string and form body (urlencoded or multipart) are merged
 * into one parameter map; a repeated key is an array (goodsIds=3&goodsIds=7); an absent key is null.
 */
package com.talviren.ixnetix.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    /** A file part of a multipart body. */
    record Upload(String fileName, String contentType, byte[] bytes) {
    }

    final String method;
    final String path;
    /** "http://host:port" as the client reached this server, for the URLs handed back. */
    final String base;
    final State state;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();

    Req(HttpExchange ex, State state, String fallbackBase) throws IOException {
        this.state = state;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        this.base = host == null || host.isEmpty() ? fallbackBase : "http://" + host;
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    // ---- parameters -------------------------------------------------------------------------

    /** The first value, or null when absent or blank. */
    String str(String name) {
        List<String> v = params.get(name);
        if (v == null || v.isEmpty()) {
            return null;
        }
        String s = v.get(0).trim();
        return s.isEmpty() ? null : s;
    }

    /** Every value of a repeated key, never null. */
    List<String> strs(String name) {
        return params.getOrDefault(name, Collections.emptyList());
    }

    String need(String name, String report) {
        String s = str(name);
        if (s == null) {
            throw Api.fail(report, "missing parameter: " + name);
        }
        return s;
    }

    /** An integer; "3.0" is accepted as the app sends Doubles with toString(). Null when absent. */
    Integer integer(String name) {
        String s = str(name);
        if (s == null) {
            return null;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw Api.fail("参数错误", "not a number: " + name + "=" + s);
        }
    }

    int integer(String name, int dflt) {
        Integer v = integer(name);
        return v == null ? dflt : v;
    }

    Upload file(String name) {
        return files.get(name);
    }

    /** Page `start` (0-based page index) of size `limit` (default 10) out of all; never null. */
    <T> List<T> page(List<T> all) {
        int limit = Math.max(1, Math.min(500, integer("limit", 10)));
        int start = Math.max(0, integer("start", 0));
        long from = (long) start * limit;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
    }

    // ---- the caller ----------------------------------------------------------------------------

    /** The logged-in caller; code 10 when the token is missing or unknown. */
    State.User user() {
        String token = str("token");
        State.User u = token == null ? null : state.userByToken(token);
        if (u == null) {
            throw new Api.Fail(Api.TOKEN_INVALID, "登录已失效，请重新登录", token == null ? "token missing" : "token invalid");
        }
        return u;
    }

    /** The caller when a known token is sent, else null (for endpoints open to guests). */
    State.User viewer() {
        String token = str("token");
        return token == null ? null : state.userByToken(token);
    }

    // ---- parsing -------------------------------------------------------------------------------

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"((?:[^\"\\\\]|\\\\.)*)\"");

    private void parseMultipart(byte[] body, String contentType) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int partStart = pos + delim.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delim, partStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
                int dataEnd = next - 2; // the CRLF before the next delimiter
                byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                addPart(head, data);
            }
            pos = next;
        }
    }

    private void addPart(String head, byte[] data) {
        Matcher n = NAME.matcher(head);
        if (!n.find()) {
            return;
        }
        String name = n.group(1).replace("\\\"", "\"");
        Matcher f = FILENAME.matcher(head);
        if (f.find()) {
            Matcher t = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(head);
            files.put(name, new Upload(f.group(1).replace("\\\"", "\""), t.find() ? t.group(1).trim() : null, data));
        } else {
            add(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
