/*
 * Per-level progress record with every value held as a String. The counters and completedAt start
 * as "0", and the id constructor also stamps createdAt and updatedAt with the current time.
 */
package com.symetra.Database.FirebaseRead;

public class _FbUserLevel {
    public String id;
    public String objective = "0";
    public String totalAttempts = "0";
    public String successfulAttempts = "0";
    public String successfulTry = "0";
    public String createdAt;
    public String updatedAt;
    public String completedAt = "0";

    /**
     * Leaves id, createdAt and updatedAt null; only the fields with "0" defaults have a value.
     */
    public _FbUserLevel() {
    }

    public _FbUserLevel(String id){
        this.id = id;
        // Times are epoch milliseconds as decimal text; the two separate clock reads may differ by
        // a millisecond.
        this.createdAt = Long.toString(System.currentTimeMillis());
        this.updatedAt = Long.toString(System.currentTimeMillis());
    }

    /**
     * Overwrites every field, defaults included, so null arguments replace the "0" values.
     */
    public void loadUserLevel(String id, String objective, String totalAttempts, String successfulAttempts, String successfulTry, String createdAt, String updatedAt, String completedAt) {
        this.id = id;
        this.objective = objective;
        this.totalAttempts = totalAttempts;
        this.successfulAttempts = successfulAttempts;
        this.successfulTry = successfulTry;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.completedAt = completedAt;
    }
}
