/*
 * Holds a weapon's attack timing, repeat, damage, damage type and knockback settings behind
 * getters. Subclasses fill these in createWeapon and supply attack start, repeat, bullet
 * interception and teardown, while update does nothing and attackEnd reports true unless
 * overridden.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.symetra.Screens.PlayScreen;

/**
 * Template for Weapons
 */

public abstract class _Weapon  {

    public  enum weaponTypes {
        SOLID,
        GUN,
    }
     public String name;
     protected Animation attackAnimation;
     protected float attackDuration;
     protected int damage = 1;
     protected float attackCooldown = 0;
     protected float attackRecovery = 0;
    protected float attackRepeatDuration = 0;
    protected int attackRepeatCount = 0;
     protected weaponTypes weaponType;
     protected int damageType = 1;
     protected int attackType = 0;
     protected float knockbackImpulseX = 0;
     protected float knockbackImpulseY = 0;
     protected float knockbackDuration = 0;
     public short weaponId = 0;

     protected Hero hero ;
     protected PlayScreen playScreen;


     public _Weapon(PlayScreen playScreen,Hero hero){
         this.hero = hero;
         this.playScreen = playScreen;
         // createWeapon runs inside this constructor, after hero and playScreen are set but before
         // any subclass field initializers run. Values it writes to subclass fields that have
         // initializers are overwritten afterwards; the base fields declared here are already
         // initialized.
         createWeapon();
     }

     public Animation getAttackAnimation(){
         return attackAnimation;
     }
     public float getAttackDuration() {
         return attackDuration;
     }
     public float getAttackCooldown() {
         return attackCooldown;
     }
     public float getAttackRecovery() {
         return attackRecovery;
     }

     public float getAttackRepeatDuration() {
         return attackRepeatDuration;
     }

     public int getAttackRepeatCount () {
         return attackRepeatCount;
     }
     public int getDamage(){
         return  damage;
     }
     public int getDamageType(){
         return  damageType;
     }
     public weaponTypes getWeaponType(){
         return  weaponType;
     }
     public int getAttackType() {
         return attackType;
     }
     /**
      * Assigns the new attack type and returns it in one step.
      */
     public  int setAttackType(int i){
         return attackType = i;
     }
     public void update(float dt){

     }

     public abstract  boolean attackStart(int i);
     public abstract void attackRepeat();
     public boolean attackEnd(float dt) {
         return true;
     }

     public abstract void bulletInterception(_Bullet _bullet);
     public abstract void destroy();
     protected abstract void createWeapon();

}
