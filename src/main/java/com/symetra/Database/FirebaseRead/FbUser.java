/*
 * Plain data holder for one user's record, in which every field, including counts, flags and
 * timestamps, is a public String. The no-argument constructor leaves all fields null. The full
 * constructor copies nineteen arguments into the fields of the same names, in declaration order.
 */
package com.symetra.Database.FirebaseRead;

public class FbUser {
    /**
     * Numeric and on/off values are kept as text, so any arithmetic needs parsing first, and a
     * null or non-numeric string fails at that point.
     */
    public String createdAt;
    public String cupCount;
    public String currentLevel;
    public String progressUpdatedAt;
    public String sound;
    public String soundeffects;
    public String soundtrack;
    public String closedAds;
    public String errorAds;
    public String noConnectionAds;
    public String premium;
    public String spendLvlTokens;
    public String spendObjTokens;
    public String successfulAds;
    public String tokenCount;
    public String tokenFromAds;
    public String tokenFromLvl;
    public String tokenFromMapAds;
    public String tokenFromPurchase;

    /**
     * Leaves every field null, so counters stay unset rather than defaulting to zero; callers must
     * handle null before parsing.
     */
    public FbUser() {
    }

    /**
     * The argument order must match the field order exactly; since all nineteen are Strings, the
     * compiler cannot catch two swapped arguments such as tokenFromAds and tokenFromLvl.
     */
    public FbUser(String createdAt,
                  String cupCount,
                  String currentLevel,
                  String progressUpdatedAt,
                  String sound,
                  String soundeffects,
                  String soundtrack,
                  String closedAds,
                  String errorAds,
                  String noConnectionAds,
                  String premium,
                  String spendLvlTokens,
                  String spendObjTokens,
                  String successfulAds,
                  String tokenCount,
                  String tokenFromAds,
                  String tokenFromLvl,
                  String tokenFromMapAds,
                  String tokenFromPurchase) {
        this.createdAt = createdAt;
        this.cupCount = cupCount;
        this.currentLevel = currentLevel;
        this.progressUpdatedAt = progressUpdatedAt;
        this.sound = sound;
        this.soundeffects = soundeffects;
        this.soundtrack = soundtrack;
        this.closedAds = closedAds;
        this.errorAds = errorAds;
        this.noConnectionAds = noConnectionAds;
        this.premium = premium;
        this.spendLvlTokens = spendLvlTokens;
        this.spendObjTokens = spendObjTokens;
        this.successfulAds = successfulAds;
        this.tokenCount = tokenCount;
        this.tokenFromAds = tokenFromAds;
        this.tokenFromLvl = tokenFromLvl;
        this.tokenFromMapAds = tokenFromMapAds;
        this.tokenFromPurchase = tokenFromPurchase;
     }
}
