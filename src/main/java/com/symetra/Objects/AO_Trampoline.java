/*
 * One-shot trampoline: the first hero contact ends any slide and clears the slide and fast-attack
 * inputs. It blocks fast attack for a short time, allows a dash and makes the hero auto-jump.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_Trampoline extends _ActiveObject {

    /**
     * Base block length in milliseconds, scaled by motionSpeed: 1 gives 150 ms after the hit, 0.5
     * gives 75 ms.
     */
    public long blockPressedTime = 150;

    private boolean used = false;

    public AO_Trampoline(PlayScreen playScreen, LevelCreator levelCreator, MapObject tobj) {
        super(playScreen, levelCreator, tobj, false, 0);

        setCategoryFilter(Shiftboy.POSITION_BIT);
    }

    // Called when Hero hits
    public void onHeroHit(Hero hero) {

        if(!used) {
            used = true;

            if (playScreen.rdyToSlide) {
                playScreen.skipSlide = true;
            }

            hero.heroCanDash = true;

            hero.playScreen.blockFastAttackPressedTime = playScreen.game.currentTimeMillis() + ((long) (blockPressedTime * hero.playScreen.motionSpeed));
            hero.playScreen.blockFastAttackPressed = true;

            if (hero.heroIsSliding) {
                hero.isSlidingTime = hero.minSlidingTime;
                hero.endSlide();
            }

            // Clearing both controller flags means a press held through the contact no longer
            // counts as pressed afterwards.
            playScreen.controller.setSlidePressed(false);
            playScreen.controller.setFastAttackPressed(false);

            currentAction = Action.Action;

            hero.autoJump();
        }
    }
}
