/*
 * Builds an overlay with its own camera, viewport and stage that shows a tutorial image, picked by
 * the map's "tutorial" property, inside a frame anchored to the top right. show and hide slide
 * that frame in and out from the right with timed actions, and the visible flag stops repeated
 * calls from stacking movements. The slide only advances while update runs the stage's actions,
 * and draw renders the stage.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.AnimatedImage;

public class Popup{
    public boolean visible = false;
    public boolean visibleOnCamera = false;
    public boolean startVisibleOnCamera = true;
    private Shiftboy game;
    private PlayScreen playScreen;

    public OrthographicCamera camera;
    public Viewport viewport;

    public Stage stage;
    private Table tutorialTable;
    public Table innerTable;
    public Table designTable;

    public Table fadeTable;

    public AnimatedImage startAnimatedImage;



    public Popup(PlayScreen playScreen, Shiftboy game){

        this.game = game;
        this.playScreen = playScreen;

        camera = new OrthographicCamera();
        viewport = new ExtendViewport(Shiftboy.V_HEIGHT, Shiftboy.V_HEIGHT, camera);
        stage = new Stage(viewport, game.sprites);

        tutorialTable = new Table();
        // The texture must already be loaded in the asset manager under this path; a missing
        // "tutorial" property would make the name "null".
        Texture background = game.getAssetManager().get(game.assetsGraphicDir + "ui/tutorial/" + (String) playScreen.getMap().getProperties().get("tutorial") + ".png");
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        tutorialTable.setBackground(new TextureRegionDrawable(new TextureRegion(background)));
        tutorialTable.align(Align.topLeft);
        // Fixed height, scaled the same way as the paddings and slide distances.
        tutorialTable.setHeight(593f/Shiftboy.SCREEN_SCALE);


        // Main inner table with background for tutorial popups
        innerTable = new Table();
        innerTable.align(Align.topLeft);
        innerTable.padLeft(45f/Shiftboy.SCREEN_SCALE);
        innerTable.padTop(45f/Shiftboy.SCREEN_SCALE);
        innerTable.setBackground(new TextureRegionDrawable(new TextureRegion((Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/tutorial/Frame.png"))));

        innerTable.add(tutorialTable).right().top().expandX();
        // The frame starts hidden; only the action queued by show makes it visible.
        innerTable.setVisible(false);

        designTable = new Table();
        designTable.align(Align.topRight);
        designTable.setFillParent(true);
        designTable.row().expandX();
        designTable.add(innerTable).right().top().expandX();

        stage.addActor(designTable);
    }

    public void show(){
        if(!visible){
            visible = true;
            visibleOnCamera = true;
            // Jumps 965/SCREEN_SCALE right at once, turns visible, then slides 960 back left over
            // 0.3s, so it rests 5/SCREEN_SCALE right of its layout spot.
            innerTable.addAction(Actions.sequence(
                    Actions.delay(0f),
                    Actions.moveBy(965f/Shiftboy.SCREEN_SCALE,0f,0f),
                    Actions.visible(true),
                    Actions.moveBy(-960f/Shiftboy.SCREEN_SCALE,0f,0.3f)));
        }
    }

    public void hide(){
        if(visible){
            visible = false;
            // The mirror of show after a 0.3s wait: the 960 right slide plus the final 965 left
            // jump bring the net offset of a show–hide pair back to zero.
            innerTable.addAction(Actions.sequence(
                    Actions.delay(0.3f),
                    Actions.moveBy(960f/Shiftboy.SCREEN_SCALE,0f,0.3f),
                    Actions.visible(false),
                    Actions.moveBy(-965f/Shiftboy.SCREEN_SCALE,0f,0f)));
        }
    }


    public void update(float dt){
        // With no argument, act takes the frame delta from Gdx.graphics, which drives the slide
        // actions.
        stage.act();
    }

    public void resize(int width, int height){
        viewport.update(width, height);

        // Centers the camera so world (0,0) sits at the bottom-left of the screen.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();


    }

    public void draw(){
        stage.draw();

    }

    public void dispose(){
        // The stage was given the shared game.sprites batch, so disposing it leaves that batch in
        // place.
        stage.dispose();
    }

}
