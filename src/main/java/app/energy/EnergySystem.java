/*
 * Holds the energy state in static fields: a capped count that regains one unit per configured
 * number of minutes, loses a fixed cost per level, and is kept in Prefs together with the time of
 * the last refill. load reads the settings from a remote config JSON string, restores saved
 * energy, credits time spent away, and hands gem shop and diamond defaults on. update ticks
 * regeneration, render draws the bar with no screen or the fuel screen current, and onTouch
 * forwards taps only with no screen current. Empty config leaves everything inactive.
 */
package app.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import storage.Prefs;
import storage.SpotMap;
import ui.text.BitmapFont;
import ui.text.GameEngine;
import ui.text.Point;
import ui.text.StringUtils;
import ui.text.TextBoxRenderer;

public class EnergySystem {

    public static int maxEnergy = 100;
    public static float minutesPerEnergy;
    public static int energyCostPerLevel = 40;
    public static int currentEnergy;
    public static int refillPrice;
    public static BitmapFont messageFont;
    public static TextBoxRenderer energyIcon;
    public static boolean active;
    public static EnergyBarWidget energyBar;
    public static boolean visible;
    public static long lastRefillTime;
    public static SpotMap<EnergyBarConfig> spots = new SpotMap<>();
    public static Vector2 vector = new Vector2();

    /**
     * Nothing regenerates while full, and the clock is left idle then; consumeEnergy restarts it
     * when energy leaves full. Otherwise, once more than minutesPerEnergy minutes have passed, one
     * unit is added and the clock restarts at now.
     */
    public static void tickRefill() {
        if(currentEnergy >= maxEnergy ) return;
        if(lastRefillTime == 0){
            lastRefillTime = System.currentTimeMillis();
            Prefs.put("last_refill_time_in_millisecond",""+lastRefillTime);
        }else if((float) (System.currentTimeMillis() - lastRefillTime) / (60 * 1000) > minutesPerEnergy){
            currentEnergy += 1;
            if(currentEnergy > maxEnergy )currentEnergy = maxEnergy ;
            saveRefillTime();
            saveEnergy();
        }
    }

    public static void loadRefillTime() {
        lastRefillTime = Long.parseLong(Prefs.get("last_refill_time_in_millisecond","0"));
        if(lastRefillTime == 0){
            lastRefillTime = System.currentTimeMillis();
            Prefs.put("last_refill_time_in_millisecond",""+lastRefillTime);
        }else {
            // Grant the energy earned while away and keep the leftover time towards the next one
            float timeDiff = System.currentTimeMillis() - lastRefillTime;
            float milliSeconds = 60 * 1000;

            float minuteDifference = timeDiff / (milliSeconds);
            if (minuteDifference > minutesPerEnergy) {
                // With 5 minutes per unit and 23 minutes away, 4 units are added; the remainder of
                // 180000 ms moves lastRefillTime to 3 minutes ago, so the next unit comes 2
                // minutes later.
                int energiesEarned = (int) (minuteDifference / minutesPerEnergy);
                currentEnergy += energiesEarned;

                float remainingTimeInMinutes = (timeDiff % (minutesPerEnergy * 60 * 1000));
                if(currentEnergy > maxEnergy )currentEnergy = maxEnergy ;
                saveEnergy();
                lastRefillTime = System.currentTimeMillis() - (long) remainingTimeInMinutes;
                Prefs.put("last_refill_time_in_millisecond",""+lastRefillTime);
            }
        }
    }

    public static void clearEnergyBar() {
        if(energyBar!=null)energyBar.dispose();
        energyBar = null;
    }

    /**
     * With 5 minutes per unit and 2 elapsed, 3 minutes are formatted.
     */
    public static String getTimeUntilRefill() {
        long refillDuration = (long)(minutesPerEnergy * 60* 1000);
        long actualDuration = refillDuration - (System.currentTimeMillis() - lastRefillTime);
        return StringUtils.formatTime(actualDuration);
    }

    /**
     * Dropping the cached font and icon makes FlyingOrbManager and EnergyParticle load them again
     * on next use.
     */
    public static void reset() {
        currentEnergy = 0;
        messageFont = null;
        energyIcon = null;
        active = false;
        clearEnergyBar();
    }

    public static boolean isActive() {
        if(active){
            return true;
        }
        return false;
    }

    public static boolean isFuelScreenOpen(){
        // 21 is the id FlyingOrbManager passes to its GameScreen constructor.
        return GameEngine.currentScreen != null && GameEngine.currentScreen.screenId == 21;
    }

    public static void consumeEnergy() {
        // A full count left the refill clock idle, so it restarts here; the result is clamped at
        // zero, so 30 with a cost of 40 becomes 0.
        if(currentEnergy==maxEnergy)saveRefillTime();
        currentEnergy -= energyCostPerLevel;
        if(currentEnergy<0)currentEnergy = 0;
        saveEnergy();
    }

