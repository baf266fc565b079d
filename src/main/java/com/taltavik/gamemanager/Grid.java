/*
 * A uniform grid over the map, split into rowCount × columnCount cells stored row-major in one
 * array. Polygons and entities have their bounds converted into a block of cell indices by
 * getCellIndices; the indices are kept on the object (mapIndices or gridIndices) and the object is
 * added to each of those cells. getCellsAtPoint and getCellsInCamera both overwrite the shared
 * bounds Rect. After clear, both cells and bounds are null, so no other method may be called.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A uniform grid of cells; polygons and entities are registered to the cells their bounds cover.
 */
public class Grid {
    public GridCell[] cells;
    /**
     * Cell sizes are 1.2 × GameManager.frameRate wide and 1.2 × screenHeight tall, truncated to
     * int.
     */
    public int cellWidth = (int) (GameManager.frameRate * 1.2f);
    public int cellHeight = (int) (GameManager.screenHeight * 1.2f);

    public int rowCount = 1;
    public int columnCount = 1;
    public float originX, originY, gridHeight, gridWidth;

    public boolean isClearing = false;
    public Rect bounds = new Rect();

    public Grid(float originX, float originY, float width, float height) {
        this.originX = originX;
        this.originY = originY;
        this.gridHeight = height;
        this.gridWidth = width;

        // Rounding up with ceil gives a partial edge strip its own cell. For example, a height of
        // 1000 with a cellHeight of 300 gives 4 rows.
        this.rowCount = (int) Math.ceil(height / cellHeight);
        this.columnCount = (int) Math.ceil(width / cellWidth);

        // Index = row × columnCount + column, which matches getCellIndex and the row and column
        // the GridCell constructor derives.
        this.cells = new GridCell[rowCount * columnCount];

        for (int i = 0; i < this.cells.length; i++) {
            cells[i] = new GridCell(i, this.columnCount, cellWidth, cellHeight, originX, originY);
        }

    }


    public void clear() {
        // The flag stops a nested clear. Cells are dropped without being emptied, so deallocate
        // must run before clear, because it fails on a null array.
        if (isClearing) return;
        isClearing = true;
        cells = null;
        if (bounds != null) bounds.deallocate();
        bounds = null;
        isClearing = false;
    }

    /**
     * Registers a polygon to all the cells it spreads over, clamping its bounds to the grid.
     */
    public void addPolygonToCells(CollisionPoly poly) {
        // The clamp changes the polygon's own bounds, pulling them one unit inside the grid. With
        // originX 0 and width 1000, a minX of -50 becomes 1 and a maxX of 1200 becomes 999.
        if (poly.minX < originX) {
            poly.minX = originX + 1;
        }
        if (poly.maxX > originX + gridWidth) {
            poly.maxX = originX + gridWidth - 1;

        }
        if (poly.minY < originY) {
            poly.minY = originY + 1;
        }
        if (poly.maxY > originY + gridHeight) {
            poly.maxY = originY + gridHeight - 1;

        }

        int[] cellIDS = getCellIndices(poly.minX, poly.maxX, poly.minY, poly.maxY);
        poly.mapIndices = cellIDS;
        
        for (int i = 0; i < cellIDS.length; i++) {
            // Negative ids are skipped.
            if (cellIDS[i] >= 0) {
                cells[cellIDS[i]].addPolygon(poly);
            }
        }

    }

    /**
     * Registers an entity to all the cells it spreads through
     */
    public void insertEntity(Entity entity) {
        // The same in-place clamp as for polygons, this time changing the entity's edges.
        if (entity.left < originX) {
            entity.left = originX + 1;

        }
        if (entity.right > originX + gridWidth) {
            entity.right = originX + gridWidth - 1;

        }
        if (entity.top < originY) {
            entity.top = originY + 1;

        }
        if (entity.bottom > originY + gridHeight) {
            entity.bottom = originY + gridHeight - 1;

        }

        int[] cellIDS = getCellIndices(entity.left, entity.right, entity.top, entity.bottom);

        for (int i = 0; i < cellIDS.length; i++) {
            try {
                // An index past the end throws. The entity is then marked removed, and the loop
                // goes on, printing again for each bad index.
                if (cellIDS[i] >= 0) {
                    cells[cellIDS[i]].addEntity(entity);
                }
            } catch (Exception e) {
                Debug.print("Not inside grid Name " + entity.name);
                entity.setRemoved(true);
            }
        }
        entity.gridIndices = cellIDS;

    }

