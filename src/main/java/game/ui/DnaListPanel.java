/*
 * Keeps a grid of DnaButtons in step with GameManager.loadingScene. The grid is rebuilt when that
 * entity, its definition key, or the cached world's contents stamp changes. rebuild asks
 * UnitAction.buildSelectionActions for the actions of the last seen entity and casts each to
 * ShootAction. It then lays buttons out column by column and binds each one through actionBinder.
 * Each frame the x position eases toward restX, or toward minus half of Y().h0() while a drag
 * source exists.
 */
package game.ui;

import app.action.ShootAction;
import app.action.UnitAction;
import game.GameManager;
import game.entities.GameEntity;
import java.util.List;

/**
 * Panel of DNA action buttons for the selected entity.
 * Slides out of view while a drag is in progress and back in afterwards.
 */
public class DnaListPanel extends l1.e_2 {
    private final l1.e_2 grid;
    private float offsetX;
    private GameEntity lastSelected;
    private long lastModified = 0;
    private long lastKey = 0;

    public DnaListPanel(float w, float h, float x, float y) {
        G0(w, h);
        restX = x;
        C0(x, y);
        I0(l1.i_2.childrenOnly);
        K0(false);

        grid = new l1.e_2();
        Q0(grid);
    }

    private float restX;

    @Override
    public void A(float delta) {
        super.A(delta);
        GameEntity ge = GameManager.loadingScene;
        // Without a definition or a cached world, nothing is rebuilt and M0 is not called, so the
        // panel keeps its last eased position.
        if (!GameEntity.hasDefinition(ge)) {
            return;
        }
        GameEntity p = GameManager.cachedWorld;
        if (p == null) {
            return;
        }
        boolean id_changed = ge != lastSelected;
        boolean key_changed = lastKey != ge.definition.key;
        boolean modified_changed = lastModified != p.contents.modifiedAt;
        if (id_changed || key_changed || modified_changed) {
            lastKey = ge.definition.key;
            lastModified = p.contents.modifiedAt;
            lastSelected = ge;
            rebuild();
        }
        float targetX = GameManager.inputController.source == null ? restX : -Y().h0() / 2f;
        offsetX += (targetX - offsetX) * delta * 10;
        M0(offsetX);
    }

    public void refresh() {
        rebuild();
    }

    /** Shows the panel and rebuilds its buttons. */
    public void show() {
        K0(true);
        rebuild();
    }


    /**
     * Uses lastSelected, so a show or refresh before the first act with a defined entity passes
     * null to buildSelectionActions.
     */
    public void rebuild() {
        List<UnitAction> actions = UnitAction.buildSelectionActions(lastSelected);
        grid.F();

        // Eight or more actions switch the grid to 5 columns. colWidth becomes both each button's
        // size and the step between positions.
        int cols = actions.size() >= 8 ? 5 : 4;
        int rows = 1;
        float colWidth = b0() / cols;
        float x = 0, y = 0, maxY = 0;
        for (int i = 0; i < actions.size(); i++) {
            ShootAction unit = (ShootAction) actions.get(i);
            DnaButton btn = new DnaButton(unit, colWidth);
            grid.Q0(btn);
            btn.C0(x, y);
            y += colWidth;
            maxY = y > maxY ? y : maxY;
            // Start a new column when the next button would not fit
            if (y + colWidth > Q() && i < actions.size() - 1) {
                x += colWidth;
                rows++;
                y = 0;
            }
            GameManager.uiManager.actionBinder.bind(btn, unit);
        }
        grid.G0(rows * colWidth, maxY);
    }

}
