/*
 * Sensor that registers itself on the play screen as the hero's current jumper while the two
 * overlap.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_Jumper extends _ActiveObject {
    public boolean used = false;

    public AO_Jumper(PlayScreen playScreen, LevelCreator levelCreator, MapObject object) {
        super(playScreen, levelCreator, object, true, 0);
        setCategoryFilter(Shiftboy.POSITION_BIT);
    }


    public void onHeroHit(Hero hero) {
        // A used jumper is ignored, but leaving clears the reference either way.
        if (!used) playScreen.onJumper = this;
    }

    public void onHeroLeave(Hero hero) {
        playScreen.onJumper = null;
    }

}
