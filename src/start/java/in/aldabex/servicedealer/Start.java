/*
 * Shows an activity of the login package on a JVM, without a device, by running one Robolectric
 * test from main. main passes the activity name to the test through a system property. The test
 * starts a new StubServer, builds the activity, drains its requests, prints the visible texts
 * depth first and draws the screen to a 1080×1920 PNG. A name that is not an Activity class of
 * that package makes the test fail, and main then exits with 1.
 */
package in.aldabex.servicedealer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: starts the stand-in server, builds the app's launcher activity under Robolectric, prints the
 * texts on its screen and writes a PNG of it to target/start.png. Its argument names the activity
 * (RequestOtpActivity by default, LoginActivity for the password sign-in). README: the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // JUnitCore creates the test instance itself and passes it no arguments, so the name
        // travels through a system property.
        System.setProperty("start.activity", args.length > 0 ? args[0] : "RequestOtpActivity");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // A non-zero status lets the calling command see that the run failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        String name = System.getProperty("start.activity", "RequestOtpActivity");
        // Class.forName fails with ClassNotFoundException for an unknown name, and asSubclass
        // throws ClassCastException for a class that is not an Activity.
        Class<? extends Activity> type = Class.forName("in.aldabex.servicedealer.login." + name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs the requests the activity started on create, and their replies, before the screen
        // is read.
        TestSupport.drain();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + name + ":");
        print(root);
        // The screen is laid out at a fixed 1080×1920, so the PNG has that size whatever the
        // emulated display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates target if it is missing, so that opening the stream does not fail.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Returning here also skips every child, so nothing inside a hidden or gone group is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            System.out.println("  [" + ((TextInputLayout) view).getHint() + "]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText shows its hint in brackets, such as [Mobile]; any other TextView
            // shows its text, even when empty.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "[" + text.getHint() + "]";
            // Skips blank texts and an empty field that has no hint of its own, for example one
            // whose hint a TextInputLayout shows instead.
            if (!shown.trim().isEmpty() && !shown.equals("[null]")) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
