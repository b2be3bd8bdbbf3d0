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
  public String a() {
    return "PublishApp";
  }

  @Override public boolean a(CC cc) {
    Log.e("ContentValues", "onCall: cc = " + cc);

    if ("edit_goods".equals(cc.c())) {
      GoodsDto dto1 = (GoodsDto) cc.b("edit_goods");
      Intent intent1 = new Intent(cc.b(), EditGoodsActivity.class);
      intent1.putExtra("GOODS_INFO", dto1);
      intent1.putExtra("FROM_TYPE", 1);
      cc.b().startActivity(intent1);
    } else if("edit_rushtobuy".equals(cc.c())){
      GoodsDto dto2 = (GoodsDto) cc.b("edit_rushtobuy");
      Intent intent2 = new Intent(cc.b(), EditGoodsActivity.class);
      intent2.putExtra("GOODS_INFO", dto2);
      intent2.putExtra("FROM_TYPE", 2);
      cc.b().startActivity(intent2);
    } else if ("enter_publish_goods".equals(cc.c())) {
      Intent i = new Intent(cc.b(), PublishGoodsActivity.class);
      i.putExtra("FROM_TYPE",1);
      cc.b().startActivity(i);
    } else if ("enter_publish_column".equals(cc.c())) {
      Map<String, Object> mapValues = cc.d();
      // 栏目id
      int id = (int) mapValues.get("ID");
      // 栏目名称
      String columnName = (String) mapValues.get("NAME");
      Intent i = new Intent(cc.b(), PublishColumnActivity.class);
      i.putExtra("ID",id);
      i.putExtra("NAME",columnName);
      cc.b().startActivity(i);
    } else if ("enter_iwant_identify".equals(cc.c())) {
      // 进去我要鉴定页面
      Intent i = new Intent(cc.b(), IWannaIdentifyActivity.class);
      cc.b().startActivity(i);
    } else if("enter_invite_identify".equals(cc.c())){
      int appraisalId = (int)cc.b("appraisalId");
      Intent intent=new Intent(cc.b(), InviteActivity.class);
      intent.putExtra("appraisalId",appraisalId);
      cc.b().startActivity(intent);
    }else if("publish_certification".equals(cc.c())){
      Intent intent=new Intent(cc.b(), PublishCertificationActivity.class);
      cc.b().startActivity(intent);
    }else {
      PublishFragment fragment = new PublishFragment();
      CCResult result = CCResult.a("fragment", fragment);
      CC.a(cc.g(), result);
    }

    return false;
  }

}
