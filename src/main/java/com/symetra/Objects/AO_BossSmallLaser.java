/*
 * Runs a boss that fires up to six small lasers, each an AE_BossSmallLaser effect in its own
 * numbered slot. attack() reads per-slot settings from a Position's map object. It only records a
 * pending target in that slot's newAttack vector and arms the slot. On the next act() each pending
 * target is handed to its effect once and then cleared. update() keeps every armed effect a fixed
 * distance left of the camera centre and advances it, extraDraw() renders the armed effects, and
 * hide() shuts them all down.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_BossSmallLaser extends AO_Boss {
    /**
     * Per-slot attack lengths taken from the laserN-duration properties; each is passed to
     * setAttack together with the slot's target height.
     */
    float laser1Duration = 0, laser2Duration = 0, laser3Duration = 0, laser4Duration = 0, laser5Duration = 0, laser6Duration = 0;
    /**
     * Set by attack() when a slot gets a positive position and cleared only by hide(); while false
     * the slot's effect is neither updated nor drawn.
     */
    boolean activeLaser1 = false, activeLaser2 = false, activeLaser3 = false, activeLaser4 = false, activeLaser5 = false, activeLaser6 = false;
    /**
     * One effect per slot, created once and reused for every attack; the last constructor argument
     * is the slot number, 1 to 6.
     */
    AE_BossSmallLaser laser1, laser2, laser3, laser4, laser5, laser6;
    /**
     * Pending targets in world units: a nonzero x means attack() has queued a shot that act() has
     * not yet delivered, and y holds the target height.
     */
    Vector2 newAttack1, newAttack2, newAttack3, newAttack4, newAttack5, newAttack6;

    public AO_BossSmallLaser(PlayScreen playScreen, LevelCreator levelCreator, MapObject object) {
        super(playScreen, levelCreator, object);
        type = 1;

        // All six effects are built here, even for slots the map never uses, so later code never
        // meets a null laser field.
        laser1 = new AE_BossSmallLaser(playScreen, levelCreator, this, 1);
        laser2 = new AE_BossSmallLaser(playScreen, levelCreator, this, 2);
        laser3 = new AE_BossSmallLaser(playScreen, levelCreator, this, 3);
        laser4 = new AE_BossSmallLaser(playScreen, levelCreator, this, 4);
        laser5 = new AE_BossSmallLaser(playScreen, levelCreator, this, 5);
        laser6 = new AE_BossSmallLaser(playScreen, levelCreator, this, 6);

        // An x of 0 means no attack is pending, so every slot starts idle.
        newAttack1 = new Vector2(0, 0);
        newAttack2 = new Vector2(0, 0);
        newAttack3 = new Vector2(0, 0);
        newAttack4 = new Vector2(0, 0);
        newAttack5 = new Vector2(0, 0);
        newAttack6 = new Vector2(0, 0);
    }

    /**
     * Handles slots 1 to 6 in turn, and a slot is touched only when its laserN-position key
     * exists. Both properties are cast straight to float, so they must be stored as floating-point
     * values or the cast throws ClassCastException. Nothing is fired here; the effects are only
     * started in act().
     */
    public void attack(Position position) {
        if (position.object.getProperties().containsKey("laser1-position")) {
            float a = (float) position.object.getProperties().get("laser1-position");
            // A position of zero or less leaves the slot unarmed and its pending target unchanged,
            // yet the duration below is still overwritten.
            if (a > 0) {
                // Camera x minus four squares converted to world units (SQUARE_SIZE * 4 / 100), so
                // the laser sits left of the view's centre.
                newAttack1.x = playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100;
                // Subtracting a * -0.75f * SQUARE_SIZE adds 0.75 squares per unit of position
                // above the boss's start rectangle, then divides by 100 for world units; a = 4
                // gives (startY + 3 * SQUARE_SIZE) / 100.
                newAttack1.y = (startObject.rectangle.getY() - a * -0.75f * Shiftboy.SQUARE_SIZE) / 100;
                activeLaser1 = true;
            }

            // A missing duration key resets the slot to 0 rather than keeping the value from an
            // earlier attack.
            if (position.object.getProperties().containsKey("laser1-duration")) {
                laser1Duration = (float) position.object.getProperties().get("laser1-duration");
            } else {
                laser1Duration = 0;
            }
        }

        // Slots 2 to 6 repeat the slot-1 logic with their own keys and fields, so a change to one
        // slot's formula must be copied to all the others.
        if (position.object.getProperties().containsKey("laser2-position")) {
            float a = (float) position.object.getProperties().get("laser2-position");
            if (a > 0) {
                newAttack2.x = playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100;
                newAttack2.y = (startObject.rectangle.getY() - a * -0.75f * Shiftboy.SQUARE_SIZE) / 100;
                activeLaser2 = true;
            }

            if (position.object.getProperties().containsKey("laser2-duration")) {
                laser2Duration = (float) position.object.getProperties().get("laser2-duration");
            } else {
                laser2Duration = 0;
            }
        }

        if (position.object.getProperties().containsKey("laser3-position")) {
            float a = (float) position.object.getProperties().get("laser3-position");
            if (a > 0) {
                newAttack3.x = playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100;
                newAttack3.y = (startObject.rectangle.getY() - a * -0.75f * Shiftboy.SQUARE_SIZE) / 100;
                activeLaser3 = true;
            }

            if (position.object.getProperties().containsKey("laser3-duration")) {
                laser3Duration = (float) position.object.getProperties().get("laser3-duration");
            } else {
                laser3Duration = 0;
            }
        }

        if (position.object.getProperties().containsKey("laser4-position")) {
            float a = (float) position.object.getProperties().get("laser4-position");
            if (a > 0) {
                newAttack4.x = playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100;
                newAttack4.y = (startObject.rectangle.getY() - a * -0.75f * Shiftboy.SQUARE_SIZE) / 100;
                activeLaser4 = true;
            }

            if (position.object.getProperties().containsKey("laser4-duration")) {
                laser4Duration = (float) position.object.getProperties().get("laser4-duration");
            } else {
                laser4Duration = 0;
            }
        }

        if (position.object.getProperties().containsKey("laser5-position")) {
            float a = (float) position.object.getProperties().get("laser5-position");
            if (a > 0) {
                newAttack5.x = playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100;
                newAttack5.y = (startObject.rectangle.getY() - a * -0.75f * Shiftboy.SQUARE_SIZE) / 100;
                activeLaser5 = true;
            }

            if (position.object.getProperties().containsKey("laser5-duration")) {
                laser5Duration = (float) position.object.getProperties().get("laser5-duration");
            } else {
                laser5Duration = 0;
            }
        }

        if (position.object.getProperties().containsKey("laser6-position")) {
            float a = (float) position.object.getProperties().get("laser6-position");
            if (a > 0) {
                newAttack6.x = playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100;
                newAttack6.y = (startObject.rectangle.getY() - a * -0.75f * Shiftboy.SQUARE_SIZE) / 100;
                activeLaser6 = true;
            }

            if (position.object.getProperties().containsKey("laser6-duration")) {
                laser6Duration = (float) position.object.getProperties().get("laser6-duration");
            } else {
                laser6Duration = 0;
            }
        }
    }


    /**
     * After the base act step, each slot with a nonzero pending x has its effect shown, then given
     * its target height and duration, then moved to the queued point, in that order.
     */
    public void act(float delta) {
        super.act(delta);

        if (newAttack1.x != 0) {
            laser1.showAnimatedEffect();
            laser1.setAttack(newAttack1.y, laser1Duration);
            laser1.changePosition(newAttack1.x, newAttack1.y);
            // Clearing x consumes the request; without it the effect would be restarted on every
            // act() call.
            newAttack1.x = 0;
        }
        if (newAttack2.x != 0) {
            laser2.showAnimatedEffect();
            laser2.setAttack(newAttack2.y, laser2Duration);
            laser2.changePosition(newAttack2.x, newAttack2.y);
            newAttack2.x = 0;
        }
        if (newAttack3.x != 0) {
            laser3.showAnimatedEffect();
            laser3.setAttack(newAttack3.y, laser3Duration);
            laser3.changePosition(newAttack3.x, newAttack3.y);
            newAttack3.x = 0;
        }
        if (newAttack4.x != 0) {
            laser4.showAnimatedEffect();
            laser4.setAttack(newAttack4.y, laser4Duration);
            laser4.changePosition(newAttack4.x, newAttack4.y);
            newAttack4.x = 0;
        }
        if (newAttack5.x != 0) {
            laser5.showAnimatedEffect();
            laser5.setAttack(newAttack5.y, laser5Duration);
            laser5.changePosition(newAttack5.x, newAttack5.y);
            newAttack5.x = 0;
        }
        if (newAttack6.x != 0) {
            laser6.showAnimatedEffect();
            laser6.setAttack(newAttack6.y, laser6Duration);
            laser6.changePosition(newAttack6.x, newAttack6.y);
            newAttack6.x = 0;
        }
    }

    /**
     * After the base update, each armed effect is advanced. Once it has a nonzero attackPosition,
     * its x is recomputed from the camera with the same four-square offset used in attack(), so it
     * stays at a fixed screen position while the camera moves. Its y stays at attackPosition.
     * Armed effects whose attackPosition is 0 are updated without being moved.
     */
    public void update(float delta) {
        super.update(delta);

        if (activeLaser1) {
            if (laser1.attackPosition != 0) {
                laser1.changePosition(playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100, laser1.attackPosition);
            }
            laser1.update(delta);
        }
        if (activeLaser2) {
            if (laser2.attackPosition != 0) {
                laser2.changePosition(playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100, laser2.attackPosition);
            }
            laser2.update(delta);
        }
        if (activeLaser3) {
            if (laser3.attackPosition != 0) {
                laser3.changePosition(playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100, laser3.attackPosition);
            }
            laser3.update(delta);
        }
        if (activeLaser4) {
            if (laser4.attackPosition != 0) {
                laser4.changePosition(playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100, laser4.attackPosition);
            }
            laser4.update(delta);
        }
        if (activeLaser5) {
            if (laser5.attackPosition != 0) {
                laser5.changePosition(playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100, laser5.attackPosition);
            }
            laser5.update(delta);
        }
        if (activeLaser6) {
            if (laser6.attackPosition != 0) {
                laser6.changePosition(playScreen.camera.position.x - Shiftboy.SQUARE_SIZE * 4 / 100, laser6.attackPosition);
            }
            laser6.update(delta);
        }
    }

    /**
     * Draws only armed slots, after the base extra drawing, so with the batch's draw order the
     * lasers land on top of it.
     */
    public void extraDraw(Batch batch) {
        super.extraDraw(batch);

        if (activeLaser1) {
            laser1.draw(batch);
        }
        if (activeLaser2) {
            laser2.draw(batch);
        }
        if (activeLaser3) {
            laser3.draw(batch);
        }
        if (activeLaser4) {
            laser4.draw(batch);
        }
        if (activeLaser5) {
            laser5.draw(batch);
        }
        if (activeLaser6) {
            laser6.draw(batch);
        }
    }

    /**
     * After the base hide, each armed slot is fully reset: its flag, both attack-phase flags and
     * attackPosition are cleared, its effect is hidden and attackFixtureEnd() ends its attack
     * fixture. Unarmed slots are skipped.
     */
    public void hide() {
        super.hide();
        // Zeroing attackPosition matters because update() re-pins only effects whose
        // attackPosition is nonzero.
        if (activeLaser1) {
            activeLaser1 = false;
            laser1.attacking = false;
            laser1.preAttacking = false;
            laser1.hideAnimatedEffect();
            laser1.attackPosition = 0;
            laser1.attackFixtureEnd();
        }
        if (activeLaser2) {
            activeLaser2 = false;
            laser2.attacking = false;
            laser2.preAttacking = false;
            laser2.hideAnimatedEffect();
            laser2.attackPosition = 0;
            laser2.attackFixtureEnd();
        }
        if (activeLaser3) {
            activeLaser3 = false;
            laser3.attacking = false;
            laser3.preAttacking = false;
            laser3.hideAnimatedEffect();
            laser3.attackPosition = 0;
            laser3.attackFixtureEnd();
        }
        if (activeLaser4) {
            activeLaser4 = false;
            laser4.attacking = false;
            laser4.preAttacking = false;
            laser4.hideAnimatedEffect();
            laser4.attackPosition = 0;
            laser4.attackFixtureEnd();
        }
        if (activeLaser5) {
            activeLaser5 = false;
            laser5.attacking = false;
            laser5.preAttacking = false;
            laser5.hideAnimatedEffect();
            laser5.attackPosition = 0;
            laser5.attackFixtureEnd();
        }
        if (activeLaser6) {
            activeLaser6 = false;
            laser6.attacking = false;
            laser6.preAttacking = false;
            laser6.hideAnimatedEffect();
            laser6.attackPosition = 0;
            laser6.attackFixtureEnd();
        }
    }

    /**
     * Set after super.init so Show, then Idle, take precedence over any actions the base init
     * chose.
     */
    public void init(float xx, float yy, float rota) {
        super.init(xx, yy, rota);
        currentAction = _ActiveObject.Action.Show;
        nextAction = _ActiveObject.Action.Idle;
    }

}
