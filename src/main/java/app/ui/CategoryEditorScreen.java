/*
 * Builds a scrollable window that shows the categories from DefinitionRegistry as a row of tabs
 * and, below them, a four-column grid of CharacterCard items for the chosen category. The
 * constructor creates the grid and the main table, then buildLayout fills the tabs and picks the
 * first category, and selectCategory runs last so the grid matches that pick. buildLayout has to
 * run before selectCategory, because selectCategory reads categoryButtons and selectedCategory. A
 * tab click calls selectCategory again with that tab's category. A creative-mode button that opens
 * StoreScreen is placed above the tabs only when GameManager.coinChecker.hasEnough() returns
 * false.
 */
package app.ui;

import app.data.DefinitionRegistry;
import app.lang.AppLog;
import app.model2.Character;
import app.render.UiAssets;
import game.GameManager;
import game.ui.ScrollWindow;
import shop.ui.StoreScreen;

import java.util.HashMap;
import java.util.Map;

import n1.e_2;
import n1.f_2;
import n1.h_2;
import n1.i_2;

public class CategoryEditorScreen extends ScrollWindow {

    /**
     * Grid of CharacterCard items. selectCategory rebuilds it on every call, so it never holds
     * cards from two categories.
     */
    private final h_2 itemTable;
    private final f_2 itemScroll;
    private final h_2 mainTable;
    /**
     * Tabs keyed by category name. The map lets buildLayout skip repeated names, and lets
     * selectCategory update the checked state of every tab.
     */
    private final Map<String, i_2> categoryButtons = new HashMap<>();
    /**
     * Set by buildLayout to the first category the registry yields. It stays null if the registry
     * yields none.
     */
    private String selectedCategory;

    public CategoryEditorScreen(float width, float height) {
        super(width, height);
        this.setTitle(AppLog.text("editor.Title"));
        this.setBackgroundColor(0.2f, 0.2f, 0.2f);

        this.itemTable = new h_2();
        this.itemScroll = new f_2(this.itemTable, UiAssets.scrollPaneStyle);
        {
            this.itemScroll.P1(false);
            this.itemScroll.I1(false, true);
            this.itemScroll.O1(true);
            this.itemScroll.J1(true);
            this.itemScroll.H1(false);
        }

        this.mainTable = new h_2();
        {
            this.mainTable.m1(true);
            this.mainTable.x1().I().l();
        }
        // mainTable is handed to the window while still empty. buildLayout fills it afterwards, so
        // these two calls must keep this order.
        this.addRows(this.mainTable);

        this.buildLayout();
        // Uses the category that buildLayout just chose, so the first tab starts checked and its
        // cards are shown.
        this.selectCategory(this.selectedCategory);
    }

    private void buildLayout() {
        // Add Tabs
        h_2 tabsTable = new h_2();
        f_2 tabsScroll = new f_2(tabsTable);
        {
            // Both the map and the selection are reset, so a repeated call rebuilds the tabs from
            // scratch and selects the first category of this pass.
            this.categoryButtons.clear();
            selectedCategory = null;
            for (String category : DefinitionRegistry.categories()) {
                if (this.selectedCategory == null) {
                    this.selectedCategory = category;
                }
                // A category name that appears twice gets only one tab. The first occurrence wins.
                if (this.categoryButtons.containsKey(category)) {
                    continue;
                }

                l1.b_2 tab = new i_2(AppLog.text("editor.Category." + category), UiAssets.checkBoxStyleDark);
                tab.v0(0.2f, 0.2f, 0.2f, 1f);
                tab.J0(category);
                tab.D(new o1.d_2() {

                    @Override
                    public void l(l1.f_2 event, float x, float y) {
                        // The category is read back from the tab that raised the event, so one
                        // listener class serves every tab.
                        String key = (String) event.b().a0();
                        CategoryEditorScreen.this.selectCategory(key);
                    }
                });
                tabsTable.n1(tab).j(50);
                // The cast cannot fail, because the tab was constructed as an i_2 a few lines
                // above.
                this.categoryButtons.put(category, (i_2) tab);
            }
        }

        // Add Creative Banner
        n1.a_2 creativeBtn = new n1.a_2(UiAssets.checkBoxStyleLight);
        {
            creativeBtn.v0(0.2f, 0.2f, 0.2f, 1f);
            creativeBtn.J1(10);
            creativeBtn.n1(new n1.d_2(UiAssets.premiumIcon)).y(30).G(10);
            creativeBtn.n1(new e_2(AppLog.text("store.CreativeMode"), UiAssets.labelStyle));

            creativeBtn.D(new o1.d_2() {

                @Override
                public void l(l1.f_2 event, float x, float y) {
                    StoreScreen.open(CategoryEditorScreen.this.Y(), "creative_banner");
                }
            });
        }

        this.mainTable.F();
        // The creative banner is added only while the coin check fails. Otherwise the tabs become
        // the first row.
        if (!GameManager.coinChecker.hasEnough()) {
            this.mainTable.n1(creativeBtn).j(70).h().v();
        }
        this.mainTable.n1(tabsScroll).j(50).h().f().E(4).v();
        this.mainTable.n1(this.itemScroll).g().e();
    }

    public void selectCategory(String category) {
        for (i_2 categoryButton : this.categoryButtons.values()) {
            // A tab is checked only when its key equals the argument. A null category leaves every
            // tab unchecked, because String.equals(null) is false.
            categoryButton.Z1(((String) categoryButton.a0()).equals(category));
        }

        this.itemTable.F();
        this.itemTable.H1().S1();
        this.itemTable.x1().I().l();

        // The content width is split into four columns minus 7 per card. For example, a width of
        // 400 gives cards 93 wide.
        float cardWidth = this.getContentWidth() / 4 - 7;
        int gridCnt = 0;
        for (Character definition : DefinitionRegistry.charactersIn(category)) {
            this.itemTable.n1(new CharacterCard(definition, cardWidth)).y(cardWidth);
            gridCnt++;
            // gridCnt counts the cards placed since the last break. With 10 cards, the break runs
            // after the 4th and the 8th card, which leaves 2 cards in the last group.
            if (gridCnt >= 4) {
                this.itemTable.P1();
                gridCnt = 0;
            }
        }
    }

    public void openScreen() {
        this.K0(true);
    }
}
