/*
 * Solid ground piece that sets the ground collision category and keeps the caller's subType in a
 * public field.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_UnbreakableGround extends _ActiveObject {

    public int subType = 0;

    public AO_UnbreakableGround(PlayScreen playScreen, LevelCreator levelCreator, MapObject tobj, int subType) {
        super(playScreen, levelCreator, tobj, false, 0);

        setCategoryFilter(Shiftboy.GROUND_BIT);

        this.subType = subType;
    }
}
