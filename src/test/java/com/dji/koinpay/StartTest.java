package com.dji.koinpay;

import android.app.Activity;
import android.widget.TextView;

import com.dji.koinpay.auth.Login;
import com.dji.koinpay.splash.Splash;
import com.dji.koinpay.welcome.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: Splash shows the version, then the Welcome slides lead to Login by next or by skip. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashThenWelcomeSlidesLeadToLogin() {
        Splash splash = AppHost.open(Splash.class);
        assertTrue(((TextView) splash.findViewById(R.id.lblVersiSplash)).getText().toString().endsWith("1.1.0"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity welcome = AppHost.next();
        assertEquals(Welcome.class, welcome.getClass());

        welcome.findViewById(R.id.btn_next).performClick();
        welcome.findViewById(R.id.btn_next).performClick();
        assertEquals(Login.class, AppHost.next().getClass());
        assertTrue(welcome.isFinishing());

        Welcome again = AppHost.open(Welcome.class);
        assertTrue("slides were seen once, so Welcome goes straight on", again.isFinishing());
    }
}
