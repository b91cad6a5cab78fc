/*
 * Loads one particle effect file through the play screen's asset manager, shrinks it and keeps a
 * pool of copies. create takes a copy from the pool, places and starts it, and hands it to the
 * level creator. The background and inFront flags pick which of the four lists receives it.
 */
package com.symetra.Tools;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.symetra.Screens.PlayScreen;

public class ParticleEffectCreator {
    protected AssetManager assetManager;
    protected LevelCreator levelCreator;
    protected ParticleEffect particleEffect;
    protected ParticleEffectPool particleEffectPool;

    public ParticleEffectCreator(PlayScreen playScreen, LevelCreator levelCreator, String resource) {

        assetManager = playScreen.getAssetManager();
        this.levelCreator = levelCreator;
        assetManager.load(resource, ParticleEffect.class);
        // finishLoading blocks until the file is loaded, so the get below succeeds.
        assetManager.finishLoading();
        particleEffect = playScreen.getAssetManager().get(resource, ParticleEffect.class);
        particleEffect.reset();
        // Shrinks the effect by a factor of 100 before it becomes the pool's template.
        particleEffect.scaleEffect(1 / 100f);
        particleEffect.allowCompletion();

        // The pool starts empty and keeps at most 10 freed effects for reuse.
        particleEffectPool = new ParticleEffectPool(particleEffect, 0, 10);
    }

    /**
     * Effects return to the pool only when freed elsewhere; until then each call yields a new or
     * recycled copy.
     */
    public ParticleEffectPool.PooledEffect create(float x, float y, boolean background, boolean inFront) {
        ParticleEffectPool.PooledEffect particleEffect_one = particleEffectPool.obtain();
        particleEffect_one.setPosition(x, y);
        particleEffect_one.start();
        if (background) {
            if (inFront) {
                levelCreator.setParticleEffectsBackgroundInFront(particleEffect_one);
            } else {
                levelCreator.setParticleEffectsBackground(particleEffect_one);
            }
        } else {
            if (inFront) {
                levelCreator.setParticleEffectsForegroundInFront(particleEffect_one);
            } else {
                levelCreator.setParticleEffectsForeground(particleEffect_one);
            }
        }

        return particleEffect_one;
    }
}
