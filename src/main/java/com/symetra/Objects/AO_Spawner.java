/*
 * Builds a position-sensing spawner from a map object and pairs it with a tall Position trigger
 * placed left of and below the spawner, which is linked back to this object.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_Spawner extends _ActiveObject {

    public Position position;

    public AO_Spawner(PlayScreen playScreen, LevelCreator levelCreator, MapObject tobj) {
        super(playScreen, levelCreator, tobj, false, 0);

        setCategoryFilter(Shiftboy.POSITION_BIT);

        // The trigger is one square wide and 30 squares tall, its corner shifted 21 squares left
        // and 10 squares down from this object's x and y.
        position = new Position(playScreen, levelCreator, new RectangleMapObject(x - (Shiftboy.SQUARE_SIZE * 21f), y - (Shiftboy.SQUARE_SIZE * 10f), Shiftboy.SQUARE_SIZE, Shiftboy.SQUARE_SIZE * 30f), 1);
        position.setLevelCreatorPositionObjects((Integer) tobj.getProperties().get("id"));
        // An optional show-object-id string property goes through the same setter after the map
        // id; a non-numeric value makes Integer.parseInt throw NumberFormatException.
        if(tobj.getProperties().containsKey("show-object-id")) { position.setLevelCreatorPositionObjects(Integer.parseInt((String) tobj.getProperties().get("show-object-id"))); }
        position.setPositionObject(this);
    }
}
