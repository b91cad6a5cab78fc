/*
 * Trigger that attaches or detaches the hero's follower, or finishes the level, according to its
 * tile's follower and action properties. The dead flag makes each station fire only once.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_FollowerStation extends _ActiveObject {
    public int followerType = 0;
    public int followerSubType = 0;

    public AO_FollowerStation(PlayScreen playScreen, LevelCreator levelCreator, MapObject object) {
        super(playScreen, levelCreator, object, true, 0);
        setCategoryFilter(Shiftboy.POSITION_BIT);

        // follower timebot gives 1 and finish gives 2; action arrive gives 1 and depart gives 2.
        // Missing or other values leave 0, so a hit just uses up the station.
        if (tile.getProperties().containsKey("follower")) {
            if (tile.getProperties().get("follower").equals("timebot")) {
                followerType = 1;
            } else if (tile.getProperties().get("follower").equals("finish")) {
                followerType = 2;
            }
        }
        if (tile.getProperties().containsKey("action")) {
            if (tile.getProperties().get("action").equals("arrive")) {
                followerSubType = 1;
            } else if (tile.getProperties().get("action").equals("depart")) {
                followerSubType = 2;
            }
        }

        // Null is checked first because the saved id is boxed, and unboxing null would throw. A
        // match restores this as the active station after a checkpoint restart.
        if (playScreen.game.activeCheckpointFollowerStationId != null && playScreen.game.activeCheckpointFollowerStationId == tobjId) {
            levelCreator.activeFollowerStation = this;
        }
    }

    public void onHeroHit(Hero hero) {
        if (!dead) {
            dead = true;
            if (followerType == 1) {
                if (followerSubType == 1) {
                    currentAction = Action.Action;
                    // In slow motion the arrival animation plays and the station is used up, but
                    // no follower is attached.
                    if (!playScreen.slowMotion) {
                        hero.setFollower = true;
                        hero.playScreen.getLevelCreator().activeFollowerStation = this;
                        hero.activeFollowerStationId = tobjId;
                    }
                } else if (followerSubType == 2) {
                    currentAction = Action.Action;
                    hero.playScreen.getLevelCreator().activeFollowerStation = null;
                    hero.activeFollowerStationId = 0;
                    if (hero.follower != null) hero.follower.depart();
                }
            } else if (followerType == 2) {
                // A finish station ends the level and resets motion speed to normal.
                currentAction = Action.Action;
                hero.playScreen.finish();
                hero.playScreen.motionSpeed = hero.playScreen.normalMotionSpeed;
            }
        }
    }
}
