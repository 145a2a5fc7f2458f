/*
 * Loads one golf hole from a packed binary course file and renders it from two cameras: a main
 * view from the ball toward the hole, and an overhead minimap. advance is a stepwise state
 * machine, and each call does one loading step. The steps run in this order: backdrop, mesh parse,
 * face-normal palette, per-vertex shading, camera setup, then scenery and sprites. Each step
 * depends on the fields filled by the step before it. Rendering and projection share the scratch
 * vectors and the scene's owner camera, so each call overwrites what the previous one left there.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import TigerWoodsPGATOUR07.EASports.Mobile;

public final class HoleScene implements EventHandler
{
	/**
	 * Largest x or z span, in fixed point, that any triangle edge may have before
	 * buildNormalPalette shrinks the triangle to take its normal.
	 */
	private final static int tableSize = FixedMath.toFixed(38);

	// backdrop fill color, indexed by terrainType
	private static final int[] terrainColors = {
		0x347DFB,	// default
		0x8BC3EA,	// bay
		0x94C6E4,	// wen
		0xC6D6F7,	// and
		0xA4CCFC,	// saw
		0x6CB6E4,	// pin
	};
	/**
	 * Static, so it is shared by every HoleScene. loadBackdrop sets it from the backdrop name's
	 * first three letters, and renderScene uses it to pick the fill color.
	 */
	private static byte terrainType = 0;

	/**
	 * Tee position. loadCourse reads its x and z from the file, and setupShot drops it onto the
	 * ground with a trace.
	 */
	public final Vector3 ballPos = new Vector3();
	/**
	 * Cup position, read and ground-traced the same way as ballPos.
	 */
	public final Vector3 holePos = new Vector3();
	/**
	 * holePos raised by 16 in y. pickAlongLine measures its closest-point distances against this
	 * point.
	 */
	public final Vector3 aimPos = new Vector3();

	/**
	 * Minimap rectangle that setupShot fixes at 64x240 with its left edge at x=175 (240-64-1) and
	 * its top at y=25.
	 */
	public int viewX, viewY, viewWidth, viewHeight;

	/**
	 * Screen offset added to every projected point, so results are in whole-screen coordinates
	 * rather than renderer coordinates.
	 */
	public final int offsetX, offsetY;

	public TerrainGrid terrain;
	/** The layer over the green (the terrain grid's lines and dots). */
	public TerrainGrid effectLayer;
	// set by prepareDebug: the next renderScene also draws the shot minimap
	private boolean debugShot;

	/**
	 * Overlay used for renderShot's offset first pass. The constructor gives it the image from
	 * nolight.raw.
	 */
	private final HoleBinding shadowMaterial = new HoleBinding();
	public final ViewTarget flagSprite, holeBgSprite, hole2dSprite;
	public ViewTarget selectorSprite;
	public MeshObject ballObject;
	public MeshObject hazardMesh;
	// the mesh under the ball, drawn by renderScene(shot)
	public MeshObject shot;

	public final SceneRenderer renderer;
	public final Projector mainCamera = new Projector();
	public final ShotCamera shotCamera = new ShotCamera();

	/**
	 * Current loading step. It starts at STATE_INIT, so the first advance call resets the scene
	 * and begins a load.
	 */
	public int state = HoleScene.STATE_INIT;
	public Bounded courseMesh;
	public BoundsAccessor scene;
	public Image backdrop;

	public ViewTarget[] treeSprites;
	public Point[] treePositions;

	public final Vector3 scratchA = new Vector3();
	public final Vector3 scratchB = new Vector3();
	public final Vector3 scratchC = new Vector3();
	public final Vector3 scratchMid = new Vector3();
	public final Point scratchDot = new Point();

	private static String terrainPrefix;

	/**
	 * Deduplicated face normals for the current course, capped at 350. A triangle whose new normal
	 * arrives after all slots are full gets no palette index written.
	 */
	private final ShortTriple[] normalPalette = new ShortTriple[350];
	/**
	 * Reused trace query. Its config holds the point to trace before a call and the ground point
	 * after a hit.
	 */
	private final GameContext ray = new GameContext();

	private static final int STATE_INIT = 100;
	private static final int STATE_LOAD_COURSE_BEGIN = 5;
	private static final int STATE_LOAD_COURSE_MAX = 80;

	private static final int STATE_FAIL = -1;

	/**
	 * Sets up the renderer and loads the shared textures. The same local tex is reassigned across
	 * the first run of loads, so only the last one, nolight.raw, reaches shadowMaterial.
	 */
	public HoleScene(int x, int y, int pw, int ph)
	{
		renderer = new SceneRenderer("default.pal", x, y, pw, ph, 178, (byte) 13);

		offsetX = x;
		offsetY = y;

		for(int i = 0; i < normalPalette.length; i++)
		{
			normalPalette[i] = new ShortTriple();
		}

		ImageBlock tex;
		tex = renderer.loadImage("tree0.raw");
		tex = renderer.loadImage("cliff.raw");
		tex = renderer.loadImage("fairway_a.raw");
		tex = renderer.loadImage("rough.raw");
		tex = renderer.loadImage("sandtrap.raw");
		tex = renderer.loadImage("sandtrap_outer.raw");
		tex = renderer.loadImage("tee.raw");
		tex = renderer.loadImage("trees.raw");
		tex = renderer.loadImage("water.raw");
		tex = renderer.loadImage("nolight.raw");
		shadowMaterial.hole = tex;

		tex = renderer.loadImage("flag3d.raw");
		flagSprite = new ViewTarget(tex);

		tex = renderer.loadImage("holebg.raw");
		holeBgSprite = new ViewTarget(tex);

		tex = renderer.loadImage("hole2d.raw");
		hole2dSprite = new ViewTarget(tex);
	}

	/**
	 * Runs one loading step per call and returns the new state. A full load goes 100, 5, 10, 20,
	 * 30, 40, 50, 60, then 80. Once at 80, the next call clears courseMesh and returns 100, and
	 * the call after that resets the scene and starts loading again. The arguments are only read
	 * by the steps that need them.
	 */
	public int advance(String terrainPath, String teeId, int teeGroup)
	{
		System.gc();

		switch(state)
		{
			case STATE_LOAD_COURSE_BEGIN:
			{
				// Step 5 loads the backdrop image, and a missing image ends the load as a failure.
				state = loadBackdrop(terrainPath, teeId) ? (STATE_LOAD_COURSE_MAX - 70) : STATE_FAIL;
				System.gc();
				break;
			}
			case (STATE_LOAD_COURSE_MAX - 70):
			{
				// Step 10 parses the course mesh, tee, cup and tree positions, and fails if the
				// file lacks its magic header.
				courseMesh = this.loadCourse(terrainPath, teeId, teeGroup);
				System.gc();
				state = (null != courseMesh) ? (STATE_LOAD_COURSE_MAX - 60) : STATE_FAIL;
				break;
			}
			case (STATE_LOAD_COURSE_MAX - 60):
			{
				// Step 20 must run before step 30, because bakeShading reads the normalIndices and
				// course.normals it fills.
				buildNormalPalette(courseMesh);
				System.gc();
				state = STATE_LOAD_COURSE_MAX - 50;
				break;
			}
			case (STATE_LOAD_COURSE_MAX - 50):
			{
				bakeShading(courseMesh);
				System.gc();
				state = STATE_LOAD_COURSE_MAX - 40;
				break;
			}
			case (STATE_LOAD_COURSE_MAX - 40):
			{
				// Step 40 needs the scene from step 10 to trace the ball and cup onto the ground.
				setupShot();
				System.gc();
				state = STATE_LOAD_COURSE_MAX - 30;
				break;
			}
			case (STATE_LOAD_COURSE_MAX - 30):
			{
				// Step 50 does no work. It only moves on to step 60.
				state = STATE_LOAD_COURSE_MAX - 20;
				break;
			}
			case (STATE_LOAD_COURSE_MAX - 20):
			{
				// Step 60 fails when the cup trace in setupShot found no mesh, because ballObject
				// is null.
				state = placeScenery() ? STATE_LOAD_COURSE_MAX : STATE_FAIL;
				System.gc();
				break;
			}

			case STATE_LOAD_COURSE_MAX:
			{
				// The scene still reaches the meshes through scene.bounds, so dropping this
				// reference only frees the loader's own handle.
				courseMesh = null;
				System.gc();
				state = STATE_INIT;
				break;
			}
			case STATE_INIT:
			{
				this.reset();
				state = STATE_LOAD_COURSE_BEGIN;
				break;
			}
		}

		// reset sets state to 0, so a failed step returns 0 rather than STATE_FAIL. No case
		// handles 0, so later calls keep returning 0.
		if(STATE_FAIL == state)
		{
			this.reset();
		}

		System.gc();
		return state;
	}

	/** Projects a point in whole world units into the main view. */
	public final boolean projectIfVisible(Vector3 p, Point result)
	{
		// toScreen reports whether the projected point lands in view. Only then is the renderer
		// offset added and true returned.
		mainCamera.projectVertex(p, scratchA);
		if(mainCamera.toScreen(scratchA, result))
		{
			result.x += offsetX;
			result.y += offsetY;

			return true;
		}

		return false;
	}

	/** Projects a point in camera units (world * 16) into the main view. */
	public final boolean project(Vector3 p, Point result)
	{
		// Same as projectIfVisible, but uses projectUnclamped so points given in camera units can
		// be projected.
		mainCamera.projectUnclamped(p, scratchA);
		if(mainCamera.toScreen(scratchA, result))
		{
			result.x += offsetX;
			result.y += offsetY;

			return true;
		}

		return false;
	}

	/** Projects a point in whole world units into the shot minimap. */
	public final boolean projectDirect(Vector3 p, Point result)
	{
		// Switches the renderer to the minimap viewport so toScreen maps into that rectangle. Both
		// return paths restore the full viewport.
		renderer.setViewport(viewX, viewY, viewWidth, viewHeight);
		shotCamera.projectVertex(p, scratchA);

		if(shotCamera.toScreen(scratchA, result))
		{
			renderer.resetViewport();

			result.x += offsetX;
			result.y += offsetY;

			return true;
		}
		renderer.resetViewport();
		return false;
	}

	/**
	 * Draws the background first: a fill in the terrain color, then the backdrop tiled
	 * horizontally. Its height follows the camera's screen point and origin y. Then the scene is
	 * rendered from mainCamera, with the network selector and the pending debug minimap on top.
	 */
	public final void renderScene(MeshObject player) {
		renderer.graphics.setColor(terrainColors[terrainType]);
		renderer.graphics.fillRect(0, 0, 240, 400);
		int xpos;
		int ypos = 0;

		Point kp = mainCamera.screenPoint;
		ypos = -(kp.y - 50);

		ypos += (mainCamera.origin.y >> 8);
		xpos = -kp.x;

		{
			// Java's % keeps the dividend's sign, so a positive remainder is pulled back one width
			// to start the tiling off-screen. With a width of 200 and kp.x=-30: xpos=30, then
			// -170, and tiles are drawn at -170, 30 and 230. With kp.x=450: xpos=-50, and tiles
			// are drawn at -50 and 150.
			xpos %= (backdrop.getWidth());
			if (xpos > 0)
			{
				xpos -= backdrop.getWidth();
			}
		}

		// tile the backdrop horizontally across the screen
		{
			while (xpos < 240)
			{
				renderer.graphics.drawImage(backdrop, xpos, ypos, 0);
				xpos += (backdrop.getWidth());
			}
		}

		// renderShot leaves shotCamera as the scene owner, so the owner must be set back to
		// mainCamera on every frame.
		scene.owner = mainCamera;
		renderer.clear(0xff00ff);
		renderer.render(scene, player, hazardMesh, 1);

		// The golfer selector is only drawn in network games that are not demos. It is loaded on
		// first use if placeScenery has not already loaded it.
		if (Collision.isNetwork && !Collision.isDemo)
		{
			if (null == selectorSprite)
			{
				loadSelector();
			}
			renderer.drawSprite(selectorSprite);
		}

		if (debugShot)
		{
			debugShot = false;
			renderShot();
		}
	}

	private void loadSelector()
	{
		ImageBlock img = renderer.loadImage("tc_sel_golfer.raw");
		selectorSprite = new ViewTarget(img);

		selectorSprite.dirty = true;
	}

	/**
	 * Draws the scene from shotCamera into the minimap rectangle in two passes. The first pass is
	 * shifted one pixel left and down and drawn with the shadowMaterial overlay, then the normal
	 * pass is drawn at the true position.
	 */
	public final void renderShot()
	{
		scene.owner = shotCamera;

		renderer.setViewport(viewX - 1, viewY + 1, viewWidth, viewHeight);
		renderer.overlay = shadowMaterial;
		renderer.render(scene, null, null, 6);
		renderer.overlay = null;
		renderer.setViewport(viewX, viewY, viewWidth, viewHeight);
		renderer.render(scene, null, null, 0);
		renderer.resetViewport();
	}

	/**
	 * Bit 0 of code selects the branch. When set, the flag is attached while ballObject's mode is
	 * 2. When clear, ballObject is reset while its mode is 3.
	 */
	public final void setViewMode(byte code)
	{
		int cm = 1;

		if ((code & cm) != 0)
		{
			if (ballObject.mode == 2)
			{
				ballObject.attach(flagSprite);
			}
		}
		else
		{
			if (ballObject.mode == 3)
			{
				ballObject.reset();
			}
		}
	}

	/**
	 * Finds the point on segment start-end closest to holePos as start + d*t, with t = dot/len².
	 * It returns that point only when it lies within the distance limits of aimPos.
	 */
	public final boolean pickAlongLine(Vector3 start, Vector3 end, Vector3 result)
	{
		scratchA.x = end.x - start.x;
		scratchA.y = end.y - start.y;
		scratchA.z = end.z - start.z;

		scratchDot.x = (holePos.x - start.x) * scratchA.x
				+ (holePos.y - start.y) * scratchA.y
				+ (holePos.z - start.z) * scratchA.z;

		scratchDot.y = scratchA.x * scratchA.x + scratchA.y * scratchA.y +
				scratchA.z * scratchA.z;

		// Rejects a zero-length segment, t<0 (the dot and len² differ in sign) and t>1 (the dot
		// exceeds len²), so the point found always lies on the segment.
		if (scratchDot.y == 0 ||
				((scratchDot.x < 0 && scratchDot.y > 0) ||
				(scratchDot.x > 0 && scratchDot.y < 0)) ||
				(scratchDot.y < scratchDot.x))
		{
			return false;
		}

		// Integer division truncates toward zero. Example: start (0,16,0), end (100,16,0), hole
		// (40,0,3). Then dot=4000 and len²=10000, so B=(40,16,0). aimPos is (40,16,3), distSq=9,
		// and B is accepted.
		scratchB.x = start.x + ((scratchA.x * scratchDot.x) / scratchDot.y);
		scratchB.y = start.y + ((scratchA.y * scratchDot.x) / scratchDot.y);
		scratchB.z = start.z + ((scratchA.z * scratchDot.x) / scratchDot.y);

		// if distance to this point is really small, then hole has a valid intersection
		if (distSq(aimPos, scratchB) < 256 &&
				horizontalDistSq(aimPos, scratchB) <= 277)
		{
			result.set(scratchB);
			return true;
		}

		return false;
	}
	/**
	 * Measures only x and z, converting each difference with wholeToFixed before squaring, so it
	 * is not on the same scale as distSq.
	 */
	private static int horizontalDistSq(Vector3 a, Vector3 b)
	{
		final int dz = FixedMath.wholeToFixed(b.z - a.z);
		final int dx = FixedMath.wholeToFixed(b.x - a.x);
		return dx * dx + dz * dz;
	}


	/**
	 * Full 3D squared distance in the inputs' own units. pickAlongLine's limit of 256 means a
	 * distance under 16.
	 */
	private static int distSq(Vector3 a, Vector3 b)
	{
		final int flen = b.x - a.x;
		final int fwid = b.y - a.y;
		final int fhei = b.z - a.z;
		return flen * flen + fwid * fwid + fhei * fhei;
	}

	public final void setShot(MeshObject shot)
	{
		this.shot = shot;
	}

	/**
	 * In debug builds (Mobile.debug) the next renderScene also draws the shot minimap, the
	 * overhead view shot setup's crosshairs are projected into; otherwise nothing.
	 */
	public final void prepareDebug()
	{
		debugShot = Mobile.debug;
	}

	/**
	 * Returns whatever mesh SceneRenderer.trace finds for the query in info.
	 */
	public final MeshObject findSurface(GameContext info)
	{
		return SceneRenderer.trace(scene, info);
	}

	/**
	 * Drops the per-hole data: meshes, scene, trees and backdrop. It leaves the constructor's
	 * sprites, selectorSprite, the cameras and terrainType as they are.
	 */
	public final void reset()
	{
		state = 0;

		treePositions = null;
		treeSprites = null;

		ballObject = null;
		hazardMesh = null;
		scene = null;

		backdrop = null;

		System.gc();
	}

	/**
	 * Maps a texture name to the material kind used elsewhere: 7 marks tree meshes for
	 * placeScenery, and 8 or 9 marks hazard meshes. Unknown names give 0, which loadCourse
	 * rejects.
	 */
	private static byte terrainCode(String s)
	{
		if(s.equals("fairway_a")) return 2;
		if(s.equals("water")) return 8;
		if(s.equals("trees")) return 7;
		if(s.equals("green")) return 3;
		if(s.equals("sandtrap")) return 5;
		if(s.equals("sandtrap_outer")) return 6;
		if(s.equals("rough")) return 4;
		if(s.equals("tee")) return 1;
		if(s.equals("cliff")) return 9;
		if(s.equals("desert")) return 10;
		if(s.equals("fakegreen")) return 11;

		return 0;
	}

	/**
	 * Parses the course file in this order: the 3-byte magic "HGO", a u16 vertex count, then
	 * signed 16-bit x,y,z triples. Then a u16 texture count with length-prefixed names, and a u16
	 * mesh count, where each mesh is a texture index, a u16 triangle count and packed index
	 * triples. Then 24 bytes of tee and cup positions, and finally a tree count byte followed by 4
	 * bytes per tree. Every multi-byte value is little-endian.
	 */
	private final Bounded loadCourse(String terrainPath, String teeId, int teeGroup)
	{
		System.gc();

		int i, l;
		int k = 0;

		short[] xyz = new short[3];
		xyz[0] = xyz[1] = xyz[2] = 0;
		Bounded bounded = null;
		scene = new BoundsAccessor();

		if(null == terrainPath || terrainPath.length() == 0)
		{
			terrainPath = "";
		}
		else
		{
			terrainPath += "/";
		}

		byte[] data = ResourceLoader.readFile(terrainPath + teeId);
		if (data[0] != 'H' || data[1] != 'G' || data[2] != 'O')
		{
			return null;
		}

		int sz = 0;
		int vertexCount;
		VertexPool vertices;
		int itemCount;
		byte termIndex;
		ImageBlock[] activeTextures;
		MeshObject newPoly;
		HoleBinding mat = null;

		String[] textureNames;
		sz += 3;
		vertexCount = (data[3] & 0xff) | ((data[4] & 0xff) << 8);

		sz += 2;
		vertices = new VertexPool(vertexCount);

		if(vertexCount < 3) throw new RuntimeException("Vertex list has less than 3 vertices");
		else
		{
			for(k = 0; k < vertexCount; k++)
			{
				// The shifts put the two bytes in the top half and arithmetic-shift them back, so
				// the short is the signed little-endian 16-bit value.
				xyz[0] = (short)(0xffff & (((data[sz + 0] & 0xff) << 16) | ((data[sz + 1] & 0xff) << 24)) >> 16);
				xyz[1] = (short)(0xffff & (((data[sz + 2] & 0xff) << 16) | ((data[sz + 3] & 0xff) << 24)) >> 16);
				xyz[2] = (short)(0xffff & (((data[sz + 4] & 0xff) << 16) | ((data[sz + 5] & 0xff) << 24)) >> 16);

				sz += 6;

				vertices.set(k, xyz[0], xyz[1], xyz[2]);
			}
		}

		itemCount = (data[sz] & 0xff) | ((data[sz + 1] & 0xff) << 8);
		sz += 2;

		activeTextures = new ImageBlock[itemCount];
		textureNames = new String[itemCount];

		for(i = 0; i < itemCount; i++)
		{
			// The length byte is read as a signed byte, and the name is decoded with the
			// platform's default charset.
			textureNames[i] = new String(data, sz + 1, data[sz]);
			sz += (1 + data[sz]);

			String teeTerrain;
			// Green and fakegreen are drawn with the tee texture and desert with the sand texture.
			// Every other name loads the texture file of the same name.
			if(textureNames[i].equals("green") ||
				textureNames[i].equals("fakegreen"))
			{
				teeTerrain = "tee.raw";
			}
			else if(textureNames[i].equals("desert"))
			{
				teeTerrain = "sandtrap.raw";
			}
			else
			{
				teeTerrain = textureNames[i] + ".raw";
			}

			activeTextures[i] = renderer.loadImage(teeTerrain);
		}

		itemCount = (data[sz] & 0xff) | ((data[sz + 1] & 0xff) << 8);
		sz += 2;
		bounded = new Bounded(vertices, itemCount);

		for(i = 0; i < itemCount; i++)
		{
			mat = null;
			ShortArray pm;
			pm = null;

			termIndex = data[sz];
			sz++;

			byte tc;
			tc = terrainCode(textureNames[termIndex]);
			if(0 == tc) throw new RuntimeException("Null terrain in 3d data");
			l = (data[sz] & 0xff) | ((data[sz + 1] & 0xff) << 8);
			sz += 2;

			// Every mesh gets its material and index array; one with no triangles has an empty one.
			mat = new HoleBinding();
			mat.kind = tc;
			mat.hole = activeTextures[termIndex];

			pm = new ShortArray(l * 3);

			for(k = 0; k < l; k++)
			{
				int idx1;
				int idx2;
				int idx3;
				// The index width follows vertexCount. Up to 256 vertices uses 3 bytes per
				// triangle. Up to 1024 uses 3 low bytes plus a fourth byte carrying the high bits.
				// More than 1024 vertices throws.
				if(vertexCount <= 256)
				{
					idx1 = (short)(data[sz + 0] & 0xff);
					idx2 = (short)(data[sz + 1] & 0xff);
					idx3 = (short)(data[sz + 2] & 0xff);

					sz += 3;
				}
				else if(vertexCount <= 512)
				{
					// Bits 0, 1 and 2 of the fourth byte give each index its ninth bit. For
					// example, 0x05 adds 256 to idx1 and idx3.
					idx1 = (short)((data[sz + 0] & 0xff) | ((data[sz + 3] & 0x01) << 8));
					idx2 = (short)((data[sz + 1] & 0xff) | ((data[sz + 3] & 0x02) << 7));
					idx3 = (short)((data[sz + 2] & 0xff) | ((data[sz + 3] & 0x04) << 6));

					sz += 4;
				}
				else if(vertexCount <= 1024)
				{
					// Bit pairs 0-1, 2-3 and 4-5 of the fourth byte give each index its top two
					// bits, allowing indices up to 1023.
					idx1 = (short)((data[sz + 0] & 0xff) | ((data[sz + 3] & 0x03) << 8));
					idx2 = (short)((data[sz + 1] & 0xff) | ((data[sz + 3] & 0x0c) << 6));
					idx3 = (short)((data[sz + 2] & 0xff) | ((data[sz + 3] & 0x30) << 4));

					sz += 4;
				}
				else
				{
					throw new RuntimeException("Out of range vertex count!");
				}

				pm.set((k * 3) + 0, (short)idx1);
				pm.set((k * 3) + 1, (short)idx2);
				pm.set((k * 3) + 2, (short)idx3);
			}

			newPoly = new MeshObject(bounded, pm, mat);
			switch(tc)
			{
				// water and cliff: the first one is kept apart and added last
				case 8:
				case 9:
				{
					if(null == hazardMesh)
					{
						hazardMesh = newPoly;
					}
					else
					{
						bounded.add(newPoly);
					}
					break;
				}
				default:
				{
					bounded.add(newPoly);
					break;
				}
			}
		}

		// Adding the held hazard mesh here makes it the last mesh in bounded. renderScene also
		// passes it to the renderer on its own.
		if(null != hazardMesh)
		{
			bounded.add(hazardMesh);
		}
		
		scene.bounds = bounded;

		// Only the upper bound is clamped. Tee pairs sit at offsets 0, 4 and 8 and cup pairs at
		// 12, 16 and 20. With teeGroup=1, the ball comes from bytes sz+4 to sz+7 and the cup from
		// sz+16 to sz+19.
		if(teeGroup > 2)
		{
			teeGroup = 2;
		}

		i = 4 * teeGroup;
		l = i + 12;
		ballPos.x = (short)(0xffff & (((data[sz + 0 + i] & 0xff) << 16) | ((data[sz + 1 + i] & 0xff) << 24)) >> 16);
		ballPos.z = (short)(0xffff & (((data[sz + 2 + i] & 0xff) << 16) | ((data[sz + 3 + i] & 0xff) << 24)) >> 16);

		holePos.x = (short)(0xffff & (((data[sz + 0 + l] & 0xff) << 16) | ((data[sz + 1 + l] & 0xff) << 24)) >> 16);
		holePos.z = (short)(0xffff & (((data[sz + 2 + l] & 0xff) << 16) | ((data[sz + 3 + l] & 0xff) << 24)) >> 16);

		sz += 24;

		itemCount = (data[sz] & 0xff);
		sz++;
		if(itemCount > 0)
		{
			// A count byte can reach 255, but at most 128 trees are read. Bytes for any trees
			// beyond that are skipped.
			if(itemCount > 128)
			{
				itemCount = 128;
			}

			treeSprites = new ViewTarget[itemCount];
			treePositions = new Point[itemCount];

			for(i = 0; i < itemCount; i++)
			{
				treePositions[i] = new Point();
				treePositions[i].x = (short)(0xffff & (((data[sz] & 0xff) << 16) | ((data[sz + 1] & 0xff) << 24)) >> 16);
				treePositions[i].y = (short)(0xffff & (((data[sz + 2] & 0xff) << 16) | ((data[sz + 3] & 0xff) << 24)) >> 16);
				sz += 4;
			}
		}

		data = null;

		System.gc();
		return bounded;
	}

	/**
	 * Gives each triangle an index into a palette of distinct unit face normals and stores the
	 * palette as course.normals. bakeShading shades vertices from this palette.
	 */
	private final void buildNormalPalette(Bounded course)
	{
		System.gc();

		int i, j, k;
		int normalSize = 0;

		Vector3 th = new Vector3();
		ShortTriple ct = new ShortTriple();
		int biLen = 0;

		Vector3 v0 = new Vector3();
		Vector3 v1 = new Vector3();
		int pc = 0;

		VertexPool sn;
		VertexPool vp = course.vertices;
		for (i = 0; i < course.getMeshCount(); i++)
		{
			MeshObject ply = course.getMesh(i);
			ShortArray vi = ply.indices;

			pc = vi.size() / 3;
			ShortArray pni = new ShortArray(pc);
			for (j = 0; j < pc; j++)
			{
				scratchA.setFromSource(vp.get(vi.get((j * 3) + 0)));
				scratchB.setFromSource(vp.get(vi.get((j * 3) + 1)));
				scratchC.setFromSource(vp.get(vi.get((j * 3) + 2)));

				// pull the corners together until every edge is short enough
				while(Math.abs(scratchA.x - scratchB.x) > tableSize || Math.abs(scratchA.z - scratchB.z) > tableSize)
				{
					scratchA.x = (scratchA.x + scratchB.x) >> 1;
					scratchA.y = (scratchA.y + scratchB.y) >> 1;
					scratchA.z = (scratchA.z + scratchB.z) >> 1;
				}
				while(Math.abs(scratchB.x - scratchC.x) > tableSize || Math.abs(scratchB.z - scratchC.z) > tableSize)
				{
					scratchB.x = (scratchB.x + scratchC.x) >> 1;
					scratchB.y = (scratchB.y + scratchC.y) >> 1;
					scratchB.z = (scratchB.z + scratchC.z) >> 1;
				}
				while(Math.abs(scratchC.x - scratchA.x) > tableSize || Math.abs(scratchC.z - scratchA.z) > tableSize)
				{
					scratchC.x = (scratchC.x + scratchA.x) >> 1;
					scratchC.y = (scratchC.y + scratchA.y) >> 1;
					scratchC.z = (scratchC.z + scratchA.z) >> 1;
				}

				v0.set(scratchC);
				v1.set(scratchA);

				v0.subtract(scratchB);
				v1.subtract(scratchB);

				// The cross product (C-B)x(A-B) is scaled down by 8. Each component is then
				// divided by the length plus one to give a direction scaled by 2^13.
				th.x = (v0.y * v1.z - v0.z * v1.y) >> 3;
				th.y = (v0.z * v1.x - v0.x * v1.z) >> 3;
				th.z = (v0.x * v1.y - v0.y * v1.x) >> 3;

				biLen = FixedMath.sqrtFixed1024(th.x * th.x + th.y * th.y + th.z * th.z);
				if (biLen > 0)
				{
					biLen++;

					ct.first = (short)((th.x << 13) / biLen);
					ct.second = (short)((th.y << 13) / biLen);
					ct.third = (short)((th.z << 13) / biLen);
				}
				else
				{
					// A degenerate triangle with zero cross product gets a fixed normal of
					// (0,255,0).
					ct.first = 0;
					ct.second = 255;
					ct.third = 0;
				}

				// Linear search, so the first equal entry wins and duplicate normals share one
				// index.
				for(k = 0; k < normalSize; k++)
				{
					if(normalPalette[k].equalsTriple(ct))
					{
						pni.set(j, (short)k);
						break;
					}
				}

				if(k >= normalSize)
				{
					if(normalSize < normalPalette.length)
					{
						normalPalette[normalSize].copyFrom(ct);
						pni.set(j, (short)normalSize);
						normalSize++;
					}
				}
			}
			ply.normalIndices = pni;
		}

		sn = new VertexPool(normalSize);
		for(k = 0; k < sn.size(); k++)
		{
			ShortTriple t = normalPalette[k];
			sn.set(k, t.first, t.second, t.third);
		}
		course.normals = sn;

		System.gc();
	}

	/**
	 * Computes one brightness per vertex from the normals of the triangles that touch it, then
	 * binds these values to every mesh's material. It scans every triangle once per vertex, so the
	 * cost grows with vertices times triangles.
	 */
	private static void bakeShading(Bounded course)
	{
		System.gc();
		int i, j;

		int totalLum = 0;
		int numHits;

		int l = course.vertices.size();

		VertexList vc = new VertexList(l);
		Point2 lightValue = new Point2();

		VertexPool nt = course.normals;

		for(i = 0; i < l; i++)
		{
			lightValue.x = 0;
			totalLum = 0;
			numHits = 0;
			for(j = 0; j < course.getMeshCount(); j++)
			{
				MeshObject mesh = course.getMesh(j);
				int ps = mesh.indices.size();
				ShortArray pi = mesh.indices;
				ShortArray pni = mesh.normalIndices;
				for(int k = 0; k < ps; k += 3)
				{
					if(pi.get(k) == i || pi.get(k + 1) == i || pi.get(k + 2) == i)
					{
						totalLum += nt.get(pni.get(k / 3)).third;
						numHits++;
					}
				}
			}

			if(numHits > 0)
			{
				// Brightness is 100 minus three times the mean normal z. Example: mean z=10 gives
				// 70. A vertex touched by no triangle keeps 0, which the clamp raises to 8.
				totalLum = 100 - ((totalLum * 3) / numHits);
			}

			if(totalLum < 8) totalLum = 8;
			if(totalLum > 248) totalLum = 248;

			lightValue.y = (short)totalLum;
			vc.setVertex(i, lightValue.x, lightValue.y);
		}

		for(j = 0; j < course.getMeshCount(); j++)
		{
			MeshObject mesh = course.getMesh(j);
			ShortArray pi = mesh.indices;

			mesh.binding.bind(vc, pi);
		}

		System.gc();
	}

	/**
	 * Grounds the cup and tee with traces, then aims the main camera from the tee toward the cup.
	 * It places the minimap camera above the course center, far enough back to fit the larger
	 * scaled extent.
	 */
	private final void setupShot()
	{
		int wp;

		int w, h;
		int pr;

		// trace the ball and hole down to the ground
		ray.config.set(holePos);
		// ballObject is the mesh found under the cup, not under the tee. If this trace misses,
		// ballObject stays null and placeScenery fails.
		ballObject = SceneRenderer.trace(scene, ray);
		if(null != ballObject)
		{
			holePos.set(ray.config);

			ballObject.configure(3, false);
		}
		ray.config.set(ballPos);
		if(null != SceneRenderer.trace(scene, ray))
		{
			ballPos.set(ray.config);
		}

		aimPos.set(holePos);
		aimPos.y += 16;

		pr = renderer.surface.height * 3 / 2;
		wp = renderer.surface.height;

		scene.owner = mainCamera;
		mainCamera.setAnchor(renderer.surface, pr, wp);
		mainCamera.setOrigin(FixedMath.scaleBy16(ballPos.x), FixedMath.scaleBy16(ballPos.y), FixedMath.scaleBy16(ballPos.z));

		int df = FixedMath.toFixed(1);
		mainCamera.setNearPlane(df);
		mainCamera.setFarPlane(df);
		// atan2 of the x and z differences turns the view toward the cup, with zero pitch.
		mainCamera.setViewAngles(FixedMath.atan2(holePos.x - ballPos.x, holePos.z - ballPos.z), 0);

		wp = renderer.surface.height;
		pr = renderer.surface.height;
		shotCamera.setOrigin(FixedMath.scaleBy16((scene.getMin().x + scene.getMax().x) / 2),
				FixedMath.scaleBy16(scene.getMax().y + FixedMath.toFixed(100)),
				FixedMath.scaleBy16((scene.getMin().z + scene.getMax().z) / 2));

		// Width and depth are scaled separately and the larger one sets the distance. Example: a
		// 560-unit width gives 240, then 578. A 560-unit depth gives 320, then 1637, so the
		// distance is 1637.
		w = FixedMath.floorToWhole(scene.getMax().x - scene.getMin().x);
		w = ((w * 240 / 560)) * 2410 / 1000;

		h = FixedMath.floorToWhole(scene.getMax().z - scene.getMin().z);
		h = ((h * 320 / 560)) * 5117 / 1000;
		w = w > h ? w : h;

		shotCamera.setDistance(FixedMath.toFixed(w));
		shotCamera.setAnchor(renderer.surface, pr, wp);
		shotCamera.setTilt(FixedMath.toFixed(4));
		shotCamera.setViewAngles(FixedMath.times4(90), FixedMath.times4(90));

		viewWidth = 64;
		viewX = 240 - viewWidth - 1;
		viewY = 25;
		viewHeight = 240;
	}

	/**
	 * Places tree sprites, first one per triangle of each tree mesh and then one per listed tree
	 * position. It then attaches the selector, cup background and flag sprites to ballObject. It
	 * needs the scene, its bounds and ballObject, and returns false if any is missing.
	 */
	private final boolean placeScenery()
	{
		if(null == scene)
		{
			return false;
		}

		if(null == ballObject)
		{
			return false;
		}

		ImageBlock activeTextures[];

		String name = null;
		int k = 0;
		int rr;

		Bounded co = scene.bounds;
		if(null == co)
		{
			return false;
		}

		final int treeCount = 1;
		activeTextures = new ImageBlock[treeCount];

		int i;
		VertexPool vtl;
		int vtc;
		vtl = co.vertices;

		// random seed for tree sizes
		Point vertexNegInfinity = new Point();
		vertexNegInfinity.x = 0;
		vertexNegInfinity.y = vtl.size();
		int ul;
		ViewTarget vsp;

		for(i = 0; i < co.getMeshCount(); i++)
		{
			MeshObject ply = co.getMesh(i);
			// tree meshes get one sprite per triangle
			if(ply.binding.kind == 7)
			{
				ShortArray pi = ply.indices;

				int j;

				vtc = pi.size();
				ply.configure(vtc / 3, true);

				for(j = 0; j < vtc; j += 3)
				{
					// treeCount is 1, so k is always 0 and every tree uses tree0.raw.
					k = (j / 3) % treeCount;

					if(null == activeTextures[k])
					{
						name = "tree" + k + ".raw";
						activeTextures[k] = renderer.loadImage(name);
						if(null == activeTextures[k])
						{
							return false;
						}
					}

					vsp = null;

					ImageBlock spot = activeTextures[(j / 3) % treeCount];
					rr = FixedMath.toFixed(10);

					scratchA.setFromSource(vtl.get(pi.get(j)));
					scratchB.setFromSource(vtl.get(pi.get(j + 1)));
					scratchC.setFromSource(vtl.get(pi.get(j + 2)));

					// Each sprite stands at its triangle's centroid.
					scratchMid.x = (scratchA.x + scratchB.x + scratchC.x) / 3;
					scratchMid.y = (scratchA.y + scratchB.y + scratchC.y) / 3;
					scratchMid.z = (scratchA.z + scratchB.z + scratchC.z) / 3;

					FixedMath.nextPoint(vertexNegInfinity);
					// Java's % can go negative, so rr ranges over toFixed(10) plus or minus
					// toFixed(4). ul likewise varies around toFixed(7) by less than one whole
					// unit.
					rr += (vertexNegInfinity.x % FixedMath.toFixed(4));

					FixedMath.nextPoint(vertexNegInfinity);
					ul = FixedMath.toFixed(7) + (vertexNegInfinity.x % FixedMath.toFixed(1));

					vsp = new ViewTarget(spot);

					vsp.setTarget(scratchMid, (short)50, (short)100, ul, rr, true);
					ply.attach(vsp);
				}
			}
		}

		if(null != treePositions)
		{
			for(i = 0; i < treePositions.length; i++)
			{
				ray.config.x = treePositions[i].x;
				ray.config.z = treePositions[i].y;

				String name2;

				k = i % treeCount;
				MeshObject ply = SceneRenderer.trace(scene, ray);
				if(null != ply)
				{
					// A mesh with no sprite yet is configured for two, which makes room for a
					// listed tree.
					if(null == ply.sprite)
					{
						ply.configure(2, true);
					}

					name2 = "tree" + k + ".raw";
					activeTextures[k] = renderer.loadImage(name2);
					rr = FixedMath.toFixed(10);

					FixedMath.nextPoint(vertexNegInfinity);
					rr += (vertexNegInfinity.x % FixedMath.toFixed(4));

					FixedMath.nextPoint(vertexNegInfinity);
					ul = FixedMath.toFixed(7) + (vertexNegInfinity.x % FixedMath.toFixed(1));

					treeSprites[i] = new ViewTarget(activeTextures[k]);
					treeSprites[i].setTarget(ray.config, (short)50, (short)100, ul, rr, true);
					ply.attach(treeSprites[i]);
				}
			}

			// The sprites stay attached to their meshes, so only these lists are released.
			treeSprites = null;
			treePositions = null;
		}

		if(selectorSprite == null)
		{
			loadSelector();
		}

		ballObject.attach(selectorSprite);

		flagSprite.setTarget(holePos, (short)6, (short)100, FixedMath.toWhole12(4260) + 8, FixedMath.toWhole(512), true);
		holeBgSprite.setTarget(holePos, (short)50, (short)85, 5, 3, false);
		hole2dSprite.setTarget(holePos, (short)50, (short)50, 8, 8, true);

		ballObject.attach(holeBgSprite);
		ballObject.attach(flagSprite);

		return true;
	}

	/**
	 * Loads the backdrop named after teeId with its extension and the two characters before it
	 * removed. For example, "bay3a.dat" becomes "bay.png". A teeId whose dot sits before index 2
	 * makes substring throw.
	 */
	private boolean loadBackdrop(String terrainPath, String teeId)
	{
		System.gc();
		String name = teeId.substring(0, teeId.lastIndexOf('.') - 2) + ".png";
		byte[] data = ResourceLoader.readFileFrom(terrainPath, name);
		if (null == data)
		{
			// If the hole has no backdrop file, any existing backdrop is kept and terrainType is
			// left as it was.
			if (null != backdrop)
			{
				return true;
			}

			data = ResourceLoader.readFileFrom(null, "bay.png");
			if (null == data)
			{
				return false;
			}
		}

		try
		{
			backdrop = Image.createImage(data, 0, data.length);
		}
		catch (Exception ex)
		{
			// An image that fails to decode is replaced by a 1x1 image, so renderScene's tiling
			// still has a width to step by.
			backdrop = Image.createImage(1, 1);
		}

		// After the bay.png fallback, the terrain type still comes from the requested name. A
		// prefix that is not listed gives color index 0.
		terrainPrefix = name.substring(0, 3);
		terrainType = (byte) (
				terrainPrefix.equals("bay") ? 1 :
				terrainPrefix.equals("wen") ? 2 :
				terrainPrefix.equals("and") ? 3 :
				terrainPrefix.equals("saw") ? 4 :
				terrainPrefix.equals("pin") ? 5 : 0);
		System.gc();
		return true;
	}
}
