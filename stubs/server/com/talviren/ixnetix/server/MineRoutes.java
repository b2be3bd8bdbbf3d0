/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the Me
 * tab's lists of what the caller made, joined or collected elsewhere in the app. Official
 * appraisals and their reports (PublishState; the verdict is given by the back office,
 * PublishState.verdict), deleting one's crowd appraisals and posts, the forum and appraisal
 * collections, one's comments on goods and on posts / videos with deleting goods comments, and
 * one's column. A deleted thing leaves every list: its comments, likes and collects go with it.
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.MallState.Goods;
import com.talviren.ixnetix.server.MallState.GoodsComment;
import com.talviren.ixnetix.server.PublishState.OfficialAppraisal;
import com.talviren.ixnetix.server.State.Appraisal;
import com.talviren.ixnetix.server.State.Column;
import com.talviren.ixnetix.server.State.Forum;
import com.talviren.ixnetix.server.State.ForumComment;
import com.talviren.ixnetix.server.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;
import static com.talviren.ixnetix.server.Views.obj;

final class MineRoutes {
    private MineRoutes() {
    }

    static void install(BackendServer s) {
        s.route("GET", "/goods/appraisal/getAllAppraisal", MineRoutes::allOfficialAppraisals);
        s.route("POST", "/goods/appraisal/getAppraisal", MineRoutes::myOfficialAppraisals);
        s.route("POST", "/forum/appraisal/deleteAppraisal", MineRoutes::deleteAppraisals);
        s.route("POST", "/forum/forum/deleteForum", MineRoutes::deleteForums);
        s.route("POST", "/forum/collect/collectList", MineRoutes::forumCollectList);
        s.route("POST", "/goods/comment/myComments", MineRoutes::myGoodsComments);
        s.route("POST", "/goods/comment/deleteComment", MineRoutes::deleteGoodsComments);
        s.route("POST", "/forum/comment/myComments", MineRoutes::myForumComments);
        s.route("POST", "/forum/column/myColumn", MineRoutes::myColumn);
    }

    private static boolean contains(String s, String keyword) {
        return s != null && s.toLowerCase().contains(keyword.toLowerCase());
    }

    // ---- official appraisals (官方鉴定) ----------------------------------------------------------

    private static Api.Reply officialAppraisals(Req r, Integer userId) {
        List<Object> out = new ArrayList<>();
        for (OfficialAppraisal a : r.page(r.state.publish.paidItems(userId))) {
            out.add(PublishRoutes.officialAppraisal(r.state, r.base, a));
        }
        return ok(out, out.isEmpty() ? "暂无鉴定" : "获取成功");
    }

    /**
     * The items of paid official appraisal orders, the newest first, paged (OfficialAppraisalDetailDto:
     * status 0 waiting / 1 genuine / 2 fake / 3 doubtful, the opinion once the verdict is given). The
     * app sends no token here (the Me › 我的鉴定 screen), so this is everyone's; with a token, the caller's.
     */
    private static Api.Reply allOfficialAppraisals(Req r) {
        User viewer = r.viewer();
        return officialAppraisals(r, viewer == null ? null : viewer.userId);
    }

    /** The caller's official appraisal items (of paid orders) with their reports, the newest first, paged. */
    private static Api.Reply myOfficialAppraisals(Req r) {
        return officialAppraisals(r, r.user().userId);
    }

    // ---- deleting one's crowd appraisals and posts ----------------------------------------------

    /**
     * Deletes the caller's own crowd appraisals (ids) once they have ended (as the app offers it);
     * their opinions, likes and collects go with them. All or none.
     */
    private static Api.Reply deleteAppraisals(Req r) {
        State st = r.state;
        User u = r.user();
        List<Appraisal> gone = new ArrayList<>();
        for (int id : GoodsRoutes.ids(r, "ids")) {
            Appraisal a = st.appraisals.get(id);
            if (a == null) {
                throw fail("鉴定不存在或已删除", "no such appraisal: " + id);
            }
            if (a.userId != u.userId) {
                throw fail("只能删除自己发起的鉴定", "appraisal " + id + " belongs to user " + a.userId);
            }
            st.settle(a);
            if (a.status == 1) {
                throw fail("鉴定进行中，结束后才能删除", "appraisal " + id + " is open");
            }
            gone.add(a);
        }
        if (gone.isEmpty()) {
            throw fail("请选择要删除的鉴定", "no ids");
        }
        for (Appraisal a : gone) {
            st.dropAppraisal(a);
        }
        return ok(null, "删除成功");
    }

