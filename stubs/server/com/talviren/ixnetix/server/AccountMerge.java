/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): merging
 * one account into another (MeRoutes accountMerge: the caller's account into the one holding the
 * phone it tried to bind). The kept account gets everything the state holds of the other one, and
 * the other is removed: its sessions end, its WeChat/QQ identities sign in to the kept account, and
 * its id no longer resolves.
 *
 * What moves, by where it is kept (a new per-user record elsewhere in State or MallState has to be
 * added here, or it would point at a removed user):
 *   State: profile fields the kept account lacks, points, level, VIP, certification; follows both
 *   ways; likes; collections; columns; posts, their mentions; forum comments; crowd appraisals,
 *   their invitations; opinions; reports; notices; feedback; the users it invited; third-party ids.
 *   MallState: goods (and the seller of order lines); goods comments; bargains; cart items (not
 *   twice, and not the kept account's own goods); addresses (one default); orders; payments; free
 *   tops.
 *   PublishState: official appraisal orders and their items; the real-name submission (when the
 *   kept account has none); column applications.
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.MallState.Address;
import com.talviren.ixnetix.server.MallState.Bargain;
import com.talviren.ixnetix.server.MallState.CartItem;
import com.talviren.ixnetix.server.MallState.Goods;
import com.talviren.ixnetix.server.MallState.GoodsComment;
import com.talviren.ixnetix.server.MallState.Order;
import com.talviren.ixnetix.server.MallState.OrderLine;
import com.talviren.ixnetix.server.MallState.Payment;
import com.talviren.ixnetix.server.State.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AccountMerge {
    private AccountMerge() {
    }

    /** Moves everything of `from` to `to` and removes `from`. Runs under the state lock. */
    static void merge(State st, User from, User to) {
        if (from == to || from.userId == to.userId) {
            throw new IllegalArgumentException("merging an account into itself");
        }
        int f = from.userId;
        int t = to.userId;
        profile(st, from, to);
        social(st, f, t);
        content(st, f, t);
        mall(st.mall, f, t);
        publish(st.publish, f, t);
        // sign-in: sessions end, third-party identities follow the kept account
        st.dropTokens(from);
        for (Map.Entry<String, Integer> e : st.thirdIds.entrySet()) {
            if (e.getValue() == f) {
                e.setValue(t);
            }
        }
        if (from.phone != null) {
            st.verifiedUntil.keySet().removeIf(k -> k.startsWith(from.phone + "#"));
        }
        st.users.remove(f);
    }

    /** Fields `to` lacks come from `from`; counters add up; the better standing wins. */
    private static void profile(State st, User from, User to) {
        for (User u : st.users.values()) {
            if (u.invitedBy != null && u.invitedBy == from.userId) {
                u.invitedBy = u.userId == to.userId ? null : to.userId;
            }
        }
        if (to.nickName == null) to.nickName = from.nickName;
        if (to.headImgUrl == null) to.headImgUrl = from.headImgUrl;
        if (to.bgImgUrl == null) to.bgImgUrl = from.bgImgUrl;
        if (to.gender == null || to.gender == 0) to.gender = from.gender;
        if (to.signature == null) to.signature = from.signature;
        if (to.contact == null) to.contact = from.contact;
        if (to.email == null) to.email = from.email;
        if (to.userAddress == null) to.userAddress = from.userAddress;
        if (to.payPwdHash == null) to.payPwdHash = from.payPwdHash;
        if (to.invitedBy == null && from.invitedBy != null && from.invitedBy != to.userId) to.invitedBy = from.invitedBy;
        to.level = Math.max(to.level, from.level);
        to.point += from.point;
        if (from.authType != null && (to.authType == null || from.authType > to.authType)) to.authType = from.authType;
        if (Integer.valueOf(2).equals(from.extStatus) && !Integer.valueOf(2).equals(to.extStatus)) {
            to.extStatus = from.extStatus;
            to.name = from.name;
            to.identity = from.identity;
        } else if (to.extStatus == null && from.extStatus != null) {
            to.extStatus = from.extStatus;
            to.name = from.name;
            to.identity = from.identity;
        }
        if (st.isVip(from) && (!st.isVip(to) || from.vipUntil > to.vipUntil)) {
            to.vipLevel = from.vipLevel;
            to.vipUntil = from.vipUntil;
        }
        to.hasColumn |= from.hasColumn;
    }

    /** Follows both ways (never of oneself), likes, collections. */
    private static void social(State st, int f, int t) {
        Set<Integer> mine = st.follows.remove(f);
        Set<Integer> kept = st.follows.computeIfAbsent(t, k -> new LinkedHashSet<>());
        if (mine != null) {
            kept.addAll(mine);
        }
        for (Set<Integer> followed : st.follows.values()) {
            if (followed.remove(f)) {
                followed.add(t);
            }
        }
        kept.remove(t);
        kept.remove(f);
        for (Set<Integer> by : st.likes.values()) {
            if (by.remove(f)) {
                by.add(t);
            }
        }
        Set<String> collected = st.collects.remove(f);
        if (collected != null) {
            st.collects.computeIfAbsent(t, k -> new LinkedHashSet<>()).addAll(collected);
        }
    }

    /** Columns, posts, comments, crowd appraisals, opinions, reports, notices, feedback. */
    private static void content(State st, int f, int t) {
        for (State.Column c : st.columns.values()) {
            if (c.userId == f) c.userId = t;
        }
        for (State.Forum x : st.forums.values()) {
            if (x.userId == f) x.userId = t;
            replace(x.mentions, f, t);
        }
        for (State.ForumComment c : st.forumComments.values()) {
            if (c.userId == f) c.userId = t;
        }
        for (State.Appraisal a : st.appraisals.values()) {
            if (a.userId == f) a.userId = t;
            if (a.invited.contains(f)) {
                List<Integer> order = new ArrayList<>(a.invited);
                replace(order, f, t);
                a.invited.clear();
                a.invited.addAll(order);
                a.invited.remove(a.userId);
            }
        }
        for (State.AppraisalComment c : st.appraisalComments.values()) {
            if (c.userId == f) c.userId = t;
        }
        st.reports.replaceAll(x -> x.userId() != f ? x
                : new State.Report(x.reportId(), t, x.type(), x.businessId(), x.reason(), x.at()));
        st.notices.replaceAll(x -> x.toUserId() != f && x.fromUserId() != f ? x
                : new State.Notice(x.toUserId() == f ? t : x.toUserId(), x.fromUserId() == f ? t : x.fromUserId(),
                        x.kind(), x.targetId(), x.at()));
        st.feedbacks.replaceAll(x -> x.userId() != f ? x
                : new State.Feedback(x.feedbackId(), t, x.content(), x.type(), x.version(), x.at()));
    }

    /** Each `f` in the list becomes `t`, without making `t` appear twice. */
    private static void replace(List<Integer> ids, int f, int t) {
        if (!ids.contains(f)) {
            return;
        }
        boolean had = ids.contains(t);
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (ids.get(i) == f) {
                if (had) {
                    ids.remove(i);
                } else {
                    ids.set(i, t);
                    had = true;
                }
            }
        }
    }

    private static void publish(PublishState p, int f, int t) {
        for (PublishState.AppraisalOrder o : p.appraisalOrders.values()) {
            if (o.userId == f) o.userId = t;
        }
        for (PublishState.OfficialAppraisal a : p.officialAppraisals.values()) {
            if (a.userId == f) a.userId = t;
        }
        PublishState.Certification c = p.certifications.remove(f);
        if (c != null && !p.certifications.containsKey(t)) {
            c.userId = t;
            p.certifications.put(t, c);
        }
        for (PublishState.ColumnApplication a : p.columnApplications.values()) {
            if (a.userId == f) a.userId = t;
        }
    }

    private static void mall(MallState m, int f, int t) {
        Set<Integer> keptGoods = new HashSet<>();
        for (Goods g : m.goods.values()) {
            if (g.userId == f) g.userId = t;
            if (g.userId == t) keptGoods.add(g.goodsId);
        }
        for (GoodsComment c : m.comments.values()) {
            if (c.userId == f) c.userId = t;
        }
        for (Bargain b : m.bargains.values()) {
            if (b.userId == f) b.userId = t;
        }
        Set<Integer> inCart = new HashSet<>();
        for (CartItem c : m.cart) {
            if (c.userId == t) inCart.add(c.goodsId);
        }
        m.cart.removeIf(c -> c.userId == f && (inCart.contains(c.goodsId) || keptGoods.contains(c.goodsId)));
        for (CartItem c : m.cart) {
            if (c.userId == f) c.userId = t;
        }
        boolean hasDefault = false;
        for (Address a : m.addresses.values()) {
            hasDefault |= a.userId == t && a.isDefault;
        }
        for (Address a : m.addresses.values()) {
            if (a.userId == f) {
                a.userId = t;
                a.isDefault = a.isDefault && !hasDefault;
            }
        }
        for (Order o : m.orders.values()) {
            if (o.userId == f) o.userId = t;
            for (OrderLine l : o.lines) {
                if (l.sellerId == f) l.sellerId = t;
            }
        }
        for (Payment p : m.payments.values()) {
            if (p.userId == f) p.userId = t;
        }
        List<Long> tops = m.freeTops.remove(f);
        if (tops != null) {
            m.freeTops.computeIfAbsent(t, k -> new ArrayList<>()).addAll(tops);
        }
    }
}
