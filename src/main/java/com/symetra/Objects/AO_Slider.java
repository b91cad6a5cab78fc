/*
 * Turns a ground-category map object into a slider that gives the hero boost type 2 if fast attack
 * is held when the hero touches it. onHeroHit stores the hero and registers this slider on the
 * play screen. onHeroLeave undoes a type-2 boost and clears that registration, so the two calls
 * come in pairs.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_Slider extends _ActiveObject {

    public Hero hero;

    public int subType = 0;

    public PlayScreen playScreen;

    public AO_Slider(PlayScreen playScreen, LevelCreator levelCreator, MapObject tobj, int subType) {
        super(playScreen, levelCreator, tobj, false, 0);

        this.playScreen = playScreen;
        setCategoryFilter(Shiftboy.GROUND_BIT);

        this.subType = subType;
    }

    // Called when Hero touches the slider
    public void onHeroHit(Hero hero) {
        this.hero = hero;

        // Tells the play screen which slider the hero stands on; onHeroLeave sets it back to null.
        playScreen.onSlider = this;

        if(playScreen.controller.isFastAttackPressed()) {
            heroBoost();
        }
    }

    public void heroBoost()
    {
        currentAction = Action.Action;
        hero.boost(2);
    }

    public void onHeroLeave(Hero hero) {
        this.hero = hero;

        // Only a type-2 boost, the kind heroBoost starts, is undone here; other boost types
        // survive leaving the slider.
        if(hero.isBoosted && hero.boostType == 2)
        {
            heroUnboost();
        }

        playScreen.onSlider = null;
    }

    public void heroUnboost()
    {
        currentAction = Action.Idle;

        hero.setToUnboost();
    }
}
