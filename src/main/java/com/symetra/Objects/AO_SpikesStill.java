/*
 * Creates a still spike hazard whose fixtures carry the damage collision category; the class adds
 * no behaviour of its own beyond that filter.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_SpikesStill extends _ActiveObject {

    public AO_SpikesStill(PlayScreen playScreen, LevelCreator levelCreator, MapObject tobj) {
        super(playScreen, levelCreator, tobj, false, 0);

        setCategoryFilter(Shiftboy.DAMAGE_BIT);
    }
}
