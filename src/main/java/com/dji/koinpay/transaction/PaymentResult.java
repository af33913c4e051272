/*
 * Shows the outcome of a payment and lets the user save it as an image or print it as a receipt.
 * onCreate fills a grid from the shared MenuCache.orderItems list and takes a PaymentReceipt from
 * the PRODUK_PARAM intent extra, and every button routes through onClick. Printing and image
 * saving both call buildPrintLines, which rebuilds dataStruk from the same order items as
 * label/value rows, then prepend three header lines before passing the list to ReceiptPrinter or
 * ReceiptImage. Saving needs storage permission, which is requested with code 1 and completed in
 * onRequestPermissionsResult.
 */
package com.dji.koinpay.transaction;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.BluetoothList;
import com.dji.koinpay.administration.nfc.EmoneyMandiri;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.MenuCache;
import app.common.ReceiptImage;
import app.common.ReceiptPrinter;
import app.common.PaymentState;
import app.common.Navigator;
import app.base.NfcActivity;
import app.base.SnackbarHelper;
import payment.bill.model.OrderItem;
import payment.bill.model.PaymentReceipt;
import app.adapter.PaymentResultAdapter;

import java.util.ArrayList;

public class PaymentResult extends NfcActivity implements View.OnClickListener {

    /**
     * Set in onCreate from the intent extra; the title and header code read its transaction name,
     * so a missing extra leaves it null and those calls throw.
     */
    public PaymentReceipt product;

    /**
     * Receipt lines shared by printing and image saving; buildPrintLines clears it first, so each
     * print or save starts from the current order items.
     */
    public ArrayList<String> dataStruk = new ArrayList<String>();

    /**
     * Prints only over an already connected Bluetooth socket from MenuCache; a missing or closed
     * socket, or a print that returns false, opens BluetoothList instead.
     */
    public void printStruk() {
        BluetoothSocket socket = MenuCache.getBluetoothSocket();
        boolean error = true;

        if (socket != null)
        {
            if(MenuCache.getBluetoothSocket().isConnected())
            {
                error = false;
                int max = buildPrintLines();

                // Inserting at index 0 in reverse gives the final top-down order: transaction
                // name, app name with PaymentState.getAmount, a blank line, then the item rows.
                // Headers are centered in 32 columns, the same width used to wrap label-less
                // values.
                dataStruk.add(0, "");

                dataStruk.add(0, AppUtils.padCenter(getString(R.string.app_name) + " - " + PaymentState.getInstance().getAmount(), ' ', 32));
                dataStruk.add(0, AppUtils.padCenter(product.getTransactionName(), ' ', 32));

                // The template key is the first three characters of getAmount, so that value needs
                // at least three characters or substring throws.
                String template =PaymentState.getInstance().getAmount().substring(0,3);
                //memulai print
               if (!new ReceiptPrinter().print(max, this.dataStruk, PaymentResult.this,template)) {

                    error = true;

                }
            }

        }

        if(error) {
            startActivity(new Intent(getBaseContext(), BluetoothList.class));
        }
    }

    /**
     * Lays out each order item as label then value and returns the longest label length, passed on
     * as max. Values start one column past the longest label and wrap at 30 minus that length:
     * with a 12-character longest label, spaceCount is 18 and posVal 13, so a 25-character value
     * is split by insertSeparator at width 18 and its continuation lines are indented 13 columns.
     */
    public int buildPrintLines() {
        dataStruk.clear();

        int maxValue = 0;
        for (int j = 0; j < MenuCache.orderItems.size(); j++) {
            int lenTit = MenuCache.orderItems.get(j).getLabel().length();
            if ((lenTit) > maxValue) {
                maxValue = lenTit;
            }
        }

        int spaceCount = 30 - maxValue;

        for (int k = 0; k < MenuCache.orderItems.size(); k++) {

            OrderItem orderItem = MenuCache.orderItems.get(k);

            String value = orderItem.getValue().trim();

            int lenVal = value.length();

            String[] lines;

            int posVal = 0;

            // An item with an empty label is a full-width row: its value wraps at 32 and posVal
            // stays 0, so no indent is added.
            if (orderItem.getLabel().isEmpty()) {

                // The split character '|' has to match the pipe string resource passed as the
                // separator, or no split happens.
                lines = AppUtils.splitString(AppUtils.insertSeparator(value, getString(R.string.pipe), 32), '|');
            } else {
                posVal = maxValue + 1;
                if (lenVal > spaceCount) {

                    lines = AppUtils.splitString(AppUtils.insertSeparator(value, getString(R.string.pipe), spaceCount), '|');
                } else {

                    // Values that fit in spaceCount stay on one line.
                    lines = new String[1];
                    lines[0] = value;
                }
            }

            for (int l = 0; l < lines.length; l++) {

                if (l == 0) {

                    dataStruk.add(AppUtils.padRight(orderItem.getLabel(), ' ', posVal) + lines[l]);

                } else {

                    // Continuation lines pad a single space out to posVal so they line up under
                    // the first line's value.
                    dataStruk.add(AppUtils.padRight(" ", ' ', posVal) + lines[l]);
                }
            }
        }
        return maxValue;
    }

