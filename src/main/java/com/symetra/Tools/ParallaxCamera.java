/*
 * Builds the parallax matrix from the camera's own projection, position, direction and up vectors.
 * The result goes into fields that are reused between calls, so each call overwrites the matrix
 * the previous call returned.
 */
package com.symetra.Tools;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/**
 * Orthographic camera that also gives the combined matrix of a layer scrolling at a fraction of
 * the camera's speed. A factor of 1 gives combined, below 1 a layer behind, above 1 one in front.
 */
public class ParallaxCamera extends OrthographicCamera {
    private final Matrix4 parallaxView = new Matrix4();
    private final Matrix4 parallaxCombined = new Matrix4();
    private final Vector3 tmp = new Vector3();
    private final Vector3 tmp2 = new Vector3();

    public Matrix4 calculateParallaxMatrix(float parallaxX, float parallaxY) {
        update();
        tmp.set(position);
        // Scaling moves the eye, not the layer: with the camera at x 100 and factor 0.5 the layer
        // is viewed from x 50, so it scrolls half as far.
        tmp.x *= parallaxX;
        tmp.y *= parallaxY;

        // Looking at position plus direction keeps the camera's orientation; tmp2 holds that
        // target so tmp stays the eye.
        parallaxView.setToLookAt(tmp, tmp2.set(tmp).add(direction), up);
        parallaxCombined.set(projection);
        // Multiplies in place to give projection times the parallax view, the same order as
        // combined.
        Matrix4.mul(parallaxCombined.val, parallaxView.val);
        return parallaxCombined;
    }
}
