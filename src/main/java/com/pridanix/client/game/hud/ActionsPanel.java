/*
 * Shows the HUD panel for the entity in C.selected: a header with its icon, name and health and
 * stamina bars, a column of action buttons below it, and a row of stack buttons to its right when
 * several entities are selected together. showSelected, forceUpdate, cycle, remove and the stack
 * buttons change focused, C.selected or the selection, set dirty and call update. update rebuilds
 * the content only when dirty and refreshes the bars on every call. Action buttons run their
 * PlayerAction on focused and mark themselves through highlight, which clears the others. hide and
 * show detach and reattach the panel on hud.hudLayer, and isVisible reports that attachment.
 */
package com.pridanix.client.game.hud;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.action.RecipesAction;
import com.pridanix.client.game.action.RotateAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.tutorial.Helper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionsPanel extends Group {

    /**
     * Set by every path that changes the focus or the selection; the next update rebuilds the
     * title, icon, action buttons and stack, then clears it.
     */
    private boolean dirty;

    /**
     * Entity whose details and actions are shown; hide sets it to null, and cycle compares it with
     * C.selected to see whether anything changed.
     */
    public Entity focused;
    /**
     * Entities selected together, in the map's iteration order, each mapped to its action list; a
     * null list makes update ask PlayerAction.listActions instead.
     */
    private Map<Entity, List<PlayerAction>> selection;
    /**
     * C.selected as update() last saw it. A hidden panel stays hidden until the selection changes.
     */
    private Entity lastSelected;

    private final Hud hud;
    /**
     * Button built for each action in the last rebuild, looked up by highlight(PlayerAction);
     * emptied and refilled on every rebuild.
     */
    public final Map<PlayerAction, ActionButton> actionMap;

    private final Group actionGroup;
    /**
     * Header background of height h; touching it cycles through the stacked entities.
     */
    private Image bg;

    /**
     * One button per stacked entity; layout places the group at the panel's right edge, level with
     * the header.
     */
    private Group stackGroup;

    private Label titleLabel;
    private Image icon;

    private Image healthBarBg;
    private Image healthBar;

    private Image staminaBarBg;
    private Image staminaBar;

    /**
     * Creates the children in drawing order, with each bar added after its background so it draws
     * on top; their positions are set by layout, which runs at the end of each rebuild.
     */
    public ActionsPanel(final Hud hud, float w, float h) {
        this.hud = hud;

        this.actionMap = new HashMap<PlayerAction, ActionButton>();

        setSize(200, hud.hudLayer.getHeight());

        actionGroup = new Group();
        actionGroup.setName("Action");
        actionGroup.setWidth(getWidth());
        addActor(actionGroup);

        bg = new Image(HudAssets.skinButtonUp);
        bg.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                cycle();

                // Returning true claims the touch so it does not reach actors behind the header.
                return true;
            }
        });
        bg.setHeight(h);
        bg.setColor(0.7f, 0.9f, 0.5f, 1f);
        addActor(bg);

        stackGroup = new Group();
        addActor(stackGroup);

        titleLabel = new Label("", HudAssets.labelLightStyle);
        addActor(titleLabel);

        icon = new Image();
        addActor(icon);

        healthBarBg = new Image(HudAssets.white);
        // Bar backgrounds are the white texture at quarter alpha; the bars over them are tinted
        // red for health and blue for stamina.
        healthBarBg.getColor().a = 0.25f;
        addActor(healthBarBg);

        healthBar = new Image(HudAssets.white);
        healthBar.setColor(0.9f, 0.3f, 0.2f, 0.9f);

        addActor(healthBar);

        staminaBarBg = new Image(HudAssets.white);
        staminaBarBg.getColor().a = 0.25f;
        addActor(staminaBarBg);

        staminaBar = new Image(HudAssets.white);
        staminaBar.setColor(0.3f, 0.6f, 0.9f, 0.9f);
        addActor(staminaBar);
    }

    /**
     * Takes no touches while hud.hudLayer.lastEntity is set, and otherwise never returns the panel
     * itself, so touches on its empty area fall through to what lies beneath and only its children
     * can be hit.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor actor = null;

        if (hud.hudLayer.lastEntity == null) {
            actor = super.hit(x, y, touchable);

            if (actor == this) {
                actor = null;
            }
        }

        return actor;
    }

    /**
     * Sizes the panel to 85 plus the title's preferred width, at least 170: a 60 px title gives
     * 170 and a 120 px title gives 205. Everything hangs from the top of the full-height panel:
     * the icon 15 px down at x 10, the title right of the icon, and the health and stamina bars
     * stacked under the title.
     */
    private void layout() {
        setY(0);

        setWidth(85 + titleLabel.getPrefWidth());
        if (getWidth() < 170) setWidth(170);
        setHeight(hud.hudLayer.getHeight());

        bg.setWidth(getWidth());
        bg.setY(getHeight() - bg.getHeight());

        stackGroup.setHeight(bg.getHeight());
        stackGroup.setX(getWidth());
        stackGroup.setY(bg.getY());

        icon.setSize(50, 50);
        icon.setX(10);
        icon.setY(getHeight() - icon.getHeight() - 15);

        titleLabel.setHeight(22);
        titleLabel.setX(icon.getX() + icon.getWidth() + 5);
        titleLabel.setY(getHeight() - titleLabel.getHeight() - 15);

        healthBarBg.setX(titleLabel.getX() - 1);
        healthBarBg.setY(titleLabel.getY() - titleLabel.getHeight() + 5);
        // Each bar background ends 20 px short of the right edge; at width 170 it starts at 64 and
        // is 86 wide, and the bar inside is 2 px narrower and inset by 2.
        healthBarBg.setSize(getWidth() - healthBarBg.getX() - 20, 11);

        healthBar.setSize(healthBarBg.getWidth() - 2, 8);
        healthBar.setX(healthBarBg.getX() + 2);
        healthBar.setY(healthBarBg.getY() + 1);

        staminaBarBg.setX(titleLabel.getX() - 1);
        staminaBarBg.setY(healthBarBg.getY() - healthBarBg.getHeight());
        staminaBarBg.setSize(getWidth() - staminaBarBg.getX() - 20, 11);

        staminaBar.setSize(staminaBarBg.getWidth() - 2, 8);
        staminaBar.setX(staminaBarBg.getX() + 2);
        staminaBar.setY(staminaBarBg.getY() + 1);
    }

    /**
     * Refreshes the panel for selected without changing C.selected. If selected is in the stack,
     * its cached action list is dropped so update lists the actions afresh; otherwise the stack is
     * emptied and no stack row is built. A null argument does nothing, and selection must already
     * be set.
     */
    public void forceUpdate(Entity selected) {
        if (selected != null) {
            if (selection.containsKey(selected)) {
                selection.put(selected, null);
            } else {
                selection.clear();
            }

            this.focused = selected;

            dirty = true;
            update();
        }
    }

    /**
     * Adopts the given map as the stack and focuses its first entity or, while hud.helper is set,
     * the first entity whose dna the helper has. The map must not be empty, since
     * iterator().next() would throw. C.selected is set before update so that update finds it
     * inside the stack and keeps the map.
     */
    public void showSelected(Map<Entity, List<PlayerAction>> selection) {
        this.selection = selection;

        if (hud.helper != null) {
            focused = null;
            for (Entity entity : selection.keySet()) {
                if (hud.helper.hasDna(entity.dna)) {
                    focused = entity;
                    break;
                }
            }
            if (focused == null) {
                focused = selection.keySet().iterator().next();
            }

        } else {
            focused = selection.keySet().iterator().next();
        }
        C.selected = focused;

        dirty = true;
        update();
    }

    /**
     * Moves focus to the entity after C.selected in the stack's order, wrapping to the first. For
     * example, with A, B, C and A selected, B is chosen; with C selected the loop runs off the
     * end, and when focused already equals C the second check wraps to A. With C.selected null the
     * first entity is taken. Nothing changes when the result equals C.selected, as with a
     * one-entity stack.
     */
    protected void cycle() {
        boolean found = false;
        for (Entity entity : selection.keySet()) {

            if (C.selected == null) {
                focused = entity;
                break;
            }

            if (entity == C.selected) {
                found = true;
            } else if (found) {
                focused = entity;
                break;
            }
        }

        if (focused == null || C.selected == focused) {
            if (!selection.isEmpty()) {
                focused = selection.keySet().iterator().next();
            }
        }

        if (focused != null && focused != C.selected) {
            C.selected = focused;
            dirty = true;
            update();
        }
    }

    /**
     * Follows C.selected: a new selection shows the panel for it (keeping the stack when it is
     * one of the stacked entities), and no selection hides it. The content is rebuilt only when
     * dirty; the bars are refreshed on every call.
     */
    public void update() {
        PlayerAction openRecipes = null;

        // Runs once per change of C.selected, whether the change was made here or elsewhere.
        if (C.selected != lastSelected) {
            lastSelected = C.selected;
            if (C.selected == null) {
                hide();
            } else {
                // An entity selected outside the current stack replaces it with a one-entry map;
                // its null list means the actions are listed afresh.
                if (selection == null || !selection.containsKey(C.selected)) {
                    selection = new LinkedHashMap<Entity, List<PlayerAction>>();
                    selection.put(C.selected, null);
                }
                focused = C.selected;
                dirty = true;
                show();
            }
        }

        if (dirty) {
            dirty = false;

            titleLabel.setText(focused.name);
            icon.setDrawable(C.context.getEntityIcon(focused));

            actionGroup.clear();
            actionMap.clear();

            List<PlayerAction> actions = null;
            if (selection != null) {
                actions = selection.get(focused);
            }
            if (actions == null) {
                actions = PlayerAction.listActions(focused);
            }

            int size = actions.size();
            actionGroup.setHeight(size * 80);
            float y = actionGroup.getHeight();

            boolean helperOn = false;
            for (int i = 0; i < size; i++) {
                final PlayerAction action = actions.get(i);
                // A recipes action in first place is remembered and executed at the end of update,
                // after the rebuild and the bar refresh.
                if (i == 0 && action instanceof RecipesAction) {
                    openRecipes = action;
                }

                // helper feature hinted on this action's button
                int featureId = 0;
                if (C.hud.helper != null) {
                    if (action instanceof ModifyAction) {
                        featureId = Helper.ACTION_MODIFY;
                    } else if (action == Hud.VIEW) {
                        featureId = Helper.ACTION_VIEW;
                    } else if (action == Hud.RECIPES) {
                        featureId = Helper.ACTION_RECIPES;
                    } else if (action == Hud.PICK) {
                        featureId = Helper.ACTION_PICK;
                    }
                }

                // The action is prepared for focused before its button is built and reads the
                // action's icon.
                action.prepare(focused);
                ActionButton button = new ActionButton(action);
                button.feature = (byte) featureId;
                button.setSize(120, 80);
                button.setX(-10);
                button.setY(getHeight());
                button.getColor().a = 0F;

                // Buttons start at the panel's top, transparent, and slide to their slot while
                // fading in. y counts down from the column height in 80 px steps, so three actions
                // target 240, 160 and 80, with move times of 0.025, 0.05 and 0.075 s and fades
                // twice as long.
                float duration = 0.025f * (i + 1);
                button.addAction(parallel(
                        moveTo(-10, y, duration),
                        fadeIn(duration * 2)));
                y -= 80;
                actionGroup.addActor(button);

                // Only the first hinted action gets the helper shown; once helperOn reports true,
                // later buttons are skipped.
                if (featureId > 0 && !helperOn) {
                    helperOn = C.hud.helperOn(button, (byte) featureId, focused.dna);
                }

                actionMap.put(action, button);
            }

            stackGroup.clear();
            // The stack row appears only for two or more entities. The first three buttons are 60
            // px and later ones 48 px; the focused entity's button is checked and its icon is
            // larger. Buttons sit side by side, so four entities land at x 0, 60, 120 and 180.
            if (selection.size() > 1) {
                float stackX = 0;
                int count = 0;

                for (final Entity entity : selection.keySet()) {
                    Button button = new Button(HudAssets.skinButtonUp, HudAssets.skinButtonDown, HudAssets.skinButtonDown);
                    button.setChecked(entity == focused);
                    button.setColor(bg.getColor());
                    button.setSize(count < 3 ? 60 : 48, count < 3 ? 60 : 48);
                    button.setPosition(stackX, bg.getHeight() - button.getHeight());
                    button.addListener(new ClickListener() {

                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Setting C.selected to a stack member lets update keep the current
                            // stack instead of replacing it.
                            focused = entity;
                            C.selected = entity;

                            dirty = true;
                            update();
                        }
                    });

                    Image icon = new Image(C.context.getEntityIcon(entity));
                    float iconSize;
                    if (count < 3) {
                        iconSize = entity == focused ? 50 : 45;
                    } else {
                        iconSize = entity == focused ? 46 : 40;
                    }
                    icon.setSize(iconSize, iconSize);
                    icon.setX((button.getWidth() - icon.getWidth()) / 2);
                    icon.setY((button.getHeight() - icon.getHeight()) / 2);

                    button.addActor(icon);
                    stackGroup.addActor(button);

                    stackX += button.getWidth();
                    count++;
                }
            }

            actionGroup.setX(0);
            // Places the action column below the header, leaving a further header height of space
            // between them.
            actionGroup.setY(getHeight() - actionGroup.getHeight() - bg.getHeight() - bg.getHeight());

            // layout comes after the title is set, so the bar backgrounds already have their new
            // widths when the bars are sized below.
            layout();
        }

        // The bar width is the background width less 1, times the ratio, capped at that full
        // width. With an 86 px background and 50 of 100 health the bar is 42.5 px, and health
        // above the maximum stays at 85. The stamina bar shows only when the dna has starve set.
        if (focused != null && focused.dnaState.dna != null) {
            float healthRatio = (float) focused.lifeState.health / focused.dnaState.dna.maxHealth;

            healthBar.setWidth(Math.min((healthBarBg.getWidth() - 1f) * healthRatio, healthBarBg.getWidth() - 1f));

            if (focused.dnaState.dna.starve) {
                float staminaRatio = (float) focused.lifeState.stamina / focused.dnaState.dna.maxStamina;

                staminaBar.setWidth(Math.min((staminaBarBg.getWidth() - 1f) * staminaRatio, staminaBarBg.getWidth() - 1f));
                staminaBar.setVisible(true);
                staminaBarBg.setVisible(true);
            } else {
                staminaBar.setVisible(false);
                staminaBarBg.setVisible(false);
            }
        }

        if (openRecipes != null) {
            openRecipes.execute();
        }
    }

    /**
     * Marks only the given button as selected; every child of actionGroup is an ActionButton
     * because only update adds children to it.
     */
    protected void highlight(Actor button) {
        for (Actor actor : actionGroup.getChildren()) {
            ((ActionButton) actor).select(actor == button);
        }
    }

    /**
     * An action with no button gives a null lookup, which deselects every button just as a null
     * action does.
     */
    public void highlight(PlayerAction action) {
        if (action != null)
            highlight(actionMap.get(action));
        else {
            for (Actor actor : actionGroup.getChildren()) {
                ((ActionButton) actor).select(false);
            }
        }
    }

    /**
     * hide() detaches the panel; show() re-attaches it if it was detached.
     */
    public void hide() {
        focused = null;
        remove();
    }

    public void show() {
        if (getParent() == null) hud.hudLayer.addActor(this);
    }

    /**
     * Drops entity from the stack. An empty stack closes the panel and clears C.selected;
     * otherwise focus falls to the first remaining entity.
     */
    public void remove(Entity entity) {
        selection.remove(entity);
        if (selection.isEmpty()) {
            hide();
            C.selected = null;
        } else {
            focused = selection.keySet().iterator().next();
            C.selected = focused;

            dirty = true;
            update();
        }
    }

    /**
     * Runs the button equal to hud.highlighted if it is in the column, else the first button; at
     * least one button must exist. Returns false without running anything when the chosen button
     * is already selected.
     */
    public boolean executeFirstOrHighlightedAction() {
        ActionButton selected = null;
        for (Actor actor : actionGroup.getChildren()) {
            ActionButton btn = (ActionButton) actor;

            if (selected == null) {
                selected = btn;
                if (hud.highlighted == null) break;
            } else if (btn == hud.highlighted) {
                selected = btn;
                break;
            }
        }

        if (!selected.clicked) {
            selected.execute();
            return true;
        }
        return false;
    }

    /**
     * Being visible means being attached to a parent, which is how hide and show work.
     */
    @Override
    public boolean isVisible() {
        return getParent() != null;
    }

    /**
     * One action slot: an 80 px background that select switches between the off and on images,
     * with the action icon on top.
     */
    class ActionButton extends Group {

        /**
         * True while this is the highlighted button; it blocks re-running the action.
         */
        public boolean clicked;
        public byte feature;
        public final PlayerAction action;
        private final Image bg;

        public ActionButton(PlayerAction action) {
            this.action = action;

            bg = new Image(HudAssets.buttonActionOff);
            bg.setBounds(15, 0, 80, 80);
            addActor(bg);

            Image icon = new Image(action.getIcon());
            icon.setBounds(30, 30, 50, 50);
            addActor(icon);

            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Claiming touchDown makes scene2d deliver touchUp, where the action runs,
                    // even if the pointer leaves the button first.
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    execute();
                }
            });
        }

        /**
         * Runs the action on focused unless this button is already selected; rotate actions may
         * run again while selected. Any helper hint for the feature is turned off first, and
         * highlight then makes this the only selected button.
         */
        public void execute() {
            if ((!clicked || action instanceof RotateAction) && focused != null) {
                if (feature > 0) {
                    hud.helperOff(feature, focused.dna);
                }
                action.execute(focused);
                highlight(this);
            }
        }

        public void select(boolean selected) {
            clicked = selected;
            bg.setDrawable(clicked ? HudAssets.buttonActionOn : HudAssets.buttonActionOff);
        }
    }

}
