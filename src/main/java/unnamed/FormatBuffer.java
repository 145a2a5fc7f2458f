/*
 * Fills a reusable StringBuffer template in place: setText copies a template in, then each
 * fillNumber or fillString call replaces the earliest remaining %d or %s, so chained calls fill
 * placeholders from left to right.
 */
package unnamed;

public final class FormatBuffer
{
    public StringBuffer buffer;

    public FormatBuffer(int capacity)
    {
        this.buffer = new StringBuffer(capacity);
    }

    public final FormatBuffer setText(StringBuffer text)
    {
        buffer.setLength(0);
        buffer.append((Object) text);
        return this;
    }

    // replaces the first %d with the value
    public final FormatBuffer fillNumber(int value)
    {
        for(int i=0; i<buffer.length() - 1; i++)
        {
            if(buffer.charAt(i)=='%')
            {
                if(buffer.charAt(i+1)=='d')
                {
                    // Deleting at i twice removes the '%' and then the letter that shifted into
                    // its place; with no placeholder the buffer is left unchanged.
                    buffer.deleteCharAt(i);
                    buffer.deleteCharAt(i);
                    buffer.insert(i, value);
                    return this;
                }
            }
        }
        return this;
    }

    // replaces the first %s with the text
    public final FormatBuffer fillString(StringBuffer text)
    {
        for(int i=0; i<buffer.length() - 1; i++)
        {
            if(buffer.charAt(i)=='%')
            {
                if(buffer.charAt(i+1)=='s')
                {
                    buffer.deleteCharAt(i);
                    buffer.deleteCharAt(i);
                    buffer.insert(i, (Object) text);
                    return this;
                }
            }
        }
        return this;
    }

}
