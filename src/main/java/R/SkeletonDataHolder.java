/*
 * Holds one of four differently typed values: each constructor sets only the field whose type
 * matches its argument, so the other three stay null and callers can tell which was given.
 */
package R;

import T.p;

import b0.j;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.n;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.o;

public class SkeletonDataHolder {
    public j spine4Data;
    public n spineData35;
    public p skeletonData32Alt;
    public o spineData38;

    public SkeletonDataHolder(j a4Data) {
        spine4Data = a4Data;
    }

    public SkeletonDataHolder(n skeletonData35) {
        spineData35 = skeletonData35;
    }

    public SkeletonDataHolder(p skeletonData32Alt) {
        this.skeletonData32Alt = skeletonData32Alt;
    }
    
    public SkeletonDataHolder(o skeletonData38) {
        spineData38 = skeletonData38;
    }
}
