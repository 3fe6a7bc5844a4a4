package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.action.RecipesAction;
import com.pridanix.client.game.action.RotateAction;
import com.pridanix.client.game.assets.HudAssets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Side panel for the current selection. It shows the title, icon, health and stamina bars, a
 * column of action buttons and, for several entities, a row of stack buttons. The content is
 * rebuilt only when dirty.
 */
public class ActionsPanel extends Group {

    private boolean dirty;

    public Entity focused;
    private Map<Entity, List<PlayerAction>> selection;

    private final Hud hud;
    public final Map<PlayerAction, ActionButton> actionMap;

    private final Group actionGroup;
    private Image bg;

    private Group stackGroup;

    private Label titleLabel;
    private Image icon;

    private Image healthBarBg;
    private Image healthBar;

    private Image staminaBarBg;
    private Image staminaBar;

    public ActionsPanel(final Hud hud, float w, float h) {
        this.hud = hud;

        this.actionMap = new HashMap<PlayerAction, ActionButton>();

        width = 200;
        height = hud.hudLayer.height;

        actionGroup = new Group("Action");
        actionGroup.width = width;
        addActor(actionGroup);

        // Touching the panel background moves focus to the next selected entity; returning true
        // consumes the touch.
        bg = new Image(HudAssets.skinButtonUp) {

            @Override
            public boolean touchDown(float x, float y, int pointer) {
                super.touchDown(x, y, pointer);

                cycle();

                return true;
            }
        };
        bg.height = h;
        bg.color.set(0.7f, 0.9f, 0.5f, 1f);
        addActor(bg);

        stackGroup = new Group();
        addActor(stackGroup);

        titleLabel = new Label("", HudAssets.labelLightStyle);
        addActor(titleLabel);

        icon = new Image();
        addActor(icon);

        healthBarBg = new Image(HudAssets.white);
        healthBarBg.color.a = 0.25f;
        addActor(healthBarBg);

        healthBar = new Image(HudAssets.white);
        healthBar.color.set(0.9f, 0.3f, 0.2f, 0.9f);

        addActor(healthBar);

        staminaBarBg = new Image(HudAssets.white);
        staminaBarBg.color.a = 0.25f;
        addActor(staminaBarBg);

        staminaBar = new Image(HudAssets.white);
        staminaBar.color.set(0.3f, 0.6f, 0.9f, 0.9f);
        addActor(staminaBar);
    }

    /**
     * The panel takes touches only while hudLayer.lastEntity is null, and never reports itself as
     * hit, so touches on empty areas pass through to what lies behind.
     */
    @Override
    public Actor hit(float x, float y) {
        Actor actor = null;

        if (hud.hudLayer.lastEntity == null) {
            actor = super.hit(x, y);

            if (actor == this) {
                actor = null;
            }
        }

        return actor;
    }

    private void layout() {
        y = 0;

        // Width grows with the title, with a minimum of 170, e.g. a 120 px title gives 205.
        width = 85 + titleLabel.getTextBounds().width;
        if (width < 170) width = 170;
        height = hud.hudLayer.height;

        bg.width = width;
        bg.y = height - bg.height;
        bg.layout();

        stackGroup.height = bg.height;
        // Stack buttons sit just right of the panel, level with the background.
        stackGroup.x = width;
        stackGroup.y = bg.y;

        icon.width = 50;
        icon.height = 50;
        icon.x = 10;
        icon.y = height - icon.height - 15;

        titleLabel.height = 22;
        titleLabel.x = icon.x + icon.width + 5;
        titleLabel.y = height - titleLabel.height - 15;

        healthBarBg.x = titleLabel.x - 1;
        healthBarBg.y = titleLabel.y - titleLabel.height + 5;
        healthBarBg.width = width - healthBarBg.x - 20;
        healthBarBg.height = 11;

        healthBar.width = healthBarBg.width - 2;
        healthBar.height = 8;
        healthBar.x = healthBarBg.x + 2;
        healthBar.y = healthBarBg.y + 1;
        healthBarBg.layout();

        staminaBarBg.x = titleLabel.x - 1;
        // The stamina bar sits directly under the health bar, 11 px lower.
        staminaBarBg.y = healthBarBg.y - healthBarBg.height;
        staminaBarBg.width = width - staminaBarBg.x - 20;
        staminaBarBg.height = 11;

        staminaBar.width = staminaBarBg.width - 2;
        staminaBar.height = 8;
        staminaBar.x = staminaBarBg.x + 2;
        staminaBar.y = staminaBarBg.y + 1;
        staminaBarBg.layout();
    }

