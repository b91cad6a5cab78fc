/*
 * Position trigger that halts the hero on contact: it zeroes the screen's speed, sets heroStop and
 * clears the hero body's velocity.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_Stop extends _ActiveObject {

    public AO_Stop(PlayScreen playScreen, LevelCreator levelCreator, MapObject tobj) {
        super(playScreen, levelCreator, tobj, false, 0);

        setCategoryFilter(Shiftboy.POSITION_BIT);
    }

    // Called when Hero hits the stop object
    public void onHeroHit(Hero hero) {

        // The dead flag limits this to one trigger, and a screen whose speed is already 0 skips it
        // too.
        if(hero.playScreen.speed != 0 && !dead) {
            dead = true;
            hero.playScreen.speed = 0;
            hero.playScreen.heroStop = true;

            hero.body.setLinearVelocity(0, 0);
        }
    }
}
