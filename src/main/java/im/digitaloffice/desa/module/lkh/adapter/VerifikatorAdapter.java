/*
 * Lists Pegawai records in a RecyclerView using asset_list_pegawai rows, each showing name,
 * jabatan and the name's first letter. mData holds everything and mFilter holds what is shown.
 * setSearch stores a text, and filter() then keeps names containing it, ignoring case. Tapping a
 * row hands the Pegawai to the hosting Context through VerifikatorAdapterCallback.
 */
package im.digitaloffice.desa.module.lkh.adapter;

import android.content.Context;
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

import model.Pegawai;

public class VerifikatorAdapter extends RecyclerView.Adapter<VerifikatorAdapter.VerifikatorViewHolder>{

    Context context;
    List<Pegawai> mData;
    VerifikatorAdapterCallback callback;
    /**
     * Search text used by filter(); it starts empty, which shows every record.
     */
    String search;
    List<Pegawai> mFilter;

    public VerifikatorAdapter(Context context, List<Pegawai> mData) {
        this.context = context;
        this.mData = mData;
        this.mFilter = mData;
        this.search="";

        // The Context must implement VerifikatorAdapterCallback, or this cast throws
        // ClassCastException.
        this.callback = (VerifikatorAdapterCallback) context;
    }

    @NonNull
    @Override
    public VerifikatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.asset_list_pegawai, parent, false);
        return new VerifikatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VerifikatorViewHolder holder, int position) {
        final Pegawai pegawai = mFilter.get(position);

        // getNama() must be non-null and at least one character long, or substring throws.
        String inisial = pegawai.getNama().substring(0, 1);

        holder.Name.setText(pegawai.getNama());
        holder.Jabatan.setText(pegawai.getJabatan());
        holder.Inisial.setText(inisial);

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelectVerifikator(pegawai);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFilter.size();
    }

    /**
     * Only stores the text; the rows change the next time filter() is called.
     */
    public void setSearch(String data){
        search = data;
    }

    public class VerifikatorViewHolder extends RecyclerView.ViewHolder{

        TextView Name, Jabatan, Inisial;
        LinearLayout item;

        public VerifikatorViewHolder(@NonNull View itemView) {
            super(itemView);

            Name = (TextView) itemView.findViewById(R.id.nama);
            Jabatan = (TextView) itemView.findViewById(R.id.jabatan);
            Inisial = (TextView) itemView.findViewById(R.id.inisial);
            item = (LinearLayout) itemView.findViewById(R.id.item);
        }
    }

    /**
     * Keeps each Pegawai whose lowercased name contains the lowercased search, in the original
     * order. For example, "AB" becomes "ab" and keeps "Xaby". An empty search restores the full
     * list, and the view is notified in either case.
     */
    public void filter() {
        List<Pegawai> listBefore = new ArrayList<>();
        mFilter = mData;
        if(!search.equals("")) {
            for(Pegawai data: mData){
                if(data.getNama().toLowerCase().contains(search.toLowerCase()))
                    listBefore.add(data);
            }

            mFilter = listBefore;
        }

        notifyDataSetChanged();
    }

    public interface VerifikatorAdapterCallback {
        void onSelectVerifikator(Pegawai p);
    }
}
