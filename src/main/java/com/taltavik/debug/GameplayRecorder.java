package com.taltavik.debug;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

import e.b.a.y.e0;
import e.c.a.m;

public class GameplayRecorder 
{
	public static boolean isRecording = false;
	public static DictionaryKeyValue<Integer, Object> objectsByHash = new DictionaryKeyValue<Integer, Object>();

	public static e0 buffer = new e0("#data\n");
	
	public static int frameCount = 0;
	
	public static void registerObject(m object)
	{
		objectsByHash.put(object.hashCode(), object);
	}
	
	public static void recordFrame()
	{
		// The counter rises on every call, but only multiples of 6 are written (frames 6, 12,
		// 18...). recordObject tests the same counter without incrementing it, so it must follow
		// recordFrame within a frame to land under the right header.
		frameCount++;

		//Only record every 6th frame 
		if(frameCount%6 != 0)
			return;
		
		buffer.n("frame#");
		buffer.d(frameCount);
		buffer.n("\n");
	}
	
	public static void recordObject(m object, Point zoomPoint)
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
	
	public static void writeId(m object)
	{
		buffer.n("@");
		buffer.d(object.hashCode());
		buffer.n("\n");
	}
	
	public static void writePosition(m object, Point zoomPoint)
	{
		buffer.n("pos:");
		// Stored relative to zoomPoint and truncated toward zero; 105.7 with a zoom x of 100 is
		// written as 5.
		buffer.d((int)(object.n()-zoomPoint.x));
		buffer.n(",");
		buffer.d((int)(object.o()-zoomPoint.y));
		buffer.n("\n");
	}
	
	public static void writeScale(m object)
	{
		buffer.n("scale:");

		buffer.c(object.k().j());
		buffer.n(",");
		buffer.c(object.k().k());
		buffer.n("\n");
	}
}
