/*
 * Runs a map-placed character that the player rescues by staying in contact with it. Each contact
 * calls canInteractWith, which sets targetRotation to 360. updateBody eases rotation2 toward that
 * target with a step of 4 and then resets the target to 0, so the meter rises only while contact
 * keeps being renewed. rotation2 chooses the running animation, starts and stops a looped sound,
 * makes the character chase the player, and tints the half-circle meter that drawHuman draws.
 * drawBody adds the object to HUDManager's rescue list each frame, and drawHuman removes it after
 * drawing. When rotation2 reaches 360, the object is removed and dropRewards gives out coins or a
 * power-up.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HumanRescue extends GameObject {
    /**
     * Static, so every instance shares it. The constructor applies it negatively to both AABB
     * offsets.
     */
    public static int collisionOffset = 600;
    public int runNormalAnim = PlatformService.hashString("runNormal");
    public int runHappyAnim = PlatformService.hashString("runHappy");
    public int runAngryAnim = PlatformService.hashString("runAngry");
    /**
     * The constructor always overwrites this default with the "chanceToSpawnCoin" attribute, whose
     * fallback is "0".
     */
    public float coinSpawnChance = 50;
    public String defaultPowerUp = "airstrike";
    public int coinReward;
    public String powerUpType;
    /**
     * Set to 360 by canInteractWith and reset to 0 at the end of every updateBody, so a non-zero
     * value means there was contact since the last update.
     */
    public float targetRotation;
    /**
     * Meter value that rises toward 360. It is used both as the draw rotation and as the input to
     * the tint.
     */
    public float rotation2;
    public Bitmap humanBitmap;
    public int colorRed;
    public int colorGreen;
    public int colorBlue;
    /**
     * The speed read from the map. speedScale relaxes back to it whenever there is no contact.
     */
    public float baseSpeed;
    /**
     * -1 means no looped rescue sound is playing. dropRewards and updateBody both test it before
     * stopping or starting sound 223.
     */
    public long loopSoundId;

    public HumanRescue(EntityMapInfo mapInfo) {
        super(361, mapInfo);
        // The skeleton must be loaded before SkeletonAnimation is built from
        // BitmapCacher.humanRescueSkeleton.
        BitmapCacher.loadHumanRescue();
        this.animation = new SkeletonAnimation(this, BitmapCacher.humanRescueSkeleton);
        this.collision = new CollisionAABB(this);
        collision.aabb.offsetX = -collisionOffset;
        collision.aabb.offsetY = -collisionOffset;
        collision.setLayer("onlyWithPlayer");
        humanBitmap = BitmapCacher.halfCircleBitmap;
        animation.play(runNormalAnim, false, -1);
        // Accepts either a single number or a "min-max" range. For example, "500-1500" gives a
        // random int from randomIntInRange(500, 1500). Non-numeric text makes parseInt throw and
        // the constructor fail.
        String coinRewardStr = getConfigString("coinRewards", "1000");
        if (coinRewardStr.contains("-")) {
            String[] s = coinRewardStr.split("-");
            coinReward = PlatformService.randomIntInRange(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
        } else {
            coinReward = Integer.parseInt(coinRewardStr);
        }
        // A comma list such as "magnet,shield" builds a NumberPool over its entries and takes one
        // with getNext. A single name is used as is.
        String powerUpReward = getConfigString("powerUpRewards", defaultPowerUp);
        if (powerUpReward.contains(",")) {
            String[] s = powerUpReward.split(",");
            NumberPool<String> powerUptypePool = new NumberPool<String>(s);
            powerUpType = powerUptypePool.getNext();
        } else {
            powerUpType = powerUpReward;
        }
        // If the attribute is missing the chance is 0, and dropRewards then always takes the
        // power-up branch.
        coinSpawnChance = Float.parseFloat(getConfigString("chanceToSpawnCoin", "0"));
        setOnGround = true;
        // If "speed" is missing, speedScale starts at 0, so the character does not drift until
        // contact raises it.
        speedScale = Float.parseFloat(mapInfo.attributes.getOrDefault("speed", "0"));
        baseSpeed = speedScale;
        loopSoundId = -1;
    }

    @Override
    public void onTick() {

    }

    @Override
    public boolean canInteractWith(GameObject obj) {
        // keeps the rescue meter filling while touched
        targetRotation = 360;
        return false;
    }

    /**
     * Splits the meter at 180 degrees and derives each colour channel from currentAngle through
     * Utility.mapRange, with different endpoints for each half. The results are truncated to int
     * before drawBitmap tints with them.
     */
    public final void updateColorFromAngle(float currentAngle) {
        if (currentAngle >= 180) {
            colorRed = (int) Utility.mapRange(360, 0, currentAngle, 180, 255);
            colorGreen = (int) Utility.mapRange(360, 255, currentAngle, 180, 255);
            colorBlue = (int) Utility.mapRange(360, 0, currentAngle, 180, 0);
        } else {
            colorRed = (int) Utility.mapRange(180, 255, currentAngle, 0, 255);
            colorGreen = (int) Utility.mapRange(180, 255, currentAngle, 0, 0);
            colorBlue = (int) Utility.mapRange(180, 0, currentAngle, 0, 0);
        }
    }

    /**
     * Draws the meter bitmap centred on the character, shifted 60 screen units left and 50 world
     * units on y, rotated by rotation2. It then removes the rescue from the HUD list that drawBody
     * added it to.
     */
    public void drawHuman(PolygonSpriteBatch g, Point cameraPosition) {
        updateColorFromAngle(rotation2);
        Bitmap.drawTinted(g, humanBitmap,
                (int) (Utility.worldToScreenX(position.x) - humanBitmap.getWidth() / 2 - cameraPosition.x - 60),
                (int) (Utility.worldToScreenY(position.y - 50) - humanBitmap.getHeight() / 2 - cameraPosition.y),
                rotation2, 90, 1, 1, colorRed, colorGreen, colorBlue, 255);
        HUDManager.removeRescue(this);
    }

    @Override
    public void updateLogic() {

    }

    /**
     * Returns the map attribute when present and the default otherwise. A present but empty value
     * is returned unchanged.
     */
    public String getConfigString(String key, String defaultValue) {
        if (mapInfo.attributes.get(key) != null) {
            return mapInfo.attributes.get(key);
        }
        return defaultValue;
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPosition) {

        // Re-registered on every draw because drawHuman removes it again.
        HUDManager.addRescue(this);
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, cameraPosition);
        this.collision.debugDraw(g, cameraPosition);
    }

    /**
     * Called once the meter completes. It first stops the looped sound if one is running, then
     * plays sound 222.
     */
    public final void dropRewards() {
        if (loopSoundId != -1) {
            loopSoundId = -1;
            SoundManager.stopSound(223, -1);
        }
        SoundManager.playSound(222, 1, false);
        // The roll is in 1..100. With a chance of 30, rolls 1 to 30 give coins and the rest give
        // the power-up. A chance of 0 never gives coins.
        if (PlatformService.randomIntInRange(1, 100) <= coinSpawnChance) {
            // coinReward only gates the drop here: when it is 0 or less, a successful roll gives
            // nothing at all.
            if (coinReward > 0) {
                // Spawns 8 to 12 timed coins, each within ±150 of the character. Each coin is
                // drawn 5 z-orders above the character.
                int coinCount = PlatformService.randomIntInRange(8, 12);
                for (int i = 0; i < coinCount; i++) {
                    float X = (float) (PlatformService.randomIntInRange(-150, 150));
                    float Y = (float) (PlatformService.randomIntInRange(-150, 150));
                    Entity entity = Coin.spawnTimedCoin(position.x + X, position.y + Y, 0.4f);
                    if (entity != null) entity.zOrder = this.zOrder + 5;
                }
            }
        } else {
            // These four types take effect immediately as secondary power-ups. Any other name is
            // handed to the HUD at the character's screen position.
            if (powerUpType.equals("omniGun") || powerUpType.equals("machineGun") || powerUpType.equals("magnet") || powerUpType.equals("shield")) {
                SecondaryPowerUps.activate(powerUpType);
            } else {
                HUDManager.addPowerUp(powerUpType, Utility.worldToScreenX(this.position.x), Utility.worldToScreenY(this.position.y));
            }
            // Shows the power-up name as a floating message at the character's screen position.
            PolygonMap.getInstance().queueMessage("" + powerUpType,
                    2000,
                    new Point(Utility.worldToScreenX(this.position.x), Utility.worldToScreenY(this.position.y)),
                    new Point(0, -1), 255, 255, 0, 1);
        }
    }

    @Override
    public void handleEvent(int eventId) {

    }

    @Override
    public void handleAnimationEvent(int boneIndex, float trackTime, String name) {

    }

    @Override
    public void updateBody() {
        // Advancing the meter first lets this update's contact state decide the animation below.
        rotation2 = Utility.approachValue(rotation2, targetRotation, 4);
        animation.update();
        collision.updateBounds();
        // No contact since the last update, with some meter still filled, means the rescue is
        // being abandoned: the loop sound stops and the angry run plays.
        if (targetRotation == 0 && rotation2 > 0) {
            if (loopSoundId != -1) {
                loopSoundId = -1;
                SoundManager.stopSound(223, -1);
            }
            animation.play(runAngryAnim, false, -1);
        } else if (rotation2 > 0) {
            // Starts the looped sound only once and keeps its id so it is not restarted on every
            // frame.
            if (loopSoundId == -1) {
                loopSoundId = SoundManager.playSoundLooped(223, false);
            }
            animation.play(runHappyAnim, false, -1);
        }
        // Constant drift along y at the current speed, applied whether or not there is contact.
        position.y -= speedScale;
        if (targetRotation != 0) {
            // While touched, the character is pulled toward the player, faster on y (0.015) than
            // on x (0.007). Its animation runs at double speed and speedScale eases toward 5.
            position.x = Utility.lerp(position.x, ViewGameplay.playerQuery.getPlayer().position.x, 0.007f * 1);
            position.y = Utility.lerp(position.y, ViewGameplay.playerQuery.getPlayer().position.y, 0.015f * 1);
            animation.spineSkeleton.setTimeScale(2);
            speedScale = Utility.lerp(speedScale, 5f, 0.1f);
        } else {
            animation.spineSkeleton.setTimeScale(1);
            speedScale = Utility.lerp(speedScale, baseSpeed, 0.4f);
        }
        // Clearing the target here means contact must be renewed before the next update to keep
        // the meter rising.
        targetRotation = 0;
        // rescued once the meter completes a full turn
        if (rotation2 >= 360) {
            // The object is flagged as removed before rewards are spawned at its current position.
            this.setRemoved(true);
            dropRewards();
        }
    }
}
