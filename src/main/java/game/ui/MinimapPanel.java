/*
 * Draws a minimap: a group rotated by 45 holds playerMarker, which is given the built map texture,
 * and a pool of 64 unit markers. Each frame, A positions them from world coordinates divided by
 * world.size, so a unit at half the world size lands halfway across the map. A caches the world's
 * children revision, so visibility and zoom are recomputed only when that revision changes.
 * updateZoom sets the scale and calls refreshMapTexture, which builds the texture only while
 * playerMarker has none.
 */
package game.ui;

import app.render.UiAssets;
import game.GameManager;
import game.entities.GameEntity;

public class MinimapPanel extends n1.h_2 {
    /**
     * A static scratch vector shared by every instance and overwritten on each call to A.
     */
    static final h1.k_2 tmpVector = new h1.k_2();

    private final l1.e_2 mapRoot;
    private final n1.d_2 playerMarker;
    private final n1.d_2[] unitMarkers;

    private float zoom = 1.0f;
    /**
     * Starts at 0, so the first frame with a nonzero revision runs the map check.
     */
    private long lastRevision;

    private final float cellMargin = 10.0f;
    private final float markerRadius = 5.0f;

    public MinimapPanel() {
        R1(true);

        n1.d_2 bg = new n1.d_2(UiAssets.whiteTexture);
        bg.S0(true);
        bg.v0(0.08f, 0.17f, 0.3f, 1.0f);
        Q0(bg);

        mapRoot = new l1.e_2();
        mapRoot.E0(45f);
        Q0(mapRoot);

        this.playerMarker = new n1.d_2();
        this.playerMarker.S0(true);
        mapRoot.Q0(this.playerMarker);

        // The pool size is fixed, so units past index 63 never get a marker.
        this.unitMarkers = new n1.d_2[64];
        for (int i = 0; i < this.unitMarkers.length; i++) {
            this.unitMarkers[i] = new n1.d_2(UiAssets.dotIcon);
            this.unitMarkers[i].K0(false);
            this.unitMarkers[i].E0(-45f);
            // A markerRadius of 5 gives 10 by 10 markers, and A subtracts the same 5 from each
            // marker position.
            this.unitMarkers[i].G0(markerRadius * 2, markerRadius * 2);
            this.unitMarkers[i].A0(markerRadius, markerRadius);
            mapRoot.Q0(this.unitMarkers[i]);
        }

        K0(false);
    }

    // Builds the map texture once, while the map image has no drawable yet
    private void refreshMapTexture() {
        if (GameManager.currentGame == null)
            return;

        if (playerMarker.T0() != null)
            return;

        // If build leaves drawable null, playerMarker stays without one, so the next updateZoom
        // tries again.
        MinimapTextures.release();
        MinimapTextures.build(GameManager.currentGame.world);
        if (MinimapTextures.drawable == null)
            return;

        playerMarker.U0(MinimapTextures.drawable);
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        if (!GameEntity.hasDefinition(GameManager.cachedWorld))
            return;

        if (GameManager.currentGame == null)
            return;

        if (lastRevision != GameManager.cachedWorld.children.lastModified) {
            lastRevision = GameManager.cachedWorld.children.lastModified;
            // Only the presence of id 110 decides whether the minimap shows, and updateZoom runs
            // only when it is present.
            boolean hasMap = GameManager.cachedWorld.children.containsAny(new short[]{110});
            if (hasMap)
                updateZoom();
            K0(hasMap);
        }

        if (!j0())
            return;

        // The position becomes an offset from the centre, e.g. m = 250 in a world of size 1000
        // gives 0.25 - 0.5 = -0.25. It then passes through s(-45f), the opposite angle to the
        // E0(45f) given to mapRoot.
        tmpVector.m = GameManager.cachedWorld.position2.m / GameManager.currentGame.world.size - 0.5f;
        tmpVector.n = GameManager.cachedWorld.position2.n / GameManager.currentGame.world.size - 0.5f;
        tmpVector.s(-45f);

        // Example: Q() = 100 gives zoom 200, and with b0() = 150 diff is 50. An m of -0.25 then
        // gives scaledX = 12.5 + 75 = 87.5.
        float diff = zoom - b0();
        float scaledX = -tmpVector.m * diff + b0() / 2f;
        float scaledY = tmpVector.n * diff - Q();
        mapRoot.C0(scaledX, scaledY);

        for (int i = 0; i < unitMarkers.length; i++) {
            n1.d_2 marker = unitMarkers[i];
            if (i < GameManager.currentGame.units.size()) {
                GameEntity unit = GameManager.currentGame.units.get(i);
                marker.U0(GameManager.sessionInfo.getIcon(unit));
                marker.M0((unit.position2.m / GameManager.currentGame.world.size) * zoom - markerRadius);
                // Y is flipped: with zoom 200 and world size 1000, n = 250 gives 200 - 50 - 5 =
                // 145.
                marker.N0(zoom - (unit.position2.n / GameManager.currentGame.world.size) * zoom - markerRadius);
                marker.K0(true);
            } else {
                marker.K0(false);
            }
        }
    }

    public void updateZoom() {
        // zoom is twice Q(). It sizes mapRoot and playerMarker and is the scale A uses for every
        // marker.
        zoom = Q() * 2f;
        mapRoot.G0(zoom, zoom);
        playerMarker.G0(zoom, zoom);
        playerMarker.R0();
        refreshMapTexture();
    }
}