    /**
     * Builds the same lines and headers as printStruk but hands them to ReceiptImage instead of a
     * printer, so no Bluetooth connection is needed.
     */
    public void simpanStrukImage() {

        int maxValue = buildPrintLines();

        dataStruk.add(0, "");

        dataStruk.add(0, AppUtils.padCenter(getString(R.string.app_name) + " - " + PaymentState.getInstance().getAmount(), ' ', 32));

        dataStruk.add(0, AppUtils.padCenter(product.getTransactionName(), ' ', 32));

        String template = PaymentState.getInstance().getAmount().substring(0, 3);

        ReceiptImage.createReceipt(dataStruk, maxValue, getBaseContext(), template);

    }

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.imgbacklyt)) {
            finish();
        } else if ((v.getId() == R.id.ctkSimpanGbr)) {

            // Without WRITE_EXTERNAL_STORAGE the save is deferred to onRequestPermissionsResult,
            // whose case 1 must match the request code used here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted, request it
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1
                    );
                }
            } else {
                //simpan struk disini
                simpanStrukImage();
            }


        } else if ((v.getId() == R.id.ctkCetakPrint)) {
            printStruk();
        } else if ((v.getId() == R.id.updateCard)) {
            //kill act upper
            EmoneyMandiri.mainActivity.finish();
            //open emoney act
            Navigator.openEmoneyMandiri(PaymentResult.this, product.getValues());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_payment_result);

        LinearLayout layoutLand = (LinearLayout) findViewById(R.id.lytPayBottom);
        LinearLayout updateCard = (LinearLayout) findViewById(R.id.updateCard);

        Intent intent = getIntent();

        GridView listView = (GridView) findViewById(R.id.grdPayResult);
        // The grid shows MenuCache.orderItems, the same list buildPrintLines turns into receipt
        // lines, so screen and receipt list the same items.
        BaseAdapter adapter = new PaymentResultAdapter(getBaseContext(), MenuCache.orderItems);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();

        // This key matches the one PaymentDompetDuafa uses when it starts this activity.
        product = (PaymentReceipt) intent.getSerializableExtra(getString(R.string.PRODUK_PARAM));

        (findViewById(R.id.imgbacklyt)).setOnClickListener(this);
        (findViewById(R.id.ctkSimpanGbr)).setOnClickListener(this);
        (findViewById(R.id.ctkCetakPrint)).setOnClickListener(this);
        (findViewById(R.id.updateCard)).setOnClickListener(this);
        //add judul ke lbl back layout lyt Response
        (((TextView) findViewById(R.id.lblBacklyt))).setText(getString(R.string.STRUK) + " " + product.getTransactionName());

        //jika layout yang dibuka mengandung nama list tag listrik update text size menjadi 18
        if (product.getTransactionName().toLowerCase().contains("taglist")) {
            (((TextView) findViewById(R.id.lblBacklyt))).setTextSize(18);
        }

        //jika layout yang dibuka adalah e money dan returnCard>8 maka tampilkan button baru
        if (product.getTransactionName().equals("E-Money Mandiri")) {
            // More than eight values shows the card update button and sets the bottom bar's weight
            // sum to 3.
            if (product.getValues().size() > 8) {
                layoutLand.setWeightSum(3.0f);
                updateCard.setVisibility(View.VISIBLE);

            }
        }
        // Minor versions 7 and 8 both gray out the two save labels; other versions keep the
        // layout's colors.
        if (AppVersion.getMinorVersion() == 7) {
            //membuat text simpan struk image
            (((TextView) findViewById(R.id.lblSImpanStrukImages))).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
            //membuat text simpan struk printer
            (((TextView) findViewById(R.id.lblSimpanStrukPrinter))).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        } else if (AppVersion.getMinorVersion() == 8) {
            //membuat text simpan struk image
            (((TextView) findViewById(R.id.lblSImpanStrukImages))).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
            //membuat text simpan struk printer
            (((TextView) findViewById(R.id.lblSimpanStrukPrinter))).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1, the storage request from onClick, is handled.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                //saat user click button never Ask Again permission ditolak
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: complete the save the user asked for.
                    simpanStrukImage();

                } else {
                    //Write PERMISSION DI TOLAK
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // The snackbar appears only when shouldShowRequestPermissionRationale
                        // returns false; a denial that can still show a rationale shows nothing.
                        SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_STORAGE), this);

                    }

                }
                break;
        }
    }
}
