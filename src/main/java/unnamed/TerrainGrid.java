/*
 * Turns a 24x24 height grid, loaded from a resource, into animated guide lines over a rendered
 * hole scene. setDetail must run first: it allocates the per-vertex arrays, loads the heights and
 * picks the vertical scale. updateTerrain then samples the grid around a position rotated by a
 * pitch angle, projects each sample through the hole scene and records which vertices the scene
 * trace reports visible. drawWireframe, reached through capture, paints height-coloured lines
 * between visible neighbours, and drawEdges, reached through draw, moves a white dot along each of
 * those lines every frame. sampleHeight and getCornerSamples read heights through the same grid
 * mapping.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TerrainGrid implements EventHandler {
    /**
     * One byte per cell, indexed column + row * 24; heights are always taken relative to cell 275,
     * which is column 11, row 11, the cell a zero offset maps to.
     */
    private byte[] heights;
    /**
     * Multiplier in sixteenths for sampleHeight and getCornerSamples: a height difference of 16
     * becomes 11 units.
     */
    private int tiltFactor;
    /**
     * Multiplier in sixteenths for the vertex heights built by updateTerrain; setDetail sets it to
     * 15, 17 or 19.
     */
    private int heightScale;
    /**
     * Chooses the quarter-turn mapping in rotateIndex; 0, or any value other than 1 to 3, leaves
     * cells unchanged.
     */
    private int orientation;
    /**
     * Output of rotateIndex, read right after each call, since every later call overwrites both
     * fields.
     */
    public int gridX;
    public int gridY;
    /**
     * Height of each of the 576 sample vertices from the last updateTerrain, compared between
     * neighbours to pick colours and dot speed.
     */
    private int[] projectedY;
    /**
     * Screen position of each vertex, written by the hole scene's projectIfVisible.
     */
    private Point[] vertices;
    /**
     * One bit per vertex, 9 * 64 = 576 bits, set when the scene trace reports that vertex visible.
     */
    private long[] visibleBits;
    /**
     * Dot position, 0 to 512, on the edge from each vertex to its neighbour in the next column;
     * drawEdge takes it as frac.
     */
    private int[] horizontalEdgeWear;
    /**
     * Same dot position for the edge to the neighbour in the next row.
     */
    private int[] verticalEdgeWear;
    /**
     * Scratch context for SceneRenderer.trace: config receives the sample point and mode is read
     * back afterwards.
     */
    public GameContext renderState = new GameContext();
    /** The frame the grid lies over: the hole scene's rendered image. */
    public Image image;

    // Maps a cell of the 24x24 grid according to the current orientation and stores it in gridX/gridY.
    private void rotateIndex(int col, int row) {
        int rotatedCol = col;
        int rotatedRow = row;

        // Example for orientation 1: (0, 0) becomes (0, 23) and (23, 0) becomes (0, 0), a quarter
        // turn; 2 is a half turn and 3 the opposite quarter turn.
        switch (orientation) {
            case 1:
                rotatedCol = row;
                rotatedRow = 23 - col;
                break;
            case 2:
                rotatedCol = 23 - col;
                rotatedRow = 23 - row;
                break;
            case 3:
                rotatedCol = 23 - row;
                rotatedRow = col;
                break;
        }

        gridX = rotatedCol;
        gridY = rotatedRow;
    }

    // Picks an RGB colour from the height difference between a vertex and the centre.
    private static int shadeColor(int a, int b) {
        int diff = a - b;

        if (diff < 0) {
            diff = -diff;
        }

        // A vertex at or above the centre takes the first colour set, one below it the second;
        // both are banded on the absolute difference as 6 or more, 4 to 5, 3, 1 to 2 and 0.
        // Example: a = 10, b = 5 gives diff 5, the second band of the first set.
        if (a >= b) {
            if (diff >= 6) {
                return 14622238;
            } else if (diff >= 4) {
                return 14651422;
            } else if (diff >= 3) {
                return 13555996;
            } else if (diff >= 1) {
                return 9288247;
            } else if (diff >= 0) {
                return 7446841;
            }
        }

        if (diff >= 6) {
            return 3830480;
        } else if (diff >= 4) {
            return 502647;
        } else if (diff >= 3) {
            return 4766918;
        } else if (diff >= 1) {
            return 502647;
        } else if (diff >= 0) {
            return 7446841;
        } else {
            return 0;
        }
    }

    // Plots a single white pixel at the position given by frac (0..512) along the line.
    private static void drawEdge(Graphics graphics, int x1, int y1, int x2, int y2, int frac) {
        // The caller's colour is saved here and put back at the end.
        int oldColor = graphics.getColor();

        graphics.setColor(0xFFFFFF);

        int dx = x2 - x1;
        int dy = y2 - y1;
        int dxWidth = dx;
        int dyHeight = -dy;

        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;

        // Walks the line in Bresenham steps along its longer axis and plots only the pixel whose
        // coordinate on that axis equals the target, then stops.
        if (dx >= dy) {
            // On shallow lines the target is measured from x1: x1 = 0, x2 = 100, frac = 128 gives
            // 0 + 128 * 100 / 512 = 25.
            frac = x1 + (frac * dxWidth) / 512;

            int xStart;
            int yStart;
            int xEnd;
            int yEnd;
            // The endpoints swap so the walk always runs towards larger x.
            if (x1 > x2) {
                xStart = x2;
                yStart = y2;
                xEnd = x1;
                yEnd = y1;
            } else {
                xStart = x1;
                yStart = y1;
                xEnd = x2;
                yEnd = y2;
            }

            int stepY = yStart <= yEnd ? 1 : -1;
            int err = dx;
            int e2 = dx << 1;
            int dy2 = dy << 1;

            while (xStart <= xEnd) {
                if (frac == xStart) {
                    graphics.drawLine(xStart, yStart, xStart, yStart);
                    break;
                }

                xStart++;
                err -= dy2;
                if (err < 0) {
                    yStart += stepY;
                    err += e2;
                }
            }
        } else {
            // On steep lines the target is measured from y2 back towards y1: y1 = 10, y2 = 30,
            // frac = 256 gives 30 + 256 * -20 / 512 = 20.
            frac = y2 + (frac * dyHeight) / 512;

            int xStart;
            int yStart;
            int xEnd;
            int yEnd;
            if (y1 > y2) {
                xStart = x2;
                yStart = y2;
                xEnd = x1;
                yEnd = y1;
            } else {
                xStart = x1;
                yStart = y1;
                xEnd = x2;
                yEnd = y2;
            }

            int stepX = xStart <= xEnd ? 1 : -1;
            int err = dy;
            int e2 = dx << 1;
            int dy2 = dy << 1;

            while (yStart <= yEnd) {
                if (yStart == frac) {
                    graphics.drawLine(xStart, yStart, xStart, yStart);
                    break;
                }

                yStart++;
                err -= e2;
                if (err < 0) {
                    xStart += stepX;
                    err += dy2;
                }
            }
        }

        graphics.setColor(oldColor);
    }

    // Draws a line pixel by pixel, interpolating the colour from rgb1 to rgb2 in 8.8 fixed point.
    private static void drawShadedEdge(Graphics graphics, int x1, int y1, int x2, int y2, int rgb1, int rgb2) {
        int origColor = graphics.getColor();

        int dx = x2 - x1;
        int dy = y2 - y1;
        int redOffset = 0;
        int greenOffset = 0;
        int blueOffset = 0;

        int r1 = (rgb1 >> 16) & 0xFF;
        int g1 = (rgb1 >> 8) & 0xFF;
        int b1 = rgb1 & 0xFF;

        int r2 = (rgb2 >> 16) & 0xFF;
        int g2 = (rgb2 >> 8) & 0xFF;
        int b2 = rgb2 & 0xFF;

        // Shifting each channel left 8 gives it 8 fraction bits, so the per-pixel step below keeps
        // its remainder.
        r1 <<= 8;
        g1 <<= 8;
        b1 <<= 8;

        r2 <<= 8;
        g2 <<= 8;
        b2 <<= 8;

        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;

        if (dx >= dy) {
            int startX, startY, endX, endY;
            int startR, startG, startB;
            int endR,   endG,   endB;

            // Colours swap together with the endpoints, so rgb1 still sits at the (x1, y1) end of
            // the gradient.
            if (x1 > x2) {
                startX = x2; startY = y2;
                endX   = x1; endY   = y1;
                startR = r2; startG = g2; startB = b2;
                endR   = r1; endG   = g1; endB   = b1;
            } else {
                startX = x1; startY = y1;
                endX   = x2; endY   = y2;
                startR = r1; startG = g1; startB = b1;
                endR   = r2; endG   = g2; endB   = b2;
            }

            // Each step is the channel change per pixel, and a zero-length line keeps a step of 0.
            // Example: red going from 0 to 255 over dx = 10 gives 65280 / 10 = 6528, about 25.5
            // levels per pixel.
            if (dx > 0) {
                redOffset   = (endR - startR) / dx;
                greenOffset = (endG - startG) / dx;
                blueOffset  = (endB - startB) / dx;
            }

            int stepY = startY <= endY ? 1 : -1;
            int err   = dx;
            int e2    = dx << 1;
            int dy2   = dy << 1;

            while (startX <= endX) {
                // The step is added before the pixel is drawn, so the first pixel is already one
                // step past the start colour.
                startR += redOffset;
                startG += greenOffset;
                startB += blueOffset;

                int color = (startR >> 8 << 16) + (startG >> 8 << 8) + (startB >> 8);
                graphics.setColor(color);
                graphics.drawLine(startX, startY, startX, startY);

                err -= dy2;
                startX++;
                if (err < 0) {
                    startY += stepY;
                    err     += e2;
                }
            }
        } else {
            int startX, startY, endX, endY;
            int startR, startG, startB;
            int endR,   endG,   endB;

            if (y1 > y2) {
                startX = x2; startY = y2;
                endX   = x1; endY   = y1;
                startR = r2; startG = g2; startB = b2;
                endR   = r1; endG   = g1; endB   = b1;
            } else {
                startX = x1; startY = y1;
                endX   = x2; endY   = y2;
                startR = r1; startG = g1; startB = b1;
                endR   = r2; endG   = g2; endB   = b2;
            }

            if (dy > 0) {
                redOffset   = (endR - startR) / dy;
                greenOffset = (endG - startG) / dy;
                blueOffset  = (endB - startB) / dy;
            }

            int stepX = startX <= endX ? 1 : -1;
            int err   = dy;
            int e2    = dx << 1;
            int dy2   = dy << 1;

            while (startY <= endY) {
                startR += redOffset;
                startG += greenOffset;
                startB += blueOffset;

                int color = (startR >> 8 << 16) + (startG >> 8 << 8) + (startB >> 8);
                graphics.setColor(color);
                graphics.drawLine(startX, startY, startX, startY);

                err -= e2;
                startY++;
                if (err < 0) {
                    startX += stepX;
                    err     += dy2;
                }
            }
        }

        // The caller's colour is put back.
        graphics.setColor(origColor);
    }

    public TerrainGrid() {
        super();

        // These defaults hold until setDetail; a heightScale of 15 is the value detail 11 picks.
        tiltFactor = 11;
        heightScale = 15;
        orientation = 0;
    }

    public final void setDetail(int detail) {
        // Each buffer is allocated only while it is still null, so repeated calls keep the
        // existing arrays and change only heightScale.
        System.gc();

        if (projectedY == null) {
            projectedY = new int[576];
        }

        if (vertices == null) {
            vertices = new Point[576];

            for (int i = 0; i < 576; i++) {
                vertices[i] = new Point();
            }
        }

        if (visibleBits == null) {
            visibleBits = new long[9];
        }

        if (horizontalEdgeWear == null) {
            horizontalEdgeWear = new int[576];
        }

        if (verticalEdgeWear == null) {
            verticalEdgeWear = new int[576];
        }

        if (heights == null) {
            // The loaded bytes must cover index 575, the highest cell read (23 + 23 * 24).
            heights = ResourceLoader.loadBytes("green.grn");
        }

        // Detail 11, 13 and 15 give heightScale 15, 17 and 19; any other value keeps the current
        // scale.
        switch (detail) {
            case 11:  heightScale = 15; break;
            case 13:  heightScale = 17; break;
            case 15:  heightScale = 19; break;
        }

        System.gc();
    }

    private boolean isVisible(int index) {
        // Example: index 275 is word 4, bit 19.
        int word = index / 64;
        int bit  = index % 64;
        return (visibleBits[word] & (1L << bit)) != 0L;
    }

    private void markVisible(int index) {
        int word = index / 64;
        int bit  = index % 64;
        visibleBits[word] |= 1L << bit;
    }

    public final void updateTerrain(Vector3 position, HoleScene hole, int pitchDegrees) {
        // The >> 8 after the rotation below treats these as scaled by 256.
        int sin = FixedMath.sin(pitchDegrees);
        int cos = FixedMath.cos(pitchDegrees);
        Vector3 tempPosition = new Vector3();

        // Visibility is rebuilt from nothing on every call, so a vertex hidden now stops being
        // drawn.
        for (int i = 0; i < visibleBits.length; i++) {
            visibleBits[i] = 0L;
        }

        for (int z = 0; z < 24; z++) {
            for (int x = 0; x < 24; x++) {
                int index = x + z * 24;
                // Offsets run from -368 to +368 in steps of 32, one cell apart, and are rotated by
                // pitchDegrees before being added to position.
                int rawWorldX = x * 32 - 368;
                int rawWorldZ = z * 32 - 368;
                int worldX = (rawWorldX * cos - rawWorldZ * sin) >> 8;
                int worldZ = (rawWorldX * sin + rawWorldZ * cos) >> 8;

                tempPosition.x = worldX + position.x;
                tempPosition.z = worldZ + position.z;

                // Maps the rotated point back to a cell. At pitch 0, x = 11 gives offset -16,
                // delta 16 and cell 11, while x = 12 gives delta -16 and cell 12, so each sample
                // lands on its own cell.
                int gridX = computeGridX(tempPosition, position);
                int gridZ = computeGridY(tempPosition, position);
                rotateIndex(gridX, gridZ);

                int heightBase = heights[this.gridX + this.gridY * 24];
                // Height above the centre cell, scaled by heightScale / 16: a difference of 8 at
                // scale 15 gives 120 >> 4 = 7.
                tempPosition.y = heightScale * (heightBase - heights[275]) >> 4;
                tempPosition.y += position.y;

                projectedY[index] = tempPosition.y;

                // Only a vertex the scene projects onto the screen is traced, and it counts as
                // visible only when the trace ends in mode 3.
                if (hole.projectIfVisible(tempPosition, vertices[index])) {
                    renderState.config.set(tempPosition);
                    SceneRenderer.trace(hole.scene, renderState);

                    if (renderState.mode == 3) {
                        markVisible(index);
                    }
                }
            }
        }

        // An edge with both ends visible restarts its dot at 256, mid-edge; the first test covers
        // edges to the next column and the second, with index roles swapped, edges to the next
        // row.
        for (int z = 0; z < 23; z++) {
            for (int x = 0; x < 23; x++) {
                int index = x + z * 24;
                int rightIndex = index + 1;

                if (isVisible(index) && isVisible(rightIndex)) {
                    horizontalEdgeWear[index / 1] = 256;
                }

                index = z + x * 24;
                rightIndex = z + (x + 1) * 24;
                if (isVisible(index) && isVisible(rightIndex)) {
                    verticalEdgeWear[index / 1] = 256;
                }
            }
        }
    }

    /**
     * Returns terrainOrigin.y plus the cell's height above the centre cell times tiltFactor / 16,
     * e.g. a difference of 8 gives 88 >> 4 = 5; the call overwrites gridX and gridY.
     */
    public final int sampleHeight(Vector3 worldPosition, Vector3 terrainOrigin) {
        int gridX = computeGridX(worldPosition, terrainOrigin);
        int gridZ = computeGridY(worldPosition, terrainOrigin);
        rotateIndex(gridX, gridZ);

        int index = this.gridX + this.gridY * 24;
        int height = heights[index] - heights[275];
        return terrainOrigin.y + (tiltFactor * height >> 4);
    }

    /**
     * Keeps a coordinate in 0..23, so positions beyond the grid reuse the border cell.
     */
    private static int clampX(int x) {
        if (x < 0)  return 0;
        if (x >= 24) return 23;
        return x;
    }

    private static int clampY(int y) {
        if (y < 0)  return 0;
        if (y >= 24) return 23;
        return y;
    }

    /**
     * Example: delta 0 gives 11; delta 40 gives 11 - 1 = 10, then 9 because delta exceeds 32;
     * delta 32 stays at 10; delta -10 gives 12, because every negative delta passes the < 32 test.
     */
    private int computeGridX(Vector3 point, Vector3 origin) {
        int delta = origin.x - point.x;
        int gridX = 11 - (delta / 32);

        if (delta > 0) {
            if (delta > 32) gridX--;
        } else if (delta < 0) {
            if (delta < 32) gridX++;
        }

        return clampX(gridX);
    }

    /**
     * Same mapping as computeGridX, applied to z.
     */
    private int computeGridY(Vector3 point, Vector3 origin) {
        int delta = origin.z - point.z;
        int gridY = 11 - (delta / 32);

        if (delta > 0) {
            if (delta > 32) gridY--;
        } else if (delta < 0) {
            if (delta < 32) gridY++;
        }

        return clampY(gridY);
    }

    /**
     * Fills samples[0..3] with the cell, its next-column neighbour, the diagonal neighbour and its
     * next-row neighbour, in that order around the quad, each with a height computed as in
     * sampleHeight; samples needs four existing entries.
     */
    public final void getCornerSamples(Vector3 worldPosition, Vector3 terrainOrigin, Region[] samples) {
        int gridX = computeGridX(worldPosition, terrainOrigin);
        int gridZ = computeGridY(worldPosition, terrainOrigin);
        rotateIndex(gridX, gridZ);

        gridX = this.gridX;
        gridZ = this.gridY;

        samples[0].height = terrainOrigin.y + (tiltFactor * (heights[gridX + gridZ * 24] - heights[275]) >> 4);
        samples[0].gridX = gridX;
        samples[0].gridY = gridZ;

        // Because of the clamping, a cell in column or row 23 serves as its own neighbour.
        int nextX = clampX(gridX + 1);
        samples[1].height = terrainOrigin.y + (tiltFactor * (heights[nextX + gridZ * 24] - heights[275]) >> 4);
        samples[1].gridX = nextX;
        samples[1].gridY = gridZ;

        int diagonalX = clampX(gridX + 1);
        int diagonalZ = clampY(gridZ + 1);
        samples[2].height = terrainOrigin.y + (tiltFactor * (heights[diagonalX + diagonalZ * 24] - heights[275]) >> 4);
        samples[2].gridX = diagonalX;
        samples[2].gridY = diagonalZ;

        int nextZ = clampY(gridZ + 1);
        samples[3].height = terrainOrigin.y + (tiltFactor * (heights[gridX + nextZ * 24] - heights[275]) >> 4);
        samples[3].gridX = gridX;
        samples[3].gridY = nextZ;
    }

    /**
     * Runs once per frame on the visibility, vertices and heights left by the last updateTerrain,
     * moving each dot by four times the height difference between the edge's two ends.
     */
    public final void drawEdges(Graphics graphics) {
        int index = 0;

        for (int z = 0; z < 23; z++) {
            for (int x = 0; x < 23; x++) {
                index = x + z * 24;
                int rightIndex = index + 1;

                // Only edges to the next column in columns 10 to 12 of rows 0 to 13 are animated.
                // Example: a difference of 3 adds 12 per frame, so a dot starting at 256 passes
                // 512 after 22 frames and restarts at 0.
                if (z < 14 && x >= 10 && x <= 12 && isVisible(index) && isVisible(rightIndex)) {
                    int hDelta = projectedY[index] - projectedY[rightIndex];
                    horizontalEdgeWear[index / 1] += (hDelta << 2) / 1;

                    // A dot leaving one end re-enters at the other, so it keeps looping in the
                    // same direction.
                    if (horizontalEdgeWear[index / 1] > 512) {
                        horizontalEdgeWear[index / 1] = 0;
                    } else if (horizontalEdgeWear[index / 1] < 0) {
                        horizontalEdgeWear[index / 1] = 512;
                    }

                    drawEdge(graphics,
                            vertices[index].x,     vertices[index].y,
                            vertices[rightIndex].x, vertices[rightIndex].y,
                            horizontalEdgeWear[index / 1]);
                }

                index = z + x * 24;
                rightIndex = z + (x + 1) * 24;

                // Edges to the next row, in columns 10 to 13 of rows 0 to 12.
                if (x < 13 && z >= 10 && z <= 13 && isVisible(index) && isVisible(rightIndex)) {
                    int screenDX = Math.abs(vertices[rightIndex].x - vertices[index].x);
                    int screenDY = Math.abs(vertices[rightIndex].y - vertices[index].y);
                    int hDelta   = projectedY[index] - projectedY[rightIndex];

                    // The sign flips on lines that are steeper on screen, because drawEdge
                    // measures frac from the first endpoint on shallow lines but from the second
                    // on steep ones.
                    if (screenDX >= screenDY) {
                        verticalEdgeWear[index / 1] += (hDelta << 2) / 1;
                    } else {
                        verticalEdgeWear[index / 1] -= (hDelta << 2) / 1;
                    }

                    if (verticalEdgeWear[index / 1] < 0) {
                        verticalEdgeWear[index / 1] = 512;
                    } else if (verticalEdgeWear[index / 1] > 512) {
                        verticalEdgeWear[index / 1] = 0;
                    }

                    drawEdge(graphics,
                            vertices[index].x,     vertices[index].y,
                            vertices[rightIndex].x, vertices[rightIndex].y,
                            verticalEdgeWear[index / 1]);
                }
            }
        }
    }

    /**
     * As the layer over the green: draws the shaded lines into frame, just rebuilt, so they stay
     * on it until the next rebuild.
     */
    public final void capture(Image frame) {
        // MIDP gives Graphics only for a mutable image; getGraphics on an immutable one throws
        // IllegalStateException.
        drawWireframe(frame.getGraphics());
    }

    /** As the layer over the green: draws the dots moving along the lines, once per frame. */
    public final void draw(Graphics graphics) {
        drawEdges(graphics);
    }

    /**
     * Covers the same edge subset as drawEdges, colouring each end by its height against vertex
     * 275, the centre, using arrays from the last updateTerrain.
     */
    public final void drawWireframe(Graphics graphics) {
        int index = 0;
        int centerHeight = projectedY[275];

        for (int z = 0; z < 23; z++) {
            for (int x = 0; x < 23; x++) {
                index = x + z * 24;
                int rightIndex = index + 1;

                if (z < 14 && x >= 10 && x <= 12 && isVisible(index) && isVisible(rightIndex)) {
                    int x1, y1, x2, y2;

                    // When both ends share a height, the second end takes the first end's screen
                    // y, so the line is drawn level.
                    if (projectedY[index] != projectedY[rightIndex]) {
                        x1 = vertices[index].x;     y1 = vertices[index].y;
                        x2 = vertices[rightIndex].x; y2 = vertices[rightIndex].y;
                    } else {
                        x1 = vertices[index].x;     y1 = vertices[index].y;
                        x2 = vertices[rightIndex].x; y2 = vertices[index].y;
                    }

                    int rgb1 = shadeColor(projectedY[index],   centerHeight);
                    int rgb2 = shadeColor(projectedY[rightIndex], centerHeight);
                    drawShadedEdge(graphics, x1, y1, x2, y2, rgb1, rgb2);
                }

                index = z + x * 24;
                rightIndex = z + (x + 1) * 24;

                if (x < 13 && z >= 10 && z <= 13 && isVisible(index) && isVisible(rightIndex)) {
                    int rgb1 = shadeColor(projectedY[index],   centerHeight);
                    int rgb2 = shadeColor(projectedY[rightIndex], centerHeight);
                    drawShadedEdge(graphics,
                            vertices[index].x,     vertices[index].y,
                            vertices[rightIndex].x, vertices[rightIndex].y,
                            rgb1, rgb2);
                }
            }
        }
    }
}
