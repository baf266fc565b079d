/*
 * Callback interface that passes one AnimatedGameObject to a listener on each event.
 */
package app.levelcache;

import com.taltavik.gamemanager.AnimatedGameObject;

public interface EventListener {
    void onEvent(AnimatedGameObject obj);
}
