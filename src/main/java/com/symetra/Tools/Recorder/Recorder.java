/*
 * frame counts every call, while written numbers only the frames that are saved, so the first file
 * is frame-000001 whatever the delay. The render thread reads each frame into a Pixmap and hands
 * it over; a fixed pool encodes and saves it. onExit shuts the pool down, so it has to come after
 * the last record().
 */
package com.symetra.Tools.Recorder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Desktop frame recorder. record() is called once a frame while recording; the first delay frames
 * are let pass, then each drawn frame is taken from the frame buffer and written as a PNG file to
 * recorder/frame-NNNNNN.png in the local folder by a pool of worker threads.
 */
public class Recorder {
    private final ExecutorService workers;
    private final int delay;
    /**
     * With delay 30, calls 1 to 30 return at once and call 31 writes frame-000001.png.
     */
    private int frame = 0;
    private int written = 0;

    public Recorder(int threads, int delay) {
        this.workers = Executors.newFixedThreadPool(threads);
        this.delay = delay;
    }

    public void record() {
        frame++;
        if (frame <= delay) {
            return;
        }
        // Pixels are read on the render thread; encoding and writing happen on the workers.
        final Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        // %06d pads the number to six digits, so file names sort in frame order.
        final String file = String.format("recorder/frame-%06d.png", ++written);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // -1 keeps the default PNG compression, and flipY true turns the rows over because
                // the frame buffer is read bottom row first. The task disposes its own Pixmap,
                // which the render thread never touches again.
                PixmapIO.writePNG(Gdx.files.local(file), pixmap, -1, true);
                pixmap.dispose();
            }
        });
    }

    /**
     * Lets the workers finish the frames already taken.
     */
    public void onExit() {
        workers.shutdown();
        try {
            // Waits one minute at most; frames still queued after that are not waited for.
            workers.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
