/*
 * A map object tied to a game level. Its tile is swapped once when the user has that level, and
 * again when the user also has a successful objective try.
 */
package com.symetra.Objects.map;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.WorldMapScreen;

public class MAO_MapLevel extends _MapActiveObject {

    public MAO_MapLevel(WorldMapScreen worldMapScreen, MapObject object) {
        super(worldMapScreen, object);
    }

    public boolean checkRelatedWith(MapObject object, int stage) {
        if (object.getProperties().containsKey("level")) {
            // The level property must hold an Integer or the cast throws. Values below 0, and
            // stages other than 1 or 2, give false.
            Integer level = (Integer) object.getProperties().get("level");
            if (level > -1 && worldMapScreen.game.db.checkUserLevel(level)) {
                if (stage == 1) {
                    return true;
                } else if (stage == 2) {
                    if (worldMapScreen.game.db.getUserLevel(level).successfulObjectiveTry != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
