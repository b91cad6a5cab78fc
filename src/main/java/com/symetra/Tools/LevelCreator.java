/*
 * Builds the runtime objects for one level from the Tiled map held by the play screen and keeps
 * them in collections that the game reads afterwards. The constructor does all of this in a fixed
 * order. It creates three default ground entities. It then walks named map layers, both top-level
 * ones and sub-layers of the "Platforming", "Background" and "Foreground" group layers, and turns
 * each map object into a game object stored in the array for its role. Last, it reads the starting
 * fuel and fuel-leak settings from the level record and an optional zoom from the map. After
 * construction the instance acts as a shared registry: bullets and particle effects come and go
 * through paired set/unset methods, and animation lookups are passed through to the game's
 * animation store.
 */
package com.symetra.Tools;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.maps.MapGroupLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.utils.Array;
import com.symetra.Objects.AO_AirTunnels;
import com.symetra.Objects.AO_AutoHP;
import com.symetra.Objects.AO_AutoSecondJump;
import com.symetra.Objects.AO_Boss;
import com.symetra.Objects.AO_BossBigLaser;
import com.symetra.Objects.AO_BossMines;
import com.symetra.Objects.AO_BossSmallLaser;
import com.symetra.Objects.AO_BreakableGround;
import com.symetra.Objects.AO_Checkpoint;
import com.symetra.Objects.AO_FollowerStation;
import com.symetra.Objects.AO_Jumper;
import com.symetra.Objects.AO_Rail;
import com.symetra.Objects.AO_Slider;
import com.symetra.Objects.AO_Spawner;
import com.symetra.Objects.AO_SpikesStill;
import com.symetra.Objects.AO_StompSecondJump;
import com.symetra.Objects.AO_Stop;
import com.symetra.Objects.AO_Teleports;
import com.symetra.Objects.AO_Trampoline;
import com.symetra.Objects.AO_UnbreakableGround;
import com.symetra.Objects.DO_Cutters;
import com.symetra.Objects.DO_SpikesMoving;
import com.symetra.Objects.DO_Vises;
import com.symetra.Objects.IO_Ground;
import com.symetra.Objects.I_Core;
import com.symetra.Objects.I_Health;
import com.symetra.Objects.I_Time;
import com.symetra.Objects.ParallaxObject;
import com.symetra.Objects.Position;
import com.symetra.Objects._Bullet;
import com.symetra.Objects._DamagingObject;
import com.symetra.Objects._Item;
import com.symetra.Screens.PlayScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every AO_ object, Position, ParallaxObject and item built here receives this instance, so the
 * arrays and maps below are state shared between those objects and whoever holds the creator.
 */
public class LevelCreator {

    /**
     * Holds objects from most Platforming sub-layers, in the order the layers are read below, plus
     * the spawners read first; getDO returns this same array.
     */
    public Array<_DamagingObject> damagingObjects;
    /**
     * Filled only from the top-level "Interceptors" layer, each entry an AO_SpikesStill, and kept
     * apart from damagingObjects; getIO exposes it.
     */
    private Array<_DamagingObject> interceptorObjects;
    /**
     * Filled from the "_Health", "_Collectable" and "_Robo Records" layers as I_Health, I_Core and
     * I_Time objects.
     */
    private Array<_Item> itemObjects;
    /**
     * Stays 0 until the end of the constructor, where it is copied from the current level's
     * record.
     */
    public int startHP;
    /**
     * Starts false and becomes true only when the level record's fuel_leak flag is set.
     */
    public boolean fuelLeakage;
    private PlayScreen playScreen;
    /**
     * The constructor leaves this null.
     */
    public AO_FollowerStation activeFollowerStation;
    /**
     * Each key joins a teleport's group property and its tile's type; a later teleport with the
     * same key replaces the earlier entry here.
     */
    public Map<String, _DamagingObject> teleportGroups;
    /**
     * Starts empty, and the constructor never writes to it directly, though every Position built
     * below receives this creator.
     */
    public Map<Integer, ArrayList<Position>> positionObjects;
    /**
     * Changed only through the set/unset methods for each list; the getters hand out these same
     * arrays.
     */
    private Array<_Bullet> heroBullets, enemyBullets;
    /**
     * Four separate draw lists, each with its own add, remove and get method; the caller picks the
     * list an effect goes into.
     */
    private Array<ParticleEffectPool.PooledEffect> particleEffectsBackground,
            particleEffectsForeground, particleEffectsBackgroundInFront, particleEffectsForegroundInFront;
    /**
     * Built before any map object is created, so objects constructed later in this constructor can
     * already reach it through this creator.
     */
    public ParticleEffects particleEffects;
    private TiledMap map;
    /**
     * Source for the four animation lookups at the end of the class.
     */
    private getAnimations loadAnimations;

