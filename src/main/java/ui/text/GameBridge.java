/*
 * Declares a broad interface of accessors and commands that an implementing object offers: region,
 * scale and state getters, lookups by three integer coordinates, lifecycle calls such as load,
 * start, stop, pause and resume, visibility and focus queries, and key/value storage through
 * putValue, register, create and lookupValue. Order of calls and behaviour are left to each
 * implementation.
 */
package ui.text;

import app.wellaro.Worker;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

public interface GameBridge {
   DictionaryKeyValue getRegion();

   float getScale();

   Worker getState();

   Object getAt(int x, int y, int z);

   Object getSlot(int x, int y, int z);

   Object getExtra();

   String getLabel();

   Map getMap();

   void putValue(String key, String value);

   boolean isDirty();

   void load();

   void start();

   void stop();

   void pause();

   void resume();

   boolean isReady();

   void hide();

   String getName();

   String getTitle();

   int getIndex();

   void setIndex(int index);

   void validate();

   void layout();

   boolean isActive();

   void refresh();

   void save();

   void flush();

   boolean hasFocus();

   void select(String name);

   void open();

   void close();

   boolean isEnabled();

   void setVisible(boolean visible);

   int getSize();

   String[] getItems();

   String[] listNames();

   String[] listValues();

   String[] listKeys();

   Map getSettings();

   int getCount();

   int getHeight();

   int getLength();

   int getPriority();

   void setOffset(float x, float y);

   /**
    * create returns a Result while register returns nothing; both take a name, a value, a flag and
    * any number of Flag values.
    */
   Result create(String name, String value, boolean flag, Flag... flags);

   void register(String name, String value, boolean flag, Flag... flags);

   String lookupValue(String key, String defaultValue);

   void clearAll();

   HashMap getCache();
}
