/*
 * End-to-end tests of the world map in a running desktop game. Each test seeds the player files
 * through startWith, or reaches the map through DesktopStartTest. It then taps real widgets with
 * the WorldMap helpers, waits for the game's state to settle, and checks both the screen and the
 * DatabaseManager values. The private helpers open and close menus and popups and wait until input
 * is back on the map's inputMultiplexer, so every step starts from a map that takes taps. Parent
 * and Gdx.net are swapped for recorders where the platform must not act, and every test stops its
 * game in finally.
 */
package com.symetra.Screens;

import static com.symetra.Screens.WorldMap.bar;
import static com.symetra.Screens.WorldMap.field;
import static com.symetra.Screens.WorldMap.level;
import static com.symetra.Screens.WorldMap.ready;
import static com.symetra.Screens.WorldMap.reload;
import static com.symetra.Screens.WorldMap.startWith;
import static com.symetra.Screens.WorldMap.tap;
import static com.symetra.Screens.WorldMap.tapLevel;
import static com.symetra.Screens.WorldMap.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.symetra.DesktopGame;
import com.symetra.Objects.map.MAE_pin;
import com.symetra.Objects.map._MapActiveObject;
import com.symetra.Shiftboy;
import com.symetra.Tools.DatabaseManager;
import com.symetra.Tools.Parent;
import com.symetra.Widgets.MapInfoBar;
import com.symetra.Widgets.RightMenu;
import com.symetra.Widgets.SettingsRightMenu;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class WorldMapJobsTest {

    private static List<String> openLevel(DesktopGame run, WorldMapScreen map, int level) {
        // Waits until the right menu names this level and its inner table has no running actions,
        // then reads the labels on the game thread so the texts are read whole.
        tapLevel(run, map, level);
        run.until(() -> map.rightMenu.levelId == level && map.rightMenu.innerTable.getActions().size == 0, 30);
        return run.call(() -> texts(map.rightMenu.innerTable));
    }

    private static void close(DesktopGame run, WorldMapScreen map, Actor button) {
        tap(run, button);
        // Closing is done only when input is back on the map, the right menu flag is off and no
        // screen change is pending.
        run.until(() -> Gdx.input.getInputProcessor() == map.inputMultiplexer && !map.rightMenuShow && !map.setScreen, 30);
    }

    @Test
    public void levelsOpenTheirMenuLockedOnesDoNothingAndPlayStartsTheLoadScreen() {
        DesktopGame run = startWith(db -> {
            // Levels 1 to 3 are added to the ones a new player starts with; level 4 stays locked.
            for (int id = 1; id <= 3; id++) db.addUserLevel(id);
        });
        try {
            WorldMapScreen map = ready(run);
            RightMenu menu = map.rightMenu;

            List<String> shown = openLevel(run, map, 1);
            assertTrue(shown.toString(), shown.containsAll(List.of("LEVEL 1", "Difficulty - Easy", "COLLECT 4 BATTERIES", "ACTIVE ABILITIES")));
            // While a level menu is open, its stage takes all input.
            assertSame(menu.stage, Gdx.input.getInputProcessor());
            close(run, map, menu.closeBtn);

            // Level 0 opens a comic: the comic image sits inside the menu and the abilities
            // section is absent.
            shown = openLevel(run, map, 0);
            assertTrue(shown.toString(), shown.contains("COMIC 1"));
            assertTrue(run.call(() -> run.game.rightMenuComicElementImage.isDescendantOf(menu.innerTable)));
            assertFalse(shown.contains("ACTIVE ABILITIES"));
            close(run, map, menu.closeBtn);

            // Level 2 is a gate: it asks for trophies, has no play button and closes through
            // closeBtn2.
            shown = openLevel(run, map, 2);
            assertTrue(shown.toString(), shown.containsAll(List.of("GATE 1", "COLLECT TROPHIES TO UNLOCK THIS GATE", "1")));
            assertFalse(run.call(() -> menu.playBtn.isDescendantOf(menu.innerTable)));
            close(run, map, menu.closeBtn2);

            // Level 4 is locked: the tap neither scrolls nor opens anything.
            float cameraX = run.call(() -> map.stage.getCamera().position.x);
            tapLevel(run, map, 4);
            run.frames(30);
            // levelId staying at -1 means no level menu was filled.
            assertEquals(-1, menu.levelId);
            assertFalse(map.rightMenuShow);
            assertEquals(cameraX, run.call(() -> map.stage.getCamera().position.x), 0.001f);
            assertSame(map.inputMultiplexer, run.call(() -> Gdx.input.getInputProcessor()));

            shown = openLevel(run, map, 3);
            assertTrue(shown.toString(), shown.containsAll(List.of("LEVEL 2", "COLLECT 1 PARTS", "ACTIVE ABILITIES")));
            float levelX = level(map, 3).body.getPosition().x;
            // Opening a level scrolls the camera so it stands a quarter of V_WIDTH / 100 to the
            // right of the level body.
            assertEquals(levelX + Shiftboy.V_WIDTH / 100f / 4f, run.call(() -> map.stage.getCamera().position.x), 0.001f);

            String levelMap = run.game.assetsGraphicDir + "prototypes/" + run.game.db.getLevel(3).file + ".tmx";
            // The watch is set before the tap, so a LoadScreen for level 3 with the expected tmx
            // path is seen even if it passes before the next poll.
            CompletableFuture<Boolean> loading = run.watch(() -> run.game.getScreen() instanceof LoadScreen
                    && run.game.userLevelId == 3 && levelMap.equals(run.game.tiledFile), () -> true);
            tap(run, menu.playBtn);
            run.until(loading::isDone, 30);
            // Pressing play also stores 3 as the selected level.
            assertEquals(3, run.game.db.userInfo.selectedLevel);
        } finally {
            run.stop();
        }
    }

    @Test
    public void settingsToggleSoundsAndControlsUnlockAllByTheCombinationAndResetProgress() {
        DesktopGame run = startWith(db -> {
            // Three cups and one gallery image give the second reset something to clear.
            db.userInfo.cupCount = 3;
            db.addUserGalleryImage(1);
        });
        try {
            WorldMapScreen map = ready(run);
            DatabaseManager db = run.game.db;
            SettingsRightMenu settings = openSettings(run, map);
            // With no signed-in user the delete-data button is never added to the menu.
            assertNull("no signed-in user: no delete-data button", settings.deleteDataBtn.getParent());

            tap(run, settings.soundtrackBtn);
            assertEquals(0f, db.userInfo.soundtrack, 0f);
            assertEquals(0f, run.game.soundtrack.getVolume(), 0f);
            tap(run, settings.soundtrackBtn);
            // Turning the soundtrack back on restores startSoundtrackVolume, and the playing
            // volume is that value scaled by the sound setting.
            assertEquals(run.game.startSoundtrackVolume, db.userInfo.soundtrack, 0f);
            assertEquals(db.userInfo.sound * run.game.startSoundtrackVolume, run.game.soundtrack.getVolume(), 0.0001f);
            // The third tap leaves the soundtrack off, one part of the combination checked below.
            tap(run, settings.soundtrackBtn);
            tap(run, settings.soundeffectsBtn);
            assertEquals(0f, db.userInfo.soundeffects, 0f);
            tap(run, settings.controlsBtn);
            assertEquals(2, db.userInfo.controls);
            // Reading the user file again proves that the toggles were saved, not only held in
            // memory.
            run.run(db::readUserDatabase);
            assertEquals(0f, db.userInfo.soundtrack, 0f);
            assertEquals(0f, db.userInfo.soundeffects, 0f);
            assertEquals(2, db.userInfo.controls);

            // Selected level 0, both sounds off, controls 2: the reset button unlocks every level.
            map = resetTwice(run, settings);
            for (int id = 0; id <= 6; id++) assertTrue("level " + id, db.checkUserLevel(id));
            // The combination unlocks levels 0 to 6, sets currentLevel to 5 and 50 tokens, and
            // keeps the three cups.
            assertEquals(5, db.userInfo.currentLevel);
            assertEquals(50, db.userInfo.tokenCount);
            assertEquals(3, db.userInfo.cupCount);

            settings = openSettings(run, map);
            // Controls go to 1 and then back, and the soundtrack is turned on, so the combination
            // no longer holds and the next reset is a plain one.
            tap(run, settings.controlsBtn);
            assertEquals(1, db.userInfo.controls);
            tap(run, settings.controlsBtn);
            tap(run, settings.soundtrackBtn);
            map = resetTwice(run, settings);
            // All three files are read again, so the checks below see what the reset wrote to
            // disk.
            run.run(db::readUserLevelDatabase);
            run.run(db::readUserGalleryDatabase);
            run.run(db::readUserDatabase);
            // A plain reset leaves only level 0, an empty gallery, zero cups and currentLevel 0,
            // while the 50 tokens stay.
            assertEquals(1, db.userLevels.userLevels.size());
            assertTrue(db.checkUserLevel(0));
            assertTrue(db.userGalleryImages.galleryImages.isEmpty());
            assertEquals(0, db.userInfo.cupCount);
            assertEquals(0, db.userInfo.currentLevel);
            assertEquals(50, db.userInfo.tokenCount);
        } finally {
            run.stop();
        }
    }

    static SettingsRightMenu openSettings(DesktopGame run, WorldMapScreen map) {
        // Cell 5 of the top bar is the settings button.
        tap(run, bar(map, 5));
        run.until(() -> map.settingsRightMenu.visible, 30);
        return map.settingsRightMenu;
    }

    private static WorldMapScreen resetTwice(DesktopGame run, SettingsRightMenu settings) {
        tap(run, settings.accountBtn);
        // The reset button is tapped only once the account section has finished its animation.
        run.until(() -> settings.resetBtn.isDescendantOf(settings.innerTable) && settings.innerTable.getActions().size == 0, 30);
        // The current screen is kept so the wait below can tell the reloaded map from it.
        Object before = run.call(() -> run.game.getScreen());
        tap(run, settings.resetBtn);
        tap(run, settings.resetBtn);
        run.until(() -> run.game.getScreen() instanceof WorldMapScreen && run.game.getScreen() != before, 60);
        return ready(run);
    }

    /** Records the calls the game makes to its platform and passes them to the desktop Parent. */
    private static List<String> recordParent(DesktopGame run) {
        // Wraps the game's Parent, recording ad and purchase calls and still forwarding them, so
        // the desktop behaviour is unchanged; checkForMarketingId is forwarded without a record.
        List<String> calls = new ArrayList<>();
        Parent desktop = run.game.parent;
        run.game.parent = new Parent() {
            public void showRewardedAd() {
                calls.add("ad");
                desktop.showRewardedAd();
            }

            public void buyPurchase(int id) {
                calls.add("buy " + id);
                desktop.buyPurchase(id);
            }

            public void checkForMarketingId() {
                desktop.checkForMarketingId();
            }
        };
        return calls;
    }

    private static String popupTitle(MapInfoBar bar) {
        // The popup title is the first label text in the fade table's first cell.
        return texts(bar.fadeTable.getCells().get(0).getActor()).get(0);
    }

    private static void showShop(DesktopGame run, WorldMapScreen map) {
        // The first child of the token cell in the top bar opens the shop, and the shop counts as
        // open only once its inner table fills cell 1 of the fade table.
        tap(run, ((Table) bar(map, 1)).getChildren().get(0));
        run.until(() -> Gdx.input.getInputProcessor() == map.infoBar.stageToken
                && map.infoBar.fadeTable.getCells().get(1).getActor() == map.infoBar.fadeTableInnerTableShop, 30);
    }

    private static void closePopup(DesktopGame run, WorldMapScreen map) {
        // The popup's close button is the first child of the second actor on the token stage.
        tap(run, ((Group) map.infoBar.stageToken.getActors().get(1)).getChildren().get(0));
        run.until(() -> Gdx.input.getInputProcessor() == map.inputMultiplexer && !map.infoBar.fadeTable.isVisible(), 30);
    }

    /** A shop button: 0 premium, 1 bundle, 2 watch an ad. */
    private static Actor shopButton(WorldMapScreen map, int offer) {
        Group offerTable = (Group) map.infoBar.fadeTableInnerTableShop.getChildren().get(offer);
        // Child 1 of each offer table is its button; the premium and bundle buttons wrap the
        // tappable actor as their first child, while the ad button is tapped directly.
        Actor button = ((Group) offerTable).getChildren().get(1);
        return offer == 2 ? button : ((Group) button).getChildren().get(0);
    }

    @Test
    public void theShopGivesFreeTokensOnceAndNothingForAnAdOrPurchaseTheDesktopDoesNotPay() {
        DesktopGame run = startWith(db -> {
            for (int id = 1; id <= 4; id++) db.addUserLevel(id);
        });
        try {
            WorldMapScreen map = run.await(WorldMapScreen.class, 60);
            MapInfoBar bar = map.infoBar;
            DatabaseManager db = run.game.db;
            // tokenFromLvl 0 and currentLevel 4: the free tokens popup opens by itself.
            run.until(() -> Gdx.input.getInputProcessor() == bar.stageToken && bar.fadeTable.isVisible()
                    && bar.fadeTable.getCells().get(1).getActor() == bar.fadeTableInnerTable, 30);
            assertEquals("Robo tokens unlocked", popupTitle(bar));
            tap(run, bar.watchBtn);
            // Watching swaps cell 2 of the popup to the claim button, which then pays the tokens.
            run.until(() -> bar.fadeTableInnerTable.getCells().get(2).getActor() == bar.claimBtn, 30);
            tap(run, bar.claimBtn);
            // The claim gives 10 tokens; the token cell having children again shows that the top
            // bar was rebuilt.
            run.until(() -> db.userInfo.tokenCount == 10 && Gdx.input.getInputProcessor() == map.inputMultiplexer
                    && ((Table) bar(map, 1)).hasChildren(), 30);
            assertEquals(10, db.userInfo.tokenFromLvl);

            List<String> calls = recordParent(run);
            showShop(run, map);
            tap(run, shopButton(map, 2));
            // The desktop Parent does not show an ad, so errorAds rises to 1 and an error popup
            // asks for a connection check.
            run.until(() -> db.userInfo.errorAds == 1, 30);
            assertEquals(List.of("ad"), calls.subList(0, 1));
            assertFalse(run.game.showRewardedAd);
            assertEquals("Something went wrong!", popupTitle(bar));
            assertTrue(texts(bar.fadeTableInnerTable).contains("Would you kindly check your internet connection and try again"));
            closePopup(run, map);

            calls.clear();
            showShop(run, map);
            tap(run, shopButton(map, 1));
            // Each purchase is recorded and ends with rdyShowRewardedAd off, without any payment.
            run.until(() -> calls.contains("buy 1") && !run.game.rdyShowRewardedAd, 30);
            assertEquals("Something went wrong. Try again!", popupTitle(bar));
            tap(run, shopButton(map, 0));
            run.until(() -> calls.contains("buy 2") && !run.game.rdyShowRewardedAd, 30);
            // Extra frames give a late change the time to show before the shop is checked again.
            run.frames(10);
            assertSame(bar.fadeTableInnerTableShop, bar.fadeTable.getCells().get(1).getActor());
            assertEquals(List.of("buy 1", "buy 2"), calls);
            // Neither purchase changed tokens or premium: the 10 tokens come only from the claim.
            assertEquals(10, db.userInfo.tokenCount);
            assertEquals(0, db.userInfo.tokenFromPurchase);
            assertEquals(0, db.userInfo.tokenFromMapAds);
            assertEquals(0, db.userInfo.premium);
        } finally {
            run.stop();
        }
    }

    /** Stands in for the desktop's Net: records the addresses the game asks to open. */
    private static class RecordingNet implements Net {
        /**
         * Records the URIs passed to openURI; every other Net call throws, so unexpected network
         * use fails the test.
         */
        final List<String> opened = new ArrayList<>();

        public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
            throw new UnsupportedOperationException();
        }

        public void cancelHttpRequest(HttpRequest request) {
            throw new UnsupportedOperationException();
        }

        public ServerSocket newServerSocket(Protocol protocol, String hostname, int port, ServerSocketHints hints) {
            throw new UnsupportedOperationException();
        }

        public ServerSocket newServerSocket(Protocol protocol, int port, ServerSocketHints hints) {
            throw new UnsupportedOperationException();
        }

        public Socket newClientSocket(Protocol protocol, String host, int port, SocketHints hints) {
            throw new UnsupportedOperationException();
        }

        public boolean openURI(String URI) {
            opened.add(URI);
            // Reporting success lets the game treat the review link as opened.
            return true;
        }
    }

    private static void awaitPopup(DesktopGame run, WorldMapScreen map, String title) {
        // Waits until the popup holds the token stage, is visible and has finished its fade, so
        // the title is read from the final layout.
        run.until(() -> Gdx.input.getInputProcessor() == map.infoBar.stageToken && map.infoBar.fadeTable.isVisible()
                && map.infoBar.fadeTable.getActions().size == 0, 30);
        assertEquals(title, popupTitle(map.infoBar));
    }

    @Test
    public void theTrophyInfoAndReviewPopupsShowWhenTheirRulesHold() {
        DesktopGame run = startWith(db -> {
            // currentLevel 2 with the free tokens already taken leads to the trophy-info popup
            // first.
            db.userInfo.currentLevel = 2;
            db.userInfo.tokenFromLvl = 10;
        });
        Net desktopNet = Gdx.net;
        try {
            WorldMapScreen map = run.await(WorldMapScreen.class, 60);
            DatabaseManager db = run.game.db;
            awaitPopup(run, map, "Ready for a challenge?");
            // Showing the popup records it in trophyInfoPopup, so it is not shown again.
            assertEquals(1, db.userInfo.trophyInfoPopup);
            closePopup(run, map);

            run.run(() -> db.userInfo.currentLevel = run.game.minLevelToViewInfoPopup);
            // Raising currentLevel to minLevelToViewInfoPopup and reloading makes the map check
            // its popups again.
            map = reload(run);
            awaitPopup(run, map, "Game development status");
            assertEquals(1, db.userInfo.infoPopup);
            closePopup(run, map);
            map = reload(run);
            // After both popups are recorded, a plain reload shows none.
            assertEquals(0, map.infoBar.fadeTable.getActions().size);
            assertFalse(map.infoBar.fadeTable.isVisible());

            // A new trophy at level 7 or more, two days after the last review popup.
            run.run(() -> {
                db.userInfo.currentLevel = run.game.minLevelToViewReviewPopup;
                // One second past the review delay ensures that the delay has elapsed when the map
                // checks it.
                db.userInfo.showReviewPopupTime = System.currentTimeMillis() - run.game.mapReviewPopupDelayInMs - 1000;
                db.userInfo.cupCount++;
                // A new cup with the map action delay and mapGoalAction set is the state a won
                // level leaves, which is what the review popup waits for.
                run.game.mapActionDelay = run.game.mapActionDelayDef;
                run.game.mapGoalAction = true;
            });
            map = reload(run);
            awaitPopup(run, map, "Do you like our game?");
            // Showing the popup stamps showReviewPopupTime with the current time.
            assertTrue(System.currentTimeMillis() - db.userInfo.showReviewPopupTime < 60000);
            RecordingNet net = new RecordingNet();
            // Net is swapped only now, so nothing before the tap can reach the recorder, and
            // finally restores it.
            Gdx.net = net;
            tap(run, map.infoBar.reviewBtn);
            // An effectively final copy of map for the lambda, since map itself is reassigned.
            WorldMapScreen shown = map;
            run.until(() -> Gdx.input.getInputProcessor() == shown.inputMultiplexer, 30);
            // The review button opens androidStoreLink exactly once and counts the visit in
            // goToReview.
            assertEquals(List.of(run.game.androidStoreLink), net.opened);
            assertEquals(1, db.userInfo.goToReview);
        } finally {
            Gdx.net = desktopNet;
            run.stop();
        }
    }

    @Test
    public void theGalleryShowsItsSlotsOpensOwnedImagesAndReturnsToTheMap() {
        DesktopGame run = startWith(db -> {
            // Images 1 and 2 are owned, so the third slot on the first page is locked.
            db.addUserGalleryImage(1);
            db.addUserGalleryImage(2);
        });
        try {
            WorldMapScreen map = ready(run);
            DatabaseManager db = run.game.db;
            // The watch is set before the tap, so the short LoadGalleryScreen is seen.
            CompletableFuture<Boolean> loading = run.watch(() -> run.game.getScreen() instanceof LoadGalleryScreen, () -> true);
            tap(run, bar(map, 4));
            GalleryScreen gallery = run.await(GalleryScreen.class, 60);
            assertTrue(loading.isDone());
            // The gallery has 24 slots and counts the two owned images.
            assertEquals(24f, gallery.maxGalleryImage, 0f);
            assertEquals(2f, gallery.currentGalleryImageCount, 0f);
            run.run(db::readUserGalleryDatabase);
            // Opening the gallery leaves both owned images stored with open set to 1.
            assertEquals(1, db.getUserGalleryImage(1).open);
            assertEquals(1, db.getUserGalleryImage(2).open);
            run.until(() -> Gdx.input.getInputProcessor() == gallery.inputMultiplexer, 30);

            Table page1 = (Table) gallery.stage.getActors().get(1);
            Actor locked = ((Group) page1.getCells().get(2).getActor()).getChildren().get(0);
            tap(run, locked);
            run.frames(10);
            // A tap on a locked slot leaves the full-size image table hidden.
            assertFalse(gallery.imgTable.isVisible());

            // Cell 0 holds image 1, and its child 1 is the part that opens it.
            tap(run, ((Group) page1.getCells().get(0).getActor()).getChildren().get(1));
            Group closeTable = (Group) gallery.imgStage.getActors().get(1);
            run.until(() -> gallery.imgTable.isVisible() && closeTable.getActions().size == 0, 30);
            assertSame(gallery.imgStage, run.call(() -> Gdx.input.getInputProcessor()));
            Image full = (Image) gallery.imgTable.getCells().get(0).getActor();
            TextureRegion shown = ((TextureRegionDrawable) full.getDrawable()).getRegion();
            // The full-size image must use the very texture loaded for image1.jpg.
            assertSame(run.game.getAssetManager().get(run.game.assetsGraphicDir + "ui/gallery/image1.jpg", Texture.class), shown.getTexture());
            tap(run, closeTable.getChildren().get(0));
            // Closing hands input back to the gallery's multiplexer.
            run.until(() -> !gallery.imgTable.isVisible() && Gdx.input.getInputProcessor() == gallery.inputMultiplexer, 30);

            Table top = (Table) gallery.infoBar.stage.getActors().get(0);
            // The first child of top-bar cell 2 leads back to the map, and ready waits until the
            // map takes taps again.
            tap(run, ((Group) top.getCells().get(2).getActor()).getChildren().get(0));
            ready(run);
        } finally {
            run.stop();
        }
    }

    @Test
    public void levelsAddedSinceTheLastVisitPlayTheirUnlockAndThePinStandsOnTheSelectedLevel() {
        // Starts from a new player who reached the map through the start screens.
        DesktopGame run = DesktopStartTest.toTheWorldMap();
        try {
            ready(run);
            DatabaseManager db = run.game.db;
            // Level 0 won with its objective, as the end of a level leaves it.
            run.run(() -> {
                db.getUserLevel(0).totalAttempts = 1;
                db.getUserLevel(0).successfulTry = 1;
                db.getUserLevel(0).successfulObjectiveTry = 1;
                db.userInfo.cupCount++;
                run.game.mapActionDelay = run.game.mapActionDelayDef;
                run.game.mapGoalAction = true;
                db.addUserLevel(1);
                db.updateUserLevelDatabase();
            });
            // Adding level 1 queues it in mapObjectForAction for the unlock animation.
            assertEquals(List.of(1), List.of(run.game.mapObjectForAction.toArray(Integer.class)));
            // Set before the reload, so the short Action state of level 1 is seen even if it is
            // already over when the wait polls.
            CompletableFuture<Boolean> unlocking = run.watch(() -> run.game.getScreen() instanceof WorldMapScreen
                    && level((WorldMapScreen) run.game.getScreen(), 1).currentAction == _MapActiveObject.Action.Action, () -> true);
            WorldMapScreen map = reload(run);
            run.until(unlocking::isDone, 30);
            _MapActiveObject unlocked = level(map, 1);
            // The unlock plays an animation and ends in Idle; the queue is emptied and
            // currentLevel becomes 1.
            assertNotNull(unlocked.ActionAnimation);
            run.until(() -> unlocked.currentAction == _MapActiveObject.Action.Idle, 30);
            assertEquals(_MapActiveObject.Action.Idle, level(map, 0).currentAction);
            assertEquals(0, run.game.mapObjectForAction.size);
            assertEquals(1, db.userInfo.currentLevel);

            MAE_pin pin = (MAE_pin) field(map, "pin");
            // The pin stays on level 0, the level still selected, and not on the newly unlocked
            // one.
            assertEquals(level(map, 0).body.getPosition().x, pin.body.getPosition().x, 0.001f);
        } finally {
            run.stop();
        }
    }
}
