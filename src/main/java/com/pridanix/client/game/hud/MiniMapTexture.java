package game.ui;

import definitions.DefinitionRegistry;
import world.WorldDefinition;

public class MinimapTextures {
    public static d1.m_2 texture;
    public static o1.g_2 drawable;

    /**
     * Writes one pixel per tile, read as tiles[y][x], so tiles needs at least size rows and size
     * columns. Nearest filtering keeps each tile a sharp square when scaled.
     */
    public static void build(WorldDefinition world) {
        d1.k_2 pixmap = new d1.k_2(world.size, world.size, d1.k_2.c_2.RGBA8888);
        for (int x = 0; x < world.size; ++x) {
            for (int y = 0; y < world.size; ++y) {
                pixmap.S(DefinitionRegistry.get(world.tiles[y][x]).mapColor);
                pixmap.g(x, y);
            }
        }
        texture = new d1.m_2(world.size, world.size, d1.k_2.c_2.RGBA8888);
        texture.u(d1.m_2.a_2.Nearest, d1.m_2.a_2.Nearest);
        texture.v(d1.m_2.b_2.ClampToEdge, d1.m_2.b_2.ClampToEdge);
        texture.S(pixmap, 0, 0);
        pixmap.e();

        drawable = new o1.l_2(new e1.i_2(texture));
    }

    /**
     * Clears only texture; drawable keeps its last value.
     */
    public static void release() {
        if (texture != null) {
            texture.e();
            texture = null;
        }
    }
}
