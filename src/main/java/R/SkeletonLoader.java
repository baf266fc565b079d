/*
 * Loads a skeleton of one of four runtime versions and keeps one matching wrapper. A constructor
 * first finds the skeleton file under basePath, trying skeleton.skel before skeleton.json, and
 * reads its version string unless the caller supplies one. parseVersion turns that string into
 * numbers, and createSkeleton or loadSkeleton picks the wrapper by major and minor version. Each
 * constructor ends by registering the loader with SkeletonRegistry, and dispose tests the wrapper
 * fields in the same order as the data-set constructor: 4, 3.5, 3.2, 3.8.
 */
package R;

import app.wellaro.AssetBundleManager;

import debug.DebugLog;

import T.n;

import ui.text.SkeletonRegistry;

import ui.text.StringUtils;

import spine32.Spine32Wrapper;
import spine35.Spine35Wrapper;
import spine38.Spine38Wrapper;
import spine4.Spine4Wrapper;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.DataInput;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.i;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.k;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.j;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.l;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.m;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SkeletonLoader {
    /**
     * Set only by createSkeleton and loadSkeleton; the data-set constructors leave it null and
     * leave scale at 1.0.
     */
    public String basePath;
    public float scale = 1.0f;
    /**
     * The version string actually used: the caller's when given, otherwise the one read from the
     * skeleton file.
     */
    public String version;

    /**
     * No constructor here sets more than one of these four, so the rest stay null; dispose and
     * SkeletonPlayer act on the first non-null one.
     */
    public Spine4Wrapper spine4Skeleton;
    public Spine38Wrapper spine38Skeleton;
    public Spine32Wrapper spine32Skeleton;
    public Spine35Wrapper spine35Skeleton;



    public SkeletonLoader(String basePath, float scale) {
        // A null version makes the chained constructor read the version from the skeleton file.
        this(basePath, scale, null);
    }

    public SkeletonLoader(String basePath, float scale, String version) {
        // Premultiplied alpha defaults to true on this path.
        this(basePath, scale, true, version);
    }

    public SkeletonLoader(String basePath, float scale, boolean isPremulAlpha,String version) {
        // Always uses the asset-bundle lookup; data[0] is the file type and data[1] the version
        // found in the file.
        String[] data = readSkeletonData(basePath);

        String version_ = version == null ? data[1] : version;
        this.version = version_;
        // The version needs at least three dot-separated numeric parts, since indices 0 to 2 are
        // read; "3.8.95" gives major 3 and minor 8.
        Integer[] versionArray = parseVersion(version_);
        int major = versionArray[0];
        int minor = versionArray[1];
        int patch = versionArray[2];

        // Only the path, scale, alpha flag and file type reach the wrapper; no atlas is built on
        // this path.
        createSkeleton(basePath, scale,isPremulAlpha, data[0], major, minor);
    }

    /**
     * The flag selects both halves: plain file paths plus loadSkeleton, which builds the atlas and
     * skeleton data in this class, or the asset-bundle lookup plus createSkeleton.
     */
    public SkeletonLoader(String basePath, float scale, boolean isPremulAlpha, String version, boolean useOldPathConvention) {

        String[] data;

        //Reads the skeleton data
        if (useOldPathConvention) {
            data = readLegacySkeletonData(basePath);
        } else {
            data = readSkeletonData(basePath);
        }

        String version_ = version == null ? data[1] : version;
        this.version = version_;
        Integer[] versionArray = parseVersion(version_);
        int major = versionArray[0];
        int minor = versionArray[1];
        int patch = versionArray[2];

        if (useOldPathConvention) {
            loadSkeleton(basePath, scale, isPremulAlpha, data[0], major, minor);
        } else {
            createSkeleton(basePath, scale, isPremulAlpha, data[0], major, minor);
        }
    }

    public SkeletonLoader(TextureAtlas atlas, SkeletonDataSet skeletonDataSet) {
        this(atlas, skeletonDataSet, true);
    }

    /**
     * The first non-null data field wins, tested in the order 4, 3.5, 3.2, 3.8. If all are null no
     * wrapper is made, but the loader is still registered, with basePath null and scale 1.0.
     */
    public SkeletonLoader(TextureAtlas atlas, SkeletonDataSet skeletonDataSet, boolean isPremulAlpha) {

        if(skeletonDataSet.spine4Data != null) {
            spine4Skeleton = new Spine4Wrapper(atlas, skeletonDataSet.spine4Data, isPremulAlpha);
        }
        else if(skeletonDataSet.spine35Data != null) {
            spine35Skeleton = new Spine35Wrapper(atlas, skeletonDataSet.spine35Data, isPremulAlpha);
        }
        else if(skeletonDataSet.spine32Data != null) {
            spine32Skeleton = new Spine32Wrapper(atlas, skeletonDataSet.spine32Data, isPremulAlpha);
        }
        else if(skeletonDataSet.spine38Data != null) {
            spine38Skeleton = new Spine38Wrapper(atlas, skeletonDataSet.spine38Data, isPremulAlpha);
        }
        SkeletonRegistry.register(this);
    }

    /**
     * Disposes only the first non-null wrapper, in the data-set constructor's order; one call is
     * enough because no constructor here sets more than one.
     */
    public void dispose() {
        if(spine4Skeleton != null) spine4Skeleton.dispose();
        else if(spine35Skeleton != null) spine35Skeleton.dispose();
        else if(spine32Skeleton != null) spine32Skeleton.dispose();
        else if(spine38Skeleton != null) spine38Skeleton.dispose();
    }

    /**
     * Returns {file type, version}. A slash is added only when missing, so "anims/hero" and
     * "anims/hero/" both lead to "anims/hero/skeleton.skel", and the ".json" name is tried only
     * when the .skel check fails. If neither passes, both entries stay null and only a log line
     * records it.
     */
    public final String[] readSkeletonData(String basePath) {
        String skeletonPath = basePath;
        if (!skeletonPath.endsWith("/")) {
            skeletonPath += "/";
        }
        skeletonPath += "skeleton";

        String[] result = new String[2];
        FileHandle fileHandle = AssetBundleManager.getBundleFile(skeletonPath + ".skel");

        if (fileHandle.j()) {
            result[0] = "skel";

            result[1] = readSkelVersion(fileHandle);
        } else {
            fileHandle = AssetBundleManager.getBundleFile(skeletonPath + ".json");
            if (fileHandle.j()) {
                result[0] = "json";

                result[1] = readJsonVersion(fileHandle);
            } else {
                DebugLog.log("SKEL OR JSON NOT FOUND: " + skeletonPath);
            }
        }
        return result;
    }

    /**
     * Gives the same {file type, version} result as readSkeletonData, but from plain files under
     * basePath rather than asset-bundle files, and appends "/skeleton.skel" without checking for a
     * trailing slash.
     */
    public final String[] readLegacySkeletonData(String basePath) {
        String[] result = new String[2];
        FileHandle fileHandle;
        fileHandle = new FileHandle(new File(basePath+"/skeleton.skel"));
        if(fileHandle.j()){
            result[0] = "skel";
            result[1] = readSkelVersion(fileHandle);
        }
        else {
            fileHandle = new FileHandle(new File(basePath+"/skeleton.json"));
            if(fileHandle.j()) {
                result[0] = "json";
                result[1] = readJsonVersion(fileHandle);
            }
            else {
                DebugLog.log("SKEL OR JSON NOT FOUND: " + basePath);
            }
        }
        return result;
    }

    /**
     * Reads the file as a run of length-prefixed strings through DataInput.readString, adding each
     * to the builder until the "spine" key and the quote-comma after its value are both present.
     * If a read throws, including at end of stream, the loop stops and data keeps its initial
     * value.
     */
    public String readJsonVersion(FileHandle fileHandle) {
        String data = "";

        DataInput input = new DataInput(fileHandle.w(512));
        StringBuilder builder = new StringBuilder();

        while (true) {
            try {
                builder.append(input.readString());
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            // Both spacings of the key are tried, with and without a blank after the colon.
            String key = "\"spine\": \"";
            int versionKeyIndex = builder.indexOf(key);
            if (versionKeyIndex == -1) {
                key = "\"spine\":\"";
                versionKeyIndex = builder.indexOf(key);
            }

            if (versionKeyIndex != -1) {
                // For builder text {"skeleton":{"spine":"3.8.95","x":0 the compact key matches,
                // subString starts at that key, the first quote-comma follows 3.8.95, and slicing
                // from key.length() up to it yields "3.8.95".
                String subString = builder.substring(versionKeyIndex);
                // If the closing quote-comma has not been read yet, the loop reads more instead of
                // stopping.
                int versionIndex = subString.indexOf("\",");
                if (versionIndex != -1) {
                    data = subString.substring(key.length(), versionIndex);
                    break;
                }
            }

        }

        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Handles two header layouts: an 8-byte hash followed by the version string, or a hash string
     * followed by the version string.
     */
    public String readSkelVersion(FileHandle fileHandle) {
        String data = null;

        UtfDataInput input = new UtfDataInput(fileHandle.w(512));

        try {
            // Marking before any read lets reset rewind to the file start when the first guess
            // fails.
            input.mark(512);

            // Try a long hash before the version; otherwise the hash is a string.
            input.readLong();

            data = input.readString();

            // Any character besides digits and dots means the first layout did not fit, so the
            // start is read again as a string hash.
            if(!isVersionString(data)) {

                input.reset();

                // The hash string is read only to move past it.
                String __ = input.readString();

                data = input.readString();
            }

        } catch (IOException e) {
            // On an I/O error, whatever data holds so far is returned, possibly null.
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * True when every char is a digit or '.'; "3.8.95" passes and "3.8.95a" fails at 'a'.
     * Character.isDigit also accepts non-ASCII digits.
     */
    public final boolean isVersionString(String data) {
        for(int i=0;i<data.length();i++) {
            char c = data.charAt(i);
            if(!Character.isDigit(c) && c != '.') return false;
        }
        return true;
    }

    /**
     * Chooses the wrapper by version: major 4 or above gives Spine4Wrapper. Major 3 splits on
     * minor into 8 and above, 5 to 7, and 0 to 4, the last sharing Spine32Wrapper with major 2.
     * For example, 3.6.20 gives major 3 and minor 6, and so Spine35Wrapper. Below major 2 no
     * wrapper is made, yet scale, basePath and registration are still set.
     */
    public final void createSkeleton(String basePath, float scale,boolean isPremulAlpha ,String fileType,
                                int major, int minor) {
        // Any file type other than "json" is treated as binary.
        boolean isJson = fileType.equals("json");

        if(major >= 4) {
            spine4Skeleton = new Spine4Wrapper(basePath, scale, isJson,isPremulAlpha);
        } else if(major >= 3) {
            if(minor >= 8) {
                spine38Skeleton = new Spine38Wrapper(basePath, scale, isJson,isPremulAlpha);
            } else if(minor >= 5) {
                spine35Skeleton = new Spine35Wrapper(basePath, scale, isJson, isPremulAlpha);
            }
            else {
                spine32Skeleton = new Spine32Wrapper(basePath, scale, isJson,isPremulAlpha);
            }
        } else if(major >= 2) {
            spine32Skeleton = new Spine32Wrapper(basePath, scale, isJson,isPremulAlpha);
        }
        this.scale = scale;
        this.basePath = basePath;
        SkeletonRegistry.register(this);
    }

    /**
     * Builds the atlas from basePath/skeleton.atlas, reads the skeleton data with the reader
     * classes for the chosen version, and wraps both. The version branches match createSkeleton.
     * In each branch the reader depends on whether skeleton.json exists on disk, so when both
     * files are present the JSON is read.
     */
    public final void loadSkeleton(String basePath, float scale, boolean isPremulAlpha, String fileType, int major, int minor) {

        boolean isJson = fileType.equals("json");

        FileHandle atlasFile;

        //Setup the atlas
        atlasFile = new FileHandle(new File(basePath+"/skeleton.atlas"));

        //Reads the Atlas File
        TextureAtlas atlas = new TextureAtlas(atlasFile);

        if (major >= 4) {
            File file = new File(basePath+"/skeleton.json");
            File file1 = new File(basePath+"/skeleton.skel");
            b0.h_2 spine4SkeletonData;
            // Each reader is built over the same atlas and gets the scale before the file is
            // handed to it.
            if (file.exists()){
                com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.e_2 json = new com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.e_2(atlas);
                json.a(scale);
                spine4SkeletonData = json.f(new FileHandle((file)));
            }else {
                com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.d binary = new com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.d(atlas);
                binary.a(scale);
                spine4SkeletonData = binary.g(new  FileHandle((file1)));
            }
            spine4Skeleton = new Spine4Wrapper(atlas, spine4SkeletonData, isPremulAlpha);
        } else if(major >= 3) {
            if(minor >= 8) {
                File file = new File(basePath+"/skeleton.json");
                File file1 = new File(basePath+"/skeleton.skel");
                l spineData;
                if (file.exists()){
                    m json = new m(atlas);
                    json.g(scale);
                    spineData = json.e(new FileHandle((file)));
                }else {
                    j binary = new j(atlas);
                    binary.j(scale);
                    spineData = binary.f(new  FileHandle((file1)));
                }
                spine38Skeleton = new Spine38Wrapper(atlas, spineData, isPremulAlpha);
            } else if(minor >= 5) {
                File file = new File(basePath+"/skeleton.json");
                File file1 = new File(basePath+"/skeleton.skel");
                k spineData;
                if (file.exists()){
                    com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.l json = new com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.l(atlas);
                    json.f(scale);
                    spineData = json.d(new FileHandle((file)));
                }else {
                    i binary = new i(atlas);
                    binary.j(scale);
                    spineData = binary.f(new  FileHandle((file1)));
                }
                spine35Skeleton = new Spine35Wrapper(atlas, spineData, isPremulAlpha);
            }
            else {
                File file = new File(basePath+"/skeleton.json");
                File file1 = new File(basePath+"/skeleton.skel");
                T.m skeletonData32;
                if (file.exists()){
                    n json = new n(atlas);
                    json.e(scale);
                    skeletonData32 = json.d(new FileHandle((file)));
                }else {
                    T.k binary = new T.k(atlas);
                    binary.j(scale);
                    skeletonData32 = binary.g(new  FileHandle((file1)));
                }
                spine32Skeleton = new Spine32Wrapper(atlas, skeletonData32, isPremulAlpha);
            }
        } else if(major >= 2) {

            // Major 2 uses the same reader types and wrapper as the 3.0 to 3.4 branch.
            File file = new File(basePath+"/skeleton.json");
            File file1 = new File(basePath+"/skeleton.skel");
            T.m skeletonData32;
            if (file.exists()){
                n json = new n(atlas);
                json.e(scale);
                skeletonData32 = json.d(new FileHandle((file)));
            }else {
                T.k binary = new T.k(atlas);
                binary.j(scale);
                skeletonData32 = binary.g(new  FileHandle((file1)));
            }
            spine32Skeleton = new Spine32Wrapper(atlas, skeletonData32, isPremulAlpha);
        }
        this.scale = scale;
        this.basePath = basePath;
        SkeletonRegistry.register(this);
    }

    /**
     * Splits on "." and parses each piece as a decimal int, so "4.1.00" becomes [4, 1, 0] and the
     * array has one entry per piece. A non-numeric piece makes Integer.parseInt throw
     * NumberFormatException.
     */
    public final Integer[] parseVersion(String version) {
        DebugLog.log("parsing..");
        String[] stringArray = StringUtils.split(version, ".");
        Integer[] integerArray = new Integer[stringArray.length];
        for(int i=0;i<stringArray.length;i++) {
            integerArray[i] = Integer.parseInt(stringArray[i]);
        }
        return integerArray;
    }

    /**
     * A non-static inner class, so each instance belongs to a SkeletonLoader. Its readString
     * decodes into a char buffer that is kept across calls and grown only when a string needs more
     * room.
     */
    public class UtfDataInput extends DataInput {
        public char[] buffer = new char[512];

        public UtfDataInput(InputStream stream) {
            super(stream);
        }

        public UtfDataInput(FileHandle fileHandle) {
            super(fileHandle.w(512));
        }

        // The length prefix counts bytes, not chars.
        @Override
        public String readString() throws IOException {
            // readInt(true) reads a variable-length int. A prefix of 0 means null and 1 means the
            // empty string, so any other prefix is one more than the byte count.
            int lengthPrefix = this.readInt(true);
            switch(lengthPrefix) {
                case 0: {
                    return null;
                }
                case 1: {
                    return "";
                }
            }

            int length = lengthPrefix - 1;
            // The decoded text never has more chars than its byte count, so a buffer of length
            // entries always fits.
            if(this.buffer.length < length) {
                this.buffer = new char[length];
            }

            char[] buffer = this.buffer;
            int c = 0;
            int i = 0;
            // For prefix 4, length is 3. Bytes 0x33 0xC3 0xA9 decode as '3' (c=1), then lead
            // nibble 12 takes two bytes: (3 << 6) | 0x29 = 0xE9, so c=3, i=2 and the result is
            // "3é".
            while(c < length) {
                int first = this.read();
                int high = first >> 4;
                // read() returns -1 at end of stream, and -1 >> 4 is still -1, so this catches a
                // string cut short.
                if(high == -1) {
                    throw new EOFException();
                }
                // The lead byte's top four bits pick the width: 12 or 13 mean two bytes and 14
                // means three. Every other value, including 8 to 11 and 15, becomes one char on
                // its own.
                switch(high) {
                    case 12: 
                    case 13: {
                        c += 2;

                        int second = this.read();

                        buffer[i++] = ((char)((first & 31) << 6 | second & 63));
                        break;
                    }
                    case 14: {
                        c += 3;

                        int temp = this.read();
                        int temp2 = this.read();

                        // Keeps 4 bits from the lead byte and 6 from each of the next two, giving
                        // one 16-bit char.
                        buffer[i++] = ((char)((first & 15) << 12 | (temp & 63) << 6 | temp2 & 63));
                        break;
                    }
                    default: {
                        buffer[i] = ((char)first);
                        ++c;
                        ++i;
                    }
                }
            }

            // i counts chars written, which can be fewer than the length in bytes.
            return new String(buffer, 0, i);
        }
    }
}
