/*
 * Loads and unloads the per-level animation tilesets in two passes driven by repeated update
 * calls. The first pass, once the level's tiled map is in the asset manager, collects .tmx paths
 * from the animation properties of map object tiles and from level settings, plus tutorial
 * textures, and queues them with the soundtrack. A later pass, after loading completes, merges
 * their tilesets into one TiledMapTileSets, optionally adding the preload tilesets once, and
 * passes it to animations.loadAnimations before setting finish. removeMapAnimations reverses this
 * and empties the path lists. relationId maps relation names to tile ids for linked objects.
 */
package com.symetra.Tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapGroupLayer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TiledMapTileSets;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.utils.Array;
import com.symetra.Shiftboy;

import java.util.HashMap;

public class AnimationsManager {
    public Shiftboy game;

    /**
     * Phase flag: false means update still has to queue the files, true means it waits for them to
     * finish loading.
     */
    public boolean loadFiles = false;

    private TiledMap map;
    private String tilesetsDir = "tilesets/";
    private String tmxDir = "animations/objects/tmx/";
    private String uiMenuTmxDir = "animations/ui-menu/tmx/";
    private String heroTmxDir = "animations/hero/tmx/";
    /**
     * Raised from outside to ask update to merge the tilesets of preload-map.tmx, or of
     * preload.tmx for the next flag; the private flags below make each merge happen once.
     */
    public boolean setFirstLevelLoad = false;
    public boolean setFirstMapLoad = false;
    private boolean firstLevelLoad = false;
    private boolean firstMapLoad = false;

    /**
     * Paths of the animation .tmx files queued for the current map, kept without duplicates so
     * they can be unloaded later.
     */
    private Array<String> mapTilesetFiles;
    private Array<String> mapTextures;

    private String animationNameTmp;
    private TiledMapTile tileTmp;
    public TiledMapTileSets tiledMapTileSets;
    public TiledMapTileSets tiledMapTileSetsTmp;

    public getAnimations animations;

    public boolean finish;

    /**
     * Set only while removeMapAnimations runs, so that update does nothing in the meantime.
     */
    private boolean removeMapAnimations;

    public HashMap<String, Integer> relationId;

    public AnimationsManager(Shiftboy game) {
        finish = false;
        this.game = game;
        removeMapAnimations = false;
        mapTilesetFiles = new Array<String>();
        mapTextures = new Array<String>();
        animations = new getAnimations(game);
    }

