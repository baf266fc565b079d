/*
 * Runs an in-game scene editor that acts only while the static active2 flag is set. Key and
 * pointer callbacks set the string mode (SELECT, GRAB, ROTATE, SCALE) and the selection.
 * loadContent applies pointer motion to the selection for that mode, and render draws markers,
 * gizmos and bounds to match. Each entity the editor touches gets an EntityUpdatedData record in
 * the static entityUpdatedData map, which drives red highlighting, revert and the delta file
 * written by exportDelta. With activeCinematic set, the same selection and grab input edits that
 * cinematic's keyframe frame numbers instead.
 */
package com.taltavik.debug;

import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.KeyFrame;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DebugEntityEditor extends DebugView {
    /**
     * Current tool: SELECT, GRAB, ROTATE or SCALE, or the empty string set by the constructor. It
     * is static, so every instance shares it; onKeyUp, onPointerUp, loadContent and render all
     * branch on it, and an empty mode matches none of the switch cases.
     */
    public static String mode;
    /**
     * Shared editor, created on the first getInstance call.
     */
    public static DebugEntityEditor instance;
    /**
     * Change record per entity, keyed by the entity object. Records are added when an entity is
     * clicked, box-selected, found, tinted, given attributes or created here. Grab, rotate and
     * scale start, the scale nudges, deleteEntity, resetEntity and duplicateEntity read the record
     * without a null check, so they rely on selection having added it first.
     */
    public static DictionaryKeyValue<Entity, EntityUpdatedData> entityUpdatedData = new DictionaryKeyValue<Entity, EntityUpdatedData>();
    /**
     * Master switch flipped by toggleEditMode; render, renderOverlay, createEntityFromPath and
     * nearly every input handler return at once while it is false.
     */
    public static boolean active2 = false;
    /**
     * World point recorded on a pointer-up with Shift held. While pressX is not -1, loadContent
     * shifts the camera by this point minus the current pointer; onPointerMove resets both values
     * to -1.
     */
    public float pressX = -1.0f;
    public float pressY = -1.0f;
    /**
     * World point where the current drag or box started. GRAB and ROTATE move it to the pointer
     * after each loadContent step so deltas are per call; SCALE leaves it where scaling began.
     * During box selection, -1 in dragStartX means the first corner has not been set yet.
     */
    public float dragStartX;
    public float dragStartY;
    /**
     * Axis locks for grab and scale. The axis-key branches clear the other locks when setting one,
     * and onPointerUp plus the confirm and cancel keys clear all three. Pressing the same axis key
     * a second time opens a typed-value prompt.
     */
    public boolean constrainToX;
    public boolean constrainToY;
    public boolean constrainToZ;
    /**
     * Its width and height form the hit box for clicking and hovering a keyframe, centred on the
     * keyframe's timeline position.
     */
    public Bitmap keyframeIcon = new Bitmap("/donotdelete/anim_diamond.png");
    public Bitmap timelineIcon = new Bitmap("/donotdelete/anim_timeline.png");
    /**
     * Selected keyframes per cinematic, keyed by "actorIndex,timelineIndex,keyframeIndex", e.g.
     * "0,2,5" for the sixth keyframe of the first actor's third timeline. editCinematic creates
     * the inner map before any use. Keys are positions, so they point at the same frames only
     * while actors, timelines and keyframes keep their order.
     */
    public DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>> selectedKeyFrames = new DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>>();
    /**
     * Keyframes whose frameNumber was changed, with the same keys as selectedKeyFrames; render
     * tints these red and exportDelta writes one line for each.
     */
    public DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>> modifiedKeyFrames = new DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>>();
    public Bitmap cinematicIcon = new Bitmap("/donotdelete/cinematic_icon.png");
    public Bitmap entityIcon = new Bitmap("/donotdelete/entity_icon.png");
    /**
     * Set to the current time by a key release whose l is not -99, and back to -1 by any key
     * press.
     */
    public long pollToken = -1;
    /**
     * True from the box-select key until the box is applied; while true, a pointer-up sets the
     * first corner instead of selecting.
     */
    public boolean boxSelecting = false;
    /**
     * Find window; findEntity builds a new one on every call and hides the previous one.
     */
    public JFrame findFrame;
    /**
     * Cinematic whose timelines are being edited; null shows the entity view. Set by editCinematic
     * and cleared by the exit branch of onKeyUp.
     */
    public Cinematic activeCinematic;
    /**
     * Read by the skeleton polling runnable, which names its copy (fileIndex - 1)_ref.png, so with
     * the starting value 1 the copy is 0_ref.png.
     */
    public int fileIndex = 1;
    /**
     * Order matters: the last entry is named in the overlay, opened by the cinematic-edit key and
     * centred by the focus key, while the rotate start saves state only for the first.
     */
    public ArrayList<Entity> selectedEntities = new ArrayList<Entity>();
    /**
     * Frame whose only job is hosting popupMenu; see showPopupMenu.
     */
    public JFrame menuWindow;
    public JPopupMenu popupMenu;
    public boolean showHelp;
    /**
     * Only the most recent chooser is kept here; earlier ones stay tied to their own dialogs
     * through their listeners.
     */
    public JColorChooser colorChooser;
    /**
     * Set by copyFile on any error and cleared at the start of exportDelta, which reads it after
     * all copies to choose its message.
     */
    private static boolean copyFailed;

    /**
     * Delegates to copyFile, so errors are printed and flagged in copyFailed rather than thrown.
     */
    public static void copyFileSafe(File source, File dest) {
        copyFile(source, dest);
    }

    /**
     * Returns the chosen strings in list order, an empty array when OK is pressed with nothing
     * chosen, and null on cancel or when the hand-off to the Swing event thread fails. Off that
     * thread it wraps the data in a Response and runs it with invokeAndWait; Response.run calls
     * back into this method, which then takes the direct branch. Callers must handle both null and
     * an empty array.
     */
    public static String[] promptSelection(String[] data) {
        String[] result;
        if (EventQueue.isDispatchThread()) { //Get the event dispatch thread
            JPanel multiPanel = new JPanel();
            multiPanel.add(new JLabel("Select"));
            JList listBox = new JList(data);
            // SINGLE_INTERVAL_SELECTION allows one contiguous range, so several entries can come
            // back; the callers here take only the first.
            listBox.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            JScrollPane listScroller = new JScrollPane(listBox);
            multiPanel.add(listScroller);

            // Blocks until the dialog closes; the list is read afterwards.
            int s = JOptionPane.showConfirmDialog(null, multiPanel, "Select Animation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (s == JOptionPane.OK_OPTION) {
                result = new String[listBox.getSelectedValuesList().size()];
                for (int i = 0; i < result.length; i++)
                    result[i] = (String) listBox.getSelectedValuesList().get(i);
            } else result = null;

        } else {

            final Response response = new Response(data);
            try {

                // Blocks this thread until Response.run has finished on the event thread, so the
                // result is ready on the next line.
                SwingUtilities.invokeAndWait(response);
                result = response.getResult();

            } catch (InterruptedException | InvocationTargetException e) {
                e.printStackTrace();
                // Interruption or an exception inside the dialog is treated like a cancel.
                result = null;
            }


        }
        return result;
    }

    /**
     * Plain byte copy with a 1024-byte buffer that overwrites destFile. Any exception while
     * opening or copying is printed and recorded in copyFailed, and the method returns normally,
     * which can leave destFile partly written or absent.
     */
    public static void copyFile(File sourceFile, File destFile) {
        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(sourceFile);
            // FileOutputStream creates destFile or truncates an existing one, and throws when its
            // parent folder does not exist; that lands in the catch below.
            out = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = in.read(buffer)) > 0) {

                out.write(buffer, 0, length);

            }

            in.close();
            out.close();


        } catch (Exception e) {
            copyFailed = true;
            e.printStackTrace();
        }
        finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close. Closing a stream that the try block already closed has no effect.
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Copies src into dest recursively: missing directories are created with mkdirs and each file
     * goes through copyFile, which overwrites. E.g. src/a.png and src/sub/b.json become dest/a.png
     * and dest/sub/b.json. A src that is not a directory, including one that does not exist, goes
     * straight to copyFile, whose failure sets copyFailed.
     */
    public static void copyFolder(File src, File dest) {

        System.out.println("Copy folder " + src.getAbsolutePath() + " to " + dest.getAbsolutePath());

        if (src.isDirectory()) {

            //if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdirs();

            }

            //list all the directory contents
            String files[] = src.list();

            for (String file : files) {
                copyFolder(new File(src, file), new File(dest, file));
            }
        } else {
            copyFile(src, dest);
        }
    }

    /**
     * Creates the editor on the first call; the constructor also resets the static mode to the
     * empty string.
     */
    public static DebugEntityEditor getInstance() {
        if (instance == null)
            instance = new DebugEntityEditor();
        return instance;
    }

    /**
     * Adds an entity built from data[0] at the pointer's world position and returns it, or returns
     * null when debugging is off, there is no map, the editor is inactive, the user cancels,
     * loading fails or the type is unknown. The kind comes from the files beside the path: the
     * first .json or .skel in the listing gives a skeleton animation, the first .xml gives a
     * timeline effect, and otherwise a .png path gives an image. Each result is placed in the grid
     * and gets a record whose originalProp lets duplicateEntity and exportDelta find the source
     * again.
     */
    public static Entity createEntityFromPath(String[] data) {
        if (!Debug.enabled || PolygonMap.getInstance() == null)
            return null;

        if (!active2)
            return null;

        /**
         * Assuming foo/bar/img.png
         * Let's say horoscope/sign/9_ref.png
         */

        //Ok, what kind of entity?
        String path = data[0].replace("\\", "/");
        // Backslashes are normalised first so Windows paths split on '/'. A path with no '/' makes
        // lastIndexOf return -1 and this substring throw.
        String autoGenerateFolder = path.substring(0, path.lastIndexOf("/")); //horoscope/sign


        String folderName = autoGenerateFolder.substring(autoGenerateFolder.lastIndexOf("/") + 1); //sign

        File[] files = new File(autoGenerateFolder).listFiles();

        // Starting guess: a .png path is an image; anything else stays default and ends in the
        // unknown-type dialog unless a sibling file changes it.
        String type = path.endsWith(".png") ? "decorationImage" : "default";

        // Only the first matching sibling decides, and listFiles gives no guaranteed order, so a
        // folder holding both an .xml and a .json file may go either way.
        for (int i = 0; i < files.length; i++) {
            //Any files?
            if (files[i].getAbsolutePath().endsWith(".json") || files[i].getAbsolutePath().endsWith(".skel")) {
                type = "decorationAnimation";
                break;
            } else if (files[i].getAbsolutePath().endsWith(".xml")) {
                type = "decorationVFX";
                break;
            }
        }

        switch (type) {
            case "decorationVFX": {

                String match = new File(path).getName(); //19_ref.png

                Entity entityVFX;
                String result;

                // recoverMode is forced on while the effect is built and put back on both exits
                // from this case.
                boolean recoverModeStore = Game.recoverMode;
                Game.recoverMode = true;

                try {

                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    // Keep external entities out of the parsed document
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    Document document;

                    try {
                        // A read or parse failure leaves document null, so the next line throws
                        // and the outer catch shows the error dialog and returns null.
                        String xmlRecords = LoadResources.readFile(autoGenerateFolder + "/data.xml");
                        document = documentBuilderFactory.newDocumentBuilder().parse(new StringBufferInputStream(xmlRecords));
                    } catch (Exception e) {
                        if (Game.isDebugLogging)
                            e.printStackTrace();
                        document = null;
                    }

                    NodeList effectsList = document.getElementsByTagName("EFFECT");
                    NodeList FOLDERS = document.getElementsByTagName("FOLDER");

                    final int effectOptionsCount = effectsList.getLength();
                    String[] effectOptions = new String[effectOptionsCount];

                    // Each option is the first FOLDER element's NAME, a slash and an EFFECT's
                    // NAME: FOLDER NAME "fx" with effects "burst" and "glow" gives fx/burst and
                    // fx/glow. Only FOLDERS.item(0) is read, however many FOLDER elements there
                    // are.
                    for (int s = 0; s < effectOptionsCount; s++) {
                        Element element = (Element) effectsList.item(s);
                        String effectName = element.getAttribute("NAME");
                        String folderName2 = ((Element) FOLDERS.item(0)).getAttribute("NAME");
                        effectOptions[s] = folderName2 + "/" + effectName;
                    }


                    // A cancel (null) or empty selection throws here and ends in the catch below,
                    // which reports it and returns null.
                    result = promptSelection(effectOptions)[0];


                    //Get mouse location
                    Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    // The pointer is unprojected through the HUD viewport and then converted with
                    // Debug.screenToWorldX/Y; every pointer-to-world conversion in this class uses
                    // these two steps except selectEntityAt.
                    GameManager.camera.hudViewport.unproject(mouse);

                    float x = Debug.screenToWorldX(mouse.x);
                    float y = Debug.screenToWorldY(mouse.y);

                    String proposedName = match;

                    int idExtra = 0;
                    // Names are made unique by appending a counter to the whole file name:
                    // "9_ref.png", then "9_ref.png1", "9_ref.png2". The check covers only
                    // PolygonMap.entities at this moment.
                    while (PolygonMap.entities.get(proposedName) != null) {
                        idExtra++;
                        proposedName = match + idExtra;
                    }

                    // Unlike the skeleton case, texture holds the whole folder path, and the
                    // attributes mark the entity as a timeline effect playing the chosen
                    // animation.
                    DictionaryKeyValue<String, String> knr = new DictionaryKeyValue<String, String>();
                    knr.put("type", "decorationAnimation");
                    knr.put("name", proposedName);
                    knr.put("position", "(" + x + "," + y + ",0)");
                    knr.put("rotation", "(0,0,0)");
                    knr.put("scale", "(1,1,1)");
                    knr.put("texture", autoGenerateFolder);
                    knr.put("attributes", "animToSet=" + result + ";isTimelineFX=true");

                    knr.compact();

                    EntityMapInfo entity = new EntityMapInfo();
                    entity.parseSpineEntry(PolygonMap.getInstance(), knr);


                    entityVFX = PolygonMap.getInstance().createTimelineFX(entity);

                    //Init misc stuff
                    entityVFX.initialize();

                    //Place in proper position in scene
                    PolygonMap.getInstance().grid.registerEntity(entityVFX);
                    // Each covered cell grows its entities and dynamicEntities arrays by one, and
                    // the new entity takes the last slot of both.
                    for (int o = 0; o < entityVFX.gridIndices.length; o++) {
                        PolygonMap.getInstance().grid.cells[entityVFX.gridIndices[o]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entityVFX.gridIndices[o]].entities, 1);
                        PolygonMap.getInstance().grid.cells[entityVFX.gridIndices[o]].dynamicEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entityVFX.gridIndices[o]].dynamicEntities, 1);
                        PolygonMap.getInstance().grid.cells[entityVFX.gridIndices[o]].entities[PolygonMap.getInstance().grid.cells[entityVFX.gridIndices[o]].entities.length - 1] = entityVFX;
                        PolygonMap.getInstance().grid.cells[entityVFX.gridIndices[o]].dynamicEntities[PolygonMap.getInstance().grid.cells[entityVFX.gridIndices[o]].dynamicEntities.length - 1] = entityVFX;

                    }
                } catch (Exception e) {

                    if (Game.isDebugLogging)
                        e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationVFX could not be loaded. Look in console...");

                    // recoverMode must be restored here too, because this return skips the restore
                    // at the end of the case.
                    Game.recoverMode = recoverModeStore;
                    return null;
                }
                EntityUpdatedData newEntity = new EntityUpdatedData(entityVFX);
                // With path a/fx/9_ref.png and choice fx/burst this gives
                // ",type=decorationAnimation,texture=fx,animToSet=fx/burst,ref=9_ref.png,hashCode=<n>",
                // and ",isTimelineFX=true" is appended below.
                newEntity.extraProps = ",type=decorationAnimation,texture=" + folderName + ",animToSet=" + result + ",ref=" + match + ",hashCode=" + entityVFX.hashCode();
                // The folder, not the image, is kept, so duplicateEntity rebuilds the effect from
                // that folder.
                newEntity.originalProp = autoGenerateFolder;

                // The record is stored before isTimelineFX is appended; the append still reaches
                // the stored entry because it is the same object.
                entityUpdatedData.put(entityVFX, newEntity);

                //Make as timeline effect
                newEntity.extraProps += ",isTimelineFX=true";


                Game.recoverMode = recoverModeStore;
                return entityVFX;
            }
            case "decorationAnimation": {

                String skeletonFile = null;
                String match2 = null;
                // skeletonFile ends as the last .json or .skel in the listing. match2 ends as the
                // last file whose path, after removing the folder string, lacks "skeleton"; that
                // can be the .json itself or a reference image, and it becomes the entity name and
                // ref.
                for (int i = 0; i < files.length; i++) {
                    //Any files?
                    if (files[i].getAbsolutePath().endsWith(".json"))
                        skeletonFile = files[i].getAbsolutePath();
                    else if (files[i].getAbsolutePath().endsWith(".skel"))
                        skeletonFile = files[i].getAbsolutePath();

                    //Don't take a skeleton file's name
                    if (files[i].getAbsolutePath().replace("\\", "/").replace(autoGenerateFolder, "").contains("skeleton"))
                        continue;
                    match2 = files[i].getName();
                }

                //Create skeleton map
                SkeletonResources resources;
                try {
                    // skeletonFile is non-null here because this case is chosen only when the same
                    // listing held a .json or .skel; its extension sets the third argument.
                    resources = new SkeletonResources(autoGenerateFolder, 1.0f, skeletonFile.endsWith(".json"));
                } catch (Exception e) {
                    if (Game.isDebugLogging)
                        e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                    return null;
                }
                SkeletonAnimation skeletonAnimation = new SkeletonAnimation(null, resources);

                //Get animation
                Array anim = skeletonAnimation.spineSkeleton.skeleton.getData().getAnimations();

                //Get animation names
                String[] options = new String[anim.size];
                // Options follow the animation order of the skeleton data.
                for (int r = 0; r < options.length; r++)
                    options[r] = ((com.esotericsoftware.spine.Animation) anim.get(r)).getName();

                //Ask user
                String[] selection = promptSelection(options);
                // Cancel or an empty selection ends creation with nothing added.
                if (selection == null || selection.length == 0)
                    return null;
                String resultNew = selection[0];

                //Get mouse location
                Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                GameManager.camera.hudViewport.unproject(mouse);

                float x = Debug.screenToWorldX(mouse.x);
                float y = Debug.screenToWorldY(mouse.y);

                String proposedName = match2;

                int idExtra = 0;
                // Same unique-name scheme as the effect case: match2, then match2 + 1, match2 + 2
                // and so on, checked against PolygonMap.entities only.
                while (PolygonMap.entities.get(proposedName) != null) {
                    idExtra++;
                    proposedName = match2 + idExtra;
                }

                DictionaryKeyValue<String, String> k = new DictionaryKeyValue<String, String>();
                k.put("type", "decorationAnimation");
                k.put("name", proposedName);
                k.put("position", "(" + x + "," + y + ",0)");
                k.put("rotation", "(0,0,0)");
                k.put("scale", "(1,1,1)");
                // texture is the last folder segment here, the same key under which the resources
                // are stored just below, before createDecorationAnimation(k) runs.
                k.put("texture", folderName);
                k.put("attributes", "animToSet=" + resultNew);
                k.compact();

                PolygonMap.getInstance().skeletons.put(folderName, resources);

                Entity entity = PolygonMap.getInstance().createDecorationAnimation(k);
                entity.initialize();
                PolygonMap.getInstance().grid.registerEntity(entity);

                // Animations are appended to both the entities and dynamicEntities arrays of each
                // covered cell, as timeline effects are.
                for (int o = 0; o < entity.gridIndices.length; o++) {
                    PolygonMap.getInstance().grid.cells[entity.gridIndices[o]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity.gridIndices[o]].entities, 1);
                    PolygonMap.getInstance().grid.cells[entity.gridIndices[o]].dynamicEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity.gridIndices[o]].dynamicEntities, 1);
                    PolygonMap.getInstance().grid.cells[entity.gridIndices[o]].entities[PolygonMap.getInstance().grid.cells[entity.gridIndices[o]].entities.length - 1] = entity;
                    PolygonMap.getInstance().grid.cells[entity.gridIndices[o]].dynamicEntities[PolygonMap.getInstance().grid.cells[entity.gridIndices[o]].dynamicEntities.length - 1] = entity;

                }
                EntityUpdatedData newEntity2 = new EntityUpdatedData(entity);
                newEntity2.extraProps = ",type=decorationAnimation,texture=" + folderName + ",animToSet=" + resultNew + ",ref=" + match2 + ",hashCode=" + entity.hashCode();
                // exportDelta copies originalProp as a whole folder when the entity is a
                // DecorationAnimation.
                newEntity2.originalProp = autoGenerateFolder;

                entityUpdatedData.put(entity, newEntity2);


                return entity;
            }
            case "decorationImage": {

                //Get mouse location
                Vector2 mouse2 = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                GameManager.camera.hudViewport.unproject(mouse2);

                float x2 = Debug.screenToWorldX(mouse2.x);
                float y2 = Debug.screenToWorldY(mouse2.y);

                // The full path, not just the file name, is the starting name here: a/b/9_ref.png,
                // then a/b/9_ref.png1.
                String proposedName2 = path;

                int idExtra2 = 0;
                while (PolygonMap.entities.get(proposedName2) != null) {
                    idExtra2++;
                    proposedName2 = path + idExtra2;
                }

                // texture is the bare file name, used both as the bitmap key and as the entity's
                // texture entry.
                String texture = path.substring(path.lastIndexOf("/") + 1);


                DictionaryKeyValue<String, String> k2 = new DictionaryKeyValue<String, String>();
                k2.put("type", "decorationImage");
                k2.put("name", proposedName2);
                k2.put("position", "(" + x2 + "," + y2 + ",0)");
                k2.put("rotation", "(0,0,0)");
                k2.put("scale", "(1,1,1)");
                k2.put("texture", texture);

                k2.compact();

                // The bitmap is loaded from the full path and stored under the bare file name that
                // k2 names as texture.
                PolygonMap.getInstance().bitmaps.put(texture, new Bitmap(path));


                Entity entity2 = PolygonMap.getInstance().createDecorationImageEntity(k2);
                entity2.initialize();
                PolygonMap.getInstance().grid.registerEntity(entity2);

                // Images are added only to the cells' entities arrays, never to dynamicEntities.
                for (int o = 0; o < entity2.gridIndices.length; o++) {
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities, 1);
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities[PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities.length - 1] = entity2;

                }

                EntityUpdatedData newEntity3 = new EntityUpdatedData(entity2);
                newEntity3.extraProps = ",type=decorationImage,texture=" + texture + ",hashCode=" + entity2.hashCode();
                // A .png originalProp makes duplicateEntity pass the path on unchanged and makes
                // exportDelta copy the single file.
                newEntity3.originalProp = path;
                entityUpdatedData.put(entity2, newEntity3);

                return entity2;
            }

            default:
                // Reached for a non-.png path when no sibling .json, .skel or .xml was found.
                PlatformService.showOkDialog("Unknown", "Unknown entity type");
                return null;
        }
    }

    /**
     * Scales the zoom by (100 - 5 * dir) percent: dir 1 gives 95%, dir -1 gives 105%, and repeated
     * steps compound. dir 20 gives a factor of zero and larger values a negative one.
     */
    public static void zoomCamera(float dir) {
        if (!active2) return;
        float factor = 100.0f - dir * 5.0f;
        float newZoom = GameManager.camera.getZoom() * (factor / 100);
        GameManager.camera.setZoom(newZoom);
    }

    /**
     * Turning the editor on always resets mode to SELECT; turning it off leaves the selection in
     * place for the next time. DebugConfigView.editorActive is kept equal to active2.
     */
    public static void toggleEditMode() {
        if (active2) {
            active2 = false;
            DebugConfigView.editorActive = false;
        } else {
            active2 = true;
            DebugConfigView.editorActive = true;
            mode = "SELECT";
        }
        Debug.log("show controls");
    }

    /**
     * The listener dispatches on the menu item's text, so each label in the switch must match its
     * JMenuItem string exactly; a renamed item would reach no case and do nothing.
     */
    public DebugEntityEditor() {
        mode = "";

        //Let's add a simple right click menu
        final ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                switch (e.getActionCommand()) {
                    case "Delete (X)":
                        deleteSelected();
                        break;
                    case "Save (Ctrl+S)":
                        exportDelta();
                        break;
                    case "Revert (Ctrl+Z)":
                        resetSelected();
                        break;
                    case "Duplicate (Shift+D)":
                        // -99 makes the onKeyUp call at the end of duplicateSelected skip its
                        // modal stage, so duplicates made from this menu are selected but not
                        // grabbed.
                        duplicateSelected(-99);
                        break;
                    case "Properties (P)":
                        editAttributes();
                        break;
                    case "Color Tint (D)":
                        editColorTint();
                        break;
                    case "Find (Ctrl+F)":
                        findEntity();
                        break;
                    case "Animate":
                        // Toggles each selected Cinematic between active and inactive, ignoring
                        // other entity types; the play key in onKeyUp does the same.
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity cinematic = selectedEntities.get(i);
                            if (cinematic instanceof Cinematic) {
                                if (((Cinematic) cinematic).isActive4)
                                    ((Cinematic) cinematic).deactivate();
                                else
                                    ((Cinematic) cinematic).activate();
                            }
                        }
                        break;

                }
            }
        };


        menuWindow = new JFrame("Right click menu");

        popupMenu = new JPopupMenu("Menu");


        JMenuItem menuItem = new JMenuItem("Color Tint (D)");
        popupMenu.add(menuItem);
        menuItem.addActionListener(listener);

        menuItem = new JMenuItem("Duplicate (Shift+D)");
        popupMenu.add(menuItem);
        menuItem.addActionListener(listener);

        menuItem = new JMenuItem("Properties (P)");
        popupMenu.add(menuItem);
        menuItem.addActionListener(listener);

        menuItem = new JMenuItem("Delete (X)");
        popupMenu.add(menuItem);
        menuItem.addActionListener(listener);


        menuItem = new JMenuItem("Save (Ctrl+S)");
        popupMenu.add(menuItem);
        menuItem.addActionListener(listener);

        menuItem = new JMenuItem("Revert (Ctrl+Z)");
        popupMenu.add(menuItem);
        menuItem.addActionListener(listener);

        menuItem = new JMenuItem("Animate");
        popupMenu.add(menuItem);
        menuItem.addActionListener(listener);

        menuItem = new JMenuItem("Find (Ctrl+F)");
        popupMenu.add(menuItem);
        menuItem.addActionListener(listener);

        //Add it to window
        menuWindow.add(popupMenu);

        // The frame only hosts the popup. showPopupMenu places it 9999 px up and left of (Gdx.input.getX(),
        // Gdx.input.getY()) and shows the popup 9999 px into it, so the popup opens at that point.
        menuWindow.setLayout(null);

        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {


            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent arg0) {

            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {


            }
        });


    }

    /**
     * For each selected entity that has map info with attributes, opens a modal list of
     * "key=value" fields plus blank ones for new pairs. After the dialog closes, each non-empty
     * field containing '=' is written into the attributes, except lines starting scene_0_values;
     * clearing a field leaves its attribute as it was. The accepted lines, with ':' for '=',
     * replace the record's customProp.
     */
    public final void editAttributes() {


        for (int n = 0; n < selectedEntities.size(); n++) {
            Entity entity = selectedEntities.get(n);


            if (entity.mapInfo != null && entity.mapInfo.attributes != null) {
                Object[] s = entity.mapInfo.attributes.keys();

                JTextField[] textFields;
                // Five slots beyond the current attributes take new pairs, so at most five can be
                // added per dialog.
                textFields = new JTextField[s.length + 5];
                for (int i = 0; i < s.length; i++) {
                    final Object key = s[i];
                    textFields[i] = new JTextField();
                    textFields[i].setText(key + "=" + entity.mapInfo.attributes.get((String) key));
                }
                //Empty ones
                for (int i = s.length; i < s.length + 5; i++) {
                    textFields[i] = new JTextField();
                    textFields[i].setText("");
                }
                // Swing lays the array of fields out one per row; this blocks until the dialog is
                // closed, and closing the window counts the same as OK.
                JOptionPane.showMessageDialog(null, textFields, "Attributes: " + entity.name, JOptionPane.INFORMATION_MESSAGE);
                String flat = "";
                for (int i = 0; i < textFields.length; i++) {
                    String key = textFields[i].getText().trim();
                    if (textFields[i].getText().trim().equals("")) continue;
                    if (key.startsWith("scene_0_values")) continue;

                    if (entity.mapInfo == null)
                        entity.mapInfo = new EntityMapInfo();

                    if (entity.mapInfo.attributes == null)
                        entity.mapInfo.attributes = new DictionaryKeyValue<String, String>();

                    if (textFields[i].getText().contains("=")) {
                        // Only the text before the first '=' and the text between the first and
                        // second '=' are kept: "a=b=c" stores a → b. "a=" stores a → "".
                        entity.mapInfo.attributes.put(textFields[i].getText().split("=", -1)[0].trim(), textFields[i].getText().split("=", -1)[1].trim());

                        // flat keeps the whole line with every '=' turned into ':', so "a=b=c"
                        // adds "a:b:c;" although only a → b is stored.
                        flat += textFields[i].getText().replace("=", ":") + ";";
                    }
                }

                // Runs once per entity after all fields are written, so it sees the complete
                // edited set.
                entity.onStart();

                EntityUpdatedData data;
                if (entityUpdatedData.get(entity) == null) {
                    data = new EntityUpdatedData(entity);
                    entityUpdatedData.put(entity, data);
                } else
                    data = entityUpdatedData.get(entity);
                // Replaces any earlier customProp rather than adding to it, and holds every
                // non-empty pair from this dialog, changed or not.
                data.customProp = flat;
            }
        }


    }


    /**
     * Called from loadContent whenever the right button is held without Shift, so it runs again on
     * each such call.
     */
    public final void showPopupMenu() {
        menuWindow.setLocation(Gdx.input.getX() - 9999, Gdx.input.getY() - 9999);
        menuWindow.setVisible(true);

        popupMenu.show(menuWindow, 9999, 9999);
    }

    /**
     * Draws in world coordinates offset by the camera position p. With a cinematic open it draws
     * that cinematic's timelines; otherwise it draws a marker for every map entity and active
     * cinematic. The box-select overlay is drawn in both views.
     */
    @Override
    public void render(PolygonSpriteBatch g, float dt) {
        if (!active2) return;
        if (PolygonMap.getInstance() == null) return;
        Point p = PolygonMap.getInstance().cameraPosition;

        // A fixed oversized rectangle at alpha 150 dims the scene behind the timelines.
        if (activeCinematic != null) //Show the cinematic's timelines
        {
            //Draw opaque background
            Bitmap.fillRect(g, -9999, -9999, 99999, 99999, 0, 0, 0, 150);

            // Timeline layout, repeated in applyBoxSelection and selectKeyFramesInBox, which must
            // change with it: origin x is the cinematic's position minus half the timeline icon
            // width minus 75, y its position plus 20. Keyframe k sits at x + 150 + frameNumber,
            // one unit per frame. Each actor name and each timeline advance y by half a font
            // height plus 10, and each actor block adds 50 more; with a font height of 20 the
            // first timeline row is 20 below the origin.
            int x = (int) getEntityPosition(activeCinematic).x - timelineIcon.getWidth() / 2 - 75 ;
            int y = (int) getEntityPosition(activeCinematic).y + 20;


            //Entity name
            Bitmap.drawString(g, activeCinematic.name, x + 150 + timelineIcon.getWidth() / 2 - Bitmap.getStringWidth(activeCinematic.name) - p.x, y - Bitmap.getFontHeight() * 1.5f - timelineIcon.getHeight() - p.y, 0, 255, 000, 255);
            //Horizontal bar
            Bitmap.drawBitmap(g, timelineIcon, x + 150 - p.x, y - timelineIcon.getHeight() - p.y);

            //Show all registered entities
            for (int actor = 0; actor < activeCinematic.actors.size(); actor++) {
                Entity entity = activeCinematic.actors.get(actor);

                //Actor name
                Bitmap.drawString(g, entity.name, x - p.x, y - p.y - 5, 255, 255, 255, 255, 0.5f);

                y += Bitmap.getFontHeight() * 0.5f + 10;

                // Each actor must hold a timeline manager under this cinematic's id.
                EntityTimeLineManager timeLineManager = entity.timeLines.get(activeCinematic.getId());
                for (int j = 0; j < timeLineManager.lines.size(); j++) {
                    CinematicTimeLine line = timeLineManager.lines.get(j);
                    //Timeline name
                    Bitmap.drawString(g, line.timelineType + "", x + 20 - p.x, y - p.y - 5, 255, 255, 255, 255, 0.5f);
                    //Horizontal line for timeline
                    Bitmap.drawLine(g, x + 20 - p.x, y - p.y + Bitmap.getFontHeight() - 12, x + timelineIcon.getWidth() + 75 + 75 - p.x, y - p.y + Bitmap.getFontHeight() - 12, 2, 128, 128, 128, 100);


                    for (int k = 0; k < line.keyFrames.length; k++) {
                        KeyFrame frame = line.keyFrames[k];


                        Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                        GameManager.camera.hudViewport.unproject(mouse);
                        float mouseX = Debug.screenToWorldX(mouse.x);
                        float mouseY = Debug.screenToWorldY(mouse.y);


                        // The hover test compares world points without subtracting p; only the
                        // drawing subtracts it. Hovered or selected frames are yellow with their
                        // number, modified ones red, the rest faint white.
                        float zx = x + frame.frameNumber + 150;
                        // The selected and modified maps for this cinematic exist because
                        // editCinematic created them in the call that set activeCinematic.
                        if ((mouseX >= zx - keyframeIcon.getWidth() / 2) && (mouseX <= zx + keyframeIcon.getWidth() / 2) &&
                                (mouseY >= y - keyframeIcon.getHeight() / 2) && (mouseY <= y + keyframeIcon.getHeight() / 2) || selectedKeyFrames.get(activeCinematic).get(actor + "," + j + "," + k) != null) {
                            Bitmap.drawTintedBitmap(g, keyframeIcon, (int) (zx - keyframeIcon.getWidth() / 2 - p.x), (int) (y - keyframeIcon.getHeight() / 2 - p.y), 255, 255, 000, 255);
                            Bitmap.drawString(g, "" + frame.frameNumber, (int) (zx - keyframeIcon.getWidth() / 2 - p.x), (int) (y + keyframeIcon.getHeight() - p.y), 255, 255, 000, 255, 0.4f);
                        } else if (modifiedKeyFrames.get(activeCinematic).get(actor + "," + j + "," + k) != null)
                            Bitmap.drawTintedBitmap(g, keyframeIcon, (int) (zx - keyframeIcon.getWidth() / 2 - p.x), (int) (y - keyframeIcon.getHeight() / 2 - p.y), 255, 000, 000, 255);
                        else
                            Bitmap.drawTintedBitmap(g, keyframeIcon, (int) (zx - keyframeIcon.getWidth() / 2 - p.x), (int) (y - keyframeIcon.getHeight() / 2 - p.y), 255, 255, 255, 100);

                        //Handle audio drawing
                        if (line.timelineType == CinematicTimeLine.TimeLineType.AUDIO) {

                            Sound audio = frame.soundsByName.get(frame.soundName);
                            if (audio != null) {
                                int extension = (int) ((audio.getDuration() / 1000.0f) * 60);

                                Bitmap.drawLine(g, (int) (zx - keyframeIcon.getWidth() / 2 - p.x), (int) (y + keyframeIcon.getHeight() / 2 - p.y), (int) (zx - keyframeIcon.getWidth() / 2 - p.x) + extension, (int) (y + keyframeIcon.getHeight() / 2 - p.y), 1, 000, 255, 000, 255);
                                Bitmap.drawString(g, (frame.frameNumber + extension) + "", (int) (zx - keyframeIcon.getWidth() / 2 - p.x) + extension, (int) (y + keyframeIcon.getHeight() / 2 - p.y), 000, 255, 000, 255, 0.4f);
                            }
                        }
                    }

                    //Timeline ended
                    y += Bitmap.getFontHeight() * 0.5f + 10;
                }
                //Actor ended
                y += 50;
            }

        } else //Show entities in the scene
        {
            //Create a copy of the list
            ArrayList<Entity> list = PolygonMap.getInstance().sortedEntities;
            // Copies sortedEntities so the active cinematics can be appended without changing the
            // map's own list; selectEntityAt builds the same combined list for hit testing.
            ArrayList<Entity> copy = new ArrayList<Entity>();
            for (int i = 0; i < list.size(); i++) //all entities
                copy.add(list.get(i));

            Object[] cinematics = CinematicManager.activeById.values();
            for (int i = 0; i < cinematics.length; i++) //Cinematics too
                copy.add((Entity) cinematics[i]);

            list = copy;

            for (int index = 0; index < list.size(); index++) {
                Entity entity = list.get(index);
                Point pos = getEntityPosition(entity);
                float x = pos.x;
                float y = pos.y;

                //Selected entity?
                if (selectedEntities.contains(entity)) {
                    //Draw 'HUD' entity
                    if (mode.equals("GRAB")) {
                        // Selected entities show the gizmo for the current mode, or their icon
                        // tinted yellow in SELECT mode; ROTATE and SCALE also draw a line from the
                        // entity to the pointer.
                        Bitmap.drawTintedBitmap(g, moveGizmo, (int) (x - p.x - 15), (int) (y - p.y - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
                    } else if (mode.equals("ROTATE")) {
                        Bitmap.drawTintedBitmap(g, rotateGizmo, (int) (x - p.x - 15), (int) (y - p.y - moveGizmo.getHeight() + 15), 255, 255, 000, 255);

                        drawRotateGizmo(g, x, y, p);

                    } else if (mode.equals("SCALE")) {
                        Bitmap.drawTintedBitmap(g, scaleGizmo, (int) (x - p.x - 15), (int) (y - p.y - moveGizmo.getHeight() + 15), 255, 255, 000, 255);
                        drawRotateGizmo(g, x, y, p);
                    } else
                        Bitmap.drawTintedBitmap(g, getEntityIcon(entity), (int) (x - p.x - getEntityIcon(entity).getWidth() / 2), (int) (y - p.y - getEntityIcon(entity).getHeight() / 2), 255, 255, 000, 255);
                    Bitmap.drawString(g, entity.name, (int) (x - p.x - 15), (int) (y - p.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), ColorRGBA.defaultText.r, ColorRGBA.defaultText.g, ColorRGBA.defaultText.b, ColorRGBA.defaultText.a);

                    // Transform text, class name and bounds appear only when exactly one entity is
                    // selected.
                    if (selectedEntities.size() == 1) {
                        //Show transform information
                        if (entityUpdatedData.get(entity) != null) {
                            Bitmap.drawString(g, entityUpdatedData.get(entity).toString(), (int) (x - p.x - 15), 50 + (int) (y - p.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), ColorRGBA.defaultText.r, ColorRGBA.defaultText.g, ColorRGBA.defaultText.b, ColorRGBA.defaultText.a);

                        }

                        //Draw class name
                        Bitmap.drawString(g, "entityType: " + entity.getClass().getSimpleName(), (int) (x - p.x - 15), 100 + (int) (y - p.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), ColorRGBA.defaultText.r, ColorRGBA.defaultText.g, ColorRGBA.defaultText.b, ColorRGBA.defaultText.a);
                        drawEntityBounds(g, p, entity, ColorRGBA.defaultText);
                    }

                    // Only the first set lock is drawn: a red horizontal line for x, a green
                    // vertical one for y, and for z a blue line from the entity to (0, 1080) on
                    // screen.
                    if (constrainToX)
                        Bitmap.drawLine(g, -1000, y - p.y, 2000, y - p.y, 1, 255, 0, 0, 255);
                    else if (constrainToY)
                        Bitmap.drawLine(g, x - p.x, -1000, x - p.x, 2000, 1, 0, 255, 0, 255);
                    else if (constrainToZ)
                        Bitmap.drawLine(g, x - p.x, y - p.y, 0, 1080, 1, 0, 0, 255, 255);
                } else {
                    // Outside SELECT mode unselected entities are not drawn at all. A marker
                    // within 15 world units of the pointer on both axes counts as hovered: it is
                    // drawn bright with its name and skips the change highlight below.
                    if (mode.equals("SELECT")) {
                        //Is cursor over?
                        Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                        GameManager.camera.hudViewport.unproject(mouse);
                        float mouseX = Debug.screenToWorldX(mouse.x);
                        float mouseY = Debug.screenToWorldY(mouse.y);
                        Point position = getEntityPosition(entity);
                        float xx = position.x;
                        if (mouseX >= xx - 15 && mouseX <= xx + 15) {
                            float yy = position.y;
                            if (mouseY >= yy - 15 && mouseY <= yy + 15) {
                                //And draw bounding box

                                if (!boxSelecting && dragStartX != -1)
                                    drawEntityBounds(g, p, entity, ColorRGBA.highlight);
                                Bitmap.drawTintedBitmap(g, getEntityIcon(entity), (int) (x - p.x - getEntityIcon(entity).getWidth() / 2), (int) (y - p.y - getEntityIcon(entity).getHeight() / 2), 255, 255, 255, 255);
                                Bitmap.drawString(g, entity.name + "", (int) (x - p.x - 15), (int) (y - p.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), ColorRGBA.defaultText.r, ColorRGBA.defaultText.g, ColorRGBA.defaultText.b, ColorRGBA.defaultText.a);
                                continue;
                            }

                        }
                        //Changed or modified, let's highlight it
                        if ((entityUpdatedData.get(entity) != null && !entityUpdatedData.get(entity).isUnchanged()) || (modifiedKeyFrames.get(entity) != null && modifiedKeyFrames.get(entity).size() > 0)) {
                            // Red marks an entity whose record reports changes, or a cinematic
                            // with modified keyframes.
                            Bitmap.drawTintedBitmap(g, getEntityIcon(entity), (int) (x - p.x - getEntityIcon(entity).getWidth() / 2), (int) (y - p.y - getEntityIcon(entity).getHeight() / 2), 255, 000, 000, 255);

                        } else
                            Bitmap.drawTintedBitmap(g, getEntityIcon(entity), (int) (x - p.x - getEntityIcon(entity).getWidth() / 2), (int) (y - p.y - getEntityIcon(entity).getHeight() / 2), 255, 255, 255, 100);
                    }
                }
            }
        }

        // While box selecting: once the first corner is set, a translucent green rectangle spans
        // from it to the pointer; before that, a crosshair follows the pointer.
        if (boxSelecting) {
            Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            GameManager.camera.hudViewport.unproject(mouse);

            float mouseX = Debug.screenToWorldX(mouse.x);
            float mouseY = Debug.screenToWorldY(mouse.y);
            if (dragStartX != -1)
                Bitmap.fillRect(g, dragStartX - PolygonMap.getInstance().cameraPosition.x, dragStartY - PolygonMap.getInstance().cameraPosition.y, mouseX - dragStartX, mouseY - dragStartY, 57, 247, 23, 100);
            else {
                //No drag started yet, draw a crosshair at the cursor
                Bitmap.drawLine(g, -9999, mouseY - p.y, 9999, mouseY - p.y, 5, 57, 247, 23, 255);
                Bitmap.drawLine(g, mouseX - p.x, -9999, mouseX - p.x, 9999, 5, 57, 247, 23, 255);
            }
        }
    }

    /**
     * Opens one non-modal colour dialog per selected entity, starting from its boundingBox colour
     * and keeping only the HSL and RGB panels. Every change is written straight back as 0..1
     * floats, so closing the dialog does not undo anything.
     */
    public final void editColorTint() {
        for (int i = 0; i < selectedEntities.size(); i++) {

            Entity entity = selectedEntities.get(i);
            // Hides the previous chooser component; the dialog window holding it is a separate
            // object and is not closed here.
            if (colorChooser != null && colorChooser.isShowing())
                colorChooser.setVisible(false);
            // Color's float constructor throws IllegalArgumentException for any of boundingBox.r
            // to a outside 0..1.
            colorChooser = new JColorChooser(new Color(entity.boundingBox.r, entity.boundingBox.g, entity.boundingBox.b, entity.boundingBox.a));
            // Panels are matched by display name, so any other panel, such as HSV or CMYK, is
            // removed.
            for (final AbstractColorChooserPanel aPanel : colorChooser.getChooserPanels())
                if (aPanel.getDisplayName().equals("HSL") || aPanel.getDisplayName().equals("RGB"))
                    continue;
                else colorChooser.removeChooserPanel(aPanel);

            JDialog je = new JOptionPane(colorChooser, JOptionPane.WARNING_MESSAGE).createDialog(null, "Color Tint: " + entity.name);
            // Non-modal, so the loop carries on and several dialogs can be open at once.
            je.setModal(false);
            je.setVisible(true);

            // Each listener captures its own chooser, so it keeps working after the field points
            // to a newer one.
            final JColorChooser chooser = colorChooser;
            colorChooser.getSelectionModel().addChangeListener(new ChangeListener()
            {

                @Override
                public void stateChanged(ChangeEvent e)
                {
                    Color c = chooser.getColor();
                    // A channel value of 128 becomes 128/255, about 0.502.
                    entity.boundingBox.r = c.getRed() / 255f;
                    entity.boundingBox.g = c.getGreen() / 255f;
                    entity.boundingBox.b = c.getBlue() / 255f;
                    entity.boundingBox.a = c.getAlpha() / 255f;

                    // Ensures a record exists so exportDelta considers the entity.
                    if (entityUpdatedData.get(entity) == null)
                        entityUpdatedData.put(entity, new EntityUpdatedData(entity));
                }
            });
        }

    }

    /**
     * Draws screen-space status text: the mode, the last selected entity's name, and either the
     * help list or a one-line hint. Nothing is drawn while a cinematic is open.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        if (!active2) return;
        if (activeCinematic != null)
            return;

        Bitmap.drawString(g, "MODE: " + mode, GameManager.frameRate * 0.05f, GameManager.screenHeight * 0.85f, ColorRGBA.defaultText.r, ColorRGBA.defaultText.g, ColorRGBA.defaultText.b, ColorRGBA.defaultText.a, 0.5f);
        if (selectedEntities.size() > 0)
            Bitmap.drawString(g, selectedEntities.get(selectedEntities.size() - 1).name, GameManager.frameRate * 0.05f, GameManager.screenHeight * 0.9f, ColorRGBA.defaultText.r, ColorRGBA.defaultText.g, ColorRGBA.defaultText.b, ColorRGBA.defaultText.a, 0.5f);

        if (showHelp) {
            // Line spacing is 1.5 font heights, truncated: a font height of 20 places the lines at
            // y 100, 130, 160 and so on.
            int count = (int) (Bitmap.getFontHeight() * 1.5f);
            Bitmap.drawString(g, "1. Translate, Rotate, Scale - Hotkeys: G, R, S", 100, 100, ColorRGBA.helpText.r, ColorRGBA.helpText.g, ColorRGBA.helpText.b, ColorRGBA.helpText.a);
            Bitmap.drawString(g, "2. Type values - Hotkeys: G-XX, G-YY, G-ZZ, RR, S-XX, S-YY", 100, 100 + count, ColorRGBA.helpText.r, ColorRGBA.helpText.g, ColorRGBA.helpText.b, ColorRGBA.helpText.a);
            Bitmap.drawString(g, "3. Draw order change - Hotkeys: [, ], G-Z", 100, 100 + count * 2, ColorRGBA.helpText.r, ColorRGBA.helpText.g, ColorRGBA.helpText.b, ColorRGBA.helpText.a);
            Bitmap.drawString(g, "4. View PAN or Zoom like blender - Hotkeys: Shift + Mouse Drag, Mouse Scroll", 100, 100 + count * 3, ColorRGBA.helpText.r, ColorRGBA.helpText.g, ColorRGBA.helpText.b, ColorRGBA.helpText.a);
            Bitmap.drawString(g, "5. Multiple object selection - Hotkeys: Hold Shift", 100, 100 + count * 4, ColorRGBA.helpText.r, ColorRGBA.helpText.g, ColorRGBA.helpText.b, ColorRGBA.helpText.a);
            Bitmap.drawString(g, "6. Box select - Hotkeys: B + Mouse Drag", 100, 100 + count * 5, ColorRGBA.helpText.r, ColorRGBA.helpText.g, ColorRGBA.helpText.b, ColorRGBA.helpText.a);
            Bitmap.drawString(g, "7. Right click - more options", 100, 100 + count * 6, ColorRGBA.helpText.r, ColorRGBA.helpText.g, ColorRGBA.helpText.b, ColorRGBA.helpText.a);
            Bitmap.drawString(g, "7. Cinematic Edit - Hotkeys: Alt+E, Alt+W", 100, 100 + count * 7, ColorRGBA.helpText.r, ColorRGBA.helpText.g, ColorRGBA.helpText.b, ColorRGBA.helpText.a);
            Bitmap.drawString(g, "Press f1 to dismiss help", GameManager.frameRate / 2 - Bitmap.getStringWidth("Press f1 to dismiss help") / 2 * 0.5f, GameManager.screenHeight - Bitmap.getFontHeight() * 2, ColorRGBA.defaultText.r, ColorRGBA.defaultText.g, ColorRGBA.defaultText.b, ColorRGBA.defaultText.a, 0.5f);

        } else
            Bitmap.drawString(g, "Cinematic edit support added, press f1 to see", GameManager.frameRate / 2 - Bitmap.getStringWidth("Cinematic edit support added, press f1 to see") / 2 * 0.5f, GameManager.screenHeight - Bitmap.getFontHeight() * 2, ColorRGBA.defaultText.r, ColorRGBA.defaultText.g, ColorRGBA.defaultText.b, ColorRGBA.defaultText.a, 0.5f);

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {


    }

    /**
     * With Shift held, stores the pan anchor. In box selection, records the first corner and stops
     * there. Otherwise it clears all axis locks; a release in GRAB, ROTATE or SCALE keeps the new
     * transform and returns to SELECT, and a release in SELECT picks a keyframe or entity under
     * the pointer through selectKeyFramesInBox or selectEntityAt.
     */
    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (!active2) return;

        if (isShiftDown() && PolygonMap.getInstance() != null) {
            //for panning
            //Get mouse location
            Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            GameManager.camera.hudViewport.unproject(mouse);
            pressX = Debug.screenToWorldX(mouse.x);
            pressY = Debug.screenToWorldY(mouse.y);
        }

        if (boxSelecting) {
            //Get mouse location
            Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            GameManager.camera.hudViewport.unproject(mouse);
            dragStartX = Debug.screenToWorldX(mouse.x);
            dragStartY = Debug.screenToWorldY(mouse.y);
            return;
        }
        constrainToZ = constrainToY = constrainToX = false;
        // GRAB and ROTATE fall through to the SCALE case.
        switch (mode) {


            case "GRAB":
            case "ROTATE":

            case "SCALE":
                mode = "SELECT";
                break;
            case "SELECT":
                if (activeCinematic != null)
                    selectKeyFramesInBox(x, y);
                else
                    selectEntityAt(x, y);
        }

    }

    /**
     * Any movement clears the pan anchor, so panning lasts only until the pointer next moves. Once
     * the first box corner exists, the next movement applies the box up to the current pointer and
     * ends box mode.
     */
    @Override
    public void onPointerMove(int pointer, int x, int y) {
        if (!active2) return;

        pressX = pressY = -1;
        if (boxSelecting && dragStartX != -1)
            applyBoxSelection();
    }


    @Override
    public void onKeyDown(int k, int l) {

    }

    @Override
    public void onKeyPress(int k, int l) {
        if (!active2) return;

        pollToken = -1;
    }

    /**
     * Works in three stages: keys that act at once, several of which return; then, when l is not
     * -99, keys that start a grab, rotate or scale or open a dialog; then keys for the current
     * mode. Internal calls pass l = -99 to skip the second stage and the typed-value prompts in
     * GRAB and SCALE. Where a key also has a modifier form, the modifier test comes first and
     * returns, so the plain meaning never runs for it.
     */
    @Override
    public void onKeyUp(int k, final int l) {
        // Checked before active2 so this key can switch the editor on as well as off; it also
        // starts the editor view each time and flips DebugDecorator between started and stopped.
        if (k == 132) {
            DebugEntityEditor.getInstance().start(null);
            DebugEntityEditor.toggleEditMode();

            if (DebugDecorator.getInstance().active)
                DebugDecorator.getInstance().stop(null);
            else
                DebugDecorator.getInstance().start(null);
            return;
        }
        if (!active2) return;

        if (k == 131) {
            //Help
            showHelp = !showHelp;
        } else if (k == 29) {
            // Clears the selection, then continues through the later stages.
            selectedEntities.clear();
        } else if (k == 66) {
            // Confirms the current tool: mode returns to SELECT without restoring saved state, and
            // a pending box selection is applied up to the pointer.
            mode = "SELECT";
            constrainToZ = false;
            constrainToX = constrainToY = false;
            if (boxSelecting)
                applyBoxSelection();
        } else if (k == 47 && isCtrlDown()) {
            // Save; returning here keeps the same key from starting a scale in the modal stage.
            exportDelta();
            return;
        } else if (k == 34 && isCtrlDown()) {
            findEntity();
            return;
        } else if (k == 54 && isCtrlDown()) {
            // Revert; the return keeps this key from reaching the typed-z branch of GRAB mode.
            resetSelected();
            return;
        } else if (k == 33 && isAltDown()) {
            // Opens the timeline view for the last selected entity when it is a Cinematic.
            if (selectedEntities.size() > 0)
                editCinematic(selectedEntities.get(selectedEntities.size() - 1));
            return;
        } else if (k == 51 && isAltDown()) {
            if (activeCinematic != null) //Reset back to normal entity list
            {
                // Stops the cinematic and returns to the entity view; its selected and modified
                // keyframes stay stored for the next edit and for exportDelta.
                activeCinematic.deactivate();
                activeCinematic = null;
                mode = "SELECT";

            }
            return;
        } else if (k == 33) {
            //Play any selected cinematics
            for (int t = 0; t < selectedEntities.size(); t++) {
                // Same key without Alt; reached only because the Alt form is tested first and
                // returns.
                Entity cinematic = selectedEntities.get(t);
                if (cinematic instanceof Cinematic) {
                    if (((Cinematic) cinematic).isActive4)
                        ((Cinematic) cinematic).deactivate();
                    else
                        ((Cinematic) cinematic).activate();
                }
            }
            return;
        } else if (k == 56) {
            //Only look at last selected
            if (selectedEntities.size() > 0) {
                Entity entity = selectedEntities.get(selectedEntities.size() - 1);
                // Sets the camera position to the entity's position minus frameRate / 2 and
                // screenHeight / 2; e.g. an entity at y 600 with screenHeight 1080 gives camera y
                // 60.
                PolygonMap.getInstance().cameraPosition.x = entity.position.x - GameManager.frameRate / 2;
                PolygonMap.getInstance().cameraPosition.y = entity.position.y - GameManager.screenHeight / 2;
            }
            return;
        }


        if (l != -99)
            pollToken = PlatformService.getCurrentTimeMillis();

        //Handle modals
        if (l != -99)
        {
            if (k == 35) {
                // Starts a grab: each selected entity's record saves its state for the cancel key,
                // and dragStartX/Y take the pointer's world position as the base for loadContent's
                // deltas. With nothing selected, mode stays as it was, though Debug.grabKeyEnabled
                // is still cleared.
                for (int n = 0; n < selectedEntities.size(); n++) {
                    Entity entity = selectedEntities.get(n);
                    mode = "GRAB";
                    //Get mouse location
                    Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    GameManager.camera.hudViewport.unproject(mouse);

                    dragStartX = Debug.screenToWorldX(mouse.x);
                    dragStartY = Debug.screenToWorldY(mouse.y);


                    EntityUpdatedData data = entityUpdatedData.get(entity);
                    data.saveState();
                    constrainToY = constrainToX = false;
                }
                Debug.grabKeyEnabled = false;
            } else if (k == 71) {
                for (int n = 0; n < selectedEntities.size(); n++) {
                    Entity entity = selectedEntities.get(n);
                    //decrease z
                    float z = entity.position.z;
                    // Lowers z by one within -1000..1000; zOrder copies z and applyAngularVelocity
                    // recomputes parallax from it.
                    z--;

                    z = Utility.clamp(-1000, 1000, z);

                    entity.position.z = z;

                    entity.zOrder = entity.position.z;
                    applyAngularVelocity(entity);
                }
            } else if (k == 72) {
                for (int n = 0; n < selectedEntities.size(); n++) {
                    Entity entity = selectedEntities.get(n);
                    //increase z
                    float z = entity.position.z;
                    // Same as the branch above with z raised by one; z going from 20 to 21 crosses
                    // the threshold and gives parallax -0.021.
                    z++;

                    z = Utility.clamp(-1000, 1000, z);

                    entity.position.z = z;

                    entity.zOrder = entity.position.z;
                    applyAngularVelocity(entity);
                }
            } else if (k == 46 && !mode.equals("ROTATE")) {//Rotate
                // Starts ROTATE, saving state only for the first selected entity. The return keeps
                // the mode switch from seeing this same key in ROTATE mode, where it opens the
                // typed-rotation prompt; the mode test above lets a second press reach that
                // prompt.
                if (selectedEntities.size() > 0) {
                    Entity entity = selectedEntities.get(0);
                    mode = "ROTATE";
                    //Get mouse location
                    Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    GameManager.camera.hudViewport.unproject(mouse);

                    dragStartX = Debug.screenToWorldX(mouse.x);
                    dragStartY = Debug.screenToWorldY(mouse.y);

                    EntityUpdatedData data = entityUpdatedData.get(entity);
                    data.saveState();
                    constrainToY = constrainToX = false;
                    return;
                }
            } else if (k == 47) {//Scale
                // Starts SCALE; each entity's saved scale is the base to which loadContent adds
                // the change in pointer distance.
                for (int n = 0; n < selectedEntities.size(); n++) {
                    Entity entity = selectedEntities.get(n);
                    mode = "SCALE";
                    //Get mouse location
                    Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    GameManager.camera.hudViewport.unproject(mouse);

                    dragStartX = Debug.screenToWorldX(mouse.x);
                    dragStartY = Debug.screenToWorldY(mouse.y);

                    EntityUpdatedData data = entityUpdatedData.get(entity);
                    data.saveState();
                    constrainToY = constrainToX = false;
                }
            } else if (k == 31) {//Tint
                editColorTint();
                Debug.tintKeyEnabled = false;
            } else if (k == 44) {//Properties
                editAttributes();
                DebugEntityRelation.propertiesKeyEnabled = false;
            } else if (k == 32 && isShiftDown()) {

                // Shift form only; duplicateSelected ends by calling onKeyUp with the grab key and
                // this l, so the duplicates start a grab at once.
                duplicateSelected(l);
                return;
            }
        }

        switch (mode) {
            case "SELECT":
                // Starts box selection; -1 marks that no corner is set yet, and the next
                // pointer-up sets it.
                if (k == 30) {
                    boxSelecting = true;
                    dragStartX = dragStartY = -1;
                } else if (k == 67 || k == 112 || k == 52) {
                    // Any of three keys deletes, each entity after its own confirmation.
                    deleteSelected();
                    return;
                }
                break;
            case "SCALE":
                // Arrow keys step the scale by 0.01 per press. saveState runs after each step, so
                // a later cancel returns to the last step, not to where scaling began.
                if (k == 21) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.setScale(entity.getScaleX() - 0.01f, entity.getScaleY());
                        EntityUpdatedData data = entityUpdatedData.get(entity);
                        data.saveState();
                    }
                } else if (k == 22) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.setScale(entity.getScaleX() + 0.01f, entity.getScaleY());
                        EntityUpdatedData data = entityUpdatedData.get(entity);
                        data.saveState();
                    }
                } else if (k == 19) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.setScale(entity.getScaleX(), entity.getScaleY() + 0.01f);
                        EntityUpdatedData data = entityUpdatedData.get(entity);
                        data.saveState();
                    }
                } else if (k == 20) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.setScale(entity.getScaleX(), entity.getScaleY() - 0.01f);
                        EntityUpdatedData data = entityUpdatedData.get(entity);
                        data.saveState();
                    }
                } else if (k == 111) {
                    // Cancel: each selected entity restores its saved state and mode returns to
                    // SELECT; with an empty selection mode stays SCALE.
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        mode = "SELECT";
                        constrainToZ = false;
                        constrainToX = constrainToY = false;
                        EntityUpdatedData data = entityUpdatedData.get(entity);
                        data.restoreState();
                    }
                } else if (k == 66) {
                    mode = "SELECT";
                    constrainToZ = false;
                    constrainToX = constrainToY = false;
                } else if (k == 52 && l != -99)
                {
                    // First press locks scaling to x; a second press with the lock set prompts
                    // each selected entity for a value and confirms through onKeyUp(66, l), which
                    // resets mode and locks. The prompt loop still continues for the remaining
                    // entities after that reset.
                    if (constrainToX) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            float j = promptFloat("Enter scale x: " + entity.name, entity.getScaleX());
                            entity.setScale(j, entity.getScaleY());
                            onKeyUp(66, l);
                        }
                    } else {
                        constrainToX = true;
                        constrainToY = false;
                        constrainToZ = false;
                    }
                } else if (k == 53 && l != -99)
                {
                    if (constrainToY) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            float j = promptFloat("Enter scale y: " + entity.name, entity.getScaleY());
                            entity.setScale(entity.getScaleX(), j);
                            onKeyUp(66, l);
                        }
                    } else {
                        constrainToY = true;
                        constrainToX = false;
                        constrainToZ = false;
                    }
                }
                break;
            case "GRAB":
                // In the timeline view, left and right move each selected keyframe one frame and
                // mark it modified, with no clamp here, unlike the 0..1799 clamp during a drag.
                // Otherwise they move the selected entities one unit; up and down always move
                // entities, with up decreasing y.
                if (k == 21) {
                    if (activeCinematic != null) {
                        Object[] frames = selectedKeyFrames.get(activeCinematic).keys();
                        for (int i = 0; i < frames.length; i++) {
                            KeyFrame keyFrame = selectedKeyFrames.get(activeCinematic).get((String) frames[i]);
                            keyFrame.frameNumber--;
                            modifiedKeyFrames.get(activeCinematic).put((String) frames[i], keyFrame);
                        }
                    } else
                        for (int i = 0; i < selectedEntities.size(); i++)
                            selectedEntities.get(i).position.x--;
                } else if (k == 22) {
                    if (activeCinematic != null) {
                        Object[] frames = selectedKeyFrames.get(activeCinematic).keys();
                        for (int i = 0; i < frames.length; i++) {
                            KeyFrame keyFrame = selectedKeyFrames.get(activeCinematic).get((String) frames[i]);
                            keyFrame.frameNumber++;
                            modifiedKeyFrames.get(activeCinematic).put((String) frames[i], keyFrame);
                        }
                    } else
                        for (int i = 0; i < selectedEntities.size(); i++)
                            selectedEntities.get(i).position.x++;
                } else if (k == 19) {
                    for (int i = 0; i < selectedEntities.size(); i++)
                        selectedEntities.get(i).position.y--;
                } else if (k == 20) {
                    for (int i = 0; i < selectedEntities.size(); i++)
                        selectedEntities.get(i).position.y++;
                } else if (k == 111) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        mode = "SELECT";
                        constrainToZ = false;
                        constrainToX = constrainToY = false;
                        EntityUpdatedData data = entityUpdatedData.get(entity);
                        data.restoreState();
                    }
                } else if (k == 52 && l != -99)
                {
                    // Same two-press pattern as in SCALE: lock the axis, then type a position.
                    if (constrainToX) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            float j = promptFloat("Enter x: " + entity.name, entity.position.x);
                            entity.position.x = j;
                            onKeyUp(66, l);
                        }
                    } else {
                        constrainToX = true;
                        constrainToY = false;
                        constrainToZ = false;
                    }
                } else if (k == 53 && l != -99)
                {
                    if (constrainToY) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            float j = promptFloat("Enter y: " + entity.name, entity.position.y);
                            entity.position.y = j;
                            onKeyUp(66, l);
                        }
                    } else {
                        constrainToY = true;
                        constrainToX = false;
                        constrainToZ = false;
                    }
                } else if (k == 54 && l != -99)
                {
                    // A typed z is clamped to -1000..1000 and fed to zOrder and parallax, as in
                    // the z-step branches.
                    if (constrainToZ) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            float j = promptFloat("Enter z: " + entity.name, entity.position.z);
                            entity.position.z = j;
                            entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                            entity.zOrder = entity.position.z;
                            applyAngularVelocity(entity);
                            onKeyUp(66, l);
                        }
                    } else {
                        constrainToX = false;
                        constrainToY = false;
                        constrainToZ = true;
                    }
                }


                break;
            case "ROTATE":
                // Right and up turn by -1 degree, left and down by +1.
                if (k == 22) {
                    for (int i = 0; i < selectedEntities.size(); i++)
                        selectedEntities.get(i).rotation -= 1;
                } else if (k == 21) {
                    for (int i = 0; i < selectedEntities.size(); i++)
                        selectedEntities.get(i).rotation += 1;
                } else if (k == 19) {
                    for (int i = 0; i < selectedEntities.size(); i++)
                        selectedEntities.get(i).rotation -= 1;
                } else if (k == 20) {
                    for (int i = 0; i < selectedEntities.size(); i++)
                        selectedEntities.get(i).rotation += 1;
                } else if (k == 111) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        mode = "SELECT";
                        constrainToZ = false;
                        constrainToX = constrainToY = false;
                        EntityUpdatedData data = entityUpdatedData.get(entity);
                        data.restoreState();
                    }
                } else if (k == 66) {
                    mode = "SELECT";
                    constrainToZ = false;
                    constrainToX = constrainToY = false;
                } else if (k == 46) {
                    // Typed rotation; unlike the typed values in GRAB and SCALE, this runs even
                    // when l is -99.
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        float j = promptFloat("Enter rotation: " + entity.name, entity.rotation);
                        entity.rotation = j;
                        onKeyUp(66, l);
                    }
                }
                break;

        }

        // Reached only by keys that did not return earlier.
        Bitmap.setRenderFlag(false);
    }

    @Override
    public void unload() {

    }

    /**
     * A cancelled dialog returns null and a non-number fails to parse; both give back
     * defaultValue. E.g. "1.5" yields 1.5f and "abc" the default.
     */
    public float promptFloat(String prompt, float defaultValue) {
        String result = JOptionPane.showInputDialog(null, prompt, defaultValue);
        try {
            return Float.parseFloat(result);
        } catch (Exception e) {
            if (Game.isDebugLogging)
                e.printStackTrace();
            return defaultValue;
        }
    }

    public boolean isAltDown() {
        // left or right Alt key
        return Gdx.input.isKeyPressed(57) || Gdx.input.isKeyPressed(58);
    }

    public boolean isCtrlDown() {
        // left or right Control key
        return Gdx.input.isKeyPressed(129) || Gdx.input.isKeyPressed(130);
    }

    public boolean isShiftDown() {
        // left or right Shift key
        return Gdx.input.isKeyPressed(59) || Gdx.input.isKeyPressed(60);
    }

    /**
     * Applies held input on each call: the right button without Shift opens the context menu and
     * stops; a set pan anchor moves the camera; then the current mode applies pointer motion to
     * the selected keyframes (timeline view, GRAB only) or to the selected entities.
     */
    @Override
    public void loadContent() {
        if (!active2) return;

        // right mouse button opens the context menu
        if (!isShiftDown() && Gdx.input.isButtonPressed(1)) {
            showPopupMenu();
            return;
        }

        if (pollToken != -1) {
            PlatformService.getCurrentTimeMillis();
        }
        if (PolygonMap.getInstance() == null) return;

        //Get mouse location
        Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        GameManager.camera.hudViewport.unproject(mouse);

        float mouseX = Debug.screenToWorldX(mouse.x);
        float mouseY = Debug.screenToWorldY(mouse.y);
        //If panning, move camera center
        if (isShiftDown() && PolygonMap.getInstance() != null && pressX != -1) {
            // With anchor x 500 and the pointer's world x 480, this call moves the camera x by 20.
            PolygonMap.getInstance().cameraPosition.x += (pressX - mouseX);
            PolygonMap.getInstance().cameraPosition.y += (pressY - mouseY);
        }

        if (activeCinematic != null)
        {
            switch (mode) {

                case "SELECT":

                    break;

                case "GRAB":
                    //Calculate delta, and add to selected
                    Object[] frames = selectedKeyFrames.get(activeCinematic).keys();
                    for (int i = 0; i < frames.length; i++) {
                        KeyFrame keyFrame = selectedKeyFrames.get(activeCinematic).get((String) frames[i]);
                        // The pointer's horizontal world motion since the last call is added in
                        // frames, truncated by the int cast, then clamped to 0..1799: frame 10
                        // with a delta of 2.7 becomes 12, and frame 5 with -9 becomes 0.
                        keyFrame.frameNumber = (int) (keyFrame.frameNumber + (mouseX - dragStartX));
                        keyFrame.frameNumber = (int) Utility.clamp(0, 1799, keyFrame.frameNumber);
                        modifiedKeyFrames.get(activeCinematic).put((String) frames[i], keyFrame);
                    }
                    // Moving the anchor to the pointer makes each call add only the motion since
                    // the previous call.
                    dragStartX = mouseX;
                    break;

            }
        } else if (activeCinematic == null)
            switch (mode) {
                case "SELECT":

                    break;

                case "GRAB":
                    //Calculate delta, and add to selected
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);

                        // No lock moves x and y; an x lock moves only x, a y lock only y, and a z
                        // lock turns vertical pointer motion into z while x and y stay put.
                        if (!constrainToY && !constrainToZ)
                            entity.position.x += mouseX - dragStartX;
                        if (!constrainToX && !constrainToZ)
                            entity.position.y += mouseY - dragStartY;
                        if (constrainToZ) {
                            entity.position.z += mouseY - dragStartY;
                            entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                            entity.zOrder = entity.position.z;

                            applyAngularVelocity(entity);
                        }
                    }
                    dragStartX = mouseX;
                    dragStartY = mouseY;
                    break;
                case "ROTATE":
                    //Rotate by the change of the mouse angle around each entity

                    //Get mouse location
                    mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    GameManager.camera.hudViewport.unproject(mouse);

                    mouseX = Debug.screenToWorldX(mouse.x);
                    mouseY = Debug.screenToWorldY(mouse.y);
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);

                        // atan2 takes x first here, so angles run from the +y axis toward +x, in
                        // degrees. Moving the pointer from 10 units right of the entity (90) to 10
                        // units along +y (0) gives diff -90; going from 179 to -179 gives diff
                        // -358.
                        float rot = (float) ((Math.atan2(mouseX - entity.position.x, mouseY - entity.position.y) * 180) / Math.PI);
                        float rot2 = (float) ((Math.atan2(dragStartX - entity.position.x, dragStartY - entity.position.y) * 180) / Math.PI);

                        float diff = rot - rot2;

                        entity.rotation += diff;
                    }
                    dragStartX = mouseX;
                    dragStartY = mouseY;
                    break;
                case "SCALE":
                    //Scale by the change of the distance between mouse and entity since the drag started
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);

                        // Subtracting the camera position from all three points leaves the
                        // distances unchanged. diff is the pointer's distance from the entity now
                        // minus at the drag start, which stays fixed while scaling.
                        float x = entity.position.x - PolygonMap.getInstance().cameraPosition.x;
                        float y = entity.position.y - PolygonMap.getInstance().cameraPosition.y;

                        float xx = mouseX - PolygonMap.getInstance().cameraPosition.x;
                        float yy = mouseY - PolygonMap.getInstance().cameraPosition.y;


                        float xxx = dragStartX - PolygonMap.getInstance().cameraPosition.x;
                        float yyy = dragStartY - PolygonMap.getInstance().cameraPosition.y;

                        float diff = Utility.distance(x, y, xx, yy) - Utility.distance(x, y, xxx, yyy);

                        // New scale = saved scale + diff / 500 with the sign of the current scale:
                        // saved 1.0 and the pointer 50 units farther out gives 1.1, saved -1.0
                        // gives -1.1. A current scale of 0 makes the sign term 0/0, which is NaN.
                        // A y lock leaves x alone and an x lock leaves y alone.
                        if (!constrainToY)
                            entity.setScale(entityUpdatedData.get(entity).savedScaleX + (diff / 500.0f) * Math.abs(entity.getScaleX()) / entity.getScaleX(), entity.getScaleY());
                        if (!constrainToX)
                            entity.setScale(entity.getScaleX(), entityUpdatedData.get(entity).savedScaleY + (diff / 500.0f) * Math.abs(entity.getScaleY()) / entity.getScaleY());
                    }
                    break;


            }

    }

    /**
     * Moves the entity to -999999 on both axes instead of removing it from the map or grid. A
     * map-loaded entity has its extraProps replaced by ",delete=true" for export; one created or
     * duplicated in the editor just loses its record, so nothing about it is exported. Requires an
     * existing record.
     */
    public final void deleteEntity(Entity entity) {
        entity.position.x = -999999;
        entity.position.y = -999999;

        EntityUpdatedData data = entityUpdatedData.get(entity);

        if (data.originalProp == null && !data.extraProps.contains("duplicateOf"))
            data.extraProps = ",delete=true";
        else
            //Remove it from the list too
            entityUpdatedData.remove(entity);
    }

    /**
     * Draws a line from the entity's world point to the pointer's, with p handed to drawLine.
     */
    public final void drawRotateGizmo(PolygonSpriteBatch g, float x, float y, Point p) {
        Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        GameManager.camera.hudViewport.unproject(mouse);
        Bitmap.drawLine(g, x, y, Debug.screenToWorldX(mouse.x), Debug.screenToWorldY(mouse.y), 3, 0, 000, 0, 255, p);
    }

    /**
     * Outlines a box centred on getEntityPosition with getEntitySize's width and height, shifted
     * by -p: position (100, 50) and size (40, 20) give corners (80, 40) and (120, 60) before the
     * shift.
     */
    public void drawEntityBounds(PolygonSpriteBatch g, Point p, Entity entity, ColorRGBA color) {
        Point holdPos = getEntityPosition(entity);
        Point holdSize = getEntitySize(entity);

        float ex = holdPos.x;
        float ey = holdPos.y;

        float lx = ex - holdSize.x / 2;
        float rx = ex + holdSize.x / 2;
        float ty = ey - holdSize.y / 2;
        float by = ey + holdSize.y / 2;

        float[] vertices = {
                lx, ty,
                rx, ty,
                rx, by,
                lx, by
        };

        Bitmap.drawPolygon(g, vertices, 3, 4, color.r, color.g, color.b, color.a, -p.x, -p.y);
    }

    /**
     * moveGizmo's height also places names and transform text in every mode, not only GRAB.
     */
    public Bitmap moveGizmo = new Bitmap("/donotdelete/gizmo_move.png");
    public Bitmap rotateGizmo = new Bitmap("/donotdelete/gizmo_rotate.png");
    public Bitmap scaleGizmo = new Bitmap("/donotdelete/gizmo_scale.png");

    /**
     * Entities created by this editor are rebuilt through createEntityFromPath, so the user is
     * asked for an animation again and a cancel returns null. Map-loaded images, polygons and
     * animations are rebuilt from mapInfo.sourceMap, registered in the grid like new ones, and
     * tagged duplicateOf with the source name. Any other type returns null. The source must
     * already have a record.
     */
    public Entity duplicateEntity(Entity entity) {


        // For a folder, any_name.png only supplies a path whose parent is that folder;
        // createEntityFromPath chooses the type from the files beside it.
        if (entityUpdatedData.get(entity).originalProp != null) {
            //Should we get the image or the folder?
            //If the path has .png at the end, its most likely an image, else a folder containing png, skel and json
            if (entityUpdatedData.get(entity).originalProp.endsWith(".png"))
                return createEntityFromPath(new String[]{entityUpdatedData.get(entity).originalProp});
            else
                return createEntityFromPath(new String[]{entityUpdatedData.get(entity).originalProp + "/any_name.png"});

        } else {
            //Create entity
            if (entity instanceof DecorationImage) {
                Entity entity2 = PolygonMap.getInstance().createDecorationImageEntity(entity.mapInfo.sourceMap);
                entity2.initialize();
                PolygonMap.getInstance().grid.registerEntity(entity2);
                for (int o = 0; o < entity2.gridIndices.length; o++) {
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities, 1);
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities[PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities.length - 1] = entity2;

                }


                EntityUpdatedData newEntity = new EntityUpdatedData(entity2);
                newEntity.extraProps = ",duplicateOf=" + entity.name + ",hashCode=" + entity2.hashCode();

                entityUpdatedData.put(entity2, newEntity);

                return entity2;
            } else if (entity instanceof DecorationPolygon) {
                Entity entity2 = PolygonMap.getInstance().createDecorationPolygon(entity.mapInfo.sourceMap);
                entity2.initialize();
                PolygonMap.getInstance().grid.registerEntity(entity2);
                for (int o = 0; o < entity2.gridIndices.length; o++) {
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities, 1);
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities[PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities.length - 1] = entity2;

                }


                EntityUpdatedData newEntity = new EntityUpdatedData(entity2);
                newEntity.extraProps = ",duplicateOf=" + entity.name + ",hashCode=" + entity2.hashCode();

                entityUpdatedData.put(entity2, newEntity);

                return entity2;
            } else if (entity instanceof DecorationAnimation) {
                Entity entity2 = PolygonMap.getInstance().createDecorationAnimation(entity.mapInfo.sourceMap);
                entity2.initialize();
                PolygonMap.getInstance().grid.registerEntity(entity2);
                for (int o = 0; o < entity2.gridIndices.length; o++) {
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities, 1);
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].dynamicEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].dynamicEntities, 1);
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities[PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].entities.length - 1] = entity2;
                    PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].dynamicEntities[PolygonMap.getInstance().grid.cells[entity2.gridIndices[o]].dynamicEntities.length - 1] = entity2;

                }

                EntityUpdatedData newEntity = new EntityUpdatedData(entity2);
                newEntity.extraProps = ",duplicateOf=" + entity.name + ",hashCode=" + entity2.hashCode();

                entityUpdatedData.put(entity2, newEntity);

                return entity2;
            }
        }


        return null;
    }

    public Bitmap getEntityIcon(Entity entity) {
        if (entity instanceof Cinematic)
            return cinematicIcon;

        return entityIcon;
    }

    /**
     * Maps a timeline type to the name written in exported keyframe lines; ACTION and ANIMATION
     * share one name and any other value gives the empty string.
     */
    public String getTimelineTypeName(CinematicTimeLine.TimeLineType type) {
        switch (type) {
            case LOCATION:
                return "location";
            case ROTATION:
                return "rotation_euler";
            case SCALE:
                return "scale";
            case UV:
                return "uv_layers";
            case VERTEX:
                return "vertices";
            case COLOR:
                return "color";
            case AUDIO:
                return "soundKey";
            case ACTION:
            case ANIMATION:
                return "plugin_cine_action";
        }
        return "";
    }

    /**
     * Width and height per entity type: the image's bitmap, the polygon's bounds (bounds[2] -
     * bounds[0] by bounds[3] - bounds[1]), the animation's size, or right - left by bottom - top
     * for anything else.
     */
    public Point getEntitySize(Entity entity) {
        if (entity instanceof DecorationImage) {
            DecorationImage entity2 = (DecorationImage) entity;
            return new Point(entity2.bitmap.getWidth(), entity2.bitmap.getHeight());
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon entity2 = (DecorationPolygon) entity;
            return new Point(entity2.bounds[2] - entity2.bounds[0], entity2.bounds[3] - entity2.bounds[1]);
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation entity2 = (DecorationAnimation) entity;
            return new Point(entity2.animation.getWidth(), entity2.animation.getHeight());
        } else
            return new Point(entity.right - entity.left, entity.bottom - entity.top);

    }

    /**
     * Returns where the entity appears after parallax: position + (camera - position) * factor,
     * with factor 0 on a locked axis. E.g. x 1000, camera x 400 and parallax 0.5 give 1000 - 300 =
     * 700. Other entity types return their raw position. Markers, hit tests, bounds and box
     * selection all use this point.
     */
    public Point getEntityPosition(Entity entity) {
        Point pp = new Point(entity.position.x, entity.position.y);

        if (entity instanceof DecorationImage) {
            DecorationImage entity2 = (DecorationImage) entity;

            pp.x = (CameraController.getPositionX() - entity2.position.x) * (entity2.lockX ? 0.0f : entity2.parallax);
            pp.y = (CameraController.getPositionY() - entity2.position.y) * (entity2.lockY ? 0.0f : entity2.parallax);
            pp.x += entity2.position.x;
            pp.y += entity2.position.y;
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon entity2 = (DecorationPolygon) entity;

            pp.x = (CameraController.getPositionX() - entity2.position.x) * (entity2.lockX ? 0.0f : entity2.parallaxFactor);
            pp.y = (CameraController.getPositionY() - entity2.position.y) * (entity2.lockY ? 0.0f : entity2.parallaxFactor);
            pp.x += entity2.position.x;
            pp.y += entity2.position.y;
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation entity2 = (DecorationAnimation) entity;

            pp.x = (CameraController.getPositionX() - entity2.position.x) * (entity2.lockX ? 0.0f : entity2.parallaxFactor);
            pp.y = (CameraController.getPositionY() - entity2.position.y) * (entity2.lockY ? 0.0f : entity2.parallaxFactor);
            pp.x += entity2.position.x;
            pp.y += entity2.position.y;
        }
        return pp;
    }

    /**
     * Sets the parallax factor from z: zero while |z| is 20 or less, otherwise -z / 1000, so z 100
     * gives -0.1 and z -500 gives 0.5. Every z change in this class calls it afterwards.
     */
    public static void applyAngularVelocity(Entity entity) {
        if (entity instanceof DecorationImage) {
            DecorationImage entity2 = (DecorationImage) entity;

            if (Math.abs(entity.position.z) > 20) {
                entity2.parallax = -entity.position.z / 1000.0f;
            } else
                entity2.parallax = 0;
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon entity2 = (DecorationPolygon) entity;

            if (Math.abs(entity.position.z) > 20) {
                entity2.parallaxFactor = -entity.position.z / 1000.0f;
            } else
                entity2.parallaxFactor = 0;
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation entity2 = (DecorationAnimation) entity;

            if (Math.abs(entity.position.z) > 20) {
                entity2.parallaxFactor = -entity.position.z / 1000.0f;
            } else
                entity2.parallaxFactor = 0;
        }
    }

    /**
     * Hides any earlier find window and builds a new one on the Swing event thread. Suggestions
     * are map entity names containing the typed text, skipping ones marked delete=true. Enter
     * looks up the exact trimmed name and, if found, makes it the only selection through
     * Gdx.app.postRunnable, so the change runs on the libGDX render thread; Escape only hides the
     * window.
     */
    public final void findEntity() {
        Debug.log("find entity");

        if (findFrame != null && findFrame.isShowing())
            findFrame.setVisible(false);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                findFrame = new JFrame();
                findFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

                final JTextField tf = new JTextField(100);


                AutoSuggestor autoSuggestor = new AutoSuggestor(tf, findFrame, null, Color.WHITE.brighter(), Color.BLUE, Color.RED, .75f) {
                    @Override
                    boolean wordTyped(String typedWord) {

                        for (int n = 0; n < allString.size(); n++) {
                            if (allString.get(n).contains(typedWord)) {
                                addToPopUpList(allString.get(n));
                            }
                        }

                        // True only when the typed text is itself a full entity name.
                        return allString.contains(typedWord);     //Otherwise maintain the state of typed word by making it false
                    }

                    @Override
                    void setAllWords() {
                        Object[] s = PolygonMap.entities.values();

                        for (int i = 0; i < s.length; i++) {
                            Entity entity = (Entity) s[i];
                            // While Debug.enabled is set, skips entities whose record contains
                            // delete=true.
                            if (Debug.enabled && !(entityUpdatedData.get(entity) == null || !entityUpdatedData.get(entity).extraProps.contains("delete=true"))) continue;

                            if (entity != null && entity.name != null)
                                allString.add(entity.name);
                        }
                    }

                };

                JTextField newTextField = autoSuggestor.getTextField();
                newTextField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "Enter released");
                newTextField.getActionMap().put("Enter released", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        findFrame.setVisible(false);
                        final Entity found = PolygonMap.entities.get(newTextField.getText().trim());
                        if (found != null) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    mode = "SELECT";
                                    selectedEntities.clear();
                                    selectedEntities.add(found);
                                    if (entityUpdatedData.get(found) == null)
                                        entityUpdatedData.put(found, new EntityUpdatedData(found));
                                }
                            });
                        }


                    }
                });
                newTextField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "Escape released");
                newTextField.getActionMap().put("Escape released", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        findFrame.setVisible(false);

                    }
                });

                JPanel panel = new JPanel();
                panel.add(new JLabel("Find"));
                panel.add(tf);

                findFrame.add(panel);
                findFrame.pack();
                findFrame.requestFocus();
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Dimension dim = toolkit.getScreenSize();
                // Centred horizontally; the vertical offset is half the frame's own height.
                findFrame.setLocation(dim.width / 2 - findFrame.getSize().width / 2, findFrame.getSize().height / 2);
                findFrame.setVisible(true);
            }
        });
    }

    /**
     * Opens the timeline view for a Cinematic and ignores other entities. Its selection and
     * modified maps are created once and then kept, so earlier selections and edits reappear on
     * the next visit.
     */
    public final void editCinematic(Entity entity) {
        Debug.log("Edit cinematic:" + entity);
        if (!(entity instanceof Cinematic))
            return;

        activeCinematic = (Cinematic) entity;
        if (selectedKeyFrames.get(activeCinematic) == null)
            selectedKeyFrames.put(activeCinematic, new DictionaryKeyValue<String, KeyFrame>());
        if (modifiedKeyFrames.get(activeCinematic) == null)
            modifiedKeyFrames.put(activeCinematic, new DictionaryKeyValue<String, KeyFrame>());

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart(String event) {

    }

    @Override
    public void onStop(String event) {

    }


    @Override
    public void onEvent(int eventId, String msg) {

    }

    @Override
    public void onCommand(int commandId, int commandSuccess, String[] response) {

    }

    /**
     * Ends box mode and selects whatever lies between the first corner and the pointer, in either
     * drag direction. In the timeline view it adds keyframes using render's layout; in the entity
     * view it adds map entities, not cinematics, by their getEntityPosition. Earlier selections
     * are kept. The corners are then passed to DebugDecorator in drag order, unsorted.
     */
    public void applyBoxSelection() {
        boxSelecting = false;
        //Get mouse location
        Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        GameManager.camera.hudViewport.unproject(mouse);
        float startX = dragStartX;
        float startY = dragStartY;
        float mouseX = Debug.screenToWorldX(mouse.x);
        float mouseY = Debug.screenToWorldY(mouse.y);

        if (activeCinematic != null) {
            //Same layout as the timeline drawing in render
            int x1 = (int) getEntityPosition(activeCinematic).x - timelineIcon.getWidth() / 2 - 75;
            int y1 = (int) getEntityPosition(activeCinematic).y + 20;

            for (int actor = 0; actor < activeCinematic.actors.size(); actor++) {
                EntityTimeLineManager timeLineManager = activeCinematic.actors.get(actor).timeLines.get(activeCinematic.getId());
                y1 += Bitmap.getFontHeight() * 0.5f + 10;

                for (int j = 0; j < timeLineManager.lines.size(); j++) {
                    CinematicTimeLine line = timeLineManager.lines.get(j);
                    for (int k = 0; k < line.keyFrames.length; k++) {
                        KeyFrame frame = line.keyFrames[k];

                        float zx = x1 + 150 + frame.frameNumber;
                        float zy = y1;

                        // Each axis test accepts both orders: corner x 300 and pointer x 200 still
                        // select a keyframe at x 250 through the second half of the test.
                        if ((zx >= startX && zx <= mouseX || zx >= mouseX && zx <= startX) && (zy >= startY && zy <= mouseY || zy >= mouseY && zy <= startY))
                            selectedKeyFrames.get(activeCinematic).put(actor + "," + j + "," + k, frame);
                    }
                    y1 += Bitmap.getFontHeight() * 0.5f + 10;
                }
                y1 += 50;
            }
        } else {
            ArrayList<Entity> list = PolygonMap.getInstance().sortedEntities;
            for (int n = 0; n < list.size(); n++) {
                Entity entity = list.get(n);
                Point pos = getEntityPosition(entity);
                float xx = pos.x;
                if (xx >= startX && xx <= mouseX || xx >= mouseX && xx <= startX) {
                    float yy = pos.y;
                    if (yy >= startY && yy <= mouseY || yy >= mouseY && yy <= startY) {
                        selectedEntities.add(entity);

                        if (entityUpdatedData.get(entity) == null)
                            entityUpdatedData.put(entity, new EntityUpdatedData(entity));
                    }
                }
            }
        }

        DebugDecorator.getInstance().setBounds(startX, mouseX, startY, mouseY);
    }

    /**
     * Builds a text delta: one "name-->changes" line per entity whose record is not unchanged,
     * then one line per modified keyframe. Entities created in the editor also have their source
     * image or folder copied into the import folder. The text overwrites delta.txt there, and a
     * timed message reports a write error, a copy error or success.
     */
    public final void exportDelta() {
        // Cleared first so only copies from this export decide the message.
        copyFailed = false;
        Object[] s = entityUpdatedData.keys();
        //Collect the changes of every modified entity
        String delta = "";
        for (int i = 0; i < s.length; i++) {

            Entity entity = (Entity) s[i];
            if (entityUpdatedData.get(entity).isUnchanged()) continue;
            delta += (entity.name + "-->" + entityUpdatedData.get(entity).describeChanges() + "\n");

            if (entityUpdatedData.get(entity).originalProp != null) {
                if (entity instanceof DecorationAnimation) {
                    //Copy the folder
                    String folder = entityUpdatedData.get(entity).originalProp;
                    // Only the last path segment names the copy: folder a/b/hero becomes hero/ in
                    // the import folder.
                    folder = folder.substring(folder.lastIndexOf("/") + 1);
                    copyFolder(new File(entityUpdatedData.get(entity).originalProp), new File("c:/Blender/Import/" + folder + "/"));
                } else if (entity instanceof DecorationImage) {
                    //Copy the image
                    String folder = entityUpdatedData.get(entity).originalProp;
                    // Image a/b/9_ref.png is copied as 9_ref.png in the import folder.
                    folder = folder.substring(folder.lastIndexOf("/") + 1);
                    copyFile(new File(entityUpdatedData.get(entity).originalProp), new File("c:/Blender/Import/" + folder));
                }
            }
        }


        //Cinematic stuff
        s = modifiedKeyFrames.keys();
        for (int i = 0; i < s.length; i++) {
            Cinematic cinematic = (Cinematic) s[i];
            for (int j = 0; j < cinematic.actors.size(); j++) {
                Entity entity = cinematic.actors.get(j);

                EntityTimeLineManager timeLineManager = entity.timeLines.get(cinematic.getId());
                for (int k = 0; k < timeLineManager.lines.size(); k++) {
                    CinematicTimeLine line = timeLineManager.lines.get(k);
                    for (int l = 0; l < line.keyFrames.length; l++) {
                        KeyFrame frame = line.keyFrames[l];
                        // Keys are rebuilt from actor, timeline and keyframe positions to match
                        // those stored during editing. A line reads, for example,
                        // intro-->importtype=cinematic,actor=hero,timeline=location,index=3,frameNumber=42.
                        if (modifiedKeyFrames.get(cinematic).get(j + "," + k + "," + l) != null)
                            delta += (cinematic.name + "-->importtype=cinematic,"
                                    + "actor=" + entity.name + "," +
                                    "timeline=" + getTimelineTypeName(line.timelineType) + "," +
                                    "index=" + frame.index + "," +
                                    "frameNumber=" + frame.frameNumber + "\n");
                    }
                }

            }
        }


        try {
            new File("c:/Blender/Import/").mkdirs();
            // PrintWriter creates or truncates the file and reports later write errors only
            // through checkError, so only a failure to open reaches the catch.
            PrintWriter out = new PrintWriter("c:/Blender/Import/delta.txt");
            out.write(delta);
            out.close();
        } catch (FileNotFoundException e1) {
            if (Game.isDebugLogging)
                e1.printStackTrace();
            DebugScreenDisplay.showTimedMessage("Error saving file, look in console...", 3000);
            return;
        }
        // Checked after writing, so delta.txt is saved even when a copy failed.
        if (copyFailed) {
            DebugScreenDisplay.showTimedMessage("Error copying files, look in console...", 3000);
            return;
        }
        DebugScreenDisplay.showTimedMessage("Saved", 3000);

    }

    /**
     * Selects the keyframe whose icon hit box holds the pointer, walking render's layout. Without
     * Shift the cinematic's selection is cleared first; with Shift the hit is added. Nothing
     * happens unless the left button is down.
     */
    public final void selectKeyFramesInBox(int x, int y) {
        if (PolygonMap.getInstance() == null) return;
        // left mouse button
        if (!Gdx.input.isButtonPressed(0)) return;

        if (!isShiftDown()) {
            mode = "SELECT";
            selectedKeyFrames.get(activeCinematic).clear();
        }

        //Set starting as position of cinematic, and display it there
        int x1 = (int) getEntityPosition(activeCinematic).x - timelineIcon.getWidth() / 2 - 75;
        int y1 = (int) getEntityPosition(activeCinematic).y + 20;


        for (int actor = 0; actor < activeCinematic.actors.size(); actor++) {
            Entity entity = activeCinematic.actors.get(actor);

            EntityTimeLineManager timeLineManager = entity.timeLines.get(activeCinematic.getId());
            y1 += Bitmap.getFontHeight() * 0.5f + 10;

            for (int j = 0; j < timeLineManager.lines.size(); j++) {
                CinematicTimeLine line = timeLineManager.lines.get(j);
                for (int k = 0; k < line.keyFrames.length; k++) {
                    KeyFrame frame = line.keyFrames[k];

                    Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    GameManager.camera.hudViewport.unproject(mouse);
                    float mouseX = Debug.screenToWorldX(mouse.x);
                    float mouseY = Debug.screenToWorldY(mouse.y);


                    // Same position formula as render's keyframes, with the row y kept as an int.
                    int zx = x1 + frame.frameNumber + 150;
                    int zy = y1;

                    if ((mouseX >= zx - keyframeIcon.getWidth() / 2) && (mouseX <= zx + keyframeIcon.getWidth() / 2) &&
                            (mouseY >= zy - keyframeIcon.getHeight() / 2) && (mouseY <= zy + keyframeIcon.getHeight() / 2))

                        selectedKeyFrames.get(activeCinematic).put(actor + "," + j + "," + k, frame);

                }
                y1 += Bitmap.getFontHeight() * 0.5f + 10;
            }

            y1 += 50;
        }


    }

    /**
     * Picks the first entity, in sortedEntities order and then active cinematics, whose marker
     * lies within 15 world units of the point on both axes, adds it and makes sure it has a
     * record. Without Shift the earlier selection is cleared first, even when nothing is hit. x
     * and y go straight to screenToWorldX/Y without the viewport step used elsewhere. Requires the
     * left button down.
     */
    public final void selectEntityAt(int x, int y) {
        if (PolygonMap.getInstance() == null) return;
        // left mouse button
        if (!Gdx.input.isButtonPressed(0)) return;
        if (!isShiftDown())
            selectedEntities.clear();

        //Reverse around mouse, and check for bounding box
        float mouseX = Debug.screenToWorldX(x);
        float mouseY = Debug.screenToWorldY(y);
        ArrayList<Entity> list = PolygonMap.getInstance().sortedEntities;

        ArrayList<Entity> copy = new ArrayList<Entity>();
        for (int i = 0; i < list.size(); i++) //all entities
            copy.add(list.get(i));

        Object[] cinematics = CinematicManager.activeById.values();
        for (int i = 0; i < cinematics.length; i++) //Cinematics too
            copy.add((Entity) cinematics[i]);

        list = copy;

        for (int i = 0; i < list.size(); i++) {
            Entity entity = list.get(i);
            Point pos = getEntityPosition(entity);
            float xx = pos.x;
            if (mouseX >= xx - 15 && mouseX <= xx + 15) {
                float yy = pos.y;
                if (mouseY >= yy - 15 && mouseY <= yy + 15) {
                    //Got it
                    selectedEntities.add(entity);

                    if (entityUpdatedData.get(entity) == null)
                        entityUpdatedData.put(entity, new EntityUpdatedData(entity));

                    return;
                }
            }
        }


    }


    /**
     * Requires a record; restoreOriginal on it performs the revert.
     */
    public final void resetEntity(Entity entity) {
        EntityUpdatedData data = entityUpdatedData.get(entity);
        data.restoreOriginal();
    }

    public final void resetSelected() {
        for (int n = 0; n < selectedEntities.size(); n++) {
            Entity entity = selectedEntities.get(n);
            if (entity != null)
                resetEntity(entity);
        }
    }


    @Override
    public void handleInput(ShapeRenderer input) {

    }

    /**
     * Asks once per selected entity. A confirmed delete removes it from the list, and n-- makes
     * the loop check the entry that slid into its place: with [a, b, c] and a deleted, n returns
     * to 0 and b is asked next.
     */
    public final void deleteSelected() {
        for (int n = 0; n < selectedEntities.size(); n++) {
            Entity entity = selectedEntities.get(n);

            if (JOptionPane.showConfirmDialog(null, "Delete " + entity.name + "?", "Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                deleteEntity(entity);

                selectedEntities.remove(entity);
                n--;
            }
        }
    }

    /**
     * Duplicates each selected entity, copies position, z, rotation, scale, zOrder, parallax and
     * tint onto the copy, makes the copies the selection and starts a grab through onKeyUp.
     * Returns true and stops as soon as one duplicate fails, leaving the selection unchanged and
     * copies already made unselected; otherwise returns false.
     */
    public final boolean duplicateSelected(int l) {
        ArrayList<Entity> newEntities = new ArrayList<Entity>();
        for (int n = 0; n < selectedEntities.size(); n++) {
            Entity entity2 = selectedEntities.get(n);
            constrainToZ = false;
            constrainToX = constrainToY = false;
            Entity entity = duplicateEntity(entity2);

            if (entity == null) return true;

            //set transform as current transform
            entity.position.x = entity2.position.x;
            entity.position.y = entity2.position.y;
            entity.position.z = entity2.position.z;
            entity.rotation = entity2.rotation;
            entity.setScale(entity2.getScaleX(), entity2.getScaleY());


            entity.zOrder = entity2.zOrder;
            // Recomputes parallax from the copied z.
            applyAngularVelocity(entity);

            entity.boundingBox.r = entity2.boundingBox.r;
            entity.boundingBox.g = entity2.boundingBox.g;
            entity.boundingBox.b = entity2.boundingBox.b;
            entity.boundingBox.a = entity2.boundingBox.a;

            newEntities.add(entity);
        }

        selectedEntities.clear();
        for (int n = 0; n < newEntities.size(); n++)
            selectedEntities.add(newEntities.get(n));

        // start grabbing the duplicates
        onKeyUp(35, l);
        return false;
    }

    /**
     * Carries the choices onto the Swing event thread and the answer back for promptSelection's
     * invokeAndWait; result stays null until run has finished.
     */
    public static class Response implements Runnable {
        public String[] result;
        public String[] selections;

        public Response(String... selections) {
            this.selections = selections;
        }

        public String[] getResult() {
            return result;
        }

        @Override
        public void run() {

            // Runs on the event thread, so promptSelection takes its direct dialog branch.
            result = promptSelection(selections);
        }
    }

}
