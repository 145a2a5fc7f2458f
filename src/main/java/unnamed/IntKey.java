package unnamed;

/**
 * An int usable as a Hashtable key; one instance can be reused for lookups.
 */
public final class IntKey
{
    public int value;

    public IntKey() {
    }

    public IntKey(int value) {
        this.value = value;
    }

    public final boolean equals(Object o) {
        return o instanceof IntKey && ((IntKey)o).value == value;
    }

    /**
     * Equal values give equal hashes, as Hashtable needs. A key stored in a table must not have
     * its value changed.
     */
    public final int hashCode() {
        return value;
    }
}
