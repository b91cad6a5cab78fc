package pl.mk5.gdx.fireapp;

import java.util.Map;

/**
 * Stand-in for gdx-fireapp's GdxFIRAnalytics: events are not sent or kept.
 */
public class GdxFIRAnalytics {
    private static final GdxFIRAnalytics instance = new GdxFIRAnalytics();

    public static GdxFIRAnalytics inst() {
        return instance;
    }

    public void logEvent(String name, Map<String, String> params) {
    }
}
