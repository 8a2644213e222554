/*
 * Feeds a RecyclerView with Lkh entries for a verification list, one lkh_cv_verifikasi card each,
 * showing date, employee name, a one-letter initial and status. mData keeps the full list and
 * mFilter holds the rows shown. setStatus followed by filter() narrows the rows, and a tap hands
 * the entry to the hosting Context through VerifikasiAdapterCallback.
 */
package im.digitaloffice.desa.module.lkh.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.digitaloffice.desa.R;

import java.util.ArrayList;
import java.util.List;

import model.Lkh;

public class VerifikasiAdapter extends RecyclerView.Adapter<VerifikasiAdapter.VerifivikasiViewHolder>{

    Context context;
    List<Lkh> mData;
    VerifikasiAdapterCallback callback;
    List<Lkh> mFilter;
    public String status;

    public void setStatus(String status){
        this.status = status;
    }

    public VerifikasiAdapter(Context context, List<Lkh> mData) {
        this.context = context;
        this.mData = mData;
        // The shown list starts as the same List object as mData, so no copy is made until
        // filter() selects by a non-empty status.
        this.mFilter = mData;

        // The Context must implement VerifikasiAdapterCallback, or this cast throws
        // ClassCastException.
        this.callback = (VerifikasiAdapterCallback) context;
        this.status = "";
    }

    @NonNull
    @Override
    public VerifivikasiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lkh_cv_verifikasi, parent, false);
        return new VerifivikasiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VerifivikasiViewHolder holder, int position) {
        final Lkh data = mFilter.get(position);

        // The first character of nama_pegawai becomes the initial badge, e.g. a name starting with
        // "S" shows "S". The name must be non-null and at least one character long, or substring
        // throws.
        String inisial = data.getNama_pegawai().substring(0, 1);

        holder.Tanggal.setText(data.getTanggal());
        holder.Nama.setText(data.getNama_pegawai());
        holder.Status.setText(data.getStatus());
        holder.Inisial.setText(inisial);

        // The status label and the initial badge always share a background: disabled for "Belum
        // Diverifikasi", primary for any other status.
        if(data.getStatus().equals("Belum Diverifikasi")){
            holder.Status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_disabled_round));
            holder.Inisial.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_disabled_round));

        }else{
            holder.Status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_primary_round));
            holder.Inisial.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_primary_round));

        }

        // A new listener is set on each bind, so a recycled holder reports the entry it is
        // currently showing.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSelectedLKH(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilter.size();
    }

    public class VerifivikasiViewHolder extends RecyclerView.ViewHolder{

        TextView Tanggal, Inisial, Nama, Status;
        ImageView Icon;
        LinearLayout item;

        public VerifivikasiViewHolder(@NonNull View itemView) {
            super(itemView);

            Tanggal = (TextView) itemView.findViewById(R.id.tanggal);
            Inisial = (TextView) itemView.findViewById(R.id.inisial);
            Nama = (TextView) itemView.findViewById(R.id.nama);
            Status = (TextView) itemView.findViewById(R.id.status);

            Icon = (ImageView) itemView.findViewById(R.id.imgIcon);
            item = (LinearLayout) itemView.findViewById(R.id.item);
        }
    }

    /**
     * An empty status shows all of mData again; otherwise only items with an exactly equal status
     * are kept, in order. Each item's status must be non-null. Calling setStatus alone changes
     * nothing on screen until this runs.
     */
    public void filter() {
        List<Lkh> listBefore = new ArrayList<>();
        mFilter = mData;
        if(!status.equals("")) {
            for (Lkh item : mData) {
                if (item.getStatus().equals(status)) {
                    listBefore.add(item);
                }
            }
            mFilter = listBefore;
        }

        notifyDataSetChanged();
    }

    public interface VerifikasiAdapterCallback {
        void onSelectedLKH(Lkh lkh);
    }
}
