package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A cell of a grid. Keeps references to the polygons and entities registered into it (either completely or partially).
 */
public class GridCell {
	public int row, column;
	public float left, right, top, bottom;
	public ArrayList<Entity> entityList = new ArrayList<Entity>();
	public ArrayList<Entity> dynamicEntityList = new ArrayList<Entity>();
	public HashSet<Entity> entitySet = new HashSet<Entity>();
	public Entity entities[], dynamicEntities[];
	public DictionaryKeyValue<Integer, CollisionPoly> polygons = new DictionaryKeyValue<Integer, CollisionPoly>();
	public DictionaryKeyValue<Integer, Entity> entityMap = new DictionaryKeyValue<Integer, Entity>();
	public DictionaryKeyValue<Integer, GameObject> gameObjectMap = new DictionaryKeyValue<Integer, GameObject>();
	public DictionaryKeyValue<Integer, Entity> specialEntityMap = new DictionaryKeyValue<Integer, Entity>();
	
	/**
	 * row and column follow the grid's row-major ids; the edges are world coordinates.
	 */
	public GridCell(int id, int columns, int width, int height, float xo, float yo) {
		row = id / columns;
		column = id % columns;
		left = xo + column * width;
		right = left + width;
		top = yo + row * height;
		bottom = top + height;
		int hw = width / 2;
		int hh = height / 2;
	}

	/**
	 * Add a polygon to the local cell.
	 */
	public void addPolygon(CollisionPoly poly) {
		// Keyed by polygon id, so adding the same id again replaces the entry.
		polygons.put(poly.id, poly);
	}

	/**
	 * Add an entity to the local cell
	 */
	public void addEntity(Entity entity) {
		// Duplicates are not filtered, so adding an entity twice lists it twice until the next
		// snapshot.
		entityList.add(entity);
		// type 99913 entities are also kept in the dynamic list
		if (entity.typeId == 99913) {
			dynamicEntityList.add(entity);
		}

	}

	/**
	 * Register an entity by its ids and type into the cell's lookup maps.
	 */
	public void registerEntity(Entity entity) {
		if (!entity.skipEntityMap && entity.canRegisterInGrid()) {
			// entityMap and gameObjectMap are keyed by gridKey; specialEntityMap below is keyed
			// by id. A repeated key replaces the earlier entry.
			entityMap.put(entity.gridKey, entity);
		}

		if (entity.gameObject != null) { // gameobjects
			gameObjectMap.put(entity.gridKey, entity.gameObject);
		}
		if (entity.typeId == 309) { // special entities

			specialEntityMap.put(entity.id, entity);
		}

		if (entity.trackInEntitySet || entity.forceTrackInEntitySet)
		{

			entitySet.add(entity);
		}
	}

	/**
	 * Copies the entity and dynamic entity lists into arrays and clears the lists.
	 */
	public void snapshotLists() {
		// The arrays hold only what was added since the last snapshot, and the lists are emptied
		// for the next round. getEntity and the count getters need at least one snapshot first,
		// because until then the arrays are null.
		entities = new Entity[entityList.size()];
		for (int i = 0; i < entities.length; i++) {
			entities[i] = entityList.get(i);
		}

		entityList.clear();
		dynamicEntities = new Entity[dynamicEntityList.size()];
		for (int i = 0; i < dynamicEntities.length; i++) {
			dynamicEntities[i] = dynamicEntityList.get(i);
		}
		dynamicEntityList.clear();
	}

	/**
	 * Clear all the local data from the cell.
	 */
	public void deallocate() {
		// The maps become null, so their getters return null afterwards. entityList,
		// dynamicEntityList and entitySet are left as they are.
		if (polygons != null) {
			polygons.clear();
		}
		polygons = null;

		if (entityMap != null) {
			entityMap.clear();
		}
		if (specialEntityMap != null) {
			specialEntityMap.clear();
		}
		if (gameObjectMap != null) {
			gameObjectMap.clear();
		}
		specialEntityMap = null;
		entityMap = null;
		gameObjectMap = null;
	}

	
	
	public DictionaryKeyValue<Integer, CollisionPoly> getPolygons() {
		return polygons;
	}

	public Entity getDynamicEntity(int index) {
		return dynamicEntities[index];
	}

	public Entity getEntity(int index) {
		return entities[index];
	}

	public int getDynamicCount() {
		return dynamicEntities.length;
	}

	public int getEntityCount() {
		return entities.length;
	}

	public HashSet<Entity> getEntitySet() {
		return entitySet;
	}

	/**
	 * Return all the special entities.
	 */
	public DictionaryKeyValue<Integer, Entity> getSpecialEntities() {
		return specialEntityMap;
	}

	public DictionaryKeyValue<Integer, Entity> getEntityMap() {
		return entityMap;
	}

	public DictionaryKeyValue<Integer, GameObject> getGameObjects() {
		return gameObjectMap;
	}

	/**
	 * Draw the cell on the grid. Used for debugging.
	 */
	public void drawCell(PolygonSpriteBatch g, Point cameraPoint) {
		// Debug outline: the four cell edges are drawn in camera space with the camera line width.
		Bitmap.drawLine(g, left - cameraPoint.x,top - cameraPoint.y,left - cameraPoint.x,bottom - cameraPoint.y, (int)CameraController.lineWidth,0xFF, 69, 0,255);
		Bitmap.drawLine(g, right - cameraPoint.x,top - cameraPoint.y,right - cameraPoint.x,bottom - cameraPoint.y, (int)CameraController.lineWidth,0xFF, 69, 0,255);
		Bitmap.drawLine(g, right - cameraPoint.x,top - cameraPoint.y,left - cameraPoint.x,top - cameraPoint.y, (int)CameraController.lineWidth,0xFF, 69, 0,255);
		Bitmap.drawLine(g, right - cameraPoint.x,bottom - cameraPoint.y,left - cameraPoint.x,bottom - cameraPoint.y, (int)CameraController.lineWidth,0xFF, 69, 0,255);
	}

}
