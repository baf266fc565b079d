/*
 * Crate selection view that builds a CrateSelectScreen from the map files configured for its view
 * id. For view id 526 it may also attach a two-step tutorial when it is constructed. The tutorial
 * is created only when none exists, and which text it shows depends on the PlayerProfile ad and
 * rank flags. deallocate releases the tutorial before the superclass cleanup.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewCrateSelect extends GUIGameView
{
    public ViewCrateSelect(int viewID)
    {
        super(viewID);

        showTutorialIfNeeded();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g)
    {
        super.renderOverlay(g);

        // Drawn after the superclass overlay, so the debug info appears on top of it.
        PlayerProfile.drawDebugInfo(g);
    }

    @Override
    public void initScreens()
    {
        // The screen gets this view as its owner and the map files looked up by viewId.
        this.screen = new CrateSelectScreen(2014, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);
    }

    @Override
    public void onScreenCreated()
    {

    }

    @Override
    public void deallocate()
    {
        // The tutorial may never have been created, so it is only deallocated when present.
        if(tutorial != null)
        {
            tutorial.deallocate();
        }

        tutorial = null;

        super.deallocate();
    }

    public void showTutorialIfNeeded()
    {
        // The first tutorial is used when no ad reward is pending, and it also sets
        // ViewMenu.active to false. The second is used only when a reward is pending, rank is at
        // least 4, no ad has been shown and ViewMenu.active is true. For example, a pending
        // reward, rank 5, adShown false and an active menu give the second tutorial.
        if(viewId == 526)
        {
            if (tutorial == null && !PlayerProfile.adRewardPending)
            {
                ViewMenu.active = false;
                tutorial = new GameTutorial(10035, new String[]{ "chest_GUI_Button.010", "chest_GUI_Button.001"}, new String[]{ "This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.", "Common crate contains COMMON and RARE items, click here to open it."}, new String[]{ "WAREHOUSE", "FREE", "CRATE", "COMMON", "COMMON CRATE", "COMMON and RARE"}, new Color[]{Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN});
                tutorial.duration = -1;
            }
            else if (tutorial == null && PlayerProfile.playerRank >= 4 && !PlayerProfile.adShown)
            {
                if(!ViewMenu.active) return;
                tutorial = new GameTutorial(10035, new String[]{ "chest_GUI_Button.009", "chest_GUI_Button.004"}, new String[]{ "This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.", "Rare crate contains COMMON, RARE and EPIC items, click here to open it."}, new String[]{ "WAREHOUSE", "FREE", "RARE", "CRATE", "COMMON", "RARE", "COMMON, RARE", "EPIC"}, new Color[]{Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN});
                tutorial.duration = -1;
            }
        }
    }
}
