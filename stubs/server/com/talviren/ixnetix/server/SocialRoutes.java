/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): users and
 * what they do about each other and about content. Following (the fans and follows counts of
 * UserDto come from the same State.follows), the lists of one's follows and fans, and reports.
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.State.User;

import java.util.ArrayList;
import java.util.List;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class SocialRoutes {
    private SocialRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/user/user/fansFollow", SocialRoutes::follow);
        s.route("POST", "/user/user/myFansOrFollows", SocialRoutes::fansOrFollows);
        s.route("POST", "/goods/report/reportGoods", SocialRoutes::report);
    }

    /** Follows (type 0) or unfollows (type 1) toUserId, as the app's callers send it. */
    private static Api.Reply follow(Req r) {
        State st = r.state;
        User u = r.user();
        int toId = r.integer("toUserId", 0);
        User to = st.users.get(toId);
        if (to == null) {
            throw fail("用户不存在", "no such user: " + toId);
        }
        Integer type = r.integer("type");
        if (type == null || (type != 0 && type != 1)) {
            throw fail("参数错误", "bad type: " + r.str("type"));
        }
        if (to.userId == u.userId) {
            throw fail("不能关注自己", "self follow");
        }
        if (type == 0) {
            if (!st.followed(u).add(to.userId)) {
                throw fail("已经关注过了", "already following " + toId);
            }
            return ok(null, "关注成功");
        }
        if (!st.followed(u).remove(to.userId)) {
            throw fail("还没有关注该用户", "not following " + toId);
        }
        return ok(null, "已取消关注");
    }

    /**
     * The caller's follows (type 1, the latest first) or fans (type 2), filtered by nickname
     * (search), paged: {count: all that match, userFansDtos: this page}.
     */
    private static Api.Reply fansOrFollows(Req r) {
        State st = r.state;
        User u = r.user();
        int type = r.integer("type", 0);
        List<User> people = new ArrayList<>();
        if (type == 1) {
            for (int id : st.followed(u)) {
                people.add(0, st.users.get(id));
            }
        } else if (type == 2) {
            people.addAll(st.fans(u));
        } else {
            throw fail("参数错误", "bad type: " + r.str("type"));
        }
        String search = r.str("search");
        if (search != null) {
            people.removeIf(p -> p.nickName == null || !p.nickName.toLowerCase().contains(search.toLowerCase()));
        }
        List<Object> page = new ArrayList<>();
        for (User p : r.page(people)) {
            page.add(Views.fan(st, r.base, p));
        }
        return ok(Views.obj("count", people.size(), "userFansDtos", page), "获取成功");
    }

    /**
     * A report, kept as sent. Types as the callers send them: 1 goods, 2 video, 3 post, 4 crowd
     * appraisal (others are kept unchecked); a goods, post, video or appraisal must exist. Once per user
     * and thing.
     */
    private static Api.Reply report(Req r) {
        State st = r.state;
        User u = r.user();
        Integer type = r.integer("type");
        Integer businessId = r.integer("businessId");
        if (type == null || businessId == null) {
            throw fail("参数错误", "type and businessId are required");
        }
        String reason = r.need("reason", "请选择举报原因");
        if (type == 1 && !st.mall.goods.containsKey(businessId)) {
            throw fail("商品不存在或已删除", "no such goods: " + businessId);
        }
        if ((type == 2 || type == 3) && !st.forums.containsKey(businessId)) {
            throw fail("帖子不存在或已删除", "no such forum: " + businessId);
        }
        if (type == 4 && !st.appraisals.containsKey(businessId)) {
            throw fail("鉴定不存在或已删除", "no such appraisal: " + businessId);
        }
        for (State.Report rep : st.reports) {
            if (rep.userId() == u.userId && rep.type() == type && rep.businessId() == businessId) {
                throw fail("您已举报过，我们会尽快处理", "already reported");
            }
        }
        st.addReport(u, type, businessId, reason);
        return ok(null, "举报成功，我们会尽快处理");
    }
}
