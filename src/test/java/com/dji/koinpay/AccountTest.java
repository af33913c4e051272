package com.dji.koinpay;

import android.app.Activity;

import com.dji.koinpay.beranda.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** J2 and J5: the demo account logs in and Home shows its balance and menu. */
    @Test
    public void loginOpensHomeWithBalanceAndMenu() {
        Activity home = AppHost.login();
        assertEquals(Home.class, home.getClass());
        String screen = AppHost.screen(home);
        System.out.println(screen);
        assertTrue(screen, screen.contains("5.000.000"));
        assertTrue(screen, screen.contains("Listrik PLN"));
    }
}
