/*
 * Boss of type 2, so attack leaves the position's objects alone, that runs its own fight sequence
 * while it is not Angry. It descends below its hover point, charges a laser for 4 s, and then
 * drops its shield and becomes vulnerable. After that it repeatedly hits the hero every 0.2 s
 * until damaged. Each call to damaged in the vulnerable step costs one hp. Above zero the boss
 * rises back and becomes Angry, which hands movement to AO_Boss.act. At zero it falls, lands, and
 * forces the hero to dash. init clears the sequence so it can run again.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_BossBigLaser extends AO_Boss {

    /**
     * Extra descent in squares, subtracted from Y on top of the inherited bob.
     */
    private float specOffsetY = 0;
    /**
     * 0.5 acts as a "target not yet computed" marker: the real descent target replaces it once the
     * body has a positive Y, and init and the Hurt recovery restore it.
     */
    private float maxSpecOffsetY = 0.5f;
    /**
     * actionTime counts seconds in the current step. A nonzero maxActionTime turns on the timed
     * transition in act, and 0 turns it off.
     */
    private float actionTime = 0;
    private float maxActionTime = 0;
    private float chargeTime = 4f;
    private float attackDelayTime = 0.2f;
    private int hp = 3;
    private float delayTime = 0.8f;
    /**
     * Allows the descent. It is cleared once charging starts, so the descent branch runs only once
     * per init.
     */
    private boolean rdy = true;
    /**
     * Once true, act stops repositioning the body, leaving the boss where it landed.
     */
    public boolean landing = false;
    public Step step;
    public enum Step {
        Charge,
        Volunerable,
        Attack,
        Dead,
        Hurt,
        Angry,
        Falling,
        Burning,
        Defeated
    }

    public AO_BossBigLaser(PlayScreen playScreen, LevelCreator levelCreator, MapObject mapObject) {
        super(playScreen, levelCreator, mapObject);
        type = 2;
    }

    public void attack(Position position) {
        super.attack(position);
    }

    public void act(float dt) {
        shield.update(dt);
        if (step != Step.Angry) {
            if (specOffsetY < maxSpecOffsetY && rdy) {
                // Example: with offsetY 0.5 and startObject at bossYPosition, the target is 7.5 -
                // 0.5 - 0 = 7 squares. At 3.5 squares per second that takes 2 s.
                if (maxSpecOffsetY == 0.5f && body.getPosition().y > 0) {
                    maxSpecOffsetY = 7.5f - offsetY - ((startObject.rectangle.getY()/100f) - playScreen.hero.bossYPosition);
                }
                specOffsetY += 3.5f * dt;
                // Reaching the target plays the laser intro as Show, queues the charge animation
                // as Idle, and arms a 4 s timer with chargeTime.
                if (specOffsetY >= maxSpecOffsetY) {
                    specOffsetY = maxSpecOffsetY;
                    AnimationName = "ironspike-attack-laser-big-intro";
                    if (levelCreator.getAnimationId(AnimationName) != "") {
                        ShowAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                        ShowAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                        ShowAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                    }
                    currentAction = Action.Show;
                    AnimationName = "ironspike-attack-laser-big-charge";
                    if (levelCreator.getAnimationId(AnimationName) != "") {
                        IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                        IdleAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                        IdleAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                    }
                    nextAction = Action.Idle;
                    step = Step.Charge;
                    actionTime = 0f;
                    maxActionTime = chargeTime;
                    rdy = false;
                }
            } else if (maxActionTime != 0 && maxActionTime <= actionTime) {
                actionTime = 0f;
                if (step == Step.Charge) {
                    AnimationName = "ironspike-volunerable";
                    if (levelCreator.getAnimationId(AnimationName) != "") {
                        ActionAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                        ActionAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                        ActionAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                    }
                    shield.shieldEnd();
                    currentAction = Action.Action;
                    AnimationName = "ironspike-attack-laser-big-shoot";
                    if (levelCreator.getAnimationId(AnimationName) != "") {
                        IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                        IdleAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                        IdleAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                    }
                    nextAction = Action.Idle;
                    step = Step.Volunerable;
                } else if (step == Step.Attack) {
                    playScreen.hero.hit((int) (playScreen.hero.hp * 5f));
                }
            } else {
                actionTime += dt;
                if (step == Step.Volunerable) {
                    // The Attack phase begins only after at least 1 s and once the shoot animation
                    // has returned to Idle.
                    if (actionTime >= 1f && currentAction == Action.Idle) {
                        maxActionTime = attackDelayTime;
                        step = Step.Attack;
                        actionTime = 0f;
                    }
                } else if (step == Step.Hurt) {
                    // After 2.5 s stunned, the boss rises at 3.5 squares per second. At 0 it plays
                    // the angry animation, restores the marker target, and enters Angry, which
                    // skips this whole block on later frames.
                    if (actionTime >= 2.5f && specOffsetY > 0) {
                        specOffsetY -= (3.5f * dt);
                        if (specOffsetY <= 0) {
                            specOffsetY = 0f;
                            maxSpecOffsetY = 0.5f;
                            currentAction = Action.Show;
                            AnimationName = "ironspike-angry";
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
                            step = Step.Angry;
                        }
                    }
                } else if (step == Step.Falling) {
                    // After 1 s the boss rises at 7 squares per second until 1.85 s, then drops at
                    // the same rate.
                    if (actionTime >= 1f) {
                        if (actionTime <= 1.85f) {
                            specOffsetY -= (7f * dt);
                        } else {
                            specOffsetY += (7f * dt);
                        }
                        // The landing test: the hero's feet are at or above the boss's lower edge
                        // minus half a square.
                        if (actionTime > 1.85f && playScreen.hero.feetPositionY() >= body.getPosition().y - finalH / 2f/100f - Shiftboy.SQUARE_SIZE/2f/100f) {
                            currentAction = Action.Idle;
                            AnimationName = "ironspike-death-burning";
                            if (levelCreator.getAnimationId(AnimationName) != "") {
                                IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                                IdleAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                                IdleAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                            }
                            landing = true;
                            // delayTime starts at 0.8, so the hero is made to dash about 0.8 s
                            // after the landing begins.
                            delayTime -= dt;
                            if (delayTime <= 0) {
                                playScreen.hero.dash();
                                playScreen.autoDashPressed = true;
                                delayTime = 0f;
                            }
                        }
                    }
                } else if (step == Step.Defeated) {
                    // A delayTime of 0 is read as unset and restarted at 0.8 s; when it runs out,
                    // the forced auto-dash is released.
                    if (delayTime == 0f) {
                        delayTime = 0.8f;
                    }
                    delayTime -= dt;
                    if (delayTime <= 0) {
                        playScreen.autoDashPressed = false;
                        delayTime = 0;
                    }
                    currentAction = Action.Show;
                    AnimationName = "ironspike-defeated";
                    if (levelCreator.getAnimationId(AnimationName) != "") {
                        ShowAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                        ShowAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                        ShowAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                    }
                }
            }
        }
        // Repositioning stops after landing. While Angry, AO_Boss.act supplies the bobbing
        // position and its own death handling. The game-over extension below is added only once,
        // because it is zeroed.
        if (landing == false) {
            if (step != Step.Angry) {
                super.changePosition(playScreen.camera.position.x + playScreen.camera.viewportWidth / 2f - (Shiftboy.SQUARE_SIZE * 4.5f) / 100, playScreen.hero.bossYPosition + (Shiftboy.SQUARE_SIZE * 11f) / 100 - (specOffsetY * Shiftboy.SQUARE_SIZE) / 100 - (offsetY * (Shiftboy.SQUARE_SIZE * 1f)) / 100);
            } else {
                super.act(dt);
            }
            if (playScreen.hero.isDead()) {
                playScreen.gameOverTime += additionalGameOverTime;
                additionalGameOverTime = 0f;
            }
        }
    }

    public void damaged() {
        // Hits count only while vulnerable. In any other step the shield effect plays and hp is
        // unchanged.
        if (step == Step.Volunerable) {
            // hp starts at 3, so the first two hits stun the boss and the third sends it falling.
            hp--;
            AnimationName = "ironspike-hurt-hit";
            if (levelCreator.getAnimationId(AnimationName) != "") {
                ShowAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                ShowAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                ShowAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
            }
            currentAction = Action.Show;
            // In both branches the hit animation plays as Show, and nextAction Action then plays
            // the stunned or falling animation. Setting maxActionTime to 0 turns off the timed
            // transition.
            if (hp > 0) {
                step = Step.Hurt;
                AnimationName = "ironspike-hurt-stunned";
                if (levelCreator.getAnimationId(AnimationName) != "") {
                    ActionAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                    ActionAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                    ActionAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                }
                nextAction = Action.Action;
                actionTime = 0f;
                maxActionTime = 0f;
            } else {
                // On the final hit, heroFinish is called and the body's collision category is
                // switched to POSITION_BIT before the boss falls.
                playScreen.heroFinish();
                setCategoryFilter(Shiftboy.POSITION_BIT);
                step = Step.Falling;
                AnimationName = "ironspike-death-falling";
                if (levelCreator.getAnimationId(AnimationName) != "") {
                    ActionAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId(AnimationName));
                    ActionAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId(AnimationName));
                    ActionAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId(AnimationName));
                }
                nextAction = Action.Action;
                actionTime = 0f;
                maxActionTime = 0f;
            }
        } else shield.showAnimatedEffect();
    }

    public void init(float actionTimer, float offsetY, float shieldActionTimer) {
        super.init(actionTimer, offsetY, shieldActionTimer);
        // Setting step to null and rdy to true lets the descent start over on the next act. hp is
        // not changed here.
        specOffsetY = 0;
        maxSpecOffsetY = 0.5f;
        step = null;
        actionTime = 0;
        maxActionTime = 0;
        rdy = true;
        landing = false;
    }
}
