/*
 * Shows a long-duration Snackbar on the activity's content view. Its built-in text is replaced by
 * the custom_snackbar layout, which holds the message and a button that dismisses the bar.
 */
package app.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
  public static void show(String message, Activity activity) {
    final Snackbar snackbar =
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
    TextView snackText = layout.findViewById(R.id.snackbar_text);
    snackText.setVisibility(View.GONE);

    LayoutInflater inflater = LayoutInflater.from(activity);
    View snackView = inflater.inflate(R.layout.custom_snackbar, null);

    // Zero padding and removing every child view let the inflated layout fill the whole bar
    // instead of sitting beside the default text and action.
    snackbar.getView().setPadding(0, 0, 0, 0);

    ((ViewGroup) snackbar.getView()).removeAllViews();
    ((ViewGroup) snackbar.getView()).addView(snackView);

    TextView txt_snackbar = snackView.findViewById(R.id.txtSnack);
    txt_snackbar.setText(message);

    Button btn_snackbar = snackView.findViewById(R.id.btnSnack);
    btn_snackbar.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            snackbar.dismiss();
          }
        });

    snackbar.show();
  }
}
