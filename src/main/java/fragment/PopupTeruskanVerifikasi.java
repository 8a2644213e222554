/*
 * Picks one employee to forward a verification to. The employee button opens PilihActivity in mode
 * "teruskan". When the chooser returns OK, the first chosen id goes to the host's onSelectPegawai
 * and the dialog closes. The host activity must implement PopupTeruskanVerifikasiCallback, because
 * onAttach casts it.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import im.digitaloffice.desa.PilihActivity;
import im.digitaloffice.desa.R;

/**
 * Dialog that lets the user choose one employee (PilihActivity, mode "teruskan") and hands the
 * chosen id_pegawai to the host activity.
 */
public class PopupTeruskanVerifikasi extends DialogFragment {
    PopupTeruskanVerifikasiCallback callback;

    public interface PopupTeruskanVerifikasiCallback {
        void onSelectPegawai(String id_pegawai);
    }

    @Override
    public void onAttach(Context context) {
        callback = (PopupTeruskanVerifikasiCallback) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_teruskan, container, false);
        // Unlike the other popups, this one keeps its title bar to show this text.
        getDialog().setTitle("Teruskan Verifikasi");

        Button btn = (Button) view.findViewById(R.id.btnPegawai);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PilihActivity.class);
                intent.putExtra("mode", "teruskan");
                // No earlier choice is passed in, so the chooser always starts empty here.
                startActivityForResult(intent, 1);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is started, so the code is not checked; a cancelled chooser leaves
        // the dialog open for another try.
        if (resultCode == Activity.RESULT_OK) {
            // Only the first id is used, so the returned ids list must hold at least one entry.
            callback.onSelectPegawai(data.getStringArrayListExtra("ids").get(0));
            dismiss();
        }
    }
}
