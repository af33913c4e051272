/*
 * Shows MenuCache's menu items in a grid through TvListAdapter, headed "Pilih" plus the product
 * alias and titled with the product name from the intent. Saved credentials from the intent are
 * handed on to the adapter, and the back icon closes the screen.
 */
package com.dji.koinpay.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;

import app.adapter.TvListAdapter;
import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.MenuCache;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;

public class InquiryPilihTV extends NfcActivity {

    public BillProduct product;
    public Credentials favorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(this.getResources().getConfiguration(), this);
        setContentView(R.layout.activity_inquiry_pilih_tv);
        Intent data = getIntent();
        product = (BillProduct) data.getSerializableExtra(getString(R.string.PRODUK_PARAM));
        // Null unless the screen was opened with saved credentials; it is passed to TvListAdapter
        // as is.
        favorite = (Credentials) data.getSerializableExtra(getString(R.string.FAVORITE_PARAM));

        TextView pilihTV = findViewById(R.id.inqPilihTV);
        pilihTV.setText("Pilih " + product.getAlias());

        TextView title = findViewById(R.id.lblBacklyt);
        title.setText(product.getProductName());

        // The grid is found under the inqPilihVGames id in this layout, while inqPilihTV is the
        // heading text set above.
        CustomGridView gridList = findViewById(R.id.inqPilihVGames);
        TvListAdapter listAdapter = new TvListAdapter(getBaseContext(), MenuCache.getMenuItems(), this, favorite);
        gridList.setAdapter(listAdapter);

        ImageView backButton = findViewById(R.id.imgbacklyt);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
