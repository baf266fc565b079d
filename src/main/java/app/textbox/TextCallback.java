/*
 * Declares callbacks for visibility changes, progress updates and texture application.
 */
package app.textbox;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public interface TextCallback {
    void setVisibility(boolean visible, boolean animateVisibility);

    void updateProgress(float val);

    void applyTexture(HashMap textureMap, Texture texApp);
}
