// Replaces the Leonids particle library, which no registry serves.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem.Particle;

/** Takes the scale from one value to another between two ages, and keeps it there after. */
public record ScaleModifier(float from, float to, long start, long end) implements ParticleModifier {
    @Override
    public void apply(Particle particle, long age) {
        if (age >= start) {
            particle.scale = from + (to - from) * Math.min(1f, (age - start) / (float) (end - start));
        }
    }
}
