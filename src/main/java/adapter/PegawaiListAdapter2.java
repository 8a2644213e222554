/*
 * Lists PegawaiAdapter entries with a picture or initial, a checkbox and a tappable row, filters
 * them by a text query, and records selected ids and names in two parallel lists. After each
 * toggle, the hosting context gets only the toggled id through onClickAction, whether that id was
 * added or removed. The lists stay inside the adapter and can be preloaded through the two
 * setters, so rows are drawn already checked.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import im.digitaloffice.desa.R;

import java.util.ArrayList;

public class PegawaiListAdapter2 extends BaseAdapter implements Filterable {
    public Context context;
    public ArrayList<PegawaiAdapter> pegawaiAdapterArrayList,filterArrayList;
    public ArrayList<String> idPegawaiArr;
    public ArrayList<String> pegawaiArr;
    /**
     * Cast from the constructor's context, which must implement PegawaiListAdapter2Callback or
     * construction throws ClassCastException.
     */
    public PegawaiListAdapter2Callback callback;
    // Pengaturan display tampilan gambar
    public boolean displayPict = true;

    public PegawaiListAdapter2(Context context, ArrayList<PegawaiAdapter> pegawaiAdapterArrayList) {
        this.context = context;
        this.pegawaiAdapterArrayList = pegawaiAdapterArrayList;
        this.filterArrayList = pegawaiAdapterArrayList;
        this.idPegawaiArr = new ArrayList<>();
        this.pegawaiArr = new ArrayList<>();
        callback = (PegawaiListAdapter2Callback) context;
    }

    /**
     * Stores the given list itself. Pair it with setPegawaiArr in the same order, so that index i
     * in both lists names the same entry.
     */
    public void setIdPegawaiArr(ArrayList<String> idPegawaiArr){
        this.idPegawaiArr = idPegawaiArr;
    }

    public void setPegawaiArr(ArrayList<String> pegawaiArr){
        this.pegawaiArr = pegawaiArr;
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call builds a fresh, unchecked row.
        View rootView = inflater.inflate(R.layout.list_pegawai, parent,false);
        CircleImageView civGambar   = (CircleImageView) rootView.findViewById(R.id.civGambar);
        TextView tvNama             = (TextView) rootView.findViewById(R.id.tvNama);
        TextView tvUnitKerja        = (TextView) rootView.findViewById(R.id.tvUnitKerja);
        TextView tvInisial          = (TextView) rootView.findViewById(R.id.tvInisial);
        PegawaiAdapter pegawaiAdapter  = filterArrayList.get(position);

        final String id_pegawai = pegawaiAdapter.getId_pegawai();
        final String nama       = pegawaiAdapter.getNama();
        final String unit_kerja = pegawaiAdapter.getUnit_kerja();
        final String gambar     = pegawaiAdapter.getGambar();

        tvNama.setText(nama);
        tvUnitKerja.setText(unit_kerja);

        // With displayPict false, neither picture nor initial shows. An empty URL shows the
        // upper-cased first letter of the name, which therefore must not be empty. A null URL
        // still goes to Glide.
        if (displayPict == true){
            if (!"".equals(gambar)){
                civGambar.setVisibility(View.VISIBLE);
                tvInisial.setVisibility(View.GONE);
                Glide.with(context.getApplicationContext()).load(gambar).crossFade().thumbnail(0.5f).into(civGambar);
            }else{
                civGambar.setVisibility(View.GONE);
                tvInisial.setVisibility(View.VISIBLE);
                tvInisial.setText(nama.substring(0, 1).toUpperCase());
            }
        }else{
            civGambar.setVisibility(View.GONE);
            tvInisial.setVisibility(View.GONE);
        }
        // Checker Adapter
        final CheckBox check = (CheckBox) rootView.findViewById(R.id.check);
        final LinearLayout item = (LinearLayout) rootView.findViewById(R.id.itemLayout);
        check.setVisibility(View.VISIBLE);
        // The CheckBox toggles itself before this listener runs. A box that just became checked
        // passes remove false and is added, and one that just cleared is removed.
        check.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                check(!check.isChecked(),id_pegawai,nama,item);
            }
        });
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row flips the box first and then reads it, so it matches the checkbox path.
                // For example, unchecked becomes checked, remove is false, and the id is added.
                check.setChecked(!check.isChecked());
                check(!check.isChecked(),id_pegawai,nama,item);
            }
        });

        // Restores the checked look for ids already selected, including ones preloaded through
        // setIdPegawaiArr.
        if (idPegawaiArr.size() > 0){
            if (idPegawaiArr.contains(id_pegawai)){
                check.setChecked(true);
                item.setBackgroundResource(R.color.colorWhiteGray);
            }
        }

        return rootView;
    }

    /**
     * remove true means deselect. The name is removed first, at the id's index, while the id is
     * still present to look up. An id not in the list gives index -1, remove(-1) throws, and the
     * catch shows the message as a toast without calling back.
     */
    private void check(boolean remove,String id,String pegawai,LinearLayout item){
        try {
            if (!remove) {
                idPegawaiArr.add(id);
                pegawaiArr.add(pegawai);
                item.setBackgroundResource(R.color.colorWhiteGray);
            }else{
                pegawaiArr.remove(idPegawaiArr.indexOf(id));
                idPegawaiArr.remove(idPegawaiArr.indexOf(id));
                item.setBackgroundResource(R.color.transparent);
            }
            // Called both when adding and when removing, so a receiver that needs to know which
            // happened must look at idPegawaiArr.
            callback.onClickAction(id);
        }catch (Exception e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    public interface PegawaiListAdapter2Callback {
        void onClickAction(String id);
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread, and an empty query returns the full list object itself.
                // Otherwise an entry is kept when its name or unit contains the query, ignoring
                // case, so "umum" matches "Bagian Umum". Both getters must return non-null values.
                String query = constraint.toString();
                ArrayList<PegawaiAdapter> found;
                if (query.isEmpty()) {
                    found = pegawaiAdapterArrayList;
                }else {
                    ArrayList<PegawaiAdapter> filteredList = new ArrayList<>();
                    for (PegawaiAdapter pegawai : pegawaiAdapterArrayList) {
                        if (pegawai.getNama().toLowerCase().contains(query.toLowerCase()) || pegawai.getUnit_kerja().toLowerCase().contains(query.toLowerCase())){
                            filteredList.add(pegawai);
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
                // Runs on the UI thread and redraws. Positions and ids then index the filtered
                // list.
                filterArrayList = (ArrayList<PegawaiAdapter>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
