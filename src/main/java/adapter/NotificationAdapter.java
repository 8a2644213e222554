/*
 * Shows Notification objects in a list view, one freshly inflated row per item. Each row fills
 * four text views and picks its icon from the notification's data value. The list given to the
 * constructor is held by reference and read on every count, item and view call, so the caller's
 * later changes appear after notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.digitaloffice.desa.R;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter  {
    Context context;
    ArrayList<Notification> notificationArrayList;

    public NotificationAdapter(Context context, ArrayList<Notification> notificationArrayList) {
        this.notificationArrayList = notificationArrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return notificationArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call inflates a new row, attached to nothing but sized
        // by parent.
        View rootView = inflater.inflate(R.layout.list_notifikasi, parent,false);
        TextView title = (TextView)rootView.findViewById(R.id.tvtitle);
        TextView message = (TextView)rootView.findViewById(R.id.tvMessage);
        TextView date   = (TextView)rootView.findViewById(R.id.tvDate);
        TextView time   = (TextView)rootView.findViewById(R.id.tvTime);
        final ImageView icon = (ImageView) rootView.findViewById(R.id.imgIcon);

        final Notification notification = notificationArrayList.get(position);

        final String _title = notification.getTitle();
        final String _message = notification.getMessage();
        final String _ndate = notification.getNdate();
        final String _ntime = notification.getNtime();
        final String _data = notification.getData();
        final String _data_id = notification.getData_id();
        title.setText(_title);
        message.setText(_message);
        date.setText(_ndate);
        time.setText(_ntime);

        // Five exact, case-sensitive data values select an icon. Any other value leaves whatever
        // image the layout defines. A null data value throws NullPointerException here, because
        // equals is called on it.
        if (_data.equals("surat_masuk")) {
            icon.setImageResource(R.drawable.ic_surat);
        } else if (_data.equals("disposisi")) {
            icon.setImageResource(R.drawable.ic_disposisi);
        } else if (_data.equals("tembusan")) {
            icon.setImageResource(R.drawable.ic_tembusan);
        }else if (_data.equals("ttd")) {
            icon.setImageResource(R.drawable.ic_catatan);
        }else if (_data.equals("verifikasi")) {
            icon.setImageResource(R.drawable.ic_verifikasi);
        }
        return rootView;
    }
}
