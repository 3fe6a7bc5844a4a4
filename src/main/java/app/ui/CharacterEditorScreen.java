/*
 * Lets the player edit their avatar through three parts: a header with two gender buttons and a
 * name field, one tab per avatar layer, and a five-column grid of variant and color buttons for
 * the selected layer. Every edit writes into GameManager.sessionConfig, calls skins.refresh() and
 * then saves. The buttons keep no selection of their own; each one recomputes its checked state in
 * A(delta) by comparing its value with sessionConfig, so changes made anywhere show on the next
 * frame. The constructor selects the first tab, which needs at least one layer, because
 * tabs.get(0) throws IndexOutOfBoundsException on an empty list.
 */
package app.ui;

import app.data.DefinitionRegistry;
import app.game.CharacterSettings;
import app.lang.AppLog;
import app.model2.Character;
import app.render.AvatarLayer;
import app.render.LayerEntry;
import app.render.UiAssets;
import app.state.AppearanceState;
import app.ui2.UiPalette;
import d1.b_2;
import game.GameManager;
import game.ui.ScrollWindow;
import n1.a_2;
import n1.f_2;
import n1.h_2;
import o1.d_2;
import p1.s_2;

import java.util.ArrayList;
import java.util.List;

import l1.i_2;

import n1.j_2;

public class CharacterEditorScreen extends ScrollWindow {

    /**
     * Holds one tab per AvatarLayer, in the order layers.all() yields them.
     */
    private final List<CategoryTabButton> tabs = new ArrayList<>();
    private final h_2 partsTable;
    private final j_2 nameField;

    public CharacterEditorScreen(float width, float height) {
        super(width, height);
        this.setTitle(AppLog.text("char.editor.Title"));
        this.setBackgroundColor(0.2f, 0.2f, 0.2f);

        this.nameField = new j_2("", UiAssets.textInputStyleDark);
        this.nameField.I0(i_2.enabled);
        this.nameField.D(new d_2() {

            @Override
            public void l(l1.f_2 event, float x, float y) {
                CharacterEditorScreen.this.Y().l0(CharacterEditorScreen.this.nameField);
                CharacterEditorScreen.this.nameField.h1().a(true);
            }
        });
        // The listener runs for each typed character. It copies the whole field text into
        // sessionConfig.name, so every keystroke saves the config.
        this.nameField.z1(new j_2.f_2() {

            @Override
            public void a(j_2 field, char typedChar) {
                CharacterSettings game = GameManager.sessionConfig;
                game.name = field.i1();
                game.skins.refresh();
                game.save();
            }
        });

        // A. Gender choice and name field
        h_2 genderTable = new h_2();
        {
            genderTable.x1().y(50);
            // The two gender buttons are built from the fixed "PlayerMale" and "PlayerFemale"
            // definitions.
            genderTable.n1(new GenderButton(DefinitionRegistry.find("PlayerMale"), 50));
            genderTable.n1(new GenderButton(DefinitionRegistry.find("PlayerFemale"), 50));
        }

        h_2 headerTable = new h_2();
        {
            headerTable.n1(genderTable).u(10);
            headerTable.n1(nameField).j(50).h().f();
        }

        // B. Character parts
        this.partsTable = new h_2();
        f_2 partsScroll = new f_2(this.partsTable, UiAssets.scrollPaneStyle);
        {
            partsScroll.P1(false);
            partsScroll.I1(false, true);
            partsScroll.O1(true);
            partsScroll.J1(true);
            partsScroll.H1(false);
        }

        // Add Tabs
        for (AvatarLayer layer : GameManager.sessionInfo.layers.all()) {
            // A tab keeps the layer index rather than the layer, and selectTab looks the layer up
            // again through getLayer.
            tabs.add(new CategoryTabButton(layer.getName(), layer.index));
        }

        h_2 tabsTable = new h_2();
        f_2 tabsScroll = new f_2(tabsTable);
        {
            for (CategoryTabButton tab : tabs) {
                tabsTable.n1(tab).j(50);
            }
        }

        h_2 mainTable = new h_2();
        {
            mainTable.m1(true);
            mainTable.x1().I().l();
            mainTable.n1(headerTable).h();
            mainTable.P1();

            mainTable.n1(tabsScroll).j(50).h().f().E(4).v();
            mainTable.n1(partsScroll).g().e();
        }
        this.addRows(mainTable);

        // The screen opens on the first layer's tab, which also fills the parts grid.
        this.selectTab(this.tabs.get(0));
    }

    private void selectTab(CategoryTabButton selectedTab) {
        for (a_2 categoryTab : this.tabs) {
            categoryTab.Z1(categoryTab == selectedTab);
        }

        this.partsTable.F();
        this.partsTable.H1().S1();
        this.partsTable.x1().I().l();

        // The width is split into five columns minus 7 per button. For example, a width of 500
        // gives buttons 93 wide.
        float partWidth = this.getContentWidth() / 5 - 7;
        AvatarLayer layer = GameManager.sessionInfo.layers.getLayer(selectedTab.index);
        // If the index no longer resolves to a layer, the grid stays empty.
        if (layer != null) {
            // the "no variant" button already takes the first cell of the row
            int gridCnt = 1;

            // Clicking this button writes -1 into the layer's slot. It is checked while that slot
            // holds -1.
            this.partsTable.n1(new PartVariantButton(layer, (short) -1)).y(partWidth);
            for (short slot = 0; slot < layer.entries.n; slot++) {
                // An empty entry gets a color swatch and any other entry gets an icon. Both kinds
                // of button write the slot number into slotIds.
                if (layer.entries.get(slot).isEmpty()) {
                    this.partsTable.n1(new PartColorButton(layer, slot)).y(partWidth);
                } else {
                    this.partsTable.n1(new PartVariantButton(layer, slot)).y(partWidth);
                }
                gridCnt++;
                // The count starts at 1, so with 9 slots the breaks come after slot 3 and slot 8,
                // which gives rows of five cells.
                if (gridCnt >= 5) {
                    this.partsTable.P1();
                    gridCnt = 0;
                }
            }

        }
    }

