package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * Sprite com um corpo Box2D
 */
public abstract class _Body extends Sprite {

    public Body body;
    public Vector2 tmpReplaceBulletOffset = new Vector2(0f, 0f);


    /**
     * Retorna o deslocamento onde o projetil sera criado
     */
    public Vector2 replaceBulletOffset() {
        // Returns the same instance on every call, so changing it changes the offset for every
        // caller.
        return tmpReplaceBulletOffset;
    }

}
