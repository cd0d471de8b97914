/*
 * The start: stands in for a phone. Launches the app under Robolectric as a device would (the
 * Application, then MainActivity from its launcher intent) with the stand-ins installed (Play
 * services present, the billing service, the affirmation server on 127.0.0.1 with the app's
 * prefApiServer setting pointing at it) and prints what the screen shows. Not a test.
 * Run: mvn -q test-compile exec:exec@start
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanmevik.affirmations.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.out.println("START FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = PlayServicesShadow.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void start() throws Exception {
            AffirmationServer server = AffirmationServer.start(0);
            try {
                Application app = RuntimeEnvironment.getApplication();
                PreferenceManager.getDefaultSharedPreferences(app).edit()
                        .putString("prefApiServer", server.baseUrl()).commit();
                BillingServiceStandIn.install(app);
                System.out.println("server stand-in: " + server.baseUrl());

                Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, MainActivity.class.getName());
                Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

                System.out.println("== screen ==");
                printTexts(activity.getWindow().getDecorView());
                for (int i = 0; i < ShadowToast.shownToastCount(); i++) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("== dialog ==");
                    printTexts(dialog.getWindow().getDecorView());
                }
                saveScreen(activity, dialog);

                Button ok = dialog == null ? null : dialog.findViewById(android.R.id.button1);
                if (ok != null) {
                    System.out.println("== press " + ok.getText() + " ==");
                    ok.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    Intent next = shadowOf(activity).getNextStartedActivity();
                    System.out.println("opened: " + (next == null ? "nothing" : next.getAction() + " " + next.getData()));
                    System.out.println("activity finishing: " + activity.isFinishing());
                }
            } finally {
                server.stop();
            }
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    System.out.println((view instanceof Button ? "button: " : "text: ") + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
            }
        }

        private static void saveScreen(Activity activity, Dialog dialog) {
            try {
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                root.draw(canvas);
                if (dialog != null && dialog.isShowing()) {
                    View dialogView = dialog.getWindow().getDecorView();
                    canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f,
                            (root.getHeight() - dialogView.getHeight()) / 2f);
                    dialogView.draw(canvas);
                }
                File png = new File(System.getProperty("screen.file", "target/screen.png"));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen saved: " + png.getAbsolutePath());
            } catch (Throwable e) {
                System.out.println("no screen image: " + e);
            }
        }
    }
}
