package com.dji.koinpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dji.koinpay.administration.perubahan_data.GantiAlamat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: starts activities as Android would, follows the screens they open and reads what shows. */
public final class AppHost {

    private AppHost() {
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        Backend.start();
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** Logs the demo account in through the Login screen and returns the screen that login opens (Home). */
    public static Activity login() {
        open(com.dji.koinpay.splash.Splash.class); // the launcher fills the product table that every menu tile reads
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // its routing (to Welcome) is not followed here
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        com.dji.koinpay.auth.Login login = open(com.dji.koinpay.auth.Login.class);
        login.phoneInput.setText(Backend.DEMO_PHONE);
        login.passwordInput.setText(Backend.DEMO_PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        return next();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next screen that the app starts and opens it. */
    public static Activity next() {
        final Intent[] started = new Intent[1];
        // Implicit intents (permission requests, dialers, shares) are not screens of the app: pass over them.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(screen, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types a village keyword into GantiAlamat's search, lets the typing pause pass, and returns the one row found. */
    public static View searchVillage(GantiAlamat address, String keyword) throws InterruptedException {
        ((TextView) address.findViewById(R.id.txtInputAlamat)).setText(keyword);
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitUntil(() -> address.addressListView.getCount() == 1);
        return address.addressAdapter.getView(0, null, address.addressListView);
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The first view showing this text, or its nearest clickable ancestor. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.isClickable() ? v : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String screen(Activity activity) {
        String shown = activity.getClass().getSimpleName() + "\n" + texts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? shown + "[dialog]\n" + texts(dialog.getWindow().getDecorView()) : shown;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
