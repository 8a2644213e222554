/*
 * How WebService reports a request's response body, its Volley error, or a prompt to retry.
 */
package service;

import com.android.volley.error.VolleyError;

public interface WebServiceCallback {
    public void success(String reponse);
    public void error(VolleyError error);
    public void tryAgain();
    public void onCancel();
}
