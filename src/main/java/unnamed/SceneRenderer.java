package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * STAND-IN DRAWING. This is not the game's software renderer: render() draws every triangle of
 * the hole as one flat colour (its texture's colour at the triangle's baked light) through the
 * camera projection, far to near, and the sprites as flat rectangles. trace() is real game logic
 * (ground height, surface kind and normal under a point).
 *
 * Formats defined here:
 * - Textures (tree0.raw, fairway_a.raw, flag3d.raw, ...): PNG bytes, as the UI's .raw images. The
 *   colour of the top-left pixel is the texture's flat colour.
 * - default.pal: one unsigned byte per shade level (the constructor's shadeLevels, 13 for
 *   HoleScene): the brightness of that level, 128 = the texture's own colour, 255 = nearly
 *   twice as bright. A triangle's level is its average baked light (8..248, HoleScene.bakeShading)
 *   * shadeLevels / 256. Missing bytes count as 128.
 */
/**
 * The 3-D renderer of the hole scene: an off-screen frame, a viewport, textures and the
 * ray/terrain query.
 */
public final class SceneRenderer {
    /** Transparent key: clear() with it keeps what is already drawn (the backdrop). */
    private static final int KEY_COLOR = 0xFF00FF;

    /** The frame, drawn to the screen by draw(Graphics). */
    public final Image image;
    public final Graphics graphics;
    /** The current viewport; cameras project into its centre. */
    public final Rect surface = new Rect();
    /** Material drawn instead of every triangle's own (the minimap shadow pass), or null. */
    public HoleBinding overlay;

    private final Rect fullView = new Rect();
    /**
     * Where draw puts the frame on the screen. Drawing inside the frame starts at 0,0.
     */
    private final int x, y;
    private final int[] ramp;
    private final int[][] litColors;
    private int textureCount;
    private final Hashtable textures = new Hashtable();
    private Projector camera;

    private ImageBlock zoomImage;
    private final Point zoomCorner = new Point();
    private int zoomWidth, zoomHeight;

    private Face[] faces = new Face[0];
    private DepthKey[] order = new DepthKey[0];
    private final Vector3 world = new Vector3();
    private final Vector3[] cam = { new Vector3(), new Vector3(), new Vector3() };
    private final Vector3[] clipped = { new Vector3(), new Vector3(), new Vector3(), new Vector3() };
    private final Point screen = new Point();
    private final Point spriteTop = new Point();

    /** A projected triangle waiting to be drawn. */
    private static final class Face extends DepthKey {
        final int[] xs = new int[3];
        final int[] ys = new int[3];
        int color;
    }

    public SceneRenderer(String palette, int x, int y, int w, int h, int colorCount, byte shadeLevels) {
        this.x = x;
        this.y = y;
        image = Image.createImage(w, h);
        graphics = image.getGraphics();
        // The viewport starts as the whole frame, and resetViewport returns it there.
        fullView.set(0, 0, w, h, 0);
        surface.copyFrom(fullView);

        byte[] data = ResourceLoader.loadBytes(palette);
        ramp = new int[shadeLevels];
        for (int i = 0; i < shadeLevels; i++) {
            ramp[i] = (null != data && i < data.length) ? (data[i] & 0xff) : 128;
        }
        // colorCount is the most textures that can load. Past it, loadImage gives null.
        litColors = new int[colorCount][];
    }

    /**
     * Loads a texture, or returns the one loaded before under that name; null when the file is
     * missing, unreadable or the colour table is full.
     */
    public final ImageBlock loadImage(String name) {
        // Cached by name. Each new texture takes the next colour-table index, in load order.
        ImageBlock block = (ImageBlock) textures.get(name);
        if (null != block) {
            return block;
        }

        byte[] data = ResourceLoader.loadBytes(name);
        // A missing or undecodable file is not cached, so each call tries to read it again.
        if (null == data || textureCount >= litColors.length) {
            return null;
        }

        Image img;
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            return null;
        }

        int[] px = new int[1];
        img.getRGB(px, 0, 1, 0, 0, 1, 1);
        int color = px[0] & 0xFFFFFF;

