/*
 * Builds and runs a right-side slide-in panel on its own Stage, with a title, a close button, a
 * button that opens game.discordLink, and a numbered text list. The constructor lays out nested
 * Tables and leaves the panel (innerTable) hidden. show() takes input and slides the panel in;
 * hide() slides it out and then hands input back to the world map screen's multiplexer. The owner
 * calls update and draw each frame, resize when the window changes, and dispose at the end; update
 * must run for the press animations to advance.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Screens.WorldMapScreen;
import com.symetra.Shiftboy;

public class BigRightMenu {

    private WorldMapScreen worldMapScreen;

    public OrthographicCamera camera;
    public Viewport viewport;
    public Stage stage;


    public boolean setScreen = false;

    /**
     * Makes sure the endless bounce is added to playBtn only on the first show; adding a second
     * FOREVER action would run it alongside the first.
     */
    private boolean firstOpen = false;

    private ButtonAnimation closeButtonAnimation;
    public ImageButton closeBtn;
    private ButtonAnimation playButtonAnimation;
    public ImageButton playBtn;

    private Table btnRowTable;
    //inner
    public Table innerTable;
    //design
    public Table designTable;

    public BigRightMenu(final WorldMapScreen gameScreen, final Shiftboy game) {
        worldMapScreen = gameScreen;

        camera = new OrthographicCamera();
        // ExtendViewport keeps at least V_HEIGHT by V_HEIGHT world units visible and extends the
        // longer side to fill the window.
        viewport = new ExtendViewport(Shiftboy.V_HEIGHT, Shiftboy.V_HEIGHT, camera);
        // Shares game.sprites; a Stage given an outside batch does not dispose it, so dispose()
        // leaves that batch alive.
        stage = new Stage(viewport, game.sprites);

        // Centering the camera on half the viewport puts world (0, 0) at the bottom-left corner.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        //create closeBtn
        closeButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-cancel-action")));
        ButtonAnimation closeIdleAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-cancel-idle")));
        ImageButton.ImageButtonStyle closeBtnStyle = new ImageButton.ImageButtonStyle();
        closeBtnStyle.up = closeIdleAnimation;
        closeBtnStyle.down = closeButtonAnimation;
        // While the button is pressed, its image shifts 1 unit right and 1 unit down.
        closeBtnStyle.pressedOffsetX = 1;
        closeBtnStyle.pressedOffsetY = -1;
        closeBtn = new ImageButton(closeBtnStyle);
        closeBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Restarting the timer makes the press animation play from its first frame on
                // every touch.
                closeButtonAnimation.resetActionTimer();
                // The volume is the base button volume times the user's sound and sound-effect
                // settings, so either setting at 0 mutes it.
                game.buttonSoundDecline.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                hide();
                // Returning true makes this listener receive the matching touchUp.
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        //create playBtn (discord button)
        playButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-discord-action")));
        ButtonAnimation playIdleAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-discord-idle")));
        ImageButton.ImageButtonStyle playBtnStyle = new ImageButton.ImageButtonStyle();
        playBtnStyle.up = playIdleAnimation;
        playBtnStyle.down = playButtonAnimation;
        playBtnStyle.pressedOffsetX = 1;
        playBtnStyle.pressedOffsetY = -1;
        playBtn = new ImageButton(playBtnStyle);
        playBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playButtonAnimation.resetActionTimer();
                Gdx.net.openURI(game.discordLink);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        //two buttons table
        btnRowTable = new Table().padTop(40 / Shiftboy.SCREEN_SCALE);
        //close button
        btnRowTable.add(closeBtn).size(236 / Shiftboy.SCREEN_SCALE, 226 / Shiftboy.SCREEN_SCALE).pad(10 / Shiftboy.SCREEN_SCALE);
        //play button
        btnRowTable.add(playBtn).size(450 / Shiftboy.SCREEN_SCALE, 226 / Shiftboy.SCREEN_SCALE).pad(10 / Shiftboy.SCREEN_SCALE);

        //build a left table (title)
        Table leftTable = new Table();
        leftTable.add(new Label("DISCORD SERVER", new Label.LabelStyle(game.font96, Color.WHITE))).padTop(60/Shiftboy.SCREEN_SCALE);
        leftTable.row();
        leftTable.row();
        leftTable.add(btnRowTable).padTop(90/Shiftboy.SCREEN_SCALE);

        //build a right table (list)
        Table listItem1 = new Table();
        // Each list item is a two-column table: an orange number, then the text; a second line
        // sits under the text because an empty first cell is added before it.
        listItem1.add(new Label("1. ", new Label.LabelStyle(game.font54, game.orangeColor))).align(Align.left);
        listItem1.add(new Label("ADDITIONAL GAME CONTENT", new Label.LabelStyle(game.font54, Color.WHITE))).expandX();
        listItem1.row();
        listItem1.add();
        listItem1.add(new Label("AND IMPORTANT NEWS", new Label.LabelStyle(game.font54, Color.WHITE))).align(Align.left);

        Table listItem2 = new Table();
        listItem2.add(new Label("2. ", new Label.LabelStyle(game.font54, game.orangeColor))).align(Align.left);
        listItem2.add(new Label("ACTIVE AND FUN COMMUNITY", new Label.LabelStyle(game.font54, Color.WHITE))).expandX();

        Table listItem3 = new Table();
        listItem3.add(new Label("3. ", new Label.LabelStyle(game.font54, game.orangeColor))).align(Align.left);
        listItem3.add(new Label("DIRECT COMMUNICATION", new Label.LabelStyle(game.font54, Color.WHITE))).expandX();
        listItem3.row();
        listItem3.add();
        listItem3.add(new Label("WITH THE DEV TEAM", new Label.LabelStyle(game.font54, Color.WHITE))).align(Align.left);

        Table listItem4 = new Table();
        listItem4.add(new Label("4. ", new Label.LabelStyle(game.font54, game.orangeColor))).align(Align.left);
        listItem4.add(new Label("MORE FREE GOODIES", new Label.LabelStyle(game.font54, Color.WHITE))).expandX();

        Table rightTableList = new Table();
        rightTableList.align(Align.topLeft);
        rightTableList.row();
        rightTableList.add(listItem1).padTop(60/Shiftboy.SCREEN_SCALE).expandX().align(Align.topLeft);
        rightTableList.row();
        rightTableList.add(listItem2).padTop(60/Shiftboy.SCREEN_SCALE).expandX().align(Align.topLeft);
        rightTableList.row();
        rightTableList.add(listItem3).padTop(60/Shiftboy.SCREEN_SCALE).expandX().align(Align.topLeft);
        rightTableList.row();
        rightTableList.add(listItem4).padTop(60/Shiftboy.SCREEN_SCALE).expandX().align(Align.topLeft);

        //for add heading above the list on the right side
        Table rightTable = new Table();
        rightTable.add(new Label("JOIN THE SERVER AND GET ACCESS TO: ", new Label.LabelStyle(game.font54, game.orangeColor))).align(Align.center).padTop(10/Shiftboy.SCREEN_SCALE);
        rightTable.row();
        rightTable.add(rightTableList).align(Align.center).expandX();

        //build innerTable list
        innerTable = new Table();
        innerTable.align(Align.topLeft);
        innerTable.padLeft(45/Shiftboy.SCREEN_SCALE);
        innerTable.padTop(45/Shiftboy.SCREEN_SCALE);
        innerTable.setBackground(game.rightMenuUIFrameBigImage);
        //add 2 sides listings (title + descriot) to innerTable
        innerTable.add(leftTable).align(Align.topLeft).width(Value.percentWidth(0.5f, innerTable));
        innerTable.add(rightTable).align(Align.center).width(Value.percentWidth(0.4f, innerTable));
        //set visibility false
        innerTable.setVisible(false);

        //build a design table and add inner table to the right
        designTable = new Table();
        designTable.align(Align.right);
        // designTable fills the stage and pins innerTable to the top-right.
        designTable.setFillParent(true);
        designTable.row().expandX();
        designTable.add(innerTable).right().top().expandX();
        stage.addActor(designTable);
    }

    public void show(){
        //set inputProcessor
        Gdx.input.setInputProcessor(stage);

        //add moving action to inner table
        innerTable.addAction(Actions.sequence(Actions.delay(.0f),
                Actions.moveBy(1920 / Shiftboy.SCREEN_SCALE, 0f, 0f),
                Actions.visible(true),
                Actions.moveBy(-1915 / Shiftboy.SCREEN_SCALE, 0f, .3f)));

        if(!firstOpen) {
            firstOpen = true;
            // After 3.75 s, playBtn bounces up and down by 20 twice over 0.16 s, then pauses 1.5
            // s, and this repeats forever.
            playBtn.addAction(Actions.sequence(Actions.delay(.75f + 3),
                    Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.moveBy(0, 20, .04f), Actions.moveBy(0, -20, .04f), Actions.moveBy(0, 20, .04f), Actions.moveBy(0, -20, .04f), Actions.delay(1.5f)))));
        }
    }


    public void hide(){
        //add moving action to inner table
        innerTable.addAction(Actions.sequence(Actions.delay(.3f),
                Actions.moveBy(1915 / Shiftboy.SCREEN_SCALE, 0f, .3f),
                Actions.visible(false),
                Actions.moveBy(-1920 / Shiftboy.SCREEN_SCALE, 0f, .0f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Input returns to the map only after the slide-out ends, and the right
                        // menu is hidden too if it is showing.
                        Gdx.input.setInputProcessor(worldMapScreen.inputMultiplexer);
                        if(worldMapScreen.rightMenuShow) {
                            worldMapScreen.rightMenu.hide();
                        }
                    }
                })));
    }

    public void update(float dt){
        closeButtonAnimation.update(dt);
        playButtonAnimation.update(dt);
        // act() without arguments uses the frame's graphics delta, capped at 1/30 s, not dt; dt
        // only drives the two button timers.
        stage.act();
    }

    public void resize(int width, int height){
        // viewport.update is called without centering the camera, so the camera is re-centred by
        // hand, as in the constructor.
        viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
    }

    public void draw(){
        stage.draw();
    }

    public void dispose(){
        stage.dispose();
    }
}
