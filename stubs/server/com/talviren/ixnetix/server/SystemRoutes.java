/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the app
 * version check and the file uploads. Uploaded files live in memory and are served back by
 * BackendServer at GET /files/<name>, the URL handed back in `data`.
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonObject;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class SystemRoutes {
    private SystemRoutes() {
    }

    static void install(BackendServer s) {
        s.route("GET", "/user/system/versionUpdate", SystemRoutes::versionUpdate);
        s.route("POST", "/user/file/uploadPic", r -> upload(r, "imgFile", "img", "image/"));
        s.route("POST", "/user/file/uploadVideo", r -> upload(r, "videoFile", "video", "video/"));
    }

    /**
     * AppVersionDto from the seeded version: versionNo, type (1 optional, 2 forced), isInvite,
     * switchQRCode and the image URL suffixes, with versionUrl pointing at the package this server
     * serves. The app offers the update only when versionNo is above its own versionCode.
     */
    private static Api.Reply versionUpdate(Req r) {
        JsonObject v = r.state.appVersion.deepCopy();
        v.addProperty("versionUrl", r.base + "/files/" + r.state.apk());
        return ok(v, "当前版本号" + v.get("versionNo").getAsInt());
    }

    private static Api.Reply upload(Req r, String field, String dir, String kind) {
        Req.Upload f = r.file(field);
        if (f == null || f.bytes().length == 0) {
            throw fail(kind.equals("image/") ? "请选择要上传的图片" : "请选择要上传的视频", "missing file part: " + field);
        }
        String name = f.fileName() == null ? "" : f.fileName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 6 ? name.substring(dot).toLowerCase() : "";
        String type = f.contentType();
        if (type == null || type.startsWith("application/octet-stream")) {
            type = guessType(ext, kind);
        }
        String stored = r.state.putBlob(dir, ext, type, f.bytes());
        return ok(r.base + "/files/" + stored, "上传成功");
    }

    private static String guessType(String ext, String kind) {
        switch (ext) {
            case ".jpg": case ".jpeg": return "image/jpeg";
            case ".png": return "image/png";
            case ".gif": return "image/gif";
            case ".webp": return "image/webp";
            case ".mp4": return "video/mp4";
            case ".3gp": return "video/3gpp";
            default: return kind.equals("image/") ? "image/jpeg" : "video/mp4";
        }
    }
}
