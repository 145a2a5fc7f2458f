package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * Table of up to three {@link PartEntry} records decoded from a {@code .chd} resource,
 * plus the offset pair selected by {@link #setOffset}.
 */
public final class PartTable
{

	/** Decoded part entries */
	public PartEntry[] parts;

	/** X offset from {@link #setOffset} */
	public int offsetX;

	/** Y offset from {@link #setOffset} */
	public int offsetY;

	/**
	 * Fixed capacity of three; load fails with ArrayIndexOutOfBoundsException if the resource
	 * declares more parts.
	 */
	public PartTable()
	{
		this.parts = new PartEntry[3];
	}

	/**
     * Populate the part table from the {@code .chd} resource for {@code resourceIndex}.
     * The part count is read from byte 3; each part then carries its kind, two
     * shorts, kind-specific data and two triples of shorts.
     *
     * @param resourceIndex index of the {@code .chd} resource to read
     */
    public final void load(final byte resourceIndex)
    {
    	// pos starts at 0 and skips three header bytes; byte 3 holds the part count.
    	final byte[] chunk = readChunkBytes(resourceIndex);
        int pos = 0;
        ++pos;
        ++pos;
        ++pos;
        final int partCount = chunk[pos++] & 255;
        for (int i = 0; i < partCount; ++i) {
            // Entries are reused across loads; slots beyond partCount keep data from earlier
            // loads.
            if (this.parts[i] == null) {
                this.parts[i] = new PartEntry();
            } else {
                this.parts[i].clearArrays();
            }
            // One byte before each part's kind is skipped.
            ++pos;

            this.parts[i].kind = (byte)(chunk[pos++] & 255);

            this.parts[i].x = readShort(chunk, pos);
            pos += 2;

            this.parts[i].y = readShort(chunk, pos);
            pos += 2;
            // Kind 4 adds one short before the group data that kind 0 lacks.
            if (this.parts[i].kind == 0 || this.parts[i].kind == 4) {
                if (this.parts[i].kind == 4) {
                    this.parts[i].extra = readShort(chunk, pos);
                    pos += 2;
                }
                this.parts[i].mode = (byte)(chunk[pos++] & 255);
                this.parts[i].groupCount = (byte)(chunk[pos++] & 255);
                // Counts are stored as signed bytes, so a count above 127 turns negative and array
                // creation throws.
                this.parts[i].groupId = new byte[this.parts[i].groupCount];
                this.parts[i].pointCount = new byte[this.parts[i].groupCount];
                this.parts[i].xsA = new short[this.parts[i].groupCount][];
                this.parts[i].ysA = new short[this.parts[i].groupCount][];
                this.parts[i].xsB = new short[this.parts[i].groupCount][];
                this.parts[i].ysB = new short[this.parts[i].groupCount][];
                for (int j2 = 0; j2 < this.parts[i].groupCount; ++j2) {
                    this.parts[i].groupId[j2] = (byte)(chunk[pos++] & 255);
                    this.parts[i].pointCount[j2] = (byte)(chunk[pos++] & 255);
                    this.parts[i].xsA[j2] = new short[this.parts[i].pointCount[j2]];
                    this.parts[i].ysA[j2] = new short[this.parts[i].pointCount[j2]];
                    this.parts[i].xsB[j2] = new short[this.parts[i].pointCount[j2]];
                    this.parts[i].ysB[j2] = new short[this.parts[i].pointCount[j2]];
                    // Each point is four shorts in the order xsA, ysA, xsB, ysB, taking 8 bytes.
                    for (int k = 0; k < this.parts[i].pointCount[j2]; ++k) {
                        this.parts[i].xsA[j2][k] = readShort(chunk, pos);
                        pos += 2;
                        this.parts[i].ysA[j2][k] = readShort(chunk, pos);
                        pos += 2;
                        this.parts[i].xsB[j2][k] = readShort(chunk, pos);
                        pos += 2;
                        this.parts[i].ysB[j2][k] = readShort(chunk, pos);
                        pos += 2;
                    }
                }
            } else if (this.parts[i].kind == 3) {
            } else if (this.parts[i].kind == 1 || this.parts[i].kind == 2) {
                this.parts[i].param = (byte)(chunk[pos++] & 255);
            }

            // Every kind ends with two triples of shorts, 12 bytes in all.
            this.parts[i].ptsA[0] = readShort(chunk, pos);
            pos += 2;
            this.parts[i].ptsA[1] = readShort(chunk, pos);
            pos += 2;
            this.parts[i].ptsA[2] = readShort(chunk, pos);
            pos += 2;

            this.parts[i].ptsB[0] = readShort(chunk, pos);
            pos += 2;
            this.parts[i].ptsB[1] = readShort(chunk, pos);
            pos += 2;
            this.parts[i].ptsB[2] = readShort(chunk, pos);
            pos += 2;
        }
    }

    /**
     * Reads a little-endian short at {@code off}.
     */
    private static short readShort(final byte[] bytes, final int off)
    {
        // Low byte comes first; e.g. bytes 0x34, 0x12 read as 0x1234.
        return (short)(((bytes[off + 1] & 255) << 8) | (bytes[off + 0] & 255));
    }

    /** Value from {@code ysB} of part i, group j, point k. */
    public final short getCoordA(final byte i, final byte j, final byte k)
    {
        // The getter names don't follow the array names; each returns the array named in its
        // comment.
        return this.parts[i].ysB[j][k];
    }

    /** Value from {@code xsA} of part i, group j, point k. */
    public final short getCoordB(final byte i, final byte j, final byte k)
    {
        return this.parts[i].xsA[j][k];
    }

    /** Value from {@code ysA} of part i, group j, point k. */
    public final short getCoordC(final byte i, final byte j, final byte k)
    {
        return this.parts[i].ysA[j][k];
    }

    /** Value from {@code xsB} of part i, group j, point k. */
    public final short getCoordD(final byte i, final byte j, final byte k)
    {
        return this.parts[i].xsB[j][k];
    }

    /** Pin x (world units) of part i, group j, point k: {@link #getCoordB}. */
    public final short pinX(final byte i, final byte j, final byte k)
    {
        return this.getCoordB(i, j, k);
    }

    /** Pin z (world units) of part i, group j, point k: {@link #getCoordC}. */
    public final short pinZ(final byte i, final byte j, final byte k)
    {
        return this.getCoordC(i, j, k);
    }

    /** Take the offset pair from slot j of part i's {@code ptsB}/{@code ptsA}. */
    public final void setOffset(final int i, final int j)
    {
        // X comes from ptsB and Y from ptsA; j must be 0 to 2.
        this.offsetX = this.parts[i].ptsB[j];
        this.offsetY = this.parts[i].ptsA[j];
    }

    /** Sum the per-group point counts of part n. */
    public final int totalPointCount(final int n)
    {
        int n2 = 0;
        for (int i = 0; i < this.parts[n].groupCount; ++i) {
            n2 += this.parts[n].pointCount[i];
        }
        return n2;
    }

    /** Points in the groups before {@code groupIndex}, plus {@code pointIndex + 1}. */
    public final int cumulativePointIndex(final int groupIndex, final int pointIndex, final int partIndex)
    {
        int counter = 0;
        for (int i = 0; i < groupIndex; ++i) {
            counter += this.parts[partIndex].pointCount[i];
        }
        // The result counts from 1; e.g. counts {3, 2}, group 1, point 0 gives 4.
        return counter +(pointIndex + 1);
    }

    /**
     * Build the {@code .chd} path for resource {@code n} and read its bytes.
     * Resources not flagged in the game's table live in a folder of the same name.
     */
    private static byte[] readChunkBytes(final byte n)
    {
        final StringBuffer sb = new StringBuffer(32);
        CourseData.appendCode(n, sb, false);
        // For non-flat resources the name is appended again behind a slash, giving name/name.
        if (!Mobile.getInstance().profile.builtIn[n]) {
            sb.append(new StringBuffer().append("/").append((Object)sb).toString());
        }
        sb.append(".chd");
        return ResourceLoader.loadBytes(sb.toString());
    }
}
