package unnamed;

/**
 * One part record decoded by {@link PartTable#load}.
 * Kinds 0 and 4 carry per-group point arrays; kinds 1 and 2 carry {@link #param}.
 */
public final class PartEntry
{
	/** Part kind read from the resource */
	public byte kind;

	/** Extra byte for kinds 1 and 2 */
	public byte param;

	public short x;

	public short y;

	/** Extra short for kind 4 */
	public short extra;
	/**
	 * Mode byte, read only for kinds 0 and 4.
	 */
	public byte mode;

	/** Number of groups (kinds 0 and 4) */
	public byte groupCount;

	/** Per-group id */
	public byte[] groupId;

	/** Per-group point count */
	public byte[] pointCount;
	/**
	 * Indexed [group][point]; lengths come from pointCount and are null for kinds 1, 2 and 3.
	 */
	public short[][] xsA;
	public short[][] ysA;
	public short[][] xsB;
	public short[][] ysB;
	/**
	 * Allocated once and overwritten on every load, never cleared by clearArrays.
	 */
	public short[] ptsA = new short[3];
	public short[] ptsB = new short[3];

	/**
	 * Free the per-group arrays.
	 */
	public final void clearArrays()
	{
		this.groupId = null;
		this.pointCount = null;
		this.xsA = null;
		this.ysA = null;
		this.xsB = null;
		this.ysB = null;
	}

}
