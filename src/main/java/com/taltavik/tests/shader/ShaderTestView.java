/*
 * Draws a scene in which a backdrop image is drawn normally, while a centred overlay and an
 * animated skeleton are drawn inside a BWShader pass. The constructor loads the shader sources and
 * the skeleton, and loadContent advances the animation. deallocate disposes the shader. Pointer
 * releases nudge two static factors in steps of 100, and render prints them.
 */
package com.taltavik.tests.shader;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.RIShader;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.io.IOException;

public class ShaderTestView extends GameView {
	public Bitmap curveImage = new Bitmap("/tests/shader/curveShader/abcde.png");
	public Bitmap curveOverlay = new Bitmap("/tests/shader/curveShader/abcdef.png");
	/**
	 * Shared by all instances and changed only by onPointerUp. The shown code only prints them.
	 */
	public static int xFactor = 3500;
	public static int yFactor = 2700;
	public RIShader shader;
	public SpineSkeleton skeleton;
	public ShaderTestView()
	{
		try
		{
			// An IOException from either file read or the skeleton load jumps to the catch and
			// skips every later step.
			shader = new BWShader(LoadResources.readFile("/tests/shader/bwShader/vertex.glsl"),LoadResources.readFile("/tests/shader/bwShader/fragment.glsl"));
			skeleton = new SpineSkeleton("/tests/shader/bwShader","skeleton",1f,null);
			// The animation named "animation" loops, and the skeleton is placed at (100, 360).
			skeleton.setAnimation("animation",true);
			skeleton.skeleton.setX(100);
			skeleton.skeleton.setY(360);
			
		}
		catch (IOException e) {
			// The error is printed only when debug logging is on; otherwise it is dropped.
			if (Game.isDebugLogging)
				e.printStackTrace();
		}
		
	}
	
	@Override
	public void render(PolygonSpriteBatch g, float deltaTime) {
		
		DebugScreenDisplay.enabled = true;
		
		Bitmap.setBackgroundColor(ColorRGBA.defaultColor);
		Bitmap.clearScreen();
		
		RIShader shader=this.shader;
		// curveImage is drawn before shader.begin, so it is unshaded. Only what is drawn between
		// begin and end goes through the shader.
		Bitmap.drawBitmap(g, curveImage, 0,0);
		shader.begin(g);
		
		// Centres the overlay. For a 1280-wide screen and a 400-wide overlay, x = 640 - 200 = 440.
		Bitmap.drawBitmap(g, curveOverlay, GameManager.screenWidth/2 - curveOverlay.getWidth()/2, GameManager.screenHeight/2 - curveOverlay.getHeight()/2);
		
		//----SHADER SKELETON DRAW-----
		SpineSkeleton.draw(g, skeleton.skeleton);
		
		shader.end(g);
		
		// The factors are printed after the shader pass ends, so the text is not shaded.
		Bitmap.drawString(g, "xFactor:"+xFactor, 1000, 100);
		Bitmap.drawString(g, "xyFactor:"+yFactor, 1000, 200);
	}

	@Override
	public void onPointerDown(int pointerId, int x, int y) {

	}

	@Override
	public void onPointerUp(int pointerId, int x, int y) {
		// Tap regions are split at y 240 and x 400. The top band changes xFactor and the bottom
		// band yFactor, with the left side subtracting 100 and the right side adding 100. For
		// example, a release at (500, 100) raises xFactor from 3500 to 3600.
		if(y<240)
		{
			if(x<400)
				xFactor-=100;
			else
				xFactor+=100;
		}else
		{
			if(x<400)
				yFactor-=100;
			else
				yFactor+=100;
		}
	}

	@Override
	public void onPointerMove(int pointerId, int x, int y) {

	}

	@Override
	public void onStart() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onResume() 
	{

	}

	@Override
	public void onEvent(int eventIndex, String eventName) {

	}

	@Override
	public void onCommand(int position, int trackIndex, String[] commandStrings) 
	{

	}

	@Override
	public void deallocate() 
	{
		// Only the shader is released here.
		shader.dispose();
	}

	@Override
	public void handleInput(ShapeRenderer pointerInput) 
	{

	}

	@Override
	public void renderOverlay(PolygonSpriteBatch g) 
	{

	}

	@Override
	public void onKeyDown(int key, int mod) {

	}

	@Override
	public void onKeyUp(int key, int mod) {

	}

	@Override
	public void onKeyPress(int key, int mod) 
	{

	}

	@Override
	public void loadContent() 
	{
		// Advances the looping animation, and render draws the resulting pose.
		skeleton.update();
	}

	@Override
	public void unload() {

	}

}
