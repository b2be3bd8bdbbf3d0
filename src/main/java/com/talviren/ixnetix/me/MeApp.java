/*
 * Routes incoming CC component calls to screens of this module by comparing cc.getActionName()
 * with fixed action strings. Each matched action builds an Intent on cc.getContext(), sometimes
 * copies values from cc.getParams() into extras, and starts the activity. Any call whose action
 * matches none of them, including one with a null action, gets a new MeFragment sent back through
 * CC.sendCCResult as a success under the key "fragment". Only the address action returns true,
 * which in CC marks the call as answered later; it passes the call id on so the started screen can
 * send that result.
 */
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
 * Compares cc.getActionName() against the action strings below with equals; a null cc.getActionName() matches none and
 * goes to the MeFragment result at the end.
 */
public class MeApp implements IComponent {

    /**
     * Action names tested in onCall; matching is exact and case-sensitive because it uses equals.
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
    public String getName() {
        return "MeApp";
    }

    @Override
    public boolean onCall(CC cc) {
        // Logs every incoming call at error level, whatever its action.
        Log.e("ContentValues", "onCall: cc = " + cc);
        // Unlike every other branch this returns true, and it hands cc.getCallId() to the started screen
        // as CALL_ID.
        if (cc.getActionName() != null && cc.getActionName().equals(addressAction)) {
            // TOKEN must be a String or absent; a missing key leaves token null and puts a null
            // extra on the intent.
            String token = (String) cc.getParams().get("TOKEN");
            Intent intent = new Intent(cc.getContext(), MyAddressActivity.class);
            intent.putExtra("TYPE", "GET_ADDRESS");
            intent.putExtra("TOKEN", token);
            intent.putExtra("CALL_ID", cc.getCallId());
            cc.getContext().startActivity(intent);
            return true;
        }
        if (cc.getActionName() != null && cc.getActionName().equals(bandPhoneAction)) {
            Intent intent = new Intent(cc.getContext(), ChangOrBandPhoneActivity.class);
            // TYPE is sent as the int 1 here, while set_pay_psd sends 2 to a different screen.
            intent.putExtra("TYPE", 1);
            cc.getContext().startActivity(intent);
            return false;
        }
        if (cc.getActionName() != null && cc.getActionName().equals(enterBuyerAction)) {
            Map<String, Object> map = cc.getParams();
            // ORDERID and TYPE must be Integer params: a missing key fails when the null is
            // unboxed, and another type fails the cast.
            int orderId = (int) map.get("ORDERID");
            int type = (int) map.get("TYPE");
            Intent intent = new Intent(cc.getContext(), MeMyOrderInfoActivity.class);
            intent.putExtra("ORDERID", orderId);
            intent.putExtra("TYPE", type);
            cc.getContext().startActivity(intent);
            return false;
        }
        // Opens the same screen with the same two extras as enter_buyer; only the action name
        // differs.
        if (cc.getActionName() != null && cc.getActionName().equals(enterSellerAction)) {
            Map<String, Object> map = cc.getParams();
            int orderId = (int) map.get("ORDERID");
            int type = (int) map.get("TYPE");
            Intent intent = new Intent(cc.getContext(), MeMyOrderInfoActivity.class);
            intent.putExtra("ORDERID", orderId);
            intent.putExtra("TYPE", type);
            cc.getContext().startActivity(intent);
            return false;
        }
        if (cc.getActionName() != null && cc.getActionName().equals(setPayPsdAction)) {
            Intent intent = new Intent(cc.getContext(), MeVerifyPhoneActivity.class);
            // Sends TYPE 2 together with PURPUSE 1, both as int extras.
            intent.putExtra("TYPE", 2);
            intent.putExtra("PURPUSE", 1);
            cc.getContext().startActivity(intent);
            return false;
        }
        if (cc.getActionName() != null && cc.getActionName().equals(enterWalletAction)) {
            Intent intent = new Intent(cc.getContext(), MyWalletActivity.class);
            cc.getContext().startActivity(intent);
            return false;
        }
        if (cc.getActionName() != null && cc.getActionName().equals(enterIamColumnerAction)) {
            Intent intent = new Intent(cc.getContext(), IamColumnerActivity.class);
            cc.getContext().startActivity(intent);
            return false;
        }
        if (cc.getActionName() != null && cc.getActionName().equals(enterMyIdentifyListAction)) {
            Intent intent = new Intent(cc.getContext(), MyIdentifyListActivity.class);
            cc.getContext().startActivity(intent);
            return false;
        }
        if (cc.getActionName() != null && cc.getActionName().equals(enterVipAction)) {
            Intent intent = new Intent(cc.getContext(), PrivilegeActivity.class);
            cc.getContext().startActivity(intent);
            return false;
        }
        // Uses the same extraction and the same target screen as the buyer and seller actions, so
        // it needs the same Integer params.
        if (cc.getActionName() != null && cc.getActionName().equals(lookOrderAction)) {
            Map<String, Object> map = cc.getParams();
            int orderId = (int) map.get("ORDERID");
            int type = (int) map.get("TYPE");
            Intent intent = new Intent(cc.getContext(), MeMyOrderInfoActivity.class);
            intent.putExtra("ORDERID", orderId);
            intent.putExtra("TYPE", type);
            cc.getContext().startActivity(intent);
            return false;
        }
        // The fallback sends its result at once under the current call id, so the caller receives
        // a fresh MeFragment each time.
        CC.sendCCResult(cc.getCallId(), CCResult.success("fragment", new MeFragment()));
        return false;
    }
}
