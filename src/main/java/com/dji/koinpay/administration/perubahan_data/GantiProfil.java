/*
 * Lets the user change their name, KTP number and profile photo, loading the current photo and
 * saving changes to the server. onStart shows the photo held in the session; if none is held,
 * loadProfilePhoto reads it on a worker thread from the local Downloads copy or fetches it over
 * HTTP, then stores the bytes in photoBytes and the session. A new photo goes through
 * showPhotoSourceDialog, the permission callbacks and ImagePickerActivity, and comes back through
 * onActivityResult into photoFile. submitProfileChange posts a multipart form on a worker thread
 * and, on success, updates the session and SessionStore, swaps the stored photo and ends in
 * showSuccessDialog. The session's cached and refundable flags and the gambarDipilih field decide
 * when the photo is loaded again.
 */
package com.dji.koinpay.administration.perubahan_data;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.ZoomActivity;
import com.dji.koinpay.helper.ImagePickerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.util.IOUtils;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.PaymentState;
import app.common.SessionStore;
import app.base.NfcActivity;
import app.base.SnackbarHelper;
import app.network.ApiClient;
import app.network.ApiUrls;
import app.payment.core.BuildConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class GantiProfil extends NfcActivity{

    /**
     * Shared session singleton. It supplies the name, KTP, account identifiers and stored photo,
     * and receives values back after a download or a successful submit.
     */
    public PaymentState session = PaymentState.getInstance();
    /**
     * Loading dialog for the submit flow. showSuccessDialog dismisses it on success and the catch
     * block dismisses it on an exception.
     */
    public final DialogHelper loadingDialog = new DialogHelper();
    /**
     * One request code serves both the camera and the gallery picker, so onActivityResult handles
     * their results the same way.
     */
    public int requestCode=100;
    /**
     * Latest photo bytes. They are written by the download thread, onStart, onActivityResult and
     * the submit thread, and read by zoomImage.
     */
    public byte[] photoBytes;
    /**
     * The picked image file, possibly replaced by a resized copy. When it is non-null and exists,
     * submit includes the photo part.
     */
    public File photoFile;
    public CircularImageView imageProfile;
    public EditText nameField, ktpField;
    /**
     * True from a successful pick until a successful submit. While it is true, onStart does not
     * replace the picked preview with the session's stored image.
     */
    public boolean gambarDipilih = false;


    /**
     * Finds the local copy before any work starts. On Android 10 and later (SDK above P) the copy
     * is looked up by name through AppUtils.findDownloadUri; earlier versions use
     * Downloads/PAYDESK/<amount> directly.
     */
    public final void loadProfilePhoto() {

        File sourceFile =null;

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            System.out.println("masukk Q nih");
            Uri uri_foto_diterima = AppUtils.findDownloadUri(GantiProfil.this, session.getAmount());

            if (uri_foto_diterima != null) {

                String resultPath = AppUtils.getFilePathFromUri(GantiProfil.this, uri_foto_diterima);
                sourceFile = new File(resultPath);
            }
            else {
                sourceFile = new File("gk ada");
            }
        }else {
            sourceFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PAYDESK" + File.separator + session.getAmount());
        }

        // The load runs only while the session is not marked cached. The flag is set as soon as
        // the worker thread starts, not when it finishes, so another onStart during the download
        // does not start a second one.
        if(!session.isCached()) {

            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showLoadingDialog(GantiProfil.this);

            File finalSourceFile = sourceFile;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For a refundable session, the local copy is deleted and the photo is
                        // always downloaded again. Afterwards the flag is cleared in both the
                        // session and SessionStore, so later loads may use the saved file.
                        if(session.isRefundable()) {

                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                                Uri uri_foto_diterima = AppUtils.findDownloadUri(GantiProfil.this, session.getAmount());

                                if (uri_foto_diterima != null) {

                                    AppUtils.deleteDownloadedFile(GantiProfil.this, session.getAmount(), Environment.DIRECTORY_DOWNLOADS + "/PAYDESK", uri_foto_diterima);
                                }

                            }else{
                                AppUtils.deleteFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PAYDESK" + File.separator + session.getAmount()));
                            }

                            // The first three characters of getAmount form a folder, so amount
                            // "123456" gives dav/KOIN/123/profile/123456.jpg. An amount shorter
                            // than three characters makes substring throw.
                            String webdav_url = BuildConfig.SERVER_URL + "dav/KOIN/" + session.getAmount().substring(0, 3) + "/profile/" + session.getAmount() + ".jpg";
                            // This blocking call runs on the worker thread. It uses Basic auth
                            // with the session email as user and the merchant id as password.
                            Response davResponse = new OkHttpClient().newCall(new Request.Builder().url(webdav_url).header("Authorization", Credentials.basic(session.getEmail(), session.getMerchantId())).build()).execute();

                            // A non-2xx response changes neither the preview nor the session; the
                            // dialog is still dismissed below.
                            if (davResponse.isSuccessful()) {
                                InputStream inputStream = davResponse.body().byteStream();
                                photoBytes = IOUtils.toByteArray(inputStream);
                                inputStream.close();

                                if (photoBytes != null)
                                {
                                    // Saves the downloaded bytes to Downloads, so a later
                                    // non-refundable load can read them without a network call.
                                    AppUtils.saveToDownloads(photoBytes, session.getAmount(), GantiProfil.this);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips the image update when the view is no longer
                                            // found.
                                            if(findViewById(R.id.imgGantiProfil) != null) {
                                                RequestBuilder<Drawable> rb = Glide.with(GantiProfil.this).load(photoBytes);
                                                rb.placeholder(R.drawable.ic_person_baru);
                                                rb.error(R.drawable.ic_person_baru);
                                                // Both Glide caches are bypassed, so each load
                                                // decodes these bytes instead of an image cached
                                                // earlier for the same view.
                                                rb = rb.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                                                rb.skipMemoryCache(true);
                                                rb.into((CircularImageView) findViewById(R.id.imgGantiProfil));
                                            }
                                        }
                                    });

                                    session.setRefundable(false);
                                    SessionStore.getInstance().setRefundable(false);
                                    session.setReceiptImage(photoBytes);
                                }
                            }
                        }else {
                            // When a local copy exists it is read instead of calling the server,
                            // and the refundable flag is left as it is.
                            if (finalSourceFile.exists()) {
                                photoBytes = AppUtils.readFileBytes(finalSourceFile);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(findViewById(R.id.imgGantiProfil) != null) {
                                            RequestBuilder<Drawable> rb = Glide.with(GantiProfil.this).load(photoBytes);
                                            rb.placeholder(R.drawable.ic_person_baru);
                                            rb.error(R.drawable.ic_person_baru);
                                            rb = rb.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                                            rb.skipMemoryCache(true);
                                            rb.into((CircularImageView) findViewById(R.id.imgGantiProfil));
                                        }
                                    }
                                });

                                session.setReceiptImage(photoBytes);

                            }else {
                                // With no local copy, the photo is downloaded and saved the same
                                // way as in the refundable branch, but the refundable flag is not
                                // cleared.
                                String webdav_url = BuildConfig.SERVER_URL + "dav/KOIN/" + session.getAmount().substring(0, 3) + "/profile/" + session.getAmount() + ".jpg";
                                Response davResponse = new OkHttpClient().newCall(new Request.Builder().url(webdav_url).header("Authorization", Credentials.basic(session.getEmail(), session.getMerchantId())).build()).execute();

                                if (davResponse.isSuccessful()) {
                                    InputStream inputStream = davResponse.body().byteStream();
                                    photoBytes = IOUtils.toByteArray(inputStream);
                                    inputStream.close();

                                    if (photoBytes != null)
                                    {
                                        AppUtils.saveToDownloads(photoBytes, session.getAmount(), GantiProfil.this);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(findViewById(R.id.imgGantiProfil) != null) {
                                                    RequestBuilder<Drawable> rb = Glide.with(GantiProfil.this).load(photoBytes);
                                                    rb.placeholder(R.drawable.ic_person_baru);
                                                    rb.error(R.drawable.ic_person_baru);
                                                    rb = rb.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                                                    rb.skipMemoryCache(true);
                                                    rb.into((CircularImageView) findViewById(R.id.imgGantiProfil));
                                                }
                                            }
                                        });

                                        session.setReceiptImage(photoBytes);
                                    }
                                }
                            }
                        }
                        // Reached after the branches whether or not the HTTP call succeeded, so
                        // the loading dialog closes either way.
                        dialogHelper.dismissDialogOnUiThread();
                    } catch (IOException e) {
                        e.printStackTrace();
                        dialogHelper.dismissDialogOnUiThread();
                    }
                }
            }).start();


            // Set in both stores, so every load check sees the photo as handled until a photo
            // upload clears the flag again.
            session.setCached(true);
            SessionStore.getInstance().setCached(true);
        }
    }

    /**
     * Opens the picker in camera mode (option 0) with a 1:1 crop and output capped at 1000 x 1000.
     * The result returns to onActivityResult under requestCode.
     */
    public final void openCameraPicker() {
        Intent kamera = new Intent(this, ImagePickerActivity.class);
        kamera.putExtra("image_picker_option", 0);

        // setting aspect ratio
        kamera.putExtra("lock_aspect_ratio", true);
        kamera.putExtra("aspect_ratio_x", 1); // kalau mau ukuran photo 16 x 9 atau sebagainya ganti angka
        kamera.putExtra("aspect_ratio_Y", 1);

        //setting maximum width
        kamera.putExtra("set_bitmap_max_width_height", true);
        kamera.putExtra("max_width", 1000);
        kamera.putExtra("max_height", 1000);

        startActivityForResult(kamera,requestCode);
    }


    /**
     * Opens the picker in gallery mode (option 1) with the same 1:1 crop but no size cap. It is
     * called directly when permissions are already held, or from case 3.
     */
    public final void openGalleryPickerAfterPermission() {

        Intent galeri = new Intent(this,ImagePickerActivity.class);
        galeri.putExtra("image_picker_option", 1);

        // setting aspect ratio
        galeri.putExtra("lock_aspect_ratio", true);
        galeri.putExtra("aspect_ratio_x", 1); // kalau mau ukuran photo 16 x 9 atau sebagainya ganti angka
        galeri.putExtra("aspect_ratio_Y", 1);

        startActivityForResult(galeri,requestCode);

    }

    /**
     * The camera choice needs CAMERA and WRITE_EXTERNAL_STORAGE and requests them under code 2.
     * The gallery choice needs write and read storage and requests them under code 3. Below
     * Android 6.0, a missing permission makes the choice do nothing.
     */
    public final void showPhotoSourceDialog() {

        ImagePickerActivity.showPickerDialog(this, new ImagePickerActivity.PickerChoiceListener() {
            @Override
            public void onCameraChosen() {
                if (ContextCompat.checkSelfPermission(GantiProfil.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(GantiProfil.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openCameraPicker();
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(GantiProfil.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
            }

            @Override
            public void onGalleryChosen() {
                if (ContextCompat.checkSelfPermission(GantiProfil.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(GantiProfil.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openGalleryPickerAfterPermission();
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(GantiProfil.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_ganti_profil);

        ImageView imgBack = (ImageView) findViewById(R.id.imgbacklyt);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.lblBacklyt);
        tv.setText(getString(R.string.ubahProfil));

        nameField = (EditText) findViewById(R.id.txtGantiNama);
        nameField.setText(session.getProductName());

        ktpField = (EditText) findViewById(R.id.txtGantiKTP);
        ktpField.setText(session.getInvoiceNumber());

        imageProfile = (CircularImageView) findViewById(R.id.imgGantiProfil);

        View btnGantiProfil = findViewById(R.id.btnGantiProfil);
        btnGantiProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Submits only when something changed: an existing picked file, or a non-empty
                // name or KTP that differs from the session. Emptying the name field alone
                // therefore counts as no change.
                if((photoFile != null && photoFile.exists()) || (!nameField.getText().toString().isEmpty() && !nameField.getText().toString().equals(session.getProductName())) || (!ktpField.getText().toString().isEmpty() && !ktpField.getText().toString().equals(session.getInvoiceNumber()))) {
                    submitProfileChange(photoFile, GantiProfil.this, nameField.getText().toString(), ktpField.getText().toString());
                }
                else {
                    loadingDialog.showExpiryDialog(GantiProfil.this,getString(R.string.INFO_BELUM_ADA_PERUBAHAN_DATA));
                }
            }
        });

        View addressRow = findViewById(R.id.relativeGantiAlamat);
        addressRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address editor with the extra "profil".
                Intent intent = new Intent(GantiProfil.this, GantiAlamat.class);
                intent.putExtra("profil","profil");
                startActivity(intent);
            }
        });

        View layoutPhotoProfile;
        layoutPhotoProfile = findViewById(R.id.linearUbahFotoProfil);
        layoutPhotoProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog();
            }
        });

        // Clears the picker's camera cache each time this screen is created.
        ImagePickerActivity.clearCameraCache(this);

        // For app minor versions 7 and 8, the header text and back icon are tinted dark gray;
        // other versions keep the layout's colours.
        if(AppVersion.getMinorVersion() == 7)
        {
            tv.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(imgBack.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }
        else if (AppVersion.getMinorVersion() == 8)
        {
            tv.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            DrawableCompat.setTint(imgBack.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 1:
                // Only the first result, WRITE_EXTERNAL_STORAGE as requested in onStart, decides
                // whether the photo loads.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadProfilePhoto();
                }
                break;

            case 2:

                // Counts granted entries. The camera opens only when both CAMERA and the storage
                // permission were granted (count 2).
                int count = 0;

                for (int ix = 0; ix < permissions.length; ix++) {
                    String perm = permissions[ix];
                    int granted = grantResults[ix];

                    if (perm.equals(Manifest.permission.CAMERA)) {
                        if (granted == PackageManager.PERMISSION_GRANTED) {
                            ++count;
                        } else {
                            // The snackbar appears only when the system would not show a
                            // rationale, for example after the user chose not to be asked again.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                                SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_CAMERA), this);
                        }
                    } else {
                        // Every entry other than CAMERA is treated as the storage permission.
                        if (granted == PackageManager.PERMISSION_GRANTED) {
                            ++count;
                        } else {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_STORAGE), this);
                        }
                    }
                }
                if(count == 2) {
                    openCameraPicker();
                }
                break;
            case 3:

                // Only the first result (WRITE_EXTERNAL_STORAGE) decides; the READ result is not
                // checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGalleryPickerAfterPermission();
                }else{
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_STORAGE), this);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skipped after a fresh pick, so the picked preview is not overwritten when the screen
        // starts again.
        if(!gambarDipilih) {


            // Keeps the session image in photoBytes as well, so zoomImage works without a new
            // load.
            if ((photoBytes = session.getReceiptImage()) != null) {

                RequestBuilder<Drawable> rb = Glide.with(GantiProfil.this).load(photoBytes);
                rb.placeholder(R.drawable.ic_person_baru);
                rb.error(R.drawable.ic_person_baru);
                rb = rb.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                rb.skipMemoryCache(true);
                rb.into(imageProfile);

            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    loadProfilePhoto();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A grant arrives as case 1, which then calls loadProfilePhoto.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        }
    }

    // Disini buat namain nama file, masukin ke body region
    // Trus buat kirim photo-file itu magambar di sisi webserver
    public void submitProfileChange(File image, Activity activity, String newName, String newKtp) {

        // Checks the field's own text, not the newKtp argument; any length other than 16
        // shows an info dialog and sends nothing.
        if (ktpField.getText().toString().length() == 16) {

            // The loading dialog stays up until the worker thread ends in showSuccessDialog or in
            // the catch block.
            loadingDialog.showLoadingDialog(activity);

            boolean isUploadingImage;
            RequestBody body = null;

            // With an existing file, the form adds the image part and NAMA_GAMBAR set to
            // <amount>.jpg; otherwise it sends the same fields without those two parts. All form
            // field names come from string resources.
            if (image != null && image.exists()) {

                isUploadingImage = true;

                body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(getString(R.string.NAMA_BARU), newName)
                        .addFormDataPart(getString(R.string.KTP_BARU), newKtp)
                        .addFormDataPart(getString(R.string.GAMBAR), image.getName(),
                                RequestBody.create(MediaType.parse("image/*"), image))
                        .addFormDataPart(getString(R.string.NAMA_GAMBAR), session.getAmount() + ".jpg")
                        .addFormDataPart(getString(R.string.MERCHANTID), session.getAmount())
                        .addFormDataPart(getString(R.string.ACCOUNTID), session.getProductCode())
                        .addFormDataPart(getString(R.string.SESSIONID), session.getCustomerId())
                        .addFormDataPart(getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8))
                        .build();


            } else {
                isUploadingImage = false;

                body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(getString(R.string.NAMA_BARU), newName)
                        .addFormDataPart(getString(R.string.KTP_BARU), newKtp)
                        .addFormDataPart(getString(R.string.MERCHANTID), session.getAmount())
                        .addFormDataPart(getString(R.string.ACCOUNTID), session.getProductCode())
                        .addFormDataPart(getString(R.string.SESSIONID), session.getCustomerId())
                        .addFormDataPart(getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(), '0', 8))
                        .build();

            }

            // These effectively final copies let the anonymous Runnable capture the body and the
            // upload flag.
            RequestBody finalBody = body;
            boolean finalIsUploadingImage = isUploadingImage;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posts to endpoint 34 from ApiUrls off the main thread, then parses the
                        // reply as a JSON object.
                        String response_string = ApiClient.postMultipart(ApiUrls.getUrl(34), finalBody);
                        JSONObject response = new JSONObject(response_string);

                        // Success means the RC field equals the SUCCESS resource string. Any other
                        // RC shows the reply's DESCRIPTION in a dialog instead.
                        if (response.get(activity.getString(R.string.RC)).toString().equals(activity.getString(R.string.SUCCESS))) {

                            // The name and KTP returned by the server become the session values
                            // and are saved through SessionStore.
                            session.setProductName(response.get(activity.getString(R.string.CONTACTNAME)).toString());
                            session.setInvoiceNumber(response.get(getString(R.string.NoKTP)).toString());

                            SessionStore.getInstance(GantiProfil.this).saveProfile(session.getProductName(), session.getInvoiceNumber());

                            // After a photo upload, the cached flag is cleared and the old local
                            // copy deleted, so a later load cannot pick up the previous photo.
                            if (finalIsUploadingImage) {

                                session.setCached(false);
                                SessionStore.getInstance().setCached(false);

                                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    Uri uri_foto_diterima = AppUtils.findDownloadUri(GantiProfil.this, session.getAmount());

                                    if (uri_foto_diterima != null) {

                                        AppUtils.deleteDownloadedFile(GantiProfil.this, session.getAmount(), Environment.DIRECTORY_DOWNLOADS + "/PAYDESK", uri_foto_diterima);
                                    }
                                }else{
                                    AppUtils.deleteFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PAYDESK" + File.separator + session.getAmount()));
                                }

                                // The uploaded file's bytes become the session image, so onStart
                                // shows the new photo without downloading it.
                                FileInputStream inputStream = new FileInputStream(image);
                                photoBytes = IOUtils.readInputStreamFully(inputStream);
                                inputStream.close();
                                session.setReceiptImage(photoBytes);
                            }

                            // Clearing the pick flag lets onStart show the session image again.
                            gambarDipilih = false;

                            showSuccessDialog(image, response.get(activity.getString(R.string.DESCRIPTION)).toString());

                            // Returning here skips the error dialog below.
                            return;
                        }

                        loadingDialog.showExpiryDialog(activity, response.get(activity.getString(R.string.DESCRIPTION)).toString());

                    } catch (Exception e) {
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        ApiClient.logError(e);
                        e.printStackTrace();
                        // On any exception (network, JSON or a missing key), only the loading
                        // dialog is dismissed and no message is shown.
                        loadingDialog.dismissDialogOnUiThread();
                    }
                }
            }).start();
        } else {
            loadingDialog.showExpiryDialog(activity,getString(R.string.INFO_NOMOR_KTP_16_DIGIT));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                gambarDipilih = true;
                // The picker returns the cropped image's Uri under "path", and its path becomes
                // photoFile.
                Uri uri = intent.getParcelableExtra("path");
                try {
                    photoFile = new File(uri.getPath());

                    // When AppUtils.needsSmallResize reports the file, it is decoded, scaled to
                    // 640 x 640 and saved to the cache as the new photoFile. Both pickers lock a
                    // 1:1 crop, so the square scale keeps the image's proportions.
                    if(AppUtils.needsSmallResize(photoFile)) {
                            photoFile = AppUtils.saveBitmapToCache(this,
                                    Bitmap.createScaledBitmap(
                                            BitmapFactory.decodeFile(photoFile.getPath()),
                                            640,
                                            640,
                                            true
                                    )
                            );

                    }


                    if (photoFile != null && photoFile.exists()) {

                        // The preview loads the picker's original Uri, not the resized file.
                        RequestBuilder<Drawable> b = Glide.with(this).load(uri.toString()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                        b.skipMemoryCache(true);
                        b.into(imageProfile);

                    }

                    // Reads the file that will be uploaded, resized or not, into photoBytes for
                    // zoomImage.
                    FileInputStream inputStream = new FileInputStream(photoFile);
                    photoBytes = IOUtils.readInputStreamFully(inputStream);
                    inputStream.close();

                } catch (Exception e) {
                    // On failure, gambarDipilih stays true and photoFile keeps whatever value was
                    // set before the error.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from the submit worker thread. Posting to the main looper keeps the dialog work on
     * the UI thread.
     */
    public void showSuccessDialog(File image, final String message) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                loadingDialog.dismissDialog();
                SweetAlertDialog pDialog = new SweetAlertDialog(GantiProfil.this, SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setContentText(message);
                pDialog.setConfirmText("OK");
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();

                        // Returns the file to the caller under "image" only when image is
                        // non-null; otherwise the screen finishes without setting a result.
                        if(image != null) {
                            Intent result = new Intent();
                            result.putExtra("image", image);
                            setResult(Activity.RESULT_OK, result);
                        }

                        finish();
                    }
                });
                pDialog.show();
            }
        });
    }

    /**
     * Opens ZoomActivity with the current bytes under "gambar" using fade transitions. It does
     * nothing while photoBytes is null.
     */
    public void zoomImage(View view) {

        if (photoBytes != null) {

            Intent zoom = new Intent(this, ZoomActivity.class);
            zoom.putExtra("gambar", photoBytes);
            startActivity(zoom);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

}
