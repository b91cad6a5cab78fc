/*
 * Drives the player character of a side-scrolling level: a Box2D dynamic body plus a sprite whose
 * frame, size and position are rebuilt on each update from the body's state. The constructor pulls
 * shared services and level animations from the PlayScreen and applies checkpoint state. It then
 * calls createHero, which builds the body, five fixtures and two weapon slots. Each update
 * advances timers for checkpoint start, finish, damage blink, attack, slide, dash and boost, picks
 * a frame through getFrame and getAction, and drains HP while fuel leakage is on. Input methods
 * such as attack, dash, slide and autoJump set flags and fixture filters that update reads later,
 * and much state lives in public fields of PlayScreen and its controller that both sides write.
 */
package com.symetra.Objects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.symetra.Database.UserLevelAttempt;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;
import com.symetra.Widgets.InfoBar;

/**
 * The inherited body field is created in createHero, and the inherited setRegion, setBounds,
 * setPosition and draw carry the sprite state that update refreshes.
 */
public class Hero extends _Body {

    public PlayScreen playScreen;

    public int boostType;

    public World world;
    private AssetManager assetManager;
    private InfoBar infoBar;
    private LevelCreator levelCreator;

    /**
     * currentAction is recomputed on every getFrame call; previousAction holds the last frame's
     * action, so entry-only effects such as sounds fire once per change.
     */
    public Action currentAction, previousAction;
    /**
     * Seconds spent in the current action, used as the animation state time; getFrame resets it to
     * 0 whenever getAction returns a different action.
     */
    private float actionTimer;
    public boolean runningRight;
    public boolean lastRunningRight;

    private Animation<TextureRegion> heroRun1;
    private float heroRun1AnimationLeftOffset;
    private float heroRun1AnimationTopOffset;

    private Animation<TextureRegion> heroRun3;
    private float heroRun3AnimationLeftOffset;
    private float heroRun3AnimationTopOffset;

    private Animation<TextureRegion> heroJump;
    private float heroJumpAnimationLeftOffset;
    private float heroJumpAnimationTopOffset;

    private Animation<TextureRegion> heroFalling;
    private float heroFallingAnimationLeftOffset;
    private float heroFallingAnimationTopOffset;

    private Animation<TextureRegion> heroDead;
    private float heroDeadAnimationLeftOffset;
    private float heroDeadAnimationTopOffset;

    private Animation<TextureRegion> heroDashing;
    private float heroDashingAnimationLeftOffset;
    private float heroDashingAnimationTopOffset;

    private Animation<TextureRegion> heroDashingAirTunnel;
    private float heroDashingAirTunnelAnimationLeftOffset;
    private float heroDashingAirTunnelAnimationTopOffset;

    private Animation<TextureRegion> heroSliding;
    private float heroSlidingAnimationLeftOffset;
    private float heroSlidingAnimationTopOffset;

    private Animation<TextureRegion> heroFinish;
    private float heroFinishAnimationLeftOffset;
    private float heroFinishAnimationTopOffset;

    private Animation<TextureRegion> heroFinishEnd;
    private float heroFinishEndAnimationLeftOffset;
    private float heroFinishEndAnimationTopOffset;

    /**
     * The offsets of the animation now shown and the ones getFrame has staged; when they differ,
     * getFrame copies the staged pair over and resizes the sprite bounds.
     */
    private float heroAnimationLeftOffset, heroAnimationTopOffset, heroAnimationLeftOffsetNew, heroAnimationTopOffsetNew;

    public Animation<TextureRegion> heroAttack;
    public float heroAttackAnimationLeftOffset, heroAttackAnimationTopOffset;

    public AE_HeroJump heroJumpEffect;

    private TextureRegion textureRegion;
    private Sound nextSound;
    private float nextSoundVolume = 1f;

    public AO_BreakableGround platform = null;

    public float specHeroPositionX;

    /**
     * Set only by dead(); once true, getAction returns DEAD, hit() ignores damage and the slide
     * and dash blocks in update stop running.
     */
    private boolean heroIsDead;

    private float heroCurrentSpeed;

    private Sound nextSound2;
    public long nextSoundId;
    private float nextSoundVolume2 = 1f;

    private Sound jumpingSound, airTunnelSound, slideSound, deadSound;
    public Sound dashSound, endingSlideSound, crowdSound, hitSound;
    private float jumpingSoundVolume = 0.5f, airTunnelSoundVolume = 0.4f, dashSoundVolume = 0.3f, slideSoundVolume = 0.6f, deadSoundVolume = 0.25f, attackSoundVolume = 0.8f, endingSlideSoundVolume = 0.1f;
    public float crowdSoundVolume = 2f, hitSoundVolume = 0.5f;
    public Sound attackSound;

    /**
     * How many squares, scaled by startZoom, the body spawns before startX; a checkpoint start
     * sets it to 0 so the hero appears at the start point itself.
     */
    public float heroStartOffset = 13f;

    private float heroPreStandTime = 0.099f;

    public boolean fallingFromPlatform = false;

    private float heroPreRunTime = 0.099f;

    /**
     * Gates the fuel-leakage drain in update; the shown code sets it true only when the checkpoint
     * start delay ends.
     */
    public boolean reduceHP = false;

    public float heroFinishTime = 1.5f;
    public float heroFinishTimeStart = 0.5f;
    /**
     * Counts down in update; getAction reports FINISH once it is nonzero and below
     * heroFinishTimeStart. If it starts at heroFinishTime (1.5), FINISH shows for the last 0.5 s
     * and stays on once the value goes negative.
     */
    public float currentHeroFinishTime = 0f;

    public boolean heroIsAttack = false, heroIsSliding = false, heroIsDashing = false;
    private boolean heroIsEndAttack = false;
    private boolean setGravity = false;
    private long lastLandingTime = 0, lastRunningTime;

    public AO_BreakableGround lastBGround;
    public IO_Ground lastGround;
    public AO_BreakableGround lastStompBGround;
    public IO_Ground lastStompGround;

    private int heroIsAttackCount = 0;

    /**
     * HP is counted in units of hp: the default 1040 is two units and maxHP 2600 is five. A level
     * startHP of 3 would give 3 * 520 = 1560.
     */
    public float maxHP = 2600, hp = 520, currentHP = 520 * 2;
    private float startHP = 2;
    private float hpPeriod = 1;
    public int normalHpPerPeriod = -2;
    public int hpPerPeriod = -2;
    public int maxSP = 100, currentSP = 100;
    private int startSP = 100;
    private float spPeriod = 0.03f;
    private int spPerPeriod = 3;
    public int spPerKill = 100;
    private float spTime;
    private float startSPRegenTime = 1.3f;
    public float firstJump = 2.6f, normalJump = 0.17f, doubleJump = 2.7f, bigJump = 3.1f;
    /**
     * Only currentJump changes here, through setJump, and it starts equal to firstJump.
     */
    public float currentJump = firstJump;
    public boolean setShader = false;
    /**
     * A hit makes the hero blink for isDamagedStartTime (0.75 s) in cycles of isDamagedLoopTime
     * (0.3 s); draw uses the shader in the first half of each cycle.
     */
    private float isDamagedTimeBlink = 0f, isDamagedStartTime = 0.75f, isDamagedLoopTime = 0.3f, isDamagedCurrentTime = isDamagedStartTime;
    /**
     * Timings in seconds, copied from the current weapon by setWeapon; isAttackTime runs from the
     * attack start through duration, then recovery, then cooldown.
     */
    public float isAttackTime = 0f, attackDuration = 0f, attackCooldown = 0f, attackRecovery = 0f;
    private float attackRepeatDuration = 0f, currentAttackRepeatDuration = 0f;
    private int currentAttackRepeatCount = 0;
    private float timeFromLastAttack = startSPRegenTime;
    /**
     * A slide lasts at least minSlidingTime, and lasts up to maxSlidingTime only while fast attack
     * stays pressed.
     */
    public float isSlidingTime = 0f, minSlidingTime = 0.3f, maxSlidingTime = 0.8f;
    private float isDashingTime = 0f;
    private float scale = 1f;

