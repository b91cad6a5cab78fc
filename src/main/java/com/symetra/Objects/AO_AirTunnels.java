/*
 * Map area that marks the hero as inside an air tunnel while touching it, using the POSITION_BIT
 * category, and clears that mark when the hero leaves.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_AirTunnels extends _ActiveObject {


    public AO_AirTunnels(PlayScreen playScreen, LevelCreator levelCreator, MapObject mapObject) {
        super(playScreen, levelCreator, mapObject, true, 0);
        setCategoryFilter(Shiftboy.POSITION_BIT);
    }

    public void onHeroHit(Hero hero) {
        hero.playScreen.inAirTunnel = true;
    }

    public void onHeroLeave(Hero hero) {
        // If auto-dash was held on exit, sets setAutoDashPressed and puts playScreen.speed back to
        // speed1 before clearing inAirTunnel.
        if(hero.playScreen.autoDashPressed) {
            hero.playScreen.setAutoDashPressed = true;
            playScreen.speed = playScreen.speed1;
        }
        hero.playScreen.inAirTunnel = false;
    }


}
