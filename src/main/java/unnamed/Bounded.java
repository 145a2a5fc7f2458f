package unnamed;

/**
 * The hole's meshes over one vertex pool; the box is the extent of all vertices.
 */
public final class Bounded extends BoundingBox {
    public final VertexPool vertices;
    /** One normal per palette entry, filled once the normals are built. */
    public VertexPool normals;
    private final MeshObject[] meshes;
    private int meshCount;

    public Bounded(VertexPool vertices, int meshCapacity) {
        this.vertices = vertices;
        meshes = new MeshObject[meshCapacity];

        // The box covers the pool's vertices as they are at construction only.
        for (int i = 0; i < vertices.size(); i++) {
            ShortTriple v = vertices.get(i);
            expandTo(v.first, v.second, v.third);
        }
    }

    public final void add(MeshObject mesh) {
        // Adding more than meshCapacity meshes throws ArrayIndexOutOfBoundsException.
        meshes[meshCount++] = mesh;
    }

    public final MeshObject getMesh(int index) {
        return meshes[index];
    }

    public final int getMeshCount() {
        return meshCount;
    }
}
