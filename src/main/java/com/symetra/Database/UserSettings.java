/*
 * Carries a single sound setting that starts as true.
 */
package com.symetra.Database;

public class UserSettings {
    public boolean sound = true;
    public UserSettings(){}
}