    public static boolean onTouch(float x, float y) {
        if(GameEngine.currentScreen!=null)return false;
        if (!isActive()) return false;
        if(isFuelScreenOpen())return false;
        if (energyBar == null) return false;
        return energyBar.handleTouch(x, y);
    }

    public static void load() {
        String enegyData = RemoteConfigManager.h("EnergySystem", "");
        if (enegyData != null && !enegyData.equals("")) {
            JsonValue jsonValue = new JsonReader().parse(enegyData);
            active = jsonValue.u("active");
            maxEnergy = jsonValue.getInt("max_energy");
            energyCostPerLevel = jsonValue.getInt("energy_cost_per_level");
            // Saved energy takes precedence; without it the player starts at the maxEnergy read
            // just above.
            currentEnergy = Integer.parseInt(Prefs.get("current_energy",""+maxEnergy));
            refillPrice = jsonValue.getInt("energy_refill_price");
            DiamondCounter.loadDiamonds(jsonValue.getString("defaultDiamonds","0"));
            lastRefillTime = Long.parseLong(Prefs.get("last_refill_time_in_millisecond","0"));
            minutesPerEnergy = jsonValue.getFloat("time_for_one_energy_in_mins");
            // minutesPerEnergy must be set before loadRefillTime divides by it; with no saved
            // time, fillEnergy stamps the clock, so loadRefillTime finds almost no elapsed time.
            if(lastRefillTime==0)fillEnergy();
            loadRefillTime();
            GemShop.loadGemShop(jsonValue.t("gemShop"));

            if(jsonValue.G("spotData")){
                JsonValue spotData = jsonValue.t("spotData");
                for (int i = 0; i < spotData.size; i++) {
                    JsonValue spot = spotData.s(i);
                    // Entries are keyed by their own names, so a repeated name keeps the last one.
                    spots.put(spot.name,new EnergyBarConfig(spot));
                }
            }



            return;
        }
        active = false;
    }
    /**
     * Optional layout for one spot; a key absent from the JSON leaves its field null or zero.
     */
    public static class EnergyBarConfig{
        public Point energyBarPosition;
        public Point diamondBarPosition;
        public float energyBarScale;
        public float diamondBarScale;
        public float fontScaleDiamond;
        public float fontScaleEnergy;
        public float timeFontScale;

        public EnergyBarConfig(JsonValue jsonValue) {
            if(jsonValue.G("energyBarPosition")){
                String pos = jsonValue.getString("energyBarPosition");
                String[] str = pos.split(",");
                // Positions are "x,y" integer strings: "120,40" gives (120,40), while decimals or
                // spaces make parseInt throw.
                energyBarPosition = new Point(Integer.parseInt(str[0]),Integer.parseInt(str[1]));
            }
            if(jsonValue.G("diamondBarPosition")){
                String pos = jsonValue.getString("diamondBarPosition");
                String[] str = pos.split(",");
                diamondBarPosition = new Point(Integer.parseInt(str[0]),Integer.parseInt(str[1]));
            }
            if(jsonValue.G("energyBarScale")){
                energyBarScale = jsonValue.getFloat("energyBarScale");
            }
            if(jsonValue.G("diamondBarScale")){
                diamondBarScale = jsonValue.getFloat("diamondBarScale");
            }
            if(jsonValue.G("fontScaleDiamond")){
                fontScaleDiamond = jsonValue.getFloat("fontScaleDiamond");
            }
            if(jsonValue.G("fontScaleEnergy")){
                fontScaleEnergy = jsonValue.getFloat("fontScaleEnergy");
            }
            if(jsonValue.G("timeFontScale")){
                timeFontScale = jsonValue.getFloat("timeFontScale");
            }
        }
    }

    public static void render(PolygonSpriteBatch batch) {
        if (!isActive()) return;
        if (energyBar == null) return;
        // The bar is also drawn while the fuel screen is current, so it stays visible under the
        // orb animation.
        if (GameEngine.currentScreen != null && !isFuelScreenOpen()) return;
        energyBar.draw(batch);
    }

    public static void fillEnergy() {
        currentEnergy = maxEnergy;
        saveEnergy();
        saveRefillTime();
    }

    public static void saveEnergy() {
        Prefs.put("current_energy", "" + currentEnergy);
    }
    public static void saveRefillTime() {
        Prefs.put("last_refill_time_in_millisecond",""+System.currentTimeMillis());
        lastRefillTime = System.currentTimeMillis();
    }

    public static void update() {
        if (!isActive()) return;
        // The bar animates only with no screen open, but regeneration ticks regardless.
        if (energyBar != null && GameEngine.currentScreen == null) energyBar.update();
        if (isActive()) tickRefill();
    }

}
