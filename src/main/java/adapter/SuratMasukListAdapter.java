/*
 * Lists SuratMasukAdapter items, each row showing judul, tanggal, pengirim and an optional gambar
 * loaded by Glide, and opens a detail screen on tap. The screen depends on two flags: the static
 * list flag and the item's own flag. The static flag is shared by every instance and reset to ""
 * by each constructor. When the list flag is "disposisi" and the item flag is "keluar", the row
 * opens SuratKeluarDetailActivity; otherwise it opens SuratMasukDetailActivity. getFilter narrows
 * rows by judul or ringkasan, and publishResults swaps filterArrayList.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import im.digitaloffice.desa.R;
import im.digitaloffice.desa.SuratKeluarDetailActivity;
import im.digitaloffice.desa.SuratMasukDetailActivity;

import java.util.ArrayList;

public class SuratMasukListAdapter extends BaseAdapter implements Filterable {
    /**
     * Static, so all instances read one value, and building any new adapter resets it to "" for
     * all of them. A caller wanting "disposisi" behaviour has to set it after construction. The
     * click handler reads it when the row is tapped, not when it is bound.
     */
    public static String flag;
    Context context;
    ArrayList<SuratMasukAdapter> suratMasukAdapterArrayList;
    /**
     * Shares the object of suratMasukAdapterArrayList until a filter result is published.
     */
    ArrayList<SuratMasukAdapter> filterArrayList;

    public SuratMasukListAdapter(Context context, ArrayList<SuratMasukAdapter> suratMasukAdapterArrayList) {
        this.context = context;
        this.suratMasukAdapterArrayList = suratMasukAdapterArrayList;
        this.filterArrayList = suratMasukAdapterArrayList;
        flag = "";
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
        // A new row is inflated per call, ignoring convertView, so a black title or a loaded image
        // never carries over from another row.
        View itemView = mInflater.inflate(R.layout.list_surat_masuk, parent, false);
        CircleImageView civGambar = (CircleImageView) itemView.findViewById(R.id.civGambar);
        TextView tvJudul = (TextView) itemView.findViewById(R.id.tvJudul);
        TextView tvTanggal = (TextView) itemView.findViewById(R.id.tvTanggal);
        TextView tvPengirim = (TextView) itemView.findViewById(R.id.tvPengirim);

        final SuratMasukAdapter suratMasukAdapter = filterArrayList.get(position);
        final String judul = suratMasukAdapter.getJudul();
        final String tanggal = suratMasukAdapter.getTanggal();
        final String ringkasan = suratMasukAdapter.getRingkasan();
        final String gambar = suratMasukAdapter.getGambar();
        final String file = suratMasukAdapter.getFile();
        final String id_surat = suratMasukAdapter.getId();

        // item's own flag; shadows the static list flag
        final String flag = suratMasukAdapter.getFlag();
        final String jenis = suratMasukAdapter.getJenis();

        final String status = suratMasukAdapter.getStatus();

        final  String id_disposisi = suratMasukAdapter.getId_disposisi();

        // equals is called on status for every row, so each item needs a non-null status. Only the
        // exact text "Belum Dibaca" turns the title black.
        if (status.equals("Belum Dibaca")) {
            tvJudul.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        }

        tvJudul.setText(suratMasukAdapter.getJudul());
        tvTanggal.setText(suratMasukAdapter.getTanggal());
        tvPengirim.setText(suratMasukAdapter.getPengirim());

        // Glide starts only when gambar is not the empty string. The application context ties the
        // request to the app's lifecycle, and thumbnail(0.5f) shows a half-size preview first.
        if (!"".equals(suratMasukAdapter.getGambar())) {
            Glide.with(context.getApplicationContext()).load(suratMasukAdapter.getGambar()).crossFade().thumbnail(0.5f).into(civGambar);
        }


        // Logs the position and id each time a row is bound.
        Log.d("_debug","i:"+position);
        Log.d("_debug","id:"+id_surat);
        LinearLayout item = (LinearLayout) itemView.findViewById(R.id.itemLayout);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SuratMasukDetailActivity.class);
                intent.putExtra("gambar", gambar);
                intent.putExtra("judul", judul);
                intent.putExtra("tanggal", tanggal);
                intent.putExtra("ringkasan", ringkasan);
                intent.putExtra("file", file);
                intent.putExtra("id_surat_masuk", id_surat);
                // The "flag" extra is the list-level static flag, while the "jenis" extra carries
                // the item's own flag, not its jenis field.
                intent.putExtra("flag", SuratMasukListAdapter.flag);
                intent.putExtra("jenis", flag);
                intent.putExtra("id_disposisi", id_disposisi);

                // outgoing letters in the disposition list open the outgoing-letter detail
                if (SuratMasukListAdapter.flag.equals("disposisi") && flag.equals("keluar")) {
                    // The new Intent replaces the first one entirely, so gambar and ringkasan are
                    // not sent; file_verifikasi and file_draft go as empty strings.
                    intent = new Intent(context, SuratKeluarDetailActivity.class);
                    intent.putExtra("perihal", judul);
                    intent.putExtra("jenis", jenis);
                    intent.putExtra("tanggal", tanggal);
                    intent.putExtra("file", file);
                    intent.putExtra("id_surat_keluar", id_surat);
                    intent.putExtra("file_verifikasi", "");
                    intent.putExtra("file_draft", "");

                    intent.putExtra("flag", SuratMasukListAdapter.flag);
                    // A later putExtra with the same key replaces the earlier one, so "jenis" ends
                    // up holding the item flag.
                    intent.putExtra("jenis", flag);
                    intent.putExtra("id_disposisi", id_disposisi);
                }

                // Placed after the branch so catatan reaches whichever Intent was chosen.
                if (SuratMasukListAdapter.flag.equals("disposisi")) {
                    intent.putExtra("catatan", suratMasukAdapter.getCatatanDisposisi());
                }
                // Lets startActivity work when the context is not an Activity.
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
                ArrayList<SuratMasukAdapter> found;
                if (query.isEmpty()){
                    // An empty query restores the original list object.
                    found = suratMasukAdapterArrayList;
                } else{
                    ArrayList<SuratMasukAdapter> filterList = new ArrayList<>();
                    for (SuratMasukAdapter suratMasukAdapter : suratMasukAdapterArrayList) {
                        // Case-insensitive substring match, so the query "rapat" keeps an item
                        // whose ringkasan contains "Undangan Rapat".
                        if (suratMasukAdapter.getJudul().toLowerCase().contains(query.toLowerCase())
                                || suratMasukAdapter.getRingkasan().toLowerCase().contains(query.toLowerCase())) {
                            filterList.add(suratMasukAdapter);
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
                // Runs on the UI thread and replaces the rows before notifyDataSetChanged rebinds
                // them.
                filterArrayList = (ArrayList<SuratMasukAdapter>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
