/*
 * Keeps the game's data in memory and in JSON files: bundled level and gallery tables are read
 * from internal files, while the player's info, unlocked levels, gallery images and reward tokens
 * live in writable local files that are created empty when missing. Methods that change data
 * update the in-memory objects, hand them to their fBupdate methods, and rewrite the matching
 * file. When game.uid is set, a one-time check compares progress timestamps with the Firebase
 * database and either pulls remote data or pushes local data. It reports back through public
 * progress counters and flags.
 */
package com.symetra.Tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.symetra.Database.FirebaseRead.FbUser;
import com.symetra.Database.FirebaseRead.FbUserLevel;
import com.symetra.Database.GalleryImage;
import com.symetra.Database.GalleryImages;
import com.symetra.Database.Level;
import com.symetra.Database.Levels;
import com.symetra.Database.UserGalleryImage;
import com.symetra.Database.UserGalleryImages;
import com.symetra.Database.UserInfo;
import com.symetra.Database.UserLevel;
import com.symetra.Database.UserLevels;
import com.symetra.Database.UserRewardToken;
import com.symetra.Database.UserRewardTokens;
import com.symetra.Shiftboy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;
import pl.mk5.gdx.fireapp.annotations.MapConversion;
import pl.mk5.gdx.fireapp.functional.Consumer;

public class DatabaseManager {
    public GalleryImages galleryImages;
    public Levels levels;
    public UserGalleryImages userGalleryImages;
    public UserInfo userInfo;
    public UserLevels userLevels;
    public UserRewardTokens userRewardTokens;
    long curUpdatedAt;
    /**
     * Internal files are bundled, read-only game data; the four local files below hold player
     * state and are rewritten in full on each save.
     */
    private FileHandle jsonLevelDatabase = Gdx.files.internal("db/setup/levelDatabase.json");
    private FileHandle jsonGalleryDatabase = Gdx.files.internal("db/setup/galleryDatabase.json");
    private FileHandle jsonUserDatabase = Gdx.files.local("db/userDatabase.json");
    private FileHandle jsonUserLevelDatabase = Gdx.files.local("db/userLevelDatabase.json");
    private FileHandle jsonUserGalleryDatabase = Gdx.files.local("db/userGalleryDatabase.json");
    private FileHandle jsonUserRewardTokensDatabase = Gdx.files.local("db/userRewardTokensDatabase.json");
    public Shiftboy game;
    /**
     * Nothing in this class sets this flag, and the constructor reads the user level, token and
     * gallery files only while it is false.
     */
    public boolean loadUserLevel = false;
    /**
     * Set true at the end of the constructor, once every table is loaded.
     */
    public boolean load = false;
    /**
     * This flag keeps the remote check to one run; the next flag turns true when that check's
     * callback has finished.
     */
    public boolean checkFirebaseForOldProgress = false;
    public boolean readyCheckFirebaseForOldProgress = false;
    /**
     * Each of the two reads in updateFromFirebase adds 50, so 100 means both the user and the
     * level data have arrived.
     */
    public int updateFromFirebaseProgress = 0;
    public int updateToFirebaseProgress = 0;
    public boolean firebaseIsUpdated = false;

    /**
     * Each user file is created before it is read, so a first run writes empty tables and then
     * reads them back; userInfo must be read before anything uses it.
     */
    public DatabaseManager(Shiftboy game) {
        this.game = game;

        readLevelDatabase();
        readGalleryDatabase();

        if (!jsonUserDatabase.exists()) createUserDatabaase();
        readUserDatabase();

        if (!jsonUserRewardTokensDatabase.exists()) createUserRewardTokensDatabaase();

        if (!jsonUserLevelDatabase.exists()) createUserLevelDatabaase();
        if (!jsonUserGalleryDatabase.exists()) createUserGalleryDatabaase();
        if (!loadUserLevel) readUserLevelDatabase();
        if (!loadUserLevel) readUserRewardTokensDatabase();
        if (!loadUserLevel) readUserGalleryDatabase();
        load = true;
    }

    public void readLevelDatabase() {
        String json = jsonLevelDatabase.readString();
        Json json2 = new Json();
        json2.setUsePrototypes(false);
        levels = json2.fromJson(Levels.class, json);
    }

    public void readGalleryDatabase() {
        String json = jsonGalleryDatabase.readString();
        Json json2 = new Json();
        json2.setUsePrototypes(false);
        galleryImages = json2.fromJson(GalleryImages.class, json);
    }

