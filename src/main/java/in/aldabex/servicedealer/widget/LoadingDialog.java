/*
 * Builds a title-less dialog holding only a ProgressBar. Its three show and hide pairs all call
 * show and dismiss, so any show opens the same dialog and any hide closes it, whichever pair was
 * used.
 */
package in.aldabex.servicedealer.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner in a dialog that the user cannot cancel, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // This must run before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        // Back presses and taps outside no longer close it, so only a hide call or dismiss ends
        // it.
        setCancelable(false);
    }

    // show and dismiss under the other names that the screens call them by

    public void showLoading() {
        show();
    }

    public void hideLoading() {
        dismiss();
    }

    public void showProgress() {
        show();
    }

    public void hideProgress() {
        dismiss();
    }

    public void showLoader() {
        show();
    }

    public void hideLoader() {
        dismiss();
    }
}
