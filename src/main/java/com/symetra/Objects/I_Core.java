/*
 * A collectible that counts toward the level goal and speeds up play. Using it adds 0.15 to the
 * play screen's motion speed and lowers the goal count by one. If it is the last one needed, it
 * switches its action sound to the death sound. The hero can always use it.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class I_Core extends _Item {
    /**
     * Added to the play screen's motionSpeed on each pickup, e.g. three cores take 1.0 to 1.45.
     */
    private float addRushMotion = 0.15f;

    public I_Core(PlayScreen screen, LevelCreator levelCreator, MapObject object) {
        super(screen, levelCreator, object);
        setCategoryFilter(Shiftboy.ITEM_BIT);
    }

    @Override
    public void useItem(Hero hero) {
        // The destroy-pending check stops a second touch before removal from counting the core
        // twice.
        if (!isSetToDestroy()) {
            // True only when this pickup brings the goal count to zero, e.g. a count of 1.
            if (hero.playScreen.infoBar.goalCount - 1f == 0) {
                actionSound = deadSound;
                actionSoundVolume = deadSoundVolume;
            }

            hero.playScreen.motionSpeed = hero.playScreen.motionSpeed + addRushMotion;
            currentAction = Action.Action;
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
