// Stand-in for a particle-system library (not served), under the package the app calls.
// Particles of one drawable fly out of an emitter view, turning, scaled and fading, drawn by a
// child view laid over the parent ViewGroup and moved on every frame of a main-looper loop.
//   setSpeedRange(float, float)      speed range, in dp per millisecond
//   setRotationSpeed(int)            rotation speed, in degrees per second
//   setScaleRange(float, float)      scale range
//   setFadeOut(long)                 fade-out time at the end of each particle's life, in ms
//   oneShot(View, int, Interpolator) one burst of that many particles from the view's centre
//   setParentViewGroup(ViewGroup)    the group the particles are drawn over
//   emit(View, int)                  keep emitting that many particles per second from the view
//   cancel()                         stop and clear all particles
package com.a.a;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final Random random = new Random();
    // About 60 frames a second.
    private static final long FRAME_MS = 16;

    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final List<Particle> particles = new ArrayList<>();

    private ViewGroup parent;
    private float speedMin;
    private float speedMax;
    private float rotationSpeed;
    private float scaleMin = 1f;
    private float scaleMax = 1f;
    private long fadeOut;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long deltaTime = now - lastFrameTime;
            lastFrameTime = now;
            step(deltaTime);
            if (running) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    private ParticleField field;
    private boolean running;
    private long lastFrameTime;
    private View emitter;
    private float particlesPerMs;
    private float emitBudget;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this((ViewGroup) activity.findViewById(android.R.id.content), maxParticles,
                ContextCompat.getDrawable(activity, drawableResId), timeToLive);
    }

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    public ParticleSystem setRotationSpeed(int rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setScaleRange(float scaleMin, float scaleMax) {
        this.scaleMin = scaleMin;
        this.scaleMax = scaleMax;
        return this;
    }

    public ParticleSystem setFadeOut(long fadeOut) {
        this.fadeOut = fadeOut;
        return this;
    }

    public void setParentViewGroup(ViewGroup parent) {
        if (this.parent != parent) {
            detachField();
            this.parent = parent;
        }
    }

    public void oneShot(View emitter, int count, Interpolator interpolator) {
        for (int i = 0; i < count && particles.size() < maxParticles; i++) {
            addParticle(emitter, interpolator);
        }
        // Started after the particles are in, as a first frame with none would end the burst.
        start();
    }

    public void emit(View emitter, int particlesPerSecond) {
        this.emitter = emitter;
        this.particlesPerMs = particlesPerSecond / 1000f;
        start();
    }

    public void cancel() {
        emitter = null;
        particles.clear();
        running = false;
        handler.removeCallbacks(frame);
        detachField();
    }

    private void start() {
        if (field == null) {
            field = new ParticleField(parent);
            parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!running) {
            running = true;
            lastFrameTime = SystemClock.uptimeMillis();
            handler.postDelayed(frame, FRAME_MS);
        }
    }

    private void detachField() {
        if (field != null) {
            parent.removeView(field);
            field = null;
        }
    }

    private void addParticle(View from, Interpolator interpolator) {
        int[] fromLocation = new int[2];
        int[] parentLocation = new int[2];
        from.getLocationInWindow(fromLocation);
        parent.getLocationInWindow(parentLocation);
        float density = parent.getResources().getDisplayMetrics().density;
        double angle = random.nextDouble() * 2 * Math.PI;
        float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;

        Particle particle = new Particle();
        particle.startX = fromLocation[0] - parentLocation[0] + from.getWidth() / 2f;
        particle.startY = fromLocation[1] - parentLocation[1] + from.getHeight() / 2f;
        particle.velocityX = (float) (Math.cos(angle) * speed);
        particle.velocityY = (float) (Math.sin(angle) * speed);
        particle.startRotation = random.nextInt(360);
        particle.scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
        particle.interpolator = interpolator;
        particles.add(particle);
    }

    private void step(long deltaTime) {
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            particle.age += deltaTime;
            if (particle.age >= timeToLive) {
                it.remove();
            }
        }
        if (emitter != null) {
            // Whole particles are emitted and the fraction is carried to the next frame.
            emitBudget += particlesPerMs * deltaTime;
            int due = (int) emitBudget;
            emitBudget -= due;
            for (int i = 0; i < due && particles.size() < maxParticles; i++) {
                addParticle(emitter, new LinearInterpolator());
            }
        }
        if (particles.isEmpty() && emitter == null) {
            cancel();
        } else if (field != null) {
            field.invalidate();
        }
    }

    private static class Particle {
        float startX;
        float startY;
        float velocityX;
        float velocityY;
        float startRotation;
        float scale;
        long age;
        Interpolator interpolator;
    }

    private class ParticleField extends View {

        ParticleField(ViewGroup parent) {
            super(parent.getContext());
        }

        /**
         * The interpolator bends the distance covered over the particle's life, so a decelerating
         * one makes particles slow down as they spread.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int halfWidth = drawable.getIntrinsicWidth() / 2;
            int halfHeight = drawable.getIntrinsicHeight() / 2;
            drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
            for (Particle particle : particles) {
                float travelTime = particle.interpolator.getInterpolation(particle.age / (float) timeToLive) * timeToLive;
                float x = particle.startX + particle.velocityX * travelTime;
                float y = particle.startY + particle.velocityY * travelTime;
                float rotation = particle.startRotation + rotationSpeed * particle.age / 1000f;
                long remaining = timeToLive - particle.age;
                int alpha = fadeOut > 0 && remaining < fadeOut ? (int) (255 * remaining / fadeOut) : 255;

                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(rotation);
                canvas.scale(particle.scale, particle.scale);
                drawable.setAlpha(alpha);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
