/*
 * A single shared map entity that turns switch messages into camera settings, the warning screen
 * and enemy settings, and renders particle effects during its body draw. getOrCreate returns the
 * existing instance or builds one; without map info it builds a default-named info and also adds
 * the new entity to the polygon map's entity list. release2 clears the static field, so the next
 * getOrCreate builds a fresh object. Camera attributes take effect only while CameraController has
 * a current node, and most of them write to both the node's activeConfig and its baseConfig.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GlobalObject extends Entity {

	/**
	 * Set only by getOrCreate and cleared by release2; calling the constructor directly does not
	 * set it.
	 */
	public static GlobalObject instance = null;

	public static GlobalObject getOrCreate(EntityMapInfo info) {
		if (instance != null)
			return instance;
		// With map info supplied, the entity is only constructed, and the addToList registration
		// below is skipped.
		if (info == null) {
			info = new EntityMapInfo();
			// reset runs first, so the name assigned next is the last write to it.
			info.reset();
			info.name = "GlobalObject";
			instance = new GlobalObject(info);
			EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), instance, instance.name, info.attributes);
		} else
			instance = new GlobalObject(info);
		return instance;
	}

	public GlobalObject(EntityMapInfo info) {
		super(info);

	}

	@Override
	public void release2() {
		// Cleared before the parent release so getOrCreate cannot hand out the object being
		// released.
		instance = null;
		super.release2();
	}

	public final void shakeSpine(String data, CamNode node) {
		// The value has the form name*count, where the name is hashed into the spawner id and the
		// count defaults to 1. For example, "boom*3" gives hash("boom") and 3, while "boom" gives
		// a count of 1. A non-numeric count throws NumberFormatException.
		String[] token = data.split("\\*");
		Integer spawnerId = PlatformService.hashString(token[0]);
		int poolCount = (int) ((token.length == 1) ? 1 : Integer.parseInt(token[1]));
		// The label is built only in debug mode; otherwise null is passed.
		String label = Debug.enabled ? (node.name + " " + data) : null;
		CameraController.spineShake(spawnerId, poolCount, label);
	}

	@Override
	public void onSwitchString(Switch_v2 sourceSwitch, String attribute, String value) {
		// Fetched once; every camera branch below is skipped when there is no current node.
		CamNode camNode = CameraController.getCurrentNode();
		if (camNode != null) {
			if (attribute.equalsIgnoreCase("setCamNode") || attribute.equalsIgnoreCase("set")) {

				CamNode nodeToSet = CameraController.getNode(value);
				// An unknown node name does nothing; the switch goes from the current node to the
				// named one.
				if (nodeToSet != null)
					nodeToSet.switchFrom(CameraController.getCurrentNode());
			} else if (attribute.equalsIgnoreCase("setTargetObject")) {

				Entity object = PolygonMap.entities.get(value);

				// "Player" overrides the map lookup with the gameplay player, whatever the
				// entities map holds under that name.
				if (value.equals("Player")) {
					object = ViewGameplay.playerQuery.getPlayer();
				}

				CameraController.setTarget(object);
			} else if (attribute.equalsIgnoreCase("isTrapPlayerX")) {
				// Any value other than a case-insensitive "true" gives false. The lockScroll
				// branches below store a byte instead, 1 for "true" and -1 for anything else.
				camNode.activeConfig.trapPlayerX = camNode.baseConfig.trapPlayerX = value.equalsIgnoreCase("true");
			} else if (attribute.equalsIgnoreCase("isTrapPlayerY")) {
				camNode.activeConfig.trapPlayerY = camNode.baseConfig.trapPlayerY = value.equalsIgnoreCase("true");
			} else if (attribute.equalsIgnoreCase("lockScrollX"))
				camNode.activeConfig.lockScrollX = camNode.baseConfig.lockScrollX = (byte) (value.equalsIgnoreCase("true") ? 1 : -1);
			else if (attribute.equalsIgnoreCase("lockScrollY"))
				camNode.activeConfig.lockScrollY = camNode.baseConfig.lockScrollY = (byte) (value.equalsIgnoreCase("true") ? 1 : -1);
			else if (attribute.equalsIgnoreCase("scrollFunction")) {
				// Names are compared without regard to case and the first match wins; an unknown
				// name leaves the index unchanged.
				for (int i = 0; i < CamNode.scrollFunctionNames.length; i++) {
					if (value.equalsIgnoreCase(CamNode.scrollFunctionNames[i])) {
						camNode.activeConfig.scrollFunctionIndex = camNode.baseConfig.scrollFunctionIndex = i;
						break;
					}
				}
			} else if (attribute.equalsIgnoreCase("spineShake"))
				shakeSpine(value, camNode);
			else if (attribute.equalsIgnoreCase("shake")) {
				// The value holds three '-'-separated numbers. The first and third are seconds and
				// are turned into milliseconds; the middle one is passed as is. For example,
				// "0.5-10-0.2" calls shake(500, 10.0, 200).
				String[] horVertTime = Utility.splitString(value, "-");
				int time = (int) (1000 * Float.parseFloat(horVertTime[0]));
				CameraController.shake(time, Float.parseFloat(horVertTime[1]), (int) (1000 * Float.parseFloat(horVertTime[2])));
			} else if (attribute.equalsIgnoreCase("vibrate")) {
				Game.triggerHapticFromStrings(Utility.splitString(value, "-"));
			}
		}
		// Checked even when there is no camera node, and matched with contains rather than
		// equality. Characters from index 22 onward name a switch entity, so the attribute must be
		// at least 22 characters long.
		if (attribute.contains("showWarning")) {
			Switch_v2 purhhaseAnimSwitch = (Switch_v2) PolygonMap.entities.get(attribute.substring(22));
			ViewGameplay.setScreen(ViewGameplay.boosterScreen);
			ScreenWarning.warningSwitch = purhhaseAnimSwitch;
		} else if (attribute.contains("enemyBlink")) {
			// Boolean.parseBoolean gives true only for a case-insensitive "true".
			Enemy.setUseDeathTimer(Boolean.parseBoolean(value));
		}
	}

	@Override
	public void onSwitchFloat(Switch_v2 sourceSwitch, String attribute, float value) {
		switch (attribute) {
		case "drawOrder":
			// Handled before the camera check, so draw order changes even without a current node.
			// It sets both the depth and zOrder.
			position.z = zOrder = value;
			break;
		}
		CamNode camNode = CameraController.getCurrentNode();
		if (camNode != null) {
			// These float settings are written to both configs, like the string settings above.
			if (attribute.equalsIgnoreCase("offsetX"))
				camNode.activeConfig.camOffsetX = camNode.baseConfig.camOffsetX = value;
			else if (attribute.equalsIgnoreCase("offsetY"))
				camNode.activeConfig.camOffsetY = camNode.baseConfig.camOffsetY = value;
			else if (attribute.equalsIgnoreCase("lerp"))
				camNode.activeConfig.lerp = camNode.baseConfig.lerp = value;
			else if (attribute.equalsIgnoreCase("scaleMax"))
				camNode.activeConfig.scaleMax = camNode.baseConfig.scaleMax = value;
		}
		
		if (attribute.contains("showWarning")) {
			Switch_v2 purhhaseAnimSwitch = (Switch_v2) PolygonMap.entities.get(attribute.substring(22));
			ViewGameplay.setScreen(ViewGameplay.boosterScreen);
			ScreenWarning.warningSwitch = purhhaseAnimSwitch;
		}
	}

	@Override
	public void onTick() {

	}

	@Override
	public void updateBody() {

	}

	@Override
	public void drawBody(PolygonSpriteBatch g, Point cameraOffsetPoint) {
		// Particle effects are drawn with the same camera offset as this entity's body.
		ParticleEffectManager.render(g, cameraOffsetPoint);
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
}
