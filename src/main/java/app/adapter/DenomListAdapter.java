/*
 * Lists prepaid electricity denominations as rows, each with a radio button and a buy button
 * showing the formatted price, and keeps one row chosen at a time. Both controls of a row record
 * its position as the selection and uncheck the radio button chosen before. If the number typed on
 * the InquiryPrepaid screen has 11 or 12 characters, they then call requestPrepaidToken with
 * product code 100302. That method sends the inquiry on a worker thread, using session values from
 * PaymentState and the nominal at the same position in MenuCache.nominalValues, and opens
 * InquiryKonfirm on success. The selection fields are shared by every row and are reapplied in
 * getView as views are recycled.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;

import com.dji.koinpay.R;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.transaction.InquiryKonfirm;
import com.dji.koinpay.transaction.InquiryPrepaid;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.MenuCache;
import app.common.PaymentState;
import app.base.NfcActivity;
import app.network.ApiClient;
import app.network.ApiUrls;

import payment.bill.model.BillDetail;
import payment.bill.model.VehicleInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the caller's list by reference, so getCount and getItem always read its current contents.
 */
public class DenomListAdapter extends BaseAdapter {

    private final ArrayList<VehicleInfo> items;
    private Activity activity;
    private final Context context;
    /**
     * -1 means no row is chosen, and no list position is negative, so until the first tap getView
     * unchecks every row it binds.
     */
    private int selectedPosition = -1;
    /**
     * Radio button of the chosen row, kept so that a tap on another row can uncheck it directly.
     * Because views are recycled, it can point at a view that now shows a different row, and
     * getView repoints it when it binds the chosen row.
     */
    private RadioButton selectedButton;

    public DenomListAdapter(Context context, ArrayList<VehicleInfo> items, Activity activity) {
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id stays tied to a row only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final VehicleInfo item = items.get(position);
        DenomHolder holder;

        // With no recycled view, the row is inflated and its two child views are cached in a
        // holder stored as the view's tag. A recycled view reuses that holder, so findViewById is
        // not called on each bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.inquiry_pilih_denom, null);
            holder = new DenomHolder();
            holder.buyButton = (Button) view.findViewById(R.id.btnDnmBeli);

            holder.radio = (RadioButton) view.findViewById(R.id.rdoDnmRadio);

            view.setTag(holder);
        } else {
            holder = (DenomHolder) view.getTag();
        }
        // Text and hint both get the note. Every field below is set again on each call because a
        // recycled row may have shown another item.
        holder.radio.setText(item.getNote());
        holder.radio.setHint(item.getNote());
        // price holds the "harga" field from the fetch code, formatted as
        // currency for the buy button.
        holder.buyButton.setText(AppUtils.formatCurrency(item.getPrice()));
        // Captured so the buy button's listener can reach this row's radio button through the tag,
        // since the clicked view is the button and not the radio.
        final View row = view;
        // A new listener is set on each bind and replaces the one from the row's previous
        // position, so the captured position always matches what the row shows.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old radio is unchecked only when a different row is tapped. Tapping the
                // chosen row again leaves it as it is and sends the request again.
                if (position != selectedPosition && selectedButton != null) {
                    selectedButton.setChecked(false);
                }

                selectedPosition = position;
                selectedButton = ((DenomHolder) row.getTag()).radio;

