import android.app.Activity;
import android.content.Intent;

import com.dji.koinpay.AppHost;
import com.dji.koinpay.splash.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the app as Android would (its launcher activity, with the backend stand-in running) and prints the screen that shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost.open(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity shown = AppHost.next();
        System.out.println("\n=== screen ===\n" + AppHost.screen(shown));
    }
}
