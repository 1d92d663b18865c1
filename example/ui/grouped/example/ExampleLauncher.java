/*
 * Starts ExampleActivity under Robolectric on a 360 by 640 dp screen and draws its window into a
 * bitmap saved as a PNG. It then prints each row of the list with the texts found inside it.
 * Native graphics mode makes the canvas draw real pixels.
 */
package ui.grouped.example;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part for the example: starts ExampleActivity at a phone's size, saves what it draws
 * to target/example.png and prints the rows and items it shows. Run with -Dtest=ExampleLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {
    @Test
    public void run() throws Exception {
	ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
	View root = activity.getWindow().getDecorView();
	Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
	root.draw(new Canvas(bitmap));
	// Throws if the target directory does not exist; the try block closes the stream.
	try (FileOutputStream out = new FileOutputStream("target/example.png")) {
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	}
	for (int row = 0; row < activity.list.getChildCount(); row++) {
	    StringBuilder line = new StringBuilder("row " + row + ":");
	    texts((ViewGroup) activity.list.getChildAt(row), line);
	    System.out.println(line);
	}
	System.out.println("saved target/example.png");
    }

    /**
     * Walks a view tree depth first, appending each TextView's text in brackets. Check controls
     * are TextViews too, so their texts appear, and they come before the label because item() adds
     * the control first.
     */
    private static void texts(ViewGroup group, StringBuilder line) {
	for (int i = 0; i < group.getChildCount(); i++) {
	    View child = group.getChildAt(i);
	    if (child instanceof TextView) {
		line.append(" [").append(((TextView) child).getText()).append(']');
	    } else if (child instanceof ViewGroup) {
		texts((ViewGroup) child, line);
	    }
	}
    }
}
