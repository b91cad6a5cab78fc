/*
 * One desktop game runs all the level jobs; before the first test it is brought to the world map
 * and every level is unlocked. Tests run in name order (job1, job1b, job1c, job2 to job5, job5b,
 * job6) and share the game and its player files, so changes a test makes to the database carry
 * over to the next. Each test starts from the world map, opens a level as the play button does,
 * drives the hero with keys or by moving its body, and waits on the render thread for positions,
 * flags and screens. Level ids 1 and 6 run level1.tmx; id 3 runs level2.tmx.
 */
package com.symetra.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.symetra.DesktopGame;
import com.symetra.Database.UserLevel;
import com.symetra.Objects.AO_BossMines;
import com.symetra.Objects.AO_BossSmallLaser;
import com.symetra.Objects.AO_BreakableGround;
import com.symetra.Objects._DamagingObject;
import com.symetra.Shiftboy;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level jobs on level 1 (graphic-64/prototypes/level1.tmx), level 3 (level2.tmx) and the comic level 0, one game for all. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelJobsTest {
    /** Tile 64 px = 0.64 world units; level1.tmx: start 11.5, jumper 12.8, checkpoint 32, teleport out 53.8, dash wall 59.5, end 67.8. */
    static final float PAST_START = 13.5f, ON_JUMPER = 12.6f, PAST_CHECKPOINT = 33.5f, BEFORE_WALL = 58f;
    /**
     * Static because one game serves every test; it is set in start and closed in stop.
     */
    static DesktopGame run;
    static Shiftboy game;

    @BeforeClass
    public static void start() {
        run = DesktopStartTest.toTheWorldMap();
        game = run.game;
        // Every level is unlocked, so any id can be opened without playing the ones before it.
        run.run(() -> game.db.unlockLevels());
    }

    @AfterClass
    public static void stop() {
        run.stop();
    }

    /** Each job starts from the world map. */
    @Before
    public void onTheMap() {
        // A screen left by the previous test is replaced with a GameOverScreen set to go to the
        // menu without repeating, which leads back to the world map that the await waits for.
        if (run.call(() -> !(game.getScreen() instanceof WorldMapScreen))) {
            run.run(() -> {
                game.goToMenu = true;
                game.repeat = false;
                game.setScreen(new GameOverScreen(game));
            });
        }
        run.await(WorldMapScreen.class, 120);
    }

    /** What the RightMenu's play button does for the level. */
    static void open(int id) {
        run.run(() -> {
            // Paths are built from the level's file and soundtrack names: file level1 gives
            // prototypes/level1.tmx under the graphics folder.
            game.tiledFile = game.assetsGraphicDir + "prototypes/" + game.db.getLevel(id).file + ".tmx";
            game.soundtrackFile = "audio/soundtrack/" + game.db.getLevel(id).soundtrack + ".wav";
            game.stopSoundtrack();
            game.soundtrack = null;
            // The map's soundtrack is unloaded only when the level uses a different file, so a
            // shared one stays loaded.
            if (!game.soundtrackMap.equals(game.soundtrackFile)) game.getAssetManager().unload(game.soundtrackMap);
            game.setScreen(new LoadScreen(game, id));
        });
    }

    static PlayScreen play(int id) {
        open(id);
        // Allows up to 120 s for the LoadScreen to hand over to the PlayScreen.
        return run.await(PlayScreen.class, 120);
    }

    static float heroX(PlayScreen play) {
        return run.call(() -> play.hero.body.getPosition().x);
    }

    static void reach(PlayScreen play, float x) {
        // Strictly past x, read between frames, so the hero may already be a little beyond x when
        // this returns.
        run.until(() -> play.hero.body.getPosition().x > x, 120);
    }

    /** Waits for the hero's death and gives where it died. */
    static float deathX(PlayScreen play) {
        // The x is read on the first frame the hero is dead, before any retry moves it.
        return run.when(() -> play.hero.isDead(), () -> play.hero.body.getPosition().x, 30);
    }

    /** Pauses the level and waits until the pause menu has slid in and takes taps. */
    static void pause(PlayScreen play) {
        run.run(play::pause);
        // Both flags are needed: the menu has to be visible and the controller paused before
        // presses are taken.
        run.until(() -> play.pauseRightMenu.visible && play.controller.pause, 30);
    }

    static void key(int keyCode) {
        // Only keyDown is sent; the key is not released here.
        run.run(() -> Gdx.input.getInputProcessor().keyDown(keyCode));
        run.frames(2);
    }

    /** Presses the key on the first frame the hero is past x. */
    static void keyAt(PlayScreen play, float x, int keyCode) {
        // Checks once a frame and posts itself again until the hero passes x. run returns after
        // the first check, so the test goes on while the watcher waits on the render thread.
        run.run(new Runnable() {
            @Override
            public void run() {
                if (play.hero.body.getPosition().x > x) Gdx.input.getInputProcessor().keyDown(keyCode);
                else Gdx.app.postRunnable(this);
            }
        });
    }

    static void press(Actor button) {
        run.run(() -> {
            InputEvent touch = new InputEvent();
            touch.setType(InputEvent.Type.touchDown);
            touch.setStage((Stage) Gdx.input.getInputProcessor());
            // The touchDown event is fired straight at the button, with no hit test and no window
            // position involved.
            button.fire(touch);
        });
    }

    /** A tap at the middle of the actor, in window pixels. */
    static void tapOn(Stage stage, Actor actor) {
        // Converts the actor's middle from its own coordinates to stage coordinates, then to
        // window pixels with y down, which tap passes on as touch coordinates.
        Vector2 p = run.call(() -> stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
        run.tap((int) p.x, (int) p.y);
    }

    static PlayScreen nextPlayScreen(PlayScreen old) {
        // A PlayScreen other than old marks the restart, since each retry shows a new screen.
        run.until(() -> game.getScreen() instanceof PlayScreen && game.getScreen() != old, 120);
        return (PlayScreen) run.call(game::getScreen);
    }

    static UserLevel level(int id) {
        // Read on the render thread; the unlock checks expect null until the level's record
        // exists.
        return run.call(() -> game.db.getUserLevel(id));
    }

    /** Runs a level on level1.tmx through, dashing through the wall, to the end menu. */
    static PlayScreen runToTheEnd(int id) {
        PlayScreen play = play(id);
        // X goes down when the hero passes 58, before the dash wall at 59.5, so the dash carries
        // the hero through it.
        keyAt(play, BEFORE_WALL, Input.Keys.X);
        run.until(() -> play.finish, 120);
        return play;
    }

    @Test
    public void job1PlayTheControlsMoveTheHeroAndTheObjectsActToTheEnd() {
        PlayScreen play = play(1);
        // Z on the jumper jumps; X before the wall will dash through it
        keyAt(play, ON_JUMPER, Input.Keys.Z);
        keyAt(play, BEFORE_WALL, Input.Keys.X);
        // Z stays down until the hero rises above y 3, then is released.
        run.until(() -> play.hero.body.getPosition().y > 3f, 30);
        run.run(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.Z));
        // cores, health and the time item on the way: 4 to collect, fuel healed
        run.until(() -> play.infoBar.goalCount == 1f, 60);
        assertTrue(run.call(() -> play.hero.currentHP > 2 * play.hero.hp));
        // the follower station gives the time bot; RIGHT fires its projectile
        run.until(() -> play.hero.follower != null, 60);
        key(Input.Keys.RIGHT);
        // A checkpoint id above 0 means the checkpoint at 32 was passed.
        run.until(() -> play.game.activeCheckpointId > 0, 60);
        // the trampoline throws the hero over the spiked pit, the teleport past the spike at 68
        run.until(() -> play.hero.body.getPosition().y > 4f, 60);
        // 54 is past the teleport exit at 53.8.
        reach(play, 54f);
        assertFalse(run.call(() -> play.hero.isDead()));
        run.until(() -> play.finish, 60);
        assertFalse(run.call(() -> play.hero.isDead()));
        // Every goal was collected by the end: goalCount went from 1 to 0.
        assertEquals(0f, run.call(() -> play.infoBar.goalCount), 0f);
        assertTrue(run.call(() -> play.endRightMenu.visibleOnCamera));
        // a window of another shape: the buttons' camera stays centred on the new HUD world
        run.run(() -> play.resize(1920, 1440));
        // At 1920 by 1440 the camera's y must equal half the HUD world's height, within 0.01.
        assertEquals(run.call(() -> play.controller.stage.getViewport().getWorldHeight() / 2), run.call(() -> play.controller.stage.getCamera().position.y), 0.01f);
        // The window's own size is restored, so later tests see the usual HUD.
        run.run(() -> play.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
    }

    @Test
    public void job2DeathAndRetryCountsTheAttemptAndStartsTheLevelAgain() {
        int before = level(1).totalAttempts;
        PlayScreen play = play(1);
        reach(play, PAST_START);
        // K kills the hero at once, as the next assertion checks.
        key(Input.Keys.K);
        assertTrue(run.call(() -> play.hero.isDead()));
        // The start x is read on the first frame that shows the new screen, before the hero runs;
        // it must be behind 13.5.
        float start = run.when(() -> game.getScreen() instanceof PlayScreen && game.getScreen() != play,
                () -> ((PlayScreen) game.getScreen()).hero.body.getPosition().x, 120);
        PlayScreen again = nextPlayScreen(play);
        // The death counts one attempt, and leaving with M counts a second.
        assertEquals(before + 1, level(1).totalAttempts);
        assertTrue(start < PAST_START);
        // M leaves for the map
        reach(again, PAST_START);
        key(Input.Keys.M);
        run.await(WorldMapScreen.class, 120);
        assertEquals(before + 2, level(1).totalAttempts);
    }

    @Test
    public void job3CheckpointRespawnForATokenAndTheShopWithout() {
        // One token pays for one checkpoint respawn.
        run.run(() -> game.db.userInfo.tokenCount = 1);
        PlayScreen play = play(1);
        reach(play, PAST_CHECKPOINT);
        assertTrue(run.call(() -> game.activeCheckpointId > 0));
        key(Input.Keys.K);
        PlayScreen again = nextPlayScreen(play);
        assertTrue(run.call(() -> game.startFromCheckpoint));
        // The respawned hero stands past 25, well beyond the level start at 11.5.
        assertTrue(heroX(again) > 25f);
        // Forward speed shows that the respawned run has started.
        run.until(() -> again.hero.body.getLinearVelocity().x > 0, 60);
        // no token left and no premium: the level shop opens instead of a restart
        run.run(() -> game.db.userInfo.tokenCount = 0);
        key(Input.Keys.K);
        // With no token, the level shop fades in and stopGameOverScreen keeps the game-over screen
        // away; 30 frames later the same PlayScreen still shows.
        run.until(() -> again.infoBar.fadeTableShowVisible && again.stopGameOverScreen, 60);
        run.frames(30);
        assertTrue(run.call(() -> game.getScreen() == again));
    }

    @Test
    public void job4PauseResumeReplayAndBackToTheMap() {
        int before = level(1).totalAttempts;
        PlayScreen play = play(1);
        reach(play, PAST_START);
        pause(play);
        float x = heroX(play);
        run.frames(20);
        // Over 20 paused frames x may not move by more than 0.001.
        assertEquals(x, heroX(play), 0.001f);
        // closeBtn resumes the same run, so the hero must move on past x + 1.
        press(play.pauseRightMenu.closeBtn);
        run.until(() -> !play.controller.pause, 30);
        reach(play, x + 1f);
        pause(play);
        // playBtn replays as a new attempt; mapBtn then leaves and counts another.
        press(play.pauseRightMenu.playBtn);
        PlayScreen replay = nextPlayScreen(play);
        assertEquals(before + 1, level(1).totalAttempts);
        reach(replay, PAST_START);
        pause(replay);
        press(replay.pauseRightMenu.mapBtn);
        run.await(WorldMapScreen.class, 120);
        assertEquals(before + 2, level(1).totalAttempts);
    }

    @Test
    public void job5FinishRecordsTheRunOnceWinsACupUnlocksAndOpensTheGate() {
        run.run(() -> {
            // Cups, the objective runs of levels 1 and 2 and level 3's record are cleared, so this
            // run alone has to give the cup, open the gate and unlock level 3.
            game.db.userInfo.cupCount = 0;
            game.db.getUserLevel(1).successfulObjectiveTry = 0;
            game.db.getUserLevel(2).successfulObjectiveTry = 0;
            game.db.userLevels.userLevels.remove("3");
        });
        int attempts = level(1).totalAttempts;
        int time = level(1).playTime;
        PlayScreen play = runToTheEnd(1);
        // The end menu has to finish sliding in before anything is checked.
        run.until(() -> play.endRightMenu.visibleOnCamera && !play.endRightMenu.inAction, 60);
        // the hero ran out past the end and stopped alive, so the end menu stays
        assertFalse(run.call(() -> play.hero.isDead()));
        assertEquals(attempts + 1, level(1).totalAttempts);
        assertTrue(level(1).successfulTry > 0);
        assertEquals(attempts + 1, level(1).successfulObjectiveTry);
        assertEquals(1L, (long) run.call(() -> (long) game.db.userInfo.cupCount));
        // the gate (level 2, objective 1 cup) opens and unlocks level 3
        assertEquals(1, level(2).successfulObjectiveTry);
        assertNotNull(level(3));
        // the player files are written: read back, they hold the unlocked level
        run.run(() -> game.db.readUserLevelDatabase());
        assertNotNull(level(3));
        // Play time grew during the run; the value is kept to compare after leaving.
        int timeAtTheEnd = level(1).playTime;
        assertTrue(timeAtTheEnd > time);
        // the map button slides the menu out and leaves for the map
        tapOn(play.endRightMenu.stage, play.endRightMenu.mapBtn);
        run.await(WorldMapScreen.class, 120);
        // the finished run is not counted a second time on the way out
        assertEquals(attempts + 1, level(1).totalAttempts);
        assertEquals(timeAtTheEnd, level(1).playTime);
    }

    @Test
    public void job5bABonusLevelWonUnlocksItsGalleryImagesNotACupAndReplayStartsAgain() {
        run.run(() -> {
            // Level 6's objective runs and every gallery image are cleared, so this win alone has
            // to unlock images 1 and 2.
            game.db.getUserLevel(6).successfulObjectiveTry = 0;
            game.db.userGalleryImages.galleryImages.clear();
        });
        long cups = run.call(() -> (long) game.db.userInfo.cupCount);
        int attempts = level(6).totalAttempts;
        PlayScreen play = runToTheEnd(6);
        run.until(() -> play.endRightMenu.visibleOnCamera && !play.endRightMenu.inAction, 60);
        // The cup count stays the same: the bonus level gives no cup and sets mapBonusGoalAction
        // instead.
        assertEquals(cups, (long) run.call(() -> (long) game.db.userInfo.cupCount));
        assertTrue(run.call(() -> game.mapBonusGoalAction));
        // images 1 and 2 depend on level 6; the gallery file holds them
        run.run(() -> game.db.readUserGalleryDatabase());
        assertTrue(run.call(() -> game.db.checkUserGalleryImage(1) && game.db.checkUserGalleryImage(2)));
        // the replay button starts the level again, the finished run counted once
        tapOn(play.endRightMenu.stage, play.endRightMenu.playBtn);
        PlayScreen again = nextPlayScreen(play);
        // Replaying counts the finished run once, not a second time.
        assertEquals(attempts + 1, level(6).totalAttempts);
        assertTrue(run.call(() -> game.userLevelId == 6 && !again.hero.isDead()));
    }

    /** level2.tmx: stomp bridge over a spiked pit 16-18.6, boss start 21.8, its laser 24.3, cutter 30.7. */
    @Test
    public void job1bLevel2StompBreaksTheBridgeTheBossFightsAndTheCutterKills() throws Exception {
        // Id 3 opens level2.tmx.
        PlayScreen play = play(3);
        // Z jumps, DOWN in the air stomps: the bridge breaks and the hero falls into the pit
        keyAt(play, 14.8f, Input.Keys.Z);
        // Z at 14.8, then DOWN at 15.6 in the air, bring the stomp down on the bridge, which spans
        // 16 to 18.6.
        keyAt(play, 15.6f, Input.Keys.DOWN);
        // On the death frame it counts the breakable grounds between 15.9 and 18.7 that are set to
        // be destroyed, checks that the hero is inside the pit and adds its position. A string
        // such as "2 true (17.1,0.5)" passes, and the whole string is the failure message.
        String state = run.when(() -> play.hero.isDead(), () -> {
            int broken = 0;
            for (_DamagingObject o : play.getLevelCreator().getDO())
                if (o instanceof AO_BreakableGround && ((AO_BreakableGround) o).setToDestroy && o.body.getPosition().x > 15.9f && o.body.getPosition().x < 18.7f) broken++;
            float x = play.hero.body.getPosition().x;
            return broken + " " + (x > 16f && x < 18.6f) + " " + play.hero.body.getPosition();
        }, 60);
        assertTrue(state, state.startsWith("2 true "));
        // the retry runs over the bridge: the boss enters and fires its laser
        PlayScreen again = nextPlayScreen(play);
        AO_BossSmallLaser boss = run.when(() -> again.hero.activeBoss instanceof AO_BossSmallLaser, () -> (AO_BossSmallLaser) again.hero.activeBoss, 60);
        // activeLaser1 is private, so reflection reads it.
        Field laser = AO_BossSmallLaser.class.getDeclaredField("activeLaser1");
        laser.setAccessible(true);
        run.until(() -> laser.getBoolean(boss), 30);
        // the cutter kills the hero
        float x = deathX(again);
        // The cutter at 30.7 has to kill between 29.5 and 31.
        assertTrue("" + x, x > 29.5f && x < 31f);
    }

    /** level2.tmx past the cutter: air jumpers 32.6, platform 35.2, health 37.8, toxic 40.3, rail 44.2, mines boss 49.9, vise 51.8, moving spikes 54.4. */
    @Test
    public void job1cLevel2PastTheCutterHealthToxicRailTheMinesBossTheViseAndTheMovingSpikes() {
        PlayScreen play = play(3);
        // moved once it runs on the ground
        float hp = run.when(() -> play.speed > 0 && play.hero.body.getLinearVelocity().y == 0, () -> {
            play.hero.body.setTransform(31.5f, play.hero.body.getPosition().y, 0);
            return play.hero.currentHP;
        }, 30);
        // the health container heals, the toxic ground hurts, the rail speeds the hero up
        float[] healed = {hp};
        // Each frame keeps the highest HP seen until the hero passes 43 or dies. The check passes
        // when that peak is above the starting HP (health at 37.8), the current HP is below it
        // (toxic at 40.3) and the hero is alive.
        String state = run.when(() -> {
            healed[0] = Math.max(healed[0], play.hero.currentHP);
            return play.hero.body.getPosition().x > 43f || play.hero.isDead();
        }, () -> (hp < healed[0] && play.hero.currentHP < healed[0] && !play.hero.isDead()) + " " + hp + " " + healed[0] + " " + play.hero.currentHP + " " + play.hero.body.getPosition(), 30);
        assertTrue(state, state.startsWith("true "));
        // Speed above 10 shows that the rail at 44.2 took effect.
        run.until(() -> play.speed > 10f, 30);
        // the mines boss starts, the vise kills
        run.until(() -> play.hero.activeBoss instanceof AO_BossMines, 30);
        float x = deathX(play);
        // The vise at 51.8 has to kill between 50.5 and 52.5.
        assertTrue("" + x, x > 50.5f && x < 52.5f);
        // past the vise, the moving spikes kill
        PlayScreen again = nextPlayScreen(play);
        // The retry is moved to 53, past the vise, so the moving spikes at 54.4 are what kill.
        run.run(() -> again.hero.body.setTransform(53f, again.hero.body.getPosition().y, 0));
        x = deathX(again);
        assertTrue("" + x, x > 53f && x < 55f);
    }

    @Test
    public void job6ComicShowsItsSlidesThenWinsTheLevelAndUnlocksItsDependents() {
        // Removing level 1's record locks it again, so its return after the comic shows the
        // unlock.
        run.run(() -> game.db.userLevels.userLevels.remove("1"));
        open(0);
        ComicScreen comic = run.await(ComicScreen.class, 120);
        // The comic opens on slide 1 of 2.
        assertEquals(2, comic.lastSlide);
        assertEquals(1, comic.currentSlide);
        // The table's third cell holds the next button.
        Actor next = run.call(() -> comic.table.getCells().get(2).getActor());
        press(next);
        assertEquals(2, comic.currentSlide);
        press(next);
        // Pressing next on the last slide ends the comic and returns to the map, counting one
        // successful run of level 0.
        run.await(WorldMapScreen.class, 120);
        assertEquals(1, level(0).successfulTry);
        assertNotNull(level(1));
    }
}
