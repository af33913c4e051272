/*
 * Static helpers that each build an explicit Intent for one app screen, attach extras whose keys
 * come from string resources, and start it from the caller's activity. Many bill-payment entries
 * first load a static MenuCache list through fillMenuItems or fillMenuItemsUnsorted, always before
 * startActivity is called. Several entries check PaymentState.getInstance().isLoggedIn() and fall
 * back to openLogin. Where a cached list is still missing, DataLoader or PrefixLoader is called
 * instead of opening the screen. One method builds a signed device string on a background thread
 * and puts it into a web view URL.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.DaftarMemberActivity;
import com.dji.koinpay.administration.Kontak;
import com.dji.koinpay.administration.Profile;
import com.dji.koinpay.administration.Registration;
import com.dji.koinpay.administration.deposit.InfoDeposit;
import com.dji.koinpay.administration.deposit.InfoDepositSAS;
import com.dji.koinpay.administration.favorite.Favorite;
import com.dji.koinpay.administration.nfc.EmoneyMandiri;
import com.dji.koinpay.administration.perubahan_data.GantiAlamat;
import com.dji.koinpay.administration.perubahan_data.LupaPassword;
import com.dji.koinpay.administration.reporting.Reporting;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.beranda.Home;
import com.dji.koinpay.helper.component.Webview;
import com.dji.koinpay.helper.component.WebviewInternal;
import com.dji.koinpay.splash.Splash;
import com.dji.koinpay.transaction.InquiryDropdown;
import com.dji.koinpay.transaction.InquiryPaketData;
import com.dji.koinpay.transaction.InquiryPilihGames;
import com.dji.koinpay.transaction.InquiryPilihPLN;
import com.dji.koinpay.transaction.InquiryPilihTV;
import com.dji.koinpay.transaction.InquiryPrepaid;
import com.dji.koinpay.transaction.InquiryPulsa;
import com.dji.koinpay.transaction.InquiryTagihan;
import com.dji.koinpay.transaction.InquiryTransferBank;
import com.dji.koinpay.transaction.PaymentAsuransi;

import app.network.ApiUrls;
import app.payment.actions.PaymentActions;
import payment.bill.model.BillProduct;
import payment.bill.model.Credentials;
import payment.bill.model.LoanCustomer;
import app.task.DataLoader;
import app.task.PrefixLoader;

import java.util.ArrayList;

/**
 * Holds no state of its own; every method is static and uses only its arguments, PaymentState,
 * MenuCache and AppVersion.
 */
public class Navigator {

    /**
     * Sends the URL, request body and HTTP method to WebviewInternal under the PRODUK_PARAM,
     * BODY_PARAM and METHOD keys, with an empty header. All three values are logged at verbose
     * level first.
     */
    public static void openInternalWebview(Activity activity, String method, String prod, String data) {
        Intent i;
        i = new Intent(activity.getBaseContext(), WebviewInternal.class);
        Log.v("url url", prod);
        Log.v("url data", data);
        Log.v("url method", method);
        i.putExtra(activity.getString(R.string.PRODUK_PARAM), prod);
        i.putExtra(activity.getString(R.string.BODY_PARAM), data);
        i.putExtra(activity.getString(R.string.METHOD), method);
        i.putExtra(activity.getString(R.string.HEADER_INFO), "");

        activity.startActivity(i);
    }

