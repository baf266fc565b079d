/*
 * Base class for menu buttons whose hit area is a collision polygon. The constructor reads map
 * attributes through loadInfo. readEntitiesToDraw later resolves linked texts, lock images and the
 * attached entity by name from PolygonMap.entities and parses the cinematic action lists.
 * refreshState re-evaluates hide and lock conditions, then has the subclass sync its position and
 * moves the collider to match. runActions puts every action list behind the checkLock unlock test,
 * and release2 frees the bitmaps, texts, images, collider and attached entity the button holds.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class GUIButtonAbstract extends GUIEntity implements SelectableButton {
    public boolean disabled;

    public String[] hideConditions;
    public String[] showLockConditions;
    public String currentState;
    /**
     * Stays at -999 until a subclass parses a count or runActions sets it to 100 on a blocked
     * click.
     */
    public int count = -999;
    public int price;
    public boolean locked;

    public Bitmap offBitmap;
    public Bitmap onBitmap;
    public Bitmap currentBitmap;

    public DecorationText onText;
    public DecorationText offText;
    public CollisionPoly collider;
    public DictionaryKeyValue<String, String> properties;

    public boolean selected;
    public ButtonAction[] cinematicEventActions;
    public ButtonAction[] cinematicEndActions;

    public String priorityCinematicEnd;


    public boolean disposed = false;

    public String reasonForLock;
    public String titleForLock;

    public String noClickMessage;
    public String noClickDefaultText = "Not Available";
    public DecorationImage noClickLockImage;

    public DecorationImage lockImage;
    public float scale = 1f;

    public Entity attachedEntity;
    public float savedScale;

    public int alpha = 255;

    /**
     * Only type 1 loads textures in loadInfo and draws a bitmap in drawButton.
     */
    public int buttonType;


    public final boolean blackLayer;

    public String checkLock;
    public int soundId;//The sound to play on click of the button

    public GUIButtonAbstract(EntityMapInfo mapInfo, int buttonType, int entityID) {
        super(mapInfo);
        typeId = entityID;
        // Must be set before loadInfo, which reads buttonType to decide whether to take the
        // textures.
        this.buttonType = buttonType;
        loadInfo(mapInfo);

        // Any value other than "true" (case ignored), or a missing attribute, gives false;
        // isAutoButton reports this flag.
        blackLayer = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("blackLayer", "false"));

        if (mapInfo.attributes.containsKey("checkLock")) {
            checkLock = mapInfo.attributes.getOrDefault("checkLock", null);
        }


        // Defaults to sound 157; a non-numeric value throws here, while reloadState catches the
        // same parse. The mere presence of isBackKey forces 156 whatever its value.
        soundId = Integer.parseInt(mapInfo.attributes.getOrDefault("soundToPlay", "157"));

        if (mapInfo.attributes.containsKey("isBackKey")) {
            soundId = 156;
        }

        setUpdateInterval(90);
    }

    @Override
    public void release2() {
        // Blocks a nested call during teardown from releasing twice; the flag is set back to false
        // at the end.
        if (disposed) {
            return;
        }
        disposed = true;

        if (offBitmap != null) {
            offBitmap.dispose();
        }
        offBitmap = null;

        if (onBitmap != null) {
            onBitmap.dispose();
        }
        onBitmap = null;

        if (currentBitmap != null) {
            currentBitmap.dispose();
        }
        currentBitmap = null;

        if (onText != null) {
            onText.release2();
        }
        onText = null;

        if (offText != null) {
            offText.release2();
        }
        offText = null;

        if (collider != null) {
            collider.dispose();
        }
        collider = null;

        // properties is mapInfo's own attribute map (see loadInfo), so it is only unlinked, not
        // cleared.
        properties = null;
        cinematicEventActions = null;
        cinematicEndActions = null;
        if (noClickLockImage != null) {
            noClickLockImage.release2();
        }
        noClickLockImage = null;

        if (lockImage != null) {
            lockImage.release2();
        }
        lockImage = null;

        if (attachedEntity != null) {
            attachedEntity.release2();
        }
        attachedEntity = null;


        super.release2();
        disposed = false;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        if (attachedEntity != null) {
            attachedEntity.setScaleAll(scale * savedScale);
        }
    }

    @Override
    public void setSelected(boolean lock) {
        if (lock) {
            this.scale = 1;
            if (attachedEntity != null) {
                savedScale = attachedEntity.getScaleX();
            }
        } else {
            this.scale = 1;
            if (attachedEntity != null) {
                attachedEntity.setScaleAll(savedScale);
            }
        }
    }

    @Override
    public void drawButton(PolygonSpriteBatch g, Point point) {
        // Only type 1 draws. The bitmap is placed so its centre is at the button position, with
        // the pivot at its centre; e.g. a 100-wide bitmap at x 300 with offset 0 starts at 250.
        switch (buttonType) {
            case 1:

                if (currentBitmap != null) {
                    Bitmap.drawBitmap(g, currentBitmap, position.x - point.x - currentBitmap.getWidth() / 2, position.y - point.y - currentBitmap.getHeight() / 2, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2, rotation,
                            getScaleX() * scale, getScaleY() * scale, 255, 255, 255, alpha);
                }
                break;
        }
    }

    @Override
    public void refreshState() {
        // Stops at the first condition that holds, so any one true condition hides the button; if
        // none holds, isHidden ends false.
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                isHidden = GUIData.checkCondition(this, hideConditions[i]);
                if (isHidden) {
                    break;
                }
            }
        }

        if (showLockConditions != null) {
            // No early exit here, so locked ends as the result of the last condition, and the lock
            // image follows each result in turn.
            for (int i = 0; i < showLockConditions.length; i++) {
                locked = GUIData.checkCondition(this, showLockConditions[i]);
                if (lockImage != null) {
                    lockImage.setVisible(locked);
                }
            }
        } else if (lockImage != null) {
            // This local shadows the field. It stays true when there is no checkLock or the item
            // is unlocked, which hides the lock image; only a locked checkLock shows it.
            boolean locked = true;
            if (checkLock != null && !InformationCenter.isUnlocked(checkLock)) {
                locked = false;
            }

            lockImage.isHidden = locked;
        }
        // Order matters: the subclass moves its position first, and updateCollider then moves the
        // collider by the change since the last saved position.
        syncPosition();
        updateCollider();
    }

    public abstract void onPress(int pointerID, int x, int y);

    public abstract void onHoldTick(int pointerID, int x, int y);

    public abstract void onRelease(int pointerID, int x, int y);

    public abstract void onSetup();

    public abstract void syncPosition();


    public boolean hitTest(float x, float y) {
        // Needs a collider; a hidden button never reports a hit.
        return collider.containsPoint2(x, y) && !isHidden;
    }

    public void createChildButton(String btnName, GUIButtonAbstract copyFrom) {
        // The clone is named "<btnName>_Collider" and tagged with belongsTo so it maps back to
        // this button.
        CollisionPoly copy = new CollisionPoly(copyFrom.collider, btnName + "_Collider");
        copy.properties.put("belongsTo", btnName);

        // Writes into the shared attribute map, then re-reads the parent name so this button hangs
        // under the cloned collider's layer.
        this.properties.put("parent", copy.layerName);
        this.readParentName(properties);

        // Registers the collider and this button with the map so it is updated and found as a
        // button.
        PolygonMap.getInstance().colliders.addElement(copy);
        PolygonMap.getInstance().activeEntities.add(this);
        PolygonMap.getInstance().buttons.add(this);

        this.position.x = copyFrom.position.x;
        this.position.y = copyFrom.position.y;
        this.saveLastPosition();

        // setCollider can attach this button as a child of the entity named in the collider's
        // parent property.
        setCollider(copy);
        this.collider.setPosition(this.position.x, this.position.y);
        this.collider.recalculateBounds();
        this.updateCollider();
    }

    public void runActions(ButtonAction[] actions) {
        // With no checkLock, or once it is unlocked, each action runs in array order with the map
        // instance and this button; a null list does nothing. Otherwise no action runs: count
        // becomes 100, currentState takes data, and the unlock info for checkLock is shown.
        if (checkLock == null || InformationCenter.isUnlocked(checkLock)) {
            if (actions == null) {
                return;
            }
            for (int i = 0; i < actions.length; i++) {
                actions[i].performAction(PolygonMap.getInstance(), this);
            }
        } else {
            count = 100;
            currentState = data;
            ShopManagerV2.showUnlockInfo(checkLock, this.name);
        }
    }

    public void loadInfo(EntityMapInfo mapInfo) {
        // Shares the map from mapInfo, so later puts, such as the parent name in
        // createChildButton, change mapInfo too.
        properties = mapInfo.attributes;
        final String hideCondition = properties.get("hideCondition");
        if (hideCondition != null) {
            // The pattern is an escaped regex pipe, so "a|b" gives two conditions.
            hideConditions = Utility.splitString(hideCondition, "\\|");
        }
        final String showLockCondition = properties.get("showLockCondition");
        if (showLockCondition != null) {
            showLockConditions = Utility.splitString(showLockCondition, "\\|");
        }

        if (properties.containsKey("reasonForLock")) {
            reasonForLock = properties.get("reasonForLock");
            titleForLock = properties.get("titleForLock");
        }

        // A missing data attribute gives an empty string, not null.
        this.data = mapInfo.attributes.getOrDefault("data", "");
        if (buttonType == 1) {
            // Texture 0 is the on image and texture 1 the off image.
            onBitmap = mapInfo.textures[0];
            offBitmap = mapInfo.textures[1];
            releaseBitmap(onBitmap);
            releaseBitmap(offBitmap);
        }
    }

    @Override
    public boolean isVisibleIn(Rect screen) {
        if (collider == null) {
            return false;
        }

        Point position = PolygonMap.screenOffset;
        if (position == null) {
            return false;
        }

        return collider.minX - position.x < GameManager.frameRate && collider.maxX - position.x > 0 && collider.minY - position.y < GameManager.screenHeight && collider.maxY - position.y > 0;
    }

    public void setCollider(CollisionPoly collider) {
        this.collider = collider;

        // The parent named by the collider must be present in PolygonMap.entities, since addChild
        // is called on the lookup result.
        String parentName = collider.properties.get("parent");
        if (parentName != null) {
            this.parentName = parentName;
            PolygonMap.entities.get(this.parentName).addChild(this);
        }

        // Takes the collider out of spawning and out of player, enemy and bullet interaction, both
        // through the booleans and through the flag bits.
        collider.dontSpawn = true;
        collider.ignoresEnemy = true;
        collider.ignoresBullets = true;
        collider.ignoresPlayer = true;
        collider.flags |= CollisionPoly.FLAG_IGNORE_PLAYER;
        collider.flags |= CollisionPoly.FLAG_IGNORE_BULLETS;
        collider.flags |= CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;
        collider.flags |= CollisionPoly.FLAG_IGNORE_ENEMY;
    }

    public ButtonAction[] parseActions(String actionString) {
        return Utility.parseButtonActions(actionString, this);
    }

    public void setTextVisibility(boolean prevState) {
        // true shows onText and hides offText; false does the reverse.
        if (onText != null) {
            onText.setHidden(!prevState);
        }

        if (offText != null) {
            offText.setHidden(prevState);
        }
    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
        if (properties.containsKey("onText")) {
            onText = (DecorationText) PolygonMap.entities.get(properties.get("onText"));
            if (onText != null) {
                onText.setHidden(true);
            }
        }
        if (properties.containsKey("offText")) {
            offText = (DecorationText) PolygonMap.entities.get(properties.get("offText"));
            if (offText != null) {
                offText.setHidden(true);
            }
        }

        if (properties.containsKey("attachedEntity")) {
            attachedEntity = PolygonMap.entities.get(properties.get("attachedEntity"));
        }

        // Both texts start hidden and are then set from whether the on bitmap is current; when
        // both bitmaps are null this counts as on.
        setTextVisibility(currentBitmap == onBitmap);

        cinematicEventActions = parseActions(properties.get("cinematicEvent"));

        cinematicEndActions = parseActions(properties.get("cinematicEnd"));

        // When present, steamCinematicEnd replaces the list parsed from cinematicEnd.
        if (properties.containsKey("steamCinematicEnd")) {
            cinematicEndActions = parseActions(properties.get("steamCinematicEnd"));
        }

        priorityCinematicEnd = properties.get("priorityCinematicEnd");

        if (mapInfo.attributes.containsKey("lockImage")) {
            lockImage = (DecorationImage) PolygonMap.entities.get(mapInfo.attributes.get("lockImage"));
            if (lockImage != null) {
                // Only a lock image without a parent is adopted as a child of this button.
                if (lockImage.parent == null) {
                    lockImage.resetParent();
                    addChild(lockImage);
                }
            }
        }
        if (mapInfo.attributes.containsKey("noClickLock")) {
            noClickLockImage = (DecorationImage) PolygonMap.entities.get(mapInfo.attributes.get("noClickLock"));
            if (noClickLockImage != null) {
                noClickLockImage.setVisible(false);
            }
        }
        if (mapInfo.attributes.containsKey("noClickMsg")) {
            noClickDefaultText = "Not Available";
            noClickMessage = mapInfo.attributes.get("noClickMsg");
        }

        // The collider's own properties can also mark a back key, which changes the click sound to
        // 156.
        if (collider != null && collider.properties.containsKey("isBackKey")) {
            soundId = 156;
        }

        // Same lock evaluation as in refreshState, run here so the lock image is right as soon as
        // the linked entities are resolved.
        if (showLockConditions != null) {
            for (int i = 0; i < showLockConditions.length; i++) {
                locked = GUIData.checkCondition(this, showLockConditions[i]);
                if (lockImage != null) {
                    lockImage.setVisible(locked);
                }
            }
        } else if (lockImage != null) {

            boolean locked = true;

            if (checkLock != null && !InformationCenter.isUnlocked(checkLock)) {
                locked = false;
            }
            lockImage.isHidden = (locked);
        }
    }

    public void updateCollider() {
        if (collider != null) {
            // Moves the collider by the position change since lastX/lastY, then rotates it about
            // the button position.
            collider.moveInMap(position.x - lastX, position.y - lastY, PolygonMap.getInstance());
            collider.rotateAround(position, rotation);
        }
    }

    public void onReset() {

    }

    @Override
    public void onSetValue3(int id, int newVal, int oldVal) {
        // Routes onSetValue3 to onPress and onSetValue to onRelease, passing newVal and oldVal as
        // x and y.
        onPress(id, newVal, oldVal);
    }

    @Override
    public void onSetValue(int id, int newVal, int oldVal) {
        onRelease(id, newVal, oldVal);
    }

    @Override
    public void press() {
        // press and release act as pointer 1 at the button's own position.
        onPress(1, (int) position.x, (int) position.y);
    }

    @Override
    public void handleAnimationEvent(int trackID, float time, String eventName) {

    }

    @Override
    public void handleEvent(int key) {

    }

    @Override
    public void release() {
        onRelease(1, (int) position.x, (int) position.y);
    }

    @Override
    public void handleCinematicEvent(String name, String[] data, Cinematic owner) {
        // A triggerGUIEvent dispatches layer event 8000 whatever the owner; a cinematic triggered
        // by this button runs cinematicEventActions; anything else goes to the parent class.
        if (name.contains("triggerGUIEvent")) {
            PolygonMap.getInstance().dispatchLayerEvent(8000);
        } else if (owner.triggerName != null && owner.triggerName.equals(this.name)) {
            runActions(cinematicEventActions);
        } else {
            super.handleCinematicEvent(name, data, owner);
        }
    }

    @Override
    public void onTimelineEnd() { // animation end
        updateCollider();
    }

    @Override
    public void cinematicEnded(Cinematic cinematic) {
        // Returns at once unless this button triggered the cinematic.
        if (!name.equals(cinematic.triggerName)) {
            return;
        }
        if (cinematic.triggerName != null) {
            // With no priority name, the end actions run for the button's own cinematic; with one,
            // only when the ending cinematic has that name, e.g. priority "intro" runs them only
            // when "intro" ends.
            if (priorityCinematicEnd == null && (cinematic.triggerName != null && cinematic.triggerName.equals(name))) {
                runActions(cinematicEndActions);
            } else if (priorityCinematicEnd != null && priorityCinematicEnd.equals(cinematic.name)) {
                runActions(cinematicEndActions);
            }
        } else {
            super.cinematicEnded(cinematic);
        }
        // Clearing the trigger name keeps the same cinematic from running these actions again.
        cinematic.triggerName = null;
    }

    public void reloadState() {
        // Clears the lock and hides the no-click image, then rebuilds the sound and the checkCount
        // lock.
        locked = false;
        if (noClickLockImage != null) {
            noClickLockImage.setVisible(false);
        }
        try {
            soundId = Integer.parseInt(mapInfo.attributes.getOrDefault("soundToPlay", "157"));

            if (mapInfo.attributes.containsKey("isBackKey")) {
                soundId = 156;
            }
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }

        if (mapInfo.attributes.containsKey("checkCount")) {
            // The count lock applies only with no game mode or in mode 1001; in other modes the
            // button stays unlocked.
            if (LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.modeId == 1001) {
                // The condition string is "checkCount|" followed by the attribute value.
                locked = GUIData.checkCondition(GUIButtonAbstract.this, "checkCount|" + mapInfo.attributes.get("checkCount"));
                if (noClickLockImage != null) {
                    noClickLockImage.setVisible(locked);
                }
            }
        }
    }

    @Override
    public boolean isInsideRect(Rect boundingBox) {
        // With no collider, or while a timeline runs, the button always counts as inside.
        return collider == null || isTimelineActive || collider.minX - PolygonMap.screenOffset.x < GameManager.frameRate && collider.maxX - PolygonMap.screenOffset.x > 0 && collider.minY - PolygonMap.screenOffset.y < GameManager.screenHeight && collider.maxY - PolygonMap.screenOffset.y > 0;
    }


    @Override
    public boolean isAutoButton() {
        return blackLayer;
    }

    @Override
    public boolean isSelectable() {
        return isGUIEntity;
    }

    @Override
    public float getScreenX() {
        // GUI entities are placed relative to screenOffset, other entities relative to
        // cameraPosition.
        return isGUIEntity ? position.x - PolygonMap.getInstance().screenOffset.x : position.x - PolygonMap.getInstance().cameraPosition.x;
    }

    @Override
    public float getScreenY() {
        return isGUIEntity ? position.y - PolygonMap.getInstance().screenOffset.y : position.y - PolygonMap.getInstance().cameraPosition.y;
    }

    @Override
    public float getWidth() {
        return collider.getWidth();
    }

    @Override
    public float getHeight() {
        return collider.getHeight();
    }

    @Override
    public void drawSubEntities(PolygonSpriteBatch g, Point windowOffset) {
        drawButton(g, windowOffset);
        super.drawSubEntities(g, windowOffset);
    }

    @Override
    public float getPriority() {
        // Depth z doubles as the priority.
        return position.z;
    }

    @Override
    public float getDefaultHealth() {
        if (currentBitmap != null) {
            // 30% of the bitmap height, e.g. 200 gives 60; 0 when there is no bitmap.
            return currentBitmap.getHeight() * 0.30f;
        }
        return 0;
    }

    @Override
    public float getDefaultHeight() {
        // 30% of the bitmap width, or 0 when there is no bitmap.
        if (currentBitmap != null) {
            return currentBitmap.getWidth() * 0.30f;
        }
        return 0;
    }

    @Override
    public void moveWithParent(float screenOffsetX, float screenOffsetY, float parentRotation, float scaleX, float scaleY) {
        super.moveWithParent(screenOffsetX, screenOffsetY, parentRotation, scaleX, scaleY);
        // Keeps the collider on the button after the parent moves it.
        updateCollider();
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    public GUIButtonAbstract(GUIButtonAbstract copyFrom, String name) {
        // Runs the full constructor on the source's mapInfo, so both buttons share one attribute
        // map; the name is set afterwards.
        this(copyFrom.mapInfo, copyFrom.buttonType, copyFrom.typeId);
        this.name = name;
        if (copyFrom.collider != null) {
            // The child collider and registration are only made when the source has a collider.
            createChildButton(name, copyFrom);
        }
    }

    @Override
    public void drawGUI(PolygonSpriteBatch graphicsContext) {
        super.drawGUI(graphicsContext);

    }

}
