/*
 * This screen sits between login and the world map. Its constructor finds the signed-in user on
 * non-desktop builds, tags crash reports with the uid, and, the first time any instance is built,
 * fills the game object with shared right-menu, map and purchase UI images. Each frame, render
 * clears the screen and, while progress must be checked against Firebase, waits on flags in
 * game.db or on a time limit. Once the database has loaded and no level load is pending, it brings
 * the stored user record up to the current version number, applies version-based config and
 * switches to WorldMapScreen. If no user is known after construction, an error screen replaces
 * this one at once.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Database.UserDeviceInfo;
import com.symetra.Shiftboy;

import pl.mk5.gdx.fireapp.GdxFIRAuth;
import pl.mk5.gdx.fireapp.GdxFIRCrash;

/**
 * BeforeMapScreen that checks user information and updates old user at least one time.
 * Transition screen to WorldMapScreen after all checks.
 */
public class BeforeMapScreen implements Screen {
    private final Shiftboy game;
    /**
     * Set once the switch to WorldMapScreen has begun, so any later render call on this disposed
     * screen only clears the buffer and never draws the disposed stage or runs the version update
     * again.
     */
    private boolean setScreen = false;

    /**
     * Seconds spent waiting for the Firebase progress update. It only grows while the check is
     * ready and neither progress value has reached 100.
     */
    private float updateTime = 0;
    /**
     * Time limit for that wait. At 60 fps, delta is about 0.0167, so roughly 420 frames pass
     * before the wait gives up and marks the data as updated.
     */
    private float maxUpdateTime = 7f;
    private Viewport viewport;
    public Stage stage;

    /**
     * Initialize BeforeMapScreen: resolves the current user and loads the shared UI images once.
     * 
     * @param game pass a reference to the game.
     */
    public BeforeMapScreen(final Shiftboy game) {
        this.game = game;
        // The user is only looked up on non-desktop builds with no cached user. An existing uid is
        // kept, because uid is only filled when it is still null.
        if (!game.isDesktop && game.user == null) {
            game.user = GdxFIRAuth.inst().getCurrentUser();
            if (game.user != null && game.uid == null) {
                game.uid = game.user.getUserInfo().getUid();
            }
        }
        // Crash reports are tagged whenever a uid is known, including a uid set elsewhere on
        // desktop.
        if (game.uid != null) {
            GdxFIRCrash.inst().setCustomKey("uid", game.uid);
            GdxFIRCrash.inst().setUserId(game.uid);
        }

        // FitViewport keeps the V_WIDTH by V_HEIGHT aspect ratio and letterboxes any leftover
        // screen space.
        viewport = new FitViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, new OrthographicCamera());

        // The stage draws with the game's shared batch. A Stage given a batch does not own it, so
        // disposing the stage leaves game.sprites usable.
        stage = new Stage(viewport, game.sprites); // Make to sync camera to the stage viewport

