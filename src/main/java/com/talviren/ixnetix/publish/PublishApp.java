/*
 * A CC component that dispatches calls by action name to screens of the publish module. Each known
 * action copies its parameters into an Intent and starts an activity from the call's context. Any
 * unrecognised action instead sends back a new PublishFragment under the key "fragment" via
 * sendCCResult for that call id. onCall returns false on every path.
 */
package com.talviren.ixnetix.publish;

import android.content.Intent;
import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.talviren.ixnetix.publish.activitys.EditGoodsActivity;
import com.talviren.ixnetix.publish.activitys.IWannaIdentifyActivity;
import com.talviren.ixnetix.publish.activitys.InviteActivity;
import com.talviren.ixnetix.publish.activitys.PublishCertificationActivity;
import com.talviren.ixnetix.publish.activitys.PublishColumnActivity;
import com.talviren.ixnetix.publish.activitys.PublishGoodsActivity;
import com.talviren.ixnetix.rpc.model.GoodsDto;

import java.util.Map;

/**
 * 模块app
 *
 */

public class PublishApp implements IComponent {

  @Override
  public String getName() {
    return "PublishApp";
  }

  @Override public boolean onCall(CC cc) {
    Log.e("ContentValues", "onCall: cc = " + cc);

    // edit_goods and edit_rushtobuy both open EditGoodsActivity with the goods under GOODS_INFO;
    // they differ only in FROM_TYPE, which is 1 for goods and 2 for rush-to-buy.
    if ("edit_goods".equals(cc.getActionName())) {
      GoodsDto goods = (GoodsDto) cc.getParamItem("edit_goods");
      Intent intent = new Intent(cc.getContext(), EditGoodsActivity.class);
      intent.putExtra("GOODS_INFO", goods);
      intent.putExtra("FROM_TYPE", 1);
      cc.getContext().startActivity(intent);
    } else if("edit_rushtobuy".equals(cc.getActionName())){
      GoodsDto goods = (GoodsDto) cc.getParamItem("edit_rushtobuy");
      Intent intent = new Intent(cc.getContext(), EditGoodsActivity.class);
      intent.putExtra("GOODS_INFO", goods);
      intent.putExtra("FROM_TYPE", 2);
      cc.getContext().startActivity(intent);
    } else if ("enter_publish_goods".equals(cc.getActionName())) {
      Intent i = new Intent(cc.getContext(), PublishGoodsActivity.class);
      i.putExtra("FROM_TYPE",1);
      cc.getContext().startActivity(i);
    } else if ("enter_publish_column".equals(cc.getActionName())) {
      // ID must be present and an Integer, because it is unboxed straight to int; NAME may be
      // absent and is then passed on as null.
      Map<String, Object> mapValues = cc.getParams();
      // 栏目id
      int id = (int) mapValues.get("ID");
      // 栏目名称
      String columnName = (String) mapValues.get("NAME");
      Intent i = new Intent(cc.getContext(), PublishColumnActivity.class);
      i.putExtra("ID",id);
      i.putExtra("NAME",columnName);
      cc.getContext().startActivity(i);
    } else if ("enter_iwant_identify".equals(cc.getActionName())) {
      // 进去我要鉴定页面
      Intent i = new Intent(cc.getContext(), IWannaIdentifyActivity.class);
      cc.getContext().startActivity(i);
    } else if("enter_invite_identify".equals(cc.getActionName())){
      // appraisalId must be present and an Integer, because the cast unboxes it to int.
      int appraisalId = (int)cc.getParamItem("appraisalId");
      Intent intent=new Intent(cc.getContext(), InviteActivity.class);
      intent.putExtra("appraisalId",appraisalId);
      cc.getContext().startActivity(intent);
    }else if("publish_certification".equals(cc.getActionName())){
      Intent intent=new Intent(cc.getContext(), PublishCertificationActivity.class);
      cc.getContext().startActivity(intent);
    }else {
      // Every action name not matched above, including a null one, falls through to here and gets
      // the fragment rather than an activity launch.
      PublishFragment fragment = new PublishFragment();
      CCResult result = CCResult.success("fragment", fragment);
      CC.sendCCResult(cc.getCallId(), result);
    }

    return false;
  }

}
