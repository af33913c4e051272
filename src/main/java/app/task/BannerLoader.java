/*
 * Fetches banner links on a worker thread and stores them in MenuCache.bannerUrls by numeric id.
 * It posts the session's customer id, amount, product code, app version and padded account number
 * to endpoint 14. It then reads the "banner" array of the reply. It shows no UI and reports
 * nothing to the caller.
 */
package app.task;

import android.app.Activity;
import android.util.Log;

import com.dji.koinpay.R;

import app.network.ApiClient;
import app.network.ApiUrls;
import app.common.AppUtils;
import app.common.AppVersion;
import app.common.JsonBuilder;
import app.common.MenuCache;
import app.common.PaymentState;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerLoader {

    public static void loadBanners(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PaymentState session = PaymentState.getInstance();
                    JsonBuilder gs= new JsonBuilder();
                    gs.append2(activity.getString(R.string.SESSIONID), session.getCustomerId());
                    gs.append2(activity.getString(R.string.MERCHANTID), session.getAmount());
                    gs.append2(activity.getString(R.string.ACCOUNTID), session.getProductCode());
                    gs.append2(activity.getString(R.string.VERSIONAPPS), AppVersion.getVersionName());
                    // The counter id is the account number passed through padLeft with '0' and
                    // width 8.
                    gs.append2(activity.getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));
                    String req= gs.toString();
                    String jsonData = ApiClient.post(ApiUrls.getEndpoint(14), req, activity.getString(R.string.DEFAULT));
                    JSONObject Jobject = new JSONObject(jsonData);
                    JSONArray Jarray = Jobject.getJSONArray("banner");
                    for (int i = 0; i < Jarray.length(); i++) {
                        JSONObject object = new JSONObject(Jarray.get(i).toString());
                        // The map is not cleared first. Ids from an earlier call stay unless the
                        // same id is put again.
                        MenuCache.bannerUrls.put(object.getInt("id"), object.getString("url"));
                    }

                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    ApiClient.logException(e);
                    e.printStackTrace();

                }
            }
        }).start();
    }
}
