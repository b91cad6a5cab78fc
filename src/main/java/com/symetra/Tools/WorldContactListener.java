/*
 * Routes Box2D contact events between the hero and game objects by combining the two fixtures'
 * category bits into one key and switching on it. beginContact applies one-off effects such as
 * damage, pickups, triggers and breaking ground. preSolve runs for touching contacts before each
 * solve and decides whether the hero passes through an object or stands on it. endContact undoes
 * state set on entry, such as rail boost, toxic ground and platform links. Each handler first
 * finds which fixture is the hero's, then casts the other fixture's user data by type, and works
 * by setting flags on Hero and object instances.
 */
package com.symetra.Tools;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.symetra.Objects.AE_BossSmallLaser;
import com.symetra.Objects.AO_AirTunnels;
import com.symetra.Objects.AO_AutoHP;
import com.symetra.Objects.AO_AutoSecondJump;
import com.symetra.Objects.AO_Boss;
import com.symetra.Objects.AO_BossBigLaser;
import com.symetra.Objects.AO_BreakableGround;
import com.symetra.Objects.AO_Checkpoint;
import com.symetra.Objects.AO_FollowerStation;
import com.symetra.Objects.AO_Jumper;
import com.symetra.Objects.AO_Rail;
import com.symetra.Objects.AO_SecondJump;
import com.symetra.Objects.AO_Slider;
import com.symetra.Objects.AO_StompSecondJump;
import com.symetra.Objects.AO_Stop;
import com.symetra.Objects.AO_Teleports;
import com.symetra.Objects.AO_Trampoline;
import com.symetra.Objects.B_HeroBlast;
import com.symetra.Objects.Hero;
import com.symetra.Objects.IO_Ground;
import com.symetra.Objects.Position;
import com.symetra.Objects._ActiveObject;
import com.symetra.Objects._Body;
import com.symetra.Objects._InteractiveObject;
import com.symetra.Objects._Item;
import com.symetra.Shiftboy;

import java.util.ArrayList;
import java.util.List;

/**
 * Box2D calls these methods from inside World.step, while the world is locked against creating or
 * destroying bodies; breaking ground is signalled here by setting setToDestroy and calling onHit.
 */
