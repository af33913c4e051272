/*
 * Reads an NFC e-money card over IsoDep to show its balance, and drives server-guided card updates
 * that apply a pending top-up or reverse an interrupted one. A tap arrives through onNewIntent,
 * and processCard picks a path from the isPending and isCancelled flags. A plain read posts the
 * card data to the server, which replies with keys and a pending amount; the update then relays
 * commands between server and card on worker threads and finally reports the re-read balance. Card
 * data, keys and relay messages live in instance fields shared by all these methods, so each step
 * reads what the previous step wrote. scanEnabled holds off new taps while a flow runs, and
 * resetUi reopens it.
 */
package com.dji.koinpay.administration.nfc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dji.koinpay.R;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.HexUtils;
import app.common.JsonBuilder;
import app.common.Navigator;
import app.common.PaymentState;
import app.network.ApiClient;
import app.network.ApiUrls;
import app.base.NfcActivity;
import app.base.SnackbarHelper;
import payment.bill.model.LoanCustomer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Builds on NfcActivity, which supplies setupNfc and the adapter. The action* methods take a View,
 * the signature used for click handlers.
 */
public class EmoneyMandiri extends NfcActivity {
    /**
     * Static so that worker threads can pass an Activity to logout. It holds the instance created
     * most recently.
     */
    public static Activity mainActivity;

    /**
     * Copied from NfcActivity.getNfcAdapter on each setupNfc and checked there for presence and
     * enabled state.
     */
    public static NfcAdapter nfcAdapter2;
    /**
     * Connection to the last tapped card. Every card exchange in this class goes through it,
     * including those on worker threads, and a step that finds it closed reopens it with
     * connect().
     */
    public IsoDep isoDep;
    /**
     * The fixed commands are built once in onCreate. amountApdu, lockApdu, writeApdu and
     * reverseApdu are built during an update from a payload or a server message.
     */
    public byte[] infoApdu, versionApdu, balanceApdu, selectApdu, writeApdu, amountApdu, lockApdu, reverseApdu, attributeApdu;
    /**
     * Raw card replies from the latest exchange. readCard tests the last two bytes of the select,
     * info and balance replies as the status word.
     */
    public byte[] infoResponse, selectResponse, balanceResponse, statusResponse, finalResponse, reverseResponse, cardResponse, attributeResponse, debugResponse;
    /**
     * Tag id taken from the tap intent and stored as hex in cardUuid for server requests.
     */
    public byte[] cardUid;
    /**
     * Assembled from four little-endian reply bytes. Each reader sets it to 0 before its loop
     * because the loop adds into it.
     */
    public long balance = 0;
    public TextView amountText;
    public TextView cardNumberText;
    public LinearLayout cardParentLayout;
    public LinearLayout infoLayout;
    public LinearLayout reversalLayout;
    /**
     * True while a new tap is accepted. handleNfcIntent and showBalance clear it, and only resetUi
     * sets it again.
     */
    public Boolean scanEnabled = true;

    /**
     * One loading dialog shared by UI-thread and worker code. Worker threads close it through
     * dismissDialogOnUiThread.
     */
    public DialogHelper progressHelper = new DialogHelper();

    /**
     * card* fields come from the card or the launching intent. The key and amount fields come from
     * the fetchSessionToken reply or the intent. pendingMessage, messageUpdate, cardMessagePrefix
     * and cardMessage carry card replies into the next server request. An empty string means
     * nothing has been recorded yet, and updateCardOldApplet tests pendingMessage for that.
     */
    public String cardNumber = "", cardBalance = "", cardAttribute = "",
            cardInfo = "", cardUuid = "", updateCardKey = "", productId = "", sessionCardKey = "", institutionRef = "",
            sourceOfAccount = "", merchantData = "", pendingAmount = "", cardMessage = "", cardMessagePrefix = "",
            pendingMessage = "", messageUpdate = "", reverseCardKey = "", cardInfoDebug = "", commandDebug = "";

