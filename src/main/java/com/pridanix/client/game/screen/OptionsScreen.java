package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import fabrica.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.HudUtils;

import java.util.Collection;

/**
 * Settings on the left half, achievements list on the right. The bottom bar's first button resumes
 * the session when one was active at construction, otherwise it returns to the main menu.
 */
public class OptionsScreen extends BaseScreen {
    private boolean inSession;

    public OptionsScreen() {
        addBackground();

        // Read once at construction; the button labels and back() do not follow later session
        // changes.
        inSession = C.session != null && C.session.active;

        Group buttomGroup = new Group();
        buttomGroup.y = 10;
        buttomGroup.height = 100;

        Button backButton = HudUtils.textButton(inSession ? Ge.translate("options.Resume") : Ge.translate("options.Back"), HudAssets.textButttonStyle);
        backButton.x = 20;
        backButton.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                back();
            }
        });
        buttomGroup.addActor(backButton);

        if (inSession) {
            Button quitButton = HudUtils.textButton(Ge.translate("options.Quit"), HudAssets.textButttonStyle);
            quitButton.x = backButton.x + backButton.width + 20;
            quitButton.setClickListener(new ClickListener() {
                @Override
                public void click(Actor actor, float x, float y) {
                    // Order: stop the session, go to the menu, then the rater; full-screen ads
                    // only when C.comprado() is false.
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
        // Fills the height above the bottom bar, less a 10 px margin.
        optionsGroup.height = stage.height() - buttomGroup.height - buttomGroup.y - 10;
        optionsGroup.width = stage.width() / 2 - 10;
        optionsGroup.x = 10;
        optionsGroup.y = buttomGroup.height + buttomGroup.y;

        Label optionsLabel = new Label(Ge.translate("options.Title"), HudAssets.labelLightStyle);
        optionsLabel.y = optionsGroup.height - optionsLabel.getTextBounds().height - 10;
        optionsGroup.addActor(optionsLabel);

        final CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(
                HudAssets.iconCheckOff, HudAssets.iconCheckOn, HudAssets.font, Color.WHITE);


        final CheckBox musicBox = new CheckBox(Ge.translate("options.Music"), checkBoxStyle);
        musicBox.y = optionsLabel.y - musicBox.height - 10;
        musicBox.setChecked(C.settings.musicEnabled);
        musicBox.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                // The setting is flipped and saved, then the box is re-synced from it, so the box
                // always mirrors the stored value. Only disabling acts at once; enabling does not
                // start music here.
                C.settings.musicEnabled = !C.settings.musicEnabled;
                C.settings.save();
                musicBox.setChecked(C.settings.musicEnabled);
                if (!C.settings.musicEnabled) {
                    Sounds.stopMusic(false);
                }
            }
        });
        optionsGroup.addActor(musicBox);


        final CheckBox soundBox = new CheckBox(Ge.translate("options.Sounds"), checkBoxStyle);
        soundBox.setChecked(C.settings.soundEnabled);
        soundBox.y = musicBox.y - soundBox.height - 10;
        soundBox.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                C.settings.soundEnabled = !C.settings.soundEnabled;
                C.settings.save();
                soundBox.setChecked(C.settings.soundEnabled);
            }
        });
        optionsGroup.addActor(soundBox);


        final CheckBox vibroBox = new CheckBox(Ge.translate("options.Vibrate"), checkBoxStyle);
        vibroBox.setChecked(C.settings.vibrate);
        vibroBox.y = soundBox.y - vibroBox.height - 10;
        vibroBox.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                C.settings.vibrate = !C.settings.vibrate;
                C.settings.save();
                vibroBox.setChecked(C.settings.vibrate);
            }
        });
        optionsGroup.addActor(vibroBox);


        final CheckBox lowEndBox = new CheckBox(Ge.translate("options.LowEnd"), checkBoxStyle);
        lowEndBox.setChecked(C.settings.lowEndMode);
        lowEndBox.y = vibroBox.y - lowEndBox.height - 10;
        lowEndBox.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                C.settings.lowEndMode = !C.settings.lowEndMode;
                C.settings.save();
                // Quality mode is re-applied right after the save so the change takes effect
                // without a restart.
                C.updateQualityMode();
                lowEndBox.setChecked(C.settings.lowEndMode);
            }
        });
        optionsGroup.addActor(lowEndBox);

        Group achievementsGroup = new Group();
        achievementsGroup.height = stage.height() - 40;
        achievementsGroup.width = stage.width() / 2 - 10;
        achievementsGroup.x = optionsGroup.width + 10;
        achievementsGroup.y = 20;

        Image achievementsBg = new Image(HudAssets.skinWindow);
        achievementsBg.x = -10;
        achievementsBg.y = -10;
        achievementsBg.width = achievementsGroup.width + 20;
        achievementsBg.height = achievementsGroup.height + 20;
        achievementsGroup.addActor(achievementsBg);

        Label achievementsLabel = new Label(Ge.translate("options.Achievements"), HudAssets.labelLightStyle);
        achievementsLabel.y = achievementsGroup.height - achievementsLabel.getPrefHeight();
        achievementsGroup.addActor(achievementsLabel);

        Group achievementsGrou = new Group();
        Collection<Achievement> list = C.achievements.achievements;
        float achievementsHeight = achievementsLabel.y - 10;
        achievementsGrou.width = achievementsGroup.width;
        // 50 px per achievement, but never shorter than the visible area, so short lists still
        // start at the top. With 6 achievements that is 300.
        achievementsGrou.height = list.size() * 50;
        if (achievementsGrou.height < achievementsHeight) {
            achievementsGrou.height = achievementsHeight - 10;
        }
        // Measured down from the top of the content: the first row is 55 px below it and each
        // shown row adds 95. Tip entries are skipped and take no space.
        float y = 55;
        for (Achievement a : list) {
            if (!a.tip) {
                String name = Ge.translate("achievement." + a.id);
                CheckBox aBox = new CheckBox(name, HudAssets.checkBoxDarkStyle) {
                    @Override
                    public Actor hit(float x, float y) {
                        return null;
                    }
                };
                aBox.setChecked(a.complete);
                aBox.y = achievementsGrou.height - y;
                achievementsGrou.addActor(aBox);

                Label achievementsDescLabel = new Label(Ge.translate("achievement." + a.id + ".Desc"), HudAssets.labelSmallDarkStyle);
                achievementsDescLabel.y = aBox.y - achievementsDescLabel.getPrefHeight() - 6;
                achievementsGrou.addActor(achievementsDescLabel);
                y += 95;
            }
        }

        Button clearTutorial = HudUtils.textButton(Ge.translate("options.ResetTutorial"));
        clearTutorial.x = (achievementsGrou.width - clearTutorial.width) / 2;
        // After the loop, y already points one row past the last achievement, so the buttons
        // follow the list.
        clearTutorial.y = achievementsGrou.height - y - 20;
        clearTutorial.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                C.achievements.resetTutorial();
                // The screen is rebuilt so the checkboxes show the reset state.
                C.game.setScreen(new OptionsScreen());
            }
        });
        achievementsGrou.addActor(clearTutorial);

        Button clearAchievement = HudUtils.textButton(Ge.translate("options.ResetAchievements"));
        clearAchievement.x = (achievementsGrou.width - clearAchievement.width) / 2;
        clearAchievement.y = clearTutorial.y - clearTutorial.getPrefHeight() - 10;
        clearAchievement.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                C.achievements.resetAll();
                C.game.setScreen(new OptionsScreen());
            }
        });
        achievementsGrou.addActor(clearAchievement);


        FlickScrollPane achievementsList = new FlickScrollPane(achievementsGrou, "WindowScroller");
        achievementsList.y = 10;
        achievementsList.width = achievementsGroup.width;
        // Same height as the content minimum above, so a short list exactly fills the pane.
        achievementsList.height = achievementsHeight - 10;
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
        Gdx.input.setInputProcessor(stage);
    }
}
