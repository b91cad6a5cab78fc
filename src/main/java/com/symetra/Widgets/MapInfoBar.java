/*
 * Builds and drives the world map's top bar and its full-screen popup overlay. The constructor
 * lays out the trophy counter, token counter, info, gallery and settings buttons on one stage. On
 * a second stage sharing the same viewport it builds a dimmed table whose second cell is swapped
 * between shop, token claim, info, trophy explanation and review content. Taps set
 * worldMapScreen.setScreen as a busy flag, show the overlay and route input to the popup stage
 * until closeTokenPopup hands it back to the map's multiplexer. update(dt) must run every frame:
 * it advances counter delays and button animations, and polls game-wide purchase and rewarded-ad
 * flags, switching popup content and saving counters through game.db.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Database.Level;
import com.symetra.Database.UserGalleryImage;
import com.symetra.Screens.LoadGalleryScreen;
import com.symetra.Screens.WorldMapScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.AnimatedImage;
import com.symetra.Tools.StrikethroughLabel;

public class MapInfoBar implements Disposable {

  /**
   * Holds the always-visible top bar; the popup lives on stageToken. Both stages share one
   * viewport and the game's sprite batch.
   */
  public Stage stage;
  public Stage stageToken;
  /**
   * Full-screen dimmed popup. Cell 0 is the title row and cell 1 is the content slot that every
   * show and hide method swaps through getCells().get(1).
   */
  public Table fadeTable;
  /**
   * Owned 1x1 texture behind the popup dim; released in dispose().
   */
  private Texture fadeTexture;
  /**
   * Holds the idle token image shown in the first-unlock and watch-ad content; it stays empty for
   * users who were premium at construction.
   */
  public Table fadeTableTokenAnimatedImageTable;
  public ImageButton watchBtn;
  public ImageButton claimBtn;
  public Table fadeTableInnerTableShop;
  public Table fadeTableInnerTable;
  public ImageButton reviewBtn;
  public Table fadeTableInnerTableInfo;
  public Table fadeTableInnerTableReview;
  public HeroHealthBar heroHealthBar;
  /**
   * Elapsed time shared by the trophy action animation and the gallery bonus delay. Both branches
   * in update add dt to it, so with both flags set it advances twice per frame.
   */
  private float goalActionTime = 0;
  /**
   * Read only by update: after the action animation, the trophy icon switches to its idle loop
   * only when this is above zero.
   */
  public float goalCount = 0;
  /**
   * Seconds left before objectiveLabel shows the real cup count and the goal sound plays; zero
   * means no change is pending.
   */
  public float addCupCountTime = 0;
  private boolean tokenAction = false;
  private float tokenActionTime = 0;
  /**
   * Token count shown while the add animation plays; addTokens sets it to the stored count minus
   * the tokens just added.
   */
  private long  tokenCount = 0;
  /**
   * True once tokenTable has been filled by tokenAnimatedImageView, so that filling happens at
   * most once through addTokens.
   */
  public boolean viewTokenTable = false;
  /**
   * Countdown set to 0.24 s by addTokens; when it reaches zero the label jumps to the stored token
   * count.
   */
  private float addTokenCountTime = 0;
  /**
   * Checked when the popup finishes opening to decide whether the close button appears.
   */
  public boolean showCloseImgTable = true;
  /**
   * Set after a failed or closed rewarded ad so that closeTokenPopup restores the normal title and
   * the shop content.
   */
  private boolean activeErrorViewRewardedAd = false;
  private boolean isConnected = false;
  /**
   * Guard against repeat taps on the claim button; cleared at the end of the delayed claim action.
   */
  private boolean rdyClaimBtn = false;
  /**
   * Seconds spent waiting since game.returnFromPurchase was set; compared with
   * game.maxReturnFromPurchaseTime to give up on a purchase.
   */
  private float returnFromPurchaseTime = 0f;
  /**
   * Store page opened by the review button. It stays empty when no link fits the platform, and in
   * that case no review content is built.
   */
  private String openURI = "";

  private Shiftboy game;
  private final WorldMapScreen worldMapScreen;
  private Viewport viewport;
  private Animation goalActionAnimation;

  private AnimatedImage goalAnimatedImage;
  private Animation goalIdleAnimation;
  private Animation premiumIdleAnimation;
  private Animation tokenUpAnimation;
  private Animation tokenActionAnimation;
  private Animation tokenIdleAnimation;
  private AnimatedImage tokenAnimatedImage;
  private ButtonAnimation settingsButtonAnimation;

  private ButtonAnimation reviewButtonAnimation;
  private ButtonAnimation infoButtonAnimation;
  private ButtonAnimation galleryButtonAnimation;
  private ButtonAnimation galleryButtonAnimationIdle;
  private ImageButton.ImageButtonStyle galleryButtonsStyleImg;
  private Animation galleryButtonAction;
  private Animation galleryButtonIdle;
  private Label objectiveLabel;
  private Table objectiveTable;
  private Label progressLabel;
  private Table progressTable;
  private Table tokenInnerTable;
  private Table tokenTable;
  private Table designTable;
  private Table fadeTableTitleRowTable;
  private Label fadeTableTrophyExplanationLabel;
  private Table fadeTableTrophyExplanationTable;
  private Label tokenLabel;
  private Label fadeTableTokenLabel;
  private Label fadeTableTokenLabelTitle;
  private Label fadeTableTokenErrorLabel;
  private Table closeImgTable;
  private Animation fadeTableTokenClaimAnimation;
  private Animation fadeTableFreeTokenIdleAnimation;
  private Animation fadeTableTokenIdleAnimation;
  private Animation fadeTableFreeTokenClaimAnimation;
  private Animation fadeTableBundleTokenClaimAnimation;
  private Animation fadeTablePremiumClaimAnimation;
  private AnimatedImage fadeTableTokenAnimatedImage;
  private AnimatedImage fadeTableTokenClaimAnimatedImage;
  ImageButton galleryImg;
  private ImageButton watchImg;
  ButtonAnimation claimBtnUp;
  ButtonAnimation watchBtnUp;
  ButtonAnimation reviewBtnUp;
  private ButtonAnimation watchButtonAnimation;
  private ButtonAnimation buyTokenBundleButtonAnimation;
  private ButtonAnimation buyButtonAnimation;
  private ButtonAnimation claimButtonAnimation;
  private ButtonAnimation getButtonAnimation;
  private ButtonAnimation closeButtonAnimation;

  /**
   * Builds every widget once. Order matters: fadeTable gets its title row before the content cell,
   * so index 1 is the content slot used everywhere else, and tokenTable must exist before
   * tokenAnimatedImageView fills it. Which tables and animations exist depends on userInfo.premium
   * and tokenFromLvl at this moment, so a premium user never gets the shop, claim or watch
   * objects.
   */
  public MapInfoBar(Shiftboy game, final WorldMapScreen worldMapScreen) {
    this.worldMapScreen = worldMapScreen;
    this.game = game;
    // Keeps at least V_WIDTH by V_HEIGHT visible and may widen up to three times V_WIDTH on wide
    // screens; both stages use it so popup and bar line up.
    viewport = new ExtendViewport(game.V_WIDTH, game.V_HEIGHT, game.V_WIDTH * 3, game.V_HEIGHT, new OrthographicCamera());
    stage = new Stage(viewport, game.sprites);
    stageToken = new Stage(viewport, game.sprites);

    // fade table effect
    fadeTable = new Table();
    fadeTable.setFillParent(true);
    // A single 0.9-alpha black pixel stretched over the whole popup dims the map; the pixmap is
    // freed right after the texture is made from it.
    Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    pixmap.setColor(new Color(0, 0, 0, 0.9f));
    pixmap.fill();
    TextureRegionDrawable trd;
    fadeTexture = new Texture(pixmap);
    trd = new TextureRegionDrawable(new TextureRegion(fadeTexture));
    pixmap.dispose();
    fadeTable.setBackground(trd);

    // objective animation
    goalActionAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("cups-action"));
    goalIdleAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("cups-idle"));
    // When a trophy was just earned, the label starts one below the stored count and the action
    // animation plays; update raises it to the real value after mapActionDelayChange seconds.
    if (game.mapGoalAction) {
      goalAnimatedImage = new AnimatedImage(goalActionAnimation, false);
      objectiveLabel = new Label("" + (game.db.userInfo.cupCount - 1), new Label.LabelStyle(game.font56, Color.WHITE));
      addCupCountTime = game.mapActionDelayChange;
    } else {
      goalAnimatedImage = new AnimatedImage(goalIdleAnimation, false);
      objectiveLabel = new Label("" + game.db.userInfo.cupCount, new Label.LabelStyle(game.font56, Color.WHITE));
    }

    premiumIdleAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("premium-idle"));
    fadeTableTokenAnimatedImageTable = new Table();
    // Only non-premium users get the token counter, its popup and the claim animations. Premium
    // users see the premium icon in its place, with no label and no listener.
    if (game.db.userInfo.premium != 1) { // premium not active
      tokenUpAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-up"));
      tokenActionAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-action"));
      tokenIdleAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-idle"));
      tokenAnimatedImage = new AnimatedImage(tokenIdleAnimation, true);
      // Tapping the icon or the count opens the popup with whatever sits in cell 1: the
      // first-unlock view before unlock, the shop after. touchDown returns true, which libGDX
      // requires for the listener to keep receiving the touch.
      tokenAnimatedImage.addListener(new InputListener() {
        public boolean touchDown (InputEvent event,float x,float y, int button,int pointer){
          if (!worldMapScreen.setScreen) {
            worldMapScreen.setScreen = true;
            game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
            fadeTableShow();
          }
          return true;
        }

        public void touchUp (InputEvent event,float x,float y, int button,int pointer){
        }
      });
      tokenCount = (int)game.db.userInfo.tokenCount;
      // Counts above 999 are capped as text: 1200 shows as 999+, while 999 shows as 999.
      tokenLabel = new Label(((tokenCount > 999) ? "999+" : tokenCount)+ "", new Label.LabelStyle(game.font56, Color.WHITE));
      tokenLabel.setAlignment(Align.center);
      tokenLabel.addListener(new InputListener() {
        public boolean touchDown (InputEvent event,float x,float y, int button,int pointer){
          if (!worldMapScreen.setScreen) {
            worldMapScreen.setScreen = true;
            game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
            fadeTableShow();
          }
          return true;
        }

        public void touchUp (InputEvent event,float x,float y, int button,int pointer){
        }
      });

      // Animation ids are built by appending the reward size, so each token amount (ad, tutorial,
      // bundle) needs its own asset under that id.
      fadeTableTokenClaimAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-image-claim" + game.adTokens));
      fadeTableFreeTokenIdleAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("free-token-image-idle"+ game.tutorialTokens));
      fadeTableTokenIdleAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-image-idle" + game.tutorialTokens));
      fadeTableFreeTokenClaimAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-image-claim" + game.tutorialTokens));
      fadeTableBundleTokenClaimAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-image-claim" + game.bundleTokens));
      fadeTablePremiumClaimAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("premium-image-claim"));
      // A tokenFromLvl of zero marks a user who has not unlocked tokens yet; they get the
      // free-token images instead of the regular ones.
      if(game.db.userInfo.tokenFromLvl == 0) {
        fadeTableTokenAnimatedImage = new AnimatedImage(fadeTableFreeTokenIdleAnimation, true);
        fadeTableTokenClaimAnimatedImage = new AnimatedImage(fadeTableFreeTokenClaimAnimation, false);
      }else {
        fadeTableTokenAnimatedImage = new AnimatedImage(fadeTableTokenIdleAnimation, true);
        fadeTableTokenClaimAnimatedImage = new AnimatedImage(fadeTableTokenClaimAnimation, false);
      }
      // The 70-unit pads above and below keep the image clear of the text row above and the button
      // row below.
      fadeTableTokenAnimatedImageTable.add(fadeTableTokenAnimatedImage).expandX().padTop(70 / game.SCREEN_SCALE).padBottom(70 / game.SCREEN_SCALE);
    } else { // premium active
      tokenAnimatedImage = new AnimatedImage(premiumIdleAnimation, true);
      // fadeTableShow resets the icon to tokenIdleAnimation, so pointing it at the premium loop
      // keeps the premium icon after the popup opens.
      tokenIdleAnimation = premiumIdleAnimation;
    }

    // settings button
    settingsButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-settings-action")));
    final ButtonAnimation settingsButtonIdle = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-settings-idle")));
    final ImageButton.ImageButtonStyle settingsButtonsStyle = new ImageButton.ImageButtonStyle();
    settingsButtonsStyle.up = settingsButtonIdle;
    settingsButtonsStyle.down = settingsButtonAnimation;
    // Every button in this class shifts by (1, -1) while pressed, on top of switching to its down
    // animation.
    settingsButtonsStyle.pressedOffsetX = 1;
    settingsButtonsStyle.pressedOffsetY = -1;
    ImageButton settingsButton = new ImageButton(settingsButtonsStyle);
    settingsButton.addListener(new InputListener() {
      public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
        // Ignored while another popup or screen change is in progress, and until the settings
        // menu's own timer has passed half a second.
        if (!worldMapScreen.setScreen && worldMapScreen.settingsRightMenuReadyTimer > 0.5f) {
          worldMapScreen.setScreen = true;
          settingsButtonAnimation.resetActionTimer();
          game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
          worldMapScreen.settingsRightMenu.show();
        }
        return true;
      }

      public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
      }
    });

    // info button
    fadeTableInnerTableInfo = new Table();
    fadeTableInnerTableInfo.row().padTop(20 / game.SCREEN_SCALE);
    // Hex RGBA of the highlight colour, inserted into [#...] markup tags in the popup texts; an
    // empty [] ends the coloured run.
    String colorHex = Integer.toHexString(Color.rgba8888(game.orangeColor));
    Label infoLabel = new Label("The current version of the game consists of [#" + colorHex + "]4 full chapters[]"+
                                    " - [#" + colorHex + "]60 levels[] and [#" + colorHex + "]5 comic stories[]." +
                                    " \n\nIn future updates we will be adding another [#" + colorHex + "]4 chapters[] or" +
                                    " [#" + colorHex + "]60 more levels[]. The remaining [#" + colorHex + "]6 comic stories[]" +
                                    " are already finished and will be released with the chapters. Expect also more" +
                                    " [#" + colorHex + "]awesome game mechanics[] and an [#" + colorHex + "]epic boss fight[] at the end of the game." +
                                    " \n\nYou can support the game development by buying the [#" + colorHex + "]premium package[] which gives" +
                                    " you the unhindered game experience, that we think is the best version of Shiftboy. \n\n" +
                                    "Keep in mind that the price of the [#" + colorHex + "]premium package[] is currently [#" + colorHex + "]discounted[] as" +
                                    " the game is not finished and we want to be fair to you - the players. However the discount will [#" + colorHex + "]no longer be available[]" +
                                    " after we release the remaining chapters. \n\nHave fun playing!\nThe Development team ", new Label.LabelStyle(game.font44, Color.WHITE));
    infoLabel.setWrap(true);
    // The label width follows 85% of the popup table's width, so the text wraps relative to the
    // screen size.
    fadeTableInnerTableInfo.add(infoLabel).width(Value.percentWidth(0.85f, fadeTable)).center().expand().fill();
    // Android and desktop use the Android store link and iOS uses its own; on any other platform
    // openURI stays empty.
    if (((Gdx.app.getType() == Application.ApplicationType.Android || game.isDesktop) && game.androidStoreLink != "")) {
      openURI = game.androidStoreLink;
    } else if (Gdx.app.getType() == Application.ApplicationType.iOS && game.iosStoreLink != "") {
      openURI = game.iosStoreLink;
    }
    // Review content and its button exist only with a store link and while the user has never
    // followed it. showReviewPopup needs fadeTableInnerTableReview, so its callers depend on these
    // same conditions.
    if (openURI != "" && game.db.userInfo.goToReview == 0) {
      reviewButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-review-action")));
      reviewBtnUp = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-review-idle")));
      ImageButton.ImageButtonStyle reviewBtnStyle = new ImageButton.ImageButtonStyle();
      reviewBtnStyle.up = reviewBtnUp;
      reviewBtnStyle.down = reviewButtonAnimation;
      reviewBtnStyle.pressedOffsetX = 1;
      reviewBtnStyle.pressedOffsetY = -1;
      reviewBtn = new ImageButton(reviewBtnStyle);
      reviewBtn.addListener(new InputListener() {
        // No busy check here: each tap opens the store, increments goToReview, saves the user and
        // closes the popup.
        public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
          game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
          reviewButtonAnimation.resetActionTimer();
          Gdx.net.openURI(openURI);
          game.db.userInfo.goToReview++;
          game.db.updateUser();
          closeTokenPopup();
          return true;
        }

        public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
        }
      });
      fadeTableInnerTableReview = new Table();
      fadeTableInnerTableReview.row().padTop(20 / game.SCREEN_SCALE);
      Label reviewLabel = new Label(" Please take a minute to leave a [#" + colorHex + "]positive review[] in the store. \n\n" +
                                        "This means a lot to us. [#" + colorHex + "]Thanks![] ", new Label.LabelStyle(game.font44, Color.WHITE));
      reviewLabel.setWrap(true);
      reviewLabel.setAlignment(0);
      fadeTableInnerTableReview.add(reviewLabel).width(Value.percentWidth(0.85f, fadeTable)).center().expand().fill();
      fadeTableInnerTableReview.row().padTop(80 / game.SCREEN_SCALE);
      fadeTableInnerTableReview.add(reviewBtn).expandX();
    }
    infoButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-info-action")));
    final ButtonAnimation infoButtonIdle = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-info-idle")));
    final ImageButton.ImageButtonStyle infoButtonsStyle = new ImageButton.ImageButtonStyle();
    infoButtonsStyle.up = infoButtonIdle;
    infoButtonsStyle.down = infoButtonAnimation;
    infoButtonsStyle.pressedOffsetX = 1;
    infoButtonsStyle.pressedOffsetY = -1;
    ImageButton infoButton = new ImageButton(infoButtonsStyle);
    infoButton.addListener(new InputListener() {
      public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
        // showInfo fills the content slot before fadeTableShow starts the fade-in, so the overlay
        // never appears with stale content.
        if (!worldMapScreen.setScreen) {
          worldMapScreen.setScreen = true;
          infoButtonAnimation.resetActionTimer();
          game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
          showInfo();
          fadeTableShow();
        }
        return true;
      }

      public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
      }
    });

    // gallery button
    galleryButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-gallery-action")));
    // Any gallery image with open equal to 0 switches the idle button to a looping active
    // animation.
    boolean newAvailable = false;
    for (UserGalleryImage userGalleryImage : game.db.userGalleryImages.galleryImages.values()) {
      if (userGalleryImage.open == 0) {
        newAvailable = true;
      }
    }
    int galleryButtonPadRight = 20;
    if (newAvailable) {
      galleryButtonIdle = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-gallery-active-idle"));
      galleryButtonIdle.setPlayMode(Animation.PlayMode.LOOP);
    } else {
      galleryButtonIdle = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-gallery-idle"));
    }
    // After a bonus trophy the button plays the new-item animation with a -44 right pad so it
    // overlaps toward the settings button. update restores the idle style and a 20-unit pad after
    // 1.05 s.
    if (game.mapBonusGoalAction) {
      galleryButtonAction = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-gallery-new"));
      galleryButtonAnimationIdle = new ButtonAnimation(galleryButtonAction);
      galleryButtonPadRight = -44;
    } else {
      galleryButtonAnimationIdle = new ButtonAnimation(galleryButtonIdle);
    }
    galleryButtonsStyleImg = new ImageButton.ImageButtonStyle();
    galleryButtonsStyleImg.up = galleryButtonAnimationIdle;
    galleryButtonsStyleImg.down = galleryButtonAnimation;
    galleryButtonsStyleImg.pressedOffsetX = 1;
    galleryButtonsStyleImg.pressedOffsetY = -1;
    galleryImg = new ImageButton(galleryButtonsStyleImg);
    galleryImg.addListener(new InputListener() {
      public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
        if (!worldMapScreen.setScreen) {
          worldMapScreen.setScreen = true;
          galleryButtonAnimation.resetActionTimer();
          game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
          // The map stage fades for half a second before the gallery screen replaces this one.
          // This bar is then disposed, so nothing may use it afterwards.
          worldMapScreen.stage.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
            public void run() {
              game.setScreen(new LoadGalleryScreen(game));
              dispose();
            }
          })));
        }
        return true;
      }

      public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
      }
    });

    // trophy explanation popup - level objectives
    fadeTableTrophyExplanationLabel = new Label("Collect [#" + colorHex + "]trophies[] to unlock [#" + colorHex + "]heroic gates[]" +
                                                    "\nRecover all [#" + colorHex + "]memory fragments[] by completing trial stages", new Label.LabelStyle(game.font44, Color.WHITE));
    fadeTableTrophyExplanationLabel.setAlignment(Align.center);
    fadeTableTrophyExplanationTable = new Table();
    fadeTableTrophyExplanationTable.add(fadeTableTrophyExplanationLabel).expandX().padTop(20 / game.SCREEN_SCALE);
    fadeTableTrophyExplanationTable.row();
    fadeTableTrophyExplanationTable.add(game.mapTrophyExplanationGraphicImage).expandX().padTop(170 / game.SCREEN_SCALE).padBottom(130 / game.SCREEN_SCALE);

    //objective label
    goalAnimatedImage.addListener(new InputListener() {
      public boolean touchDown (InputEvent event,float x,float y, int button,int pointer){
        if (!worldMapScreen.setScreen) {
          worldMapScreen.setScreen = true;
          game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
          showTrophyExplanation();
          fadeTableShow();
        }
        return true;
      }

      public void touchUp (InputEvent event,float x,float y, int button,int pointer){
      }
    });
    objectiveLabel.setAlignment(Align.center);
    objectiveLabel.addListener(new InputListener() {
      public boolean touchDown (InputEvent event,float x,float y, int button,int pointer){
        if (!worldMapScreen.setScreen) {
          worldMapScreen.setScreen = true;
          game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
          showTrophyExplanation();
          fadeTableShow();
        }
        return true;
      }

      public void touchUp (InputEvent event,float x,float y, int button,int pointer){
      }
    });
    Table objectiveInnerTable = new Table();
    // The count sits in a fixed 140-wide cell that is pulled up by 230 units, so it overlays the
    // lower right of the cup image in the row above.
    objectiveInnerTable.add(objectiveLabel).right().width(140 / game.SCREEN_SCALE);
    objectiveTable = new Table();
    objectiveTable.add(goalAnimatedImage);
    objectiveTable.row();
    objectiveTable.add(objectiveInnerTable).right().padTop(-230 / game.SCREEN_SCALE).padRight(65 / game.SCREEN_SCALE);

    //progress label
    int completedLevelCount = 0;
    int completedLevelMax = 0;
    for (Level level : game.db.levels.level.values()) {
      if (level.id.intValue() <= game.maxLevel.intValue()) {
        completedLevelMax++;
        if (level.type == 1 || level.type == 4 || level.type == 5 || level.type == 6) { // if special level
          completedLevelMax++;
        }
        // Levels without a user record still count toward the maximum but score nothing.
        if (game.db.checkUserLevel(level.id)) { // level from map visible
          if (game.db.getUserLevel(level.id).successfulTry > 0) {
            completedLevelCount++;
            if (level.type == 1 || level.type == 4 || level.type == 5 || level.type == 6) {// if special level
              if (game.db.getUserLevel(level.id).successfulObjectiveTry > 0) {
                completedLevelCount++;
              }
            }
          }
        }
      }
    }
    // Integer division truncates before any rounding, so the outer rounding leaves the value
    // unchanged. For example, 7 of 9 gives 700/9 = 77, then 7700, then 77.0, shown as "77".
    // completedLevelMax must be non-zero, meaning at least one level id must be at or below
    // maxLevel.
    String percent = Integer.toString(Math.round(Math.round((completedLevelCount * 100 / completedLevelMax) * 100) / 100f));
    progressLabel = new Label(percent + "%", new Label.LabelStyle(game.font56, Color.WHITE));
    progressLabel.setAlignment(Align.center);
    Table progressInnerTable = new Table();
    progressInnerTable.add(progressLabel).right().width(120 / game.SCREEN_SCALE);
    progressTable = new Table();
    progressTable.add(game.mapProgressImage);
    progressTable.row();
    progressTable.add(progressInnerTable).right().padTop(-230 / game.SCREEN_SCALE).padRight(65 / game.SCREEN_SCALE);

    //tokenTable
    tokenTable = new Table();
    // A user who has already unlocked tokens sees the counter at once; otherwise the cell stays
    // empty until addTokens fills it.
    if (game.db.userInfo.tokenFromLvl > 0) {
      viewTokenTable = true;
      tokenAnimatedImageView();
    }

    //design bar creation
    designTable = new Table();
    designTable.top().padTop(10 / game.SCREEN_SCALE).padRight(20 / game.SCREEN_SCALE);
    designTable.setFillParent(true);
    designTable.add(objectiveTable).left().top().padLeft(20 / game.SCREEN_SCALE);
    designTable.add(tokenTable).left().top().padLeft(20 / game.SCREEN_SCALE);
    //fill
    designTable.add().expandX().right().top();
    designTable.add(infoButton).right().top().padRight(20 / game.SCREEN_SCALE);
    designTable.add(galleryImg).right().top().padRight(galleryButtonPadRight / game.SCREEN_SCALE);
    designTable.add(settingsButton).right().top();
    stage.addActor(designTable);

    //popup
    fadeTableTokenLabelTitle = new Label((game.db.userInfo.tokenFromLvl == 0) ? ("Robo tokens unlocked") : ("Get more Robo tokens!"), new Label.LabelStyle(game.font96, Color.WHITE));

    //close button under title
    closeButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-close-action")));
    final ButtonAnimation closeBtnIdle = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-close-idle")));
    final ImageButton.ImageButtonStyle closeButtonsStyle = new ImageButton.ImageButtonStyle();
    closeButtonsStyle.up = closeBtnIdle;
    closeButtonsStyle.down = closeButtonAnimation;
    closeButtonsStyle.pressedOffsetX = 1;
    closeButtonsStyle.pressedOffsetY = -1;
    ImageButton closeButton = new ImageButton(closeButtonsStyle);
    // Close has no busy check; it always fades the popup out and gives input back to the map.
    closeButton.addListener(new InputListener() {
      public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
        game.buttonSoundDecline.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
        closeButtonAnimation.resetActionTimer();
        closeTokenPopup();
        return true;
      }

      public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
      }
    });
    fadeTableTitleRowTable = new Table();
    fadeTableTitleRowTable.add(fadeTableTokenLabelTitle).padLeft(20/game.SCREEN_SCALE).padRight(20/game.SCREEN_SCALE);
    // This title row becomes cell 0, and the content added after row() becomes cell 1.
    fadeTable.add(fadeTableTitleRowTable).expandX().padTop(-20/game.SCREEN_SCALE);
    fadeTable.row();

    // popup motion buttons
    if (game.db.userInfo.premium != 1) {
      TextureRegionDrawable buttonWhite =new TextureRegionDrawable(game.microtransactionsButtonWhite);
      //watch button
      watchButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-watch-action")));
      ButtonAnimation watchButtonIdle = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-watch-idle")));
      ImageButton.ImageButtonStyle watchButtonStyle = new ImageButton.ImageButtonStyle();
      watchButtonStyle.up = watchButtonIdle;
      watchButtonStyle.down = watchButtonAnimation;
      watchButtonStyle.pressedOffsetX = 1;
      watchButtonStyle.pressedOffsetY = -1;
      watchImg = new ImageButton(watchButtonStyle);

      // This tile acts on touchUp, and touchDown returns true only so that touchUp is delivered.
      // game.rdyShowRewardedAd blocks repeat requests until a result handled in update clears it.
      watchImg.addListener(new InputListener() {
        public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
          return true;
        }

        public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
        if(!game.rdyShowRewardedAd) {
          // Marks the flow as an ad, so update and the claim button treat its result as ad tokens.
          game.lastBuyPurchaseType = 0;
          game.rdyShowRewardedAd = true;
          watchButtonAnimation.resetActionTimer();
          game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
          // After the press animation, the ad is requested through game.showRewardedAd and the
          // content slot switches to fadeTableInnerTable, which update later fills with the claim
          // or error view.
          watchImg.addAction(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
            public void run() {
              game.showRewardedAd = true;
              fadeTable.getCells().get(1).setActor(fadeTableInnerTable);

            }
          })));
        }
        }
      });
      fadeTableInnerTableShop = new Table();
      fadeTableInnerTableShop.row().padTop(-20 / game.SCREEN_SCALE);
      Table microtransactionsWatchTable = new Table();
      microtransactionsWatchTable.add(game.microtransactionsWatchAdImage);
      // Negative left padding places the button over the lower part of the image before it; the
      // bundle and premium buttons are positioned the same way.
      microtransactionsWatchTable.add(watchImg).padTop(560 / game.SCREEN_SCALE).padLeft(-550 / game.SCREEN_SCALE);
      //bundle
      buyTokenBundleButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-buy-action")));
      ButtonAnimation buyBundleButtonIdle = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-buy-idle")));
      ImageButton.ImageButtonStyle buyBundleButtonStyle = new ImageButton.ImageButtonStyle();
      buyBundleButtonStyle.up = buyBundleButtonIdle;
      buyBundleButtonStyle.down = buyTokenBundleButtonAnimation;
      buyBundleButtonStyle.pressedOffsetX = 1;
      buyBundleButtonStyle.pressedOffsetY = -1;
      ImageButton buyBundleButton = new ImageButton(buyBundleButtonStyle);

      buyBundleButton.addListener(new InputListener() {
        public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
          return true;
        }
        // Uses the same guard as the watch tile, and after 0.35 s sets buyPurchaseType to 1 for
        // the bundle. The delayed action is scheduled on watchImg, not on this button.
        public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
          if(!game.rdyShowRewardedAd) {
            game.rdyShowRewardedAd = true;
            buyTokenBundleButtonAnimation.resetActionTimer();
            game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
            watchImg.addAction(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
              public void run() {
                  game.buyPurchaseType = 1;
              }
            })));
          }
        }
      });

      // normalize the store price: keep only the last separator as decimal point, currency in front
      String purchaseManagerBundlePriceWithCurrency = Shiftboy.purchaseManagerBundlePrice;
      if(Shiftboy.purchaseManagerBundlePrice.length() > 4) {
        String purchaseManagerBundlePrice = Shiftboy.purchaseManagerBundlePrice.replaceAll(",", ".");
        if (purchaseManagerBundlePrice.split("\\.").length > 1) {
          String parts = purchaseManagerBundlePrice.replaceFirst("\\.", "shiftboy").replaceAll("\\.", "").replaceAll("shiftboy", ".");
          purchaseManagerBundlePrice = parts;
        }
        // Everything that is not a digit or a dot is taken as the currency text, including any
        // spaces in the store string.
        String priceCurrency = purchaseManagerBundlePrice.replaceAll("[0-9.]", "");
        purchaseManagerBundlePrice = purchaseManagerBundlePrice.replaceAll("[^0-9.]", "");
        purchaseManagerBundlePriceWithCurrency = priceCurrency + " ";
        float purchaseManagerBundleFloatPrice = 0;
        try {
          purchaseManagerBundleFloatPrice = Float.parseFloat(purchaseManagerBundlePrice);
        } catch (NumberFormatException e) {
        }
        purchaseManagerBundlePriceWithCurrency += purchaseManagerBundleFloatPrice;
      }
      Table microtransactionsBundleButtonTable = new Table();
      Label microtransactionsBundleImageLabel = new Label(purchaseManagerBundlePriceWithCurrency, new Label.LabelStyle(game.font56UTF, Color.BLACK));
      microtransactionsBundleButtonTable.setBackground(buttonWhite);
      microtransactionsBundleButtonTable.add(buyBundleButton);
      microtransactionsBundleButtonTable.row();
      microtransactionsBundleButtonTable.add(microtransactionsBundleImageLabel).padTop(-4 / game.SCREEN_SCALE).center();
      Table microtransactionsBundleTable = new Table();
      microtransactionsBundleTable.add(game.microtransactionsTokenBundleImage);
      microtransactionsBundleTable.add(microtransactionsBundleButtonTable).padTop(624 / game.SCREEN_SCALE).padLeft(-552 / game.SCREEN_SCALE);

      //premium
      buyButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-buy-action")));
      ButtonAnimation buyButtonIdle = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-buy-idle")));
      ImageButton.ImageButtonStyle buyButtonStyle = new ImageButton.ImageButtonStyle();
      buyButtonStyle.up = buyButtonIdle;
      buyButtonStyle.down = buyButtonAnimation;
      buyButtonStyle.pressedOffsetX = 1;
      buyButtonStyle.pressedOffsetY = -1;
      ImageButton buyButton = new ImageButton(buyButtonStyle);

      buyButton.addListener(new InputListener() {
        public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
          return true;
        }
        public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
          // Uses the same guard and 0.35 s delay as the bundle button, but sets buyPurchaseType to
          // 2 for premium; this action is also scheduled on watchImg.
          if(!game.rdyShowRewardedAd) {
            game.rdyShowRewardedAd = true;
            buyButtonAnimation.resetActionTimer();
            game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
            watchImg.addAction(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
              public void run() {
                    game.buyPurchaseType = 2;
              }
            })));
          }
        }
      });

      // Same normalization as the bundle price. The currency and the float are kept separately so
      // the struck-through price below can be built from them.
      String purchaseManagerPremiumPriceWithCurrency = Shiftboy.purchaseManagerPremiumPrice;
      String premiumPriceCurrency = "";
      float purchaseManagerPremiumFloatPrice = 0;
      if(Shiftboy.purchaseManagerPremiumPrice.length() > 4) {
        String purchaseManagerPremiumStringPrice = Shiftboy.purchaseManagerPremiumPrice.replaceAll(",", ".");
        if (purchaseManagerPremiumStringPrice.split("\\.").length > 1) {
          String parts = purchaseManagerPremiumStringPrice.replaceFirst("\\.", "shiftboy").replaceAll("\\.", "").replaceAll("shiftboy", ".");
          purchaseManagerPremiumStringPrice = parts;
        }
        String priceCurrency = purchaseManagerPremiumStringPrice.replaceAll("[0-9.]", "");
        purchaseManagerPremiumStringPrice = purchaseManagerPremiumStringPrice.replaceAll("[^0-9.]", "");
        premiumPriceCurrency = priceCurrency + " ";
        try {
          purchaseManagerPremiumFloatPrice = Float.parseFloat(purchaseManagerPremiumStringPrice);
        } catch (NumberFormatException e) {
        }
        purchaseManagerPremiumPriceWithCurrency = premiumPriceCurrency + purchaseManagerPremiumFloatPrice;
      }
      Table microtransactionsPremiumButtonTable = new Table();
      // With a discount, the button uses the discount background and an extra 26-unit top row, and
      // the whole button block sits 20 units lower (644 instead of 624).
      if(game.premiumIsDiscountedPercent > 0) {
        microtransactionsPremiumButtonTable.setBackground(new TextureRegionDrawable(game.microtransactionsButtonWhiteDiscount));
        microtransactionsPremiumButtonTable.row().padTop(26/ game.SCREEN_SCALE);
      }else {
        microtransactionsPremiumButtonTable.setBackground(buttonWhite);
      }
      Label microtransactionsPreiumImageLabel = new Label(purchaseManagerPremiumPriceWithCurrency, new Label.LabelStyle(game.font56UTF, Color.BLACK));
      microtransactionsPremiumButtonTable.add(buyButton);
      microtransactionsPremiumButtonTable.row();
      microtransactionsPremiumButtonTable.add(microtransactionsPreiumImageLabel).height(56/ game.SCREEN_SCALE).center();
      if(game.premiumIsDiscountedPercent > 0) {
        if(Shiftboy.purchaseManagerPremiumPrice.length() > 4) { //discountedPrice
          microtransactionsPremiumButtonTable.row();
          // The struck-through price is the parsed price times premiumIsDiscountedPercent,
          // formatted to two decimals in the default locale. With 4.99 and a factor of 2 it reads
          // "9.98" after the currency. It appears only when the store price passed the length
          // check, because otherwise the float is still zero.
          String premiumDiscountedPrice = premiumPriceCurrency + String.format("%.2f", purchaseManagerPremiumFloatPrice * game.premiumIsDiscountedPercent);
          Label.LabelStyle nuttonLabelStyle = new Label.LabelStyle(game.font34UTF, game.errorColor);
          StrikethroughLabel microtransactionsDelimiterImageLabel = new StrikethroughLabel(premiumDiscountedPrice, nuttonLabelStyle);
          microtransactionsDelimiterImageLabel.setLineColor(game.errorColor);
          microtransactionsDelimiterImageLabel.setDrawLineThrough(true);
          microtransactionsPremiumButtonTable.add(microtransactionsDelimiterImageLabel).center().padTop(-4 / game.SCREEN_SCALE);
        }
      }

      Table microtransactionsPremiumTable = new Table();
      microtransactionsPremiumTable.add(game.microtransactionsPremiumImage);
      if(game.premiumIsDiscountedPercent > 0) {
        microtransactionsPremiumTable.add(microtransactionsPremiumButtonTable).padTop(644 / game.SCREEN_SCALE).padLeft(-552 / game.SCREEN_SCALE);
      } else{
        microtransactionsPremiumTable.add(microtransactionsPremiumButtonTable).padTop(624 / game.SCREEN_SCALE).padLeft(-552 / game.SCREEN_SCALE);
      }

      // Shop row: premium on the left pushed right, the bundle in the middle, and the watch-ad
      // tile on the right pushed left, so the three group at the centre.
      fadeTableInnerTableShop.add(microtransactionsPremiumTable).expandX().right();
      fadeTableInnerTableShop.add(microtransactionsBundleTable).padLeft(20 / game.SCREEN_SCALE).padRight(20/game.SCREEN_SCALE);
      fadeTableInnerTableShop.add(microtransactionsWatchTable).expandX().left();

      //fade table inner buttons
      claimButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-claim-action")));
      claimBtnUp = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-claim-idle")));
      // createClaimBtn and createWatchBtn read these animation fields, so they must be assigned
      // before either is called.
      createClaimBtn();
      getButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-get-action")));
      watchBtnUp = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-get-idle")));
      createWatchBtn();

      //label
      fadeTableTokenLabel = new Label((game.db.userInfo.tokenFromLvl == 0) ?
                                          ("A powerful [#" + colorHex + "]resource[] to conquer any [#" + colorHex + "]challenge[] ahead")
                                          : ("Watch a 30 seconds video to get " + game.adTokens + " Robo tokens"), new Label.LabelStyle(game.font56, Color.WHITE));
      // Replaces fadeTableTokenLabel in row 0 after an ad error or a closed ad; update overwrites
      // its text for each case.
      fadeTableTokenErrorLabel = new Label("Would you kindly try again later", new Label.LabelStyle(game.font56, game.errorColor));

      // Rows are label, image and action button; showClaimFadeTable and the ad error paths address
      // them as cells 0, 1 and 2.
      fadeTableInnerTable = new Table();
      fadeTableInnerTable.add(fadeTableTokenLabel).expandX();
      fadeTableInnerTable.row();
      fadeTableInnerTable.add(fadeTableTokenAnimatedImageTable).expandX();
      fadeTableInnerTable.row();
      fadeTableInnerTable.add(watchBtn).expandX();

      // Before tokens are unlocked the popup opens straight on the free-token screen; afterwards
      // it opens on the shop.
      if(game.db.userInfo.tokenFromLvl == 0) {
        fadeTable.add(fadeTableInnerTable).expandX();
      }else{
        fadeTable.add(fadeTableInnerTableShop).expandX();
      }
    } else { // premium fade table
      // Premium users get the info text as the default content of the slot.
      fadeTable.add(fadeTableInnerTableInfo).expandX();
    }
    // The popup starts hidden; fadeTableShow makes it visible.
    fadeTable.setVisible(false);
    stageToken.addActor(fadeTable);

    //close button fade out table
    closeImgTable = new Table();
    closeImgTable.top().padTop(10/game.SCREEN_SCALE).padRight(20/ game.SCREEN_SCALE);
    closeImgTable.setFillParent(true);
    closeImgTable.add().expandX().right().top();
    closeImgTable.add(closeButton).right().top().padRight(40/ game.SCREEN_SCALE);
    closeImgTable.setVisible(false);
    stageToken.addActor(closeImgTable);
  }

  /**
   * Advances per-frame timers and reacts to flags set elsewhere by the purchase and ad code.
   * Purchase results are checked in a fixed priority: cancel, error, bundle success, premium
   * success, timeout, then ad success, ad error and ad closed. At most one of these branches runs
   * per frame.
   */
  public void update(float dt) {

    //goal image animation
    if (game.mapGoalAction && goalActionAnimation.isAnimationFinished(goalActionTime += dt)) {
      game.mapGoalAction = false;
      goalActionTime = 0;
      if (goalCount > 0) {
        goalAnimatedImage.setAnimation(goalIdleAnimation, true);
      }
    }
    // After 1.05 s the gallery button gets a fresh idle style, and cell 4 (gallery) gets back its
    // 20-unit right pad.
    if (game.mapBonusGoalAction && (goalActionTime += dt) > 1.05f) {
      game.mapBonusGoalAction = false;
      goalActionTime = 0;
      galleryButtonAnimationIdle = new ButtonAnimation(galleryButtonIdle);
      galleryButtonsStyleImg = new ImageButton.ImageButtonStyle();
      galleryButtonsStyleImg.up = galleryButtonAnimationIdle;
      galleryButtonsStyleImg.down = galleryButtonAnimation;
      galleryButtonsStyleImg.pressedOffsetX = 1;
      galleryButtonsStyleImg.pressedOffsetY = -1;
      galleryImg.setStyle(galleryButtonsStyleImg);
      designTable.getCells().get(4).padRight(20 / game.SCREEN_SCALE);
    }
    //cup count animation delay
    if (addCupCountTime > 0 && (addCupCountTime -= dt) <= 0) {
      objectiveLabel.setText("" + game.db.userInfo.cupCount);
      game.mapSoundGoal.play(game.mapSoundGoalVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
    }

    //token icon in progress bar animation
    if (tokenAction && tokenUpAnimation.isAnimationFinished(tokenActionTime += dt)) {
      tokenAction = false;
      tokenActionTime = 0;
      tokenAnimatedImage.setAnimation(tokenIdleAnimation, true);
    }
    //token plus count animation delay
    if (addTokenCountTime > 0 && (addTokenCountTime -= dt) <= 0) {
      tokenLabel.setText(((game.db.userInfo.tokenCount > 999) ? "999+" : game.db.userInfo.tokenCount) + "");
      game.mapSoundToken.play(game.mapSoundTokenVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
    }

    //popup reward video handling
    if(game.returnFromPurchase) {
      returnFromPurchaseTime += dt;
    }

    // Cancel and error both clear every purchase and ad flag, so the buttons accept taps again,
    // and put the shop back in the content slot; an error also shows a red title.
    if(game.purchaseCanceled) {
      game.returnFromPurchase = false;
      game.buyPurchase = false;
      returnFromPurchaseTime = 0f;
      game.purchaseCanceled = false;
      game.showRewardedAd = false;
      game.rdyShowRewardedAd = false;
      fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
    }else if (game.purchaseError) {
      game.returnFromPurchase = false;
      game.buyPurchase = false;
      returnFromPurchaseTime = 0f;
      game.purchaseError = false;
      game.showRewardedAd = false;
      game.rdyShowRewardedAd = false;
      fadeTableTokenLabelTitle.setText("Something went wrong. Try again!");
      fadeTableTokenLabelTitle.setColor(game.errorColor);
      fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
    }else {
      // A successful purchase swaps in the claim view with the matching animation.
      // rdyShowRewardedAd is left set here, and the claim button clears it.
      if (game.lastBuyPurchaseType == 1 && game.successBundlePurchase && game.returnFromPurchase) {
        fadeTableTokenClaimAnimatedImage.setAnimation(fadeTableBundleTokenClaimAnimation, false);
        fadeTable.getCells().get(1).setActor(fadeTableInnerTable);
        game.returnFromPurchase = false;
        game.buyPurchase = false;
        returnFromPurchaseTime = 0f;
        game.successBundlePurchase = false;
        game.showRewardedAd = false;
        showClaimFadeTable();
      } else if (game.lastBuyPurchaseType == 2 && game.successPremiumPurchase && game.returnFromPurchase) { //showPremiumPopup
        fadeTableTokenClaimAnimatedImage.setAnimation(fadeTablePremiumClaimAnimation, false);
        fadeTable.getCells().get(1).setActor(fadeTableInnerTable);
        game.returnFromPurchase = false;
        game.buyPurchase = false;
        returnFromPurchaseTime = 0f;
        game.successPremiumPurchase = false;
        game.showRewardedAd = false;
        showClaimFadeTable();
      } else if ((game.lastBuyPurchaseType == 1 || game.lastBuyPurchaseType == 2) && game.returnFromPurchase && returnFromPurchaseTime >= game.maxReturnFromPurchaseTime) {
        game.returnFromPurchase = false;
        game.buyPurchase = false;
        returnFromPurchaseTime = 0f;
        game.showRewardedAd = false;
        game.rdyShowRewardedAd = false;
        fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
      } else if (game.successViewRewardedAd) {
        game.successViewRewardedAd = false;
        game.showRewardedAd = false;
        fadeTableTokenClaimAnimatedImage.setAnimation(fadeTableTokenClaimAnimation, false);
        showClaimFadeTable();
        game.db.userInfo.successfulAds++;
        game.db.updateUser();
      } else if (game.errorViewRewardedAd) {
        game.errorViewRewardedAd = false;
        game.showRewardedAd = false;
        game.rdyShowRewardedAd = false;
        createWatchBtn();
        fadeTableInnerTable.getCells().get(2).setActor(watchBtn);
        activeErrorViewRewardedAd = true;
        fadeTableTokenLabelTitle.setText("Something went wrong!");
        fadeTableTokenErrorLabel.setText("Would you kindly check your internet connection and try again");
        fadeTableInnerTable.getCells().get(0).setActor(fadeTableTokenErrorLabel);
        fadeTableTokenAnimatedImage.setAnimation(fadeTableTokenIdleAnimation, false);
        fadeTableInnerTable.getCells().get(1).setActor(fadeTableTokenAnimatedImage);
        fadeTableInnerTable.getCells().get(2).clearActor();
        if(game.errorViewRewardedAdSubType == 1) {
          game.db.userInfo.errorAds++;
        }else {
          game.db.userInfo.noConnectionAds++;
        }
        game.db.updateUser();
      } else if (game.closeViewRewardedAd) {
        game.closeViewRewardedAd = false;
        game.showRewardedAd = false;
        game.rdyShowRewardedAd = false;
        createWatchBtn();
        fadeTableInnerTable.getCells().get(2).setActor(watchBtn);
        activeErrorViewRewardedAd = true;
        fadeTableTokenLabelTitle.setText("You have closed the video!");
        fadeTableTokenErrorLabel.setText("To get your reward, you must watch the video until the end");
        fadeTableInnerTable.getCells().get(0).setActor(fadeTableTokenErrorLabel);
        fadeTableTokenAnimatedImage.setAnimation(fadeTableTokenIdleAnimation, false);
        fadeTableInnerTable.getCells().get(1).setActor(fadeTableTokenAnimatedImage);
        fadeTableInnerTable.getCells().get(2).clearActor();
        game.db.userInfo.closedAds++;
        game.db.updateUser();
      }
    }

    // Button animations advance every frame. The review one exists only with review content, and
    // the shop and claim ones are skipped whenever userInfo.premium is 1; they are null when the
    // bar was built for a premium user.
    galleryButtonAnimation.update(dt);
    galleryButtonAnimationIdle.update(dt);
    //settings button
    settingsButtonAnimation.update(dt);
    infoButtonAnimation.update(dt);
    closeButtonAnimation.update(dt);
    if(reviewButtonAnimation != null) {
      reviewButtonAnimation.update(dt);
    }
    if(game.db.userInfo.premium != 1) {
      claimButtonAnimation.update(dt);
      getButtonAnimation.update(dt);
      buyButtonAnimation.update(dt);
      buyTokenBundleButtonAnimation.update(dt);
      watchButtonAnimation.update(dt);
    }
  }

  @Override
  public void dispose() {
    stage.dispose();
    stageToken.dispose();
    fadeTexture.dispose();
  }

  /**
   * Both stages share this viewport, so one update resizes both the bar and the popup.
   */
  public void resize(int width, int height) {
    viewport.update(width, height);
  }

  /**
   * Turns fadeTableInnerTable into the reward view for game.lastBuyPurchaseType: 0 for ad or
   * tutorial tokens (text only), 1 for the bundle, and 2 for premium, the last two saved here at
   * once. A new claim button is made each time because its listener removes itself after one tap.
   * The close button is hidden, so claiming is the only way out, and the crowd sound plays after
   * 0.2 s.
   */
  public void showClaimFadeTable(){
    String colorHex = Integer.toHexString(Color.rgba8888(game.orangeColor));
    createClaimBtn();
    fadeTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
      public void run() {
        game.crowdSound.play(game.crowdSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
      }
    })));
    closeImgTable.setVisible(false);
    if(game.lastBuyPurchaseType == 0){// add tokens from adds
      fadeTableTokenLabelTitle.setText("Collect your reward!");
      if (game.db.userInfo.tokenFromLvl == 0) {
        fadeTableTokenLabel.setText("You got [#" + colorHex + "]" + game.tutorialTokens + " Robo tokens![]");
      } else {
        fadeTableTokenLabel.setText("You got [#" + colorHex + "]" + game.adTokens + " Robo tokens![]");
      }
    }else if(game.lastBuyPurchaseType == 1) {
      fadeTableTokenLabelTitle.setText("Thank you for the purchase!");
      fadeTableTokenLabel.setText("You got [#" + colorHex + "]" + game.bundleTokens + " Robo tokens![]");
      // Bundle tokens are recorded here, before the claim tap; for type 1 the claim button only
      // animates the counter.
      game.db.userInfo.tokenFromPurchase += game.bundleTokens;
      game.db.userInfo.tokenCount += game.bundleTokens;
      game.db.updateUser();
      game.db.addUserRewardToken(game.bundleTokens, 2);

    }else if(game.lastBuyPurchaseType == 2) {
      fadeTableTokenLabelTitle.setText("Thank you for the purchase!");
      fadeTableTokenLabel.setText("[#" + colorHex + "]Premium features[] unlocked!");
      game.db.userInfo.premium = 1;
      game.db.updateUser();
      // Premium is logged as a reward entry of 1 with type 3; bundles use type 2 and ads type 1.
      game.db.addUserRewardToken(1, 3);
    }
    fadeTableTokenLabelTitle.setColor(Color.WHITE);
    fadeTableInnerTable.getCells().get(0).setActor(fadeTableTokenLabel);
    // Reset so the claim animation plays from its first frame each time the view is shown.
    fadeTableTokenClaimAnimatedImage.resetAnimation();
    fadeTableInnerTable.getCells().get(1).setActor(fadeTableTokenClaimAnimatedImage);
    fadeTableInnerTable.getCells().get(2).setActor(claimBtn);
  }

  /**
   * Restores the shop title, white colour and shop content. It leaves fadeTableInnerTable's rows
   * alone, and the next claim or error view overwrites them.
   */
  public void hideClaimFadeTable(){
    fadeTableTokenLabelTitle.setText("Get more Robo tokens!");
    fadeTableTokenLabelTitle.setColor(Color.WHITE);
    fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
  }

  /**
   * Fills tokenTable with the icon, with the count overlaid at its lower right, the same layout as
   * the trophy counter. Each call adds the widgets again, which is why addTokens checks
   * viewTokenTable first.
   */
  public void tokenAnimatedImageView() {
    tokenInnerTable = new Table();
    tokenInnerTable.add(tokenLabel).right().width(140 / game.SCREEN_SCALE);
    tokenTable.add(tokenAnimatedImage);
    tokenTable.row();
    tokenTable.add(tokenInnerTable).right().padTop(-230 / game.SCREEN_SCALE).padRight(65 / game.SCREEN_SCALE);
  }

  /**
   * Plays the token-up animation and shows the count from before the reward, then update shows the
   * stored total after 0.24 s. The caller must already have added the reward to
   * userInfo.tokenCount: with 20 stored and 5 passed, the label shows 15, then 20.
   */
  public void addTokens(int tokenCount) {
    if (!viewTokenTable) {
      tokenAnimatedImageView();
      viewTokenTable = true;
    }
    tokenActionTime = 0;
    tokenAnimatedImage.setAnimation(tokenUpAnimation, false);
    this.tokenCount = game.db.userInfo.tokenCount - tokenCount;
    tokenLabel.setText(((this.tokenCount > 999) ? "999+" : this.tokenCount) + "");
    addTokenCountTime = 0.24f;
    // Cell 1 has held tokenTable since the constructor; setting it again keeps the counter in
    // place when its contents were built later.
    designTable.getCells().get(1).setActor(tokenTable);
    tokenAction = true;
  }

  /**
   * The content slot must be set before this is called. After 0.2 s the popup is made fully
   * transparent, shown and faded in over 0.3 s. At 0.35 s the busy flag clears, the close button
   * appears if showCloseImgTable allows it, and input moves to stageToken, so the map no longer
   * receives taps while the popup is open.
   */
  public void fadeTableShow() {

    fadeTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0f),
                                       Actions.visible(true), Actions.fadeIn(0.30f)));

    closeImgTable.addAction(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
      public void run() {
        if(showCloseImgTable) {
          closeImgTable.setVisible(true);
        }
        worldMapScreen.setScreen = false;
        tokenAnimatedImage.setAnimation(tokenIdleAnimation, true);
        Gdx.input.setInputProcessor(stageToken);
      }
    })));
  }

  /**
   * Clears the busy flag at once and fades the popup out over 0.3 s after a 0.2 s delay. The
   * content is reset to the shop only once the popup is hidden, so it does not change during the
   * fade. After an ad error the title is reset to the first-unlock or shop text. Input returns to
   * the map's multiplexer at 0.35 s, before the fade ends at 0.5 s.
   */
  public void closeTokenPopup() {
    worldMapScreen.setScreen = false;
    fadeTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0.3f),
                                       Actions.visible(false), Actions.run(new Runnable() {
          public void run() {
            hideClaimFadeTable();
            if(activeErrorViewRewardedAd) {
              activeErrorViewRewardedAd = false;
              fadeTableTokenLabelTitle.setText((game.db.userInfo.tokenFromLvl == 0) ? ("Robo tokens unlocked") : ("Get more Robo tokens!"));
              fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
            }
          }
        })));
    closeImgTable.addAction(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
      public void run() {
        closeImgTable.setVisible(false);
        Gdx.input.setInputProcessor(worldMapScreen.inputMultiplexer);
      }
    })));
  }

  /**
   * Builds a fresh get button and stores it in watchBtn; callers must put it into cell 2
   * themselves when the row is already laid out. Its listener removes itself after one accepted
   * tap, and game.rdyShowRewardedAd blocks the other buttons, so a new button is needed for each
   * attempt.
   */
  public void createWatchBtn() {
    ImageButton.ImageButtonStyle watchBtnStyle = new ImageButton.ImageButtonStyle();
    watchBtnStyle.up = watchBtnUp;
    watchBtnStyle.down = getButtonAnimation;
    watchBtnStyle.pressedOffsetX = 1;
    watchBtnStyle.pressedOffsetY = -1;
    watchBtn = new ImageButton(watchBtnStyle);
    watchBtn.addListener(new InputListener() {
      public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
        if(!game.rdyShowRewardedAd) { // catch double click
          game.rdyShowRewardedAd = true;
          watchBtn.clearListeners();
          game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
          getButtonAnimation.resetActionTimer();
          watchBtn.addAction(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
            public void run() {
              // Before unlock no ad is shown and the free tokens go straight to the claim view.
              // After unlock the ad is requested, and update handles the result.
              if (game.db.userInfo.tokenFromLvl == 0) {
                showClaimFadeTable();
              } else {
                game.showRewardedAd = true;
              }
            }
          })));
        }
        return true;
      }
      public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
      }
    });
    // Bobs the button up and down twice within 0.16 s, then rests for 1.5 s, forever; each pair of
    // moves cancels out, so it ends where it started.
    watchBtn.addAction(Actions.sequence(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
        Actions.moveBy(0f, 20, 0.04f),Actions.moveBy(0f, -20, 0.04f),
        Actions.moveBy(0f, 20, 0.04f),Actions.moveBy(0f, -20, 0.04f),Actions.delay(1.5f)))));
  }

  /**
   * Builds a fresh claim button and stores it in claimBtn. A tap is accepted once, guarded by
   * rdyClaimBtn and by removing the listener, and its effect runs after 0.35 s according to
   * tokenFromLvl and game.lastBuyPurchaseType.
   */
  public void createClaimBtn() {
    ImageButton.ImageButtonStyle claimBtnStyle = new ImageButton.ImageButtonStyle();
    claimBtnStyle.up = claimBtnUp;
    claimBtnStyle.down = claimButtonAnimation;
    claimBtnStyle.pressedOffsetX = 1;
    claimBtnStyle.pressedOffsetY = -1;
    claimBtn = new ImageButton(claimBtnStyle);
    claimBtn.addListener(new InputListener() {
      public boolean touchDown(InputEvent event, float x, float y, int button, int pointer) {
        if (!rdyClaimBtn) { // prevent from multi click
          claimBtn.clearListeners();
          rdyClaimBtn = true;
          game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
          claimButtonAnimation.resetActionTimer();
          claimBtn.addAction(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
            public void run() {
              // First unlock: the stored count is set to tutorialTokens rather than increased, and
              // tokenFromLvl becomes non-zero, so later popups open on the shop. The counter
              // animation waits 0.7 s so that it starts after the 0.5 s popup fade.
              if (game.db.userInfo.tokenFromLvl == 0) { // if first login unlocks
                fadeTableTokenClaimAnimatedImage.setAnimation(fadeTableTokenClaimAnimation, false);
                closeTokenPopup();
                game.db.userInfo.tokenFromLvl =  game.tutorialTokens;
                game.db.userInfo.tokenCount =  game.tutorialTokens;
                game.db.updateUser();
                fadeTable.addAction(Actions.sequence(Actions.delay(0.7f), Actions.run(new Runnable() {
                  public void run() {
                    addTokens( game.tutorialTokens);
                    // Swapped after the fade so the next opening shows the shop instead of the
                    // first-unlock view.
                    fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
                  }
                })));
                showCloseImgTable = true;
                game.rdyShowRewardedAd = false; // catch double click
                createWatchBtn();
              } else { //tokens from add or bundle
                game.rdyShowRewardedAd = false; // catch double click
                // Ad tokens are saved only now, on claim; bundle tokens were already saved in
                // showClaimFadeTable.
                if(game.lastBuyPurchaseType == 0) { // from ad
                  createWatchBtn();
                  game.db.userInfo.tokenFromMapAds += game.adTokens;
                  game.db.userInfo.tokenCount += game.adTokens;
                  game.db.updateUser();
                  game.db.addUserRewardToken(game.adTokens, 1);
                } else if(game.lastBuyPurchaseType == 2) { // premium bundle
                  // After a premium purchase the token counter becomes the premium icon with no
                  // count and no tap listeners.
                  tokenAnimatedImage.setAnimation(premiumIdleAnimation, true);
                  tokenIdleAnimation = premiumIdleAnimation;
                  tokenLabel.setText("");
                  tokenAnimatedImage.clearListeners();
                  tokenLabel.clearListeners();
                }
                closeTokenPopup();
                // Type 2 gets no counter animation; types 0 and 1 animate 0.7 s later, by which
                // time the popup has faded.
                if(game.lastBuyPurchaseType == 0 || game.lastBuyPurchaseType == 1) { // ad or bundle
                  fadeTable.addAction(Actions.sequence(Actions.delay(0.7f), Actions.run(new Runnable() {
                    public void run() {
                      if(game.lastBuyPurchaseType == 0) {
                        addTokens( game.adTokens);
                      } else if(game.lastBuyPurchaseType == 1) {
                        addTokens( game.bundleTokens);
                      }
                    }
                  })));
                }
              }
              // Cleared after either branch, so the next claim button that showClaimFadeTable
              // creates accepts a tap.
              rdyClaimBtn = false;
              showCloseImgTable = true;
            }
          })));
        }
        return true;
      }

      public void touchUp(InputEvent event, float x, float y, int button, int pointer) {
      }
    });
  }