    /**
     * isPending sends the next tap straight to the update step. isCancelled, set by showError,
     * makes the next tap read the card state and offer a reversal. isNewApplet chooses which
     * update and reversal routines run.
     */
    public boolean isNewApplet = false, isPending = false, isCancelled = false;
    /**
     * Counts failed reversal rounds in a row. The reversal methods give up on the fourth failure
     * and reset it to 0, and a finished reversal or a successful updateBalance also resets it.
     */
    public int retryCount = 0;
    @Override
    public void setupNfc() {
        super.setupNfc();
        nfcAdapter2 = NfcActivity.getNfcAdapter();
        // With no adapter a card cannot be read, so the purchase screen opens directly with a null
        // customer and no dialog is shown.
        if (nfcAdapter2 == null) {
            Navigator.openEmoneyMandiriPurchase(EmoneyMandiri.this, null);
            return;
        } else if (!nfcAdapter2.isEnabled()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            alertDialogBuilder.setTitle("Peringatan");
            alertDialogBuilder.setMessage(getString(R.string.ALERT_IZINKAN_NFC));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.AKTIFKAN_NFC), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.Transaksi_TANPA_NFC), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Navigator.openEmoneyMandiriPurchase(EmoneyMandiri.this, null);
                }
            });
            alertDialogBuilder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), EmoneyMandiri.this);

        setContentView(R.layout.activity_emoney_mandiri);
        // Recorded so that worker threads can hand an Activity to logout.
        mainActivity = EmoneyMandiri.this;
        TextView title = (TextView) findViewById(R.id.lblBacklyt);
        title.setText("Cek Saldo");
        ImageView backButton = (ImageView) findViewById(R.id.imgbacklyt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoLayout = findViewById(R.id.linearTextInfo);
        reversalLayout = findViewById(R.id.linearTextReversal);
        amountText = findViewById(R.id.textAmount);
        cardNumberText = findViewById(R.id.textNomorKartu);
        cardParentLayout = findViewById(R.id.layoutParentKartu);

        Bundle bundle = getIntent().getExtras();
        // Extras holding "cardNo" carry a known pending update. The card fields and server keys
        // are taken from them instead of from a plain read plus fetchSessionToken, and isPending
        // routes the next tap straight to the update step.
        if (bundle != null) {
            if (bundle.containsKey("cardNo")) {
                ((TextView) findViewById(R.id.lblBacklyt)).setText("Update Saldo Pending");
                isPending = true;
                productId = bundle.getString("productID");
                cardNumber = bundle.getString("cardNo");
                cardAttribute = bundle.getString("cardAttribute");
                cardUuid = bundle.getString("cardUuid");
                cardBalance = bundle.getString("cardBalance");
                updateCardKey = bundle.getString("updateCardKey");
                sessionCardKey = bundle.getString("sessionUpdateCard");
                institutionRef = bundle.getString("institutionReff");
                sourceOfAccount = bundle.getString("sourceOfAccount");
                merchantData = bundle.getString("merchantData");
                pendingAmount = bundle.getString("pendingAmount");
                // The value "1" selects the new-applet update and reversal routines; any other
                // value selects the old ones.
                isNewApplet = bundle.getString("appletType").equals("1");
            } else {
                isPending = false;
            }
        } else {
            isPending = false;
        }
        // These fixed commands are reused for every tap. In each exchange selectApdu is sent
        // before the info, balance, attribute or version command.
        selectApdu = HexUtils.fromHexString("00A40400080000000000000001");
        infoApdu = HexUtils.fromHexString("00b300003F");
        balanceApdu = HexUtils.fromHexString("00B500000A");
        attributeApdu = HexUtils.fromHexString("00F210000B");
        versionApdu = HexUtils.fromHexString("00E70000");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from wireless settings checks the adapter again.
        setupNfc();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Taps are ignored while a flow runs or a balance is shown. Only resetUi lets the next tap
        // through.
        if (scanEnabled) {
            handleNfcIntent(intent);
        }
    }

    public final void handleNfcIntent(final Intent intent) {
        // Cleared first so that a second tap during this exchange cannot start a parallel one.
        scanEnabled = false;
        progressHelper.showLoadingDialogWithMessage(EmoneyMandiri.this, "Jangan lepaskan kartu");
        infoLayout.setVisibility(View.GONE);
        // Only tech-discovered intents reach the card. The intent's tag is wrapped as IsoDep and
        // its id is kept for cardUuid.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            try {
                final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                isoDep = IsoDep.get(tag);

                cardUid = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

                processCard();
            } catch (Exception e) {
                if (isoDep.isConnected()) {
                    try{
                        isoDep.close();
                    }catch (IOException ex){

                    }
                }
                resetUi();
                SnackbarHelper.show("Koneksi dengan kartu terputus", EmoneyMandiri.this);
                progressHelper.dismissDialogOnUiThread();
            }
        }
    }

    public void processCard() {
        try {
            // isPending takes precedence over isCancelled, so a known pending update runs even
            // after a cancelled attempt. isCancelled alone reads the card state for a reversal,
            // and neither flag means a plain balance read.
            if (isPending || isCancelled) {
                if (isPending) {
                    if (!isoDep.isConnected()) {
                        isoDep.connect();
                    }
                    // The card is selected and its info is re-read because the update requests
                    // send a fresh cardInfo.
                    selectResponse = isoDep.transceive(selectApdu);
                    infoResponse = isoDep.transceive(infoApdu);
                    cardInfo = HexUtils.toHexDigits(infoResponse);

                    // For the new applet, the payload built from the server values goes first and
                    // the fixed lock command second. Both replies are kept as hex, shortened by
                    // toHexTruncated to the counts shown, and updateCardNewApplet forwards them.
                    // The old applet instead relays commands round by round in
                    // updateCardOldApplet.
                    if (isNewApplet) {
                        String cardData = buildRequestPayload();
                        amountApdu = HexUtils.fromHexString(cardData);
                        lockApdu = HexUtils.fromHexString("00E0000000");
                        statusResponse = isoDep.transceive(amountApdu);
                        finalResponse = isoDep.transceive(lockApdu);
                        cardMessagePrefix = HexUtils.toHexTruncated(statusResponse, 149);
                        cardMessage = HexUtils.toHexTruncated(finalResponse, 248);
                        updateCardNewApplet();
                    } else {
                        updateCardOldApplet();
                    }
                } else if (!isPending && isCancelled) {
                    readPendingBalance();
                }
            } else {
                // Result codes from readCard: "00" means all checks passed, "01" means the select
                // was rejected, and "02" means the info or balance reply was rejected or too
                // short. The empty string returned on an exception matches no branch, and readCard
                // has already reset the UI in that case.
                String resultData = readCard();
                if (resultData.equals("00")) {
                    // The server reply in fetchSessionToken decides whether a pending amount
                    // exists.
                    fetchSessionToken();
                } else if (resultData.equals("01")) {
                    showDialog("Kartu Tidak Dikenal");
                } else if (resultData.equals("02")){
                    showDialog("Maaf kartu eMoney anda tidak didukung fitur NFC, " +
                            "silahkan update saldo di ATM terdekat. Harap perbaharui kartu anda dengan membeli kartu baru untuk menggunakan fitur NFC.");

                }
            }
        } catch (Exception e) {
            // Same failure handling as in handleNfcIntent: close if open, reset, snackbar, dismiss
            // the loading dialog.
            if (isoDep.isConnected()) {
                try{
                    isoDep.close();
                }catch (IOException ex){

                }
            }
            resetUi();
            SnackbarHelper.show("Koneksi dengan kartu terputus", EmoneyMandiri.this);
            progressHelper.dismissDialogOnUiThread();
        }
    }

    /**
     * Sends select, info, balance and attribute in that order, then checks the status words in the
     * same order. On success it fills the card fields and closes the connection before returning
     * "00", so later steps must reconnect.
     */
    public final String readCard() {
        try {
            balance = 0;
            if (!isoDep.isConnected()) {
                isoDep.connect();
            }
            selectResponse = isoDep.transceive(selectApdu);
            infoResponse = isoDep.transceive(infoApdu);
            balanceResponse = isoDep.transceive(balanceApdu);
            attributeResponse = isoDep.transceive(attributeApdu);

            // each response must end with status word 90 00
            if (selectResponse[selectResponse.length - 2] == (byte) 0x90 && selectResponse[selectResponse.length - 1] == (byte) 0x00) {
                if (infoResponse[infoResponse.length - 2] == (byte) 0x90 && infoResponse[infoResponse.length - 1] == (byte) 0x00) {
                    if (balanceResponse[balanceResponse.length - 2] == (byte) 0x90 && balanceResponse[balanceResponse.length - 1] == (byte) 0x00) {
                        // The loop reads bytes 0 to 3, ahead of the trailing status word. A reply
                        // holding only the two status bytes takes the else branch and returns
                        // "02".
                        if (balanceResponse.length > 4) {
                            // balance is stored little-endian in the first 4 bytes
                            for (int i = 0; i < 4; i++) {
                                // Masking with 0xFFL stops bytes of 0x80 or more from
                                // sign-extending. For reply bytes 10 27 00 00, the loop adds 0x10
                                // and then 0x27 shifted by 8 (9984), giving 10000.
                                balance += (balanceResponse[i] & 0xFFL) << (8 * i);
                            }
                        } else {
                            ApiClient.logException(new Exception("error responseAPDUforBalance.length <= 4"));
                            return "02";
                        }
                        // Kept as a decimal string for server requests and for formatCurrency in
                        // showBalance.
                        cardBalance = String.valueOf(balance);
                        // The card number is cut from the info reply with toHexTruncated and count
                        // 8, while cardInfo holds the whole info reply array as hex. The attribute
                        // reply is kept as returned, without a status check.
                        cardNumber = HexUtils.toHexTruncated(infoResponse, 8);
                        cardAttribute = HexUtils.toHexDigits(attributeResponse);
                        cardUuid = HexUtils.toHexDigits(cardUid);
                        cardInfo = HexUtils.toHexDigits(infoResponse);
                        // Fixed product id sent in every request this screen makes after a plain
                        // read.
                        productId = "753031";
                        // Closed before returning; fetchSessionToken reconnects.
                        isoDep.close();
                        return "00";
                    } else {
                        ApiClient.logException(new Exception("error responseAPDUforBalance"));
                        isoDep.close();
                        return "02";
                    }
                } else {
                    ApiClient.logException(new Exception("error responseAPDUforInfo"));
                    isoDep.close();
                    return "02";
                }
            } else {
                // A rejected select is the only case reported as "01", which shows the
                // unknown-card dialog.
                ApiClient.logException(new Exception("error responseAPDUforSelect"));
                isoDep.close();
                return "01";
            }
        } catch (Exception e) {
            if (isoDep.isConnected()) {
                try{
                    isoDep.close();
                }catch (IOException ex){

                }
            }
            resetUi();
            SnackbarHelper.show("Koneksi dengan kartu terputus", EmoneyMandiri.this);
            progressHelper.dismissDialogOnUiThread();
            return "";
        }
    }

    /**
     * Builds the hex text of the command that writes the pending amount to a new-applet card. The
     * body is the timestamp, two zero-filled fields, then the session key, institution, account,
     * amount and merchant values from the server. The body is prefixed with a header and its byte
     * count. For example, 12 timestamp digits plus 16 and 12 zeros give 40 hex characters (20
     * bytes) before the server values; a 120-character body gets HexUtils.decimalToHex("60") as
     * its length field.
     */
    public String buildRequestPayload() {
        // This pattern yields 12 digits in the device's local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyHHmmss");
        String dateTime = dateFormat.format(new Date());

        String date = dateTime;
        String terminalNo = sessionCardKey;
        String cin = institutionRef;
        String acc = sourceOfAccount;
        // Long.parseLong throws NumberFormatException when pendingAmount is empty or not numeric.
        // The caller's catch block turns that into the disconnect error.
        String reqAmount = HexUtils.toHexDigits(HexUtils.longToBytes(Long.parseLong(pendingAmount)));
        String gData2 = merchantData;
        String tempData = date + "0000000000000000" + "000000000000" + terminalNo + cin + acc
                + reqAmount + gData2;

        // Two hex characters per byte; integer division drops half a byte from an odd-length body.
        int dataSize = (tempData.length()) / 2;
        String dataLength = HexUtils.decimalToHex(String.valueOf(dataSize));
        return "00E5" + "0000" + dataLength + tempData;
    }

    /**
     * On a worker thread, posts the card data from readCard to endpoint 42. On success, stores the
     * returned keys and pending amount, reconnects, and starts the update for the applet type.
     * Nothing runs when PaymentState reports no login.
     */
    public void fetchSessionToken() {
        PaymentState ll = PaymentState.getInstance();
        boolean loggedIn = ll.isLoggedIn();
        if (loggedIn) {
            Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PaymentState ll = PaymentState.getInstance();
                    JsonBuilder jj = new JsonBuilder(128);
                    jj.append2(getString(R.string.SESSIONID), ll.getCustomerId());
                    jj.append2(getString(R.string.MERCHANTID), ll.getAmount());

                    jj.append2(getString(R.string.CUSTOMERID), cardNumber);
                    jj.append2(getString(R.string.PRODUCTID), productId);
                    jj.append2(getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                    jj.append2(getString(R.string.ACCOUNTID), ll.getProductCode());
                    jj.append2(getString(R.string.COUNTERID), AppUtils.padLeft(ll.getAccountNumber(), '0', 8));
                    jj.append2("cardBalance", cardBalance);
                    jj.append2("cardAttribute", cardAttribute);
                    jj.append2("cardInfo", cardInfo);
                    jj.append2("cardUuid", cardUuid);

                    // Four outcomes follow: SUCCESS starts the update, SESSION logs out, "62"
                    // shows the balance with a no-pending notice, and any other code shows the
                    // server's description in an error dialog.
                    String response = ApiClient.sendRequest(ApiUrls.getUrl(42), jj.toString(), "100301");
                    JSONObject jObj2 = new JSONObject(response);
                    String rspCode = jObj2.get(getString(R.string.RC)).toString();
                    if (rspCode.equals(getString(R.string.SUCCESS))) {
                        JSONObject data = jObj2.getJSONObject("data");
                        updateCardKey = data.getString("updateCardKey");
                        sessionCardKey = data.getString("sessionCardKey");
                        institutionRef = data.getString("institutionReff");
                        sourceOfAccount = data.getString("sourceOfAccount");
                        merchantData = data.getString("merchantData");
                        pendingAmount = data.getString("pendingAmount");
                        // These replace any values that came from the intent.
                        isNewApplet = data.getString("appletType").equals("1");

                        // readCard closed the connection, so it is reopened before the update
                        // commands.
                        if (!isoDep.isConnected()) {
                            isoDep.connect();
                        }
                        selectResponse = isoDep.transceive(selectApdu);
                        infoResponse = isoDep.transceive(infoApdu);
                        cardInfo = HexUtils.toHexDigits(infoResponse);
                        // Debug copies that only updateCardOldApplet sends, as
                        // commandCardInfoDEBUG and cardInfoDEBUG.
                        commandDebug = HexUtils.toHexString(infoApdu);
                        cardInfoDebug = HexUtils.toHexString(infoResponse);
                        // Same split as in processCard. Both update routines start their own
                        // thread, so this one ends after launching them.
                        if (isNewApplet) {
                            String cardData = buildRequestPayload();
                            amountApdu = HexUtils.fromHexString(cardData);
                            lockApdu = HexUtils.fromHexString("00E0000000");
                            statusResponse = isoDep.transceive(amountApdu);
                            finalResponse = isoDep.transceive(lockApdu);
                            cardMessagePrefix = HexUtils.toHexTruncated(statusResponse, 149);
                            cardMessage = HexUtils.toHexTruncated(finalResponse, 248);
                            updateCardNewApplet();
                        } else {
                            updateCardOldApplet();
                        }
                    } else if (rspCode.equals(getString(R.string.SESSION))) {
                        logout(mainActivity);
                    } else if (rspCode.equals("62")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBalance();
                                SnackbarHelper.show("Tidak ada saldo pending", EmoneyMandiri.this);
                            }
                        });
                        progressHelper.dismissDialogOnUiThread();
                    } else {
                        showDialog(jObj2.get(getString(R.string.DESCRIPTION)).toString());
                    }
                } catch (Exception e) {
                    Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                    e.printStackTrace();
                    ApiClient.logException(e);
                    if (isoDep.isConnected()) {
                        try{
                            isoDep.close();
                        }catch (IOException ex){

                        }
                    }
                    resetUi();
                    SnackbarHelper.show("Koneksi dengan kartu terputus", EmoneyMandiri.this);
                    progressHelper.dismissDialogOnUiThread();
                }
            }
        });
        thread.start();
    }
    }

    /**
     * Final step of a successful update. On a worker thread it posts the re-read card state and
     * keys to endpoint 45; on success it clears the relay state and shows the balance. The finally
     * block closes the loading dialog whatever the outcome.
     */
    public void updateBalance() {
        System.out.println("countReversal: " + retryCount);
        PaymentState ll = PaymentState.getInstance();
        boolean loggedIn = ll.isLoggedIn();
        if (loggedIn) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final PaymentState ll = PaymentState.getInstance();
                        JsonBuilder jj = new JsonBuilder(128);
                        jj.append2(getString(R.string.SESSIONID), ll.getCustomerId());
                        jj.append2(getString(R.string.MERCHANTID), ll.getAmount());

                        jj.append2(getString(R.string.CUSTOMERID), cardNumber);
                        jj.append2(getString(R.string.PRODUCTID), productId);
                        jj.append2(getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                        jj.append2(getString(R.string.ACCOUNTID), ll.getProductCode());
                        jj.append2(getString(R.string.COUNTERID), AppUtils.padLeft(ll.getAccountNumber(), '0', 8));
                        jj.append2("cardBalance", cardBalance);
                        jj.append2("cardAttribute", cardAttribute);
                        jj.append2("cardInfo", cardInfo);
                        jj.append2("cardUuid", cardUuid);
                        jj.append2("updateCardKey", updateCardKey);
                        jj.append2("sessionUpdateCard", sessionCardKey);

                        String response = ApiClient.sendRequest(ApiUrls.getUrl(45), jj.toString(), "100301");
                        JSONObject jObj = new JSONObject(response);
                        String rspCode2 = jObj.get(getString(R.string.RC)).toString();
                        if (rspCode2.equals(getString(R.string.SUCCESS))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared so that the next update or reversal starts fresh
                                    // instead of resending old card replies.
                                    retryCount = 0;
                                    pendingMessage = "";
                                    messageUpdate = "";
                                    showBalance();
                                    SnackbarHelper.show("Update saldo berhasil", EmoneyMandiri.this);
                                }
                            });
                            // Dismissed from the worker thread; the balance view itself is posted
                            // to the UI thread above.
                            progressHelper.dismissDialogOnUiThread();
                            if (isoDep.isConnected()) {
                                isoDep.close();
                            }
                        } else if (rspCode2.equals(getString(R.string.SESSION))) {
                            logout(mainActivity);
                        } else {
                            showDialog(jObj.get(getString(R.string.DESCRIPTION)).toString());
                        }
                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.logException(e);
                        resetUi();
                        SnackbarHelper.show("Koneksi dengan kartu terputus", EmoneyMandiri.this);
                        progressHelper.dismissDialogOnUiThread();
                    } finally {
                        if (progressHelper.isDialogShowing()) {
                            progressHelper.dismissDialogOnUiThread();
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Sends the two card replies gathered after the amount and lock commands to endpoint 43 in one
     * request. The server answers with a final card command and flagFinish. balance is reset
     * before the thread starts because the loop below adds into it.
     */
    public void updateCardNewApplet() {
        balance = 0;
        PaymentState ll = PaymentState.getInstance();
        boolean loggedIn = ll.isLoggedIn();
        if (loggedIn) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final PaymentState ll = PaymentState.getInstance();
                        JsonBuilder jj = new JsonBuilder(128);
                        jj.append2(getString(R.string.SESSIONID), ll.getCustomerId());
                        jj.append2(getString(R.string.MERCHANTID), ll.getAmount());

                        jj.append2(getString(R.string.CUSTOMERID), cardNumber);
                        jj.append2(getString(R.string.PRODUCTID), productId);
                        jj.append2(getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                        jj.append2(getString(R.string.ACCOUNTID), ll.getProductCode());
                        jj.append2(getString(R.string.COUNTERID), AppUtils.padLeft(ll.getAccountNumber(), '0', 8));
                        jj.append2("cardBalance", cardBalance);
                        jj.append2("cardAttribute", cardAttribute);
                        jj.append2("cardInfo", cardInfo);
                        jj.append2("cardUuid", cardUuid);
                        jj.append2("updateCardKey", updateCardKey);
                        jj.append2("sessionUpdateCard", sessionCardKey);
                        // The amount reply comes first and the lock reply second, joined into one
                        // hex string.
                        jj.append2("messageUpdateCard", cardMessagePrefix + cardMessage);
                        final String response = ApiClient.sendRequest(ApiUrls.getUrl(43), jj.toString(), "100301");
                        JSONObject jObj5 = new JSONObject(response);

                        String rspCode2 = jObj5.get(getString(R.string.RC)).toString();
                        if (rspCode2.equals(getString(R.string.SUCCESS))) {
                            JSONObject data = jObj5.getJSONObject("data");
                            // Reconnects because earlier steps may have closed the card, and sends
                            // select again before the server's command.
                            if (!isoDep.isConnected()) {
                                isoDep.connect();
                            }
                            String message = data.getString("message");
                            selectResponse = isoDep.transceive(selectApdu);
                            // On flagFinish "1", the server command is written only if it is whole
                            // bytes (even length), and then info and balance are re-read and
                            // passed to updateBalance. Any other flag counts as a failed update,
                            // and showError sets isCancelled so the next tap offers a reversal.
                            if (data.getString("flagFinish").equals("1")) {
                                if (message.length() % 2 == 0) {
                                    writeApdu = HexUtils.fromHexString(message);
                                    cardResponse = isoDep.transceive(writeApdu);
                                }
                                infoResponse = isoDep.transceive(infoApdu);
                                balanceResponse = isoDep.transceive(balanceApdu);
                                // No length check is made here, so a balance reply shorter than
                                // four bytes throws and lands in the catch block.
                                for (int i = 0; i < 4; i++) {
                                    balance += (balanceResponse[i] & 0xFFL) << (8 * i);
                                }
                                cardInfo = HexUtils.toHexDigits(infoResponse);
                                cardBalance = String.valueOf(balance);
                                updateBalance();
                            } else {
                                progressHelper.dismissDialogOnUiThread();
                                showError("Terjadi masalah saat update kartu, silahkan coba kembali");
                            }

                        } else if (rspCode2.equals(getString(R.string.SESSION))) {
                            logout(mainActivity);
                        } else {
                            progressHelper.dismissDialogOnUiThread();
                            showError("Terjadi masalah saat update kartu, silahkan coba kembali");
                        }

                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.logException(e);
                        if (isoDep.isConnected()) {
                            try{
                                isoDep.close();
                            }catch (IOException ex){

                            }
                        }
                        showError("Koneksi dengan kartu terputus.");
                        progressHelper.dismissDialogOnUiThread();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Relays messages between endpoint 43 and the card in a loop on one worker thread. Each round
     * sends the latest card reply. The server returns either another command, whose card reply
     * becomes pendingMessage for the next round, or a final command, after which the balance is
     * re-read and updateBalance takes over. For example, round 1 sends cardInfo, round 2 sends the
     * card's reply to the first command, and so on until flagFinish is "1".
     */
    public void updateCardOldApplet() {
        balance = 0;
        PaymentState ll = PaymentState.getInstance();
        boolean loggedIn = ll.isLoggedIn();
        if (loggedIn) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Connected once before the loop, and every round reuses that connection.
                        if (!isoDep.isConnected()) {
                            isoDep.connect();
                        }
                        while (true) {
                            final PaymentState ll = PaymentState.getInstance();
                            JsonBuilder jj = new JsonBuilder(128);
                            jj.append2(getString(R.string.SESSIONID), ll.getCustomerId());
                            jj.append2(getString(R.string.MERCHANTID), ll.getAmount());

                            jj.append2(getString(R.string.CUSTOMERID), cardNumber);
                            jj.append2(getString(R.string.PRODUCTID), productId);
                            jj.append2(getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                            jj.append2(getString(R.string.ACCOUNTID), ll.getProductCode());
                            jj.append2(getString(R.string.COUNTERID), AppUtils.padLeft(ll.getAccountNumber(), '0', 8));
                            jj.append2("cardBalance", cardBalance);
                            jj.append2("cardAttribute", cardAttribute);
                            jj.append2("cardInfo", cardInfo);
                            jj.append2("cardUuid", cardUuid);
                            jj.append2("updateCardKey", updateCardKey);
                            jj.append2("sessionUpdateCard", sessionCardKey);
                            jj.append2("commandCardInfoDEBUG", commandDebug);
                            jj.append2("cardInfoDEBUG", cardInfoDebug);
                            // An empty pendingMessage marks the first round, which sends the card
                            // info instead of a card reply.
                            if (pendingMessage.isEmpty()) {
                                jj.append2("messageUpdateCard", cardInfo);
                            } else {
                                jj.append2("messageUpdateCard", pendingMessage);
                            }
                            final String response = ApiClient.sendRequest(ApiUrls.getUrl(43), jj.toString(), "100301");
                            JSONObject jObj5 = new JSONObject(response);
                            String rspCode2 = jObj5.get(getString(R.string.RC)).toString();
                            if (rspCode2.equals(getString(R.string.SUCCESS))) {
                                JSONObject data = jObj5.getJSONObject("data");
                                String message = data.getString("message");
                                if (data.getString("flagFinish").equals("1")) {
                                    // Same final handling as the new applet; break then ends the
                                    // loop once updateBalance has its own thread.
                                    if (message.length() % 2 == 0) {
                                        writeApdu = HexUtils.fromHexString(message);
                                        cardResponse = isoDep.transceive(writeApdu);
                                    }
                                    infoResponse = isoDep.transceive(infoApdu);
                                    balanceResponse = isoDep.transceive(balanceApdu);
                                    for (int i = 0; i < 4; i++) {
                                        balance += (balanceResponse[i] & 0xFFL) << (8 * i);
                                    }
                                    cardInfo = HexUtils.toHexDigits(infoResponse);
                                    cardBalance = String.valueOf(balance);
                                    System.out.println("cardInfo : " + cardInfo);
                                    System.out.println("cardBalance : " + cardBalance);
                                    updateBalance();
                                    break;
                                } else {
                                    // Intermediate commands are written without the even-length
                                    // test, and the card's reply becomes the next request's
                                    // message.
                                    writeApdu = HexUtils.fromHexString(message);
                                    cardResponse = isoDep.transceive(writeApdu);
                                    pendingMessage = HexUtils.toHexDigits(cardResponse);
                                }

                            } else if (rspCode2.equals(getString(R.string.SESSION))) {
                                logout(mainActivity);
                                break;
                            } else {
                                // Any other code ends the relay. pendingMessage is cleared so a
                                // later attempt starts again from cardInfo; "62" shows the
                                // balance, and other codes go through showError.
                                pendingMessage = "";
                                progressHelper.dismissDialogOnUiThread();
                                if (rspCode2.equals("62")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showBalance();
                                        }
                                    });
                                    SnackbarHelper.show("Tidak ada saldo pending", EmoneyMandiri.this);
                                } else {
                                    showError("Terjadi masalah saat update kartu, silahkan coba kembali");
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.logException(e);
                        if (isoDep.isConnected()) {
                            try{
                                isoDep.close();
                            }catch (IOException ex){

                            }
                        }
                        showError("Koneksi dengan kartu terputus.");
                        // Cleared on failure for the same reason, so the next update does not
                        // resend a stale card reply.
                        pendingMessage = "";
                        progressHelper.dismissDialogOnUiThread();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Runs on the tapping thread when a card is in the cancelled state. It reads the card state
     * with versionApdu into messageUpdate and shows the reversal panel so actionLanjutReverse can
     * start the reversal. IOException goes to processCard, whose catch resets the UI.
     */
    public void readPendingBalance() throws IOException {
        if (!isoDep.isConnected()){
            isoDep.connect();
        }
        selectResponse = isoDep.transceive(selectApdu);
        debugResponse = isoDep.transceive(versionApdu);
        messageUpdate = HexUtils.toHexDigits(debugResponse);
        // For the new applet, a trailing 9000 is stripped (a 12-character reply keeps its first
        // 8), and the lock reply is kept in cardMessage for reverseNewApplet. The old applet
        // leaves the connection open, and reverseOldApplet relies on that because it transceives
        // without reconnecting.
        if (isNewApplet) {
            String statusWord = messageUpdate.substring(messageUpdate.length()-4);
            if (statusWord.equals("9000")) messageUpdate = messageUpdate.substring(0, messageUpdate.length()-4);
            // lockApdu here is the one built by the earlier new-applet update in processCard or
            // fetchSessionToken.
            finalResponse = isoDep.transceive(lockApdu);
            cardMessage = HexUtils.toHexTruncated(finalResponse, 248);
            isoDep.close();
        }
        infoLayout.setVisibility(View.GONE);
        reversalLayout.setVisibility(View.VISIBLE);
        progressHelper.dismissDialogOnUiThread();
    }

    /**
     * Sends one request to endpoint 44 with command "1" and the state from readPendingBalance. A
     * finished reply clears both flags and reruns processCard, which then does a plain read and
     * fetchSessionToken so the pending amount can be applied again. Failures 1 to 3 raise
     * retryCount and go through showError, so the next tap repeats read and reversal; the fourth
     * gives up with a helpdesk dialog and clears the flags.
     */
    public void reverseNewApplet() {
        System.out.println("REVERSE NEW APPLET");
        PaymentState ll = PaymentState.getInstance();
        boolean loggedIn = ll.isLoggedIn();
        if (loggedIn) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final PaymentState ll = PaymentState.getInstance();
                        JsonBuilder jj = new JsonBuilder(128);
                        jj.append2(getString(R.string.SESSIONID), ll.getCustomerId());
                        jj.append2(getString(R.string.MERCHANTID), ll.getAmount());

                        jj.append2(getString(R.string.CUSTOMERID), cardNumber);
                        jj.append2(getString(R.string.PRODUCTID), productId);
                        jj.append2(getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                        jj.append2(getString(R.string.ACCOUNTID), ll.getProductCode());
                        jj.append2(getString(R.string.COUNTERID), AppUtils.padLeft(ll.getAccountNumber(), '0', 8));
                        jj.append2("cardBalance", cardBalance);
                        jj.append2("cardAttribute", cardAttribute);
                        jj.append2("cardInfo", cardInfo);
                        jj.append2("cardUuid", cardUuid);
                        jj.append2("updateCardKey", updateCardKey);
                        jj.append2("messageUpdateCard", messageUpdate + cardMessage);
                        jj.append2("command", "1");

                        final String response = ApiClient.sendRequest(ApiUrls.getUrl(44), jj.toString(), "100301");
                        JSONObject jObj5 = new JSONObject(response);

                        String rspCode2 = jObj5.get(getString(R.string.RC)).toString();
                        if (rspCode2.equals(getString(R.string.SUCCESS))) {
                            JSONObject data = jObj5.getJSONObject("data");
                            String flagFinish = data.getString("flagFinish");
                            if (flagFinish.equals("1")) {
                                isPending = false;
                                isCancelled = false;
                                retryCount = 0;
                                // Runs on this worker thread; readCard reconnects if the card is
                                // closed.
                                processCard();
                            } else {
                                progressHelper.dismissDialogOnUiThread();
                                if (retryCount < 3) {
                                    retryCount++;
                                    showError("Terjadi masalah saat update kartu, silahkan coba kembali");
                                } else {
                                    isPending = false;
                                    isCancelled = false;
                                    retryCount = 0;
                                    showDialog("Update kartu gagal. Silahkan menghubungi helpdesk atau pihak yang terkait");
                                    resetUi();
                                }
                            }

                        } else if (rspCode2.equals(getString(R.string.SESSION))) {
                            logout(mainActivity);
                        } else {
                            progressHelper.dismissDialogOnUiThread();
                            if (retryCount < 3) {
                                retryCount++;
                                showError("Terjadi masalah saat update kartu, silahkan coba kembali");
                            } else {
                                isPending = false;
                                isCancelled = false;
                                retryCount = 0;
                                showDialog("Update kartu gagal. Silahkan menghubungi helpdesk atau pihak yang terkait");
                            }
                        }
                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        e.printStackTrace();
                        ApiClient.logException(e);
                        if (isoDep.isConnected()) {
                            try{
                                isoDep.close();
                            }catch (IOException ex){

                            }
                        }
                        showError("Koneksi dengan kartu terputus");
                        progressHelper.dismissDialogOnUiThread();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Reverses in several rounds on endpoint 44. Round 1 sends command "1" with updateCardKey.
     * While the server is not finished, the command switches to "2", the returned reverseCardKey
     * is stored, the server's message is sent to the card, and the card's reply becomes
     * messageUpdate for the next round. The loop ends on a finished reply, a session logout, any
     * other code (counted as in reverseNewApplet), or an exception.
     */
    public void reverseOldApplet() {
        System.out.println("REVERSE OLD APPLET");
        PaymentState ll = PaymentState.getInstance();
        boolean loggedIn = ll.isLoggedIn();
        if (loggedIn) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Declared outside the loop so the switch to "2" carries into later rounds.
                    String command = "1";
                    while (true) {
                        try {
                            final PaymentState ll = PaymentState.getInstance();
                            JsonBuilder jj = new JsonBuilder(128);
                            jj.append2(getString(R.string.SESSIONID), ll.getCustomerId());
                            jj.append2(getString(R.string.MERCHANTID), ll.getAmount());

                            jj.append2(getString(R.string.CUSTOMERID), cardNumber);
                            jj.append2(getString(R.string.PRODUCTID), productId);
                            jj.append2(getString(R.string.REFERENCEID), AppUtils.generateTimestampId(12));
                            jj.append2(getString(R.string.ACCOUNTID), ll.getProductCode());
                            jj.append2(getString(R.string.COUNTERID), AppUtils.padLeft(ll.getAccountNumber(), '0', 8));
                            jj.append2("cardBalance", cardBalance);
                            jj.append2("cardAttribute", cardAttribute);
                            jj.append2("cardInfo", cardInfo);
                            jj.append2("cardUuid", cardUuid);
                            // Round 1 authenticates with updateCardKey; later rounds use the
                            // reverseCardKey from the previous reply.
                            if (command.equals("1")) {
                                jj.append2("updateCardKey", updateCardKey);
                            } else {
                                jj.append2("reverseCardKey", reverseCardKey);
                            }
                            jj.append2("messageUpdateCard", messageUpdate);
                            jj.append2("command", command);

                            final String response = ApiClient.sendRequest(ApiUrls.getUrl(44), jj.toString(), "100301");
                            JSONObject jObj5 = new JSONObject(response);

                            String rspCode2 = jObj5.get(getString(R.string.RC)).toString();
                            if (rspCode2.equals(getString(R.string.SUCCESS))) {
                                JSONObject data = jObj5.getJSONObject("data");
                                String flagFinish = data.getString("flagFinish");
                                if (flagFinish.equals("1")) {
                                    // Closed first; readCard inside processCard reconnects.
                                    isoDep.close();
                                    isPending = false;
                                    isCancelled = false;
                                    retryCount = 0;
                                    processCard();
                                    break;
                                } else {
                                    command = "2";
                                    reverseCardKey = data.getString("reverseCardKey");
                                    String message = data.getString("message");
                                    reverseApdu = HexUtils.fromHexString(message);
                                    reverseResponse = isoDep.transceive(reverseApdu);
                                    messageUpdate = HexUtils.toHexDigits(reverseResponse);
                                }

                            } else if (rspCode2.equals(getString(R.string.SESSION))) {
                                logout(mainActivity);
                                break;
                            } else {
                                progressHelper.dismissDialogOnUiThread();
                                if (retryCount < 3) {
                                    retryCount++;
                                    showError("Terjadi masalah saat update kartu, silahkan coba kembali");
                                } else {
                                    isPending = false;
                                    isCancelled = false;
                                    retryCount = 0;
                                    showDialog("Update kartu gagal. Silahkan menghubungi helpdesk atau pihak yang terkait");
                                }
                                break;
                            }
                        } catch (Exception e) {
                            Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                            e.printStackTrace();
                            ApiClient.logException(e);
                            if (isoDep.isConnected()) {
                                try{
                                    isoDep.close();
                                }catch (IOException ex){

                                }
                            }
                            showError("Koneksi dengan kartu terputus");
                            progressHelper.dismissDialogOnUiThread();
                            break;
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Posts to the main looper so that worker threads can call it. It closes the loading dialog
     * and shows an error dialog whose OK button calls resetUi, which re-enables scanning.
     */
    public void showDialog(final String text) {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                progressHelper.dismissDialog();
                final SweetAlertDialog errorDialog = new SweetAlertDialog(EmoneyMandiri.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setContentText(text);
                errorDialog.setConfirmText("OK");
                errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        resetUi();
                    }
                });
                errorDialog.show();
            }
        });
    }

    /**
     * Touches views, so callers on worker threads wrap it in runOnUiThread. It leaves scanEnabled
     * false, so further taps are ignored until actionCekSaldo.
     */
    public void showBalance() {
        ((TextView) findViewById(R.id.lblBacklyt)).setText("Cek Saldo");
        amountText.setText(AppUtils.formatCurrency(cardBalance));
        cardNumberText.setText(AppUtils.formatCardNumber(cardNumber));
        cardParentLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
        scanEnabled = false;
    }
    
    /**
     * Sets isCancelled so the next tap goes through readPendingBalance and the reversal panel.
     * resetUi re-enables scanning and clears isPending.
     */
    public void showError(String message) {
        if (progressHelper.isDialogShowing()) {
            progressHelper.dismissDialogOnUiThread();
        }
        isCancelled = true;
        resetUi();
        SnackbarHelper.show(message, EmoneyMandiri.this);
    }

    /**
     * Posts to the UI thread, so the flag changes happen after this call returns. isPending is
     * cleared so the next tap does not repeat the pending update directly.
     */
    public void resetUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.lblBacklyt)).setText("Cek Saldo");
                cardParentLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                scanEnabled = true;
                if (isPending) isPending = false;
            }
        });
    }

    /**
     * Hands the card fields read last to the e-money purchase screen in a LoanCustomer.
     */
    public void actionTopup(View view) {
        LoanCustomer loanCustomer = new LoanCustomer();
        loanCustomer.setAttribute(cardAttribute);
        loanCustomer.setBalance(cardBalance);
        loanCustomer.setInfo(cardInfo);
        loanCustomer.setNumber(cardNumber);
        loanCustomer.setUuid(cardUuid);
        Navigator.openEmoneyMandiriPurchase(EmoneyMandiri.this, loanCustomer);
    }

    /**
     * Leaves the balance view, which is the way to re-enable scanning after showBalance.
     */
    public void actionCekSaldo(View view) {
        resetUi();
    }

    /**
     * Starts the reversal after readPendingBalance showed the panel. The loading dialog stays open
     * until the chosen routine closes it.
     */
    public void actionLanjutReverse(View view) {
        progressHelper.showLoadingDialogWithMessage(EmoneyMandiri.this, "Jangan lepaskan kartu");
        reversalLayout.setVisibility(View.GONE);
        if (isNewApplet)
            reverseNewApplet();
        else
            reverseOldApplet();
    }

}
