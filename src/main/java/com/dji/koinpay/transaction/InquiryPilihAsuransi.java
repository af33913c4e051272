/*
 * Shows the insurance choices as a grid; InsuranceAdapter is built from MenuCache's menu items and
 * given this activity, and the back icon closes the screen. Nothing is read from the intent, so
 * the grid shows whatever menu items MenuCache holds when the screen opens.
 */
package com.dji.koinpay.transaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;

import app.adapter.InsuranceAdapter;
import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.MenuCache;

public class InquiryPilihAsuransi extends NfcActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(this.getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_pilih_asuransi);
        CustomGridView gridList = findViewById(R.id.inqPilihAsuransi);
        InsuranceAdapter listAdapter = new InsuranceAdapter(getBaseContext(), MenuCache.getMenuItems(), this);
        gridList.setAdapter(listAdapter);

        ImageView backButton = findViewById(R.id.imgbacklyt);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
