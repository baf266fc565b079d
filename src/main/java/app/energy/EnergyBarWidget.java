/*
 * Draws a HUD energy bar at one point and, when a second point is given, a diamond counter bar at
 * another, and sends taps on them to screens 20 and 19. The constructor loads textures and creates
 * the tappable widgets only for the points that are non-null. draw and handleTouch then skip any
 * part whose widget is null. Energy is read from the static EnergySystem fields and diamonds from
 * DiamondCounter on every call, so nothing is cached here. dispose releases and nulls the
 * textures, so draw must not run after it.
 */
package app.energy;

import ui.text.BitmapFont;
import ui.text.DialogButton;
import ui.text.GameEngine;
import ui.text.Point;
import ui.text.TextBoxRenderer;
import ui.text.Widget;
import util.EventParams;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

/**
 * Energy bar UI with an optional secondary (diamond) bar.
 *
 * Tapping the energy bar opens the quick fuel screen, tapping the
 * secondary bar opens the quick diamond screen.
 */
public class EnergyBarWidget {

    /**
     * The default 0.5 is kept when the first point is null, because only that constructor branch
     * assigns it; the secondary button's padding still reads it.
     */
    public float scale = 0.5f;

    public final Point position;
    public Widget fuelButton;
    public TextBoxRenderer energyBarBg;
    public TextBoxRenderer energyBarFill;
    public TextBoxRenderer fuelIcon;
    public float baseScale;
    public TextBoxRenderer diamondIcon;
    public Widget secondaryButton;
    public String place;
    public TextBoxRenderer plusIcon;
    public final Point position2;
    public final float primaryTextScale;
    public final float secondaryTextScale;


    /**
     * Gives the share of the bar to fill, e.g. 3 of 10 energy gives 0.3; the float casts avoid
     * integer division, which would give 0 for anything below max. With maxEnergy 0 the float
     * division yields NaN or Infinity rather than throwing.
     */
    public static float fillRatio() {
        int e = EnergySystem.currentEnergy;
        int m = EnergySystem.maxEnergy ;
        return (float)e / (float)m;
    }


    //time until refill
    public TextBoxRenderer timePanel;
    public BitmapFont font;