    /**
     * Meant to be called every frame; the first branch runs once per level and the second runs on
     * each later call after loading completes, rebuilding the tileset collection each time.
     */
    public void update() {
        if(!removeMapAnimations){
            if(!loadFiles && game.assetManager.isLoaded(game.tiledFile)){
                loadFiles = true;

                map = game.getAssetManager().get(game.tiledFile);

                addMapRelated();

                addMapLayersAnimations();

                // Dash and slide hero animations are only queued for level types 1, 4, 5 and 6,
                // and only when the level enables that button.
                if(game.userLevelId > 0) {
                    if(game.db.getLevel(game.userLevelId).type == 1 || game.db.getLevel(game.userLevelId).type == 4 || game.db.getLevel(game.userLevelId).type == 5 || game.db.getLevel(game.userLevelId).type == 6) {
                        if (game.db.getLevel(game.userLevelId).dash_btn) {
                            addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + heroTmxDir + "dash");
                        }
                        if (game.db.getLevel(game.userLevelId).slide_btn) {
                            addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + heroTmxDir + "slide");
                        }
                    }
                }
                if(game.userLevelId > 0) {
                    if (game.db.getLevel(game.userLevelId).type == 1 || game.db.getLevel(game.userLevelId).type == 4 || game.db.getLevel(game.userLevelId).type == 5 || game.db.getLevel(game.userLevelId).type == 6) {
                        // Objective 0 selects the finish banner; otherwise types 4 to 6 use the
                        // robo-parts banner and type 1 uses the energy-cores banner, each with a
                        // bonus variant when the level has a bonus.
                        if (game.db.getLevel(game.userLevelId).objective == 0) {
                            addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + uiMenuTmxDir + "objective-finish");
                        } else {
                            if(game.db.getLevel(game.userLevelId).type == 4 || game.db.getLevel(game.userLevelId).type == 5 || game.db.getLevel(game.userLevelId).type == 6){
                                if(game.db.getLevel(game.userLevelId).bonus){
                                    addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + uiMenuTmxDir + "objective-robo-parts-bonus");
                                }else {
                                    addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + uiMenuTmxDir + "objective-robo-parts");
                                }
                            }else{
                                if(game.db.getLevel(game.userLevelId).bonus){
                                    addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + uiMenuTmxDir + "objective-energy-cores-bonus");
                                }else {
                                    addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + uiMenuTmxDir + "objective-energy-cores");
                                }
                            }
                        }
                    }
                }

                if(map.getProperties().containsKey("tutorial")){
                    mapTextures.add(game.assetsGraphicDir + "ui/tutorial/Frame.png");
                    mapTextures.add(game.assetsGraphicDir + "ui/tutorial/" + (String) map.getProperties().get("tutorial") + ".png");
                }

                // Only files that exist are queued, and the second pass uses the same exists check
                // so it never asks the asset manager for a file that was not queued.
                for (String file: mapTilesetFiles) {
                    if (game.fileHandle.internal(file).exists()) {
                        game.assetManager.load(file, TiledMap.class, game.tmxMapLoaderParameter);
                    }
                }

                for (String textureFile: mapTextures) {
                    if (game.fileHandle.internal(textureFile).exists()) {
                        game.assetManager.load(textureFile, Texture.class);
                    }
                }

                if(game.soundtrackFile != ""){
                    game.assetManager.load(game.soundtrackFile, Music.class);
                }
            }else if(game.soundtrackFile == "" ? game.assetManager.isFinished() : game.assetManager.isLoaded(game.soundtrackFile)){
                tiledMapTileSets = new TiledMapTileSets();

                // The preload tilesets are merged only on the first pass after setFirstMapLoad is
                // raised, and preload-map.tmx must already be loaded by then.
                if(!firstMapLoad){
                    if(setFirstMapLoad){
                        firstMapLoad = true;
                        TiledMap preloadMap = game.getAssetManager().get(game.assetsGraphicDir + tilesetsDir + "preload-map.tmx");
                        tiledMapTileSetsTmp = preloadMap.getTileSets();
                        for (TiledMapTileSet tileSet: tiledMapTileSetsTmp) {
                            tiledMapTileSets.addTileSet(tileSet);
                        }
                    }
                }
                if(!firstLevelLoad) {
                    if(setFirstLevelLoad) {
                        firstLevelLoad = true;
                        TiledMap preloadLevel = game.getAssetManager().get(game.assetsGraphicDir + tilesetsDir + "preload.tmx");
                        tiledMapTileSetsTmp = preloadLevel.getTileSets();
                        for (TiledMapTileSet tileSet : tiledMapTileSetsTmp) {
                            tiledMapTileSets.addTileSet(tileSet);
                        }
                    }
                }

                // Tilesets from every loaded animation file are added to the same collection, so
                // loadAnimations receives them all in one call.
                for (String file: mapTilesetFiles) {
                    if (game.fileHandle.internal(file).exists()) {
                        TiledMap animationMap = game.getAssetManager().get(file);
                        tiledMapTileSetsTmp = animationMap.getTileSets();
                        for (TiledMapTileSet tileSet: tiledMapTileSetsTmp) {
                            tiledMapTileSets.addTileSet(tileSet);
                        }
                    }
                }

                this.animations.loadAnimations(tiledMapTileSets);

                finish = true;
            }
        }
    }

    /**
     * Rebuilds the tileset collection from the same files the level loaded, so unloadAnimations
     * gets the same tilesets that loadAnimations received. Only after that are the assets
     * unloaded, because get would fail on an unloaded file. The preload tilesets are not included.
     */
    public void removeMapAnimations(){
        removeMapAnimations = true;
        tiledMapTileSets = new TiledMapTileSets();

        for (final String file: mapTilesetFiles)
            if (game.fileHandle.internal(file).exists()) {
                TiledMap animationMap = game.getAssetManager().get(file);
                tiledMapTileSetsTmp = animationMap.getTileSets();
                for(TiledMapTileSet tileSet: tiledMapTileSetsTmp){
                    tiledMapTileSets.addTileSet(tileSet);
                }
            }
        this.animations.unloadAnimations(tiledMapTileSets);

        tiledMapTileSets = null;

        for (String file: mapTilesetFiles) {
            if (game.fileHandle.internal(file).exists()) {
                game.assetManager.unload(file);
            }
        }

        for (String textureFile: mapTextures) {
            if (game.fileHandle.internal(textureFile).exists()) {
                game.assetManager.unload(textureFile);
            }
        }

        // Fresh lists mean the next level's first pass starts with no paths left over from this
        // one.
        mapTextures = new Array<String>();
        mapTilesetFiles = new Array<String>();

        removeMapAnimations = false;
    }

    /**
     * A new map is built on every load. It is filled only for the main map file or for a level
     * flagged as using relations; otherwise it stays empty and every lookup returns 0.
     */
    private void addMapRelated(){
        relationId = new HashMap<String, Integer>();
        if(game.tiledFile.equals(game.mapFile) || (game.userLevelId > 0 && game.db.getLevel(game.userLevelId).relation)) {
            for (final TiledMapTileSet tileSet : map.getTileSets()) {
                for (TiledMapTile tile : tileSet) {
                    if (tile.getProperties().containsKey("-name-for-relation")) {
                        relationId.put((String) tile.getProperties().get("-name-for-relation"), tile.getId());
                    }
                }
            }
        }
    }

    /**
     * Walks only one level of grouping: the direct children of a group layer are scanned, and
     * groups nested inside groups are skipped.
     */
    private void addMapLayersAnimations(){
        for (final MapLayer mapLayer : map.getLayers()) {
            if (mapLayer instanceof MapGroupLayer) {
                for (final MapLayer layer : ((MapGroupLayer) mapLayer).getLayers()) {
                    if(!(layer instanceof MapGroupLayer)) {
                        addMapLayerAnimations(layer);
                    }
                }
            }else {
                addMapLayerAnimations(mapLayer);
            }
        }
    }

    /**
     * The object's tile is looked up again in the map's tilesets by its id, and its animation
     * files are collected. If it names a related tile that resolves to a positive id, that tile's
     * files are collected as well.
     */
    private void addMapLayerAnimations(MapLayer layer){
        for (final MapObject mapObject : layer.getObjects().getByType(TiledMapTileMapObject.class)) {
            tileTmp = map.getTileSets().getTile(((TiledMapTileMapObject) mapObject).getTile().getId());
            addTiledMapTileTilesetFiles(tileTmp);

            if (tileTmp.getProperties().containsKey("-related-with")) {
                if(getRelationId((String) tileTmp.getProperties().get("-related-with")) > 0) {
                    addTiledMapTileTilesetFiles(map.getTileSets().getTile(getRelationId((String) tileTmp.getProperties().get("-related-with"))));
                }
            }
        }
    }

    /**
     * Idle, dead and after-dead animations are always collected. Show and action animations are
     * skipped for a tile with -related-with unless the current level uses relations.
     */
    public void addTiledMapTileTilesetFiles(TiledMapTile tile){

        if(tile.getProperties().containsKey("animation-show")) {
            if (game.db.getLevel(game.userLevelId).relation || !tile.getProperties().containsKey("-related-with")) {
                addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + tmxDir + (String) tile.getProperties().get("animation-show"));
            }
        }
        if(tile.getProperties().containsKey("animation-idle")) {
            addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + tmxDir + (String) tile.getProperties().get("animation-idle"));
        }
        if(tile.getProperties().containsKey("animation-action")) {
            if (game.db.getLevel(game.userLevelId).relation || !tile.getProperties().containsKey("-related-with")) {
                addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + tmxDir + (String) tile.getProperties().get("animation-action"));
            }
        }
        if(tile.getProperties().containsKey("animation-dead")) {
            addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + tmxDir + (String) tile.getProperties().get("animation-dead"));
        }
        if(tile.getProperties().containsKey("animation-after-dead")) {
            addMapTilesetFiles(game.assetsGraphicDir + tilesetsDir + tmxDir + (String) tile.getProperties().get("animation-after-dead"));
        }
    }

    /**
     * An unknown name returns 0, which callers treat as no relation. For example, if a tile names
     * a relation that no tileset tile declares, the result is 0, and a log line appears only when
     * the level uses relations.
     */
    public int getRelationId(String relationName){
        if(relationId.get(relationName) != null){
            return relationId.get(relationName);
        }else {
            if(game.userLevelId > 0 && game.db.getLevel(game.userLevelId).relation) {
                Gdx.app.log("missing relation: " + relationName, "");
            }
        }
        return 0;
    }

    /**
     * Appends .tmx and adds the path only if an equal string is not already present (contains with
     * identity false compares by equals). For example, requesting "dash" twice leaves one
     * "…/dash.tmx" entry.
     */
    private void addMapTilesetFiles(String animationName){
        animationNameTmp = animationName + ".tmx";
        if(!mapTilesetFiles.contains(animationNameTmp, false)){
            mapTilesetFiles.add(animationNameTmp);
        }
    }
}
