/*
 * Asks for a passphrase. The send button hands the typed text to the host's onSubmitPasspharse and
 * closes the dialog; the cancel button only closes it. The host activity must implement
 * PopupPasspharseCallback, because onAttach casts it.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import im.digitaloffice.desa.R;

/**
 * Dialog that asks for the signing passphrase and hands it to the host activity.
 */
public class PopupPasspharse extends DialogFragment {
    PopupPasspharseCallback callback;

    public interface PopupPasspharseCallback {
        void onSubmitPasspharse(String passpharse);
    }

    @Override
    public void onAttach(Context context) {
        callback = (PopupPasspharseCallback) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_passpharse, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Neither back nor a touch outside closes the dialog, so it ends only through one of its
        // two buttons.
        getDialog().setCancelable(false);

        final EditText passpharse = (EditText) view.findViewById(R.id.tPasspharse);

        Button btn = (Button) view.findViewById(R.id.btnKirim);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes out as typed, even when empty, so any check is left to the host.
                // The callback runs before dismiss, so the host gets the value while the dialog is
                // still showing.
                callback.onSubmitPasspharse(passpharse.getText().toString());
                dismiss();
            }
        });

        btn = (Button) view.findViewById(R.id.btnBatal);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
