/*
 * Keeps one shared entity of type -1, named "Invalid" and placed at Float.MAX_VALUE on both axes,
 * whose hierarchy and update hooks do nothing. getInstance builds it lazily. The constructor
 * itself assigns instance, so any new InvalidEntity replaces the shared one. init releases the
 * current object and clears the field, so the next getInstance builds a fresh one.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Singleton placeholder entity that ignores updates, drawing and hierarchy changes.
 */
public class InvalidEntity extends Entity {
	public static Entity instance;

	public static void init() {
		if (instance != null) {
			instance.release2();
		}
		instance = null;
	}

	public InvalidEntity() {
		super();
		typeId = -1;
		name = "Invalid";
		instance = this;
		position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
	}

	public static Entity getInstance() {
		if (instance == null)
			instance = new InvalidEntity();
		return instance;
	}

	@Override
	public void handleEvent(int event) {

	}

	@Override
	public void handleAnimationEvent(int event, float value, String data) {

	}

	@Override
	public void onReset() {

	}

	@Override
	public void onTick() {

	}

	@Override
	public void updateBody() {
	}

	@Override
	public void drawBody(PolygonSpriteBatch g, Point cameraOffsetPoint) {
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	public void resetParent() {
		// Makes the entity its own parent, so parent is not null after this call.
		parent = this;
	}

	@Override
	public void readParentName(DictionaryKeyValue<String, String> entityMapInfo) {
		// Once resetParent has run, parent is this object, so this renames the entity itself.
		parent.name = "InvalidParent";
		parentName = "InvalidParent";

	}

	@Override
	public void detachChildren() {

	}

	@Override
	public void removeChild(Entity child) {

	}

	@Override
	public void addChild(Entity child) {

	}

	@Override
	public void updateChildrenTransform() {

	}

	@Override
	public void detachFromParent() {

	}

	@Override
	public void saveLastPosition() {

	}

	public boolean isReleasing = false;

	@Override
	public void release2() {
		// Stops a nested release2 while the parent release is running.
		if (isReleasing)
			return;
		isReleasing = true;
		super.release2();
		isReleasing = false;
	}
}
