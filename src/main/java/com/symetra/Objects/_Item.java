/*
 * Base for pickups built as an _ActiveObject from a map object. Subclasses decide in canUseItem
 * whether the hero may use the item and apply its effect in useItem.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Tools.LevelCreator;

/**
 * Item parent
 */

public abstract  class  _Item extends _ActiveObject {

    private  int setToDestroy = 0;
    private boolean destroyed = false;

    public _Item(PlayScreen playScreen, LevelCreator levelCreator, MapObject object) {
        super(playScreen, levelCreator, object, false , 0);
    }

    public void update(float dt){
        super.update(dt);
    }
    /**
     * Only records the request, after which isSetToDestroy reports true.
     */
    public void destroy(){
        setToDestroy = 1;
    }
    public boolean isDestroyed(){
        return  destroyed;
    }
    public boolean isSetToDestroy(){
        return  setToDestroy > 0;
    }

    public abstract  boolean canUseItem(Hero hero);

    public abstract void useItem(Hero hero);
}
