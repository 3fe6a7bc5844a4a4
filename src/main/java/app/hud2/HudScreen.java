/*
 * Root HUD that stacks three panels and, on each frame, shows at most one of them by priority: the
 * result overlay first, then the health warning, then the objective panel once the online session
 * is ready.
 */
package app.hud2;

import game.GameManager;
import l1.e_2;

public class HudScreen extends e_2 {
    final ObjectivePanel objectivePanel;
    final HealthWarningPanel healthPanel;
    final ResultOverlay resultPanel;

    public HudScreen() {
        objectivePanel = new ObjectivePanel();
        objectivePanel.m1(true);
        Q0(objectivePanel);

        healthPanel = new HealthWarningPanel();
        healthPanel.m1(true);
        Q0(healthPanel);

        resultPanel = new ResultOverlay();
        resultPanel.m1(true);
        Q0(resultPanel);
    }

    @Override
    public void A(float delta) {
        super.A(delta);

        resultPanel.K0(resultPanel.visible);
        healthPanel.K0(healthPanel.warning && !resultPanel.visible);
        objectivePanel.K0(!resultPanel.visible && !healthPanel.warning && GameManager.isOnlineReady());
    }
}
