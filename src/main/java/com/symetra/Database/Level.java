/*
 * Describes one playable level: name, type, difficulty, file, soundtrack, objective, start fuel
 * and on/off flags such as slide_btn, dash_btn, fuel_leak and damage_level. Levels sort by id
 * through compareTo.
 */
package com.symetra.Database;

public class Level implements Comparable<Level>{
    public Integer id;
    public String name;
    public Integer type;
    public Integer difficulty;
    public boolean bonus;
    public Integer depend_id;
    public String file;
    public String soundtrack;
    public Integer objective;
    public String versionUpdates;
    public boolean relation;
    public boolean slide_btn;
    public boolean dash_btn;
    public boolean fuel_leak;
    public boolean damage_level;
    public Integer start_fuel;

    public Level(){}
    /**
     * Parameter order differs from field order: objective comes before file and soundtrack, and
     * versionUpdates is last, so positional callers must follow this signature and not the field
     * list.
     */
    public Level(Integer id, String name, Integer type, Integer difficulty, boolean bonus, Integer depend_id, Integer objective, String file, String soundtrack, boolean relation, boolean slide_btn, boolean dash_btn, boolean fuel_leak, boolean damage_level, Integer start_fuel, String versionUpdates) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.difficulty = difficulty;
        this.bonus = bonus;
        this.depend_id = depend_id;
        this.file = file;
        this.soundtrack = soundtrack;
        this.objective = objective;
        this.relation = relation;
        this.slide_btn = slide_btn;
        this.dash_btn = dash_btn;
        this.fuel_leak = fuel_leak;
        this.damage_level = damage_level;
        this.start_fuel = start_fuel;
        this.versionUpdates = versionUpdates;
    }

    /**
     * When either id is null the levels compare as equal (0), so sorting leaves them where they
     * are; otherwise they order by id, e.g. 12 against 5 gives a positive result.
     */
    public int compareTo(Level aLevel) {
        if(id != null && aLevel.id != null) return id.compareTo(aLevel.id);
        return 0;
    }


}
