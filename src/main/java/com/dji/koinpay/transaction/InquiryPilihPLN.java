/*
 * Shows MenuCache's menu items in a grid through PlnListAdapter, with a back icon that closes the
 * screen.
 */
package com.dji.koinpay.transaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;

import app.adapter.PlnListAdapter;
import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.MenuCache;

public class InquiryPilihPLN extends NfcActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(this.getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_pilih_pln);
        CustomGridView gridList = findViewById(R.id.inqPilihPLN);
        PlnListAdapter listAdapter = new PlnListAdapter(getBaseContext(), MenuCache.getMenuItems(), this);
        gridList.setAdapter(listAdapter);

        ImageView backButton = findViewById(R.id.imgbacklyt);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Here the title is fixed text; no product is read from the intent.
        TextView title = findViewById(R.id.lblBacklyt);
        title.setText("Listrik PLN");
    }
}
