/*
 * Fills a read-only detail screen for one booking, passed in as a serializable extra. The "type"
 * extra picks whether that booking is read as a Bless or as a Fountain. If the expected extra is
 * absent, every text view keeps its layout content.
 */
package com.wellatec.activity.device.technology;

import android.os.Bundle;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.technology.Bless;
import com.wellatec.model.technology.Fountain;

public class TechnologyDetailActivity extends HeaderActivity{

    private TextView nameView,dateView,endDateView,priceView,typeView;
    private int type;//0 bless, otherwise fountain
    private Bless bless;
    private Fountain fountain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technology_detail);
        initView();

    }

    private void initView(){
        nameView = (TextView)findViewById(R.id.tech_detail_name_tv);
        dateView = (TextView)findViewById(R.id.tech_detail_date_tv);
        endDateView = (TextView)findViewById(R.id.tech_detail_end_date_tv);
        priceView = (TextView)findViewById(R.id.tech_detail_price_tv);
        typeView = (TextView)findViewById(R.id.tech_detail_type_tv);

        // A missing "type" extra defaults to 0, so the bless branch runs.
        type = getIntent().getIntExtra("type", 0);

        if (type == 0){
            bless = (Bless)getIntent().getSerializableExtra("bless");
            if (bless != null){
                nameView.setText(bless.applicat);
                dateView.setText(bless.startDate);
                endDateView.setText(bless.endDate);
                priceView.setText(bless.cost);
                // This local holds the bless item's own kind, not the screen type read above. A
                // value of 0 gives the video label, and any other value gives the
                // text+picture+audio label.
                int type = bless.type;
                if (type == 0){
                    typeView.setText("视频");
                }else{
                    typeView.setText("文字+图片+音频");
                }
            }
        }else{
            // A fountain carries no end date here, so endDateView is left unset on this path.
            fountain = (Fountain) getIntent().getSerializableExtra("fountain");
            if (fountain != null){
                nameView.setText(fountain.applicat);
                dateView.setText(fountain.startDate);
                priceView.setText(fountain.cost);
                typeView.setText(getString(R.string.tips_technology_picture_music));
                // Mapping of the fountain's kind: 0 gives the romantic label, 1 gives cool, and
                // any other value gives warm. The picture/music label set just before is replaced
                // in every case.
                int type = fountain.type;
                if (type == 0){
                    typeView.setText(getString(R.string.tips_technology_romantic));
                }else if (type == 1){
                    typeView.setText(getString(R.string.tips_technology_cool));
                }else{
                    typeView.setText(getString(R.string.tips_technology_warm));
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_technology_detail));
    }
}
