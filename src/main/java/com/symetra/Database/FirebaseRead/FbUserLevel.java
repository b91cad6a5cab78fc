/*
 * Holds the statistics of one user on one level as public String fields, all null until the
 * assigning method below fills them.
 */
package com.symetra.Database.FirebaseRead;

public class FbUserLevel {
    public String id;
    public String createdAt;
    public String gameVersion;
    public String playTime;
    public String successfulObjectiveTry;
    public String successfulTry;
    public String totalAttempts;
    public String spendCheckpointTokens;
    public String spendObjectiveTokens;

    /**
     * Assigns each of its nine arguments to the field of the same name. All are Strings, so
     * arguments in the wrong order are not caught by the compiler; it returns nothing and fills an
     * instance that already exists.
     */
    public void FbUserLevel(String id,
                         String createdAt,
                         String gameVersion,
                         String playTime,
                         String successfulObjectiveTry,
                         String successfulTry,
                         String totalAttempts,
                         String spendCheckpointTokens,
                         String spendObjectiveTokens) {
        this.id = id;
        this.createdAt = createdAt;
        this.gameVersion = gameVersion;
        this.playTime = playTime;
        this.successfulObjectiveTry = successfulObjectiveTry;
        this.successfulTry = successfulTry;
        this.totalAttempts = totalAttempts;
        this.spendCheckpointTokens = spendCheckpointTokens;
        this.spendObjectiveTokens = spendObjectiveTokens;

    }
}
