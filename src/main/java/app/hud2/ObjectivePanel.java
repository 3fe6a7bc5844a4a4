/*
 * Shows the current objective's icon and localized text in a translucent panel. Each frame it
 * polls the objective manager's change time. On a change it queues an action sequence that swaps
 * the content through showObjective partway through. The objective text has {name} placeholders
 * replaced with the localized names of every registered definition, and that table is built once
 * in the constructor.
 */
package app.hud2;

import app.model2.Character;
import app.objectives.Objective;
import app.objectives.ObjectiveManager;
import app.render.UiAssets;
import definitions.DefinitionRegistry;
import game.GameManager;
import i18n.Strings;

import java.util.HashMap;
import java.util.Map;

import n1.e_2;

public class ObjectivePanel extends n1.h_2 {
    private final n1.d_2 title;
    private final e_2 text;

    public ObjectivePanel() {
        // Placeholders like {name} in objective texts are replaced with localized DNA names.
        for (Character c : DefinitionRegistry.all()) replacements.put("{" + c.name + "}", Strings.get("dna." + c.name));

        M1(10f);

        n1.d_2 background = new n1.d_2(UiAssets.whiteTexture);
        background.S0(true);
        background.v0(0f, 0f, 0f, 0.6f);
        Q0(background);

        title = new n1.d_2();
        n1(title).y(46).o(2).G(10);

        text = new e_2("", UiAssets.soundOnStyle);
        text.X0(9);
        text.e1(true);
        n1(text).e().g();
    }

    /**
     * Field initializers run before the constructor body, so this map already exists when the
     * constructor fills it, even though it is declared below.
     */
    private final Map<String, String> replacements = new HashMap<>();

    private long lastStamp;

    private String formatObjective(Objective objective) {
        String s = Strings.get("objective." + objective.id);

        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // String.replace already substitutes every occurrence, and the loop re-checks until
            // the key no longer appears.
            while (s.contains(entry.getKey()))
                s = s.replace(entry.getKey(), entry.getValue());
        }

        return s;
    }

    private o1.g_2 resolveIcon(Objective objective) {
        // An explicit icon name takes precedence. For example, with icon null and dnas {5, 9}, the
        // definition with id 5 is loaded, and with neither set the title image becomes null.
        if (objective.icon != null) {
            return GameManager.sessionInfo.loadIcon(DefinitionRegistry.byName(objective.icon));
        } else if (objective.dnas.length > 0) {
            return GameManager.sessionInfo.loadIcon(DefinitionRegistry.byId(objective.dnas[0]));
        } else {
            return null;
        }
    }

    public void showObjective(Objective objective) {
        // Null is ignored, so a Runnable that finds no current objective leaves the previous
        // content in place.
        if (objective == null) return;

        title.U0(resolveIcon(objective));
        text.c1(formatObjective(objective));
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        // When j0() returns false, lastStamp is left unchanged, so a change made in the meantime
        // is still handled on a later frame.
        if (!j0()) return;

        final ObjectiveManager manager = GameManager.sessionHandler.objectiveManager;
        // Only a new lastChangeTime triggers work, so each change queues exactly one action
        // sequence.
        if (lastStamp == manager.lastChangeTime) return;
        lastStamp = manager.lastChangeTime;

        Objective objective = manager.getCurrent();
        // With no objective, a short sequence is queued and the icon and text are left as they
        // were.
        if (objective == null) {
            B(m1.a_2.p(m1.a_2.f(1f), m1.a_2.g()));
        } else if (objective.autoHide) {
            B(m1.a_2.s(
                    m1.a_2.f(0.5f),
                    m1.a_2.t(),
                    m1.a_2.o(new Runnable() {
                        @Override
                        public void run() {
                            // The objective is read again when this step runs rather than captured
                            // earlier, so it reflects whatever is current by then.
                            showObjective(manager.getCurrent());
                        }
                    }),
                    m1.a_2.d(0.2f),
                    m1.a_2.e(0.5f),
                    m1.a_2.d(10f),
                    m1.a_2.f(0.5f)
            ));
        } else {
            // The same steps as the autoHide branch without its last two, combined with r instead
            // of s.
            B(m1.a_2.r(
                    m1.a_2.f(0.5f),
                    m1.a_2.t(),
                    m1.a_2.o(new Runnable() {
                        @Override
                        public void run() {
                            showObjective(manager.getCurrent());
                        }
                    }),
                    m1.a_2.d(0.2f),
                    m1.a_2.e(0.5f)
            ));
        }
    }
}
