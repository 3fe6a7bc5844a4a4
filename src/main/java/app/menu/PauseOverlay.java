/*
 * Settings dialog that slides up over a dimmed backdrop. Every open rebuilds it from the current
 * GameSettings, and each checkbox flips one setting, saves it and shows the stored value. When
 * resumable is set, resume and quit buttons are added. The overlay must be on a stage before it is
 * opened or closed, since its layout and slide distance come from the stage size.
 */
package app.menu;

import app.game.GameSettings;
import app.render.UiAssets;
import app.ui2.UiPalette;
import common.AppLog;
import game.GameManager;
import game.ui.HudScreen;
import scene.Actor;
import scene.Event;
import scene.Group;
import actions.Actions;
import widget.Button;
import widget.CheckBox;
import widget.Image;
import widget.Label;
import widget.Table;
import widget.TextButton;
import listeners.ClickListener;
import audio.Sounds;

public class PauseOverlay extends Group {

    private final Table contentTable;
    private final Button closeButton;
    /**
     * Read only while the content is built, so a change takes effect on the next showOverlay.
     */
    private boolean resumable;

    public PauseOverlay() {
        setVisible(false);
        Image dimmed = new Image(UiAssets.whiteTexture);
        dimmed.setColor(0, 0, 0, 0.5f);
        dimmed.setAutoFit(true);
        // A tap on the dim backdrop closes the overlay, as the close button does.
        dimmed.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                hideOverlay();
            }
        });
        addActor(dimmed);
        closeButton = new Button(UiAssets.xIcon);
        closeButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                hideOverlay();
            }
        });
        closeButton.setSize(30, 30);
        addActor(closeButton);
        contentTable = new Table();
        contentTable.setFillParent(true);
        addActor(contentTable);
    }

    private void buildSettings() {
        contentTable.clearChildren();
        // Places the close button 30 pixels in from the stage's top-right corner on each rebuild,
        // so a resized stage is followed.
        closeButton.setPosition(getStage().getWidth() - closeButton.getWidth() - 30f, getStage().getHeight() - closeButton.getHeight() - 30f);
        Table content = new Table();
        content.pad(15f);
        contentTable.add(content);
        Image background = new Image(UiAssets.skinDialog);
        background.setAutoFit(true);
        background.setColor(0.4f, 0.4f, 0.4f, 1);
        content.addActor(background);
        // Initial state comes from the settings object at build time. Each click handler rereads
        // GameManager.gameLoop in case it has been replaced since.
        CheckBox music = UiPalette.createLabel(AppLog.translate("hud.Settings.Music"));
        GameSettings settings = GameManager.gameLoop;
        music.setChecked(settings.musicEnabled);
        music.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameSettings current = GameManager.gameLoop;
                current.musicEnabled = !current.musicEnabled;
                current.save();
                music.setChecked(current.musicEnabled);
                // Turning music off stops it at once. Turning it back on only stores the flag, and
                // playback resumes where Sounds.setMusic(true) is next called.
                if (!current.musicEnabled) {
                    Sounds.setMusic(false);
                }
            }
        });
        CheckBox sounds = UiPalette.createLabel(AppLog.translate("hud.Settings.Sounds"));
        sounds.setChecked(settings.soundEnabled);
        sounds.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameSettings current = GameManager.gameLoop;
                current.soundEnabled = !current.soundEnabled;
                current.save();
                sounds.setChecked(current.soundEnabled);
            }
        });
        CheckBox vibration = UiPalette.createLabel(AppLog.translate("hud.Settings.Vibration"));
        vibration.setChecked(settings.vibrate);
        vibration.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameSettings current = GameManager.gameLoop;
                current.vibrate = !current.vibrate;
                current.save();
                vibration.setChecked(current.vibrate);
            }
        });
        CheckBox joyPad = UiPalette.createLabel(AppLog.translate("hud.Settings.JoyPad"));
        joyPad.setChecked(settings.joyPad);
        joyPad.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameSettings current = GameManager.gameLoop;
                current.joyPad = !current.joyPad;
                current.save();
                joyPad.setChecked(current.joyPad);
            }
        });
        CheckBox joyPadLeft = UiPalette.createLabel(AppLog.translate("hud.Settings.JoyPadLeft"));
        joyPadLeft.setChecked(settings.joyPadLeft);
        joyPadLeft.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameSettings current = GameManager.gameLoop;
                current.joyPadLeft = !current.joyPadLeft;
                current.save();
                joyPadLeft.setChecked(current.joyPadLeft);
                // Side of the joypad changes the HUD layout, so an active HUD re-lays out its
                // panels at once; on the menu no HUD exists.
                HudScreen hud = GameManager.uiManager;
                if (hud != null)
                    hud.layoutPanels();
            }
        });
        CheckBox objectives = UiPalette.createLabel(AppLog.translate("hud.Settings.Objectives"));
        objectives.setChecked(settings.objectives);
        objectives.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameSettings current = GameManager.gameLoop;
                current.objectives = !current.objectives;
                current.save();
                objectives.setChecked(current.objectives);
            }
        });
        content.add(new Label(AppLog.translate("hud.Settings"), UiAssets.labelStyle)).padBottom(10).row();
        Table table = new Table();
        table.pad(20f);
        table.fillDefaults().fill();
        table.defaults().height(50f).space(20f).expand();
        // Three rows of two checkboxes: music with vibration, sounds with joypad, objectives with
        // left-hand joypad.
        table.addAll(music, vibration).spanColumns();
        table.addAll(sounds, joyPad).spanColumns();
        table.addAll(objectives, joyPadLeft).spanColumns();
        content.add(table).row();
        if (resumable) {
            Actor resume = new TextButton(AppLog.translate("options.Resume"), UiAssets.checkBoxStyleLight);
            resume.setColor(0.5f, 1f, 0.5f, 1);
            resume.addClickListener(new ClickListener() {
                @Override
                public void clicked(Event event, float x, float y) {
                    hideOverlay();
                }
            });
            Actor quit = new TextButton(AppLog.translate("options.Quit"), UiAssets.checkBoxStyleLight);
            quit.setColor(0.4f, 0.4f, 0.4f, 1f);
            quit.addClickListener(new ClickListener() {
                @Override
                public void clicked(Event event, float x, float y) {
                    GameManager.analytics.track("quit_game");
                    // Ends the running session through GameManager with flags true and false.
                    GameManager.stopSession(true, false);
                }
            });
            Table buttonBar = new Table();
            buttonBar.defaults().height(50f).width(100f);
            buttonBar.add(resume).padRight(20f);
            buttonBar.add(quit).padLeft(20f);
            content.add(buttonBar).row();
        }
    }

    public void hideOverlay() {
        // Slides the content down by a full stage height in 0.1 seconds and hides the whole group
        // only when the move ends. The backdrop stays visible until then.
        contentTable.addAction(Actions.sequence(Actions.moveTo(0, -getStage().getHeight(), 0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
            }
        })));
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void showOverlay() {
        // Content is rebuilt before it is shown, so it reflects current settings and the resumable
        // flag.
        buildSettings();
        setVisible(true);
        // Snaps the content a full stage height below view, then slides it to the origin in 0.1
        // seconds.
        contentTable.addAction(Actions.sequence(Actions.setPosition(0, -getStage().getHeight()), Actions.moveTo(0, 0, 0.1f)));
    }
}
