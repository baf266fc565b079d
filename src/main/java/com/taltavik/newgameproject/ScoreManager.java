/*
 * Keeps the session's score, kill, combo, hit, death, item and coin counters as static fields,
 * with a shot and hit tracker for accuracy, and sends currency analytics events. resetAll clears
 * most counters and builds a fresh timer. reset clears a smaller set and sets the timer to null,
 * so every timer method except onLevelEnd needs a timer assigned first. Coins are written to
 * Storage under CoinsCollected by addCoins, setCoins and resetCoins, but not by addCoin.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScoreManager {

    public static int primaryHits;
    public static int secondaryHits;
    public static int score;
    public static int kills;
    /**
     * Starts at 200 until the start reads the saved CoinsCollected (Game.initializeGameSystems).
     * Neither resetAll nor reset touches coins.
     */
    public static int coins = 200;
    public static int comboCount;
    public static int uniqueKills;
    public static AccuracyTracker accuracy = new AccuracyTracker();
    public static int deaths;
    public static Timer timer;
    public static int itemCount;

    public static class AccuracyTracker {
        public int shots;
        public int hits;

        public void recordShot(int weaponId, Player player) {
            // Weapon id 4 is counted through the HammerGun: six shots are added only when it has
            // no active bullets, and nothing is added otherwise.
            if (weaponId != 4) {
                shots++;
            } else {
                ArrayList<HammerBullet> bullets = ((HammerGun) HammerGun.getGun(player)).activeBullets;
                if (bullets == null || bullets.size() == 0) {
                    shots += 6;
                }
            }
        }

        public void recordHit(int weaponId) {
            // Every hit counts, whatever the weapon.
            hits++;
        }

        public float getAccuracy() {
            // Percent with two decimals: 3 hits of 8 shots gives 3750, rounds to 3750, then 37.5.
            // With no shots and no hits the ratio is NaN and 100 is returned.
            float ratio = hits * 10000.0F / shots;
            float acc = Math.round(ratio) / 100.0F;
            if (!Float.isNaN(ratio)) {
                return acc;
            } else {
                return 100;
            }
        }

        public void reset() {
            shots = 0;
            hits = 0;
        }
    }

    /**
     * Keys are added by registerKill and removed by name in onKill; getUnseenCount measures the
     * gap.
     */
    public static DictionaryKeyValue<String, String> seenObjects = new DictionaryKeyValue<>();

    public static void resetAll() {
        seenObjects.clear();
        score = 0;
        itemCount = 0;
        kills = 0;
        ComboManager.reset();
        // The timer must exist before clearTimer restarts it, so this order matters.
        timer = new Timer(Float.MAX_VALUE);
        clearTimer();
        primaryHits = 0;
        secondaryHits = 0;
        accuracy.reset();
        deaths = 0;
        comboCount = 0;
    }


    public static void addCoin() {
        // Raises combo and coins but does not write CoinsCollected, unlike addCoins.
        comboCount++;
        coins++;
    }

    public static void onLevelEnd() {
        // The combo is finished first. In a timed mode with no screen open and the score
        // requirement met, the quit confirmation opens and the timer does not tick. Mode 1009 does
        // the same with the continue screen once the HUD time has elapsed.
        ComboManager.finishCombo();

        if (LevelInfo.currentGameMode.timedMode && ViewGameplay.activeScreen == null) {
            if (AreaInfo.isScoreRequirementMet()) {
                ViewGameplay.setScreen(ViewGameplay.quitConfirmScreen);
                return;
            }
        } else if (LevelInfo.currentGameMode.modeId == 1009 && ViewGameplay.activeScreen == null && HUDManager.isTimeElapsed()) {
            ViewGameplay.setScreen(ViewGameplay.continueScreen);
            return;
        }
        // The timer is null after reset; only this method checks for that.
        if (timer != null) {
            timer.tick();
        }
    }

    public static void pauseTimer() {
        timer.pause();
    }

    public static void resumeTimer() {
        timer.resume();
    }

    public static void clearTimer() {
        timer.restart();
    }

    public static void updateTimer(float deltaMilli) {
        timer.decrementElapsed(deltaMilli);
    }

    public static void registerKill(String objectKey) {
        // Keys containing enemyMissile and keys already seen are ignored, so uniqueKills rises at
        // most once per key until seenObjects is cleared.
        if (objectKey.contains("enemyMissile") || seenObjects.containsKey(objectKey)) {
            return;
        }
        seenObjects.put(objectKey, objectKey);
        uniqueKills++;
    }

    public static void incrementDeaths() {
        deaths++;
    }

    public static void addCoins(int amount) {
        coins += amount;
        Storage.putString("CoinsCollected", "" + getCoins());
    }

    public static void setCoins(int amount) {
        coins = amount;
        Storage.putString("CoinsCollected", "" + getCoins());
    }

    public static void resetCoins() {
        // Zeroes the combo, which also zeroes uniqueKills, and writes the unchanged coin count.
        setComboCount(0);
        Storage.putString("CoinsCollected", "" + getCoins());
    }

    public static int getCoins() {
        return coins;
    }

    public static void addScore(int points) {
        score += points;
    }

    public static float getUniqueKills() {
        return uniqueKills;
    }

    public static float getUnseenCount() {
        // Example: registerKill on A and B gives 2 - 2 = 0; onKill then removing A gives 2 - 1 =
        // 1.
        return uniqueKills - seenObjects.size();
    }

    public static void consumeCombo(int amount) {
        // Clamped at zero: a combo of 3 minus 5 gives 0.
        comboCount -= amount;
        if (comboCount < 0) {
            comboCount = 0;
        }
    }

    public static int getComboCount() {
        return comboCount;
    }

    public static void setComboCount(int count) {
        comboCount = count;
        if (count == 0) {
            uniqueKills = 0;
        }
    }

    public static int getTimerValue() {
        return timer.getElapsedSecondsInt();
    }

    public static void reset() {
        score = 0;
        primaryHits = 0;
        secondaryHits = 0;
        timer = null;
        deaths = 0;
        accuracy = new AccuracyTracker();
    }

    public static void onKill(GameObject gameObject, Entity entity) {
        // The combo is updated before any early return, so objects without an enemy still count
        // toward it.
        ComboManager.addKill(gameObject);
        if (entity.isStatic) {
            AchievementsStorageClass.onEntityEvent(entity.bullet.scoreValue, entity);
        }
        // The condition reduces to typeId 100 on a non-static entity, which is then cast to
        // Player.
        if ((entity.typeId == 100 || entity.isStatic) && !entity.isStatic && ((Player) entity).qualifiesForAchievement()) {
            AchievementsStorageClass.onGameOver();
        }
        if (Constants.isSmallIdRange(gameObject.typeId)) {
            AchievementsStorageClass.onLevelEnd();
        }
        if (gameObject.enemy == null) {
            return;
        }
        // Special or bonus ids count as items and pay 2 of currency 0 in mode 1008; every other
        // enemy counts as a kill and its name leaves seenObjects.
        if (Constants.isSpecialIdSet(gameObject.typeId) || Constants.isBonusEvent(gameObject.typeId)) {
            itemCount++;
            if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId == 1008) {
                PlayerWallet.addCurrency(2.0F, 0);
            }
        } else {
            seenObjects.remove(gameObject.name);
            kills++;
        }
        // Each enemy kill lands in exactly one of primaryHits or secondaryHits, chosen by its
        // screen-flash flag.
        if (gameObject.enemy.hasScreenFlash) {
            primaryHits++;
        } else {
            secondaryHits++;
        }
    }

    public static void onCombo(PolygonSpriteBatch renderer) {
        ComboManager.draw(renderer);
    }

    public static void sendCurrencySink(String reason, int price, String itemType) {
        try {
            // place holds the reason, level the item type and count the price; currencyName is
            // always Regular, and the dynamic difficulty state is added. Any exception is
            // swallowed and printed only with debug logging.
            com.taltavik.riextensions.utilities.DictionaryKeyValue eventParams = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            eventParams.put("place", reason);
            eventParams.put("level", itemType);
            eventParams.put("count", price + "");
            eventParams.put("currencyName", "Regular");
            eventParams.put("dynamicDifficultyActive", DynamicChanges.isThresholdReached() + "");
            eventParams.put("playerHpMultiplier", DynamicChanges.getPlayerHpMultiplier() + "");
            eventParams.put("enemyHpMultiplier", DynamicChanges.getEnemyHpMultiplier() + "");
            eventParams.put("currentStreak", DynamicChanges.streak+"");

            AnalyticsManager.logEvent("currencySink", eventParams,false);
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }

    public static void sendCurrencySource(String reason, int price, String itemType) {
        try {
            // Same layout as the sink event, without the difficulty fields.
            com.taltavik.riextensions.utilities.DictionaryKeyValue eventParams = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            eventParams.put("place", reason);
            eventParams.put("count", price + "");
            eventParams.put("level", itemType);
            eventParams.put("currencyName", "Regular");

            AnalyticsManager.logEvent("currencySource", eventParams,false);
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }

    public static int getPrimaryHits() {
        return primaryHits;
    }

    public static int getSecondaryHits() {
        return secondaryHits;
    }

    public static int getDeaths() {
        return deaths;
    }

    public static int getItemCount() {
        return itemCount;
    }
}
