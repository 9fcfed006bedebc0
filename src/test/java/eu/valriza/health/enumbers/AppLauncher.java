/*
 * Starts the app once on a fixed 400×720 dp screen and prints the window's texts, then the list
 * rows one per line. It then paints the activity's decor view into a bitmap and draws each open
 * dialog's decor centred over it, printing the dialog's texts as it goes. NATIVE graphics mode
 * makes the drawing produce real pixels for the PNG.
 */
package eu.valriza.health.enumbers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The run command (see README): starts MainActivity as the launcher does, lets the first-run fill
 * finish, prints what the screen and each open dialog show and writes target/screen.png. It is not
 * part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class AppLauncher {
    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.start();
        View screen = app.activity.getWindow().getDecorView();

        System.out.println("=== " + app.activity.getTitle() + " (" + app.activity.getComponentName().getClassName() + ")");
        System.out.println(app.screenText());
        System.out.println("=== the list, row by row (code|name|category)");
        for (String row : app.listRows())
            System.out.println(row);

        // Sized from the decor view as laid out by setup(). createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (AlertDialog dialog : AppDriver.openDialogs()) {
            System.out.println("=== dialog: " + shadowOf(dialog).getTitle());
            List<String> texts = new ArrayList<>();
            View decor = dialog.getWindow().getDecorView();
            AppDriver.collectTexts(decor, texts);
            System.out.println(String.join("\n", texts));
            canvas.save();
            // Offsets by half the size difference. A 300-wide dialog on a 400-wide screen is
            // shifted 50 to the right. save/restore makes each dialog start again from the
            // unshifted origin.
            canvas.translate((screen.getWidth() - decor.getWidth()) / 2f, (screen.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        // The relative path resolves against the working directory. If target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen written to " + png.getPath());
    }
}
