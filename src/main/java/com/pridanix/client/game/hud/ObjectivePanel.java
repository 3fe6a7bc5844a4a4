/*
 * Shows one objective on a translucent strip with an icon, an optional gem reward row and wrapped
 * text: either the most recently finished objective or the next one, depending on showCompleted.
 * Each frame act compares its copy of C.objectives.lastModified with the shared one. On a change
 * it hides itself and, if the matching objective is set, fills the panel through setObjective and
 * starts a fade. In completed mode setObjective also pays C.objectives.pendingRewards into the
 * credits and saves the objectives, so showing a completed objective has side effects. A click
 * hides the panel at once.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.objectives.Objective;

import fabrica.ge.Ge;

public class ObjectivePanel extends Group {

    /**
     * Copy of the shared objectives timestamp last acted on; it starts at 0, so nothing is shown
     * until C.objectives.lastModified differs from 0.
     */
    private long lastModified;

    /**
     * Fixed at construction: true shows the last completed or failed objective in the smaller text
     * style, false shows the next objective.
     */
    private final boolean showCompleted;

    private final Image icon;
    private final Image rewardIcon;
    private final Label rewardLabel;
    private final Group rewardGroup;
    private final Label label;

    public ObjectivePanel(float width, float height, boolean showCompleted) {

        setSize(width, height);

        this.showCompleted = showCompleted;

        Image bg = new Image(HudAssets.white);
        bg.setColor(0, 0, 0, 0.4f);
        bg.setSize(getWidth(), getHeight());
        addActor(bg);

        icon = new Image();
        icon.setSize(50, 50);
        icon.setPosition(10, (getHeight() - icon.getHeight()) / 2);
        addActor(icon);

        float textLeft = icon.getX() + icon.getWidth() + 10;

        rewardIcon = new Image(HudAssets.iconGem);
        rewardIcon.setSize(50, 50);

        rewardLabel = new Label("", HudAssets.labelSmallLightStyle);
        // 8 = left alignment
        rewardLabel.setAlignment(8);

        rewardGroup = new Group();
        // The reward row sits 10 units above the bottom, starting right of the icon and ending 10
        // units short of the right edge; with width 400 the icon ends at 60, textLeft is 70 and
        // the row is 320 wide.
        rewardGroup.setBounds(textLeft, 10, getWidth() - textLeft - 10, 25);
        rewardGroup.addActor(rewardIcon);
        rewardGroup.addActor(rewardLabel);

        rewardIcon.setBounds(0, 0, rewardGroup.getHeight(), rewardGroup.getHeight());
        rewardLabel.setBounds(rewardIcon.getWidth() + 10, 0, rewardGroup.getWidth() - rewardIcon.getWidth() - 10, rewardGroup.getHeight());

        addActor(rewardGroup);

        label = new Label("", showCompleted ? HudAssets.labelSmallLightStyle : HudAssets.labelLightStyle);
        // 8 = left alignment
        label.setAlignment(8);
        label.setWrap(true);
        // These default text bounds assume a reward row below; setObjective moves the label down
        // to y 0 and makes it taller when the objective has no reward.
        label.setBounds(textLeft, rewardGroup.getHeight(), getWidth() - textLeft - 10, getHeight() - rewardGroup.getHeight());

        addActor(label);

        // Starts hidden until act sees a timestamp change with an objective to show.
        setVisible(false);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setVisible(false);
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Runs once per change of the shared timestamp, so the fade sequence is not restarted
        // every frame.
        if (lastModified != C.objectives.lastModified) {
            lastModified = C.objectives.lastModified;

            // Hidden first so that a change with no objective of the relevant kind clears a panel
            // still showing an old one.
            setVisible(false);

            if (showCompleted) {

                if (C.objectives.lastCompleteObjective != null) {
                    setVisible(true);
                    setObjective(C.objectives.lastCompleteObjective);
                    // Fades in over 0.5 s, holds full opacity for 3 s (alpha 1 to 1), fades out
                    // over 1 s and then hides, about 4.5 s in all.
                    addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.5f), Actions.alpha(1, 3), Actions.fadeOut(1), Actions.hide()));
                }

            } else {

                if (C.objectives.nextObjective != null) {
                    setVisible(true);
                    setObjective(C.objectives.nextObjective);
                    // The next objective fades in over 1 s after a 0.25 s delay and stays until a
                    // click or the next change hides it.
                    addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.25f), Actions.fadeIn(1)));
                }
            }
        }
    }

    /**
     * Fills the panel from an objective; the panel's visibility is left to the caller.
     */
    public void setObjective(Objective objective) {
        icon.setDrawable(objective.icon());

        // The reward row shows only for a positive reward, though its text is set either way.
        rewardGroup.setVisible(objective.reward > 0);
        rewardLabel.setText("" + objective.reward);

        // The label is laid out again for each objective, since a previous one may have left it in
        // the other layout.
        if (rewardGroup.isVisible()) {
            label.setY(rewardGroup.getHeight());
            label.setHeight(getHeight() - rewardGroup.getHeight());
        } else {
            label.setY(0);
            label.setHeight(getHeight());
        }

        if (showCompleted) {
            if (objective.failed) {
                label.setText(Ge.translateFormat("hud.Objective.Failed", objective.description));
            } else {
                label.setText(Ge.translateFormat("hud.Objective.Completed", objective.description));

                // Pending rewards are paid once: after granting they are reset to 0 and saved, so
                // a later call for the same objective pays nothing. Failed objectives skip this
                // block and leave any pending count in place.
                if (C.objectives.pendingRewards > 0) {
                    for (int i = 0; i < C.objectives.pendingRewards; i++) {
                        // One flying gem per pending reward, from the reward icon to the credits
                        // button; the last argument grows by 0.1 per gem, giving 1.0, 1.1 and 1.2
                        // for three pending.
                        C.hud.flyingIcon(HudAssets.iconGem, rewardIcon, C.hud.creditsButton.icon, 0, 0, 1f + (0.1f * i));
                    }

                    C.credits.earnReward(C.objectives.pendingRewards);
                    C.objectives.pendingRewards = 0;
                    C.objectives.save();
                }
            }
        } else {
            label.setText(objective.description);
        }
    }
}
