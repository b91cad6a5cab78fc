/*
 * Boss that keeps AO_Boss behaviour and type 0, except that init also starts it on its Show
 * animation, which then falls back to Idle.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.symetra.Screens.PlayScreen;
import com.symetra.Tools.LevelCreator;

public class AO_BossMines extends AO_Boss {

    public AO_BossMines(PlayScreen playScreen, LevelCreator levelCreator, MapObject mapObject) {
        super(playScreen, levelCreator, mapObject);
    }

    public void init(float actionTimer, float offsetY, float shieldActionTimer) {
        super.init(actionTimer, offsetY, shieldActionTimer);
        currentAction = Action.Show;
        nextAction = Action.Idle;
    }
}
