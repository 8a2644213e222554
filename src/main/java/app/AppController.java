/*
 * Runs as the Android Application and hands out one shared Volley RequestQueue, so requests from
 * any screen go through the same queue. getInstance returns the instance stored by onCreate, or
 * builds one from the given context when none is stored yet. Requests are tagged on enqueue, so
 * cancelPandingRequest can drop a group by its tag.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import helper.SocketFactory;

public class AppController extends Application {
    public static final String TAG = "AppController";
    private RequestQueue requestQueue;
    private static AppController mInstance;
    private static Context mcontext;

    public AppController() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }


    /**
     * Used by getInstance when onCreate has not stored an instance; it writes the static context
     * shared by every instance and builds the queue at once.
     */
    public AppController(Context context) {
        mcontext = context;
        requestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        // The queue is created lazily, at most once per instance, on the app's socket factory when
        // SSL is enabled.
        if (requestQueue == null) {
            if (AppConfig.SSL_ENABLED) {
                // The system-created instance has no stored context, so it falls back to itself.
                Context context = mcontext != null ? mcontext : this;
                requestQueue = Volley.newRequestQueue(context, new HurlStack(null, new SocketFactory(context).getSocketFactory()));
            } else if (mcontext != null) {
                requestQueue = Volley.newRequestQueue(mcontext);
            } else {
                requestQueue = Volley.newRequestQueue(this);
            }
        }
        return requestQueue;
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances; once one exists, the
     * context argument is ignored.
     */
    public static synchronized AppController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppController(context);
        }

        return mInstance;
    }

    public <T> void addRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public <T> void addRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so the request still belongs to the default
        // group.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPandingRequest(Object tag) {
        // Does not create the queue, so cancelling before any request was added does nothing.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // from onCreate onwards.
        MultiDex.install(this);
    }
}