    private void createUserDatabaase() {
        userInfo = new UserInfo();
        // A fresh profile gets the current time and the game's starting sound and soundtrack
        // volumes, with zeros and empty strings elsewhere.
        userInfo.loadUserInfo(0, 0, 0, System.currentTimeMillis(), "", 0, "", 0, game.startSoundVolume, 1, game.startSoundtrackVolume, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "");
        // Passing false overwrites the file instead of appending; every save in this class does
        // the same.
        jsonUserDatabase.writeString(toJson(userInfo, true), false);
    }

    public void readUserDatabase() {
        String json = jsonUserDatabase.readString();
        Json json2 = new Json();
        json2.setUsePrototypes(false);
        userInfo = json2.fromJson(UserInfo.class, json);
    }

    /**
     * Reports userInfo through its fBupdate first, then saves it locally.
     */
    public void updateUser() {
        userInfo.fBupdate(this);
        updateUserDatabase();
    }

    public void updateUserDatabase() {
        jsonUserDatabase.writeString(toJson(userInfo, true), false);
    }

    /**
     * The new table is saved at once so the constructor's read right after finds a file.
     */
    private void createUserLevelDatabaase() {
        userLevels = new UserLevels();
        updateUserLevelDatabase();
    }

    private void createUserRewardTokensDatabaase() {
        userRewardTokens = new UserRewardTokens();
        updateUserRewardTokensDatabase();
    }

    private void createUserGalleryDatabaase() {
        userGalleryImages = new UserGalleryImages();
        updateUserGalleryDatabase();
    }

    /**
     * Seeds the table with level 0, keyed by the string "0" to match the lookups in getUserLevel,
     * and reports it before saving.
     */
    public void initUserLevelDatabaase() {
        HashMap<String, UserLevel> levels = new HashMap<>();

        UserLevel ul = new UserLevel(0, userInfo.gameVersion);
        levels.put("0", ul);
        ul.fBupdate(this);

        userLevels = new UserLevels();
        userLevels.loadLevels(levels);
        updateUserLevelDatabase();
    }

    /**
     * Gives the token table an empty map; addUserRewardToken calls this when the map is null.
     */
    public void initUserRewardTokensDatabaase() {
        HashMap<String, UserRewardToken> tokens = new HashMap<>();

        userRewardTokens = new UserRewardTokens();
        userRewardTokens.loadRewardTokens(tokens);
        updateUserRewardTokensDatabase();
    }

    public void initUserGalleryDatabaase() {
        HashMap<String, UserGalleryImage> galleryImages = new HashMap<>();

        userGalleryImages = new UserGalleryImages();
        userGalleryImages.galleryImages(galleryImages);
        updateUserGalleryDatabase();
    }

    public void readUserLevelDatabase() {
        String json = jsonUserLevelDatabase.readString();
        Json json2 = new Json();
        json2.setUsePrototypes(false);
        userLevels = json2.fromJson(UserLevels.class, json);
    }

    public void readUserRewardTokensDatabase() {
        String json = jsonUserRewardTokensDatabase.readString();
        Json json2 = new Json();
        json2.setUsePrototypes(false);
        userRewardTokens = json2.fromJson(UserRewardTokens.class, json);
    }

    public void readUserGalleryDatabase() {
        String json = jsonUserGalleryDatabase.readString();
        Json json2 = new Json();
        json2.setUsePrototypes(false);
        userGalleryImages = json2.fromJson(UserGalleryImages.class, json);
    }

    /**
     * The level must already be unlocked, or getUserLevel returns null and this call throws.
     */
    public void updateUserLevel(Integer levelId) {
        getUserLevel(levelId).fBupdate(this);
        updateUserLevelDatabase();
    }

    public void updateUserLevelDatabase() {
        jsonUserLevelDatabase.writeString(toJson(userLevels, true), false);
    }

    public void updateUserRewardTokensDatabase() {
        jsonUserRewardTokensDatabase.writeString(toJson(userRewardTokens, true), false);
    }

    public void updateUserGalleryDatabase() {
        jsonUserGalleryDatabase.writeString(toJson(userGalleryImages, true), false);
    }

    /**
     * Keys are decimal strings, so level 12 is stored under "12"; returns null for a level not yet
     * unlocked.
     */
    public UserLevel getUserLevel(Integer levelId) {
        return userLevels.userLevels.get(Integer.toString(levelId));
    }

