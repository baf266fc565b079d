/*
 * Tracks a debug editor's changes to one entity. The constructor snapshots position, rotation,
 * scale and tint as the original values, and the entity's fields are then changed elsewhere.
 * restoreOriginal writes that snapshot back, while restoreState writes back a second one taken by
 * saveState. The get methods return base values parsed from the "scene_0_values" attribute when it
 * exists, or else the originals. describeChanges and toString combine those bases with the
 * entity's drift from its originals, and isUnchanged compares current values with the snapshot.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;

public class EntityUpdatedData
{
    public Entity entity;

    /**
     * Appended at the very end of describeChanges with no separator added, so any leading comma
     * must be part of this string.
     */
    public String extraProps = "";

    public float originalX;
    public float originalY;
    public float originalZ;
    public float originalRotation;
    public float originalScaleX;
    public float originalScaleY;

    public float originalTintR;
    public float originalTintG;
    public float originalTintB;
    public float originalTintA;

    /**
     * Second snapshot written by saveState. It holds no tint, so restoreState leaves the tint as
     * it is.
     */
    public float savedX;
    public float savedY;
    public float savedZ;
    public float savedRotation;
    public float savedScaleX;
    public float savedScaleY;

    /**
     * isUnchanged reports a change while either value is non-null. Both restore methods reset
     * customProp to null but leave originalProp alone.
     */
    public String originalProp = null;
    public String customProp = null;

    /**
     * Fills in a missing name, mapInfo or attribute map on the passed entity itself before
     * copying. The getters later read mapInfo.attributes without a null check.
     */
    public EntityUpdatedData(Entity e)
    {
        if (e.name == null)
        {
            e.name = "null";
        }

        if (e.mapInfo == null)
        {
            e.mapInfo = new EntityMapInfo();
        }

        if (e.mapInfo.attributes == null)
        {
            e.mapInfo.attributes = new DictionaryKeyValue<>();
        }

        this.originalX = e.position.x;
        this.originalY = e.position.y;
        this.originalZ = e.position.z;
        this.originalRotation = e.rotation;
        this.originalScaleX = e.getScaleX();
        this.originalScaleY = e.getScaleY();

        // Tint is read from boundingBox r, g, b, a; restoreOriginal writes them back in the same order.
        this.originalTintR = e.boundingBox.r;
        this.originalTintG = e.boundingBox.g;
        this.originalTintB = e.boundingBox.b;
        this.originalTintA = e.boundingBox.a;

        this.entity = e;

    }

    public void restoreOriginal()
    {
        entity.position.x = originalX;
        entity.position.y = originalY;
        // The chained assignment gives zOrder and position.z the same restored depth.
        entity.zOrder = entity.position.z = originalZ;

        DebugEntityEditor.applyAngularVelocity(entity);

        entity.rotation = originalRotation;
        entity.setScale(originalScaleX, originalScaleY);

        entity.boundingBox.r = originalTintR;
        entity.boundingBox.g = originalTintG;
        entity.boundingBox.b = originalTintB;
        entity.boundingBox.a = originalTintA;

        // Dropping customProp lets isUnchanged return true again, as long as originalProp is also
        // null.
        customProp = null;
    }

    public float getX()
    {

        // The attribute is split on "|" and read by index: 0 x, 1 y, 2 z, 3 rotation, 4 scaleX, 5
        // scaleY. For example "10|20|0|0|1|2" gives getX 10 and getScaleY 2. Each getter splits
        // the string again on every call.
        if (entity.mapInfo.attributes.get("scene_0_values") != null)
        {
            String[] values = Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|");
            return Float.parseFloat(values[0]);
        }
        return originalX;
    }

    public float getY()
    {

        if (entity.mapInfo.attributes.get("scene_0_values") != null)
        {
            String[] values = Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|");
            return Float.parseFloat(values[1]);
        }
        return originalY;
    }

    public float getZ()
    {

        if (entity.mapInfo.attributes.get("scene_0_values") != null)
        {
            String[] values = Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|");
            return Float.parseFloat(values[2]);
        }
        return originalZ;
    }

    public float getRotation()
    {
        if (entity.mapInfo.attributes.get("scene_0_values") != null)
        {
            String[] values = Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|");
            return Float.parseFloat(values[3]);
        }
        return originalRotation;
    }

    public float getScaleX()
    {
        if (entity.mapInfo.attributes.get("scene_0_values") != null)
        {
            String[] values = Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|");
            return Float.parseFloat(values[4]);
        }
        return originalScaleX;
    }

    public float getScaleY()
    {
        if (entity.mapInfo.attributes.get("scene_0_values") != null)
        {
            String[] values = Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|");
            return Float.parseFloat(values[5]);
        }
        return originalScaleY;
    }



    /**
     * Position, rotation and depth are each the base plus the entity's drift from its original,
     * and scales are the base times the ratio of current to original scale. Example: base x 10,
     * original 100, current 105 gives positionX=15; base scaleX 1, original 2, current 3 gives
     * scaleX=1.5. Tint is printed as the current r|g|b|a.
     */
    public String describeChanges()
    {
        return "positionX=" + ((getX() + entity.position.x - originalX)) + ","
                + "positionY=" + (getY() + entity.position.y - originalY) + ","
                + "rotation=" + (getRotation() + entity.rotation - originalRotation) + ","
                + "scaleX=" + getScaleX() * (entity.getScaleX() / originalScaleX) + ","
                + "scaleY=" + getScaleY() * (entity.getScaleY() / originalScaleY) + ","
                + "positionZ=" + (getZ() + entity.position.z - originalZ) + ","
                + "tintColor=" + entity.boundingBox.r + "|" + entity.boundingBox.g + "|" + entity.boundingBox.b + "|" + entity.boundingBox.a + ","
                + "customProp=" + customProp
                + extraProps;
    }

    public boolean isUnchanged()
    {
        // A missing position counts as unchanged and returns before any field is read.
        if (entity.position == null) return true;

        // Geometry is compared after round2, so a difference that rounds to zero at two decimals
        // (such as 0.004) counts as no change, while tint must match exactly.
        return round2(entity.position.x - originalX) == 0 &&
                round2(entity.position.y - originalY) == 0 &&
                round2(entity.position.z - originalZ) == 0 &&
                round2(entity.rotation - originalRotation) == 0 &&
                round2(entity.getScaleX() - originalScaleX) == 0 &&
                round2(entity.getScaleY() - originalScaleY) == 0 &&
                entity.boundingBox.r == originalTintR &&
                entity.boundingBox.g == originalTintG &&
                entity.boundingBox.b == originalTintB &&
                entity.boundingBox.a == originalTintA &&
                    originalProp == null && customProp == null;
    }

    /**
     * Snapshots only position, rotation and scale; neither tint nor customProp is saved.
     */
    public void saveState()
    {
        this.savedX = entity.position.x;
        this.savedY = entity.position.y;
        this.savedZ = entity.position.z;
        this.savedRotation = entity.rotation;
        this.savedScaleX = entity.getScaleX();
        this.savedScaleY = entity.getScaleY();
    }

    public void restoreState()
    {
        entity.position.x = savedX;
        entity.position.y = savedY;
        // Same depth handling as restoreOriginal, so zOrder follows the saved z.
        entity.zOrder = entity.position.z = savedZ;
        DebugEntityEditor.applyAngularVelocity(entity);

        entity.rotation = savedRotation;
        entity.setScale(savedScaleX, savedScaleY);

        customProp = null;
    }

    public float round2(float number)
    {
        // Math.round on a float returns an int, giving two decimals: 1.234 becomes
        // round(123.4)=123, then 1.23.
        return Math.round(number * 100) / 100f;
    }

    @Override
    public String toString()
    {
        // Shows the same geometry figures as describeChanges, each rounded to two decimals, and
        // leaves out tint and props.
        return "x = " + round2(getX() + entity.position.x - originalX)
                + " y = " + round2(getY() + entity.position.y - originalY)
                + " z = " + round2(getZ() + entity.position.z - originalZ)
                + " rot = " + round2(getRotation() + entity.rotation - originalRotation)
                + " sx = " + round2(getScaleX() * (entity.getScaleX() / originalScaleX))
                + " sy = " + round2(getScaleY() * (entity.getScaleY() / originalScaleY));
    }
}
