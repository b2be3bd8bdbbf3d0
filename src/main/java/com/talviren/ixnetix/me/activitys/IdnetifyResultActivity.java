/*
 * Shows the result of an official appraisal passed in through the intent extra "DATA". The screen
 * has up to six photos, a verdict label with its colour and badge, and the appraiser's opinion
 * text. onCreate reads the extra, binds the views, and then showAppraisal fills them, so detail
 * must be set before showAppraisal runs.
 */
package com.talviren.ixnetix.me.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.AppraisalUrlDto;
import com.talviren.ixnetix.rpc.model.OfficialAppraisalDetailDto;
import com.ixnetix.lib.basic.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class IdnetifyResultActivity extends BaseActivity{

    private ImageView imageView1,imageView2,imageView3,imageView4,imageView5,imageView6;
    private TextView resultText,opinionText;
    private CircleImageView resultImage;
    private OfficialAppraisalDetailDto detail;
    /**
     * Photos are placed by position. With four URLs, imageView1 to imageView4 are made visible and
     * loaded, while the fifth and sixth keep the visibility set in the layout. URLs past the sixth
     * are ignored, and a null list skips the photos entirely.
     */
    private void showAppraisal() {
        List<AppraisalUrlDto> appraisalUrlDtos = detail.getAppraisalUrlDtos();
        if (appraisalUrlDtos != null) {
            if (appraisalUrlDtos.size() > 0) {
                imageView1.setVisibility(View.VISIBLE);
                Glide.with(this).load(appraisalUrlDtos.get(0).getUrl()).into(imageView1);
            }
            if (appraisalUrlDtos.size() > 1) {
                imageView2.setVisibility(View.VISIBLE);
                Glide.with(this).load(appraisalUrlDtos.get(1).getUrl()).into(imageView2);
            }
            if (appraisalUrlDtos.size() > 2) {
                imageView3.setVisibility(View.VISIBLE);
                Glide.with(this).load(appraisalUrlDtos.get(2).getUrl()).into(imageView3);
            }
            if (appraisalUrlDtos.size() > 3) {
                imageView4.setVisibility(View.VISIBLE);
                Glide.with(this).load(appraisalUrlDtos.get(3).getUrl()).into(imageView4);
            }
            if (appraisalUrlDtos.size() > 4) {
                imageView5.setVisibility(View.VISIBLE);
                Glide.with(this).load(appraisalUrlDtos.get(4).getUrl()).into(imageView5);
            }
            if (appraisalUrlDtos.size() > 5) {
                imageView6.setVisibility(View.VISIBLE);
                Glide.with(this).load(appraisalUrlDtos.get(5).getUrl()).into(imageView6);
            }
        }
        // Only statuses 1, 2 and 3 change the verdict. Any other value leaves the result text and
        // badge as the layout defines them.
        switch (detail.getStatus()) {
            //真
            case 1:
                resultText.setText("真品");
                resultText.setTextColor(Color.parseColor("#5ABE5A"));
                resultImage.setImageDrawable(getResources().getDrawable(R.mipmap.jianding_zhen));
                break;
            //假
            case 2:
                resultText.setText("赝品");
                resultText.setTextColor(Color.parseColor("#E51C23"));
                resultImage.setImageDrawable(getResources().getDrawable(R.mipmap.jianding_jia));
                break;
            //存疑
            case 3:
                resultText.setText("存疑");
                resultText.setTextColor(Color.parseColor("#F7A453"));
                resultImage.setImageDrawable(getResources().getDrawable(R.mipmap.jianding_cunyi));
                break;
        }
        // The opinion is shown whatever the status is.
        opinionText.setText(detail.getOpinion());
    }
    private void initViews() {
        imageView1 = (ImageView) this.findViewById(R.id.activity_idnetify_result_img1);
        imageView2 = (ImageView) this.findViewById(R.id.activity_idnetify_result_img2);
        imageView3 = (ImageView) this.findViewById(R.id.activity_idnetify_result_img3);
        imageView4 = (ImageView) this.findViewById(R.id.activity_idnetify_result_img4);
        imageView5 = (ImageView) this.findViewById(R.id.activity_idnetify_result_img5);
        imageView6 = (ImageView) this.findViewById(R.id.activity_idnetify_result_img6);
        resultText = (TextView) this.findViewById(R.id.activity_idnetify_result_tv_result);
        opinionText = (TextView) this.findViewById(R.id.activity_idnetify_result_tv_opinion);
        resultImage = (CircleImageView) this.findViewById(R.id.activity_idnetify_result_iv_resultimg);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_resule);
        // The caller must put an OfficialAppraisalDetailDto under "DATA". showAppraisal reads
        // detail without checking for null.
        detail=(OfficialAppraisalDetailDto)this.getIntent().getSerializableExtra("DATA");
        initViews();
        showAppraisal();
    }
}
