/*
 * A small working stand-in for the app's backend, which cannot be had. It answers the paths the app's
 * UserHttpHelper calls, on a loopback port, with the envelope the app parses
 * ({code, message, report, data}; code 0 success, 10 token missing or unknown), over state kept in
 * memory and seeded from stubs/server/seed.json. Only com.sun.net.httpserver and Gson.
 *
 * Adding endpoints: a *Routes class registers handlers with route(method, path, handler); install it
 * in the constructor below.
 */
package com.talviren.ixnetix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private final Map<String, Map<String, Api.Handler>> routes = new HashMap<>(); // path -> method -> handler
    private final State state;
    private final WechatSignIn wechat = new WechatSignIn();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(State state, int port) throws IOException {
        this.state = state;
        AccountRoutes.install(this);
        SystemRoutes.install(this);
        ShareRoutes.install(this);
        CatalogRoutes.install(this);
        ForumRoutes.install(this);
        AppraisalRoutes.install(this);
        SocialRoutes.install(this);
        GoodsRoutes.install(this);
        GoodsCommentRoutes.install(this);
        CartRoutes.install(this);
        OrderRoutes.install(this);
        RefundRoutes.install(this);
        AddressRoutes.install(this);
        PublishRoutes.install(this);
        MeRoutes.install(this);
        WalletRoutes.install(this);
        MineRoutes.install(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on 127.0.0.1 at `port` (0 = any free port), with fresh state read from the seed file. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(State.load(), port);
        } catch (IOException e) {
            throw new IllegalStateException("backend could not listen on port " + port, e);
        }
    }

    /** e.g. http://127.0.0.1:40123, no trailing slash; the app appends the paths to it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live state, for a test that has to act as the world outside the app (read an SMS, move the clock). */
    public State state() {
        return state;
    }

    /** The WeChat sign-in stand-in served under /sns/, for the host answering as the WeChat app. */
    public WechatSignIn wechat() {
        return wechat;
    }

    void route(String method, String path, Api.Handler handler) {
        routes.computeIfAbsent(path, k -> new HashMap<>()).put(method, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Req req = new Req(ex, state, getBaseUrl());
            if (path.startsWith("/sns/")) {
                send(ex, 200, "application/json;charset=UTF-8", gson.toJson(wechat.serve(req)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            int code = 0;
            String message = "success";
            String report;
            JsonElement data = null; // serialized under the lock: a handler may hand back live state
            synchronized (state) {
                Map<String, Api.Handler> byMethod = routes.get(path);
                Api.Handler h = byMethod == null ? null : byMethod.get(req.method);
                try {
                    if (h == null) {
                        throw byMethod == null ? new Api.Fail(404, "接口不存在", "no such path: " + path)
                                : new Api.Fail(405, "请求方式错误", "method not allowed: " + req.method + " " + path);
                    }
                    Api.Reply reply = h.handle(req);
                    report = reply.report() != null ? reply.report() : "操作成功";
                    data = reply.data() == null ? null : gson.toJsonTree(reply.data());
                } catch (Api.Fail f) {
                    code = f.code;
                    message = f.getMessage();
                    report = f.report;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    code = 500;
                    message = "server error: " + e;
                    report = "服务器开小差了，请稍后再试";
                }
            }
            JsonObject env = new JsonObject();
            env.addProperty("code", code);
            env.addProperty("message", message);
            env.addProperty("report", report);
            if (data != null) {
                env.add("data", data);
            }
            System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> " + code);
            send(ex, 200, "application/json;charset=UTF-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        State.Blob b;
        synchronized (state) {
            b = state.blobs.get(name);
        }
        if (b == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, b.contentType(), b.bytes());
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** By hand: java ... com.talviren.ixnetix.server.BackendServer [port], from the project root. */
    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening at " + s.getBaseUrl());
    }
}
