/*
 * Builds the home screen from PaymentState and MenuCache: the name, balance, points and QRIS
 * balance, the fixed text followed by the server's messages, one banner per banner URL and one
 * tile per entry of six menu categories. Each tile carries its entry as a tag. onClick checks the
 * four buttons by id first; otherwise it reads the tile's entry, ignores tiles whose text marks
 * them unavailable and opens the Navigator target that matches the trimmed title. Each resume
 * after the first one in the process refreshes the account figures, and a set paid flag opens the
 * Mandiri e-money screen once.
 */
package com.dji.koinpay.beranda;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dji.koinpay.R;
import com.dji.koinpay.administration.nfc.EmoneyMandiri;
import com.dji.koinpay.transaction.InquiryPilihAsuransi;
import com.dji.koinpay.transaction.PaymentDompetDuafa;

import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.MenuCache;
import app.common.Navigator;
import app.common.PaymentState;
import app.payment.actions.PaymentActions;
import payment.bill.model.LogEntry;

/**
 * Home screen after login: balance, points and QRIS balance, the server's messages and banners, and the menu tiles
 * built from MenuCache's categories, each opening its Navigator entry; insurance, donation and FAQ, which no tile opens,
 * have buttons.
 */
public class Home extends NfcActivity implements View.OnClickListener {

    /**
     * Static, so it counts the resumes of every Home instance in the process, not just this one.
     */
    public static int resumeCount = 0;

    /**
     * Kept so that refreshAccountInfo can update the figures in place on resume.
     */
    private TextView infoSaldo, infoPoint, infoQris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        setupNfc();
        PaymentState state = PaymentState.getInstance();
        infoSaldo = findViewById(R.id.homeSaldo);
        infoPoint = findViewById(R.id.homePoin);
        infoQris = findViewById(R.id.homeQris);
        ((TextView) findViewById(R.id.homeName)).setText(state.getProductName());
        // The balance comes from statusCode, the points from totalCount and the QRIS balance from
        // adminFee, the same keys SessionStore saves them under; each amount is passed through
        // formatCurrency.
        infoSaldo.setText(getString(R.string.rp) + " " + AppUtils.formatCurrency(state.getStatusCode()));
        infoPoint.setText(AppUtils.formatCurrency(state.getTotalCount()) + " Poin");
        infoQris.setText(getString(R.string.rp) + " " + AppUtils.formatCurrency(state.getAdminFee()));
        ((TextView) findViewById(R.id.homeMessage)).setText(MenuCache.fixedText + "\n" + String.join("\n", MenuCache.serverMessages.values()));
        findViewById(R.id.homeProfile).setOnClickListener(this);
        findViewById(R.id.homeInsurance).setOnClickListener(this);
        findViewById(R.id.homeDonation).setOnClickListener(this);
        findViewById(R.id.homeFaq).setOnClickListener(this);

        LinearLayout banners = findViewById(R.id.homeBanners);
        for (String url : MenuCache.bannerUrls.values()) {
            ImageView banner = new ImageView(this);
            // Each banner is a fixed 600 by 240 pixel view, and Glide loads the image into it
            // asynchronously.
            banners.addView(banner, new LinearLayout.LayoutParams(600, 240));
            Glide.with(this).load(url).into(banner);
        }

        LinearLayout menu = findViewById(R.id.homeMenu);
        LogEntry[][] categories = {MenuCache.createTransactionCategories(), MenuCache.createPrepaidCategories(),
                MenuCache.createUtilityCategories(), MenuCache.createStreamingCategories(),
                MenuCache.createFinanceCategories(), MenuCache.createCustomerCategories()};
        for (LogEntry[] category : categories) {
            for (LogEntry entry : category) {
                // Inflated without attaching, so the tile can be filled before addView; title and
                // text are joined and trimmed, so an entry with empty text shows only its title.
                View tile = LayoutInflater.from(this).inflate(R.layout.home_tile, menu, false);
                ((ImageView) tile.findViewById(R.id.homeTileIcon)).setImageResource(entry.getIndex());
                ((TextView) tile.findViewById(R.id.homeTileTitle)).setText((entry.getTitle().trim() + " " + entry.getText()).trim());
                // onClick reads this tag back to choose the target.
                tile.setTag(entry);
                tile.setOnClickListener(this);
                menu.addView(tile);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PaymentState.getInstance().isPaid()) {
            // Cleared before the screen starts, so later resumes do not open it again.
            PaymentState.getInstance().setPaid(false);
            startActivity(new Intent(this, EmoneyMandiri.class));
        }
        // The first resume follows onCreate, which has just filled in the figures: the count is 0,
        // the test fails and the count becomes 1, so only later resumes refresh.
        if (resumeCount++ > 0) {
            PaymentActions.refreshAccountInfo(this, infoSaldo, infoPoint, infoQris);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.homeProfile) {
            Navigator.openProfile(this, null);
            return;
        }
        if (view.getId() == R.id.homeInsurance) {
            MenuCache.fillMenuItems(MenuCache.insuranceProducts);
            startActivity(new Intent(this, InquiryPilihAsuransi.class));
            return;
        }
        if (view.getId() == R.id.homeDonation) {
            startActivity(new Intent(this, PaymentDompetDuafa.class));
            return;
        }
        if (view.getId() == R.id.homeFaq) {
            Navigator.openFaq(this);
            return;
        }
        // Only the tiles and the four buttons have this listener, so any view that gets here
        // carries a LogEntry tag.
        LogEntry entry = (LogEntry) view.getTag();
        if (!entry.getText().trim().isEmpty()) {
            return; // marked "Soon"
        }
        // The title is trimmed as in the tile label; a title not listed here does nothing.
        switch (entry.getTitle().trim()) {
            case "Deposit": Navigator.openDeposit(this); break;
            case "Transaksi": Navigator.openReporting(this); break;
            case "Promo": Navigator.openUrl(this, PaymentState.getInstance().pointUrl); break;
            case "Pulsa Prabayar": Navigator.openPhoneCredit(this, null); break;
            case "Paket Data": Navigator.openDataPackage(this, null); break;
            case "E-Money": Navigator.openEmoney(this, null); break;
            case "Listrik PLN": Navigator.openPlnInquiry(this, null); break;
            case "P D A M": Navigator.openPdamInquiry(this, null); break;
            case "B P J S": Navigator.openDropdownInquiry(this, null); break;
            case "Telco": Navigator.openTelco(this, null); break;
            case "TV Berbayar": Navigator.openPayTv(this, null); break;
            case "PBB": Navigator.openPbbInquiry(this, null); break;
            case "Streaming": Navigator.openStreamingGames(this, null); break;
            case "Games": Navigator.openGames(this, null); break;
            case "Multifinance": Navigator.openMultifinance(this, null); break;
            case "Transfer Bank": Navigator.openBankTransfer(this, null); break;
            case "QRIS": Navigator.openUrl(this, PaymentState.getInstance().qrisUrl); break;
            case "Daftar Pelanggan": Navigator.openFavorites(this); break;
        }
    }
}