    /**
     * All nine arrays are created whether or not their map layer exists, so their getters never
     * return null after construction.
     */
    private Array<ParallaxObject> backgroundObject, parallaxObjectBackground1, parallaxObjectBackground2,
            parallaxObjectBackground3, parallaxObjectBackground4, foregroundObject, parallaxObjectForeground1,
            parallaxObjectForeground2, parallaxObjectForeground3;

    /**
     * The play screen must already have its map and its game's animation manager, because both are
     * read here. A missing layer is skipped without error and leaves its array empty.
     */
    public LevelCreator(PlayScreen playScreen) {
        damagingObjects = new Array<_DamagingObject>();
        interceptorObjects = new Array<_DamagingObject>();
        itemObjects = new Array<_Item>();
        startHP = 0;
        fuelLeakage = false;
        this.playScreen = playScreen;
        teleportGroups = new HashMap<String, _DamagingObject>();
        positionObjects = new HashMap<Integer, ArrayList<Position>>();
        heroBullets = new Array<_Bullet>();
        enemyBullets = new Array<_Bullet>();
        particleEffectsBackground = new Array<ParticleEffectPool.PooledEffect>();
        particleEffectsForeground = new Array<ParticleEffectPool.PooledEffect>();
        particleEffectsBackgroundInFront = new Array<ParticleEffectPool.PooledEffect>();
        particleEffectsForegroundInFront = new Array<ParticleEffectPool.PooledEffect>();
        // It receives this instance, which is only partly built at this point: the map, the
        // animation store and all layer arrays are not yet set.
        particleEffects = new ParticleEffects(playScreen, this);
        map = playScreen.getMap();
        // Set before any map object is built, so the animation lookups below already work if an
        // object calls them from its constructor.
        loadAnimations = playScreen.game.animationsManager.animations;

        // Creating defaults entities
        new IO_Ground(playScreen, null, 1);
        // These three get no map object and differ only in the integer 1, 2 or 3. This class does
        // not keep them.
        new IO_Ground(playScreen, null, 2);
        new IO_Ground(playScreen, null, 3);
        /** Reading map objects **/
        // Ground objects
        if (map.getLayers().get("Ground") != null) {
            // Only rectangle objects are taken, so other shapes in the layer are skipped. Grounds
            // read from the map pass 0, unlike the defaults' 1 to 3.
            for (MapObject o : map.getLayers().get("Ground").getObjects().getByType(RectangleMapObject.class)) {
                new IO_Ground(playScreen, o, 0);
            }
        }
        // Hero and enemies positioning points objects
        if (map.getLayers().get("Positions") != null) {
            for (MapObject o : map.getLayers().get("Positions").getObjects().getByType(RectangleMapObject.class)) {
                // Only rectangle objects become positions, each built with this creator and the
                // value 0.
                new Position(playScreen, this, o, 0);
            }
        }
        // Platforming objects group
        MapGroupLayer platformingGroupObjects = ((MapGroupLayer) map.getLayers().get("Platforming"));
        // Spawners
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Spawner") != null) {
            // The "Platforming" layer is cast without a type check, so a layer with that name must
            // be a group layer. When it is absent, every Platforming test below fails its null
            // check and those objects are simply not created.
            for (MapObject o: platformingGroupObjects.getLayers().get("Spawner").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_Spawner(playScreen, this, o));
            }
        }
        // Background objects
        backgroundObject = new Array<ParallaxObject>();
        // Background and foreground objects outside the numbered groups use a fixed factor of 1 on
        // both axes.
        if (map.getLayers().get("Background Object") != null) {
            for (MapObject o : map.getLayers().get("Background Object").getObjects().getByType(TiledMapTileMapObject.class)) {
                // The last argument is true for every background array and false for every
                // foreground array.
                backgroundObject.add(new ParallaxObject(playScreen, this, o, 1, 1, true));
            }
        }
        // Parallax background
        MapGroupLayer backgroundGroupObjects = ((MapGroupLayer) map.getLayers().get("Background"));
        // Each numbered sub-layer takes its own X and Y factors from the play screen. For example,
        // "Background1" objects use parallaxBackgroundSpeedX1 and parallaxBackgroundSpeedY1, and
        // layers 2 to 4 follow the same pattern with their own number.
        parallaxObjectBackground1 = new Array<ParallaxObject>();
        if (backgroundGroupObjects != null && backgroundGroupObjects.getLayers().get("Background1") != null) {
            for (MapObject o: backgroundGroupObjects.getLayers().get("Background1").getObjects().getByType(TiledMapTileMapObject.class)) {
                parallaxObjectBackground1.add(new ParallaxObject(playScreen, this, o, playScreen.parallaxBackgroundSpeedX1, playScreen.parallaxBackgroundSpeedY1, true));
            }
        }
        parallaxObjectBackground2 = new Array<ParallaxObject>();
        if (backgroundGroupObjects != null && backgroundGroupObjects.getLayers().get("Background2") != null) {
            for (MapObject o: backgroundGroupObjects.getLayers().get("Background2").getObjects().getByType(TiledMapTileMapObject.class)) {
                parallaxObjectBackground2.add(new ParallaxObject(playScreen, this, o, playScreen.parallaxBackgroundSpeedX2, playScreen.parallaxBackgroundSpeedY2, true));
            }
        }
        parallaxObjectBackground3 = new Array<ParallaxObject>();
        if (backgroundGroupObjects != null && backgroundGroupObjects.getLayers().get("Background3") != null) {
            for (MapObject o: backgroundGroupObjects.getLayers().get("Background3").getObjects().getByType(TiledMapTileMapObject.class)) {
                parallaxObjectBackground3.add(new ParallaxObject(playScreen, this, o, playScreen.parallaxBackgroundSpeedX3, playScreen.parallaxBackgroundSpeedY3, true));
            }
        }
        parallaxObjectBackground4 = new Array<ParallaxObject>();
        if (backgroundGroupObjects != null && backgroundGroupObjects.getLayers().get("Background4") != null) {
            for (MapObject o: backgroundGroupObjects.getLayers().get("Background4").getObjects().getByType(TiledMapTileMapObject.class)) {
                parallaxObjectBackground4.add(new ParallaxObject(playScreen, this, o, playScreen.parallaxBackgroundSpeedX4, playScreen.parallaxBackgroundSpeedY4, true));
            }
        }

        // Foreground objects
        foregroundObject = new Array<ParallaxObject>();
        // Same as the background object layer, but the last argument is false.
        if (map.getLayers().get("Foreground Object") != null) {
            for (MapObject o : map.getLayers().get("Foreground Object").getObjects().getByType(TiledMapTileMapObject.class)) {
                foregroundObject.add(new ParallaxObject(playScreen, this, o, 1, 1, false));
            }
        }
        // Parallax foreground
        MapGroupLayer foregroundGroupObjects = ((MapGroupLayer) map.getLayers().get("Foreground"));
        // The foreground group has three numbered sub-layers, read with the play screen's
        // parallaxForeground factors for the matching number.
        parallaxObjectForeground1 = new Array<ParallaxObject>();
        if (foregroundGroupObjects != null && foregroundGroupObjects.getLayers().get("Foreground1") != null) {
            for (MapObject o: foregroundGroupObjects.getLayers().get("Foreground1").getObjects().getByType(TiledMapTileMapObject.class)) {
                parallaxObjectForeground1.add(new ParallaxObject(playScreen, this, o, playScreen.parallaxForegroundSpeedX1, playScreen.parallaxForegroundSpeedY1, false));
            }
        }
        parallaxObjectForeground2 = new Array<ParallaxObject>();
        if (foregroundGroupObjects != null && foregroundGroupObjects.getLayers().get("Foreground2") != null) {
            for (MapObject o: foregroundGroupObjects.getLayers().get("Foreground2").getObjects().getByType(TiledMapTileMapObject.class)) {
                parallaxObjectForeground2.add(new ParallaxObject(playScreen, this, o, playScreen.parallaxForegroundSpeedX2, playScreen.parallaxForegroundSpeedY2, false));
            }
        }
        parallaxObjectForeground3 = new Array<ParallaxObject>();
        if (foregroundGroupObjects != null && foregroundGroupObjects.getLayers().get("Foreground3") != null) {
            for (MapObject o: foregroundGroupObjects.getLayers().get("Foreground3").getObjects().getByType(TiledMapTileMapObject.class)) {
                parallaxObjectForeground3.add(new ParallaxObject(playScreen, this, o, playScreen.parallaxForegroundSpeedX3, playScreen.parallaxForegroundSpeedY3, false));
            }
        }

        // Items
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("_Health") != null) {
            // Only tile objects are read from the item layers, so objects of other kinds there are
            // ignored.
            for (MapObject o: platformingGroupObjects.getLayers().get("_Health").getObjects().getByType(TiledMapTileMapObject.class)) {
                itemObjects.add(new I_Health(playScreen, this, o));
            }
        }

        // Damaging Objects
        // Breakable Ground
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("_Health Container") != null) {
            // "_Health Container" objects become AO_BreakableGround with the value 1, the same as
            // the "Breakable Ground" layer, and are not added as items.
            for (MapObject o: platformingGroupObjects.getLayers().get("_Health Container").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_BreakableGround(playScreen, this, o, 1, null));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("_Auto Health Container") != null) {
            // Each auto health container gets its own class and goes into damagingObjects.
            for (MapObject o: platformingGroupObjects.getLayers().get("_Auto Health Container").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_AutoHP(playScreen, this, o));
            }
        }

        // Collectables
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("_Collectable") != null) {
            // Collectables become I_Core items, and records become I_Time items just below.
            for (MapObject o: platformingGroupObjects.getLayers().get("_Collectable").getObjects().getByType(TiledMapTileMapObject.class)) {
                itemObjects.add(new I_Core(playScreen, this, o));
            }
        }

        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("_Robo Records") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("_Robo Records").getObjects().getByType(TiledMapTileMapObject.class)) {
                itemObjects.add(new I_Time(playScreen, this, o));
            }
        }

        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Unbreakable Walls") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Unbreakable Walls").getObjects().getByType(TiledMapTileMapObject.class)) {
                // Unbreakable walls, rails and sliders all pass 0 as their extra value.
                damagingObjects.add(new AO_UnbreakableGround(playScreen, this, o, 0));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Rails") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Rails").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_Rail(playScreen, this, o, 0));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Sliders") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Sliders").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_Slider(playScreen, this, o, 0));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Cutters") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Cutters").getObjects().getByType(TiledMapTileMapObject.class)) {
                // DO_ objects are built from the play screen and map object only, without this
                // creator, unlike the AO_ objects.
                damagingObjects.add(new DO_Cutters(playScreen, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Vises") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Vises").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new DO_Vises(playScreen, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Spikes Moving") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Spikes Moving").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new DO_SpikesMoving(playScreen, o));
            }
        }
        // Interceptors
        if (map.getLayers().get("Interceptors") != null) {
            // This layer sits at the top level of the map, not in the Platforming group, and its
            // objects go into interceptorObjects rather than damagingObjects.
            for (MapObject o: map.getLayers().get("Interceptors").getObjects().getByType(TiledMapTileMapObject.class)) {
                interceptorObjects.add(new AO_SpikesStill(playScreen, this, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Auto Jumpers") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Auto Jumpers").getObjects().getByType(TiledMapTileMapObject.class)) {
                // Auto jumpers, stops, follower stations and air jumpers are built in this order,
                // each appended to damagingObjects.
                damagingObjects.add(new AO_Trampoline(playScreen, this, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Stops") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Stops").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_Stop(playScreen, this, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Follower Stations") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Follower Stations").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_FollowerStation(playScreen, this, o));
            }
        }
        // Auto air jumpers
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Auto Air Jumpers") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Auto Air Jumpers").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_AutoSecondJump(playScreen, this, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Air Jumpers") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Air Jumpers").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_StompSecondJump(playScreen, this, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Air Tunnels") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Air Tunnels").getObjects().getByType(TiledMapTileMapObject.class)) {
                // Air tunnels take only the screen, this creator and the map object.
                damagingObjects.add(new AO_AirTunnels(playScreen, this, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Enemy Objects") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Enemy Objects").getObjects().getByType(TiledMapTileMapObject.class)) {
                // AO_BreakableGround is reused for several layers, and only the integer differs:
                // Enemy Objects and Platforms 0, Toxic Ground 10, Toxic Geysers 20, Toxic Mines
                // 90, Breakable Ground and the health containers above 1.
                damagingObjects.add(new AO_BreakableGround(playScreen, this, o, 0, null));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Toxic Mines") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Toxic Mines").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_BreakableGround(playScreen, this, o, 90, null));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Toxic Ground") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Toxic Ground").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_BreakableGround(playScreen, this, o, 10, null));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Toxic Geysers") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Toxic Geysers").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_BreakableGround(playScreen, this, o, 20, null));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Breakable Ground") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Breakable Ground").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_BreakableGround(playScreen, this, o, 1, null));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Jumpers") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Jumpers").getObjects().getByType(TiledMapTileMapObject.class)) {
                // Jumpers and checkpoints are appended after all the breakable-ground variants
                // above them.
                damagingObjects.add(new AO_Jumper(playScreen, this, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Checkpoints") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Checkpoints").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_Checkpoint(playScreen, this, o));
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Teleports") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Teleports").getObjects().getByType(TiledMapTileMapObject.class)) {
                // The type half of the key is read from the tile in the map's tile sets, found by
                // the object's tile id, not from the object's own properties. For example, group
                // "A" on a tile of type "exit" gives the key "A_exit". When either property is
                // missing, string joining puts the text "null" in its place.
                AO_Teleports t = new AO_Teleports(playScreen, this, o);
                // Keyed by "<group>_<tile type>"
                teleportGroups.put(
                        o.getProperties().get("group", String.class) +
                                "_" +
                                map.getTileSets().getTile(((TiledMapTileMapObject) o).getTile().getId()).getProperties().get("type", String.class), t);
                // Every teleport also goes into damagingObjects, including one whose map entry was
                // overwritten by a later duplicate key.
                damagingObjects.add(t);
            }
        }
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Platforms") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Platforms").getObjects().getByType(TiledMapTileMapObject.class)) {
                damagingObjects.add(new AO_BreakableGround(playScreen, this, o, 0, null));
            }
        }
        // Boss objects
        if (platformingGroupObjects != null && platformingGroupObjects.getLayers().get("Boss Objects") != null) {
            for (MapObject o: platformingGroupObjects.getLayers().get("Boss Objects").getObjects().getByType(TiledMapTileMapObject.class)) {
                // Defaults to 0, a plain AO_Boss, when the object has no "type" property. When
                // present, the value must be an Integer for the cast to succeed.
                int type = 0;
                if (o.getProperties().containsKey("type")) {
                    type = (int) o.getProperties().get("type");
                }
                // For example, type 2 builds an AO_BossBigLaser, and any value outside 0 to 3
                // builds nothing.
                if (type == 0) {
                    damagingObjects.add(new AO_Boss(playScreen, this, o));
                } else if (type == 1) {
                    damagingObjects.add(new AO_BossSmallLaser(playScreen, this, o));
                } else if (type == 2) {
                    damagingObjects.add(new AO_BossBigLaser(playScreen, this, o));
                } else if (type == 3) {
                    damagingObjects.add(new AO_BossMines(playScreen, this, o));
                }
            }
        }
        // The level record is looked up by the game's current userLevelId.
        startHP = playScreen.game.db.getLevel(playScreen.game.userLevelId).start_fuel;
        // The assignment runs only when the flag is true, so the result matches the flag and the
        // initial false stands otherwise.
        if (playScreen.game.db.getLevel(playScreen.game.userLevelId).fuel_leak) {
            fuelLeakage = playScreen.game.db.getLevel(playScreen.game.userLevelId).fuel_leak;
        }
        // The map's "zoom" property must hold a Float for this cast. Both zoom fields get the same
        // value, and without the property the play screen's zoom values are left unchanged.
        if (map.getProperties().containsKey("zoom")) {
            playScreen.startZoom = (float) map.getProperties().get("zoom");
            playScreen.nextZoomOut = playScreen.startZoom;
        }
    }

    /**
     * Returns the live array, so callers see and change the same list this class holds.
     */
    public Array<_DamagingObject> getDO() {
        return damagingObjects;
    }

    /**
     * Returns the live interceptor array built from the "Interceptors" layer.
     */
    public Array<_DamagingObject> getIO() {
        return interceptorObjects;
    }

    /**
     * This and the following parallax getters return the arrays filled in the constructor; an
     * array is empty when its map layer was absent.
     */
    public Array<ParallaxObject> getBackgroundObject() {
        return backgroundObject;
    }

    public Array<ParallaxObject> getParallaxObjectBackground1() {
        return parallaxObjectBackground1;
    }

    public Array<ParallaxObject> getParallaxObjectBackground2() {
        return parallaxObjectBackground2;
    }

    public Array<ParallaxObject> getParallaxObjectBackground3() {
        return parallaxObjectBackground3;
    }

    public Array<ParallaxObject> getParallaxObjectBackground4() {
        return parallaxObjectBackground4;
    }

    public Array<ParallaxObject> getForegroundObject() {
        return foregroundObject;
    }

    public Array<ParallaxObject> getParallaxObjectForeground1() {
        return parallaxObjectForeground1;
    }

    public Array<ParallaxObject> getParallaxObjectForeground2() {
        return parallaxObjectForeground2;
    }

    public Array<ParallaxObject> getParallaxObjectForeground3() {
        return parallaxObjectForeground3;
    }

    /**
     * Returns the live item array filled from the three item layers.
     */
    public Array<_Item> getItems() {
        return itemObjects;
    }

    /**
     * Appends without a duplicate check, so a bullet added twice appears twice.
     */
    public void setHeroBullets(_Bullet bullet) {
        heroBullets.add(bullet);
    }

    /**
     * Removes by identity (==) rather than equals, and only the first match; a bullet that is not
     * present leaves the array unchanged.
     */
    public void unsetHeroBullets(_Bullet bullet) {
        heroBullets.removeValue(bullet, true);
    }

    /**
     * Returns the live array, so its contents change as bullets are set and unset.
     */
    public Array<_Bullet> getHeroBullets() {
        return heroBullets;
    }

    /**
     * Enemy bullets follow the same add, identity-remove and live-get rules as the hero bullets
     * above.
     */
    public void setEnemyBullets(_Bullet bullet) {
        enemyBullets.add(bullet);
    }

    public void unsetEnemyBullets(_Bullet bullet) {
        enemyBullets.removeValue(bullet, true);
    }

    public Array<_Bullet> getEnemyBullets() {
        return enemyBullets;
    }

    /**
     * Appends the pooled effect with no duplicate check.
     */
    public void setParticleEffectsBackground(ParticleEffectPool.PooledEffect e) {
        particleEffectsBackground.add(e);
    }

    /**
     * Removal compares by identity and takes out only the first match.
     */
    public void unsetParticleEffectsBackground(ParticleEffectPool.PooledEffect e) {
        particleEffectsBackground.removeValue(e, true);
    }

    public Array<ParticleEffectPool.PooledEffect> getParticleEffectsBackground() {
        return particleEffectsBackground;
    }

    /**
     * This list and the two foreground lists below follow the same add, remove and get rules as
     * the background list.
     */
    public void setParticleEffectsBackgroundInFront(ParticleEffectPool.PooledEffect e) {
        particleEffectsBackgroundInFront.add(e);
    }

    public void unsetParticleEffectsBackgroundInFront(ParticleEffectPool.PooledEffect e) {
        particleEffectsBackgroundInFront.removeValue(e, true);
    }

    public Array<ParticleEffectPool.PooledEffect> getParticleEffectsBackgroundInFront() {
        return particleEffectsBackgroundInFront;
    }

    public void setParticleEffectsForeground(ParticleEffectPool.PooledEffect e) {
        particleEffectsForeground.add(e);
    }

    public void unsetParticleEffectsForeground(ParticleEffectPool.PooledEffect e) {
        particleEffectsForeground.removeValue(e, true);
    }

    public Array<ParticleEffectPool.PooledEffect> getParticleEffectsForeground() {
        return particleEffectsForeground;
    }

    public void setParticleEffectsForegroundInFront(ParticleEffectPool.PooledEffect e) {
        particleEffectsForegroundInFront.add(e);
    }

    public void unsetParticleEffectsForegroundInFront(ParticleEffectPool.PooledEffect e) {
        particleEffectsForegroundInFront.removeValue(e, true);
    }

    public Array<ParticleEffectPool.PooledEffect> getParticleEffectsForegroundInFront() {
        return particleEffectsForegroundInFront;
    }

    /**
     * Each lookup below forwards to the animation store taken from the game's animation manager at
     * construction, and returns its result unchanged.
     */
    public String getAnimationId(String name) {
        return loadAnimations.getAnimationId(name);
    }

    /**
     * The name is passed to the store's getTiledAnimation unchanged.
     */
    public Animation getTiledAnimation(String name) {
        return loadAnimations.getTiledAnimation(name);
    }

    /**
     * The offset getters take an id, where the two methods above take a name.
     */
    public float getTiledAnimationLeftOffset(String id) {
        return loadAnimations.getTiledAnimationLeftOffset(id);
    }

    public float getTiledAnimationTopOffset(String id) {
        return loadAnimations.getTiledAnimationTopOffset(id);
    }
}
