// Replaces the Leonids particle library, which no registry serves.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem.Particle;

/** Changes a particle with its age, in ms. */
public interface ParticleModifier {
    void apply(Particle particle, long age);
}