    /** Deletes the caller's own posts or videos (ids) with their comments, likes and collects. All or none. */
    private static Api.Reply deleteForums(Req r) {
        State st = r.state;
        User u = r.user();
        List<Forum> gone = new ArrayList<>();
        for (int id : GoodsRoutes.ids(r, "ids")) {
            Forum f = st.forums.get(id);
            if (f == null) {
                throw fail("帖子不存在或已删除", "no such forum: " + id);
            }
            if (f.userId != u.userId) {
                throw fail("只能删除自己发布的内容", "forum " + id + " belongs to user " + f.userId);
            }
            gone.add(f);
        }
        if (gone.isEmpty()) {
            throw fail("请选择要删除的内容", "no ids");
        }
        for (Forum f : gone) {
            st.dropForum(f);
        }
        return ok(null, "删除成功");
    }

    // ---- collections -----------------------------------------------------------------------------

    /**
     * The caller's collected videos (collectType 3), posts (4) as ForumInfoDto, or crowd appraisals
     * (5) as ColumnAppraisalDetailDto, the latest collected first, paged; search matches the title
     * or the text.
     */
    private static Api.Reply forumCollectList(Req r) {
        State st = r.state;
        User u = r.user();
        int collectType = r.integer("collectType", 0);
        String search = r.str("search");
        if (collectType != 3 && collectType != 4 && collectType != 5) {
            throw fail("收藏类型错误", "bad collectType: " + r.str("collectType"));
        }
        String prefix = (collectType == 5 ? State.APPRAISAL : State.FORUM) + ":";
        List<Object> found = new ArrayList<>();
        for (String key : st.collects.getOrDefault(u.userId, Set.of())) {
            if (!key.startsWith(prefix)) {
                continue;
            }
            int id = Integer.parseInt(key.substring(prefix.length()));
            if (collectType == 5) {
                Appraisal a = st.appraisals.get(id);
                if (a != null && (search == null || contains(a.title, search) || contains(a.content, search))) {
                    found.add(0, a);
                }
            } else {
                Forum f = st.forums.get(id);
                if (f != null && f.type == (collectType == 3 ? 2 : 1)
                        && (search == null || contains(f.title, search) || contains(f.content, search))) {
                    found.add(0, f);
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Object o : r.page(found)) {
            out.add(o instanceof Appraisal a ? Views.appraisal(st, r.base, a, u) : Views.forum(st, r.base, (Forum) o, u));
        }
        return ok(out, found.isEmpty() ? "暂无收藏" : "获取成功");
    }

    // ---- my comments -----------------------------------------------------------------------------

    /**
     * The caller's comments and replies on normal goods (type 1) or rush goods (type 2), the newest
     * first, paged (GoodsCommentDto: id, content, and the goods' goodsId, goodsName, descprition,
     * mainUrl). Comments on deleted goods are left out.
     */
    private static Api.Reply myGoodsComments(Req r) {
        State st = r.state;
        User u = r.user();
        int type = r.integer("type", 1);
        List<GoodsComment> found = new ArrayList<>();
        for (GoodsComment c : st.mall.comments.values()) {
            Goods g = st.mall.goods.get(c.goodsId);
            if (c.userId == u.userId && g != null && g.status != 5 && g.type == type) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingLong((GoodsComment c) -> c.addedAt).thenComparingInt(c -> c.commentId).reversed());
        List<Object> out = new ArrayList<>();
        for (GoodsComment c : r.page(found)) {
            Goods g = st.mall.goods.get(c.goodsId);
            out.add(obj("id", c.commentId, "content", c.content, "goodsId", g.goodsId, "goodsName", g.name,
                    "descprition", g.description, "mainUrl", g.imgUrls.isEmpty() ? null : Views.url(r.base, g.imgUrls.get(0)),
                    "imgUrl", Views.url(r.base, c.imgUrl), "addTime", State.time(c.addedAt)));
        }
        return ok(out, found.isEmpty() ? "暂无评论" : "获取成功");
    }

    /** Deletes the caller's own goods comments (commentIds) with their replies and likes. All or none. */
    private static Api.Reply deleteGoodsComments(Req r) {
        State st = r.state;
        User u = r.user();
        List<GoodsComment> gone = new ArrayList<>();
        for (int id : GoodsRoutes.ids(r, "commentIds")) {
            GoodsComment c = st.mall.comments.get(id);
            if (c == null) {
                throw fail("评论不存在或已删除", "no such goods comment: " + id);
            }
            if (c.userId != u.userId) {
                throw fail("只能删除自己的评论", "comment " + id + " belongs to user " + c.userId);
            }
            gone.add(c);
        }
        if (gone.isEmpty()) {
            throw fail("请选择要删除的评论", "no commentIds");
        }
        for (GoodsComment c : gone) {
            for (GoodsComment x : new ArrayList<>(st.mall.comments.values())) {
                if (x.commentId == c.commentId || (x.parentId != null && x.parentId == c.commentId)) {
                    st.mall.comments.remove(x.commentId);
                    st.likes.remove(MallState.GOODS_COMMENT + ":" + x.commentId);
                }
            }
        }
        return ok(null, "删除成功");
    }

    /**
     * The caller's comments and replies on posts (type 1) or videos (type 2), the newest first, paged
     * (MyForumCommentDto: commentContent is the comment; forumId, title, content (the post's
     * ColumnContentDto list) and videoImg are the post's; commentId is extra, the app has no use for it).
     */
    private static Api.Reply myForumComments(Req r) {
        State st = r.state;
        User u = r.user();
        int type = r.integer("type", 1);
        List<ForumComment> found = new ArrayList<>();
        for (ForumComment c : st.forumComments.values()) {
            Forum f = st.forums.get(c.forumId);
            if (c.userId == u.userId && f != null && f.type == type) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingLong((ForumComment c) -> c.addedAt).thenComparingInt(c -> c.commentId).reversed());
        List<Object> out = new ArrayList<>();
        for (ForumComment c : r.page(found)) {
            Forum f = st.forums.get(c.forumId);
            out.add(obj("commentId", c.commentId, "commentContent", c.content, "forumId", f.forumId, "title", f.title,
                    "content", Views.content(r.base, f.content), "type", f.type, "videoImg", Views.url(r.base, f.videoImg),
                    "addTime", State.time(c.addedAt)));
        }
        return ok(out, found.isEmpty() ? "暂无评论" : "获取成功");
    }

    // ---- my column -------------------------------------------------------------------------------

    /**
     * The caller's column (MyColumnDto): columnId, name, todayPvCount (views of its posts today) and
     * forumList, a page of its posts and videos, the newest first.
     */
    private static Api.Reply myColumn(Req r) {
        State st = r.state;
        User u = r.user();
        Column column = null;
        for (Column c : st.columns.values()) {
            if (c.userId == u.userId) {
                column = c;
                break;
            }
        }
        if (column == null) {
            throw fail("您还没有专栏", "user " + u.userId + " has no column");
        }
        List<Forum> posts = new ArrayList<>();
        for (Forum f : st.forums.values()) {
            if (Integer.valueOf(column.columnId).equals(f.columnId)) {
                posts.add(f);
            }
        }
        posts.sort(Comparator.comparingLong((Forum f) -> f.addedAt).reversed());
        List<Object> list = new ArrayList<>();
        for (Forum f : r.page(posts)) {
            list.add(Views.forum(st, r.base, f, u));
        }
        Map<String, Object> out = obj("columnId", column.columnId, "name", column.name,
                "todayPvCount", st.columnViewsToday(column.columnId), "forumList", list);
        return ok(out, "获取成功");
    }
}
