/*
 * Holds two pairs of values, picking the high or low member of each by comparing a flag with a
 * fixed threshold, and stores an index computed by Collision.tanScaled.
 */
package unnamed;

public final class ValueSelector
{

    public ValueSelector()
    {
    }

    public final void computeIndex(int i, int j, int k)
    {
        index = Collision.tanScaled(i, j, k);
    }

    public final int selectA(int flag)
    {
        return flag < 2138614 ? highA : lowA;
    }

    public final int selectB(int flag)
    {
        return flag < 2138614 ? highB : lowB;
    }

    public int index;
    public int lowA;
    public int highA;
    public int lowB;
    public int highB;
    public int spare1;
    public int spare2;
}