    /**
     * Offset factors used in draw: FUEL_SCALE and DIAMOND_OFFSET_SCALE move an icon down by that
     * fraction of its height, DIAMOND_SCALE and PLUS_OFFSET_SCALE move it left by that fraction of
     * the fuel icon's width, all times the bar scale.
     */
    public static float FUEL_SCALE = 0.6F;
    public static float DIAMOND_SCALE = 0.7F;
    public static float DIAMOND_OFFSET_SCALE = 0.5F;
    public static float PLUS_OFFSET_SCALE = 0.8F;
    public float secondaryScale;
    
    
    ///
    /// Creates the usual widgets and opts in for secondary currency buttons if needed
    ///
    public EnergyBarWidget(Point onePos, Point twoPos, float onescale, float twoscale, float scale, float sec_scale, String place, float scaleBase) {
        this.baseScale = scaleBase;
        this.position = onePos;
        this.position2 = twoPos;
        this.place = place;

        this.primaryTextScale = onescale;
        this.secondaryTextScale = twoscale;

        this.secondaryScale = sec_scale;


        // The energy bar is built only with a first point; without it fuelButton, energyBarFill
        // and timePanel stay null.
        if (onePos != null) {
            energyBarBg = new TextBoxRenderer("extensionRequiredAssets/energy/energyBarBg.png");
            energyBarFill = new TextBoxRenderer("extensionRequiredAssets/energy/energyBarFill.png");
            plusIcon = new TextBoxRenderer("extensionRequiredAssets/energy/plus.png");
            fuelIcon = new TextBoxRenderer("extensionRequiredAssets/energy/fuel.png");

            diamondIcon = new TextBoxRenderer("extensionRequiredAssets/energy/diamond.png");

            // Widget id 101 marks the energy bar button, whose area is the background texture
            // padded horizontally by the plus icon's scaled width.
            fuelButton = Widget.createAt(101, onePos.x, onePos.y, energyBarBg);
            this.scale = scale;
            fuelButton.setScale(scale);
            fuelButton.pad(plusIcon.getWidth() * this.scale, 0);
            timePanel = new TextBoxRenderer("extensionRequiredAssets/energy/timePanel.png");

        }

        // If the font fails to load, the stack trace is printed and construction continues with
        // font left null.
        try {

            font = new BitmapFont("extensionRequiredAssets/energy/fonts/time/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (position2 != null) {
            // With only a second point the shared textures are loaded here, because the diamond
            // bar reuses the background, plus and fuel textures; energyBarFill and timePanel are
            // not loaded on this path.
            if (plusIcon == null) {
                energyBarBg = new TextBoxRenderer("extensionRequiredAssets/energy/energyBarBg.png");
                plusIcon = new TextBoxRenderer("extensionRequiredAssets/energy/plus.png");
                fuelIcon = new TextBoxRenderer("extensionRequiredAssets/energy/fuel.png");
                diamondIcon = new TextBoxRenderer("extensionRequiredAssets/energy/diamond.png");
            }
            // Widget id 102 marks the diamond bar; its padding is computed with this.scale, not
            // secondaryScale.
            secondaryButton = Widget.createAt(102, twoPos.x, twoPos.y, new TextBoxRenderer("extensionRequiredAssets/energy/energyBarBg.png"));
            secondaryButton.setScale(this.secondaryScale);
            secondaryButton.pad(plusIcon.getWidth() * this.scale, 0);
        }

    }
    
    
    



    // ---------- Update & Render ----------
    public void update() {
    }

    /**
     * Each loaded texture is released once and its field nulled, so a second call does nothing;
     * fuelButton and secondaryButton stay set.
     */
    public void dispose() {
        if (energyBarBg != null) energyBarBg.dispose();
        if (energyBarFill != null) energyBarFill.dispose();

        if (fuelIcon != null) fuelIcon.dispose();
        if (plusIcon != null) plusIcon.dispose();
        if (diamondIcon != null) diamondIcon.dispose();
        if (timePanel != null) timePanel.dispose();

        energyBarBg = null;
        energyBarFill = null;
        fuelIcon = null;
        plusIcon = null;
        diamondIcon = null;
        timePanel = null;
    }
    

    ///
    /// Energy bar with fuel and plus icons, optional secondary bar with diamond and plus icons
    ///
    public void draw(PolygonSpriteBatch batch) {

        // Nothing is drawn while the engine reports busy.
        if (GameEngine.game.isBusy()) return;

        if (fuelButton != null) {


            //draw our refill countdown also
            if (EnergySystem.currentEnergy < EnergySystem.maxEnergy) {
                // The refill countdown panel appears only below max energy, placed half a scaled
                // panel width left of the centre and half a scaled bar height up from it.
                TextBoxRenderer.drawAt(batch,timePanel,
                        position.x - (scale) *   timePanel.getWidth() / 2 ,
                        position.y +  (scale) * energyBarBg.getHeight() / 2,
                scale);
                // The countdown text is centred with primaryTextScale times baseScale, unlike the
                // energy count below, which uses primaryTextScale alone.
                font.drawSimple(batch,EnergySystem.getTimeUntilRefill(),
                        position.x -  font.measureWidth(EnergySystem.getTimeUntilRefill())  * primaryTextScale * baseScale / 2 ,
                        position.y +  ( scale) * timePanel.getHeight() / 2 + ( scale) * energyBarBg.getHeight() / 2 - font.getLineHeight() * primaryTextScale * baseScale / 2,
                       primaryTextScale * baseScale);


            }

            //draw energy bar
            TextBoxRenderer.drawAt(batch,energyBarBg,position.x - (scale) * energyBarBg.getWidth() / 2 , position.y - ( scale) * energyBarBg.getHeight() / 2,scale);
            // The source width is the fill texture width times fillRatio, so only that share is
            // drawn: at 3 of 10 energy with a 200-wide texture, 60 source pixels are drawn, then
            // scaled by scale.
            TextBoxRenderer.drawFull(batch, energyBarFill,
                    position.x - scale * energyBarFill.getWidth() / 2,
                    position.y - scale * energyBarFill.getHeight() / 2,
                    0, 0, energyBarFill.getWidth() * fillRatio(), energyBarFill.getHeight(),
                    255, 255, 255, 255, 0, 0, 0, scale, scale);
            
            //fuel button
            TextBoxRenderer.drawAt(batch,fuelIcon,position.x - (fuelIcon.getWidth()* PLUS_OFFSET_SCALE * scale) - (scale) * energyBarBg.getWidth() / 2 , position.y - fuelIcon.getHeight() * FUEL_SCALE * scale, scale);
            // The plus icon starts at the fill's right edge and is pulled back by 20% of its
            // scaled width, so it overlaps the end of the bar.
            TextBoxRenderer.drawAt(batch,plusIcon,  (position.x + energyBarFill.getWidth() / 2 * scale) - plusIcon.getWidth() * scale * 0.2F,  position.y - ( scale) * plusIcon.getHeight() / 2,scale);

            // The current energy count is centred on the bar's centre point.
            font.drawSimple(batch,"" + EnergySystem.currentEnergy, position.x - font.measureWidth("" + EnergySystem.currentEnergy) * primaryTextScale / 2  ,
                     position.y - font.getLineHeight() * primaryTextScale / 2, primaryTextScale);


        }

        // The secondary bar draws its button and then the background at position2 with
        // secondaryScale; the plus icon and count are placed from the button's own coordinates.
        if (secondaryButton != null) {
            secondaryButton.draw(batch);
            TextBoxRenderer.drawAt(batch, energyBarBg, position2.x - secondaryScale * energyBarBg.getWidth() / 2, position2.y - secondaryScale * energyBarBg.getHeight() / 2, secondaryScale);
            // The diamond is offset by the fuel icon's width, which is why the fuel texture is
            // loaded even on the diamond-only path.
            TextBoxRenderer.drawAt(batch, diamondIcon, position2.x - (fuelIcon.getWidth() * DIAMOND_SCALE * secondaryScale) - (secondaryScale) * energyBarBg.getWidth() / 2, position2.y - ( diamondIcon.getHeight()* DIAMOND_OFFSET_SCALE )* secondaryScale, secondaryScale);
            TextBoxRenderer.drawAt(batch, plusIcon, (secondaryButton.getX() + energyBarBg.getWidth() / 2 * secondaryScale) - plusIcon.getWidth() * secondaryScale * 0.2F, (secondaryButton.getY()) - (secondaryScale) * plusIcon.getHeight() / 2, secondaryScale);

            // The diamond count comes from DiamondCounter.diamonds on every frame and is centred
            // with secondaryTextScale.
            font.drawSimple(batch, "" + DiamondCounter.diamonds, secondaryButton.getX() - font.measureWidth("" + DiamondCounter.diamonds) * secondaryTextScale / 2, secondaryButton.getY() - font.getLineHeight() * secondaryTextScale / 2, secondaryTextScale);

        }

    }

    ///
    /// returns true if it was handled
    ///
    public boolean handleTouch(float tx, float ty) {
        // Taps are ignored and reported unhandled while busy; the energy bar is tested first, so a
        // tap where both bars overlap goes to it.
        if (GameEngine.game.isBusy()) return false;

        if (fuelButton != null) {
            if (fuelButton.contains(tx, ty)) {
                // At full energy a dialog is shown instead of the refill screen, and the tap still
                // counts as handled.
                if (EnergySystem.currentEnergy >= EnergySystem.maxEnergy) {
                    GameEngine.game.showDialog("Full " + FuelPack.label.toLowerCase(), "Your " + FuelPack.label + " is already full!", false, new DialogButton("Ok"));
                    return true;
                }


                    // Any overlay is closed before screen 20 opens, receiving the refill animation
                    // name and this widget's place.
                    GameEngine.game.closeOverlay();
                    EventParams e = new EventParams();
                    e.put("animation","refill_fuel");
                    e.put("place", place);
                    GameEngine.openScreen(20, e);


                return true;
            }
        }

        if (secondaryButton != null) {
            if (secondaryButton.contains(tx, ty)) {
                // The diamond bar opens screen 19, passing only the place.
                GameEngine.game.closeOverlay();
                EventParams e = new EventParams();
                e.put("place", place);
                GameEngine.openScreen(19, e);
                return true;
            }
        }

        return false;
    }


}
