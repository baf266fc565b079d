/*
 * A board object that carries the player. It uses the shared enemy-bullet skeleton with the
 * hover-board animation and treats the enemyBullet bone as the point where the player stands.
 * attachTo moves the player vertically onto that point and records the player. While
 * lockedToPlayer is set, each update moves the board to the player's X and clears the player's
 * attachment. The lock drops once the player is no longer on the hover board. Movement, skeleton
 * scale, animation and collision are then updated in that order.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class HoverBoard extends GameObject {

    public boolean lockedToPlayer;
    public Player player;
    public Bone bulletPoint;
    public boolean isReleasing = false;
    public HoverBoard(EntityMapInfo mapInfo) {
        // Type id 310, with the position copied from the map info into a new Point.
        super(310, mapInfo);
        position = new Point(mapInfo.position[0], mapInfo.position[1]);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        animation.play(Constants.BulletState.hoverBoardId, false, -1);
        // Bone whose world Y is where the player's foot is placed in attachTo.
        bulletPoint = animation.spineSkeleton.skeleton.findBone("enemyBullet");

        // The collision box follows the skeleton's bounds, on a layer that passes through
        // platforms.
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("bulletIgnorePlatform");
        sizeIndex = 1;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void release2() {
        if(isReleasing) return;
        isReleasing = true;
        bulletPoint = null;
        super.release2();
        isReleasing = false;

    }

    @Override
    public void handleAnimationEvent(int trackID, float animationTime, String eventName) {

    }

    @Override
    public void handleEvent(int event) {

    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    // Moves the player so that its foot bone rests on the board's bullet point
    public void attachTo(Player player) {
        // Keeps the player's foot-to-position offset. For example, a foot at 120 with position 100
        // gives a diff of 20; with the bone at 300, the player's Y becomes 280, so the foot lands
        // at 300.
        float diff = player.footBone.getWorldY() - player.position.y;
        player.position.y = bulletPoint.getWorldY() - diff;
        this.player = player;
    }

    @Override
    public void drawBody(PolygonSpriteBatch gLEssentials, Point cameraPoint) {
        SpineSkeleton.draw(gLEssentials, animation.spineSkeleton.skeleton, cameraPoint);
        collision.draw(gLEssentials, cameraPoint);
    }

    @Override
    public void updateBody() {
        // Following the player on X and clearing the attachment each frame keeps the player from
        // being carried by other surfaces.
        if (lockedToPlayer) {
            position.x = player.position.x;
            player.attachment.set(null);
        }

        if (player != null && !player.isOnHoverBoard) lockedToPlayer = false;

        // Scale is reapplied after movement, and collision is updated last, so it matches this
        // frame's skeleton.
        GameObjectUtils.updateMovement(this);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.update();
    }

}
