/*
 * Collects a member's name, 16-digit ID number and two pictures (an ID card photo and a
 * self-portrait with the card), then posts them together with session values as one multipart
 * form. Tapping a photo row clears the picker's camera cache and either opens ImagePickerActivity
 * or asks for camera and storage permission under the request code doubled.
 * onRequestPermissionsResult maps the doubled code back and opens the picker once both are
 * granted. onActivityResult shrinks and turns large pictures, previews them, and keeps each File
 * and its bytes in fields. btnDaftarMember checks those fields before submitMember sends them on a
 * worker thread.
 */
package com.dji.koinpay.administration;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.perubahan_data.GantiAlamat;
import com.dji.koinpay.helper.ImagePickerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.util.IOUtils;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.PaymentState;
import app.base.SnackbarHelper;
import app.network.ApiClient;
import app.network.ApiUrls;

import java.io.File;
import java.io.FileInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class DaftarMemberActivity extends AppCompatActivity {

    /**
     * Shared singleton; its getters prefill the form in onCreate, feed the checks in
     * btnDaftarMember and supply the session parts of the upload.
     */
    public PaymentState session = PaymentState.getInstance();

    public EditText namaInput;
    public EditText ktpInput;

    /**
     * Picker request codes; pickImageWithPermission doubles them to 200 and 400 for the permission
     * request, so changing either value also means changing the literal 200 and 400 checks in
     * onRequestPermissionsResult.
     */
    public int ktpRequestCode = 100;
    public int fotoDiriRequestCode = 200;

    /**
     * Set in onActivityResult and set back to null when the picked picture cannot be read;
     * btnDaftarMember refuses to submit while either one is null.
     */
    public File ktpFile;
    public File fotoDiriFile;

    public CircularImageView ktpImage;
    public CircularImageView fotoDiriImage;

    /**
     * Full contents of the final picture files; these arrays, not the File objects, are what
     * submitMember uploads and what the zoom methods pass on. They keep an earlier pick's bytes
     * when a later pick fails, because the catch clears only the File.
     */
    public byte[] ktpBytes;
    public byte[] fotoDiriBytes;

    /**
     * Sends the form only when the ID text is exactly 16 characters long; any other length shows
     * the 16-digit notice and opens no loading dialog, e.g. a 15-character entry goes straight to
     * the else branch.
     */
    public void submitMember() {

        final DialogHelper dialogHelper = new DialogHelper();

        if(ktpInput.getText().toString().length() == 16) {

            dialogHelper.showLoadingDialog(DaftarMemberActivity.this);

            // Field names come from string resources. Each file part carries the picked bytes
            // under the file's own name, while two separate text parts give fixed names built by
            // concatenating session.getAmount(), e.g. a value of 123 gives 123_foto_ktp.jpg and
            // 123_foto_diri_dan_ktp.jpg.
            final RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(getString(R.string.NAMA_DAFTAR_MEMBER), namaInput.getText().toString())
                    .addFormDataPart(getString(R.string.KTP_DAFTAR_MEMBER), ktpInput.getText().toString())
                    .addFormDataPart(getString(R.string.GAMBAR_FOTO_KTP), ktpFile.getName(),
                            RequestBody.create(MediaType.parse("image/*"), ktpBytes))
                    .addFormDataPart(getString(R.string.GAMBAR_FOTO_DIRI), fotoDiriFile.getName(),
                            RequestBody.create(MediaType.parse("image/*"), fotoDiriBytes))
                    .addFormDataPart(getString(R.string.NAMA_GAMBAR_FOTO_KTP), session.getAmount() + "_foto_ktp.jpg")
                    .addFormDataPart(getString(R.string.NAMA_GAMBAR_FOTO_DIRI), session.getAmount() + "_foto_diri_dan_ktp.jpg")
                    .addFormDataPart(getString(R.string.MERCHANTID), session.getAmount())
                    .addFormDataPart(getString(R.string.ACCOUNTID), session.getProductCode())
                    .addFormDataPart(getString(R.string.SESSIONID), session.getCustomerId())
                    .addFormDataPart(getString(R.string.COUNTERID), AppUtils.padLeft(session.getAccountNumber(),'0',8))
                    .build();

            // The blocking network call runs on a new thread so the UI stays responsive while the
            // loading dialog is shown.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    String response;
                    try {
                        // The reply body must parse as a JSON object; if it does not, the catch
                        // below runs.
                        response = ApiClient.postMultipart(ApiUrls.getUrl(53), requestBody);
                        JSONObject objek = new JSONObject(response);
                        // Success means the RC field equals the SUCCESS string; any other code
                        // shows the DESCRIPTION text through showExpiryDialog and sets no result.
                        if (objek.get(getString(R.string.RC)).toString().equals(getString(R.string.SUCCESS))) {

                            // RESULT_OK is set before showSuccessAndFinish so that the caller
                            // receives it when this activity finishes.
                            setResult(RESULT_OK, new Intent());
                            dialogHelper.showSuccessAndFinish(DaftarMemberActivity.this, objek.get(getString(R.string.DESCRIPTION)).toString());
                        } else {
                            dialogHelper.showExpiryDialog(DaftarMemberActivity.this, objek.get(getString(R.string.DESCRIPTION)).toString());
                        }

                    } catch (Exception e) {
                        // Any failure here (network error, a reply that is not JSON, or a missing
                        // RC or DESCRIPTION key, since JSONObject.get throws on a missing key) is
                        // logged and only dismisses the loading dialog. The form stays filled, so
                        // the user can press submit again.
                        Log.v("ambil-token", "gagal ambil2 token" + e.toString());
                        ApiClient.logError(e);
                        e.printStackTrace();
                        dialogHelper.dismissDialogOnUiThread();
                    }
                }
            }).start();

        } else {
            dialogHelper.showExpiryDialog(this, getString(R.string.INFO_NOMOR_KTP_16_DIGIT));
        }


    }

    /**
     * The request code passed here is the one onActivityResult branches on: 100 leads to the ID
     * card fields and 200 to the self-portrait fields.
     */
    public final void startImagePicker(int requestCode) {
        Intent intent = new Intent(DaftarMemberActivity.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 0);
        intent.putExtra("aspect_ratio_Y", 0);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", false);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Runs the picker's own callback first; inside it, the picker opens only if camera and storage
     * are both already granted. Otherwise, on API 23 and up, it asks for both with requestCode *
     * 2, so 100 becomes 200 and 200 becomes 400. Below API 23 a missing permission leads to
     * nothing.
     */
    public final void pickImageWithPermission(final int requestCode) {
        ImagePickerActivity.runCallback(DaftarMemberActivity.this, new ImagePickerActivity.Callback() {
            @Override
            public void onComplete() {
                if(ContextCompat.checkSelfPermission(DaftarMemberActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(DaftarMemberActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startImagePicker(requestCode);
                }
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(DaftarMemberActivity.this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode * 2);
                    }
                }
            }
        });
    }

    /**
     * Blocks submission when the name or ID text is empty, the session phone or due date is empty,
     * the due date is the string 0, or either picture file is null. Only after that does
     * submitMember apply its own 16-digit check.
     */
    public void btnDaftarMember(View view) {

        if(namaInput.getText().toString().isEmpty()
                || ktpInput.getText().toString().isEmpty()
                || session.getPhoneNumber().isEmpty()
                || session.getDueDate().isEmpty()
                || session.getDueDate().equals("0")
                || ktpFile == null
                || fotoDiriFile == null) {

            DialogHelper dialog = new DialogHelper();
            dialog.showErrorDialog(this, "Silahkan lengkapi data member terlebih dahulu");
        } else {
            submitMember();
        }
    }

    /**
     * Both branches do the same steps for their own fields: take the path extra, shrink and turn
     * the picture if needed, show the preview, then read the final file into bytes. Other request
     * codes, and results without RESULT_OK, are ignored, so any earlier pick stays in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == fotoDiriRequestCode) {
            if(resultCode == RESULT_OK) {
                // A missing path extra makes pathUri null, which throws at the first step inside
                // the try and so clears fotoDiriFile.
                Uri pathUri = data.getParcelableExtra("path");

                try {
                    fotoDiriFile = new File(pathUri.getPath());

                    // Only pictures that AppUtils.needsLargeResize flags are decoded, scaled,
                    // turned and written to a new cache file; all others are previewed and
                    // uploaded exactly as picked.
                    if(AppUtils.needsLargeResize(fotoDiriFile)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(fotoDiriFile.getPath());
                        // Scaled to 1200x800, or 800x1200 for an upright picture; a 90 or 270 degree
                        // rotation then turns it.
                        bitmap = AppUtils.scaleToShape(bitmap);

                        // EXIF is read from the picked path rather than from the scaled bitmap,
                        // because BitmapFactory.decodeFile ignores the orientation tag. Turning
                        // the bitmap here makes the new file display the way the tag intended.
                        ExifInterface exif = new ExifInterface(pathUri.getPath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = AppUtils.rotateBitmap(bitmap, 90);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = AppUtils.rotateBitmap(bitmap, 180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bitmap = AppUtils.rotateBitmap(bitmap, 270);
                                break;

                            case ExifInterface.ORIENTATION_NORMAL:
                            default:
                                // Normal or unknown orientation keeps the scaled bitmap as it is.
                        }

                        // If this returns null, the preview is skipped and the read below throws
                        // into the catch, which leaves the field null, so btnDaftarMember blocks
                        // submission. So does any other failure to read the picture.
                        fotoDiriFile = AppUtils.saveBitmapToCache(this, bitmap);
                    }

                    // The preview appears only when the file exists. The visibility swap is posted
                    // through runOnUiThread, and Glide loads with both disk and memory caching
                    // off, so each pick is decoded fresh from the file rather than served from a
                    // cached image.
                    if(fotoDiriFile != null) {
                        if (fotoDiriFile.exists()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.imageFotoDiri).setVisibility(View.INVISIBLE);
                                    findViewById(R.id.imgUploadFotoDiri).setVisibility(View.VISIBLE);
                                }
                            });

                            RequestBuilder<Drawable> drawableAppRequestBuilder = Glide.with(this).load(fotoDiriFile).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                            drawableAppRequestBuilder.skipMemoryCache(true);
                            drawableAppRequestBuilder.into(fotoDiriImage);
                        }
                    }

                    // The whole file is held in memory here; if reading fails, the catch clears
                    // only the File and leaves fotoDiriBytes as it was.
                    FileInputStream fis = new FileInputStream(fotoDiriFile);
                    fotoDiriBytes = IOUtils.readInputStreamFully(fis);
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    fotoDiriFile = null;
                }
            }
        }
        else if(requestCode == ktpRequestCode) {
            if(resultCode == RESULT_OK) {
                Uri pathUri = data.getParcelableExtra("path");

                try {
                    // Same steps as the self-portrait branch, writing to ktpFile, ktpBytes and the
                    // ID card preview views.
                    ktpFile = new File(pathUri.getPath());

                    if(AppUtils.needsLargeResize(ktpFile)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(ktpFile.getPath());
                        bitmap = AppUtils.scaleToShape(bitmap);

                        ExifInterface exif = new ExifInterface(pathUri.getPath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = AppUtils.rotateBitmap(bitmap, 90);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = AppUtils.rotateBitmap(bitmap, 180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bitmap = AppUtils.rotateBitmap(bitmap, 270);
                                break;

                            case ExifInterface.ORIENTATION_NORMAL:
                            default:
                        }

                        ktpFile = AppUtils.saveBitmapToCache(this, bitmap);
                    }

                    if(ktpFile != null) {
                        if (ktpFile.exists()) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.imageKTP).setVisibility(View.INVISIBLE);
                                    findViewById(R.id.imgUploadFotoKTP).setVisibility(View.VISIBLE);
                                }
                            });

                            RequestBuilder<Drawable> drawableAppRequestBuilder = Glide.with(this).load(ktpFile).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                            drawableAppRequestBuilder.skipMemoryCache(true);
                            drawableAppRequestBuilder.into(ktpImage);
                        }
                    }

                    // ktpBytes is the array uploaded as the ID card image and shown by
                    // zoomFotoKTP.
                    FileInputStream fis = new FileInputStream(ktpFile);
                    ktpBytes = IOUtils.readInputStreamFully(fis);
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ktpFile = null;
                }
            }
        }
    }

    /**
     * Prefills the name and ID number from the session, then wires the back button, the address
     * change screen and the two photo rows. Each photo row clears the picker's camera cache before
     * asking for a new picture.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_member);

        namaInput = (EditText)findViewById(R.id.txtUploadNama);
        namaInput.setText(session.getProductName());

        ktpInput = (EditText)findViewById(R.id.txtUploadKTP);
        ktpInput.setText(session.getInvoiceNumber());

        ktpImage = (CircularImageView)findViewById(R.id.imgUploadFotoKTP);
        fotoDiriImage = (CircularImageView)findViewById(R.id.imgUploadFotoDiri);

        findViewById(R.id.imgbacklyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DaftarMemberActivity.this.finish();
            }
        });

        ((TextView)findViewById(R.id.lblBacklyt)).setText(getString(R.string.HDR_DAFTAR_MEMBER));

        findViewById(R.id.relativeGantiAlamat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GantiAlamat is started with a profil extra; no result is awaited from it.
                Intent i = new Intent(DaftarMemberActivity.this, GantiAlamat.class);
                i.putExtra("profil", "profil");
                startActivity(i);
            }
        });

        findViewById(R.id.linearUploadFotoKTP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePickerActivity.clearCameraCache(DaftarMemberActivity.this);
                pickImageWithPermission(ktpRequestCode);
            }
        });

        findViewById(R.id.linearUploadFotoDiri).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePickerActivity.clearCameraCache(DaftarMemberActivity.this);
                pickImageWithPermission(fotoDiriRequestCode);
            }
        });
    }

    /**
     * Counts granted entries, treating CAMERA by name and every other entry as storage. For each
     * denial where the system will no longer show a rationale, the matching alert string is shown
     * in a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 200 and 400 are the doubled picker request codes
        if(requestCode == 200 || requestCode == 400) {
            int grantedCount = 0;

            for (int i = 0; i < permissions.length; i++) {
                String permissionName = permissions[i];
                int grantResult = grantResults[i];

                if (permissionName.equals(Manifest.permission.CAMERA)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        grantedCount += 1;
                    } else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DaftarMemberActivity.this, Manifest.permission.CAMERA)) {
                            SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_CAMERA), DaftarMemberActivity.this);
                        }
                    }
                } else{
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        grantedCount += 1;
                    } else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(DaftarMemberActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_STORAGE), DaftarMemberActivity.this);
                        }
                    }
                }
            }

            // Both must be granted; e.g. camera granted and storage denied gives a count of 1, so
            // no picker opens and the user has to tap the row again. Code 200 maps back to the ID
            // card code and 400 to the self-portrait code.
            if(grantedCount == 2) {
                if(requestCode == 200)
                    startImagePicker(ktpRequestCode);
                else
                    startImagePicker(fotoDiriRequestCode);
            }
        }
    }

    /**
     * Opens ZoomActivity with the bytes under the gambar extra and a fade transition; nothing
     * happens before a picture has been read.
     */
    public void zoomFotoDiri(View view) {
        if(fotoDiriBytes != null) {
            Intent zoomIntent = new Intent(DaftarMemberActivity.this, ZoomActivity.class);
            zoomIntent.putExtra("gambar", fotoDiriBytes);
            startActivity(zoomIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Same as zoomFotoDiri, but for the ID card bytes.
     */
    public void zoomFotoKTP(View view) {
        if(ktpBytes != null) {
            Intent zoomIntent = new Intent(DaftarMemberActivity.this, ZoomActivity.class);
            zoomIntent.putExtra("gambar", ktpBytes);
            startActivity(zoomIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
