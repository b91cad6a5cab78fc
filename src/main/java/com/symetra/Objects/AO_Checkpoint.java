/*
 * Checkpoint sensor that records restart data when the hero reaches it. When the level reloads
 * with it as the saved checkpoint, it moves the start point there and shows itself as already
 * used.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_Checkpoint extends _ActiveObject {
    private LevelCreator levelCreator;

    public AO_Checkpoint(PlayScreen playScreen, LevelCreator levelCreator, MapObject object) {
        super(playScreen, levelCreator, object, true, 0);
        this.levelCreator = levelCreator;

        // Restarting from this checkpoint: spawn four squares right of and above its origin, and
        // skip straight to the used look.
        if (playScreen.game.activeCheckpointId > 0 && playScreen.game.activeCheckpointId == tobjId) {
            playScreen.startX = x + 4 * Shiftboy.SQUARE_SIZE;
            playScreen.startY = y + 4 * Shiftboy.SQUARE_SIZE;
            playScreen.activeCheckpointId = tobjId;

            currentAction = _ActiveObject.Action.Dead;
            nextAction = _ActiveObject.Action.AfterDead;
        }

        setCategoryFilter(Shiftboy.POSITION_BIT);

        // Only the first checkpoint built with a nonzero rounded position sets this, in whole
        // world units; x = 1234 gives 12.
        if (playScreen.firstCheckpointPosition == 0) playScreen.firstCheckpointPosition = Math.round(x / 100);
    }


    public void onHeroHit(Hero hero) {
        // Ignored when the hero is dead or this is already the saved checkpoint.
        if (!hero.isDead() && playScreen.game.activeCheckpointId != tobjId) {
            currentAction = _ActiveObject.Action.Action;
            nextAction = _ActiveObject.Action.AfterDead;

            playScreen.game.activeCheckpointId = tobjId;
            playScreen.activeCheckpointId = tobjId;
            playScreen.game.activeCheckpointObjective = playScreen.infoBar.goalCount;
            if (playScreen.game.db.getLevel(playScreen.game.userLevelId).fuel_leak) {
                // With fuel leak, HP is topped up by what drains over the distance d from one
                // square ahead of the hero to this body. currentHP 50, hpPerPeriod 2, speed1 3 and
                // d 0.5 store 53.
                playScreen.game.activeCheckpointHP = hero.currentHP + hero.hpPerPeriod * playScreen.speed1 * (body.getPosition().x - (hero.body.getPosition().x + Shiftboy.SQUARE_SIZE / 100));
            } else {
                playScreen.game.activeCheckpointHP = hero.currentHP;
            }
            // A saved value below hp gets hp added, so 53 with hp 100 becomes 153.
            if (playScreen.game.db.getLevel(playScreen.game.userLevelId).fuel_leak && playScreen.game.activeCheckpointHP < hero.hp) {
                playScreen.game.activeCheckpointHP += hero.hp;
            }
            if (hero.follower != null) {
                playScreen.game.activeCheckpointFollower = true;
                playScreen.game.activeCheckpointFollowerStationId = hero.activeFollowerStationId;
            } else {
                playScreen.game.activeCheckpointFollower = false;
            }
            playScreen.game.activeCheckpointMotionSpeed = hero.playScreen.motionSpeed;
        }
    }

    /**
     * Leaving changes nothing here.
     */
    public void onHeroLeave(Hero hero) {

    }

}
