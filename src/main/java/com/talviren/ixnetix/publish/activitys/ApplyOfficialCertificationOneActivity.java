/*
 * Entry step of official certification. An agreement checkbox gates the Next button, and a link
 * opens the agreement. Back closes the screen, and Next opens
 * ApplyOfficialCertificationTwoActivity and finishes this one.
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

public class ApplyOfficialCertificationOneActivity extends BaseActivity {

    private TextView userAgreementView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_certification_one);
        userAgreementView=(TextView)this.findViewById(R.id.activity_official_certification_one_go_useragreement);
        ImageView backView=(ImageView)this.findViewById(R.id.activity_official_certification_one_iv_back);
        CheckBox checkBox=(CheckBox)this.findViewById(R.id.activity_official_certification_one_cb_isread);
        final TextView nextView=(TextView)this.findViewById(R.id.activity_official_certification_tv_next);
        // "Next" is only usable once the user agreement has been ticked
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Enabled state and background change together, so button_grey goes with a
                // disabled Next and button_bac with an enabled one. The listener runs only on
                // changes, so the state before the first toggle comes from the layout.
                if(b){
                    nextView.setBackground(getResources().getDrawable(R.drawable.button_bac));
                    nextView.setEnabled(true);
                }else {
                    nextView.setBackground(getResources().getDrawable(R.drawable.button_grey));
                    nextView.setEnabled(false);
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is set as a result, so the caller only sees this screen close.
                ApplyOfficialCertificationOneActivity.this.finish();
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after startActivity removes this step from the back stack, so leaving
                // step two does not land on the agreement again.
                Intent intent=new Intent(ApplyOfficialCertificationOneActivity.this, ApplyOfficialCertificationTwoActivity.class);
                startActivity(intent);
                ApplyOfficialCertificationOneActivity.this.finish();
            }
        });
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished while the agreement is shown, so the user can come
                // back and tick the checkbox.
                PublishAppUtil.openUserAgreement(ApplyOfficialCertificationOneActivity.this);
            }
        });
    }
}
