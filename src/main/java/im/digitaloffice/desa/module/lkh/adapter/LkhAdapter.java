/*
 * Feeds a RecyclerView with Lkh entries, one lkh_cv card each, showing date, uraian as plain text
 * and status. mData keeps the full list, while mFilter holds the rows shown, and both getItemCount
 * and onBindViewHolder read only mFilter. Callers set a status with setStatus, then call filter()
 * to rebuild mFilter and refresh. A tap on a card is passed to the hosting Context through
 * LkhAdapterCallback.
 */
package im.digitaloffice.desa.module.lkh.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.digitaloffice.desa.R;

import java.util.ArrayList;
import java.util.List;

import model.Lkh;

public class LkhAdapter extends RecyclerView.Adapter<LkhAdapter.LkhViewHolder>{

    Context context;
    List<Lkh> mData;
    LkhAdapterCallback callback;
    List<Lkh> mFilter;
    public String status;

    public void setStatus(String status){
        this.status = status;
    }

    public LkhAdapter(Context context, List<Lkh> mData) {
        this.context = context;
        this.mData = mData;
        // Until filter() runs with a non-empty status, the shown list is the same List object as
        // mData.
        this.mFilter = mData;

        // The Context must implement LkhAdapterCallback, or this cast throws ClassCastException
        // during construction.
        this.callback = (LkhAdapterCallback) context;
        status = "";
    }

    @NonNull
    @Override
    public LkhViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lkh_cv, parent, false);
        return new LkhViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LkhViewHolder holder, int position) {
        final Lkh data = mFilter.get(position);

        String uraian;
        // From Android N the call takes a flags argument and COMPACT mode is used; older versions
        // use the one-argument form. toString() drops the styling in both cases, leaving plain
        // text.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            uraian = Html.fromHtml(data.getUraian(),Html.FROM_HTML_MODE_COMPACT).toString();
        }else{
            uraian = Html.fromHtml(data.getUraian()).toString();
        }

        holder.Tanggal.setText(data.getTanggal());
        holder.Uraian.setText(uraian);
        holder.Status.setText(data.getStatus());

        // Only the exact text "Belum Diverifikasi" gets the disabled background, and every other
        // status gets the primary one. getStatus() must not return null here.
        if(data.getStatus().equals("Belum Diverifikasi")){
            holder.Status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_disabled_round));
        }else{
            holder.Status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_primary_round));
        }

        // The listener captures this row's entry, so a recycled holder reports the entry it
        // currently shows.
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

    public class LkhViewHolder extends RecyclerView.ViewHolder{

        TextView Tanggal, Uraian, Status;
        LinearLayout item;

        public LkhViewHolder(@NonNull View itemView) {
            super(itemView);

            Tanggal = (TextView) itemView.findViewById(R.id.tanggal);
            Uraian = (TextView) itemView.findViewById(R.id.uraian);
            Status = (TextView) itemView.findViewById(R.id.status);

            item = (LinearLayout) itemView.findViewById(R.id.item);
        }
    }

    /**
     * Rebuilds mFilter from status. An empty string restores the whole list; otherwise items whose
     * status equals it exactly are kept in their order. For example, statuses [A, B, A] filtered
     * by A give two rows. The view is notified in both cases.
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

    public interface LkhAdapterCallback {
        void onSelectedLKH(Lkh lkh);
    }
}