    /**
     * Requires showSelected() to have set the selection. If the entity is already selected, its
     * cached action list is dropped so that update() rebuilds it; otherwise the whole selection is
     * cleared. A null argument does nothing.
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
     * The selection must not be empty. With the helper active, focus goes to the first entity
     * whose dna the helper has, else to the first entity.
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
     * Focuses the entity that follows C.selected in the selection's iteration order, and wraps to
     * the first after the last. With nothing selected, it picks the first. With a single entity,
     * nothing changes.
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

        // Only a real change of focus triggers a rebuild.
        if (focused != null && focused != C.selected) {
            C.selected = focused;
            dirty = true;
            update();
        }
    }

    /**
     * The content is rebuilt only when dirty; the bars are refreshed on every call.
     */
    public void update() {
        PlayerAction openRecipes = null;

        if (dirty) {
            dirty = false;

            // focused must be non-null whenever dirty is set.
            titleLabel.setText(focused.name);
            icon.setRegion(C.context.getEntityIcon(focused));

            actionGroup.clear();
            actionMap.clear();

            List<PlayerAction> actions = null;
            if (selection != null) {
                actions = selection.get(focused);
            }
            // A null entry, such as one left by forceUpdate(), falls back to the entity's default
            // actions.
            if (actions == null) {
                actions = PlayerAction.listActions(focused);
            }

            int size = actions.size();
            // Buttons are 80 px tall and fill from the top down.
            actionGroup.height = size * 80;
            float y = actionGroup.height;

            boolean helperOn = false;
            for (int i = 0; i < size; i++) {
                final PlayerAction action = actions.get(i);
                // A recipes action in the first slot is run after the rebuild and layout, at the
                // end of update().
                if (i == 0 && action instanceof RecipesAction) {
                    openRecipes = action;
                }

                // helper feature hinted on this action's button
                int featureId = 0;
                if (C.hud.helper != null) {
                    if (action instanceof ModifyAction) {
                        featureId = 3;
                    } else if (action == Hud.VIEW) {
                        featureId = 6;
                    } else if (action == Hud.RECIPES) {
                        featureId = 5;
                    } else if (action == Hud.PICK) {
                        featureId = 4;
                    }
                }

                action.prepare(focused);
                ActionButton button = new ActionButton(action);
                button.feature = (byte) featureId;
                button.width = 120;
                button.height = 80;
                button.x = -10;
                // Buttons start at the panel top, invisible, and then slide into place.
                button.y = height;
                button.color.a = 0F;

                // Staggered entry, e.g. the third button moves over 0.075 s and fades in over 0.15
                // s.
                float duration = 0.025f * (i + 1);
                button.action(Parallel.$(
                        MoveTo.$(-10, y, duration),
                        FadeIn.$(duration * 2)));
                y -= 80;
                actionGroup.addActor(button);

                // Only the first hint that helperOn accepts is shown; later buttons are skipped.
                if (featureId > 0 && !helperOn) {
                    helperOn = C.hud.helperOn(button, (byte) featureId, focused.dna);
                }

                actionMap.put(action, button);
            }

            stackGroup.clear();
            if (selection.size() > 1) {
                float stackX = 0;
                int count = 0;

                for (final Entity entity : selection.keySet()) {
                    Button button = new Button(HudAssets.skinButtonUp, HudAssets.skinButtonDown, HudAssets.skinButtonDown);
                    button.setChecked(entity == focused);
                    button.color.set(bg.color);
                    // The first three stack buttons are 60 px and the rest 48 px. The focused
                    // entity's icon is drawn larger.
                    button.width = count < 3 ? 60 : 48;
                    button.height = button.width;
                    button.x = stackX;
                    button.y = bg.height - button.height;
                    button.setClickListener(new ClickListener() {

                        @Override
                        public void click(Actor actor, float x, float y) {
                            focused = entity;
                            C.selected = entity;

                            dirty = true;
                            update();
                        }
                    });

                    Image icon = new Image(C.context.getEntityIcon(entity));
                    if (count < 3) {
                        icon.width = entity == focused ? 50 : 45;
                    } else {
                        icon.width = entity == focused ? 46 : 40;
                    }
                    icon.height = icon.width;
                    icon.x = (button.width - icon.width) / 2;
                    icon.y = (button.height - icon.height) / 2;

                    button.addActor(icon);
                    stackGroup.addActor(button);

                    stackX += button.width;
                    count++;
                }
            }

            actionGroup.x = 0;
            // The action column starts two background heights below the top.
            actionGroup.y = height - actionGroup.height - bg.height - bg.height;

            layout();
        }

        if (focused != null && focused.dnaState.dna != null) {
            // Health bar is proportional and capped at full width, e.g. 30 of 60 health on a 101
            // px background gives 50 px.
            float ratio = (float) focused.lifeState.health / focused.dnaState.dna.maxHealth;

            healthBar.width = (healthBarBg.width - 1f) * ratio;
            if (healthBar.width > healthBarBg.width - 1f) healthBar.width = healthBarBg.width - 1f;
            healthBar.layout();

            // The stamina bar appears only for dna that starve.
            if (focused.dnaState.dna.starve) {
                float ratio1 = (float) focused.lifeState.stamina / focused.dnaState.dna.maxStamina;

                staminaBar.width = (staminaBarBg.width - 1f) * ratio1;
                if (staminaBar.width > staminaBarBg.width - 1f) staminaBar.width = staminaBarBg.width - 1f;
                staminaBar.visible = true;
                staminaBarBg.visible = true;
                staminaBar.layout();
            } else {
                staminaBar.visible = false;
                staminaBarBg.visible = false;
            }
        }

        if (openRecipes != null) {
            openRecipes.execute();
        }
    }

