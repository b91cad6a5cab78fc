/*
 * Shows a slide-in level detail panel on its own Stage, drawn over the world map. The constructor
 * builds every sub-table once. show() fills the panel's body and button cells for the chosen level
 * type, slides the panel in from the right and takes input. hide() slides the panel out and gives
 * input back to the world map stage. The play button fades the map, slides the panel out and then
 * switches to a LoadScreen. update() must run each frame to advance the button animations and the
 * queued panel actions, and draw() renders the stage.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Screens.LoadScreen;
import com.symetra.Screens.WorldMapScreen;
import com.symetra.Shiftboy;

public class _RightMenu {
	private Shiftboy game;
	private WorldMapScreen worldMapScreen;
	public OrthographicCamera camera;
	public Viewport viewport;
	public Stage stage;
	/**
	 * Once set by the play button it stays true, so later play taps and hide() calls do nothing
	 * while the screen transition runs.
	 */
	public boolean setScreen = false;
	/**
	 * Zero means no level is open: hide() resets it to 0, and play and hide only act when it is
	 * positive.
	 */
	public int levelId;
	private String levelFile;
	private String soundtrackFile;
	
	/**
	 * Both close buttons use this same animation as their pressed image, so pressing either one
	 * restarts the same timer.
	 */
	private ButtonAnimation closeButtonAnimation;
	public ImageButton closeBtn;
	/**
	 * A scene2d actor can sit in only one parent, so the gate layout needs its own close button
	 * instead of reusing closeBtn.
	 */
	public ImageButton closeBtn2;
	
	private ButtonAnimation playButtonAnimation;
	public ImageButton playBtn;
	
    private Label levelLabel;
    
	/**
	 * Each objective table has a single image cell, and show() swaps that cell between the idle
	 * and completed images.
	 */
	private Table objectiveRowTable;
	private Table objectiveBotsIdleTable;
	private Table objectiveRoboPartsTable;
	private Table objectiveFinishIdleTable;
	
	private Table skillRowTable;
	
	private Table comicRowTable;
	
    private Label gateLabel;
    private Table gateRowTable;
	
	private Table btnRowTable;
	private Table gateBtnRowTable;
    
	public Table innerInnerTable;
    /**
     * The framed panel: cell 0 holds the title, cell 1 the body and cell 2 the button row; show()
     * replaces cells 1 and 2.
     */
    public Table innerTable;
    public Table designTable;

	public _RightMenu(final WorldMapScreen worldMapScreen, final Shiftboy game) {
		this.game = game;
		this.worldMapScreen = worldMapScreen;
		// setup camera
		
		camera = new OrthographicCamera();
		// Both minimum sizes are V_HEIGHT, so the visible world is at least a square of that side
		// and extends along the longer screen axis.
		viewport = new ExtendViewport(Shiftboy.V_HEIGHT, Shiftboy.V_HEIGHT, camera);
		// The stage draws with the game's shared sprite batch.
		stage = new Stage(viewport, game.sprites);
		
		// Centring the camera on half the viewport puts world (0,0) at the bottom-left corner.
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
		camera.update();

	    closeButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-cancel-action")));
	    ButtonAnimation closeIdleAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-cancel-idle")));
        ImageButtonStyle closeStyle = new ImageButtonStyle();
        closeStyle.up = closeIdleAnimation;
        closeStyle.down = closeButtonAnimation;
        closeStyle.pressedOffsetX = 1;
        closeStyle.pressedOffsetY = -1;
        
        closeBtn = new ImageButton(closeStyle);
        closeBtn.addListener(new InputListener() {
        	// Returning true claims the touch so touchUp is delivered. Resetting the timer makes
        	// the pressed animation start from its first frame.
        	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				closeButtonAnimation.resetActionTimer();
				return true;
            }
        	
        	public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// The volume is the product of three factors, so a zero in any of them mutes the
				// click.
				game.buttonSoundDecline.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

				hide();
        	}
        });
        closeBtn2 = new ImageButton(closeStyle);
        closeBtn2.addListener(new InputListener() {
        	public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				closeButtonAnimation.resetActionTimer();
				return true;
            }
        	
        	public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				game.buttonSoundDecline.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

				hide();
        	}
        });
        
	    playButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-play-action")));
	    ButtonAnimation playIdleAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-play-idle")));
	    ImageButtonStyle playStyle = new ImageButtonStyle();
	    playStyle.up = playIdleAnimation;
	    playStyle.down = playButtonAnimation;
	    playStyle.pressedOffsetX = 1;
	    playStyle.pressedOffsetY = -1;
	    
	    playBtn = new ImageButton(playStyle);
        playBtn.addListener(new InputListener() {
        	public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				playButtonAnimation.resetActionTimer();
				return true;
            }
        	
        	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        		// The guard ignores taps when no level is open and ignores repeated taps once a
        		// transition has started.
        		if (levelId > 0 && !setScreen) {
        			game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

        			setScreen = true;

        			// Timeline: the panel waits 0.3s and slides out by 0.6s, while the overlay
        			// fades in from 0.6s to 0.9s. After its own further 0.3s delay, the panel's
        			// runnable fires at 0.9s, just as the fade ends.
        			worldMapScreen.fadeTable.addAction(Actions.sequence(Actions.delay(0.6f), Actions.fadeIn(0.3f)));
        			
        			innerTable.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveBy(1075 / Shiftboy.SCREEN_SCALE, 0, 0.3f), Actions.delay(0.3f), Actions.run(new Runnable()  {
						public void run () {
        					// The map's current tiled file and soundtrack are stored on the world
        					// map screen before the game's fields are pointed at the level.
        					worldMapScreen.mapTiledFile = game.tiledFile;
    						worldMapScreen.mapSoundtrackFile = game.soundtrackFile;
    						
        					// For example, levelFile "level3" gives assetsGraphicDir +
        					// "prototypes/level3.tmx" and the soundtrack
        					// "audio/soundtrack/<soundtrackFile>.wav".
        					game.tiledFile = game.assetsGraphicDir + "prototypes/" + levelFile + ".tmx";
							game.soundtrackFile = "audio/soundtrack/" + soundtrackFile + ".wav";

							// The new screen is set before the world map screen is disposed.
							game.setScreen(new LoadScreen(game, levelId));
							
							worldMapScreen.dispose();
						}
        			})));
        		}
        	}
        });
        
        FreeTypeFontParameter parameter = new FreeTypeFontParameter();
        // show() replaces this text with levelName each time a new level opens.
        levelLabel = new Label("LEVEL 45", new LabelStyle(game.font96, Color.WHITE));

        Table titleTable = new Table();
        // The expanding bar images are pushed toward the label from both sides, which keeps the
        // label centred.
        titleTable.add(game.rightMenuTitleBarLeftImage).expandX().right();
        titleTable.add(levelLabel).padLeft(20 / Shiftboy.SCREEN_SCALE).padRight(20 / Shiftboy.SCREEN_SCALE);
        titleTable.add(game.rightMenuTitleBarRightImage).expandX().left();
        
        objectiveRowTable = new Table();
        objectiveRowTable.add(new Label("Difficulty - Normal", new LabelStyle(game.font54, Color.WHITE))).padTop(8 / Shiftboy.SCREEN_SCALE);
        objectiveRowTable.row();
        objectiveRowTable.add(new Label("COLLECT 2 BATTERIES", new LabelStyle(game.font54, Color.WHITE))).padTop(60 / Shiftboy.SCREEN_SCALE);
        
        objectiveBotsIdleTable = new Table();
        // The negative top padding pulls the objective image up so it overlaps the row above.
        objectiveBotsIdleTable.add(game.rightMenuObjectiveBotsIdleImage).expandX().padTop(-140 / Shiftboy.SCREEN_SCALE).padLeft(40 / Shiftboy.SCREEN_SCALE);
        
        objectiveRoboPartsTable = new Table();
        objectiveRoboPartsTable.add(game.rightMenuObjectiveRoboPartsIdleImage).expandX().padTop(-140 / Shiftboy.SCREEN_SCALE).padLeft(40 / Shiftboy.SCREEN_SCALE);
        
        objectiveFinishIdleTable = new Table();
        objectiveFinishIdleTable.add(game.rightMenuObjectiveFinishIdleImage).expandX().padTop(-100 / Shiftboy.SCREEN_SCALE).padLeft(40 / Shiftboy.SCREEN_SCALE);
        
        // Children in add order: 0 label, 1 jump, 2 dash disabled, 3 stomp disabled, 4 second
        // jump, 5 dash active, 6 stomp active. show() toggles visibility by these indices.
        skillRowTable = new Table().padTop(-10 / Shiftboy.SCREEN_SCALE);
        skillRowTable.add(new Label("ACTIVE ABILITIES", new LabelStyle(game.font54, Color.WHITE))).colspan(3).expandX().padTop(-80 / Shiftboy.SCREEN_SCALE).padBottom(20 / Shiftboy.SCREEN_SCALE);
        skillRowTable.row();
        skillRowTable.add(game.rightMenuJumpActiveImage).expandX().right();
        skillRowTable.add(game.rightMenuDashDisabledImage).padLeft(55 / Shiftboy.SCREEN_SCALE).padRight(55 / Shiftboy.SCREEN_SCALE);
        skillRowTable.add(game.rightMenuStompDisabledImage).expandX().left();
        // The negative padding lays the second row over the first, so each active image sits on
        // top of its disabled image.
        skillRowTable.row().padTop(-110 / Shiftboy.SCREEN_SCALE);
        skillRowTable.add(game.rightMenuJumpActive2Image).expandX().right();
        skillRowTable.add(game.rightMenuDashActiveImage).padLeft(55 / Shiftboy.SCREEN_SCALE).padRight(55 / Shiftboy.SCREEN_SCALE);
        skillRowTable.add(game.rightMenuStompActiveImage).expandX().left();
        
        comicRowTable = new Table();
        // Empty expanding cells on each side centre the comic image.
        comicRowTable.add().expandX().right();
        comicRowTable.add(game.rightMenuComicElementImage).padTop(80 / Shiftboy.SCREEN_SCALE);
        comicRowTable.add().expandX().left();
        
        gateLabel = new Label("0", new LabelStyle(game.font54, Color.WHITE));
        gateRowTable = new Table();
        gateRowTable.add(new Label("COLLECT TROPHIES TO UNLOCK THIS GATE", new LabelStyle(game.font54, Color.WHITE))).expandX().padTop(30);
        gateRowTable.row();
        gateRowTable.add(game.rightMenuGateImageImage).padTop(20 / Shiftboy.SCREEN_SCALE);
        gateRowTable.row();
        // The negative padding places the trophy count over the gate image.
        gateRowTable.add(gateLabel).expandX().padTop(-250 / Shiftboy.SCREEN_SCALE);
        
        btnRowTable = new Table().padTop(40 / Shiftboy.SCREEN_SCALE);
        btnRowTable.add(closeBtn).size(236 / Shiftboy.SCREEN_SCALE, 226 / Shiftboy.SCREEN_SCALE).pad(10 / Shiftboy.SCREEN_SCALE);
        btnRowTable.add(playBtn).size(236 / Shiftboy.SCREEN_SCALE, 226 / Shiftboy.SCREEN_SCALE).pad(10 / Shiftboy.SCREEN_SCALE);
        
        gateBtnRowTable = new Table().padTop(30 / Shiftboy.SCREEN_SCALE);
        gateBtnRowTable.add(closeBtn2).size(236 / Shiftboy.SCREEN_SCALE, 226 / Shiftboy.SCREEN_SCALE).pad(10 / Shiftboy.SCREEN_SCALE);
        
        innerInnerTable = new Table();
        innerInnerTable.row();
        innerInnerTable.add(objectiveRowTable).expandX();
        innerInnerTable.row();
        innerInnerTable.add(objectiveBotsIdleTable).expandX();
        // Cell 1 of this table is the objective slot that show() swaps by level type and trophy
        // count.
        innerInnerTable.row().padTop(-25 / Shiftboy.SCREEN_SCALE);
        innerInnerTable.add(skillRowTable).expandX();
        
        innerTable = new Table();
        innerTable.align(Align.topLeft);
        innerTable.padLeft(45 / Shiftboy.SCREEN_SCALE);
        innerTable.padTop(45 / Shiftboy.SCREEN_SCALE);
        innerTable.setBackground(game.rightMenuUIFrameImage);
        innerTable.add(titleTable).expandX();
        innerTable.row().padTop(-10 / Shiftboy.SCREEN_SCALE);
        // An empty body cell that show() fills.
        innerTable.add().expandX();
        innerTable.row();
        innerTable.add(btnRowTable).expandX();
        // The panel stays hidden until show() queues Actions.visible(true).
        innerTable.setVisible(false);
        
        // rootTable
        designTable = new Table();
        designTable.align(Align.right);
        designTable.setFillParent(true);
        designTable.row().expandX();
        // The panel hugs the right edge, so shifting it by 1075 / SCREEN_SCALE moves it off-screen
        // to the right.
        designTable.add(innerTable).right().top().expandX();
        stage.addActor(designTable);
	}
	
	public void show(int levelId, int type, String levelFile, String soundtrackFile, int trophies, String levelName, boolean dashAbility, boolean stompAbility) {
		// Requests for the level that is already open are ignored. Because hide() resets levelId
		// to 0, the same level can be reopened after closing.
		if (levelId != this.levelId) {
			// The world map stage gets no input until hide()'s runnable gives it back.
			Gdx.input.setInputProcessor(stage);
			
			this.levelId = levelId;
			this.levelFile = levelFile;
			this.soundtrackFile = soundtrackFile;

			levelLabel.setText(levelName);
			
			// Types 1 and 4 share the objective and skills layout, type 3 shows the gate, and any
			// other type shows the comic row.
			if (type == 1 || type == 4) {
				innerTable.getCells().get(1).setActor(innerInnerTable);
				innerTable.getCells().get(2).setActor(btnRowTable);
				
				// With zero trophies the finish objective is shown. Otherwise type 4 shows robo
				// parts and type 1 shows bots. Each objective uses its completed image once
				// successfulObjectiveTry is above 0.
				if (trophies == 0) {
					(innerInnerTable.getCells().get(1)).setActor(objectiveFinishIdleTable);
					
					if (game.db.getUserLevel(levelId).successfulObjectiveTry > 0)
						objectiveFinishIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveFinishCompletedImage);
					else
						objectiveFinishIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveFinishIdleImage);
				} else {
					if (type == 4) {
						(innerInnerTable.getCells().get(1)).setActor(objectiveRoboPartsTable);

						if (game.db.getUserLevel(levelId).successfulObjectiveTry > 0)
							objectiveRoboPartsTable.getCells().get(0).setActor(game.rightMenuObjectiveRoboPartsCompletedImage);
						else
							objectiveRoboPartsTable.getCells().get(0).setActor(game.rightMenuObjectiveRoboPartsIdleImage);
					} else {
						(innerInnerTable.getCells().get(1)).setActor(objectiveBotsIdleTable);
						
						if (game.db.getUserLevel(levelId).successfulObjectiveTry > 0)
							objectiveBotsIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveBotsCompletedImage);
						else
							objectiveBotsIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveBotsIdleImage);
					}
				}
				
				// Index 2 (dash disabled) and index 5 (dash active) are exclusive, so exactly one
				// dash image shows.
				skillRowTable.getChildren().get(2).setVisible(!dashAbility);
				skillRowTable.getChildren().get(5).setVisible(dashAbility);
				
				// The stomp images work the same way with indices 3 and 6.
				skillRowTable.getChildren().get(3).setVisible(!stompAbility);
				skillRowTable.getChildren().get(6).setVisible(stompAbility);
			} else if (type == 3) {
				// The trophy count is shown as plain digits, for example 12 becomes "12".
				gateLabel.setText("" + trophies);
				innerTable.getCells().get(1).setActor(gateRowTable);
				innerTable.getCells().get(2).setActor(gateBtnRowTable);
			} else {
				innerTable.getCells().get(1).setActor(comicRowTable);
				innerTable.getCells().get(2).setActor(btnRowTable);
			}
			
			// The panel jumps off-screen with a zero-duration move, becomes visible, then slides
			// back over 0.3s. The two moves cancel out, so it ends at its layout position.
			innerTable.addAction(Actions.sequence(Actions.delay(0f), Actions.moveBy(1075 / Shiftboy.SCREEN_SCALE, 0, 0f), Actions.visible(true), Actions.moveBy(-1075 / Shiftboy.SCREEN_SCALE, 0, 0.3f)));
		}
	}
	
	public void hide() {
		// Both close buttons call this method. The guard skips it when nothing is open or a level
		// is already loading.
		if (levelId > 0 && !setScreen) {
			// levelId is cleared at once, so a show() call during the slide-out is accepted.
			levelId = 0;
			
			// Waits 0.3s, slides out over 0.3s, hides, and snaps back to the layout position while
			// invisible. Input returns to the world map only at the end, so this stage keeps input
			// during the animation.
			innerTable.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveBy(1075 / Shiftboy.SCREEN_SCALE, 0, 0.3f), Actions.visible(false), Actions.moveBy(-1075 / Shiftboy.SCREEN_SCALE, 0, 0f), Actions.run(new Runnable() {
				public void run() {
    				Gdx.input.setInputProcessor(worldMapScreen.stage);
				}
			})));
		}
	}

	/**
	 * Must be called every frame. The no-argument stage.act() takes its delta from Gdx.graphics,
	 * not from deltaTime.
	 */
	public void update(float deltaTime) {
	    closeButtonAnimation.update(deltaTime);
		playButtonAnimation.update(deltaTime);
		
		stage.act();
	}
	
	/**
	 * viewport.update is called without recentring, so the camera is centred again by hand after
	 * the resize.
	 */
	public void resize(int width, int height) {
		viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
	}
	
	public void draw() {
		stage.draw();
	}
	
	/**
	 * The stage was given game.sprites and does not own it, so disposing the stage leaves that
	 * batch for the game.
	 */
	public void dispose() {
		stage.dispose();
	}
}
