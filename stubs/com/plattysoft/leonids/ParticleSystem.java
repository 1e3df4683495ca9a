// Replaces the Leonids particle library, which no registry serves.
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Speeds in px per ms, accelerations in px per ms², angles in degrees (0 right, 90 down). */
public class ParticleSystem {
    private final ViewGroup content;
    private final View overlay;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Particle> particles = new ArrayList<>();
    private final List<ParticleModifier> modifiers = new ArrayList<>();
    private final Runnable tick = this::update;

    /** Magnitude and angle ranges, or the x and y ranges when byComponents. */
    private float[] speedRange = {0, 0}, angleRange = {0, 0};
    private boolean byComponents;
    private float[] scaleRange = {1, 1}, rotationRange = {0, 0}, rotationSpeedRange = {0, 0};
    private float accelerationX, accelerationY;

    /** Where particles start, at random, in the overlay's coordinates. */
    private final Rect emitter = new Rect();
    private boolean emitting;
    private long emitStart, emitFor;
    private int perSecond, emitted;

    public ParticleSystem(Context context, int maxParticles, Drawable drawable, long timeToLive) {
        this.content = ((Activity) context).findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        this.overlay = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                particles.forEach(particle -> particle.draw(canvas));
            }
        };
    }

    public ParticleSystem setSpeedRange(float min, float max) {
        return setSpeedModuleAndAngleRange(min, max, 0, 360);
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float min, float max, int minAngle, int maxAngle) {
        speedRange = new float[] {min, max};
        angleRange = new float[] {minAngle, maxAngle};
        byComponents = false;
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        speedRange = new float[] {minX, maxX};
        angleRange = new float[] {minY, maxY};
        byComponents = true;
        return this;
    }

    public ParticleSystem setScaleRange(float min, float max) {
        scaleRange = new float[] {min, max};
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = acceleration * (float) Math.cos(Math.toRadians(angle));
        accelerationY = acceleration * (float) Math.sin(Math.toRadians(angle));
        return this;
    }

    public ParticleSystem setRotationSpeed(float speed) {
        return setRotationSpeedRange(speed, speed);
    }

    public ParticleSystem setRotationSpeedRange(float min, float max) {
        rotationSpeedRange = new float[] {min, max};
        return this;
    }

    public ParticleSystem setInitialRotationRange(int min, int max) {
        rotationRange = new float[] {min, max};
        return this;
    }

    public ParticleSystem setFadeOut(long duration) {
        return setFadeOut(duration, done -> done);
    }

    /** Alpha falls from 255 to 0 over the last duration ms of each particle's life. */
    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        return addModifier((particle, age) -> {
            float done = (age - (timeToLive - duration)) / (float) duration;
            if (done > 0) {
                particle.alpha = Math.round(255 * (1 - interpolator.getInterpolation(Math.min(1f, done))));
            }
        });
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    public void oneShot(View view, int count) {
        emit(view, Gravity.CENTER, 0, 0);
        for (int i = 0; i < count; i++) {
            release();
        }
        update();
    }

    public void emit(View view, int perSecond) {
        emit(view, Gravity.CENTER, perSecond, Long.MAX_VALUE);
    }

    public void emit(View view, int perSecond, int milliseconds) {
        emit(view, Gravity.CENTER, perSecond, milliseconds);
    }

    /** Emits from that point of the overlay. */
    public void emit(int x, int y, int perSecond) {
        updateEmitPoint(x, y);
        emit(null, Gravity.CENTER, perSecond, Long.MAX_VALUE);
    }

    /** Emits along the view's bottom edge for Gravity.BOTTOM, else from its centre. */
    public void emitWithGravity(View view, int gravity, int perSecond) {
        emit(view, gravity, perSecond, Long.MAX_VALUE);
    }

    public void updateEmitPoint(int x, int y) {
        emitter.set(x, y, x, y);
    }

    public void stopEmitting() {
        emitting = false;
    }

    /** Emits perSecond particles a second for that long, from the view when one is given. */
    private void emit(View view, int gravity, int perSecond, long milliseconds) {
        if (view != null) {
            int[] at = new int[2], origin = new int[2];
            view.getLocationInWindow(at);
            content.getLocationInWindow(origin);
            emitter.set(0, 0, view.getWidth(), view.getHeight());
            emitter.offset(at[0] - origin[0], at[1] - origin[1]);
            // Here only a value equal to Gravity.BOTTOM picks the bottom edge, and any other
            // value, combined flags included, gives the centre point. Leonids reads each gravity
            // flag separately, so TOP, LEFT or RIGHT picks that edge.
            if (gravity == Gravity.BOTTOM) {
                emitter.top = emitter.bottom;
            } else {
                emitter.inset(view.getWidth() / 2, view.getHeight() / 2);
            }
        }
        this.perSecond = perSecond;
        emitted = 0;
        emitStart = SystemClock.uptimeMillis();
        emitFor = milliseconds;
        emitting = milliseconds > 0;
        update();
    }

    private void release() {
        if (particles.size() < maxParticles) {
            particles.add(new Particle());
        }
    }

    private float between(float... range) {
        return range[0] + random.nextFloat() * (range[1] - range[0]);
    }

    /** A frame, every 16 ms while anything lives or is to come, shown over the content. */
    private void update() {
        handler.removeCallbacks(tick);
        long now = SystemClock.uptimeMillis();
        if (emitting) {
            for (long due = Math.min(now - emitStart, emitFor) * perSecond / 1000; emitted < due; emitted++) {
                release();
            }
            emitting = now - emitStart < emitFor;
        }
        particles.removeIf(particle -> !particle.update(now));
        if (emitting || !particles.isEmpty()) {
            if (overlay.getParent() == null) {
                content.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
            }
            overlay.invalidate();
            handler.postDelayed(tick, 16);
        } else {
            content.removeView(overlay);
        }
    }

    /** Released now at the emitter; the modifiers set its alpha and scale for its age. */
    public class Particle {
        public int alpha;
        public float scale;
        private final long releasedAt = SystemClock.uptimeMillis();
        private final float startX = between(emitter.left, emitter.right);
        private final float startY = between(emitter.top, emitter.bottom);
        private final float speedOrX = between(speedRange), angleOrY = between(angleRange);
        private final float speedX = byComponents ? speedOrX : speedOrX * (float) Math.cos(Math.toRadians(angleOrY));
        private final float speedY = byComponents ? angleOrY : speedOrX * (float) Math.sin(Math.toRadians(angleOrY));
        private final float initialScale = between(scaleRange), initialRotation = between(rotationRange);
        private final float rotationSpeed = between(rotationSpeedRange);
        private float x, y, rotation;

        /** Moves it to where it is now; false once it has lived timeToLive ms. */
        private boolean update(long now) {
            long age = now - releasedAt;
            x = startX + speedX * age + accelerationX * age * age / 2;
            y = startY + speedY * age + accelerationY * age * age / 2;
            rotation = initialRotation + rotationSpeed * age / 1000;
            alpha = 255;
            scale = initialScale;
            modifiers.forEach(modifier -> modifier.apply(this, age));
            return age < timeToLive;
        }

        /** The drawable at its intrinsic size times the scale, centred here, turned and faded. */
        private void draw(Canvas canvas) {
            int width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(rotation);
            canvas.scale(scale, scale);
            drawable.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
            drawable.setAlpha(alpha);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
