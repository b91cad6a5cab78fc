/*
 * Base for map-placed objects that hurt characters. It keeps the play screen, that screen's world
 * and tiled map, and the source map object for subclasses, which create the fixture and implement
 * update; the public flags pushBack, active and setActive all default to true.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.symetra.Screens.PlayScreen;

/**
 * Parent to any object that need to damage characters
 */

public abstract class _DamagingObject extends _Body {

    protected MapObject object;
    protected Rectangle rectangle;
    protected Fixture createFixture;
    public boolean pushBack = true;
    public boolean active = true;
    public boolean setActive = true;

    protected PlayScreen playScreen;
    protected World world;
    protected TiledMap map;

    public _DamagingObject(PlayScreen playScreen, MapObject object) {
        this.playScreen = playScreen;
        this.world = playScreen.getWorld();
        this.map = playScreen.getMap();
        this.object = object;
    }

    /**
     * Replaces the whole filter, so mask and group revert to the Filter defaults; createFixture
     * must already be assigned by the subclass.
     */
    public void setCategoryFilter(short filterBit) {
        Filter filter = new Filter();
        filter.categoryBits = filterBit;

        createFixture.setFilterData(filter);
    }
    public boolean isPushBack() {
        return  pushBack;
    }
    public abstract void update(float dt);
}
