/*
 * Exposes App Inventor blocks that each play one particle effect on the screen through the Leonids
 * ParticleSystem. Every block builds its own small oval drawable tinted with the block's color,
 * configures a new ParticleSystem (pool size, lifetime, speed, rotation, acceleration, fading) and
 * starts it from the anchor component's view. The only shared state is the stored container, whose
 * context supplies the activity each system draws into. One-shot blocks release a single burst,
 * emitter blocks keep spawning particles, and FollowCursor instead installs a touch listener that
 * starts, moves and stops an emitter as the finger moves.
 */
package edu.fenvarel.particles;

import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;

@DesignerComponent(version = 1,
        description = "Particles extension created by SampleAuthor.",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://cdn.example/uploads/idea.png")
@UsesLibraries(libraries = "LeonidsLib.jar")
@SimpleObject(external = true)
public class Particles extends AndroidNonvisibleComponent implements Component {

    /**
     * Kept so each block, and the touch listener in FollowCursor at touch time, can reach the
     * activity through $context().
     */
    private ComponentContainer container;

    /**
     * Registers the non-visible component with the container's form; no particle system exists
     * until a block is called.
     */
    public Particles(ComponentContainer container) {
        super(container.$form());
        this.container = container;
    }

    /**
     * oneShot releases 100 particles at once from the anchor view, each living 800 ms; with no
     * fade set they disappear abruptly at the end of their life.
     */
    @SimpleFunction
    public void OneShotSimple(int color, AndroidViewComponent anchor) {
        // A 16 by 16 oval; the SRC_ATOP filter paints the color only where the oval already has
        // pixels, so the shape stays round while its fill takes the given color.
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        ParticleSystem system = new ParticleSystem(this.container.$context(), 100, mShapeDrawable, 800);
        system.setSpeedRange (0.1f, 0.5f).oneShot(anchor.getView(), 100);
    }

    @SimpleFunction
    public void OneShotAdvanced(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        ParticleSystem system = new ParticleSystem(this.container.$context(), 100, mShapeDrawable, 800);
        // With an 800 ms life, setFadeOut(200, ...) starts fading at 600 ms, and the accelerating
        // interpolator makes the fade slow at first and fast near the end; the small acceleration
        // at angle 90 bends each path during flight.
        system.setScaleRange(0.7f, 1.3f)
              .setSpeedRange(0.1f, 0.25f)
              .setAcceleration(0.0001f, 90)
              .setRotationSpeedRange(90, 180)
              .setFadeOut(200, new AccelerateInterpolator())
              .oneShot(anchor.getView(), 100);
    }

    @SimpleFunction
    public void Fireworks(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        // Same look as OneShotAdvanced without acceleration, and the burst uses 70 of the 100
        // pooled particles.
        ParticleSystem system = new ParticleSystem(this.container.$context(), 100, mShapeDrawable, 800);
        system.setScaleRange(0.7f, 1.3f)
              .setSpeedRange(0.1f, 0.25f)
              .setRotationSpeedRange(90, 180)
              .setFadeOut(200, new AccelerateInterpolator())
              .oneShot(anchor.getView(), 70);
    }

    @SimpleFunction
    public void Dust(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        // Only 4 particles in the pool, each living 3000 ms, all released in the single burst
        // below.
        ParticleSystem system = new ParticleSystem(this.container.$context(), 4, mShapeDrawable, 3000);
        // Horizontal speed is drawn from -0.025 to 0.025 and vertical from -0.06 to -0.08, so
        // every particle drifts the same vertical way; the scale modifier grows each one from 0.5
        // to 2 during its first 1000 ms, then the alpha modifier fades it from 255 to 0 between
        // 1000 and 3000 ms.
        system.setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
              .setAcceleration(0.00001f, 30)
              .setInitialRotationRange(0, 360)
              .addModifier(new AlphaModifier(255, 0, 1000, 3000))
              .addModifier(new ScaleModifier(0.5f, 2f, 0, 1000))
              .oneShot(anchor.getView(), 4);
    }

    @SimpleFunction
    public void Stars(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        ParticleSystem system = new ParticleSystem(this.container.$context(), 10, mShapeDrawable, 3000);
        // The scale modifier starts every star at size 0 and grows it to 1.5 over 1500 ms, while
        // setFadeOut(2000) fades it over the last 2000 ms of its 3000 ms life, so both overlap
        // between 1000 and 1500 ms.
        system.setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f)
              .setAcceleration(0.000003f, 90)
              .setInitialRotationRange(0, 360)
              .setRotationSpeed(120)
              .setFadeOut(2000)
              .addModifier(new ScaleModifier(0f, 1.5f, 0, 1500))
              .oneShot(anchor.getView(), 10);
    }

    @SimpleFunction
    public void FollowCursor(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        // Nothing is emitted by this call itself; setting a listener replaces any earlier one on
        // the anchor view, so calling the block twice leaves one listener.
        anchor.getView().setOnTouchListener(new View.OnTouchListener() {
            // Emitter started on touch down, then moved and stopped by the following events
            private ParticleSystem system;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event's own coordinates are relative to the anchor view, but the emitter
                // takes the screen content's, so the point comes from the raw screen coordinates.
                int[] content = new int[2];
                container.$context().findViewById(android.R.id.content).getLocationOnScreen(content);
                int x = (int) event.getRawX() - content[0], y = (int) event.getRawY() - content[1];
                // Each gesture gets a fresh system on ACTION_DOWN; the field then holds only the
                // latest one.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        system = new ParticleSystem(container.$context(), 100, mShapeDrawable, 800);
                        system.setScaleRange(0.7f, 1.3f)
                              .setSpeedRange(0.05f, 0.1f)
                              .setRotationSpeedRange(90, 180)
                              .setFadeOut(200, new AccelerateInterpolator());
                        // Emits 40 particles per second at the touch point.
                        system.emit(x, y, 40);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The field stays null until the first ACTION_DOWN reaches this listener,
                        // so a move or release arriving before it is ignored.
                        if (system != null) {
                            system.updateEmitPoint(x, y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (system != null) {
                            // Stops spawning only; particles already in flight finish their
                            // lifetime.
                            system.stopEmitting();
                        }
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what makes the view keep
                // delivering the MOVE and UP events of the same gesture here.
                return true;
            }
        });
    }

    @SimpleFunction
    public void AnimatedParticles(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        // A 5000 ms life with random starting angle and spin, and no fade or modifier, so
        // particles keep turning until they expire.
        ParticleSystem system = new ParticleSystem(this.container.$context(), 100, mShapeDrawable, 5000);
        system.setSpeedRange(0.1f, 0.25f)
              .setRotationSpeedRange(90, 180)
              .setInitialRotationRange(0, 360)
              .oneShot(anchor.getView(), 100);
    }

    @SimpleFunction
    public void Confetti(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        // Each side gets an 80-particle pool with a 10000 ms life, emitting 8 per second; speeds
        // range from 0 to 0.1 at a fixed angle of 180, and acceleration at angle 90 bends the
        // paths.
        ParticleSystem system = new ParticleSystem(this.container.$context(), 80, mShapeDrawable, 10000);
        system.setSpeedModuleAndAngleRange(0f, 0.1f, 180, 180)
              .setRotationSpeed(144)
              .setAcceleration(0.000017f, 90)
              .emit(anchor.getView(), 8);

        // Reusing the variable does not affect the first system, which was already started; this
        // second one emits at angle 0, the opposite direction from the first, and both share the
        // same drawable.
        system = new ParticleSystem(this.container.$context(), 80, mShapeDrawable, 10000);
        system.setSpeedModuleAndAngleRange(0f, 0.1f, 0, 0)
                .setRotationSpeed(144)
                .setAcceleration(0.000017f, 90)
                .emit(anchor.getView(), 8);
    }

    @SimpleFunction
    public void EmitterIntermediate(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        // Unlike the one-shot blocks, emit keeps spawning 100 per second; directions are drawn
        // from angles 0 to 180, and acceleration at angle 90 pulls every particle the same way.
        ParticleSystem system = new ParticleSystem(this.container.$context(), 100, mShapeDrawable, 1000);
        system.setScaleRange(0.7f, 1.3f)
              .setSpeedModuleAndAngleRange(0.07f, 0.16f, 0, 180)
              .setRotationSpeedRange(90, 180)
              .setAcceleration(0.00013f, 90)
              .setFadeOut(200, new AccelerateInterpolator())
              .emit(anchor.getView(), 100);
    }

    @SimpleFunction
    public void EmitterSimple(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        // With a 1000 ms life, 100 per second would need about 100 particles alive at once, so the
        // pool of 50 caps how many are on screen together.
        ParticleSystem system = new ParticleSystem(this.container.$context(), 50, mShapeDrawable, 1000);
        system.setSpeedRange(0.1f, 0.25f).emit(anchor.getView(), 100);
    }

    @SimpleFunction
    public void EmitterTimeLimited(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        ParticleSystem system = new ParticleSystem(this.container.$context(), 100, mShapeDrawable, 1000);
        // Same settings as EmitterIntermediate, but the third argument to emit limits emission to
        // 2000 ms; particles already spawned then live out their 1000 ms.
        system.setScaleRange(0.7f, 1.3f)
                .setSpeedModuleAndAngleRange(0.07f, 0.16f, 0, 180)
                .setRotationSpeedRange(90, 180)
                .setAcceleration(0.00013f, 90)
                .setFadeOut(200, new AccelerateInterpolator())
                .emit(anchor.getView(), 100, 2000);
    }

    @SimpleFunction
    public void EmitterWithGravity(int color, AndroidViewComponent anchor) {
        final ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.setIntrinsicHeight(16);
        mShapeDrawable.setIntrinsicWidth (16);
        mShapeDrawable.setColorFilter    (color, PorterDuff.Mode.SRC_ATOP);
        mShapeDrawable.setPadding        (2, 2, 2, 2);

        ParticleSystem system = new ParticleSystem(this.container.$context(), 100, mShapeDrawable, 3000);
        // Horizontal speed is fixed at 0 and vertical speed is 0.05 to 0.1; emitWithGravity takes
        // 80 as the gravity value for where particles start relative to the anchor view, and 30 as
        // particles per second.
        system.setAcceleration(0.00013f, 90)
                .setSpeedByComponentsRange(0f, 0f, 0.05f, 0.1f)
                .setFadeOut(200, new AccelerateInterpolator())
                .emitWithGravity(anchor.getView(), 80, 30);
    }
}
