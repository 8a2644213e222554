/*
 * Binds a list of DisposisiLog entries supplied by the caller, one card per entry, showing
 * recipient name, instructions and date. Each row's position indexes mData directly, so the row
 * count and text come straight from that list.
 */
package im.digitaloffice.desa.module.disposisi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.digitaloffice.desa.R;

import java.util.List;

import model.DisposisiLog;

public class DisposisiLogAdapter extends RecyclerView.Adapter<DisposisiLogAdapter.DisposisiLogViewHolder> {

    Context context;
    List<DisposisiLog> mData;

    public DisposisiLogAdapter(Context context, List<DisposisiLog> mData) {
        this.context = context;
        // The reference is kept, not copied; LogDisposisiActivity builds a new list and a new
        // adapter for each reply instead of changing this one.
        this.mData = mData;
    }

    @NonNull
    @Override
    public DisposisiLogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.disposisi_log_cardview, viewGroup, false);
        return new DisposisiLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DisposisiLogViewHolder holder, int i) {
        DisposisiLog disposisiLog = this.mData.get(i);
        holder.Nama.setText(disposisiLog.getNama());
        holder.Petunjuk.setText(disposisiLog.getPetunjuk());
        holder.Tanggal.setText(disposisiLog.getTanggal());

    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    /**
     * Looks up the three text views once per inflated card, so binding only sets text.
     */
    public class DisposisiLogViewHolder extends RecyclerView.ViewHolder{
        TextView Nama;
        TextView Petunjuk;
        TextView Tanggal;
        public DisposisiLogViewHolder(@NonNull View itemView) {
            super(itemView);
            Nama = (TextView) itemView.findViewById(R.id.nama);
            Petunjuk = (TextView) itemView.findViewById(R.id.petunjuk);
            Tanggal = (TextView) itemView.findViewById(R.id.tanggal);
        }
    }
}