    public UserGalleryImage getUserGalleryImage(Integer imageId) {
        return userGalleryImages.galleryImages.get(Integer.toString(imageId));
    }

    public boolean checkUserLevels() {
        return userLevels.userLevels != null;
    }

    public boolean checkUserGalleryImages() {
        return userGalleryImages.galleryImages != null;
    }

    public boolean checkUserLevel(int id) {
        return getUserLevel(id) != null;
    }

    public boolean checkUserGalleryImage(int id) {
        return getUserGalleryImage(id) != null;
    }

    /**
     * Does nothing for an already unlocked level. Unless the level is type 3 or a bonus level, it
     * becomes the current level. The id must exist in the level table. This saves userInfo only;
     * callers save the level file.
     */
    public void addUserLevel(Integer levelId) {
        if (getUserLevel(levelId) == null) {
            if (getLevel(levelId).type != 3 && !getLevel(levelId).bonus) userInfo.currentLevel = levelId;
            UserLevel newUserLevel = new UserLevel(levelId, userInfo.gameVersion);
            newUserLevel.fBupdate(this);
            updateUser();
            game.mapObjectForAction.add(levelId);

            // The entry enters the map only after userInfo is saved and the id is queued on
            // mapObjectForAction.
            userLevels.userLevels.put(Integer.toString(levelId), newUserLevel);
        }
    }

    /**
     * Like addUserLevel but without saving; the gallery file is written only when a caller runs
     * updateUserGalleryDatabase.
     */
    public void addUserGalleryImage(int id) {
        if (getUserGalleryImage(id) == null) {
            UserGalleryImage ui = new UserGalleryImage(id);
            ui.fBupdate(this);

            userGalleryImages.galleryImages.put(Integer.toString(id), ui);
        }
    }

    public void addUserRewardToken(int value, int rewardId) {
        Date date = new Date();
        // One entry per reward and month: the key is rewardId followed by the two-digit month and
        // four-digit year, so rewardId 3 gives "3" plus six digits.
        String dateString = rewardId + new SimpleDateFormat("MMyyyy").format(date);

        if (userRewardTokens.userRewardTokens == null) {
            initUserRewardTokensDatabaase();
        }
        // Repeat rewards in the same month add up: a stored 5 plus a new 2 gives 7, which is then
        // written into the existing entry.
        if (userRewardTokens.userRewardTokens.get(dateString) != null) {
            value += userRewardTokens.userRewardTokens.get(dateString).value;
        }
        UserRewardToken ui = new UserRewardToken(dateString, value);
        // The reported token carries the summed total, not just the new amount.
        ui.fBupdate(this);

        if (userRewardTokens.userRewardTokens.get(dateString) != null) {
            userRewardTokens.userRewardTokens.get(dateString).value = value;
        } else {
            userRewardTokens.userRewardTokens.put(dateString, ui);
        }
        updateUserRewardTokensDatabase();
    }

    /**
     * Null for an id missing from the bundled table.
     */
    public Level getLevel(int id) {
        return levels.level.get(Integer.toString(id));
    }

    public GalleryImage getGalleryImage(int id) {
        return galleryImages.galleryImage.get(Integer.toString(id));
    }

    /**
     * Runs at most once per manager and only with a uid; curUpdatedAt snapshots the local
     * timestamp so the asynchronous callback compares against the value at request time.
     */
    public void checkFirebaseForOldProgress() {
        if (game.uid != null && !checkFirebaseForOldProgress) {
            readyCheckFirebaseForOldProgress = false;
            checkFirebaseForOldProgress = true;
            curUpdatedAt = userInfo.progressUpdatedAt;
            GdxFIRDatabase.inst().inReference("user/" + game.uid + "/progressUpdatedAt").readValue(Long.class)
                    .then(new Consumer<Long>() {
                        @Override
                        public void accept(Long progressUpdatedAt) {
                            // Newer remote progress is pulled, older remote progress is overwritten with local data
                            if (progressUpdatedAt != null && progressUpdatedAt != curUpdatedAt) {
                                if (progressUpdatedAt > curUpdatedAt) {
                                    updateFromFirebase();
                                } else {
                                    updateUserFirebase();
                                }
                            } else {
                                // A missing or matching remote timestamp needs no sync.
                                firebaseIsUpdated = true;
                            }
                            // Set in every branch once a sync has been started, not when it ends;
                            // the progress counters show completion.
                            readyCheckFirebaseForOldProgress = true;
                        }
                    });
        }
    }

