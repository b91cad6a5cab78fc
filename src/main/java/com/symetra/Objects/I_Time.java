/*
 * A goal collectible that lowers the level's goal count by one and, while a boost is running,
 * extends that boost. It swaps to the death sound when it is the last goal item, and the hero can
 * always use it. Its addRushMotion field is set but is never read in this class.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class I_Time extends _Item {
    private float addRushMotion = 0.15f;

    public I_Time(PlayScreen screen, LevelCreator levelCreator, MapObject object) {
        super(screen, levelCreator, object);
        setCategoryFilter(Shiftboy.ITEM_BIT);
    }

    @Override
    public void useItem(Hero hero) {

        if (!isSetToDestroy()) {
            // True only when this pickup brings the goal count to zero, so the final item plays
            // the death sound.
            if (hero.playScreen.infoBar.goalCount - 1f == 0) {
                actionSound = deadSound;
                actionSoundVolume = deadSoundVolume;
            }

            // Time is added only to a boost that is running; with unboostTime 2 and boosterTime 5,
            // it becomes 7. With no boost running, unboostTime is left as it is.
            if (hero.unboostTime > 0) {
                hero.unboostTime = hero.unboostTime + hero.boosterTime;
            }
            currentAction = Action.Action;
            // The goal is lowered only after the sound choice, which depends on the count before
            // this pickup.
            hero.playScreen.infoBar.changeGoal(hero.playScreen.infoBar.goalCount - 1f);
            destroy();
        }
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

    @Override
    public boolean canUseItem(Hero hero) {
        return true;
    }
}
