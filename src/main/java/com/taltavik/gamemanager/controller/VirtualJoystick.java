/*
 * Draws and runs an on-screen touch controller made of a stick, a jump button and a secondary
 * button, sending actions to the inherited listener. Touch callbacks branch on the static input
 * mode and device: with both equal to 2, touches pick up and move the controls
 * (handlePointerDown/Drag/Up); otherwise they press them (handlePress/handleRelease, with
 * onTouchDrag clamping the knob). update() turns the knob offset into a snapped angle each frame
 * and swaps the directional presses, while render() draws the stick, then the secondary button,
 * then the jump button. The pressed flags and pointer ids set by the touch handlers are what
 * release, drawing and reset read.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.*;

public class VirtualJoystick extends Controller {
    
    /**
     * The three *PadPointer fields and *PadPressed flags serve only the layout-editing path; play
     * uses stickPointer, secondaryPointer and jumpPointer.
     */
    public int lowerPadPointer; // Secondary Action Button
    
    public int upperPadPointer; // Jump Button
    
    public int innerPadPointer; // Joystick
    /**
     * In this class pointerIndex is read only as the alpha argument when the idle knob is drawn.
     */
    public int pointerIndex;
    
    public Bitmap stickBaseBitmap, stickKnobBitmap;
    public Bitmap upperButtonBitmap, upperButtonPressedBitmap;
    public Bitmap lowerButtonBitmap, lowerButtonPressedBitmap;
    public Bitmap mode3Bitmap, mode3PressedBitmap;
    public Bitmap mode4Bitmap, mode4PressedBitmap;
    public Bitmap mode5Bitmap, mode5PressedBitmap;
    public Bitmap mode6Bitmap, mode6PressedBitmap;

    /**
     * Kept within maxRadius of stickCenter while dragging, and put back on stickCenter by
     * resetStick().
     */
    public Point knobPosition;

    public Point stickCenter;
    public Point upperButtonPosition;
    public Point lowerButtonPosition;
    /**
     * Knob clamp radius, compared squared in onTouchDrag.
     */
    public int maxRadius;
    
    public int stickPointer;
    
    public int secondaryPointer;
    
    public int jumpPointer;
    
    public boolean secondaryPressed; // Secondary button
    public boolean jumpPressed; // Jump button
    public boolean stickPressed;
    public boolean innerPadPressed;

    public boolean lowerPadPressed;
    public boolean upperPadPressed;

    /**
     * Snapped stick angle from computeDirectionAngle(): an exact 0 when unsnapped, otherwise a
     * multiple of the side size, with 360 standing for right.
     */
    public float direction;
    
    /**
     * Angle whose presses are still active; releaseDirectionInput() releases by this value before
     * new presses go out.
     */
    public float previousDirection;
    /**
     * Scratch point overwritten by render() with the stick centre for the guide circles.
     */
    public Vector2 drawPosition;

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        // Mode 2 together with device 2 is the layout-editing path: a touch picks up a control
        // instead of pressing it.
        if (Controller.inputMode == 2 && Controller.inputDevice == 2)
            handlePointerDown(pointerId, x, y);
        else
            handlePress(pointerId, x, y);
    }

    @Override
    public void onKeyDown(int keyCode){

    }
    @Override
    public void onKeyUp(int keyCode){

    }

    @Override
    public void onTouchDrag(int pointerId, int x, int y) {
        if(Controller.inputMode == 2 && Controller.inputDevice == 2) {
           handleDrag(pointerId, x, y);
        } else if (stickPressed && pointerId == stickPointer) {
            if (stickCenter != null) {
                // Keep the knob within the joystick radius
                Vector2 vector = Vector2.between(stickCenter.x, stickCenter.y, x, y);
                float distanceSquared = vector.lengthSquared();
                float distance;
                // Example with maxRadius 50, centre (100,100) and touch (160,180): the offset
                // (60,80) has squared length 10000, not below 2500, so distance becomes 50;
                // normalising gives (0.6,0.8) and the knob lands at (130,140).
                if (distanceSquared < maxRadius * maxRadius) {
                    distance = (float) Math.sqrt(distanceSquared);
                } else {
                    distance = maxRadius;
                }
                // Normalising after the length is taken keeps only the direction, so the knob sits
                // under the touch inside the radius and on the rim outside it.
                vector.normalize();
                knobPosition.x = stickCenter.x + vector.x * distance;
                knobPosition.y = stickCenter.y + distance * vector.y;
            }
        }
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        if (Controller.inputMode == 2 && Controller.inputDevice == 2) {
            handlePointerUp(pointerId, x, y);
        }else{
            handleRelease(pointerId, x, y);
        }
    }

    /**
     * The three tests are independent, so one touch inside overlapping areas can start the stick
     * and press both buttons; the stick goes first so its knob is placed before a button reacts.
     */
    public final void handlePress(int pointerId, int x, int y) {
        checkStickPress(pointerId, x, y);

        if(lowerButtonPosition != null && lowerButtonBitmap != null) {
            // The hit box spans 1.5 times the bitmap half-size around the button centre; its left
            // and top edges use the height, its right edge the width. The press goes through
            // tapToHold, so rapid taps can latch it.
            if (x > lowerButtonPosition.x - lowerButtonBitmap.getHeight() / 2 * 1.5f && y > lowerButtonPosition.y - lowerButtonBitmap.getHeight() / 2 * 1.5f && x < lowerButtonPosition.x + lowerButtonBitmap.getWidth() / 2 * 1.5f && y < lowerButtonPosition.y + lowerButtonBitmap.getHeight() / 2 * 1.5f) {
                HUDHelpPrompts.clearPromptTwoShown();
                secondaryPressed = true;
                secondaryPointer = pointerId;
                tapToHold.tap();
            }
        }

        // Device 3 gets no jump: drawControls has no case for it and handleRelease skips the
        // release the same way.
        if(Controller.inputDevice != 3 && upperButtonPosition != null) {
            if (x > upperButtonPosition.x - upperButtonBitmap.getHeight() / 2 * 1.5f && y > upperButtonPosition.y - upperButtonBitmap.getHeight() / 2 * 1.5f && x < upperButtonPosition.x + upperButtonBitmap.getWidth() / 2 * 1.5f && y < upperButtonPosition.y + upperButtonBitmap.getHeight() / 2 * 1.5f) {
                HUDHelpPrompts.clearPromptOneShown();
                jumpPressed = true;
                jumpPointer = pointerId;
                if (listener != null) {
                    // Jump is pressed directly, with no tap-to-hold handling.
                    listener.press(AG2Action.JUMP);
                }
            }
        }
    }
    
    public final void handleRelease(int pointerId, int x, int y) {
        // One pointer may release both the stick and the secondary button. Jump is
        // checked separately below.
        if (pointerId == stickPointer && stickPressed) {
            resetStick();
        }
        if (secondaryPressed && pointerId == secondaryPointer) {
            releaseSecondary();
        }

        // The same device 3 check as in handlePress keeps the jump release paired with the jump
        // press.
        if (Controller.inputDevice != 3 && jumpPressed && pointerId == jumpPointer) {
            releaseJump();
        }
    }

    public final void releaseSecondary() {
        secondaryPressed = false;
        // -299 is only a placeholder; secondaryPressed is what gates a pointer match.
        secondaryPointer = -299;
        // While tapToHold has latched a hold, this release is not forwarded; the converter sends
        // it when its timer ticks.
        tapToHold.release();
    }

    @Override
    public void render(PolygonSpriteBatch graphics) {
        // The guide circles use radii of 0.4 and 0.6 times joystickScale around the stick centre.
        drawPosition.x = stickCenter.x;
        drawPosition.y = stickCenter.y;
        GameGDX.instance.flushBatch();
        GameGDX.instance.flushBatch();
        Bitmap.drawCircle(graphics, drawPosition, joystickScale *0.4f, 2, 100, 255, 0, 0, 255);
        GameGDX.instance.flushBatch();
        GameGDX.instance.flushBatch();
        Bitmap.drawCircle(graphics, drawPosition, joystickScale *0.6f, 2, 100, 0, 255, 0, 255);
        // Draw order is stick, secondary button, then the jump button with its layout highlight,
        // so the jump button ends up on top.
        drawStick(graphics);
        
        drawButtons(graphics);
        
        drawControls(graphics);
    }

    public final void drawControls(PolygonSpriteBatch graphics) {
        // In layout-editing mode a translucent rectangle covers the jump button's 1.5x hit box.
        if(Controller.inputMode == 2 && Controller.inputDevice == 2){
            Bitmap.fillRect(graphics, upperButtonPosition.x - upperButtonBitmap.getWidth() / 2 * 1.5f, upperButtonPosition.y - upperButtonBitmap.getHeight() / 2 * 1.5f, upperButtonBitmap.getWidth() * 1.5f, upperButtonBitmap.getHeight() * 1.5f, 255, 255, 255, 150);
        }
        
        // Jump button bitmap depends on the input device
        switch (Controller.inputDevice) {
            
            // A device without a case here, 3 among them, draws no jump button. Each pressed
            // bitmap is drawn at scale 1.2 about its own centre, the origin being half its size.
            case 6:
                
                // Jump Pressed
                if (jumpPressed) {
                    Bitmap.drawBitmapScaled(graphics,mode6PressedBitmap, upperButtonPosition.x - mode6PressedBitmap.getWidth() / 2, upperButtonPosition.y - mode6PressedBitmap.getHeight() / 2, mode6PressedBitmap.getWidth() / 2, mode6PressedBitmap.getHeight() / 2,0, 1.2f, 1.2f);
                }
                
                // Jump Not Pressed
                else {
                    Bitmap.drawBitmap(graphics,mode6Bitmap, upperButtonPosition.x - mode6Bitmap.getWidth() / 2, upperButtonPosition.y - mode6Bitmap.getHeight() / 2);
                }
                
                break;
            
            case 5:
                
                // Jump Pressed
                if (jumpPressed) {
                    Bitmap.drawBitmapScaled(graphics,mode5PressedBitmap, upperButtonPosition.x - mode5PressedBitmap.getWidth() / 2, upperButtonPosition.y - mode5PressedBitmap.getHeight() / 2, mode5PressedBitmap.getWidth() / 2, mode5PressedBitmap.getHeight() / 2,0, 1.2f, 1.2f);
                }
                
                // Jump Not Pressed
                else {
                    Bitmap.drawBitmap(graphics,mode5Bitmap, upperButtonPosition.x - mode5Bitmap.getWidth() / 2, upperButtonPosition.y - mode5Bitmap.getHeight() / 2);
                }
                
                break;
            
            case 4:
                
                // Jump Pressed
                if (jumpPressed) {
                    Bitmap.drawBitmapScaled(graphics,mode4PressedBitmap, upperButtonPosition.x - mode4PressedBitmap.getWidth() / 2, upperButtonPosition.y - mode4PressedBitmap.getHeight() / 2, mode4PressedBitmap.getWidth() / 2, mode4PressedBitmap.getHeight() / 2,0, 1.2f, 1.2f);
                }
                
                // Jump Not Pressed
                else {
                    Bitmap.drawBitmap(graphics,mode4Bitmap, upperButtonPosition.x - mode4Bitmap.getWidth() / 2, upperButtonPosition.y - mode4Bitmap.getHeight() / 2);
                }
                
                break;
            
            // Devices 1 and 2 share the default bitmaps and also draw the jump help prompt.
            case 1:
            case 2:
                
                // Jump button prompt
                HUDHelpPrompts.drawPromptOne(graphics, upperButtonPosition);
                
                // Jump Pressed
                if (jumpPressed) {
                    Bitmap.drawBitmapScaled(graphics,upperButtonPressedBitmap, upperButtonPosition.x - upperButtonPressedBitmap.getWidth() / 2, upperButtonPosition.y - upperButtonPressedBitmap.getHeight() / 2, upperButtonPressedBitmap.getWidth() / 2, upperButtonPressedBitmap.getHeight() / 2,0, 1.2f, 1.2f);
                }
                
                // Jump Not Pressed
                else {
                    Bitmap.drawBitmap(graphics,upperButtonBitmap, upperButtonPosition.x - upperButtonBitmap.getWidth() / 2, upperButtonPosition.y - upperButtonBitmap.getHeight() / 2);
                }
                
                break;
        }
    }

    public void drawButtons(PolygonSpriteBatch graphics) {
        // Same layout-mode highlight as drawControls, here over the secondary button's hit box.
        if(Controller.inputMode == 2 && Controller.inputDevice == 2){
            Bitmap.fillRect(graphics, lowerButtonPosition.x - lowerButtonBitmap.getWidth() / 2 * 1.5f, lowerButtonPosition.y - lowerButtonBitmap.getHeight() / 2 * 1.5f, lowerButtonBitmap.getWidth() * 1.5f, lowerButtonBitmap.getHeight() * 1.5f, 255, 255, 255, 150);
        }
        
        // This branch keys on inputMode, not inputDevice: mode 3 swaps in the mode3 bitmaps and
        // draws no help prompt.
        if (Controller.inputMode != 3) {
            
            // Secondary button prompt
            HUDHelpPrompts.drawPromptThree(graphics, lowerButtonPosition);
            
            // Secondary Pressed
            if (secondaryPressed) {
                Bitmap.drawBitmapScaled(graphics,lowerButtonPressedBitmap, lowerButtonPosition.x - lowerButtonPressedBitmap.getWidth() / 2, lowerButtonPosition.y - lowerButtonPressedBitmap.getHeight() / 2, lowerButtonPressedBitmap.getWidth() / 2, lowerButtonPressedBitmap.getHeight() / 2,0, 1.2f, 1.2f);
            }
            
            // Secondary Not Pressed
            else {
                Bitmap.drawBitmap(graphics,lowerButtonBitmap, lowerButtonPosition.x - lowerButtonBitmap.getWidth() / 2, lowerButtonPosition.y - lowerButtonBitmap.getHeight() / 2);
            }
        }
        
        // Secondary Pressed
        else if (secondaryPressed) {
            Bitmap.drawBitmapScaled(graphics,mode3PressedBitmap, lowerButtonPosition.x - mode3PressedBitmap.getWidth() / 2, lowerButtonPosition.y - mode3PressedBitmap.getHeight() / 2, mode3PressedBitmap.getWidth() / 2, mode3PressedBitmap.getHeight() / 2,0, 1.2f, 1.2f);
        }
        
        // Secondary Not Pressed
        else {
            Bitmap.drawBitmap(graphics,mode3Bitmap, lowerButtonPosition.x - mode3Bitmap.getWidth() / 2, lowerButtonPosition.y - mode3Bitmap.getHeight() / 2);
        }
    }
    
    /**
     * Base and knob are both drawn at scale 1.15 about their centres; the knob is placed at
     * knobPosition, which equals stickCenter once released.
     */
    public final void drawStick(PolygonSpriteBatch graphics) {
        
        //-------------------------
        if (DebugScreenDisplay.visible) {
            DebugScreenDisplay.addDebugText("Controller inner circle ", knobPosition);
            DebugScreenDisplay.addDebugText("pointerPressOnJoyStick ", stickPressed);
        }
        //-------------------------
        
        // Joystick prompt
        HUDHelpPrompts.drawPromptTwo(graphics, stickCenter);

        // Stick - Basic Bitmap
        Bitmap.drawBitmapScaled(graphics,stickBaseBitmap, stickCenter.x - stickBaseBitmap.getWidth() / 2, stickCenter.y - stickBaseBitmap.getHeight() / 2, stickBaseBitmap.getWidth() / 2, stickBaseBitmap.getHeight() / 2,0, 1.15f, 1.15f);
        
        // Knob - Touch Bitmap
        if (stickPressed) {
            Bitmap.drawBitmapScaledAlpha(graphics,stickKnobBitmap, knobPosition.x - stickKnobBitmap.getWidth() / 2, knobPosition.y - stickKnobBitmap.getHeight() / 2, stickKnobBitmap.getWidth() / 2, stickKnobBitmap.getHeight() / 2, 0, 1.15f, 1.15f, 255);
        }
        
        // Stick not pressed
        else {
            // The idle knob's coordinates are truncated to int, and its alpha argument is
            // pointerIndex instead of the 255 used while pressed.
            Bitmap.drawBitmapScaledAlpha(graphics,stickKnobBitmap, (int) knobPosition.x - stickKnobBitmap.getWidth() / 2, (int) knobPosition.y - stickKnobBitmap.getHeight() / 2, stickKnobBitmap.getWidth() / 2, stickKnobBitmap.getHeight() / 2, 0, 1.15f, 1.15f, pointerIndex);
        }
    }
    
    @Override
    public void update() {
        // No direction input is produced while controls are being repositioned.
        if (!(Controller.inputMode == 2 && Controller.inputDevice == 2)) {
            direction = computeDirectionAngle();
            updateDirectionInput();
            // Recomputed from the same knob, previousDirection equals direction, so next frame's
            // release targets exactly what was pressed now.
            previousDirection = computeDirectionAngle();
        }
    }

    /**
     * Each frame releases the previous direction's actions and presses the new ones, even when
     * unchanged; a diagonal presses two actions. An angle matching none of the checks, such as 0,
     * neither releases nor presses; resetStick() releases all four directions when the stick is
     * let go.
     */
    public final void updateDirectionInput() {
        if (listener != null) {
            if (isDown(direction)) {
                releaseDirectionInput();
                listener.press(AG2Action.DOWN);
            } else if (isUp(direction)) {
                releaseDirectionInput();
                listener.press(AG2Action.UP);
            } else if (isRight(direction)) {
                releaseDirectionInput();
                listener.press(AG2Action.RIGHT);
            } else if (isLeft(direction)) {
                releaseDirectionInput();
                listener.press(AG2Action.LEFT);
            } else if (isUpRight(direction)) {
                releaseDirectionInput();
                listener.press(AG2Action.UP);
                listener.press(AG2Action.RIGHT);
            } else if (isUpLeft(direction)) {
                releaseDirectionInput();
                listener.press(AG2Action.UP);
                listener.press(AG2Action.LEFT);
            } else if (isDownRight(direction)) {
                releaseDirectionInput();
                listener.press(AG2Action.DOWN);
                listener.press(AG2Action.RIGHT);
            } else if (isDownLeft(direction)) {
                releaseDirectionInput();
                listener.press(AG2Action.DOWN);
                listener.press(AG2Action.LEFT);
            }
        }
    }

    /**
     * Mirrors updateDirectionInput using previousDirection, so actions pressed together are
     * released together.
     */
    public final void releaseDirectionInput() {
        if (listener != null) {
            if (isDown(previousDirection)) {
                listener.release(AG2Action.DOWN);
            } else if (isUp(previousDirection)) {
                listener.release(AG2Action.UP);
            } else if (isRight(previousDirection)) {
                listener.release(AG2Action.RIGHT);
            } else if (isLeft(previousDirection)) {
                listener.release(AG2Action.LEFT);
            } else if (isUpRight(previousDirection)) {
                listener.release(AG2Action.UP);
                listener.release(AG2Action.RIGHT);
            } else if (isUpLeft(previousDirection)) {
                listener.release(AG2Action.UP);
                listener.release(AG2Action.LEFT);
            } else if (isDownRight(previousDirection)) {
                listener.release(AG2Action.DOWN);
                listener.release(AG2Action.RIGHT);
            } else if (isDownLeft(previousDirection)) {
                listener.release(AG2Action.DOWN);
                listener.release(AG2Action.LEFT);
            }
        }
    }

    public float computeDirectionAngle() {
        float angle = (float) Utility.negativeAngleBetweenPoints(stickCenter, knobPosition);

        // A result of 360 with the knob left of the centre is taken as 180.
        if (angle == 360 && stickCenter.x > knobPosition.x) {
            angle = 180;
        }

        // 270 with the knob at a smaller y than the centre becomes 90 and is returned without
        // snapping.
        if (angle == 270 && knobPosition.y < stickCenter.y) {
            angle = 90;
            return angle;
        }

        // Eight-way listeners snap to 45-degree sides, others to 90; 360/numSides is integer
        // division, exact for both.
        int numSides = listener != null && listener.isEightWay() ? 8 : 4;
        float anglePerSide = 360/numSides;

        // Snap the angle to the nearest allowed direction
        if (angle != 0.0f) {
            float adjustedAngle = Utility.normalizeAngle(angle + anglePerSide / 2.0f);
            float nearestSide = (int)(adjustedAngle / anglePerSide) * anglePerSide;

            if (nearestSide == 0.0f)
                return 360.0f;
            return nearestSide;
        }
        // An exact 0 is returned unsnapped, and none of the is* checks match it.
        return angle;
    }


    /**
     * Exact float comparisons work here because computeDirectionAngle snaps to whole multiples of
     * 45 or 90.
     */
    public boolean isDownLeft(float direction) {
        return direction == 225.0f;
    }


    public boolean isDownRight(float direction) {
        return direction == 315.0f;
    }


    public boolean isLeft(float direction) {
        return direction == 180.0f;
    }


    public boolean isRight(float direction) {
        return direction == 360.0f;
    }


    public boolean isUp(float direction) {
        return direction == 90.0f;
    }

    public boolean isUpLeft(float direction) {
        return direction == 135.0f;
    }

    public boolean isUpRight(float direction) {
        return direction == 45.0f;
    }

    public boolean isDown(float direction) {
        return direction == 270.0f;
    }


    /**
     * -99 is a placeholder; jumpPressed gates pointer matching. reset() calls this
     * unconditionally, so a JUMP release can reach the listener with no matching press.
     */
    public final void releaseJump() {
        jumpPressed = false;
        jumpPointer = -99;
        if (listener != null) {
            listener.release(AG2Action.JUMP);
        }
    }


    /**
     * The three pad resets clear the layout-editing pick; the negative pointer values are
     * placeholders, with the pressed flag gating matches.
     */
    public final void resetInnerPad() {
        innerPadPressed = false;
        innerPadPointer = -675;//default value
    }


    public final void resetLowerPad() {
        lowerPadPressed = false;
        lowerPadPointer = -546;
    }

    public final void resetUpperPad() {
        upperPadPressed = false;
        upperPadPointer = -984;

    }

    /**
     * Releases all four directions outright, which covers diagonals, without consulting
     * previousDirection.
     */
    public final void resetStick() {
        stickPressed = false;
        knobPosition.x = stickCenter.x;
        knobPosition.y = stickCenter.y;

        if (listener != null) {
            listener.release(AG2Action.DOWN);
            listener.release(AG2Action.UP);
            listener.release(AG2Action.RIGHT);
            listener.release(AG2Action.LEFT);
        }
    }
    
    // Starts a stick drag when the touch lands inside the enlarged stick area
    public final void checkStickPress(int pointerID, int x, int y) {
        
        // Joystick Not Null
        if (stickCenter != null && stickBaseBitmap != null) {
        
            // The stick's start area is 3.5 times the base half-size, well beyond the buttons'
            // 1.5, so it can overlap them.
            if (x > stickCenter.x - stickBaseBitmap.getHeight() / 2 * 3.5f && y > stickCenter.y - stickBaseBitmap.getHeight() / 2 * 3.5f && x < stickCenter.x + stickBaseBitmap.getWidth() / 2 * 3.5f && y < stickCenter.y + stickBaseBitmap.getHeight() / 2 * 3.5f) {

                //hide third help prompt
                HUDHelpPrompts.clearPromptThreeShown();

                stickPressed = true;
                stickPointer = pointerID;
                // Calling onTouchDrag places the knob under the touch at once; handlePress runs
                // only outside layout-editing mode, so onTouchDrag takes its stick branch.
                onTouchDrag(pointerID, x, y);
            }
            
        }

    }
    
    /**
     * Pushes only secondary away from primary along the axis where their centres differ more,
     * until their 1.5x boxes just touch. Example on x with both widths 40: each half times 1.5 is
     * 30; primary.x 200 and secondary.x 180 overlap since 170 < 210, so secondary.x becomes 200 -
     * 30 - 30 = 140. Centres that coincide fall to the y branch, where neither strict test fires
     * and nothing moves.
     */
    public void separateButtons(Point primary, Point secondary, Bitmap primaryBitmap, Bitmap secondaryBitmap) {
        
        // On X - Axis
        if (Math.abs(primary.y - secondary.y) < Math.abs(primary.x - secondary.x)) {
            if (primary.x > secondary.x && primary.x - (primaryBitmap.getWidth() / 2) * 1.5f < secondary.x + (secondaryBitmap.getWidth() / 2) * 1.5f) {

                secondary.x = primary.x - ((primaryBitmap.getWidth() / 2) * 1.5f) - ((secondaryBitmap.getWidth() / 2) * 1.5f);

            }
            if (primary.x < secondary.x && primary.x + (primaryBitmap.getWidth() / 2) * 1.5f > secondary.x - (secondaryBitmap.getWidth() / 2) * 1.5f) {

                secondary.x = primary.x + ((primaryBitmap.getWidth() / 2) * 1.5f) + ((secondaryBitmap.getWidth() / 2) * 1.5f);

            }
        }

        //  On Y - Axis
        else {
            if (primary.y > secondary.y && primary.y - (primaryBitmap.getHeight() / 2) * 1.5f < secondary.y + (secondaryBitmap.getHeight() / 2) * 1.5f) {

                secondary.y = primary.y - ((primaryBitmap.getHeight() / 2) * 1.5f) - ((secondaryBitmap.getHeight() / 2) * 1.5f);

            } else if (primary.y < secondary.y && primary.y + (primaryBitmap.getHeight() / 2) * 1.5f > secondary.y - (secondaryBitmap.getHeight() / 2) * 1.5f) {

                secondary.y = primary.y + ((primaryBitmap.getHeight() / 2) * 1.5f) + ((secondaryBitmap.getHeight() / 2) * 1.5f);

            }
        }

    }

    /**
     * The checks are exclusive in the order jump, secondary, stick, so only one control is picked
     * up per touch.
     */
    public final void handlePointerDown(int pointerID, int x, int y) {
        if (Controller.isBitmapHit(upperButtonBitmap, upperButtonPosition, x, y)) {
            upperPadPressed = true;
            upperPadPointer = pointerID;
        } else if (Controller.isBitmapHit(lowerButtonBitmap, lowerButtonPosition, x, y)) {
            lowerPadPressed = true;
            lowerPadPointer = pointerID;
        } else if (Controller.isBitmapHit(stickBaseBitmap, stickCenter, x, y)) {
            innerPadPressed = true;
            innerPadPointer = pointerID;
        }
    }

    /**
     * The picked-up control follows the touch; moving a button pushes the other one clear, and
     * moving the stick carries the knob with its centre.
     */
    public final void handleDrag(int pointerID, int x, int y) {
        if (lowerPadPressed && lowerPadPointer == pointerID) {
            lowerButtonPosition.x = x;
            lowerButtonPosition.y = y;

            separateButtons(lowerButtonPosition, upperButtonPosition, lowerButtonBitmap, upperButtonBitmap);
        } else if (upperPadPressed && upperPadPointer == pointerID) {
            upperButtonPosition.x = x;
            upperButtonPosition.y = y;

            separateButtons(upperButtonPosition, lowerButtonPosition, upperButtonBitmap, lowerButtonBitmap);
        } else if (innerPadPressed && innerPadPointer == pointerID) {
            stickCenter.x = knobPosition.x = x;
            stickCenter.y = knobPosition.y = y;
        }
    }

    /**
     * Only the pick is cleared; the control keeps the position it was dragged to.
     */
    public final void handlePointerUp(int pointerID, int x, int y) {
        if (lowerPadPressed && lowerPadPointer == pointerID) {
            resetLowerPad();
        } else if (upperPadPressed && upperPadPointer == pointerID) {
            resetUpperPad();
        } else if (innerPadPressed && innerPadPointer == pointerID) {
            resetInnerPad();
        }
    }

    /**
     * listener, knobPosition and stickCenter are handed to Deallocator together with this
     * controller before the pressed flags are cleared.
     */
    @Override
    public void deallocate() {
        ArrayList<Object> additional = new ArrayList<>();
        additional.add(listener);
        additional.add(knobPosition);
        additional.add(stickCenter);
        Deallocator.deallocateEntity(this, additional, false);

        jumpPressed = false;
        secondaryPressed = false;
    }

    /**
     * In this class joystickScale sizes only the guide circles in render().
     */
    public static float joystickScale;
    
    @Override
    public void reset() {
        
        // Clears the layout picks, then the stick (releasing directions), jump and secondary, so
        // every release is sent before the listener resets itself.
        resetLowerPad();
        resetInnerPad();
        resetUpperPad();
        
        resetStick();
        
        releaseJump();
        releaseSecondary();
        
        if (listener != null) {
            listener.reset();
        }
    }
}
