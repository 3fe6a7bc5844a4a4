package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import fabrica.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;

/**
 * Shows the upgrade offer and, after Buy, a thank-you panel; the screen switches back to
 * previousScreen only from render, once upgradeCompleted is set.
 */
public class UpgradeScreen extends BaseScreen {
    private final Screen previousScreen;
    private final Group group;
    private final Group featureGroup;
    private final Group postUpgradeGroup;

    private boolean upgradeCompleted = false;

    public UpgradeScreen(Screen previousScreen) {
        addBackground();

        this.previousScreen = previousScreen;

        Image image;

        image = new Image(HudAssets.logo);
        image.x = (stage.width() - image.width) / 2;
        // The logo's top edge sits 20 px above the stage top.
        image.y = stage.height() - image.height + 20;
        final Image img = image;

        group = new Group();
        group.height = 350;
        group.width = 440;

        image = new Image(HudAssets.skinPaperActive);
        image.width = group.width;
        image.height = group.height;
        group.addActor(image);

        featureGroup = new Group();
        featureGroup.height = 350;
        featureGroup.width = 440;
        featureGroup.addActor(label(Ge.translate("upgrade.features.AllLevels"), 1));
        featureGroup.addActor(label(Ge.translate("upgrade.features.Items"), 2));
        featureGroup.addActor(label(Ge.translate("upgrade.features.PlayWithFriends"), 3));
        featureGroup.addActor(label(Ge.translate("upgrade.features.RemoveAds"), 4));
        group.addActor(featureGroup);

        postUpgradeGroup = new Group();
        postUpgradeGroup.height = 350;
        postUpgradeGroup.width = 440;
        postUpgradeGroup.visible = false;
        group.addActor(postUpgradeGroup);

        Label label = new Label(Ge.translate("upgrade.ThankYou"), HudAssets.labelDarkStyle);
        // centered
        label.setAlignment(1);
        label.y = postUpgradeGroup.height - label.getPrefHeight() - 50;
        label.width = postUpgradeGroup.width;
        postUpgradeGroup.addActor(label);

        final Button button = HudUtils.textButton(Ge.translate("upgrade.Help"), HudAssets.textButttonStyle);
        button.x = (postUpgradeGroup.width - button.width) / 2;
        button.y = label.y - button.height - 40;
        button.setClickListener(new ClickListener() {
            @Override
            public void click(Actor tbtn, float x, float y) {
                C.events.onOpenHelp();
            }
        });
        postUpgradeGroup.addActor(button);

        // The panel's top edge sits 50 px above the logo's bottom, so the two overlap.
        group.y = img.y - group.height + 50;
        group.x = (stage.width() - group.width) / 2;
        stage.addActor(group);

        final Group container = new Group();
        container.height = 100;
        container.width = group.width;
        container.y = 20;

        final Button tbtn = HudUtils.textButton(Ge.translate("upgrade.Back"), HudAssets.textButttonStyle);
        tbtn.x = 20;
        tbtn.setClickListener(new ClickListener() {
            @Override
            public void click(Actor a, float x, float y) {
                back();
            }
        });
        container.addActor(tbtn);

        final Button tbt = HudUtils.textButton(Ge.translate("upgrade.Buy"), HudAssets.textButttonStyle);
        // Tints the Buy button yellow to set it apart from Back.
        tbt.color.set(1, 1, 0.2f, 1);
        tbt.x = tbtn.x + tbtn.width + 20;
        tbt.setClickListener(new ClickListener() {
            @Override
            public void click(Actor tbtn, float x, float y) {
                // Cleared first so that a Back press before the purchase callback arrives does not
                // count towards this purchase.
                upgradeCompleted = false;
                featureGroup.visible = false;
                postUpgradeGroup.visible = true;
                // Disabling and fading Buy stops a second purchase request while the first is
                // pending.
                tbt.touchable = false;
                tbt.color.a = 0.25f;

                C.events.onUpgrade(new Runnable() {
                    @Override
                    public void run() {
                        // Only raises the flag; render does the screen switch on its next frame.
                        upgradeCompleted = true;
                    }
                }, "", C.currencyPackManager.getUpgradePack().productId);
            }
        });
        container.addActor(tbt);

        group.addActor(container);

        // Added after the panel so the logo draws over the panel's overlapping top edge.
        stage.addActor(img);
    }

    /**
     * Builds one feature row as a checked, non-interactive checkbox. Rows are 60 px apart: index 1
     * gives y = 350 - 60 - 10 = 280, and index 4 gives y = 100.
     */
    private Actor label(String caption, int index) {
        final CheckBox cb = new CheckBox(caption, HudAssets.checkBoxDarkStyle);
        cb.touchable = false;
        cb.setChecked(true);
        cb.x = 20;
        cb.y = group.height - index * 60 - 10;
        return cb;
    }

    @Override
    protected void back() {
        // Back uses the same deferred path as a finished purchase.
        upgradeCompleted = true;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        if (upgradeCompleted) {
            // Reset before switching so setScreen runs once per request.
            upgradeCompleted = false;
            C.game.setScreen(previousScreen);
        }
    }

    @Override
    public void show() {
        // Without this, stage buttons receive no touches when the screen is shown.
        Gdx.input.setInputProcessor(stage);
    }
}
