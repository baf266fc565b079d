/*
 * Loads images and draws them through the caller's PolygonSpriteBatch. new Bitmap(path) takes one
 * of three routes: a region of a package loaded by loadPackage, a pixmap queued for buildAtlas
 * when off the GL thread, or an immediate build into the current packing atlas or a texture of its
 * own. Only images that own their texture sit in the loaded list; dispose frees an owned texture,
 * while clearCache frees the package and packing atlases. The bitmap draw overloads funnel into
 * the full drawBitmap, shapes stretch one white pixel, and text goes through defaultFont, which
 * resetFont must load first.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.AssetsBundleManager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * An image: a texture and the region of it that holds the picture. The game draws with a y-down
 * camera, so the region is kept flipped vertically. While a packing other than NONE is set, new
 * images go into that packing's runtime atlas instead of a texture of their own. An image loaded
 * off the GL thread (the loading thread) waits as a pixmap until buildAtlas() uploads it; GameGDX
 * builds them every frame. The static methods draw images, shapes and text through the batch the
 * caller passes; colours are 0..255.
 */
public class Bitmap {

    /**
     * NONE gives each image a texture of its own; DEFAULT and HUD each name one PixmapAtlas in
     * packers, made on first use, and DEFAULT is also the atlas packTextures, saveAtlas and
     * initPacker work on.
     */
    public enum Packing {
        NONE, DEFAULT, HUD
    }

    public static boolean mipMapEnabled;
    public static boolean packedTextures;
    /**
     * Loaded by resetFont; every text method and font metric here reads it, so resetFont has to
     * run before the first of them.
     */
    public static GameFont defaultFont;
    /**
     * After resetFont this is the same object as defaultFont, so disposing one disposes both.
     */
    public static GameFont debugFont;
    /** Loaded packages by path; their region names are relative to the package's folder. */
    public static DictionaryKeyValue<String, TextureAtlas> atlases = new DictionaryKeyValue<>();
    /** Every atlas loadAtlas made, by its .atlas file. */
    public static DictionaryKeyValue<String, TextureAtlas> assetManager = new DictionaryKeyValue<>();
    /** Image path as the code names it (.png) -> the file that holds it. */
    public static DictionaryKeyValue<String, String> pathMap = new DictionaryKeyValue<>();

    /**
     * Read only by the path constructor, which copies it into the new image; changing it later
     * does not move images already made.
     */
    private static Packing currentPacking = Packing.NONE;
    /**
     * One PixmapAtlas per packing mode; packer() creates a missing one, initPacker drops the
     * DEFAULT one and clearCache drops all of them.
     */
    private static final DictionaryKeyValue<Packing, PixmapAtlas> packers = new DictionaryKeyValue<>();
    /**
     * Images that own their texture; dispose removes an image from it, which disposeAll and
     * disposeLoaded rely on while they walk the list.
     */
    private static final ArrayList<Bitmap> loaded = new ArrayList<>();
    /**
     * Filled by the loading thread and drained by buildAtlas on the GL thread, so each access
     * locks on the list itself. It holds off-thread loads and sub-images cut from an image not
     * built yet.
     */
    private static final ArrayList<Bitmap> pendingBitmaps = new ArrayList<>();
    /**
     * The colour clearScreen passes to glClear, in 0..1 GL units, changed in place by the setters.
     */
    private static final Color clearColor = new Color(0, 0, 0, 1);
    /**
     * Reused by every drawBitmap with a source rectangle so drawing a part allocates nothing; the
     * batch reads it during the draw call, so its contents matter only until the next such draw.
     */
    private static final TextureRegion part = new TextureRegion();
    /**
     * Set by toggleDebugDraw and setRenderFlag; while on, drawBitmap adds a magenta outline.
     */
    private static boolean debugDraw;
    /**
     * A 1x1 white texture made on the first shape draw; fillRect and drawLine stretch it and tint
     * it with the batch colour.
     */
    private static TextureRegion pixel;
    /**
     * Scratch vertex buffer shared by both textured polygon draws; grown to the longest vertex
     * array seen and never shrunk.
     */
    private static float[] polygon = new float[0];

    /**
     * For packed, package and sub-images this is a page shared with other images; it is freed only
     * when ownsTexture is set.
     */
    public Texture texture;
    /**
     * Null until the image is built (a queued load or a sub-image waiting for its parent), and
     * again after dispose.
     */
    public Sprite region;
    public String name;
    public String filePath;
    public Packing packing = Packing.NONE;
    /**
     * Copied to sub-images by createSubBitmap.
     */
    public boolean highRes;
    /**
     * Set only when this image made or was given a Texture of its own (Bitmap(Texture), or build
     * with Packing.NONE); it decides whether dispose frees the texture and whether the image is
     * listed in loaded.
     */
    private boolean ownsTexture;
    /**
     * Pixels decoded on the loading thread, waiting for build to upload them; disposed right after
     * the upload.
     */
    private Pixmap pending;
    /**
     * Marks images loaded off the GL thread; disposeLoaded frees only these and only those that
     * also own a texture, since packed ones never enter loaded.
     */
    private boolean offThread;
    /**
     * Size reported before the region exists: the pixmap's size for queued loads, the cut size for
     * sub-images, 0 for an empty Bitmap.
     */
    private int width, height;
    /** A sub-image (createSubBitmap) is cut from parent at subX, subY. */
    private Bitmap parent;
    /**
     * Offset of a sub-image inside its parent, in pixels from the parent's top left.
     */
    private int subX, subY;
    /**
     * Raw modes from setFilter and setWrap, kept so build can apply them to a texture made later.
     */
    private int minFilter, magFilter, wrapU, wrapV;
    /**
     * Without these the texture keeps its own defaults; only what was set gets applied.
     */
    private boolean filterSet, wrapSet;

