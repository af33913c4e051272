package com.dji.koinpay.administration;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dji.koinpay.R;

/**
 * Shows the picture handed over as the "gambar" byte array full screen. Profile, GantiProfil and
 * DaftarMemberActivity open it when their photo is tapped; Back closes it.
 */
public class ZoomActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
        Glide.with(this).load(getIntent().getByteArrayExtra("gambar")).into((ImageView) findViewById(R.id.imgZoom));
    }
}
