/*
 * Turns a decoration file path plus a DecoratorSettings into a live map entity, and passes debug
 * view lifecycle calls on to the decoration modules. createDecoration picks a type and hands off
 * to the image or animation builder. Each builder computes a screen position from the settings,
 * fills a string property dictionary, has PolygonMap create the entity, appends it to every grid
 * cell it covers, and records an EntityUpdatedData in DebugEntityEditor.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.debug.EntityUpdatedData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Debug view that turns decoration folders into map entities through its modules. Its paint and
 * input callbacks do nothing; the work happens in onStart, onStop and onKeyPress.
 */
public class DebugDecorator extends DebugView {

    /**
     * Filled lazily by getInstance; instances made with new do not replace it.
     */
    public static DebugDecorator instance;
    public float left,top,right,bottom;
    /**
     * Keyed by display name; set to null by onStop and rebuilt by initModules.
     */
    public DictionaryKeyValue<String, DecoratorModules> modules;


    /**
     * Modules are built here so onKeyPress can dispatch even before onStart.
     */
    public DebugDecorator() {
        initModules();
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void render(PolygonSpriteBatch graphics, float correctionTime) {

    }


    /**
     * animationPath names an entry inside the animation's folder. That folder supplies the
     * skeleton file and a reference file name, and its last path segment becomes both the texture
     * name and the key in PolygonMap.skeletons. Returns null when the skeleton fails to load.
     */
    public static Entity createAnimationDecoration(String animationPath, DecoratorSettings settings){

        SkeletonResources skeletonResourcesNew1;
        String folderName1;
        String skeletonFileName = null;
        String referenceName = null;
        String singleAnimationName = null;
        float newEntityY = 0;

        // Needs '/' separators, which createDecoration guarantees; for ".../decor/tree/tree" the
        // folder is ".../decor/tree" and directoryName is "tree".
        int indexLastSeperator = animationPath.lastIndexOf("/");
        folderName1 = animationPath.substring(0, indexLastSeperator);
        String directoryName = folderName1.substring(folderName1.lastIndexOf("/") + 1);

        int length;

        // Find skeleton file
        File atlasFile = new File(folderName1);
        // listFiles returns null when the folder does not exist or is not a directory, and then no
        // skeleton file is found.
        File[] flist = atlasFile.listFiles();
        if (flist != null) {
            length = flist.length;
            for (int i = 0; i < length; i++) {
                File f = flist[i];
                // When several .json or .skel files are present, the last one in listing order
                // wins.
                if (f.getAbsolutePath().endsWith(".json")) {
                    skeletonFileName = f.getAbsolutePath();
                } else if (f.getAbsolutePath().endsWith(".skel")) {
                    skeletonFileName = f.getAbsolutePath();
                }

                // Backslashes are turned into '/' first so the folder prefix can match;
                // referenceName ends up as the last listed file whose remaining path lacks
                // "skeleton".
                String relativePath = f.getAbsolutePath().replace("\\", "/").replace(folderName1, "");
                if (!relativePath.contains("skeleton")) { //Also grab a texture name, for reference when the animationfile is saved
                    referenceName = f.getName();
                }
            }

        }
        // Load the skeleton (json or binary) to get a reference when editing this animation
        if (skeletonFileName != null) {
            try {
                // The boolean chooses JSON parsing for a .json file and binary parsing for a .skel
                // file. settings.scale is passed to the skeleton loader rather than written to
                // entityData, whose scale stays (1,1,1).
                skeletonResourcesNew1 = new SkeletonResources(folderName1, settings.scale, skeletonFileName.endsWith(".json"));
            }catch (Exception e){
                if(Game.isDebugLogging){
                    e.printStackTrace();
                }
                // The Swing dialog is modal and blocks until dismissed; createEntities skips the
                // null return.
                JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                return null;
            }
        } else {
            skeletonResourcesNew1 = null;
        }

        if (skeletonResourcesNew1 != null) {
            // The first animation of the skeleton becomes animToSet, and newEntityY is half of
            // skeletonData.getHeight().
            singleAnimationName = skeletonResourcesNew1.skeletonData.getAnimations().get(0).getName();
            newEntityY = skeletonResourcesNew1.skeletonData.getHeight() / 2.0f;
        }

        // Place
        float posX = Utility.mapToScreenX(settings.position.x + (skeletonResourcesNew1.skeletonData.getWidth()*settings.offsetX));
        // With attachFromBottom the point is lowered by half the skeleton height times scale, so
        // height 100 and scale 0.8 subtract 40; offsetY then adds its fraction of the full height.
        float posY = settings.attachFromBottom ?
                Utility.mapToScreenY(settings.position.y-(newEntityY*settings.scale) + (skeletonResourcesNew1.skeletonData.getHeight()*settings.offsetY))
                :
                Utility.mapToScreenY(settings.position.y+ (skeletonResourcesNew1.skeletonData.getHeight()*settings.offsetY));

        float posZ = settings.position.z;

        int count = 0;
        String nameNew = referenceName;
        // Appends a counter until the name is free in PolygonMap.entities: "leaf", then "leaf1",
        // "leaf2" and so on.
        while (PolygonMap.entities.get(nameNew) != null) {
            count++;
            nameNew = referenceName + count;
        }

        // Every value is a string. Vectors use the "(x,y,z)" form, and attributes carries
        // animToSet set to the skeleton's first animation.
        DictionaryKeyValue<String, String> entityData = new DictionaryKeyValue<>();

        entityData.put("type", "decorationAnimation");
        entityData.put("name", nameNew);
        entityData.put("position", "(" + posX + "," + posY + "," + posZ + ")");
        entityData.put("rotation", "(0,0,0)");
        entityData.put("scale", "(1,1,1)");
        entityData.put("tint", "(0.733226,0.733226,0.733226,1.0)");
        entityData.put("texture", directoryName);
        entityData.put("attributes", "animToSet=" + singleAnimationName);
        entityData.printAll();

        PolygonMap.getInstance().skeletons.put(directoryName, skeletonResourcesNew1);
        Entity animation = PolygonMap.getInstance().createDecorationAnimation(entityData);
        animation.updateAll();
        // Grid cells are computed after updateAll, and the loop below relies on gridIndices holding
        // that result.
        PolygonMap.getInstance().grid.registerEntity(animation);

        animation.boundingBox = settings.tint;
        animation.rotation = settings.rotation;

        // Register the entity in every grid cell it covers
        for (int grid = 0; grid < animation.gridIndices.length; grid++) {
            try {
                PolygonMap.getInstance().grid.cells[animation.gridIndices[grid]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[animation.gridIndices[grid]].entities, 1);
                PolygonMap.getInstance().grid.cells[animation.gridIndices[grid]].entities[PolygonMap.getInstance().grid.cells[animation.gridIndices[grid]].entities.length - 1] = animation;
            } catch (Exception e) {
                if(Game.isDebugLogging){
                    e.printStackTrace();
                }
            }

        }
        EntityUpdatedData data = new EntityUpdatedData(animation);
        // extraProps is a comma-led string of key=value pairs; hashCode ties the record to this
        // entity instance, and originalProp keeps the source folder.
        data.extraProps = ",type=decorationAnimation,texture=" + directoryName + ",animToSet=" + singleAnimationName + ",ref=" + referenceName + ",hashCode=" + animation.hashCode();
        data.originalProp = folderName1;
        DebugEntityEditor.entityUpdatedData.put(animation, data);
        return animation;
    }

    /**
     * The Bitmap is loaded both to size the placement and to be registered in PolygonMap.bitmaps
     * under the path's last segment, which also becomes the texture name. Unlike the animation
     * builder, this one writes scale into entityData.
     */
    public static Entity createImageDecoration(String imagePath,DecoratorSettings settings){

        Bitmap img = new Bitmap(imagePath);

        float posX = Utility.mapToScreenX(settings.position.x + (img.getWidth()*settings.offsetX));
        // Same placement rule as the animation case but with the image size: height 60 and scale
        // 0.5 lower the point by 15 when attachFromBottom is set.
        float posY = settings.attachFromBottom ?
                Utility.mapToScreenY(settings.position.y-((img.getHeight()/2.0f)*settings.scale) + (img.getHeight()*settings.offsetY))
                :
                Utility.mapToScreenY(settings.position.y+ (img.getHeight()*settings.offsetY));
        float posZ = settings.position.z;


        int count = 0;
        String nameNew = imagePath;
        while (PolygonMap.entities.get(nameNew) != null) {
            count++;
            nameNew = imagePath + count;
        }
        String directoryName = imagePath.substring(imagePath.lastIndexOf("/") + 1);


        DictionaryKeyValue<String, String> entityData = new DictionaryKeyValue<>();

        entityData.put("type", "decorationImage");
        entityData.put("name", nameNew);
        entityData.put("position", "(" + posX + "," + posY + "," + posZ + ")");
        entityData.put("rotation", "(0,0,0)");
        entityData.put("scale", "(" + settings.scale + "," + settings.scale + "," + settings.scale + ")");
        entityData.put("texture", directoryName);
        entityData.put("attributes", "");
        entityData.printAll();

        PolygonMap.getInstance().bitmaps.put(directoryName, img);
        Entity entity = PolygonMap.getInstance().createDecorationImageEntity(entityData);
        entity.updateAll();
        PolygonMap.getInstance().grid.registerEntity(entity);
        entity.rotation = settings.rotation;

        // Register the entity in every grid cell it covers
        for (int grid = 0; grid < entity.gridIndices.length; grid++) {
            try {
                PolygonMap.getInstance().grid.cells[entity.gridIndices[grid]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity.gridIndices[grid]].entities, 1);
                PolygonMap.getInstance().grid.cells[entity.gridIndices[grid]].entities[PolygonMap.getInstance().grid.cells[entity.gridIndices[grid]].entities.length - 1] = entity;

            } catch (Exception e) {
                if (Game.isDebugLogging) {
                    e.printStackTrace();
                }
            }
        }

        entity.boundingBox = settings.tint;
        EntityUpdatedData data = new EntityUpdatedData(entity);
        data.extraProps = ",type=decorationImage,texture=" + directoryName+",hashCode="+entity.hashCode();
        data.originalProp = imagePath;
        DebugEntityEditor.entityUpdatedData.put(entity, data);
        return entity;
    }

