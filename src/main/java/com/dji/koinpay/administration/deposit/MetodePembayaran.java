/*
 * Lets the user choose how to pay a deposit whose amount arrives as an intent extra. The choices
 * are a bank-transfer ticket, a virtual account or a paylater option, shown in a grid, with image
 * buttons for picking a bank or the paylater provider. onCreate builds the option list and starts
 * a background fee load, which fills the per-bank fee and code maps and may restore a pending
 * ticket into ticketData. The bank buttons call selectBank, which sets selectedBank and rewrites
 * the virtual-account fee label. The continue button sends the chosen option to a ticket,
 * virtual-account or paylater request, each on a worker thread behind a loading dialog.
 * onActivityResult then reacts to the ticket and detail screens.
 */
package com.dji.koinpay.administration.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.Navigator;
import app.common.PaymentState;
import app.adapter.PaymentMethodAdapter;
import app.base.NfcActivity;
import payment.bill.model.PaymentOption;
import app.network.ApiClient;
import app.network.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the single onClick below can route every bank and
 * paylater image button to selectBank or selectPaylater by view id.
 */
public class MetodePembayaran extends NfcActivity implements View.OnClickListener {

    public PaymentMethodAdapter adapter;
    public CustomGridView gridView;

    public EditText voucherInput;
    public Button continueButton;
    public ImageButton briButton;
    public ImageButton mandiriButton;
    public ImageButton bcaButton;
    public ImageButton bniButton;
    public ImageButton cimbButton;
    public ImageButton permataButton;
    public ImageButton danamonButton;
    public ImageButton modalkuButton;
    /**
     * Static, so it outlives this screen and is shared by all instances. It is written only just
     * before a paylater request is sent, and otherwise keeps its last value or the initial "0".
     */
    public static String lastDepositAmount = "0";

    /**
     * Bank code string used as the key into bankFees and bankVaCodes. An empty string means no
     * bank is chosen, which the virtual-account path checks. refreshBankButtons resets it to
     * empty.
     */
    public String selectedBank = "";
    public String selectedPaylater = "";
    /**
     * Holds the fee already run through AppUtils.formatCurrency for display. AppUtils.removeDots
     * is applied before it is sent in the virtual-account request.
     */
    public String selectedBankFee = "";
    /**
     * Filled from bankVaCodes when continue is pressed, then read by the request thread. It is
     * null when the chosen bank code was not in the fee list.
     */
    public String vaNumber = "";

