/*
 * Positions bullets relative to a moving center and never writes bullet positions directly.
 * Bullets read their spot through getX and getY using their slot, and report removal through
 * onBulletRemoved. basePoints keeps the original shape, while currentPoints is recomputed from it
 * on every update. Until the timer fires, the shape only rotates and the center follows the
 * spawner. Once stopped, the shape also scales and the center drifts by offset.
 */
package com.taltavik.newgameproject.FormationBulletSpawner;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ScaleRotateFormation
{
    public ArrayList<Point> currentPoints, basePoints;
    public float scaleRate = 0, rotationSpeed = 0, scale = 1;
    public float smoothing = 0.06f;
    public Point center,offset;
    public float currentAngle;
    public Timer timer;
    public int remaining = 0;
    public boolean aimed;
    public boolean stopped = false;
    public boolean finished;
    public BulletSpawner spawner;
    public boolean followsSpawner;

    public ScaleRotateFormation(ArrayList<Point> points, float scaleRate, float rotationSpeed, BulletSpawner spawner)
    {
        // remaining counts points, not bullets. Each onBulletRemoved call lowers it, and the
        // formation finishes at zero.
        remaining=points.size();
        offset = new Point();
        currentPoints = new ArrayList<Point>();
        basePoints = new ArrayList<Point>();
        for (int i = 0; i < points.size(); i++) {
            // Two separate copies are kept, so rewriting currentPoints never alters basePoints.
            currentPoints.add(new Point(points.get(i)));
            basePoints.add(new Point(currentPoints.get(i)));
        }

        this.rotationSpeed = rotationSpeed;
        this.scaleRate = scaleRate;
        // When true, the stopped center is moved up by fastSpeedMultiplier on every update.
        this.followsSpawner = spawner.followsScroll;
        this.spawner = spawner;
        this.aimed = false;
    }

    public void clear(){
        currentPoints.clear();
        basePoints.clear();
    }
    public float getX(int i) {
        return (center.x + currentPoints.get(i).x);
    }

    public float getY(int i) {
        return (center.y + currentPoints.get(i).y);
    }

    public void onBulletRemoved(int index) {
        // Pre-decrement: with 3 points, the third removal brings remaining to 0 and sets finished.
        // Extra calls just push it below zero.
        if(--remaining <= 0){
            finished = true;
        }
    }
    public  void deallocate(){
        spawner=null;
        currentPoints.clear();
        basePoints.clear();
    }
    public void startTimer(float s){
        // Both -1 and 0 mean no delay: no timer is created and the formation is stopped at once.
        if(s != -1 && s != 0){
            timer=new Timer(s);
            timer.restart();
        }
        else{
            stopped = true;
        }
    }
    public boolean isFinished() {
        return finished;
    }

    public void update() {
        currentAngle += rotationSpeed;
        currentAngle = Utility.normalizeAngle(currentAngle);

        if (stopped) {

            // Aiming happens only once. The offset is replaced by the direction toward the player
            // times velocityX, so an angle of 0 gives offset (velocityX, 0).
            if (spawner.aimAtPlayer && !aimed){
                aimed = true;
                float multi = EnemyUtils.getDistanceToPlayer(center.x, center.y, ViewGameplay.playerQuery.getCenter());
                offset.x = Utility.cosDegrees(multi) * spawner.bulletData.velocityX;
                offset.y = -Utility.sinDegrees(multi) * spawner.bulletData.velocityX;
            }
            // The center drifts by offset only when the shape is not scaling.
            if(scaleRate == 0){
                center.x += offset.x;
                center.y += offset.y;
            }
            // scaleRate is spread over 60 updates. A rate of 0.6 adds 0.01 per update, so scale
            // reaches 2 after 100 updates.
            scale += scaleRate / 60;
            float tempX, tempY;
            for (int i = 0; i < currentPoints.size(); i++)
            {
                Point b = basePoints.get(i);
                Point c = currentPoints.get(i);
                tempX = Utility.scaledRotatedX(0, 0, b.x, b.y, currentAngle, scale, scale);
                tempY = Utility.scaledRotatedY(0, 0, b.x, b.y, currentAngle, scale, scale);
                c.x = tempX;
                c.y = tempY;
            }
            if(followsSpawner)
            center.y -= com.taltavik.newgameproject.Constants.SPEED_MUTLIPLIERS.fastSpeedMultiplier;
        }
        else {
            // Without its own rotation, an aiming formation is turned to face the player, with 270
            // degrees subtracted from the angle toward the player.
            if (rotationSpeed == 0 && spawner.aimAtPlayer)
            currentAngle =  Utility.normalizeAngle((float) (Utility.negativeAngleBetweenPoints(center, ViewGameplay.playerQuery.getPosition())-270));

            float tempX, tempY;
            for (int i = 0; i < currentPoints.size(); i++) {
                // rotate the base point around the center
                Point b = basePoints.get(i);
                tempX = Utility.rotatedX(0, 0, b.x, b.y, currentAngle);
                tempY = Utility.rotatedY(0, 0, b.x, b.y, currentAngle);

                currentPoints.get(i).x = tempX;
                currentPoints.get(i).y = tempY;
            }

            // The center moves by the spawner's displacement since the previous frame.
            Entity moving=spawner;
            float dx=moving.position.x-moving.lastX;
            float dy=moving.position.y-moving.lastY;
           center.x+=dx;
           center.y+=dy;

        }

        // The timer is checked after positioning, so the update in which it fires still uses
        // rotation mode. Stopped behaviour starts on the next update.
        if(timer!=null) {
            if (timer.tick()) {
                stopped = true;
                timer.stop();
            }
        }
    }

}
