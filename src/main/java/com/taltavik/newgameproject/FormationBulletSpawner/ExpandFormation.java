/*
 * Holds a group of enemy bullets in a formation around a spawner, pulling them toward rotating
 * target slots each update and then launching them outward. The constructor copies each slot
 * offset and marks every bullet as held. update() works in two phases. While the formation is
 * still forming, it advances progress and moves the bullets along with the spawner. Once progress
 * has reached 1 and the delay timer has fired, it gives each bullet a velocity, empties the list
 * and sets finished. FormationManager then drops the formation.
 */
package com.taltavik.newgameproject.FormationBulletSpawner;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ExpandFormation {
    public ArrayList<Point> origins;
    public boolean shouldExpand = false;
    public BulletSpawner spawner;
    public float spread;
    public ArrayList<CustomBullet> bullets;
    public float progress = 0;
	public float angle;
    public boolean finished=false;
    public Timer timer;
    /**
     * Loops over bullets.size() and reads points at the same index, so points must have at least
     * as many entries as bullets. Spread is computed from all points before the loop.
     */
    public ExpandFormation(ArrayList<Point> points, ArrayList<CustomBullet> bullets,BulletSpawner spawner) {
	this.spawner = spawner;
	origins = new ArrayList<Point>();
	this.bullets = new ArrayList<CustomBullet>();
	spread = spawner.spreadCalculator.calculateSpread(points).floatValue();
	for (int i = 0; i < bullets.size(); i++) {
	    origins.add(new Point(points.get(i)));
	    CustomBullet bullet=bullets.get(i);
	    bullet.isSetup=true;
	    bullet.boundingBox.a=0;
	    this.bullets.add(bullets.get(i));
	}
	// The timer is the release delay: shouldExpand becomes true only on the update where this
	// timer ticks.
	timer=new Timer(spawner.formationDelay);
	timer.restart();
    }
    public boolean isFinished(){
    	return finished;
	}
    public void update() {
    	if(timer!=null) {
    		if (timer.tick()) {
    			shouldExpand = true;
			}
		}
    	// Both conditions are needed. When progress is already 1 but the timer has not fired, the
    	// else branch keeps the bullets tracking their slots with progress held at 1.
    	if (progress>=1 && shouldExpand) {
    		if(timer!=null){
    			timer.stop();
			}
            for (int i = 0; i < bullets.size(); i++) {
                CustomBullet bullet=bullets.get(i);
                bullet.isSetup=false;
                // The first matching mode wins: shapeExpand, then circularExpand, then
                // aimAtPlayer, then shootAngles. If none applies and shootAngles is null, the
                // bullet is released with the velocity it already had.
                if (spawner.patternShootType == BulletSpawner.PatternShootType.shapeExpand) {
                    Point x=Point.ZERO;
                    // Adding the ZERO point changes nothing, so the delta is measured from the
                    // spawner position itself, scaled by the formation's spread.
                    Point point = Utility.scaledDelta(spawner.position.x+x.x,spawner.position.y+x.y,bullets.get(i).position.x, bullets.get(i).position.y,spread);
                        bullet.velocity.x = point.x * bullet.speedScale;
                        bullet.velocity.y = point.y * bullet.speedScale;
                }
                else if (spawner.patternShootType == BulletSpawner.PatternShootType.circularExpand) {
                    // The angle from the spawner to the bullet becomes a direction. The sine is
                    // negated in every branch, so 90 degrees gives (0, -1) times speedScale,
                    // toward smaller y.
                    float distance = (float) Utility.negativeAngleBetween(spawner.position.x, spawner.position.y, bullets.get(i).position.x, bullets.get(i).position.y);
                    float tempX = Utility.cosDegrees(distance);
                    float tempY = -Utility.sinDegrees(distance);
                    bullet.velocity.x = tempX * bullet.speedScale;
                    bullet.velocity.y = tempY * bullet.speedScale;
                }
                else if (spawner.aimAtPlayer){
                    // Despite its name, multi is used as an angle in degrees toward the player's
                    // center.
                    float multi = EnemyUtils.getDistanceToPlayer(spawner.position.x, spawner.position.y, ViewGameplay.playerQuery.getCenter());
                    float tempX = Utility.cosDegrees(multi);
                    float tempY = -Utility.sinDegrees(multi);
                    bullet.velocity.x = tempX * bullet.speedScale;
                    bullet.velocity.y = tempY * bullet.speedScale;
                }
                else{
                    if (spawner.shootAngles != null) {
                        // Each bullet draws the next value from the spawner's shared angle
                        // sequence, so consecutive bullets get consecutive angles.
                        float angle = spawner.shootAngles.getNext();
                        if (spawner.addRotationToAngle) {
                            angle += spawner.rotation;
                        }
                        float tempX = Utility.cosDegrees(angle);
                        float tempY = -Utility.sinDegrees(angle);
                        bullet.velocity.x = tempX * bullet.speedScale;
                        bullet.velocity.y = tempY * bullet.speedScale;
                    }
                }
            }
            shouldExpand = false;
            // Emptying the list makes later deallocate calls cheap. The released bullets are no
            // longer touched here.
            bullets.clear();
            finished=true;
    	}else {
            // Progress grows by formationSpeed per update and is clamped at 1. With 0.25 it
            // reaches 1 after four updates.
            progress += spawner.formationSpeed;
            if(progress >=1) progress =1;

		angle += spawner.formationRotationSpeed;
		angle = Utility.normalizeAngle(angle);
    		for (int i = 0; i < bullets.size(); i++) {
                float x = bullets.get(i).position.x;
                float y = bullets.get(i).position.y;
    			// new positions
    			float tx = spawner.position.x + Utility.rotatedX(0, 0, origins.get(i).x, origins.get(i).y, this.angle);
    			float ty = spawner.position.y + Utility.rotatedY(0, 0, origins.get(i).x, origins.get(i).y, this.angle);
    			// smoothing factor, clamped between 0.06 and 1
    			float p = spawner.formationSpeed;
    			// The lerp factor is formationSpeed clamped into [0.06, 1]. A speed of 0.02
    			// becomes 0.06, so the bullet covers 6% of the remaining distance each update; a
    			// speed of 0.5 covers half.
    			float nx = p > 0.06f ? (p > 1 ? 1 : p) : 0.06f;
    			float ny = p > 0.06f ? (p > 1 ? 1 : p) : 0.06f;
    			bullets.get(i).position.x = Utility.lerp(x, tx, nx);
    			bullets.get(i).position.y = Utility.lerp(y, ty, ny);

                // carry the bullets along with the spawner's movement
                Entity moving=spawner;
                // The spawner's displacement since its last position is added after the lerp, so
                // the bullets keep up with a moving spawner rather than trailing it.
                float dx=moving.position.x-moving.lastX;
                float dy=moving.position.y-moving.lastY;
                bullets.get(i).position.x+=dx;
                bullets.get(i).position.y+=dy;
    			// boundingBox.a follows progress, rising from the 0 set in the constructor to 1.
    			bullets.get(i).boundingBox.a=progress;
    		}
    	}
	}
    public  void deallocate(){
    	bullets.clear();
    	spawner=null;
    	origins.clear();
	}
	public void onEnd() {

	}
}