    /**
     * Opens the reporting screen only for a logged-in session; otherwise it goes to the login
     * screen and leaves the caller open.
     */
    public static void openReporting(Activity activity) {
        if (PaymentState.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity.getBaseContext(), Reporting.class);
            activity.startActivity(intent);
        } else {
            openLogin(activity);
        }
    }

    /**
     * Loads the streaming provider list into MenuCache, then opens the same games-selection screen
     * that openGames and openEmoney use, labelled by a "Streaming" BillProduct.
     */
    public static void openStreamingGames(Activity activity, Credentials cred) {
        final Intent intent = new Intent(activity.getBaseContext(), InquiryPilihGames.class);
        MenuCache.fillMenuItems(MenuCache.streamingProviders);

        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("Streaming", "Streaming"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * Opens Webview on a fixed terms page, with the HDR_SYARAT header string as its title.
     */
    public static void openTermsAndConditions(Activity activity) {
        final Intent intent = new Intent(activity.getBaseContext(), Webview.class);
        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), "https://payments.example/syarat-dan-ketentuan/");
        intent.putExtra(activity.getString(R.string.HEADER_INFO), activity.getString(R.string.HDR_SYARAT));
        activity.startActivity(intent);
    }

    /**
     * Does its work on a new Thread, so it returns before the web view is started. The action
     * string decides both the URL suffix and whether the caller is finished.
     */
    public static void openSignedHomeWebview(Activity activity, PaymentState paymentState, String action) {
        final Activity _activity = activity;
        final PaymentState session = paymentState;
        final String paymentAction = action;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the WLAN MAC address, the local IP and today's date as yyyyMMdd. These
                // feed the signature below.
                Intent intent = new Intent(_activity, Webview.class);
                String macAddress = AppUtils.getWlanMacAddress();
                String hostAddress = AppUtils.getLocalIpAddress(true);
                String today = AppUtils.currentTimestamp("yyyyMMdd");
                String merchantId = session.getAmount();

                // The digest covers the value from getAmount, the day stamp and a fixed suffix.
                // The same input therefore gives the same hash all day and a new one the next day.
                String msg = merchantId + today + "JL-EXAMPLE-NO-1";
                String md5 = AppUtils.md5(msg);

                // The four parts are joined with "<->". For example, values A, M, H and D give
                // "A<->M<->H<->D".
                String signedDevice = merchantId + "<->" +
                        macAddress + "<->" +
                        hostAddress + "<->" +
                        md5;

                // only the "home" action sends the signed device string
                if (paymentAction.equals("home"))
                    merchantId = signedDevice;

                intent.putExtra(_activity.getString(R.string.HEADER_INFO), _activity.getString(R.string.SYARAT_KETENTUAN));
                // With action "home" the URL ends in the whole signed string. Any other action
                // appends only the raw value from getAmount.
                intent.putExtra(_activity.getString(R.string.PRODUK_PARAM), ApiUrls.urlFor(39) + "/" + merchantId);
                intent.putExtra(_activity.getString(R.string.EXTRA_PARAM), paymentAction);

                _activity.startActivity(intent);
                // Only the "home" action finishes the caller after the web view starts, so Back
                // from that page does not return to it.
                if (paymentAction.equals("home"))
                    _activity.finish();
            }
        });

        thread.start();
    }

    /**
     * Loads the TV provider list, then opens the TV selection screen with a "TV Berbayar"
     * BillProduct and the credentials as the favourite extra.
     */
    public static void openPayTv(Activity activity, Credentials cred) {
        final Intent intent = new Intent(activity.getBaseContext(), InquiryPilihTV.class);
        MenuCache.fillMenuItems(MenuCache.tvProviders);

        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("TV Berbayar", "TV Berbayar"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * Loads the telco provider list and opens the generic InquiryTagihan screen with a
     * one-argument "Telco" BillProduct.
     */
    public static void openTelco(Activity activity, Credentials cred) {
        final Intent intent = new Intent(activity.getBaseContext(), InquiryTagihan.class);
        MenuCache.fillMenuItems(MenuCache.telcoProviders);

        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("Telco"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * Uses the cached bank list if there is one; a null or empty list is handed to
     * DataLoader.fetchBanks, and no screen is started here.
     */
    public static void openBankTransfer(Activity activity, Credentials cred) {
        if (MenuCache.banks == null || MenuCache.banks.isEmpty())
            DataLoader.fetchBanks(activity, cred);
        else {
            // Loads the banks through the unsorted fill, not fillMenuItems, before opening the
            // transfer screen.
            MenuCache.fillMenuItemsUnsorted(MenuCache.banks);

            final Intent intent = new Intent(activity.getBaseContext(), InquiryTransferBank.class);
            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("Transfer Bank"));
            intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike the bank, PBB and PDAM entries, only a null prefix cache triggers PrefixLoader. An
     * empty but non-null list goes straight to the screen with no menu items.
     */
    public static void openGames(Activity activity, Credentials cred) {
        if (MenuCache.gamePrefixes == null)
            PrefixLoader.loadPrefixes(activity, cred);
        else {
            MenuCache.fillMenuItems(MenuCache.gamePrefixes);

            final Intent intent = new Intent(activity.getBaseContext(), InquiryPilihGames.class);
            // The games screen gets a BillProduct built from a code and the label "Games".
            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("6XXXX1", "Games"));
            intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
            activity.startActivity(intent);
        }
    }

    /**
     * Works like openInternalWebview but targets Webview, logs nothing and sets the header to "."
     * rather than an empty string.
     */
    public static void openWebviewWithBody(Activity activity, String method, String prod, String data) {
        final Intent intent = new Intent(activity.getBaseContext(), Webview.class);
        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), prod);
        intent.putExtra(activity.getString(R.string.BODY_PARAM), data);
        intent.putExtra(activity.getString(R.string.METHOD), method);
        intent.putExtra(activity.getString(R.string.HEADER_INFO), ".");
        activity.startActivity(intent);
    }

    public static void openForgotPassword(Activity activity) {
        final Intent intent = new Intent(activity.getBaseContext(), LupaPassword.class);
        activity.startActivity(intent);
    }

    public static void openRegistration(Activity activity) {
        final Intent intent = new Intent(activity.getBaseContext(), Registration.class);
        activity.startActivity(intent);
    }

    /**
     * Starts the Profile screen with no extras.
     */
    public static void openProfile(Activity fragmentActivity, byte[] bytes) {
        final Intent intent = new Intent(fragmentActivity.getBaseContext(), Profile.class);
        fragmentActivity.startActivity(intent);
    }

    /**
     * Loads the shared product cache and opens the dropdown inquiry screen for product code
     * "900001".
     */
    public static void openDropdownInquiry(Activity activity, Credentials cred) {
        Intent intent = new Intent(activity.getBaseContext(), InquiryDropdown.class);
        MenuCache.fillMenuItems(MenuCache.productsCache);

        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("900001"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * The caller chooses the product: menuId becomes the BillProduct code for InquiryTagihan, and
     * the whole product cache is loaded first. openPlnNonTaglisInquiry and openPlnPostpaidInquiry
     * follow the same pattern with fixed codes.
     */
    public static void openBillInquiry(Activity activity, Credentials cred, String menuId) {
        MenuCache.fillMenuItems(MenuCache.productsCache);
        Intent intent = new Intent(activity, InquiryTagihan.class);
        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct(menuId));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * Logged-in callers get the card screen; callers that are not logged in get the paid flag set,
     * the login screen, and the caller finished.
     */
    public static void openEmoneyMandiri(Activity fragmentActivity, ArrayList<String> cardData) {
        if (PaymentState.getInstance().isLoggedIn()) {
            Intent emoney = new Intent(fragmentActivity.getBaseContext(), EmoneyMandiri.class);
            // The card fields are read by fixed position, indices 0 through 11, each into a named
            // extra. A null or empty list skips this step and opens the screen without card
            // extras.
            if (cardData != null && cardData.size() > 0) {
                emoney.putExtra("productID", cardData.get(0));
                emoney.putExtra("cardNo", cardData.get(1));
                emoney.putExtra("cardAttribute", cardData.get(2));
                emoney.putExtra("cardUuid", cardData.get(3));
                emoney.putExtra("cardBalance", cardData.get(4));
                emoney.putExtra("updateCardKey", cardData.get(5));
                emoney.putExtra("sessionUpdateCard", cardData.get(6));
                emoney.putExtra("institutionReff", cardData.get(7));
                emoney.putExtra("sourceOfAccount", cardData.get(8));
                emoney.putExtra("merchantData", cardData.get(9));
                emoney.putExtra("pendingAmount", cardData.get(10));
                emoney.putExtra("appletType", cardData.get(11));
            }

            // The test is true only when the runtime class is exactly Splash. In that case the
            // card intent is replaced by Home in a fresh task, the paid flag is set, and the
            // splash is finished, so the card extras built above are not sent.
            if (fragmentActivity.getClass().asSubclass(fragmentActivity.getClass()).equals(Splash.class)) {
                PaymentState.getInstance().setPaid(true);
                emoney = new Intent(fragmentActivity.getBaseContext(), Home.class);
                emoney.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragmentActivity.finish();
            }

            // Starts whichever intent survived the Splash check: the card screen, or Home when
            // called from Splash.
            fragmentActivity.startActivity(emoney);
        } else {
            // The paid flag is set before login so that state is already in PaymentState when the
            // login screen starts.
            PaymentState.getInstance().setPaid(true);

            openLogin(fragmentActivity);
            fragmentActivity.finish();
        }
    }

    public static void openContacts(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(), Kontak.class);
        activity.startActivity(intent);
    }

    /**
     * Launched for a result with request code 202. The result comes back to the caller's
     * onActivityResult, which must match that code.
     */
    public static void openMemberRegistrationForResult(Activity activity) {
        Intent intent = new Intent(activity, DaftarMemberActivity.class);
        activity.startActivityForResult(intent, 202);
    }

    /**
     * For a logged-in user, the deposit screen class depends on the app's minor version: 6 selects
     * InfoDepositSAS and any other value selects InfoDeposit. Otherwise the user is sent to login.
     */
    public static void openDeposit(Activity fragmentActivity) {
        if (PaymentState.getInstance().isLoggedIn()) {
            Intent intent;
            if (AppVersion.getMinorVersion() == 6)
                intent = new Intent(fragmentActivity.getBaseContext(), InfoDepositSAS.class);
            else
                intent = new Intent(fragmentActivity.getBaseContext(), InfoDeposit.class);
            fragmentActivity.startActivity(intent);
        } else {
            openLogin(fragmentActivity);
        }
    }

    /**
     * Loads the e-wallet provider list and reuses the games-selection screen under an "E-Money"
     * BillProduct.
     */
    public static void openEmoney(Activity activity, Credentials cred) {
        final Intent intent = new Intent(activity.getBaseContext(), InquiryPilihGames.class);
        MenuCache.fillMenuItems(MenuCache.eWalletProviders);

        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("E-Money", "E-Money"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * Starts no screen itself; it passes a fixed product name and code with the loan customer to
     * PaymentActions.loadEmoneyMandiriProducts.
     */
    public static void openEmoneyMandiriPurchase(Activity activity, LoanCustomer loanCustomer) {
        PaymentActions.loadEmoneyMandiriProducts("E-Money Mandiri", "7530", activity, loanCustomer);
    }

    /**
     * The FAQ address and the header both come from string resources.
     */
    public static void openFaq(Activity activity) {
        final Intent intent = new Intent(activity.getBaseContext(), Webview.class);
        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), activity.getString(R.string.PARAM_FAQ));
        intent.putExtra(activity.getString(R.string.HEADER_INFO), activity.getString(R.string.HDR_FAQ));
        activity.startActivity(intent);
    }

    /**
     * Opens favourites when logged in; otherwise it opens login.
     */
    public static void openFavorites(Activity activity) {
        if (PaymentState.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity.getBaseContext(), Favorite.class);
            activity.startActivity(intent);
        } else {
            openLogin(activity);
        }
    }

    /**
     * Loads the finance providers with the unsorted fill, then opens the TV selection screen
     * relabelled "Multifinance".
     */
    public static void openMultifinance(Activity activity, Credentials cred) {
        final Intent intent = new Intent(activity.getBaseContext(), InquiryPilihTV.class);
        MenuCache.fillMenuItemsUnsorted(MenuCache.financeProviders);

        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("Multifinance", "Multifinance"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * The header depends on the URL text: longer than four characters and starting with "http"
     * gives "Informasi", and everything else gives the empty string resource.
     */
    public static void openUrl(Activity activity, String url) {
        final Intent intent = new Intent(activity.getBaseContext(), Webview.class);
        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), url);
        if (url.length() > 4) {
            if (url.substring(0, 4).equals("http"))
                intent.putExtra(activity.getString(R.string.HEADER_INFO), "Informasi");
            else
                intent.putExtra(activity.getString(R.string.HEADER_INFO), activity.getString(R.string.empty));
        } else {
            intent.putExtra(activity.getString(R.string.HEADER_INFO), activity.getString(R.string.empty));
        }
        activity.startActivity(intent);
    }

    /**
     * Finishes the caller right after the change-address screen starts, so Back skips the caller.
     */
    public static void openChangeAddress(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(), GantiAlamat.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Loads the electricity products and passes only the credentials; no PRODUK_PARAM extra is set
     * for this screen.
     */
    public static void openPlnInquiry(Activity activity, Credentials cred) {
        Intent intent = new Intent(activity.getBaseContext(), InquiryPilihPLN.class);
        MenuCache.fillMenuItems(MenuCache.electricityProducts);
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * Shared fallback for the login-gated entries. It does not finish the caller.
     */
    public static void openLogin(Activity activity) {
        final Intent intent = new Intent(activity.getBaseContext(), Login.class);
        activity.startActivity(intent);
    }

    /**
     * Uses cached PBB regions with the unsorted fill if present. A null or empty cache goes to
     * DataLoader.fetchPbbRegions, and no screen is started.
     */
    public static void openPbbInquiry(Activity activity, Credentials cred) {
        if (MenuCache.pbbRegions == null || MenuCache.pbbRegions.isEmpty())
            DataLoader.fetchPbbRegions(activity, cred);
        else {
            MenuCache.fillMenuItemsUnsorted(MenuCache.pbbRegions);

            final Intent intent = new Intent(activity.getBaseContext(), InquiryTagihan.class);
            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("PBB"));
            intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
            activity.startActivity(intent);
        }
    }

    /**
     * Same cache-or-fetch rule as openPbbInquiry, applied to the PDAM company list with a "P D A
     * M" product label.
     */
    public static void openPdamInquiry(Activity activity, Credentials cred) {
        if (MenuCache.pdamCompanies == null || MenuCache.pdamCompanies.isEmpty())
            DataLoader.fetchPdamCompanies(activity, cred);
        else {
            MenuCache.fillMenuItemsUnsorted(MenuCache.pdamCompanies);

            final Intent intent = new Intent(activity.getBaseContext(), InquiryTagihan.class);
            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("P D A M"));
            intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
            activity.startActivity(intent);
        }
    }

    /**
     * Loads the whole product cache and opens InquiryTagihan for the fixed code "100311".
     */
    public static void openPlnNonTaglisInquiry(Activity activity, Credentials cred) {
        MenuCache.fillMenuItems(MenuCache.productsCache);
        Intent intent = new Intent(activity, InquiryTagihan.class);
        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("100311"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * Same as openPlnNonTaglisInquiry but for the fixed code "100301".
     */
    public static void openPlnPostpaidInquiry(Activity activity, Credentials cred) {
        MenuCache.fillMenuItems(MenuCache.productsCache);
        Intent intent = new Intent(activity, InquiryTagihan.class);
        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("100301"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * Gated on login; a logged-in user gets InquiryPrepaid with a "Listrik PLN" product and the
     * credentials.
     */
    public static void openPrepaidPln(Activity activity, Credentials cred){
        if (PaymentState.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, InquiryPrepaid.class);
            intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("Listrik PLN"));
            intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
            activity.startActivity(intent);
        }
        else{
            openLogin(activity);
        }
    }

    /**
     * Opens the data-package screen without loading MenuCache first.
     */
    public static void openDataPackage(Activity activity, Credentials cred){
        final Intent intent = new Intent(activity.getBaseContext(), InquiryPaketData.class);
        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("Paket Data"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }

    /**
     * The product code goes under the literal key "PRODUCT_CODE" rather than a string-resource key
     * like the other screens.
     */
    public static void openInsurancePayment(Activity activity, String productCode) {
        final Intent intent = new Intent(activity.getBaseContext(), PaymentAsuransi.class);
        intent.putExtra("PRODUCT_CODE", productCode);
        activity.startActivity(intent);
    }

    /**
     * Opens the phone-credit screen with a "Pulsa Prabayar" product and the credentials, without
     * loading MenuCache or checking login.
     */
    public static void openPhoneCredit(Activity activity, Credentials cred){
        final Intent intent = new Intent(activity.getBaseContext(), InquiryPulsa.class);
        intent.putExtra(activity.getString(R.string.PRODUK_PARAM), new BillProduct("Pulsa Prabayar"));
        intent.putExtra(activity.getString(R.string.FAVORITE_PARAM), cred);
        activity.startActivity(intent);
    }
}
