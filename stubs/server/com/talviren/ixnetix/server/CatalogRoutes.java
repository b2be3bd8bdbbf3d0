/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the
 * catalogue the Home tab shows above its feed. Banners and categories are plain seed sections
 * (seed.json "banners", "categories"), served as they stand.
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.talviren.ixnetix.server.Api.ok;

final class CatalogRoutes {
    private CatalogRoutes() {
    }

    static void install(BackendServer s) {
        s.route("GET", "/goods/goods/getBanner", CatalogRoutes::banners);
        s.route("GET", "/goods/goods/hotCategary", CatalogRoutes::hotCategories);
    }

    /**
     * The banners of one placement (type 1 Home, 3 the VIP privilege page), in seed order. Each
     * opens businessType 1/2 goods, 3 a post, 4 a crowd appraisal, 5 a video, 6 a column.
     */
    private static Api.Reply banners(Req r) {
        int type = r.integer("type", 1);
        List<Object> out = new ArrayList<>();
        JsonElement all = r.state.seed("banners");
        if (all != null) {
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                if ((b.has("type") ? b.get("type").getAsInt() : 1) == type) {
                    out.add(Views.banner(r.base, b));
                }
            }
        }
        return ok(out, "获取成功");
    }

    /** The categories marked hot, at any depth, by sort (the Home grid: id, name, picture). */
    private static Api.Reply hotCategories(Req r) {
        List<JsonObject> hot = new ArrayList<>();
        JsonElement all = r.state.seed("categories");
        if (all != null) {
            collectHot(all, hot);
        }
        hot.sort((a, b) -> Integer.compare(sort(a), sort(b)));
        List<Object> out = new ArrayList<>();
        for (JsonObject c : hot) {
            out.add(Views.category(r.base, c, false));
        }
        return ok(out, "获取成功");
    }

    private static void collectHot(JsonElement list, List<JsonObject> hot) {
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("hot") && c.get("hot").getAsBoolean()) {
                hot.add(c);
            }
            if (c.has("childList")) {
                collectHot(c.get("childList"), hot);
            }
        }
    }

    private static int sort(JsonObject c) {
        return c.has("sort") ? c.get("sort").getAsInt() : 0;
    }
}
