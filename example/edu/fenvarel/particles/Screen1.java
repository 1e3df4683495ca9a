/*
 * A Robolectric test that stands in for an App Inventor screen: it builds a Form whose layout
 * holds one Button, hands that Button to Particles through an AndroidViewComponent anchor, and can
 * render the whole window to a bitmap. The constructor must lay the screen out before the Button's
 * position or size is read, which touch and draw rely on and so do the ParticlesTest checks that
 * share this screen. The play test looks up the block named by the effect system property, runs it
 * on a click, drags a finger across the Button, and saves the drawn screen as a PNG.
 */
package edu.fenvarel.particles;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

/** Plays App Inventor's part: a screen with one Button, whose click plays the block -Deffect names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screen1 {
    final Form form = Robolectric.buildActivity(Form.class).setup().get();
    final Button button = new Button(form);
    /**
     * Particles places its effects from this View, so every effect starts at the Button.
     */
    final AndroidViewComponent anchor = new AndroidViewComponent() {
        @Override
        public View getView() {
            return button;
        }
    };
    final Particles particles = new Particles(form);

    public Screen1() {
        FrameLayout layout = new FrameLayout(form);
        // The Button is 120 by 60 px, with its top-left corner at 100, 180 inside the layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(120, 60);
        params.setMargins(100, 180, 0, 0);
        layout.addView(button, params);
        button.setText("Play");
        form.setContentView(layout);
        // Runs the main looper's queued work without moving its clock, so the layout is settled
        // once the constructor returns.
        idle(0);
    }

    void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then, delayed
        // handler posts included; this is the only way time passes in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger at that point of the Button, coming in through the screen as a real one does. */
    void touch(int action, int x, int y) {
        // Down time and event time are both now. Adding the Button's window offset turns the
        // Button-relative point (10, 30) into a window point 10 px from its left edge, halfway
        // down its 60 px height.
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        form.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
    }

    /**
     * Draws the decor view, so anything added to the content view over the layout appears too;
     * NATIVE graphics mode is what gives real pixels here.
     */
    Bitmap draw() {
        View root = form.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen;
    }

    @Test
    public void play() throws Exception {
        // Falls back to Fireworks when no -Deffect is given.
        String effect = System.getProperty("effect", "Fireworks");
        Method block = Particles.class.getMethod(effect, int.class, AndroidViewComponent.class);
        // SimpleFunction is kept at runtime, so a public method with the right parameters but no
        // annotation is refused here.
        if (!block.isAnnotationPresent(SimpleFunction.class)) {
            throw new NoSuchMethodException(effect + " is no block");
        }
        button.setOnClickListener(view -> {
            try {
                block.invoke(particles, Color.RED, anchor);
            } catch (ReflectiveOperationException e) {
                // The lambda cannot throw a checked exception, so a failed call is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        // performClick calls the listener directly; no touch takes part in the click.
        button.performClick();
        touch(MotionEvent.ACTION_DOWN, 10, 30);
        // Moves to x = 40, 80, 120 and 160, 50 ms apart, so the finger ends 40 px past the
        // Button's 120 px width.
        for (int x = 40; x <= 160; x += 40) {
            idle(50);
            touch(MotionEvent.ACTION_MOVE, x, 30);
        }
        touch(MotionEvent.ACTION_UP, 160, 30);
        idle(200);
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/Screen1-" + effect + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen1 played " + effect + ": " + png.getAbsolutePath());
    }
}
