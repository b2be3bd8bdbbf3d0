/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): comments on
 * goods. A goods' comments with their replies, adding a comment or a reply, and liking one (through
 * the shared /goods/comment/commentLikes path, see AppraisalRoutes). Goods comments take their ids
 * from the one comment counter (State.newCommentId).
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.MallState.Goods;
import com.talviren.ixnetix.server.MallState.GoodsComment;
import com.talviren.ixnetix.server.State.User;

import java.util.ArrayList;
import java.util.List;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class GoodsCommentRoutes {
    private GoodsCommentRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/goods/comment/getComments", GoodsCommentRoutes::comments);
        s.route("POST", "/goods/comment/addComment", GoodsCommentRoutes::add);
    }

    private static GoodsComment comment(Req r, int id) {
        GoodsComment c = r.state.mall.comments.get(id);
        if (c == null) {
            throw fail("评论不存在或已删除", "no such goods comment: " + id);
        }
        return c;
    }

    /** The top-level comments of a goods, newest first, paged, each with its replies (oldest first). */
    private static Api.Reply comments(Req r) {
        State st = r.state;
        Goods g = GoodsRoutes.goods(r, "goodsId");
        List<Object> out = new ArrayList<>();
        for (GoodsComment c : r.page(MallViews.topComments(st.mall, g))) {
            out.add(MallViews.comment(st, r.base, c, true));
        }
        return ok(out, "获取成功");
    }

    /**
     * A comment on a goods, or with commentId a reply to one of its comments (replies stay one
     * level deep, under the top-level comment); img1Url is an optional picture.
     */
    private static Api.Reply add(Req r) {
        State st = r.state;
        User u = r.user();
        Goods g = GoodsRoutes.goods(r, "goodsId");
        String content = r.need("content", "请输入评论内容");
        if (content.length() > 500) {
            throw fail("评论最多500个字", "content too long");
        }
        Integer parentId = null;
        if (r.integer("commentId") != null) {
            GoodsComment to = comment(r, r.integer("commentId"));
            if (to.goodsId != g.goodsId) {
                throw fail("评论不存在或已删除", "comment " + to.commentId + " is not on goods " + g.goodsId);
            }
            parentId = to.parentId != null ? to.parentId : to.commentId;
        }
        GoodsComment c = new GoodsComment();
        c.goodsId = g.goodsId;
        c.userId = u.userId;
        c.parentId = parentId;
        c.content = content;
        c.imgUrl = r.str("img1Url");
        c.addedAt = st.now();
        st.mall.addComment(c);
        return ok(null, parentId == null ? "评论成功" : "回复成功");
    }

    /** Likes (type 1) or unlikes (2) a goods comment; called for the ids that are no appraisal opinion. */
    static Api.Reply like(Req r) {
        User u = r.user();
        GoodsComment c = comment(r, r.integer("commentId", 0));
        return ForumRoutes.like(r, MallState.GOODS_COMMENT, c.commentId, u, ForumRoutes.onOff(r, "type"));
    }
}
