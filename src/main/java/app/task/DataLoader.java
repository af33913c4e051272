/*
 * Loads a lookup list from the server and then opens the screen that needs it. The lists are banks
 * (endpoint 57), PBB regions (endpoint 60) and PDAM companies (endpoint 2). Each method shows a
 * loading dialog and then works on a new thread. That thread posts the session fields and compares
 * the reply's RC with the SUCCESS string. On success it flattens the "data" array into "id|name"
 * pairs joined by '#'. It hands that text to a MenuCache loader, dismisses the dialog and
 * navigates. Otherwise it shows the server's description in the expiry dialog.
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
import app.common.PaymentState;

import payment.bill.model.Credentials;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataLoader {

    /**
     * The dialog is shown on the calling thread before the worker starts. The worker dismisses it
     * on success and on any exception. On a non-success RC it only calls showExpiryDialog.
     */
    public static void fetchBanks(final Activity activity, final Credentials credentials) {
        final DialogHelper dialogHelper=new DialogHelper();
        dialogHelper.showLoadingDialog(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PaymentState session = PaymentState.getInstance();
                    // Membuat Json Obj
                    JsonBuilder gs= new JsonBuilder();
                    gs.append2(activity.getString(R.string.SESSIONID), session.getCustomerId());
                    gs.append2(activity.getString(R.string.MERCHANTID), session.getAmount());
                    gs.append2(activity.getString(R.string.ACCOUNTID), session.getProductCode());
                    // The counter id is the account number passed through padLeft with '0' and
                    // width 8.
                    gs.append2(activity.getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8));
                    String req= gs.toString();
                    String jsonData = ApiClient.post(ApiUrls.getEndpoint(57), req, activity.getString(R.string.DEFAULT));
                    JSONObject Jobject = new JSONObject(jsonData);
                    // Both sides are compared as strings, so the RC matches whether the JSON holds
                    // it as a number or as text.
                    if(Jobject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))){
                        JSONArray Jarray = Jobject.getJSONArray("data");
                        StringBuilder sb = new StringBuilder();
                        String code,name;
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object = new JSONObject(Jarray.get(i).toString());
                            code = object.get("id").toString();
                            name = object.get("name").toString();
                            // Each element adds "id|name#". Two items {1,"A"} and {2,"B"} give
                            // "1|A#2|B#".
                            sb.append(code).append('|').append(name).append('#');
                        }
                        // This drops the trailing '#', so the example becomes "1|A#2|B". With an
                        // empty array the builder is empty and deleteCharAt(-1) throws. The catch
                        // then dismisses the dialog and no screen opens.
                        sb.deleteCharAt(sb.length() - 1);
                        MenuCache.loadBanks(sb.toString());
                        // The loading dialog is closed before the next screen is opened.
                        dialogHelper.dismissDialogOnUiThread();
                        Navigator.openBankTransfer(activity, credentials);
                    }
                    else{
                        // A reply without a success RC must still carry the DESCRIPTION key, or
                        // get throws and the catch handles it.
                        dialogHelper.showExpiryDialog(activity, Jobject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }

                } catch (Exception e) {
                    // Covers the network, JSON and string-index failures from the steps above. The
                    // user is left on the current screen with the dialog closed.
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    ApiClient.logException(e);
                    e.printStackTrace();
                    dialogHelper.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    /**
     * Same flow: endpoint 60 fills the PBB regions, then opens PBB inquiry.
     */
    public static void fetchPbbRegions(final Activity activity, final Credentials credentials) {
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
                    String jsonData = ApiClient.post(ApiUrls.getEndpoint(60), req, activity.getString(R.string.DEFAULT));
                    JSONObject Jobject = new JSONObject(jsonData);
                    if(Jobject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))){
                        JSONArray Jarray = Jobject.getJSONArray("data");
                        StringBuilder sb = new StringBuilder();
                        String code,name;
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object = new JSONObject(Jarray.get(i).toString());
                            code = object.get("id").toString();
                            name = object.get("name").toString();
                            sb.append(code).append('|').append(name).append('#');
                        }
                        // As with banks, an empty region list throws here and the PBB inquiry
                        // screen does not open.
                        sb.deleteCharAt(sb.length() - 1);
                        // Receives text in the same "id|name#id|name" form built above.
                        MenuCache.loadPbbRegions(sb.toString());
                        dialogHelper.dismissDialogOnUiThread();
                        Navigator.openPbbInquiry(activity, credentials);
                    }else{
                        dialogHelper.showExpiryDialog(activity, Jobject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }

                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    ApiClient.logException(e);
                    e.printStackTrace();
                    dialogHelper.dismissDialogOnUiThread();
                }
            }
        }).start();
    }

    /**
     * Same flow: endpoint 2 fills the PDAM companies, then opens PDAM inquiry.
     */
    public static void fetchPdamCompanies(final Activity activity, final Credentials credentials) {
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
                    String jsonData = ApiClient.post(ApiUrls.getEndpoint(2), req, activity.getString(R.string.DEFAULT));
                    JSONObject Jobject = new JSONObject(jsonData);
                    if(Jobject.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))){
                        JSONArray Jarray = Jobject.getJSONArray("data");
                        StringBuilder sb = new StringBuilder();
                        String code,name;
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object = new JSONObject(Jarray.get(i).toString());
                            code = object.get("id").toString();
                            name = object.get("name").toString();
                            sb.append(code).append('|').append(name).append('#');
                        }
                        // As with banks, an empty company list throws here and the PDAM inquiry
                        // screen does not open.
                        sb.deleteCharAt(sb.length() - 1);
                        // Receives text in the same "id|name#id|name" form built above.
                        MenuCache.loadPdamCompanies(sb.toString());
                        dialogHelper.dismissDialogOnUiThread();
                        Navigator.openPdamInquiry(activity, credentials);
                    }else{
                        dialogHelper.showExpiryDialog(activity, Jobject.get(activity.getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    ApiClient.logException(e);
                    e.printStackTrace();
                    dialogHelper.dismissDialogOnUiThread();

                }
            }
        }).start();
    }


}