    /**
     * Returns null unless debug mode is on, a map instance exists and DebugEntityEditor.active2 is
     * set. A path ending in .png is an image. Otherwise the parent folder is scanned: the first
     * .json or .skel file marks an animation, and an .xml file marks VFX. Only image and animation
     * types produce an entity; every other type returns null.
     */
    public static Entity createDecoration(String imagePath,DecoratorSettings settings){


        if(Debug.enabled && PolygonMap.getInstance()!=null) {
            if(!DebugEntityEditor.active2)
                return null;

            imagePath = imagePath.replace("\\", "/");

            // Determine type of decorationAnimation
            int indexLast = imagePath.lastIndexOf("/");
            String folderName = imagePath.substring(0, indexLast);
            String type = "default";
            File dir1 = new File(folderName);
            File[] flist = dir1.listFiles();

            if (imagePath.endsWith(".png")) {
                type = "decorationImage";
            } else {
                // This means we have selected an animation (or VFX).
                // Decide on the basis of the files present in the folder
                if (flist != null) {
                    // Only the first matching file in listing order decides, so a folder holding
                    // both .xml and .json files is typed by whichever is listed first.
                    for (File f : flist) {
                        if (f.getAbsolutePath().endsWith(".json") || f.getAbsolutePath().endsWith(".skel")) {
                            type = "decorationAnimation";
                            break;
                        } else if (f.getAbsolutePath().endsWith(".xml")) {
                            type = "decorationVFX";
                            break;
                        }
                    }
                }
            }

            Entity createdEntity = null;
            switch (type) {
                case "decorationImage":
                    createdEntity = createImageDecoration(imagePath, settings);
                    break;
                case "decorationAnimation":
                    createdEntity = createAnimationDecoration(imagePath, settings);
                    break;
            }

            return createdEntity;
        }
        return null;
    }

