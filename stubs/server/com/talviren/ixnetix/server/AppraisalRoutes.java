/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): crowd
 * appraisals (全民鉴定). Anyone gives one opinion (viewpoint 1 genuine, 2 not) while an appraisal is
 * open; it ends at its end time (State.settle picks the winning opinions); likes, collecting
 * (ForumRoutes.collect) and invitations to followed users or fans.
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.State.Appraisal;
import com.talviren.ixnetix.server.State.AppraisalComment;
import com.talviren.ixnetix.server.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class AppraisalRoutes {
    private AppraisalRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/forum/appraisal/list", AppraisalRoutes::list);
        s.route("POST", "/forum/appraisal/detail", AppraisalRoutes::detail);
        s.route("POST", "/forum/appraisal/likes", AppraisalRoutes::like);
        s.route("POST", "/forum/appraisal/comment/list", AppraisalRoutes::comments);
        s.route("POST", "/forum/appraisal/saveComment", AppraisalRoutes::saveComment);
        s.route("POST", "/forum/appraisal/deleteComment", AppraisalRoutes::deleteComment);
        s.route("POST", "/forum/appraisal/comment/likes", AppraisalRoutes::likeComment);
        // The app's opinion rows like through the goods-comment path (likeComment); comment ids are
        // one space (State.newCommentId), so the id tells which comment it is: an opinion here, else
        // a goods comment (GoodsCommentRoutes).
        s.route("POST", "/goods/comment/commentLikes", r -> r.state.appraisalComments.containsKey(r.integer("commentId", 0))
                ? likeComment(r) : GoodsCommentRoutes.like(r));
        s.route("POST", "/forum/appraisal/invite", AppraisalRoutes::invite);
    }

    private static Appraisal appraisal(Req r) {
        int id = r.integer("appraisalId", 0);
        Appraisal a = r.state.appraisals.get(id);
        if (a == null) {
            throw fail("鉴定不存在或已删除", "no such appraisal: " + id);
        }
        r.state.settle(a);
        return a;
    }

    private static void open(Appraisal a) {
        if (a.status != 1) {
            throw fail("该鉴定已结束", "appraisal " + a.appraisalId + " ended");
        }
    }

    private static AppraisalComment comment(Req r) {
        int id = r.integer("commentId", 0);
        AppraisalComment c = r.state.appraisalComments.get(id);
        if (c == null) {
            throw fail("评论不存在或已删除", "no such appraisal comment: " + id);
        }
        return c;
    }

    /** Users named by a repeated key (userIds=3&userIds=7), each once, all existing. */
    private static List<User> users(Req r, String name) {
        Set<User> out = new LinkedHashSet<>();
        for (String s : r.strs(name)) {
            int id = ForumRoutes.parseId(s);
            User u = r.state.users.get(id);
            if (u == null) {
                throw fail("用户不存在", "no such user: " + id);
            }
            out.add(u);
        }
        return new ArrayList<>(out);
    }

    /**
     * Appraisals, newest first, paged: all (type absent), the ones the caller gave an opinion on
     * (type 1) or started (type 2); keyword matches the title or the description.
     */
    private static Api.Reply list(Req r) {
        State st = r.state;
        Integer type = r.integer("type");
        User viewer = type == null ? r.viewer() : r.user();
        String keyword = r.str("keyword");
        List<Appraisal> found = new ArrayList<>();
        for (Appraisal a : st.appraisals.values()) {
            boolean mine = type == null
                    || (type == 2 && a.userId == viewer.userId)
                    || (type == 1 && st.opinions(a).stream().anyMatch(c -> c.userId == viewer.userId));
            if (mine && (keyword == null || contains(a.title, keyword) || contains(a.content, keyword))) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparingLong((Appraisal a) -> a.addedAt).reversed());
        List<Object> out = new ArrayList<>();
        for (Appraisal a : r.page(found)) {
            out.add(Views.appraisal(st, r.base, a, viewer));
        }
        return ok(out, found.isEmpty() ? "暂无鉴定" : "获取成功");
    }

    private static boolean contains(String s, String keyword) {
        return s != null && s.toLowerCase().contains(keyword.toLowerCase());
    }

    /** One appraisal; each call counts a view. */
    private static Api.Reply detail(Req r) {
        Appraisal a = appraisal(r);
        a.viewCount++;
        return ok(Views.appraisal(r.state, r.base, a, r.viewer()), "获取成功");
    }

    private static Api.Reply like(Req r) {
        User u = r.user();
        Appraisal a = appraisal(r);
        return ForumRoutes.like(r, State.APPRAISAL, a.appraisalId, u, ForumRoutes.onOff(r, "type"));
    }

    /**
     * The opinions, paged: newest first while open; once ended the winners first, then by likes
     * (the app then shows every like count).
     */
    private static Api.Reply comments(Req r) {
        State st = r.state;
        Appraisal a = appraisal(r);
        User viewer = r.viewer();
        List<AppraisalComment> all = st.opinions(a);
        Comparator<AppraisalComment> newest = Comparator.comparingLong((AppraisalComment c) -> c.addedAt).reversed();
        if (a.status == 2) {
            all.sort(Comparator.comparing((AppraisalComment c) -> !c.winner)
                    .thenComparing(Comparator.comparingInt((AppraisalComment c) -> st.likeCount(State.APPRAISAL_COMMENT, c.commentId)).reversed())
                    .thenComparing(newest));
        } else {
            all.sort(newest);
        }
        List<Object> out = new ArrayList<>();
        for (AppraisalComment c : r.page(all)) {
            out.add(Views.appraisalComment(st, r.base, c, viewer));
        }
        return ok(out, "获取成功");
    }

    /** The caller's opinion: one per user per appraisal, while it is open; userIds are told (@). */
    private static Api.Reply saveComment(Req r) {
        State st = r.state;
        User u = r.user();
        Appraisal a = appraisal(r);
        open(a);
        int viewpoint = r.integer("viewpoint", 0);
        if (viewpoint != 1 && viewpoint != 2) {
            throw fail("请选择认可或无法认可", "bad viewpoint: " + r.str("viewpoint"));
        }
        String content = r.need("content", "请输入鉴定意见");
        if (content.length() > 500) {
            throw fail("鉴定意见最多500个字", "content too long");
        }
        for (AppraisalComment c : st.opinions(a)) {
            if (c.userId == u.userId) {
                throw fail("您已发表过鉴定意见", "user " + u.userId + " already gave an opinion");
            }
        }
        List<User> mentioned = users(r, "userIds");
        AppraisalComment c = new AppraisalComment();
        c.appraisalId = a.appraisalId;
        c.userId = u.userId;
        c.viewpoint = viewpoint;
        c.content = content;
        c.addedAt = st.now();
        st.addAppraisalComment(c);
        for (User m : mentioned) {
            st.notify(m.userId, u, "appraisalMention", a.appraisalId);
        }
        return ok(null, "鉴定意见已提交");
    }

    /** Deletes the caller's own opinion while the appraisal is open (the winners are picked from them). */
    private static Api.Reply deleteComment(Req r) {
        State st = r.state;
        User u = r.user();
        AppraisalComment c = comment(r);
        if (c.userId != u.userId) {
            throw fail("只能删除自己的评论", "comment " + c.commentId + " belongs to user " + c.userId);
        }
        Appraisal a = st.appraisals.get(c.appraisalId);
        st.settle(a);
        open(a);
        st.appraisalComments.remove(c.commentId);
        st.likes.remove(State.APPRAISAL_COMMENT + ":" + c.commentId);
        return ok(null, "删除成功");
    }

    /** Agrees (type 1) or stops agreeing (2) with an opinion, while the appraisal is open. */
    private static Api.Reply likeComment(Req r) {
        State st = r.state;
        User u = r.user();
        AppraisalComment c = comment(r);
        Appraisal a = st.appraisals.get(c.appraisalId);
        st.settle(a);
        open(a);
        return ForumRoutes.like(r, State.APPRAISAL_COMMENT, c.commentId, u, ForumRoutes.onOff(r, "type"));
    }

    /** Invites users (userIds) to give an opinion on an open appraisal; each is told once. */
    private static Api.Reply invite(Req r) {
        State st = r.state;
        User u = r.user();
        Appraisal a = appraisal(r);
        open(a);
        List<User> invited = users(r, "userIds");
        if (invited.isEmpty()) {
            throw fail("请选择好友", "no userIds");
        }
        for (User to : invited) {
            if (to.userId != u.userId && a.invited.add(to.userId)) {
                st.notify(to.userId, u, "appraisalInvite", a.appraisalId);
            }
        }
        return ok(null, "邀请成功");
    }
}
