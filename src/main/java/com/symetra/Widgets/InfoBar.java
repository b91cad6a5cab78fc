/*
 * Builds and drives the in-level HUD and the "out of tokens" popup. The constructor reads level
 * and user records from game.db to decide which parts exist: an HP bar only for levels with fuel
 * leaks or damage, an objective counter only when the level has an objective, and the token shop
 * popup on stageToken only for users without premium. update advances by the given frame time; it
 * runs the HUD animations, performs the delayed token deduction that tokenChange starts, and
 * reacts to purchase and rewarded-ad flags that other code sets on game. The popup switches
 * between a shop view and a message or claim view by replacing actors in fixed table cells, so the
 * order in which cells are added is something the rest of the class relies on.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.AnimatedImage;
import com.symetra.Tools.StrikethroughLabel;

/**
 * Owns two stages that share one viewport and one batch. stage holds the always-present HUD bar,
 * and stageToken holds the modal token popup with its close button. Input is moved to stageToken
 * while the popup is open and handed back to a PlayScreen stage when it closes.
 */
public class InfoBar implements Disposable {
    public Stage stage;
    /**
     * Created even for premium users, but it only receives actors when premium is off, so for them
     * it stays empty.
     */
    public Stage stageToken;
    private Viewport viewport;
    public Shiftboy game;
    private PlayScreen playScreen;
    private BitmapFont bitmapFont;
    private Label fpsLabel;
    private Label distanceLabel;

    /**
     * Seconds the HP bar action animation has been playing. update resets it to 0 once the
     * animation ends.
     */
    private float hpBarActionTime = 0;
    /**
     * Set by addHP and cleared by update when the action animation ends; while it is true, update
     * accumulates hpBarActionTime.
     */
    public boolean hpBarAction = false;
    private Animation hpBarIdleAnimation;
    private Animation hpBarActionAnimation;
    private AnimatedImage hpBarAnimatedImage;
    public HeroHealthBar heroHealthBar;
    /**
     * True only when the level has fuel_leak or damage_level. Every HP-related method checks it,
     * because heroHealthBar and the HP image are not placed otherwise.
     */
    public boolean haveHPbar = false;

    public Label objectiveLabel;
    private Animation goalActionAnimation;
    private Animation goalIdleAnimation;
    private Animation goalReadyAnimation;
    private float goalActionTime = 0;
    public boolean goalAction = false;
    private AnimatedImage goalAnimatedImage;
    /**
     * Remaining objective count. A value of 0 shows the finish animation; positive values show the
     * number.
     */
    public float goalCount;
    private Table objectiveTable;

    private Animation premiumIdleAnimation;
    private Animation tokenDownPremiumAnimation;

    private Label tokenLabel;
    private Animation tokenIdleAnimation;
    private Animation tokenUpAnimation;
    private AnimatedImage tokenAnimatedImage;
    private Animation tokenDownAnimation;
    /**
     * Guards the one-time token deduction inside a tokenChange countdown. tokenChange resets it to
     * false, and update sets it to true when it deducts.
     */
    private boolean tokenAnimatedImageChanged = false;

    private float tokenActionTime = 0;
    public boolean tokenAction = false;
    public Table tokenTable;
    /**
     * Displayed token count. It can lag behind db.userInfo.tokenCount: addTokens lowers it by the
     * added amount so that the label catches up after a delay.
     */
    public float tokenCount;
    public Table fadeTableTokenAnimatedImageTable;
    private Animation fadeTableTokenIdleAnimation;
    private Animation fadeTableTokenClaimAnimation;
    private Animation fadeTableBundleTokenClaimAnimation;
    private Animation fadeTablePremiumClaimAnimation;
    private AnimatedImage fadeTableTokenClaimAnimatedImage;
    private AnimatedImage fadeTableTokenAnimatedImage;
    private ButtonAnimation closeButtonAnimation;

    /**
     * Countdown length in seconds for a checkpoint restart (tokenChange type 1).
     */
    private float startFromCheckpointTime = 0.62f;
    /**
     * Countdown length in seconds for every other token change type.
     */
    private float objectiveTokenChangeTime = 0.42f;
    /**
     * Remaining seconds of the current token-change countdown; 0 means none is running. The
     * deduction happens once it drops to 0.25 or below, and the label refreshes when it reaches 0.
     */
    private float currentTokenChangeTime = 0;
    /**
     * 1 charges the checkpoint price and books it as level and checkpoint spending; any other
     * value charges the objective price and books it as objective spending.
     */
    private int tokenChangeType = 0;
    /**
     * Delay in seconds before the token label shows the new database count after addTokens, then
     * plays the token sound.
     */
    private float addTokenCountTime = 0;

    /**
     * True while a rewarded ad started from the watch button is pending. When it is true, closing
     * the popup skips checkpointReset and does not clear playScreen.stopGameOverScreen.
     */
    private boolean stopCloseTokenPopup = false;
    public boolean showCloseImgTable = true;
    /**
     * Set after an ad error or a closed ad. closeTokenPopup uses it to put the popup title and
     * shop view back.
     */
    private boolean activeErrorViewRewardedAd = false;
    /**
     * Full-screen popup root. Cell 0 holds the title row, and cell 1 holds either
     * fadeTableInnerTableShop or fadeTableInnerTable. Code elsewhere addresses these cells by
     * index.
     */
    public Table fadeTable;
    private Texture fadeTexture;
    private ButtonAnimation claimButtonAnimation;
    public ButtonAnimation claimBtnUp;
    public ImageButton claimBtn;
    private ButtonAnimation watchButtonAnimation;
    private ImageButton watchImg;
    private boolean isConnected = false;

    public Table fadeTableInnerTableShop;
    private ButtonAnimation buyTokenBundleButtonAnimation;
    private ButtonAnimation buyButtonAnimation;
    private ButtonAnimation getButtonAnimation;
    public ButtonAnimation watchBtnUp;
    public ImageButton watchBtn;
    private Label fadeTableTokenLabelTitle;
    private Label fadeTableTokenErrorLabel;
    private Table fadeTableTitleRowTable;
    private Label fadeTableTokenLabel;
    /**
     * Message view of the popup. Cell 0 is a label, cell 1 an animated image, and cell 2 a button
     * or nothing. showClaimFadeTable and the ad error handlers fill these cells by index.
     */
    public Table fadeTableInnerTable;
    public boolean fadeTableShowVisible = false;
    private Table closeImgTable;
    /**
     * Debounces the claim button. It stays true from the first touch until the claim sequence
     * finishes, so repeated taps do not grant tokens twice.
     */
    public boolean rdyclaimBtn = false;
    /**
     * Accumulates while game.returnFromPurchase is set, and is reset to 0 by each purchase outcome
     * branch in update.
     */
    private float returnFromPurchaseTime = 0;

