/*
 * Lets the user search for a village address by keyword, pick one row from the results and submit
 * it, with a free-text address, to the server. Typing in the search field schedules searchRunnable
 * on searchHandler after a one-second pause. That run calls searchAddress, whose worker thread
 * builds PaymentRecord rows and swaps them into addressList on the UI thread. The change button
 * copies the adapter's selected row into selectedAddress, asks for confirmation and calls
 * submitAddressChange, which on success writes the session and shows showResultDialog. The
 * "profil" extra decides between a closable screen and one that blocks back and ends at Home.
 */
package com.dji.koinpay.administration.perubahan_data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.beranda.Home;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.PaymentState;
import app.common.SessionStore;
import app.adapter.AddressAdapter;
import app.base.NfcActivity;
import payment.bill.model.PaymentRecord;
import app.network.ApiClient;
import app.network.ApiUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GantiAlamat extends NfcActivity {
    /**
     * One helper owns the loading dialog: the change button opens it, and the result dialog, the
     * cancel buttons and the catch blocks close it.
     */
    public DialogHelper dialogHelper = new DialogHelper();
    /**
     * Replaced with a new instance after every successful search; null until the first one, which
     * the change button treats as nothing selected.
     */
    public AddressAdapter addressAdapter;
    public ListView addressListView;
    public RelativeLayout listContainer;
    public FrameLayout noDataFrame;
    public long debounceDelayMs = 1000;  //debounce: 1 detik
    /**
     * Stamped in afterTextChanged at each edit; searchRunnable compares the clock to it to tell
     * whether typing has paused.
     */
    public long lastInputTime = 0;
    /**
     * Created with the activity on the main thread, so searchRunnable, and with it the start of
     * searchAddress, runs on the UI thread.
     */
    public Handler searchHandler = new Handler();
    /**
     * Latest text of the search field, copied in onTextChanged and read when searchRunnable fires.
     */
    public String searchKeyword = "";
    public EditText addressInput;
    /**
     * Sent as held by submitAddressChange; nothing in this class assigns them, so they stay "-"
     * unless set from outside.
     */
    public String latitude = "-";
    public String longitude = "-";
    public Button gantiButton;
    /**
     * Row chosen when the change button is pressed; submitAddressChange reads its four ids, so it
     * must be set before that call.
     */
    public PaymentRecord selectedAddress;
    // runs the search once typing has paused
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // The run is posted one delay (1000 ms) after the last edit, and this check passes
            // once at least 500 ms have gone by since lastInputTime: an edit at 10000 ms fires
            // near 11000, which is past 10500.
            if (System.currentTimeMillis() > lastInputTime + debounceDelayMs - 500) {
                // Fewer than three characters, an empty field included, sends no request; the list
                // is emptied and the no-data frame shown instead.
                if(searchKeyword.length() >= 3){
                    searchAddress(searchKeyword);
                }else{

                    listContainer.setVisibility(View.GONE);
                    noDataFrame.setVisibility(View.VISIBLE);

                    if (addressList.size() > 0) {
                        addressList.clear();
                    }

                    // No adapter exists before the first successful search, so there is nothing to
                    // refresh then.
                    if(addressAdapter != null){
                        addressAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Shared with the adapter built in searchAddress, so it is only changed on the UI thread, and
     * the adapter is told after each change.
     */
    public ArrayList<PaymentRecord> addressList = new ArrayList<PaymentRecord>();

    /**
     * True unless the screen was opened with the "profil" extra; it makes back do nothing and
     * sends the success dialog on to Home.
     */
    public boolean blockBack = true;
    /**
     * Set when there is no "profil" extra; the change button then skips the free-text check, since
     * that input row is hidden.
     */
    public boolean openHomeAfter = false;

    /**
     * Empties the shown list at once, then asks the server for addresses matching addr; when
     * called from searchRunnable this first part runs on the UI thread.
     */
    @SuppressLint("MissingPermission")
    public void searchAddress(String addr) {

        if (addressList.size() > 0) {
            addressList.clear();
        }

        if(addressAdapter != null){
            addressAdapter.notifyDataSetChanged();
        }

        // Network work happens off the UI thread; each search starts its own thread, and its list
        // updates go back through runOnUiThread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = null;

                    PaymentState session = PaymentState.getInstance();
                    JsonBuilder jsonBuilder = new JsonBuilder();
                    jsonBuilder.append2(getString(R.string.SESSIONID), session.getCustomerId());
                    jsonBuilder.append2(getString(R.string.MERCHANTID), session.getAmount());
                    jsonBuilder.append2(getString(R.string.ACCOUNTID), session.getProductCode());
                    // The typed keyword goes under the PREFIX_DESA key; the other keys carry
                    // session values and the account number passed through padLeft with '0' and 8.
                    jsonBuilder.append2(getString(R.string.PREFIX_DESA), addr);
                    jsonBuilder.append2(getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));

                    response = ApiClient.sendRequest(ApiUrls.getUrl(47), jsonBuilder.toString(), getString(R.string.DEFAULT));
                    JSONObject json = new JSONObject(response);

                    // Three outcomes by response code: SUCCESS fills the list, SESSION logs out,
                    // and any other code shows the no-data frame.
                    if (json.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                        JSONArray jsonArray = json.getJSONObject(getString(R.string.DATA)).getJSONArray(getString(R.string.ALAMAT_PARAM));
                        PaymentRecord record = null;
                        // Filled here and handed to the list on the main thread, which the list view reads.
                        final ArrayList<PaymentRecord> found = new ArrayList<PaymentRecord>();

                        // An empty array still takes the success path, so an empty list is made
                        // visible rather than the no-data frame.
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            // The ids go into the generic slots productCode, productName,
                            // customerId and amount (province, kab, kec, desa), which
                            // submitAddressChange reads back in that order; the names fill status,
                            // adminFee, total and date, and the type goes to reference. A missing
                            // key throws and ends in the catch block.
                            record = new PaymentRecord();
                            record.setProductCode(jsonObject.getString(getString(R.string.ID_PROVINSI)));
                            record.setProductName(jsonObject.getString(getString(R.string.ID_KAB)));
                            record.setCustomerId(jsonObject.getString(getString(R.string.ID_KEC)));
                            record.setAmount(jsonObject.getString(getString(R.string.ID_DESA)));
                            record.setStatus(jsonObject.getString(getString(R.string.NAMA_PROVINSI)));
                            record.setAdminFee(jsonObject.getString(getString(R.string.NAMA_KABUPATEN)));
                            record.setTotal(jsonObject.getString(getString(R.string.NAMA_KECAMATAN)));
                            record.setDate(jsonObject.getString(getString(R.string.NAMA_DESA)));
                            record.setReference(jsonObject.getString(getString(R.string.JENIS)));
                            found.add(record);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing again drops anything added since the list was emptied
                                // before the request.
                                addressList.clear();
                                addressList.addAll(found);
                                // A new adapter replaces the old one, so a selection held by the
                                // previous adapter does not carry over to the new results.
                                addressAdapter = new AddressAdapter(getBaseContext(), addressList, GantiAlamat.this);
                                addressListView.setAdapter(addressAdapter);
                                addressAdapter.notifyDataSetChanged();

                                listContainer.setVisibility(View.VISIBLE);
                                noDataFrame.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // An expired-session code logs out without touching the list, which was
                        // already emptied at the start.
                        if (json.get(getString(R.string.RC)).toString().equals(getString(R.string.SESSION))) {
                            logout(GantiAlamat.this);
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (addressList.size() > 0) {
                                        addressList.clear();
                                    }

                                    if(addressAdapter != null){
                                        addressAdapter.notifyDataSetChanged();
                                    }

                                    listContainer.setVisibility(View.GONE);
                                    noDataFrame.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, a bad reply or a missing field included, leaves the list as
                    // emptied at the start and only closes the loading dialog.
                    Log.v("ambil-token", "gagal ambil2 token" + ex.toString());
                    ex.printStackTrace();
                    ApiClient.reportException(ex);

                    dialogHelper.dismissDialogOnUiThread();
                }
            }
        });
        t.start();
    }

    /**
     * Called from the submit worker thread, so the dialog is built on the main looper; the loading
     * dialog is closed before it shows.
     */
    public void showResultDialog(String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialogHelper.dismissDialog();

                SweetAlertDialog resultDialog = new SweetAlertDialog(GantiAlamat.this, SweetAlertDialog.SUCCESS_TYPE);
                resultDialog.setContentText(message);
                resultDialog.setConfirmText("OK");
                resultDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();

                        // Opened without the "profil" extra, the screen hands over to Home; from
                        // the profile it just closes, returning to the caller.
                        if (blockBack) {
                            startActivity(new Intent(GantiAlamat.this, Home.class));
                            finish();

                        } else {
                            finish();
                        }
                    }
                });
                resultDialog.show();
            }
        });
    }

    /**
     * Requires selectedAddress to be set; sends its four ids, the coordinates and the free-text
     * address from a new thread, reading the EditText there too.
     */
    public void submitAddressChange() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = null;

                    PaymentState session = PaymentState.getInstance();
                    JsonBuilder jsonBuilder = new JsonBuilder();

                    jsonBuilder.append2(getString(R.string.SESSIONID), session.getCustomerId());
                    jsonBuilder.append2(getString(R.string.MERCHANTID), session.getAmount());
                    jsonBuilder.append2(getString(R.string.ACCOUNTID), session.getProductCode());

                    jsonBuilder.append2(getString(R.string.ID_PROVINSI_BARU), selectedAddress.getProductCode());
                    jsonBuilder.append2(getString(R.string.ID_KAB_BARU), selectedAddress.getProductName());
                    jsonBuilder.append2(getString(R.string.ID_KEC_BARU), selectedAddress.getCustomerId());
                    jsonBuilder.append2(getString(R.string.ID_DESA_BARU), selectedAddress.getAmount());

                    jsonBuilder.append2(getString(R.string.LATITUDE), latitude);
                    jsonBuilder.append2(getString(R.string.LONGITUDE), longitude);
                    jsonBuilder.append2(getString(R.string.ALAMAT_PARAM), addressInput.getText().toString());

                    jsonBuilder.append2(getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));

                    response = ApiClient.sendRequest(ApiUrls.getUrl(48), jsonBuilder.toString(), getString(R.string.DEFAULT));
                    JSONObject json = new JSONObject(response);

                    // On success the session's phone-number slot receives the free-text address
                    // and its due-date slot the desa id (amount). save is called after both
                    // setters.
                    if (json.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                        session.setPhoneNumber(addressInput.getText().toString());
                        session.setDueDate(selectedAddress.getAmount());

                        SessionStore.getInstance(GantiAlamat.this).save();
                        showResultDialog(json.getString(getString(R.string.DESCRIPTION)));
                    } else {
                        // A non-success code shows the server's description as an error, and the
                        // session is left unchanged.
                        dialogHelper.showErrorDialog(GantiAlamat.this, json.getString(getString(R.string.DESCRIPTION)));
                    }
                } catch (Exception ex) {
                    Log.v("ambil-token", "gagal ambil2 token" + ex.toString());
                    ex.printStackTrace();
                    ApiClient.reportException(ex);

                    dialogHelper.dismissDialogOnUiThread();
                }
            }
        });
        t.start();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while blockBack holds, so without the "profil" extra the screen is left
        // through the success dialog rather than by back.
        if(!blockBack){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_ganti_alamat);

        Intent i = getIntent();
        String profilExtra = i.getStringExtra("profil");
        // The "profil" extra only needs to be present; its value is not read. With it, back and
        // the back icon both close the screen.
        if (profilExtra != null) { //dari profil
            blockBack = false;

            findViewById(R.id.imgbacklyt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else {
            // Without it the free-text address row and the back icon are hidden, back stays
            // blocked and success leads to Home.
            openHomeAfter = true;
            findViewById(R.id.linearInputAlamat).setVisibility(View.GONE);
            findViewById(R.id.imgbacklyt).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.lblBacklyt)).setText("Ganti Alamat");

        addressListView = findViewById(R.id.listViewAlamat);
        listContainer = findViewById(R.id.relativeList);
        noDataFrame = findViewById(R.id.frameTextNoData);
        addressInput = findViewById(R.id.freeTextAlamat);

        EditText searchAddressView = findViewById(R.id.txtInputAlamat);

        searchAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending search, so only the run scheduled after the
                // last edit remains.
                searchHandler.removeCallbacks(searchRunnable);
                searchKeyword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, one that empties the field included, stamps lastInputTime and
                // schedules the search one delay later.
                if (s.length() >= 0) {
                    lastInputTime = System.currentTimeMillis();
                    searchHandler.postDelayed(searchRunnable, debounceDelayMs);
                }
            }
        });

        gantiButton = findViewById(R.id.btnGantiAlamat);
        gantiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog opens first; the cancel buttons of the confirmation dialogs
                // close it again.
                dialogHelper.showLoadingDialog(GantiAlamat.this);
                // A negative selected position means no row is picked, and one past the list's end
                // that the list was emptied since. A null adapter means no search has succeeded yet.
                if(addressAdapter != null && addressAdapter.getSelectedPosition() >= 0 && addressAdapter.getSelectedPosition() < addressList.size()){
                    selectedAddress = addressList.get(addressAdapter.getSelectedPosition());

                    if(selectedAddress != null){
                        // From the profile the free-text address must be filled in before
                        // confirming; otherwise its row is hidden, so only the confirmation with
                        // the second message is shown.
                        if(!openHomeAfter) {
                            if(!addressInput.getText().toString().isEmpty()) {
                                SweetAlertDialog confirmDialog = new SweetAlertDialog(GantiAlamat.this, SweetAlertDialog.WARNING_TYPE);
                                confirmDialog.setContentText(getString(R.string.ASK_DATA_VALID_GANTI_ALAMAT));
                                confirmDialog.setConfirmText(getString(R.string.YA));
                                confirmDialog.setCancelText(getString(R.string.PERIKSA_LAGI));
                                // The request starts only after the user confirms; cancelling
                                // leaves the selection in place for another try.
                                confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                        submitAddressChange();
                                    }
                                });
                                confirmDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                        dialogHelper.dismissDialogOnUiThread();
                                    }
                                });
                                confirmDialog.show();
                            }else{
                                dialogHelper.showExpiryDialog(GantiAlamat.this, getString(R.string.INFO_DATA_ALAMAT_BELUM_LENGKAP));
                            }
                        }else{
                            SweetAlertDialog confirmDialog = new SweetAlertDialog(GantiAlamat.this, SweetAlertDialog.WARNING_TYPE);
                            confirmDialog.setContentText(getString(R.string.ASK_DATA_VALID_GANTI_ALAMAT2));
                            confirmDialog.setConfirmText(getString(R.string.YA));
                            confirmDialog.setCancelText(getString(R.string.PERIKSA_LAGI));
                            confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    submitAddressChange();
                                }
                            });
                            confirmDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    dialogHelper.dismissDialogOnUiThread();
                                }
                            });
                            confirmDialog.show();
                        }
                    }else{
                        dialogHelper.showExpiryDialog(GantiAlamat.this, getString(R.string.INFO_DATA_ALAMAT_BELUM_DIPILIH));
                    }
                }else{
                    dialogHelper.showExpiryDialog(GantiAlamat.this, getString(R.string.INFO_DATA_ALAMAT_BELUM_DIPILIH));
                }
            }
        });

        // On app minor versions 7 and 8 the header label is drawn dark gray; both branches do the
        // same thing.
        if (AppVersion.getMinorVersion() == 7) {
            TextView txtBckLyt = findViewById(R.id.lblBacklyt);
            txtBckLyt.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
        } else if (AppVersion.getMinorVersion() == 8) {
            TextView txtBckLyt = findViewById(R.id.lblBacklyt);
            txtBckLyt.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
        }
    }
}
