/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the forum.
 * Posts and videos, their comments and replies, likes, columns (专栏), and collecting a post, a video
 * or a crowd appraisal. Flags in the answers (isLikes, isCollect, isFans) are relative to the caller
 * when a known token comes along.
 */
package com.talviren.ixnetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talviren.ixnetix.server.State.Column;
import com.talviren.ixnetix.server.State.Forum;
import com.talviren.ixnetix.server.State.ForumComment;
import com.talviren.ixnetix.server.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class ForumRoutes {
    private ForumRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/forum/forum/list", ForumRoutes::list);
        s.route("POST", "/forum/forum/detail", ForumRoutes::detail);
        s.route("POST", "/forum/likes/add", ForumRoutes::like);
        s.route("POST", "/forum/comment/commentList", ForumRoutes::comments);
        s.route("POST", "/forum/comment/replyList", ForumRoutes::replies);
        s.route("POST", "/forum/comment/add", ForumRoutes::addComment);
        s.route("POST", "/forum/comment/comment/likes", ForumRoutes::likeComment);
        s.route("POST", "/forum/comment/deleteForumComment", ForumRoutes::deleteComments);
        s.route("POST", "/forum/column/list", ForumRoutes::columnTypes);
        s.route("POST", "/forum/column/chosen", ForumRoutes::chosenColumns);
        s.route("POST", "/forum/collect/collect", ForumRoutes::collect);
    }

    // ---- shared by the like and collect endpoints ------------------------------------------------

    /** `name` as the app sends it: 1 on (like, add), 2 off. */
    static boolean onOff(Req r, String name) {
        Integer v = r.integer(name);
        if (v == null || (v != 1 && v != 2)) {
            throw fail("参数错误", "bad " + name + ": " + r.str(name));
        }
        return v == 1;
    }

    /** Likes or unlikes kind:id for the caller; a like counts once, and unliking needs a like. */
    static Api.Reply like(Req r, String kind, int id, User u, boolean on) {
        if (!r.state.setLike(kind, id, u, on)) {
            throw on ? fail("已经点过赞了", "already liked") : fail("还没有点赞", "not liked");
        }
        return ok(null, on ? "点赞成功" : "已取消点赞");
    }

    private static Forum forum(Req r, String name) {
        int id = r.integer(name, 0);
        Forum f = r.state.forums.get(id);
        if (f == null) {
            throw fail("帖子不存在或已删除", "no such forum: " + id);
        }
        return f;
    }

    private static ForumComment comment(Req r, int id) {
        ForumComment c = r.state.forumComments.get(id);
        if (c == null) {
            throw fail("评论不存在或已删除", "no such forum comment: " + id);
        }
        return c;
    }

    // ---- posts and videos ------------------------------------------------------------------------

    /**
     * Posts, paged, filtered by what comes: type (1 post, 2 video), columnId, userId (author),
     * keyword (in the title or the text). listType orders them: 1 精选 (chosen first, then newest),
     * 2 最热 (most viewed, then most liked), 3 最新 (newest). searchType is not used.
     */
    private static Api.Reply list(Req r) {
        State st = r.state;
        User viewer = r.viewer();
        Integer type = r.integer("type");
        Integer columnId = r.integer("columnId");
        Integer userId = r.integer("userId");
        String keyword = r.str("keyword");
        int listType = r.integer("listType", 3);
        List<Forum> found = new ArrayList<>();
        for (Forum f : st.forums.values()) {
            if ((type == null || f.type == type)
                    && (columnId == null || columnId.equals(f.columnId))
                    && (userId == null || f.userId == userId)
                    && (keyword == null || matches(f, keyword))) {
                found.add(f);
            }
        }
        Comparator<Forum> newest = Comparator.comparingLong((Forum f) -> f.addedAt).reversed();
        if (listType == 1) {
            found.sort(Comparator.comparing((Forum f) -> !f.chosen).thenComparing(newest));
        } else if (listType == 2) {
            found.sort(Comparator.comparingInt((Forum f) -> f.viewCount).reversed()
                    .thenComparing(Comparator.comparingInt((Forum f) -> st.likeCount(State.FORUM, f.forumId)).reversed())
                    .thenComparing(newest));
        } else {
            found.sort(newest);
        }
        List<Object> out = new ArrayList<>();
        for (Forum f : r.page(found)) {
            out.add(Views.forum(st, r.base, f, viewer));
        }
        return ok(out, found.isEmpty() ? "暂无内容" : "获取成功");
    }

    private static boolean matches(Forum f, String keyword) {
        String k = keyword.toLowerCase();
        return (f.title != null && f.title.toLowerCase().contains(k)) || text(f.content).toLowerCase().contains(k);
    }

    /** The text entries (type 1) of a ColumnContentDto list, joined. */
    private static String text(String content) {
        StringBuilder b = new StringBuilder();
        try {
            JsonArray items = JsonParser.parseString(content).getAsJsonArray();
            for (JsonElement e : items) {
                if (e.isJsonObject() && e.getAsJsonObject().has("content") && !e.getAsJsonObject().get("content").isJsonNull()) {
                    b.append(e.getAsJsonObject().get("content").getAsString()).append('\n');
                }
            }
        } catch (RuntimeException e) {
            b.append(content == null ? "" : content);
        }
        return b.toString();
    }

    /** One post; each call counts a view. */
    private static Api.Reply detail(Req r) {
        Forum f = forum(r, "forumId");
        f.viewCount++;
        r.state.countColumnView(f);
        return ok(Views.forum(r.state, r.base, f, r.viewer()), "获取成功");
    }

    private static Api.Reply like(Req r) {
        User u = r.user();
        Forum f = forum(r, "forumId");
        return like(r, State.FORUM, f.forumId, u, onOff(r, "type"));
    }

    // ---- comments and replies --------------------------------------------------------------------

    /** The top-level comments of a post, newest first, paged; commentCount is each one's replies. */
    private static Api.Reply comments(Req r) {
        State st = r.state;
        Forum f = forum(r, "forumId");
        User viewer = r.viewer();
        List<ForumComment> top = new ArrayList<>();
        for (ForumComment c : st.forumComments.values()) {
            if (c.forumId == f.forumId && c.parentId == null) {
                top.add(c);
            }
        }
        top.sort(Comparator.comparingLong((ForumComment c) -> c.addedAt).reversed());
        List<Object> out = new ArrayList<>();
        for (ForumComment c : r.page(top)) {
            out.add(Views.forumComment(st, r.base, c, viewer));
        }
        return ok(out, "获取成功");
    }

    /** The replies to a top-level comment, oldest first, paged. */
    private static Api.Reply replies(Req r) {
        State st = r.state;
        ForumComment parent = comment(r, r.integer("commentId", 0));
        User viewer = r.viewer();
        List<Object> out = new ArrayList<>();
        for (ForumComment c : r.page(st.replies(parent))) {
            out.add(Views.forumComment(st, r.base, c, viewer));
        }
        return ok(out, "获取成功");
    }

    /**
     * A comment on a post, or with commentId a reply to one of its comments. Replies stay one level
     * deep: a reply to a reply goes under the same top-level comment.
     */
    private static Api.Reply addComment(Req r) {
        State st = r.state;
        User u = r.user();
        Forum f = forum(r, "forumId");
        String content = r.need("content", "请输入评论内容");
        if (content.length() > 500) {
            throw fail("评论最多500个字", "content too long");
        }
        Integer parentId = null;
        if (r.integer("commentId") != null) {
            ForumComment to = comment(r, r.integer("commentId"));
            if (to.forumId != f.forumId) {
                throw fail("评论不存在或已删除", "comment " + to.commentId + " is not on forum " + f.forumId);
            }
            parentId = to.parentId != null ? to.parentId : to.commentId;
        }
        ForumComment c = new ForumComment();
        c.forumId = f.forumId;
        c.userId = u.userId;
        c.parentId = parentId;
        c.content = content;
        c.addedAt = st.now();
        st.addForumComment(c);
        return ok(null, parentId == null ? "评论成功" : "回复成功");
    }

    private static Api.Reply likeComment(Req r) {
        User u = r.user();
        ForumComment c = comment(r, r.integer("commentId", 0));
        return like(r, State.FORUM_COMMENT, c.commentId, u, onOff(r, "type"));
    }

    /** Deletes the caller's own comments (with their replies); all or none. */
    private static Api.Reply deleteComments(Req r) {
        State st = r.state;
        User u = r.user();
        List<ForumComment> gone = new ArrayList<>();
        for (String id : r.strs("ids")) {
            ForumComment c = comment(r, parseId(id));
            if (c.userId != u.userId) {
                throw fail("只能删除自己的评论", "comment " + c.commentId + " belongs to user " + c.userId);
            }
            gone.add(c);
        }
        if (gone.isEmpty()) {
            throw fail("请选择要删除的评论", "no ids");
        }
        for (ForumComment c : gone) {
            if (st.forumComments.containsKey(c.commentId)) {
                st.dropForumComment(c);
            }
        }
        return ok(null, "删除成功");
    }

    /** An id of a repeated key (ids=3&ids=7). */
    static int parseId(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw fail("参数错误", "not an id: " + s);
        }
    }

    // ---- columns ---------------------------------------------------------------------------------

    /** The column types (seed "columnTypes"), paged, each with all its columns (an empty list when none). */
    private static Api.Reply columnTypes(Req r) {
        State st = r.state;
        List<Object> types = new ArrayList<>();
        JsonElement seeded = st.seed("columnTypes");
        if (seeded != null) {
            for (JsonElement e : seeded.getAsJsonArray()) {
                int typeId = e.getAsJsonObject().get("typeId").getAsInt();
                List<Object> columns = new ArrayList<>();
                for (Column c : st.columns.values()) {
                    if (c.typeId == typeId) {
                        columns.add(Views.column(r.base, c));
                    }
                }
                types.add(Views.obj("typeId", typeId, "name", e.getAsJsonObject().get("name").getAsString(),
                        "forumColumnList", columns));
            }
        }
        return ok(r.page(types), "获取成功");
    }

    /** The chosen (featured) columns, paged. */
    private static Api.Reply chosenColumns(Req r) {
        List<Column> chosen = new ArrayList<>();
        for (Column c : r.state.columns.values()) {
            if (c.chosen) {
                chosen.add(c);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Column c : r.page(chosen)) {
            out.add(Views.column(r.base, c));
        }
        return ok(out, "获取成功");
    }

    // ---- collections -----------------------------------------------------------------------------

    /**
     * Adds (status 1) or removes (2) a post or video (collectType 4 or 3) or a crowd appraisal (5)
     * in the caller's collection.
     */
    private static Api.Reply collect(Req r) {
        State st = r.state;
        User u = r.user();
        boolean on = onOff(r, "status");
        int collectType = r.integer("collectType", 0);
        int id = r.integer("collectId", 0);
        String kind;
        if (collectType == 3 || collectType == 4) {
            kind = State.FORUM;
            forum(r, "collectId");
        } else if (collectType == 5) {
            kind = State.APPRAISAL;
            if (!st.appraisals.containsKey(id)) {
                throw fail("鉴定不存在或已删除", "no such appraisal: " + id);
            }
        } else {
            throw fail("收藏类型错误", "bad collectType: " + r.str("collectType"));
        }
        if (!st.setCollect(u, kind, id, on)) {
            throw on ? fail("已经收藏过了", "already collected") : fail("还没有收藏", "not collected");
        }
        return ok(null, on ? "收藏成功" : "已取消收藏");
    }
}