    /**
     * heroCanDash is cleared by dash and set again by getAction in its jumping, sliding and
     * running branches and by the bounce in incomingDamage, so another dash cannot start while the
     * hero is falling.
     */
    public boolean heroCanAttack = true, heroCanSlide = true, heroCanDash = true;

    /**
     * Measured in sixteenths of a square: 14 puts the feet edges 14/16 = 0.875 square below the
     * body origin, the same distance feetPositionY subtracts.
     */
    public int feetOffset = 14;
    private short defEnemyMaskBits;
    /**
     * defEnemyMaskBits is the usual mask of fixtures 0, 1 and 4; defMaskBits takes its place while
     * the hero is invulnerable.
     */
    public short defMaskBits;

    public float height = 0f;

    public _Weapon firstWeapon, secondWeapon;
    public int currentWeapon, secondWeaponId;
    public int startWeapon = 1;
    private _Weapon weapon;

    /**
     * Scaled by SQUARE_SIZE; a manual dash adds dashStartSpeed at once, then ramps up by as much
     * as dashSpeed over maxDashingTime.
     */
    public float dashSpeed = Shiftboy.SQUARE_SIZE * 0.1020875f;
    public float dashStartSpeed = Shiftboy.SQUARE_SIZE * 0.0125f;
    public float dashAcceleration = 6f;
    private float maxDashingTime = 0.525f;
    private float minDashingTime = 0.15453f;
    /**
     * Horizontal speed set by boost type 2.
     */
    private float slidingBoostSpeed = Shiftboy.SQUARE_SIZE * 0.1354125f;

    private EdgeShape fixturesStandingFeet;

    public Action previousDifAction;
    public boolean damageKnock = false, isDamaged;
    public boolean isDisguise = false;

    /**
     * Half of this height is added to startY when the body is spawned.
     */
    public float mainBodyHeight = 496f / Shiftboy.SQUARE_SIZE;

    public boolean isBoosted = false;

    /**
     * Delay in seconds between setToUnboost and unboost for boost type 1; other boost types
     * unboost on the next update.
     */
    private float maxUnboostTime = 0.95f;

    public float unboostTime = 0f;

    public float boosterTime = 1.1f;

    private boolean setToUnboost = false;

    /**
     * activeBoss acts and draws every frame; lastActiveBoss holds a replaced boss until update
     * moves it to (0, 0) and drops it.
     */
    public AO_Boss activeBoss, lastActiveBoss;

    public AO_BreakableGround curToxicGround;

    public _Follower follower;
    public int activeFollowerStationId = 0;

    private int attackRepeatCount = 0;

    float knockImpulseX = 0, knockImpulseY = 0;

    /**
     * Horizontal sprite shift in pixels; update divides it by 100, so 24 places the sprite 0.24
     * units right of the body before the animation offset is taken away.
     */
    int leftCenter = 24;

    /**
     * Requests that update applies on its next call; if both are set, the follower is created in
     * one frame and removed in the next.
     */
    public boolean setFollower = false, unsetFollower = false;
    public boolean invulnerable = false;

    public boolean isTeleporting = false;

    /**
     * A target that update applies with setTransform and then clears when isTeleporting is set.
     */
    public float teleportingPositionX, teleportingPositionY;

    private float startFromCheckpointTime = 0;
    /**
     * The checkpoint start holds the hero hidden and still for 0.9 s; update zeroes the maximum
     * afterwards so the delay runs only once.
     */
    private float maxStartFromCheckpointTime = 0.9f;

    private float bossActionTimer, bossOffsetY;
    public float bossYPosition;

    /**
     * While false, draw skips the hero, its follower and the jump effect; the boss is still drawn.
     */
    private boolean showHero = true;

    /**
     * getAction compares the body's velocity with this: rising counts as jumping only while its y
     * is 0, and the running branch that restores gravity needs the body's x velocity to differ
     * from its x.
     */
    public Vector2 movingObjectVelocity = new Vector2(0f, 0f);


    /**
     * Needs a PlayScreen whose world, asset manager, info bar and level creator already exist;
     * they are read first because createHero and the animation lookups depend on them.
     */
    public Hero(PlayScreen playScreen) {
        this.playScreen = playScreen;
        this.world = playScreen.getWorld();
        assetManager = playScreen.getAssetManager();
        infoBar = playScreen.getInfoBar();
        levelCreator = playScreen.getLevelCreator();

        // A level start HP, in hp units, replaces the default; a positive checkpoint HP then
        // overrides both, and the info bar is set to the result.
        if (levelCreator.startHP > 0)
            currentHP = levelCreator.startHP * hp;

        if (playScreen.game.activeCheckpointHP > 0)
            currentHP = playScreen.game.activeCheckpointHP;
        infoBar.changeHP(currentHP);

        // On a checkpoint start the hero spawns hidden at the start point, and the objective
        // count, camera offset and motion speed saved with the checkpoint are restored; update
        // releases the hero after maxStartFromCheckpointTime.
        if(playScreen.game.startFromCheckpoint){
            heroStartOffset = 0f;
            showHero = false;
            playScreen.stopCamera = false;
            playScreen.currentHeroOffset = playScreen.startMaxHeroOffset;
            playScreen.infoBar.goalCount = playScreen.game.activeCheckpointObjective;
            playScreen.infoBar.objectiveLabel.setText(""+(int)playScreen.infoBar.goalCount);
            playScreen.motionSpeed = playScreen.game.activeCheckpointMotionSpeed;
        }

        createHero();

        currentAction = Action.RUNNING;
        previousAction = Action.RUNNING;
        actionTimer = 0;
        runningRight = playScreen.startOrientation;

        // Animations are looked up by name in the level's tiled data. HeroNormal, HeroJump1,
        // HeroFalling, HeroFinish and HeroFinishEnd are always loaded; the others are loaded only
        // when the level gives them a non-empty id. Each left/top offset pair belongs to its
        // animation and positions the sprite.
        heroRun1 = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroNormal"));
        heroRun1AnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroNormal"));
        heroRun1AnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroNormal"));

        if (!levelCreator.getAnimationId("HeroFast").equals("")) {
            heroRun3 = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroFast"));
            heroRun3AnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroFast"));
            heroRun3AnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroFast"));
        }

        heroJump = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroJump1"));
        heroJumpAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroJump1"));
        heroJumpAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroJump1"));

        heroFalling = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroFalling"));
        heroFallingAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroFalling"));
        heroFallingAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroFalling"));

        if (!levelCreator.getAnimationId("HeroStompEnd").equals("")) {
            heroDead = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroStompEnd"));
            heroDeadAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroStompEnd"));
            heroDeadAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroStompEnd"));
        }

        if (!levelCreator.getAnimationId("HeroDash").equals("")) {
            heroDashing = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroDash"));
            heroDashingAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroDash"));
            heroDashingAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroDash"));
        }

        if (!levelCreator.getAnimationId("HeroDashAirTunnel").equals("")) {
            heroDashingAirTunnel = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroDashAirTunnel"));
            heroDashingAirTunnelAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroDashAirTunnel"));
            heroDashingAirTunnelAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroDashAirTunnel"));
        }

        if (!levelCreator.getAnimationId("HeroSlide").equals("")) {
            heroSliding = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroSlide"));
            heroSlidingAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroSlide"));
            heroSlidingAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroSlide"));
        }


        heroFinish = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroFinish"));
        heroFinishAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroFinish"));
        heroFinishAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroFinish"));

        heroFinishEnd = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroFinishEnd"));
        heroFinishEndAnimationLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroFinishEnd"));
        heroFinishEndAnimationTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroFinishEnd"));

        // These bounds hold until getFrame first sees an offset change and sizes the sprite from
        // the frame region divided by 100.
        setBounds(0, 0, 10, 10);

        heroJumpEffect = new AE_HeroJump(this);

        // AssetManager.get requires each sound to be loaded already; the crowd sound is taken from
        // the game object instead.
        jumpingSound = playScreen.game.getAssetManager().get("audio/sounds/JUMP.wav", Sound.class);
        airTunnelSound = playScreen.game.getAssetManager().get("audio/sounds/ACCELERATOR.wav", Sound.class);
        slideSound = playScreen.game.getAssetManager().get("audio/sounds/SLIDE.wav", Sound.class);
        deadSound = playScreen.game.getAssetManager().get("audio/sounds/DEATH.wav", Sound.class);
        dashSound = playScreen.game.getAssetManager().get("audio/sounds/PUNCH.wav", Sound.class);
        endingSlideSound = playScreen.game.getAssetManager().get("audio/sounds/ENDING_SLIDE.wav", Sound.class);
        crowdSound = playScreen.game.crowdSound;
        hitSound = playScreen.game.getAssetManager().get("audio/sounds/TAKE_DAMAGE.wav", Sound.class);
    }

