/*
 * Fills a pattern's %s and %d marks in the order they appear, and checks that fills past the last
 * mark leave the text unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatBufferTest
{
    @Test
    public void fillsEachMarkInTurnAndLeavesTextWithoutMarks()
    {
        FormatBuffer f = new FormatBuffer(32);
        f.setText(new StringBuffer("%s: %d of %d"));
        f.fillString(new StringBuffer("Hole")).fillNumber(3).fillNumber(18);
        assertEquals("Hole: 3 of 18", f.buffer.toString());
        f.fillNumber(4).fillString(new StringBuffer("x"));
        assertEquals("Hole: 3 of 18", f.buffer.toString());
    }
}