                // Only 11- or 12-character numbers are accepted. For example, a 10-character entry
                // shows the error dialog and sends nothing. The text comes from a static field of
                // InquiryPrepaid, so that screen must have set the field before any tap.
                if (InquiryPrepaid.inquiryText.getText().toString().length() == 11
                        || InquiryPrepaid.inquiryText.getText().toString().length() == 12) {
                    requestPrepaidToken(activity, v, "100302",
                            InquiryPrepaid.inquiryText.getText().toString(),
                            position);
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showExpiryDialog(activity, "NOMOR YANG ANDA MASUKAN SALAH");
                }
            }
        });


        // Same flow as the buy button, except that the tapped view is the radio button itself,
        // which Android checks on click.
        holder.radio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (position != selectedPosition && selectedButton != null) {
                    selectedButton.setChecked(false);
                }

                selectedPosition = position;
                selectedButton = (RadioButton) v;

                if (InquiryPrepaid.inquiryText.getText().toString().length() == 11
                        || InquiryPrepaid.inquiryText.getText().toString()
                        .length() == 12) {
                    requestPrepaidToken(activity, v, "100302",
                            InquiryPrepaid.inquiryText.getText().toString(),
                            position);
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showExpiryDialog(activity,
                            "NOMOR YANG ANDA MASUKAN SALAH");
                }
            }
        });


        // Check state is restored on every bind, so a recycled view never keeps a check from the
        // row it showed before.
        if (selectedPosition != position) {
            holder.radio.setChecked(false);
        } else {
            // Reads MenuCache.nominalValues at this position, so that array needs at least as many
            // entries as the list, or this line throws.
            Log.v(selectedPosition + "umm-true" + position, "" + MenuCache.nominalValues[position]);
            holder.radio.setChecked(true);
            // Repoints selectedButton at the radio that now shows the chosen row, so a later tap
            // on another row unchecks the visible view.
            if (selectedButton != null && holder.radio != selectedButton) {
                selectedButton = holder.radio;
            }
        }

        return view;
    }

    /*
     * Method to submit request for prepaid token.
     */
    private static void requestPrepaidToken(final Activity activity, final View v,
                                            final String productCode, final String customerId,
                                            final int position) {
        final DialogHelper dialog = new DialogHelper();
        // The loading dialog is shown before the login check, so it is shown, then closed, on the
        // path that opens Login.
        dialog.showLoadingDialog(activity);

        if (PaymentState.getInstance().isLoggedIn()) {
            // The request and the JSON parsing run on a new thread, keeping the network call off
            // the main thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        PaymentState state = PaymentState.getInstance();

                        // Each key is a string resource, and each value pairs with its key exactly
                        // as written here. For example, the SESSIONID key carries PaymentState's
                        // customer id.
                        JsonBuilder builder = new JsonBuilder(128);
                        builder.append(activity.getString(R.string.SESSIONID),
                                state.getCustomerId());
                        builder.append(activity.getString(R.string.MERCHANTID),
                                state.getAmount());
                        builder.append(activity.getString(R.string.PRODUCTID),
                                productCode);
                        builder.append(activity.getString(R.string.CUSTOMERID),
                                customerId);
                        builder.append(activity.getString(R.string.REFERENCEID),
                                AppUtils.generateTimestampId(12)
                        );
                        builder.append(activity.getString(R.string.ACCOUNTID),
                                state.getProductCode());
                        builder.append(activity.getString(R.string.COUNTERID),
                                AppUtils.padLeft(state.getAccountNumber(), '0',
                                        8));

                        // Endpoint 3 receives the JSON body, and the product code is passed again
                        // as the third argument.
                        String result = ApiClient.sendRequest(
                                ApiUrls.getUrl(3),
                                builder.toString(), productCode);

                        JSONObject jsonObject = new JSONObject(result);
                        // JSONObject.get throws when RC is absent, which lands in the catch block
                        // and shows the generic failure message.
                        String responseCode = jsonObject.get(
                                activity.getString(R.string.RC)).toString();

                        if (responseCode.equals(activity
                                .getString(R.string.SUCCESS))) {
                            Intent intent = new Intent(activity
                                    .getBaseContext(), InquiryKonfirm.class);
                            // The nominal at this list position is added to the response as
                            // tagihan before the whole object is serialized into the BillDetail,
                            // so the confirm screen gets it together with the server's fields.
                            jsonObject.put("tagihan",
                                    MenuCache.nominalValues[position]);

                            BillDetail billDetail = new BillDetail(
                                    jsonObject.toString(),
                                    "Listrik Token",
                                    MenuCache.electricityProducts
                                            .get(productCode)[0].toString());
                            intent.putExtra(
                                    activity.getString(R.string.PRODUK_PARAM),
                                    billDetail);
                            intent.putExtra(
                                    activity.getString(R.string.CUSTOMER_NUMBER_SET_FAVORITE),
                                    String.valueOf(InquiryPrepaid.prepaidSwitchOn));

                            // The input field is a view, so it is cleared on the main thread
                            // rather than from this worker.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    InquiryPrepaid.inquiryText.setText("");
                                }
                            });

                            // The launch is requested from the worker thread, and the loading
                            // dialog is closed after the request.
                            activity.startActivity(intent);
                            dialog.dismissDialogOnUiThread();
                        } else if (responseCode.equals(activity.getString(R.string.SESSION))) {
                            // A session response logs the user out through NfcActivity instead of
                            // showing the server's description.
                            NfcActivity.logout(activity);
                        } else {
                            dialog.showExpiryDialog(activity, jsonObject.get(
                                    activity.getString(R.string.DESCRIPTION))
                                    .toString());
                        }

                    } catch (Exception exc) {
                        // Network, parsing and missing-key failures all end here. Each is logged,
                        // passed to ApiClient.logException and shown as the generic request-failed
                        // message.
                        Log.v("ambil-token", "gagal ambil2 token" + exc.toString());
                        exc.printStackTrace();
                        ApiClient.logException(exc);
                        dialog.showErrorDialog(activity, activity.getString(R.string.INFO_GAGAL_REQUEST));
                    }
                }
            }).start();
        } else {
            // When logged out, no request is sent; the loading dialog closes, Login opens and this
            // screen is finished.
            dialog.dismissDialogOnUiThread();
            activity.startActivity(new Intent(activity, Login.class));
            activity.finish();
        }
    }

    /*
     * Holder for the buy button and radio button.
     */
    private class DenomHolder {
        Button buyButton;
        RadioButton radio;
    }
}
