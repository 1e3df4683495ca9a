/*
 * Each test starts one Particles block in red on the Screen1 Button, moves the main looper's clock
 * with idle, and counts reddish pixels in the drawn screen to check where effects show and when
 * they are gone. JUnit makes a new instance for each test, so every test gets its own Form, Button
 * and Particles. red takes its box as offsets from the Button's centre and clips it to the bitmap.
 * Idle calls add up, so each check's time is the sum of the idles before it.
 */
package edu.fenvarel.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.google.appinventor.components.runtime.AndroidViewComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.function.BiConsumer;

/** Each block played on Screen1 as App Inventor plays it, read off the drawn screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticlesTest {
    /**
     * An offset far beyond any screen, so a side set to ALL reaches the bitmap's edge.
     */
    private static final int ALL = 10000;

    private final Screen1 screen = new Screen1();
    private final Particles particles = screen.particles;
    private final AndroidViewComponent anchor = screen.anchor;

    /** Red pixels shown within these bounds, taken from the anchor's centre. */
    private int red(int left, int top, int right, int bottom) {
        Bitmap shown = screen.draw();
        int[] at = new int[2];
        screen.button.getLocationInWindow(at);
        // For the 120 by 60 px Button, the centre is 60 px right of and 30 px below its top-left
        // corner.
        int centreX = at[0] + screen.button.getWidth() / 2, centreY = at[1] + screen.button.getHeight() / 2;
        int count = 0;
        // The box is half-open: from centre + left up to, but not including, centre + right, and
        // the same for y.
        for (int x = Math.max(0, centreX + left); x < Math.min(shown.getWidth(), centreX + right); x++) {
            for (int y = Math.max(0, centreY + top); y < Math.min(shown.getHeight(), centreY + bottom); y++) {
                int pixel = shown.getPixel(x, y);
                // A pixel counts when red beats both green and blue by more than 64: (200, 100,
                // 120) counts with 80, and (200, 150, 150) does not, with 50.
                if (Color.red(pixel) - Math.max(Color.green(pixel), Color.blue(pixel)) > 64) {
                    count++;
                }
            }
        }
        return count;
    }

    private int red() {
        return red(-ALL, -ALL, ALL, ALL);
    }

    @Test
    public void oneShotsBurstAroundTheAnchorAndAreGoneAfter800ms() {
        List<BiConsumer<Integer, AndroidViewComponent>> blocks =
                List.of(particles::OneShotSimple, particles::OneShotAdvanced, particles::Fireworks);
        for (BiConsumer<Integer, AndroidViewComponent> block : blocks) {
            block.accept(Color.RED, anchor);
            screen.idle(16);
            // An 80 by 80 px box around the centre must already show red 16 ms in.
            assertTrue(red(-40, -40, 40, 40) > 0);
            // At 816 ms after the start, no red may be left anywhere on screen.
            screen.idle(800);
            assertEquals(0, red());
        }
    }

    @Test
    public void animatedParticlesOutliveABurstThenGo() {
        particles.AnimatedParticles(Color.RED, anchor);
        screen.idle(1000);
        assertTrue(red() > 0);
        screen.idle(4000);
        assertEquals(0, red());
    }

    @Test
    public void dustDriftsUpAndFades() {
        particles.Dust(Color.RED, anchor);
        screen.idle(1500);
        // The bottom side is the centre row and is excluded, so this box takes only the rows above
        // the centre, while the next check takes the centre row and everything below it.
        assertTrue(red(-ALL, -ALL, ALL, 0) > 0);
        assertEquals(0, red(-ALL, 0, ALL, ALL));
        screen.idle(1500);
        assertEquals(0, red());
    }

    @Test
    public void starsShowThenGo() {
        particles.Stars(Color.RED, anchor);
        screen.idle(500);
        assertTrue(red() > 0);
        screen.idle(2500);
        assertEquals(0, red());
    }

    @Test
    public void confettiFallsBothWaysAndGoesOn() {
        particles.Confetti(Color.RED, anchor);
        // The idles add up, so the checks fall 3000 ms and 15000 ms after the start.
        for (long ms : new long[] {3000, 12000}) {
            screen.idle(ms);
            // Offsets of -60 and 60 match the Button's half-width, so red must show beyond both
            // its side edges.
            assertTrue(red(-ALL, -ALL, -60, ALL) > 0);
            assertTrue(red(60, -ALL, ALL, ALL) > 0);
        }
    }

    @Test
    public void simpleEmitterGoesOn() {
        particles.EmitterSimple(Color.RED, anchor);
        screen.idle(5000);
        assertTrue(red() > 0);
    }

    @Test
    public void intermediateEmitterGoesOn() {
        particles.EmitterIntermediate(Color.RED, anchor);
        screen.idle(5000);
        assertTrue(red() > 0);
    }

    @Test
    public void timeLimitedEmitterStopsAfter2000ms() {
        particles.EmitterTimeLimited(Color.RED, anchor);
        screen.idle(1500);
        assertTrue(red() > 0);
        // 3020 ms after the start, nothing may be left, including particles released just before
        // emission stopped.
        screen.idle(1520);
        assertEquals(0, red());
    }

    @Test
    public void gravityEmitterFallsFromTheBottomEdge() {
        particles.EmitterWithGravity(Color.RED, anchor);
        screen.idle(1000);
        // y from centre + 30 is the Button's bottom edge downward, and x runs from 60 to 20 px
        // left of the centre.
        assertTrue(red(-60, 30, -20, ALL) > 0);
        // Nothing may show above centre - 30, the Button's top edge.
        assertEquals(0, red(-ALL, -ALL, ALL, -30));
    }

    @Test
    public void followCursorEmitsWhereTheFingerIs() {
        // A finger already down before the block runs must leave nothing on screen, even after it
        // moves and lifts.
        screen.touch(MotionEvent.ACTION_DOWN, 10, 10);
        particles.FollowCursor(Color.RED, anchor);
        screen.touch(MotionEvent.ACTION_MOVE, 10, 10);
        screen.touch(MotionEvent.ACTION_UP, 10, 10);
        screen.idle(100);
        assertEquals(0, red());
        screen.touch(MotionEvent.ACTION_DOWN, 10, 10);
        screen.idle(100);
        // The finger at (10, 10) on the Button is 50 px left of and 20 px above the centre, so
        // this 40 by 40 px box is centred on it.
        assertTrue(red(-70, -40, -30, 0) > 0);
        screen.touch(MotionEvent.ACTION_MOVE, 100, 40);
        screen.idle(100);
        // The finger at (100, 40) is 40 px right of and 10 px below the centre, and the box is
        // again centred on it.
        assertTrue(red(20, -10, 60, 30) > 0);
        screen.touch(MotionEvent.ACTION_UP, 100, 40);
        screen.idle(800);
        assertEquals(0, red());
        screen.touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A cancelled gesture must leave nothing on screen either, like a lifted finger.
        screen.touch(MotionEvent.ACTION_CANCEL, 10, 10);
        screen.idle(800);
        assertEquals(0, red());
    }
}
