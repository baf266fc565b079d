/*
 * Holds one map entity's parsed description: name, type, transform, bounds and attribute
 * dictionary. Depending on the entity, it also holds textures, a font, polygon mesh data, tint
 * data or a Spine animation path. Three parsers fill it from a raw key/value entry:
 * parseSimpleEntry for plain entities, parsePolygonEntry for textured multi-polygon meshes and
 * parseSpineEntry for skeletal animations. Each parser stores the raw entry in sourceMap, which
 * toString prints. Textures and fonts load through the given PolygonMap relative to mapPath, so
 * each parser sets mapPath before any loading. dispose drops the references and frees the font.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class EntityMapInfo {

	public String mapPath;
	/**
	 * Static, shared by all instances: the mapPath most recently seen by parseSimpleEntry.
	 */
	public static String lastMapPath;
	public String name;
	public String type;

	public float[] position;
	public float[] rotation;
	public float[][] tintColorList;
	public float[][][] tintVertices;
	public float[] scale;
	public float[] tintColor;
	public DictionaryKeyValue<String, String> attributes;
	public float[] bounds;
	/**
	 * Indexed by polygon, then vertex, then coordinate; the third coordinate of a polygon's first
	 * vertex is its z for draw-order sorting.
	 */
	public float[][][] vertices;//Vertices
	public int[][] triangles;
	public float[][][] uvs;
	public Bitmap[] textures;
	public GameFont font;


	public DictionaryKeyValue<String, String> sourceMap;
	public String spineAnimationPath;
	public boolean lowEndDevice;
	public boolean hidden;

	public EntityMapInfo(EntityMapInfo obj) {
		// Java assignment shares the arrays and dictionary with the source rather than copying
		// them. Only these seven fields are taken; every other field keeps its default.
		name = obj.name;
		position = obj.position;
		rotation = obj.rotation;
		scale = obj.scale;
		tintColor = obj.tintColor;
		attributes = obj.attributes;
		bounds = obj.bounds;
	}

    public EntityMapInfo() {
    }

    public boolean isDisposed = false;
	public void dispose() {
		// Guards against re-entry while clearing; the flag is cleared at the end so a later
		// dispose runs again.
		if (isDisposed) return;
		isDisposed = true;

		position = null;
		rotation = null;
		bounds = null;
		scale = null;
		tintColor = null;
		textures = null;
		// The font is disposed here, while textures are only dereferenced.
		if (font != null) font.dispose();
		font = null;
		attributes = null;
		sourceMap = null;


		vertices = null;
		triangles = null;
		uvs = null;

		isDisposed = false;
	}

    public Bitmap[] loadTextures(PolygonMap map, DictionaryKeyValue<String, String> entityData) {
        // The "texture" value is comma-separated and each file loads relative to mapPath, which
        // must already be set. "a.png,b.png" yields two bitmaps in that order.
        String[] textureFiles = Utility.splitString(entityData.get("texture"), ",");
        Bitmap[] textures = new Bitmap[textureFiles.length];
        for (int i = 0; i < textureFiles.length; i++) {
            textures[i] = map.loadBitmap(textureFiles[i], mapPath);
        }
        return textures;
    }

    public void parseSimpleEntry(PolygonMap map, DictionaryKeyValue<String, String> map1) {
		String name = map1.get("name");
		mapPath = map1.get("mapPath");
		// Updated only by this parser.
		lastMapPath = mapPath;
		float[] position = Utility.parseFloatVector(map1.get("position"));
		float[] rotation = null;
		// Rotation and bounds stay null when their keys are absent, while scale defaults to {1, 1,
		// 1}.
		if (map1.containsKey("rotation")) rotation = Utility.parseFloatVector(map1.get("rotation"));
		float[] bounds = null;
		if (map1.containsKey("bounds")) bounds = Utility.parseFloatVector(map1.get("bounds"));

		float[] scale = {1, 1, 1};
		if (map1.containsKey("scale")) scale = Utility.parseFloatVector(map1.get("scale"));
		// Attributes arrive as "key=value" pairs separated by ";".
		DictionaryKeyValue<String, String> attributes = Utility.parseKeyValuePairs(Utility.splitByDelimiter(map1.get("attributes"), ";"), "=");

        // Uses the tintColor attribute when present, otherwise {1, 1, 1, 1}.
        float[] tintColor = attributes != null && attributes.get("tintColor") != null ? Utility.parseFloatVector(attributes.get("tintColor")) : new float[]{1, 1, 1, 1};

        Bitmap[] textures = null;
		if (map1.containsKey("texture")) textures = loadTextures(map, map1);
		// The type key is required; it is trimmed and upper-cased, so " spine " becomes "SPINE".
		String type = map1.get("type").trim().toUpperCase();
		if (map1.containsKey("font")) {
			// Writes the font field directly, so without a "font" key any earlier font stays. A
			// failed load only logs a debug message and parsing continues.
			font = map.loadFont(map1.get("font"), mapPath);
			if (font == null) Debug.log("TSOP");
		}
		setAll(name, position, rotation, scale, tintColor, attributes);
		this.bounds = bounds;
		// Clears tint data that an earlier polygon parse may have left.
		tintVertices = null;
		tintColorList = null;
		this.sourceMap = map1;
		this.textures = textures;
		this.type = type;
		// lowEndDevice depends only on the key being present. hidden is true only when the
		// attribute reads "true" in any case; Boolean.parseBoolean returns false for a missing
		// value.
		this.lowEndDevice = attributes.containsKey("lowEndDevice");
		this.hidden = Boolean.parseBoolean(attributes.get("hidden"));
	}

	public void setAll(String name, float[] position, float[] rotation, float[] scale, float[] tintColor, DictionaryKeyValue<String, String> attributes) {
		this.name = name;
		this.position = position;
		this.rotation = rotation;
		this.scale = scale;
		this.tintColor = tintColor;
		this.attributes = attributes;
	}


	public void parsePolygonEntry(PolygonMap map, DictionaryKeyValue<String, String> entityData) {

        // Polygon entries need name, mapPath, position, bounds, vertices, triangles, uvs and
        // texture. Rotation is always zero and scale one.
        String name = entityData.get("name");

        mapPath = entityData.get("mapPath");

        float[] position = Utility.parseFloatVector(entityData.get("position"));
        float[] bounds = Utility.parseFloatVector(entityData.get("bounds"));
        float[] scale = {1f, 1f, 1f};
        float[] rotation = {0f, 0f, 0f};

        // Parse vertices, triangles, UVs, and textures
        float[][][] vertices; // Multi-polygon support: outer array represents multiple polygons.
        int[][] triangles;
        float[][][] uvs;
        Bitmap[] textures;

        // Handle vertices, triangles, and UVs
        if (entityData.get("vertices").startsWith("[")) {
            // Multi-part polygon case
            String[] polyVertices = Utility.splitByDelimiter(entityData.get("vertices"), "],[");
            vertices = new float[polyVertices.length][][];
            for (int idx = 0; idx < polyVertices.length; idx++) {
                vertices[idx] = Utility.parseFloatMatrix(Utility.splitByDelimiter(polyVertices[idx], "),("));
            }
        } else {
            // Single-part polygon case
            vertices = new float[][][]{Utility.parseFloatMatrix(Utility.splitByDelimiter(entityData.get("vertices"), "),("))};
        }

        if (entityData.get("vertices").startsWith("[")) {
            // Multi-part polygon case for triangles
            triangles = new int[vertices.length][];
            // Triangles arrive as one flat list. Chunk idx starts after the sizes of all earlier
            // chunks. For example, two
            // 4-vertex polygons take temp[0..3] and temp[4..7].
            int[] temp = Utility.parseIntArray(Utility.splitByDelimiter(entityData.get("triangles"), ","));
            int offset = 0;
            for (int idx = 0; idx < vertices.length; idx++) {
                // Each chunk's size equals its polygon's vertex count, and offset sums the counts
                // already used.
                triangles[idx] = new int[vertices[idx].length];
                for (int s = 0; s < triangles[idx].length; s++) {
                    triangles[idx][s] = temp[offset + s];
                }
                offset += triangles[idx].length;
            }
        } else {
            // Single-part polygon case for triangles
            triangles = new int[][]{Utility.parseIntArray(Utility.splitByDelimiter(entityData.get("triangles"), ","))};
        }

        // UVs use the same layout rules as vertices.
        if (entityData.get("uvs").startsWith("[")) {
            // Multi-part polygon case
            String[] polyUVs = Utility.splitByDelimiter(entityData.get("uvs"), "],[");
            uvs = new float[polyUVs.length][][];
            for (int idx = 0; idx < polyUVs.length; idx++) {
                uvs[idx] = Utility.parseFloatMatrix(Utility.splitByDelimiter(polyUVs[idx], "),("));
            }
        } else {
            // Single-part polygon case
            uvs = new float[][][]{Utility.parseFloatMatrix(Utility.splitByDelimiter(entityData.get("uvs"), "),("))};
        }

        // Handle textures
        if (entityData.get("texture").contains(",")) {
            // Multiple textures case
            String[] textureFiles = Utility.splitString(entityData.get("texture"), ",");
            textures = new Bitmap[textureFiles.length];
            for (int idx = 0; idx < textureFiles.length; idx++) {
                textures[idx] = map.loadBitmap(textureFiles[idx], mapPath);
            }
        } else {
            // Single texture for all parts
            Bitmap sharedTexture = map.loadBitmap(entityData.get("texture"), mapPath);
            textures = new Bitmap[vertices.length];
            for (int idx = 0; idx < vertices.length; idx++) {
                textures[idx] = sharedTexture;
            }
        }

        DictionaryKeyValue<String, String> attributes = Utility.parseKeyValuePairs(Utility.splitByDelimiter(entityData.get("attributes"), ";"), "=");
        float[] tintColor = new float[]{1, 1, 1, 1};

        // Handle tintColor and dynamic tint colors
        if (attributes.containsKey("tintColor")) {
            String tintStr = attributes.get("tintColor");

            // "),(" means per-vertex colours grouped by polygon, stored in tintVertices. Otherwise
            // a leading "[" means one colour per polygon, stored in tintColorList. Anything else
            // is one colour for the whole entity. In the first two cases tintColor stays {1, 1, 1,
            // 1}.
            if (tintStr.contains("),(")) {
                // Multi-polygon tint case
                String[] polyTints = Utility.splitByDelimiter(attributes.get("tintColor"), "],[");

                tintVertices = new float[polyTints.length][][];
                for (int idx = 0; idx < polyTints.length; idx++) {
                    tintVertices[idx] = Utility.parseFloatMatrix(Utility.splitByDelimiter(polyTints[idx], "),("));
                }
            } else {
                if (tintStr.startsWith("[")) {
                    String[] polyTints = Utility.splitByDelimiter(attributes.get("tintColor"), "],[");
                    tintColorList = new float[polyTints.length][];

                    for (int idx = 0; idx < polyTints.length; idx++) {
                        tintColorList[idx] = Utility.parseFloatVector(polyTints[idx]);
                    }
                } else {
                    // Single-color case
                    tintColor = Utility.parseFloatVector(attributes.get("tintColor"));
                }
            }
        }

        // Sort vertices, UVs, triangles and textures by the z value of each polygon's first vertex
        if (vertices.length > 1) {  // Only sort when multiple polygons exist
            // Compares each polygon with every later one and swaps when the earlier one has the
            // larger z, which ends in ascending z order. With z values 5, 2, 8, i = 0 swaps to 2,
            // 5, 8 and nothing else moves. Vertices, UVs, triangles and textures swap together so
            // one index still names one polygon.
            for (int i = 0; i < vertices.length - 1; i++) {
                int j = i + 1;

                while (j < vertices.length) {
                    // Check if the first vertex's z value is greater for sorting
                    if (vertices[i][0][2] > vertices[j][0][2]) {
                        // Swap vertices
                        float[][] temp = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = temp;

                        // Swap UVs
                        float[][] tempUV = uvs[i];
                        uvs[i] = uvs[j];
                        uvs[j] = tempUV;

                        // Swap triangles
                        int[] temp2 = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = temp2;

                        // Swap textures
                        Bitmap temp3 = textures[i];
                        textures[i] = textures[j];
                        textures[j] = temp3;
                    }
                    j++;
                }
            }
        }

        // Reassign parsed values
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.sourceMap = entityData;
        this.textures = textures;
        // Polygon entries leave hidden and type as they were.
        this.lowEndDevice = attributes.containsKey("lowEndDevice");
    }


	public void parseSpineEntry(PolygonMap map, DictionaryKeyValue<String, String> entityData) {

        String name = entityData.get("name");

        mapPath = entityData.get("mapPath");
        // Spine entries need position, rotation and scale; bounds are optional.
        float[] position = Utility.parseFloatVector(entityData.get("position"));
        float[] rotation = Utility.parseFloatVector(entityData.get("rotation"));
        float[] bounds = null;
        if(entityData.containsKey("bounds")) bounds = Utility.parseFloatVector(entityData.get("bounds"));
        float[] scale = Utility.parseFloatVector(entityData.get("scale"));
        DictionaryKeyValue<String, String> attributes = Utility.parseKeyValuePairs(Utility.splitByDelimiter(entityData.get("attributes"), ";"), "=");
        float[] tintColor = attributes != null && attributes.get("tintColor") != null ? Utility.parseFloatVector(attributes.get("tintColor")) : new float[]{1, 1, 1, 1};
		String spineAnimationPath = entityData.get("texture");

		// An attached spine animation path takes the place of the texture path
		if(attributes.containsKey("attached_spine_animation_path")){
			// When present, the attached path overrides the texture value as the animation path.
			spineAnimationPath = attributes.get("attached_spine_animation_path");
		}

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.sourceMap = entityData;
		this.spineAnimationPath = spineAnimationPath;
    }

	public void reset() {
		// Restores name, transform, tint and attributes to defaults, with tint on a 0 to 255
		// scale. Every other field keeps its value.
		name = "";
		position = new float[]{0, 0, 0};
		rotation = new float[]{0, 0, 0};
		scale = new float[]{1, 1, 1};
		tintColor = new float[]{255, 255, 255, 255};
		attributes = new DictionaryKeyValue<String, String>();

	}

	@Override
	public String toString() {
		// Before any parse, this falls back to Object's default text.
		if (sourceMap == null) return super.toString();
		else return sourceMap.toString();
	}

}
