/*
 * Receives the AnimationTarget holding the animated edges at each update.
 */
package com.velradex.visiting.card.maker.animation.controller.update;

import com.velradex.visiting.card.maker.animation.data.value.AnimationTarget;

public interface Callback {
    void onUpdate(AnimationTarget value);
}
