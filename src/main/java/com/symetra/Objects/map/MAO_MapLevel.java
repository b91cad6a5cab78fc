package com.symetra.Objects.map;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.WorldMapScreen;

public class MAO_MapLevel extends _MapActiveObject {

    public MAO_MapLevel(WorldMapScreen worldMapScreen, MapObject object) {
        super(worldMapScreen, object);
    }

    /**
     * Runs inside the superclass constructor, so it can only use fields the base has already
     * assigned, such as worldMapScreen. Stage 1 needs the "level" to be known to the user data.
     * Stage 2 also needs a nonzero successfulObjectiveTry. A missing key or a negative level gives
     * false.
     */
    public boolean checkRelatedWith(MapObject object, int anotherValue) {
        if (object.getProperties().containsKey("level")) {
            // The property must hold an Integer; any other type throws ClassCastException.
            Integer l = (Integer) object.getProperties().get("level");
            if (l > -1 && worldMapScreen.game.db.checkUserLevel(l)) {
                if (anotherValue == 1) {
                    return true;
                } else if (anotherValue == 2) {
                    if (worldMapScreen.game.db.getUserLevel(l).successfulObjectiveTry != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
