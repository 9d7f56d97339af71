/*
 * A modal dialog with a title, confirm and cancel buttons and an optional text field, inflated
 * from R.layout.confirm_dialog when it is created and widened to 80% of the screen. Both buttons
 * share one inner click listener that dispatches by view id to a ConfirmDialogListener; without a
 * listener, either button simply dismisses. When a listener exists, confirm leaves the dialog
 * open, so the listener decides when to dismiss and can read getInput() first.
 */
package im.autobot.cheche.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import im.autobot.drabefen.R;

public class ConfirmDialog extends Dialog {
  private String title;

  private String confirmText;

  private String cancelText;

  private boolean showInput;

  private ConfirmDialogListener listener;

  private Context context;

  private ConfirmDialog dialog;

  private EditText input;

  /**
   * A null button text leaves the field null, so the label from the layout stays.
   */
  public ConfirmDialog(Context context, String title, String confirmText, String cancelText,
                       boolean showEdit, ConfirmDialogListener listener) {
    super(context, R.style.ConfirmDialog);
    this.context = context;
    this.title = title;
    if (confirmText != null) {
      this.confirmText = confirmText;
    }
    if (cancelText != null) {
      this.cancelText = cancelText;
    }
    this.showInput = showEdit;
    this.listener = listener;
    // Self reference that the inner click listener passes to the callbacks and dismisses.
    this.dialog = this;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupViews();
  }

  public void setupViews() {
    View v = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
    setContentView(v);
    TextView titleTv = v.findViewById(R.id.title);
    TextView confirm = v.findViewById(R.id.confirm);
    TextView cancel = v.findViewById(R.id.cancel);
    input = v.findViewById(R.id.et_input);
    View line = v.findViewById(R.id.line);
    // Without input, the text field and its separator line are both removed from the layout.
    if (!showInput) {
      input.setVisibility(View.GONE);
      line.setVisibility(View.GONE);
    }

    titleTv.setText(title);

    if (confirmText != null) {
      confirm.setText(confirmText);
    }
    if (cancelText != null) {
      cancel.setText(cancelText);
    }

    confirm.setOnClickListener(new ButtonClickListener());
    cancel.setOnClickListener(new ButtonClickListener());

    Window window = getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    int screenWidth = dm.widthPixels;
    // Only the width is set, to 80% of the screen; a 1080 px wide screen gives an 864 px dialog.
    lp.width = (int) (0.8 * screenWidth);
    window.setAttributes(lp);
  }

  /**
   * Null until onCreate has run, because the views are inflated only in setupViews.
   */
  public EditText getInput() {
    return input;
  }

  private class ButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.confirm:
          if (listener == null) {
            dialog.dismiss();
          } else {
            // The dialog stays visible here; the listener has to dismiss it.
            listener.onConfirm(dialog);
          }
          break;
        case R.id.cancel:
          if (listener == null) {
            dialog.dismiss();
          } else {
            // Cancel always dismisses before the callback runs.
            dialog.dismiss();
            listener.onCancel(dialog);
          }
          break;
      }
    }
  }

  public interface ConfirmDialogListener {
    void onConfirm(ConfirmDialog confirmDialog);

    void onCancel(ConfirmDialog confirmDialog);
  }
}
