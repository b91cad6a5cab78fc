/*
 * Maps each ParticleType to an effect file path and builds its ParticleEffectCreator lazily on
 * first request. It caches the creator, so each file is loaded once per ParticleEffects instance.
 * Creators share the play screen and level creator given here.
 */
package com.symetra.Tools;

import com.symetra.Screens.PlayScreen;

import java.util.HashMap;
import java.util.Map;

public class ParticleEffects {
    private PlayScreen playScreen;
    private LevelCreator levelCreator;
    public Map<ParticleType,String> particleEffectCreatorsResource;
    public Map<ParticleType,ParticleEffectCreator> particleEffectCreators;

    public enum ParticleType{
        pe_fire, pe_test, pe_test10
    }

    public ParticleEffects(PlayScreen playScreen, LevelCreator levelCreator) {
        this.playScreen = playScreen;
        this.levelCreator = levelCreator;
        particleEffectCreatorsResource = new HashMap<ParticleType, String>();
        particleEffectCreatorsResource.put(ParticleType.pe_fire,"particleeffects/walk.pe");
        particleEffectCreatorsResource.put(ParticleType.pe_test,"particleeffects/walk9.pe");
        particleEffectCreatorsResource.put(ParticleType.pe_test10,"particleeffects/walk10.pe");
        particleEffectCreators = new HashMap<ParticleType, ParticleEffectCreator>();
    }

    /**
     * The first request for a type builds the creator, which blocks while its file loads; later
     * requests reuse it. A type with no path entry passes a null resource.
     */
    public ParticleEffectCreator getParticleEffectCreator(ParticleType particleType){
        if (!particleEffectCreators.containsKey(particleType)){
            particleEffectCreators.put(particleType,new ParticleEffectCreator(playScreen,levelCreator,particleEffectCreatorsResource.get(particleType)));
        }
        return particleEffectCreators.get(particleType);
    }
}