    /**
     * Construction order matters. The token table and fadeTableTokenAnimatedImageTable must exist
     * before the premium-only popup block and before the token start action, which may call
     * tokenChange. barTable is filled last so that every optional part has already been decided.
     */
    public InfoBar(Shiftboy game, PlayScreen playScreen) {
        this.playScreen = playScreen;
        this.game = game;

        // The HP bar is only built for levels whose record marks fuel leak or damage; otherwise
        // heroHealthBar stays null and haveHPbar false.
        if(game.db.getLevel(game.userLevelId).fuel_leak || game.db.getLevel(game.userLevelId).damage_level) {
            // Width is the virtual width minus five squares, and height is half a square; it is
            // then pinned near the top-left, one square below the top edge.
            heroHealthBar = new HeroHealthBar((int)Shiftboy.V_WIDTH - (int) Shiftboy.SQUARE_SIZE * 5,(int)Shiftboy.SQUARE_SIZE/2,game.playScreen);
            heroHealthBar.setPosition((int)Shiftboy.SQUARE_SIZE/2, Shiftboy.V_HEIGHT - (int) Shiftboy.SQUARE_SIZE);
            haveHPbar =true;
        }
        // Keeps at least V_WIDTH by V_HEIGHT world units visible and extends up to 1.2 times that
        // on wider or taller screens. Both stages below share this viewport, so resize updates
        // them both at once.
        viewport = new ExtendViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, Shiftboy.V_WIDTH*1.2f,Shiftboy.V_HEIGHT*1.2f, new OrthographicCamera());

        stage = new Stage(viewport, game.sprites);
        stageToken = new Stage(viewport, game.sprites);

        Table barTable = new Table();
        barTable.top();
        barTable.setFillParent(true);

        bitmapFont = new BitmapFont();
        String labelText = "";
        fpsLabel = new Label(labelText, new Label.LabelStyle(bitmapFont, Color.WHITE));
        // Scales the default font relative to a 16-unit square; with SQUARE_SIZE 32, for example,
        // the scale is 2.
        fpsLabel.setFontScale(Shiftboy.SQUARE_SIZE/16.0f);

        distanceLabel = new Label(labelText, new Label.LabelStyle(bitmapFont, Color.WHITE));
        distanceLabel.setFontScale(Shiftboy.SQUARE_SIZE/16.0f);

