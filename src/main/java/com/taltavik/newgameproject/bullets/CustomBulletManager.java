/*
 * Runs the per-frame update, collision and drawing passes for custom bullets held in
 * bulletsToUpdate and bulletsToCheck, plus a list of lasers, through a lazily created shared
 * instance. update advances each bullet, drops removed ones and registers visible ones into
 * entitiesToUpdate, which render then draws in foreground, highlight and front passes. Collision
 * pre-filtering uses a grid at three cell sizes: computeCells stores the cells a target covers,
 * and isHitByBullet compares them with each bullet's cached cell, level by level. The cell caches
 * stay unallocated until resizeCaches runs.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.FormationBulletSpawner.FormationManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CustomBulletManager {
	
	public ArrayList<LaserBeam> lasers;
	public static CustomBulletManager instance;
	public DictionaryKeyValue<Integer, BulletTrailMetaData> trailMetaData;
	/**
	 * One array per cell size level, filled by computeCells for a target and read by
	 * isHitByBullet; both must use the same camera position and cell counts.
	 */
	public int[][] cellIndices = new int[3][1];
	/**
	 * Set by setCellSize: cellCountX and cellCountY serve as the cell width and height in the
	 * divisions below, and cellStride is the number of cells per row.
	 */
	public int cellCountX, cellCountY, cellStride;
	/**
	 * Cell size levels 2, 4 and 8, indexed 0 to 2.
	 */
	public static final int[] cellSizes = new int[] { (int) Math.pow(2, 1), (int) Math.pow(2, 2), (int) Math.pow(2, 3) };

	public DictionaryKeyValue<Integer, CustomBullet> customBullets;

	public ArrayList<CustomBullet> bulletsToUpdate;
	public ArrayList<CustomBullet> bulletsToCheck;
	public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>> cellFloatCache;
	public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>> cellShortCache;
	public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>> cellMeshCache;

	public ArrayList<Entity> entitiesToUpdate;
	public ArrayList<Entity> removedEntities;
	/**
	 * Indexed by instanceId modulo 2000; -1 marks a free slot, any other value is the id
	 * registered there this frame.
	 */
	public int[] bulletSlots = new int[2000];
	public static CustomBulletManager getInstance() {
		if (instance == null) {
			instance = new CustomBulletManager();
		}
		return instance;
	}

	public CustomBulletManager() {
		reset();
	}

	/**
	 * Allocates three zeroed caches of 800 entries; getCachedCell takes ids modulo cacheSize, so
	 * this must run before any cached lookup.
	 */
	public void resizeCaches() {
		cacheSize = 800;
		cellCacheA = new short[cacheSize];
		cellCacheB = new short[cacheSize];
		cellCacheC = new short[cacheSize];
	}

	/**
	 * Skips the bullet when its slot is taken, which blocks double registration within a frame and
	 * also skips a bullet whose id matches a registered one modulo 2000.
	 */
	public final void registerBullet(CustomBullet entity) {

		if (bulletSlots[entity.instanceId % bulletSlots.length] != -1)
			return;
		entitiesToUpdate.add(entity);
		bulletSlots[entity.instanceId % bulletSlots.length] = entity.instanceId;
		if(Debug.enabled) {
			DebugScreenDisplay.showBullet(entity);
		}
	}

	public void removeEntity(Entity entity) {
		removedEntities.add(entity);
	}

	/**
	 * setCellSize must precede each getCellIndices call because getCellIndices reads the cell
	 * fields it sets.
	 */
	public void computeCells(Entity entity, Point cameraPosition, int cellsHorizontal, int cellsVertical) {
		float horizontal = cellsHorizontal;
		float vertical = cellsVertical;
		setCellSize(0, horizontal, vertical);
		cellIndices[0] = getCellIndices(entity, cameraPosition);
		setCellSize(1, horizontal, vertical);
		cellIndices[1] = getCellIndices(entity, cameraPosition);
		setCellSize(2, horizontal, vertical);
		cellIndices[2] = getCellIndices(entity, cameraPosition);
	}

	/**
	 * With 64 by 32 cells at level 1 (size 4): cellCountX 16, cellCountY 8, cellStride 64 / 16 =
	 * 4.
	 */
	public final void setCellSize(int cellSize, float cellsHorizontal, float cellsVertical) {

		cellCountX = (int) (cellsHorizontal / cellSizes[cellSize]);
		cellCountY = (int) (cellsVertical / cellSizes[cellSize]);
		cellStride = (int) (cellsHorizontal / cellCountX);
	}

	public final int[] getCellIndices(Entity entity, Point cameraPosition) {
		float bX = entity.left;
		float bY = entity.top;
		float b2X = entity.right;
		float b2Y = entity.bottom;

		bX = bX - cameraPosition.x;
		bY = bY - cameraPosition.y;
		b2X = b2X - cameraPosition.x;
		b2Y = b2Y - cameraPosition.y;

		// start is the top-left cell, middle the bottom-left and end the top-right. With the level
		// 1 values and bounds left 40, top 20, right 70, bottom 30 relative to the camera: start 2
		// + 2*4 = 10, middle 2 + 3*4 = 14, end 4 + 2*4 = 12.
		int start = (int) bX / cellCountX + (int) bY / cellCountY * cellStride;
		int middle = (int) bX / cellCountX + (int) b2Y / cellCountY * cellStride;
		int end = (int) b2X / cellCountX + (int) bY / cellCountY * cellStride;

		// If all the corners are using the same cell then return only one cell
		if (start == middle && middle == end) {
			return new int[] { start };
		}

		// Else Find the cellIndices occupied by the current entity
		int w = Math.abs(start - end) + 1;
		int h = Math.abs(start - middle);
		h /= cellStride;
		h++; // Add one to the height since we subtract 1 in the end
		int[] index = new int[w * h];
		int indexPos = 0;
		// Cells are listed column by column: the example yields 10, 14, 11, 15, 12, 16.
		for (int i = 0; i < w; i++) {
			index[indexPos] = start;
			indexPos++;
			int currentIndex = start;
			for (int j = 1; j < h; j++) {
				currentIndex += cellStride;
				index[indexPos] = currentIndex;
				indexPos++;
			}
			start++;
		}
		return index;
	}

	public void dispose() {
		reset();

		resizeCaches();
	}

	/**
	 * Needs computeCells to have run with the same camera position and cell counts. At each level,
	 * from size 2 up to 8, the bullet's cached cell must appear among the stored cells; a miss at
	 * any level returns false, and a match at the last level returns true.
	 */
	public boolean isHitByBullet(Entity targetEntity, Bullet entity, Point cameraPosition, int cellCountW, int cellCountH) {
		int[] cellIndices;
		for (int x = 0; x < 3; x++) {
			setCellSize(x, cellCountW, cellCountH);
			cellIndices = this.cellIndices[x];
			int currentCell = getCachedCell(x, entity, cameraPosition);
			boolean found = false;
			for (int i = 0, n = cellIndices.length; i < n; i++) {
				if (currentCell == cellIndices[i]) {
					// If this was last cells, then our entity is definitely overlapping the current cell
					// Otherwise mark the found flag as true
					if (x == cellSizes.length - 1) return true;
					found = true;
					break;
				}
			}
			// If the entity was not found on the current cell then it can't be in any of the upcoming ones
			// So return false
			if (!found) return false;

		}
		return false;
	}

	/**
	 * With no bullets to check, each laser is tested against each active bullet in
	 * bulletsToUpdate. Otherwise each checked bullet is tested against each active updated bullet,
	 * and the laser at the checked bullet's index, when one exists, is tested against that same
	 * updated bullet once the pair's layers match.
	 */
	public void checkCollisions(Point cameraPosition) {
		int size = bulletsToCheck.size();
		int bulletsSize = bulletsToUpdate.size();

		if (size == 0) {
			for (int i = 0; i < lasers.size(); ++i) {
				GameObject hitter1 = lasers.get(i);
				if (hitter1.collision == null) continue;

				for (int j = 0; j < bulletsSize; ++j) {
					GameObject hittee2 = bulletsToUpdate.get(j);

					if (hittee2.collision == null || hitter1.collision == null || !hittee2.isActive()) continue;
					// A pair interacts only when the layer matrix holds 1 and the shapes overlap;
					// canInteractWith then runs both ways, with collision rechecked after each
					// call because a callback may clear either side's collision.
					if (CollisionManager.layerCollisionMatrix[hitter1.collision.layerId][hittee2.collision.layerId] == 1
							&& hitter1.collision.overlaps(hittee2.collision)) {
						hitter1.canInteractWith(hittee2);

						if (hitter1.collision == null || hittee2.collision == null) continue;

						hittee2.canInteractWith(hitter1);

						if (hitter1.collision == null || hittee2.collision == null) continue;
					}
				}
			}
		} else {
			for (int i = 0; i < size; i++) {
				GameObject bullet = bulletsToCheck.get(i);
				for (int j = 0; j < bulletsSize; j++) {
					GameObject bullet2 = bulletsToUpdate.get(j);
					if (bullet2.collision != null && bullet.collision != null && bullet2.isActive() && CollisionManager.layerCollisionMatrix[bullet.collision.layerId][bullet2.collision.layerId] == 1) {
						if (bullet.collision.overlaps(bullet2.collision)) {
							bullet.canInteractWith(bullet2);
							if (bullet.collision == null || bullet2.collision == null) continue;
							bullet2.canInteractWith(bullet);
							if (bullet.collision == null || bullet2.collision == null) continue;
						}
						if (lasers.size() > i) {
							GameObject laser = lasers.get(i);
							if (bullet2.collision != null && laser.collision != null && bullet2.isActive() && CollisionManager.layerCollisionMatrix[laser.collision.layerId][bullet2.collision.layerId] == 1) {
								if (laser.collision.overlaps(bullet2.collision)) {
									laser.canInteractWith(bullet2);
									if (laser.collision == null || bullet2.collision == null) continue;
									bullet2.canInteractWith(laser);
									if (laser.collision == null || bullet2.collision == null) continue;
								}
							}
						}
					}
				}
			}
		}
	}

	public int cacheSize = 0;
	public short[] cellCacheA;
	public short[] cellCacheB;
	public short[] cellCacheC;

	/**
	 * Uses the slot for instanceId modulo cacheSize at the given level, so ids equal modulo 800
	 * share a slot. A stored 0 counts as empty, so cell 0 is computed again on every call.
	 * Otherwise the cell comes from the entity's position, not its bounds, using the current
	 * setCellSize values. Stored cells are not cleared here, so later calls return them even after
	 * the entity moves.
	 */
	public final int getCachedCell(int cellSize, Entity entity, Point cameraPosition) {
		short cell = -999;
		if (cellSize == 0) {
			cell = cellCacheA[entity.instanceId % cacheSize] != 0 ? cellCacheA[entity.instanceId % cacheSize] : -999;
		} else if (cellSize == 1) {
			cell = cellCacheB[entity.instanceId % cacheSize] != 0 ? cellCacheB[entity.instanceId % cacheSize] : -999;
		} else if (cellSize == 2) {
			cell = cellCacheC[entity.instanceId % cacheSize] != 0 ? cellCacheC[entity.instanceId % cacheSize] : -999;
		}
		if (cell != -999)
			return cell;
		int xPos = (int) (entity.position.x - cameraPosition.x);
		int yPos = (int) (entity.position.y - cameraPosition.y);
		cell = (short) (xPos / cellCountX + yPos / cellCountY * cellStride);
		if (cellSize == 0) {
			cellCacheA[entity.instanceId % cacheSize] = cell;
		} else if (cellSize == 1) {
			cellCacheB[entity.instanceId % cacheSize] = cell;
		} else if (cellSize == 2) {
			cellCacheC[entity.instanceId % cacheSize] = cell;
		}
		return cell;
	}

	public ArrayList<CustomBullet> getBullets() {
		return bulletsToUpdate;
	}

	public ArrayList<CustomBullet> getOtherBullets() {
		return bulletsToCheck;
	}


	/**
	 * Foreground is drawn for every registered entity before any highlight or front pass, so
	 * fronts land over all foregrounds.
	 */
	public void render(PolygonSpriteBatch gc) {
		Object[] keySet = customBullets.keys();
		PolygonSpriteBatch g = gc;
		PolygonMap polyMap = PolygonMap.getInstance();
		for (int i = 0; i < keySet.length; i++) {
			customBullets.get((Integer) keySet[i]).drawSkeletonSimple(g);
		}
		for (int i = 0; i < entitiesToUpdate.size(); i++) {
			Entity entity = entitiesToUpdate.get(i);
			if (!entity.isRemovedFlag()) entity.drawForeground(g, PolygonMap.getInstance().cameraPosition);
		}

		for (int i = 0; i < removedEntities.size(); i++) {
			Entity entity = removedEntities.get(i);
			if (!entity.isRemovedFlag()) entity.drawForeground(g, polyMap.cameraPosition);
		}
		// Queued removed entities are drawn for one frame, then forgotten.
		removedEntities.clear();

		for (int i = 0; i < entitiesToUpdate.size(); i++) {
			Entity entity = entitiesToUpdate.get(i);
			if (!entity.isRemovedFlag()) {
				entity.drawWithHighlight(g, polyMap.cameraPosition);
				entity.drawFront(g, polyMap.cameraPosition);
			}
		}
	}

	/**
	 * entitiesToUpdate and customBullets are emptied first, so render draws only bullets
	 * registered during this call.
	 */
	public void update() {
		FormationManager.getInstance().updateAll();
		entitiesToUpdate.clear();
		Iterator<CustomBullet> iter = bulletsToUpdate.iterator();
		customBullets.clear();
		PolygonMap polyMap = PolygonMap.getInstance();
		while (iter.hasNext()) {
			CustomBullet cbItem = iter.next();
			if (cbItem != null) {
				// Freed before any other step so registerBullet below can take the slot again this
				// frame.
				bulletSlots[cbItem.instanceId % bulletSlots.length] = -1;

				// Only bullets whose isVisible is false are enabled, updated and registered here;
				// others stay in the list unchanged.
				if (cbItem.isVisible == false) {
					if (!cbItem.isActive()) cbItem.enable();
					polyMap.updateGridCells(cbItem);
					// An exception in one bullet's update is logged and the loop goes on to the
					// next bullet.
					try {
						if (!DebugEntityEditor.active2)
							cbItem.updateFrame();
					} catch (Exception e) {
						e.printStackTrace();
						PlatformService.logException("BulletException", e);
					}

					if (Debug.enabled) {
						DebugScreenDisplay.frameCount++;
						DebugScreenDisplay.drawBullet(cbItem);
					}

					// Removed through iter.remove so the list can shrink during iteration; the
					// bullet's game object loses its children and leaves the map's object list.
					if (cbItem.isRemovedFlag()) {
						cbItem.removeAllVFX();
						iter.remove();
						cbItem.postUpdate();
						Entity gameObject = cbItem.gameObject;
						if (gameObject != null) {
							gameObject.removeAllChildren();
							((ArrayList) polyMap.gameObjectList).remove(gameObject);
						}
					} else {
						// Only bullets inside PolygonMap.paintRect are registered for drawing, but
						// each live bullet gets onReady and, when it has a game object, an entry
						// in the grid.
						if (cbItem.isVisibleIn(PolygonMap.paintRect)) {
							registerBullet(cbItem);
						}
						cbItem.onReady();
						if (cbItem.gameObject != null) {
							polyMap.grid.insertEntity(cbItem);
						}
					}

				}

			}
		}
		// bulletsToCheck goes through the same steps; an update exception here is reported through
		// GameError.handleSilent instead.
		iter = bulletsToCheck.iterator();
		while (iter.hasNext()) {
			CustomBullet cbItem = iter.next();
			if (cbItem != null) {
				bulletSlots[cbItem.instanceId % bulletSlots.length] = -1;


				if (cbItem.isVisible == false) {
					if (!cbItem.isActive()) cbItem.enable();
					polyMap.updateGridCells(cbItem);
					try {
						if (!DebugEntityEditor.active2)
							cbItem.updateFrame();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							GameError.handleSilent("Exception in: " + cbItem);
						} catch (Exception ex) {
							if (Game.isDebugLogging) {
								ex.printStackTrace();
							}
						}
					}

					if (Debug.enabled) {
						DebugScreenDisplay.frameCount++;
						DebugScreenDisplay.drawBullet(cbItem);
					}

					if (cbItem.isRemovedFlag()) {
						cbItem.removeAllVFX();
						iter.remove();
						cbItem.postUpdate();

						Entity gameObject = cbItem.gameObject;
						if (gameObject != null) {
							gameObject.removeAllChildren();
							((ArrayList) polyMap.gameObjectList).remove(gameObject);
						}
					} else {
						if (cbItem.isVisibleIn(PolygonMap.paintRect)) {
							registerBullet(cbItem);
						}
						cbItem.onReady();
						if (cbItem.gameObject != null) {
							polyMap.grid.insertEntity(cbItem);
						}
					}

				}

			}
		}
	}

	/**
	 * Replaces each list and map with a new empty one, resets the formation manager and marks all
	 * 2000 bullet slots free; the cell caches are left as they are.
	 */
	public void reset() {
		FormationManager.resetInstance();
		trailMetaData = new DictionaryKeyValue<>();
		trailMetaData = new DictionaryKeyValue<>();
		trailMetaDataLists = new DictionaryKeyValue<>();
		removedEntities = new ArrayList<>();
		bulletsToUpdate = new ArrayList<>();

		bulletsToCheck = new ArrayList<>();
		lasers=new ArrayList<>();

		entitiesToUpdate = new ArrayList<>();
		customBullets = new DictionaryKeyValue<>();
		cellFloatCache = new DictionaryKeyValue<>();
		cellShortCache = new DictionaryKeyValue<>();
		cellMeshCache = new DictionaryKeyValue<>();

		int length = bulletSlots.length;
		for (int i = 0; i < length; i++)
			bulletSlots[i] = -1;
	}

	public DictionaryKeyValue<Integer, ArrayList<BulletTrailMetaData>> trailMetaDataLists;
}
