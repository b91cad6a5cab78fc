/*
 * The game runs on its own thread inside Lwjgl3Application, whose constructor returns only when
 * the window closes. The test thread reaches the render thread only through Gdx.app.postRunnable
 * and waits by polling. Every wait first checks that create() has run, and fails at once with the
 * game's exception if the game thread died. stop() must end each run before another DesktopGame
 * starts.
 */
package com.symetra;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs the game as DesktopLauncher starts it, in a real window (under Xvfb where there is no
 * screen), and lets a test act on the render thread and wait for what the game shows.
 */
public class DesktopGame {
    /**
     * Public so tests can reach the game's screens and state; the tests here read them on the
     * render thread, through call, run or the waits.
     */
    public final Shiftboy game = new Shiftboy();
    private final Thread thread;
    /**
     * Volatile because the game thread writes it and the test thread reads it in every wait.
     */
    private volatile Throwable crash;

    /** Starts the game; with fresh true the player files of an earlier run are removed first. */
    public DesktopGame(boolean fresh) {
        this(fresh, game -> { });
    }

    /** Starts the game after the setup has set what the game reads in create(). */
    public DesktopGame(boolean fresh, Consumer<Shiftboy> setup) {
        if (fresh) {
            // Removes the db folder under the working directory before the game can read it.
            new FileHandle("db").deleteDirectory();
        }
        // The setup runs on the test thread before the game thread starts, so create() sees what
        // it set.
        setup.accept(game);
        game.parent = new DesktopLauncher(game);
        thread = new Thread(() -> {
            try {
                // The default configuration, without the frame cap that main sets.
                new Lwjgl3Application(game, new Lwjgl3ApplicationConfiguration());
            } catch (Throwable t) {
                // Kept so that every later wait fails with this cause instead of only timing out.
                crash = t;
            }
        }, "desktop game");
        thread.start();
    }

    /** Runs the call on the render thread between two frames and gives its result. */
    public <T> T call(Callable<T> call) {
        // Waits up to 60 s for create() before posting, since Gdx.app is not set until the
        // application runs. An exception from the call comes back as an AssertionError whose cause
        // is the game thread's crash, if there was one.
        CompletableFuture<T> result = new CompletableFuture<>();
        waitFor(this::started, 60);
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(crash != null ? crash : e);
        }
    }

    public void run(Runnable action) {
        call(() -> {
            action.run();
            return null;
        });
    }

    /** Waits until the game shows a screen of the given class and gives it. */
    public <S extends Screen> S await(Class<S> screen, int seconds) {
        // The screen is read on the same frame as the check, so the screen returned is the one
        // that matched.
        return screen.cast(when(() -> screen.isInstance(game.getScreen()), game::getScreen, seconds));
    }

    /** Waits until the condition holds, read on the render thread between every two frames. */
    public void until(Callable<Boolean> condition, int seconds) {
        when(condition, () -> null, seconds);
    }

    /**
     * Waits for the first frame on which the condition holds, checked between every two frames,
     * and gives what the value reads on that same frame.
     */
    public <T> T when(Callable<Boolean> condition, Callable<T> value, int seconds) {
        // On timeout, an AssertionError without a cause is given the last exception the condition
        // threw, so a condition that kept failing shows why.
        Throwable[] last = new Throwable[1];
        waitFor(this::started, seconds);
        CompletableFuture<T> result = watch(condition, value, last);
        try {
            waitFor(result::isDone, seconds);
        } catch (AssertionError e) {
            // Cancelling marks the result done, so the watcher on the render thread stops posting
            // itself again.
            result.cancel(false);
            throw e.getCause() != null || last[0] == null ? e : new AssertionError(e.getMessage(), last[0]);
        }
        return result.join();
    }

    /**
     * Checks the condition between every two frames from now on, without waiting: the result is
     * done with what the value reads on the first frame the condition holds.
     */
    public <T> CompletableFuture<T> watch(Callable<Boolean> condition, Callable<T> value) {
        return watch(condition, value, new Throwable[1]);
    }

    /**
     * The runnable checks once a frame and posts itself again while the condition is false or
     * throws. The result is completed on the render thread, and only completion or cancellation
     * ends the loop.
     */
    private <T> CompletableFuture<T> watch(Callable<Boolean> condition, Callable<T> value, Throwable[] last) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (result.isDone()) {
                    return;
                }
                try {
                    if (condition.call()) {
                        result.complete(value.call());
                        return;
                    }
                } catch (Throwable t) {
                    last[0] = t;
                }
                Gdx.app.postRunnable(this);
            }
        });
        return result;
    }

    /** Lets the given number of frames pass. */
    public void frames(int count) {
        // The frame id is read on the render thread: from frame 100 with count 2, the wait lasts
        // until frame 102 has begun.
        long target = call(() -> Gdx.graphics.getFrameId()) + count;
        until(() -> Gdx.graphics.getFrameId() >= target, 60);
    }

    /** A tap at a point of the window, through the game's input as a finger or mouse gives it. */
    public void tap(int x, int y) {
        // Pointer 0, button 0; the two frames between touchDown and touchUp let the game see the
        // press before the release.
        run(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
        frames(2);
        run(() -> Gdx.input.getInputProcessor().touchUp(x, y, 0, 0));
        frames(2);
    }

    /** Closes the game and waits until its window is gone, so that the next game can open one. */
    public void stop() {
        // exit() runs only once this game has started, because before that Gdx.app may be null or
        // belong to an earlier game.
        if (started()) {
            Gdx.app.exit();
        }
        try {
            // Waits up to three minutes for the window to close.
            thread.join(180000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (thread.isAlive()) {
            throw new AssertionError("the game did not close");
        }
    }

    private boolean started() {
        // Started means Gdx.app runs this game and game.sprites is set.
        return Gdx.app != null && Gdx.app.getApplicationListener() == game && game.sprites != null;
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private void waitFor(Check check, int seconds) {
        // Polls every 50 ms until the check holds or the time runs out, failing at once if the
        // game thread crashed. A check that throws counts as not holding, and its exception
        // becomes the timeout's cause.
        long end = System.currentTimeMillis() + seconds * 1000L;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            if (crash != null) {
                throw new AssertionError("the game stopped", crash);
            }
            try {
                if (check.holds()) {
                    return;
                }
            } catch (Throwable t) {
                last = t;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out after " + seconds + " s", crash != null ? crash : last);
    }
}
