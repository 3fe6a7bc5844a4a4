/*
 * Shows a row of ItemButtons for the entity held in GameManager.previousWorld and keeps the row
 * current as that entity or the shared world data changes. Each frame, A decides whether the panel
 * applies and detects a target swap. It then polls ChangeTracker fields over the target's and
 * cachedWorld's data, rebuilds through refresh when something moved, and places the panel relative
 * to the target's projected screen point. playActivation animates the marker from a clicked button
 * and restores the list afterwards.
 */
package game.ui;

import app.action.UnitAction;
import data.ChangeTracker;
import game.GameManager;
import game.entities.GameEntity;
import java.util.List;

public class ItemPanel extends l1.e_2 {
    /**
     * Panel size in UI units. Item buttons are square, with a side equal to panelHeight.
     */
    static float panelWidth = 150f;
    static float panelHeight = 60f;
    public final l1.e_2 itemList;
    private final ChangeTracker soundFilter;
    private final ChangeTracker qualityFilter;
    private final ChangeTracker typeFilter;
    private final ChangeTracker rangeFilter;
    private final ChangeTracker statusFilter;
    private final ChangeTracker flagFilter;
    /**
     * Marker is 40 by 40, centred horizontally at the top of the panel, and only receives an icon
     * when playActivation runs.
     */
    private final n1.d_2 marker;
    private GameEntity target;

    public ItemPanel() {
        super();
        soundFilter = new ChangeTracker();
        qualityFilter = new ChangeTracker();
        typeFilter = new ChangeTracker();
        rangeFilter = new ChangeTracker();
        statusFilter = new ChangeTracker();
        flagFilter = new ChangeTracker();
        L0(panelWidth);
        y0(panelHeight);
        I0(l1.i_2.childrenOnly);
        itemList = new l1.e_2();
        Q0(itemList);
        marker = new n1.d_2();
        marker.G0(40f, 40f);
        marker.C0((panelWidth - marker.b0()) / 2f, panelHeight - marker.Q());
        marker.K0(false);
        Q0(marker);
    }

    /**
     * Clears the list and lays out one button per action in a single row, sized to fit and centred
     * on the panel.
     */
    private void rebuildItems() {
        List<UnitAction> actions = UnitAction.forEntity(target);
        float spacing = 3;
        float itemSize = panelHeight;
        itemList.F();
        // With 3 actions the row is (60 + 3) * 3 = 189 wide, so it is placed at (150 - 189) / 2 =
        // -19.5 and overhangs the panel on both sides.
        itemList.L0((itemSize + spacing) * actions.size());
        itemList.y0(itemSize);
        itemList.C0((panelWidth - itemList.b0()) / 2, 0);
        // The tutorial highlight is cleared before the new buttons are tracked, so it is never
        // left pointing at a button from the old row.
        GameManager.uiManager.tutorial.highlighted = null;
        float startX = 0;
        for (UnitAction action : actions) {
            ItemButton itemButton = new ItemButton(action, itemSize);
            itemButton.C0(startX, 0);
            itemList.Q0(itemButton);
            startX += itemSize + spacing;
            GameManager.uiManager.tutorial.track(itemButton, target);
        }
    }

    @Override
    public void A(float dt) {
        super.A(dt);
        // The flag passed here is true only when previousWorld is set and both selectedEntity and
        // pendingEvent are null. TargetingPanel sets pendingEvent during a drag.
        K0(GameManager.previousWorld != null && GameManager.selectedEntity == null && GameManager.pendingEvent == null);
        if (!j0()) {
            return;
        }
        // The old target is read before the assignment in the same expression, so targetChanged is
        // true exactly when the reference differs.
        boolean targetChanged = target != (target = GameManager.previousWorld);
        // An invalid target ends the frame before the trackers or the position are touched.
        if (!GameEntity.isValid(target)) {
            return;
        }
        // trackers stop at the first change; the rest are checked on a later frame
        boolean stateChanged = soundFilter.hasChanged(target.inventory)
                || qualityFilter.hasChanged(target.equipment)
                || typeFilter.hasChanged(target.stats)
                || statusFilter.hasChanged(GameManager.cachedWorld.stats)
                || rangeFilter.hasValueChanged(GameManager.cachedWorld.formation.revision)
                || flagFilter.hasChanged(GameManager.cachedWorld.equipment);

        // refresh can still skip the rebuild: for a target without a definition, or one that is
        // cachedWorld itself.
        if (stateChanged || targetChanged) {
            refresh();
        }

        // The horizontal position centres the panel on the projected x. The vertical offset is 50
        // plus 35 per unit of scale.n, so scale.n 2 adds 120 to the projected y.
        h1.k_2 screenPos = GameManager.currentGame.project(target, 0);
        M0(screenPos.m - panelWidth / 2f);
        N0(screenPos.n + 50 + target.scale.n * 35);
    }

    /**
     * Plays the activation animation and restores the item list once the animation finishes.
     */
    public void playActivation(final ItemButton itemButton) {
        // Captured so the completion callback can compare it with the current previousWorld after
        // the animation.
        final GameEntity activeTarget = target;
        itemList.K0(false);
        marker.U0(itemButton.item.getIcon());
        // The sequence starts from the clicked button's position inside the list, plus 10 units on
        // each axis. Its final step is the Runnable below, which restores the list.
        marker.B(m1.a_2.s(
                m1.a_2.j(
                        itemList.c0() + itemButton.c0() + 10,
                        itemList.e0() + 10),
                m1.a_2.b(1),
                m1.a_2.t(),
                m1.a_2.h(0f, 7f, 0.2f),
                m1.a_2.m(
                        m1.a_2.f(.1f),
                        m1.a_2.h(0, 2, .1f)),
                m1.a_2.g(),
                m1.a_2.o(new Runnable() {
                    @Override
                    public void run() {
                        itemList.K0(true);
                        if (activeTarget == GameManager.previousWorld && itemButton.isAvailable()) {
                            // if still same target
                            K0(false);
                        }
                    }
                })));
    }

    /**
     * Returns immediately for a null target, a target without a definition, or cachedWorld. Only
     * the remaining targets reach rebuildItems.
     */
    public void refresh() {
        if (target == null) return;
        if (target.definition == null) return;
        if (target == GameManager.cachedWorld) return;
        rebuildItems();
    }
}