    /**
     * Marks the given button as clicked and all others as not. actionGroup must hold only
     * ActionButtons.
     */
    protected void highlight(Actor button) {
        for (Actor actor : actionGroup.getActors()) {
            ((ActionButton) actor).select(actor == button);
        }
    }

    public void highlight(PlayerAction action) {
        if (action != null)
            highlight(actionMap.get(action));
        else {
            for (Actor actor : actionGroup.getActors()) {
                ((ActionButton) actor).select(false);
            }
        }
    }

    /**
     * Removal is deferred by markToRemove; show() cancels it and re-attaches the panel if it was
     * detached.
     */
    public void hide() {
        focused = null;
        markToRemove(true);
    }

    public void show() {
        markToRemove(false);

        if (parent == null) hud.hudLayer.addActor(this);
    }

    /**
     * Removing the last entity hides the panel and clears C.selected. Otherwise focus moves to the
     * first remaining entity.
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
     * Uses the highlighted button if it is in the group, else the first one, so at least one
     * action button must exist. Returns false if that button is already clicked.
     */
    public boolean executeFirstOrHighlightedAction() {
        ActionButton selected = null;
        for (Actor actor : actionGroup.getActors()) {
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

    public boolean isVisible() {
        return parent != null;
    }

    class ActionButton extends Group {

        public boolean clicked;
        public byte feature;
        public final PlayerAction action;
        private final Image bg;

        public ActionButton(PlayerAction action) {
            this.action = action;

            touchable = true;

            bg = new Image(HudAssets.buttonActionOff);
            bg.x = 15;
            bg.width = 80;
            bg.height = 80;
            addActor(bg);

            Image icon = new Image(action.getIcon());
            icon.width = 50;
            icon.height = 50;
            icon.x = 30;
            icon.y = 30;
            addActor(icon);
        }

        @Override
        public boolean touchDown(float x, float y, int pointer) {
            return true;
        }

        public void execute() {
            // A clicked button does not rerun its action, except for rotation, which may repeat.
            // Running an action turns off its helper hint.
            if ((!clicked || action instanceof RotateAction) && focused != null) {
                if (feature > 0) {
                    hud.helperOff(feature, focused.dna);
                }
                action.execute(focused);
                highlight(this);
            }
        }

        @Override
        public void touchUp(float x, float y, int pointer) {
            super.touchUp(x, y, pointer);

            execute();

        }

        public void select(boolean selected) {
            clicked = selected;
            bg.setRegion(clicked ? HudAssets.buttonActionOn : HudAssets.buttonActionOff);
        }
    }

}
