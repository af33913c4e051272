/*
 * Shows top-up denominations as radio rows and drives the purchase flow from a row tap. A tap
 * selects the row, then takes one of three paths. If no one is logged in, it opens Login and
 * finishes the activity. If no card info was given, it runs an inquiry on the card number typed
 * into InquiryEmoneyMandiri.tagihanView. Otherwise it opens a PIN confirmation dialog. Confirming
 * a six-character PIN calls submitPayment, which posts the request on a background thread and
 * routes by response code to the result screen, a logout or an error dialog. The row click
 * listener and getView share selection state through selectedPosition and selectedRadio.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.helper.component.PasswordView;
import com.dji.koinpay.transaction.InquiryEmoneyMandiri;
import com.dji.koinpay.transaction.PaymentResult;

import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.PaymentState;
import app.common.SessionStore;
import app.network.ApiClient;
import app.network.ApiUrls;
import app.payment.actions.PaymentActions;
import payment.bill.model.BillProduct;
import payment.bill.model.LoanCustomer;
import payment.bill.model.PaymentReceipt;
import payment.bill.model.VehicleInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class DenominationAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<VehicleInfo> denominations;
    public int selectedPosition = -1;
    public RadioButton selectedRadio;
    /**
     * Looked up from the activity each time the top-up dialog opens. Its context is used to
     * inflate the dialog and to show the PIN toast.
     */
    public LinearLayout inquiryContainer = null;
    public Activity activity;
    public String productName;
    /**
     * When null, a row tap runs the card-number inquiry instead of opening the top-up dialog, and
     * a confirmed dialog sends nothing.
     */
    public LoanCustomer cardInfo;
    public BillProduct cardSession;

    public DenominationAdapter(Context context, ArrayList<VehicleInfo> denominations, Activity activity, String productName, LoanCustomer cardInfo, BillProduct cardSession) {
        this.context = context;
        this.denominations = denominations;
        this.activity = activity;
        this.productName = productName;
        this.cardInfo = cardInfo;
        this.cardSession = cardSession;
    }

    /**
     * Builds a non-cancelable confirmation dialog with a PIN field and the denomination's label in
     * the question. The activity must contain R.id.inquiryGames, because the dialog takes its
     * context from that layout.
     */
    public void showTopUpDialog(final VehicleInfo denomination) {
        inquiryContainer = (LinearLayout) activity.findViewById(R.id.inquiryGames);
        LayoutInflater factory = LayoutInflater.from(inquiryContainer.getContext());
        final View dialogView = factory.inflate(R.layout.confirm_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(inquiryContainer.getContext());
        builder.setView(dialogView);
        final PasswordView txtPassword = (PasswordView) dialogView.findViewById(R.id.txtPasswordDialog);
        txtPassword.applyTextInputType();
        dialogView.findViewById(R.id.lblcfmPay).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.lblcfmPay)).setText("Anda yakin untuk melakukan top up " + denomination.getDenom() + " ?");

        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.YA),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AlertDialog button closes the dialog after this listener returns, so
                        // a rejected PIN means tapping the row again. For example, "12345" has
                        // five characters, so it shows the PIN error toast and nothing is sent.
                        boolean isValid = true;

                        // the PIN must be exactly 6 characters
                        if (txtPassword.getText().toString().length() != 6) {
                            Toast toast = Toast.makeText(inquiryContainer.getContext(), activity.getString(R.string.INFO_PIN_SALAH), Toast.LENGTH_SHORT);
                            toast.show();

                            isValid = false;
                        }

                        // Guarded on cardInfo because submitPayment reads the card number,
                        // balance, attribute, info and uuid from it.
                        if (isValid && cardInfo != null) {
                            submitPayment(activity, denomination.getCode(), txtPassword.getText().toString(), productName);
                        }
                    }
                });

        builder.setNegativeButton(activity.getString(R.string.TIDAK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.cancel();
                    }
                });

        builder.create().show();

    }

    @Override
    public int getCount() {
        return denominations.size();
    }

    @Override
    public Object getItem(int position) {
        return denominations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final VehicleInfo denomination = denominations.get(position);
        DenominationHolder denominationHolder;

        // Child views are looked up once per inflated view and cached in its tag. A recycled view
        // gets them back from the tag instead.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.inquiry_pilih_denom, null);

            denominationHolder = new DenominationHolder();
            denominationHolder.buyButton = (Button) view.findViewById(R.id.btnDnmBeli);
            denominationHolder.radioButton = (RadioButton) view.findViewById(R.id.rdoDnmRadio);
            denominationHolder.rowLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            // The radio and buy button are made non-clickable so they neither toggle themselves
            // nor take the tap. That leaves the row layout's listener to handle selection.
            denominationHolder.radioButton.setClickable(false);

            denominationHolder.buyButton.setClickable(false);

            view.setTag(denominationHolder);
        } else {
            denominationHolder = (DenominationHolder) view.getTag();
        }
        denominationHolder.radioButton.setText(denomination.getDenom());
        denominationHolder.radioButton.setHint(denomination.getDenom());
        denominationHolder.buyButton.setText(AppUtils.formatCurrency(denomination.getPrice()));

        // Final copy so the anonymous click listener can capture this row's holder.
        final DenominationHolder holderRef = denominationHolder;

        holderRef.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks the earlier selection's radio before moving the selection here. Tapping
                // the same row again just leaves its radio checked.
                if (position != selectedPosition && selectedRadio != null) {
                    selectedRadio.setChecked(false);
                }
                selectedPosition = position;
                selectedRadio = holderRef.radioButton;

                selectedRadio.setChecked(true);

                // Logged-out users are sent to Login and this activity is finished, so neither the
                // inquiry nor the dialog opens.
                if (PaymentState.getInstance().isLoggedIn()) {
                    if (cardInfo == null) {
                        // Without card info, the typed number must be exactly 16 characters. For
                        // example, a 15-digit entry shows the error dialog and no inquiry is sent.
                        if (InquiryEmoneyMandiri.tagihanView.getText().length() == 16)
                            PaymentActions.inquiryOther(activity, denomination.getCode(), InquiryEmoneyMandiri.tagihanView.getText().toString(), cardSession, InquiryEmoneyMandiri.tagihanView, false, "");
                        else
                            new DialogHelper().showExpiryDialog(activity, "Nomor kartu harus 16 digit");
                    }
                    else
                        showTopUpDialog(denomination);
                } else {
                    activity.startActivity(new Intent(activity, Login.class));
                    activity.finish();
                }
            }
        });

        // Every bind sets the radio explicitly, because a recycled view may still show the check
        // from another position.
        if (selectedPosition != position) {
            holderRef.radioButton.setChecked(false);
        } else {
            holderRef.radioButton.setChecked(true);
            // A recycled view at the selected position becomes the selectedRadio, so the next tap
            // unchecks the radio actually on screen.
            if (selectedRadio != null && holderRef.radioButton != selectedRadio) {
                selectedRadio = holderRef.radioButton;
            }
        }

        return view;
    }

    /**
     * Shows the loading dialog first, before the login check. When logged in, it builds the JSON
     * request and sends it on a new thread, since ApiClient.postJson returns the reply as a string
     * and waits for it. When not logged in, it opens Login and finishes the activity.
     */
    public void submitPayment(final Activity activity, final String productId, final String pin, final String transactionName) {
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);

        if (PaymentState.getInstance().isLoggedIn()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PaymentState session = PaymentState.getInstance();
                        JsonBuilder jData = new JsonBuilder(128);
                        // Field keys come from string resources and values from the PaymentState
                        // singleton and cardInfo. The session must therefore be populated, and
                        // cardInfo non-null, before this runs.
                        jData.append2(activity.getString(R.string.SESSIONID), session.getCustomerId());
                        jData.append2(activity.getString(R.string.MERCHANTID), session.getAmount());
                        jData.append2(activity.getString(R.string.MERCHANTNAME), session.getTransactionId());
                        jData.append2(activity.getString(R.string.PRODUCTID), productId);
                        jData.append2(activity.getString(R.string.CUSTOMERID), cardInfo.getNumber());
                        // The PIN is passed through AppUtils.md5 rather than placed in the request
                        // as typed.
                        jData.append2(activity.getString(R.string.PIN), AppUtils.md5(pin));
                        jData.append2(activity.getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                        jData.append2(activity.getString(R.string.ACCOUNTID), session.getProductCode());
                        // The account number goes through AppUtils.padLeft with '0' and a length
                        // of 8.
                        jData.append2(activity.getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));
                        jData.append2("cardBalance", cardInfo.getBalance());
                        jData.append2("cardAttribute", cardInfo.getAttribute());
                        jData.append2("cardInfo", cardInfo.getInfo());
                        jData.append2("cardUuid", cardInfo.getUuid());
                        // caKey and REFERENCEID each come from their own
                        // AppUtils.generateTimestampId(12) call.
                        jData.append2("caKey", AppUtils.generateTimestampId(12));

                        // The endpoint comes from ApiUrls.urlFor(19), and the product id is passed
                        // along as the third argument.
                        String result = ApiClient.postJson(ApiUrls.urlFor(19), jData.toString(), productId);

                        JSONObject response = new JSONObject(result);
                        // JSONObject.get throws JSONException when a key is absent. A reply
                        // missing DEPOSIT, POIN, RC or DESCRIPTION therefore lands in the catch
                        // block and shows the generic failure dialog. A non-empty deposit updates
                        // the session and the stored balance and points before the response code
                        // is checked.
                        if (!response.get(activity.getString(R.string.DEPOSIT)).toString().isEmpty()) {
                            session.setStatusCode(response.get(activity.getString(R.string.DEPOSIT)).toString());
                            session.setTotalCount(response.get(activity.getString(R.string.POIN)).toString());
                            SessionStore.getInstance().saveBalance(session.getStatusCode());
                            SessionStore.getInstance().savePoints(session.getTotalCount());
                        }

                        // On success, the loading dialog is dismissed, the raw reply and
                        // transaction name go to PaymentResult inside a PaymentReceipt, and this
                        // activity finishes.
                        if (response.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            dialog.dismissDialogOnUiThread();
                            Intent intent = new Intent(activity.getBaseContext(), PaymentResult.class);
                            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new PaymentReceipt(result, transactionName));
                            activity.startActivity(intent);
                            activity.finish();
                        } else if (response.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                            NfcActivity.logout(activity);
                        } else {
                            // Any other code shows the server's DESCRIPTION text in the expiry
                            // dialog.
                            dialog.showExpiryDialog(activity, response.get(activity.getString(R.string.DESCRIPTION)).toString());
                        }
                    } catch (Exception ex) {
                        Log.v("ambil-token", "gagal ambil2 token" + ex.toString());
                        ex.printStackTrace();
                        ApiClient.logError(ex);
                        dialog.showErrorDialog(activity, activity.getString(R.string.INFO_GAGAL_REQUEST));
                    }
                }
            }).start();
        } else {
            activity.startActivity(new Intent(activity, Login.class));
            activity.finish();
        }
    }

    /**
     * Caches a row's buy button, radio and clickable layout so getView can skip findViewById on
     * recycled views.
     */
    public class DenominationHolder {
        public Button buyButton;
        public RadioButton radioButton;
        public RelativeLayout rowLayout;
    }
}
