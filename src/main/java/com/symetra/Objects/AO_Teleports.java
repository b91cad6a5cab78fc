/*
 * Teleport pads linked through the map property group. An in pad looks up its partner under the
 * key group plus _out in the level creator's teleportGroups. It sets isTeleporting and the target
 * coordinates on the hero, then marks itself dead so it acts only once.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_Teleports extends _ActiveObject {
    private LevelCreator levelCreator;

    public AO_Teleports(PlayScreen playScreen, LevelCreator levelCreator, MapObject tobj) {
        super(playScreen, levelCreator, tobj, true, 0);

        this.levelCreator = levelCreator;

        setCategoryFilter(Shiftboy.POSITION_BIT);
    }

    // Called when Hero hits the teleport; only "in" teleports move the hero to the group's "out" teleport
    public void onHeroHit(Hero hero) {
        // type is read from tile but group from tobj. A pad that already fired, a hero already
        // teleporting or a group with no _out partner makes this do nothing.
        if(!dead && tile.getProperties().containsKey("type") && ((String) tile.getProperties().get("type")).equals("in") && !hero.isTeleporting && levelCreator.teleportGroups.get((String) tobj.getProperties().get("group") + "_out") != null) {

            AO_Teleports nextObject = (AO_Teleports) levelCreator.teleportGroups.get((String) tobj.getProperties().get("group") + "_out");

            hero.isTeleporting = true;
            // Target x starts at the partner body's left edge, backs off half a square, then adds
            // this pad's paddingLeft and 0.05, with pixels turned into world units by dividing by
            // 100.
            hero.teleportingPositionX = (nextObject.body.getPosition().x - nextObject.getWidth() / 2) - (Shiftboy.SQUARE_SIZE / 2f) / 100f + (paddingLeft / 100f) + 0.05f;
            hero.teleportingPositionY = nextObject.body.getPosition().y;

            dead = true;
            currentAction = Action.Dead;
        }
    }

    // Called when Hero leaves the teleport
    public void onHeroLeave(Hero hero) {
    }
}
