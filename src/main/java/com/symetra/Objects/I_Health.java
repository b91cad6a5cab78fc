/*
 * A health pickup that the hero can use only when needHeal reports that healing is needed. Using
 * it calls heal with the hero's hp, switches the item to its action state and destroys it; repeat
 * touches before removal do nothing.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class I_Health extends _Item {

    public I_Health(PlayScreen screen, LevelCreator levelCreator, MapObject object) {
        super(screen, levelCreator, object);
        setCategoryFilter(Shiftboy.ITEM_BIT);
    }

    @Override
    public void useItem(Hero hero) {

        if (!isSetToDestroy()) {
            // The hero's own hp value is passed as the heal amount.
            hero.heal(hero.hp);
            currentAction = Action.Action;
            destroy();
        }
    }

    @Override
    public boolean canUseItem(Hero hero) {
        // An item that cannot be used stays in the level, so a hero with no need to heal leaves it
        // behind.
        if (hero.needHeal()) {
            return true;
        }
        return false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
    }

    @Override
    public void draw(Batch batch) {
        if (!isDestroyed()) {
            super.draw(batch);
        }
    }
}
