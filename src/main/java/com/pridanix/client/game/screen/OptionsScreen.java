/*
 * Builds a settings screen with a bottom button row, a left column of toggles and a right
 * scrollable list of achievements. inSession is read once at construction. It decides whether the
 * first button resumes the running session or returns to the main menu, and whether a Quit button
 * is added; back() uses the same flag. Each toggle flips a field on C.settings, saves, and sets
 * the checkbox from the stored value. Both reset buttons replace the screen with a new
 * OptionsScreen so every widget is rebuilt from the reset data.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import fabrica.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.HudUtils;

import java.util.Collection;

public class OptionsScreen extends BaseScreen {
    /**
     * Captured once in the constructor; a session change afterwards is not reflected until the
     * screen is rebuilt.
     */
    private boolean inSession;

    public OptionsScreen() {
        addBackground();

        inSession = C.session != null && C.session.active;

        Group buttomGroup = new Group();
        buttomGroup.setY(10);
        buttomGroup.setHeight(100);

        Button backButton = HudUtils.textButton(inSession ? Ge.translate("options.Resume") : Ge.translate("options.Back"), HudAssets.textButttonStyle);
        backButton.setX(20);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                back();
            }
        });
        buttomGroup.addActor(backButton);

        if (inSession) {
            Button quitButton = HudUtils.textButton(Ge.translate("options.Quit"), HudAssets.textButttonStyle);
            quitButton.setX(backButton.getX() + backButton.getWidth() + 20);
            quitButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Stops the session and returns to the menu, then raises the app-rater event
                    // and, when C.comprado() is false, the fullscreen-ad event.
                    C.stopSession(true);
                    C.backToMainMenu();
                    C.events.onOpenAppRater();
                    if (!C.comprado()) {
                        C.events.onShowFullscreenAds();
                    }
                }
            });
            buttomGroup.addActor(quitButton);
        }

        Group optionsGroup = new Group();
        // Fills the height above the button row: the stage height minus the row's 100 and 10
        // offset, minus a 10 margin.
        optionsGroup.setHeight(stage.getHeight() - buttomGroup.getHeight() - buttomGroup.getY() - 10);
        optionsGroup.setWidth(stage.getWidth() / 2 - 10);
        optionsGroup.setX(10);
        optionsGroup.setY(buttomGroup.getHeight() + buttomGroup.getY());

        Label optionsLabel = new Label(Ge.translate("options.Title"), HudAssets.labelLightStyle);
        optionsLabel.setY(optionsGroup.getHeight() - optionsLabel.getPrefHeight() - 10);
        optionsGroup.addActor(optionsLabel);

        final CheckBox.CheckBoxStyle checkBoxStyle = HudAssets.checkBoxStyle;


        final CheckBox musicBox = new CheckBox(Ge.translate("options.Music"), checkBoxStyle);
        musicBox.setY(optionsLabel.getY() - musicBox.getHeight() - 10);
        musicBox.setChecked(C.settings.musicEnabled);
        musicBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.settings.musicEnabled = !C.settings.musicEnabled;
                C.settings.save();
                // The box is set from the saved value so the box and the setting stay in step
                // after the click's own toggle.
                musicBox.setChecked(C.settings.musicEnabled);
                if (!C.settings.musicEnabled) {
                    // Music is stopped when disabled; enabling does not start it here.
                    Sounds.stopMusic(false);
                }
            }
        });
        optionsGroup.addActor(musicBox);


        final CheckBox soundBox = new CheckBox(Ge.translate("options.Sounds"), checkBoxStyle);
        soundBox.setChecked(C.settings.soundEnabled);
        soundBox.setY(musicBox.getY() - soundBox.getHeight() - 10);
        soundBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.settings.soundEnabled = !C.settings.soundEnabled;
                C.settings.save();
                soundBox.setChecked(C.settings.soundEnabled);
            }
        });
        optionsGroup.addActor(soundBox);


        final CheckBox vibroBox = new CheckBox(Ge.translate("options.Vibrate"), checkBoxStyle);
        vibroBox.setChecked(C.settings.vibrate);
        vibroBox.setY(soundBox.getY() - vibroBox.getHeight() - 10);
        vibroBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.settings.vibrate = !C.settings.vibrate;
                C.settings.save();
                vibroBox.setChecked(C.settings.vibrate);
            }
        });
        optionsGroup.addActor(vibroBox);


        final CheckBox lowEndBox = new CheckBox(Ge.translate("options.LowEnd"), checkBoxStyle);
        lowEndBox.setChecked(C.settings.lowEndMode);
        lowEndBox.setY(vibroBox.getY() - lowEndBox.getHeight() - 10);
        lowEndBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.settings.lowEndMode = !C.settings.lowEndMode;
                C.settings.save();
                // Quality mode is refreshed right after saving so the change applies at once.
                C.updateQualityMode();
                lowEndBox.setChecked(C.settings.lowEndMode);
            }
        });
        optionsGroup.addActor(lowEndBox);

        Group achievementsGroup = new Group();
        achievementsGroup.setHeight(stage.getHeight() - 40);
        achievementsGroup.setWidth(stage.getWidth() / 2 - 10);
        achievementsGroup.setX(optionsGroup.getWidth() + 10);
        achievementsGroup.setY(20);

        Image achievementsBg = new Image(HudAssets.skinWindow);
        achievementsBg.setBounds(-10, -10, achievementsGroup.getWidth() + 20, achievementsGroup.getHeight() + 20);
        achievementsGroup.addActor(achievementsBg);

        Label achievementsLabel = new Label(Ge.translate("options.Achievements"), HudAssets.labelLightStyle);
        achievementsLabel.setY(achievementsGroup.getHeight() - achievementsLabel.getPrefHeight());
        achievementsGroup.addActor(achievementsLabel);

        Group achievementsContent = new Group();
        Collection<Achievement> list = C.achievements.achievements;
        // Visible height for the list, below the title.
        float achievementsHeight = achievementsLabel.getY() - 10;
        achievementsContent.setWidth(achievementsGroup.getWidth());
        // Starts at 50 per achievement and is raised to at least achievementsHeight - 10, the
        // scroll pane's height, so a short list still starts at the top. Rows actually step 95 and
        // tip achievements take no row, so the overflow check below can grow it further.
        achievementsContent.setHeight(list.size() * 50);
        if (achievementsContent.getHeight() < achievementsHeight) {
            achievementsContent.setHeight(achievementsHeight - 10);
        }
        // Distance from the content's top to each checkbox's bottom; the first row sits 55 down.
        float y = 55;
        for (Achievement a : list) {
            if (!a.tip) {
                String name = Ge.translate("achievement." + a.id);
                // hit() returns null, so the box only shows completion and cannot be toggled.
                CheckBox aBox = new CheckBox(name, HudAssets.checkBoxDarkStyle) {
                    @Override
                    public Actor hit(float x, float y, boolean touchable) {
                        return null;
                    }
                };
                aBox.setChecked(a.complete);
                aBox.setY(achievementsContent.getHeight() - y);
                achievementsContent.addActor(aBox);

                Label achievementsDescLabel = new Label(Ge.translate("achievement." + a.id + ".Desc"), HudAssets.labelSmallDarkStyle);
                achievementsDescLabel.setY(aBox.getY() - achievementsDescLabel.getPrefHeight() - 6);
                achievementsContent.addActor(achievementsDescLabel);
                // Each row takes 95 units: the checkbox and its description below it.
                y += 95;
            }
        }

        Button clearTutorial = HudUtils.textButton(Ge.translate("options.ResetTutorial"));
        clearTutorial.setX((achievementsContent.getWidth() - clearTutorial.getWidth()) / 2);
        // The reset buttons start 20 below the last row.
        clearTutorial.setY(achievementsContent.getHeight() - y - 20);
        clearTutorial.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.achievements.resetTutorial();
                // Replacing the screen rebuilds the list so cleared state shows.
                C.game.setScreen(new OptionsScreen());
            }
        });
        achievementsContent.addActor(clearTutorial);

        Button clearAchievement = HudUtils.textButton(Ge.translate("options.ResetAchievements"));
        clearAchievement.setX((achievementsContent.getWidth() - clearAchievement.getWidth()) / 2);
        clearAchievement.setY(clearTutorial.getY() - clearTutorial.getPrefHeight() - 10);
        clearAchievement.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.achievements.resetAll();
                C.game.setScreen(new OptionsScreen());
            }
        });
        achievementsContent.addActor(clearAchievement);

        // Grow the content when the rows and buttons run below its bottom edge.
        float overflow = 10 - clearAchievement.getY();
        // For example, if clearAchievement ended at y -30, overflow is 40. The content grows by 40
        // and every child moves up 40, leaving the button at 10.
        if (overflow > 0) {
            achievementsContent.setHeight(achievementsContent.getHeight() + overflow);
            for (Actor child : achievementsContent.getChildren()) {
                child.moveBy(0, overflow);
            }
        }


        // The pane matches the visible height and scrolls the content when it is taller.
        ScrollPane achievementsList = new ScrollPane(achievementsContent);
        achievementsList.setY(10);
        achievementsList.setWidth(achievementsGroup.getWidth());
        achievementsList.setHeight(achievementsHeight - 10);
        achievementsGroup.addActor(achievementsList);


        stage.addActor(buttomGroup);
        stage.addActor(optionsGroup);
        stage.addActor(achievementsGroup);
    }

    @Override
    protected void back() {
        if (inSession) {
            C.resumeSession();
        } else {
            C.backToMainMenu();
        }
    }

    @Override
    public void show() {
        // The stage receives input whenever the screen is shown.
        Gdx.input.setInputProcessor(stage);
    }
}