        int[] lit = new int[ramp.length];
        for (int i = 0; i < ramp.length; i++) {
            // Each channel is scaled by level/128. Red 200 becomes 100 at level 64, and 300,
            // clamped to 255, at level 192.
            lit[i] = (shade((color >> 16) & 0xff, ramp[i]) << 16)
                    | (shade((color >> 8) & 0xff, ramp[i]) << 8)
                    | shade(color & 0xff, ramp[i]);
        }
        litColors[textureCount] = lit;

        block = new ImageBlock(color, textureCount++);
        textures.put(name, block);
        return block;
    }

    private static int shade(int channel, int level) {
        int c = channel * level >> 7;
        return c > 255 ? 255 : c;
    }

    public final void setViewport(int x, int y, int w, int h) {
        surface.set(x, y, w, h, 0);
    }

    public final void resetViewport() {
        surface.copyFrom(fullView);
    }

    /**
     * Fills the viewport; the transparent key 0xFF00FF leaves the frame as it is.
     */
    public final void clear(int rgb) {
        if (KEY_COLOR == rgb) {
            return;
        }
        graphics.setColor(rgb);
        graphics.fillRect(surface.left, surface.top, surface.width, surface.height);
    }

    /**
     * Draws the hole seen by scene.owner into the viewport. mode 1 is the main view with its
     * sprites; other modes (0 minimap, 6 its shadow pass) draw the ground only. The stand-in
     * draws the hazard mesh first and the player's mesh last.
     */
    public final void render(BoundsAccessor scene, MeshObject player, MeshObject hazard, int mode) {
        camera = scene.owner;
        Bounded course = scene.bounds;
        if (null == camera || null == course) {
            return;
        }

        // Clipping keeps triangles with corners outside the viewport from drawing past it.
        graphics.setClip(surface.left, surface.top, surface.width, surface.height);

        // The hazard and the other meshes are sorted together. The player's mesh is sorted on its
        // own and drawn after them, so it is never covered by them, whatever its depth.
        int count = 0;
        if (null != hazard) {
            count = addFaces(course, hazard, count);
        }
        for (int i = 0; i < course.getMeshCount(); i++) {
            MeshObject mesh = course.getMesh(i);
            if (mesh != hazard && mesh != player) {
                count = addFaces(course, mesh, count);
            }
        }
        int drawn = count;
        if (null != player) {
            count = addFaces(course, player, count);
        }

        sortAndDraw(0, drawn);
        sortAndDraw(drawn, count);

        if (1 == mode) {
            drawSprites(course);
        }

        // A zoom block set with setZoom is drawn by one render only.
        if (null != zoomImage) {
            drawBlock(zoomImage, zoomCorner.x, zoomCorner.y, zoomWidth, zoomHeight);
            zoomImage = null;
        }

        graphics.setClip(fullView.left, fullView.top, fullView.width, fullView.height);
    }

    private int addFaces(Bounded course, MeshObject mesh, int count) {
        // The overlay replaces the colour, but the light pair is still read from the mesh's own
        // binding, and the overlay pass skips light altogether.
        HoleBinding material = (null != overlay) ? overlay : mesh.binding;
        if (null == mesh.indices || null == material || null == material.hole) {
            return count;
        }

        // hole.index is the index loadImage gave the texture, which selects its lit colour table.
        int[] lit = litColors[material.hole.index];
        ShortArray idx = mesh.indices;
        VertexList light = mesh.binding.ball;
        int near = FixedMath.scaleBy16(camera.nearPlane);

        for (int k = 0; k < idx.size(); k += 3) {
            for (int c = 0; c < 3; c++) {
                world.setFromSource(course.vertices.get(idx.get(k + c)));
                camera.projectVertex(world, cam[c]);
            }

            // With no baked light, the middle level is used. With 13 levels, 128 * 13 >> 8 is
            // level 6, and light 248 gives level 12, the last.
            int color = 128;
            if (null != light && null == overlay) {
                color = (light.vertices[idx.get(k)].y + light.vertices[idx.get(k + 1)].y
                        + light.vertices[idx.get(k + 2)].y) / 3;
            }
            color = color * lit.length >> 8;
            color = lit[color < 0 ? 0 : (color >= lit.length ? lit.length - 1 : color)];

            // cut the triangle at the near plane: 0, 3 or 4 corners remain
            int n = 0;
            for (int c = 0; c < 3; c++) {
                Vector3 a = cam[c];
                Vector3 b = cam[(c + 1) % 3];
                if (a.z >= near) {
                    clipped[n++].set(a);
                }
                // An edge crossing the plane adds its crossing point. With a.z 100, b.z 300 and
                // near 256, the point lies 156/200 of the way from a.
                if ((a.z >= near) != (b.z >= near)) {
                    long t0 = near - a.z;
                    long dz = b.z - a.z;
                    Vector3 v = clipped[n++];
                    v.x = a.x + (int) ((b.x - a.x) * t0 / dz);
                    v.y = a.y + (int) ((b.y - a.y) * t0 / dz);
                    v.z = near;
                }
            }

            // A fan from the first corner: 3 corners give one triangle, 4 give two, and 0 give
            // none.
            for (int i = 2; i < n; i++) {
                count = addFace(count, clipped[0], clipped[i - 1], clipped[i], color);
            }
        }
        return count;
    }

    private int addFace(int count, Vector3 a, Vector3 b, Vector3 c, int color) {
        // The table grows by 32 Face objects at a time, which are kept and reused every frame.
        // order is made again at the same length.
        if (count == faces.length) {
            Face[] grown = new Face[count + 32];
            System.arraycopy(faces, 0, grown, 0, count);
            for (int i = count; i < grown.length; i++) {
                grown[i] = new Face();
            }
            faces = grown;
            order = new DepthKey[grown.length];
        }

        Face f = faces[count];
        // Clipped corners are never nearer than the near plane, so toScreen always writes screen,
        // even for corners outside the viewport.
        camera.toScreen(a, screen);
        f.xs[0] = screen.x;
        f.ys[0] = screen.y;
        camera.toScreen(b, screen);
        f.xs[1] = screen.x;
        f.ys[1] = screen.y;
        camera.toScreen(c, screen);
        f.xs[2] = screen.x;
        f.ys[2] = screen.y;
        // Only the order of depths matters, so the sum of the three z values serves without
        // dividing.
        f.depth = a.z + b.z + c.z;
        f.color = color;
        return count + 1;
    }

    // Sorts faces from..to-1 and draws them far to near.
    private void sortAndDraw(int from, int to) {
        if (to <= from) {
            return;
        }
        for (int i = from; i < to; i++) {
            // Sorting works on order, so faces keeps its slots for reuse.
            order[i] = faces[i];
        }
        FixedMath.sortItems(from, to - 1, order);

        for (int i = to - 1; i >= from; i--) {
            Face f = (Face) order[i];
            graphics.setColor(f.color);
            graphics.fillTriangle(f.xs[0], f.ys[0], f.xs[1], f.ys[1], f.xs[2], f.ys[2]);
        }
    }

    // Sprites of sorted meshes (trees) far to near, then those of the other meshes (the flag
    // and hole marks, which share one point) in the order they were attached.
    private void drawSprites(Bounded course) {
        int count = 0;
        for (int i = 0; i < course.getMeshCount(); i++) {
            // This counts every attached sprite, but only the sprites of sorted meshes go into the
            // array.
            count += course.getMesh(i).mode;
        }
        if (0 == count) {
            return;
        }

        DepthKey[] sprites = new DepthKey[count];
        count = 0;
        for (int i = 0; i < course.getMeshCount(); i++) {
            MeshObject mesh = course.getMesh(i);
            for (int j = 0; j < mesh.mode && mesh.sorted; j++) {
                ViewTarget t = mesh.sprite[j];
                // A sprite's depth is its camera-space z, worked out again each frame.
                camera.projectVertex(t.target, t.position);
                t.depth = t.position.z;
                sprites[count++] = t;
            }
        }

        FixedMath.sortItems(0, count - 1, sprites);
        for (int i = count - 1; i >= 0; i--) {
            drawSprite((ViewTarget) sprites[i]);
        }

        for (int i = 0; i < course.getMeshCount(); i++) {
            MeshObject mesh = course.getMesh(i);
            for (int j = 0; j < mesh.mode && !mesh.sorted; j++) {
                // Drawn after all tree sprites, so the flag and hole marks are always on top of
                // them.
                drawSprite(mesh.sprite[j]);
            }
        }
    }

    /**
     * Draws one sprite at its target as seen by the last camera rendered. A sprite with no
     * target yet (dirty) is skipped. Sizes are world units when smooth, else pixels; screenPos is
     * the anchor inside the sprite in percent.
     */
    public final void drawSprite(ViewTarget t) {
        if (null == t || t.dirty || null == t.world || null == camera) {
            return;
        }

        camera.projectVertex(t.target, t.position);
        // A point outside the viewport is still drawn so that partly visible sprites show. Only
        // one nearer than the near plane is skipped.
        if (!camera.toScreen(t.position, screen) && t.position.z < FixedMath.scaleBy16(camera.nearPlane)) {
            return;
        }

        int w = t.viewWidth;
        int h = t.viewHeight;
        if (t.smooth) {
            // the height is the screen distance to the point viewHeight world units higher
            world.set(t.target);
            world.y += h;
            camera.projectVertex(world, cam[0]);
            // A sprite whose top is nearer than the near plane is not drawn at all.
            if (cam[0].z < FixedMath.scaleBy16(camera.nearPlane)) {
                return;
            }
            int baseY = screen.y;
            camera.toScreen(cam[0], spriteTop);
            h = Math.abs(baseY - spriteTop.y);
            // The width keeps the sprite's proportions. viewWidth 4 and viewHeight 8 at 40 pixels
            // tall give 20 pixels wide.
            w = (0 == t.viewHeight) ? 0 : h * t.viewWidth / t.viewHeight;
        }

        // With screenPos (50, 100), a 20-pixel-wide sprite stands with its bottom centre on the
        // point, its left edge 10 pixels to the left.
        drawBlock(t.world, screen.x - w * t.screenPos.x / 100, screen.y - h * t.screenPos.y / 100, w, h);
    }

    private void drawBlock(ImageBlock block, int left, int top, int w, int h) {
        graphics.setColor(block.color);
        // Never less than one pixel, so distant sprites still show.
        graphics.fillRect(left, top, w < 1 ? 1 : w, h < 1 ? 1 : h);
    }

    /**
     * Has the next render draw block over the square at corner (w by h pixels).
     */
    public final void setZoom(ImageBlock block, Point corner, short w, short h) {
        zoomImage = block;
        // The corner is copied, so the caller may change its Point afterwards.
        zoomCorner.set(corner);
        zoomWidth = w;
        zoomHeight = h;
    }

    /** Copies the frame to the screen at the scene's offset. */
    public final void draw(Graphics g) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Drops a vertical ray at ctx.config x/z (world units) through the hole's triangles. On a
     * hit, config.y becomes the ground height, mode the surface kind (HoleBinding.kind, 1..11)
     * and stats the surface normal (256 = 1.0), and the mesh hit is returned. With no hit, mode
     * is 0, config and stats are kept and null is returned. Where surfaces overlap, the highest
     * wins, and of equal ones the mesh added last.
     */
    public static MeshObject trace(BoundsAccessor scene, GameContext ctx) {
        // Set first so that every early return reports no surface.
        ctx.mode = 0;
        if (null == scene || null == scene.bounds) {
            return null;
        }

        Bounded course = scene.bounds;
        VertexPool vp = course.vertices;
        // Long, so the area products of world coordinates do not overflow int.
        long px = ctx.config.x;
        long pz = ctx.config.z;

        MeshObject hit = null;
        int hitTriangle = 0;
        int height = 0;

        for (int i = 0; i < course.getMeshCount(); i++) {
            MeshObject mesh = course.getMesh(i);
            ShortArray idx = mesh.indices;
            if (null == idx || null == mesh.binding) {
                continue;
            }

            for (int k = 0; k < idx.size(); k += 3) {
                ShortTriple a = vp.get(idx.get(k));
                ShortTriple b = vp.get(idx.get(k + 1));
                ShortTriple c = vp.get(idx.get(k + 2));

                // signed areas of the three sub-triangles in the x/z plane
                long wa = (b.first - px) * (c.third - pz) - (c.first - px) * (b.third - pz);
                long wb = (c.first - px) * (a.third - pz) - (a.first - px) * (c.third - pz);
                long wc = (a.first - px) * (b.third - pz) - (b.first - px) * (a.third - pz);
                long area = wa + wb + wc;
                // A triangle with no area in x/z, such as a vertical wall, has no height to give.
                if (0 == area) {
                    continue;
                }
                // The signs are made positive so either winding order works.
                if (area < 0) {
                    wa = -wa;
                    wb = -wb;
                    wc = -wc;
                    area = -area;
                }
                // Any negative weight puts the point outside. A zero weight is on an edge and
                // counts as inside, so both triangles sharing an edge can hit.
                if (wa < 0 || wb < 0 || wc < 0) {
                    continue;
                }

                // Heights are blended by the weights. At corner a, wa equals area and y is a's
                // height.
                int y = (int) ((wa * a.second + wb * b.second + wc * c.second) / area);
                // >= lets a later triangle or mesh of the same height take the hit.
                if (null == hit || y >= height) {
                    hit = mesh;
                    hitTriangle = k / 3;
                    height = y;
                }
            }
        }

        if (null == hit) {
            return null;
        }

        ctx.config.y = height;
        ctx.mode = hit.binding.kind;
        // A normal table and per-triangle indices are used when both exist. Otherwise the normal
        // is worked out from the corners.
        if (null != course.normals && null != hit.normalIndices) {
            ctx.stats.copyFrom(course.normals.get(hit.normalIndices.get(hitTriangle)));
        } else {
            faceNormal(vp, hit.indices, hitTriangle * 3, ctx.stats);
        }
        return hit;
    }

    // The normal (C-B) x (A-B) of one triangle, scaled so that 256 is 1.0, as
    // HoleScene.buildNormalPalette makes it.
    private static void faceNormal(VertexPool vp, ShortArray idx, int k, ShortTriple out) {
        ShortTriple a = vp.get(idx.get(k));
        ShortTriple b = vp.get(idx.get(k + 1));
        ShortTriple c = vp.get(idx.get(k + 2));
        long v0x = c.first - b.first, v0y = c.second - b.second, v0z = c.third - b.third;
        long v1x = a.first - b.first, v1y = a.second - b.second, v1z = a.third - b.third;
        long nx = v0y * v1z - v0z * v1y;
        long ny = v0z * v1x - v0x * v1z;
        long nz = v0x * v1y - v0y * v1x;
        // bring the largest component to 2^13..2^14 so the squared length fits an int
        long max = Math.max(Math.abs(nx), Math.max(Math.abs(ny), Math.abs(nz)));
        // A triangle with no area counts as level ground, 255 straight up.
        if (0 == max) {
            out.first = 0;
            out.second = 255;
            out.third = 0;
            return;
        }
        // Only the direction matters, so halving or doubling all three components keeps it.
        while (max >= 16384) {
            nx >>= 1;
            ny >>= 1;
            nz >>= 1;
            max >>= 1;
        }
        while (max < 8192) {
            nx <<= 1;
            ny <<= 1;
            nz <<= 1;
            max <<= 1;
        }
        // Each square is below 2^28, so the sum of three fits an int. The +1 keeps the divisor
        // above the length. For example, (0, 8192, 0) gives len 8193 and y 255, like the level
        // case.
        long len = FixedMath.isqrt((int) (nx * nx + ny * ny + nz * nz)) + 1;
        out.first = (short) ((nx << 8) / len);
        out.second = (short) ((ny << 8) / len);
        out.third = (short) ((nz << 8) / len);
    }
}
