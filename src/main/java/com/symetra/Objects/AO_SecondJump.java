/*
 * Air-jump zone: entering unlocks extra jumps and registers the zone on the play screen, and
 * leaving resets to one jump.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_SecondJump extends _ActiveObject {

    public AO_SecondJump(PlayScreen playScreen, LevelCreator levelCreator, MapObject object) {
        super(playScreen, levelCreator, object, true, 0);
        setCategoryFilter(Shiftboy.POSITION_BIT);
    }

    public void onHeroHit(Hero hero) {
        playScreen.jumpBlocked = false;
        // Adds jumpPhase + 1 before jumpPhase becomes 2, so maxJumps 1 with jumpPhase 0 becomes 2.
        playScreen.maxJumps += playScreen.jumpPhase + 1;
        playScreen.jumpPhase = 2;

        hero.playScreen.onAirJumper = this;
    }

    public void onHeroLeave(Hero hero) {
        // Resets to 1, not to the value held before entry.
        playScreen.maxJumps = 1;
        hero.playScreen.onAirJumper = null;
    }

}
