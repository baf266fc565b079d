/*
 * Keeps the player's diamond balance in one static counter, saved to Storage as a decimal string
 * under "currentDiamonds" after every change. Each change is also reported to analytics: adding
 * and spending both update the counter, save it, and then log a source or sink event.
 */
package app.energy;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class DiamondCounter {

    public static int diamonds = 0;

    public static void addDiamonds(int diamonds,String packID,String place){
        DiamondCounter.diamonds += diamonds;
        saveDiamonds();
        logEarn( place,diamonds,packID);
    }

    /**
     * Analytics failures are caught and printed, so a logging error cannot interrupt a balance
     * change that has already been saved.
     */
    public static void logSpend(String place, int count){
        try {
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            eventParams.put("place",place);
            eventParams.put("count",""+count);
            AnalyticsManager.logEvent("Diamond_sink", eventParams, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void logEarn(String place, int count,String packID){
        try {
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            eventParams.put("place",place);
            eventParams.put("count",""+count);
            eventParams.put("packID",packID);
            AnalyticsManager.logEvent("Diamond_source", eventParams, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * s is the fallback passed to Storage.getString, so EnergySystem.load's defaultDiamonds value
     * seeds a first balance; a stored or fallback string that is not an integer makes parseInt
     * throw.
     */
    public static void loadDiamonds(String s) {
        diamonds = Integer.parseInt(Storage.getString("currentDiamonds", s));
    }

    /**
     * The price is subtracted as given; FuelPack compares the balance with the price before
     * calling.
     */
    public static void spendDiamonds(int price,String place) {
        diamonds -= price;
        saveDiamonds();
        logSpend(place,price);
    }
    public static void saveDiamonds(){
        Storage.putString("currentDiamonds", "" + diamonds);
    }
}
