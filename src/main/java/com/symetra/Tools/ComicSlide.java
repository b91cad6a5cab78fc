/*
 * Builds one comic panel from a tile. It reads order, position, size and stage from the tile's
 * properties, creates a hidden Image laid out horizontally by position and size, and registers it
 * in the screen's slidesActor under its stage. The screen calls show and hide to reveal panels,
 * and tapping a panel plays the button sound and may advance the comic.
 */
package com.symetra.Tools;

import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.symetra.Screens.ComicScreen;
import com.symetra.Shiftboy;

import java.util.HashMap;

public class ComicSlide {
    private  ComicScreen comicScreen;

    private  Image insImage;
    /**
     * Defaults of 1 apply when the tile lacks the matching property.
     */
    private  Integer insOrder = 1;
    private  Integer insPosition = 1;
    private  Integer insSize = 1;

    private  Integer xOffset = 0;
    private  Integer yOffset = 0;

    /**
     * Stays null when the tile has no stage property, in which case the image is stored in
     * slidesActor under a null key.
     */
    public  Integer stage = null;

    private  HashMap<Integer, Integer> elementOrderPosition;
    private  HashMap<Integer, Image> elementOrderImage;
    private  HashMap<Integer, Integer> activePosition;

    public ComicSlide(ComicScreen comicScreen, TiledMapTile tile){
        this.comicScreen = comicScreen;
        elementOrderPosition = new HashMap<Integer, Integer>();
        elementOrderImage = new HashMap<Integer, Image>();
        activePosition = new HashMap<Integer, Integer>();
        create(tile);
    }

    public void create(TiledMapTile tile)
    {
        if(tile.getProperties().containsKey("order")){
            insOrder = (Integer) tile.getProperties().get("order");
        }
        if(tile.getProperties().containsKey("position")){
            insPosition = (Integer) tile.getProperties().get("position");
        }
        if(tile.getProperties().containsKey("size")) {
            insSize = (Integer) tile.getProperties().get("size");
        }
        if(tile.getProperties().containsKey("stage")) {
            stage = (Integer) tile.getProperties().get("stage");
        }

        elementOrderPosition.put(insOrder, insPosition);

        insImage = new Image(tile.getTextureRegion());
        elementOrderImage.put(insOrder, insImage);

        // The left margin shrinks as the position grows: 60, 40 or 20 units, each divided by
        // SCREEN_SCALE.
        if(insPosition == 1) {
            xOffset = (int) (60/Shiftboy.SCREEN_SCALE);
        }else if(insPosition == 2) {
            xOffset = (int) (40/Shiftboy.SCREEN_SCALE);
        }else {
            xOffset = (int) (20/Shiftboy.SCREEN_SCALE);
        }

        // On a viewport wider than V_WIDTH, half of the extra width is added so the panels stay
        // centred.
        if(comicScreen.viewport.getWorldWidth() > Shiftboy.V_WIDTH){
            xOffset += ((int) comicScreen.viewport.getWorldWidth() - (int)Shiftboy.V_WIDTH)/2;
        }

        // Align.left makes x the left edge and y the vertical centre. For example, with size 3 and
        // position 2, x is xOffset plus V_WIDTH/3 and the panel is centred vertically on the
        // screen.
        insImage.setPosition(
                xOffset + Shiftboy.V_WIDTH/insSize*(insPosition-1),
                comicScreen.viewport.getWorldHeight()/2,
                Align.left
        );
        insImage.setVisible(false);
        activePosition.put(insPosition, 0);
        insImage.addListener(
                new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Volume is the base volume scaled by the user's overall sound and sound
                        // effects settings.
                        comicScreen.game.buttonSound.play(comicScreen.game.buttonSoundVolume * comicScreen.game.db.userInfo.sound * comicScreen.game.db.userInfo.soundeffects);
                        if (comicScreen.currentSlide <= comicScreen.lastSlide) {
                            comicScreen.showNextSlide();
                        }
                        // Returning true claims the touch, so this listener also receives the
                        // matching touchUp.
                        return true;
                    }
                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    }
                }
        );

        comicScreen.slidesActor.put(stage, insImage);
    }

    public void show() {
        insImage.setVisible(true);
    }

    public void hide(){
        insImage.setVisible(false);
    }

    public Integer getInsOrder(){
        return insOrder;
    }
}
