/*
 * Shows the mandatory deposit for the current session and the accounts that can receive it.
 * onCreate sets up the header and calls loadDepositInfo, which shows a loading dialog and runs the
 * network request on a new thread. On a success code, the response's "setor" amount and rows built
 * from MenuCache.depositAccounts are added to the screen on the UI thread. Otherwise the server's
 * description goes to an expiry dialog, and any exception is logged, reported and turned into a
 * toast.
 */
package com.dji.koinpay.administration.deposit;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dji.koinpay.R;

import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.MenuCache;
import app.common.PaymentState;
import app.network.ApiClient;
import app.network.ApiUrls;

import java.util.TreeSet;

import org.json.JSONObject;

public class InfoDepositSAS extends NfcActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_info_deposit_sas);

        ImageView imageView = (ImageView) findViewById(R.id.imgbacklyt);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.lblBacklyt)).setText(R.string.depositSAS);

        loadDepositInfo();

    }

    /**
     * The dialog helper, session and activity are held as locals so the background Runnable and
     * the nested UI Runnable share the same instances; the loading dialog opened here is dismissed
     * either on the UI thread after rendering or in the catch block.
     */
    public final void loadDepositInfo() {
        DialogHelper dialog = new DialogHelper();
        PaymentState session = PaymentState.getInstance();
        Activity activity = this;

        dialog.showLoadingDialog(this);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Request fields are named by string resources and filled from PaymentState;
                    // the account number is left-padded with '0' to 8 characters, e.g. "1234"
                    // becomes "00001234".
                    JsonBuilder jsonBuilder = new JsonBuilder(128);
                    jsonBuilder.append2(getString(R.string.SESSIONID), session.getCustomerId());
                    jsonBuilder.append2(activity.getString(R.string.MERCHANTID), session.getAmount());
                    jsonBuilder.append2(activity.getString(R.string.ACCOUNTID), session.getProductCode());
                    jsonBuilder.append2(activity.getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));

                    // Blocking call, which is why it runs off the main thread; the URL comes from
                    // ApiUrls index 55 and the response is parsed as a JSON object.
                    String response = ApiClient.sendRequest(ApiUrls.getUrl(55), jsonBuilder.toString(), getString(R.string.DEFAULT));
                    JSONObject jsonObject = new JSONObject(response);

                    // RC is compared through its string form, so it must print exactly as the
                    // SUCCESS resource for the accounts to be shown.
                    if (jsonObject.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {
                        // Read before switching threads and held in a final local so the UI
                        // Runnable can use it.
                        final String depositAmount = jsonObject.getString("setor");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.textJumlahSetor)).setText("Rp. " + AppUtils.formatCurrency
                                        (depositAmount));
                                // The container is made visible only here, after a successful
                                // response.
                                findViewById(R.id.layoutParentWajibSetor).setVisibility(View.VISIBLE);

                                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layoutParentWajibSetor);

                                // Side margins of 10 dp and a bottom margin of 5 dp are converted
                                // to pixels for the screen density, e.g. 10 dp is 30 px at density
                                // 3.0.
                                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                                        .getDisplayMetrics());
                                int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                                        .getDisplayMetrics());

                                // Sorting orders rows by the full key, including its first
                                // character, which is dropped from the displayed label.
                                TreeSet<String> tree = new TreeSet<String>(MenuCache.depositAccounts.keySet());
                                for (String bankName : tree) {
                                    // values[1] is shown after the bank label and values[0] on the
                                    // holder line; buildBankItems in the transfer confirmation
                                    // reads the same pair as name and code.
                                    Object[] values = MenuCache.depositAccounts.get(bankName);

                                    // Set margins for the TextView
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                            .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                    params.rightMargin = margin;
                                    params.leftMargin = margin;
                                    params.bottomMargin = bottomMargin;

                                    // Create a new TextView
                                    TextView annotation = new TextView(InfoDepositSAS.this);
                                    // A key such as "XBCA" would display as "REK BCA : " followed
                                    // by values[1].
                                    String bankValue = "REK " + bankName.substring(1) + " : " + String.valueOf(values[1]);

                                    // Set the text for the annotation
                                    annotation.setText(bankValue);

                                    // Set the text size
                                    annotation.setTextSize(18);

                                    // Set the text color
                                    annotation.setTextColor(ContextCompat.getColor(InfoDepositSAS.this, R.color.darkGray));

                                    annotation.setTypeface(null, Typeface.BOLD);

                                    // Set the gravity (centered)
                                    annotation.setGravity(android.view.Gravity.CENTER);

                                    // Set the layout parameters
                                    annotation.setLayoutParams(params);

                                    // Add the TextView to the LinearLayout
                                    linearLayout.addView(annotation);

                                    // The second line reuses the same params object, so both lines
                                    // of a bank share margins.
                                    bankValue = "a.n " + String.valueOf(values[0]);

                                    // Set the text for the annotation
                                    annotation = new TextView(InfoDepositSAS.this);
                                    annotation.setText(bankValue);

                                    // Set the text size
                                    annotation.setTextSize(16);

                                    // Set the text color
                                    annotation.setTextColor(ContextCompat.getColor(InfoDepositSAS.this, R.color.darkGray));

                                    // Set the gravity (centered)
                                    annotation.setGravity(android.view.Gravity.CENTER);

                                    // Set the layout parameters
                                    annotation.setLayoutParams(params);

                                    // Add the TextView to the LinearLayout
                                    linearLayout.addView(annotation);
                                }

                                // The loading dialog is dismissed only after every account row has
                                // been added.
                                dialog.dismissDialog();
                            }
                        });
                    } else {
                        // Non-success responses skip the UI-thread hop and hand the server
                        // description straight to the expiry dialog.
                        String description = jsonObject.get(getString(R.string.DESCRIPTION)).toString();
                        dialog.showExpiryDialog(activity, description);
                    }

                } catch (Exception e) {
                    // Any failure in building, sending or parsing ends here: the error is logged
                    // and reported, the loading dialog is closed on the activity, and a toast says
                    // the deposit info could not be shown.
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.reportError(e);
                    dialog.dismissDialogOnActivity(InfoDepositSAS.this);
                    dialog.showToast(activity, getString(R.string.depositGagalTampil));
                }
            }
        }).start();


    }

}
