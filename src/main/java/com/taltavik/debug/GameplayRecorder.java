/*
 * Builds a text log of Spine skeletons in one static buffer. recordFrame advances a shared counter
 * and writes a "frame#N" header on every sixth frame. On those same frames recordObject writes an
 * "@hash" id line, a "pos:" line relative to a zoom point and a "scale:" line from the root bone.
 * Objects are registered under their hashCode.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.utils.StringBuilder;
import com.esotericsoftware.spine.Skeleton;

public class GameplayRecorder 
{
	public static boolean isRecording = false;
	public static DictionaryKeyValue<Integer, Object> objectsByHash = new DictionaryKeyValue<Integer, Object>();

	public static StringBuilder buffer = new StringBuilder("#data\n");
	
	public static int frameCount = 0;
	
	public static void registerObject(Skeleton object)
	{
		objectsByHash.put(object.hashCode(), object);
	}
	
	/**
	 * Call this before the frame's recordObject calls, since recordObject only checks the current
	 * count. Example: the count goes from 5 to 6, "frame#6" is written, and every object recorded
	 * while the count stays at 6 follows that header.
	 */
	public static void recordFrame()
	{
		frameCount++;

		//Only record every 6th frame 
		if(frameCount%6 != 0)
			return;
		
		buffer.append("frame#");
		buffer.append(frameCount);
		buffer.append("\n");
	}
	
	public static void recordObject(Skeleton object, Point zoomPoint)
	{
		//Only record every 6th frame 
		if(frameCount%6 != 0)
			return;

		//register object if not already obtained original data
		if(objectsByHash.get(object.hashCode()) == null)
			GameplayRecorder.registerObject(object);

		GameplayRecorder.writeId(object);
		GameplayRecorder.writePosition(object, zoomPoint);
		GameplayRecorder.writeScale(object);
	}
	
	public static void writeId(Skeleton object)
	{
		buffer.append("@");
		buffer.append(object.hashCode());
		buffer.append("\n");
	}
	
	public static void writePosition(Skeleton object, Point zoomPoint)
	{
		buffer.append("pos:");
		// The int cast truncates toward zero: x 105.7 with zoom x 5 writes 100.
		buffer.append((int)(object.getX()-zoomPoint.x));
		buffer.append(",");
		buffer.append((int)(object.getY()-zoomPoint.y));
		buffer.append("\n");
	}
	
	public static void writeScale(Skeleton object)
	{
		buffer.append("scale:");

		buffer.append(object.getRootBone().getScaleX());
		buffer.append(",");
		buffer.append(object.getRootBone().getScaleY());
		buffer.append("\n");
	}
}
