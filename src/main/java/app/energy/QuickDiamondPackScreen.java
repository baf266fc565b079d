/*
 * Shows a full-screen shop of six diamond packs laid out on bones of a shop skeleton, buys a
 * tapped pack through the platform store and credits the diamonds. buildUi must load the shop
 * skeleton first, because each DiamondPackItem places itself on that skeleton's bone pack1 to
 * pack6 and reads its title, price, store id and gem count from GemShop.gemPacks. A tap acts in
 * touchUp only after a touchDown. A hit pack calls verifyPurchase, whose success callback credits
 * the diamonds, leaves through closeWithAction and then runs onDismissed. featuredPack and
 * purchaseThreadTwo are static and shared by every instance.
 */
package app.energy;

import app.selection.SelectionManager;
import app.textbox.TextBlock;
import platform.PlatformInfo;
import R.Anchor;
import skeleton.FruitHandler;
import R.SkeletonLoader;
import R.SkeletonPlayer;
import ui.text.AnimationListener;
import ui.text.BaseScreen;
import ui.text.BitmapFont;
import ui.text.GameEngine;
import ui.text.TextBoxRenderer;
import ui.text.Widget;
import util.EventParams;
import util.StringList;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

/**
 * Diamonds purchase screen.
 */
public class QuickDiamondPackScreen extends BaseScreen implements AnimationListener {
    public Widget closeButton;//close
    public SkeletonPlayer shopWidget;
    public StringList packs;

    /**
     * Reset to null by each constructor, then set by the last pack built whose setSelector flag is
     * true; it stays null if no pack has the flag.
     */
    public static DiamondPackItem featuredPack = null;

    public BitmapFont priceFont;
    public BitmapFont gemFont;
    public Runnable onDismissed;

    /**
     * -999 means no pending screen; see closeWithAction.
     */
    public int pendingAction = -999;

    public static float titleScale = 0.8F;
    public static float packScale = 0.55F;
    public static float headerScale = 0.67F;
    public static float closeScale = 0.8F;
    public boolean pressed;
    /**
     * Filled in onEnter from the place parameter and passed to DiamondCounter with each purchase.
     */
    public String placeName;

    public QuickDiamondPackScreen(EventParams args) {
        super("QuickDiamondPack", 19, args);
        // Cleared before buildUi so featuredPack reflects only the packs built now.
        QuickDiamondPackScreen.featuredPack = null;
        buildUi();
        GameEngine.game.prepareScreen();
        SelectionManager.reset();
    }


    
    ///
    /// Can set a screen to move to after closing
    ///
    public void setPendingAction(int action) {
        this.pendingAction = action;
    }

    ///
    /// Goes back, or to the pending screen if one was set
    ///
    public final void closeWithAction() {
        // Screen 20 is handled like no pending action and goes back; any other set value jumps to
        // that screen.
        if (pendingAction != -999) {

            if (pendingAction == 20)
                GameEngine.goBack();
            else
                GameEngine.goTo(pendingAction);

        }
        else
            GameEngine.goBack();
    }
    

    /**
     * If any asset throws IOException, the trace is printed and the remaining lines still run.
     */
    public void buildUi() {
        try {
            shopWidget = new SkeletonPlayer(this, new SkeletonLoader("extensionRequiredAssets/energy/quickShop", headerScale ));
            priceFont = new BitmapFont("extensionRequiredAssets/energy/fonts/priceCount/fonts");
            gemFont = new BitmapFont("extensionRequiredAssets/energy/fonts/gemCount/fonts");

        } catch (IOException e) {
            e.printStackTrace();
        }
        shopWidget.setAnimationByName("idle",true);
        shopWidget.renderData.setPosition(GameEngine.game.getWidth() / 2.0F, GameEngine.game.getHeight() / 2.0F);
        shopWidget.clearTracks();
        shopWidget.clearTracks();

        //add the 6 gem item packs
        SkeletonLoader packLoader = new SkeletonLoader("extensionRequiredAssets/energy/quickShopPacks", packScale );


        packs = new StringList();

        // Each pack number 1 to 6 selects the packN animation, the packN bone and the
        // GemShop.gemPacks entry; all six share one loader at packScale.
        for (int i = 1; i <= 6; i++) {

            DiamondPackItem pack = new DiamondPackItem(i, packLoader);
            packs.add(pack);
        }

        // The close button, id 2, sits at 90% of the width and 10% of the height.
        closeButton = Widget.createAt(2,GameEngine.game.getWidth() * 0.9F, GameEngine.game.getHeight() * 0.1F, new TextBoxRenderer("extensionRequiredAssets/energy/close.png" ));
        closeButton.setScale(closeScale);
    }


