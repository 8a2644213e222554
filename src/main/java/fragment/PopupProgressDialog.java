package fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs. Only dismiss() closes it.
 */
public class PopupProgressDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        return new ProgressBar(getContext());
    }

    /**
     * An answer may come after the screen has saved its state; closing then must not throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
