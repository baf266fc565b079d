/*
 * A health pickup built on Coin. Both constructors load the power-up skeleton, play the health
 * animation and give the pickup an AABB collision on the player-only layer. Each frame, updateBody
 * may hide it, and a hidden pickup is neither drawn nor collectable; no shown code sets isHidden
 * back to false. Collecting counts it as a coin, plays a sound, removes it and tells the player
 * that health was collected.
 */
package com.taltavik;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.DynamicChanges;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Health extends Coin {

    public Health(EntityMapInfo mapInfo) {
		super(mapInfo);
        BitmapCacher.loadPowerUpSkeleton();

        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
		animation.play(healthKey, false, -1);
		collision = new CollisionAABB(this);
		((CollisionAABB) collision).aabb.offsetX=-1300;
		((CollisionAABB) collision).aabb.offsetY=-1300;
		((CollisionAABB) collision).setLayer("onlyWithPlayer");

	}

	@Override
	public void collect() {
		// Returning here is what keeps a hidden pickup from being collected.
		if (isHidden){return;}
		collected = true;
		// The layer change comes before the player callback, so the pickup is already out of
		// collision when onHealthCollected runs.
		collision.setLayer("ignoreCollisions");
		ScoreManager.addCoin();
		SoundManager.playSound(222, 1.0f, false);
		setRemoved(true);
		ViewGameplay.playerQuery.getInstance().onHealthCollected();

	}

	@Override
	public void postUpdate() {

		super.postUpdate();
		// Runs after Coin's postUpdate. If Coin still holds this pickup as its last health, that
		// reference is cleared.
		if (this.equals(Coin.getLastHealth())) {
			Coin.clearHealthRef();
		}

	}
	
	@Override
	public void drawBody(PolygonSpriteBatch gra, Point cameraOffset) {
		if (isHidden){return;}

		SpineSkeleton.drawAtPoint(gra,animation.spineSkeleton.skeleton,cameraOffset);
		collision.debugDraw(gra, cameraOffset);
	}

	@Override
	public void updateBody() {

		// Reaching the difficulty threshold hides the pickup unless giveHeartOnDifficultLevel is
		// set. Reaching the level cap hides it in every case.
		if (DynamicChanges.isThresholdReached()&&!Game.giveHeartOnDifficultLevel){isHidden=true;}
		if (Game.hasReachedLevelCap()){isHidden=true;}


		super.updateBody();
	}

	/** A health drop (Coin.spawnHealth): loads the power-up skeleton as the map constructor does. */
	public Health(float x, float y) {
		super(x, y);
		BitmapCacher.loadPowerUpSkeleton();
		animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
		animation.play(healthKey, false, -1);
		collision = new CollisionAABB(this);
		((CollisionAABB) collision).aabb.offsetX=-1300;
		((CollisionAABB) collision).aabb.offsetY=-1300;
		((CollisionAABB) collision).setLayer("onlyWithPlayer");
	
	}
}
