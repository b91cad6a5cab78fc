/*
 * Builds breakable or damaging ground from a map object and decides what a hero contact does to
 * it. A primary instance may create a linked partner from the same map object; the partner starts
 * inactive and can point back to the primary. Only the primary binds itself to Positions. onHit()
 * either damages the hero by a fraction of hp or, for mortal ground, switches off collisions and
 * plays the death sequence. update() picks the animation for a switch to active.
 */
package com.symetra.Objects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AO_BreakableGround extends _ActiveObject {


    public AO_BreakableGround(PlayScreen playScreen, LevelCreator levelCreator, MapObject object, int subType, AO_BreakableGround relatedWith) {
        // A partner passes the primary's relatedTobjId as the last base argument; a primary passes
        // 0.
        super(playScreen, levelCreator, object, false, relatedWith != null ? relatedWith.relatedTobjId : 0);

        // The first set flag wins, so platform overrides both interceptor flags; with none set the
        // object collides as ground.
        if (platform) {
            setCategoryFilter(Shiftboy.PLATFORM_BIT);
        } else if (interceptorDmg) {
            setCategoryFilter(Shiftboy.POSITION_BIT);
        } else if (interceptor) {
            setCategoryFilter(Shiftboy.DAMAGE_BIT);
        } else {
            setCategoryFilter(Shiftboy.GROUND_BIT);
        }

        // The argument is used only when nothing earlier gave subType a nonzero value.
        if (this.subType == 0) this.subType = subType;

        if (relatedWith == null) {
            if (relatedTobjId != 0) {
                // The partner is built with this as relatedWith, so it takes the else branch and
                // cannot create a further partner.
                this.relatedWith = new AO_BreakableGround(playScreen, levelCreator, object, subType, this);
                levelCreator.damagingObjects.add(this.relatedWith);
            }
        } else {
            if (tile.getProperties().containsKey("-related-with")) {
                this.relatedWith = relatedWith;
                relatedTobjId = this.relatedWith.tobjId;
            }
            active = false;
        }

        // Only the primary is bound, so Positions listed under this map object's id point at it
        // and not at its partner.
        if (relatedWith == null && levelCreator.positionObjects.containsKey(object.getProperties().get("id"))) {
            for (Position p : levelCreator.positionObjects.get(object.getProperties().get("id"))) {
                p.setPositionObject(this);
            }
        }

        // This check ignores relatedWith, so a linked pair creates the Position twice; an empty
        // name creates none. The rectangle starts 33 squares left of and 10 below the object, and
        // is one square wide and 30 tall.
        if (object.getProperties().containsKey("create-position")) {
            String name = (String) object.getProperties().get("create-position");
            if (!name.equals("")) {
                Position p = new Position(playScreen, levelCreator, new RectangleMapObject(x - 33 * Shiftboy.SQUARE_SIZE, y - 10 * Shiftboy.SQUARE_SIZE, Shiftboy.SQUARE_SIZE, Shiftboy.SQUARE_SIZE * 30), 0);
                p.object.setName(name);
            }
        }
    }

    public void onHit(Hero hero, boolean activateOnly) {
        // Damage path: (int)(hero.hp * dmg) treats dmg as a fraction of hp and truncates, so hp
        // 100 with dmg 0.25 hits for 25 and dmg 0.333 hits for 33. Clearing mortal makes later
        // calls skip the destroy branch unless something sets it again.
        if (!activateOnly && dmg > 0) {
            // The Action animation is not restarted while the hero is already marked damaged.
            if (ActionAnimation != null && !hero.isDamaged) {
                currentAction = _ActiveObject.Action.Action;
                nextAction = _ActiveObject.Action.Idle;
            }

            hero.hit((int) (hero.hp * dmg));
            mortal = false;
        } else if (mortal) {//dead
            // Clearing the category bits and turning every fixture into a sensor stops the body
            // from colliding physically.
            setCategoryFilter(Shiftboy.NO_COLLISION);
            for (Fixture f : body.getFixtureList()) {
                f.setSensor(true);
            }

            if (DeadAnimation != null) {
                currentAction = _ActiveObject.Action.Dead;
                if (AfterDeadAnimation != null) nextAction = _ActiveObject.Action.AfterDead;
            } else {
                // Without a death animation the bounds shrink to zero size, so nothing is drawn.
                setBounds(getX(), getY(), 0, 0);
            }

            if (additionalAction != null && additionalAction.equals("remove hidden")) {
                // Subtype 0 sets the first hidden-wall flag; any other value sets the second.
                if (additionalActionSubtype == 0) {
                    playScreen.hiddenWallHide1 = true;
                } else {
                    playScreen.hiddenWallHide2 = true;
                }
            }

            if (destroyAll) {
                if (additionBody1 != null) {
                    for (Fixture f : additionBody1.getFixtureList()) {
                        // Box2D applies filter changes only through setFilterData, so the copy is
                        // modified and written back.
                        Filter filter = f.getFilterData();
                        filter.categoryBits = Shiftboy.NO_COLLISION;
                        f.setFilterData(filter);
                    }
                }
                if (additionBody2 != null) {
                    for (Fixture f : additionBody2.getFixtureList()) {
                        Filter filter = f.getFilterData();
                        filter.categoryBits = Shiftboy.NO_COLLISION;
                        f.setFilterData(filter);
                    }
                }
            }

            if (heal > 0) {
                // heal is likewise a fraction of hp.
                hero.heal(heal * hero.hp);
            }
        }
    }

    public void update(float dt) {
        // Only a switch to active chooses an action. A pending forceActionOnChange wins and is
        // consumed; otherwise Show runs if an animation exists, else Action. Idle always follows.
        // Switching to inactive leaves the actions alone.
        if (setActive != active) {
            if (setActive) {
                if (forceActionOnChange == null) {
                    if (ShowAnimation != null) {
                        currentAction = _ActiveObject.Action.Show;
                    } else {
                        currentAction = _ActiveObject.Action.Action;
                    }
                } else {
                    currentAction = forceActionOnChange;
                    forceActionOnChange = null;
                }
                nextAction = _ActiveObject.Action.Idle;
            }
        }
        super.update(dt);
    }
}
