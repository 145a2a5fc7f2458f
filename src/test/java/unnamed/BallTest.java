/*
 * Flies a ball over flat test courses made of one surface kind and checks where it first lands and
 * where it comes to rest. shot builds the course with flatCourse, places the ball at the origin,
 * launches a club of reach 2400 straight along z, and steps update until the ball settles, taking
 * the z of the first bounce as the carry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BallTest {

    /** A flat course of one surface kind, 500 m square, traced by SceneRenderer. */
    private static BoundsAccessor flatCourse(byte kind) {
        // The four corners lie at height 0 and span x -4000..4000 and z -4000..12000, so the tee
        // at the origin is inside and a full carry of 2400 lands well short of the far edge.
        VertexPool vp = new VertexPool(4);
        vp.set(0, (short) -4000, (short) 0, (short) -4000);
        vp.set(1, (short) 4000, (short) 0, (short) -4000);
        vp.set(2, (short) 4000, (short) 0, (short) 12000);
        vp.set(3, (short) -4000, (short) 0, (short) 12000);
        Bounded course = new Bounded(vp, 1);
        ShortArray idx = new ShortArray(6);
        // Two triangles, 0-1-2 and 0-2-3, cover the whole rectangle.
        short[] tris = {0, 1, 2, 0, 2, 3};
        for (int i = 0; i < 6; i++) {
            idx.set(i, tris[i]);
        }
        HoleBinding binding = new HoleBinding();
        binding.kind = kind;
        course.add(new MeshObject(course, idx, binding));
        BoundsAccessor scene = new BoundsAccessor();
        scene.bounds = course;
        return scene;
    }

    /** Flies a 150 m club at power from the tee at the origin; returns {carry, rest} along z (whole units). */
    private static int[] shot(byte kind, int power) {
        Ball ball = new Ball(null);
        ball.setup(flatCourse(kind));
        ball.placeBall(new Vector3());
        // Set to 1 before the shot, so the later check that it equals kind shows the ball took up
        // the course's surface.
        ball.surfaceType = 1;
        ball.resetBall();
        ValueSelector club = new ValueSelector();
        club.highA = club.lowA = 2400;
        ball.launch(club, new Point(0, 256), FixedMath.times4(30), power);
        GameScreen.frameDelta = 40;
        int carry = -1;
        for (int i = 0; i < 5000 && !ball.isSettled(); i++) {
            ball.update(null);
            if (carry < 0 && ball.bounceCount > 0) {
                carry = FixedMath.toWhole(ball.worldPos.z);
            }
        }
        assertTrue(ball.isSettled());
        assertEquals(kind, ball.surfaceType);
        // The aim (0, 256) has no x part, so the ball must stay on the z axis.
        assertEquals(0, ball.restPos.x);
        return new int[] {carry, ball.restPos.z};
    }

    @Test
    public void carryAndRestGrowWithPower() {
        int[] half = shot((byte) 2, 50);
        int[] full = shot((byte) 2, 100);
        // the club's reach is the carry on flat ground
        assertEquals(1200, half[0], 40);
        assertEquals(2400, full[0], 60);
        assertTrue(half[1] > half[0]);
        assertTrue(full[1] > half[1]);
    }

    @Test
    public void roughStopsSoonerThanFairway() {
        int fairway = shot((byte) 2, 80)[1];
        int rough = shot((byte) 4, 80)[1];
        int sand = shot((byte) 5, 80)[1];
        assertTrue(rough < fairway);
        assertTrue(sand < rough);
    }
}
