/*
 * Builds per-tile animations and center offsets from Tiled tile properties, keyed by tileset name
 * plus "-" plus tile id, and loads or unloads the sound files those tiles name. loadAnimations
 * fills four maps: the "animation name" property maps to the tile's key, and that key maps to
 * optional offsets and to an Animation rebuilt from the tile's frames. Callers resolve a name with
 * getAnimationId, then fetch the Animation and offsets by the returned key. unloadAnimations walks
 * tile sets the same way to drop those entries and unload the same sound paths, so it needs the
 * tile sets that were loaded.
 */
package com.symetra.Tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TiledMapTileSets;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.utils.Array;
import com.symetra.Shiftboy;

import java.util.HashMap;

public class getAnimations {
    private Shiftboy game;
    /**
     * Maps an "animation name" property to its key, e.g. tileset "ui" tile 5 gives "ui-5"; a later
     * tile with the same name replaces the earlier key.
     */
    public HashMap<String, String> animationId;
    public HashMap<String, Float> animationLeftOffset;
    public HashMap<String, Float> animationTopOffset;
    public HashMap<String, Animation> tiledAnimation;

    /**
     * Scratch value reassigned for every tile, so one tile's "sound-dir" never carries over to the
     * next tile.
     */
    private String soundDir;

    public getAnimations(Shiftboy gameAccess)
    {
        game = gameAccess;
        animationId = new HashMap<String, String>();
        animationLeftOffset = new HashMap<String, Float>();
        animationTopOffset = new HashMap<String, Float>();
        tiledAnimation = new HashMap<String, Animation>();
    }

    public void loadAnimations(TiledMapTileSets tiledMapTileSets){
        for(TiledMapTileSet tiledMapTileSet: tiledMapTileSets){
            for(TiledMapTile tiledMapTile : tiledMapTileSet){
                if(tiledMapTile.getProperties().containsKey("animation name")){
                    animationId.put((String)tiledMapTile.getProperties().get("animation name"), tiledMapTileSet.getName()+"-"+tiledMapTile.getId());

                    if(tiledMapTile.getProperties().containsKey("animation center from left")) {
                        // The property must be stored as a Float, or this cast throws
                        // ClassCastException.
                        animationLeftOffset.put(tiledMapTileSet.getName()+"-"+tiledMapTile.getId(), (Float) tiledMapTile.getProperties().get("animation center from left"));
                    }

                    if(tiledMapTile.getProperties().containsKey("animation center from top")) {
                        animationTopOffset.put(tiledMapTileSet.getName()+"-"+tiledMapTile.getId(), (Float) tiledMapTile.getProperties().get("animation center from top"));
                    }

                    Array<TextureRegion> frames = new Array<TextureRegion>();

                    // Only animated tiles get an Animation; a named static tile keeps its
                    // animationId entry but gets no tiledAnimation entry and is only logged.
                    if(tiledMapTile instanceof AnimatedTiledMapTile) {
                        AnimatedTiledMapTile animatedTiledMapTile = (AnimatedTiledMapTile)tiledMapTile;

                        int[] intervals = animatedTiledMapTile.getAnimationIntervals();
                        // Tiled intervals are in milliseconds and are reduced to one common step:
                        // intervals {100, 200, 300} give gcd 100, so the frames are added 1, 2 and
                        // 3 times, and each Animation frame lasts 100 / 1000 = 0.1 s, which keeps
                        // every tile frame's original duration.
                        float gcd = findGCD(intervals, intervals.length);
                        StaticTiledMapTile[] list_frames = animatedTiledMapTile.getFrameTiles();

                        int i = 0;
                        for(StaticTiledMapTile tiledMapTileFrame: list_frames) {
                            int repeating = (int)Math.ceil(intervals[i]/gcd);

                            for(int a = 0; a < repeating; a++){
                                frames.add(tiledMapTileFrame.getTextureRegion());
                            }

                            i++;
                        }

                        tiledAnimation.put(tiledMapTileSet.getName()+"-"+tiledMapTile.getId(), new Animation<TextureRegion>(gcd/1000f, frames));
                    }
                    else {
                        Gdx.app.log("missing animation "+tiledMapTile.getProperties().get("animation name"), "");
                    }
                }

                //sound loading
                if(tiledMapTile.getProperties().containsKey("sound-dir")){
                    soundDir = (String)tiledMapTile.getProperties().get("sound-dir");
                }
                else{
                    soundDir = "objects";
                }
                // The sound path is audio/sounds/<sound-dir, or objects>/<load-sound-name>.wav,
                // and it is checked on every tile, whether or not the tile is animated.
                if(tiledMapTile.getProperties().containsKey("load-sound-name")){
                    game.assetManager.load("audio/sounds/" + soundDir + "/" + (String) tiledMapTile.getProperties().get("load-sound-name") + ".wav", Sound.class);
                }
            }
        }
    }