    /**
     * Left empty for createSubBitmap, which fills the fields itself.
     */
    public Bitmap() {
    }

    /**
     * Takes ownership of the given texture, so dispose and disposeAll will free it.
     */
    public Bitmap(Texture texture) {
        this.texture = texture;
        ownsTexture = true;
        region = new Sprite(texture);
        // A new Sprite shows the texture unflipped, so one flip turns it for the y-down camera; a
        // second flip would undo it.
        region.flip(false, true);
        loaded.add(this);
    }

    public Bitmap(String path) {
        filePath = path;
        name = path;
        // Taken now, so an image queued off the GL thread is still packed by the mode set when it
        // was requested, even if resetPacking runs before buildAtlas.
        packing = currentPacking;
        // A path under a loaded package's folder takes the package's region: no file is read, the
        // texture is the package page and ownsTexture stays false, so dispose leaves the page
        // alone.
        TextureRegion packed = findPackaged(path);
        if (packed != null) {
            region = new Sprite(packed);
            texture = region.getTexture();
            region.flip(false, true);
        } else if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            pending = new Pixmap(AssetsBundleManager.getBundleFile(fileOf(path)));
            width = pending.getWidth();
            height = pending.getHeight();
            offThread = true;
            // Locked because buildAtlas may be draining the list on the GL thread at the same
            // moment.
            synchronized (pendingBitmaps) {
                pendingBitmaps.add(this);
            }
        } else {
            // On the GL thread the texture or packed region is made at once, read straight from
            // the file.
            build();
        }
    }

    /** Makes the texture or packs the image, on the GL thread. */
    private void build() {
        // A sub-image queued by createSubBitmap is only cut, never uploaded; when its parent was
        // itself queued, it sits earlier in pendingBitmaps, so buildAtlas has built the parent's
        // region by now.
        if (parent != null) {
            cut();
            return;
        }
        // With no pending pixmap nothing is added, so the region must already be in the atlas
        // under the file name. Example: addTexture("ui/a.png", pm) maps the path to
        // packedName(pm), packTextures adds pm under that same name, and new Bitmap("ui/a.png")
        // with DEFAULT packing finds it through fileOf.
        if (packing != Packing.NONE) {
            PixmapAtlas atlas = packer(packing);
            if (pending != null) {
                atlas.addPage(fileOf(filePath), pending);
            }
            region = new Sprite(atlas.getRegion(fileOf(filePath)));
        } else {
            // An image built straight on the GL thread reads the file; one from the loading thread
            // uploads its pixmap.
            texture = pending != null ? new Texture(pending) : new Texture(AssetsBundleManager.getBundleFile(fileOf(filePath)));
            ownsTexture = true;
            region = new Sprite(texture);
            // Only owned textures are listed, so disposeAll frees those and not atlas pages.
            loaded.add(this);
        }
        // The texture or atlas holds the pixels now, so the CPU copy is freed.
        if (pending != null) {
            pending.dispose();
            pending = null;
        }
        // For a packed image this is the atlas page, shared with every other image on it.
        texture = region.getTexture();
        region.flip(false, true);
        // On a packed image the stored filter and wrap are set on the shared page and so affect
        // every image packed there.
        applyTextureSettings();
    }

    /**
     * Applies only the settings that were set; called from build and, once a texture exists, right
     * away from setFilter and setWrap.
     */
    private void applyTextureSettings() {
        if (filterSet) {
            texture.setFilter(filterOf(minFilter), filterOf(magFilter));
        }
        if (wrapSet) {
            texture.setWrap(wrapOf(wrapU), wrapOf(wrapV));
        }
    }

    /**
     * A built image reports its region size, so a sub-image or packed image gives its own size and
     * not the page's.
     */
    public int getWidth() {
        return region != null ? region.getRegionWidth() : width;
    }

    public int getHeight() {
        return region != null ? region.getRegionHeight() : height;
    }

    /** 1 = nearest, 2 = linear (minification, magnification); kept until the texture exists. */
    public void setFilter(int min, int mag) {
        minFilter = min;
        magFilter = mag;
        filterSet = true;
        if (texture != null) {
            applyTextureSettings();
        }
    }

    /** 1 = repeat, otherwise clamp to edge; kept until the texture exists. */
    public void setWrap(int u, int v) {
        wrapU = u;
        wrapV = v;
        wrapSet = true;
        if (texture != null) {
            applyTextureSettings();
        }
    }

    public void setTextureWrap(int u, int v) {
        setWrap(u, v);
    }

    public void setWrapMode(int u, int v) {
        setWrap(u, v);
    }

    /**
     * A second call finds ownsTexture false and pending null, so it only clears the fields again.
     */
    public void dispose() {
        if (ownsTexture) {
            if (texture != null) {
                texture.dispose();
            }
            // disposeAll's while loop ends only because this removes the image from loaded each
            // time.
            loaded.remove(this);
        }
        if (pending != null) {
            pending.dispose();
            pending = null;
        }
        // Taken off the queue so buildAtlas never builds an image that was already disposed.
        synchronized (pendingBitmaps) {
            pendingBitmaps.remove(this);
        }
        ownsTexture = false;
        texture = null;
        region = null;
    }

    /**
     * Any mode other than 1 counts as Linear, so 0 or 3 also give Linear.
     */
    private static Texture.TextureFilter filterOf(int mode) {
        return mode == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
    }

    private static Texture.TextureWrap wrapOf(int mode) {
        return mode == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge;
    }

    /** The file that holds the image: by the path map, without a leading slash; a name with no extension is a .png. */
    private static String fileOf(String path) {
        String file = pathMap.get(path);
        if (file == null) {
            file = path;
        }
        // Example: with no map entry, "/ui/icon" becomes "ui/icon.png", and "ui.v2/icon" also gets
        // ".png" because its only dot lies before the last slash.
        if (file.lastIndexOf('.') <= file.lastIndexOf('/')) {
            file += ".png";
        }
        return file.startsWith("/") ? file.substring(1) : file;
    }

    private static TextureRegion findPackaged(String path) {
        Object[] keys = atlases.keys();
        for (int i = 0; i < keys.length; i++) {
            // The folder is the key up to and including its last slash. Example: key
            // "ui/hud.atlas" gives "ui/", and "ui/buttons/ok.png" asks that atlas for
            // "buttons/ok". A key without a slash gives an empty folder, which every path starts
            // with.
            String folder = ((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf('/') + 1);
            if (path.startsWith(folder)) {
                String regionName = path.substring(folder.length());
                // The extension is cut because atlas region names carry none; a name with no dot
                // is used whole.
                int dot = regionName.lastIndexOf('.');
                // A folder match that lacks the region moves on to the next package; the first
                // package in key order that holds it wins.
                TextureRegion found = atlases.get((String) keys[i]).findRegion(dot < 0 ? regionName : regionName.substring(0, dot));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Creates the mode's atlas on first use and keeps it in packers until initPacker or clearCache
     * removes it.
     */
    private static PixmapAtlas packer(Packing mode) {
        PixmapAtlas atlas = packers.get(mode);
        if (atlas == null) {
            atlas = new PixmapAtlas(mode.name(), 2048, 2048, 2, true, false);
            packers.put(mode, atlas);
        }
        return atlas;
    }

    // region Packing and loading

    public static boolean hasPendingAtlas() {
        // Locked like every other access, since the loading thread may be adding at that moment.
        synchronized (pendingBitmaps) {
            return pendingBitmaps.size() > 0;
        }
    }

    /** Uploads the images loaded off the GL thread. Call on the GL thread. */
    public static void buildAtlas() {
        // Holding the lock for the whole pass makes the loading thread wait to queue more until
        // these are built; the list is cleared afterwards so each image is built once.
        synchronized (pendingBitmaps) {
            for (int i = 0; i < pendingBitmaps.size(); i++) {
                pendingBitmaps.get(i).build();
            }
            pendingBitmaps.clear();
        }
    }

    /** Starts a fresh DEFAULT packing atlas for packTextures. */
    public static void initPacker() {
        // Disposes the old DEFAULT atlas and forgets it; the next packer(DEFAULT) makes an empty
        // one.
        PixmapAtlas atlas = packers.get(Packing.DEFAULT);
        if (atlas != null) {
            atlas.dispose();
            packers.remove(Packing.DEFAULT);
        }
    }

    public static void initAtlasExport() {
        initPacker();
    }

    public static void beginAtlas() {
        initPacker();
    }

    /** Packs the pixmaps, largest first, into the DEFAULT packing atlas. */
    public static void packTextures(Array<Pixmap> pixmaps) {
        // Each pixmap's region name is packedName, the same name addTexture stores in pathMap, so
        // both must be handed the same Pixmap object.
        PixmapAtlas atlas = packer(Packing.DEFAULT);
        atlas.addPages(pixmaps);
        for (int i = 0; i < pixmaps.size; i++) {
            atlas.addPage(packedName(pixmaps.get(i)), pixmaps.get(i));
        }
    }

    /** A packed pixmap's region is found by this image path: new Bitmap(path) with Packing.DEFAULT. */
    public static void addTexture(String path, Pixmap pixmap) {
        pathMap.put(path, packedName(pixmap));
    }

    public static void registerTexture(String path, Pixmap pixmap) {
        addTexture(path, pixmap);
    }

    private static String packedName(Pixmap pixmap) {
        // The name comes from the object's identity hash, so two Pixmap objects with the same
        // pixels get different names.
        return "packed/" + System.identityHashCode(pixmap) + ".png";
    }

    /** Writes the DEFAULT packing atlas's pages to name0.png, name1.png, ... */
    public static void saveAtlas(String name) {
        packer(Packing.DEFAULT).writePagesToFiles(name);
    }

    public static void clearAtlasTextures() {
        initPacker();
    }

    public static void endAtlas() {
        resetPacking();
    }

    /**
     * Loads the default font (fonts/fonts) again; the debug font is the same. It outlasts views, so
     * it is made with deferred disposal off, which the launch before may have left on.
     */
    public static void resetFont() {
        // Saved and restored around the load, so the caller's deferral setting is unchanged
        // afterwards.
        boolean deferDisposal = ListsToDisposeLists.deferDisposal;
        ListsToDisposeLists.deferDisposal = false;
        try {
            if (defaultFont != null) {
                defaultFont.dispose();
            }
            defaultFont = new GameFont("fonts/fonts");
            debugFont = defaultFont;
        } catch (IOException e) {
            PlatformService.logException("Bitmap->resetFont", e);
        }
        // Runs after an IOException too, since the catch does not return.
        ListsToDisposeLists.deferDisposal = deferDisposal;
    }

    /**
     * Applies to images constructed from now on; endAtlas or resetPacking goes back to NONE.
     */
    public static void setPacking(Packing mode) {
        currentPacking = mode;
    }

    public static void setPackingMode(Packing mode) {
        setPacking(mode);
    }

    public static void resetPacking() {
        currentPacking = Packing.NONE;
    }

    public static void resetPackingMode() {
        resetPacking();
    }

    public static void restorePacking() {
        resetPacking();
    }

    /**
     * Loads an atlas (".atlas" added when path has no extension). Off the GL thread the textures
     * are made on the GL thread, and this waits for them.
     */
    public static TextureAtlas loadAtlas(String path) {
        // Example: "ui/hud" becomes "ui/hud.atlas" and then goes through fileOf; it already has an
        // extension, so no .png is added.
        final String file = fileOf(path.endsWith(".atlas") ? path : path + ".atlas");
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            // Each load replaces the entry for that file in assetManager.
            assetManager.put(file, new TextureAtlas(AssetsBundleManager.getBundleFile(file)));
            return assetManager.get(file);
        }
        // A one-element array because the runnable may only capture effectively final locals; it
        // carries the result back to this thread.
        final TextureAtlas[] atlas = new TextureAtlas[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Posted to the GL thread, which makes the atlas textures, while this thread blocks on the
        // latch.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    atlas[0] = new TextureAtlas(AssetsBundleManager.getBundleFile(file));
                    assetManager.put(file, atlas[0]);
                } finally {
                    // Counted down in finally so the waiting thread wakes even if loading throws;
                    // it then returns null.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // When interrupted, this restores the interrupt flag and returns whatever the array
            // holds, null if the GL thread has not made the atlas yet.
            Thread.currentThread().interrupt();
        }
        return atlas[0];
    }

    /** Loads a package whose regions later images are taken from, by path inside its folder. */
    public static TextureAtlas loadPackage(String path) {
        // Cached by path exactly as given, so a second call returns the same atlas without reading
        // the file.
        TextureAtlas atlas = atlases.get(path);
        if (atlas == null) {
            atlas = loadAtlas(path);
            // Once stored here, findPackaged serves every later new Bitmap under this path's
            // folder from the atlas.
            atlases.put(path, atlas);
        }
        return atlas;
    }

    public static TextureAtlas loadPackedAtlas(String path) {
        return loadPackage(path);
    }

    /** Maps every image of the folder, whatever its extension, to its .png name. */
    public static void loadGameData(String folder) {
        // Lists only the folder's direct children. Example: "img/ship.jpg" in folder "img" is
        // stored as "img/ship.png" mapped to "img/ship.jpg"; of two files with one base name, the
        // one listed last stays.
        FileHandle[] files = Gdx.files.internal(folder).list();
        for (int i = 0; i < files.length; i++) {
            pathMap.put(folder + "/" + files[i].nameWithoutExtension() + ".png", files[i].path());
        }
    }

    public static boolean exists(String path) {
        // Checks the file fileOf resolves to, so pathMap entries and the .png default apply;
        // images inside a package are not looked up.
        return AssetsBundleManager.getBundleFile(fileOf(path)).exists();
    }

    public static Bitmap createSubBitmap(Bitmap source, int x, int y, int width, int height) {
        // The sub-image shares the parent's texture and never owns it, so disposing it leaves the
        // parent's texture alone.
        Bitmap bitmap = new Bitmap();
        bitmap.name = source.name;
        bitmap.filePath = source.filePath;
        bitmap.packing = source.packing;
        bitmap.highRes = source.highRes;
        bitmap.parent = source;
        bitmap.subX = x;
        bitmap.subY = y;
        // Width and height are set now so getWidth and getHeight answer before the cut.
        bitmap.width = width;
        bitmap.height = height;
        // A parent without a region yet is cut later by buildAtlas; otherwise the cut happens now.
        if (source.region == null) {
            synchronized (pendingBitmaps) {
                pendingBitmaps.add(bitmap);
            }
        } else {
            bitmap.cut();
        }
        return bitmap;
    }

    /** Takes this sub-image's region out of the parent's. */
    private void cut() {
        // A flipped region's y points at its bottom edge, so the copy is unflipped first and the
        // offsets then count from the parent's top left. Example: a parent at page (100, 50) cut
        // at (16, 8, 32, 32) takes page pixels (116, 58) to (148, 90); the result is flipped again
        // for the y-down camera.
        TextureRegion unflipped = new TextureRegion(parent.region);
        unflipped.flip(false, unflipped.isFlipY());
        region = new Sprite(new TextureRegion(unflipped, subX, subY, width, height));
        region.flip(false, true);
        texture = region.getTexture();
    }

    /** Disposes the package atlases and packed images, and forgets the path map. */
    public static void clearCache() {
        // Disposing the package and packing atlases frees their pages, which images taken from
        // them still reference.
        Object[] keys = atlases.keys();
        for (int i = 0; i < keys.length; i++) {
            atlases.get((String) keys[i]).dispose();
        }
        atlases.clear();
        keys = packers.keys();
        for (int i = 0; i < keys.length; i++) {
            packers.get((Packing) keys[i]).dispose();
        }
        packers.clear();
        // Clearing pathMap also drops the links addTexture and loadGameData made.
        pathMap.clear();
    }

    public static void clearCachedData() {
        clearCache();
    }

    public static void resetCache() {
        clearCache();
    }

    /** Disposes the images the loading thread loaded (uploaded by buildAtlas). */
    public static void disposeLoaded() {
        // Walks backwards because dispose removes the image from loaded; going down keeps the
        // indices still to visit in place.
        for (int i = loaded.size() - 1; i >= 0; i--) {
            if (loaded.get(i).offThread) {
                loaded.get(i).dispose();
            }
        }
    }

    public static void releaseAll() {
        // Frees the loading thread's own textures first, then the shared atlases and the path map.
        disposeLoaded();
        clearCache();
    }

    /** Disposes every image with a texture of its own, and the cache. */
    public static void disposeAll() {
        // Always disposes the last entry; each dispose removes it, so the list shrinks to empty.
        while (loaded.size() > 0) {
            loaded.get(loaded.size() - 1).dispose();
        }
        clearCache();
    }

    /**
     * Draws a textured polygon (vertices x, y, colour, u, v as in drawTexturedPolygon) scaled by
     * scaleX * scaleX2, scaleY * scaleY2, turned by rotation degrees and moved to x, y; z is its depth
     * and does not change the drawing.
     */
    public static void drawPolygon(PolygonSpriteBatch g, float[] vertices, float x, float y, float z, float rotation, float scaleX, float scaleY,
                                   short[] triangles, Bitmap bitmap, int r, int green, int b, int alpha, float scaleX2, float scaleY2) {
        // Grows the shared scratch buffer when needed; it is overwritten on every call.
        if (polygon.length < vertices.length) {
            polygon = new float[vertices.length];
        }
        // Each vertex is scaled, then turned about the local origin (0, 0) and moved to x, y.
        float cos = MathUtils.cosDeg(rotation);
        float sin = MathUtils.sinDeg(rotation);
        float color = Color.toFloatBits(r, green, b, alpha);
        TextureRegion region = bitmap.region;
        // The region is flipped, so v is its bottom and v2 its top; taking min and max maps a
        // vertex v of 0 to the image's top edge.
        float top = Math.min(region.getV(), region.getV2());
        float bottom = Math.max(region.getV(), region.getV2());
        // Steps five floats per vertex; a trailing partial vertex is skipped.
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            float px = vertices[i] * scaleX * scaleX2;
            float py = vertices[i + 1] * scaleY * scaleY2;
            polygon[i] = x + px * cos - py * sin;
            polygon[i + 1] = y + px * sin + py * cos;
            polygon[i + 2] = color;
            // u is relative to the region: with the region at u 0.25 to 0.5, a vertex u of 0.5
            // samples 0.375.
            polygon[i + 3] = region.getU() + vertices[i + 3] * (region.getU2() - region.getU());
            polygon[i + 4] = top + vertices[i + 4] * (bottom - top);
        }
        g.draw(bitmap.texture, polygon, 0, vertices.length, triangles, 0, triangles.length);
    }

    /**
     * Draws the sector of the image (top left at x, y) seen from its centre between startDegrees
     * and startDegrees + sweepDegrees (0 points right, 90 down), scaled and tinted: a radial fill.
     */
    public static void drawTinted(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float sweepDegrees, float startDegrees, float scaleX, float scaleY,
                                  int r, int green, int b, int alpha) {
        // One fan step per 10 degrees or part of it, at least one: a sweep of 95 gives 10
        // triangles, a sweep of 0 one flat triangle.
        int steps = Math.max(1, (int) Math.ceil(Math.abs(sweepDegrees) / 10));
        // The centre vertex plus steps + 1 rim vertices, five floats each; the colour slot is
        // filled by drawTexturedPolygon.
        float[] fan = new float[(steps + 2) * 5];
        short[] triangles = new short[steps * 3];
        float halfWidth = bitmap.getWidth() / 2f;
        float halfHeight = bitmap.getHeight() / 2f;
        fan[0] = halfWidth;
        fan[1] = halfHeight;
        // The centre samples the middle of the image.
        fan[3] = 0.5f;
        fan[4] = 0.5f;
        for (int k = 0; k <= steps; k++) {
            float angle = startDegrees + sweepDegrees * k / steps;
            float dx = MathUtils.cosDeg(angle);
            float dy = MathUtils.sinDeg(angle);
            // Distance from the centre along the ray to the image's border, the nearer of the
            // vertical and horizontal edges, with a near-zero component counting as never reaching
            // that edge. Example: a 100x50 image at 45 degrees gives min(70.7, 35.4) = 35.4, the
            // point (75, 50) on the bottom edge.
            float reach = Math.min(Math.abs(dx) < 1e-6f ? Float.MAX_VALUE : halfWidth / Math.abs(dx),
                    Math.abs(dy) < 1e-6f ? Float.MAX_VALUE : halfHeight / Math.abs(dy));
            int i = (k + 1) * 5;
            fan[i] = halfWidth + dx * reach;
            fan[i + 1] = halfHeight + dy * reach;
            // u and v follow from the position, so the sector shows the image unstretched.
            fan[i + 3] = fan[i] / bitmap.getWidth();
            fan[i + 4] = fan[i + 1] / bitmap.getHeight();
            if (k < steps) {
                // Triangle k joins the centre to rim points k and k + 1, which sit at fan indices
                // k + 1 and k + 2.
                triangles[k * 3] = 0;
                triangles[k * 3 + 1] = (short) (k + 1);
                triangles[k * 3 + 2] = (short) (k + 2);
            }
        }
        // With origin 0, 0 the scale grows from the image's top left, which sits at x, y.
        drawTexturedPolygon(g, fan, x, y, 0, 0, scaleX, scaleY, triangles, bitmap, r, green, b, alpha);
    }

    /** Draws a textured polygon: vertices are x, y, colour, u, v (u, v within the image, v = 0 at its top), scaled about the origin and moved by x, y. */
    public static void drawTexturedPolygon(PolygonSpriteBatch g, float[] vertices, float x, float y, float originX, float originY, float scaleX, float scaleY,
                                           short[] triangles, Bitmap bitmap, int r, int green, int b, int alpha) {
        if (polygon.length < vertices.length) {
            polygon = new float[vertices.length];
        }
        float color = Color.toFloatBits(r, green, b, alpha);
        TextureRegion region = bitmap.region;
        float top = Math.min(region.getV(), region.getV2());
        float bottom = Math.max(region.getV(), region.getV2());
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            // Scales about originX, originY in vertex space, then moves by x, y. Example: origin
            // (10, 10), vertex (20, 10) and scale 2 give x + 30, y + 10.
            polygon[i] = x + originX + (vertices[i] - originX) * scaleX;
            polygon[i + 1] = y + originY + (vertices[i + 1] - originY) * scaleY;
            polygon[i + 2] = color;
            polygon[i + 3] = region.getU() + vertices[i + 3] * (region.getU2() - region.getU());
            polygon[i + 4] = top + vertices[i + 4] * (bottom - top);
        }
        g.draw(bitmap.texture, polygon, 0, vertices.length, triangles, 0, triangles.length);
    }

    // endregion

    // region Screen

    public static void setClearColor(Color2 color) {
        // The 0..255 channels become the 0..1 floats GL takes; the next clearScreen uses them.
        clearColor.set(color.red / 255f, color.green / 255f, color.blue / 255f, color.alpha / 255f);
    }

    public static void setBackgroundColor(ColorRGBA color) {
        clearColor.set(color.r / 255f, color.g / 255f, color.b / 255f, color.a / 255f);
    }

    public static void clearScreen() {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        // Clears only the colour buffer; depth and stencil are left as they are.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /** Outlines every image drawn while on. */
    public static void toggleDebugDraw() {
        debugDraw = !debugDraw;
    }

    /**
     * Sets the outline flag directly rather than toggling it.
     */
    public static void setRenderFlag(boolean on) {
        debugDraw = on;
    }

    /** Back to the black clear colour, outlines off. */
    public static void resetRenderState() {
        clearColor.set(0, 0, 0, 1);
        debugDraw = false;
    }

    // endregion

    // region Images

    /**
     * Draws the part srcX, srcY, srcWidth, srcHeight of the image (a -1 takes the whole extent),
     * tinted, turned by rotation degrees about originX, originY and scaled.
     */
    public static void drawBitmap(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight,
                                  int r, int green, int b, int alpha, float originX, float originY, float rotation, float scaleX, float scaleY) {
        TextureRegion region = bitmap.region;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // Any of the four differing from -1 switches to a part; the -1 ones then mean offset 0 or
        // the full image width or height.
        if (srcX != -1 || srcY != -1 || srcWidth != -1 || srcHeight != -1) {
            Texture texture = region.getTexture();
            // Offsets are in texture pixels from the region's left and top. Example: a region
            // starting at u 0.5 on a 512-wide page with srcX 32 starts the part at u 0.5625.
            float u = region.getU() + (srcX == -1 ? 0 : srcX) / texture.getWidth();
            // The region is flipped, so its top is the smaller of v and v2.
            float v = Math.min(region.getV(), region.getV2()) + (srcY == -1 ? 0 : srcY) / texture.getHeight();
            width = srcWidth == -1 ? width : srcWidth;
            height = srcHeight == -1 ? height : srcHeight;
            part.setTexture(texture);
            part.setRegion(u, v, u + width / texture.getWidth(), v + height / texture.getHeight());
            // setRegion leaves the part unflipped, so it is flipped for the y-down camera like
            // every image region.
            part.flip(false, true);
            region = part;
        }
        // The tint goes through the batch colour and is put back to white afterwards, so later
        // draws are not tinted.
        g.setColor(r / 255f, green / 255f, b / 255f, alpha / 255f);
        // originX, originY are relative to x, y; rotation in degrees and scale both act about that
        // point.
        g.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        g.setColor(Color.WHITE);
        if (debugDraw) {
            // The outline is the scaled size at x, y, ignoring rotation and origin.
            drawRect(g, x, y, width * scaleX, height * scaleY, 255, 0, 255, 255);
        }
    }

    public static void drawBitmap(PolygonSpriteBatch g, Bitmap bitmap, float x, float y) {
        // The whole image, untinted, unturned, at scale 1.
        drawBitmap(g, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawBitmap(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, Point camera) {
        // World position minus the camera gives the screen position.
        drawBitmap(g, bitmap, x - camera.x, y - camera.y);
    }

    public static void drawBitmap(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, int r, int green, int b, int alpha) {
        drawBitmap(g, bitmap, x, y, -1, -1, -1, -1, r, green, b, alpha, 0, 0, 0, 1, 1);
    }

    public static void drawBitmap(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmap(g, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmap(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY,
                                  int r, int green, int b, int alpha) {
        drawBitmap(g, bitmap, x, y, -1, -1, -1, -1, r, green, b, alpha, originX, originY, rotation, scaleX, scaleY);
    }

    public static void draw(PolygonSpriteBatch g, Bitmap bitmap, float x, float y) {
        drawBitmap(g, bitmap, x, y);
    }

    public static void draw(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float scale) {
        drawBitmapScaled(g, bitmap, x, y, scale);
    }

    public static void draw(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight,
                            int r, int green, int b, int alpha, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmap(g, bitmap, x, y, srcX, srcY, srcWidth, srcHeight, r, green, b, alpha, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawRegion(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight,
                                  int r, int green, int b, int alpha, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmap(g, bitmap, x, y, srcX, srcY, srcWidth, srcHeight, r, green, b, alpha, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawRegion(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight,
                                  float originX, float originY, float rotation, float scaleX, float scaleY, Point camera) {
        drawBitmap(g, bitmap, x - camera.x, y - camera.y, srcX, srcY, srcWidth, srcHeight, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawRepeat(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight,
                                  float originX, float originY, float rotation, float scaleX, float scaleY, Point camera) {
        drawRegion(g, bitmap, x, y, srcX, srcY, srcWidth, srcHeight, originX, originY, rotation, scaleX, scaleY, camera);
    }

    /** A frame of a sprite sheet; rotation in radians. */
    public static void drawFrame(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight,
                                 float originX, float originY, float rotation, float scaleX, float scaleY, Point camera) {
        // Frame rotation comes in radians and drawBitmap takes degrees.
        drawRegion(g, frame.image, x, y, srcX, srcY, srcWidth, srcHeight, originX, originY, (float) Math.toDegrees(rotation), scaleX, scaleY, camera);
    }

    public static void paint(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY,
                             int r, int green, int b, int alpha) {
        drawBitmap(g, bitmap, x, y, originX, originY, rotation, scaleX, scaleY, r, green, b, alpha);
    }

    /** The part srcX, srcY of the image drawn over width x height, turned by rotation degrees about its top left corner. */
    public static void drawStretched(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float srcX, float srcY, float rotation,
                                     float width, float height) {
        // The part runs from srcX, srcY to the image's right and bottom edges and is scaled to
        // width x height. Example: a 100x80 image with srcX 20 and srcY 0 gives an 80x80 part;
        // width 160 makes scaleX 2.
        float srcWidth = bitmap.getWidth() - srcX;
        float srcHeight = bitmap.getHeight() - srcY;
        drawBitmap(g, bitmap, x, y, srcX, srcY, srcWidth, srcHeight, 255, 255, 255, 255, 0, 0, rotation, width / srcWidth, height / srcHeight);
    }

    /** Scaled about the image's top left corner. */
    public static void drawBitmapScaled(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float scale) {
        drawBitmap(g, bitmap, x, y, 0, 0, 0, scale, scale);
    }

    public static void drawBitmapScaled(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmap(g, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapTransformed(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmap(g, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawTransformed(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmap(g, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawTransformed(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, Point camera) {
        drawBitmap(g, bitmap, x - camera.x, y - camera.y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawRotatedScaled(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmap(g, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapScaledAlpha(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, int alpha) {
        drawBitmap(g, bitmap, x, y, originX, originY, rotation, scaleX, scaleY, 255, 255, 255, alpha);
    }

    public static void drawBitmapWithAlpha(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, int alpha) {
        drawBitmap(g, bitmap, x, y, originX, originY, rotation, scaleX, scaleY, 255, 255, 255, alpha);
    }

    public static void drawTintedBitmap(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, int r, int green, int b, int alpha) {
        drawBitmap(g, bitmap, x, y, r, green, b, alpha);
    }

    // endregion

    // region Shapes

    private static TextureRegion pixel() {
        // Made on first use, so that use must be on the GL thread; the texture is kept and the
        // pixmap freed once uploaded.
        if (pixel == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            pixel = new TextureRegion(new Texture(pixmap));
            pixmap.dispose();
        }
        return pixel;
    }

    public static void fillRect(PolygonSpriteBatch g, float x, float y, float width, float height, int r, int green, int b, int alpha) {
        g.setColor(r / 255f, green / 255f, b / 255f, alpha / 255f);
        g.draw(pixel(), x, y, width, height);
        g.setColor(Color.WHITE);
    }

    public static void drawRect(PolygonSpriteBatch g, float x, float y, float width, float height, int r, int green, int b, int alpha) {
        drawRectOutline(g, x, y, width, height, r, green, b, alpha, 1);
    }

    public static void drawRectOutline(PolygonSpriteBatch g, float x, float y, float width, float height, int r, int green, int b, int alpha,
                                       float lineWidth) {
        // Each edge is a centred line, so the thickness straddles the rectangle's border.
        drawLine(g, x, y, x + width, y, lineWidth, r, green, b, alpha);
        drawLine(g, x + width, y, x + width, y + height, lineWidth, r, green, b, alpha);
        drawLine(g, x + width, y + height, x, y + height, lineWidth, r, green, b, alpha);
        drawLine(g, x, y + height, x, y, lineWidth, r, green, b, alpha);
    }

    public static void drawLine(PolygonSpriteBatch g, float x1, float y1, float x2, float y2, float width, int r, int green, int b, int alpha) {
        // The white pixel is stretched to length x width and turned about its left middle point.
        // Example: (0, 0) to (10, 0) with width 2 covers y -1 to 1.
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        g.setColor(r / 255f, green / 255f, b / 255f, alpha / 255f);
        g.draw(pixel(), x1, y1 - width / 2, 0, width / 2, length, width, 1, 1, angle);
        g.setColor(Color.WHITE);
    }

    public static void drawLine(PolygonSpriteBatch g, float x1, float y1, float x2, float y2, float width, int r, int green, int b, int alpha, Point camera) {
        drawLine(g, x1 - camera.x, y1 - camera.y, x2 - camera.x, y2 - camera.y, width, r, green, b, alpha);
    }

    public static void drawPoint(PolygonSpriteBatch g, float x, float y) {
        // A 6x6 red square centred on the point.
        fillRect(g, x - 3, y - 3, 6, 6, 255, 0, 0, 255);
    }

    public static void drawPoint(PolygonSpriteBatch g, float x, float y, Point camera) {
        drawPoint(g, x - camera.x, y - camera.y);
    }

    /** A bar filled to value (0..1) of width, 8 high, at x, y less the camera. */
    public static void drawBar(PolygonSpriteBatch g, float x, float y, float value, float width, Point camera, int r, int green, int b) {
        // The outline first, then the fill over it; value is not clamped, so 1.5 fills half a
        // width past the outline.
        drawRect(g, x - camera.x, y - camera.y, width, 8, r, green, b, 255);
        fillRect(g, x - camera.x, y - camera.y, width * value, 8, r, green, b, 255);
    }

    public static void drawPoint(PolygonSpriteBatch g, float x, float y, Point camera, ColorRGBA color) {
        fillRect(g, x - camera.x - 3, y - camera.y - 3, 6, 6, color.r, color.g, color.b, color.a);
    }

    public static void drawDot(PolygonSpriteBatch g, float x, float y, ColorRGBA color) {
        fillRect(g, x - 3, y - 3, 6, 6, color.r, color.g, color.b, color.a);
    }

    public static void drawCross(PolygonSpriteBatch g, float x, float y, Point camera, ColorRGBA color) {
        // Two 20-pixel strokes, 2 wide, crossing at the point.
        drawLine(g, x - camera.x - 10, y - camera.y, x - camera.x + 10, y - camera.y, 2, color.r, color.g, color.b, color.a);
        drawLine(g, x - camera.x, y - camera.y - 10, x - camera.x, y - camera.y + 10, 2, color.r, color.g, color.b, color.a);
    }

    public static void drawMarker(PolygonSpriteBatch g, float x, float y) {
        drawPoint(g, x, y);
    }

    public static void drawMarker(PolygonSpriteBatch g, float x, float y, Point camera) {
        drawPoint(g, x, y, camera);
    }

    public static void drawCenterMarker(PolygonSpriteBatch g, float x, float y, Point camera) {
        drawPoint(g, x, y, camera);
    }

    public static void drawCircle(PolygonSpriteBatch g, Vector2 center, float radius, float width, int segments, int r, int green, int b, int alpha) {
        drawCircle(g, center.x, center.y, radius, width, segments, r, green, b, alpha);
    }

    public static void drawCircle(PolygonSpriteBatch g, com.taltavik.gamemanager.Vector2 center, float radius, float width, int segments,
                                  int r, int green, int b, int alpha) {
        drawCircle(g, center.x, center.y, radius, width, segments, r, green, b, alpha);
    }

    private static void drawCircle(PolygonSpriteBatch g, float x, float y, float radius, float width, int segments, int r, int green, int b, int alpha) {
        // Joins chords round the circle: 4 segments draw a diamond, and 0 segments leave the loop
        // empty and draw nothing.
        double step = 2 * Math.PI / segments;
        for (int i = 0; i < segments; i++) {
            drawLine(g, x + radius * (float) Math.cos(i * step), y + radius * (float) Math.sin(i * step),
                    x + radius * (float) Math.cos((i + 1) * step), y + radius * (float) Math.sin((i + 1) * step), width, r, green, b, alpha);
        }
    }

    /** Lines through the first count points, offset by offsetX, offsetY; closed joins the last to the first. */
    public static void drawPolygon(PolygonSpriteBatch g, Point[] points, float width, int count, int r, int green, int b, int alpha,
                                   float offsetX, float offsetY, boolean closed) {
        // count - 1 lines join consecutive points; a count of 2 gives one line.
        for (int i = 0; i + 1 < count; i++) {
            drawLine(g, points[i].x + offsetX, points[i].y + offsetY, points[i + 1].x + offsetX, points[i + 1].y + offsetY, width, r, green, b, alpha);
        }
        // With two points or fewer the closing line would retrace the first, so it is drawn only
        // for three or more.
        if (closed && count > 2) {
            drawLine(g, points[count - 1].x + offsetX, points[count - 1].y + offsetY, points[0].x + offsetX, points[0].y + offsetY, width, r, green, b, alpha);
        }
    }

    /** Closed outline through the first count x, y pairs of xy, offset by offsetX, offsetY. */
    public static void drawPolygon(PolygonSpriteBatch g, float[] xy, float width, int count, int r, int green, int b, int alpha,
                                   float offsetX, float offsetY) {
        // Always closed through the modulo: a count of 1 draws a line from the point to itself,
        // and a count of 0 draws nothing, since neither the loop nor its modulo runs.
        for (int i = 0; i < count; i++) {
            int next = (i + 1) % count;
            drawLine(g, xy[2 * i] + offsetX, xy[2 * i + 1] + offsetY, xy[2 * next] + offsetX, xy[2 * next + 1] + offsetY, width, r, green, b, alpha);
        }
    }

    // endregion

    // region Text, in defaultFont

    public static int getFontHeight() {
        return defaultFont.getLineHeight();
    }

    public static int getStringWidth(String text) {
        return defaultFont.measureWidth(text);
    }

    public static void drawString(PolygonSpriteBatch g, String text, float x, float y, int r, int green, int b, int alpha, float scale) {
        // The colour goes to the font's tinted draw, not through the batch colour.
        defaultFont.drawTinted(text, g, x, y, r, green, b, alpha, scale);
    }

    public static void drawString(PolygonSpriteBatch g, String text, float x, float y) {
        drawString(g, text, x, y, 255, 255, 255, 255, 1);
    }

    public static void drawString(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawString(g, text, x, y, 255, 255, 255, 255, scale);
    }

    public static void drawString(PolygonSpriteBatch g, String text, float x, float y, Point camera) {
        drawString(g, text, x - camera.x, y - camera.y);
    }

    public static void drawString(PolygonSpriteBatch g, String text, Point position, Point camera) {
        drawString(g, text, position.x - camera.x, position.y - camera.y);
    }

    public static void drawString(PolygonSpriteBatch g, String text, float x, float y, int r, int green, int b, int alpha) {
        drawString(g, text, x, y, r, green, b, alpha, 1);
    }

    public static void drawText(PolygonSpriteBatch g, String text, float x, float y) {
        drawString(g, text, x, y);
    }

    public static void drawText(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawString(g, text, x, y, scale);
    }

    public static void drawText(PolygonSpriteBatch g, String text, float x, float y, int r, int green, int b, int alpha) {
        drawString(g, text, x, y, r, green, b, alpha);
    }

    public static void drawScaledText(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawString(g, text, x, y, scale);
    }

    public static void drawScaledText(PolygonSpriteBatch g, String text, float x, float y, int r, int green, int b, int alpha, float scale) {
        drawString(g, text, x, y, r, green, b, alpha, scale);
    }

    public static void drawName(PolygonSpriteBatch g, String text, float x, float y, Point camera) {
        drawString(g, text, x, y, camera);
    }

    public static void drawAt(PolygonSpriteBatch g, String text, float x, float y, Point camera) {
        drawString(g, text, x, y, camera);
    }

    public static void drawDebugString(PolygonSpriteBatch g, String text, Point position, Point camera, float scale) {
        drawString(g, text, position.x - camera.x, position.y - camera.y, scale);
    }

    // endregion
}
