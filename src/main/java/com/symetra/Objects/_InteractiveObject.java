/*
 * Builds one static Box2D body for a map object, or a wall just outside the map when mapBoundary
 * is nonzero: 1 places the wall on the left, 2 on the right, and any other nonzero value on top.
 * Pixel values are divided by 100 to get world units, and each box is given as half extents around
 * a centered body position. Subclasses tag the fixture through setCategoryFilter, find the tile
 * cell under the body with getCeil, and react to the hero in onHeadHit.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

/**
 * Static body for a map object, or a map boundary when mapBoundary is not 0
 */

public  abstract class _InteractiveObject {
    protected World world;
    protected TiledMap map;
    protected TiledMapTile tile;
    public Body body;
    protected MapObject object;
    public Rectangle rectangle;
    protected Fixture createFixture;

    protected PlayScreen playScreen;

    public _InteractiveObject(PlayScreen playScreen, MapObject object, int mapBoundary) {
        this.playScreen = playScreen;
        this.world = playScreen.getWorld();
        this.map = playScreen.getMap();

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();

        // create Map Object Boundary
        bodyDef.type = BodyDef.BodyType.StaticBody;
        // Each wall is one tile thick. The side walls use the full map height as their half
        // height, so, centered half a tile below the origin, they reach about a map height above
        // and below it.
        if (mapBoundary != 0) {
            if (mapBoundary == 1) { // left
                bodyDef.position.set(- (playScreen.tilePixelWidth / 2 / 100f),
                        - (playScreen.tilePixelHeight / 2/ 100f));
                body = world.createBody(bodyDef);
                shape.setAsBox(playScreen.tilePixelWidth / 2 / 100f, playScreen.mapPixelHeight / 100f);

                // A mask of 0 collides with nothing; a later setCategoryFilter replaces the filter
                // and brings back the default mask.
                fixtureDef.filter.maskBits = 0;
                fixtureDef.shape = shape;
                fixtureDef.friction = 0f;

                rectangle = new Rectangle
                        (- (playScreen.tilePixelWidth / 2 / 100f), - (playScreen.tilePixelHeight / 2/ 100f), playScreen.tilePixelWidth, playScreen.mapPixelHeight);
            }else if (mapBoundary == 2) { // right
                bodyDef.position.set((playScreen.mapPixelWidth  / 100f) + (playScreen.tilePixelWidth / 2 / 100f),
                        - (playScreen.tilePixelHeight / 2/ 100f));
                body = world.createBody(bodyDef);
                shape.setAsBox(playScreen.tilePixelWidth / 2 / 100f, playScreen.mapPixelHeight / 100f);

                fixtureDef.filter.maskBits = 0;
                fixtureDef.shape = shape;
                fixtureDef.friction = 0f;

                rectangle = new Rectangle
                        ((playScreen.mapPixelWidth  / 100f) + (playScreen.tilePixelWidth / 2 / 100f), - (playScreen.tilePixelHeight / 2/ 100f), playScreen.tilePixelWidth, playScreen.mapPixelHeight);
            }else { //top
                bodyDef.position.set( - (playScreen.tilePixelWidth / 2 / 100f),
                        (playScreen.mapPixelHeight  / 100f) + (playScreen.tilePixelWidth / 2 / 100f));
                body = world.createBody(bodyDef);
                shape.setAsBox(playScreen.mapPixelWidth / 100f, playScreen.tilePixelHeight / 2 / 100f);

                fixtureDef.filter.maskBits = 0;
                fixtureDef.shape = shape;
                fixtureDef.friction = 0f;

                rectangle = new Rectangle
                        (- (playScreen.tilePixelWidth / 2 / 100f), (playScreen.mapPixelHeight  / 100f)
                                + (playScreen.tilePixelWidth / 2 / 100f), playScreen.mapPixelWidth, playScreen.tilePixelHeight);
            }

        }else{
            // Boundary walls leave object null; only this branch stores it.
            this.object = object;

            // The map object must be a RectangleMapObject here, or the cast throws
            // ClassCastException.
            rectangle = ((RectangleMapObject)object).getRectangle();

            // The body center is the rectangle center in world units. For example, a rectangle at
            // x 32, y 64 with width 64 and height 32 pixels gives center (0.64, 0.80) and half
            // extents (0.32, 0.16).
            bodyDef.position.set((rectangle.getX()+ rectangle.getWidth() / 2) / 100f,
                    (rectangle.getY()+ rectangle.getHeight() / 2) / 100f);
            body = world.createBody(bodyDef);
            shape.setAsBox((rectangle.getWidth() / 2) / 100f, (rectangle.getHeight() / 2) / 100f);

            fixtureDef.filter.maskBits = 20480;

            fixtureDef.shape = shape;
            fixtureDef.restitution = 0f;
            fixtureDef.friction = 0f;
        }


        createFixture = body.createFixture(fixtureDef);
        // Box2D copies the shape into the fixture, so the shape's native memory can be released
        // straight away.
        shape.dispose();
    }
    /**
     * Sets only the category bits on a fresh Filter, so the masks set in the constructor are
     * replaced by the defaults.
     */
    public void setCategoryFilter(short filterBit) {
        Filter filter = new Filter();
        filter.categoryBits = filterBit;

        createFixture.setFilterData(filter);
    }

    public TiledMapTileLayer.Cell getCeil() {

        // Layer index 1 must be a tile layer. The cell is the body center converted back to pixels
        // and truncated to whole squares: x 0.64 with a square size of 32 gives column 2. getCell
        // returns null outside the layer.
        TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get(1);
        return  layer.getCell((int)(body.getPosition().x*100f/Shiftboy.SQUARE_SIZE),
            (int)(body.getPosition().y*100f/Shiftboy.SQUARE_SIZE));
    }

    public abstract void onHeadHit(Hero hero);
}
