/*
 * Keeps static lists of active scale-rotate and expand formations behind a lazily created
 * singleton. Building an instance replaces both lists with new, empty ones. updateAll steps every
 * formation once per call and removes each one that reports finished. The static deallocate needs
 * the lists to exist; any exception it hits is swallowed and printed only under debug logging.
 */
package com.taltavik.newgameproject.FormationBulletSpawner;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.ArrayList;

//This class maintain a collection of shape formations
public class FormationManager {
	public static FormationManager instance = null;
	public static ArrayList<ExpandFormation> expandFormations= null;
	public static ArrayList<ScaleRotateFormation> scaleRotateFormations=null;

	public static FormationManager getInstance() {
		if (instance == null) {
			instance = new FormationManager();
		}
		return instance;
	}
	/**
	 * Only the instance reference is cleared. The static lists keep their contents until the next
	 * instance is constructed.
	 */
	public static void resetInstance() {
		instance = null;
	}

	public FormationManager() {
	    expandFormations=new ArrayList<ExpandFormation>();
		scaleRotateFormations=new ArrayList<ScaleRotateFormation>();
	}
    public static void deallocate(){
		try
		{
			for (int i = 0; i < scaleRotateFormations.size(); i++) {
				scaleRotateFormations.get(i).deallocate();
			}
			for (int i = 0; i < expandFormations.size(); i++) {
				expandFormations.get(i).deallocate();
			}
			scaleRotateFormations.clear();
			expandFormations.clear();
		}
		catch (Exception ex)
		{
			if (Game.isDebugLogging)
			ex.printStackTrace();
		}
	}
	/**
	 * Each bullet is tied to the new formation with its index as its slot, so slot i reads its
	 * position from points index i through getX and getY. startTimer runs once per bullet, and
	 * each call with a real delay builds a fresh timer. A delay of -1 or 0 makes the formation
	 * stopped from the start.
	 */
	public void addScaleRotateFormation(ArrayList<Point> points, float scaleRate, float rotationSpeed,
			BulletSpawner spawner,ArrayList<CustomBullet> bullets,float ox,float oy) {
		ScaleRotateFormation sr = new ScaleRotateFormation(points, scaleRate, rotationSpeed,spawner);
		sr.center = new Point(spawner.position.x, spawner.position.y);

		for (int i = 0; i < bullets.size(); i++)
		{
			CustomBullet bullet = bullets.get(i);

			if (spawner.formationDelay != -1 && spawner.formationDelay != 0)
			sr.startTimer(spawner.formationDelay);
			else
			sr.startTimer(-1);
			bullet.formation = sr;
			bullet.formationSlot = i;
		}
		// When the formation is stopped and not scaling, this offset becomes the per-update drift
		// of its center.
		sr.offset.x = ox;
		sr.offset.y = oy;
	    scaleRotateFormations.add(sr);
	}
	public void addExpandFormation(ArrayList<Point> points, ArrayList<CustomBullet>bullets,BulletSpawner spawner) {
		ExpandFormation expandFormation = new ExpandFormation(points,bullets,spawner);
		expandFormations.add(expandFormation);
	}
	public void updateAll() {
        for (int i = 0; i < scaleRotateFormations.size(); i++) {
            ScaleRotateFormation fScaleRotate = scaleRotateFormations.get(i);
			fScaleRotate.update();
			if (fScaleRotate.isFinished()) {
				fScaleRotate.clear();
				// After removal the next element shifts into index i, so i is decremented to avoid
				// skipping it.
				scaleRotateFormations.remove(i);
				if(i>=0)
				i--;
			}
		}
		for(int i=0;i<expandFormations.size();i++) {
			ExpandFormation fScaleRotate = expandFormations.get(i);
			fScaleRotate.update();
			if (fScaleRotate.isFinished()) {
				// Expand formations get onEnd here, whereas scale-rotate formations get clear.
				fScaleRotate.onEnd();
				expandFormations.remove(i);
				if(i>=0)
					i--;
			}

		}
	}
}
