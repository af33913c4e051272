/*
 * Shows a contact screen and offers three actions: a phone call, a chat link and an email.
 * onCreate chooses the company text, visible rows and colours from AppVersion.getMinorVersion().
 * For the call, telHelpdesk places it at once when CALL_PHONE is granted and otherwise requests it
 * with code 1; onRequestPermissionsResult then places the call once the permission is granted. The
 * email action targets a matching mail app when it finds one and otherwise leaves the intent for
 * the system to resolve.
 */
package com.dji.koinpay.administration;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.PaymentState;
import app.base.NfcActivity;
import app.base.SnackbarHelper;
import app.network.ApiClient;

import java.util.List;

public class Kontak extends NfcActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_kontak);

        ImageView backButtonView = (ImageView)findViewById(R.id.imgbacklyt);
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.lblBacklyt)).setText(getString(R.string.HDR_KONTAK_KAMI));

        // Minor versions 1 and 9 show one set of company details and wire the email tap. Versions
        // 0 and 6 fill in other details and hide the rows they don't use. Versions 7 and 8 hide
        // all contact rows and icons, and 7 also greys the header text and back icon. Version 4
        // only reveals two extra views. Any other value leaves the layout as inflated.
        if (AppVersion.getMinorVersion() == 1 || AppVersion.getMinorVersion() == 9) {
            ((TextView)findViewById(R.id.textView13)).setText(getString(R.string.INF_PT_DRS));
            findViewById(R.id.textView14).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textView15)).setText(getString(R.string.INF_PT_DRS_STREET));
            ((TextView)findViewById(R.id.textView17)).setText(getString(R.string.INF_PT_DRS_PHONE));
            ((TextView)findViewById(R.id.textView21)).setText(getString(R.string.INF_PT_DRS_FAX));
            ((TextView)findViewById(R.id.txtEmailKontak)).setText(getString(R.string.INF_PT_DRS_EMAIL));

            findViewById(R.id.openGmail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGmail(v);
                }
            });

        } else if(AppVersion.getMinorVersion() == 0) {
            ((TextView)findViewById(R.id.textView13)).setText(getString(R.string.INF_PT_DJI));
            findViewById(R.id.textView14).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.textView15)).setText(getString(R.string.INF_PT_DJI_STREET));
            ((TextView)findViewById(R.id.textView17)).setText(getString(R.string.INF_PT_DJI_PHONE));
            ((TextView)findViewById(R.id.textView21)).setText(getString(R.string.INF_PT_DJI_FAX));
            ((TextView)findViewById(R.id.txtEmailKontak)).setText(getString(R.string.INF_PT_DJI_EMAIL));
        } else if(AppVersion.getMinorVersion() == 6) {
            ((TextView)findViewById(R.id.textView13)).setText(getString(R.string.INF_PT_SAS));
            findViewById(R.id.textView14).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.textView15)).setText(getString(R.string.INF_PT_SAS_STREET));
            ((TextView)findViewById(R.id.textView16)).setText(getString(R.string.INF_PT_SAS_PLACE));
            findViewById(R.id.textView17).setVisibility(View.GONE);
            findViewById(R.id.textView21).setVisibility(View.GONE);
            findViewById(R.id.textView19).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.textView22)).setText(getString(R.string.INF_PT_SAS_WA));
            ((TextView)findViewById(R.id.txtEmailKontak)).setText(getString(R.string.INF_PT_SAS_EMAIL));
        } else if(AppVersion.getMinorVersion() == 7) {
            findViewById(R.id.lytKontakIcon).setVisibility(View.GONE);
            findViewById(R.id.imageView9).setVisibility(View.GONE);

            findViewById(R.id.textView13).setVisibility(View.GONE);
            findViewById(R.id.textView14).setVisibility(View.GONE);
            findViewById(R.id.textView15).setVisibility(View.GONE);
            findViewById(R.id.textView16).setVisibility(View.GONE);
            findViewById(R.id.textView17).setVisibility(View.GONE);
            findViewById(R.id.textView21).setVisibility(View.GONE);
            findViewById(R.id.textView19).setVisibility(View.GONE);
            findViewById(R.id.textView22).setVisibility(View.GONE);
            findViewById(R.id.txtEmailKontak).setVisibility(View.GONE);

            ((TextView)findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            // Tints the back button's drawable with the same grey as the header text set just
            // above.
            DrawableCompat.setTint(backButtonView.getDrawable(), ContextCompat.getColor(getApplicationContext(),R.color.darkGray));
        } else if(AppVersion.getMinorVersion() == 8) {
            findViewById(R.id.lytKontakIcon).setVisibility(View.GONE);
            findViewById(R.id.imageView9).setVisibility(View.GONE);

            findViewById(R.id.textView13).setVisibility(View.GONE);
            findViewById(R.id.textView14).setVisibility(View.GONE);
            findViewById(R.id.textView15).setVisibility(View.GONE);
            findViewById(R.id.textView16).setVisibility(View.GONE);
            findViewById(R.id.textView17).setVisibility(View.GONE);
            findViewById(R.id.textView21).setVisibility(View.GONE);
            findViewById(R.id.textView19).setVisibility(View.GONE);
            findViewById(R.id.textView22).setVisibility(View.GONE);
            findViewById(R.id.txtEmailKontak).setVisibility(View.GONE);

        } else if(AppVersion.getMinorVersion() == 4) {
            findViewById(R.id.textIreap).setVisibility(View.VISIBLE);
            findViewById(R.id.imageIreap).setVisibility(View.VISIBLE);
        }
    }

    // Calls the helpdesk phone number
    public final void callHelpdesk() {
        // The number always comes from the INF_PT_DRS_PHONE string, whatever the minor version,
        // and is passed through AppUtils.digitsOnly before building the tel: URI. ACTION_CALL
        // dials directly, which is why CALL_PHONE must be granted before this runs.
        String helpdeskPhone = getString(R.string.INF_PT_DRS_PHONE);
        String uri = "tel:" + AppUtils.digitsOnly(helpdeskPhone);
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        Kontak.this.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the one telHelpdesk requests with. An empty result array counts as a denial,
        // and the call is placed only when the first result is granted. When the system will no
        // longer show a rationale, a snackbar is shown instead.
        if (requestCode == 1) {
            // If request is cancelled, result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callHelpdesk();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Kontak.this, Manifest.permission.CALL_PHONE)) {
                    SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_STORAGE), Kontak.this);
                }
            }
        }
    }

    /**
     * Uses the plain VIEW action on a fixed chat link, letting the system choose which app or
     * browser opens it.
     */
    public void openWA(View v) {
        Intent sendIntent =new Intent("android.intent.action.VIEW");
        String url = "https://api.whatsapp.com/send?phone=+620000000000";
        sendIntent.setData(android.net.Uri.parse(url));
        startActivity(sendIntent);
    }

    /**
     * When CALL_PHONE is missing on API 23 and up, the answer arrives later in
     * onRequestPermissionsResult with code 1. Below API 23 a missing permission leads to nothing.
     */
    public void telHelpdesk(View v) {
        if (ContextCompat.checkSelfPermission(Kontak.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(Kontak.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else {
            callHelpdesk();
        }
    }

    /**
     * Builds a text/html ACTION_SEND carrying the helpdesk address, a subject and a short HTML
     * greeting. It scans the activities that accept the intent and pins the first whose package
     * name ends in .gm or whose class name contains gmail; with no match, the intent stays
     * implicit. Any exception, including having no app to handle the intent, shows a toast and is
     * logged through ApiClient.logError.
     */
    public void openGmail(View v){
        try {
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setType("text/html");

            // if has gmail app
            PackageManager pm = getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                    break;
                }
            }

            if (best != null) {
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }

            String[] address = {"helpdesk@samplepay.example"};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, address);
            PaymentState session = PaymentState.getInstance();
            // The subject embeds session.getAmount() in brackets; e.g. a value of 123 puts [123]
            // in the subject.
            String subject = "Mitra SAMPLEPAY [" + session.getAmount() + "] via Mobile App";
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            String text = "Dear Customer Service SAMPLEPAY<br><br>";
            // Html.fromHtml turns the br tags into line breaks in the text extra.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

            startActivity(emailIntent);

        }catch (Exception e) {
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(v.getContext(),"Aplikasi Gmail belum terinstal di perangkat", duration).show();
            ApiClient.logError(e);
        }
    }
}