    /**
     * Registers an entity's data to all the cells its bounds cover.
     */
    public void registerEntity(Entity entity) {
        // This empty default applies when getCellIndices fails: the entity then records no cells
        // and registers nowhere.
        int[] cellIDS = new int[0];
        try {
            cellIDS = getCellIndices(entity.left, entity.right, entity.top, entity.bottom);

        } catch (OutOfMemoryError e) {
            Debug.print("getCellIDForPolygon ERROR: " + entity);
            String infoString = "BoundingBox possibly missing: " + entity + ", " + entity.animation.spineSkeleton.skeleton.getData().getName() + ", anim: " + PlatformService.getStringForHash(entity.animation.animationId) + "";
            GameError.handleSilent(infoString);
            if (Game.isDevMode)
                e.printStackTrace();

        }
        entity.gridIndices = cellIDS;
        // gridIndices is already assigned, so an entity that may not register still records the
        // cells it covers.
        if (!entity.canRegisterInGrid()) return;
        for (int i = 0; i < cellIDS.length; i++) {
            // Unlike insertEntity, this does no clamping; out-of-range ids are simply skipped.
            if (cellIDS[i] >= 0 && cellIDS[i] < cells.length) {
                cells[cellIDS[i]].registerEntity(entity);
            }
        }
    }

    public void deallocate() {
        for (int i = 0; i < cells.length; i++) {
            cells[i].deallocate();
        }
    }

    /**
     * Return an array of cell IDs that collide with the point specified.
     */
    public int[] getCellsAtPoint(float x, float y) {
        // The result covers a camera-sized rectangle placed at (x, y), not just the single cell
        // under the point.
        CameraController.getCameraRect(bounds);
        bounds.setPosition(x, y);
        return getCellIndices(bounds.getLeft(), bounds.getRight(), bounds.getTop(), bounds.getBottom());
    }

    /**
     * Get a cell instance at a specified ID.
     */
    public GridCell getCell(int id) {
        return cells[id];
    }

    /**
     * Returns the ID of the cell that contains the given point.
     */
    public int getCellIndex(float x, float y) {
        // For example, with origin (0,0), cellWidth 100, cellHeight 200 and 5 columns, the point
        // (250,450) falls in column 2, row 2, which is index 12. An x past the right edge does not
        // fail but lands in the next row.
        int cellID = (int) ((x - originX) / cellWidth) + ((int) ((y - originY) / cellHeight) * columnCount);
        return cellID;
    }

    /**
     * Return an array of cell IDs which the x y positions overlap on.
     */
    public int[] getCellIndices(float leftX, float rightX, float topY, float bottomY) {

        // These are the top-left, bottom-left and top-right corners; the other cells follow from
        // them.
        int cellID1 = getCellIndex(leftX, topY);
        int cellID2 = getCellIndex(leftX, bottomY);
        int cellID3 = getCellIndex(rightX, topY);

        // When all three corners share one cell, that cell is the whole result.
        if (cellID1 == cellID2 && cellID2 == cellID3) {
            return new int[]{cellID1};
        }

        int columns = Math.abs(cellID1 - cellID3) + 1;
        // The index gap between the left and right corners is the column span; the vertical gap
        // divided by columnCount is the row span.
        int rows = (Math.abs(cellID1 - cellID2) / columnCount) + 1;

        int index = 0;
        int[] cellIDS = new int[columns * rows];
        int last = 0;
        // The block is filled column by column, walking down one row per step. For example, with 5
        // columns and corners 6, 16 and 8, the result is 6,11,16,7,12,17,8,13,18.
        do {
            cellIDS[index++] = cellID1;
            last = cellID1;
            for (int j = 1; j < rows; j++) {
                last += columnCount;
                cellIDS[index++] = last;
            }
            cellID1++;
        } while (--columns > 0);


        return cellIDS;
    }

    /**
     * Gets the cell IDs that are inside the game camera.
     */
    public int[] getCellsInCamera() {
        CameraController.getCameraRect(bounds);

        return getCellIndices(bounds.getLeft(), bounds.getRight(), bounds.getTop(), bounds.getBottom());
    }

    public boolean isValidCell(int id) {
        return id >= 0 && id < cells.length;
    }

    public void drawGrid(PolygonSpriteBatch g, Point cameraPoint) {
        // Draws every cell's outline.
        for (int i = 0; i < cells.length; i++) {
            cells[i].drawCell(g, cameraPoint);
        }
    }


    /**
     * After a move: registers the entity in the cells its bounds now cover. The other names
     * are the same call as entities name it.
     */
    public void updateEntity(Entity entity) {
        // Nothing here removes the entity from cells it no longer covers, because the cell maps
        // only gain or replace entries.
        registerEntity(entity);
    }

    public void update(Entity entity) {
        registerEntity(entity);
    }

    public void updateCell(Entity entity) {
        registerEntity(entity);
    }

    public void updateObject(Entity entity) {
        registerEntity(entity);
    }

    public void updatePosition(Entity entity) {
        registerEntity(entity);
    }

    public void insert(CollisionPoly poly) {
        addPolygonToCells(poly);
    }
}
