package com.talviren.ixnetix.me;

import android.content.Intent;
import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.talviren.ixnetix.me.activitys.ChangOrBandPhoneActivity;
import com.talviren.ixnetix.me.activitys.IamColumnerActivity;
import com.talviren.ixnetix.me.activitys.MeMyOrderInfoActivity;
import com.talviren.ixnetix.me.activitys.MeVerifyPhoneActivity;
import com.talviren.ixnetix.me.activitys.MyAddressActivity;
import com.talviren.ixnetix.me.activitys.MyIdentifyListActivity;
import com.talviren.ixnetix.me.activitys.MyWalletActivity;
import com.talviren.ixnetix.me.activitys.PrivilegeActivity;

import java.util.Map;

/**
 * Compares cc.c() against the action strings below with equals; a null cc.c() matches none and
 * goes to the MeFragment result at the end.
 */
public class MeApp implements IComponent {

    /**
     * These strings are compared literally, so a caller must send exactly one of them, case
     * included.
     */
    private String addressAction = "getUserAddress";
    private String bandPhoneAction = "band_phone";
    private String setPayPsdAction = "set_pay_psd";
    private String lookOrderAction = "look_order";
    private String enterWalletAction = "enter_wallet";
    private String enterVipAction = "enter_vip";
    private String enterBuyerAction = "enter_buyer";
    private String enterSellerAction = "enter_seller";
    private String enterIamColumnerAction = "enter_iam_columner";
    private String enterMyIdentifyListAction = "enter_myidentifylist";

    @Override
    public String a() {
        return "MeApp";
    }

    @Override
    public boolean a(CC cc) {
        Log.e("ContentValues", "onCall: cc = " + cc);
        // Unlike every other branch this returns true, and it hands cc.g() to the started screen
        // as CALL_ID.
        if (cc.c() != null && cc.c().equals(addressAction)) {
            String token = (String) cc.d().get("TOKEN");
            Intent intent = new Intent(cc.b(), MyAddressActivity.class);
            // TYPE is the String "GET_ADDRESS" here, unlike the int TYPE extras sent by the other
            // branches.
            intent.putExtra("TYPE", "GET_ADDRESS");
            intent.putExtra("TOKEN", token);
            intent.putExtra("CALL_ID", cc.g());
            cc.b().startActivity(intent);
            return true;
        }
        if (cc.c() != null && cc.c().equals(bandPhoneAction)) {
            Intent intent = new Intent(cc.b(), ChangOrBandPhoneActivity.class);
            intent.putExtra("TYPE", 1);
            cc.b().startActivity(intent);
            return false;
        }
        if (cc.c() != null && cc.c().equals(enterBuyerAction)) {
            Map<String, Object> map = cc.d();
            // The casts unbox an Integer: a missing ORDERID or TYPE key throws
            // NullPointerException, and a non-Integer value throws ClassCastException.
            int orderId = (int) map.get("ORDERID");
            int type = (int) map.get("TYPE");
            Intent intent = new Intent(cc.b(), MeMyOrderInfoActivity.class);
            intent.putExtra("ORDERID", orderId);
            intent.putExtra("TYPE", type);
            cc.b().startActivity(intent);
            return false;
        }
        if (cc.c() != null && cc.c().equals(enterSellerAction)) {
            Map<String, Object> map = cc.d();
            int orderId = (int) map.get("ORDERID");
            int type = (int) map.get("TYPE");
            Intent intent = new Intent(cc.b(), MeMyOrderInfoActivity.class);
            intent.putExtra("ORDERID", orderId);
            intent.putExtra("TYPE", type);
            cc.b().startActivity(intent);
        }
        if (cc.c() != null && cc.c().equals(setPayPsdAction)) {
            Intent intent = new Intent(cc.b(), MeVerifyPhoneActivity.class);
            intent.putExtra("TYPE", 2);
            intent.putExtra("PURPUSE", 1);
            cc.b().startActivity(intent);
            return false;
        }
        if (cc.c() != null && cc.c().equals(enterWalletAction)) {
            Intent intent = new Intent(cc.b(), MyWalletActivity.class);
            cc.b().startActivity(intent);
            return false;
        }
        if (cc.c() != null && cc.c().equals(enterIamColumnerAction)) {
            Intent intent = new Intent(cc.b(), IamColumnerActivity.class);
            cc.b().startActivity(intent);
            return false;
        }
        if (cc.c() != null && cc.c().equals(enterMyIdentifyListAction)) {
            Intent intent = new Intent(cc.b(), MyIdentifyListActivity.class);
            cc.b().startActivity(intent);
            return false;
        }
        if (cc.c() != null && cc.c().equals(enterVipAction)) {
            Intent intent = new Intent(cc.b(), PrivilegeActivity.class);
            cc.b().startActivity(intent);
            return false;
        }
        if (cc.c() != null && cc.c().equals(lookOrderAction)) {
            Map<String, Object> map = cc.d();
            int orderId = (int) map.get("ORDERID");
            int type = (int) map.get("TYPE");
            Intent intent = new Intent(cc.b(), MeMyOrderInfoActivity.class);
            intent.putExtra("ORDERID", orderId);
            intent.putExtra("TYPE", type);
            cc.b().startActivity(intent);
            return false;
        }
        // Reached whenever no branch above has returned; a new MeFragment is built on every such
        // call.
        CC.a(cc.g(), CCResult.a("fragment", new MeFragment()));
        return false;
    }
}
