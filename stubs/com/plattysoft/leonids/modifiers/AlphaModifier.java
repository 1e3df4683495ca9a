// Replaces the Leonids particle library, which no registry serves.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem.Particle;

/** Takes the alpha from one value to another between two ages, and keeps it there after. */
public record AlphaModifier(int from, int to, long start, long end) implements ParticleModifier {
    @Override
    public void apply(Particle particle, long age) {
        if (age >= start) {
            particle.alpha = Math.round(from + (to - from) * Math.min(1f, (age - start) / (float) (end - start)));
        }
    }
}
