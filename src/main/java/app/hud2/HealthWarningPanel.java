/*
 * A translucent HUD panel showing an icon and a low-health or low-stamina message, recomputed only
 * when the cached world's shape stamp changes. The public warning flag it sets is read by
 * HudScreen to decide visibility.
 */
package app.hud2;

import app.render.UiAssets;
import game.GameManager;
import game.entities.GameEntity;
import i18n.Strings;
import n1.e_2;

public class HealthWarningPanel extends n1.h_2 {
    public boolean warning = false;
    private final n1.d_2 title;
    private final e_2 text;

    public HealthWarningPanel() {
        n1.d_2 background = new n1.d_2(UiAssets.whiteTexture);
        background.S0(true);
        background.v0(0f, 0f, 0f, 0.6f);
        Q0(background);

        title = new n1.d_2();
        title.U0(UiAssets.healthIcon);

        n1(title).y(30).t(10).s(10).G(10);

        text = new e_2("", UiAssets.soundOnStyle);
        text.e1(true);
        n1(text).e().g();
    }

    private long lastHealth;

    @Override
    public void A(float delta) {
        super.A(delta);

        GameEntity world = GameManager.cachedWorld;
        // Without a definition the world isn't read, and warning keeps its previous value.
        if (!GameEntity.hasDefinition(world)) return;
        // The stamp serves as a change marker: when it matches the last seen value, the previous
        // warning state is kept and nothing is re-read.
        if (lastHealth == world.shape.stamp) return;
        lastHealth = world.shape.stamp;

        float health = world.getSpeedFraction();
        float stamina = world.getMaxSpeedRatio();

        // Health is tested first, so when both values are below defaultDamping only the low-health
        // icon and message show.
        if (health < GameEntity.defaultDamping) {
            title.U0(UiAssets.healthIcon);
            text.c1(Strings.get("message.LowHealth"));
            warning = true;
        } else if (stamina < GameEntity.defaultDamping) {
            title.U0(UiAssets.staminaIcon);
            text.c1(Strings.get("message.LowStamina"));
            warning = true;
        } else {
            warning = false;
        }
    }
}
