/*
 * Shows progress and message dialogs from any thread by passing each UI step to runOnMain, which
 * runs it at once on the main thread and posts it otherwise. The loading dialog, its screen and
 * the loading flag are static, so every helper instance shares one loading dialog. showProgress
 * and showMessage both close that dialog before showing their own, and dismissDialogOnUiThread
 * only closes it. The flag changes on the calling thread before the UI step runs, so
 * isDialogShowing answers for the latest request even while its work is still queued.
 */
package app.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Loading and message dialogs for one screen or request. Every member may be called from any
 * thread; the work is posted to the main thread. One loading dialog shows at a time, whichever
 * helper opened it: a new one replaces it, and each message dialog or dismiss first closes it.
 */
public class DialogHelper {

    /**
     * Bound to the main looper so that posts from worker threads run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static SweetAlertDialog loadingDialog;
    private static Activity loadingScreen;
    /**
     * Volatile because worker threads write it while the main thread may read it, and the other
     * way round.
     */
    private static volatile boolean loading = false;

    public void showLoadingDialog(Activity activity) {
        showProgress(activity, null, false);
    }

    public void showLoadingDialogWithMessage(Activity activity, String message) {
        showProgress(activity, message, false);
    }

    public void showStoppableLoading(Activity activity) {
        showProgress(activity, null, true);
    }

    /**
     * Reports the latest request, not what is on screen: true from a showProgress call until a
     * dismiss, a message or a finishing screen clears it.
     */
    public boolean isDialogShowing() {
        return loading;
    }

    /**
     * The flag clears at once; the dialog itself closes on the main thread, synchronously when the
     * call is already there.
     */
    public void dismissDialogOnUiThread() {
        loading = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    public void dismissDialog() {
        dismissDialogOnUiThread();
    }

    public void dismissDialogOnActivity(Activity activity) {
        dismissDialogOnUiThread();
    }

    /** Warning; the screen stays. */
    public void showExpiryDialog(Activity activity, String message) {
        showMessage(activity, SweetAlertDialog.WARNING_TYPE, message, false);
    }

    /** Error; the screen stays. */
    public void showErrorDialog(Activity activity, String message) {
        showMessage(activity, SweetAlertDialog.ERROR_TYPE, message, false);
    }

    /** Information; the screen stays. */
    public void showMessageDialog(Activity activity, String message) {
        showMessage(activity, SweetAlertDialog.NORMAL_TYPE, message, false);
    }

    /** Error; OK finishes the activity. */
    public void showErrorAndFinish(Activity activity, String message) {
        showMessage(activity, SweetAlertDialog.ERROR_TYPE, message, true);
    }

    /** Success; OK finishes the activity. */
    public void showSuccessAndFinish(Activity activity, String message) {
        showMessage(activity, SweetAlertDialog.SUCCESS_TYPE, message, true);
    }

    /**
     * Any loading dialog is closed first, so a toast never appears under a spinner.
     */
    public void showToast(final Activity activity, final String message) {
        dismissDialogOnUiThread();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgress(final Activity activity, final String message, final boolean cancelable) {
        loading = true;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                closeLoading();
                // A finishing screen cannot host a new dialog, so the flag is reset and nothing is
                // shown; the old dialog was already closed above.
                if (activity.isFinishing()) {
                    loading = false;
                    return;
                }
                SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
                dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                dialog.setTitleText("Mohon Tunggu");
                if (message != null) {
                    dialog.setContentText(message);
                }
                dialog.setCancelable(cancelable);
                dialog.show();
                // Recorded only after show, so the next closeLoading dismisses this dialog and
                // checks this screen.
                loadingDialog = dialog;
                loadingScreen = activity;
            }
        });
    }

    private void showMessage(final Activity activity, final int type, final String message, final boolean finish) {
        // Cleared before posting because a message always replaces the loading dialog.
        loading = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                closeLoading();
                if (activity.isFinishing()) {
                    return;
                }
                SweetAlertDialog dialog = new SweetAlertDialog(activity, type);
                dialog.setTitleText(message);
                dialog.setConfirmText("OK");
                // Only dialogs that finish the screen block Back, so the user has to press OK and
                // the activity's finish call runs.
                if (finish) {
                    dialog.setCancelable(false);
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            activity.finish();
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    /** A dialog whose screen was destroyed went with its window: it is only forgotten. */
    private void closeLoading() {
        if (loadingDialog != null) {
            // Dismiss is skipped when the screen is destroyed; the reference is dropped either
            // way, so the next call starts fresh.
            if (loadingDialog.isShowing() && !loadingScreen.isDestroyed()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    private static void runOnMain(Runnable task) {
        // On the main thread the task runs inline, which keeps call order; elsewhere it is queued
        // behind earlier posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