    /**
     * Runs once per frame, and its order matters: timers and attack state advance before getFrame
     * picks the frame, and the sprite is placed after the slide, dash and fuel steps have changed
     * the body.
     */
    public void update(float deltaT) {
        // While the checkpoint delay runs, horizontal speed is forced to 0 on each frame. When it
        // ends, the hero appears at speed1, HP drain and controllers start, and a follower saved
        // with the checkpoint is requested.
        if(playScreen.game.startFromCheckpoint && maxStartFromCheckpointTime > 0) {
            if(startFromCheckpointTime < maxStartFromCheckpointTime)
                startFromCheckpointTime += deltaT;
            if(startFromCheckpointTime >= maxStartFromCheckpointTime) {
                maxStartFromCheckpointTime = 0;
                showHero = true;
                reduceHP = true;
                playScreen.speed = playScreen.speed1;
                body.setLinearVelocity(playScreen.speed, body.getLinearVelocity().y);
                playScreen.stopControllers = false;
                if(playScreen.game.activeCheckpointFollower) setFollower = true;
            } else {
                playScreen.speed = 0;
                body.setLinearVelocity(playScreen.speed, body.getLinearVelocity().y);
            }
        }


        // The second subtraction makes small remainders negative at once: with 0.02 s left and
        // deltaT 0.016, 0.004 is below deltaT and becomes -0.012, so the hero is stopped in this
        // same frame.
        if (currentHeroFinishTime > 0) {
            currentHeroFinishTime -= deltaT;
            if (currentHeroFinishTime < deltaT)
                currentHeroFinishTime = currentHeroFinishTime - deltaT;
        }
        // A negative value is never decremented again, so speed and velocity are zeroed on every
        // frame from then on.
        if (currentHeroFinishTime < 0) {
            playScreen.speed = 0;
            body.setLinearVelocity(0, 0);
        }

        if (setFollower) {
            setFollower = false;
            follower = new F_TimeBot(this);
        } else if (unsetFollower) {
            unsetFollower = false;
            follower = null;
        }

        // Both weapons update every frame, not only the one in use.
        if (secondWeapon != null)
            secondWeapon.update(deltaT);
        if (firstWeapon != null)
            firstWeapon.update(deltaT);

        if (follower != null)
            follower.update(deltaT);


        // A replaced boss is parked at (0, 0) on the first frame the new active boss acts.
        if(activeBoss != null) {
            activeBoss.act(deltaT);

            if(lastActiveBoss != null){
                lastActiveBoss.changePosition(0,0);
                lastActiveBoss = null;
            }
        }

        // Example: a hit at t = 0 blinks in 0.3 s cycles and ends at 0.75 s, when isDamaged clears
        // and hit() accepts damage again.
        if (isDamaged) {
            isDamagedTimeBlink += deltaT;
            isDamagedCurrentTime -= deltaT;

            if (isDamagedTimeBlink >= isDamagedLoopTime)
                isDamagedTimeBlink = 0;

            if (isDamagedCurrentTime <= 0) {
                isDamagedCurrentTime = isDamagedStartTime;
                isDamaged = false;
                isDamagedTimeBlink = 0f;
            }
        }

        // This block keeps running after heroIsAttack clears, because isAttackTime stays positive
        // until the cooldown branch resets it; attackRepeatCount is read again from the current
        // weapon on each frame.
        if (heroIsAttack || isAttackTime > 0) {
            isAttackTime += deltaT;
            attackRepeatCount = weapon.getAttackRepeatCount();

            // An attack only runs its full duration while the body is descending; any upward or
            // zero vertical velocity jumps the timer ahead to attackDuration, once, so recovery
            // and cooldown still run.
            if (body.getLinearVelocity().y >= 0 && isAttackTime < attackDuration)
                isAttackTime = attackDuration;

            // The phases run in order. Once attackDuration is reached, attackEnd is called each
            // frame until it returns true. After recovery, heroIsAttack clears, and after recovery
            // plus cooldown a new attack is allowed and the counters reset. Before the duration
            // ends, the last branch fires repeats: with attackRepeatDuration 0.1, one fires on the
            // first frame, then again once isAttackTime passes 0.1, 0.2 and so on, up to
            // attackRepeatCount.
            if (!heroIsEndAttack && isAttackTime >= attackDuration) {
                heroIsEndAttack = weapon.attackEnd(isAttackTime);
            } else
                // Repeat attack - if is allowed
                if (heroIsAttack && isAttackTime >= attackDuration + attackRecovery) {
                    heroIsAttack = false;
                } else if (isAttackTime >= attackDuration + attackRecovery + attackCooldown) {
                    heroCanAttack = true;
                    isAttackTime = 0f;
                    currentAttackRepeatDuration = 0f;
                    currentAttackRepeatCount = 0;
                    timeFromLastAttack = 0f;
                } else if (currentAttackRepeatCount < attackRepeatCount && currentAttackRepeatDuration < isAttackTime) {
                    currentAttackRepeatDuration += attackRepeatDuration;
                    currentAttackRepeatCount++;
                    weapon.attackRepeat();
                }
        }
        // getFrame also plays queued sounds and, through getAction, changes gravity and counters,
        // so it is called only once per update.
        setRegion(getFrame(deltaT));

        // Since && binds tighter than ||, the slide ends early when the body has stopped
        // horizontally after the slide began, or when jump or slide is pressed. The timer then
        // jumps to maxSlidingTime, which passes minSlidingTime, so the check below ends the slide
        // this frame.
        if (heroIsSliding && !heroIsDead) {
            if (isSlidingTime > 0 && body.getLinearVelocity().x == 0 || playScreen.controller.isJumpPressed() || playScreen.controller.isSlidePressed()) {
                body.setGravityScale(1);
                isSlidingTime = maxSlidingTime;
            }
            isSlidingTime += deltaT;
            // Controllers stay locked while the slide lasts; with fast attack released it ends on
            // the first frame past 0.3 s, and holding fast attack can stretch it to 0.8 s.
            if ((playScreen.controller.isFastAttackPressed() && !(isSlidingTime >= maxSlidingTime)) || !(isSlidingTime >= minSlidingTime)) {
                playScreen.stopControllers = true;
            } else {
                playScreen.controller.setFastAttackPressed(false);
                endSlide();
            }
        }

        if (heroIsDashing && !heroIsDead) {
            // Reaching an air tunnel while dashing turns the dash into an auto dash at speed3 with
            // no vertical speed.
            if (playScreen.inAirTunnel) {
                playScreen.autoDashPressed = true;
                playScreen.setAutoDashPressed = false;
                playScreen.inAirTunnel = false;
                playScreen.speed = playScreen.speed3;
                body.setLinearVelocity(playScreen.speed3, 0);
            }
            // A manual dash stopped by checkStopHit above 2 has its timer moved to maxDashingTime,
            // so the check below ends it this frame.
            if ((!playScreen.autoDashPressed && isDashingTime > 0 && playScreen.checkStopHit > 2)) {
                body.setGravityScale(1);
                isDashingTime = maxDashingTime;
            }
            isDashingTime += deltaT;
            // The dash goes on only while no auto-dash stop is pending and fast attack is not
            // pressed, and either slide is held with time under maxDashingTime or time is still
            // under minDashingTime. Example for a manual dash: at isDashingTime 0.2625, half of
            // 0.525, speed is speed1 + dashStartSpeed + half of dashSpeed.
            if (((!playScreen.setAutoDashPressed && !playScreen.controller.isFastAttackPressed() && ((playScreen.controller.isSlidePressed() && !(isDashingTime >= maxDashingTime)) || !(isDashingTime >= minDashingTime)))) ) {
                playScreen.stopControllers = true;
                if (playScreen.autoDashPressed) {
                    playScreen.speed = playScreen.speed3;
                    body.setLinearVelocity(playScreen.speed3, 0);
                } else if (!isBoosted && unboostTime == 0)  {
                    playScreen.speed = playScreen.speed1 + dashStartSpeed + isDashingTime / maxDashingTime * dashSpeed;
                    body.setLinearVelocity(playScreen.speed, 0);
                } else
                    body.setLinearVelocity(body.getLinearVelocity().x, 0);
            } else if(playScreen.autoDashPressed) {
                if(playScreen.setAutoDashPressed) {
                    playScreen.setAutoDashPressed = false;
                    playScreen.autoDashPressed = false;
                    endDash();
                }
            } else
                endDash();
        }


        // The drain scales with horizontal speed relative to speed1 and with frame time measured
        // against 60 fps. With hpPerPeriod -2 at speed1 and deltaT 1/60, it removes 2 HP a frame,
        // 120 a second, so the default 1040 lasts about 8.7 s.
        if (levelCreator.fuelLeakage && !playScreen.stopTime && !heroIsDead && playScreen.speed > 0 && reduceHP) {
            currentHP += (hpPerPeriod * (body.getLinearVelocity().x / playScreen.speed1 * (deltaT * 60)));
            if (currentHP <= 0)
                dead();
            infoBar.changeHP(currentHP);
        }

        // The sprite follows the body: x = body x + 0.24 - left offset and y = body y - 0.1 + top
        // offset, using the offsets getFrame has just chosen.
        setPosition(body.getPosition().x + leftCenter / 100f - heroAnimationLeftOffset, body.getPosition().y - .1f + heroAnimationTopOffset);
        lastRunningRight = runningRight;

        // For boost type 1, unboostTime counts down 0.95 s first; otherwise it is 0 and unboost
        // runs on this frame.
        if (setToUnboost) {
            if (unboostTime <= 0) {
                unboost();
            } else
                unboostTime -= deltaT;
        }

        if(heroJumpEffect != null) heroJumpEffect.update(deltaT);

        // The teleport is applied after the sprite was placed, so the sprite catches up on the
        // next update's setPosition.
        if(isTeleporting){
            body.setTransform(teleportingPositionX, teleportingPositionY, body.getAngle());
            playScreen.firstCameraStaticY = 2;
            isTeleporting = false;
            teleportingPositionX = 0f;
            teleportingPositionY = 0f;
        }
    }