        // The HP bar image starts on the idle animation in loop mode; addHP switches it to the
        // action animation and update switches it back.
        hpBarIdleAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("hp bar idle"));
        hpBarActionAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("hp bar action"));
        hpBarAnimatedImage = new AnimatedImage(hpBarIdleAnimation,true);

        // GoalObjective info bar
        goalCount = playScreen.game.db.getLevel(playScreen.game.userLevelId).objective.intValue();
        // Objective widgets are only created when the level record has a positive objective.
        // Otherwise objectiveTable, objectiveLabel and the goal animations stay null, and
        // changeGoal must not be called for such a level.
        if(goalCount > 0) {
            goalActionAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("objective-action"));
            goalIdleAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("objective-idle"));
            goalReadyAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("objective-finish"));
            goalAnimatedImage = new AnimatedImage(goalIdleAnimation, false);
            // Shows the objective count as a whole number, so an objective of 3.0 is shown as "3".
            objectiveLabel = new Label("" + (int) goalCount, new Label.LabelStyle(game.font66, Color.WHITE));
            objectiveTable = new Table();
            objectiveTable.add(goalAnimatedImage);
            objectiveTable.row();
            // The negative top padding pulls the number up so that it sits over the image in the
            // row above, instead of below it.
            objectiveTable.add(objectiveLabel).padTop(-407.0f / Shiftboy.SCREEN_SCALE).padLeft(-40.0f / Shiftboy.SCREEN_SCALE);
        }

        // Token info bar
        tokenCount = (int)game.db.userInfo.tokenCount;
        // The premium animations are loaded for every user. The non-premium branch below replaces
        // tokenDownAnimation afterwards.
        premiumIdleAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("premium-level-idle"));
        tokenDownPremiumAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("premium-level-down"));
        // Non-premium users get a counted token badge. Premium users get a premium badge with no
        // label, so tokenLabel stays null for them.
        if(game.db.userInfo.premium != 1) {
            // Caps the display at three digits: 42 shows as "42", and 1500 shows as "999+".
            labelText = tokenCount > 999 ? "999+" : ((int) tokenCount)+"";
            tokenLabel = new Label("" + labelText, new Label.LabelStyle(game.font66, Color.WHITE));
            tokenLabel.setAlignment(Align.center,Align.center);
            tokenIdleAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("token-level-idle"));
            tokenUpAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("token-level-up"));
            tokenAnimatedImage = new AnimatedImage(tokenIdleAnimation, false);
        }else{
            tokenDownAnimation = tokenDownPremiumAnimation;
            tokenAnimatedImage = new AnimatedImage(premiumIdleAnimation, false);
        }

        // Image on the first row, with the count label pulled up by the negative top padding so
        // that it overlaps the badge.
        tokenTable = new Table();
        tokenTable.add(tokenAnimatedImage).width(350/Shiftboy.SCREEN_SCALE);
        tokenTable.row();
        tokenTable.add(tokenLabel).padTop(-400.0f / Shiftboy.SCREEN_SCALE).padLeft(50/ Shiftboy.SCREEN_SCALE);
        fadeTableTokenAnimatedImageTable = new Table();

        // Check for premium features
        if(game.db.userInfo.premium != 1) {
            tokenDownAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("token-level-down"));
            // Animation ids are built by appending the token amounts, so a different amount
            // selects a different stored animation.
            fadeTableTokenIdleAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-image-idle" + playScreen.game.tutorialTokens));
            fadeTableTokenClaimAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-image-claim" + playScreen.game.adTokens));
            fadeTableBundleTokenClaimAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("token-image-claim" + game.bundleTokens));
            fadeTablePremiumClaimAnimation = game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("premium-image-claim"));
            // The claim image starts on the ad claim animation. Purchase outcomes in update switch
            // it to the bundle or premium claim animation before showClaimFadeTable shows it.
            fadeTableTokenClaimAnimatedImage = new AnimatedImage(fadeTableTokenClaimAnimation, false);
            fadeTableTokenAnimatedImage = new AnimatedImage(fadeTableTokenIdleAnimation, true);
            fadeTableTokenAnimatedImageTable.add(fadeTableTokenAnimatedImage).expandX().padTop(70.0f / Shiftboy.SCREEN_SCALE).padBottom(70.0f / Shiftboy.SCREEN_SCALE);

            // Close button
            closeButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-close-action")));
            // Each popup button follows the same pattern: an idle ButtonAnimation as the up
            // drawable, an action ButtonAnimation as the down drawable, and a one-unit offset when
            // pressed. update ticks the action animations each frame.
            ButtonAnimation buttonClose = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-close-idle")));
            ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
            style.up = buttonClose;
            style.down = closeButtonAnimation;
            style.pressedOffsetX = 1;
            style.pressedOffsetY = -1;
            ImageButton closeBtn = new ImageButton(style);
            // Closing acts on touchDown, so a single touch starts the popup fade-out immediately.
            closeBtn.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    game.buttonSoundDecline.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                    closeButtonAnimation.resetActionTimer();
                    closeTokenPopup();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                }
            });

            fadeTable = new Table();
            fadeTable.setFillParent(true);

            // A 1x1 pixel of 90% opaque black, uploaded as a texture and stretched over the whole
            // popup as a dimming backdrop. The pixmap can be disposed right after the Texture is
            // created because the pixels are then held by the texture.
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(new Color(0f, 0f, 0f, 0.9f));
            pixmap.fill();
            fadeTexture = new Texture(pixmap);
            pixmap.dispose();

            TextureRegionDrawable fadeBackground = new TextureRegionDrawable(new TextureRegion(fadeTexture));
            fadeTable.setBackground(fadeBackground);
            claimButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-claim-action")));
            claimBtnUp = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-claim-idle")));
            // Builds claimBtn now so that the popup has a claim button before the first
            // showClaimFadeTable, which creates a new one anyway.
            createClaimBtn();
            // White button backdrop drawable, shared by the bundle price table and (without a
            // discount) the premium price table.
            TextureRegionDrawable tokenClaimBackground = new TextureRegionDrawable(game.microtransactionsButtonWhite);
            watchButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-get-action")));
            watchButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-watch-action")));
            ButtonAnimation buttonImg = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-watch-idle")));
            ImageButton.ImageButtonStyle styleVideo = new ImageButton.ImageButtonStyle();
            styleVideo.up = buttonImg;
            styleVideo.down = watchButtonAnimation;
            styleVideo.pressedOffsetX = 1;
            styleVideo.pressedOffsetY = -1;
            watchImg = new ImageButton(styleVideo);
            // Rewarded-ad entry in the shop view. It acts on touchUp, which libGDX only delivers
            // because touchDown below returns true.
            watchImg.addListener(new InputListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // game.rdyShowRewardedAd is a shared lock across all shop buttons and the
                    // watch button; only one ad or purchase request can be started until an
                    // outcome handler in update or the claim button clears it.
                    if (!game.rdyShowRewardedAd) {
                        // Records that the outcome will be a rewarded ad, so that
                        // showClaimFadeTable and the claim button pick the ad branch.
                        game.lastBuyPurchaseType = 0;
                        game.rdyShowRewardedAd = true;
                        watchButtonAnimation.resetActionTimer();
                        fadeTableTokenClaimAnimatedImage.setAnimation(fadeTableTokenClaimAnimation, false);
                        game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                        // Waits 0.35 s for the press animation, then raises game.showRewardedAd
                        // and switches popup cell 1 from the shop to the message view.
                        watchImg.addAction(Actions.sequence(
                                Actions.delay(0.35f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        game.showRewardedAd = true;
                                        fadeTable.getCells().get(1).setActor(fadeTableInnerTable);
                                    }
                                }))
                        );
                    }
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    return true;
                }
            });
            // Shop view: the premium offer, the token bundle and the watch-ad offer side by side,
            // with the outer two expanding toward the middle.
            fadeTableInnerTableShop = new Table();
            fadeTableInnerTableShop.row().padTop(-20.0f / Shiftboy.SCREEN_SCALE);
            Table watchVideoTable = new Table();
            watchVideoTable.add(game.microtransactionsWatchAdImage);
            watchVideoTable.add(watchImg).padTop(560.0f / Shiftboy.SCREEN_SCALE).padLeft(-550.0f / Shiftboy.SCREEN_SCALE);
            buyTokenBundleButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-buy-action")));
            ButtonAnimation buttonBundle = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-buy-idle")));
            ImageButton.ImageButtonStyle styleBundle = new ImageButton.ImageButtonStyle();
            styleBundle.up = buttonBundle;
            styleBundle.down = buyTokenBundleButtonAnimation;
            styleBundle.pressedOffsetX = 1;
            styleBundle.pressedOffsetY = -1;
            ImageButton buyButtonBundle = new ImageButton(styleBundle);
            // Bundle purchase button. It takes the same lock as the ad button and, 0.35 s later,
            // sets game.buyPurchaseType to 1; its delayed action runs on watchImg.
            buyButtonBundle.addListener(new InputListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (!game.rdyShowRewardedAd) {
                        game.rdyShowRewardedAd = true;
                        buyTokenBundleButtonAnimation.resetActionTimer();
                        game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                        watchImg.addAction(Actions.sequence(
                                Actions.delay(0.35f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        game.buyPurchaseType = 1;
                                    }
                                }))
                        );
                    }
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
            });
            Table bundleTokenTable = new Table();
            bundleTokenTable.add(game.microtransactionsTokenBundleImage);
            // Store price strings longer than four characters are normalised into "symbol number"
            // form. For example "€12.50" stays "€12.50" after the comma swap, splits into two
            // parts, keeps its only dot as the decimal point, and becomes symbol "€" and number
            // "12.50", which parses to 12.5 and is shown as "€ 12.5". Shorter strings are shown
            // unchanged.
            labelText = Shiftboy.purchaseManagerBundlePrice;
            if (Shiftboy.purchaseManagerBundlePrice.length() > 4) {
                // Turns comma separators into dots, so "$4,99" becomes "$4.99".
                labelText = labelText.replaceAll(",", ".");
                String[] splitNumber = labelText.split("\\.");
                if (splitNumber.length > 1) {
                    // Keeps only the first dot by hiding it behind a placeholder word, removing
                    // all other dots, then restoring it. "1.234.56" becomes "1.23456".
                    labelText = labelText.replaceFirst("\\.", "shiftboy");
                    labelText = labelText.replaceAll("\\.", "");
                    labelText = labelText.replaceAll("shiftboy", ".");
                }
                // Everything that is not a digit or a dot is treated as the currency text, spaces
                // included.
                String currencySymbol = labelText.replaceAll("[0-9.]", "");
                String number = labelText.replaceAll("[^0-9.]", "");
                labelText = currencySymbol + " ";
                // If the digits do not parse, the price falls back to 0.0, so the label then reads
                // the symbol followed by "0.0".
                Float numberFloat = 0f;
                try {
                    numberFloat = Float.parseFloat(number);
                } catch (NumberFormatException ignored) {
                }
                labelText += numberFloat;
            }
            Table bundleTokenLabelTable = new Table();
            bundleTokenLabelTable.setBackground(tokenClaimBackground);
            bundleTokenLabelTable.add(buyButtonBundle);
            bundleTokenLabelTable.row();
            bundleTokenLabelTable.add(new Label(labelText, new Label.LabelStyle(game.font56UTF, Color.BLACK))).padTop(-4.0f / Shiftboy.SCREEN_SCALE).center();
            // The large top padding and the negative left padding place the price button over the
            // lower part of the bundle image.
            bundleTokenTable.add(bundleTokenLabelTable).padTop(624.0f / Shiftboy.SCREEN_SCALE).padLeft(-552.0f / Shiftboy.SCREEN_SCALE);
            buyButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-buy-action")));
            ButtonAnimation buttonBuy = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-buy-idle")));
            ImageButton.ImageButtonStyle styleBuyButton = new ImageButton.ImageButtonStyle();
            styleBuyButton.up = buttonBuy;
            styleBuyButton.down = buyButtonAnimation;
            styleBuyButton.pressedOffsetX = 1;
            styleBuyButton.pressedOffsetY = -1;
            ImageButton buyButton = new ImageButton(styleBuyButton);
            // Premium purchase button. It uses the same lock and delay as the bundle button and
            // sets game.buyPurchaseType to 2.
            buyButton.addListener(new InputListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (!game.rdyShowRewardedAd) {
                        game.rdyShowRewardedAd = true;
                        buyButtonAnimation.resetActionTimer();
                        game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                        watchImg.addAction(Actions.sequence(
                                Actions.delay(0.35f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        game.buyPurchaseType = 2;
                                    }
                                }))
                        );
                    }
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
            });
            Table premiumTable = new Table();
            premiumTable.add(game.microtransactionsPremiumImage);

            Table premiumLabelTable = new Table();
            // A discount switches the price backdrop to the discount variant and adds a top
            // padding row so that the extra struck-out line below fits.
            if (game.premiumIsDiscountedPercent > 0) {
                premiumLabelTable.setBackground(new TextureRegionDrawable(game.microtransactionsButtonWhiteDiscount));
                premiumLabelTable.row().padTop(26.0f / Shiftboy.SCREEN_SCALE);
            }else{
                premiumLabelTable.setBackground(tokenClaimBackground);
            }
            // originalPrice and currencyPrefix keep the parsed premium price so that the discount
            // line below can reuse them; they stay 0 and empty when the store string is four
            // characters or shorter.
            Float originalPrice = 0f;
            String currencyPrefix = "";
            labelText = Shiftboy.purchaseManagerPremiumPrice;
            if (Shiftboy.purchaseManagerPremiumPrice.length() > 4) {
                labelText = labelText.replaceAll(",", ".");
                String[] splitNumber = labelText.split("\\.");
                if (splitNumber.length > 1) {
                    labelText = labelText.replaceFirst("\\.", "shiftboy");
                    labelText = labelText.replaceAll("\\.", "");
                    labelText = labelText.replaceAll("shiftboy", ".");
                }
                String currencySymbol = labelText.replaceAll("[0-9.]", "");
                String number = labelText.replaceAll("[^0-9.]", "");
                labelText = currencySymbol + " ";
                currencyPrefix = labelText;
                Float numberFloat = 0f;
                try {
                    numberFloat = Float.parseFloat(number);
                } catch (NumberFormatException ignored) {
                }
                originalPrice = numberFloat;
                labelText += numberFloat;
            }
            premiumLabelTable.add(buyButton);
            premiumLabelTable.row();
            premiumLabelTable.add(new Label(labelText, new Label.LabelStyle(game.font56UTF, Color.BLACK))).height(56.0f / Shiftboy.SCREEN_SCALE).center();
            // The struck-through line is only added when the price string was parsed, that is,
            // longer than four characters.
            if (game.premiumIsDiscountedPercent > 0) {
                if(Shiftboy.purchaseManagerPremiumPrice.length() > 4) {
                    premiumLabelTable.row();
                    String newText = currencyPrefix;
                    // The parsed price is multiplied by game.premiumIsDiscountedPercent and
                    // formatted with two decimals; with 4.99 and a factor of 2 this gives "9.98",
                    // shown as "$ 9.98".
                    labelText = String.format("%.2f",originalPrice * game.premiumIsDiscountedPercent);
                    newText += labelText;
                    Label.LabelStyle labelStyle = new Label.LabelStyle(game.font34UTF, game.errorColor);
                    StrikethroughLabel strikethroughLabel  = new StrikethroughLabel(newText, labelStyle);
                    strikethroughLabel.setLineColor(game.errorColor);
                    strikethroughLabel.setDrawLineThrough(true);
                    premiumLabelTable.add(strikethroughLabel).center().padTop(-4.0f / Shiftboy.SCREEN_SCALE);
                }
            }

            // The discounted layout is pushed 20 units lower to make room for the extra row.
            if (game.premiumIsDiscountedPercent > 0) {
                premiumTable.add(premiumLabelTable).padTop(644.0f / Shiftboy.SCREEN_SCALE).padLeft(-552.0f / Shiftboy.SCREEN_SCALE);
            }else{
                premiumTable.add(premiumLabelTable).padTop(624.0f / Shiftboy.SCREEN_SCALE).padLeft(-552.0f / Shiftboy.SCREEN_SCALE);
            }
            fadeTableInnerTableShop.add(premiumTable).expandX().right();
            fadeTableInnerTableShop.add(bundleTokenTable).padLeft(20.0f / Shiftboy.SCREEN_SCALE).padRight(20.0f / Shiftboy.SCREEN_SCALE);
            fadeTableInnerTableShop.add(watchVideoTable).expandX().left();
            // Watch button
            getButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-get-action")));
            watchBtnUp = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-get-idle")));
            // Builds watchBtn from the shared get-button drawables; it is added to the message
            // view below and rebuilt after ad errors.
            createWatchBtn();

            // Title row for popup cell 0. Its text is rewritten for errors and rewards and reset
            // by hideClaimFadeTable and closeTokenPopup.
            fadeTableTokenLabelTitle = new Label("You are out of Robo tokens", new Label.LabelStyle(game.font96, Color.WHITE));
            fadeTableTokenErrorLabel = new Label("Would you kindly try again later", new Label.LabelStyle(game.font56, game.errorColor));
            fadeTableTitleRowTable = new Table();
            fadeTableTitleRowTable.add(fadeTableTokenLabelTitle).padLeft(20.0f / Shiftboy.SCREEN_SCALE).padRight(20.0f / Shiftboy.SCREEN_SCALE);
            // fadeTable cell 0 is the title row; the row break makes the next added cell, index 1,
            // the swappable content cell.
            fadeTable.add(fadeTableTitleRowTable).expandX().padTop(-20.0f / Shiftboy.SCREEN_SCALE);
            fadeTable.row();
            fadeTableTokenLabel = new Label("Watch a 30 seconds video to get "+game.adTokens+" Robo tokens", new Label.LabelStyle(game.font56, Color.WHITE));

            // The message view is assembled here but not yet placed; cell 1 starts with the shop
            // view and is switched to this table by the ad button or a purchase outcome.
            fadeTableInnerTable = new Table();
            fadeTableInnerTable.add(fadeTableTokenLabel).expandX();
            fadeTableInnerTable.row();
            fadeTableInnerTable.add(fadeTableTokenAnimatedImageTable).expandX();
            fadeTableInnerTable.row();
            fadeTableInnerTable.add(watchBtn).expandX();
            fadeTable.add(fadeTableInnerTableShop).expandX();
            // The popup starts hidden; fadeTableShow fades it in.
            fadeTable.setVisible(false);
            stageToken.addActor(fadeTable);
            closeImgTable = new Table();
            closeImgTable.top().padTop(10.0f / Shiftboy.SCREEN_SCALE).padRight(20.0f / Shiftboy.SCREEN_SCALE);
            closeImgTable.setFillParent(true);
            closeImgTable.add().expandX().right().top();
            closeImgTable.add(closeBtn).right().top().padRight(40.0f/Shiftboy.SCREEN_SCALE);
            // The close button sits in its own full-screen table on stageToken so that it stays in
            // the top-right corner regardless of the popup layout.
            closeImgTable.setVisible(false);
            stageToken.addActor(closeImgTable);
        }

        // Token start action
        if(game.db.userInfo.tokenFromLvl > 0) {
            // Decides how the token badge appears at level start when the level awards tokens. On
            // a repeat that restarts from a checkpoint, the checkpoint price is charged; on a
            // repeat without a checkpoint the badge is hidden; in every other case the badge is
            // shown.
            if (game.repeat && !game.newScreen) {
                if (game.startFromCheckpoint) {
                    // Starts the checkpoint countdown; update deducts checkpointTokenPrice about
                    // 0.37 s later (0.62 − 0.25) and refreshes the label at 0.62 s.
                    tokenChange(1);
                    // Shows the badge for 2.75 s, fades it out over 0.2 s, then hides it so that
                    // it takes no input.
                    tokenTable.addAction(Actions.sequence(Actions.delay(2.75f),Actions.fadeOut(0.2f),Actions.visible(false)));
                } else {
                    tokenTable.setVisible(false);
                }
            } else {
                tokenTable.addAction(Actions.sequence(Actions.delay(2.75f),Actions.fadeOut(0.2f),Actions.visible(false)));
            }
        }else{
            // Levels with no token award never show the badge.
            tokenTable.setVisible(false);
        }
        // With an HP bar present, the token badge is pulled 80 units left toward it instead of
        // being pushed 20 units right.
        int tokenPadLeft = 20;
        if(haveHPbar) {
            barTable.add(heroHealthBar).height(350 / Shiftboy.SCREEN_SCALE).expandX().padLeft(70.0f / Shiftboy.SCREEN_SCALE).padTop(180.0f / Shiftboy.SCREEN_SCALE).left();
            tokenPadLeft = -80;
        }
        barTable.add(tokenTable).left().top().padTop(20.0f / Shiftboy.SCREEN_SCALE).padLeft(tokenPadLeft/ Shiftboy.SCREEN_SCALE);
        barTable.add(distanceLabel).expandX().right().top().padTop(20.0f / Shiftboy.SCREEN_SCALE).padRight(30.0f / Shiftboy.SCREEN_SCALE).padLeft(30.0f / Shiftboy.SCREEN_SCALE);
        barTable.add(fpsLabel).expandX().right().top().padTop(20.0f / Shiftboy.SCREEN_SCALE).padRight(30.0f / Shiftboy.SCREEN_SCALE).padLeft(30.0f / Shiftboy.SCREEN_SCALE);
        barTable.add(objectiveTable).expandX().right().top().padTop(20.0f / Shiftboy.SCREEN_SCALE).padRight(30.0f / Shiftboy.SCREEN_SCALE).padLeft(30.0f / Shiftboy.SCREEN_SCALE);
        // An empty 200-unit-wide spacer closes the row on the right edge.
        barTable.add().width(200.0f / Shiftboy.SCREEN_SCALE).right().top().padTop(30.0f / Shiftboy.SCREEN_SCALE).padRight(30.0f / Shiftboy.SCREEN_SCALE).padLeft(30.0f / Shiftboy.SCREEN_SCALE);
        if(haveHPbar) {
            barTable.row();
            // Second row: the HP bar image, pulled up by the negative top padding so that it
            // overlaps the first row.
            barTable.add(hpBarAnimatedImage).expandX().padTop(-500.0f / Shiftboy.SCREEN_SCALE).padLeft(30.0f / Shiftboy.SCREEN_SCALE).left();
        }
        stage.addActor(barTable);
    }

    /**
     * Per-frame driver. It first finishes one-shot HUD animations, then runs the token countdowns,
     * then handles purchase outcomes (the first matching branch only), and finally handles ad
     * errors or closes.
     */
    public void update(float deltaTime) {
        // The braceless if controls the whole inner if block.
        if(haveHPbar)
            if (hpBarAction) {
                hpBarActionTime += deltaTime;
                if (hpBarActionAnimation.isAnimationFinished(hpBarActionTime)) {
                    hpBarAction = false;
                    hpBarActionTime = 0;
                    hpBarAnimatedImage.setAnimation(hpBarIdleAnimation, true);

                }

            }

        // When the goal action animation finishes, the image returns to idle only while goals
        // remain; at 0 the finish animation set by changeGoal stays visible.
        if (goalAction) {
            goalActionTime += deltaTime;
            if (goalActionAnimation.isAnimationFinished(goalActionTime)) {
                goalAction = false;
                goalActionTime = 0;
                if(goalCount > 0)
                    goalAnimatedImage.setAnimation(goalIdleAnimation, true);
            }
        }

        // Token-change countdown started by tokenChange. The deduction branch is the else of the
        // expiry branch, so it runs on a frame that leaves the timer between 0 and 0.25; the
        // expiry frame only refreshes the label.
        if (currentTokenChangeTime > 0) {
            currentTokenChangeTime -= deltaTime;
            if (currentTokenChangeTime <= 0) {
                currentTokenChangeTime = 0;
                // Premium users are never charged and have no label to refresh.
                if(playScreen.game.db.userInfo.premium == 0) {
                    tokenLabel.setText("" + (tokenCount > 999 ? "999+" : ((int) tokenCount)));
                }
            } else if (!tokenAnimatedImageChanged && currentTokenChangeTime <= 0.25f) {
                // Set first so that the deduction runs at most once per countdown.
                tokenAnimatedImageChanged = true;
                if(playScreen.game.db.userInfo.premium == 0) {
                    // Type 1 charges checkpointTokenPrice; every other type charges
                    // objectiveTokenPrice. For example, a price of 5 with 12 tokens leaves 7, adds
                    // 5 to the user's spend total, and adds 5 to the level's spend record.
                    int price = 0;
                    if(tokenChangeType == 1){
                        price = (int) playScreen.game.checkpointTokenPrice;
                    }else {
                        price = (int) playScreen.game.objectiveTokenPrice;
                    }
                    playScreen.game.db.userInfo.tokenCount -= price;
                    tokenCount = playScreen.game.db.userInfo.tokenCount;
                    if(tokenChangeType == 1){
                        playScreen.game.db.userInfo.spendLvlTokens = playScreen.game.db.userInfo.spendLvlTokens + price;
                    }else{
                        playScreen.game.db.userInfo.spendObjTokens = playScreen.game.db.userInfo.spendObjTokens + price;
                    }
                    // The user record and the level record are saved separately, each right after
                    // its own field changes.
                    playScreen.game.db.updateUser();
                    if(tokenChangeType == 1) {
                        playScreen.game.db.getUserLevel(playScreen.game.userLevelId).spendCheckpointTokens = playScreen.game.db.getUserLevel(playScreen.game.userLevelId).spendCheckpointTokens + price;
                    }else{
                        playScreen.game.db.getUserLevel(playScreen.game.userLevelId).spendObjectiveTokens = playScreen.game.db.getUserLevel(playScreen.game.userLevelId).spendObjectiveTokens + price;
                    }
                    playScreen.game.db.updateUserLevelDatabase();
                }
                // The down animation plays for premium users as well; for them it is the
                // premium-level-down animation chosen in the constructor.
                tokenAnimatedImage.setAnimation(tokenDownAnimation,false);
            }
        }
        // Returns the badge to idle once the up animation started by addTokens has finished.
        if (tokenAction) {
            tokenActionTime += deltaTime;
            if (tokenUpAnimation.isAnimationFinished(tokenActionTime)) {
                tokenAction = false;
                tokenActionTime = 0;
                tokenAnimatedImage.setAnimation(tokenIdleAnimation, true);
            }
        }
        // Delayed label refresh after addTokens. It reads the database count directly, so the
        // label shows the new total 0.28 s after the up animation starts.
        if (addTokenCountTime > 0) {
            addTokenCountTime -= deltaTime;
            if (addTokenCountTime <= 0) {
                // Same 999+ cap as the constructor, applied to the stored total.
                tokenLabel.setText("" + (playScreen.game.db.userInfo.tokenCount > 999 ? "999+" : playScreen.game.db.userInfo.tokenCount));
                playScreen.game.mapSoundToken.play(playScreen.game.mapSoundTokenVolume * playScreen.game.db.userInfo.sound * playScreen.game.db.userInfo.soundeffects);
            }
        }
        // The button animations exist only for non-premium users, so their timers are ticked only
        // then.
        if (game.db.userInfo.premium != 1) {
            claimButtonAnimation.update(deltaTime);
            watchButtonAnimation.update(deltaTime);
            closeButtonAnimation.update(deltaTime);
            getButtonAnimation.update(deltaTime);
            buyButtonAnimation.update(deltaTime);
            buyTokenBundleButtonAnimation.update(deltaTime);
        }

        if(game.returnFromPurchase){
            returnFromPurchaseTime+=deltaTime;
        }
        // Purchase outcomes. A cancel or an error clears the pending flags and lock and returns
        // cell 1 to the shop; a success needs the matching lastBuyPurchaseType together with
        // returnFromPurchase. Only one branch runs per frame.
        if (game.purchaseCanceled) {
            game.returnFromPurchase = false;
            game.buyPurchase = false;
            returnFromPurchaseTime = 0;
            game.purchaseCanceled = false;
            game.showRewardedAd = false;
            game.rdyShowRewardedAd = false;
            fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
        }else if(game.purchaseError){
            game.returnFromPurchase = false;
            game.buyPurchase = false;
            returnFromPurchaseTime = 0;
            game.purchaseError = false;
            game.showRewardedAd = false;
            game.rdyShowRewardedAd = false;
            // An error also changes the title; hideClaimFadeTable or closeTokenPopup later
            // restores the default title and colour.
            fadeTableTokenLabelTitle.setText("Something went wrong. Try again!");
            fadeTableTokenLabelTitle.setColor(game.errorColor);
            fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
        }else if (game.lastBuyPurchaseType == 1 && game.successBundlePurchase && game.returnFromPurchase) {
            game.returnFromPurchase = false;
            game.buyPurchase = false;
            returnFromPurchaseTime = 0;
            game.returnFromPurchase = false;
            game.successBundlePurchase = false;
            game.showRewardedAd = false;
            // Shows the message view with the bundle claim animation; showClaimFadeTable then
            // credits the bundle tokens.
            fadeTable.getCells().get(1).setActor(fadeTableInnerTable);
            fadeTableTokenClaimAnimatedImage.setAnimation(fadeTableBundleTokenClaimAnimation, false);
            showClaimFadeTable();
        }else if (game.lastBuyPurchaseType == 2 && game.successPremiumPurchase && game.returnFromPurchase ) {
            game.returnFromPurchase = false;
            game.buyPurchase = false;
            returnFromPurchaseTime = 0;
            game.returnFromPurchase = false;
            game.successPremiumPurchase = false;
            game.showRewardedAd = false;
            fadeTable.getCells().get(1).setActor(fadeTableInnerTable);
            // Same as the bundle branch, but with the premium claim animation; showClaimFadeTable
            // then sets premium to 1.
            fadeTableTokenClaimAnimatedImage.setAnimation(fadeTablePremiumClaimAnimation, false);
            showClaimFadeTable();
        }else if (playScreen.game.successViewRewardedAd) {
            // A finished rewarded ad shows the claim view without crediting tokens here; the claim
            // button credits them.
            playScreen.game.successViewRewardedAd = false;
            playScreen.game.showRewardedAd = false;
            showClaimFadeTable();

            playScreen.game.db.userInfo.successfulAds+=1;
            playScreen.game.db.updateUser();
        }
        // Ad errors and ad closes turn the message view into an explanation with no button.
        // Clearing stopCloseTokenPopup lets the next close reset the checkpoint, and
        // activeErrorViewRewardedAd makes closeTokenPopup restore the shop view.
        if (playScreen.game.errorViewRewardedAd) {
            playScreen.game.errorViewRewardedAd = false;
            playScreen.game.showRewardedAd = false;
            playScreen.game.rdyShowRewardedAd = false;
            // A new watchBtn is built because the old one dropped its listeners on the first
            // touch.
            createWatchBtn();
            fadeTableInnerTable.getCells().get(2).setActor(watchBtn);

            activeErrorViewRewardedAd = true;
            stopCloseTokenPopup = false;
            fadeTableTokenLabelTitle.setText("Something went wrong!");
            fadeTableTokenErrorLabel.setText("Would you kindly check your internet connection and try again");
            // Cell 0 gets the error label, cell 1 the idle token image, and cell 2 is cleared, so
            // after the swaps the view offers no button.
            fadeTableInnerTable.getCells().get(0).setActor(fadeTableTokenErrorLabel);
            fadeTableTokenAnimatedImage.setAnimation(fadeTableTokenIdleAnimation, false);
            fadeTableInnerTable.getCells().get(1).setActor(fadeTableTokenAnimatedImage);

            fadeTableInnerTable.getCells().get(2).clearActor();
            // Subtype 1 is counted as an ad error; any other subtype is counted as a missing
            // connection.
            if (playScreen.game.errorViewRewardedAdSubType == 1){
                playScreen.game.db.userInfo.errorAds+=1;
            }else{
                playScreen.game.db.userInfo.noConnectionAds+=1;
            }
            playScreen.game.db.updateUser();
        } else if (playScreen.game.closeViewRewardedAd) {
            playScreen.game.closeViewRewardedAd = false;
            playScreen.game.showRewardedAd = false;
            playScreen.game.rdyShowRewardedAd = false;
            createWatchBtn();
            fadeTableInnerTable.getCells().get(2).setActor(watchBtn);

            activeErrorViewRewardedAd = true;
            stopCloseTokenPopup = false;
            fadeTableTokenLabelTitle.setText("You have closed the video!");
            fadeTableTokenErrorLabel.setText("To get your reward, you must watch the video until the end");
            fadeTableInnerTable.getCells().get(0).setActor(fadeTableTokenErrorLabel);
            fadeTableTokenAnimatedImage.setAnimation(fadeTableTokenIdleAnimation, false);
            fadeTableInnerTable.getCells().get(1).setActor(fadeTableTokenAnimatedImage);

            fadeTableInnerTable.getCells().get(2).clearActor();
            // A closed ad is counted separately from errors and saved right away.
            playScreen.game.db.userInfo.closedAds+=1;
            playScreen.game.db.updateUser();
        }
    }

    /**
     * Plays the HP bar flash and applies the change; changeHP applies the change without the
     * flash. Both do nothing without an HP bar.
     */
    public void addHP(float hp) {
        if(haveHPbar) {
            hpBarAction = true;
            hpBarAnimatedImage.setAnimation(hpBarActionAnimation, false);
            heroHealthBar.changeHP(hp);
        }
    }
    public void changeHP(float hp) {
        if(haveHPbar) {
            heroHealthBar.changeHP(hp);
        }
    }

    /**
     * Meant for levels built with an objective, since it uses the goal widgets. goalAction is set
     * for every value, and update resets it when the action animation length has passed; negative
     * counts are stored but change no widget.
     */
    public void changeGoal(float goalCount){
        goalAction = true;
        this.goalCount = goalCount;
        if(goalCount > 0) {
            objectiveLabel.setText("" + (int) goalCount);
            goalAnimatedImage.setAnimation(goalActionAnimation, false);
        }else if(goalCount == 0){
            // At 0 the number is blanked and the finish animation replaces it.
            objectiveLabel.setText("");
            goalAnimatedImage.setAnimation(goalReadyAnimation, false);
        }
    }

    public void changeLevelTime(String time) {

    }

    public void changeWeaponLabel(String weapon) {

    }

    public void changeFPS(String fps) {
        fpsLabel.setText(fps);
    }

    public void changeNextLiveLabelLabel(String nextLiveLabel) {

    }

    public void changeDistance(String distance) {
        distanceLabel.setText(distance);
    }

    @Override
    public void dispose() {
        stage.dispose();
        stageToken.dispose();
        bitmapFont.dispose();
        // The backdrop exists only without premium (see the constructor).
        if (fadeTexture != null) fadeTexture.dispose();
    }

    /**
     * One update is enough because stage and stageToken share this viewport.
     */
    public void resize(int width,int height){
        viewport.update(width,height);
    }

    /**
     * Starts the badge up animation and lowers tokenCount by the added amount so that it matches
     * the count before the gain. update then shows the stored total after 0.28 s and switches back
     * to idle when the up animation ends. Callers must have credited the database first.
     */
    public void addTokens(int tokens) {
        tokenActionTime = 0;
        tokenAnimatedImage.setAnimation(tokenUpAnimation, false);
        tokenCount = playScreen.game.db.userInfo.tokenCount - tokens;
        addTokenCountTime = 0.28f;
        tokenAction = true;
    }
    /**
     * Opens the popup: after 0.2 s its alpha is set to 0, it becomes visible and fades in over 0.3
     * s. At 0.35 s the close button appears, the badge idles, and stageToken takes input.
     */
    public void fadeTableShow(){
        fadeTableShowVisible = true;
        fadeTable.addAction(Actions.sequence(Actions.delay(0.2f),Actions.fadeOut(0f),Actions.visible(true),Actions.fadeIn(0.3f)));
        closeImgTable.addAction(Actions.sequence(Actions.delay(0.35f),Actions.run(new Runnable() {
            @Override
            public void run() {
                if(showCloseImgTable) {
                    closeImgTable.setVisible(true);
                }
                closeImgTable.setVisible(true);
                tokenAnimatedImage.setAnimation(tokenIdleAnimation, true);
                // From here on, only the popup receives input, until closeTokenPopup hands input
                // back.
                Gdx.input.setInputProcessor(stageToken);
            }
        })));
    }
    /**
     * Switches the message view to its claim state and, for purchases, credits the reward at once.
     * Ad rewards are credited later by the claim button. The close button is hidden, so the popup
     * can only be left through the claim flow.
     */
    public void showClaimFadeTable(){
        // The orange colour as an RGBA hex string, used in label markup such as "[#...]" to tint
        // the amount.
        String colorHex = Integer.toHexString(Color.rgba8888(game.orangeColor));
        // A new claim button is built each time so that it comes with a fresh listener.
        createClaimBtn();
        fadeTable.addAction(Actions.sequence(Actions.delay(0.2f),Actions.run(new Runnable() {
            @Override
            public void run() {
                playScreen.game.crowdSound.play(playScreen.game.crowdSoundVolume*playScreen.game.db.userInfo.sound*playScreen.game.db.userInfo.soundeffects);
            }
        })));
        closeImgTable.setVisible(false);

        if (game.lastBuyPurchaseType == 0) {
            fadeTableTokenLabelTitle.setText("Collect your reward!");
            fadeTableTokenLabel.setText("You got [#"+colorHex+"]"+playScreen.game.adTokens+" Robo tokens![]");
        }else if (game.lastBuyPurchaseType == 1) {
            fadeTableTokenLabelTitle.setText("Thank you for the purchase!");
            fadeTableTokenLabel.setText("You got [#"+colorHex+"]"+game.bundleTokens+" Robo tokens![]");

            // Bundle tokens are added to both the purchase total and the current count, saved, and
            // logged as reward type 2.
            game.db.userInfo.tokenFromPurchase += (long) game.bundleTokens;
            game.db.userInfo.tokenCount += (long) game.bundleTokens;
            game.db.updateUser();
            game.db.addUserRewardToken(game.bundleTokens,2);
        }else if (game.lastBuyPurchaseType == 2) {
            fadeTableTokenLabelTitle.setText("Thank you for the purchase!");
            fadeTableTokenLabel.setText("[#"+colorHex+"]Premium features[] unlocked!");

            // Premium is stored immediately and logged as reward type 3 with an amount of 1.
            game.db.userInfo.premium = 1;
            game.db.updateUser();
            game.db.addUserRewardToken(1,3);
        }
        fadeTableTokenLabelTitle.setColor(Color.WHITE);

        // Cell 0 gets the reward text, cell 1 the claim animation restarted from its first frame,
        // and cell 2 the new claim button.
        fadeTableInnerTable.getCells().get(0).setActor(fadeTableTokenLabel);
        fadeTableTokenClaimAnimatedImage.resetAnimation();
        fadeTableInnerTable.getCells().get(1).setActor(fadeTableTokenClaimAnimatedImage);
        fadeTableInnerTable.getCells().get(2).setActor(claimBtn);
    }

    /**
     * Returns the popup to its shop state with the default title; called when the popup closes.
     */
    public void hideClaimFadeTable() {
        fadeTableTokenLabelTitle.setText("You are out of Robo tokens");
        fadeTableTokenLabelTitle.setColor(Color.WHITE);
        fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
    }

    /**
     * Closes the popup: it waits 0.2 s, fades out over 0.3 s and hides, then waits another 0.2 s
     * before restoring game state and input. The close button is hidden at 0.35 s.
     */
    public void closeTokenPopup(){
        fadeTableShowVisible = false;
        fadeTable.addAction(Actions.sequence(Actions.delay(0.2f),Actions.fadeOut(0.3f),Actions.visible(false),Actions.delay(0.2f),Actions.run(new Runnable() {
            @Override
            public void run() {
                // Without a pending ad, closing counts as giving up the token offer: the
                // checkpoint is reset and the game-over screen may show again.
                if(!stopCloseTokenPopup) {
                    playScreen.game.checkpointReset();
                    playScreen.stopGameOverScreen = false;
                }
                // Input returns to the end menu if it is on camera, otherwise to the game
                // controller.
                if(playScreen.endRightMenu.visibleOnCamera) {
                    Gdx.input.setInputProcessor(playScreen.endRightMenu.stage);
                }else{
                    Gdx.input.setInputProcessor(playScreen.controller.stage);
                }
            }
        }),Actions.run(new Runnable() {
            @Override
            public void run() {
                // Resets the popup to the shop view so that it opens in its default state next
                // time.
                hideClaimFadeTable();
                // After an ad error or a closed ad, the title and cell 1 are restored and the flag
                // is cleared.
                if(activeErrorViewRewardedAd){
                    activeErrorViewRewardedAd = false;

                    fadeTableTokenLabelTitle.setText("You are out of Robo tokens");
                    fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
                }

            }
        })));
        closeImgTable.addAction(Actions.sequence(Actions.delay(0.35f),Actions.run(new Runnable() {
            @Override
            public void run() {
                closeImgTable.setVisible(false);
            }
        })));
    }

    /**
     * Starts the token deduction countdown used by update: type 1 takes 0.62 s and charges the
     * checkpoint price, any other type takes 0.42 s and charges the objective price. Calling it
     * again restarts the countdown and allows one more deduction.
     */
    public void tokenChange(int type) {
        tokenAnimatedImageChanged = false;
        tokenChangeType = type;
        if(type == 1){
            currentTokenChangeTime = startFromCheckpointTime;
        }else{
            currentTokenChangeTime = objectiveTokenChangeTime;
        }
    }
    /**
     * Builds a new watchBtn each time, because its listener removes itself on the first touch.
     * Callers must put the new button into the table cell themselves.
     */
    public void createWatchBtn(){
        ImageButton.ImageButtonStyle styleXBtn = new ImageButton.ImageButtonStyle();
        styleXBtn.up = watchBtnUp;
        styleXBtn.down = getButtonAnimation;
        styleXBtn.pressedOffsetX = 1;
        styleXBtn.pressedOffsetY = -1;
        watchBtn = new ImageButton(styleXBtn);
        watchBtn.addListener(new InputListener(){

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The same rdyShowRewardedAd lock as the shop buttons. On the first touch the
                // listener is removed, so the button cannot start a second ad.
                if(!game.rdyShowRewardedAd) {
                    game.rdyShowRewardedAd = true;
                    watchBtn.clearListeners();
                    game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

                    // Marks that an ad is pending, so closing the popup does not reset the
                    // checkpoint. An ad error or a closed ad clears it again.
                    stopCloseTokenPopup = true;
                    getButtonAnimation.resetActionTimer();
                    tokenTable.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.2f)));
                    // After 0.35 s, game.showRewardedAd asks for the ad.
                    watchBtn.addAction(Actions.sequence(
                            Actions.delay(0.35f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    game.showRewardedAd = true;
                                }
                            }))
                    );
                }

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });
        // Keeps bouncing the button to draw attention: two quick hops of 20 units (0.04 s per
        // move), then a 1.5 s pause, so each cycle lasts 1.66 s.
        watchBtn.addAction(Actions.sequence(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                        Actions.moveBy(0,20,0.04f),
                        Actions.moveBy(0,-20,0.04f),
                        Actions.moveBy(0,20,0.04f),
                        Actions.moveBy(0,-20,0.04f),
                        Actions.delay(1.5f)
                ))
        ));
    }
    /**
     * Builds a new claimBtn; rdyclaimBtn, not listener removal, prevents double claims.
     */
    public void createClaimBtn(){
        ImageButton.ImageButtonStyle styleXBtn = new ImageButton.ImageButtonStyle();
        styleXBtn.up = claimBtnUp;
        styleXBtn.down = claimButtonAnimation;
        styleXBtn.pressedOffsetX = 1;
        styleXBtn.pressedOffsetY = -1;
        claimBtn = new ImageButton(styleXBtn);
        claimBtn.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(!rdyclaimBtn) {
                    rdyclaimBtn = true;
                    game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                    claimButtonAnimation.resetActionTimer();
                    // Ad rewards are credited only here, on claim: adTokens go to the ad total and
                    // the current count, are saved, and logged as reward type 1. Bundle tokens
                    // were already credited in showClaimFadeTable.
                    if (game.lastBuyPurchaseType == 0) {
                        game.db.userInfo.tokenFromAds += (long) game.adTokens;
                        game.db.userInfo.tokenCount += (long) game.adTokens;
                        game.db.updateUserDatabase();
                        game.db.addUserRewardToken(game.adTokens,1);
                    }else if (game.lastBuyPurchaseType == 2) {
                        // For premium, the lock is released at once and nothing is animated.
                        playScreen.stopGameOverScreen = false;
                        rdyclaimBtn = false;
                    }
                    // Every claim restarts the level from the checkpoint and releases the ad or
                    // purchase lock.
                    game.startFromCheckpoint = true;
                    playScreen.game.rdyShowRewardedAd = false;
                    if(game.lastBuyPurchaseType == 0 || game.lastBuyPurchaseType == 1) {
                        // For ads and bundles, the badge up animation starts after 0.7 s, and 1.2
                        // s later the claim lock is released and game over is allowed again.
                        fadeTable.addAction(Actions.sequence(Actions.delay(0.7f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The badge animates by adTokens for bundle claims as well;
                                // addTokens reads the displayed total from the database anyway.
                                addTokens((int) game.adTokens);
                            }
                        }), Actions.delay(1.2f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                playScreen.stopGameOverScreen = false;
                                rdyclaimBtn = false;
                                // If the end menu is showing, the popup is put back into its shop
                                // state for a later reopen.
                                if (playScreen.endRightMenu.visibleOnCamera) {
                                    fadeTableTokenLabelTitle.setText("You are out of Robo tokens");
                                    fadeTable.getCells().get(1).setActor(fadeTableInnerTableShop);
                                }
                            }
                        })));
                    }
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });


    }
}
