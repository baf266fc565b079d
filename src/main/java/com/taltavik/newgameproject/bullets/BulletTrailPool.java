/*
 * Loads and owns the shared trail graphics and two pools of BitmapTrail objects. load builds the
 * water and tyre mark bitmaps, 21 numbered trail bitmaps, and a frame animation for each animated
 * trail image found on disk or in a loaded atlas. It then preallocates a main pool of 60 trails
 * and a secondary pool of 20. obtainTrail and copyTrail hand trails out and need load to have run
 * first, and the release methods return them; unload disposes the bitmaps and drops the pools and
 * animations.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.io.IOException;

public class BulletTrailPool {

	/**
	 * Keyed by the last path segment of the image, for example fire for
	 * Images/trails/animated/fire.
	 */
	public static DictionaryKeyValue<String, FrameAnimation> trailAnimations;
	public static Bitmap[] trailBitmaps;
	public static DictionaryKeyValue<String, Bitmap> bitmapsByName;
	public static ObjectPool trailPool;

	public static ObjectPool secondaryTrailPool;

	public static Bitmap waterMark;
	public static Bitmap tyreMark;

	/**
	 * Each numbered bitmap is disposed in its own try, so one failure does not stop the rest;
	 * errors are printed only when debug logging is on.
	 */
	public static void unload() {
		if (trailBitmaps != null) {
			for (int i = 0; i < trailBitmaps.length; i++) {
				try {
					trailBitmaps[i].dispose();
				} catch (Exception e) {
					if (Game.isDebugLogging) {
						e.printStackTrace();
					}
				}
			}
			trailBitmaps = null;
		}

		if (waterMark != null) {
			waterMark.dispose();

		}
		if (tyreMark != null) {
			tyreMark.dispose();
		}

		if (trailPool != null) {
			trailPool.clear();
		}
		trailPool = null;

		if (secondaryTrailPool != null) {
			secondaryTrailPool.clear();
		}
		secondaryTrailPool = null;

		if (trailAnimations != null) {
			// Keys are read first so deallocate runs on every stored animation before the map is
			// dropped.
			Object[] trailAnimationsKeys = trailAnimations.keys();
			for (int i = 0; i < trailAnimationsKeys.length; i++) {
				trailAnimations.get((String) trailAnimationsKeys[i]).deallocate();
			}
			trailAnimations = null;
		}


	}

	/**
	 * Returns null after logging through Bullet.logEmptyPool when the main pool has no free trail,
	 * so callers must handle null; otherwise the trail is set up from the metadata and entity
	 * before it is returned.
	 */
	public static BitmapTrail obtainTrail(BulletTrailMetaData trailMetaData, Entity entity) {

		BitmapTrail trail = (BitmapTrail) trailPool.obtain(BitmapTrail.class);
		if (trail == null) {
			Bullet.logEmptyPool("BitmapTrail");
			return null;
		}
		trail.setup(trailMetaData, entity);
		return trail;
	}


	/**
	 * Draws from the secondary pool, so copies never take trails from the 60 in the main pool; the
	 * copy takes its state from trail through copyFrom.
	 */
	public static BitmapTrail copyTrail(BitmapTrail trail) {
		BitmapTrail copy = (BitmapTrail) secondaryTrailPool.obtain(BitmapTrail.class);
		if (copy == null) {
			Bullet.logEmptyPool("BitmapTrail");
			return null;
		}
		copy.copyFrom(trail);
		return copy;
	}

	/**
	 * Walks dir depth-first and adds each file whose extension contains png, minus the extension:
	 * Images/trails/animated/fire.png is added as Images/trails/animated/fire.
	 */
	public static void collectPngs(FileHandle dir, ArrayList<String> out) {
		for (FileHandle entry : dir.list()) {
			if (entry.isDirectory()) {
				collectPngs(entry, out);
			} else if (entry.extension().contains("png")) {
				out.add(entry.pathWithoutExtension());
			}
		}
	}

	/**
	 * Scans the extracted copy under assets_bundles_extracted in local storage when it exists,
	 * otherwise the internal asset folder of the same name, never both.
	 */
	public static boolean addPngsFrom(String pkg, ArrayList<String> out) {
		String extractedPath = "assets_bundles_extracted/" + pkg;
		if (Gdx.files.local(extractedPath).exists()) {
			collectPngs(Gdx.files.local(extractedPath), out);
			return false;
		} else {
			collectPngs(Gdx.files.internal(pkg), out);
			return false;
		}
	}

	public static void load() {
		bitmapsByName = new DictionaryKeyValue<>();
		waterMark = new Bitmap("Images/levelPackedTrails/waterMark");
		tyreMark = new Bitmap("Images/levelPackedTrails/tyreMark");
		tyreMark.setFilter(1, 0);
		waterMark.setFilter(1, 0);
		bitmapsByName.put("tyreMark", tyreMark);
		bitmapsByName.put("waterMark", waterMark);

		Bitmap.loadPackage("Images/trails/package");


		trailAnimations = new DictionaryKeyValue<>();

		if (trailBitmaps == null) {
			// Built only when absent, so calling load again without unload keeps the existing
			// bitmaps; the files are t1.png to t21.png.
			trailBitmaps = new Bitmap[21];
			for (int i = 0; i < trailBitmaps.length; i++) {
				trailBitmaps[i] = new Bitmap("Images/trails/t" + (i + 1) + ".png");
				trailBitmaps[i].setFilter(1, 0);
			}
		}

		ArrayList<String> availableAnims = new ArrayList<>();
		addPngsFrom("Images/trails/animated", availableAnims);
		// Atlas regions whose names contain animated are added too, prefixed with Images/trails/,
		// so trails packed in an atlas are found next to loose files.
		for (int j = 0; j < Bitmap.atlases.keys().length; j++) {
			TextureAtlas atlasData = Bitmap.atlases.get((String) Bitmap.atlases.keys()[j]);
			for (int i = 0; i < atlasData.getRegions().size; i++) {
				TextureAtlas.AtlasRegion data = (TextureAtlas.AtlasRegion) atlasData.getRegions().get(i);
				if (data.name.contains("animated")) {
					availableAnims.add("Images/trails/" + data.name);
				}
			}
		}

		for (int i = 0; i < availableAnims.size(); i++) {
			FrameAnimation trailAnim = new FrameAnimation(null);
			try {
				// Each animation gets 150 as its frame timing value; an image that throws
				// IOException is skipped and leaves no entry in trailAnimations.
				trailAnim.setSpriteFrames(SpriteFrame.loadFrames(availableAnims.get(i)), 150);
				String arr[] = availableAnims.get(i).split("/");
				trailAnimations.put(arr[arr.length - 1], trailAnim);
			} catch (IOException e) {
				if (Game.isDebugLogging) {
					e.printStackTrace();
				}
			}
		}

		try {
			trailPool = new ObjectPool();
			trailPool.preallocate(BitmapTrail.class, 60);
		} catch (Exception e) {
			if (Game.isDebugLogging) {
				e.printStackTrace();
			}
		}

		try {
			secondaryTrailPool = new ObjectPool();
			secondaryTrailPool.preallocate(BitmapTrail.class, 20);
		} catch (Exception e) {
			if (Game.isDebugLogging) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing once unload has cleared the pool.
	 */
	public static void releaseTrail(BitmapTrail trail) {
		if (trailPool != null) {
			trailPool.release(trail);
		}
	}

	public static void releaseSecondaryTrail(BitmapTrail trail) {
		if (secondaryTrailPool != null) {
			secondaryTrailPool.release(trail);
		}
	}

}
