/*
 * Turns one Character definition into a square card the player can drag to create that character.
 * The card wraps the definition in a new GameEntity and lays out a 50×50 preview, a bar and the
 * localized name over a button background. On touch it asks GameManager.inputController to start a
 * CREATE drag with the card itself as the source. The DragSource methods then give the drag system
 * a count of one, that entity, and values taken from the preview.
 */
package app.ui;

import app.drag.DragMode;
import app.drag.DragSource;
import app.lang.AppLog;
import app.model2.Character;
import app.render.UiAssets;
import game.GameManager;
import game.entities.GameEntity;
import l1.i_2;
import n1.a_2;
import n1.d_2;
import n1.e_2;
import p1.s_2;

public class CharacterCard extends a_2 implements DragSource {

    /**
     * Created once per card and holding only the definition. getAction returns this same instance
     * every time, so repeated drags from one card share it.
     */
    private final GameEntity character;
    final d_2 preview;

    public CharacterCard(Character definition, float cellSize) {
        super(UiAssets.skinButtonUp, UiAssets.skinButtonDown);

        this.I0(i_2.enabled);
        this.character = new GameEntity();
        this.character.definition = definition;
        this.G0(cellSize, cellSize);
        this.I0(i_2.enabled);

        // A. Avatar Icon
        this.preview = new d_2();
        this.Q0(this.preview);
        this.preview.V0(s_2.c);
        this.preview.I0(i_2.disabled);
        // The preview gets the avatar layer that the session assigns to this definition, and is
        // highlighted through the definition's highlight event.
        this.preview.U0(GameManager.sessionInfo.layerFor(definition));
        this.preview.O().h(definition.events.highlight);
        this.preview.G0(50, 50);
        this.preview.A0(25, 25);
        // Each offset is half of cellSize minus the preview's b0() or Q() value. For example, a
        // cellSize of 93 and a value of 50 give an offset of 21.5.
        this.preview.C0((cellSize - this.preview.b0()) / 2, (cellSize - this.preview.Q()) / 2);

        // B. Background
        this.v0(0.2f, 0.2f, 0.2f, 1f);

        // B. Empty bar
        l1.b_2 costBox = new l1.e_2();
        {
            costBox.I0(i_2.disabled);
            costBox.u0(0, 8, cellSize, 24);
            this.Q0(costBox);
            // The scale factor grows linearly with the cell size. A cellSize of 93 gives
            // 93/120*0.9 ≈ 0.70.
            this.preview.F0(cellSize / 120f * 0.9f);
        }

        // B. Character Name
        e_2 label = new e_2(AppLog.bundle.get("dna." + definition.name), UiAssets.soundOnStyle);
        {
            label.I0(i_2.disabled);
            label.X0(1);
            label.A0(cellSize / 2, 20);
            // The label factor also follows the cell size. A cellSize of 93 gives about 0.58.
            label.Z0(cellSize / 160);
            label.e1(true);
            label.u0(0, cellSize - 25, cellSize, 25);
            this.Q0(label);
        }

        // D. Interaction
        this.D(new o1.d_2() {

            @Override
            public void j(l1.f_2 event, float x, float y, int pointer) {
                // The card passes itself as the DragSource, so the drag system pulls the entity,
                // area and icon from the overrides below.
                GameManager.inputController.startDrag(CharacterCard.this, DragMode.CREATE);
            }
        });
    }

    @Override
    public int getCount() {
        // Each card supplies exactly one entity per drag.
        return 1;
    }

    @Override
    public GameEntity getAction() {
        return this.character;
    }

    @Override
    public d1.b_2 getArea() {
        return this.preview.O();
    }

    @Override
    public o1.g_2 getIcon() {
        return this.preview.T0();
    }
}
