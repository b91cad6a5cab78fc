/*
 * One-use map trigger that gives the hero an extra jump on first contact, then briefly blocks fast
 * attack and allows a dash.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_AutoSecondJump extends _ActiveObject {

    /**
     * Milliseconds, scaled by motionSpeed when applied.
     */
    public long blockPressedTime = 200;
    private boolean used = false;

    public AO_AutoSecondJump(PlayScreen playScreen, LevelCreator levelCreator, MapObject mapObject) {
        super(playScreen, levelCreator, mapObject, true, 0);
        setCategoryFilter((short) 8);
    }

    public void onHeroHit(Hero hero) {
        if(!used) {
            used = true;
            // Vertical speed is zeroed first, so the jump height does not depend on how fast the
            // hero was falling.
            hero.body.setLinearVelocity(hero.body.getLinearVelocity().x, 0);
            hero.body.applyLinearImpulse(0f, (hero.doubleJump/16f)* Shiftboy.SQUARE_SIZE, hero.body.getPosition().x, hero.body.getPosition().y, true);
            currentAction = Action.Action;
            // Example: a motionSpeed of 0.5 blocks fast attack for 100 ms from now.
            hero.playScreen.blockFastAttackPressedTime = playScreen.game.currentTimeMillis() + (long)(blockPressedTime * hero.playScreen.motionSpeed);
            hero.playScreen.blockFastAttackPressed = true;
            hero.playScreen.controller.setFastAttackPressed(false);
            hero.heroCanDash = true;
        }
    }
}
