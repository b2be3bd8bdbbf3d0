/*
 * First step of the column application. The agreement checkbox gates the Next button, and a link
 * opens the agreement. Next opens ApplyColumnTwoTwoActivity and closes this screen.
 */
package com.talviren.ixnetix.publish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.publish.PublishAppUtil;
import com.talviren.ixnetix.publish.R;
import com.ixnetix.lib.basic.BaseActivity;

public class ApplyColumnOneActivity extends BaseActivity {

    private TextView userAgreementView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_column_one);
        ImageView backView=(ImageView)this.findViewById(R.id.activity_apply_column_one_iv_back);
        userAgreementView=(TextView)this.findViewById(R.id.activity_allplyone_tv_useragreement);
        final TextView nextView=(TextView)this.findViewById(R.id.activity_apply_column_one_tv_next);
        CheckBox checkBox=(CheckBox)this.findViewById(R.id.activity_allplyone_cb_isread);
        // "Next" is only usable once the user agreement has been ticked
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener fires only when the box changes, so until the first toggle Next
                // keeps whatever state the layout gives it.
                if(b){
                    nextView.setBackground(getResources().getDrawable(R.drawable.button_bac));
                    nextView.setEnabled(true);
                }else {

                    nextView.setBackground(getResources().getDrawable(R.drawable.button_grey));
                    nextView.setEnabled(false);
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step two is started and this activity finished, so pressing back on step two
                // skips this screen; getting back to step one needs a fresh launch.
                Intent intent=new Intent(ApplyColumnOneActivity.this, ApplyColumnTwoTwoActivity.class);
                startActivity(intent);
                ApplyColumnOneActivity.this.finish();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the screen without passing any result to the caller.
                ApplyColumnOneActivity.this.finish();
            }
        });
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The agreement is opened without finishing this activity, so the user can come
               // back and tick the checkbox.
               PublishAppUtil.openUserAgreement(ApplyColumnOneActivity.this);
            }
        });
    }
}
