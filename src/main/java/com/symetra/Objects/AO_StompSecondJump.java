/*
 * An auto second jump that only triggers while the hero cannot attack; when heroCanAttack is true,
 * touching it does nothing.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Tools.LevelCreator;

public class AO_StompSecondJump extends AO_AutoSecondJump {

    public AO_StompSecondJump(PlayScreen playScreen, LevelCreator levelCreator, MapObject tobj) {
        super(playScreen, levelCreator, tobj);

    }

    @Override
    public void onHeroHit(Hero hero) {

        if(!hero.heroCanAttack) { super.onHeroHit(hero); }
    }
}
