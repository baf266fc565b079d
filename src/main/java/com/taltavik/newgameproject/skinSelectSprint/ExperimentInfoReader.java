/*
 * Reads the experiment name and variant from RemoteConfigReader.remoteJson and answers "not_set"
 * whenever the read throws, including before loadConfigs has set remoteJson or when the key is
 * missing.
 */
package com.taltavik.newgameproject.skinSelectSprint;

public class ExperimentInfoReader
{
    public static String getExperimentName()
    {
        try
        {
            return RemoteConfigReader.remoteJson.getString("experiment_name");
        }
        catch (Exception e)
        {
            return "not_set";
        }
    }

    public static String getVariant()
    {
        try
        {
            return RemoteConfigReader.remoteJson.getString("variant");
        }
        catch (Exception e)
        {
            return "not_set";
        }
    }
}
