package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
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
import com.pridanix.client.analytics.client.AnalyticsManager;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.level.Level;
import com.pridanix.client.util.HudUtils;
import com.pridanix.client.util.ScrollingBackground;

/**
 * Level map screen. Level buttons sit on a 1500x1500 scrolling water area. Selecting one opens a
 * 280x280 panel at the right edge. Picking a difficulty generates a world, whose progress render()
 * polls before the game starts.
 */
public class LevelChooserScreen extends BaseScreen {
    private LevelButton selected;
    private float selectTimer;
    private LevelPanel levelPanel;

    private final Texture texture;
    private final Group levelsGroup;
    private final ScrollingBackground bg;
    private final FlickScrollPane windowScroller;
    private final CheckBox multiplayerBox;

    private Level generatingLevel;
    private final Group generatePanel;
    private final Label generateProgress;
    private int lastProgress;

    public LevelChooserScreen() {
        // Runs once per screen instance, before show() builds the buttons and panels whose icons
        // and contents depend on C.comprado().
        C.events.onCheckForPurchase();

        texture = new Texture(C.internal("data/lc-water.jpg"));
        // Repeat wrap lets the background sample beyond one copy of the texture so it tiles; with
        // clamping the edge texels would smear.
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        levelsGroup = new Group();
        // Level coordinates live in this space. LevelButton flips y against this height, so
        // changing it moves every button.
        levelsGroup.width = 1500;
        levelsGroup.height = 1500;
        bg = new ScrollingBackground(texture, 8, 8, 0.008f, 0.007f);
        bg.width = levelsGroup.width;
        bg.height = levelsGroup.width;
        // A tap on empty water clears the selection and closes the level panel. Buttons are added
        // after bg, so they draw above it and get hit first.
        bg.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                select(null);
            }
        });
        windowScroller = new FlickScrollPane(levelsGroup);
        windowScroller.setOverscroll(false);
        windowScroller.width = stage.width();
        windowScroller.height = stage.height();
        stage.addActor(windowScroller);

        Image topBar = new Image(HudAssets.skinPaper);
        topBar.height = 80;
        topBar.y = -5;
        stage.addActor(topBar);

        Button backButton = HudUtils.textButton(Ge.translate("levels.Back"));
        backButton.x = 10;
        backButton.y = 10;
        backButton.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                back();
            }
        });
        stage.addActor(backButton);

        multiplayerBox = new CheckBox(Ge.translate("levels.Multiplayer"), HudAssets.checkBoxDarkStyle);
        multiplayerBox.x = backButton.x + 10 + backButton.width;
        multiplayerBox.y = 10;
        stage.addActor(multiplayerBox);

        // Spans the back button and checkbox plus a 20 px margin.
        topBar.width = multiplayerBox.x + multiplayerBox.getPrefWidth() + 20;

        generatePanel = new Group();
        generatePanel.width = 280;
        generatePanel.height = 280;
        // Right-aligned in the same 280x280 slot the LevelPanel uses. newGame() clears the
        // selection first so the two never overlap.
        generatePanel.x = stage.width() - generatePanel.width;

        Image generateBg = new Image(HudAssets.skinPaper);
        generateBg.width = generatePanel.width;
        generateBg.height = generatePanel.height;
        generatePanel.addActor(generateBg);

        Label generateLabel = new Label(Ge.translate("levels.Generating"), HudAssets.labelDarkStyle);
        generateLabel.setWrap(true);
        generateLabel.setAlignment(1);
        generateLabel.width = generatePanel.width;
        generateLabel.x = 0;
        generateLabel.y = generatePanel.height - generateLabel.getPrefHeight() - 40;
        generatePanel.addActor(generateLabel);

        generateProgress = new Label("0%", HudAssets.labelDarkStyle);
        generateProgress.setWrap(true);
        generateProgress.setAlignment(1);
        generateProgress.width = generatePanel.width;
        generateProgress.x = 0;
        generateProgress.y = (generatePanel.height - generateProgress.getPrefHeight()) / 2;
        generatePanel.addActor(generateProgress);
    }

    private void load() {
        C.levelManager.load();
        // Rebuilds every button from a fresh levelManager.load(); bg goes in first so it stays
        // underneath.
        levelsGroup.clear();
        levelsGroup.addActor(bg);
        // The previous selection is matched by Level reference below. It only survives if load()
        // keeps the same Level instances.
        Level current = selected == null ? null : selected.level;
        // Cleared so select() below does not reset colours on a button that is no longer in the
        // group.
        selected = null;

        for (Level level : C.levelManager.levels.values()) {
            LevelButton button = new LevelButton(level);
            levelsGroup.addActor(button);
            if (selected == null) {
                // On a first play, the first level in the map's iteration order is selected,
                // whatever was selected before.
                if (C.settings.firstTimePlaying) {
                    selected = button;
                } else if (current == level) {
                    selected = button;
                }
            }
        }
        // Called even with null, so a stale panel from before the reload is removed.
        select(selected);
    }

    @Override
    protected void back() {
        C.backToMainMenu();
    }

    @Override
    public void dispose() {
        texture.dispose();
        super.dispose();
    }

    @Override
    public void hide() {
    }

    @Override
    public void keyUp(int keyCode) {
        // escape, back and menu keys
        if (keyCode == 131 || keyCode == 4 || keyCode == 82) {
            C.backToMainMenu();
        }
    }

    protected void buyGame() {
        C.game.setScreen(new UpgradeScreen(this));
    }

    protected void newGame(Level level, byte difficulty) {
        generatingLevel = level;
        // -1 never equals a real percentage, so the first poll always writes the label.
        lastProgress = -1;
        select(null);

        stage.addActor(generatePanel);

        C.gameManager.createGame(level, difficulty);
    }

    @Override
    public void render(float delta) {
        if (generatingLevel != null) {
            // Polled every frame; the label only changes when the value changes. Only an exact 100
            // starts the game.
            int ws = C.gameManager.getWorldGenerateProgress();
            if (lastProgress != ws) {
                lastProgress = ws;
                generateProgress.setText(ws + "%");
                if (ws == 100) {
                    // Draws one frame showing "100%" before starting. The return skips the second
                    // render at the end.
                    super.render(delta);
                    startGame(generatingLevel);
                    // Cleared after startGame so the start happens once per generation.
                    generatingLevel = null;
                    return;
                }
            }
        }
        if (selected != null) {
            selectTimer += delta;
            // Pulses brightness between 0.5 and 1.0 twice a second. At selectTimer 0.125,
            // sin(pi/2) = 1 gives 1.0; at 0.375 it gives 0.5.
            float hl = 0.75f + MathUtils.sin(selectTimer * MathUtils.PI * 4) * 0.25f;
            selected.icon.color.r = hl;
            selected.icon.color.g = hl;
            selected.icon.color.b = hl;
        }
        super.render(delta);
    }

    protected void resetGame(Level level) {
        C.gameManager.delete(level);
        load();
        select(selected);
    }

    /**
     * Restores the old selection's colours, refreshes every icon, and swaps the side panel. Null
     * just closes the panel.
     */
    public void select(LevelButton level) {
        if (selected != null) {
            selected.icon.color.set(1, 1, 1, 1);
            selected.label.setColor(1, 1, 1, 1);
        }
        selected = level;
        for (Actor levelGroup : levelsGroup.getActors()) {
            // All icons are refreshed, not just the selected one, since purchase state can change
            // which icon each level shows.
            if (levelGroup instanceof LevelButton) {
                ((LevelButton) levelGroup).update();
            }
        }
        if (levelPanel != null) {
            levelPanel.remove();
        }
        if (selected != null) {
            selected.label.setColor(0.2f, 1, 0.2f, 1);
            levelPanel = new LevelPanel(selected.level, 280, 280);
            levelPanel.x = stage.width() - levelPanel.width;
            stage.addActor(levelPanel);
        }
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);

        load();
    }

    protected void startGame(final Level level) {
        // start() runs on its own thread so the render thread keeps drawing. The session is opened
        // right after the thread is launched, without waiting for start() to return.
        new Thread() {
            @Override
            public void run() {
                C.gameManager.start(level, multiplayerBox.isChecked());
            }
        }.start();
        C.startSession(null, 0, "DEFAULT_USER", "DEFAULT_PASSWORD");

        AnalyticsManager.event("StartGame", 100, "Level", level.name, "IsMultiplayer", multiplayerBox.isChecked());
        if (multiplayerBox.isChecked()) {
            AnalyticsManager.event("StartMultiplayerGame", 0);
        }
    }

    /**
     * Icon plus name label for one level, placed from the level's map coordinates.
     */
    class LevelButton extends Group {
        private final Level level;

        public final Label label;
        public final Image icon;

        public LevelButton(Level level) {
            this.level = level;
            // Centres the button horizontally on level.x. With level.x 400 and size 100, x is 350.
            x = level.x - level.size / 2f;
            // level.y counts down from the top of the map, so with a height of 1500 and level.y
            // 300, the bottom edge sits at 1200.
            y = levelsGroup.height - level.y;
            width = level.size;
            height = level.size;

            label = new Label(level.name, HudAssets.labelLightStyle);
            // Name sits 8 px above the icon, centred on it.
            label.y = height + 8;
            label.x = (width - label.getPrefWidth()) / 2;
            addActor(label);

            icon = new Image(HudAssets.iconLevelNew);
            icon.width = width;
            icon.height = height;
            icon.setClickListener(new ClickListener() {
                @Override
                public void click(Actor actor, float x, float y) {
                    select(LevelButton.this);
                }
            });
            addActor(icon);

            update();
        }

        /**
         * Priority order: premium lock first, then no saved world, then complete (progress exactly
         * 100), otherwise in progress.
         */
        public void update() {
            if (!level.free && !C.comprado()) {
                icon.setRegion(HudAssets.iconLevelPremium);
            } else if (level.worldState == null) {
                icon.setRegion(HudAssets.iconLevelNew);
            } else if (level.progress == 100) {
                icon.setRegion(HudAssets.iconLevelComplete);
            } else {
                icon.setRegion(HudAssets.iconLevelInProgess);
            }
        }
    }

    /**
     * Side panel with three layouts: locked premium level (buy), saved world (status, play,
     * reset), or no world yet (difficulty choice).
     */
    public class LevelPanel extends Group {
        public LevelPanel(final Level level, float width, float height) {
            this.width = width;
            this.height = height;

            Image bg = new Image(HudAssets.skinPaperActive);
            bg.width = width;
            bg.height = height;
            addActor(bg);

            if (!level.free && !C.comprado()) {
                Label promoLabel = new Label(Ge.translate("levels.Premium"), HudAssets.labelDarkStyle);
                promoLabel.setWrap(true);
                promoLabel.setAlignment(1);
                promoLabel.width = width - 20;
                promoLabel.x = 10;
                promoLabel.y = height - promoLabel.getPrefHeight() - 60;
                addActor(promoLabel);

                Button button = HudUtils.textButton(Ge.translate("levels.Buy"), HudAssets.textButttonStyle);
                button.color.set(1, 1, 0.2f, 1f);
                button.width = width * 0.9f;
                button.x = (width - button.width) / 2;
                button.y = 20;
                button.setClickListener(new ClickListener() {
                    @Override
                    public void click(Actor actor, float x, float y) {
                        buyGame();
                    }
                });
                addActor(button);

            } else if (level.worldState != null) {
                String difficulty = "levels.Difficulty.Normal";
                // Difficulty bytes 0 and 2 match the Easy and Hard buttons below; 1 and any other
                // stored value show as Normal.
                if (level.worldState.difficulty == 0) {
                    difficulty = "levels.Difficulty.Easy";
                } else if (level.worldState.difficulty == 2) {
                    difficulty = "levels.Difficulty.Hard";
                }
                // No suffix at 0%; 45 gives " (45%)".
                String p = level.progress > 0 ? " (" + level.progress + "%)" : "";
                Label statusLabel = new Label(Ge.translate(difficulty) + p + "\n" + level.lastModified, HudAssets.labelDarkStyle);
                statusLabel.setAlignment(1);
                statusLabel.width = width - 20;
                statusLabel.x = 10;
                statusLabel.y = height - statusLabel.getPrefHeight() - 20;
                addActor(statusLabel);

                final Group playGroup = new Group();
                addActor(playGroup);

                // Not attached yet. Play and reset groups swap in and out, so only one is on the
                // panel at a time.
                final Group resetGroup = new Group();

                // Play
                Button playButton = HudUtils.textButton(Ge.translate("levels.Play"), HudAssets.textButttonStyle);
                playButton.color.set(HudUtils.OK_COLOR);
                playButton.height *= 1.1f;
                playButton.width = width * 0.9f;
                playButton.x = (width - playButton.width) / 2;
                playButton.y = 15;
                playButton.setClickListener(new ClickListener() {
                    @Override
                    public void click(Actor actor, float x, float y) {
                        startGame(level);
                    }
                });
                playGroup.addActor(playButton);

                // Reset is hidden only for the tutorial level while the player is still on a first
                // play.
                if (!C.settings.firstTimePlaying || !level.tutorial) {
                    Button option = HudUtils.textButton(Ge.translate("levels.Reset"), HudAssets.textButttonStyle);
                    option.width = playButton.width;
                    option.x = (width - option.width) / 2;
                    option.y = playButton.y + playButton.height + 20;
                    option.setClickListener(new ClickListener() {
                        @Override
                        public void click(Actor actor, float x, float y) {
                            playGroup.remove();
                            addActor(resetGroup);
                        }
                    });
                    playGroup.addActor(option);
                }

                Button resetLevelButton = HudUtils.textButton(Ge.translate("levels.ConfirmReset"), HudAssets.textButttonStyle);
                resetLevelButton.width = playButton.width;
                resetLevelButton.x = (width - resetLevelButton.width) / 2;
                resetLevelButton.y = 20;
                resetLevelButton.setClickListener(new ClickListener() {
                    @Override
                    public void click(Actor actor, float x, float y) {
                        resetGame(level);
                    }
                });
                resetGroup.addActor(resetLevelButton);

                Button cancelResetButton = HudUtils.textButton(Ge.translate("levels.CancelReset"), HudAssets.textButttonStyle);
                cancelResetButton.width = resetLevelButton.width;
                cancelResetButton.x = (width - cancelResetButton.width) / 2;
                cancelResetButton.y = resetLevelButton.y + resetLevelButton.height + 10;
                cancelResetButton.setClickListener(new ClickListener() {
                    @Override
                    public void click(Actor actor, float x, float y) {
                        resetGroup.remove();
                        addActor(playGroup);
                    }
                });
                resetGroup.addActor(cancelResetButton);

                Label resetLabel = new Label(Ge.translate("levels.ResetQuestion"), HudAssets.labelDarkStyle);
                resetLabel.setAlignment(1);
                resetLabel.setWrap(true);
                resetLabel.width = width;
                resetLabel.y = cancelResetButton.y + cancelResetButton.height + 10;
                resetGroup.addActor(resetLabel);

            } else {
                Label selectLabel = new Label(Ge.translate("levels.New"), HudAssets.labelDarkStyle);
                selectLabel.setAlignment(1);
                selectLabel.width = width - 20;
                selectLabel.x = 10;
                selectLabel.y = height - selectLabel.getPrefHeight() - 20;
                addActor(selectLabel);


                Button easyButton = HudUtils.textButton(Ge.translate("levels.Difficulty.Easy"), HudAssets.textButttonStyle);
                Button normalButton = HudUtils.textButton(Ge.translate("levels.Difficulty.Normal"), HudAssets.textButttonStyle);
                Button hardButton = HudUtils.textButton(Ge.translate("levels.Difficulty.Hard"), HudAssets.textButttonStyle);

                easyButton.setClickListener(new ClickListener() {
                    @Override
                    public void click(Actor actor, float x, float y) {
                        newGame(level, (byte) 0);
                    }
                });

                normalButton.setClickListener(new ClickListener() {
                    @Override
                    public void click(Actor actor, float x, float y) {
                        newGame(level, (byte) 1);
                    }
                });

                hardButton.setClickListener(new ClickListener() {
                    @Override
                    public void click(Actor actor, float x, float y) {
                        newGame(level, (byte) 2);
                    }
                });

                // Stacked from the bottom up: hard at 20, then normal and easy each 10 px above
                // the previous one. Each y depends on the one below, so the order of these lines
                // matters.
                hardButton.width = width * 0.9f;
                hardButton.x = (width - hardButton.width) / 2;
                hardButton.y = 20;

                normalButton.width = hardButton.width;
                normalButton.x = hardButton.x;
                normalButton.y = hardButton.y + hardButton.height + 10;

                easyButton.width = normalButton.width;
                easyButton.x = normalButton.x;
                easyButton.y = normalButton.y + normalButton.height + 10;

                addActor(easyButton);
                addActor(normalButton);
                addActor(hardButton);
            }
        }
    }
}
