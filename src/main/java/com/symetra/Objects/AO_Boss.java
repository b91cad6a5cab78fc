/*
 * Drives a boss that hovers at the right edge of the camera view, bobbing up and down, after a
 * scripted fly-in entrance. Each frame, act updates the shield and then either advances the
 * entrance through entring or pins the body to the camera's right edge and to hero.bossYPosition,
 * minus the bob in offsetY. attack arms the objects of a Position and switches the boss to its
 * Action animation. setStartObject must run before entring reaches its first move, because that
 * step reads bossYPosition from startObject. When the hero dies, the game-over delay is extended
 * once, and after a short pause the boss switches to a laughing idle animation.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

import java.util.Iterator;

public class AO_Boss extends AO_BreakableGround {

    /**
     * The entrance copies this Position's rectangle Y, divided by 100 to turn pixels into world
     * units, into hero.bossYPosition, so it must be set before entring runs.
     */
    public Position startObject;
    /**
     * Bob offset in squares, subtracted from the Y position. It swings between 0 and slightly
     * above maxOffsetY, because the reversal test uses > and can overshoot by one frame's step.
     */
    public float offsetY = 0;
    /**
     * Bob direction: +1 moves down by one square per second and -1 moves back up.
     */
    private float offsetYStep = 1;
    private float maxOffsetY = 1f;
    public int type = 0; // boss variant; attack() only activates the position's objects for type 0
    /**
     * Seconds since the hero died; the laughing animation replaces idle once this reaches
     * maxDeadDelay.
     */
    private float deadTime = 0;
    private float maxDeadDelay = 0.6f;
    /**
     * Added to gameOverTime on the first frame after the hero dies and then zeroed, so later
     * frames add nothing.
     */
    public float additionalGameOverTime = 0.8f;
    public boolean entring = false;
    private float entringTime = 0;
    private float entringMaxTime = 0.8f;
    /**
     * Entrance state: 0 waits, 1 flies leftwards across the screen, 2 pauses, 3 flies back to the
     * right, and 4 waits for the stop animation to finish.
     */
    private int entringStep = 0;
    public LevelCreator levelCreator;
    public AE_BossShield shield;

    public AO_Boss(PlayScreen playScreen, LevelCreator levelCreator, MapObject mapObject) {
        super(playScreen, levelCreator, mapObject, 0, null);
        this.levelCreator = levelCreator;
        shield = new AE_BossShield(playScreen ,levelCreator);
    }

    public void attack(Position position) {
        if (type == 0) {
            // For type 0, spawners start acting at once; each other object is set active, given a
            // 0.05 s hideTime, and has Idle forced as the action for its next change.
            Iterator iterator = position.positionObjects.iterator();
            while (iterator.hasNext()) {
                _ActiveObject _activeObject = (_ActiveObject) iterator.next();
                if (_activeObject instanceof AO_Spawner) {
                    _activeObject.currentAction = Action.Action;
                } else {
                    _activeObject.setActive = true;
                    _activeObject.hideTime = 0.05f;
                    _activeObject.forceActionOnChange = Action.Idle;
                }
            }
        }
        // Runs for every type: the boss plays its Action animation and then returns to Idle.
        currentAction = Action.Action;
        nextAction = Action.Idle;
    }

    public void act(float dt) {
        shield.update(dt);
        if (entring) {
            entring(dt);
        } else {
            // Example of the bob: starting at 0 with dt 0.016, offsetY rises about 0.016 per
            // frame, passes 1 after about 63 frames, and then reverses.
            if (offsetY <= 0) {
                offsetYStep = 1f;
            } else if (offsetY > maxOffsetY) offsetYStep = -1f;
            offsetY += offsetYStep * dt;
            // X is the camera's right edge minus 4.5 squares, and Y is bossYPosition plus 11
            // squares minus the bob. Squares are scaled by SQUARE_SIZE/100 into world units.
            super.changePosition(playScreen.camera.position.x + playScreen.camera.viewportWidth / 2f - (Shiftboy.SQUARE_SIZE * 4.5f)/100, playScreen.hero.bossYPosition + (Shiftboy.SQUARE_SIZE * 11f)/100 - (offsetY * (Shiftboy.SQUARE_SIZE *1f))/100);
            // The delay starts counting only while the hero is dead, so deadTime keeps its value
            // if the hero later stops being dead.
            if (playScreen.hero.isDead()) {
                deadTime += dt;
                playScreen.gameOverTime += additionalGameOverTime;
                additionalGameOverTime = 0f;
                if (deadTime >= maxDeadDelay) {
                    currentAction = Action.Idle;
                    AnimationName = "ironspike-laughing";
                    if (levelCreator.getAnimationId(AnimationName) != "") {
                        IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                        IdleAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                        IdleAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                    }
                }
            }
        }
    }

    public void entring(float dt) {
        // Step 0 waits 0.1 s, turns on the left-moving texture and fixes bossYPosition from
        // startObject. Every later position depends on that value.
        if (entringStep == 0) {
            entringTime += dt;
            if (entringTime >= 0.1f) {
                movingTexture = true;
                movingTextureLeft = true;
                entringStep = 1;
                entringTime = 0;
                playScreen.hero.bossYPosition = startObject.rectangle.getY() / 100f;
            }
        } else if (entringStep == 1) {
            // entringTime is increased before the division, and it was zeroed when step 0 ended,
            // so the divisor entringMaxTime/entringTime is never a division by zero here.
            entringTime += dt;
            currentAction = Action.Idle;
            AnimationName = "ironspike-intro-flying";
            if (levelCreator.getAnimationId(AnimationName) != "") {
                IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                IdleAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                IdleAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
            }
            // Moving left as time passes: X starts at the right screen edge and moves left by
            // (screen width + 6 squares) times entringTime/entringMaxTime. At 0.4 s of the 0.8 s
            // it has covered half that distance.
            super.changePosition((playScreen.camera.position.x + (playScreen.viewport.getScreenWidth()/100f/2f)) - ((playScreen.viewport.getScreenWidth() + (Shiftboy.SQUARE_SIZE * 6f))/ (entringMaxTime/entringTime))/100, playScreen.hero.bossYPosition + (Shiftboy.SQUARE_SIZE * 11f)/100 - (offsetY * (Shiftboy.SQUARE_SIZE *1f))/100);
            if (entringTime >= entringMaxTime) {
                entringStep = 2;
                entringTime = 0;
            }
        } else if (entringStep == 2) {
            // Step 2 holds the boss offscreen for 0.7 s and then flips the texture to move right.
            entringTime += dt;
            if (entringTime >= 0.7f) {
                movingTexture = true;
                movingTextureLeft = false;
                entringStep = 3;
                entringTime = 0;
            }
        } else if (entringStep == 3) {
            entringTime += dt;
            // Mirrors step 1: X starts from the left screen edge and grows by the same fraction of
            // (screen width + 6 squares).
            super.changePosition((playScreen.camera.position.x - (playScreen.viewport.getScreenWidth()/100f/2f)) + ((playScreen.viewport.getScreenWidth() + (Shiftboy.SQUARE_SIZE * 6f))/ (entringMaxTime/entringTime))/100, playScreen.hero.bossYPosition + (Shiftboy.SQUARE_SIZE * 11f)/100 - (offsetY * (Shiftboy.SQUARE_SIZE *1f))/100);
            // The flight ends once the body reaches the resting X used by act. The intro-stop
            // animation plays as Show, and ironspike-idle is queued to follow it.
            if (playScreen.camera.position.x + playScreen.camera.viewportWidth/2f - (Shiftboy.SQUARE_SIZE * 4.5f)/100 <= body.getPosition().x) {
                actionTimer = 0f;
                currentAction= Action.Show;
                AnimationName = "ironspike-intro-stop";
                if (levelCreator.getAnimationId(AnimationName) != "") {
                    ShowAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                    ShowAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                    ShowAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                }
                nextAction = Action.Idle;
                AnimationName = "ironspike-idle";
                if (levelCreator.getAnimationId(AnimationName) != "") {
                    IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                    IdleAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                    IdleAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                }
                entringStep = 4;
                entringTime = 0;
            }
        } else if (entringStep == 4) {
            // Holds the resting position without the bob until the Show animation has handed over
            // to Idle. Only then does act take over.
            super.changePosition(playScreen.camera.position.x + (playScreen.camera.viewportWidth / 2f) - (Shiftboy.SQUARE_SIZE *4.5f)/100, playScreen.hero.bossYPosition + (Shiftboy.SQUARE_SIZE * 11f) / 100f);
            if (currentAction == Action.Idle) {
                entring = false;
            }
        }
    }

    public void extraDraw(Batch batch) {
        // The shield is drawn through this hook after the boss's own drawing.
        shield.draw(batch);
    }

    public void hide() {
        // Deactivates the boss with a 10 s hideTime.
        setActive = false;
        hideTime = 10f;
    }

    /**
     * Restores saved timers and bob offset. If the shield timer is positive and the shield is in
     * its Action state, its visible effect is shown again.
     */
    public void init(float actionTimer, float offsetY, float shieldActionTimer) {
        this.actionTimer = actionTimer;
        shield.actionTimer = shieldActionTimer;
        if (shieldActionTimer > 0 && shield.currentAction == _AnimatedEffects.Action.Action) {
            shield.showAnimatedEffect();
        }
        this.offsetY = offsetY;
    }

    public void setStartObject(Position position) {
        startObject = position;
    }
}
