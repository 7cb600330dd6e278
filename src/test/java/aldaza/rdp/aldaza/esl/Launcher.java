/*
 * A Robolectric test that starts the launcher activity and advances the main looper by three
 * seconds of fake time so that it starts its next screen. It then builds and runs that activity
 * from the captured intent and renders its decor view into a bitmap for saving. Native graphics
 * mode makes the drawing produce real pixels.
 */
package aldaza.rdp.aldaza.esl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanlero.presentation.GNStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app at its launcher activity: the splash, then the screen it opens. Prints that
 * screen's class and writes its picture to target/start.png.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(GNStartActivity.class).setup().get();
		// idleFor advances the fake clock, running messages posted with a delay of up to three
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Class.forName loads the target activity named in the intent's component, and the intent
		// is passed along so the activity sees the same extras.
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println(home.getClass().getName());

		View window = home.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
