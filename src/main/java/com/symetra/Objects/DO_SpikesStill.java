/*
 * Creates a fixed sensor body that marks a spike area from a rectangle map object. A boolean
 * "position ..." property selects where inside the rectangle the sensor sits and how big it is.
 * The fixture is tagged with this object and the damage category, and "push back" is copied to the
 * inherited pushBack flag. draw and update do nothing, as the body never moves and nothing is
 * drawn by this class.
 */
package com.symetra.Objects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class DO_SpikesStill extends _DamagingObject {

    private Texture spikesTexture;
    private TextureRegion spikesTextureRegion;
    private AssetManager assetManager;

    public DO_SpikesStill(PlayScreen screen, MapObject object) {

        super(screen, object);

        rectangle = ((RectangleMapObject) object).getRectangle();

        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();


        bdef.type = BodyDef.BodyType.StaticBody;

        // The properties are tested in this order and the first true one wins. Corner cases use a
        // box half the rectangle's size in each direction, centered a third or two thirds across.
        // E.g. a 64 x 64 rectangle at the origin with "position top left" gives a center of (42.7,
        // 21.3) px, which is (0.427, 0.213) in world units, and a 32 x 32 px box.
        if ((object.getProperties().containsKey("position top left")) && ((Boolean) object.getProperties().get("position top left"))) {
            bdef.position.set((rectangle.getX() + rectangle.getWidth() / 1.5f) / 100f, (rectangle.getY() + rectangle.getHeight() / 3) / 100f);
            shape.setAsBox((rectangle.getWidth() / 4) / 100f, (rectangle.getHeight() / 4) / 100f);
        } else if ((object.getProperties().containsKey("position top right")) && ((Boolean) object.getProperties().get("position top right"))) {
            bdef.position.set((rectangle.getX() + rectangle.getWidth() / 3) / 100f, (rectangle.getY() + rectangle.getHeight() / 3) / 100f);
            shape.setAsBox((rectangle.getWidth() / 4) / 100f, (rectangle.getHeight() / 4) / 100f);
        } else if ((object.getProperties().containsKey("position down left")) && ((Boolean) object.getProperties().get("position down left"))) {
            bdef.position.set((rectangle.getX() + rectangle.getWidth() / 1.5f) / 100f, (rectangle.getY() + rectangle.getHeight() / 1.5f) / 100f);
            shape.setAsBox((rectangle.getWidth() / 4) / 100f, (rectangle.getHeight() / 4) / 100f);
        } else if ((object.getProperties().containsKey("position down right")) && ((Boolean) object.getProperties().get("position down right"))) {
            bdef.position.set((rectangle.getX() + rectangle.getWidth() / 3) / 100f, (rectangle.getY() + rectangle.getHeight() / 1.5f) / 100f);
            shape.setAsBox((rectangle.getWidth() / 4) / 100f, (rectangle.getHeight() / 4) / 100f);
        } else if ((object.getProperties().containsKey("position left")) && ((Boolean) object.getProperties().get("position left"))) {
            bdef.position.set((rectangle.getX() + rectangle.getWidth() / 1.5f) / 100f, (rectangle.getY() + rectangle.getHeight() / 2) / 100f);
            shape.setAsBox((rectangle.getWidth() / 4) / 100f, (rectangle.getHeight() / 2) / 100f);
        } else if ((object.getProperties().containsKey("position right")) && ((Boolean) object.getProperties().get("position right"))) {
            bdef.position.set((rectangle.getX() + rectangle.getWidth() / 3) / 100f, (rectangle.getY() + rectangle.getHeight() / 2) / 100f);
            shape.setAsBox((rectangle.getWidth() / 4) / 100f, (rectangle.getHeight() / 2) / 100f);
        } else if ((object.getProperties().containsKey("position down")) && ((Boolean) object.getProperties().get("position down"))) {
            bdef.position.set((rectangle.getX() + rectangle.getWidth() / 2) / 100f, (rectangle.getY() + rectangle.getHeight() / 1.5f) / 100f);
            shape.setAsBox((rectangle.getWidth() / 2) / 100f, (rectangle.getHeight() / 4) / 100f);
        } else if ((object.getProperties().containsKey("position top")) && ((Boolean) object.getProperties().get("position top"))) {
            bdef.position.set((rectangle.getX() + rectangle.getWidth() / 2) / 100f, (rectangle.getY() + rectangle.getHeight() / 3) / 100f);
            shape.setAsBox((rectangle.getWidth() / 2) / 100f, (rectangle.getHeight() / 4) / 100f);
        }


        fdef.shape = shape;
        fdef.restitution = 0;
        fdef.friction = 0;
        // A sensor reports contacts without any collision response, so bodies pass through the
        // spike area.
        fdef.isSensor = true;


        body = world.createBody(bdef);
        createFixture = body.createFixture(fdef);

        shape.dispose();

        assetManager = screen.getAssetManager();

        // pushBack is set only when the key exists; otherwise it keeps its inherited value.
        if ((object.getProperties().containsKey("push back")))
            pushBack = (Boolean) object.getProperties().get("push back");

        createFixture.setUserData(this);
        setCategoryFilter(Shiftboy.DAMAGE_BIT);


    }


    /**
     * Draws nothing, not even the inherited sprite, since super.draw is not called.
     */
    @Override
    public void draw(Batch batch) {
    }

    /**
     * There is nothing to update: the body is static and there is no sprite to move.
     */
    @Override
    public void update(float dt) {

    }
}
