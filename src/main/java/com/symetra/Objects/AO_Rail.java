/*
 * Rail that collides as ground and holds a subtype chosen by its creator.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_Rail extends _ActiveObject {
    /**
     * Hides the inherited subType, so code reading through the base type sees the base value.
     */
    public int subType = 0;

    public AO_Rail(PlayScreen playScreen, LevelCreator levelCreator, MapObject object, int subType) {
        super(playScreen, levelCreator, object, false, 0);
        setCategoryFilter(Shiftboy.GROUND_BIT);
        this.subType = subType;
    }
}
