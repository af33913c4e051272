/*
 * Fetches the game prefixes from endpoint 37 on a worker thread, with a loading dialog shown
 * meanwhile. On a success RC it rebuilds MenuCache.gamePrefixes, maps each prefix to its name and
 * logo, and opens the games screen. Otherwise it shows the server's description.
 */
package app.task;

import android.app.Activity;
import android.util.Log;

import com.dji.koinpay.R;

import app.network.ApiClient;
import app.network.ApiUrls;
import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.common.MenuCache;
import app.common.Navigator;
import app.common.ProviderLogos;
import app.common.PaymentState;

import payment.bill.model.Credentials;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrefixLoader {

    public static void loadPrefixes(final Activity activity, final Credentials credentials) {
        final DialogHelper dialogHelper=new DialogHelper();
        dialogHelper.showLoadingDialog(activity);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PaymentState session = PaymentState.getInstance();
                    JsonBuilder gs= new JsonBuilder();
                    gs.append2(activity.getString(R.string.SESSIONID), session.getCustomerId());
                    gs.append2(activity.getString(R.string.MERCHANTID), session.getAmount());
                    gs.append2(activity.getString(R.string.ACCOUNTID), session.getProductCode());
                    gs.append2(activity.getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));
                    String req= gs.toString();
                    String jsonData = ApiClient.post(ApiUrls.getEndpoint(37), req, activity.getString(R.string.DEFAULT));
                    JSONObject Jobject = new JSONObject(jsonData);
                    if(Jobject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))){
                        JSONArray Jarray = Jobject.getJSONArray("data");
                        // A fresh map replaces the old one on each successful reply, so prefixes
                        // from an earlier load do not survive. An empty array leaves it empty and
                        // still opens the games screen.
                        MenuCache.gamePrefixes = new HashMap<>();
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object = new JSONObject(Jarray.get(i).toString());
                            // Each value is an Object[] with the name at index 0 and the logo
                            // resource at index 1, so readers must cast by position. A prefix
                            // repeated in the array keeps its last entry. The map key is the raw
                            // prefix, but the logo key uses the uppercased prefix padded to width
                            // 5 after "6". So "ab" and "AB" are separate keys with the same logo.
                            MenuCache.gamePrefixes.put(
                                    object.getString("prefix"),
                                    new Object[]{
                                            object.getString("name"),
                                            ProviderLogos.getLogoResource("6" + AppUtils.padLeft(object.getString("prefix").toUpperCase(), '0', 5))
                                    });
                        }
                        dialogHelper.dismissDialogOnUiThread();
                        Navigator.openGames(activity, credentials);
                    }else{
                        // Only the success branch dismisses the loading dialog itself.
                        dialogHelper.showExpiryDialog(activity, Jobject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    ApiClient.logException(e);
                    e.printStackTrace();
                    // A failure before navigation closes the dialog and leaves the user on the
                    // current screen.
                    dialogHelper.dismissDialogOnUiThread();
                }
            }
        }).start();
    }
}
