/*
 * Profile screen for a logged-in user. When its window attaches it fetches the balance on a worker
 * thread, stores the result in the shared PaymentState singleton and SessionStore, then shows it.
 * Its buttons open editors for profile, email, phone, password and PIN, plus terms and member
 * registration, and the minor app version decides which rows are shown. The profile picture comes
 * from the session in onStart or from the editor's result file in onActivityResult, is drawn with
 * Glide, and its bytes are kept for zoomImage.
 */
package com.dji.koinpay.administration;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.perubahan_data.GantiEmail;
import com.dji.koinpay.administration.perubahan_data.GantiNoHanphone;
import com.dji.koinpay.administration.perubahan_data.GantiProfil;
import com.dji.koinpay.administration.perubahan_data.ganti_password;
import com.dji.koinpay.administration.perubahan_data.ganti_pin;
import com.dji.koinpay.administration.perubahan_data.lupa_pin;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.Navigator;
import app.common.PaymentState;
import app.common.SessionStore;
import app.network.ApiClient;
import app.network.ApiUrls;
import app.base.NfcActivity;

import java.io.File;

import org.json.JSONObject;

public class Profile extends NfcActivity implements View.OnClickListener {
    /**
     * Shared singleton session. Every label, request field and cached value on this screen is read
     * from or written to it.
     */
    public PaymentState session = PaymentState.getInstance();
    /**
     * Bytes of the picture currently displayed. It is written by onStart and onActivityResult and
     * read by zoomImage, which does nothing while it is null.
     */
    public byte[] profilByte;
    // request code used when opening the profile editor
    public int rcRegist = 200;

    /**
     * Static accessor that returns the given instance's session field.
     */
    public static PaymentState getSession(Profile profile) {
        return profile.session;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fetch runs only for a logged-in session, and runs again each time the window
        // attaches.
        if (this.session.isLoggedIn()) {
            fetchBalance();
        }
    }

