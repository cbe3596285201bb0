/*
 * Opens the app from a launcher intent and follows up to eight screens, saving a PNG and a text
 * file for each. start builds the launcher intent and loops: AppRunner.start opens the activity,
 * AppRunner.run(3000) lets it settle, write saves its files, and AppRunner.nextStarted gives the
 * intent of whatever that screen started. write draws the decor view and gathers its text through
 * visibleText's recursive walk.
 */
package flipboard.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.activities.LaunchActivity;
import flipboard.gui.TextTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, against the content server stand-in on this machine, and
 * follows each screen it opens: a PNG of each screen and its visible text go to target/screens.
 * Not one of the tests; run it with the README's start command. -Dapplication_mode=1 gives the
 * tablet screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The qualifiers are set before the first activity starts, so every screen in the loop is
        // built for the landscape extra-large configuration.
        if ("1".equals(System.getProperty("application_mode"))) {
            RuntimeEnvironment.setQualifiers("xlarge-land");
        }
        File out = new File("target/screens");
        // The result of mkdirs is ignored, so an existing directory is reused and files of the
        // same name are overwritten.
        out.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        // The loop ends after the eighth screen, or earlier once a screen started nothing and
        // nextStarted gave null.
        for (int screen = 1; screen <= 8 && intent != null; screen++) {
            Activity activity = AppRunner.start(intent);
            AppRunner.run(3000);
            // %02d pads the number, so "03-LaunchActivity" sorts before "10-…" in a listing.
            String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
            write(activity, new File(out, name));
            // A screen that is already finishing still gets its files; the note marks one that
            // only forwarded to the next screen.
            System.out.println("screen " + name + (activity.isFinishing() ? " (finished at once)" : ""));
            intent = AppRunner.nextStarted();
        }
    }

    private static void write(Activity activity, File base) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A decor view not yet laid out has zero width or height, which Bitmap.createBitmap
        // rejects, so its PNG is skipped but its text file is still written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(base.getPath() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        try (FileWriter writer = new FileWriter(base.getPath() + ".txt")) {
            writer.write(text.toString());
        }
    }

    private static void visibleText(View view, StringBuilder text) {
        // Returning here drops the whole subtree of a view that is not VISIBLE, so text inside a
        // hidden group is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Both TextView and the app's TextTarget expose getText; any other view contributes
        // nothing itself but its children are still walked.
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof TextTarget ? ((TextTarget) view).getText() : null;
        if (shown != null && shown.length() > 0) {
            text.append(shown).append('\n');
        }
        // Depth-first with the parent first, so lines appear in drawing order, one per non-empty
        // text.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleText(group.getChildAt(i), text);
            }
        }
    }
}