    /**
     * Spawn example: heroStartOffset 13 and startZoom 1 put the body 13 * SQUARE_SIZE pixels
     * before startX, divided by 100 into world units; vertically the body is raised by half of
     * mainBodyHeight.
     */
    public void createHero() {
        isDamaged = false;
        BodyDef bdef = new BodyDef();
        bdef.position.set(((playScreen.startX - (heroStartOffset * playScreen.startZoom *  Shiftboy.SQUARE_SIZE)) / 100f), (playScreen.startY + mainBodyHeight / 2f) / 100f);
        bdef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bdef);
        // Keeps the body awake, so the velocity and filter changes made on each frame always take
        // effect.
        body.setSleepingAllowed(false);
        // The order of fixture creation sets the indexes used elsewhere: 0 the standing body, 1 a
        // thin strip, 2 and 3 the feet edges, 4 the sliding body. slide, endSlide and the
        // invulnerability methods rely on these indexes.
        fixturesStanding();
        fixturesSliding();

        // Slot 1 gets type 21 and slot 2 type 20. The closing setWeapon changes nothing, because
        // createWeapon(20, 2) has already made type 20 current, so slot 2 is the active weapon.
        height = 0;
        createWeapon(21, 1);

        startWeapon = 20;
        createWeapon(20, 2);
        setWeapon(startWeapon, 2);
    }

    /**
     * Builds a weapon, destroys the one it replaces in the slot and makes the new one current.
     * Type 21 builds W_LightsaberCritical2 and any other value builds W_Lightsaber2.
     */
    public void createWeapon(int weaponType, int weaponSlot) {
        _Weapon tWeapon;

        switch (weaponType) {
            default:
                tWeapon = new W_Lightsaber2(playScreen, this);
                break;
            case 21:
                tWeapon = new W_LightsaberCritical2(playScreen, this);
                break;
        }

        // Any slot other than 1 is treated as slot 2, and secondWeaponId is tracked only for that
        // slot.
        if(weaponSlot == 1) {
            if(firstWeapon != null)
                firstWeapon.destroy();
            firstWeapon = tWeapon;
        } else {
            if(secondWeapon != null)
                secondWeapon.destroy();
            secondWeapon = tWeapon;
            secondWeaponId = weaponType;
        }

        setWeapon(weaponType, weaponSlot);
    }

    /**
     * Switches by weapon type, not slot: a call with the type already current does nothing, even
     * when it names the other slot. currentWeapon starts at 0, so the first call always applies
     * unless the type is 0. On a switch it resets changeWeaponTime and copies the weapon's
     * animation and timings for the attack logic in update.
     */
    public void setWeapon(int weaponType, int slot){
        if (weaponType != currentWeapon) {
            playScreen.changeWeaponTime = 0;
            _Weapon tWeapon;
            if(slot == 1)
                tWeapon = firstWeapon;
            else
                tWeapon = secondWeapon;

            currentWeapon = weaponType;
            weapon = tWeapon;
            heroAttack = weapon.getAttackAnimation();
            attackDuration = weapon.getAttackDuration();
            attackCooldown = weapon.getAttackCooldown();
            attackRecovery = weapon.getAttackRecovery();
            attackRepeatDuration = weapon.getAttackRepeatDuration();
        }
    }

    /**
     * Picks the frame for the current action, stages that animation's offsets, queues sounds when
     * an action begins, then plays any queued sounds. It calls getAction, which has side effects,
     * so it is meant to run once per frame.
     */
    public TextureRegion getFrame(float deltaT) {
        currentAction = getAction();

        if (currentAction == previousAction) {
            actionTimer += deltaT;
        } else {
            // On any change of action the timer restarts and the prior action is kept in
            // previousDifAction; starting a dash, jump or fall also forgets the last ground
            // references.
            actionTimer = 0;
            previousDifAction = previousAction;
            if(currentAction == Action.DASHING || currentAction == Action.JUMPING || currentAction == Action.FALLING) {
                lastBGround = null;
                lastGround = null;

            }
        }

        switch (currentAction) {
            case JUMPING:
                textureRegion = heroJump.getKeyFrame(actionTimer, true);
                // The jump effect and sound fire only on the first frame of a jump, and only while
                // jumpPhase is 1.
                if(currentAction != previousAction && playScreen.jumpPhase == 1) {
                    heroJumpEffect.showAnimatedEffect();
                    nextSound = jumpingSound;
                    nextSoundVolume = jumpingSoundVolume;
                }

                if (heroAnimationLeftOffset != heroJumpAnimationLeftOffset || heroAnimationTopOffset != heroJumpAnimationTopOffset) {
                    heroAnimationLeftOffsetNew = heroJumpAnimationLeftOffset;
                    heroAnimationTopOffsetNew = heroJumpAnimationTopOffset;
                }
                break;
            case FALLING:
                textureRegion = heroFalling.getKeyFrame(actionTimer, true);
                if (heroAnimationLeftOffset != heroFallingAnimationLeftOffset || heroAnimationTopOffset != heroFallingAnimationTopOffset) {
                    heroAnimationLeftOffsetNew = heroFallingAnimationLeftOffset;
                    heroAnimationTopOffsetNew = heroFallingAnimationTopOffset;
                }
                break;
            case RUNNING:
                // speedLevel 1 uses the normal run; any other level uses the fast run.
                if(playScreen.speedLevel == 1) {
                    textureRegion = heroRun1.getKeyFrame(actionTimer, true);
                    if (heroAnimationLeftOffset != heroRun1AnimationLeftOffset || heroAnimationTopOffset != heroRun1AnimationTopOffset) {
                        heroAnimationLeftOffsetNew = heroRun1AnimationLeftOffset;
                        heroAnimationTopOffsetNew = heroRun1AnimationTopOffset;
                    }
                } else  {
                    textureRegion = heroRun3.getKeyFrame(actionTimer, true);
                    if (heroAnimationLeftOffset != heroRun3AnimationLeftOffset || heroAnimationTopOffset != heroRun3AnimationTopOffset) {
                        heroAnimationLeftOffsetNew = heroRun3AnimationLeftOffset;
                        heroAnimationTopOffsetNew = heroRun3AnimationTopOffset;
                    }
                }

                // jumpBlocked, set by endDash and autoJump, clears on the first running or sliding
                // frame, which also puts jumpPhase back to 1.
                if (playScreen.jumpBlocked) {
                    playScreen.jumpBlocked = false;
                    playScreen.jumpPhase = 1;
                }
                break;
            case DEAD:
                textureRegion = heroDead.getKeyFrame(actionTimer);
                if (heroAnimationLeftOffset != heroDeadAnimationLeftOffset || heroAnimationTopOffset != heroDeadAnimationTopOffset) {
                    heroAnimationLeftOffsetNew = heroDeadAnimationLeftOffset;
                    heroAnimationTopOffsetNew = heroDeadAnimationTopOffset;
                }
                if(currentAction != previousAction) {
                    nextSound = deadSound;
                    nextSoundVolume = deadSoundVolume;
                }
                break;
            case ATTACK:
                textureRegion = heroAttack.getKeyFrame(actionTimer);
                if (heroAnimationLeftOffset != heroAttackAnimationLeftOffset || heroAnimationTopOffset != heroAttackAnimationTopOffset) {
                    heroAnimationLeftOffsetNew = heroAttackAnimationLeftOffset;
                    heroAnimationTopOffsetNew = heroAttackAnimationTopOffset;
                }
                // getAction raises heroIsAttackCount on each call during an attack, so the attack
                // sound is queued only on the second attack frame.
                if(heroIsAttackCount == 2 && attackSound != null) {
                    nextSound = attackSound;
                    nextSoundVolume = attackSoundVolume;
                }
                break;
            case SLIDING:
                textureRegion = heroSliding.getKeyFrame(actionTimer, true);


                if (playScreen.jumpBlocked) {
                    playScreen.jumpBlocked = false;
                    playScreen.jumpPhase = 1;
                }

                if (heroAnimationLeftOffset != heroSlidingAnimationLeftOffset || heroAnimationTopOffset != heroSlidingAnimationTopOffset) {
                    heroAnimationLeftOffsetNew = heroSlidingAnimationLeftOffset;
                    heroAnimationTopOffsetNew = heroSlidingAnimationTopOffset;
                }
                if(previousAction != currentAction) {
                    nextSound = slideSound;
                    nextSoundVolume = slideSoundVolume;
                }
                break;
            case FINISH:
                // FINISH plays heroFinish once and queues the ending slide sound when the action
                // begins, then loops heroFinishEnd.
                if (heroFinish != null && !heroFinish.isAnimationFinished(actionTimer)) {
                    textureRegion = heroFinish.getKeyFrame(actionTimer);
                    if (heroAnimationLeftOffset != heroFinishAnimationLeftOffset || heroAnimationTopOffset != heroFinishAnimationTopOffset) {
                        heroAnimationLeftOffsetNew = heroFinishAnimationLeftOffset;
                        heroAnimationTopOffsetNew = heroFinishAnimationTopOffset;
                    }
                    if(previousAction != currentAction) {
                        nextSound = endingSlideSound;
                        nextSoundVolume = endingSlideSoundVolume;
                    }
                } else {
                    textureRegion = heroFinishEnd.getKeyFrame(actionTimer, true);
                    if (heroAnimationLeftOffset != heroFinishEndAnimationLeftOffset || heroAnimationTopOffset != heroFinishEndAnimationTopOffset) {
                        heroAnimationLeftOffsetNew = heroFinishEndAnimationLeftOffset;
                        heroAnimationTopOffsetNew = heroFinishEndAnimationTopOffset;
                    }
                }
                break;
            case DASHING:
                // The air-tunnel sound is queued only when the current offsets differ from the
                // tunnel animation's, which is normally the first frame after switching to it.
                if (playScreen.autoDashPressed) {
                    textureRegion = heroDashingAirTunnel.getKeyFrame(actionTimer, true);
                    if (heroAnimationLeftOffset != heroDashingAirTunnelAnimationLeftOffset || heroAnimationTopOffset != heroDashingAirTunnelAnimationTopOffset) {
                        heroAnimationLeftOffsetNew = heroDashingAirTunnelAnimationLeftOffset;
                        heroAnimationTopOffsetNew = heroDashingAirTunnelAnimationTopOffset;
                        nextSound = airTunnelSound;
                        nextSoundVolume = airTunnelSoundVolume;
                    }
                } else {
                    textureRegion = heroDashing.getKeyFrame(actionTimer, true);
                    if (heroAnimationLeftOffset != heroDashingAnimationLeftOffset || heroAnimationTopOffset != heroDashingAnimationTopOffset) {
                        heroAnimationLeftOffsetNew = heroDashingAnimationLeftOffset;
                        heroAnimationTopOffsetNew = heroDashingAnimationTopOffset;
                    }
                    if(previousAction != currentAction) {
                        nextSound = dashSound;
                        nextSoundVolume = dashSoundVolume;
                    }
                }
                break;
            default:
                if(previousDifAction == Action.JUMPING)
                    playScreen.controller.setJumpPressed(false);
                break;
        }

        // Bounds are resized from the current frame only when the offsets change; for example, a
        // 120 by 160 pixel region gives 1.2 by 1.6 units.
        if(heroAnimationLeftOffset != heroAnimationLeftOffsetNew || heroAnimationTopOffset != heroAnimationTopOffsetNew) {
            heroAnimationLeftOffset = heroAnimationLeftOffsetNew;
            heroAnimationTopOffset = heroAnimationTopOffsetNew;
            setBounds(0, 0, textureRegion.getRegionWidth() / 100f, textureRegion.getRegionHeight() / 100f);
        }

        previousAction = currentAction;

        // Queued sounds play once, scaled by the user's master and effects volumes: a base of 0.5
        // with both settings at 0.8 plays at 0.32. A second slot lets a hit sound play in the same
        // frame as an action sound.
        if(nextSound != null && playScreen.game.db.userInfo.sound > 0 && playScreen.game.db.userInfo.soundeffects > 0) {
            nextSound.play(nextSoundVolume * playScreen.game.db.userInfo.sound * playScreen.game.db.userInfo.soundeffects);
            nextSound = null;
        }

        if(nextSound2 != null && playScreen.game.db.userInfo.sound > 0 && playScreen.game.db.userInfo.soundeffects > 0) {
            nextSound2.play(nextSoundVolume2 * playScreen.game.db.userInfo.sound * playScreen.game.db.userInfo.soundeffects);
            nextSound2 = null;
        }

        return textureRegion;
    }

    /**
     * The order of checks sets priority: dead, finish, attack, slide and dash, then vertical
     * velocity. It also has side effects: it counts attack frames, re-enables dashing, and
     * switches the gravity scale to 1.5 while falling and back to 1 when rising or running.
     */
    public Action getAction() {
        float currentSpeed = body.getLinearVelocity().y;

        if (heroIsDead)
            return Action.DEAD;
        else if (currentHeroFinishTime != 0 && currentHeroFinishTime < heroFinishTimeStart)
            return Action.FINISH;
        else if (heroIsAttack) {
            heroIsAttackCount++;
            return Action.ATTACK;
        } else if (heroIsSliding) {
            heroCanDash = true;
            return Action.SLIDING;
        } else if (heroIsDashing) {
            return Action.DASHING;
        } else if (currentSpeed > 0.00001f && movingObjectVelocity.y == 0) {
            // Vertical speeds within ±0.00001 count as neither rising nor falling.
            if(setGravity) {
                setGravity = false;
                body.setGravityScale(1);
            }
            lastLandingTime = 0;
            heroCanDash = true;
            return Action.JUMPING;
        } else if (currentSpeed < -0.00001f) {
            // setGravity records that the falling gravity of 1.5 is in force, so it is set once
            // and undone once.
            if(!setGravity) {
                body.setGravityScale(1.5f);
                setGravity = true;
            }
            return Action.FALLING;
        } else if (body.getLinearVelocity().x != movingObjectVelocity.x) {
            heroCanDash = true;
            if(setGravity) {
                setGravity = false;
                body.setGravityScale(1);
            }
            return Action.RUNNING;
        } else {
            heroCanDash = true;
            return Action.RUNNING;
        }
    }

    /**
     * Any contact routed here kills the hero at once, whatever the enemy.
     */
    public void DO_Hit(_Body enemy) {
        this.dead();
    }

    /**
     * Clamps at maxHP: 2500 + 200 gives 2600, not 2700.
     */
    public void heal(float amount) {
        if(maxHP >= currentHP + amount)
            currentHP += amount;
        else
            currentHP = maxHP;

        infoBar.addHP(currentHP);
    }

    /**
     * Ignored while the controller stops damage, during the blink window after an earlier hit, or
     * after death. HP is floored at 0, and reaching 0 kills the hero; any other hit starts the
     * blink window. The hit sound is queued in both cases.
     */
    public void hit(int damage) {
        if(!playScreen.controller.stopDMG && !isDamaged && !heroIsDead) {
            currentHP -= damage;

            if (currentHP < 0) currentHP = 0;
            infoBar.changeHP(currentHP);
            if(currentHP == 0)
                dead();
            else
                isDamaged = true;

            nextSound2 = hitSound;
            nextSoundVolume2 = hitSoundVolume;
        }
    }

    public void dead() {
        // Records the attempt only on the first death and only when a user id exists. It stores
        // the rounded x position, type 2 past the first checkpoint when one is set and 1
        // otherwise, and the checkpoint token price only for checkpoint starts.
        if(playScreen.game.uid != null && !heroIsDead) {
            int typeDead = 1;
            if(playScreen.firstCheckpointPosition > 0 && body.getPosition().x > playScreen.firstCheckpointPosition)
                typeDead = 2;
            UserLevelAttempt userLevelAttempt;

            userLevelAttempt = new UserLevelAttempt(playScreen.game.userLevelId, Math.round(body.getPosition().x), typeDead, playScreen.game.db.userInfo.premium, playScreen.game.startFromCheckpoint ? playScreen.game.checkpointTokenPrice.intValue() : 0, playScreen.game.db.userInfo.gameVersion);
            userLevelAttempt.fBupdate(playScreen.game.db);
        }

        // After recording, the body stops, the follower is sent away, and every fixture gets mask
        // 2049.
        heroIsDead = true;
        body.setLinearVelocity(0f, 0f);
        if(follower != null) follower.depart();
        for (Fixture fixture : body.getFixtureList()) {
            Filter filter = fixture.getFilterData();
            filter.maskBits = 2049;
            fixture.setFilterData(filter);
        }
    }

    public boolean isDead() {
        return heroIsDead;
    }

    public float getActionTimer() {
        return actionTimer;
    }

    /**
     * The weapon switch happens even when the attack is refused. An attack starts only after the
     * cooldown has passed (heroCanAttack) and when the weapon's attackStart accepts the id; update
     * then drives its phases.
     */
    public void attack(int weaponId, int slot) {
        setWeapon(weaponId, slot);
        if (heroCanAttack && weapon.attackStart(weaponId)) {
            heroCanAttack = false;
            heroIsAttack = true;
            heroIsEndAttack = false;
            heroIsAttackCount = 0;
        }
    }

    /**
     * Dashing cancels gravity and vertical speed, then arms the dash sensor on the facing side by
     * giving it HERO_DAMAGE_BIT: fixture 6 when running right, fixture 5 otherwise.
     */
    public void dash() {
        if(heroCanDash) {
            heroCanDash = false;
            heroIsDashing = true;
            body.setGravityScale(0);
            body.setLinearVelocity(body.getLinearVelocity().x, 0);
            Fixture dashSensor;
            if(runningRight) {
                dashSensor = body.getFixtureList().get(6);
                Filter filter = dashSensor.getFilterData();
                filter.categoryBits = Shiftboy.HERO_DAMAGE_BIT;
                dashSensor.setFilterData(filter);
            } else {
                dashSensor = body.getFixtureList().get(5);
                Filter filter = dashSensor.getFilterData();
                filter.categoryBits = Shiftboy.HERO_DAMAGE_BIT;
                dashSensor.setFilterData(filter);
            }
        }
    }

    /**
     * Restores gravity, unlocks the controllers unless the level is finishing, and returns to
     * speed1 unless a boost or an unboost countdown holds the speed. A held jump gets a fresh
     * press time.
     */
    public void endDash() {
        body.setGravityScale(1);
        heroIsDashing = false;
        isDashingTime = 0f;
        if(currentHeroFinishTime == 0 && ! playScreen.heroFinish)
            playScreen.stopControllers = false;

        if(playScreen.controller.isJumpPressed())
            playScreen.controller.jumpPresseStartTime = playScreen.game.currentTimeMillis();

        if(!isBoosted && unboostTime == 0) {
            playScreen.speed = playScreen.speed1;
            body.setLinearVelocity(playScreen.speed1, 0);
        }

        // Stays set until getFrame sees a running or sliding frame.
        playScreen.jumpBlocked = true;

        playScreen.controller.setBlastPressed(false);
        playScreen.controller.setSlidePressed(false);

        Fixture dashSensor;
        // Both dash sensors are disarmed, whichever side was armed.
        dashSensor = body.getFixtureList().get(6);
        Filter filter = dashSensor.getFilterData();
        filter.categoryBits = Shiftboy.NO_COLLISION;
        dashSensor.setFilterData(filter);
        dashSensor = body.getFixtureList().get(5);
        filter = dashSensor.getFilterData();
        filter.categoryBits = Shiftboy.NO_COLLISION;
        dashSensor.setFilterData(filter);

        // If toxic ground is set, its onHit is called with false once the dash ends.
        if(curToxicGround != null)
            curToxicGround.onHit(this, false);

    }

    /**
     * Swaps the tall standing body (fixture 0) for the low sliding body (fixture 4), whose top is
     * at 0.0625 square instead of 0.75. The feet edges keep HERO_FEET_BIT and the strip stays at
     * NO_COLLISION.
     */
    public void slide() {
        if(heroCanSlide) {
            heroCanSlide = false;
            heroIsSliding = true;
            Fixture fixture = body.getFixtureList().get(0);
            Filter filter = fixture.getFilterData();
            filter.categoryBits = Shiftboy.NO_COLLISION;
            fixture.setFilterData(filter);

            fixture = body.getFixtureList().get(1);
            filter = fixture.getFilterData();
            filter.categoryBits = Shiftboy.NO_COLLISION;
            fixture.setFilterData(filter);

            fixture = body.getFixtureList().get(2);
            filter = fixture.getFilterData();
            filter.categoryBits = Shiftboy.HERO_FEET_BIT;
            fixture.setFilterData(filter);

            fixture = body.getFixtureList().get(3);
            filter = fixture.getFilterData();
            filter.categoryBits = Shiftboy.HERO_FEET_BIT;
            fixture.setFilterData(filter);

            fixture = body.getFixtureList().get(4);
            filter = fixture.getFilterData();
            filter.categoryBits = Shiftboy.HERO_BIT;
            fixture.setFilterData(filter);
        }
    }

    /**
     * Mirrors slide: fixture 0 is back to HERO_BIT and fixture 4 is turned off; it also clears
     * rdyToSlide, the hard attack and blast presses, and re-enables sliding.
     */
    public void endSlide() {
        playScreen.rdyToSlide = false;
        heroIsSliding = false;
        heroCanSlide = true;
        isSlidingTime = 0f;
        if(currentHeroFinishTime == 0 && ! playScreen.heroFinish)
            playScreen.stopControllers = false;

        playScreen.controller.setHardAttackPressed(false);
        playScreen.controller.setBlastPressed(false);
        Fixture fixture = body.getFixtureList().get(0);
        Filter filter = fixture.getFilterData();
        filter.categoryBits = Shiftboy.HERO_BIT;
        fixture.setFilterData(filter);

        fixture = body.getFixtureList().get(1);
        filter = fixture.getFilterData();
        filter.categoryBits = Shiftboy.NO_COLLISION;
        fixture.setFilterData(filter);

        fixture = body.getFixtureList().get(2);
        filter = fixture.getFilterData();
        filter.categoryBits = Shiftboy.HERO_FEET_BIT;
        fixture.setFilterData(filter);

        fixture = body.getFixtureList().get(3);
        filter = fixture.getFilterData();
        filter.categoryBits = Shiftboy.HERO_FEET_BIT;
        fixture.setFilterData(filter);

        fixture = body.getFixtureList().get(4);
        filter = fixture.getFilterData();
        filter.categoryBits = Shiftboy.NO_COLLISION;
        fixture.setFilterData(filter);
    }

    /**
     * Vertices are in pixels, as fractions of SQUARE_SIZE, scaled by 0.01 into world units. Each
     * fixture's user data is this Hero.
     */
    public void fixturesStanding() {
        FixtureDef fixtureDef = new FixtureDef();
        fixturesStandingShape = new PolygonShape();
        // Fixture 0 spans x 0.1875 to 0.5 and y -0.8125 to 0.75 squares.
        Vector2[] vertice = {
                new Vector2(Shiftboy.SQUARE_SIZE * 0.1875f, Shiftboy.SQUARE_SIZE * 0.75f).scl(0.01f),
                new Vector2(Shiftboy.SQUARE_SIZE * 0.5f, Shiftboy.SQUARE_SIZE * 0.75f).scl(0.01f),
                new Vector2(Shiftboy.SQUARE_SIZE * 0.1875f, Shiftboy.SQUARE_SIZE * -0.8125f).scl(0.01f),
                new Vector2(Shiftboy.SQUARE_SIZE * 0.5f, Shiftboy.SQUARE_SIZE * -0.8125f).scl(0.01f)};
        fixturesStandingShape.set(vertice);
        fixtureDef.filter.categoryBits = Shiftboy.HERO_BIT;
        defEnemyMaskBits = 6417;
        defMaskBits = 2321;
        fixtureDef.filter.maskBits = defEnemyMaskBits;
        fixtureDef.shape = fixturesStandingShape;
        body.createFixture(fixtureDef).setUserData(this);

        fixtureDef = new FixtureDef();
        fixturesStandingHead = new PolygonShape();
        // Fixture 1 is a thin strip from x 1.15625 to 1.1875 squares and starts with NO_COLLISION
        // as its category.
        Vector2[] vertice3 = {
                new Vector2(Shiftboy.SQUARE_SIZE * 1.15625f, Shiftboy.SQUARE_SIZE * 0.875f).scl(0.01f),
                new Vector2(Shiftboy.SQUARE_SIZE * 1.1875f, Shiftboy.SQUARE_SIZE * 0.875f).scl(0.01f),
                new Vector2(Shiftboy.SQUARE_SIZE * 1.15625f, Shiftboy.SQUARE_SIZE * -0.8125f).scl(0.01f),
                new Vector2(Shiftboy.SQUARE_SIZE * 1.1875f, Shiftboy.SQUARE_SIZE * -0.8125f).scl(0.01f),
        };

        fixturesStandingHead.set(vertice3);
        fixtureDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        fixtureDef.filter.maskBits = defEnemyMaskBits;
        fixtureDef.shape = fixturesStandingHead;
        body.createFixture(fixtureDef).setUserData(this);

        fixtureDef = new FixtureDef();
        fixtureDef.filter.categoryBits = Shiftboy.HERO_FEET_BIT;
        fixtureDef.filter.maskBits = 8361;
        fixturesStandingFeet = new EdgeShape();
        // Both feet fixtures are edges at -feetOffset/16 squares: one wide, from x -1.125 to 1.15,
        // and one short, from 1.15625 to 1.1875.
        fixturesStandingFeet.set(new Vector2(Shiftboy.SQUARE_SIZE * -1.125f / 100f, -feetOffset / 16f * Shiftboy.SQUARE_SIZE / 100), new Vector2(Shiftboy.SQUARE_SIZE * 1.15f / 100f, -feetOffset / 16f * Shiftboy.SQUARE_SIZE / 100));
        fixtureDef.shape = fixturesStandingFeet;
        body.createFixture(fixtureDef).setUserData(this);

        fixtureDef = new FixtureDef();
        fixtureDef.filter.categoryBits = Shiftboy.HERO_FEET_BIT;
        fixtureDef.filter.maskBits = 8361;
        EdgeShape fixturesStandingFeet2 = new EdgeShape();
        fixturesStandingFeet2.set(new Vector2(Shiftboy.SQUARE_SIZE * 1.15625f / 100f, -feetOffset / 16f * Shiftboy.SQUARE_SIZE / 100), new Vector2(Shiftboy.SQUARE_SIZE * 1.1875f / 100f, -feetOffset / 16f * Shiftboy.SQUARE_SIZE / 100));
        fixtureDef.shape = fixturesStandingFeet2;
        body.createFixture(fixtureDef).setUserData(this);

        // Box2D copies a shape into its fixture, so the shapes can be disposed once the fixtures
        // exist.
        fixturesStandingShape.dispose();
        fixturesStandingFeet.dispose();
        fixturesStandingFeet2.dispose();
        fixturesStandingHead.dispose();
    }

    private PolygonShape fixturesStandingShape;
    private PolygonShape fixturesStandingHead;

    /**
     * Adds fixture 4, which starts with NO_COLLISION as its category and the enemy mask; slide
     * gives it HERO_BIT.
     */
    public void fixturesSliding() {
        FixtureDef fixtureDef = new FixtureDef();
        this.fixturesSlidingMainShapeRight = new PolygonShape();
        Vector2[] vertice = {
                new Vector2(Shiftboy.SQUARE_SIZE * 0.1875f, Shiftboy.SQUARE_SIZE * 0.0625f).scl(0.01f),
                new Vector2(Shiftboy.SQUARE_SIZE * 0.5f, Shiftboy.SQUARE_SIZE * 0.0625f).scl(0.01f),
                new Vector2(Shiftboy.SQUARE_SIZE * 0.1875f, Shiftboy.SQUARE_SIZE * -0.8125f).scl(0.01f),
                new Vector2(Shiftboy.SQUARE_SIZE * 0.5f, Shiftboy.SQUARE_SIZE * -0.8125f).scl(0.01f)};
        this.fixturesSlidingMainShapeRight.set(vertice);
        fixtureDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        defEnemyMaskBits = 6417;
        defMaskBits = 2321;
        fixtureDef.filter.maskBits = defEnemyMaskBits;
        fixtureDef.shape = fixturesSlidingMainShapeRight;
        body.createFixture(fixtureDef).setUserData(this);
        fixturesSlidingMainShapeRight.dispose();
    }

    private PolygonShape fixturesSlidingMainShapeRight;

    /**
     * These delegate to the weapon made current by setWeapon.
     */
    public int getDamage() {
        return weapon.getDamage();
    }

    public int getDamageType() {
        return weapon.getDamageType();
    }

    public _Weapon getWeapon() {
        return weapon;
    }

    /**
     * Only a SOLID weapon reacts, and a _DamagingObject without pushBack is ignored. For attack
     * types 2 and 5 the hero bounces: vertical speed is zeroed, an upward impulse of 0.15625
     * square is applied, the attack type is reset to 0, the jump phase is set to 2 and dashing is
     * allowed again.
     */
    public void incomingDamage(Object obj) {
        if (weapon.getWeaponType() == _Weapon.weaponTypes.SOLID) {
            if (obj instanceof _DamagingObject && !((_DamagingObject) obj).pushBack) return;
            if ((weapon.getAttackType() == 2) || (weapon.getAttackType() == 5)) {
                body.setLinearVelocity(body.getLinearVelocity().x, 0);
                body.applyLinearImpulse(0, Shiftboy.SQUARE_SIZE * .15625f, body.getPosition().x, body.getPosition().y, true);
                weapon.setAttackType(0);
                playScreen.jumpPhase = 2;
                heroCanDash = true;

            }
        }
    }

    public void setJump(float jumpValue) {
        currentJump = jumpValue;
    }

    /**
     * Ignored while already boosted. Type 1 raises the speed level to 3 and moves the altitude
     * window up; type 2 keeps the level and only sets the sliding boost speed; other types just
     * mark the hero as boosted.
     */
    public void boost(int boostType) {
        if (!isBoosted) {
            isBoosted = true;
            setToUnboost = false;
            this.boostType = boostType;

            if(boostType == 1) {
                playScreen.speedLevel = 3;
                playScreen.minAltitude = playScreen.maxAltitude;
                playScreen.maxAltitude = playScreen.maxAltitudeSpeedLevel3;

                playScreen.speed = playScreen.speed3;
                body.setLinearVelocity(playScreen.speed3, body.getLinearVelocity().y);
            } else if(boostType == 2) {
                playScreen.speed = slidingBoostSpeed;
                body.setLinearVelocity(slidingBoostSpeed, body.getLinearVelocity().y);
            }
        }
    }

    /**
     * isBoosted clears at once; the setToUnboost flag then lets update call unboost, after 0.95 s
     * for type 1 and on the next update for other types.
     */
    public void setToUnboost() {
        if (!setToUnboost && isBoosted) {
            isBoosted = false;
            setToUnboost = true;
            if(boostType == 1)
                unboostTime = maxUnboostTime;
        }
    }

    /**
     * When a boss is replaced, the old one hides and is kept as lastActiveBoss, and its action
     * timer, vertical offset and shield timer are passed to the new boss's init. Without an
     * earlier boss, the new one is marked as entering.
     */
    public void setBoss(AO_Boss boss) {
        if (activeBoss != null) {
            activeBoss.hide();
            lastActiveBoss = activeBoss;

            bossActionTimer = activeBoss.actionTimer;
            bossOffsetY = activeBoss.offsetY;

            boss.init(bossActionTimer, bossOffsetY, activeBoss.shield.actionTimer);
        } else
            boss.entring = true;

        activeBoss = boss;
    }

    /**
     * Shifts the altitude window: min becomes the old max and max the level-1 value. Speed returns
     * to speed1 unless the hero is stopped, and all boost state is cleared.
     */
    public void unboost() {
        playScreen.speedLevel = 1;
        playScreen.minAltitude = playScreen.maxAltitude;
        playScreen.maxAltitude = playScreen.maxAltitudeSpeedLevel1;
        if(!playScreen.heroStop) {
            playScreen.speed = playScreen.speed1;
            body.setLinearVelocity(playScreen.speed1, body.getLinearVelocity().y);
        }
        unboostTime = 0f;
        setToUnboost = false;
        boostType = 0;
    }

    /**
     * While invulnerable, fixtures 0, 1 and 4 use defMaskBits instead of defEnemyMaskBits;
     * endInvulnerable puts the enemy mask back. The flag guard makes repeated calls harmless.
     */
    public void startInvulnerable() {
        if (!invulnerable) {
            invulnerable = true;
            Fixture fixture = body.getFixtureList().get(0);
            Filter filter = fixture.getFilterData();
            filter.maskBits = defMaskBits;
            fixture.setFilterData(filter);

            fixture = body.getFixtureList().get(1);
            filter = fixture.getFilterData();
            filter.maskBits = defMaskBits;
            fixture.setFilterData(filter);

            fixture = body.getFixtureList().get(4);
            filter = fixture.getFilterData();
            filter.maskBits = defMaskBits;
            fixture.setFilterData(filter);
        }
    }


    public void endInvulnerable() {
        if (invulnerable) {
            Fixture fixture = body.getFixtureList().get(0);
            Filter filter = fixture.getFilterData();
            filter.maskBits = defEnemyMaskBits;
            fixture.setFilterData(filter);

            fixture = body.getFixtureList().get(1);
            filter = fixture.getFilterData();
            filter.maskBits = defEnemyMaskBits;
            fixture.setFilterData(filter);

            fixture = body.getFixtureList().get(4);
            filter = fixture.getFilterData();
            filter.maskBits = defEnemyMaskBits;
            fixture.setFilterData(filter);

            invulnerable = false;
        }
    }

    /**
     * A forced jump: it ends any dash, clears every pressed input and blocks jumping until the
     * next running or sliding frame. It then applies an impulse of 0.28125 square, 1.8 times the
     * bounce in incomingDamage.
     */
    public void autoJump(){
        if(heroIsDashing)
            endDash();
        playScreen.controller.setFastAttackPressed(false);
        playScreen.controller.setJumpPressed(false);
        playScreen.controller.setBlastPressed(false);
        playScreen.controller.setSlidePressed(false);
        playScreen.controller.setHardAttackPressed(false);
        playScreen.jumpBlocked = true;
        body.setLinearVelocity(body.getLinearVelocity().x, 0);
        body.applyLinearImpulse(0, Shiftboy.SQUARE_SIZE * .28125f, body.getPosition().x, body.getPosition().y, true);
    }

    /**
     * Example: feetOffset 14 gives body y minus 0.875 * SQUARE_SIZE / 100, the height of the feet
     * edges.
     */
    public float feetPositionY() {
        return body.getPosition().y - feetOffset / 16f * Shiftboy.SQUARE_SIZE / 100;
    }

    /**
     * Clears heroStop and sets speed1 on both the body and the screen, keeping vertical speed.
     */
    public void startRunning() {
        playScreen.heroStop = false;
        body.setLinearVelocity(playScreen.speed1, body.getLinearVelocity().y);
        playScreen.speed = playScreen.speed1;
    }

    public boolean needHeal(){
        return true;
    }

    public void dispose(){
    }

    @Override
    public void draw(Batch batch) {
        if(activeBoss != null)
            activeBoss.extraDraw(batch);

        if(showHero) {
            // The shader is used for the first 0.15 s of each 0.3 s blink cycle; setShader(null)
            // afterwards returns the batch to its default shader.
            if (isDamaged && isDamagedTimeBlink <= isDamagedLoopTime / 2) {
                batch.setShader(playScreen.game.shaderProgram);
                setShader = true;
            }
            super.draw(batch);
            if (setShader) {
                setShader = false;
                batch.setShader(null);
            }

            if (follower != null)
                follower.draw(batch);

            if (heroJumpEffect != null) heroJumpEffect.draw(batch);
        }
    }

    /**
     * getAction returns every value except STANDING and LANDING.
     */
    public enum Action {STANDING, RUNNING, JUMPING, ATTACK, FALLING, LANDING, SLIDING, DASHING, DEAD, FINISH}
}
