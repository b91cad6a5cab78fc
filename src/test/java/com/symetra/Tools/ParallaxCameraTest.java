/*
 * Tests ParallaxCamera.calculateParallaxMatrix on a 19.2 by 10.8 view centred at (40, 12). Each
 * factor scales the camera position on its axis, so a layer point at position times factor
 * projects to the screen centre.
 */
package com.symetra.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParallaxCameraTest {

    @BeforeClass
    public static void loadNatives() {
        // Matrix math here goes through libGDX native code, which has to be loaded once before any
        // test.
        GdxNativesLoader.load();
    }

    private ParallaxCamera camera() {
        ParallaxCamera camera = new ParallaxCamera();
        camera.setToOrtho(false, 19.2f, 10.8f);
        camera.position.set(40f, 12f, 0f);
        camera.update();
        return camera;
    }

    @Test
    public void factorOneIsTheCombinedMatrix() {
        ParallaxCamera camera = camera();
        // With both factors at 1, the parallax matrix equals combined to within 1e-5.
        assertArrayEquals(camera.combined.val, camera.calculateParallaxMatrix(1f, 1f).val, 1e-5f);
    }

    @Test
    public void layerBehindScrollsSlowerAndLayerInFrontFaster() {
        ParallaxCamera camera = camera();
        // A point that the camera centres at a factor projects to the middle of the screen.
        Vector3 behind = new Vector3(20f, 12f, 0f).prj(new Matrix4(camera.calculateParallaxMatrix(0.5f, 1f)));
        // 40 * 2 = 80 and 12 * 0.5 = 6, so (80, 6) projects to the centre.
        Vector3 front = new Vector3(80f, 6f, 0f).prj(new Matrix4(camera.calculateParallaxMatrix(2f, 0.5f)));
        assertEquals(0f, behind.x, 1e-5f);
        assertEquals(0f, behind.y, 1e-5f);
        assertEquals(0f, front.x, 1e-5f);
        assertEquals(0f, front.y, 1e-5f);
    }
}