/**
 * Puts the development-status text in the content slot and adds the view to the saved infoPopup
 * total; callers then run fadeTableShow.
 */
public void showInfo(){
  fadeTableTokenLabelTitle.setText("Game development status");
  fadeTableTokenLabelTitle.setColor(Color.WHITE);
  fadeTable.getCells().get(1).setActor(fadeTableInnerTableInfo);
  game.db.userInfo.infoPopup++;
  game.db.updateUser();
}

  /**
   * Fills the content slot with the trophy explanation. The view is counted only once the user's
   * currentLevel is at least 1.
   */
  public void showTrophyExplanation(){
    fadeTableTokenLabelTitle.setText("Ready for a challenge?");
    fadeTableTokenLabelTitle.setColor(Color.WHITE);
    fadeTable.getCells().get(1).setActor(fadeTableTrophyExplanationTable);
    if(game.db.userInfo.currentLevel >= 1) {
      game.db.userInfo.trophyInfoPopup++;
      game.db.updateUser();
    }
  }

  /**
   * Shows the review request and saves the current time in milliseconds. It works only when the
   * constructor built fadeTableInnerTableReview, that is, when a store link exists and goToReview
   * was 0.
   */
  public void showReviewPopup(){
    fadeTableTokenLabelTitle.setText("Do you like our game?");
    fadeTableTokenLabelTitle.setColor(Color.WHITE);
    fadeTable.getCells().get(1).setActor(fadeTableInnerTableReview);
    game.db.userInfo.showReviewPopupTime = System.currentTimeMillis();
    game.db.updateUser();
  }
}