    /**
     * Starts two independent asynchronous reads, one for the user node and one for the levels
     * node; the callbacks may finish in either order, and each adds 50 to
     * updateFromFirebaseProgress.
     */
    public void updateFromFirebase() {
        GdxFIRDatabase.inst().inReference("user/" + game.uid).readValue(FbUser.class)
                .then(new Consumer<FbUser>() {
                    @Override
                    public void accept(FbUser data) {
                        // Remote values are strings; parseLong and parseInt throw
                        // NumberFormatException on a null or non-numeric field, which stops the
                        // callback before the counter rises.
                        userInfo.progressUpdatedAt = Long.parseLong(data.progressUpdatedAt);
                        userInfo.cupCount = Integer.parseInt(data.cupCount);
                        userInfo.currentLevel = Integer.parseInt(data.currentLevel);
                        userInfo.closedAds = Integer.parseInt(data.closedAds);
                        userInfo.errorAds = Integer.parseInt(data.errorAds);
                        userInfo.noConnectionAds = Integer.parseInt(data.noConnectionAds);
                        userInfo.premium = Integer.parseInt(data.premium);
                        userInfo.spendLvlTokens = Integer.parseInt(data.spendLvlTokens);
                        userInfo.spendObjTokens = Integer.parseInt(data.spendObjTokens);
                        userInfo.successfulAds = Integer.parseInt(data.successfulAds);
                        userInfo.tokenCount = Integer.parseInt(data.tokenCount);
                        userInfo.tokenFromAds = Integer.parseInt(data.tokenFromAds);
                        userInfo.tokenFromLvl = Integer.parseInt(data.tokenFromLvl);
                        userInfo.tokenFromMapAds = Integer.parseInt(data.tokenFromMapAds);
                        userInfo.tokenFromPurchase = Integer.parseInt(data.tokenFromPurchase);

                        game.db.updateFromFirebaseProgress += 50;
                        // Saves the pulled user info and reports it back through updateUser.
                        game.db.updateUser();
                    }
                });

        GdxFIRDatabase.inst().inReference("lvls/" + game.uid).readValue(List.class)
                .then(new Consumer<List<FbUserLevel>>() {
                    // Tells gdx-fireapp to convert each raw map in the list into an FbUserLevel.
                    @MapConversion(FbUserLevel.class)
                    @Override
                    public void accept(List<FbUserLevel> data) {
                        HashMap<String, UserLevel> levels = new HashMap<>();
                        // An empty level node gives null, and gaps in it null entries.
                        if (data != null) for (FbUserLevel lvl : data) {
                            // Entries lacking an id, game version or creation time are skipped;
                            // missing counters default to 0.
                            if (lvl != null && lvl.id != null && lvl.gameVersion != null && lvl.createdAt != null) {
                                levels.put(lvl.id, new UserLevel(
                                        Integer.parseInt(lvl.id),
                                        lvl.gameVersion,
                                        lvl.totalAttempts != null ? Integer.parseInt(lvl.totalAttempts) : 0,
                                        lvl.successfulTry != null ? Integer.parseInt(lvl.successfulTry) : 0,
                                        lvl.successfulObjectiveTry != null ? Integer.parseInt(lvl.successfulObjectiveTry) : 0,
                                        lvl.playTime != null ? Integer.parseInt(lvl.playTime) : 0,
                                        lvl.spendCheckpointTokens != null ? Integer.parseInt(lvl.spendCheckpointTokens) : 0,
                                        lvl.spendObjectiveTokens != null ? Integer.parseInt(lvl.spendObjectiveTokens) : 0,
                                        Long.parseLong(lvl.createdAt)
                                ));
                            }
                        }
                        // Replaces the whole local level table with the remote one, so locally
                        // unlocked levels absent remotely are dropped.
                        userLevels = new UserLevels();
                        userLevels.loadLevels(levels);

                        game.db.updateUserLevelDatabase();

                        game.db.updateFromFirebaseProgress += 50;
                    }
                });
    }

    /**
     * Pushes every unlocked level and the user info; the counter is set to 100 once these calls
     * return.
     */
    public void updateUserFirebase() {
        for (UserLevel userLevel : userLevels.userLevels.values()) {
            userLevel.fBupdate(this);
        }
        userInfo.fBupdate(this);
        game.db.updateToFirebaseProgress = 100;
    }

