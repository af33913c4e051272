/*
 * Shows game and voucher products as icon-and-label tiles and turns a tap into either the Mandiri
 * e-money screen or a voucher fetch. The icon and the label run the same handler. A logged-out
 * user goes to Login, value 7530 clears PaymentState's paid flag and opens EmoneyMandiri, and any
 * other value calls fetchGames. fetchGames posts session fields to endpoint 24 on a worker thread
 * and refills MenuCache's voucher list from the response's games array. It then opens
 * InquiryVGames with a BillProduct whose id depends on the product code's length and prefix.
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
import com.dji.koinpay.administration.nfc.EmoneyMandiri;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.transaction.InquiryVGames;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.MenuCache;
import app.common.PaymentState;
import app.network.ApiClient;
import app.network.ApiUrls;

import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;
import payment.bill.model.PaymentOption;
import payment.bill.model.VehicleInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamesListAdapter extends BaseAdapter {

    /**
     * Held by reference and read at each bind, so later changes to the caller's list show up on
     * the next redraw.
     */
    private final ArrayList<PaymentOption> items;
    private Activity activity;
    private final Context context;

    public GamesListAdapter(Context context, ArrayList<PaymentOption> items, Activity activity) {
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final PaymentOption item = items.get(position);

        GamesHolder holder;
        // New rows are inflated and get a tagged holder, while recycled rows reuse theirs. Icon,
        // label and both listeners are set on every call because the row may have shown another
        // item.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.inquiry_pilih_games, null);
            holder = new GamesHolder();
            holder.image = (ImageView) view.findViewById(R.id.imgPlhGames);

            holder.label = (TextView) view.findViewById(R.id.txtPlhGames);
            view.setTag(holder);
        } else {
            holder = (GamesHolder) view.getTag();
        }
        holder.image.setBackgroundResource(item.getIconRes());
        holder.label.setText(item.getLabel());

        // A new listener on each bind captures this row's item. The label gets an identical
        // handler so that either part of the tile responds.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PaymentState.getInstance().isLoggedIn()) {
                	// Value 7530 skips the network fetch entirely. The paid flag is reset before
                	// EmoneyMandiri opens, and this screen is finished.
                	if(item.getValue().equals("7530")){
                		PaymentState.getInstance().setPaid(false);
            			activity.startActivity(new Intent(activity.getBaseContext(),
    							EmoneyMandiri.class));
    					activity.finish();
                	}else{
                		fetchGames(item.getLabel(), item.getValue(), activity,null);
                	}
                } else {
                    // A logged-out tap sends no request; Login opens and this screen is finished.
                    activity.startActivity(new Intent(activity, Login.class));
                    activity.finish();
                }
            }
        });

        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PaymentState.getInstance().isLoggedIn()) {
                	if(item.getValue().equals("7530")){
                		PaymentState.getInstance().setPaid(false);
            			activity.startActivity(new Intent(activity.getBaseContext(),
    							EmoneyMandiri.class));
    					activity.finish();
                	}else{
                		fetchGames(item.getLabel(), item.getValue(), activity,null);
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
        // The loading dialog opens on the calling thread before the worker starts. Each outcome on
        // the worker then calls dismissDialogOnUiThread, showExpiryDialog or showErrorDialog.
        dialog.showLoadingDialog(activity);

        new Thread(new Runnable() {
            public void run() {
                try {
                    PaymentState state = PaymentState.getInstance();
                    // Five fields are sent: the session values from PaymentState and the chosen
                    // product code. There is no customer id or reference id, unlike the prepaid
                    // token request.
                    JsonBuilder builder = new JsonBuilder();
                    builder.append(activity.getString(R.string.SESSIONID), state.getCustomerId());
                    builder.append(activity.getString(R.string.MERCHANTID), state.getAmount());
                    builder.append(activity.getString(R.string.ACCOUNTID), state.getProductCode());
                    builder.append(activity.getString(R.string.PRODUCTID), productCode);
                    builder.append(activity.getString(R.string.COUNTERID), AppUtils.padLeft(state.getAccountNumber(), '0', 8));

                    // Endpoint 24 is called with the DEFAULT resource string as the third
                    // argument, not the product code.
                    String result = ApiClient.sendRequest(ApiUrls.getUrl(24), builder.toString(), activity.getString(R.string.DEFAULT));

                    JSONObject jsonObject = new JSONObject(result);
                    // A missing RC key throws JSONException into the catch block.
                    String responseCode = jsonObject.get(activity.getString(R.string.RC)).toString();

                    if (responseCode.equals(activity.getString(R.string.SUCCESS))) {
                        /*parse game array from data response*/
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getJSONObject, getJSONArray and getString throw if data, games or
                        // inputname is absent, so a success response without them is reported as a
                        // failed request.
                        JSONArray games = data.getJSONArray("games");
                        String inputName = data.getString("inputname");

                        /*clear games and then add new one into it*/
                        MenuCache.getVoucherNominalItems().clear();
                        // This fills the voucher list. The TV adapter fills the TV package one, so
                        // the two fetches do not overwrite each other.
                        for (int x = 0; x < games.length(); x++) {
                            // Each entry is parsed again from its string form. Every item gets the
                            // same note, the response's inputname, and a missing denom, harga or
                            // code key throws.
                            JSONObject object = new JSONObject(games.get(x).toString());
                            VehicleInfo vehicleInfo = new VehicleInfo();

                            vehicleInfo.setDenom(object.get("denom").toString());
                            vehicleInfo.setPrice(object.get("harga").toString());
                            vehicleInfo.setCode(object.get("code").toString());
                            vehicleInfo.setNote(inputName);

                            MenuCache.getVoucherNominalItems().add(vehicleInfo);
                        }

                        // The loading dialog closes only after the list is complete, so
                        // InquiryVGames can read the filled list from MenuCache.
                        dialog.dismissDialogOnUiThread();

                        Intent intent = new Intent(activity.getBaseContext(), InquiryVGames.class);
                        // The id is picked by code shape. A 2-character code gives 6XXXX1. A 3- or
                        // 4-character code starting with 77, such as 771 or 7712, gives Streaming.
                        // Anything else, such as 560, gives E-Money. The tapped label is always
                        // the variant.
                        if (productCode.length() == 2) {
                            String productID = "6XXXX1";
                            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct(productID, variant));
                        } else if (productCode.length() == 3 && productCode.substring(0, 2).equals("77")) {
                            String productID = "Streaming";
                            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct(productID, variant));
                        } else if (productCode.length() == 4 && productCode.substring(0, 2).equals("77")) {
                            String productID = "Streaming";
                            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct(productID, variant));
                        } else {
                            String productID = "E-Money";
                            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct(productID, variant));
                        }

                        // The cast picks the Serializable overload of putExtra, so the favorite
                        // extra is present but holds null.
                        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), (Serializable) null);
                        activity.startActivity(intent);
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

    private class GamesHolder {
        ImageView image;
        TextView label;
    }
}
