/*
 * Shows a searchable list of Skpd entries with a checkbox per row and keeps the selection as two
 * parallel lists: codes in kdSkpdArr and names in skpdArr, at matching indexes. getView binds rows
 * from filterArrayList. A click on either the checkbox or the row goes through check, which
 * updates both lists and the row background and then reports the lists to the host through
 * SkpdListAdapterCallback. getFilter swaps filterArrayList for a subset matched by name or
 * address, and redrawn rows restore their marks from kdSkpdArr.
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

import im.digitaloffice.desa.R;

import java.util.ArrayList;

public class SkpdListAdapter extends BaseAdapter implements Filterable{
    public Context context;
    public ArrayList<Skpd> skpdArrayList = new ArrayList<>();
    public ArrayList<Skpd> filterArrayList = new ArrayList<>();
    public ArrayList<String> kdSkpdArr;
    /**
     * Must stay index-aligned with kdSkpdArr, because check removes a name by the position of its
     * code.
     */
    public ArrayList<String> skpdArr;

    public SkpdListAdapterCallback callback;

    public interface SkpdListAdapterCallback {
        void onChecklistSKPD(ArrayList<String> kdSkpdArr, ArrayList<String> skpdArr);
    }

    public SkpdListAdapter(Context context, ArrayList<Skpd> skpdArrayList) {
        this.context = context;
        this. skpdArrayList = skpdArrayList;
        kdSkpdArr = new ArrayList<>();
        skpdArr = new ArrayList<>();
        filterArrayList = skpdArrayList;
        // The context must implement SkpdListAdapterCallback, or this cast throws
        // ClassCastException when the adapter is built.
        callback = (SkpdListAdapterCallback) context;
    }

    /**
     * Lets a caller preselect codes; pass lists of equal length in matching order, since check
     * reads indexes from kdSkpdArr only.
     */
    public void setKdSkpdArr(ArrayList<String> kdSkpdArr) {
        this.kdSkpdArr = kdSkpdArr;
    }

    public void setSkpdArr(ArrayList<String> skpdArr) {
        this.skpdArr = skpdArr;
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
        // A new row is inflated on every call instead of reusing convertView, so listeners and
        // check state are rebuilt each time.
        final View itemView = mInflater.inflate(R.layout.list_skpd, parent, false);
        TextView tvNama = (TextView) itemView.findViewById(R.id.tvNama);
        TextView tvAlamat = (TextView) itemView.findViewById(R.id.tvAlamat);
        CheckBox check = (CheckBox) itemView.findViewById(R.id.check);
        LinearLayout item = (LinearLayout) itemView.findViewById(R.id.itemLayout);

        Skpd skpd = filterArrayList.get(position);
        final String kd_skpd = skpd.getKd_skpd();
        final String nama = skpd.getNama_skpd();
        String alamat_skpd = skpd.getAlamat_skpd();

        tvNama.setText(nama);
        tvAlamat.setText(alamat_skpd);
        check.setVisibility(View.VISIBLE);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when this runs, so isChecked is the new state
                // and its negation is the old one. For example, an unchecked box becomes true,
                // then check(false) adds the code.
                boolean checked = check.isChecked();
                check(!checked,kd_skpd,nama,item);
            }
        });

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = check.isChecked();
                // The row click toggles the box by hand, so the state read before toggling goes to
                // check unchanged.
                check.setChecked(!checked);
                check(checked,kd_skpd,nama,item);
            }
        });

        // Restores the mark after filtering or scrolling recreates the row; setChecked does not
        // fire the click listeners, so no callback is sent.
        if (kdSkpdArr.size() > 0 && kdSkpdArr.contains(kd_skpd)) {
            check.setChecked(true);
            item.setBackgroundResource(R.color.colorWhiteGray);
        }

        return itemView;
    }

    private void check(boolean checked, String kdSkpd, String nama, LinearLayout item) {
        if (!checked) {
            kdSkpdArr.add(kdSkpd);
            skpdArr.add(nama);
            item.setBackgroundResource(R.color.colorWhiteGray);
        } else {
            // The name goes first because its index is read from kdSkpdArr while the code is still
            // there.
            skpdArr.remove(kdSkpdArr.indexOf(kdSkpd));
            kdSkpdArr.remove(kdSkpdArr.indexOf(kdSkpd));
            item.setBackgroundResource(R.color.transparent);
        }

        // The host receives the adapter's own list objects, so later clicks change what it holds.
        callback.onChecklistSKPD(kdSkpdArr, skpdArr);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                final String query = charSequence.toString();
                ArrayList<Skpd> found;
                if (query.isEmpty()){
                    found = skpdArrayList;
                } else{
                    ArrayList<Skpd> filterList = new ArrayList<>();
                    for (Skpd skpd : skpdArrayList) {
                        // Case-insensitive substring match, so the query "desa" keeps an entry
                        // named "Kantor Desa".
                        if (skpd.getNama_skpd().toLowerCase().contains(query.toLowerCase())
                                || skpd.getAlamat_skpd().toLowerCase().contains(query.toLowerCase())) {
                            filterList.add(skpd);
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
                // Runs on the UI thread after performFiltering and replaces the shown rows.
                filterArrayList = (ArrayList<Skpd>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