    /**
     * Clears remote progress first, then empties levels and gallery images and zeroes cup count,
     * current level, selected level and trophyInfoPopup. Token counts and reward tokens are kept.
     * Each table is saved as it is reset, and the cleared userInfo is reported last.
     */
    public void resetUserProgress() {
        userInfo.fBremoveProgress(this);

        userLevels = new UserLevels();
        updateUserLevelDatabase();

        userInfo.cupCount = 0;
        userInfo.currentLevel = 0;
        userInfo.selectedLevel = 0;
        userInfo.trophyInfoPopup = 0;

        updateUserDatabase();

        userGalleryImages = new UserGalleryImages();
        updateUserGalleryDatabase();

        userInfo.fBupdate(this);

    }

    /**
     * Deletes the user info, level and gallery files but keeps the reward token file; the
     * constructor recreates missing files on the next start, while the in-memory tables stay as
     * they are.
     */
    public void clearDB() {
        jsonUserDatabase.delete();
        jsonUserLevelDatabase.delete();
        jsonUserGalleryDatabase.delete();
    }

    public void addMissingLevels() {
        // Iterates a copy because addUserLevel inserts into userLevels.userLevels, and changing a
        // HashMap while looping over it throws ConcurrentModificationException. Levels unlocked
        // here are not in the copy, so their own dependents wait for a later call.
        Map<String, UserLevel> newMap = new HashMap<String, UserLevel>();
        for (Map.Entry<String, UserLevel> entry : userLevels.userLevels.entrySet()) {
            newMap.put(entry.getKey(), entry.getValue());
        }

        for (UserLevel checkLevel : newMap.values()) {
            // Each level completed at least once unlocks every level whose depend_id is its id.
            if (checkLevel.successfulTry > 0) {
                for (Level ndMap : levels.level.values()) {
                    if (ndMap.depend_id.equals(checkLevel.id) && !checkUserLevel(ndMap.id)) {
                        addUserLevel(ndMap.id);
                    }
                }
            }
        }
        // Type 3 checks run after the dependency pass, then both tables are saved.
        gateUnlock();
        updateUserLevelDatabase();
        updateUserDatabase();
    }

    /**
     * A type 3 level counts as passed once it is unlocked and cupCount reaches its objective, e.g.
     * 10 cups against an objective of 8, but not 7. Then successfulObjectiveTry becomes 1, so it
     * passes only once, and the levels depending on it are unlocked. It does not save;
     * addMissingLevels does.
     */
    public void gateUnlock() {
        for (Level levelCheck : levels.level.values()) {
            if (checkUserLevel(levelCheck.id) && getUserLevel(levelCheck.id).successfulObjectiveTry == 0 && levelCheck.type == 3 && userInfo.cupCount >= levelCheck.objective) {
                getUserLevel(levelCheck.id).successfulObjectiveTry = 1;
                for (Level ndMap : levels.level.values()) {
                    if (ndMap.depend_id.equals(levelCheck.id) && checkUserLevel(ndMap.depend_id)) addUserLevel(ndMap.id);
                }
            }
        }
    }

    /**
     * Unlocks every level in the table. Then currentLevel moves to the highest id among levels
     * that are neither type 3 nor bonus, e.g. from 4 to 9 when ids 5 and 9 qualify and 12 is type
     * 3. It also grants 50 tokens, counted both as level tokens and in the total.
     */
    public void unlockLevels() {
        for (Level ndMap : levels.level.values()) {
            addUserLevel(ndMap.id);
        }
        for (Level levelCheck : levels.level.values()) {
            if (levelCheck.type != 3 && !levelCheck.bonus && levelCheck.id > userInfo.currentLevel) {
                userInfo.currentLevel = levelCheck.id;
            }
        }
        updateUserLevelDatabase();
        userInfo.tokenFromLvl += 50;
        userInfo.tokenCount += 50;
        updateUserDatabase();
    }

    public String toJson(Object data, boolean pretty) {
        Json json = new Json();
        // With prototypes off, libGDX Json does not omit fields that equal their defaults, so the
        // files hold every field; pretty adds line breaks and indentation.
        json.setUsePrototypes(false);
        if (pretty) return json.prettyPrint(json.toJson(data, Object.class));
        else return json.toJson(data, Object.class);
    }
}
