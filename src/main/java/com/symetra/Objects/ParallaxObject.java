/*
 * Builds a drawable sprite for one tile object of a Tiled map and places it with a parallax shift,
 * so it can sit on a layer whose camera moves at a different rate from the main one. The
 * constructor reads size, position and optional margins from the object's properties. It then
 * picks either the tile's image or its idle animation, sets filtering and rotation, and may start
 * a particle effect at the sprite's position. update advances an animated tile by the given time
 * step, and draw simply draws the sprite.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.math.Vector2;
import com.symetra.Screens.PlayScreen;
import com.symetra.Tools.LevelCreator;
import com.symetra.Tools.ParticleEffects;

public class ParallaxObject extends Sprite {
    private TiledMap map;
    public int tobjId;
    public int x;
    public int y;

    /**
     * Name read from the tile property "animation-idle" and resolved through the level creator.
     */
    private String AnimationName;
    public Animation<TextureRegion> IdleAnimation;
    /**
     * Seconds accumulated by update, used as the key-frame time of the looping idle animation.
     */
    private float actionTimer;
    /**
     * True only when an idle animation was loaded; update changes the region only then.
     */
    private boolean animated = false;
    public Vector2 velocity;
    public TiledMapTile tile;
    public int w;
    public int h;
    /**
     * Reference point for the parallax shift: x or y minus the optional left_margin or
     * bottom_margin property, so without a margin property it is the object's own coordinate.
     */
    private int xMargin;
    private int yMargin;

    public ParallaxObject(PlayScreen playScreen, LevelCreator creator, MapObject mapObject, float cameraMultyplier, float cameraMultyplierY, boolean front) {
        map = playScreen.getMap();
        TiledMapTileMapObject mapObj = ((TiledMapTileMapObject) mapObject);
        // Tiled stores these as floats in map units; they are truncated to ints here and scaled by
        // 1/100 when the sprite is placed.
        w = mapObj.getProperties().get("width", Float.class).intValue();
        h = mapObj.getProperties().get("height", Float.class).intValue();
        x = mapObj.getProperties().get("x", Float.class).intValue();
        y = mapObj.getProperties().get("y", Float.class).intValue();

        xMargin = x;
        yMargin = y;
        if(mapObj.getProperties().containsKey("left_margin")) {
            xMargin = x - mapObj.getProperties().get("left_margin", Float.class).intValue();
        }
        if(mapObj.getProperties().containsKey("bottom_margin")) {
            yMargin = y - mapObj.getProperties().get("bottom_margin", Float.class).intValue();
        }

        // The tile is looked up by id in the map's tile sets so its custom properties (animated,
        // particle effect, light) can be read.
        tobjId = mapObj.getTile().getId();
        tile = map.getTileSets().getTile(tobjId);
        // The filter belongs to the whole texture, so this choice also applies to other regions of
        // the same texture; linear sampling smooths rotated sprites, while nearest keeps unrotated
        // texels crisp.
        if(mapObj.getProperties().containsKey("rotation") && mapObj.getProperties().get("rotation", Float.class) != 0) {
            tile.getTextureRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }else {
            tile.getTextureRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }

        if(tile.getProperties().containsKey("animated") && tile.getProperties().get("animated", Boolean.class)) {
            if(tile.getProperties().containsKey("animation-idle")) {
                AnimationName = tile.getProperties().get("animation-idle", String.class);
                if(creator.getAnimationId(AnimationName) != "") {
                    IdleAnimation = creator.getTiledAnimation(creator.getAnimationId(AnimationName));
                }
            }
            // The flag is set only when the idle animation was found; otherwise the tile's own
            // image is shown.
            animated = IdleAnimation != null;
    }
        // A static sprite gets the tile's region once here; an animated one gets its region from
        // update.
        if(!animated)  {
            this.setRegion(tile.getTextureRegion());
        }

        float parallaxX = 0;
        float parallaxY = 0;

        // shift the object so that it lines up with the scrolled camera at its margin
        if(cameraMultyplier != 1f) {
            // Worked example: multiplier 0.5, xMargin 1000 and w 200 give (1000 + 1) * 50 *
            // 0.01039959 ≈ 520.5, so with x 1000 the sprite sits at (1000 - 520.5) / 100 ≈ 4.80. A
            // multiplier of exactly 1 leaves no shift.
            parallaxX = (xMargin + w / 2f / 100f) * ((1f - cameraMultyplier) * 100f) * 0.01039959f;
        }
        if(cameraMultyplierY != 1f) {
            parallaxY = (yMargin + h / 2f / 100f) * ((1f - cameraMultyplierY) * 100f) * 0.01039959f;
        }
        float xPos = (x - parallaxX) / 100;
        float yPos = (y - parallaxY) / 100;
        // setBounds fixes the size at w/100 by h/100; the position it sets is replaced by
        // setPosition below, after the rotation.
        this.setBounds(x, y, (float) w/100, (float)h/100);

        if(mapObj.getProperties().containsKey("rotation") && (mapObj.getProperties().get("rotation", Float.class) != 0)) {
            // The property's sign is inverted before it is applied to the sprite.
            this.setRotation(-mapObj.getProperties().get("rotation", Float.class));
        }
        this.setPosition((xPos), (yPos));

        if(tile.getProperties().containsKey("particle effect")) {
            // valueOf throws IllegalArgumentException when the property does not name a
            // ParticleType constant.
            ParticleEffects.ParticleType particleType = ParticleEffects.ParticleType.valueOf(tile.getProperties().get("particle effect", String.class));
            float particleEffectOffsetX = 0;
            float particleEffectOffsetY = 0;

            if(tile.getProperties().containsKey("particle effect offset x")) {
                // Offsets are read as integers in map units and scaled by 1/100, like the
                // position.
                particleEffectOffsetX = tile.getProperties().get("particle effect offset x", Integer.class)/100f;
            }
            if(tile.getProperties().containsKey("particle effect offset y")) {
                particleEffectOffsetY = tile.getProperties().get("particle effect offset y", Integer.class)/100f;
            }
            boolean particleEffectInFront = false;
            if(tile.getProperties().containsKey("particle effect in front")) {
                particleEffectInFront = tile.getProperties().get("particle effect in front", Boolean.class);
            }
            // The effect starts at the parallax-shifted position and receives the constructor's
            // front flag along with the tile's in-front property.
            creator.particleEffects.getParticleEffectCreator(particleType).create(xPos + particleEffectOffsetX, yPos + particleEffectOffsetY,  front, particleEffectInFront);

        }

        if(tile.getProperties().containsKey("light size")) {
            float oX = 0;
            float oY = 0;
            if(tile.getProperties().containsKey("light offset x")) {
                oX = tile.getProperties().get("light offset x", Integer.class)/100f;
            }
            if(tile.getProperties().containsKey("light offset y")) {
                oY = tile.getProperties().get("light offset y", Integer.class)/100f;
            }
        }
    }

    @Override
    public void draw(Batch batch) {
        super.draw(batch);
    }

    /**
     * Adds dt to the timer and shows the looping animation's frame for that time; static tiles are
     * left unchanged.
     */
    public void update(float dt) {
        if(animated) {
            actionTimer += dt;
            this.setRegion(IdleAnimation.getKeyFrame(actionTimer, true));
        }

    }
}
