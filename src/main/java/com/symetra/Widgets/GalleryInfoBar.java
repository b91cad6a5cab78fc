/*
 * Builds the top bar of the gallery screen. It shows a percent label laid over the gallery's
 * progress actor on the left, the gallery title in the centre, and an animated map button on the
 * right. Tapping that button fades the gallery stage out and then switches to the map-loading
 * screen. The owning screen calls update(dt) each frame to run the button animation and resize on
 * window changes; dispose releases only this bar's stage.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Screens.GalleryScreen;
import com.symetra.Screens.LoadMapScreen;
import com.symetra.Shiftboy;

public class GalleryInfoBar implements Disposable {
    private     final GalleryScreen galleryScreen;
    private Shiftboy game;
    private Viewport viewport;
    public Stage stage;
    private ButtonAnimation returnButtonAnimation;
    private Label progressLabel;
    private Table progressTable;
    public HeroHealthBar heroHealthBar;
    public float goalCount = 0;
    private float addCupCountTime = 0;

    public GalleryInfoBar(final Shiftboy game, final GalleryScreen galleryScreen) {
        this.galleryScreen = galleryScreen;
        this.game = game;
        // Width may stretch to three times V_WIDTH while height stays fixed at V_HEIGHT, so wider
        // windows show more horizontal space.
        this.viewport = new ExtendViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, Shiftboy.V_WIDTH * 3f, Shiftboy.V_HEIGHT, new OrthographicCamera());
        stage = new Stage(viewport, game.sprites);
        Label.LabelStyle labelStyle;
        ImageButton.ImageButtonStyle style;
        ImageButton returnImg;

        returnButtonAnimation = new ButtonAnimation(galleryScreen.loadAnimations.getTiledAnimation(galleryScreen.loadAnimations.getAnimationId("button-map-action")));
        ButtonAnimation temp = new ButtonAnimation(galleryScreen.loadAnimations.getTiledAnimation(galleryScreen.loadAnimations.getAnimationId("button-map-idle")));
        style = new ImageButton.ImageButtonStyle();
        style.up = temp;
        style.down = returnButtonAnimation;
        style.pressedOffsetX = 1;
        style.pressedOffsetY = -1;

        returnImg = new ImageButton(style);
        returnImg.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    returnButtonAnimation.resetActionTimer();
                game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                // The fade runs on the gallery screen's stage, not on this bar's, and the screen
                // switch waits until its 0.5-second fade ends.
                galleryScreen.stage.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Each tap queues its own fade sequence. The setScreen flag lets only the
                        // first one to finish switch screens and dispose this bar.
                        if(!galleryScreen.setScreen) {
                            galleryScreen.setScreen = true;
                            game.setScreen(new LoadMapScreen(game));
                            dispose();
                        }
                    }
                })));
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }

        });

        // The ratio is scaled to a percent and rounded; for example, 0.375 gives 37.5, which
        // rounds to 38 and shows as "38%". It is computed once here, so the label does not change
        // afterwards.
        String progress = Integer.toString(Math.round(galleryScreen.currentGalleryImageCount / galleryScreen.maxGalleryImage * 100f));
        labelStyle = new Label.LabelStyle(game.font56, Color.WHITE);
        progressLabel = new Label( progress+"%", labelStyle);
        progressLabel.setAlignment(Align.center, Align.center);
        Table labelTable = new Table();
        labelTable.add(progressLabel).right().width(120/Shiftboy.SCREEN_SCALE);

        progressTable = new Table();
        progressTable.add(galleryScreen.progress);
        progressTable.row();
        // The negative top padding pulls the right-aligned percent label up onto the progress
        // actor in the row above.
        progressTable.add(labelTable).right().padTop(-230/Shiftboy.SCREEN_SCALE).padRight(65/Shiftboy.SCREEN_SCALE);

        Table table = new Table();
        table.top().padTop(10/Shiftboy.SCREEN_SCALE).padRight(20/Shiftboy.SCREEN_SCALE);
        table.setFillParent(true);
        Table buttonTable = new Table();
        buttonTable.add(returnImg).expandX().right().top();

        // All three cells share one top row, with the title taking the leftover width. Both side
        // cells are 450*SCREEN_SCALE wide, which keeps the title centred between them.
        table.add(progressTable).width(450*Shiftboy.SCREEN_SCALE).left().top().padLeft(40/Shiftboy.SCREEN_SCALE);
        table.add(galleryScreen.title).expandX().center().top();
        table.add(buttonTable).width(450*Shiftboy.SCREEN_SCALE).right().top().padRight(40/game.SCREEN_SCALE);
        stage.addActor(table);
    }

    /**
     * The return button's animation is the only one in this bar that needs a per-frame advance.
     */
    public void update(float dt) {
        returnButtonAnimation.update(dt);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    public void resize(int width, int height) {
        // The two-argument update leaves the camera where it is, unlike Controller.resize, which
        // recentres it.
        viewport.update(width, height);
    }

}
