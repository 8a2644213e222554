/*
 * Shows a list of attendance shifts as cards and turns a tap on each card's action button into a
 * call on the hosting context. The adapter stores the list it is given, not a copy, so the caller
 * changes that list and then notifies the adapter. onBindViewHolder picks one of three looks per
 * row from the shift's flags and wires the button to onApply or onCancel, or to nothing for the
 * active shift. Each holder keeps the card's own background and radius so a reused row can be
 * reset before it is restyled.
 */
package im.digitaloffice.desa.module.absen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.digitaloffice.desa.R;

import java.util.List;

import model.AbsenShift;

public class ShiftAdapter extends RecyclerView.Adapter<ShiftAdapter.ShiftViewHolder> {
    Context context;
    List<AbsenShift> mData;

    /**
     * The hosting context, cast in the constructor; both button handlers call through it.
     */
    ShiftAdapterCallback callback;
    /**
     * Implemented by the screen that creates the adapter: onApply gets the shift from the tapped
     * row, while onCancel gets no shift, so the receiver must itself know which selection to undo.
     */
    public interface ShiftAdapterCallback{
        void onApply(AbsenShift shift);
        void onCancel();
    }

    public ShiftAdapter(Context context, List<AbsenShift> mData) {
        this.context = context;
        this.mData = mData;
        // The context must implement ShiftAdapterCallback, or this cast throws ClassCastException
        // as soon as the adapter is built, not on the first tap.
        callback = (ShiftAdapterCallback) context;
    }

    @NonNull
    @Override
    public ShiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.absen_shift_list, parent, false);
        return new ShiftViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ShiftViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's shift.
        final AbsenShift Shift = mData.get(position);

        holder.NamaShift.setText(Shift.getNama_shift());
        // The start and end times are joined with " - ", so "08:00" and "16:00" show as "08:00 -
        // 16:00".
        holder.JamKerja.setText(Shift.getJam_masuk() + " - " + Shift.getJam_pulang());

        // A recycled holder may carry the active row's gradient and radius, so the card's own come
        // back first.
        holder.cardView.setBackground(holder.cardBackground);
        holder.cardView.setRadius(holder.cardRadius);

        // Aktif wins over dipilih: an active shift shows "Aktif" even if it is also selected. This
        // branch drops the click listener a recycled holder may carry.
        if(Shift.getAktif()){
            holder.cardView.setBackground(context.getResources().getDrawable(R.drawable.gradient_1));
            // CardView.setRadius takes pixels, so this radius is 5 px, not 5 dp.
            holder.cardView.setRadius(5);
            holder.Aksi.setText("Aktif");
            holder.Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_access_time_white_24dp));
            holder.NamaShift.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.JamKerja.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.Aksi.setBackground(context.getResources().getDrawable(R.drawable.button_primary_xs));
            holder.Aksi.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.Aksi.setOnClickListener(null);
        }else if(Shift.getDipilih()){
            holder.Aksi.setText("Batalkan");
            holder.Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_access_time_black_24dp));
            holder.NamaShift.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.JamKerja.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.Aksi.setBackground(context.getResources().getDrawable(R.drawable.button_primary_xs));
            holder.Aksi.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.Aksi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCancel();
                }
            });
        }else{
            holder.Aksi.setText("Terapkan");
            holder.Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_access_time_gray_24dp));
            holder.NamaShift.setTextColor(context.getResources().getColor(R.color.colorDarkGrey));
            holder.JamKerja.setTextColor(context.getResources().getColor(R.color.colorDarkGrey));
            holder.Aksi.setBackground(context.getResources().getDrawable(R.drawable.button_gray_border_xs));
            holder.Aksi.setTextColor(context.getResources().getColor(R.color.colorDarkGrey));
            holder.Aksi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the shift object captured at bind time, even if the list entry at
                    // this position has since changed without a rebind.
                    callback.onApply(Shift);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list size on each call, so row count and list agree only once the caller has
        // notified the adapter of changes.
        return mData.size();
    }

    public class ShiftViewHolder extends RecyclerView.ViewHolder{
        TextView NamaShift,
                 JamKerja,
                 Aksi;

        ImageView Icon;
        CardView cardView;
        Drawable cardBackground;
        float cardRadius;

        public ShiftViewHolder(@NonNull View itemView) {
            super(itemView);

            NamaShift = itemView.findViewById(R.id.nama_shift);
            JamKerja = itemView.findViewById(R.id.jam_kerja);
            Aksi = itemView.findViewById(R.id.btnAksi);
            Icon = itemView.findViewById(R.id.imgIcon);
            cardView = itemView.findViewById(R.id.cardView);
            // Read right after inflation and before any bind, so these hold the layout's own
            // background and radius, which onBindViewHolder uses for its reset.
            cardBackground = cardView.getBackground();
            cardRadius = cardView.getRadius();
        }
    }
}
