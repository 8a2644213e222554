/*
 * A dialog that asks for a rejection reason and can't be closed by the back key or by touching
 * outside it. One button passes the typed text to the host activity through the callback and then
 * closes. The other button closes without calling back.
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

public class PopupAlasanPenolakanFragment extends DialogFragment {
    public String flag;
    PopupAlasanPenolakanCallback callback;

    public interface PopupAlasanPenolakanCallback {
        void onReject(String alasan);
    }

    @Override
    public void onAttach(Context context) {
        // Needs an arguments bundle set when the dialog is created, since getArguments is read
        // here.
        flag = getArguments().getString("flag");
        // The host context must implement the callback interface, or this cast throws
        // ClassCastException.
        callback = (PopupAlasanPenolakanCallback) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_alasan, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        final EditText alasan = (EditText) view.findViewById(R.id.tAlasan);

        Button btn = (Button) view.findViewById(R.id.btnTolak);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed, so it may be empty.
                String s = alasan.getText().toString();
                callback.onReject(s);
                dismiss();
            }
        });

        btn = (Button) view.findViewById(R.id.btnBatal);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }
}
