/*
 * Places a pin marker on the world map above whichever object is selected. The base constructor
 * builds the pin's body through createAnimatedEffect before this constructor assigns the looping
 * pin animation. selectedObject moves that body over the chosen object and restarts the loop.
 */
package com.symetra.Objects.map;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.symetra.Screens.WorldMapScreen;
import com.symetra.Shiftboy;

public class MAE_pin extends _MapAnimatedEffects {

    public MAE_pin(WorldMapScreen worldMapScreen) {
        super(worldMapScreen);
        // Assigned after super() returns, because the base constructor has already run
        // createAnimatedEffect by this point.
        IdleAnimation = worldMapScreen.game.animationsManager.animations.getTiledAnimation(worldMapScreen.game.animationsManager.animations.getAnimationId("pin-idle"));
        currentAction = Action.Idle;
    }


    @Override
    protected void createAnimatedEffect() {
        BodyDef bdef = new BodyDef();
        bdef.position.set(0, 0);
        bdef.type = BodyDef.BodyType.KinematicBody;

        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();

        // Half extents of 0.64 give a 1.28 by 1.28 square. As a sensor in the no-collision
        // category, it only marks a position.
        shape.setAsBox(64f/100f, 64f/100f);

                body = worldMapScreen.world.createBody(bdef);

        fdef.filter.categoryBits = Shiftboy.NO_COLLISION;

                fdef.shape = shape;
        fdef.restitution = 1f;
        fdef.friction = 0f;
        fdef.isSensor = true;
        body.createFixture(fdef).setUserData(this);

        body.setGravityScale(0f);
        shape.dispose();

        body.setTransform(0, 0, 0);
    }

    public void selectedObject(_MapActiveObject selectedObject) {
        actionTimer = 0;
        currentAction = Action.Idle;
        // Centred on the object horizontally and raised by half its height plus its pin offset,
        // all scaled by 1/100. For example, an object at y 5 with realH 128 and pinPositionY 20
        // puts the pin at 5 + 0.64 + 0.2 = 5.84.
        body.setTransform(selectedObject.body.getPosition().x, selectedObject.body.getPosition().y + selectedObject.realH / 100f / 2f + selectedObject.pinPositionY / 100f, 0);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
    }

    @Override
    public void draw(Batch batch) {
        super.draw(batch);
    }

}
