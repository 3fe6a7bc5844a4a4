/*
 * Shows a purchase screen over the background: the logo at the top, a paper panel listing the
 * upgrade's features as ticked, non-interactive checkboxes, and Back and Buy buttons along the
 * panel's bottom. Pressing Buy swaps the feature list for a thank-you panel with a help button,
 * disables Buy and asks the game events to start the upgrade with the upgrade pack's product id.
 * Back and the upgrade's completion callback only raise the upgradeCompleted flag. Render checks
 * that flag each frame and returns to the screen this one was opened from.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import fabrica.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;

public class UpgradeScreen extends BaseScreen {
    /**
     * Screen that render restores once upgradeCompleted is raised.
     */
    private final Screen previousScreen;
    private final Group group;
    private final Group featureGroup;
    private final Group postUpgradeGroup;

    /**
     * Raised by back() or by the upgrade callback and cleared by render when it switches screens,
     * so the screen change always happens inside the render loop.
     */
    private boolean upgradeCompleted = false;

    public UpgradeScreen(Screen previousScreen) {
        addBackground();

        this.previousScreen = previousScreen;

        Image image;

        image = new Image(HudAssets.logo);
        image.setX((stage.getWidth() - image.getWidth()) / 2);
        image.setY(stage.getHeight() - image.getHeight() + 20);
        final Image img = image;

        group = new Group();
        // The panel must be sized before the feature rows are built, because label() places each
        // row from group's height.
        group.setSize(440, 350);

        image = new Image(HudAssets.skinPaperActive);
        image.setSize(group.getWidth(), group.getHeight());
        group.addActor(image);

        featureGroup = new Group();
        featureGroup.setSize(440, 350);
        featureGroup.addActor(label(Ge.translate("upgrade.features.AllLevels"), 1));
        featureGroup.addActor(label(Ge.translate("upgrade.features.Items"), 2));
        featureGroup.addActor(label(Ge.translate("upgrade.features.PlayWithFriends"), 3));
        featureGroup.addActor(label(Ge.translate("upgrade.features.RemoveAds"), 4));
        group.addActor(featureGroup);

        postUpgradeGroup = new Group();
        postUpgradeGroup.setSize(440, 350);
        // Hidden until Buy is pressed; it covers the same area as featureGroup, and Buy shows this
        // one and hides the other.
        postUpgradeGroup.setVisible(false);
        group.addActor(postUpgradeGroup);

        Label label = new Label(Ge.translate("upgrade.ThankYou"), HudAssets.labelDarkStyle);
        // centered
        label.setAlignment(1);
        label.setY(postUpgradeGroup.getHeight() - label.getPrefHeight() - 50);
        label.setWidth(postUpgradeGroup.getWidth());
        postUpgradeGroup.addActor(label);

        final Button button = HudUtils.textButton(Ge.translate("upgrade.Help"), HudAssets.textButttonStyle);
        button.setX((postUpgradeGroup.getWidth() - button.getWidth()) / 2);
        button.setY(label.getY() - button.getHeight() - 40);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.events.onOpenHelp();
            }
        });
        postUpgradeGroup.addActor(button);

        // The panel's top 50 units overlap the bottom of the logo.
        group.setY(img.getY() - group.getHeight() + 50);
        group.setX((stage.getWidth() - group.getWidth()) / 2);
        stage.addActor(group);

        final Group container = new Group();
        container.setSize(group.getWidth(), 100);
        container.setY(20);

        final Button tbtn = HudUtils.textButton(Ge.translate("upgrade.Back"), HudAssets.textButttonStyle);
        tbtn.setX(20);
        tbtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                back();
            }
        });
        container.addActor(tbtn);

        final Button tbt = HudUtils.textButton(Ge.translate("upgrade.Buy"), HudAssets.textButttonStyle);
        tbt.setColor(1, 1, 0.2f, 1);
        tbt.setX(tbtn.getX() + tbtn.getWidth() + 20);
        tbt.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                upgradeCompleted = false;
                featureGroup.setVisible(false);
                postUpgradeGroup.setVisible(true);
                // Once pressed, Buy stays faded to a quarter opacity and ignores touches, so it
                // cannot be pressed again on this screen instance.
                tbt.setTouchable(Touchable.disabled);
                tbt.getColor().a = 0.25f;

                // The callback only raises the flag; render then returns to the previous screen on
                // its next frame.
                C.events.onUpgrade(new Runnable() {
                    @Override
                    public void run() {
                        upgradeCompleted = true;
                    }
                }, C.currencyPackManager.getUpgradePack().productId, "");
            }
        });
        container.addActor(tbt);

        group.addActor(container);

        // Added after the panel so scene2d draws the logo on top of the overlapping panel edge.
        stage.addActor(img);
    }

    /**
     * Rows step 60 units down from the panel's top: index 1 puts the checkbox at 350 - 60 - 10 =
     * 280, index 4 at 350 - 240 - 10 = 100.
     */
    private Actor label(String caption, int index) {
        final CheckBox cb = new CheckBox(caption, HudAssets.checkBoxDarkStyle);
        cb.setTouchable(Touchable.disabled);
        cb.setChecked(true);
        cb.setPosition(20, group.getHeight() - index * 60 - 10);
        return cb;
    }

    @Override
    protected void back() {
        upgradeCompleted = true;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        if (upgradeCompleted) {
            // Cleared before setScreen so each raised flag causes a single switch.
            upgradeCompleted = false;
            C.game.setScreen(previousScreen);
        }
    }

    @Override
    public void show() {
        // Routes input to this stage so its buttons receive clicks; show runs each time the screen
        // becomes current.
        Gdx.input.setInputProcessor(stage);
    }
}
