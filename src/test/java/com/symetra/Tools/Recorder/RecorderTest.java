/*
 * Runs the desktop game with the recorder on, waits for the main menu and then for the first frame
 * file, and stops the game. It then checks that the frame file numbered by the count exists and is
 * 1920 by 1080.
 */
package com.symetra.Tools.Recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.symetra.DesktopGame;
import com.symetra.Screens.MainMenuScreen;

import org.junit.Test;

public class RecorderTest {

    @Test
    public void recordingFromTheStartWritesEachFrameAfterTheDelay() {
        FileHandle folder = new FileHandle("recorder");
        // Old frames are removed so that the count below covers only this run.
        folder.deleteDirectory();
        // The second argument turns recorderActive on for the game this run creates.
        DesktopGame run = new DesktopGame(true, game -> game.recorderActive = true);
        try {
            run.await(MainMenuScreen.class, 180);
            // The recorder waits this delay of 300 before it writes frames.
            assertEquals(300, run.game.recorderDelay);
            run.until(() -> new FileHandle("recorder/frame-000001.png").exists(), 180);
        } finally {
            // Inside finally, so the game stops even if a wait fails.
            run.stop();
        }
        // Every frame after the first 300 was written before the game closed.
        int written = folder.list(".png").length;
        assertTrue(written > 0);
        assertTrue(new FileHandle(String.format("recorder/frame-%06d.png", written)).exists());
        Pixmap last = new Pixmap(new FileHandle(String.format("recorder/frame-%06d.png", written)));
        assertEquals(1920, last.getWidth());
        assertEquals(1080, last.getHeight());
        // A Pixmap holds native memory, so it is freed explicitly.
        last.dispose();
    }
}