public  class WorldContactListener implements ContactListener {
    /**
     * Scratch references that every callback overwrites; they carry no meaning between calls, and
     * each case re-reads both fixtures before using them.
     */
    private Hero hero;
    /**
     * OR of both fixtures' categoryBits; because OR is commutative the key is the same whichever
     * fixture Box2D reports as A.
     */
    private int cDef;
    private Object firstObject, secondObject;
    private Fixture fixtureA, fixtureB;
    private _Item item;
    private _InteractiveObject ground;
    private _Body damage_object;
    private AO_BreakableGround platform;
    private List<Integer> side = new ArrayList<>();
    /**
     * Fires once when two fixtures start touching. Disabling a contact here affects only the
     * current step, because Box2D re-enables every contact on each update, so rules that must hold
     * over many steps are repeated in preSolve.
     */
    @Override
    public void beginContact(Contact contact) {
        fixtureA = contact.getFixtureA();
        fixtureB = contact.getFixtureB();
        // combined category bits of both fixtures
        cDef = fixtureA.getFilterData().categoryBits | fixtureB.getFilterData().categoryBits;
        // Each case value is the OR of two category bits and so matches one unordered pair of
        // categories; any other pair falls through and does nothing.
        switch (cDef) {
            case 4098: // hero and damaging object
                // The hero's fixture is recognised by its category; the other fixture's user data
                // is the object it touched.
                if (fixtureA.getFilterData().categoryBits == Shiftboy.HERO_BIT) {
                    hero = (Hero) fixtureA.getUserData();
                    damage_object = (_Body) fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureB.getUserData();
                    damage_object = (_Body) fixtureA.getUserData();
                }
                // A disguised hero ignores damaging objects: DO_Hit is skipped.
                if(hero.isDisguise)
                    break;
                hero.DO_Hit(damage_object);
                break;
            case 2050: // hero and event object
                if(fixtureA.getFilterData().categoryBits == Shiftboy.HERO_BIT) {
                    hero = (Hero) fixtureA.getUserData();
                    secondObject = fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureB.getUserData();
                    secondObject = fixtureA.getUserData();
                }
                 // The first matching type wins, so a new type must be tested before any of its
                 // supertypes in this chain.
                 if(secondObject instanceof Position)
                    ((Position) secondObject).onHeroHit(hero);
                else if (secondObject instanceof AO_SecondJump)
                    ((AO_SecondJump) secondObject).onHeroHit(hero);
                else if (secondObject instanceof AO_Jumper)
                    ((AO_Jumper) secondObject).onHeroHit(hero);
                else if (secondObject instanceof AO_AirTunnels)
                    ((AO_AirTunnels) secondObject).onHeroHit(hero);
                else if (secondObject instanceof AO_BreakableGround) {
                    // Toxic ground (subType 10) is always recorded as curToxicGround so endContact
                    // can clear it, but a dashing hero skips onHit; other subTypes always get
                    // onHit.
                    AO_BreakableGround go=(AO_BreakableGround) secondObject;
                    // toxic ground (subType 10) does not hurt a dashing hero
                    if(go.subType!=10 || hero.heroIsDashing==false)
                        ((AO_BreakableGround) secondObject).onHit(hero,false);
                    if(go.subType==10)
                        hero.curToxicGround=(AO_BreakableGround)secondObject;
                }
                else if (secondObject instanceof AO_FollowerStation)
                    ((AO_FollowerStation) secondObject).onHeroHit(hero);
                else if (secondObject instanceof AO_Teleports)
                    ((AO_Teleports) secondObject).onHeroHit(hero);
                else if (secondObject instanceof AO_Checkpoint)
                    ((AO_Checkpoint) secondObject).onHeroHit(hero);
                else if (secondObject instanceof AE_BossSmallLaser) {
                    ((AE_BossSmallLaser) secondObject).onHeroHit(hero);
                }
                break;
            // The two second-jump types get their hook; for every other object of this category
            // the contact is disabled for this step.
            case 520:
                if(fixtureA.getFilterData().categoryBits == Shiftboy.HERO_FEET_BIT) {
                    hero = (Hero) fixtureA.getUserData();
                    secondObject = fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureB.getUserData();
                    secondObject = fixtureA.getUserData();
                }
                if(secondObject instanceof AO_AutoSecondJump)
                    ((AO_AutoSecondJump) secondObject).onHeroHit(hero);
                else if(secondObject instanceof AO_StompSecondJump)
                    ((AO_StompSecondJump) secondObject).onHeroHit(hero);
                else
                    contact.setEnabled(false);
                break;
            // The isEnabled check skips contacts already disabled earlier in this step.
            case 513:
                if(contact.isEnabled()) {
                    if (fixtureA.getFilterData().categoryBits == Shiftboy.HERO_FEET_BIT) {
                        hero = (Hero) fixtureA.getUserData();
                        secondObject = fixtureB.getUserData();
                    } else {
                        hero = (Hero) fixtureB.getUserData();
                        secondObject = fixtureA.getUserData();
                    }
                    // Riding a rail starts its action and boosts the hero; endContact sets it to
                    // Idle and unboosts.
                    if (secondObject instanceof AO_Rail) {
                        ((AO_Rail) secondObject).currentAction = _ActiveObject.Action.Action;
                        hero.boost(1);
                    } else if (secondObject instanceof AO_Slider)
                        ((AO_Slider) secondObject).onHeroHit(hero);
                    else if (secondObject instanceof AO_BreakableGround && (hero.heroIsAttack || ((AO_BreakableGround) secondObject).setToDestroy))
                        contact.setEnabled(false);
                    else {
                        // remember the last ground the hero touched
                        if (secondObject instanceof IO_Ground && hero.lastGround != secondObject) {
                            hero.lastGround = (IO_Ground) secondObject;
                            break;
                        }
                        if (secondObject instanceof AO_BreakableGround && hero.lastBGround != secondObject)
                            hero.lastBGround = (AO_BreakableGround) secondObject;
                    }
                }
                break;
            // The damage fixture is either a hero blast or the hero itself.
            case 16385:
                if(contact.isEnabled()) {
                    if (fixtureA.getFilterData().categoryBits == Shiftboy.HERO_DAMAGE_BIT) {
                        firstObject = fixtureA.getUserData();
                        secondObject = fixtureB.getUserData();
                    } else {
                        firstObject = fixtureB.getUserData();
                        secondObject = fixtureA.getUserData();
                    }
                    // A blast hitting a linked active object (relatedTobjId above 0) switches it
                    // off and its relatedWith object on; otherwise a big laser takes damage or a
                    // boss shows its shield effect. The blast is handed to preDestroy in all these
                    // branches.
                    if (firstObject instanceof B_HeroBlast) {
                        if(secondObject instanceof  _ActiveObject && ((_ActiveObject) secondObject).relatedTobjId>0)
                        {
                            ((_ActiveObject) secondObject).setActive=false;
                            ((_ActiveObject) secondObject).relatedWith.setActive=true;
                        }
                        else if (secondObject instanceof _ActiveObject) {
                            if (secondObject instanceof AO_BossBigLaser)
                                ((AO_BossBigLaser) secondObject).damaged();
                            else if (secondObject instanceof AO_Boss)
                                ((AO_Boss) secondObject).shield.showAnimatedEffect();
                        }
                        ((B_HeroBlast) firstObject).preDestroy(secondObject);
                    } else if (secondObject instanceof AO_BreakableGround && !(hero = (Hero) firstObject).isDead()) {
                        AO_BreakableGround go=(AO_BreakableGround) secondObject;
                        // Unmarked ground breaks when a dashing hero hits subType 0, or when
                        // heroCanAttack is false and the ground is not the subType 0 one last
                        // stomped. Example: subType 0 equal to lastStompBGround, heroCanAttack
                        // false and no dash leaves it intact. Setting setToDestroy before onHit
                        // sends later contacts with it to the disabled branch.
                        if(go.setToDestroy==false) {
                            if (hero.heroIsDashing && go.subType == 0) {
                                contact.setEnabled(false);
                                go.setToDestroy = true;
                                go.onHit(hero, true);
                            } else if (hero.heroCanAttack == false && (go.subType != 0 || hero.lastStompBGround != go)) {
                                contact.setEnabled(false);
                                go.setToDestroy = true;
                                go.onHit(hero, true);
                            }
                        }
                        else {
                            contact.setEnabled(false);
                        }
                    }
                }
                break;
            case 18432:
                if (fixtureA.getFilterData().categoryBits == Shiftboy.HERO_DAMAGE_BIT) {
                    firstObject = fixtureA.getUserData();
                    secondObject = fixtureB.getUserData();
                } else {
                    firstObject = fixtureB.getUserData();
                    secondObject = fixtureA.getUserData();
                }
                 if(firstObject instanceof B_HeroBlast) {
                    // Only active objects of subType 90 or 100 consume the blast; against other
                    // objects of this category it is left alone.
                    if (secondObject instanceof _ActiveObject && (((_ActiveObject) secondObject).subType== 90 || ((_ActiveObject) secondObject).subType==100)) {
                        if(((_ActiveObject) secondObject).relatedTobjId>0)
                        {
                            ((_ActiveObject) secondObject).setActive=false;
                            ((_ActiveObject) secondObject).relatedWith.setActive=true;
                        }
                        ((B_HeroBlast) firstObject).preDestroy(secondObject);
                    }
                } else if(firstObject instanceof Hero) {
                    hero=((Hero)firstObject);
                    if (secondObject instanceof AO_BreakableGround) {
                        AO_BreakableGround go=(AO_BreakableGround) secondObject;
                        // A big laser is broken by the hero's damage fixture every time, even if
                        // already marked, and its step set to Defeated.
                        if (secondObject instanceof AO_BossBigLaser) {
                            contact.setEnabled(false);
                            go.setToDestroy=true;
                            go.onHit(hero,true);
                            ((AO_BossBigLaser) secondObject).step= AO_BossBigLaser.Step.Defeated;
                        }
                        else if(go.setToDestroy==false) {
                            // A dash breaks subTypes 90 and 0. Without heroCanAttack, subTypes 10
                            // and 20 never break here, and subType 0 is spared when it is
                            // lastStompBGround.
                            if (hero.heroIsDashing && (go.subType == 90 || go.subType == 0)) {
                                contact.setEnabled(false);
                                go.setToDestroy = true;
                                go.onHit(hero, true);
                            } else if (hero.heroCanAttack == false && go.subType != 10 && go.subType != 20 && (go.subType != 0 || hero.lastStompBGround != go)) {
                                contact.setEnabled(false);
                                go.setToDestroy = true;
                                go.onHit(hero, true);
                            }
                        }
                        else {
                            contact.setEnabled(false);
                        }
                    }
                }
                break;
            case 20480:
                if (fixtureA.getFilterData().categoryBits == Shiftboy.HERO_DAMAGE_BIT) {
                    firstObject = fixtureA.getUserData();
                    secondObject = fixtureB.getUserData();
                } else {
                    firstObject = fixtureB.getUserData();
                    secondObject = fixtureA.getUserData();
                }
                // Every blast against this category calls preDestroy, after switching a linked
                // object over.
                if(firstObject instanceof B_HeroBlast) {
                    if(secondObject instanceof _ActiveObject && ((_ActiveObject) secondObject).relatedTobjId>0)
                    {
                        ((_ActiveObject) secondObject).setActive=false;
                        ((_ActiveObject) secondObject).relatedWith.setActive=true;
                    }
                    ((B_HeroBlast) firstObject).preDestroy(secondObject);
                }
                break;
            case 3: // hero and ground
                if(contact.isEnabled()) {
                    if (fixtureA.getFilterData().categoryBits == Shiftboy.HERO_BIT) {
                        hero = (Hero) fixtureA.getUserData();
                        firstObject = fixtureB.getUserData();
                    } else {
                        hero = (Hero) fixtureB.getUserData();
                        firstObject = fixtureA.getUserData();
                    }
                    // Touching ground with the hero's body kills the hero, except for breakable
                    // ground being attacked or already marked, and the ground last stomped, which
                    // are passed through.
                    if (firstObject instanceof AO_BreakableGround && (hero.heroIsAttack || ((AO_BreakableGround) firstObject).setToDestroy)) {
                        contact.setEnabled(false);
                    } else if (firstObject instanceof IO_Ground && hero.lastStompGround == firstObject) {
                       contact.setEnabled(false);
                    } else {
                        hero.dead();
                    }
                }
                break;
            case 16640: // item pickup
                if (fixtureA.getFilterData().categoryBits == Shiftboy.ITEM_BIT) {
                    item = (_Item) fixtureA.getUserData();
                    hero = (Hero) fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureA.getUserData();
                    item = (_Item) fixtureB.getUserData();
                }
                // The contact is disabled so the item never pushes the hero, whether or not
                // canUseItem allows the pickup.
                contact.setEnabled(false);
                if (item.canUseItem(hero))
                    item.useItem(hero);
                break;
        }
    }