    public String getAnimationId(String name){
        // Returns an empty string, not null, for an unknown name; every tiledAnimation key
        // contains "-", so a lookup with that result finds nothing.
        if(animationId.get(name) != null) return animationId.get(name);
        return "";
    }

    public Animation getTiledAnimation(String name){
        return tiledAnimation.get(name);
    }

    public float getTiledAnimationLeftOffset(String name){
        // Without the "animation center from left" property, the center defaults to half the width
        // of the frame at 0.1 s; either way the value is divided by 100, e.g. a 64-pixel-wide
        // frame gives 32 / 100 = 0.32.
        float offset = (animationLeftOffset.get(name) != null)? (animationLeftOffset.get(name)): (((TextureRegion) getTiledAnimation(name).getKeyFrame(.1f)).getRegionWidth()/2.0f);
        return offset / 100f;
    }

    public float getTiledAnimationTopOffset(String name){
        float offset;
        // With the property, the frame height is subtracted: a value of 10 with a 64-pixel-tall
        // frame gives (10 - 64) / 100 = -0.54; without it, the result is -(64 / 2) / 100 = -0.32.
        if(animationTopOffset.get(name) != null){
            offset = (animationTopOffset.get(name) - ((TextureRegion) getTiledAnimation(name).getKeyFrame(.1f)).getRegionHeight());
            return offset / 100f;
        }
        else{
            offset = -(((TextureRegion) getTiledAnimation(name).getKeyFrame(.1f)).getRegionHeight()/2.0f);
            return offset / 100f;
        }
    }

    public void unloadAnimations(TiledMapTileSets tiledMapTileSets){
        for(TiledMapTileSet tiledMapTileSet: tiledMapTileSets){
            for(TiledMapTile tiledMapTile : tiledMapTileSet){
                if(tiledMapTile.getProperties().containsKey("animation name")) {
                    animationId.remove((String) tiledMapTile.getProperties().get("animation name"));
                    animationLeftOffset.remove(tiledMapTileSet.getName()+"-"+ tiledMapTile.getId());
                    animationTopOffset.remove(tiledMapTileSet.getName()+"-"+ tiledMapTile.getId());
                    tiledAnimation.remove(tiledMapTileSet.getName()+"-"+tiledMapTile.getId());
                }
                //sound unloading
                if(tiledMapTile.getProperties().containsKey("sound-dir")){
                    soundDir = (String)tiledMapTile.getProperties().get("sound-dir");
                }
                else{
                    soundDir = "objects";
                }
                if(tiledMapTile.getProperties().containsKey("load-sound-name")){
                    // Unloads the same path loadAnimations built, using the same "objects" default
                    // directory.
                    game.assetManager.unload("audio/sounds/" + soundDir + "/" + (String) tiledMapTile.getProperties().get("load-sound-name") + ".wav");
                }
            }
        }
    }

    //gcd method
    static int gcd(int a, int b)
    {
        // Euclid's algorithm, with gcd(0, b) = b; e.g. gcd(100, 300) calls gcd(300 % 100 = 0,
        // 100), which returns 100.
        if (a == 0)
            return b;
        return gcd(b % a, a);
    }

    static int findGCD(int arr[], int n)
    {
        // Folds gcd over the first n entries, starting from arr[0], so arr needs at least one
        // entry; e.g. {100, 200, 300} gives 100, then 100.
        int result = arr[0];
        for (int i = 1; i < n; i++)
            result = gcd(arr[i], result);

        return result;
    }
}
