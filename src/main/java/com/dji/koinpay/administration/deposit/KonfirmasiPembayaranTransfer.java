/*
 * Shows a pending transfer ticket (its id, top-up amount, total to pay, request time, deadline and
 * the bank accounts to pay into) and counts down to the deadline. All values arrive as Intent
 * extras read in onCreate; the four fee strings are kept in fields because buildBankItems later
 * attaches them to the matching bank tiles. If the deadline has already passed, an error dialog
 * closes the screen; otherwise a CountDownTimer updates the clock every second and closes the
 * screen at zero. Expiry finishes with resultCode 3, while the back arrow and back button finish
 * with RESULT_OK, so the caller can tell them apart.
 */
package com.dji.koinpay.administration.deposit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import app.common.adapter.BankGridAdapter;
import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.AppVersion;
import app.common.MenuCache;
import app.common.Navigator;
import payment.bill.model.Item;

import java.util.TreeMap;
import java.util.TreeSet;

public class KonfirmasiPembayaranTransfer extends NfcActivity {
    public TextView ticketIdView;
    public TextView topupAmountView;
    public TextView ticketTimeView;
    public TextView hoursView;
    public TextView minutesView;
    public TextView secondsView;
    public TextView dateView;
    public TextView totalPaymentView;
    /**
     * Per-bank fees from the Intent, assigned before buildBankItems runs so each tile gets its
     * fee; each is null if its extra is absent.
     */
    public String briFee;
    public String bcaFee;
    public String bniFee;
    public String mandiriFee;


    /**
     * One dialog reused by every showPaymentDetail call.
     */
    public Dialog detailDialog;

    /**
     * Stays null when the ticket is already expired at creation, which is why cancelCountDown
     * checks it.
     */
    public CountDownTimer countDownTimer = null;

