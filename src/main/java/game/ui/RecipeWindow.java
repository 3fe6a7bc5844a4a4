/*
 * Shows the crafting recipe for a ShootAction's target over a backdrop that closes the window when
 * clicked. showRecipe stores the action and its target, rebuilds the content through buildRecipe,
 * and toggles the window off when called twice for the same target. buildRecipe lists each
 * required species next to how many matching units cachedWorld owns, and adds the craft button
 * only when the target's character has a positive lastTick. A craft click either redirects to the
 * store or spends coins, then sends the shot, saves the world progress and hides the window.
 */
package game.ui;

import world.WorldSnapshot;
import text.AppLog;
import app.action.ShootAction;
import app.model2.Character;
import app.game.GameScene;
import app.render.UiAssets;
import registry.DefinitionRegistry;
import game.GameManager;
import game.entities.GameEntity;
import java.util.HashMap;
import shop.ui.StoreScreen;

public class RecipeWindow extends l1.e_2 {
    private final n1.a_2 craftButton;
    private final n1.e_2 countLabel;
    private final n1.h_2 contentList;
    /**
     * Set by showRecipe. craft reads it without a null check, so craft is only safe after
     * showRecipe has run.
     */
    private ShootAction pendingAction;
    /**
     * hide clears lastShown but leaves target, so reopening the same target after hide rebuilds
     * the window instead of toggling it.
     */
    private q7.e_2 lastShown;
    private q7.e_2 target;

    public RecipeWindow(float width, float height) {
        super();
        G0(width, height);
        K0(false);
        n1.d_2 background = new n1.d_2(UiAssets.whiteTexture);
        background.v0(0f, 0f, 0f, 0.5f);
        background.S0(true);
        background.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                hide();
            }
        });
        Q0(background);
        n1.d_2 tokenIcon = new n1.d_2(UiAssets.tokenIcon);
        countLabel = new n1.e_2("", UiAssets.labelStyle);
        craftButton = new n1.a_2(UiAssets.checkBoxStyleLight);
        craftButton.v0(0.3f, 0.5f, 0.9f, 1.0f);
        craftButton.n1(tokenIcon).y(20f).G(10);
        craftButton.n1(countLabel).l();
        craftButton.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                craftButton.Z1(false);
                // If the ledger cannot unlock the character, the store opens instead. Otherwise
                // coins equal to character.lastTick are spent under the character's name, and
                // craft runs only if that spend succeeds.
                if (!GameManager.ledger.canUnlock(target.character)) {
                    StoreScreen.open(Y(), "recipe_window");
                } else if (GameManager.consumeCoins(target.character.lastTick, target.character.name)) {
                    craft();
                }
            }
        });
        contentList = new n1.h_2();
        contentList.m1(true);
        Q0(contentList);
    }

    private void craft() {
        pendingAction.sendShoot((byte) 1);
        // Progress is recorded before save, so the saved game loop holds the value from the moment
        // of crafting.
        GameManager.gameLoop.lastCraft = getProgress();
        GameManager.gameLoop.save();
        hide();
    }

    /**
     * Returns 0 when there is no current scene or its cursor snapshot is null.
     */
    private float getProgress() {
        GameScene gameScene = GameManager.currentGame;
        if (gameScene == null) return 0.0f;
        WorldSnapshot state = gameScene.cursor;
        return state == null ? 0.0f : state.progress;
    }

    private void buildRecipe() {
        // The window is reused between showRecipe calls, so old rows must be removed first.
        contentList.F();
        Character character = target.character;
        n1.h_2 header = new n1.h_2();
        header.J1(20);
        contentList.n1(header);
        n1.d_2 border = new n1.d_2(UiAssets.skinDialog);
        border.S0(true);
        border.v0(0.6f, 0.75f, 1.0f, 1.0f);
        header.Q0(border);
        n1.h_2 topRow = new n1.h_2();
        header.n1(topRow).l().I().E(15);
        header.P1();
        n1.d_2 portrait = new n1.d_2(GameManager.sessionInfo.getCharacterImage(character));
        portrait.O().h(character.events.color);
        portrait.V0(p1.s_2.c);
        topRow.n1(portrait).y(50f).l().G(10);
        topRow.n1(new n1.e_2(AppLog.get("dna." + character.name), UiAssets.labelStyle)).l();
        n1.h_2 recipeGrid = new n1.h_2();
        header.n1(recipeGrid).l();
        // number of owned units per species
        HashMap<Short, Integer> lookup = new HashMap<>();
        for (GameEntity entity : GameManager.cachedWorld.getUnits()) {
            // The species is cast to short so the map key boxes to Short, matching the short
            // species values looked up from genes.ids below. An int key would box to Integer and
            // never match.
            Integer current = lookup.get((short) entity.definition.species);
            if (current == null) {
                current = 0;
            }
            lookup.put((short) entity.definition.species, current + 1);
        }
        // ids holds pairs of (required count, species)
        for (int i = 0; i < target.genes.ids.length - 1; i += 2) {
            // The loop bound length - 1 keeps an unpaired trailing entry from being read. For
            // example, 5 entries give pairs at 0 and 2, and index 4 is skipped.
            short count = target.genes.ids[i];
            short species = target.genes.ids[i + 1];
            // Pairs naming the target's own species are skipped, so that species is never listed
            // as an ingredient.
            if (species != target.dna.species) {
                Integer integer = lookup.get(species);
                if (integer == null) {
                    integer = 0;
                }
                Character character1 = DefinitionRegistry.getCharacter(species);
                recipeGrid.n1(new n1.d_2(UiAssets.getCharacterIcon(character1))).l().y(35f).G(10);
                // A required count of 0 or less is shown as 1.
                int amount = Math.max(count, 1);
                String requirementName = AppLog.get("dna." + character1.name);
                l1.b_2 entry = new n1.e_2(integer + "/" + amount + " " + requirementName, UiAssets.labelStyle);
                // Entries short of the requirement, such as 1/3 but not 3/3, get v0(1, 0.75f,
                // 0.65f, 1).
                if (integer < amount) {
                    entry.v0(1, 0.75f, 0.65f, 1);
                }
                recipeGrid.n1(entry).l();
                recipeGrid.P1().E(4);
            }
        }
        // The button label shows the same lastTick value that the craft click spends. For a tier
        // of 0 or less the button is left out entirely.
        int tier = target.character.lastTick;
        if (tier > 0) {
            countLabel.d1(tier);
            header.P1();
            header.n1(craftButton).H(20f).j(50f).J(300f);
        }
    }

    public void hide() {
        lastShown = null;
        K0(false);
    }

    public void showRecipe(ShootAction action) {
        // A second call for the target already shown closes the window instead of rebuilding it.
        if (lastShown == action.target) {
            hide();
            return;
        }
        this.pendingAction = action;
        target = action.target;
        lastShown = action.target;
        buildRecipe();
        K0(true);
    }
}
