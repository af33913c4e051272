/*
 * Shows TV and streaming providers as icon-and-label tiles and sends each choice either to a
 * direct bill inquiry or to a package fetch. A value with no underscore, more than three
 * characters and other than 560011 goes to Navigator.openBillInquiry, and every other value goes
 * through fetchGames. fetchGames posts session fields to endpoint 46 on a worker thread, refills
 * MenuCache's TV package list while holding that list's lock, and opens InquiryTV with the product
 * and the favorite. When a favorite is supplied, the constructor applies the same routing at once,
 * so building the adapter can launch the next screen before any tile is drawn.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.transaction.InquiryTV;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.Navigator;
import app.common.MenuCache;
import app.common.PaymentState;
import app.network.ApiClient;
import app.network.ApiUrls;

import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;
import payment.bill.model.PaymentOption;
import payment.bill.model.VehicleInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvListAdapter extends BaseAdapter {

    private final ArrayList<PaymentOption> items;
    private Activity activity;
    /**
     * Null when the screen opens without saved credentials. It is passed to every fetch, including
     * plain taps. A non-null value makes fetchGames finish this screen after launching InquiryTV.
     */
    private Credentials favorite;
    private final Context context;


    public TvListAdapter(Context context, ArrayList<PaymentOption> items, Activity activity, Credentials favorite) {
        this.context = context;
        this.items = items;
        this.activity = activity;
        this.favorite = favorite;

        // An item matches the favorite if its value equals the product code; it then follows the
        // tap rule below (bill inquiry or fetch). Otherwise, if the product code contains "_", an
        // item matches when its value contains the code's last character; only the first such item
        // is fetched, with its own loading dialog and screen launch.
        if (favorite != null)
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).getValue().equals(favorite.getProductCode()))
                    if ((!items.get(i).getValue().contains("_") && items.get(i).getValue().length() > 3) && !items.get(i).getValue().equals("560011"))
                        Navigator.openBillInquiry(activity, favorite, items.get(i).getValue());
                    else
                        fetchGames(items.get(i).getLabel(), items.get(i).getValue(), activity, favorite);
                else if (favorite.getProductCode().contains("_")) {
                    // The match key is the favorite code's last character. For example, a code
                    // such as ab_3 gives 3, and items are then tested for containing 3.
                    String code = favorite.getProductCode().substring(favorite.getProductCode().length() - 1);
                    if (items.get(i).getValue().contains(code)) {
                        fetchGames(items.get(i).getLabel(), items.get(i).getValue(), activity, favorite);
                        break;
                    }
                }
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final PaymentOption item = items.get(position);

        TvHolder holder;
        if (view == null) {
            // New rows are inflated and their views cached in a tagged TvHolder, while recycled
            // rows reuse it. Image, label and listeners are set every time because the row may
            // have shown a different item.
            view = LayoutInflater.from(context).inflate(R.layout.inquiry_pilih_tv, null);
            holder = new TvHolder();
            holder.image = (ImageView) view.findViewById(R.id.imgPlhTV);

            holder.label = (TextView) view.findViewById(R.id.txtPlhTV);
            view.setTag(holder);
        } else {
            holder = (TvHolder) view.getTag();
        }
        holder.image.setBackgroundResource(item.getIconRes());
        holder.label.setText(item.getLabel());

        // Icon and label run the same handler, so either part of the tile responds.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PaymentState.getInstance().isLoggedIn()) {
                    // For example, 5601 goes to openBillInquiry, while 560011, 77_1 and 771 are
                    // fetched.
                    if ((!item.getValue().contains("_") && item.getValue().length() > 3) && !item.getValue().equals("560011")) {
                        // A plain tap passes null credentials to the inquiry even when the adapter
                        // holds a favorite, while fetchGames below still gets the favorite.
                        Navigator.openBillInquiry(activity, null, item.getValue());
                    } else {
                        fetchGames(item.getLabel(), item.getValue(), activity, favorite);
                    }

                } else {
                    // Without a login nothing is requested; Login opens and this screen finishes.
                    activity.startActivity(new Intent(activity, Login.class));
                    activity.finish();
                }
            }
        });

        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PaymentState.getInstance().isLoggedIn()) {
                    if ((!item.getValue().contains("_") && item.getValue().length() > 3) && !item.getValue().equals("560011")) {
                        Navigator.openBillInquiry(activity, null, item.getValue());
                    } else {
                        fetchGames(item.getLabel(), item.getValue(), activity, favorite);

                    }

                } else {
                    activity.startActivity(new Intent(activity, Login.class));
                    activity.finish();
                }
            }
        });

        return view;
    }

    private void fetchGames(final String variant, final String productCode, final Activity activity, final Credentials favorite) {
        final DialogHelper dialog = new DialogHelper();
        // The loading dialog is shown before the worker starts. When the constructor calls this
        // method, that happens while the adapter is still being built.
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    // Same five session fields as the voucher fetch, sent to endpoint 46 with the
                    // DEFAULT resource string as the third argument.
                    JsonBuilder builder = new JsonBuilder();
                    builder.append(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    builder.append(activity.getString(R.string.MERCHANTID), state.getAmount());
                    builder.append(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    builder.append(activity.getString(R.string.PRODUCTID), productCode);
                    builder.append(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));

                    String result = ApiClient.sendRequest(ApiUrls.getUrl(46), builder.toString(), activity.getString(R.string.DEFAULT));

                    JSONObject jsonObject = new JSONObject(result);
                    // A missing RC key throws into the catch block.
                    String responseCode = jsonObject.get(activity.getString(R.string.RC)).toString();

                    if (responseCode.equals(activity.getString(R.string.SUCCESS))) {
                        /*parse game array from data response*/
                        JSONObject data = jsonObject.getJSONObject("data");
                        // If data or games is absent, this throws before the clear below, so the
                        // TV package list keeps its previous contents.
                        JSONArray games = data.getJSONArray("games");

                        /*clear games and then add new one into it*/
                        synchronized (MenuCache.getTvPackageItems()) {
                            // The lock only holds off other code that synchronizes on this same
                            // list object while it is cleared and refilled.
                            MenuCache.getTvPackageItems().clear();
                            // The shared TV package list is cleared, then filled from this thread, one
                            // fetch at a time. If parsing fails part way, it is left partly filled.
                            for (int x = 0; x < games.length(); x++) {
                                JSONObject object = new JSONObject(games.get(x).toString());
                                VehicleInfo vehicleInfo = new VehicleInfo();

                                // A missing key throws and ends in the catch block.
                                vehicleInfo.setDenom(object.get("denom").toString());
                                vehicleInfo.setPrice(object.get("harga").toString());
                                vehicleInfo.setCode(object.get("code").toString());
                                // Unlike voucher items, each package also carries an info field,
                                // and no note is set.
                                vehicleInfo.setInfo(object.get("info").toString());

                                MenuCache.getTvPackageItems().add(vehicleInfo);
                            }
                        }

                        // Runs after the loop and the lock are finished, so the list is complete
                        // before InquiryTV opens.
                        dialog.dismissDialogOnUiThread();

                        Intent intent = new Intent(activity.getBaseContext(), InquiryTV.class);
                        // The raw product code is the BillProduct id here, not a category name as
                        // in the voucher fetch.
                        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct(productCode, variant));
                        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), favorite);
                        activity.startActivity(intent);
                        // Whether the screen finishes depends only on the adapter holding a
                        // favorite, so with a favorite even a tile tap closes this screen after
                        // InquiryTV is launched.
                        if (favorite != null) {
                            activity.finish();
                        }
                    } else {
                        // Non-success codes show the server's DESCRIPTION text in the expiry
                        // dialog.
                        dialog.showExpiryDialog(activity, jsonObject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }

                } catch (Exception exc) {
                    // Network, parsing and missing-key failures all end here. Each is logged,
                    // passed to ApiClient.logException and shown as the generic request-failed
                    // message.
                    Log.v("ambil-token", "gagal ambil2 token" + exc.toString());
                    ApiClient.logException(exc);
                    exc.printStackTrace();
                    dialog.showErrorDialog(activity, activity.getString(R.string.INFO_GAGAL_REQUEST));

                }
            }
        }).start();
    }

    private class TvHolder {
        ImageView image;
        TextView label;
    }
}
