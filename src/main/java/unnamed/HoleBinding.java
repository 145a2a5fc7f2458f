/*
 * Holds a hole image, ball and target; bind stores both only when neither is null and reports
 * success.
 */
package unnamed;

public final class HoleBinding
{
    public ImageBlock hole;
    public VertexList ball;
    public ShortArray target;
    public byte kind;

    public final boolean bind(VertexList ball, ShortArray target)
    {
        if (null == ball || null == target)
        {
            return false;
        }
        this.ball = ball;
        this.target = target;
        return true;
    }
}