        // Every field in this block is assigned together, so checking the first one is enough to
        // skip the whole block for later instances. Each asset must already be loaded in the asset
        // manager, because AssetManager.get throws for an asset that is not loaded.
        if (game.rightMenuTitleBarLeftImage == null) { // FIXME better place - load all ui textures in one central-place

            // Textures that repeat get a separate Image per field. A scene2d actor belongs to at
            // most one group at a time, so each copy can be placed in its own table.
            game.rightMenuTitleBarLeftImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/TitleBarLEFT.png")));
            game.rightMenuTitleBarRightImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/TitleBarRIGHT.png")));
            game.rightMenuTitleBarLeftImage2 = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/TitleBarLEFT.png")));
            game.rightMenuTitleBarRightImage2 = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/TitleBarRIGHT.png")));
            game.rightMenuTitleBarLeftImageEnd = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/TitleBarLEFT.png")));
            game.rightMenuTitleBarRightImageEnd = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/TitleBarRIGHT.png")));
            game.rightMenuTitleBarLeftImageEnd3 = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/TitleBarLEFT.png")));
            game.rightMenuTitleBarRightImageEnd3 = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/TitleBarRIGHT.png")));

            game.rightMenuObjectiveBotsIdleImage = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresIdle.png")));
            game.rightMenuObjectiveBotsCompletedImage = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresRdy.png")));
            game.rightMenuObjectiveRoboPartsIdleImage = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsIdle.png")));
            game.rightMenuObjectiveRoboPartsCompletedImage = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsRdy.png")));
            game.rightMenuObjectiveFinishIdleImage = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveFinishIdle.png")));
            game.rightMenuObjectiveFinishCompletedImage = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveFinishRdy.png")));

            game.rightMenuObjectiveRoboPartsIdleImage2 = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsIdle.png")));
            game.rightMenuObjectiveBotsIdleImage2 = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresIdle.png")));
            game.rightMenuObjectiveFinishIdleImage2 = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveFinishIdle.png")));

            game.rightMenuJumpActiveImage2 = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/JumpActive.png")));
            game.rightMenuDashActiveImage2 = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/DashActive.png")));
            game.rightMenuDashDisabledImage2 = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/DashDisabled.png")));
            game.rightMenuStompActiveImage2 = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/StompActive.png")));
            game.rightMenuStompDisabledImage2 = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/StompDisabled.png")));

            game.rightMenuJumpActiveImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/JumpActive.png")));
            game.rightMenuJumpActive2Image = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/JumpActive.png")));
            game.rightMenuDashDisabledImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/DashDisabled.png")));
            game.rightMenuStompDisabledImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/StompDisabled.png")));

            game.rightMenuDashActiveImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/DashActive.png")));
            game.rightMenuStompActiveImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/StompActive.png")));
            game.rightMenuComicElementImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/ComicElement.png")));

            game.microtransactionsPremiumImage = new Image(new TextureRegion((Texture) game.getAssetManager()
                    .get(game.assetsGraphicDir + "ui/microtransactions/PremiumImage.png")));
            game.microtransactionsTokenBundleImage = new Image(new TextureRegion((Texture) game.getAssetManager()
                    .get(game.assetsGraphicDir + "ui/microtransactions/TokenBundleImage.png")));
            game.microtransactionsWatchAdImage = new Image(new TextureRegion((Texture) game.getAssetManager()
                    .get(game.assetsGraphicDir + "ui/microtransactions/WatchAdImage.png")));
            // Unlike the images around it, the white button is kept as the raw Texture; get's
            // return type is inferred from the field.
            game.microtransactionsButtonWhite = game.getAssetManager()
                    .get(game.assetsGraphicDir + "ui/microtransactions/ButtonWhite.png");
            // The discount button texture is only fetched when a discount above zero is set.
            // Otherwise this block leaves that field untouched.
            if (game.premiumIsDiscountedPercent > 0) {
                game.microtransactionsButtonWhiteDiscount = game.getAssetManager()
                        .get(game.assetsGraphicDir + "ui/microtransactions/ButtonWhiteDiscount.png");
            }

            game.rightMenuGateImageImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/GateImage.png")));
            // The UI frame is wrapped as a drawable rather than an Image, so it can serve as a
            // background instead of being an actor.
            game.rightMenuUIFrameImage = new TextureRegionDrawable(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/rightmenu/UIFrame.png")));

            game.mapProgressImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/map/Progress.png")));
            game.mapTrophyExplanationGraphicImage = new Image(new TextureRegion(
                    (Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/map/TrophyExplanationGraphic.png")));
            game.rightMenuObjectiveBotsIdleImage2Bonus = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresIdleBonus.png")));
            game.rightMenuObjectiveRoboPartsIdleImage2Bonus = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsIdleBonus.png")));
            game.rightMenuObjectiveBotsIdleImageBonus =
                    new Image(new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresIdleBonus.png")));
            game.rightMenuObjectiveRoboPartsIdleImageBonus = new Image(
                    new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsIdleBonus.png")));
            game.rightMenuObjectiveRoboPartsCompletedImageBonus =
                    new Image(new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsRdyBonus.png")));
            game.rightMenuObjectiveBotsCompletedImageBonus =
                    new Image(new TextureRegion((Texture) game.getAssetManager()
                            .get(game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresRdyBonus.png")));
        }

        // This check runs after the image block, so the shared images are built even when the
        // error screen follows. It applies on desktop as well.
        if (game.user == null) {
            game.setScreen(new ErrorScreen(game, 2));
            dispose();
        }

    }

    @Override
    public void show() {
    }

    /**
     * Draws the stage, waits for the firebase update of old progress and then switches to the WorldMapScreen.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Once setScreen is true the frame ends after the clear.
        if (setScreen == false) {
            stage.draw();

            // The wait branch applies while an old-progress check is requested, Firebase is not
            // yet marked updated, and login was not skipped. Until
            // readyCheckFirebaseForOldProgress is true, the frame only draws the stage. The
            // else-if means the switch to the map can only happen on a frame after
            // firebaseIsUpdated has been set.
            if (game.db.checkFirebaseForOldProgress && !game.db.firebaseIsUpdated && !game.userSkipLogin) {
                // wait for user data load from firebase for check if it is a old user
                if (game.db.readyCheckFirebaseForOldProgress) {
                    // Either direction of the update reaching 100 counts as finished. For example,
                    // updateFromFirebaseProgress at 40 and updateToFirebaseProgress at 100 ends
                    // the wait at once.
                    if (!(game.db.updateFromFirebaseProgress == 100 || game.db.updateToFirebaseProgress == 100)) {
                        // give the firebase update at most maxUpdateTime seconds
                        if (updateTime >= maxUpdateTime) {
                            game.db.firebaseIsUpdated = true;
                        } else {
                            updateTime += delta;
                            return;
                        }
                    } else {
                        game.db.firebaseIsUpdated = true; // end of update process
                    }
                }
            } else if (game.isDesktop || game.user != null || game.userSkipLogin) {

                // The switch waits until the database has finished loading (load) and no user
                // level load is pending; until then each frame just draws the stage. The version
                // update inside only runs when the stored version number differs from the running
                // one and there is a uid or the build is desktop.
                if (!game.db.loadUserLevel && game.db.load) {

                    // check for game updates
                    if (game.db.userInfo.gameVersionNumber != game.versionNumber
                            && (game.uid != null || game.isDesktop)) {
                        // reset user if needed
                        if (game.resetUserProgress) {
                            // The progress reset happens before the marketing and version fields
                            // below are written.
                            game.db.resetUserProgress();
                        }

                        game.parent.checkForMarketingId();
                        // Both marketingId and defMarketingId must be non-null here, since equals
                        // is called on them. An empty id falls back to the default.
                        if (game.marketingId.equals("") && !game.defMarketingId.equals("")) {
                            game.setMarketingId(game.defMarketingId);
                        }
                        // The stored id is only replaced when it is null or empty. Because
                        // game.marketingId is non-empty at this point, an empty stored id can
                        // never equal it, so the inner check holds whenever the stored id is
                        // empty.
                        if (!game.marketingId.equals("") && (game.db.userInfo.marketingId == null
                                || game.db.userInfo.marketingId.equals("")
                                && !game.db.userInfo.marketingId.equals(game.marketingId))) {
                            game.db.userInfo.marketingId = game.marketingId;
                        }

                        // major version changed
                        if (game.versionNumber / 100 != game.db.userInfo.gameVersionNumber / 100L) {
                            if (game.db.userInfo.gameVersionNumber == 0L) {
                                game.db.userInfo.gameVersion = game.findGameVersion();
                            } else {
                                game.db.userInfo.gameVersion = "" + game.versionNumber / 100;
                            }
                        }
                        // Missing levels are only added when the level list has been loaded.
                        if (game.db.userLevels.userLevels != null) {
                            game.db.addMissingLevels();
                        }

                        // update game version
                        game.db.userInfo.gameVersionNumber = game.versionNumber;
                        // The user record is saved after the new version number is set. On the
                        // next launch with the same version, the number matches and this whole
                        // block is skipped.
                        game.db.updateUser();
                        // SCREEN_SCALE is cast to int, so a scale of 2.5 is recorded as 2.
                        new UserDeviceInfo(game.db.userInfo.gameVersion, (int) Shiftboy.SCREEN_SCALE)
                                .fBupdate(game.db);
                    }
                    // Config is adjusted on every switch to the map, whether or not a version
                    // update ran.
                    game.modifyConfigByGameVersion();
                    // The flag is raised before setScreen so later frames on this screen do
                    // nothing.
                    setScreen = true;
                    game.setScreen(new WorldMapScreen(game));
                    // Disposing here releases only this screen's stage, which is no longer used
                    // after the switch.
                    dispose();
                }
            }
        }

    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    /**
     * Disposes the stage.
     */
    @Override
    public void dispose() {
        // Only the stage is released. The shared batch and the images stored on the game object
        // stay alive for other screens.
        stage.dispose();
    }
}
