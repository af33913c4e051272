package app.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dji.koinpay.administration.deposit.MetodePembayaran;

import cn.pedant.SweetAlert.SweetAlertDialog;

import app.common.AppUtils;
import app.payment.actions.PaymentActions;

import java.net.URLConnection;

public class PaymentWebClient extends WebViewClient {

    public Activity activity;
    public SweetAlertDialog progressDialog;

    /**
     * The dialog is shown at once and cannot be cancelled, so only onPageFinished closes it.
     */
    public PaymentWebClient(Activity activity) {
        this.activity = activity;
        progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("Mohon Tunggu");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        if (url.contains("kawancicil")) {
            if (url.contains("payment/callback?exitCode")) {
                activity.finish();
            } else if (url.contains("payment/callback?loanNumber=")) {
                // 11 is the length of "loanNumber=", so the substring starts at the value. For
                // "?loanNumber=L1&x=2" this cuts "L1&x=2", and the '&' check trims it to "L1".
                int i = url.indexOf("loanNumber=");
                String loanNumber = url.substring(i + 11);
                if (loanNumber.contains("&")) {
                    loanNumber = loanNumber.substring(0, loanNumber.indexOf("&"));
                }
                // The amount is read from the static lastDepositAmount at the moment the callback
                // arrives.
                PaymentActions.submitPayLater(activity, loanNumber, "KAWAN_CICIL", MetodePembayaran.lastDepositAmount);
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (url.contains("close-web-view-app")) {
            activity.finish();
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressDialog.dismiss();
        if (url.contains("intent://")) {
            activity.finish();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The default handler cancels the load when the certificate check fails.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Uri uri = request.getUrl();

            // Serve requests to the "assets" host from the app's bundled assets
            if ("assets".equals(uri.getHost())) {
                try {
                    // The asset path is the URL string after a fixed 15-character prefix. Any
                    // failure to open it is logged and falls through to return null, which lets
                    // the WebView load the request itself.
                    return new WebResourceResponse(
                            URLConnection.guessContentTypeFromName(uri.getPath()),
                            "utf-8", activity.getAssets().open(uri.toString().substring(15)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else return null;
        } else {
            return super.shouldInterceptRequest(view, request);
        }

        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("intent://")){

            // An intent URL is split at '#' and then at ';' into key=value parts. The decoded
            // fallback URL becomes the intent's data, and a package entry pins the intent to
            // com.android.vending.
            String[] urlParts = AppUtils.splitString(url, '#');
            String[] splits = AppUtils.splitString(urlParts[1], ';');
            Intent intent = new Intent(Intent.ACTION_VIEW);

            for (int i = 0; i < splits.length; i++) {
                String[] temp = AppUtils.splitString(splits[i],'=');
                if (temp[0].equalsIgnoreCase("S.browser_fallback_url")) {
                    intent.setData(Uri.parse(Uri.decode(temp[1])));
                } else if (temp[0].equalsIgnoreCase("package")) {
                    intent.setPackage("com.android.vending");
                }
            }
            activity.startActivity(intent);
        } else if (url.contains("/rpt_sa/index.php/dashboard")) {
            url = AppUtils.replaceAll(url, "/rpt_sa/index.php/dashboard", "/rpt_sa/index.php/reg/kios");
        }
        // Every URL is still loaded here, including the intent one and the rewritten dashboard
        // path. Returning true stops the WebView from loading it a second time.
        view.loadUrl(url);
        return true;
    }
}
