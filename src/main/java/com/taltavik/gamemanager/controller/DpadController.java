/*
 * On-screen touch controls made of a four-arrow pad around a centre point plus a jump button and
 * an action button. Touches become listener actions, or tapToHold presses for the action button,
 * and each element is drawn with a pressed bitmap while held. The touch callbacks take one of two
 * paths set by the inherited inputDevice and inputMode. When both are 2, a touch claims an element
 * and moves it, and a moved button pushes the other one aside. Otherwise hit tests set the held
 * flags and record the owning pointer in the *PointerId fields, and the release helpers, reset and
 * deallocate put those fields back to negative free values.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DpadController extends Controller {
	/**
	 * Each *PointerId field holds the touch pointer that owns that element, or a negative value
	 * unique to the field when free: -199 jump, -299 action, and -399, -499, -599, -699 for left,
	 * right, up and down.
	 */
	public int jumpPointerId;
	public int actionPointerId;
	/**
	 * The held flags choose the pressed bitmaps when rendering. They are set only on the regular
	 * press path and cleared by the release helpers.
	 */
	public boolean jumpHeld;
	public boolean actionHeld;
	public boolean rightHeld;
	public boolean leftHeld;
	public boolean upHeld;
	public boolean downHeld;
	public int leftPointerId;
	public int rightPointerId;
	public int upPointerId;
	public int downPointerId;
	/**
	 * Drag flags and IDs are set only when inputDevice and inputMode are both 2. The flag marks
	 * that the element is being moved and the ID names the moving pointer. The release helpers
	 * store -984, -546 and -675 when free.
	 */
	public boolean jumpDragActive;
	public int jumpDragPointerId;
	public boolean actionDragActive;
	public int actionDragPointerId;
	public boolean centerDragActive;
	public int centerDragPointerId;
	/**
	 * Every point is a centre: draws and hit tests offset it by half the bitmap size. The four
	 * arrow points are derived from centerPoint by updateDpadPoints.
	 */
	public Point centerPoint;
	public Bitmap arrowBitmap;
	public Bitmap arrowPressedBitmap;
	public Point leftPoint;
	public Point rightPoint;
	public Point upPoint;
	public Point downPoint;
	public Point jumpPoint;
	public Point actionPoint;
	public Bitmap centerBitmap;
	public Bitmap jumpBitmap;
	public Bitmap jumpPressedBitmap;
	public Bitmap actionBitmap;
	public Bitmap actionPressedBitmap;
	/**
	 * These variant bitmaps are picked by renderJumpButton for inputDevice 4, 5 and 6, and by
	 * renderActionButton for inputMode 3.
	 */
	public Bitmap jumpBitmapMode4;
	public Bitmap jumpPressedBitmapMode4;
	public Bitmap actionBitmapMode3;
	public Bitmap actionPressedBitmapMode3;
	public Bitmap jumpBitmapMode5;
	public Bitmap jumpPressedBitmapMode5;
	public Bitmap jumpBitmapMode6;
	public Bitmap jumpPressedBitmapMode6;

	/**
	 * No work per frame; all state changes happen in the touch callbacks.
	 */
	@Override
	public void update() {
	}

	/**
	 * After this, dragPointer calls from the old pointer no longer move the pad.
	 */
	public final void triggerReleaseDrag() {
		centerDragActive = false;
		centerDragPointerId = -675;
	}

	public final void triggerReleaseDragAction() {
		actionDragActive = false;
		actionDragPointerId = -546;
	}

	public final void triggerReleaseDragJump() {
		jumpDragActive = false;
		jumpDragPointerId = -984;
	}

	@Override
	public void deallocate() {
		// The listener is the single entry in the exception list handed to Deallocator. Afterwards
		// the held flags and button pointer IDs get their free values; the drag flags and drag IDs
		// are left as they are.
		ArrayList<Object> exception = new ArrayList<Object>();
		exception.add(listener);

		Deallocator.deallocateFields(this, exception, false);

		jumpHeld = false;
		actionHeld = false;
		rightHeld = false;
		leftHeld = false;
		upHeld = false;
		downHeld = false;
		jumpPointerId = -199;
		actionPointerId = -299;
		leftPointerId = -399;
		rightPointerId = -499;
		upPointerId = -599;
		downPointerId = -699;
	}

	@Override
	public void reset() {
		// Drags end first. Then the listener gets releases for all four directions and JUMP, the
		// action release goes to tapToHold, and resetActions comes last.
		triggerReleaseDragAction();
		triggerReleaseDragJump();
		triggerReleaseDrag();
		releaseDirections();
		triggerReleaseJump();
		triggerReleaseAction();
		if (listener != null) {
			listener.resetActions();
		}
	}

	@Override
	public void render(PolygonSpriteBatch g) {
		// The pad is drawn first, then action, then jump, so where they overlap the jump button
		// ends up on top.
		renderDirectionPad(g);
		renderActionButton(g);
		renderJumpButton(g);
	}

	@Override
	public void onTouchDown(int ID, int x, int y) {
		// With inputDevice and inputMode both 2, touches move the pad and buttons. Otherwise a
		// touch-down goes through handlePressFallback, which calls onTouchUp and so reaches
		// handlePressRegular.
		if (inputDevice == 2 && inputMode == 2) {
			dragPointer(ID, x, y);
		} else {
			handlePressFallback(ID, x, y);
		}
	}

	@Override
	public void onTouchUp(int ID, int x, int y) {
		// Outside the 2/2 case a touch-up runs the same press hit tests that a touch-down reaches.
		if (inputDevice == 2 && inputMode == 2) {
			pressDragPointer(ID, x, y);
		} else {
			handlePressRegular(ID, x, y);
		}
	}

	@Override
	public void onTouchDrag(int ID, int x, int y) {
		// In the 2/2 case this ends the pointer's move through releaseDragPointer. Otherwise
		// handleReleaseRegular frees whatever the pointer held.
		if (inputDevice == 2 && inputMode == 2) {
			releaseDragPointer(ID, x, y);
		} else {
			handleReleaseRegular(ID, x, y);
		}
	}


	/**
	 * Moves whichever element this pointer claimed in pressDragPointer, and at most one branch
	 * runs. A moved button pushes the other button clear through separatePoints; a moved pad
	 * recomputes its four arrow points.
	 */
	public final void dragPointer(int ID, int ACTION_MOVE_X, int ACTION_MOVE_Y) {
		if (actionDragActive && actionDragPointerId == ID) {
			actionPoint.x = ACTION_MOVE_X;
			actionPoint.y = ACTION_MOVE_Y;
			separatePoints(actionPoint, jumpPoint, actionBitmap, jumpBitmap);
		} else if (jumpDragActive && jumpDragPointerId == ID) {
			jumpPoint.x = ACTION_MOVE_X;
			jumpPoint.y = ACTION_MOVE_Y;
			separatePoints(jumpPoint, actionPoint, jumpBitmap, actionBitmap);
		} else if (centerDragActive && centerDragPointerId == ID) {
			centerPoint.x = ACTION_MOVE_X;
			centerPoint.y = ACTION_MOVE_Y;
			updateDpadPoints();
		}
		// The ID is printed on every call, even when no drag matched.
		Debug.print("ID " + ID);
	}

	/**
	 * Tests jump, then action, then isPointInside with three times the arrow height and width
	 * around centerPoint. A touch on both buttons therefore claims jump, and a touch that misses
	 * all three claims nothing.
	 */
	public final void pressDragPointer(int ID, int ACTION_DOWN_X, int ACTION_DOWN_Y) {
		if (isBitmapHit(jumpBitmap, jumpPoint, ACTION_DOWN_X, ACTION_DOWN_Y)) {
			jumpDragActive = true;
			jumpDragPointerId = ID;
		} else if (isBitmapHit(actionBitmap, actionPoint, ACTION_DOWN_X, ACTION_DOWN_Y)) {
			actionDragActive = true;
			actionDragPointerId = ID;
		} else if (isPointInside(arrowBitmap.getHeight() * 3, arrowBitmap.getWidth() * 3, centerPoint, ACTION_DOWN_X, ACTION_DOWN_Y)) {
			centerDragActive = true;
			centerDragPointerId = ID;
		}
	}

	/**
	 * Only the first matching drag ends; a pointer that owns no drag is ignored.
	 */
	public final void releaseDragPointer(int ID, int ACTION_UP_X, int ACTION_UP_Y) {
		if (actionDragActive && actionDragPointerId == ID) {
			triggerReleaseDragAction();
		} else if (jumpDragActive && jumpDragPointerId == ID) {
			triggerReleaseDragJump();
		} else if (centerDragActive && centerDragPointerId == ID) {
			triggerReleaseDrag();
		}
	}


	public final void handleDirectionPress(int pointerId, int inpX, int inpY) {
		// Each arrow's hit box is three times its bitmap, centred on the arrow. With a width of
		// 40, x is accepted from 60 below to 60 above leftPoint.x. Arrows are tested left, right,
		// up, down, and the first hit wins. Left and right also need the touch to be at least as
		// far from the centre horizontally as vertically.
		if (leftPoint != null && arrowBitmap != null &&
				(inpX >= leftPoint.x - (arrowBitmap.getWidth() / 2) * 3.0f && inpX <= leftPoint.x + (arrowBitmap.getWidth() / 2) * 3.0f) &&
				(inpY >= leftPoint.y - (arrowBitmap.getHeight() / 2) * 3.0f && inpY <= leftPoint.y + (arrowBitmap.getHeight() / 2) * 3.0f) &&
				Math.abs(inpX - centerPoint.x) >= Math.abs(inpY - centerPoint.y)) {
			// Prompt two is cleared on any arrow hit, even when the pointer already owns action or
			// jump and the press is refused.
			HUDHelpPrompts.clearPromptTwoShown();
			// A pointer that holds action or jump cannot also take a direction. releaseDirections
			// runs first so only one direction is ever held, and the listener sees all four
			// releases before the new press.
			if (pointerId != actionPointerId && pointerId != jumpPointerId) {
				releaseDirections();
				leftPointerId = pointerId;
				rightHeld = false;
				leftHeld = true;
				if (listener != null) {
					listener.actionPressed(AG2Action.LEFT);
				}
			}
		} else if (rightPoint != null && arrowBitmap != null &&
				(inpX >= rightPoint.x - (arrowBitmap.getWidth() / 2) * 3.0f && inpX <= rightPoint.x + (arrowBitmap.getWidth() / 2) * 3.0f) &&
				(inpY >= rightPoint.y - (arrowBitmap.getHeight() / 2) * 3.0f && inpY <= rightPoint.y + (arrowBitmap.getHeight() / 2) * 3.0f) &&
				Math.abs(inpX - centerPoint.x) >= Math.abs(inpY - centerPoint.y)) {
			HUDHelpPrompts.clearPromptTwoShown();
			if (pointerId != actionPointerId && pointerId != jumpPointerId) {
				releaseDirections();
				rightPointerId = pointerId;
				rightHeld = true;
				leftHeld = false;
				if (listener != null) {
					listener.actionPressed(AG2Action.RIGHT);
				}
			}
		} else if (upPoint != null && arrowBitmap != null &&
				(inpX >= upPoint.x - (arrowBitmap.getWidth() / 2) * 3.0f && inpX <= upPoint.x + (arrowBitmap.getWidth() / 2) * 3.0f) &&
				(inpY >= upPoint.y - (arrowBitmap.getHeight() / 2) * 3.0f && inpY <= upPoint.y + (arrowBitmap.getHeight() / 2) * 3.0f)) {
			// Up and down have no dominance test, so a touch that failed left and right but lies
			// inside an up or down box is taken at any angle.
			HUDHelpPrompts.clearPromptTwoShown();
			if (pointerId != actionPointerId && pointerId != jumpPointerId) {
				releaseDirections();
				upPointerId = pointerId;
				downHeld = false;
				upHeld = true;
				if (listener != null) {
					listener.actionPressed(AG2Action.UP);
				}
			}
		} else if (downPoint != null && arrowBitmap != null &&
				(inpX >= downPoint.x - (arrowBitmap.getWidth() / 2) * 3.0f && inpX <= downPoint.x + (arrowBitmap.getWidth() / 2) * 3.0f) &&
				(inpY >= downPoint.y - (arrowBitmap.getHeight() / 2) * 3.0f && inpY <= downPoint.y + (arrowBitmap.getHeight() / 2) * 3.0f)) {
			HUDHelpPrompts.clearPromptTwoShown();
			if (pointerId != actionPointerId && pointerId != jumpPointerId) {
				releaseDirections();
				downPointerId = pointerId;
				downHeld = true;
				upHeld = false;
				if (listener != null) {
					listener.actionPressed(AG2Action.DOWN);
				}
			}
		}
	}

	/**
	 * Frees all four direction slots and sends actionReleased for every direction each time,
	 * whether or not it was held.
	 */
	public final void releaseDirections() {
		leftPointerId = -399;
		rightPointerId = -499;
		upPointerId = -599;
		downPointerId = -699;
		downHeld = false;
		upHeld = false;
		leftHeld = false;
		rightHeld = false;
		if (listener != null) {
			listener.actionReleased(AG2Action.DOWN);
			listener.actionReleased(AG2Action.UP);
			listener.actionReleased(AG2Action.RIGHT);
			listener.actionReleased(AG2Action.LEFT);
		}
	}

	/**
	 * A pointer that already owns action or jump is ignored. Any other pointer goes to onTouchUp,
	 * which off the 2/2 path runs handlePressRegular.
	 */
	public final void handlePressFallback(int pointerId, int x, int y) {
		if (pointerId != actionPointerId && pointerId != jumpPointerId) {
			onTouchUp(pointerId, x, y);
		}
	}

	public final void handlePressRegular(int pointerId, int x, int y) {
		// Directions are tested before the buttons. A pointer just given a direction then fails
		// the ownership checks below, so a touch inside an arrow box and a button box presses only
		// the direction.
		handleDirectionPress(pointerId, x, y);
		
		// Check action button
		if (actionPoint != null && actionBitmap != null &&
				(x >= actionPoint.x - (actionBitmap.getWidth() / 2) * 1.5f && x <= actionPoint.x + (actionBitmap.getWidth() / 2) * 1.5f) &&
				(y >= actionPoint.y - (actionBitmap.getHeight() / 2) * 1.5f && y <= actionPoint.y + (actionBitmap.getHeight() / 2) * 1.5f)) {
			// The action and jump boxes are 1.5 times the bitmap and centred: with a width of 80,
			// x is accepted from 60 below to 60 above the point. Prompt three is cleared on any
			// hit.
			HUDHelpPrompts.clearPromptThreeShown();
			// Action is refused only to a pointer holding a direction, and it is pressed through
			// tapToHold rather than the listener.
			if (pointerId != upPointerId && pointerId != downPointerId && pointerId != leftPointerId && pointerId != rightPointerId) {
				actionHeld = true;
				actionPointerId = pointerId;
				tapToHold.press();
			}
		}
		// Check jump button
		if (inputDevice != 3 && jumpPoint != null && jumpBitmap != null &&
				(x >= jumpPoint.x - (jumpBitmap.getWidth() / 2) * 1.5f && x <= jumpPoint.x + (jumpBitmap.getWidth() / 2) * 1.5f) &&
				(y >= jumpPoint.y - (jumpBitmap.getHeight() / 2) * 1.5f && y <= jumpPoint.y + (jumpBitmap.getHeight() / 2) * 1.5f)) {
			// Jump is never pressed when inputDevice is 3. The action check has already stored
			// this pointer in actionPointerId, so a touch inside both boxes presses only action.
			HUDHelpPrompts.clearPromptOneShown();
			if (pointerId != upPointerId && pointerId != downPointerId && pointerId != leftPointerId &&
					pointerId != rightPointerId && pointerId != actionPointerId && pointerId != jumpPointerId) {
				jumpHeld = true;
				jumpPointerId = pointerId;
				if (listener != null) {
					listener.actionPressed(AG2Action.JUMP);
				}
			}
		}
	}

	public final void handleReleaseRegular(int ID, int ACTION_UP_X, int ACTION_UP_Y) {
		if (ID == actionPointerId) {
			triggerReleaseAction();
		} else if (ID == jumpPointerId) {
			triggerReleaseJump();
		} else {
			// A pointer matching neither button frees all directions, even if it held none.
			releaseDirections();
		}
	}

	public final void renderJumpButton(PolygonSpriteBatch g) {
		if (inputMode == 2 && inputDevice == 2) {
			// The translucent white box (alpha 150 of 255) covers the same 1.5-times area the
			// press test uses.
			Bitmap.fillRect(g,
					jumpPoint.x - (jumpBitmap.getWidth() / 2) * 1.5f,
					jumpPoint.y - (jumpBitmap.getHeight() / 2) * 1.5f,
					jumpBitmap.getWidth() * 1.5f,
					jumpBitmap.getHeight() * 1.5f, 255, 255, 255, 150);
		}
		// Devices 1 and 2 draw prompt one and the standard bitmaps. Devices 4, 5 and 6 use their
		// own bitmaps and no prompt. Any other device, 3 included, draws no jump button.
		switch (inputDevice) {
			case 1:
			case 2:
				HUDHelpPrompts.drawPromptOne(g, jumpPoint);
				// While held, the pressed bitmap is drawn scaled 1.2 about its own centre, with
				// the origin at half width and height and no rotation.
				if (jumpHeld)
					Bitmap.drawBitmapTransformed(g, jumpPressedBitmap, jumpPoint.x - jumpPressedBitmap.getWidth() / 2, jumpPoint.y - jumpPressedBitmap.getHeight() / 2, jumpPressedBitmap.getWidth() / 2, jumpPressedBitmap.getHeight() / 2, 0, 1.2f, 1.2f);
				else
					Bitmap.drawBitmap(g, jumpBitmap, jumpPoint.x - jumpBitmap.getWidth() / 2, jumpPoint.y - jumpBitmap.getHeight() / 2);
				break;
			case 4:
				if (jumpHeld)
					Bitmap.drawBitmapTransformed(g, jumpPressedBitmapMode4, jumpPoint.x - jumpPressedBitmapMode4.getWidth() / 2, jumpPoint.y - jumpPressedBitmapMode4.getHeight() / 2, jumpPressedBitmapMode4.getWidth() / 2, jumpPressedBitmapMode4.getHeight() / 2, 0, 1.2f, 1.2f);
				else
					Bitmap.drawBitmap(g, jumpBitmapMode4, jumpPoint.x - jumpBitmapMode4.getWidth() / 2, jumpPoint.y - jumpBitmapMode4.getHeight() / 2);
				break;
			case 5:
				if (jumpHeld)
					Bitmap.drawBitmapTransformed(g, jumpPressedBitmapMode5, jumpPoint.x - jumpPressedBitmapMode5.getWidth() / 2, jumpPoint.y - jumpPressedBitmapMode5.getHeight() / 2, jumpPressedBitmapMode5.getWidth() / 2, jumpPressedBitmapMode5.getHeight() / 2, 0, 1.2f, 1.2f);
				else
					Bitmap.drawBitmap(g, jumpBitmapMode5, jumpPoint.x - jumpBitmapMode5.getWidth() / 2, jumpPoint.y - jumpBitmapMode5.getHeight() / 2);
				break;
			case 6:
				if (jumpHeld)
					Bitmap.drawBitmapTransformed(g, jumpPressedBitmapMode6, jumpPoint.x - jumpPressedBitmapMode6.getWidth() / 2, jumpPoint.y - jumpPressedBitmapMode6.getHeight() / 2, jumpPressedBitmapMode6.getWidth() / 2, jumpPressedBitmapMode6.getHeight() / 2, 0, 1.2f, 1.2f);
				else
					Bitmap.drawBitmap(g, jumpBitmapMode6, jumpPoint.x - jumpBitmapMode6.getWidth() / 2, jumpPoint.y - jumpBitmapMode6.getHeight() / 2);
				break;
			default:
				break;
		}
	}

	public final void renderActionButton(PolygonSpriteBatch g) {
		if (inputMode == 2 && inputDevice == 2) {
			Bitmap.fillRect(g,
					actionPoint.x - (actionBitmap.getWidth() / 2) * 1.5f,
					actionPoint.y - (actionBitmap.getHeight() / 2) * 1.5f,
					actionBitmap.getWidth() * 1.5f,
					actionBitmap.getHeight() * 1.5f, 255, 255, 255, 150);
		}
		// The action art is chosen by inputMode, unlike the jump art, which follows inputDevice.
		// Mode 3 uses its own bitmaps and draws no prompt.
		if (inputMode == 3) {
			if (actionHeld)
				Bitmap.drawBitmapTransformed(g, actionPressedBitmapMode3, actionPoint.x - actionPressedBitmapMode3.getWidth() / 2, actionPoint.y - actionPressedBitmapMode3.getHeight() / 2, actionPressedBitmapMode3.getWidth() / 2, actionPressedBitmapMode3.getHeight() / 2, 0, 1.2f, 1.2f);
			else
				Bitmap.drawBitmap(g, actionBitmapMode3, actionPoint.x - actionBitmapMode3.getWidth() / 2, actionPoint.y - actionBitmapMode3.getHeight() / 2);
		} else {
			HUDHelpPrompts.drawPromptThree(g, actionPoint);
			if (actionHeld)
				Bitmap.drawBitmapTransformed(g, actionPressedBitmap, actionPoint.x - actionPressedBitmap.getWidth() / 2, actionPoint.y - actionPressedBitmap.getHeight() / 2, actionPressedBitmap.getWidth() / 2, actionPressedBitmap.getHeight() / 2, 0, 1.2f, 1.2f);
			else
				Bitmap.drawBitmap(g, actionBitmap, actionPoint.x - actionBitmap.getWidth() / 2, actionPoint.y - actionBitmap.getHeight() / 2);
		}
	}

	/**
	 * point1 stays put and point2 moves along one axis until their 1.5-times boxes just touch. The
	 * axis is the one with the larger gap; a tie uses y, and identical points are left alone
	 * because neither comparison holds.
	 */
	public void separatePoints(Point point1, Point point2, Bitmap bitmap1, Bitmap bitmap2) {
		// Prevent overlap
		float yDiff = Math.abs(point1.y - point2.y);
		float xDiff = Math.abs(point1.x - point2.x);
		
		if (yDiff < xDiff) {
			// Example with both widths 80, so each half-box is 60: point1.x 200 and point2.x 150
			// overlap because 140 < 210, so point2.x becomes 200 - 60 - 60 = 80.
			if (point1.x > point2.x && point1.x - bitmap1.getWidth() / 2 * 1.5f < point2.x + bitmap2.getWidth() / 2 * 1.5f) {
				point2.x = point1.x - bitmap1.getWidth() / 2 * 1.5f - bitmap2.getWidth() / 2 * 1.5f;
			}
			// After the push above, point2 lies left of point1, so this test cannot also fire.
			if (point1.x < point2.x && point1.x + bitmap1.getWidth() / 2 * 1.5f > point2.x - bitmap2.getWidth() / 2 * 1.5f) {
				point2.x = point1.x + bitmap1.getWidth() / 2 * 1.5f + bitmap2.getWidth() / 2 * 1.5f;
			}
		} else {
			if (point1.y > point2.y && point1.y - bitmap1.getHeight() / 2 * 1.5f < point2.y + bitmap2.getHeight() / 2 * 1.5f) {
				point2.y = point1.y - bitmap1.getHeight() / 2 * 1.5f - bitmap2.getHeight() / 2 * 1.5f;
			} else if (point1.y < point2.y && point1.y + bitmap1.getHeight() / 2 * 1.5f > point2.y - bitmap2.getHeight() / 2 * 1.5f) {
				point2.y = point1.y + bitmap1.getHeight() / 2 * 1.5f + bitmap2.getHeight() / 2 * 1.5f;
			}
		}
	}

	public final void triggerReleaseJump() {
		jumpHeld = false;
		// Matches the -199 stored by deallocate. The listener is told JUMP is released even if it
		// was not held.
		jumpPointerId = -199;
		if (listener != null) {
			listener.actionReleased(AG2Action.JUMP);
		}
	}

	public final void triggerReleaseAction() {
		actionHeld = false;
		actionPointerId = -299;
		// Action is released through tapToHold, pairing with the press in handlePressRegular; the
		// listener is not called.
		tapToHold.release();
	}

	public final void updateDpadPoints() {
		// Each arrow sits half an arrow plus a gap of 20% of the centre width from centerPoint. A
		// centre width of 100 and an arrow width of 40 give a gap of 20, so leftPoint.x =
		// centerPoint.x - 20 - 20. The existing points are mutated, so all four must already
		// exist.
		float dpCurEpsilon = centerBitmap.getWidth() * (float)0.2;
		leftPoint.x = centerPoint.x - arrowBitmap.getWidth() / 2 - dpCurEpsilon;
		leftPoint.y = centerPoint.y;
		rightPoint.x = centerPoint.x + arrowBitmap.getWidth() / 2 + dpCurEpsilon;
		rightPoint.y = centerPoint.y;
		upPoint.x = centerPoint.x;
		upPoint.y = centerPoint.y - arrowBitmap.getHeight() / 2 - dpCurEpsilon;
		downPoint.x = centerPoint.x;
		downPoint.y = centerPoint.y + arrowBitmap.getHeight() / 2 + dpCurEpsilon;		
	}

    public final void renderDirectionPad(PolygonSpriteBatch g) {
		HUDHelpPrompts.drawPromptTwo(g, centerPoint);
		// The centre is drawn at scale 1 with no rotation.
		Bitmap.drawBitmapTransformed(g, centerBitmap, centerPoint.x - centerBitmap.getWidth() / 2, centerPoint.y - centerBitmap.getHeight() / 2, centerBitmap.getWidth() / 2, centerBitmap.getHeight() / 2, 0, 1.0f, 1.0f);
		
		// One arrow bitmap serves all four directions. Right is drawn as it is; left, up and down
		// are rotated 180, 90 and 270 degrees about the bitmap centre. Each one is swapped for the
		// pressed bitmap while held.
		if (!rightHeld) {
			Bitmap.drawBitmap(g, arrowBitmap, rightPoint.x - arrowBitmap.getWidth() / 2, rightPoint.y - arrowBitmap.getHeight() / 2);
		} else {
			Bitmap.drawBitmap(g, arrowPressedBitmap, rightPoint.x - arrowPressedBitmap.getWidth() / 2, rightPoint.y - arrowPressedBitmap.getHeight() / 2);
		}
		if (!leftHeld) {
			Bitmap.drawBitmapTransformed(g, arrowBitmap, leftPoint.x - arrowBitmap.getWidth() / 2, leftPoint.y - arrowBitmap.getHeight() / 2, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2, 180, 1.0f, 1.0f);
		} else {
			Bitmap.drawBitmapTransformed(g, arrowPressedBitmap, leftPoint.x - arrowPressedBitmap.getWidth() / 2, leftPoint.y - arrowPressedBitmap.getHeight() / 2, arrowPressedBitmap.getWidth() / 2, arrowPressedBitmap.getHeight() / 2, 180, 1.0f, 1.0f);
		}
		if (!upHeld) {
			Bitmap.drawBitmapTransformed(g, arrowBitmap, upPoint.x - arrowBitmap.getWidth() / 2, upPoint.y - arrowBitmap.getHeight() / 2, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2, 90, 1.0f, 1.0f);
		} else {
			Bitmap.drawBitmapTransformed(g, arrowPressedBitmap, upPoint.x - arrowPressedBitmap.getWidth() / 2, upPoint.y - arrowPressedBitmap.getHeight() / 2, arrowPressedBitmap.getWidth() / 2, arrowPressedBitmap.getHeight() / 2, 90, 1.0f, 1.0f);
		}
		if (!downHeld) {
			Bitmap.drawBitmapTransformed(g, arrowBitmap, downPoint.x - arrowBitmap.getWidth() / 2, downPoint.y - arrowBitmap.getHeight() / 2, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2, 270, 1.0f, 1.0f);
		} else {
			Bitmap.drawBitmapTransformed(g, arrowPressedBitmap, downPoint.x - arrowPressedBitmap.getWidth() / 2, downPoint.y - arrowPressedBitmap.getHeight() / 2, arrowPressedBitmap.getWidth() / 2, arrowPressedBitmap.getHeight() / 2, 270, 1.0f, 1.0f);
		}
		
	}

	/**
	 * Key events are ignored by this controller.
	 */
	@Override
	public void onKeyDown(int keyCode) {
	}

	@Override
	public void onKeyUp(int keyCode) {
	}
}
