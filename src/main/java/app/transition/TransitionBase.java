/*
 * Base lifecycle for transitions. initialize loads resources, update and draw forward to the
 * subclass hooks until dispose sets disposed, and setState stores the new state before calling
 * onStateChanged, so getState inside the hook already returns the new value.
 */
package app.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class TransitionBase {
	public int state;
	public boolean disposed;
	public boolean locked = false;
	
	public abstract void loadResources();
	public abstract void releaseResources();
	public abstract void onStateChanged(int state);
	public abstract void onUpdate();
	public abstract void onDraw(final PolygonSpriteBatch p0);
	
	public void unlock(){
        if(!locked){
            return;
        }
        locked =false;
	}
	
	public void dispose() {
		releaseResources();
		this.disposed = true;
	}

	public int getState() {
		return this.state;
	}

	public void initialize() {
		loadResources();
	}

	public void draw(final PolygonSpriteBatch batch) {
		if (disposed) {
			return;
		}
		onDraw(batch);
	}

	public void setState(int state) {
		this.state = state;
		onStateChanged(state);
	}

	public void update() {
		if (disposed) {
			return;
		}
		onUpdate();
	}
}
