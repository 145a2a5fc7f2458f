package unnamed;

/**
 * The menu tree: groups of rows and soft keys, and the current group. File format (tw.mnu),
 * big-endian:
 * <pre>
 * 'M' 'N' 'U'
 * u8 group count G                  group ids are 0..G-1
 * G x { u8 row count R;
 *       R x { s16 textId (-1 = no text); s8 action; s8 targetGroup }
 *       u8 soft key count K;
 *       K x { u8 key (1 = left, 2 = right); s16 textId; s8 action; s8 targetGroup } }
 * </pre>
 * Actions are MenuScreen.applyAction codes and -1 = none; targetGroup -1 = stay.
 */
public final class SpriteSheet extends Drawable
{
    public FrameSequence[] groups;
    public int groupId;

    public final Drawable load(byte[] data, String name, byte[] palette) {
        if (data[0] != 'M' || data[1] != 'N' || data[2] != 'U') {
            return null;
        }
        SpriteSheet menu = new SpriteSheet();
        // Count is unsigned, so up to 255 groups.
        menu.groups = new FrameSequence[data[3] & 0xff];
        int pos = 4;
        for (int g = 0; g < menu.groups.length; g++) {
            FrameSequence group = menu.groups[g] = new FrameSequence();
            int rows = data[pos++] & 0xff;
            // Each row record is 4 bytes: s16 textId, s8 action, s8 targetGroup.
            for (int i = 0; i < rows; i++, pos += 4) {
                group.items.addElement(readMark(data, pos));
            }
            int keys = data[pos++] & 0xff;
            // Each soft key is 5 bytes: the key byte, then a row-shaped record.
            for (int i = 0; i < keys; i++, pos += 5) {
                group.softKeys.put(new IntKey(data[pos]), readMark(data, pos + 1));
            }
        }
        return menu;
    }

    private static FrameMark readMark(byte[] data, int pos) {
        FrameMark mark = new FrameMark();
        mark.textId = ResourceLoader.readShort(data, pos);
        // Both read as signed bytes, so -1 (none, stay) survives.
        mark.action = data[pos + 2];
        mark.targetGroup = data[pos + 3];
        return mark;
    }

    public final void release() {
    }

    public final void setGroup(int group) {
        // group must be 0..G-1, or the getters throw. Each group keeps its own selected row, so
        // coming back restores it.
        groupId = group;
    }

    public final int getSelected() {
        return groups[groupId].selected;
    }

    public final void setSelected(int row) {
        groups[groupId].selected = row;
    }

    public final int getItemCount() {
        return groups[groupId].size();
    }

    /** Moves to the next row, wrapping to the first. */
    public final void selectNext() {
        FrameSequence group = groups[groupId];
        // In an empty group the selection becomes 0 and item returns null, so getAction gives -1.
        if (++group.selected >= group.size()) {
            group.selected = 0;
        }
    }

    /** Moves to the previous row, wrapping to the last. */
    public final void selectPrevious() {
        FrameSequence group = groups[groupId];
        // In an empty group this leaves -1, which item also treats as no row.
        if (--group.selected < 0) {
            group.selected = group.size() - 1;
        }
    }

    private FrameMark item(int row) {
        FrameSequence group = groups[groupId];
        // Rows out of range give null rather than throwing.
        return row >= 0 && row < group.size() ? (FrameMark)group.items.elementAt(row) : null;
    }

    /** The row's text, or null when the row has none. */
    public final StringBuffer getItemText(StringTable strings, int row) {
        FrameMark mark = item(row);
        return mark == null || mark.textId < 0 ? null : strings.getString(mark.textId);
    }

    /** The selected row's action, or -1. */
    public final int getAction() {
        FrameMark mark = item(getSelected());
        return mark == null ? -1 : mark.action;
    }

    /** The selected row's target group, or -1. */
    public final int getTargetGroup() {
        FrameMark mark = item(getSelected());
        return mark == null ? -1 : mark.targetGroup;
    }

    private FrameMark softKey(int key) {
        // A key missing from the group gives null, and the getters below turn that into -1.
        return (FrameMark)groups[groupId].softKeys.get(new IntKey(key));
    }

    public final int getSoftKeyAction(int key) {
        FrameMark mark = softKey(key);
        return mark == null ? -1 : mark.action;
    }

    public final int getSoftKeyGroup(int key) {
        FrameMark mark = softKey(key);
        return mark == null ? -1 : mark.targetGroup;
    }

    /** The soft key's text id, or -1 for none. */
    public final int getSoftKeyLabel(int key) {
        FrameMark mark = softKey(key);
        return mark == null ? -1 : mark.textId;
    }
}
