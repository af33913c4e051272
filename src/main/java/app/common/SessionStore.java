/*
 * Keeps the logged-in session in the "session" preferences. save copies each named PaymentState
 * field by reflection, plus three flags and today's date; reloadData copies them back and refills
 * the nominal list; clearLoginData removes them. The single-key setters write straight to storage
 * without touching PaymentState, so their values reach the app state only at the next reloadData.
 * The instance is created lazily from the application context recorded by getInstance(Context);
 * until that has been called once, getInstance() returns null.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The persisted login: a copy of PaymentState plus a few flags, kept in SharedPreferences. The
 * login date (dd/MM/yyyy) lets NfcActivity restore a login made the same day.
 */
public class SessionStore {

    /** PaymentState fields that are saved and restored. */
    private static final String[] FIELDS = {"customerId", "productCode", "accountNumber", "amount",
            "transactionId", "referenceNumber", "customerName", "billerName", "period", "productName",
            "statusCode", "adminFee", "description", "invoiceNumber", "totalAmount", "phoneNumber",
            "dueDate", "totalCount", "serialNumber", "email", "merchantId"};

    /**
     * The application context, so the store does not hold an activity.
     */
    private static Context appContext;
    private static SessionStore instance;

    private final SharedPreferences prefs;

    private SessionStore(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static synchronized SessionStore getInstance(Context context) {
        // Each call replaces the recorded context but keeps an existing instance; a new context
        // only takes effect after resetInstance.
        appContext = context.getApplicationContext();
        return getInstance();
    }

    public static synchronized SessionStore getInstance() {
        if (instance == null && appContext != null) {
            instance = new SessionStore(appContext);
        }
        return instance;
    }

    public static SessionStore getStore() {
        return getInstance();
    }

    /**
     * Forgets the in-memory instance; the stored values stay.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * Stores the whole session with today as the login date.
     */
    public void save() {
        PaymentState state = PaymentState.getInstance();
        SharedPreferences.Editor editor = prefs.edit();
        try {
            for (String field : FIELDS) {
                // Each name must be a public String field of PaymentState; a missing field ends in
                // IllegalStateException and the edit is never applied.
                editor.putString(field, (String) PaymentState.class.getField(field).get(state));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // apply writes in the background; the login date is day/month/year text, so it compares
        // only with a date formatted the same way.
        editor.putBoolean("loggedIn", state.isLoggedIn())
                .putBoolean("refundable", state.isRefundable())
                .putBoolean("cached", state.isCached())
                .putString("loginDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date()))
                .apply();
    }

    /**
     * Puts the stored session back into PaymentState and refills the nominal list.
     */
    public void reloadData() {
        PaymentState state = PaymentState.getInstance();
        try {
            for (String field : FIELDS) {
                // A key that was never stored falls back to the field's current value, so fields
                // that were not saved keep their values.
                PaymentState.class.getField(field).set(state,
                        prefs.getString(field, (String) PaymentState.class.getField(field).get(state)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        state.setLoggedIn(prefs.getBoolean("loggedIn", false));
        state.setRefundable(prefs.getBoolean("refundable", false));
        state.setCached(prefs.getBoolean("cached", false));
        // With no stored mode, the nominal list is filled for mode 0.
        MenuCache.fillNominalItems(prefs.getInt("prepaid", 0));
    }

    public String getLoginDate() {
        return prefs.getString("loginDate", "");
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    /**
     * Removes the stored session. Referrer, first-run and welcome flags stay.
     */
    public void clearLoginData() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String field : FIELDS) {
            editor.remove(field);
        }
        // firstRun, welcome and referrer are left in place.
        editor.remove("loggedIn").remove("refundable").remove("cached").remove("prepaid")
                .remove("loginDate").apply();
    }

    public void saveBalance(String balance) {
        // The balance is kept under the statusCode key, which is the field Home shows as the
        // balance after reloadData.
        prefs.edit().putString("statusCode", balance).apply();
    }

    public void savePoints(String points) {
        prefs.edit().putString("totalCount", points).apply();
    }

    public void saveQrisBalance(String balance) {
        prefs.edit().putString("adminFee", balance).apply();
    }

    public void saveEmail(String email) {
        // The email goes under the customerName key and reloads into that field.
        prefs.edit().putString("customerName", email).apply();
    }

    public void saveProfile(String name, String ktp) {
        // Home shows productName as the user's name.
        prefs.edit().putString("productName", name).putString("invoiceNumber", ktp).apply();
    }

    public void setRefundable(boolean refundable) {
        prefs.edit().putBoolean("refundable", refundable).apply();
    }

    public void setCached(boolean cached) {
        prefs.edit().putBoolean("cached", cached).apply();
    }

    public void setPrepaidMode(int prepaid) {
        prefs.edit().putInt("prepaid", prepaid).apply();
    }

    public boolean isFirstRun() {
        return prefs.getBoolean("firstRun", true);
    }

    public void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean("firstRun", firstRun).apply();
    }

    /** True until the welcome slides have been left once. */
    public boolean isSessionValid() {
        // Stored under the "welcome" key; true when the key was never written.
        return prefs.getBoolean("welcome", true);
    }

    public void setSessionActive(boolean active) {
        prefs.edit().putBoolean("welcome", active).apply();
    }

    public void saveReferrer(String referrer) {
        prefs.edit().putString("referrer", referrer).apply();
    }

    public String getReferrer() {
        return prefs.getString("referrer", "");
    }
}