    /**
     * Result sent to the caller when the ticket expires, distinct from RESULT_OK, which is used
     * when the user backs out.
     */
    public int resultCode = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_konfirmasi_pembayaran_transfer);
        detailDialog = new Dialog(this);

        String idTiket = getIntent().getStringExtra(getString(R.string.ID_SETOR_TRANSFER));
        String nominalTopup = getIntent().getStringExtra(getString(R.string.NOMINAL));
        String totalPembayaran = getIntent().getStringExtra(getString(R.string.TOTAL));
        String waktuTiket = getIntent().getStringExtra(getString(R.string.WAKTU_REQUEST_TICKET));
        String deadlineTiket = getIntent().getStringExtra(getString(R.string.EXPIRE));
        briFee = getIntent().getStringExtra(getString(R.string.BIAYA_BRI));
        bcaFee = getIntent().getStringExtra(getString(R.string.BIAYA_BCA));
        bniFee = getIntent().getStringExtra(getString(R.string.BIAYA_BNI));
        mandiriFee = getIntent().getStringExtra(getString(R.string.BIAYA_MANDIRI));

        ticketIdView = findViewById(R.id.tiketID);
        topupAmountView = findViewById(R.id.jumlahTopup);
        ticketTimeView = findViewById(R.id.waktuTiket);

        hoursView = findViewById(R.id.textJam);
        minutesView = findViewById(R.id.textMenit);
        secondsView = findViewById(R.id.textDetik);

        dateView = findViewById(R.id.textTanggal);

        totalPaymentView = findViewById(R.id.textTotalPembayaran);

        ticketIdView.setText(idTiket);
        topupAmountView.setText(AppUtils.formatCurrency(nominalTopup));
        // Both timestamps are expected in yyyy-MM-dd HH:mm:ss and are shown as Indonesian dates.
        ticketTimeView.setText(AppUtils.formatIndonesianDate(waktuTiket, "yyyy-MM-dd HH:mm:ss"));
        dateView.setText(AppUtils.formatIndonesianDate(deadlineTiket, "yyyy-MM-dd HH:mm:ss"));

        // Formatted once and reused below: the first character keeps the default colour and the
        // rest is wrapped in a red font tag.
        String totalFormatted = AppUtils.formatCurrency(totalPembayaran);

        TextView textWarningTopup = findViewById(R.id.textWarningTopup);
        // The DIGIT_ANGKA placeholder becomes the total's length minus one, e.g. "1500123" has 7
        // characters, so the warning reads 6.
        String warningString = AppUtils.replaceAll(

                getString(R.string.INFO_WARNING_TOPUP),
                "DIGIT_ANGKA",
                String.valueOf(totalPembayaran.length() - 1)
        );
        textWarningTopup.setText(warningString);

        // Set different colors for the first character and the rest
        totalPaymentView.setText(Html.fromHtml(totalFormatted.substring(0, 1) + "<font color=#ee1c25>"
                + totalFormatted.substring(1) + "</font>"));

        // Milliseconds from now to the deadline; a negative value means the ticket has already
        // expired.
        long difference = AppUtils.timeDifferenceMillis(deadlineTiket);

        if (difference < 0) {
            // Posting the dialog to the main looper defers it until after onCreate has returned,
            // so it shows over the finished layout.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SweetAlertDialog expiredDialog = new SweetAlertDialog(KonfirmasiPembayaranTransfer.this, SweetAlertDialog.ERROR_TYPE);
                    expiredDialog.setContentText("Id tiket anda sudah expired, silahkan melakuan request topup ulang");
                    expiredDialog.setConfirmText("OK");
                    expiredDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog progressDialog) {
                            progressDialog.dismissWithAnimation();
                            // Expiry returns resultCode (3), not RESULT_OK.
                            setResult(resultCode, new Intent());
                            finish();
                        }
                    });
                    expiredDialog.show();
                }
            });
        } else {
            // Start the countdown
            startCountDown(difference);
        }

        ImageView imageView = (ImageView) findViewById(R.id.imgbacklyt);

        findViewById(R.id.btnDetailPembayaran).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPaymentDetail(nominalTopup, idTiket, totalPembayaran);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        ((TextView) findViewById(R.id.lblBacklyt)).setText(R.string.KONFIRMASI_PEMBAYARAN);

        // add adapter
        CustomGridView customGridView = (CustomGridView) findViewById(R.id.grid_bank_setor);

        // Bank tiles come from buildBankItems, which depends on the fee fields set above.
        BankGridAdapter bankGridAdapter = new BankGridAdapter(getBaseContext(), buildBankItems());

        customGridView.setAdapter(bankGridAdapter);

        if (AppVersion.getMinorVersion() == 7) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(),
                    R.color.darkGray));
            DrawableCompat.setTint(imageView.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        } else if (AppVersion.getMinorVersion() == 8) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(),
                    R.color.darkGray));
            DrawableCompat.setTint(imageView.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }

    }

    /**
     * Builds one tile per deposit account in sorted key order, taking name and code from the
     * cached values, and logo and fee from the label left after dropping the key's first
     * character.
     */
    public Item[] buildBankItems() {
        TreeMap<String, Object[]> sortedBankMap = new TreeMap<String, Object[]>(MenuCache.depositAccounts);

        // Sized to the number of accounts; only entries labelled BRI, BCA, MANDIRI or BNI advance
        // position, so any other entry is written into the current slot and replaced by the next
        // one, and trailing slots left unused stay null.
        Item[] bankMenuItems = new Item[sortedBankMap.size()];

        int position = 0;

        TreeSet<String> tree = new TreeSet<String>(MenuCache.depositAccounts.keySet());
        for (String bankName : tree) {
            Object[] values = MenuCache.depositAccounts.get(bankName);

            bankMenuItems[position] = new Item();
            bankMenuItems[position].setName(values[0].toString());
            bankMenuItems[position].setCode(values[1].toString());

            // BUAT LABEL BERDASARKAN NAMA BANK
            String bankNameLabel = bankName.substring(1);

            switch (bankNameLabel) {
                case "BRI": {
                    bankMenuItems[position].setLogoRes(R.drawable.logo_bri);
                    // The post-increment sets the fee on the current item and then moves to the
                    // next slot.
                    bankMenuItems[position++].setFee(briFee);
                    break;
                }
                case "BCA": {
                    bankMenuItems[position].setLogoRes(R.drawable.logo_bca);
                    bankMenuItems[position++].setFee(bcaFee);
                    break;
                }
                case "MANDIRI": {
                    bankMenuItems[position].setLogoRes(R.drawable.logo_mandiri);
                    bankMenuItems[position++].setFee(mandiriFee);
                    break;
                }
                case "BNI": {
                    bankMenuItems[position].setLogoRes(R.drawable.logo_bni);
                    bankMenuItems[position++].setFee(bniFee);
                    break;
                }
            }
        }

        return bankMenuItems;
    }

    public void btnCopyTotalPembayaran(View view) {
        // The view holds the formatted total without the font markup; removing dots gives the bare
        // number for pasting, e.g. "1.500.123" becomes "1500123".
        AppUtils.copyToClipboard(this, AppUtils.removeDots(totalPaymentView.getText().toString()));
    }

    public void showKontakPage(View view) {
        Navigator.openContacts(this);
    }

    public void startCountDown(long timeInMillis) {

        // USE 24 HOUR AS MAX TIME
        if (timeInMillis > 86400000) {
            // Durations over 86,400,000 ms (24 hours) are cut to that, which keeps the hour field
            // within two digits.
            timeInMillis = 86400000;
        }


        // Ticks every 1000 ms until the capped duration runs out.
        countDownTimer = new CountDownTimer(timeInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Expects an HH:MM:SS-shaped string: characters 0-2, 3-5 and 6-8 fill hours,
                // minutes and seconds, e.g. "05:03:09" gives 05, 03 and 09.
                String valueString = AppUtils.formatDuration(millisUntilFinished);
                hoursView.setText(valueString.substring(0, 2));
                minutesView.setText(valueString.substring(3, 5));
                secondsView.setText(valueString.substring(6, 8));
            }

            @Override
            public void onFinish() {
                // The last onTick can land above zero, so the clock is zeroed explicitly before
                // the screen closes with resultCode.
                hoursView.setText("00");
                minutesView.setText("00");
                secondsView.setText("00");
                cancelCountDown();
                setResult(resultCode, new Intent());
                finish();
            }
        }.start();
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    @Override
    public void onDestroy() {
        // Stops the timer so onFinish cannot call setResult and finish after the activity is
        // destroyed.
        cancelCountDown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back button reports RESULT_OK, the same as the back arrow.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void showPaymentDetail(final String topupNominalSaldo, final String idTiket, final String
            totalPembayaran) {
        // The content is reset on each call, so the views looked up below are new each time the
        // popup opens.
        detailDialog.setContentView(R.layout.popup_detail_pembayaran);
        // A transparent window background lets the popup layout's own shape show.
        detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get screen width and calculate 90% of it
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // E.g. a 1080 px wide screen gives a 972 px wide dialog.
        int dialogWidth = (int) (screenWidth * 0.9);  // 90% of the screen width

        // Set the dialog width to 90% of the screen width
        detailDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textTopupSaldo = detailDialog.findViewById(R.id.textTopupSaldo);
        TextView textIDSetor = detailDialog.findViewById(R.id.textIDSetor);
        TextView textTotalPembayaran = detailDialog.findViewById(R.id.textTotalPembayaran);

        // All three values get an "Rp " prefix and the same currency formatting.
        textTopupSaldo.setText("Rp " + AppUtils.formatCurrency(topupNominalSaldo));
        textIDSetor.setText("Rp " + AppUtils.formatCurrency(idTiket));
        textTotalPembayaran.setText("Rp " + AppUtils.formatCurrency(totalPembayaran));

        detailDialog.show();
    }
}
