/*
 * Lists Disposisi items and narrows them by letter type and by a case-insensitive subject search.
 * The two criteria are set through setJenis_surat and setSearch, and only take effect when
 * filterByJenisSurat or search rebuilds mFilter from mData. Both methods keep the same rows, since
 * each requires a type match (or an empty type) and a subject match (or an empty search). Rows are
 * bound from mFilter and styled bold or normal by read state. A tap restyles the row as read and
 * passes the item to the host's DisposisiAdapterCallback.
 */
package im.digitaloffice.desa.module.disposisi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.digitaloffice.desa.R;

import java.util.ArrayList;
import java.util.List;

import model.Disposisi;

public class DisposisiAdapter extends RecyclerView.Adapter<DisposisiAdapter.DisposisiViewHolder> {
    Context context;
    /**
     * mFilter starts as the same list as mData, so every item is shown until a filter runs.
     */
    List<Disposisi> mData, mFilter;
    DisposisiAdapterCallback callback;
    String jenis_surat, search;

    public DisposisiAdapter(Context context, List<Disposisi> mData) {
        this.context = context;
        this.mData = mData;
        this.mFilter = this.mData;
        // The context must implement DisposisiAdapterCallback; any other context makes this cast
        // throw ClassCastException.
        this.callback = (DisposisiAdapter.DisposisiAdapterCallback) context;
        this.jenis_surat = "";
        this.search = "";
    }

    public void setJenis_surat(String jenis_surat) {
        this.jenis_surat = jenis_surat;
    }

    public void setSearch(String search) {
        this.search = search;
    }


    /**
     * Example: type "internal" with search "rapat" keeps an internal item whose perihal is
     * "Undangan Rapat", since "undangan rapat" contains "rapat", and drops any eksternal item
     * whatever its subject. Order follows mData.
     */
    public void filterByJenisSurat() {
        List<Disposisi> filter = new ArrayList<>();
        for(Disposisi disposisi: mData) {
            if(disposisi.getJenis_surat().equals(this.jenis_surat) || this.jenis_surat.equals("")) {
                if(search.equals("")) {
                    filter.add(disposisi);
                } else if(disposisi.getPerihal().toLowerCase().contains(this.search.toLowerCase())) {
                    filter.add(disposisi);
                }
            }
        }
        this.mFilter = filter;
        notifyDataSetChanged();
    }

    /**
     * Gives the same result as filterByJenisSurat, with the two tests nested the other way round.
     */
    public void search() {
        List<Disposisi> filter = new ArrayList<>();
        for(Disposisi disposisi: mData) {
            if(disposisi.getPerihal().toLowerCase().contains(this.search.toLowerCase()) || this.search.equals("")) {
                if(jenis_surat.equals("")) {
                    filter.add(disposisi);
                } else if(disposisi.getJenis_surat().equals(this.jenis_surat)) {
                    filter.add(disposisi);
                }
            }
        }

        this.mFilter = filter;
        notifyDataSetChanged();
    }
    

    @NonNull
    @Override
    public DisposisiViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.asset_list_inbox, viewGroup, false);
        return new DisposisiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DisposisiViewHolder holder, int i) {
        final Disposisi disposisi = mFilter.get(i);
        String title = "";
        // Incoming items are titled by sender, all others by recipient.
        if(disposisi.getJenis().equals("masuk")) {
            title = disposisi.getPengirim();
        } else {
            title = disposisi.getPenerima();
        }
        holder.tvTitle.setText(title);
        // The title must hold at least one character, or substring(0, 1) throws.
        String inisial = title.substring(0, 1);
        holder.tvInisial.setText(inisial);
        holder.tvSubtitle.setText(disposisi.getPerihal());
        holder.tvDate.setText(disposisi.getTanggal());
        
        // Both branches set the style explicitly because a recycled holder keeps the look of
        // whatever row it last showed. Typeface.create is used in the normal case so that a
        // previously bold typeface loses its bold style, and the subtitle then copies the title's
        // typeface.
        if (disposisi.isRead()) {
            holder.tvTitle.setTypeface(Typeface.create(holder.tvTitle.getTypeface(), Typeface.NORMAL));
            holder.tvSubtitle.setTypeface(holder.tvTitle.getTypeface(), Typeface.NORMAL);
            holder.tvInisial.setBackgroundColor(context.getResources().getColor(R.color.colorDarkGrey));
        } else {
            holder.tvTitle.setTypeface(holder.tvTitle.getTypeface(), Typeface.BOLD);
            holder.tvSubtitle.setTypeface(holder.tvTitle.getTypeface(), Typeface.BOLD);
            holder.tvInisial.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the row as read on screen only; the Disposisi's read flag is not changed
                // here, so a later rebind styles the row again from isRead().
                holder.tvTitle.setTypeface(Typeface.create(holder.tvTitle.getTypeface(), Typeface.NORMAL));
                holder.tvSubtitle.setTypeface(holder.tvTitle.getTypeface(), Typeface.NORMAL);
                holder.tvInisial.setBackgroundColor(context.getResources().getColor(R.color.colorDarkGrey));
                callback.onSelectedDisposisi(disposisi);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not mData.
        return this.mFilter.size();
    }

    public class DisposisiViewHolder extends RecyclerView.ViewHolder{

        TextView tvInisial;
        TextView tvTitle;
        TextView tvSubtitle;
        TextView tvDate;
        LinearLayout item;
        public DisposisiViewHolder(@NonNull View itemView) {
            super(itemView);
            tvInisial = (TextView) itemView.findViewById(R.id.inisial);
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            tvSubtitle = (TextView) itemView.findViewById(R.id.sub_title);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            item  = (LinearLayout) itemView.findViewById(R.id.item);
        }
    }

    public interface DisposisiAdapterCallback {
        void onSelectedDisposisi(Disposisi disposisi);
    }
}
