/*
 * Saves the file at url to external storage on a background thread. The constructor does all the
 * work: it shows a toast, then starts an AsyncTask. doInBackground copies the stream in 4096-byte
 * chunks, and onPostExecute runs on the main thread to show success or failure.
 */
package helper;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import app.AppConfig;

import im.digitaloffice.desa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads url into the external AppConfig.DOWNLOAD_DIR folder, named by the URL's last path
 * segment, off the main thread. Toasts tell when it starts and how it ended.
 */
public class Download {

    public Download(final Context context, final String url) {
        Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.DOWNLOAD_DIR);
                    // The result of mkdirs is ignored, since it is also false when the folder
                    // already exists; a real failure shows up when the file is opened.
                    dir.mkdirs();
                    InputStream is = new URL(url).openStream();
                    // The name is the URL's last path segment, so ".../surat/a.pdf" is saved as
                    // a.pdf, and a file already there with that name is overwritten.
                    FileOutputStream fos = new FileOutputStream(new File(dir, Uri.parse(url).getLastPathSegment()));
                    byte[] buffer = new byte[4096];
                    int len;
                    // read returns -1 only at end of stream; writing just len bytes keeps the
                    // last, shorter chunk from carrying old buffer bytes.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();
                    return true;
                } catch (Exception e) {
                    // Any failure, such as a bad URL, no network or no storage access, ends as
                    // false and the failed toast, without its cause.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                Toast.makeText(context, ok ? R.string.success : R.string.failed, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