    /**
     * Static, so at most one store request runs at a time across all instances of this screen.
     */
    public static Thread purchaseThreadTwo;
    public void verifyPurchase(String pack, Runnable success) {

        // On desktop the purchase is granted at once on the calling thread, with no store request.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (success != null) {
                success.run();
            }
            return;
        }

        //get purchase from thread so it doesn't lock the app up
        try {
            // A request starts only if no earlier one is alive; a tap during a running request
            // starts nothing, and its callback never runs.
            if (purchaseThreadTwo == null || !purchaseThreadTwo.isAlive()) {
                purchaseThreadTwo = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int code = 0;
                        try {
                            code = PlatformInfo.request(pack, true, true).code;

                        } catch (Exception e) {
                            // A failed request sets code -1, which is not a granting code, so
                            // nothing is credited.
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            code = -1;
                        }

                        // result codes that grant the pack
                        if (code == 101 || code == 103) {
                            // success is posted to the render thread with postRunnable, because it
                            // changes game state and the screen stack.
                            if (success != null)
                                Gdx.app.postRunnable(success);
                        }
                    }
                });

                purchaseThreadTwo.start();
            }

        } catch (Throwable e) {e.printStackTrace();}
    }
    
    public void setOnDismissed(Runnable callback) {
        this.onDismissed = callback;
    }
    
    
    @Override
    public void animationEventOfSkeleton(int trackIndex, float animDelay, String event) {

    }

    
    @Override
    public void animationInterruptedOfSkeleton(int track, int loop) {

		
	}

    @Override
    public void animationStateCompleteOfSkeleton(int track) {
       
    }


    @Override
    public void onEnter(EventParams args) {
        // Reads place from params with the default NA, keeps it in placeName and copies it into
        // args before the base class handles them.
        args.put("place", placeName = String.valueOf(params.getString("place","NA")));
        super.onEnter(args);
    }
    
    @Override
    public void onShow() {
        GameEngine.game.markReady();
    }
 
    
    /**
     * Every key press and release is consumed while this screen is shown.
     */
    @Override
    public boolean keyDown(int keyCode) {
        return true;
    }


     
    @Override
    public boolean keyUp(int keyCode) {
        return true;
    }
    
    ///
    /// Go back on the back action
    ///
    @Override
    public boolean onBack() {

        closeWithAction();

        return false;
    }
    
    /**
     * Draws back to front: a black rectangle spanning -20% to 120% of each screen dimension at the
     * fade alpha, so the whole view is covered, then the shop skeleton, the packs, and the close
     * button last.
     */
    @Override
    public void draw(PolygonSpriteBatch batch) {
        //dark background past the screen edges
        TextBoxRenderer.fillRect(batch,-GameEngine.getScreenWidth() * 0.2F,-GameEngine.getScreenHeight() * 0.2F,GameEngine.getScreenWidth() * 1.4F,GameEngine.getScreenHeight() * 1.4F, 0,0,0, GameEngine.game.getFadeAlpha());
        SkeletonPlayer.draw(batch, shopWidget.renderData);

        for (int i = 0; i < packs.size(); i++) {
            DiamondPackItem pack = (DiamondPackItem)packs.get(i);
            pack.draw(batch);
        }
        
        closeButton.draw(batch);
    }
     

     
    @Override
    public boolean touchDown(int screenX, float pX, float pY) {
        pressed = true;
        return true;
    }
    

    @Override
    public boolean touchUp(int screenX, float pX, float pY) {

        //only handle a release that followed a press
        if (!pressed) return true;

        pressed = false;

        for (int i = 0; i < packs.size(); i++) {
            DiamondPackItem pack = (DiamondPackItem)packs.get(i);
            // The first pack whose hit test names its bounding box starts a purchase, and the
            // close button is not tested for that tap.
            if (pack.fruitHandler.hitTest(pX, pY).equals("boundingbox")) {

                verifyPurchase(pack.packId, new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the render thread after a granted purchase: clears overlay and
                        // state, credits the pack's gem count with its store id and place, then
                        // leaves the screen before onDismissed runs.
                        GameEngine.game.closeOverlay();
                        GameEngine.game.resetState();

                        DiamondCounter.addDiamonds(pack.amount, pack.packId, placeName);
                        closeWithAction();

                        if (onDismissed != null) onDismissed.run();
                    }
                });
                return true;
            }
        }


        //close button
        if (closeButton.contains(pX,pY)) {
            // A close-button tap closes any overlay, then goes back or to the pending screen; taps
            // anywhere else are consumed with no effect.
            GameEngine.game.closeOverlay();

            closeWithAction();
        }

        return true;
    }

    @Override
    public void update() {
        // The tracks of the shop skeleton and of each pack are cleared every frame, and each
        // pack's hit handler is reset.
        shopWidget.clearTracks();
        
        for (int i = 0; i < packs.size(); i++) {
            DiamondPackItem pack = (DiamondPackItem)packs.get(i);
            pack.update();
        }
    }

    /**
     * An inner, non-static class that reads the outer screen's shopWidget, fonts and statics, so
     * it must be built after buildUi has created the shop skeleton and fonts.
     */
    public class DiamondPackItem implements AnimationListener{
        public String packTitle;
        public String priceText;
        public SkeletonPlayer skeletonWidget;
        public FruitHandler fruitHandler;
        public float headingWidth;
        /**
         * Shadows the outer static packScale; the constructor sets it to titleScale (0.8), and
         * draw uses it for the gem count.
         */
        public float packScale;
        public Anchor packBone;
        public TextBlock titleLabel;
        public Anchor headingBone;
        public Anchor priceBone;
        public Anchor fruitCostBone;
        public float priceWidth;
        public String packId;
        public int amount;
        
        public DiamondPackItem(int packNumber, SkeletonLoader loader) {
            skeletonWidget = new SkeletonPlayer(this, loader);
            skeletonWidget.setAnimationByName("pack" + packNumber,true);
            packBone = shopWidget.renderData.findBone("pack" + packNumber);

            skeletonWidget.renderData.setPosition(packBone.getX(),packBone.getY());
            this.headingBone = skeletonWidget.renderData.findBone("heading");
            this.headingWidth = headingBone.getWidth();
            this.fruitCostBone = skeletonWidget.renderData.findBone("fruitCost");


            packScale = titleScale;


            priceBone = skeletonWidget.renderData.findBone("priceee");
            priceWidth = priceBone.getWidth();
            try {
                // Only the title lookup is guarded; if it throws, packTitle stays null, while the
                // later lookups of the same entry are not guarded.
                this.packTitle = ((GemShop.GemPack)GemShop.gemPacks.get(packNumber)).title;
            } catch(Exception e) {
                e.printStackTrace();
            }
            this.priceText = ((GemShop.GemPack)GemShop.gemPacks.get(packNumber)).price;
            this.packId = ((GemShop.GemPack)GemShop.gemPacks.get(packNumber)).iapId;
            this.amount = (((GemShop.GemPack)GemShop.gemPacks.get(packNumber)).gems);
            // headingWidth is passed as the text block's width, so the title is laid out within
            // the heading bone.
            titleLabel = new TextBlock(gemFont,100,packTitle,1,3,headingWidth,0,null,null);
            fruitHandler = new FruitHandler(skeletonWidget.renderData);
            // A later pack overwrites an earlier one, so if several entries are flagged, the
            // highest-numbered pack becomes featuredPack.
            if (((GemShop.GemPack)GemShop.gemPacks.get(packNumber)).setSelector)
                featuredPack = this;

        }
        
        @Override
        public void animationEventOfSkeleton(int trackIndex, float animDelay, String event) {

        }
 
        
        @Override
        public void animationInterruptedOfSkeleton(int track, int loop) {

            
        }

        @Override
        public void animationStateCompleteOfSkeleton(int track) {
            
        }

        public void draw(PolygonSpriteBatch batch) {

            SkeletonPlayer.draw(batch, skeletonWidget.renderData);

            // The price scale is priceWidth times titleScale, e.g. a bone width of 1.0 gives 0.8;
            // the text is shifted left by half its scaled width and down by half its scaled line
            // height to centre it on the price bone.
            priceFont.drawScaled(batch, priceText,priceBone.getX() - priceFont.measureWidth(priceText) * priceWidth * titleScale / 2.0F,priceBone.getY() - priceFont.getLineHeight() * priceWidth * titleScale / 2.0F,priceWidth * titleScale, priceWidth * titleScale);

            // The gem amount is drawn with a tilde prefix, centred on the fruitCost bone.
            priceFont.drawCentered(batch, "~" + amount, fruitCostBone.getX(),fruitCostBone.getY(),packScale);
        }
        
        public void update() {
            skeletonWidget.clearTracks();
            fruitHandler.reset();
        }
    }
}