    /**
     * Fires once when two fixtures stop touching and reverses state set by beginContact and
     * preSolve.
     */
    @Override
    public void endContact(Contact contact) {
        fixtureA = contact.getFixtureA();
        fixtureB = contact.getFixtureB();
        cDef =  fixtureA.getFilterData().categoryBits | fixtureB.getFilterData().categoryBits;
        switch (cDef) {
            case 513:
                if(contact.isEnabled()) {
                    if(fixtureA.getFilterData().categoryBits == Shiftboy.HERO_FEET_BIT) {
                        hero = (Hero) fixtureA.getUserData();
                        secondObject = fixtureB.getUserData();
                    } else {
                        hero = (Hero) fixtureB.getUserData();
                        secondObject = fixtureA.getUserData();
                    }
                    // Ground marked for destruction, or subType 1 while heroCanAttack is false,
                    // has the ending contact disabled.
                    if(secondObject instanceof AO_BreakableGround) {
                        if (((AO_BreakableGround) secondObject).setToDestroy || (hero.heroCanAttack == false && ((AO_BreakableGround) secondObject).subType == 1) || ((AO_BreakableGround) secondObject).setToDestroy==true)
                            contact.setEnabled(false);
                    }
                    else if(secondObject instanceof AO_Rail) {
                        ((AO_Rail) secondObject).nextAction= _ActiveObject.Action.Idle;
                        // Pairs with boost(1) in beginContact.
                        hero.setToUnboost();
                    }
                    else if(secondObject instanceof AO_Slider)
                        ((AO_Slider) secondObject).onHeroHit(hero);
                }
                break;
            case 2050:
                if(fixtureA.getFilterData().categoryBits == Shiftboy.HERO_BIT) {
                    hero = (Hero) fixtureA.getUserData();
                    secondObject = fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureB.getUserData();
                    secondObject = fixtureA.getUserData();
                }
                if(secondObject instanceof AO_Jumper)
                    ((AO_Jumper) secondObject).onHeroLeave(hero);
                else if(secondObject instanceof Position)
                    ((Position) secondObject).onHeroLeave(hero);
                else if (secondObject instanceof AO_SecondJump)
                    ((AO_SecondJump) secondObject).onHeroLeave(hero);
                else if (secondObject instanceof AO_AirTunnels)
                    ((AO_AirTunnels) secondObject).onHeroLeave(hero);
                else if (secondObject instanceof AO_BreakableGround) {
                    AO_BreakableGround go=(AO_BreakableGround) secondObject;
                    // Leaving toxic ground calls onHit again unless dashing. curToxicGround is
                    // cleared only if it still points at this ground, so entering toxic ground B
                    // before leaving A keeps B.
                    if(go.subType==10) {
                        if(hero.heroIsDashing==false)
                        ((AO_BreakableGround) secondObject).onHit(hero,false);
                        if (hero.curToxicGround == secondObject)
                            hero.curToxicGround = null;
                    }
                }
                break;
            case 544:
                if(fixtureA.getFilterData().categoryBits == Shiftboy.HERO_FEET_BIT) {
                    hero = (Hero) fixtureA.getUserData();
                    secondObject = fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureB.getUserData();
                    secondObject = fixtureA.getUserData();
                }
                // Unlinks the platform when it is the hero's current platform, or when the feet
                // are above the platform body's centre y.
                if(secondObject instanceof AO_BreakableGround && ((AO_BreakableGround) secondObject).platform) {
                    platform = ((AO_BreakableGround) secondObject);
                    if (platform == hero.platform || (hero.feetPositionY() > platform.body.getPosition().y))
                        hero.platform =null;
                }
                break;
            case 8704:
                if(fixtureA.getFilterData().categoryBits == Shiftboy.HERO_FEET_BIT) {
                    hero = (Hero) fixtureA.getUserData();
                    secondObject = fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureB.getUserData();
                    secondObject = fixtureA.getUserData();
                }
                // fallingFromPlatform stays true, and preSolve keeps disabling, until the feet
                // reach the bottom edge. Example: y 3, bodyHeight 40 gives 3 - 40 / 2 / 100 = 2.8,
                // so feet at 2.8 or below clear the flag.
                if(secondObject instanceof AO_BreakableGround && ((AO_BreakableGround) secondObject).platform) {
                    platform = ((AO_BreakableGround) secondObject);
                    // hero's feet are below the platform's bottom edge
                    if (hero.feetPositionY() <= platform.body.getPosition().y - platform.bodyHeight / 2.0f / 100.0f)
                        hero.fallingFromPlatform = false;
                }
                break;
        }
    }
    /**
     * Runs before each solve while fixtures touch and can disable a contact for that step only, so
     * pass-through rules that must last across steps live here.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        fixtureA = contact.getFixtureA();
        fixtureB = contact.getFixtureB();
        cDef = fixtureA.getFilterData().categoryBits | fixtureB.getFilterData().categoryBits;
        switch (cDef) {
            case 3:
                if(contact.isEnabled()) {
                    if (fixtureA.getFilterData().categoryBits == Shiftboy.HERO_BIT) {
                        hero = (Hero) fixtureA.getUserData();
                        firstObject = fixtureB.getUserData();
                    } else {
                        hero = (Hero) fixtureB.getUserData();
                        firstObject = fixtureA.getUserData();
                    }
                    // Repeats beginContact's breakable-ground exemption each step, since a
                    // disabled contact is re-enabled on the next update.
                    if (firstObject instanceof AO_BreakableGround && (hero.heroIsAttack || ((AO_BreakableGround) firstObject).setToDestroy))
                        contact.setEnabled(false);
                }
                break;
            case 513:
                if(contact.isEnabled()) {
                    if (fixtureA.getFilterData().categoryBits == Shiftboy.HERO_FEET_BIT) {
                        hero = (Hero) fixtureA.getUserData();
                        firstObject = fixtureB.getUserData();
                    } else {
                        hero = (Hero) fixtureB.getUserData();
                        firstObject = fixtureA.getUserData();
                    }
                    // With the hero's body y at or above maxTopY, unmarked ground is marked and
                    // broken once through onHit(hero, true), and marked ground lets the hero
                    // through. Below maxTopY this branch leaves the contact as it is.
                    if (firstObject instanceof AO_BreakableGround && (hero.heroIsAttack || ((AO_BreakableGround) firstObject).setToDestroy)) {
                        // only when the hero is above the ground's top
                        if (((AO_BreakableGround) firstObject).maxTopY <= hero.body.getPosition().y)
                            if(((AO_BreakableGround) firstObject).setToDestroy==false) {
                                contact.setEnabled(false);
                                ((AO_BreakableGround) firstObject).setToDestroy = true;
                                ((AO_BreakableGround) firstObject).onHit(hero, true);
                            } else
                                contact.setEnabled(false);
                    }
                }
                break;
            case 2050:
                if (fixtureA.getFilterData().categoryBits == Shiftboy.HERO_BIT) {
                    hero = (Hero) fixtureA.getUserData();
                    secondObject = fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureB.getUserData();
                    secondObject = fixtureA.getUserData();
                }
                // These objects never act as solid, and because preSolve repeats while they touch,
                // their onHeroHit can run on several steps of one touch.
                if(secondObject instanceof AO_Trampoline) {
                    ((AO_Trampoline) secondObject).onHeroHit(hero);
                    contact.setEnabled(false);
                }
                else  if(secondObject instanceof AO_AutoHP) {
                    ((AO_AutoHP) secondObject).onHeroHit(hero);
                    contact.setEnabled(false);
                } else if(secondObject instanceof AO_Stop) {
                    ((AO_Stop) secondObject).onHeroHit(hero);
                    contact.setEnabled(false);
                }
                break;
            case 544:
                if(fixtureA.getFilterData().categoryBits == Shiftboy.HERO_FEET_BIT) {
                    hero = (Hero) fixtureA.getUserData();
                    secondObject = fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureB.getUserData();
                    secondObject = fixtureA.getUserData();
                }
                if(secondObject instanceof AO_BreakableGround && ((AO_BreakableGround) secondObject).platform){
                    if(hero.platform != secondObject)
                        hero.platform =(AO_BreakableGround) secondObject;
                }
                // Feet never collide with this category; the case only records hero.platform for
                // platform-flagged breakable ground.
                contact.setEnabled(false);
                break;
            // Example with platform y 3 and bodyHeight 40: the top edge is 3 + 40 / 2 / 100 = 3.2,
            // so feet at 3.25 land and set hero.platform, while feet at 3.1, a hero with
            // fallingFromPlatform or a JUMPING hero pass through.
            case 8704:
                if (fixtureA.getFilterData().categoryBits == Shiftboy.PLATFORM_BIT) {
                    platform = (AO_BreakableGround) fixtureA.getUserData();
                    hero = (Hero) fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureA.getUserData();
                    platform = (AO_BreakableGround) fixtureB.getUserData();
                }
                // stand on the platform only when landing on it from above
                if(hero.fallingFromPlatform || (hero.feetPositionY() <= platform.body.getPosition().y + platform.bodyHeight / 2.0f / 100.0f) || hero.currentAction==Hero.Action.JUMPING)
                    contact.setEnabled(false);
                else
                    hero.platform = platform;
                break;
            // Same pickup rule as beginContact's item case, checked again for this category pair
            // on every solve.
            case 258:
                if (fixtureA.getFilterData().categoryBits == Shiftboy.ITEM_BIT) {
                    item = (_Item) fixtureA.getUserData();
                    hero = (Hero) fixtureB.getUserData();
                } else {
                    hero = (Hero) fixtureA.getUserData();
                    item = (_Item) fixtureB.getUserData();
                }
                contact.setEnabled(false);
                if (item.canUseItem(hero))
                    item.useItem(hero);
                break;
            default:
                break;
        }
    }
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    /**
     * Classifies where p1 lies relative to p2 using extents _h and _h2 added to and subtracted
     * from each centre y. Code 1: p1's upper edge at or below p2's lower edge; 2: p1's lower edge
     * at or above p2's upper edge; 3 or 4: the vertical ranges overlap and p1 is left or right of
     * p2 by x. Overlapping bodies with equal x give an empty list.
     */
    public List intersectSide(Body p1,Body p2,float _h,float _h2){
        List<Integer> side=new ArrayList<>();
        // Shrinking by 10 percent lets slightly overlapping bodies count as below or above.
        // Example: p1 y 0, p2 y 1.9, both extents 1: unshrunk 1 <= 0.9 fails, shrunk 0.9 <= 1.0
        // holds, giving [1].
        _h=_h*0.9f;
        _h2=_h2*0.9f;
        if(p1.getPosition().y + _h <= p2.getPosition().y - _h2)
            side.add(1);
        if(p1.getPosition().y - _h >= p2.getPosition().y + _h2)
            side.add(2);
        if(p1.getPosition().x < p2.getPosition().x&& p1.getPosition().y+_h>p2.getPosition().y-_h2&& p1.getPosition().y-_h<p2.getPosition().y+_h2)
            side.add(3);
        if(p1.getPosition().x > p2.getPosition().x&& p1.getPosition().y+_h>p2.getPosition().y-_h2&& p1.getPosition().y-_h<p2.getPosition().y+_h2)
            side.add(4);
        return side;
    }
}
