/*
 * Startup screen that sends the user either to the Welcome screen or, when the launching intent
 * carries an NFC tag id extra, to Navigator.openEmoneyMandiri. If PaymentState is not verified, it
 * clears the provider, resets the session, bluetooth and menu caches, starts banner loading, shows
 * the version and routes after a two-second delay. If PaymentState is already verified, it routes
 * at once and skips all of that setup. The delayed route sits on a Handler that onDestroy empties.
 */
package com.dji.koinpay.splash;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.welcome.Welcome;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.MenuCache;
import app.common.Navigator;
import app.common.PaymentState;
import app.common.SessionStore;
import payment.bill.model.BillProduct;
import app.task.BannerLoader;

public class Splash extends AppCompatActivity {

    /** Holds the delayed routing, which is dropped if the splash is left before it fires. */
    private final Handler routing = new Handler();

    /**
     * Finishing the splash removes it from the back stack, so pressing back on Welcome does not
     * return here.
     */
    public void openWelcome(){
        Intent i = new Intent(this, Welcome.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(),this);
        setContentView(R.layout.activity_splash);
        // Final so that the delayed runnable below can read the same extras.
        final Bundle extras = getIntent().getExtras();
        if(!PaymentState.getInstance().isVerified()){
            PaymentState.getInstance().setProvider(getString(R.string.empty));
            // The Handler is bound to the main thread, so this runnable cannot fire before
            // onCreate returns, even though the setup work follows it.
            routing.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(extras==null){
                        openWelcome();
                    }else if(extras.containsKey(NfcAdapter.EXTRA_ID)){
                        Navigator.openEmoneyMandiri(Splash.this,null);
                    }else{
                        openWelcome();
                    }
                }
            },2000);
            BillProduct.initProducts();
            MenuCache.clearBluetoothDevices();
            SessionStore.resetInstance();
            BannerLoader.loadBanners(this);
            TextView versi = ((TextView)findViewById(R.id.lblVersiSplash));
            // Appends the version name after two spaces to the text the layout already gives the
            // label.
            String version = versi.getText().toString() + "  " + AppVersion.getVersionName();
            versi.setText(version);
            // Minor versions 7 and 8 both turn the version label and textView3 dark gray; every
            // other minor version keeps the layout colors.
            if(AppVersion.getMinorVersion()==7){
                versi.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.darkGray));
                ((TextView)findViewById(R.id.textView3)).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.darkGray));
            }else if(AppVersion.getMinorVersion()==8){
                versi.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.darkGray));
                ((TextView)findViewById(R.id.textView3)).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.darkGray));
            }
            MenuCache.fillEWalletProviders();
            MenuCache.fillTvProviders();
            MenuCache.fillStreamingProviders();
            // Below API 21 it asks Play Services to install its security provider; both exceptions
            // are swallowed, so startup goes on either way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ProviderInstaller.installIfNeeded(this);
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }
            }
        }else{
            if(extras==null){
                openWelcome();
            }else if(extras.containsKey(NfcAdapter.EXTRA_ID)){
                Navigator.openEmoneyMandiri(this,null);
            }else{
                openWelcome();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the pending route so that it cannot start an activity after this screen is gone.
        routing.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
