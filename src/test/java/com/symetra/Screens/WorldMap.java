/*
 * Helpers for the world-map tests. startWith writes local player files and opens a game on the
 * map. ready and reload wait until the map takes input. tap and tapLevel turn a widget or a level
 * body into a screen tap. level, field, bar and texts reach into the map's widgets and private
 * fields for assertions. Positions are computed on the game thread through run.call, and taps are
 * sent from the test thread.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.symetra.DesktopGame;
import com.symetra.Objects.map._MapActiveObject;
import com.symetra.Shiftboy;
import com.symetra.Tools.DatabaseManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Ways to reach and act on the world map of a running game, through its own widgets. */
class WorldMap {

    /** Writes the player files as prep leaves them, then starts the game and taps to the map. */
    static DesktopGame startWith(Consumer<DatabaseManager> prep) {
        // A desktop Files instance lets DatabaseManager write before any game runs, and deleting
        // the local db directory removes files left by earlier tests.
        Gdx.files = new Lwjgl3Files();
        Gdx.files.local("db").deleteDirectory();
        // This Shiftboy only owns the DatabaseManager that writes the files; it is not the game
        // started below.
        Shiftboy owner = new Shiftboy();
        owner.mapObjectForAction = new Array<>();
        DatabaseManager db = new DatabaseManager(owner);
        // The version fields are set before the databases are initialised and written, so the
        // saved user record carries them.
        db.userInfo.gameVersionNumber = 300;
        db.userInfo.gameVersion = "3";
        db.initUserLevelDatabaase();
        db.initUserGalleryDatabaase();
        // prep runs before the three update calls, so its changes reach the files the game will
        // read.
        prep.accept(db);
        db.updateUserDatabase();
        db.updateUserLevelDatabase();
        db.updateUserGalleryDatabase();

        DesktopGame run = new DesktopGame(false);
        run.await(MainMenuScreen.class, 180);
        // The new game reads the files written above and is tapped from the main menu to the map.
        DesktopStartTest.tapUntilTheMap(run);
        return run;
    }

    /** The map once its menus are built and drawn, so that it takes taps. */
    static WorldMapScreen ready(DesktopGame run) {
        WorldMapScreen map = run.await(WorldMapScreen.class, 60);
        // Both menus must exist and both ready timers must pass 0.5 before taps count;
        // rightMenuReadyTimer is private, so it is read through field and unboxed as a float.
        run.until(() -> map.rightMenu != null && map.settingsRightMenu != null
                && (float) field(map, "rightMenuReadyTimer") > 0.5f && map.settingsRightMenuReadyTimer > 0.5f, 60);
        return map;
    }

    /** Leaves the map as the settings reset does and waits for the new one. */
    static WorldMapScreen reload(DesktopGame run) {
        WorldMapScreen old = run.call(() -> {
            WorldMapScreen map = (WorldMapScreen) run.game.getScreen();
            // Disposing the map and setting a LoadMapScreen on the game thread mirrors the reset;
            // the old screen is returned so the wait can tell the new map from it.
            map.dispose();
            run.game.setScreen(new LoadMapScreen(run.game));
            return map;
        });
        run.until(() -> run.game.getScreen() instanceof WorldMapScreen && run.game.getScreen() != old, 60);
        return ready(run);
    }

    /** A tap on the middle of a widget. */
    static void tap(DesktopGame run, Actor actor) {
        Vector2 at = run.call(() -> actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
        run.tap(Math.round(at.x), Math.round(at.y));
    }

    /** A tap on a level of the map, where it is drawn. */
    static void tapLevel(DesktopGame run, WorldMapScreen map, int level) {
        _MapActiveObject object = level(map, level);
        // The body position is copied, because stageToScreenCoordinates overwrites the vector it
        // is given.
        Vector2 at = run.call(() -> map.stage.stageToScreenCoordinates(new Vector2(object.body.getPosition())));
        run.tap(Math.round(at.x), Math.round(at.y));
    }

    @SuppressWarnings("unchecked")
    static _MapActiveObject level(WorldMapScreen map, int level) {
        // An index loop: the render thread iterates the same array with its shared iterator.
        Array<_MapActiveObject> objects = (Array<_MapActiveObject>) field(map, "levelObject");
        for (int i = 0; i < objects.size; i++) {
            _MapActiveObject object = objects.get(i);
            // Comparing through Integer.equals yields no match when the property is missing or not
            // an Integer, without a null check.
            if (Integer.valueOf(level).equals(object.tobj.getProperties().get("level"))) {
                return object;
            }
        }
        // An unknown level fails the test at once instead of tapping an empty spot.
        throw new AssertionError("no level " + level + " on the map");
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so callers fail the test without
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The buttons of the map's top bar, by cell: 1 tokens, 3 info, 4 gallery, 5 settings. */
    static Actor bar(WorldMapScreen map, int cell) {
        // The top bar is the first actor on the info bar's stage, and the cell index picks its
        // button.
        return ((Table) map.infoBar.stage.getActors().get(0)).getCells().get(cell).getActor();
    }

    /** The texts of the visible labels under a widget. */
    static List<String> texts(Actor actor) {
        List<String> texts = new ArrayList<>();
        // Only Label text is collected, depth first in child order; hidden children and everything
        // below them are skipped, while the actor passed in is read even if it is hidden.
        if (actor instanceof Label) {
            texts.add(((Label) actor).getText().toString());
        } else if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                if (child.isVisible()) {
                    texts.addAll(texts(child));
                }
            }
        }
        return texts;
    }
}
