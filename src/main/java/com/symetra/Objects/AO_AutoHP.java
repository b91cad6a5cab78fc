/*
 * One-use healing spot placed from the map: on the first hero contact it heals the hero and
 * switches to its Dead state.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_AutoHP extends _ActiveObject {

    public AO_AutoHP(PlayScreen playScreen, LevelCreator levelCreator, MapObject mapObject) {
        super(playScreen, levelCreator, mapObject, false, 0);
        setCategoryFilter(Shiftboy.POSITION_BIT);
    }

    public void onHeroHit(Hero hero) {
        // heal is a fraction of hero.hp: a heal of 0.5 with an hp of 10 heals 5. Zeroing it makes
        // later contacts do nothing.
        if(heal > 0){
            hero.heal(heal * hero.hp);
            currentAction = Action.Dead;
            heal = 0;
        }
    }
}
