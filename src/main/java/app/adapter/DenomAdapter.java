/*
 * Shows voucher denominations as rows, each with a radio and a price button. It validates the
 * customer number typed into InquiryVGames.inputView against rules chosen from the denomination
 * code, and then runs the purchase. A tap on either the radio or the buy button records the
 * selection and checks the input; on success it opens a PIN confirmation dialog, whose positive
 * button calls submitPurchase. submitPurchase posts the request on a background thread and then
 * moves to the result screen, logs out, or shows a message dialog, depending on the response.
 * selectedPosition and selectedRadio are shared by the two click handlers and by getView, which
 * re-applies the check state to recycled rows.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.helper.component.PasswordView;
import com.dji.koinpay.transaction.InquiryVGames;
import com.dji.koinpay.transaction.PaymentResult;

import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.PaymentState;
import app.common.SessionStore;
import app.network.ApiClient;
import app.network.ApiUrls;
import payment.bill.model.PaymentReceipt;
import payment.bill.model.VehicleInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class DenomAdapter extends BaseAdapter {
    private final ArrayList<VehicleInfo> denoms;
    private final Context context;
    /**
     * The hosting activity supplies string resources, dialogs and the inquiryGames layout, and it
     * is finished after a successful purchase.
     */
    private Activity activity;
    /**
     * Passed unchanged to submitPurchase, where it goes into the receipt shown on the result
     * screen.
     */
    private String productName;

    public DenomAdapter(Context context, ArrayList<VehicleInfo> denoms, Activity activity, String productName) {
        this.context = context;
        this.denoms = denoms;
        this.activity = activity;
        this.productName = productName;
    }

    private int selectedPosition=-1;
    private RadioButton selectedRadio;

    /**
     * Looked up again from the activity on each showConfirmDialog call, and used only as the
     * context for the dialog and its toast.
     */
    private LinearLayout inquiryLayout = null;

    public class DenomViewHolder {
        private RadioButton radioButton;
        private Button buyButton;
    }

    @Override
    public int getCount() {
        return denoms.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return denoms.get(position);
    }

    /**
     * Static, so the caller passes in everything it needs. The loading dialog appears before the
     * login check, and the request is built and posted on a new thread so the post stays off the
     * UI thread.
     */
    public static void submitPurchase(final Activity activity, final String productId, final String customerId, final String pinNumber,final String productName) {
        final DialogHelper dialog = new DialogHelper();
        dialog.showLoadingDialog(activity);
        final PaymentState session = PaymentState.getInstance();
        // If the user is not logged in, no request is made: the user is sent to Login and this
        // activity is finished.
        if (session.isLoggedIn()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState session = PaymentState.getInstance();
                        // Request keys are string resources, so renaming a key means changing the
                        // resource. Each value is paired with its key as written here, from the
                        // PaymentState getters and the arguments.
                        JsonBuilder requestBuilder = new JsonBuilder(128);
                        requestBuilder.append2(activity.getString(R.string.SESSIONID), session.getCustomerId());
                        requestBuilder.append2(activity.getString(R.string.MERCHANTID), session.getAmount());
                        requestBuilder.append2(activity.getString(R.string.MERCHANTNAME), session.getTransactionId());
                        requestBuilder.append2(activity.getString(R.string.PRODUCTID), productId);
                        requestBuilder.append2(activity.getString(R.string.CUSTOMERID), customerId);
                        // The PIN is sent as the result of AppUtils.md5, not as typed, and the
                        // reference id comes from AppUtils.generateTimestampId with 12.
                        requestBuilder.append2(activity.getString(R.string.PIN), AppUtils.md5(pinNumber));
                        requestBuilder.append2(activity.getString(R.string.REFERENCEID), AppUtils.generateTimestampId( 12 ));
                        requestBuilder.append2(activity.getString(R.string.ACCOUNTID), session.getProductCode());
                        // The account number goes through AppUtils.padLeft with '0' and 8 before
                        // it is added.
                        requestBuilder.append2(activity.getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));
                        String requestBody = requestBuilder.toString();
                        String response = ApiClient.postJson(ApiUrls.urlFor(19), requestBody, productId);
                        // The returned string is parsed as one JSON object; anything else makes
                        // JSONObject throw, and the catch below handles it.
                        JSONObject json = new JSONObject( response );
                        // json.get throws when a key is absent, so a reply missing any key read
                        // below also ends in the catch. A non-empty DEPOSIT updates both
                        // PaymentState and SessionStore before RC is checked.
                        if (!json.get(activity.getString(R.string.DEPOSIT)).toString().isEmpty()) {
                            session.setStatusCode(json.get(activity.getString(R.string.DEPOSIT)).toString());
                            session.setTotalCount(json.get(activity.getString(R.string.POIN)).toString());
                            SessionStore.getInstance().saveBalance(session.getStatusCode());
                            SessionStore.getInstance().savePoints(session.getTotalCount());
                        }
                        // RC decides the outcome. The SUCCESS value opens PaymentResult with a
                        // receipt built from the raw response and the product name, then finishes
                        // this activity. The SESSION value logs the user out, and any other value
                        // shows DESCRIPTION in a dialog.
                        if (json.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {
                            dialog.dismissDialogOnUiThread();
                            Intent in = new Intent(activity.getBaseContext(),
                                    PaymentResult.class);
                            // PaymentReceipt goes into the Intent as an extra, so it travels as a
                            // Parcelable or Serializable value.
                            in.putExtra(activity.getString(R.string.PRODUK_PARAM),new PaymentReceipt(response, productName));
                            activity.startActivity(in);
                            activity.finish();
                        } else if (json.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SESSION))) {
                            NfcActivity.logout(activity);
                        } else {
                            dialog.showExpiryDialog(activity, json.get(activity.getString(R.string.DESCRIPTION)).toString());
                        }

                    }catch (Exception e) {
                        // Any exception while building, posting or parsing is logged, passed to
                        // ApiClient.reportError and shown as a generic failure dialog.
                        Log.v("ambil-token", "gagal ambil2 token"+e.toString());
                        e.printStackTrace();
                        ApiClient.reportError(e);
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
     * Builds the PIN prompt for one denomination. The activity must contain inquiryGames, because
     * its context creates the dialog. The dialog is not cancelable, so only its two buttons close
     * it.
     */
    public void showConfirmDialog(final VehicleInfo selectedDenoms){

        inquiryLayout = (LinearLayout) activity.findViewById(R.id.inquiryGames);
        LayoutInflater adbInflater = LayoutInflater.from(inquiryLayout.getContext());
        View dialogLayout = adbInflater.inflate(R.layout.confirm_dialog,null);

        AlertDialog.Builder builder = new AlertDialog.Builder(inquiryLayout.getContext());
        builder.setView(dialogLayout);

        final PasswordView txtPasswordDialog = (PasswordView) dialogLayout.findViewById(R.id.txtPasswordDialog);
        txtPasswordDialog.applyTextInputType();

        // setting up the dialog text
        dialogLayout.findViewById(R.id.lblcfmPay).setVisibility(View.VISIBLE);

        TextView lblConfirm = (TextView) dialogLayout.findViewById(R.id.lblcfmPay);

        lblConfirm.setText("Anda yakin untuk melakukan pembelian Voucher " + selectedDenoms.getDenom() + " ?");

        // Set up the buttons
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.YA), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean isValid = true;

                // The PIN must be exactly 6 characters; its content is not checked here.
                // AlertDialog buttons close the dialog when clicked, so a wrong length shows a
                // toast and the user has to tap a row again to retry.
                if( txtPasswordDialog.getText().toString().length() != 6 ) {
                    Toast.makeText(inquiryLayout.getContext(), activity.getString(R.string.INFO_PIN_SALAH), Toast.LENGTH_SHORT).show();
                    isValid = false;
                }

                if( isValid ) {
                    // The customer number is read from the shared static InquiryVGames.inputView
                    // at confirm time, so what is sent is the text as it stands when YA is
                    // pressed.
                    submitPurchase(activity, selectedDenoms.getCode(), InquiryVGames.inputView.getText().toString(), txtPasswordDialog.getText().toString(), productName);
                }
            }
        });

        builder.setNegativeButton(activity.getString(R.string.TIDAK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
        });

        // Show dialog
        builder.create().show();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // dapatkan frame
        final VehicleInfo selectedDenoms = denoms.get(position);
        // rowView starts as the recycled view and is replaced only when a new row has to be
        // inflated.
        View rowView = convertView;

        // persiapan ngeset dan ngehold object
        DenomViewHolder viewHolder;

        // cek apakah viewnya baru pertama kali dibuat atau ngambil dari bak sampah
        if (convertView == null) {
            rowView = LayoutInflater.from(context)
                    .inflate(R.layout.inquiry_pilih_denom, null);

            viewHolder = new DenomViewHolder();
            viewHolder.buyButton = (Button) rowView.findViewById(R.id.btnDnmBeli);
            viewHolder.radioButton = (RadioButton) rowView.findViewById(R.id.rdoDnmRadio);

            rowView.setTag(viewHolder);
        } else {
            // Load nilai-nilai baris sebelumnya agar tidak perlu di load lagi
            viewHolder = (DenomViewHolder) rowView.getTag();
        }
        // The radio's text and hint both carry the denomination.
        viewHolder.radioButton.setText(selectedDenoms.getDenom());
        viewHolder.radioButton.setHint(selectedDenoms.getDenom());
        viewHolder.buyButton.setText(AppUtils.formatCurrency(selectedDenoms.getPrice()));

        // The row is captured so that the click handler reads the holder stored on it when the
        // click happens, which gives this row's radio.
        final View currentRow = rowView;

        // kalau user milih layanan pembeliannya
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The buy button records this row's radio as selected but does not check it; the
                // radio shows as checked after the next getView for this position.
                if( position != selectedPosition && selectedRadio != null ){
                    selectedRadio.setChecked( false );
                }

                selectedPosition = position;
                selectedRadio = ((DenomViewHolder) currentRow.getTag()).radioButton;

                // The rule depends on the code. A code longer than 4 characters that starts with
                // 7590 needs exactly 16 characters of input. A code whose first three characters
                // are found in 77A.77B.77C.77D goes by its note. Any other code needs 8 to 13
                // characters.
                if(selectedDenoms.getCode().length() > 4) {
                    if (selectedDenoms.getCode().substring(0, 4).equals("7590")) {
                        if (InquiryVGames.inputView.getText().toString().length() == 16) {
                            showConfirmDialog(selectedDenoms);
                        } else {
                            // On failure the radio is unchecked, but selectedPosition still points
                            // at this row.
                            DenomAdapter.this.selectedRadio.setChecked(false);
                            DialogHelper showDialog = new DialogHelper();
                            showDialog.showExpiryDialog(activity, "Nomor kartu harus 16 digit");
                        }
                    } else if("77A.77B.77C.77D".contains(selectedDenoms.getCode().substring(0, 3))){
                        // The note is matched ignoring case. Empty input and a malformed address
                        // show different messages, and only an address that passes
                        // AppUtils.isValidEmail opens the dialog.
                        if(selectedDenoms.getNote().equalsIgnoreCase("E-MAIL")){
                            if(InquiryVGames.inputView.getText().toString().isEmpty()){
                                DialogHelper showDialog = new DialogHelper();
                                showDialog.showExpiryDialog(activity, activity.getString(R.string.INFO_EMAIL_KOSONG));
                            } else if (AppUtils.isValidEmail(InquiryVGames.inputView.getText().toString())) {
                                showConfirmDialog(selectedDenoms);
                            }else {
                                DialogHelper showDialog = new DialogHelper();
                                showDialog.showExpiryDialog(activity, activity.getString(R.string.INFO_EMAIL_FORMAT));
                            }
                        } else if (selectedDenoms.getNote().equalsIgnoreCase("NO HANDPHONE")){
                            if(InquiryVGames.inputView.getText().toString().isEmpty()){
                                DialogHelper showDialog = new DialogHelper();
                                showDialog.showExpiryDialog(activity, activity.getString(R.string.INFO_HANDPHONE_KOSONG));
                            } else if(AppUtils.isNumeric(InquiryVGames.inputView.getText().toString())) {
                                showConfirmDialog(selectedDenoms);
                            } else {
                                DialogHelper showDialog = new DialogHelper();
                                showDialog.showExpiryDialog(activity, activity.getString(R.string.INFO_HANDPHONE_SALAH));
                            }
                        }
                    }else {
                        // Length is counted in characters of any kind: input of 10 characters
                        // passes, and input of 7 or 14 characters fails.
                        if (InquiryVGames.inputView.getText().toString().length() > 7 && InquiryVGames.inputView.getText().toString().length() <= 13) {
                            showConfirmDialog(selectedDenoms);
                        } else {
                            DenomAdapter.this.selectedRadio.setChecked(false);
                            DialogHelper showDialog = new DialogHelper();
                            showDialog.showExpiryDialog(activity, "NOMOR YANG ANDA MASUKAN SALAH");
                        }
                    }
                } else {
                    // Because the guard is length > 4, codes of 4 characters or fewer skip the
                    // prefix checks and use the same 8 to 13 character rule.
                    if (InquiryVGames.inputView.getText().toString().length() > 7 && InquiryVGames.inputView.getText().toString().length() <= 13) {
                        showConfirmDialog(selectedDenoms);
                    } else {
                        DenomAdapter.this.selectedRadio.setChecked(false);
                        DialogHelper showDialog = new DialogHelper();
                        showDialog.showExpiryDialog(activity, "NOMOR YANG ANDA MASUKAN SALAH");
                    }
                }
            }
        });

        // Tapping the radio runs the same selection and input checks as the buy button. Here the
        // clicked radio itself becomes selectedRadio, and the click has already checked it.
        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( position != selectedPosition && selectedRadio != null ){
                    selectedRadio.setChecked( false );
                }

                selectedPosition = position;
                selectedRadio = (RadioButton)v;

                // These checks are a separate copy of the buy button's, so a rule change has to be
                // made in both handlers.
                if(selectedDenoms.getCode().length() > 4) {
                    if (selectedDenoms.getCode().substring(0, 4).equals("7590")) {
                        if (InquiryVGames.inputView.getText().toString().length() == 16) {
                            showConfirmDialog(selectedDenoms);
                        } else {
                            // Unchecks the radio that was just tapped, since selectedRadio was set
                            // to it above.
                            DenomAdapter.this.selectedRadio.setChecked(false);
                            DialogHelper showDialog = new DialogHelper();
                            showDialog.showExpiryDialog(activity, "Nomor kartu harus 16 digit");
                        }
                    } else if("77A.77B.77C.77D".contains(selectedDenoms.getCode().substring(0, 3))){
                        if(selectedDenoms.getNote().equalsIgnoreCase("E-MAIL")){
                            if(InquiryVGames.inputView.getText().toString().isEmpty()){
                                DialogHelper showDialog = new DialogHelper();
                                showDialog.showExpiryDialog(activity, activity.getString(R.string.INFO_EMAIL_KOSONG));
                            } else if (AppUtils.isValidEmail(InquiryVGames.inputView.getText().toString())) {
                                showConfirmDialog(selectedDenoms);
                            }else {
                                DialogHelper showDialog = new DialogHelper();
                                showDialog.showExpiryDialog(activity, activity.getString(R.string.INFO_EMAIL_FORMAT));
                            }
                        } else if (selectedDenoms.getNote().equalsIgnoreCase("NO HANDPHONE")){
                            if(InquiryVGames.inputView.getText().toString().isEmpty()){
                                DialogHelper showDialog = new DialogHelper();
                                showDialog.showExpiryDialog(activity, activity.getString(R.string.INFO_HANDPHONE_KOSONG));
                            } else if(AppUtils.isNumeric(InquiryVGames.inputView.getText().toString())) {
                                showConfirmDialog(selectedDenoms);
                            } else {
                                DialogHelper showDialog = new DialogHelper();
                                showDialog.showExpiryDialog(activity, activity.getString(R.string.INFO_HANDPHONE_SALAH));
                            }
                        }
                    } else {
                        if (InquiryVGames.inputView.getText().toString().length() > 7 && InquiryVGames.inputView.getText().toString().length() <= 13) {
                            showConfirmDialog(selectedDenoms);
                        } else {
                            DenomAdapter.this.selectedRadio.setChecked(false);
                            DialogHelper showDialog = new DialogHelper();
                            showDialog.showExpiryDialog(activity, "NOMOR YANG ANDA MASUKAN SALAH");
                        }
                    }
                } else {
                    if (InquiryVGames.inputView.getText().toString().length() > 7 && InquiryVGames.inputView.getText().toString().length() <= 13) {
                        showConfirmDialog(selectedDenoms);
                    } else {
                        DenomAdapter.this.selectedRadio.setChecked(false);
                        DialogHelper showDialog = new DialogHelper();
                        showDialog.showExpiryDialog(activity, "NOMOR YANG ANDA MASUKAN SALAH");
                    }
                }
            }
        });

        // Rebinding resets the check from selectedPosition, since a recycled row may still show
        // the check of a different denomination.
        if( selectedPosition != position ){
            viewHolder.radioButton.setChecked( false );
        } else {
            viewHolder.radioButton.setChecked( true );
            // This keeps selectedRadio on the widget currently showing the selected row, so the
            // next tap unchecks the visible radio.
            if( selectedRadio!=null && viewHolder.radioButton != selectedRadio ) {
                selectedRadio = viewHolder.radioButton;
            }
        }

        return rowView;
    }
}
