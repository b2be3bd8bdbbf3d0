/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): delivery
 * addresses, plain per-user records (MallState.addresses, seed "addresses"). A user's first address
 * is their default; deleting the default makes the newest remaining one the default.
 */
package com.talviren.ixnetix.server;

import com.talviren.ixnetix.server.MallState.Address;
import com.talviren.ixnetix.server.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class AddressRoutes {
    private AddressRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/user/address/getDefaultAddress", AddressRoutes::defaultAddress);
        s.route("POST", "/user/address/getAddressList", AddressRoutes::list);
        s.route("POST", "/user/address/addAddress", AddressRoutes::add);
        s.route("POST", "/user/address/updateAddress", AddressRoutes::update);
        s.route("POST", "/user/address/defaultAddress", AddressRoutes::setDefault);
        s.route("POST", "/user/address/deleteAddress", AddressRoutes::delete);
    }

    private static List<Address> mine(State st, User u) {
        List<Address> out = new ArrayList<>();
        for (Address a : st.mall.addresses.values()) {
            if (a.userId == u.userId) {
                out.add(a);
            }
        }
        return out;
    }

    private static Address own(Req r, User u) {
        int id = r.integer("addressId", 0);
        Address a = r.state.mall.addresses.get(id);
        if (a == null || a.userId != u.userId) {
            throw fail("地址不存在", "no address " + id + " of user " + u.userId);
        }
        return a;
    }

    /** The caller's default address; a failure when there is none (the app then offers to pick one). */
    private static Api.Reply defaultAddress(Req r) {
        User u = r.user();
        for (Address a : mine(r.state, u)) {
            if (a.isDefault) {
                return ok(MallViews.address(a), "获取成功");
            }
        }
        throw fail("请先添加收货地址", "no default address for user " + u.userId);
    }

    /** The caller's addresses, the default first, then the newest. */
    private static Api.Reply list(Req r) {
        List<Address> all = mine(r.state, r.user());
        all.sort(Comparator.comparing((Address a) -> !a.isDefault).thenComparing(Comparator.comparingInt((Address a) -> a.addressId).reversed()));
        List<Object> out = new ArrayList<>();
        for (Address a : all) {
            out.add(MallViews.address(a));
        }
        return ok(out, "获取成功");
    }

    /** Fills an address from the request; every field is required, the phone 11 digits. */
    private static void fill(Req r, Address a) {
        a.receiverName = r.need("receiverName", "请输入收货人");
        a.receiverPhone = r.need("receiverPhone", "请输入手机号");
        if (!a.receiverPhone.matches("1\\d{10}")) {
            throw fail("手机号格式不正确", "bad phone: " + a.receiverPhone);
        }
        a.province = r.need("province", "请选择所在地区");
        a.city = r.need("city", "请选择所在地区");
        a.area = r.need("area", "请选择所在地区");
        a.address = r.need("address", "请输入详细地址");
    }

    private static Api.Reply add(Req r) {
        User u = r.user();
        Address a = new Address();
        a.userId = u.userId;
        fill(r, a);
        a.isDefault = mine(r.state, u).isEmpty();
        r.state.mall.addAddress(a);
        return ok(null, "添加成功");
    }

    private static Api.Reply update(Req r) {
        User u = r.user();
        Address a = own(r, u);
        Address changed = new Address();
        fill(r, changed);
        a.receiverName = changed.receiverName;
        a.receiverPhone = changed.receiverPhone;
        a.province = changed.province;
        a.city = changed.city;
        a.area = changed.area;
        a.address = changed.address;
        return ok(null, "修改成功");
    }

    private static Api.Reply setDefault(Req r) {
        User u = r.user();
        Address a = own(r, u);
        for (Address x : mine(r.state, u)) {
            x.isDefault = x == a;
        }
        return ok(null, "设置成功");
    }

    private static Api.Reply delete(Req r) {
        User u = r.user();
        Address a = own(r, u);
        r.state.mall.addresses.remove(a.addressId);
        if (a.isDefault) {
            List<Address> rest = mine(r.state, u);
            if (!rest.isEmpty()) {
                rest.get(rest.size() - 1).isDefault = true;
            }
        }
        return ok(null, "删除成功");
    }
}
