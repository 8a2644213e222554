// Stand-in for the unavailable PDF viewer library: it takes in the document and draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    private volatile byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream stream;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        /**
         * This only buffers the stream on a background thread and renders no pages; unlike the
         * library's Configurator, it has no callbacks to report loading or failure.
         */
        public void load() {
            document = null;
            if (stream == null) {
                return;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = stream.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        stream.close();
                        document = out.toByteArray();
                    } catch (IOException e) {
                        document = null;
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }
}