    @Override
    protected void goBack() {
        // The back action closes the screen through the same path as closeScreen.
        this.closeScreen();
    }

    public void closeScreen() {
        y0.i_2.d.s(false);
        this.K0(false);
    }

    public void refreshNameField() {
        // Reads sessionConfig.name, the same value that the field's typing listener writes.
        this.nameField.y1(GameManager.sessionConfig.name);
    }

    private class CategoryTabButton extends n1.i_2 {

        /**
         * The layer name, used to build the localized label key "char.editor." + name.
         */
        public final String category;
        public final int index;

        private CategoryTabButton(String category, int index) {
            super(AppLog.text("char.editor." + category), UiAssets.checkBoxStyleDark);
            w0(UiPalette.SHADE_20);

            this.category = category;
            this.index = index;

            this.D(new d_2() {

                @Override
                public void l(l1.f_2 event, float x, float y) {
                    CharacterEditorScreen.this.selectTab(CategoryTabButton.this);
                }
            });
        }
    }

    private static class GenderButton extends a_2 {

        private final Character player;

        public GenderButton(Character player, float btnSize) {
            super(UiAssets.checkBoxStyleLight);
            this.player = player;
            // The initial checked state matches the one A(delta) recomputes, so the button is
            // correct before its first frame.
            this.Z1(player.dnaId == GameManager.sessionConfig.dnaId);

            this.w0(UiPalette.SHADE_20);

            n1.d_2 genderImg = new n1.d_2(UiAssets.getFirstIcon(player));
            genderImg.V0(s_2.b);
            this.n1(genderImg).y(btnSize * 0.5f);

            this.D(new d_2() {

                @Override
                public void l(l1.f_2 event, float x, float y) {
                    CharacterSettings game = GameManager.sessionConfig;
                    // refresh() runs before save(), so the appearance is updated from the new
                    // dnaId before the config is saved.
                    game.dnaId = player.dnaId;
                    game.skins.refresh();
                    game.save();
                }
            });
        }

        @Override
        public void A(float delta) {
            super.A(delta);
            // The button stays in sync with sessionConfig.dnaId, so picking one gender unchecks
            // the other on the next frame.
            this.Z1(GameManager.sessionConfig.dnaId == this.player.dnaId);
        }
    }

    private static class PartColorButton extends a_2 {

        private final AvatarLayer part;
        private final short variant;

        public PartColorButton(AvatarLayer part, short variant) {
            super(UiAssets.checkBoxStyleLight);
            this.part = part;
            this.variant = variant;

            // The swatch color is the layer's color for this slot.
            this.w0(part.getColorAt(variant, b_2.e));

            this.D(new d_2() {

                @Override
                public void l(l1.f_2 event, float x, float y) {
                    CharacterSettings game = GameManager.sessionConfig;
                    AppearanceState skins = game.skins;
                    // slotIds is indexed by the layer's index. Every button in the grid has a
                    // distinct variant, so at most one of them matches and shows as checked.
                    skins.slotIds[part.index] = variant;
                    skins.refresh();

                    game.save();
                }
            });
        }

        @Override
        public void A(float delta) {
            super.A(delta);
            // The checked state is derived each frame from the stored slot rather than from
            // clicks.
            this.Z1(GameManager.sessionConfig.skins.slotIds[this.part.index] == this.variant);
        }
    }

    private static class PartVariantButton extends a_2 {

        private final AvatarLayer part;
        private final short variant;

        public PartVariantButton(AvatarLayer part, short variant) {
            super(UiAssets.checkBoxStyleLight);
            this.w0(UiPalette.SHADE_20);
            this.part = part;
            this.variant = variant;

            o1.g_2 icon;
            LayerEntry variantEntry = part.getEntryAt(variant);
            // A null entry shows xIcon. An entry with poses uses the icon of getFrame(2, 0, true).
            // Any other entry uses its sprite's normal-frames icon.
            if (variantEntry == null) {
                icon = UiAssets.xIcon;
            } else if (variantEntry.poses != null) {
                icon = variantEntry.poses.getFrame(2, 0, true).icon;
            } else {
                icon = variantEntry.sprite.normalFrames.icon;
            }

            n1.d_2 partIcon = new n1.d_2(icon);
            partIcon.V0(s_2.b);
            // The icon is tinted with the same per-slot color that the color buttons use.
            partIcon.w0(part.getColorAt(variant, b_2.e));
            this.n1(partIcon).o(10);

            this.D(new d_2() {

                @Override
                public void l(l1.f_2 event, float x, float y) {
                    CharacterSettings game = GameManager.sessionConfig;
                    AppearanceState skins = game.skins;
                    skins.slotIds[part.index] = variant;
                    skins.refresh();

                    game.save();
                }
            });
        }

        @Override
        public void A(float delta) {
            super.A(delta);
            this.Z1(GameManager.sessionConfig.skins.slotIds[this.part.index] == this.variant);
        }
    }
}
