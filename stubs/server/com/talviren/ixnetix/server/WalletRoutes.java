/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the Me
 * tab's wallet. The wallet itself (balance, points, level, credit, membership), topping up the
 * balance by WeChat or Alipay, withdrawing it to an Alipay account (the payout is an outside
 * service: the withdrawal is only recorded), the bills, the point store (seed "pointGoods": each
 * item is a voucher, bought once with points) and the membership (seed "vipPrices": opening,
 * renewing, upgrading, and what the current one is still worth). Money moves through MallState
 * (charge, topUp, withdraw), which writes a bill for each movement.
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.MallState.Bill;
import com.talviren.ixnetix.server.MallState.PointGoods;
import com.talviren.ixnetix.server.MallState.VipPrice;
import com.talviren.ixnetix.server.State.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class WalletRoutes {
    private WalletRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/wallet/wallet/getWallet", WalletRoutes::wallet);
        s.route("POST", "/wallet/wallet/recharge", WalletRoutes::recharge);
        s.route("POST", "/wallet/wallet/withdrawDeposit", WalletRoutes::withdraw);
        s.route("POST", "/wallet/wallet/billList", WalletRoutes::bills);
        s.route("GET", "/wallet/score/goods/list", WalletRoutes::pointGoods);
        s.route("POST", "/wallet/score/goods/buy", WalletRoutes::buyPointGoods);
        s.route("POST", "/wallet/userVip/getVipWorth", WalletRoutes::vipWorth);
        s.route("POST", "/wallet/userVip/updateMember", WalletRoutes::updateMember);
    }

    private static final long DAY = 86_400_000L;

    /** A positive amount of money with at most two decimals, as the app sends a double ("100.0"). */
    private static BigDecimal amount(Req r, String name, String report) {
        String s = r.need(name, report);
        BigDecimal x;
        try {
            x = new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw fail("金额格式有误", "not a number: " + name + "=" + s);
        }
        if (x.signum() <= 0) {
            throw fail("请输入正确金额", "not positive: " + name + "=" + s);
        }
        if (x.stripTrailingZeros().scale() > 2) {
            throw fail("金额最多保留两位小数", "more than two decimals: " + name + "=" + s);
        }
        return x.setScale(2, RoundingMode.UNNECESSARY);
    }

    /** The caller's wallet (WalletDto, Views.wallet): balance, points, level, credit and membership. */
    private static Api.Reply wallet(Req r) {
        return ok(Views.wallet(r.state, r.user()), "获取成功");
    }

    /**
     * Tops up the caller's balance by `amount` through type 1 WeChat or 2 Alipay: answers what the
     * app hands to the SDK (a WechatPayDto, or the Alipay order string); once the payment is
     * confirmed (MallState.confirmPayment) the balance rises, with one income bill.
     */
    private static Api.Reply recharge(Req r) {
        User u = r.user();
        Integer type = r.integer("type");
        if (type == null || (type != 1 && type != 2)) {
            throw fail("请选择充值方式", "bad recharge type: " + r.str("type"));
        }
        BigDecimal amount = amount(r, "amount", "请输入充值金额");
        Object data = r.state.mall.topUp(u, type, amount, type == 1 ? "微信充值" : "支付宝充值");
        return ok(data, "请完成支付");
    }

    /**
     * The fee of withdrawing x, as CashActivity shows it: 2 元 up to 200; above it 1%, 0.8% for a
     * platinum member, 0.6% for a supreme one, to the cent.
     */
    static BigDecimal fee(State st, User u, BigDecimal x) {
        if (x.compareTo(new BigDecimal("200")) <= 0) {
            return new BigDecimal("2.00");
        }
        String rate = !st.isVip(u) ? "0.01" : u.vipLevel == 2 ? "0.006" : "0.008";
        return x.multiply(new BigDecimal(rate)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Withdraws from the caller's balance to an account (type 2 Alipay as the app sends it, or 1
     * WeChat), with a bound phone and the pay password (payPwd, MD5). The fee (see fee) comes on
     * top of the amount when both fit in the balance; when the amount is the whole balance (the
     * app's "withdraw all", and its offer of the largest amount when the fee does not fit) the fee
     * comes out of it and the rest is paid out. Otherwise 余额不足. The balance falls at once, with a
     * bill for the amount paid out and one for the fee; the payout itself is recorded for the
     * outside service (MallState.withdrawals).
     */
    private static Api.Reply withdraw(Req r) {
        State st = r.state;
        User u = r.user();
        BigDecimal amount = amount(r, "amount", "请输入提现金额");
        String account = r.need("account", "请输入支付宝账号");
        String realName = r.need("realName", "请输入支付宝真实姓名");
        int type = r.integer("type", 2);
        if (type != 1 && type != 2) {
            throw fail("请选择提现方式", "bad withdraw type: " + type);
        }
        if (u.phone == null) {
            throw fail("请先绑定手机号", "user " + u.userId + " has no phone");
        }
        MallState.checkPayPwd(u, r.str("payPwd"));
        BigDecimal fee = fee(st, u, amount);
        BigDecimal paidOut;
        if (amount.add(fee).compareTo(u.balance) <= 0) {
            paidOut = amount;
        } else if (amount.compareTo(u.balance) == 0 && amount.compareTo(fee) > 0) {
            paidOut = amount.subtract(fee);
        } else {
            throw fail("余额不足", "amount " + amount + " and fee " + fee + " above balance " + u.balance);
        }
        st.mall.withdraw(u, paidOut, fee, account, realName, type);
        return ok(null, "申请提现成功，请耐心等待");
    }

    /**
     * The caller's bills (UserBalanceDto), newest first, paged: type 1 income, 2 spent, 3 refund
     * (absent or 0: all); date a month "yyyy-MM" (absent: all; the app sends none).
     */
    private static Api.Reply bills(Req r) {
        State st = r.state;
        User u = r.user();
        int type = r.integer("type", 0);
        if (type < 0 || type > 3) {
            throw fail("参数错误", "bad bill type: " + type);
        }
        String date = r.str("date");
        YearMonth month = null;
        if (date != null) {
            try {
                month = YearMonth.parse(date);
            } catch (DateTimeParseException e) {
                throw fail("参数错误", "date is not yyyy-MM: " + date);
            }
        }
        ZoneId zone = ZoneId.systemDefault();
        List<Bill> found = new ArrayList<>();
        for (int i = st.mall.bills.size() - 1; i >= 0; i--) {
            Bill b = st.mall.bills.get(i);
            if (b.userId != u.userId || (type != 0 && b.type != type)
                    || (month != null && !month.equals(YearMonth.from(Instant.ofEpochMilli(b.at).atZone(zone))))) {
                continue;
            }
            found.add(b);
        }
        found.sort((a, b) -> Long.compare(b.at, a.at)); // stable: written later first within a time
        List<Object> out = new ArrayList<>();
        for (Bill b : r.page(found)) {
            out.add(Views.bill(b));
        }
        return ok(out, "获取成功");
    }

    /** The point store (PointGoodsDto), paged, in the seed's order; open to guests. */
    private static Api.Reply pointGoods(Req r) {
        List<Object> out = new ArrayList<>();
        for (PointGoods g : r.page(r.state.mall.pointGoods())) {
            out.add(Views.pointGoods(r.base, g));
        }
        return ok(out, "获取成功");
    }

    /**
     * The caller buys a point-store item (goodsId; the VIP page's banners name one by businessId):
     * its points come off the caller's once, and the voucher it stands for is theirs, unused (it
     * shows in the voucher count and at checkout). Too few points: 积分不足.
     */
    private static Api.Reply buyPointGoods(Req r) {
        State st = r.state;
        User u = r.user();
        int id = r.integer("goodsId", 0);
        PointGoods g = null;
        for (PointGoods x : st.mall.pointGoods()) {
            if (x.goodsId == id) {
                g = x;
            }
        }
        if (g == null) {
            throw fail("商品不存在", "no point goods " + id);
        }
        if (u.point < g.point) {
            throw fail("积分不足", "user " + u.userId + " has " + u.point + " points, goods " + id + " costs " + g.point);
        }
        u.point -= (int) g.point;
        st.mall.grantCoupon(u, g.conditionAmount, g.couponAmount);
        return ok(null, "兑换成功");
    }

    /**
     * What the caller's membership is still worth: the days left times the tier's cheapest price a
     * day (of its durations, so never more than was paid for it), down to the cent; 0 when not a
     * member. A JSON number, which OpenVipMemberActivity takes off the price of an upgrade.
     */
    static BigDecimal worth(State st, User u) {
        if (!st.isVip(u)) {
            return BigDecimal.ZERO.setScale(2);
        }
        BigDecimal perDay = null;
        for (VipPrice p : st.mall.vipPrices()) {
            if (p.vipLevel == u.vipLevel && p.days > 0) {
                BigDecimal x = p.price.divide(BigDecimal.valueOf(p.days), 10, RoundingMode.DOWN);
                perDay = perDay == null || x.compareTo(perDay) < 0 ? x : perDay;
            }
        }
        if (perDay == null) {
            return BigDecimal.ZERO.setScale(2);
        }
        BigDecimal daysLeft = BigDecimal.valueOf(u.vipUntil - st.now()).divide(BigDecimal.valueOf(DAY), 10, RoundingMode.DOWN);
        return perDay.multiply(daysLeft).setScale(2, RoundingMode.DOWN);
    }

    /** The remaining value of the caller's membership (see worth). */
    private static Api.Reply vipWorth(Req r) {
        return ok(worth(r.state, r.user()), "获取成功");
    }

    /**
     * Buys a membership: vipLevel the tier (1 platinum, 2 supreme), vipType its duration (1 one
     * month, 2 three months, 3 one year; days and prices from seed "vipPrices"), type 1 to open
     * (not a member now) or 2 to renew or change the tier (a member now; a mismatch is refused,
     * since the price shown was worked out for the other case). The price is the list price, but a
     * platinum member upgrading to supreme pays it less worth, not below 0. Paid through
     * MallState.charge (payType 3 balance with payPwd at once, 1/2 once confirmed), which writes
     * the bill. Once paid: the tier is vipLevel, and the membership ends its days after its current
     * end when it renews the same tier still running, else after the moment of payment.
     */
    private static Api.Reply updateMember(Req r) {
        State st = r.state;
        User u = r.user();
        int level = r.integer("vipLevel", 0);
        int duration = r.integer("vipType", 0);
        int type = r.integer("type", 0);
        VipPrice price = null;
        for (VipPrice p : st.mall.vipPrices()) {
            if (p.vipLevel == level && p.vipType == duration) {
                price = p;
            }
        }
        if (price == null) {
            throw fail("请选择会员类型", "no vip price for vipLevel " + level + ", vipType " + duration);
        }
        if (type != 1 && type != 2) {
            throw fail("参数错误", "bad type: " + r.str("type"));
        }
        boolean member = st.isVip(u);
        if (type == 1 && member) {
            throw fail("您已是会员，请刷新后续费", "user " + u.userId + " is a member already");
        }
        if (type == 2 && !member) {
            throw fail("您的会员已到期，请重新开通", "user " + u.userId + " is not a member");
        }
        boolean upgrade = member && u.vipLevel == 1 && level == 2;
        BigDecimal due = upgrade ? price.price.subtract(worth(st, u)).max(BigDecimal.ZERO) : price.price;
        String purpose = (upgrade ? "升级" : member && u.vipLevel == level ? "续费" : "开通") + price.name;
        long days = price.days;
        Object data = st.mall.charge(u, r.integer("payType"), r.str("payPwd"), due, purpose, () -> {
            long from = st.isVip(u) && u.vipLevel == level ? u.vipUntil : st.now();
            u.vipUntil = from + days * DAY;
            u.vipLevel = level;
        });
        return ok(data, data == null ? "支付成功" : "请完成支付");
    }
}
