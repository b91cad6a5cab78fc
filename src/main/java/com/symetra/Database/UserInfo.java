/*
 * Keeps a user's profile in one object: level progress, version, audio options, controls, token
 * counts by source and spend, ad outcome counters, popup and review state, and an oldToken string.
 * loadUserInfo fills all fields in one call; fBupdate then writes the whole object to the user's
 * node in the Firebase database. fBremoveProgress clears the separate level progress tree that
 * UserLevel writes to. Both writes run only when db.game.uid is set.
 */
package com.symetra.Database;

import com.symetra.Tools.DatabaseManager;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;

public class UserInfo {

    // CURRENT LEVEL
    public long currentLevel;
    public long selectedLevel;
    public long progressUpdatedAt;

    public long createdAt;
    public String marketingId;
    public long cupCount;
    public String gameVersion;
    public long gameVersionNumber;


    // OPTION
    public float sound;
    public float soundeffects;
    public float soundtrack;

    public int controls;


    // TOKEN
    public long tokenCount;

    public long tokenFromAds;
    public long tokenFromMapAds;
    public long tokenFromLvl;
    public long tokenFromPurchase;

    public int premium;
    public long spendLvlTokens;
    public long spendObjTokens;

    public long successfulAds;
    public long closedAds;
    public long noConnectionAds;
    public long errorAds;

    public int infoPopup;
    public int trophyInfoPopup;

    public int goToReview;
    public long showReviewPopupTime;

    // TOKEN MIGRATION
    public String oldToken;

    /**
     * Leaves numeric fields at zero and strings null until loadUserInfo assigns them.
     */
    public UserInfo(){}

    /**
     * Takes all 29 fields in declaration order and assigns each one, so adding a field means
     * extending this signature and every caller.
     */
    public void loadUserInfo(long currentLevel, long selectedLevel, long progressUpdatedAt, long createdAt, String marketingId, long cupCount, String gameVersion, long gameVersionNumber, float sound, float soundeffects, float soundtrack, int controls, long tokenCount, long tokenFromAds, long tokenFromMapAds, long tokenFromLvl, long tokenFromPurchase, int premium, long spendLvlTokens, long spendObjTokens, long successfulAds, long closedAds, long noConnectionAds, long errorAds, int infoPopup, int trophyInfoPopup, int goToReview, long showReviewPopupTime, String oldToken) {
        this.currentLevel = currentLevel;
        this.selectedLevel = selectedLevel;
        this.progressUpdatedAt = progressUpdatedAt;
        this.createdAt = createdAt;
        this.marketingId = marketingId;
        this.cupCount = cupCount;
        this.gameVersion = gameVersion;
        this.gameVersionNumber = gameVersionNumber;
        this.sound = sound;
        this.soundeffects = soundeffects;
        this.soundtrack = soundtrack;
        this.controls = controls;
        this.tokenCount = tokenCount;
        this.tokenFromAds = tokenFromAds;
        this.tokenFromMapAds = tokenFromMapAds;
        this.tokenFromLvl = tokenFromLvl;
        this.tokenFromPurchase = tokenFromPurchase;
        this.premium = premium;
        this.spendLvlTokens = spendLvlTokens;
        this.spendObjTokens = spendObjTokens;
        this.successfulAds = successfulAds;
        this.closedAds = closedAds;
        this.noConnectionAds = noConnectionAds;
        this.errorAds = errorAds;
        this.infoPopup = infoPopup;
        this.trophyInfoPopup = trophyInfoPopup;
        this.goToReview = goToReview;
        this.showReviewPopupTime = showReviewPopupTime;
        this.oldToken = oldToken;
    }

    public void fBupdate(DatabaseManager db){
        if(db.game.uid != null) {
            // setValue replaces the whole user node, so any field left at zero or null here
            // overwrites what was stored.
            GdxFIRDatabase.inst().inReference("user/" + db.game.uid).setValue(this);
        }

    }

    public void fBremoveProgress(DatabaseManager db){
        if(db.game.uid != null) {
            // Writing null removes the entire lvls subtree for this user, deleting every UserLevel
            // record stored beneath it.
            GdxFIRDatabase.inst().inReference("lvls/" + db.game.uid).setValue(null);
        }

    }

}
