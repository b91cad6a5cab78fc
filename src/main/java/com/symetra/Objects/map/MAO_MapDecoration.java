/*
 * A map object that never swaps to a related tile: checkRelatedWith always returns false, so the
 * map's own tile is kept.
 */
package com.symetra.Objects.map;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.WorldMapScreen;

public class MAO_MapDecoration extends _MapActiveObject {

    public MAO_MapDecoration(WorldMapScreen worldMapScreen, MapObject object) {
        super(worldMapScreen, object);
    }

    public boolean checkRelatedWith(MapObject object, int stage) {
        return false;
    }
}
