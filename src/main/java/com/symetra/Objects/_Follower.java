/*
 * Drives a hero's companion through four animated states. It starts in Arrive with Idle queued;
 * action() plays Action and then returns to Idle; depart() plays Depart, after which the follower
 * counts as destroyed and sets the hero's unsetFollower flag. Each update restarts the state timer
 * when the state changes, moves to the queued state once an Arrive or Action animation finishes,
 * and places the current key frame centered on the physics body.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.World;
import com.symetra.Screens.PlayScreen;
import com.symetra.Tools.LevelCreator;

public  abstract  class  _Follower extends _Body {

    public Action currentAction;
    public Action nextAction;
    public  Action previousAction;

    public Animation<TextureRegion> IdleAnimation;
    public Animation<TextureRegion> ArriveAnimation;
    public Animation<TextureRegion> ActionAnimation;
    public Animation<TextureRegion> DepartAnimation;

    public enum Action {
            Idle,
            Action,
            Arrive,
            Depart
    }

    public int setToDestroy;
    public float maxActionTime;
    public AO_FollowerStation activeFollowerStation;

    private float actionTimer;
    private boolean destroyed;
    private TextureRegion textureRegion;

    protected Hero hero;
    protected PlayScreen playScreen;
    protected World world;
    protected LevelCreator levelCreator;

    public _Follower(Hero hero) {
        this.hero = hero;
        this.playScreen = hero.playScreen;
        this.world = playScreen.getWorld();
        this.levelCreator = playScreen.getLevelCreator();
        this.activeFollowerStation = hero.playScreen.getLevelCreator().activeFollowerStation;

        // The initial states are assigned after this call, so any state createFollower sets is
        // overwritten; the call must build the body and the animations that update reads.
        createFollower();
        currentAction = Action.Arrive;
        nextAction = Action.Idle;
    }

    public void update(float dt){
        if (!isDestroyed()) {
            // previousAction starts null, so the first update always takes the reset branch and
            // starts the timer at zero.
            if (currentAction == previousAction) {
                actionTimer += dt;
            }else {
                previousAction = currentAction;
                actionTimer = 0;
                // With the region cleared, a state whose animation is null skips both setRegion
                // and the position update below.
                textureRegion = null;
            }
            // Change state if next action is not null
            if (nextAction != null) {
                // Only Arrive and Action hand over to the queued state; Idle and Depart never do,
                // and a null animation keeps the follower in its current state.
                if (currentAction == Action.Action && ActionAnimation != null
                        && ActionAnimation.isAnimationFinished(actionTimer)) {
                    actionTimer = 0;
                    currentAction = nextAction;
                    nextAction = null;
                }else if (currentAction == Action.Arrive && ArriveAnimation != null
                        && ArriveAnimation.isAnimationFinished(actionTimer)) {
                    actionTimer = 0;
                    currentAction = nextAction;
                    nextAction = null;
                }
            }

            switch (currentAction) {
                case Idle:
                    if ( IdleAnimation != null)
                    {
                        // Idle forces looping; the other states follow each animation's own play
                        // mode.
                        textureRegion = IdleAnimation.getKeyFrame(actionTimer, true);
                    }
                    break;
                case Action:
                    if ( ActionAnimation != null)
                    {
                       textureRegion = ActionAnimation.getKeyFrame(actionTimer);
                    }
                    break;
                case Arrive:
                    if ( ArriveAnimation != null)
                    {
                        textureRegion = ArriveAnimation.getKeyFrame(actionTimer);
                    }
                    break;
                case Depart:
                    if ( DepartAnimation != null)
                    {
                        textureRegion = DepartAnimation.getKeyFrame(actionTimer);
                    }
                    break;

            }
            if (textureRegion != null) {

                setRegion(textureRegion);
                // Offsets by half the sprite size so the sprite's center sits on the body
                // position.
                setPosition(body.getPosition().x - getWidth() / 2, body.getPosition().y - getHeight() / 2);
            }

        }
        // when the depart animation is finished, set to destroyed
        if (currentAction == Action.Depart) {
            // This check runs even after destroyed is set; with a null DepartAnimation the
            // follower is never marked destroyed.
            if (DepartAnimation != null && DepartAnimation.isAnimationFinished(actionTimer) ) {
                destroyed = true;
                body.setLinearVelocity(0,0);
                hero.unsetFollower = true;
            }
        }

    }
    /**
     * nextAction is left as it is, and it cannot take effect because Depart never hands over to a
     * queued state.
     */
    public void depart() {
        body.setLinearVelocity(0,0);
        currentAction = Action.Depart;
    }
    public void action() {
        currentAction = Action.Action;
        nextAction = Action.Idle;
    }
    public boolean isDestroyed(){
        return  destroyed;
    }
    protected abstract void createFollower();
}