    // Requests the current balance and QRIS data in the background and shows the balance.
    public final void fetchBalance() {
        // Captured as a final local so the anonymous Runnable can pass it to dialogs and resource
        // lookups.
        final Activity activity = this;
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showLoadingDialog(this);

        // The HTTP call runs off the main thread, since Android rejects network access on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonBuilder jsonBuilder = new JsonBuilder(128);
                    jsonBuilder.append(Profile.this.getString(R.string.SESSIONID), Profile.this.session.getCustomerId());
                    jsonBuilder.append(activity.getString(R.string.MERCHANTID), Profile.this.session.getAmount());
                    jsonBuilder.append(activity.getString(R.string.ACCOUNTID), Profile.this.session.getProductCode());
                    // The account number goes through AppUtils.padLeft with fill character '0' and
                    // width 8 before it is sent.
                    jsonBuilder.append(activity.getString(R.string.COUNTERID), AppUtils.padLeft(Profile.this.session.getAccountNumber(), '0', 8));
                    String response = ApiClient.postJson(ApiUrls.getUrl(9), jsonBuilder.toString(), Profile.this.getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(response);
                    // JSONObject.get throws JSONException when the key is absent, so a reply
                    // without this code goes to the catch block.
                    String rc = jsonObject.get(Profile.this.getString(R.string.RC)).toString();
                    // Only a code equal to the SUCCESS string counts as success. Any other code
                    // shows the reply's description text in the expiry dialog instead.
                    if (rc.equals(Profile.this.getString(R.string.SUCCESS))) {
                        Profile.this.session.setStatusCode(jsonObject.getString(Profile.this.getString(R.string.BALANCE)));
                        Profile.this.session.setAdminFee(jsonObject.getString(Profile.this.getString(R.string.QRIS)));
                        // The balance is also persisted through SessionStore, beyond the in-memory
                        // session.
                        SessionStore.getInstance().saveBalance(Profile.this.session.getStatusCode());
                        // Views may only be touched on the UI thread, so the label update and the
                        // dialog dismissal are posted there.
                        Profile.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) Profile.this.findViewById(R.id.lblProSaldo)).setText(AppUtils.formatCurrency(Profile.this.session.getStatusCode()));
                                dialogHelper.dismissDialog();
                            }
                        });
                    } else {
                        dialogHelper.showExpiryDialog(activity, jsonObject.get(Profile.this.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    // Any failure, whether network, parsing or a missing key, ends here. The
                    // loading dialog is dismissed and a toast is shown instead of a balance.
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportException(e);
                    dialogHelper.dismissDialogOnActivity(Profile.this);
                    dialogHelper.showToast(activity, Profile.this.getString(R.string.depositGagalTampil));
                }
            }
        }).start();
    }

    public void openEditProfile() {
        // Started for a result with rcRegist so onActivityResult can tell this editor's reply from
        // others.
        startActivityForResult(new Intent(this, GantiProfil.class), this.rcRegist);
    }

    public void openChangeEmail() {
        startActivity(new Intent(this, GantiEmail.class));
    }

    public void openChangePhone() {
        startActivity(new Intent(this, GantiNoHanphone.class));
    }

    public void openChangePassword() {
        startActivity(new Intent(this, ganti_password.class));
    }

    public void openChangePin() {
        startActivity(new Intent(this, ganti_pin.class));
    }

    public void openForgotPin() {
        startActivity(new Intent(this, lupa_pin.class));
    }

    public void openTerms() {
        Navigator.openSignedHomeWebview(this, this.session, "");
    }

    @Override
    public void onClick(View view) {
        // Each known view id maps to exactly one action, and clicks from any other view are
        // ignored.
        if (view.getId() == R.id.btnProfLupaPin) {
            openForgotPin();
        } else if (view.getId() == R.id.btnProfGantiPin) {
            openChangePin();
        } else if (view.getId() == R.id.btnProfGantiPass) {
            openChangePassword();
        } else if (view.getId() == R.id.btnProfGantiEmail) {
            openChangeEmail();
        } else if (view.getId() == R.id.btnProfGantiNoHp) {
            openChangePhone();
        } else if (view.getId() == R.id.btnProfEditProfil) {
            openEditProfile();
        } else if (view.getId() == R.id.btnSyaratKetentuan) {
            openTerms();
        } else if (view.getId() == R.id.layoutDaftarPremium) {
            // Member registration is launched by Navigator, which is also given this activity.
            Navigator.openMemberRegistrationForResult(this);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_profile);
        final ImageView imageView = (ImageView) findViewById(R.id.imgbacklyt);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Profile.this.finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.lblBacklyt);
        textView.setText(getString(R.string.HDR_PROFIL));
        findViewById(R.id.btnProfLupaPin).setOnClickListener(this);
        findViewById(R.id.btnProfGantiPin).setOnClickListener(this);
        findViewById(R.id.btnProfGantiPass).setOnClickListener(this);
        findViewById(R.id.btnProfGantiEmail).setOnClickListener(this);
        findViewById(R.id.btnProfGantiNoHp).setOnClickListener(this);
        findViewById(R.id.btnProfEditProfil).setOnClickListener(this);
        findViewById(R.id.layoutDaftarPremium).setOnClickListener(this);
        // Only minor versions 1 and 9 attach a listener to the terms button, so
        // the terms branch in onClick is reachable only there. Other versions not listed keep the
        // default layout.
        if (AppVersion.getMinorVersion() == 6) {
            // On minor version 6 the terms button is hidden and gets no listener.
            findViewById(R.id.btnSyaratKetentuan).setVisibility(View.GONE);
        } else if (AppVersion.getMinorVersion() == 1 || AppVersion.getMinorVersion() == 9) {
            findViewById(R.id.btnSyaratKetentuan).setOnClickListener(this);
            // When the session's getTotalAmount value is exactly "PERSONAL", the premium row is
            // restyled as a personal membership with a silver background, the personal icon and
            // the PERSONAL text.
            if (PaymentState.getInstance().getTotalAmount().equals("PERSONAL")) {
                findViewById(R.id.layoutDaftarPremium).setBackgroundColor(getResources().getColor(R.color.silver));
                ((ImageView) findViewById(R.id.iconDaftarPremium)).setImageResource(R.drawable.ic_member_personal);
                ((TextView) findViewById(R.id.txtDaftarPremium)).setText(R.string.PERSONAL);
            }
        } else if (AppVersion.getMinorVersion() == 7) {
            // Versions 7 and 8 get the same result in a different order. The header text and back
            // arrow are tinted dark gray, and both the premium row and the terms button are
            // hidden.
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTintList(imageView.getDrawable(), ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            findViewById(R.id.layoutDaftarPremium).setVisibility(View.GONE);
            findViewById(R.id.btnSyaratKetentuan).setVisibility(View.GONE);
        } else if (AppVersion.getMinorVersion() == 8) {
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTintList(imageView.getDrawable(), ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            findViewById(R.id.btnSyaratKetentuan).setVisibility(View.GONE);
            findViewById(R.id.layoutDaftarPremium).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Labels are refilled on every resume, so they show whatever the session holds when the
        // user returns from an editor.
        super.onResume();
        ((TextView) findViewById(R.id.lblProName)).setText(this.session.getProductName());
        ((TextView) findViewById(R.id.lblProPhone)).setText(this.session.getReferenceNumber());
        ((TextView) findViewById(R.id.lblProMail)).setText(this.session.getCustomerName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results from the profile editor are handled; cancelled or
        // other results change nothing.
        if (requestCode == this.rcRegist && resultCode == RESULT_OK) {
            // The editor returns the picture as a serialized File under the "image" extra. A null
            // file leaves the current picture and profilByte unchanged.
            File file = (File) intent.getSerializableExtra("image");
            if (file != null) {
                // The file's bytes are kept so zoomImage can show the same picture later.
                this.profilByte = AppUtils.readFileBytes(file);
                // Loading happens only if the layout actually contains the profile image view.
                if (findViewById(R.id.imgProfil) != null) {
                    RequestBuilder<Drawable> request = Glide.with(this).load(this.profilByte);
                    // The same person icon is used while loading and if decoding fails.
                    request.placeholder(R.drawable.ic_person_baru);
                    request.error(R.drawable.ic_person_baru);
                    // Disk caching is turned off for this in-memory byte source.
                    RequestBuilder<Drawable> configured = request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                    // Animation is disabled so the new picture replaces the old one without a
                    // fade.
                    configured.dontAnimate();
                    configured.into((CircularImageView) findViewById(R.id.imgProfil));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The conditions short-circuit, so profilByte is
        // reassigned from the session only when permission is granted. When permission is denied
        // it keeps its earlier value.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && (this.profilByte = this.session.getReceiptImage()) != null
                && findViewById(R.id.imgProfil) != null) {
            // Same Glide setup as in onActivityResult, here fed from the bytes held in the
            // session.
            RequestBuilder<Drawable> request = Glide.with(this).load(this.profilByte);
            request.placeholder(R.drawable.ic_person_baru);
            request.error(R.drawable.ic_person_baru);
            RequestBuilder<Drawable> configured = request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
            configured.dontAnimate();
            configured.into((CircularImageView) findViewById(R.id.imgProfil));
        }
    }

    public void zoomImage(View view) {
        // Without picture bytes the tap does nothing.
        if (this.profilByte != null) {
            Intent intent = new Intent(this, ZoomActivity.class);
            // The raw bytes travel to ZoomActivity in the "gambar" extra.
            intent.putExtra("gambar", this.profilByte);
            startActivity(intent);
            // The default activity transition is replaced with a fade in and fade out.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
