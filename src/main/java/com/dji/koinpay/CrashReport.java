/*
 * Application class that turns on ACRA crash reporting for the whole app. The annotations pick the
 * fields of a JSON report, a toast shown on a crash, and an HTTP POST sender to the server address
 * with the path acra appended. attachBaseContext runs ACRA.init so that reporting is active before
 * other app code starts.
 */
package com.dji.koinpay;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.annotation.AcraToast;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

import app.payment.core.BuildConfig;

@AcraCore(buildConfigClass = BuildConfig.class, reportFormat=StringFormat.JSON, reportContent = {
        ReportField.APP_VERSION_CODE,
        ReportField.APP_VERSION_NAME,
        ReportField.ANDROID_VERSION,
        ReportField.PACKAGE_NAME,
        ReportField.REPORT_ID,
        ReportField.BRAND,
        ReportField.PHONE_MODEL,
        ReportField.BUILD,
        ReportField.STACK_TRACE,
        ReportField.USER_APP_START_DATE,
        ReportField.USER_CRASH_DATE
})
@AcraToast(resText = R.string.ERROR_REPORT)
@AcraHttpSender(uri = BuildConfig.SERVER_URL + "acra",
        httpMethod = HttpSender.Method.POST)

public class CrashReport extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA.init reads the application context, so it has to come after super.attachBaseContext
        // has attached it.
        ACRA.init(this);
    }
}
