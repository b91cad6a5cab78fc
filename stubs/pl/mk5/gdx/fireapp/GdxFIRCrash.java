package pl.mk5.gdx.fireapp;

/**
 * Stand-in for gdx-fireapp's GdxFIRCrash (crash reporting): nothing is reported or kept.
 */
public class GdxFIRCrash {
    private static final GdxFIRCrash instance = new GdxFIRCrash();

    public static GdxFIRCrash inst() {
        return instance;
    }

    public void initialize() {
    }

    public void setCustomKey(String key, String value) {
    }

    public void setUserId(String userId) {
    }
}
