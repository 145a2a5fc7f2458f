package unnamed;

/**
 * Three 16-bit signed values, copied and compared field-wise.
 */
public final class ShortTriple
{
    /**
     * Fields are public and mutated directly; copyFrom and equalsTriple compare all three
     * together.
     */
    public short first;
    public short second;
    public short third;

    /** Overwrite this triple with {@code sibling}'s three fields. */
    public final void copyFrom(ShortTriple sibling)
    {
        this.first = sibling.first;
        this.second = sibling.second;
        this.third = sibling.third;
    }

    /** True if all three fields match {@code sibling} exactly. */
    public final boolean equalsTriple(ShortTriple sibling)
    {
        if (this.first == sibling.first && this.second == sibling.second && this.third == sibling.third) {
            return true;
        } else {
            return false;
        }
    }
}
