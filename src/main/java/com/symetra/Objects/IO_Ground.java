/*
 * A ground tile from the map that stores its type and puts itself in the ground collision
 * category, with its fixture pointing back to itself. A hit from the hero's head has no effect on
 * it.
 */
package com.symetra.Objects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class IO_Ground extends _InteractiveObject {

    public int type = 0;
    private AssetManager assetManager;

    public IO_Ground(PlayScreen screen, MapObject object, int type) {
        super(screen, object, type);

        this.type = type;

        assetManager = screen.getAssetManager();

        createFixture.setUserData(this);
        // The category is set after the user data, so contacts with this fixture resolve to this
        // IO_Ground as ground.
        setCategoryFilter(Shiftboy.GROUND_BIT);
    }

    @Override
    public void onHeadHit(Hero hero) {
    }

}