    /**
     * Lazy and unsynchronized; the first call also builds modules through the constructor.
     */
    public static  DebugDecorator getInstance(){
        if(instance==null)
            instance = new DebugDecorator();
        return instance;
    }

    @Override
    public void handleInput(ShapeRenderer renderer) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPointerDown(int x, int y, int iPointerID) {

    }

    @Override
    public void onPointerMove(int x, int y, int iPointerID) {

    }

    @Override
    public void onPointerUp(int x, int y, int iPointerID) {

    }

    @Override
    public void unload() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onEvent(int opcode, String line) {

    }

    @Override
    public void onCommand(int commandID, int rowID, String[] values) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onStart(String levelName) {
        // Rebuilding modules here restores the dictionary cleared by onStop. Each module receives
        // the same fixed base folder and picks its own subfolder, as BackgroundDecorator does with
        // "/background".
        initModules();
        String str = "C:/Users/designer/Desktop/automated";
        for (Object key : modules.keys()) {
            modules.get((String) key).loadDecorations(str);
        }
    }

    @Override
    public void onStop(String levelName) {
        // modules must be non-null here, so a second onStop without an onStart in between throws a
        // NullPointerException.
        for (Object key : modules.keys()) {
            modules.get((String) key).unloadDecorations();
        }
        // Until the next onStart, modules stays null and onKeyPress ignores key presses.
        modules = null;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final void initModules() {
        // Each call replaces the dictionary, so any modules added since the last call are dropped;
        // only the vertical module is registered.
        modules = new DictionaryKeyValue <>();
        modules.put ("Vertical Decorator", VerticalDecorator.getInstance());
    }

    @Override
    public void onKeyDown(int keyCode, int state) {

    }

    @Override
    public void onKeyPress(int stateId, int state) {
        if (modules == null) {
            return;
        }
        // Every module gets the same state id and decides for itself whether it handles it.
        for (Object key : modules.keys()) {
            modules.get((String) key).onEvent(stateId);
        }
    }

    @Override
    public void onKeyUp(int keyCode, int state) {

    }
}
