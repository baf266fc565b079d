/*
 * Reads the experiment name and variant from GameDataCache.experimentJson. Returns "not_set" when
 * the object is null, the key is absent or any exception occurs.
 */
package app.hangar;

public class ExperimentInfo {

    public static String getExperimentName() {
        try {
            return GameDataCache.experimentJson.getString("experiment_name");
        } catch (Exception e) {
        }
        return "not_set";
    }

    public static String getVariant() {
        try {
            return GameDataCache.experimentJson.getString("variant");
        } catch (Exception e) {
        }
        return "not_set";
    }
}
