package com.dji.koinpay.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.common.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, as the "image_picker_option" extra
 * says (0 camera, 1 gallery), and returns it as a file Uri in the "path" extra. With
 * "lock_aspect_ratio" the picture is centre-cropped to aspect_ratio_x : aspect_ratio_Y, and with
 * "set_bitmap_max_width_height" it is scaled down to fit max_width by max_height; without either
 * the file comes back as taken. Files live in the cache folder "camera", shared with the camera
 * app through the FileProvider "<package>.provider", and clearCameraCache empties it.
 */
public class ImagePickerActivity extends AppCompatActivity {

    public interface Callback {
        void onComplete();
    }

    public interface PickerChoiceListener {
        void onCameraChosen();

        void onGalleryChosen();
    }

    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_GALLERY = 1;

    public File imageFile;

    public static void runCallback(Activity activity, Callback callback) {
        callback.onComplete();
    }

    public static void showPickerDialog(Activity activity, final PickerChoiceListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Pilih Foto")
                .setItems(new String[]{"Kamera", "Galeri"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            listener.onCameraChosen();
                        } else {
                            listener.onGalleryChosen();
                        }
                    }
                })
                .show();
    }

    public static File getCameraDir(Context context) {
        File dir = new File(context.getCacheDir(), "camera");
        dir.mkdirs();
        return dir;
    }

    public static void clearCameraCache(Context context) {
        File[] files = getCameraDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the camera or gallery is already open and its answer still comes
        // back here, so only the target file is restored.
        if (savedInstanceState != null) {
            imageFile = (File) savedInstanceState.getSerializable("image_file");
            return;
        }
        imageFile = new File(getCameraDir(this), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            if (getIntent().getIntExtra("image_picker_option", REQUEST_CAMERA) == REQUEST_CAMERA) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("image_file", imageFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK) {
            try {
                // A gallery picture is copied into the cache so callers get a plain file.
                if (requestCode == REQUEST_GALLERY) {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    FileOutputStream out = new FileOutputStream(imageFile);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                    out.close();
                }
                if (getIntent().getBooleanExtra("lock_aspect_ratio", false)
                        || getIntent().getBooleanExtra("set_bitmap_max_width_height", false)) {
                    reshapeImage(imageFile);
                }
                Intent result = new Intent();
                result.putExtra("path", Uri.fromFile(imageFile));
                setResult(RESULT_OK, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Turns the picture upright from its EXIF tag, then crops and scales it as the extras ask and
     * writes it back to the same file.
     */
    public void reshapeImage(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            bitmap = AppUtils.rotateBitmap(bitmap, 90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            bitmap = AppUtils.rotateBitmap(bitmap, 180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            bitmap = AppUtils.rotateBitmap(bitmap, 270);
        }
        int ratioX = getIntent().getIntExtra("aspect_ratio_x", 0);
        int ratioY = getIntent().getIntExtra("aspect_ratio_Y", 0);
        if (getIntent().getBooleanExtra("lock_aspect_ratio", false) && ratioX > 0 && ratioY > 0) {
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratioX / ratioY);
            int height = width * ratioY / ratioX;
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        if (getIntent().getBooleanExtra("set_bitmap_max_width_height", false)) {
            float scale = Math.min(1f, Math.min(getIntent().getIntExtra("max_width", bitmap.getWidth()) / (float) bitmap.getWidth(),
                    getIntent().getIntExtra("max_height", bitmap.getHeight()) / (float) bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
