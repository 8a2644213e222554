/*
 * Feeds a list view with DisposisiDetail rows, each showing a name, a description and either a
 * remote picture or a fixed fallback icon, and narrows the rows by a text query. The adapter keeps
 * two list references: the full list given to the constructor and the shown list, which starts as
 * the same object. Every count, item and view lookup reads the shown list. The filter searches the
 * full list and swaps the shown reference when it publishes.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import im.digitaloffice.desa.R;

import java.util.ArrayList;

public class DisposisiDetailListAdapter extends BaseAdapter implements Filterable {
    public Context context;
    public ArrayList<DisposisiDetail> disposisiDetailArrayList;
    public ArrayList<DisposisiDetail> filterArrayList;
    public DisposisiDetailListAdapter(Context context, ArrayList<DisposisiDetail> disposisiDetailArrayList) {
        this.context = context;
        this.disposisiDetailArrayList = disposisiDetailArrayList;
        // Both fields point at the same list object until a filter result is published. While no
        // filter is active, changes made through the caller's list show up directly after
        // notifyDataSetChanged.
        this.filterArrayList = disposisiDetailArrayList;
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
        // Ids are positions in the shown list, so after filtering the same entry can get a
        // different id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call inflates a new row. Passing parent with
        // attachToRoot false gives the row its layout params without adding it to the parent.
        View rootView = inflater.inflate(R.layout.list_disposisi_detail, parent,false);
        CircleImageView circleImage = (CircleImageView) rootView.findViewById(R.id.civGambar);
        ImageView skpdImage  = (ImageView) rootView.findViewById(R.id.imgSKPD);
        TextView namaView = (TextView) rootView.findViewById(R.id.tvNama);
        TextView descView = (TextView) rootView.findViewById(R.id.tvDesc);
        DisposisiDetail disposisiDetail = filterArrayList.get(position);

        final String nama = disposisiDetail.getNama();
        final String deskripsi = disposisiDetail.getDeskripsi();
        final String gambar = disposisiDetail.getGambar();

        namaView.setText(nama);
        descView.setText(deskripsi);

        // Only a null picture URL picks the fallback icon. An empty string still goes to Glide,
        // with the circle image visible.
        if (gambar != null){
            circleImage.setVisibility(View.VISIBLE);
            skpdImage.setVisibility(View.GONE);
            // thumbnail(0.5f) has Glide first show a half-size load of the same image while the
            // full one arrives.
            Glide.with(context.getApplicationContext()).load(gambar).crossFade().thumbnail(0.5f).into(circleImage);
        }else{
            circleImage.setVisibility(View.GONE);
            skpdImage.setVisibility(View.VISIBLE);
            skpdImage.setImageResource(R.drawable.ic_skpd);
        }
        return rootView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The framework runs this method on a worker thread and publishResults on the UI
                // thread. An empty query hands back the full list object itself rather than a new
                // list.
                String query = constraint.toString();
                ArrayList<DisposisiDetail> found;
                if (query.isEmpty()) {
                    found = disposisiDetailArrayList;
                }else {
                    ArrayList<DisposisiDetail> filteredList = new ArrayList<>();
                    for (DisposisiDetail disposisiDetail : disposisiDetailArrayList) {
                        // Matching is a case-insensitive substring test on either the name or the
                        // description, so query "desa" keeps an entry whose description is "Kepala
                        // Desa". Both getters are dereferenced, so each entry needs non-null
                        // values here.
                        if (disposisiDetail.getNama().toLowerCase().contains(query.toLowerCase()) || disposisiDetail.getDeskripsi().toLowerCase().contains(query.toLowerCase())){
                            filteredList.add(disposisiDetail);
                        }
                    }
                    found = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing the reference leaves the full list untouched, so a later empty query
                // brings every row back.
                filterArrayList = (ArrayList<DisposisiDetail>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
