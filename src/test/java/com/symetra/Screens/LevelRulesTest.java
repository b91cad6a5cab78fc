/*
 * Checks two collision outcomes inside levels by moving the hero's body directly and then reading
 * its state. Class and per-test setup delegate to LevelJobsTest, so both classes share one running
 * game and its return to the map. Each test gets its PlayScreen from play and acts on it on the
 * game thread through run.
 */
package com.symetra.Screens;

import static com.symetra.Screens.LevelJobsTest.play;
import static com.symetra.Screens.LevelJobsTest.run;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.symetra.Objects.AE_BossSmallLaser;
import com.symetra.Objects.AO_BossSmallLaser;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Contact rules of WorldContactListener the level jobs do not reach, driven by placing the hero. */
public class LevelRulesTest {
    @BeforeClass
    public static void start() {
        // The game is started once for the class through LevelJobsTest, and stop releases it after
        // the last test.
        LevelJobsTest.start();
    }

    @AfterClass
    public static void stop() {
        LevelJobsTest.stop();
    }

    @Before
    public void onTheMap() {
        // A throwaway LevelJobsTest instance is made only to reuse its onTheMap step, so every
        // test starts from the map.
        new LevelJobsTest().onTheMap();
    }

    /** Hero and a firing laser (2 | 2048): the hit takes twice the hero's hp, all of the start fuel. */
    @Test
    public void theSmallLaserHitsTheHero() throws Exception {
        PlayScreen play = play(3);
        // the laser fires 1.14 s after the show object (24.3), the hero would reach the cutter (30.7) first: set back past the show object
        run.run(new Runnable() {
            // Counts how often the hero was pushed back: after three pushes the runnable stops
            // posting itself.
            int back = 0;

            @Override
            public void run() {
                if (play.hero.body.getPosition().x > 28f) {
                    // Moves the hero to 25.5 on the same height with angle 0, inside the stretch
                    // between the show object and the cutter.
                    play.hero.body.setTransform(25.5f, play.hero.body.getPosition().y, 0);
                    back++;
                }
                // Posting itself again makes this check run once per frame on the render thread,
                // without blocking the test, until three pushes are done or the hero is dead.
                if (back < 3 && !play.hero.isDead()) Gdx.app.postRunnable(this);
            }
        });
        run.until(() -> play.hero.activeBoss instanceof AO_BossSmallLaser, 60);
        // laser1 is private, so it is read by reflection from the boss that is active, fetched on
        // the game thread.
        Field f = AO_BossSmallLaser.class.getDeclaredField("laser1");
        f.setAccessible(true);
        AE_BossSmallLaser laser = (AE_BossSmallLaser) f.get(run.call(() -> play.hero.activeBoss));
        // the laser lies on the hero's lane: the hit takes all the fuel before the cutter
        String state = run.when(() -> play.hero.isDead(), () -> play.hero.currentHP + " " + (play.hero.body.getPosition().x < 29.5f) + " " + play.hero.body.getPosition() + " " + laser.attacking, 30);
        // The state starts with the hp and then whether x is below 29.5, so "0.0 true " means the
        // hp is exactly zero and the hero died short of the cutter; the rest of the string only
        // serves the failure message.
        assertTrue(state, state.startsWith("0.0 true "));
    }

    /** Hero and the breakable wall (level1.tmx, 59.5) without a dash: the wall stands and the hero dies on it. */
    @Test
    public void theWallKillsAHeroThatDoesNotDash() {
        PlayScreen play = play(1);
        // Placed at 57, about two units before the wall, so the next obstacle the hero reaches is
        // the wall.
        run.run(() -> play.hero.body.setTransform(57f, play.hero.body.getPosition().y, 0));
        float x = LevelJobsTest.deathX(play);
        // A death between 58 and 59.6 is a death at the wall, not one somewhere behind it.
        assertTrue("" + x, x > 58f && x < 59.6f);
    }
}
