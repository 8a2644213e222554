/*
 * Robolectric entry point that checks nothing. It starts MainActivity, signing in first when
 * -Dusername is given, prints the visible texts and writes a PNG of the window. Native graphics
 * mode makes the drawing produce real pixels.
 */
package im.digitaloffice.desa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start in its host (README): starts the stand-in server, launches MainActivity under
 * Robolectric, signs in as -Dusername/-Dpassword when given, prints the texts the screen shows and
 * writes target/start.png. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String username = System.getProperty("username");
        // Without a username the activity is built directly, with no sign-in. With one, the
        // password comes from -Dpassword and may be null.
        MainActivity activity = username == null ? Robolectric.buildActivity(MainActivity.class).setup().get()
                : StandIn.signIn(username, System.getProperty("password"));
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's size after setup has laid it out; createBitmap throws
        // if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /**
     * Walks the view tree depth first and skips any view that is not shown, together with its
     * children. A text view with empty text prints its hint in parentheses, which appears as
     * "(null)" when there is no hint.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("[" + view.getClass().getSimpleName() + "] " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
