/*
 * Shows a top-up ticket and lets the user open its payment details or cancel it. onCreate fills
 * the ticket fields from the intent extras and forwards the same extras to
 * KonfirmasiPembayaranTransfer under detailRequestCode. onActivityResult closes this screen too
 * when that child answers with resultCode. Cancelling goes through showCancelDialog, which calls
 * the server on a worker thread; on success it switches the buttons and status label and sets
 * topupCancelled. That flag is what makes both back paths return RESULT_OK to the caller.
 */
package com.dji.koinpay.administration.deposit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dji.koinpay.R;

import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.Navigator;
import app.common.PaymentState;
import app.network.ApiClient;
import app.network.ApiUrls;

import org.json.JSONObject;

public class DetailTransaksi extends NfcActivity {
  /**
   * Set only after a confirmed cancellation. onBackPressed and the back icon read it to decide
   * whether to report RESULT_OK.
   */
  public boolean topupCancelled = false;

  /**
   * Request code for the payment detail screen; onActivityResult reacts only to results that carry
   * it.
   */
  public int detailRequestCode = 21;

  /**
   * Result code expected back from the detail screen. It is passed on unchanged to this screen's
   * own caller.
   */
  public int resultCode = 3;

  public Button detailButton, cancelButton;

  /**
   * Opens a confirmation popup at 90% of the screen width, with its height wrapping its content;
   * on a 1080-pixel-wide display the width is (int)(1080 * 0.9) = 972 pixels. The popup is not
   * cancelable, so only its two buttons close it. total is sent unchanged as the total field of
   * the cancel request.
   */
  public void showCancelDialog(final String total) {
    final Dialog dialog = new Dialog(this);
    dialog.setContentView(R.layout.popup_batalkan_topup);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    final int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.9);
    final int dialogWindowHeight = LayoutParams.WRAP_CONTENT;
    dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
    dialog.setCancelable(false);
    dialog.findViewById(R.id.btnConfirmBatalkanTopup).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            // The popup is dismissed first, and a separate loading dialog is shown while the
            // request runs off the UI thread.
            final DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showLoadingDialog(DetailTransaksi.this);
            new Thread(
                    new Runnable() {
                      public void run() {
                        try {
                          final PaymentState session = PaymentState.getInstance();
                          final JsonBuilder jsonBuilder = new JsonBuilder();
                          // The request body takes its values from the PaymentState session,
                          // pairing each getter with the key used here. The account number goes
                          // through AppUtils.padLeft with '0' and 8 before it is sent as the
                          // counter id.
                          jsonBuilder.append2(getString(R.string.SESSIONID), session.getCustomerId());
                          jsonBuilder.append2(getString(R.string.MERCHANTID), session.getAmount());
                          jsonBuilder.append2(getString(R.string.ACCOUNTID), session.getProductCode());
                          String counterId = AppUtils.padLeft(session.getAccountNumber(), '0', 8);
                          jsonBuilder.append2(getString(R.string.COUNTERID), counterId);
                          jsonBuilder.append2(getString(R.string.TOTAL_BAYAR), total);
                          final String jsonResponse = ApiClient.sendRequest(ApiUrls.getUrl(52), jsonBuilder.toString(), getString(R.string.DEFAULT));
                          final JSONObject jsonObject = new JSONObject(jsonResponse);
                          // get throws JSONException when the response has no RC key; that lands
                          // in the catch block and shows the generic failure message.
                          final Object result = jsonObject.get(getString(R.string.RC));
                          if (result.toString().equals(getString(R.string.SUCCESS))) {
                            final String description = jsonObject.getString(getString(R.string.DESCRIPTION));
                            // The success dialog is built on the main looper because the worker
                            // thread must not touch views. Dismissing the loading dialog there
                            // keeps it from overlapping the result.
                            new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                  @SuppressLint("SetTextI18n")
                                  @Override
                                  public void run() {
                                    dialogHelper.dismissDialog();
                                    final SweetAlertDialog successDialog = new SweetAlertDialog(DetailTransaksi.this, SweetAlertDialog.SUCCESS_TYPE);
                                    successDialog.setContentText(description);
                                    successDialog.setConfirmText("OK");
                                    successDialog.setConfirmClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {
                                          @Override
                                          public void onClick(SweetAlertDialog shownDialog) {
                                            shownDialog.dismissWithAnimation();
                                            // Confirm listeners already run on the UI thread, so
                                            // this runnable executes at once. It switches the
                                            // ticket to its cancelled look: the detail and cancel
                                            // buttons are hidden, the top-up-again button is
                                            // shown, and the status label is restyled, all before
                                            // topupCancelled is set.
                                            runOnUiThread(
                                                new Runnable() {
                                                  @Override
                                                  public void run() {
                                                    findViewById(R.id.btnDetailPembayaran).setVisibility(View.GONE);
                                                    findViewById(R.id.btnBatalkanTopup).setVisibility(View.GONE);
                                                    findViewById(R.id.btnTopupLagi).setVisibility(View.VISIBLE);
                                                    findViewById(R.id.textStatuTiket).setBackground(ContextCompat.getDrawable(DetailTransaksi.this, R.drawable.status_tiket_rounded_dark));
                                                    ((TextView) findViewById(R.id.textStatuTiket)).setText("Batal");
                                                    topupCancelled = true;
                                                  }
                                                });
                                          }
                                        });
                                    successDialog.show();
                                  }
                                });
                          } else if (jsonObject.get(getString(R.string.RC)).toString().equals(getString(R.string.SESSION))) {
                            NfcActivity.logout(DetailTransaksi.this);
                          } else {
                            dialogHelper.showErrorDialog(DetailTransaksi.this, jsonObject.getString(getString(R.string.DESCRIPTION)));
                          }
                          // Reached on every branch that did not throw, including success, where
                          // the posted runnable also dismisses the dialog.
                          dialogHelper.dismissDialogOnUiThread();
                        } catch (final Exception e) {
                          Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                          e.printStackTrace();
                          ApiClient.reportError(e);
                          dialogHelper.showErrorDialog(DetailTransaksi.this, "Gagal membatalkan top up");
                        }
                      }
                    })
                .start();
          }
        });
    dialog.findViewById(R.id.btnCancelBatalkanTopup).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
    dialog.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == detailRequestCode && resultCode == this.resultCode) {
      setResult(this.resultCode, new Intent());
      finish();
    }
  }

  /**
   * Takes a View so it can serve as a click handler; it only opens the contacts screen through
   * Navigator.
   */
  public void showKontakPage(View v) {
    Navigator.openContacts(this);
  }

  /**
   * Reports RESULT_OK whether or not a cancellation happened, then closes.
   */
  public void showTopupPage(View v) {
    setResult(Activity.RESULT_OK, new Intent());
    finish();
  }

  @Override
  public void onBackPressed() {
    // Without a cancellation no result is set, so the caller receives RESULT_CANCELED; after one
    // it receives RESULT_OK.
    if (topupCancelled) {
      setResult(Activity.RESULT_OK, new Intent());
    }
    finish();
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.fixFontScale(getResources().getConfiguration(), this);
    setContentView(R.layout.activity_detail_transaksi);
    // Every extra is read as a String and passed unchanged to the detail screen. formatCurrency
    // and formatIndonesianDate are applied only for display, and the date is expected in
    // yyyy-MM-dd HH:mm:ss form.
    final String idSetor = getIntent().getStringExtra(getString(R.string.ID_SETOR_TRANSFER));
    final String nominal = getIntent().getStringExtra(getString(R.string.NOMINAL));
    final String total = getIntent().getStringExtra(getString(R.string.TOTAL));
    final String waktu = getIntent().getStringExtra(getString(R.string.WAKTU_REQUEST_TICKET));
    final String expire = getIntent().getStringExtra(getString(R.string.EXPIRE));
    final String biayaBRI = getIntent().getStringExtra(getString(R.string.BIAYA_BRI));
    final String biayaBCA = getIntent().getStringExtra(getString(R.string.BIAYA_BCA));
    final String biayaBNI = getIntent().getStringExtra(getString(R.string.BIAYA_BNI));
    final String biayaMandiri = getIntent().getStringExtra(getString(R.string.BIAYA_MANDIRI));
    final TextView tiketID = (TextView) findViewById(R.id.tiketID);
    final TextView jumlahTopup = (TextView) findViewById(R.id.jumlahTopup);
    final TextView waktuTiket = (TextView) findViewById(R.id.waktuTiket);
    final TextView textTopupSaldo = (TextView) findViewById(R.id.textTopupSaldo);
    final TextView textIDSetor = (TextView) findViewById(R.id.textIDSetor);
    final TextView textTotalPembayaran = (TextView) findViewById(R.id.textTotalPembayaran);
    ((TextView) findViewById(R.id.tiketID)).setText(idSetor);
    ((TextView) findViewById(R.id.jumlahTopup)).setText(AppUtils.formatCurrency(nominal));
    ((TextView) findViewById(R.id.waktuTiket)).setText(AppUtils.formatIndonesianDate(waktu, "yyyy-MM-dd HH:mm:ss"));
    ((TextView) findViewById(R.id.textTopupSaldo)).setText("Rp " + AppUtils.formatCurrency(nominal));
    ((TextView) findViewById(R.id.textIDSetor)).setText("Rp " + AppUtils.formatCurrency(idSetor));
    ((TextView) findViewById(R.id.textTotalPembayaran)).setText("Rp " + AppUtils.formatCurrency(total));
    detailButton = (Button) findViewById(R.id.btnDetailPembayaran);
    detailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Started for a result with detailRequestCode so that onActivityResult can recognise this
        // child's answer.
        final Intent intent = new Intent(getBaseContext(), KonfirmasiPembayaranTransfer.class);
        intent.putExtra(getString(R.string.ID_SETOR_TRANSFER), idSetor);
        intent.putExtra(getString(R.string.NOMINAL), nominal);
        intent.putExtra(getString(R.string.TOTAL), total);
        intent.putExtra(getString(R.string.WAKTU_REQUEST_TICKET), waktu);
        intent.putExtra(getString(R.string.EXPIRE), expire);
        intent.putExtra(getString(R.string.BIAYA_BRI), biayaBRI);
        intent.putExtra(getString(R.string.BIAYA_BCA), biayaBCA);
        intent.putExtra(getString(R.string.BIAYA_BNI), biayaBNI);
        intent.putExtra(getString(R.string.BIAYA_MANDIRI), biayaMandiri);
        startActivityForResult(intent, detailRequestCode);
      }
    });
    cancelButton = (Button) findViewById(R.id.btnBatalkanTopup);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showCancelDialog(total);
      }
    });
    // Does the same as onBackPressed, so the on-screen back icon and the system back key report
    // the same result.
    findViewById(R.id.imgbacklyt).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (topupCancelled) {
          setResult(Activity.RESULT_OK, new Intent());
        }
        finish();
      }
    });
    ((TextView) findViewById(R.id.lblBacklyt)).setText(R.string.DETAIL_PEMBAYARAN);
    // Only the label is tinted here, for minor version 7 or 8, and both branches are identical.
    if (AppVersion.getMinorVersion() == 7) {
      ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
    } else if (AppVersion.getMinorVersion() == 8) {
      ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
    }
  }
}
