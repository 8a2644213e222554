/*
 * Lists SuratKeluar records, binding each row from filterArrayList and opening
 * SuratKeluarDetailActivity with that row's fields when it is tapped. getFilter narrows the list
 * by perihal or jenis, and publishResults replaces filterArrayList, after which
 * notifyDataSetChanged rebinds the rows. The public flag starts as "surat_keluar". It decides
 * whether rows with status "BELUM DIBACA" get a black title, and it is forwarded to the detail
 * screen.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.digitaloffice.desa.R;
import im.digitaloffice.desa.SuratKeluarDetailActivity;

import java.util.ArrayList;

public class SuratKeluarListAdapter extends BaseAdapter implements Filterable {
    public Context context;
    /**
     * Public and writable; only the value "tembusan" changes row styling in getView.
     */
    public String flag;
    public ArrayList<SuratKeluar> suratKeluarArrayList;
    /**
     * Starts as the same list object as suratKeluarArrayList, so getCount and getItem see the full
     * list until a filter publishes.
     */
    public ArrayList<SuratKeluar> filterArrayList;

    public SuratKeluarListAdapter(Context context, ArrayList<SuratKeluar> suratKeluarArrayList) {
        this.context = context;
        this.filterArrayList = suratKeluarArrayList;
        this.suratKeluarArrayList = suratKeluarArrayList;
        flag = "surat_keluar";
    }

    @Override
    public int getCount() {
        return filterArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return filterArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh row per call instead of reusing convertView, so styling set below
        // applies only to this row.
        View itemView = mInflater.inflate(R.layout.list_surat_keluar, parent, false);
        TextView tvPerihal = (TextView) itemView.findViewById(R.id.tvPerihal);
        TextView tvTanggal = (TextView) itemView.findViewById(R.id.tvTanggal);
        TextView tvJenis = (TextView) itemView.findViewById(R.id.tvJenis);
        ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        TextView tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);

        // Values are copied into final locals so the click listener keeps this row's data even
        // after the list is filtered again.
        final SuratKeluar suratKeluar = filterArrayList.get(position);
        final String perihal = suratKeluar.getPerihal();
        final String tanggal = suratKeluar.getTanggal();
        final String jenis = suratKeluar.getJenis();
        final String id = suratKeluar.getId();
        final String file = suratKeluar.getFile();
        final String file_verifikasi = suratKeluar.getFile_verifikasi();
        final String file_draft = suratKeluar.getFile_draft();

        final String status = suratKeluar.getStatus();

        final  String id_disposisi = suratKeluar.getId_disposisi();
        final String id_surat_keluar_tembusan = suratKeluar.getId_surat_keluar_tembusan();

        tvPerihal.setText(perihal);
        tvTanggal.setText(tanggal);
        tvJenis.setText(jenis);
        imgIcon.setImageResource(R.drawable.ic_surat);
        tvStatus.setText(status);

        // Status is read only when flag is "tembusan", because && stops at the first false. The
        // match is exact and case-sensitive, so "Belum Dibaca" would stay unstyled.
        if (flag.equals("tembusan") && status.equals("BELUM DIBACA")) {
            tvPerihal.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        }

        LinearLayout item = (LinearLayout) itemView.findViewById(R.id.itemLayout);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SuratKeluarDetailActivity.class);
                intent.putExtra("perihal", perihal);
                intent.putExtra("jenis", jenis);
                intent.putExtra("tanggal", tanggal);
                intent.putExtra("file", file);
                intent.putExtra("id_surat_keluar", id);
                intent.putExtra("file_verifikasi", file_verifikasi);
                intent.putExtra("file_draft", file_draft);

                // The flag is read when the row is tapped, while the other extras were captured
                // when the row was bound.
                intent.putExtra("flag", flag);
                intent.putExtra("status", status);
                intent.putExtra("id_disposisi", id_disposisi);
                intent.putExtra("id_surat_keluar_tembusan", id_surat_keluar_tembusan);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return itemView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                final String query = charSequence.toString();
                ArrayList<SuratKeluar> found;
                // An empty query shows the full original list object again.
                if (query.isEmpty()){
                    found = suratKeluarArrayList;
                } else{
                    ArrayList<SuratKeluar> filterList = new ArrayList<>();
                    for (SuratKeluar suratKeluar : suratKeluarArrayList) {
                        // Case-insensitive substring match on perihal or jenis, so the query "sk"
                        // keeps an entry whose perihal is "Nomor SK 12".
                        if (suratKeluar.getPerihal().toLowerCase().contains(query.toLowerCase())
                                || suratKeluar.getJenis().toLowerCase().contains(query.toLowerCase())) {
                            filterList.add(suratKeluar);
                        }
                    }
                    found = filterList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Called on the UI thread; the visible row set changes only here, never in
                // performFiltering.
                filterArrayList = (ArrayList<SuratKeluar>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
