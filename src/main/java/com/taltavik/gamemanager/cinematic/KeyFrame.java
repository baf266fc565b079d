package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

/**
 * One key of a cinematic timeline: the frame it is reached at and the values its timeline type
 * reads (scale, colour, uv faces, animation, event, sound). points holds the curve handles per
 * value row: [in x, in y, out x, out y].
 */
public class KeyFrame {

    public int index;
    public int frameNumber;
    public float scaleX = 1, scaleY = 1;
    public float red = 1, green = 1, blue = 1, alpha = 1;
    public float[][] points;
    public PolygonFace[] faces;
    public String animationName;
    public boolean loop;
    public int track;
    public String eventName;
    public String[] eventArgs;
    public String action;
    public String soundName;
    public int soundId;
    public DictionaryKeyValue<String, Sound> soundsByName;
    public float volume = 1, pitch = 1, pan;
    public int loopFlag;

    /**
     * Reads a key from the snippet json; fields missing there keep their defaults.
     */
    public KeyFrame(JsonValue json, int index, DictionaryKeyValue<String, Sound> soundsByName) {
        this.index = index;
        this.soundsByName = soundsByName;
        frameNumber = json.getInt("frameNumber", 0);
        scaleX = json.getFloat("scaleX", scaleX);
        scaleY = json.getFloat("scaleY", scaleY);
        red = json.getFloat("red", red);
        green = json.getFloat("green", green);
        blue = json.getFloat("blue", blue);
        alpha = json.getFloat("alpha", alpha);
        animationName = json.getString("animationName", null);
        loop = json.getBoolean("loop", false);
        track = json.getInt("track", 0);
        eventName = json.getString("eventName", null);
        eventArgs = json.has("eventArgs") ? json.get("eventArgs").asStringArray() : new String[0];
        action = json.getString("action", "");
        soundName = json.getString("soundKey", null);
        soundId = soundName == null ? 0 : PlatformService.hashString(soundName);
        if (soundName != null && soundsByName.get(soundName) == null) {
            soundsByName.put(soundName, new Sound(soundName));
        }
        volume = json.getFloat("volume", volume);
        pitch = json.getFloat("pitch", pitch);
        pan = json.getFloat("pan", pan);
        loopFlag = json.getInt("loopFlag", 0);
        if (json.has("points")) {
            JsonValue rows = json.get("points");
            points = new float[rows.size][];
            for (int i = 0; i < rows.size; i++) {
                points[i] = rows.get(i).asFloatArray();
            }
        }
        if (json.has("faces")) {
            JsonValue list = json.get("faces");
            faces = new PolygonFace[list.size];
            for (int i = 0; i < list.size; i++) {
                faces[i] = new PolygonFace(list.get(i).asFloatArray());
            }
        }
    }
}
