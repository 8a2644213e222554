/*
 * Loads the signed-in user's notifications from the server and lists them, and opens a detail
 * screen when a row is tapped. onCreateView wires the row click handler, reads the session's api
 * key into a static field and calls refresh. refresh fills a fresh list from the server's answer,
 * installs a new adapter and switches the empty-state view on or off. A network failure offers a
 * retry that calls refresh again. The click handler reads the tapped notification's type and its
 * stored raw_data JSON to pick the target screen and fill its extras.
 */
package fragment;

import adapter.Notification;
import adapter.NotificationAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.AppConfig;
import app.AppController;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;

import helper.GeneralHelper;
import helper.SessionManager;

import im.digitaloffice.desa.MainActivity;
import im.digitaloffice.desa.R;
import im.digitaloffice.desa.SuratKeluarDetailActivity;
import im.digitaloffice.desa.SuratMasukDetailActivity;
import im.digitaloffice.desa.module.disposisi.DisposisiDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    ListView listView;

    /**
     * Empty-state view, made visible after a load that returns no entries and hidden otherwise.
     */
    LinearLayout nodata;
    /**
     * Static, so it is shared by every instance of this fragment; set in onCreateView and read by
     * the request's getHeaders when Volley sends it.
     */
    private  static  String api_key;

    /**
     * Replaced on each refresh; the click handler indexes into it by row position, which matches
     * because the attached adapter is built over this same list.
     */
    ArrayList<Notification> notificationArrayList;
    NotificationAdapter adapter;
    /**
     * Shown when refresh starts and dismissed by both the success and the error listener.
     */
    PopupProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.notification_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.lvNotification);
        nodata = (LinearLayout) view.findViewById(R.id.no_data);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the list behind the adapter attached in refresh, so position points at the
                // tapped row's notification.
                Notification notification = notificationArrayList.get(position);
                String data = notification.getData();
                String raw_data = notification.getRaw_data();
                // Default target: if the type matches none of the five cases below, this
                // MainActivity intent is the one started.
                Intent intent = new Intent(getContext(), MainActivity.class);
                GeneralHelper helper = new GeneralHelper(getContext());
                // If raw_data fails to parse or a key is missing, the JSONException is logged and
                // no screen opens.
                try {
                    JSONObject jsonObject = new JSONObject(raw_data);
                    Log.d("_debug", "DATA:"+jsonObject);
                    // The type string set from the server's "data" field during refresh decides
                    // the target screen.
                    if (data.equals("surat_masuk")) {
                        intent = new Intent(getContext(), SuratMasukDetailActivity.class);
                        intent.putExtra("gambar", jsonObject.getString("gambar"));
                        intent.putExtra("judul", jsonObject.getString("judul"));
                        // Dates are passed through GeneralHelper.convertDate first; other fields
                        // go through as the JSON holds them.
                        intent.putExtra("tanggal", helper.convertDate(jsonObject.getString("tanggal")));
                        intent.putExtra("ringkasan", jsonObject.getString("ringkasan"));
                        intent.putExtra("file", jsonObject.getString("file"));
                        intent.putExtra("id_surat_masuk", jsonObject.getString("id_surat_masuk"));
                        intent.putExtra("flag", jsonObject.getString("flag"));
                    }
                    else if (data.equals("disposisi")) {
                        intent = new Intent(getContext(), DisposisiDetailActivity.class);
                        // The disposisi screen takes the file under "url_file" and the JSON's
                        // "flag_disposisi" under "jenis".
                        intent.putExtra("url_file", jsonObject.getString("file"));
                        intent.putExtra("id_surat_masuk", jsonObject.getString("id_surat_masuk"));
                        intent.putExtra("id_disposisi", jsonObject.getString("id_disposisi"));
                        intent.putExtra("jenis", jsonObject.getString("flag_disposisi"));
                    }
                    else if (data.equals("verifikasi")) {
                        // verifikasi, ttd and tembusan all open the same outgoing-letter screen
                        // with the same base extras. Only the literal "flag" value tells that
                        // screen which case it is in.
                        intent = new Intent(getContext(), SuratKeluarDetailActivity.class);
                        intent.putExtra("perihal", jsonObject.getString("perihal"));
                        intent.putExtra("jenis", jsonObject.getString("jenis"));
                        intent.putExtra("tanggal", helper.convertDate(jsonObject.getString("tanggal")));
                        intent.putExtra("file", jsonObject.getString("file"));
                        intent.putExtra("id_surat_keluar", jsonObject.getString("id_surat_keluar"));
                        intent.putExtra("file_verifikasi", jsonObject.getString("file_verifikasi"));
                        intent.putExtra("file_draft", jsonObject.getString("file_draft"));
                        intent.putExtra("flag", "verifikasi");
                        intent.putExtra("status", jsonObject.getString("status"));
                    }
                    else if (data.equals("ttd")) {
                        intent = new Intent(getContext(), SuratKeluarDetailActivity.class);
                        intent.putExtra("perihal", jsonObject.getString("perihal"));
                        intent.putExtra("jenis", jsonObject.getString("jenis"));
                        intent.putExtra("tanggal", helper.convertDate(jsonObject.getString("tanggal")));
                        intent.putExtra("file", jsonObject.getString("file"));
                        intent.putExtra("id_surat_keluar", jsonObject.getString("id_surat_keluar"));
                        intent.putExtra("file_verifikasi", jsonObject.getString("file_verifikasi"));
                        intent.putExtra("file_draft", jsonObject.getString("file_draft"));
                        intent.putExtra("flag", "ttd");
                        intent.putExtra("status", jsonObject.getString("status"));
                    }
                    else if (data.equals("tembusan")) {
                        intent = new Intent(getContext(), SuratKeluarDetailActivity.class);
                        intent.putExtra("perihal", jsonObject.getString("perihal"));
                        intent.putExtra("jenis", jsonObject.getString("jenis"));
                        intent.putExtra("tanggal", helper.convertDate(jsonObject.getString("tanggal")));
                        intent.putExtra("file", jsonObject.getString("file"));
                        intent.putExtra("id_surat_keluar", jsonObject.getString("id_surat_keluar"));
                        intent.putExtra("file_verifikasi", jsonObject.getString("file_verifikasi"));
                        intent.putExtra("file_draft", jsonObject.getString("file_draft"));
                        intent.putExtra("flag", "tembusan");
                        // Unlike the two cases above, tembusan sends no "status" extra and adds
                        // the tembusan id instead.
                        intent.putExtra("id_surat_keluar_tembusan", jsonObject.getString("id_surat_keluar_tembusan"));
                    }
                } catch (JSONException e) {
                    Log.d("_debug", e.getMessage());
                    return;
                }
                // Only reached when every key the chosen case needs was present in raw_data.
                startActivity(intent);
            }
        });

        // Must exist before refresh runs, since refresh calls showDialog straight away.
        progressDialog = new PopupProgressDialog();

        SessionManager sessionManager = new SessionManager(getContext());
        // Stored before refresh so that the request's header has the key when it is sent.
        api_key =  sessionManager.getApiKey();

        refresh();

        return view;
    }

    private void refresh() {
        // A new list on every call, so a retry from the network error dialog does not add entries
        // on top of the previous load.
        notificationArrayList = new ArrayList<>();
        adapter = new NotificationAdapter(getContext(), notificationArrayList);
        showDialog();
        final GeneralHelper helper = new GeneralHelper(getContext());
        String url = AppConfig.URL_GET_NOTIFICATION;
        // A POST with no body parameters; the api key header is what the server gets from this
        // request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An answer that comes after the fragment has left its screen is dropped.
                        if (!isAdded()) return;
                        hideDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // If the answer has no boolean "error" key, the JSONException goes to
                            // the alert below.
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                JSONArray data = jObj.getJSONArray("data");
                                // If any entry lacks one of the keys read here, the loop stops
                                // with a JSONException. The adapter is then never attached and
                                // only the alert appears.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject d = data.getJSONObject(i);
                                    String notification_id = d.getString("notification_id");
                                    String title = d.getString("title");
                                    String message = d.getString("message");
                                    // The server's "data" field is the notification type used by
                                    // the click handler.
                                    String jenis = d.getString("data");
                                    String data_id = d.getString("data_id");
                                    // Only the date is converted; ntime is kept as sent.
                                    String ndate = helper.convertDate(d.getString("ndate"));
                                    String ntime = d.getString("ntime");
                                    // Kept as a raw string and parsed only when the row is tapped.
                                    String raw_data = d.getString("raw_data");

                                    Notification notification = new Notification();
                                    notification.setNotification_id(notification_id);
                                    notification.setTitle(title);
                                    notification.setMessage(message);
                                    notification.setData(jenis);
                                    notification.setData_id(data_id);
                                    notification.setNdate(ndate);
                                    notification.setNtime(ntime);
                                    notification.setRaw_data(raw_data);
                                    notificationArrayList.add(notification);
                                }
                                // This adapter, built over the filled list, is the one the list
                                // view uses.
                                adapter = new NotificationAdapter(getContext(), notificationArrayList);
                                listView.setAdapter(adapter);

                                // For example, "data": [] gives a count of 0, so the empty-state
                                // view is shown.
                                if (adapter.getCount() > 0) nodata.setVisibility(View.GONE);
                                else nodata.setVisibility(View.VISIBLE);

                            } else {
                                // The server reported a failure; its message is shown under the
                                // localized "failed" title.
                                String message = jObj.getString("message");
                                showAlert(getResources().getString(R.string.failed), message);
                            }
                        } catch (JSONException e) {
                            showAlert("JSONException", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text "null" for the log. The
                // log line is written even when the fragment is no longer attached.
                Log.d("_DEBUG", String.valueOf(error.getMessage()));
                if (!isAdded()) return;
                errorNetworkDialog();
                hideDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The api key travels as a request header named "api_key".
                params.put("api_key",api_key);
                return params;
            }
        };

        // Every refresh uses the app's one queue.
        RequestQueue mRequestQueue = AppController.getInstance(getContext()).getRequestQueue();
        mRequestQueue.add(stringRequest);
    }

    private void hideDialog()
    {
        progressDialog.dismiss();
    }

    private void showDialog()
    {
        // Shown with an empty tag, so it can't be told apart by tag from other dialogs.
        progressDialog.show(getFragmentManager(), "");
    }

    /**
     * Single-button alert used for server-reported failures and JSON parse errors; OK only closes
     * it.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The retry button runs refresh again, which shows the progress dialog and loads into a new
     * list. Cancel only closes the alert and leaves the list as it was.
     */
    private void errorNetworkDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(getResources().getString(R.string.msg_error_network))
                .setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        refresh();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
