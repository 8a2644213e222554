/*
 * Sends one HTTP request through Volley with app_key and api_key headers and reports the outcome
 * to a WebServiceCallback. The constructor stores the url, method and params; setFile can then
 * attach a file before sendRequest is called. POST goes out as a multipart request with each param
 * added as a string part, and any other method goes out as a StringRequest that supplies the
 * params through getParams. Both kinds are added to the shared queue from AppController; a
 * response body goes to callback.success, and errors are sorted by type, most going to
 * callback.error and some to callback.tryAgain.
 */
package service;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.AppConfig;
import app.AppController;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;

import helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class WebService {

    /**
     * Static, so one value is shared by every instance, and each constructor resets it to an empty
     * string.
     */
    static String result;
    String url;
    int method;
    Map<String, String> params;
    Context context;
    WebServiceCallback callback = null;
    SessionManager sessionManager;
    String file;
    String file_path;

    int maxRetry;
    int retry;

    /**
     * params may be null: postRequest skips it, while getRequest hands it to Volley as is.
     */
    public WebService(Context context, WebServiceCallback callback, String url, int method, Map<String, String> params){
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.method = method;
        this.params = params;
        this.maxRetry = 3;
        this.retry = 0;
        this.result = "";
        this.file_path = "";
        this.file = "";
        this.sessionManager = new SessionManager(this.context);
    }

    /**
     * Only POST uses the multipart path; every other method code goes to getRequest, which passes
     * that code on to Volley unchanged.
     */
    public void sendRequest() {
        if (method == Request.Method.POST){
            postRequest();
        } else {
            getRequest();
        }
    }


    private void postRequest() {
        SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(method, url, SuccessListener(), ErrorListener()) {
            // The api_key is read from the session when Volley asks for the headers, so it
            // reflects the session at send time, not at construction.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("app_key", AppConfig.APP_KEY);
                headers.put("api_key", sessionManager.getApiKey());
                return headers;
            }
       };

       if (params != null) {
           for (Map.Entry<String, String> entry : this.params.entrySet()) {
                simpleMultiPartRequest.addStringParam(entry.getKey(), entry.getValue());
           }
       }

       // A file is attached only when both the part name and the path are non-empty, which is only
       // after setFile has been called.
       if (!this.file.equals("") && !this.file_path.equals("")) {
           simpleMultiPartRequest.addFile(this.file, this.file_path);
       }

        // Responses are neither stored in nor served from Volley's cache, so each send reaches the
        // server.
        simpleMultiPartRequest.setShouldCache(false);
        // The app's one queue, so no request starts worker threads of its own.
        RequestQueue queue = AppController.getInstance(this.context).getRequestQueue();

        // If adding to the queue throws, the message is logged and shown as a toast, and the
        // callback is not called.
        try {
            queue.add(simpleMultiPartRequest);
        } catch (Exception e) {
            Log.d("_debug", e.getMessage());
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private void getRequest() {
        StringRequest stringRequest = new StringRequest(method, url, SuccessListener(), ErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("app_key", AppConfig.APP_KEY);
                headers.put("api_key", sessionManager.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return WebService.this.params;
            }

        };
        stringRequest.setShouldCache(false);
        // The app's one queue, so no request starts worker threads of its own.
        RequestQueue queue = AppController.getInstance(this.context).getRequestQueue();

        try {
            queue.add(stringRequest);
        } catch (Exception e) {
            Log.d("_debug", e.getMessage());
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Only the POST path reads these values, and they must be set before sendRequest.
     */
    public void setFile(String fileKey, String filePath) {
        this.file = fileKey;
        this.file_path = filePath;
    }

    private Response.Listener<String> SuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.success(response);
                }
            }
        };
    }

    private Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeout and no-connection are checked before NetworkError because in Volley
                // NoConnectionError is a subclass of NetworkError and would otherwise land in that
                // branch.
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Log.d("_debug", String.valueOf(error.getMessage()));
                    callback.error(error);
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "AuthFailureError", Toast.LENGTH_SHORT).show();
                    callback.error(error);
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "ServerError", Toast.LENGTH_SHORT).show();
                    callback.error(error);
                } else if (error instanceof NetworkError) {
                    callback.error(error);
                    Log.d("_debug", String.valueOf(error.getMessage()));
                } else if (error instanceof ParseError) {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    callback.error(error);
                } else {
                    // For any other error type, an empty message is reported through
                    // callback.error, while an error that has a message goes to callback.tryAgain
                    // instead of error.
                    if (error.getMessage() == null || error.getMessage().isEmpty()) {
                        Toast.makeText(context, "Empty response", Toast.LENGTH_SHORT).show();
                        callback.error(error);
                    } else {
                        callback.tryAgain();
                        Log.d("_debug", error.getMessage());
                    }
                }
            }
        };
    }

}