    public ArrayList<PaymentOption> paymentItems = new ArrayList<>();
    /**
     * Both maps are keyed by the bank code the server returns and are filled on the fee-loading
     * worker thread. A bank code repeated in the list keeps only its last fee and code.
     */
    public Map<String, String> bankFees = new HashMap<>();
    public Map<String, String> bankVaCodes = new HashMap<>();
    /**
     * Fixed slot layout written by storeTicketResponse: 0 pending flag as a string, 1 ticket id, 2
     * nominal, 3 total, 4 request time, 5 expiry, 6 to 9 four per-bank fees. Slots stay null until
     * a response fills them.
     */
    public String[] ticketData = new String[10];
    /**
     * The two request codes tell onActivityResult which child screen returned. resultCancelCode is
     * a custom result value that child screens may send back.
     */
    public int ticketRequestCode = 21;
    public int vaRequestCode = 22;
    public int resultCancelCode = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_metode_pembayaran);

        // Kept final because the continue listener and its worker threads capture it. The ticket
        // path passes it to Long.parseLong, so it must hold digits only.
        final String depositAmount = getIntent().getStringExtra(getString(R.string.DEPOSIT));
        // The list has to be filled before the adapter is built at the adapter line, because the
        // adapter receives this same list. The fee load starts here, before the buttons are looked
        // up. Its UI updates go through runOnUiThread from a worker thread, so they are queued on
        // the main thread and run after onCreate returns, by which time the button fields are set.
        buildPaymentItems();
        loadTransferFees(depositAmount);

        gridView = findViewById(R.id.inqPilihMetodePembayaran);
        adapter = new PaymentMethodAdapter(getBaseContext(), paymentItems, this, true);
        gridView.setAdapter(adapter);

        voucherInput = findViewById(R.id.txtDepinputVoucher);
        briButton = findViewById(R.id.btnPembayaranBRI);
        mandiriButton = findViewById(R.id.btnPembayaranMandiri);
        bcaButton = findViewById(R.id.btnPembayaranBCA);
        bniButton = findViewById(R.id.btnPembayaranBNI);
        cimbButton = findViewById(R.id.btnPembayaranCIMB);
        permataButton = findViewById(R.id.btnPembayaranPermata);
        danamonButton = findViewById(R.id.btnPembayaranDanamon);
        modalkuButton = findViewById(R.id.btnPembayaranModalku);

        // Only buttons given a listener here can be picked. For minor version 7, three banks
        // respond (selectBank indices 0, 1 and 6), and the CIMB and Permata buttons are hidden.
        // For versions 1 and 9, six banks and the paylater button respond. Any other version wires
        // no buttons.
        if (AppVersion.getMinorVersion() == 7) {
            danamonButton.setOnClickListener(this);
            briButton.setOnClickListener(this);
            bcaButton.setOnClickListener(this);
            cimbButton.setVisibility(View.GONE);
            permataButton.setVisibility(View.GONE);
        } else if (AppVersion.getMinorVersion() == 1 || AppVersion.getMinorVersion() == 9) {
            briButton.setOnClickListener(this);
            bcaButton.setOnClickListener(this);
            mandiriButton.setOnClickListener(this);
            bniButton.setOnClickListener(this);
            cimbButton.setOnClickListener(this);
            permataButton.setOnClickListener(this);
            modalkuButton.setOnClickListener(this);
        }

        continueButton = findViewById(R.id.btnMetodePembayaran);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // A negative adapter position means no option is selected, so nothing proceeds
                // until one is tapped.
                if (adapter.getSelectedPosition() < 0) {
                    Toast.makeText(
                            getBaseContext(),
                            getString(R.string.PILIH_METODE_DULU),
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }

                // Dispatch tests a lowercase substring of the option value. "ID Tiket (Bank
                // Transfer)" matches "bank transfer", "Virtual Account" matches "virtual account"
                // and "Pinjaman Online" matches "pinjaman online". Renaming a value in
                // buildPaymentItems without changing these tests would make that option do
                // nothing.
                if (paymentItems.get(adapter.getSelectedPosition()).getValue().toLowerCase().contains("bank transfer")) {
                    // The slot holds "true" when the fee load reported a pending ticket, or after
                    // the ticket screen returned RESULT_OK. In that case the stored ticket is
                    // shown in the detail screen instead of requesting a new one, and its result
                    // comes back under vaRequestCode, which finishes this screen.
                    if (ticketData[0].equals("true")) {
                        Intent nextActivity = new Intent(getBaseContext(), DetailTransaksi.class);
                        nextActivity.putExtra(getString(R.string.ID_SETOR_TRANSFER), ticketData[1]);
                        nextActivity.putExtra(getString(R.string.NOMINAL), ticketData[2]);
                        nextActivity.putExtra(getString(R.string.TOTAL), ticketData[3]);
                        nextActivity.putExtra(getString(R.string.WAKTU_REQUEST_TICKET), ticketData[4]);
                        nextActivity.putExtra(getString(R.string.EXPIRE), ticketData[5]);
                        nextActivity.putExtra(getString(R.string.BIAYA_BRI), ticketData[6]);
                        nextActivity.putExtra(getString(R.string.BIAYA_BCA), ticketData[7]);
                        nextActivity.putExtra(getString(R.string.BIAYA_BNI), ticketData[8]);
                        nextActivity.putExtra(getString(R.string.BIAYA_MANDIRI), ticketData[9]);
                        startActivityForResult(nextActivity, vaRequestCode);
                        return;
                    } else {
                        // Worked cases: 50000 is below 100000 and shows the minimum warning.
                        // 250000 leaves 250000 % 100000 = 50000 and shows the multiple-of warning.
                        // 300000 passes both checks and requests a ticket. Long.parseLong is not
                        // wrapped here, so a non-numeric amount throws on the main thread.
                        long selectedAmount = Long.parseLong(depositAmount);
                        if (selectedAmount < 100000L) {
                            Toast.makeText(
                                    getBaseContext(),
                                    getString(R.string.INFO_SETORAN_MIN_100K),
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else if (selectedAmount % 100000L != 0L) {
                            Toast.makeText(
                                    getBaseContext(),
                                    getString(R.string.INFO_SETORAN_LPT_100K),
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else {
                            requestDepositTicket(depositAmount, voucherInput.getText().toString());
                        }
                    }
                    return;
                }

                if (paymentItems.get(adapter.getSelectedPosition()).getValue().toLowerCase().contains("virtual account")) {
                    // A bank is chosen only through selectBank. Because the fee load calls
                    // refreshBankButtons, which clears selectedBank, a bank picked before fees
                    // arrive has to be picked again.
                    if (selectedBank.isEmpty()) {
                        Toast.makeText(
                                getBaseContext(),
                                getString(R.string.PILIH_BANK_DULU),
                                Toast.LENGTH_SHORT
                        ).show();
                        return;
                    }

                    final Intent nextActivity = new Intent(getBaseContext(), KonfirmasiPembayaranVA.class);
                    nextActivity.putExtra(getString(R.string.DEPOSIT), depositAmount);
                    nextActivity.putExtra(getString(R.string.EXPIRE), ticketData[5]);
                    nextActivity.putExtra(getString(R.string.BIAYA), selectedBankFee);
                    nextActivity.putExtra(getString(R.string.BANK_TRANSFER), selectedBank);
                    // Looked up here, on the main thread, so the worker thread below reads a fixed
                    // value rather than the map.
                    vaNumber = bankVaCodes.get(selectedBank);
                    // Picks the logo extra by bank code. The "-ADR" codes, which selectBank sets
                    // under minor version 7, reuse the same logos as their plain codes. A code
                    // with no match adds no drawable extra.
                    if (selectedBank.equals("BRI-ADR")) {
                        nextActivity.putExtra(getString(R.string.DRAWABLE), R.drawable.logo_bri);
                    } else if (selectedBank.equals("BCA-ADR")) {
                        nextActivity.putExtra(getString(R.string.DRAWABLE), R.drawable.logo_bca);
                    } else if (selectedBank.equals("BRI")) {
                        nextActivity.putExtra(getString(R.string.DRAWABLE), R.drawable.logo_bri);
                    } else if (selectedBank.equals("BCA")) {
                        nextActivity.putExtra(getString(R.string.DRAWABLE), R.drawable.logo_bca);
                    } else if (selectedBank.equals("MANDIRI")) {
                        nextActivity.putExtra(getString(R.string.DRAWABLE), R.drawable.logo_mandiri);
                    } else if (selectedBank.equals("BNI")) {
                        nextActivity.putExtra(getString(R.string.DRAWABLE), R.drawable.logo_bni);
                    } else if (selectedBank.equals("CIMB")) {
                        nextActivity.putExtra(getString(R.string.DRAWABLE), R.drawable.logo_cimb);
                    } else if (selectedBank.equals("PERMATA")) {
                        nextActivity.putExtra(getString(R.string.DRAWABLE), R.drawable.logo_permata);
                    } else if (selectedBank.equals("DANAMON")) {
                        nextActivity.putExtra(getString(R.string.DRAWABLE), R.drawable.logo_danamon);
                    }

                    // Request the virtual account number, then open the confirmation screen
                    final DialogHelper dialog = new DialogHelper();
                    dialog.showLoadingDialog(MetodePembayaran.this);
                    // The network call runs off the main thread. The next screen's intent is
                    // prepared beforehand and receives only the "nova" field from the response
                    // before it starts.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                PaymentState sess = PaymentState.getInstance();
                                JsonBuilder jsonBuilder = new JsonBuilder();
                                jsonBuilder.append2(getString(R.string.SESSIONID), sess.getCustomerId());
                                jsonBuilder.append2(getString(R.string.MERCHANTID), sess.getAmount());
                                jsonBuilder.append2(getString(R.string.ACCOUNTID), sess.getProductCode());
                                jsonBuilder.append2(getString(R.string.COUNTERID), AppUtils.padLeft(sess.getAccountNumber(), '0', 8));
                                jsonBuilder.append2(getString(R.string.NO_VA), vaNumber);
                                jsonBuilder.append2(getString(R.string.VOUCHER_CODE), voucherInput.getText().toString());
                                jsonBuilder.append2(getString(R.string.BIAYA_ADMIN), AppUtils.removeDots(selectedBankFee));
                                jsonBuilder.append2(getString(R.string.DEPOSIT), depositAmount);

                                // The response's RC field decides the outcome. SUCCESS opens the
                                // confirmation screen, SESSION logs the user out, and any other
                                // code shows the response's description in an error dialog.
                                String result = ApiClient.sendRequest(ApiUrls.getUrl(30), jsonBuilder.toString(), getString(R.string.DEFAULT));
                                JSONObject rvalue = new JSONObject(result);
                                if (rvalue.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                                    dialog.dismissDialogOnUiThread();
                                    nextActivity.putExtra(getString(R.string.KODEBANK), rvalue.get("nova").toString());
                                    startActivity(nextActivity);
                                } else if (rvalue.get(getString(R.string.RC)).toString().equals(getString(R.string.SESSION))) {
                                    logout(MetodePembayaran.this);
                                } else {
                                    dialog.showErrorDialog(MetodePembayaran.this, rvalue.getString(getString(R.string.DESCRIPTION)));
                                }

                                // Runs after every response branch, so the loading dialog is
                                // dismissed whether the request succeeded, logged out or failed.
                                dialog.dismissDialogOnUiThread();
                            } catch (Exception e) {
                                Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                                e.printStackTrace();
                                ApiClient.logError(e);
                                dialog.showErrorDialog(MetodePembayaran.this, "Terjadi kegagalan saat request VA");
                            }
                        }
                    }).start();
                    return;
                }

                if (paymentItems.get(adapter.getSelectedPosition()).getValue().toLowerCase().contains("pinjaman online")) {
                    // A paylater provider is chosen only by selectPaylater, which sets "MODALKU"
                    // for its single index 0.
                    if (selectedPaylater.isEmpty()) {
                        Toast.makeText(
                                getBaseContext(),
                                getString(R.string.PILIH_PAYLATER_DULU),
                                Toast.LENGTH_SHORT
                        ).show();
                    } else {
                        selectedPaylater.equals("MODALKU");
                        // Written on the main thread before the request thread starts, so the
                        // static holds this amount even if the request later fails.
                        lastDepositAmount = depositAmount;
                        final DialogHelper dialog = new DialogHelper();
                        dialog.showLoadingDialog(MetodePembayaran.this);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    PaymentState sess = PaymentState.getInstance();
                                    JsonBuilder jsonBuilder = new JsonBuilder();
                                    jsonBuilder.append2(getString(R.string.SESSIONID), sess.getCustomerId());
                                    jsonBuilder.append2(getString(R.string.MERCHANTID), sess.getAmount());
                                    jsonBuilder.append2(getString(R.string.ACCOUNTID), sess.getProductCode());
                                    jsonBuilder.append2(getString(R.string.COUNTERID), AppUtils.padLeft(sess.getAccountNumber(), '0', 8));
                                    jsonBuilder.append2(getString(R.string.PAYLATER), selectedPaylater);
                                    jsonBuilder.append2(getString(R.string.VOUCHER_CODE), voucherInput.getText().toString());
                                    jsonBuilder.append2(getString(R.string.DEPOSIT), depositAmount);

                                    // Unlike the virtual-account request, this one sends the
                                    // paylater code and no fee. On success, the response's
                                    // "method", "urlCallBack" and "body" fields are handed to an
                                    // internal web view rather than opening a native screen.
                                    String result = ApiClient.sendRequest(ApiUrls.getUrl(56), jsonBuilder.toString(), getString(R.string.DEFAULT));
                                    JSONObject rvalue = new JSONObject(result);
                                    if (rvalue.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                                        dialog.dismissDialogOnUiThread();
                                        Navigator.openInternalWebview(
                                                MetodePembayaran.this,
                                                rvalue.get("method").toString(),
                                                rvalue.get("urlCallBack").toString(),
                                                rvalue.get("body").toString()
                                        );
                                    } else if (rvalue.get(getString(R.string.RC)).toString().equals(getString(R.string.SESSION))) {
                                        logout(MetodePembayaran.this);
                                    } else {
                                        dialog.showErrorDialog(MetodePembayaran.this, rvalue.getString(getString(R.string.DESCRIPTION)));
                                    }

                                    dialog.dismissDialogOnUiThread();
                                } catch (Exception e) {
                                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                                    e.printStackTrace();
                                    ApiClient.logError(e);
                                    dialog.showErrorDialog(MetodePembayaran.this, "Terjadi kegagalan saat request VA");
                                }
                            }
                        }).start();
                    }
                }
            }
        });

        ImageView backButton = findViewById(R.id.imgbacklyt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.lblBacklyt)).setText(R.string.METODE_PEMBAYARAN);

        if (AppVersion.getMinorVersion() == 7) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(
                    backButton.getDrawable(),
                    ContextCompat.getColor(getApplicationContext(), R.color.darkGray)
            );
        } else if (AppVersion.getMinorVersion() == 8) {
            ((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(
                    backButton.getDrawable(),
                    ContextCompat.getColor(getApplicationContext(), R.color.darkGray)
            );
        }
    }

    /**
     * Posts the amount and voucher code to endpoint 51. On success it first copies the response
     * into ticketData through storeTicketResponse, then reads those slots into extras for the
     * transfer confirmation screen. The order matters: reading the slots earlier would send nulls
     * or an older ticket. The result returns under ticketRequestCode.
     */
    public final void requestDepositTicket(final String amount, final String voucherCode) {
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState sess = PaymentState.getInstance();
                    JsonBuilder jsonBuilder = new JsonBuilder();
                    jsonBuilder.append2(getString(R.string.SESSIONID), sess.getCustomerId());
                    jsonBuilder.append2(getString(R.string.MERCHANTID), sess.getAmount());
                    jsonBuilder.append2(getString(R.string.ACCOUNTID), sess.getProductCode());
                    jsonBuilder.append2(getString(R.string.VOUCHER_CODE), voucherCode);
                    jsonBuilder.append2(getString(R.string.COUNTERID), AppUtils.padLeft(sess.getAccountNumber(), '0', 8));
                    jsonBuilder.append2(getString(R.string.DEPOSIT), amount);

                    String result = ApiClient.sendRequest(ApiUrls.getUrl(51), jsonBuilder.toString(), getString(R.string.DEFAULT));
                    JSONObject rvalue = new JSONObject(result);
                    if (rvalue.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                        MetodePembayaran.this.storeTicketResponse(rvalue);
                        dialog.dismissDialogOnUiThread();
                        Intent nextActivity = new Intent(getBaseContext(), KonfirmasiPembayaranTransfer.class);
                        nextActivity.putExtra(getString(R.string.ID_SETOR_TRANSFER), ticketData[1]);
                        nextActivity.putExtra(getString(R.string.NOMINAL), ticketData[2]);
                        nextActivity.putExtra(getString(R.string.TOTAL), ticketData[3]);
                        nextActivity.putExtra(getString(R.string.WAKTU_REQUEST_TICKET), ticketData[4]);
                        nextActivity.putExtra(getString(R.string.EXPIRE), ticketData[5]);
                        nextActivity.putExtra(getString(R.string.BIAYA_BRI), ticketData[6]);
                        nextActivity.putExtra(getString(R.string.BIAYA_BCA), ticketData[7]);
                        nextActivity.putExtra(getString(R.string.BIAYA_BNI), ticketData[8]);
                        nextActivity.putExtra(getString(R.string.BIAYA_MANDIRI), ticketData[9]);
                        startActivityForResult(nextActivity, ticketRequestCode);
                    } else if (rvalue.get(getString(R.string.RC)).toString().equals(getString(R.string.SESSION))) {
                        logout(MetodePembayaran.this);
                    } else {
                        dialog.showErrorDialog(MetodePembayaran.this, rvalue.getString(getString(R.string.DESCRIPTION)));
                    }

                    dialog.dismissDialogOnUiThread();
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.logError(e);
                    dialog.showErrorDialog(MetodePembayaran.this, "Gagal generate tiket setoran");
                }
            }
        }).start();
    }

    /**
     * Called once from onCreate. It fills bankFees and bankVaCodes from the "listBiaya" array in
     * the DATA object, refreshes the bank buttons, and either shows a pending ticket or hides the
     * ticket panel. A failure or error response closes the screen through showErrorAndFinish,
     * because no payment can be priced without this data.
     */
    public void loadTransferFees(String amount) {
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState sess = PaymentState.getInstance();
                    JsonBuilder jsonBuilder = new JsonBuilder();
                    jsonBuilder.append2(getString(R.string.SESSIONID), sess.getCustomerId());
                    jsonBuilder.append2(getString(R.string.MERCHANTID), sess.getAmount());
                    jsonBuilder.append2(getString(R.string.ACCOUNTID), sess.getProductCode());
                    jsonBuilder.append2(getString(R.string.COUNTERID), AppUtils.padLeft(sess.getAccountNumber(), '0', 8));
                    jsonBuilder.append2(getString(R.string.DEPOSIT), amount);

                    String result = ApiClient.sendRequest(ApiUrls.getUrl(49), jsonBuilder.toString(), getString(R.string.DEFAULT));
                    JSONObject rvalue = new JSONObject(result);
                    if (rvalue.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                        JSONObject jsonData = rvalue.getJSONObject(getString(R.string.DATA));
                        JSONArray feeList = jsonData.getJSONArray("listBiaya");
                        // Each array element is re-parsed from its string form, and its bank code
                        // keys both maps. With two entries for the same bank, the later fee and
                        // "nova" value overwrite the earlier ones.
                        for (int i = 0; i < feeList.length(); i++) {
                            JSONObject feeItem = new JSONObject(feeList.get(i).toString());
                            bankFees.put(feeItem.getString(getString(R.string.BANK)), feeItem.getString("biaya"));
                            bankVaCodes.put(feeItem.getString(getString(R.string.BANK)), feeItem.getString("nova"));
                        }

                        // refreshBankButtons changes view backgrounds and visibility, so it is
                        // posted to the UI thread instead of being called from this worker thread.
                        MetodePembayaran.this.runOnUiThread(new Runnable() {
                            public void run() {
                                MetodePembayaran.this.refreshBankButtons();
                            }
                        });

                        // getBoolean accepts a JSON boolean or the strings "true"/"false". On true
                        // the whole ticket is stored and its id, amount and formatted expiry are
                        // shown. storeTicketResponse reads the same flag with getString, which
                        // turns a boolean into "true", and that string is what the continue button
                        // compares against.
                        if (rvalue.getBoolean("tiket_pending")) {
                            MetodePembayaran.this.storeTicketResponse(rvalue);
                            MetodePembayaran.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    ((TextView) findViewById(R.id.tiketID)).setText(ticketData[1]);
                                    ((TextView) findViewById(R.id.jumlahTopup)).setText(AppUtils.formatCurrency(ticketData[2]));
                                    ((TextView) findViewById(R.id.waktuTiket)).setText(AppUtils.formatIndonesianDate(ticketData[5], "yyyy-MM-dd HH:mm:ss"));
                                }
                            });
                        } else {
                            // Here only slot 0 is set, and getString yields "false" for a false
                            // flag. The continue button therefore takes the new-ticket path, while
                            // slots 1 to 9 stay null.
                            ticketData[0] = rvalue.getString("tiket_pending");
                            MetodePembayaran.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    findViewById(R.id.layoutTiketID).setVisibility(View.GONE);
                                }
                            });
                        }
                    } else if (rvalue.get(getString(R.string.RC)).toString().equals(getString(R.string.SESSION))) {
                        logout(MetodePembayaran.this);
                    } else {
                        // showErrorAndFinish is used here instead of showErrorDialog because this
                        // screen cannot work without fee data.
                        dialog.showErrorAndFinish(MetodePembayaran.this, rvalue.getString(getString(R.string.DESCRIPTION)));
                    }

                    // Reached on the success, session and error branches alike, but not when an
                    // exception is thrown. The option list and continue button are therefore
                    // revealed only after the fee request completes without an exception.
                    MetodePembayaran.this.runOnUiThread(new Runnable() {
                        public void run() {
                            findViewById(R.id.scrollMetodePembayaran).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnMetodePembayaran).setVisibility(View.VISIBLE);
                        }
                    });

                    dialog.dismissDialogOnUiThread();
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.logError(e);
                    dialog.showErrorAndFinish(MetodePembayaran.this, "Gagal mendapatkan biaya transfer");
                }
            }
        }).start();
    }

    /**
     * Paints every bank button gray, then repaints white only the banks that onCreate wired for
     * the current minor version. For any other version all of them stay gray. The Danamon button
     * is hidden for versions 1 and 9 and shown for 7. Clearing selectedBank drops any earlier
     * pick, because the fee data behind it has just been replaced.
     */
    public void refreshBankButtons() {
        briButton.setBackgroundResource(R.color.gray);
        bcaButton.setBackgroundResource(R.color.gray);
        mandiriButton.setBackgroundResource(R.color.gray);
        bniButton.setBackgroundResource(R.color.gray);
        cimbButton.setBackgroundResource(R.color.gray);
        permataButton.setBackgroundResource(R.color.gray);
        danamonButton.setBackgroundResource(R.color.gray);

        if (AppVersion.getMinorVersion() == 1 || AppVersion.getMinorVersion() == 9) {
            briButton.setBackgroundResource(R.color.white);
            bcaButton.setBackgroundResource(R.color.white);
            mandiriButton.setBackgroundResource(R.color.white);
            bniButton.setBackgroundResource(R.color.white);
            cimbButton.setBackgroundResource(R.color.white);
            permataButton.setBackgroundResource(R.color.white);
            danamonButton.setVisibility(View.GONE);
        } else if (AppVersion.getMinorVersion() == 7) {
            danamonButton.setBackgroundResource(R.color.white);
            briButton.setBackgroundResource(R.color.white);
            bcaButton.setBackgroundResource(R.color.white);
            danamonButton.setVisibility(View.VISIBLE);
        }

        selectedBank = "";
    }

    /**
     * Clears the paylater highlight and selection without touching the bank buttons or the
     * adapter.
     */
    public void resetPaylaterButton() {
        modalkuButton.setBackgroundResource(R.color.white);
        selectedPaylater = "";
    }

    /**
     * Starts with the same gray-then-white reset as refreshBankButtons, so only one button keeps
     * the blue border. It then highlights the button at the given index (0 to 6, as passed by
     * onClick) and records its bank code. An index outside 0 to 6 highlights nothing and leaves
     * selectedBank unchanged, though the fee label is still recomputed.
     */
    public final void selectBank(int index) {
        briButton.setBackgroundResource(R.color.gray);
        bcaButton.setBackgroundResource(R.color.gray);
        mandiriButton.setBackgroundResource(R.color.gray);
        bniButton.setBackgroundResource(R.color.gray);
        cimbButton.setBackgroundResource(R.color.gray);
        permataButton.setBackgroundResource(R.color.gray);
        danamonButton.setBackgroundResource(R.color.gray);

        if (AppVersion.getMinorVersion() == 1 || AppVersion.getMinorVersion() == 9) {
            briButton.setBackgroundResource(R.color.white);
            bcaButton.setBackgroundResource(R.color.white);
            bniButton.setBackgroundResource(R.color.white);
            mandiriButton.setBackgroundResource(R.color.white);
            permataButton.setBackgroundResource(R.color.white);
            cimbButton.setBackgroundResource(R.color.white);
            danamonButton.setVisibility(View.GONE);
        } else if (AppVersion.getMinorVersion() == 7) {
            danamonButton.setBackgroundResource(R.color.white);
            danamonButton.setVisibility(View.VISIBLE);
            briButton.setBackgroundResource(R.color.white);
            bcaButton.setBackgroundResource(R.color.white);
        }

        // Converts 12 dp to pixels once. Setting a background drawable can replace a view's
        // padding with the drawable's own, so the padding is set again on the bordered button.
        final int padding = AppUtils.dpToPx(this, 12);
        if (index == 0) {
            briButton.setBackgroundResource(R.drawable.blue_border);
            briButton.setPadding(padding, padding, padding, padding);
            selectedBank = "BRI";
            // Under minor version 7, indices 0 and 1 use the "-ADR" codes. The fee and code maps
            // must then hold those exact keys, or the lookups below return null.
            if (AppVersion.getMinorVersion() == 7) {
                selectedBank = "BRI-ADR";
            }
        } else if (index == 1) {
            bcaButton.setBackgroundResource(R.drawable.blue_border);
            bcaButton.setPadding(padding, padding, padding, padding);
            selectedBank = "BCA";
            if (AppVersion.getMinorVersion() == 7) {
                selectedBank = "BCA-ADR";
            }
        } else if (index == 2) {
            mandiriButton.setBackgroundResource(R.drawable.blue_border);
            mandiriButton.setPadding(padding, padding, padding, padding);
            selectedBank = "MANDIRI";
        } else if (index == 3) {
            bniButton.setBackgroundResource(R.drawable.blue_border);
            bniButton.setPadding(padding, padding, padding, padding);
            selectedBank = "BNI";
        } else if (index == 4) {
            cimbButton.setBackgroundResource(R.drawable.blue_border);
            cimbButton.setPadding(padding, padding, padding, padding);
            selectedBank = "CIMB";
        } else if (index == 5) {
            permataButton.setBackgroundResource(R.drawable.blue_border);
            permataButton.setPadding(padding, padding, padding, padding);
            selectedBank = "PERMATA";
        } else if (index == 6) {
            danamonButton.setBackgroundResource(R.drawable.blue_border);
            danamonButton.setPadding(padding, padding, padding, padding);
            selectedBank = "DANAMON";
        }

        // Formats the chosen bank's fee and puts it in place of the BIAYA_TRANSFER placeholder in
        // the virtual-account label. It matches the option by case-insensitive value, then calls
        // notifyDataSetChanged so the grid redraws the new label.
        selectedBankFee = AppUtils.formatCurrency(bankFees.get(selectedBank));
        for (int i = 0; i < paymentItems.size(); i++) {
            if (paymentItems.get(i).getValue().equalsIgnoreCase("Virtual Account")) {
                paymentItems.get(i).setLabel(
                        getString(R.string.KETERANGAN_VA_BIAYA).replace("BIAYA_TRANSFER", selectedBankFee)
                );
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only index 0 exists. Any call first clears the highlight and the selection, so any other
     * index leaves nothing selected. The adapter is notified so that the grid redraws.
     */
    public final void selectPaylater(int index) {
        modalkuButton.setBackgroundResource(R.color.white);
        selectedPaylater = "";
        if (index == 0) {
            final int padding = AppUtils.dpToPx(this, 12);
            modalkuButton.setBackgroundResource(R.drawable.blue_border);
            modalkuButton.setPadding(padding, padding, padding, padding);
            selectedPaylater = "MODALKU";
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Option order fixes the adapter positions that the continue button reads. Versions 1 and 9
     * get [bank-transfer ticket, virtual account, paylater], three items. Every other version gets
     * only [virtual account].
     */
    public final void buildPaymentItems() {
        PaymentOption item;
        if (AppVersion.getMinorVersion() == 1 || AppVersion.getMinorVersion() == 9) {
            item = new PaymentOption();
            item.setValue("ID Tiket (Bank Transfer)");
            item.setLabel(getString(R.string.KETERANGAN_BANK_TRANSFER));
            paymentItems.add(item);
        }
        item = new PaymentOption();
        item.setValue("Virtual Account");
        item.setLabel(getString(R.string.KETERANGAN_VA));
        paymentItems.add(item);

        if (AppVersion.getMinorVersion() == 1 || AppVersion.getMinorVersion() == 9) {
            PaymentOption paylaterItem = new PaymentOption();
            paylaterItem.setValue("Pinjaman Online");
            paylaterItem.setLabel(getString(R.string.KETERANGAN_PAYLATER));
            paymentItems.add(paylaterItem);
        }
    }

    /**
     * Reads ten keys in slot order. If a key is missing, JSONException stops the copy at that
     * slot: earlier slots already hold the new values, while that slot and later ones keep what
     * they had. The exception is only printed, so callers carry on as if every slot were filled.
     */
    public final void storeTicketResponse(JSONObject rvalue) {
        try {
            ticketData[0] = rvalue.getString("tiket_pending");
            ticketData[1] = rvalue.getString("id_setor");
            ticketData[2] = rvalue.getString("nominal");
            ticketData[3] = rvalue.getString("total");
            ticketData[4] = rvalue.getString("req_time");
            ticketData[5] = rvalue.getString("expired");
            ticketData[6] = rvalue.getString("biaya_bri");
            ticketData[7] = rvalue.getString("biaya_bca");
            ticketData[8] = rvalue.getString("biaya_bni");
            ticketData[9] = rvalue.getString("biaya_mandiri");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A RESULT_OK from the ticket confirmation screen marks the ticket as pending with "true" and
     * shows its summary panel, so the next continue press opens the detail screen.
     * resultCancelCode from either child screen closes this screen, as does RESULT_OK from the
     * detail screen. Any other result code leaves the screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ticketRequestCode) {
            if (resultCode == RESULT_OK) {
                ticketData[0] = "true";
                findViewById(R.id.layoutTiketID).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tiketID)).setText(ticketData[1]);
                ((TextView) findViewById(R.id.jumlahTopup)).setText(AppUtils.formatCurrency(ticketData[2]));
                ((TextView) findViewById(R.id.waktuTiket)).setText(AppUtils.formatIndonesianDate(ticketData[5], "yyyy-MM-dd HH:mm:ss"));
            } else if (resultCode == resultCancelCode) {
                finish();
            }
        } else if (requestCode == vaRequestCode) {
            if (resultCode == RESULT_OK) {
                finish();
            } else if (resultCode == resultCancelCode) {
                finish();
            }
        }
    }

    /**
     * Maps each view id to a selectBank index: 0 BRI, 1 BCA, 2 Mandiri, 3 BNI, 4 CIMB, 5 Permata,
     * 6 Danamon. The Modalku button maps to selectPaylater(0). Only buttons given this listener in
     * onCreate for the current minor version ever reach here.
     */
    @Override
    public void onClick(View paramView) {
        if (paramView.getId() == R.id.btnPembayaranBRI) {
            selectBank(0);
        } else if (paramView.getId() == R.id.btnPembayaranBCA) {
            selectBank(1);
        } else if (paramView.getId() == R.id.btnPembayaranMandiri) {
            selectBank(2);
        } else if (paramView.getId() == R.id.btnPembayaranBNI) {
            selectBank(3);
        } else if (paramView.getId() == R.id.btnPembayaranCIMB) {
            selectBank(4);
        } else if (paramView.getId() == R.id.btnPembayaranPermata) {
            selectBank(5);
        } else if (paramView.getId() == R.id.btnPembayaranDanamon) {
            selectBank(6);
        } else if (paramView.getId() == R.id.btnPembayaranModalku) {
            selectPaylater(0);
        }
    }
}
