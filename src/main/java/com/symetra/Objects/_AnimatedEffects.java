/*
 * Base for sprite effects tied to a Box2D body and driven by a three-state animation machine. The
 * constructor stores the screen, its world and the level creator, then calls the subclass's
 * createAnimatedEffect before setting the state to Idle, so that method runs with currentAction
 * still null. Each update picks the key frame for the current state, moves to nextAction when a
 * one-shot Action animation ends, and centres the sprite on the body.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.World;
import com.symetra.Screens.PlayScreen;
import com.symetra.Tools.LevelCreator;

/**
 * Cria efeitos animados
 * Ao realizar as chamadas de metodos, verifique se o efeito esta visivel e se nao esta destruido
 *
 */
public abstract class _AnimatedEffects extends _Body {

    public PlayScreen playScreen;

    protected World world;

    public LevelCreator levelCreator;

    //Estado da animacao
    public enum Action {Idle, Action, Dead};

    public Action previousAction; //Acao anterior ao atual
    public Action nextAction; //Proxima acao
    public Action currentAction; //Acao atual
    public float actionTimer; //Tempo decorrido na acao atual
    private TextureRegion textureRegion; //Quadro atual da animacao
    public Animation<TextureRegion> IdleAnimation; //Animacao parado
    public Animation<TextureRegion> ActionAnimation; //Animacao de acao
    public Animation<TextureRegion> DeadAnimation; //Animacao de morte
    private boolean destroyed;

    public int setToDestroy;


    public _AnimatedEffects(PlayScreen playScreen, LevelCreator levelCreator) {
        this.playScreen = playScreen;
        this.world = playScreen.getWorld();
        this.levelCreator = levelCreator;

        createAnimatedEffect();

        currentAction = Action.Idle;
    }

    public void update(float dt) {

        // Nothing is advanced or positioned once isDestroyed is true.
        if(!isDestroyed()) {
            // A state change restarts the timer and drops the cached frame; the first update sees
            // previousAction as null, so it starts at 0.
            if (currentAction == previousAction) {
                actionTimer += dt;
            } else {
                previousAction = currentAction;
                actionTimer = 0;
                textureRegion = null; //Reseta ao mudar a animacao
            }

            if (nextAction != null) {
                // Only the Action state advances to nextAction, and only after its animation has
                // ended; on the next update the new state's timer is reset to 0 again, because
                // previousAction still holds Action.
                if (currentAction == Action.Action)
                    if (ActionAnimation != null)
                        if (ActionAnimation.isAnimationFinished(actionTimer)) {
                            actionTimer = 0;
                            currentAction = nextAction; //Vai para a proxima animacao
                            nextAction = null;
                        }
            }

            switch (currentAction) {
                case Idle:
                    // Idle is forced to loop, while Action and Dead follow each animation's own
                    // play mode.
                    if (IdleAnimation != null)
                        textureRegion = IdleAnimation.getKeyFrame(actionTimer, true);
                    break;
                case Action:
                    if (ActionAnimation != null)
                        textureRegion = ActionAnimation.getKeyFrame(actionTimer);
                    break;
                case Dead:
                    if (DeadAnimation != null) {
                        textureRegion = DeadAnimation.getKeyFrame(actionTimer);
                    }
                    break;

            }

            if (textureRegion != null) {
                setRegion(textureRegion);
                setPosition(body.getPosition().x - (getWidth() / 2), body.getPosition().y - (getHeight() / 2));

                // On the first frame of a state, the bounds are resized to the region's pixel size
                // divided by 100, so a 64 by 32 region becomes 0.64 by 0.32 world units.
                if (actionTimer == 0)
                    setBounds(getX(), getY(), this.textureRegion.getRegionWidth() / 100f, this.textureRegion.getRegionHeight() / 100f);
            }
        }


    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected abstract void createAnimatedEffect();

    public abstract void showAnimatedEffect();

    public abstract void hideAnimatedEffect();

}
