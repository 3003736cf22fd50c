// Stand-in of the Leonids particle library (com.plattysoft.leonids): takes the settings and draws nothing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Ignores every setting and oneShot draws nothing, unlike Leonids, which shoots particles out of
 * the emitter view.
 */
public class ParticleSystem {
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
    }
}
