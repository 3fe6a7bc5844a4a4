/*
 * Shows a scrollable map of levels where the player picks one and then starts it, resets it, buys
 * it, or picks a difficulty to create a new game. show() rebuilds the level buttons through
 * load(), which also restores the previous selection. select() is the one place that highlights a
 * button, refreshes every button's icon and swaps the right-hand LevelPanel. newGame() sets
 * generatingLevel, and render() then polls the generation percentage each frame until it reaches
 * 100 and calls startGame(). While a button is selected, render() pulses its icon using
 * selectTimer.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import fabrica.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.analytics.client.AnalyticsManager;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.level.Level;
import com.pridanix.client.util.HudUtils;
import com.pridanix.client.util.ScrollingBackground;

public class LevelChooserScreen extends BaseScreen {
    /**
     * Currently highlighted button, or null. load() reads it to keep the same level selected after
     * a rebuild, and render() pulses its icon.
     */
    private LevelButton selected;
    /**
     * Accumulates seconds while a button is selected and is never reset, so the pulse phase
     * carries over from one selection to the next.
     */
    private float selectTimer;
    /**
     * Panel at the top right for the selected level; select() removes the old one before adding a
     * new one.
     */
    private LevelPanel levelPanel;

    private final Texture texture;
    /**
     * Content of windowScroller: a 1500 by 1500 map holding bg and one LevelButton per level.
     * Level y coordinates are measured down from its top edge.
     */
    private final Group levelsGroup;
    private final ScrollingBackground bg;
    private final ScrollPane windowScroller;
    private final CheckBox multiplayerBox;

    /**
     * Non-null only from newGame() until the frame where progress reaches 100; while it is set,
     * render() polls generation progress.
     */
    private Level generatingLevel;
    private final Group generatePanel;
    private final Label generateProgress;
    /**
     * Last percentage shown. newGame() sets it to -1 so that the first value polled, even 0,
     * always updates the label.
     */
    private int lastProgress;

    public LevelChooserScreen() {
        C.events.onCheckForPurchase();

        texture = new Texture(C.internal("data/lc-water.jpg"));
        // Repeat wrapping lets texture coordinates beyond the image edge tile the picture across
        // the background.
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        levelsGroup = new Group();
        levelsGroup.setSize(1500, 1500);
        bg = new ScrollingBackground(texture, 8, 8, 0.008f, 0.007f);
        // Sized to cover the whole square map so taps anywhere off a level button land on it.
        bg.setSize(levelsGroup.getWidth(), levelsGroup.getWidth());
        // Tapping empty water deselects, which removes the level panel.
        bg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                select(null);
            }
        });
        windowScroller = new ScrollPane(levelsGroup);
        // With overscroll off, dragging stops hard at the map edges.
        windowScroller.setOverscroll(false, false);
        windowScroller.setSize(stage.getWidth(), stage.getHeight());
        stage.addActor(windowScroller);

        Image topBar = new Image(HudAssets.skinPaper);
        topBar.setHeight(80);
        topBar.setY(-5);
        stage.addActor(topBar);

        Button backButton = HudUtils.textButton(Ge.translate("levels.Back"));
        backButton.setPosition(10, 10);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                back();
            }
        });
        stage.addActor(backButton);

        multiplayerBox = new CheckBox(Ge.translate("levels.Multiplayer"), HudAssets.checkBoxDarkStyle);
        multiplayerBox.setPosition(backButton.getX() + 10 + backButton.getWidth(), 10);
        stage.addActor(multiplayerBox);

        // The bar ends 20 units past the checkbox so it backs both controls. For example, a back
        // button at x 10 with width 100 puts the box at 120, and a box preferred width of 150
        // gives a bar width of 290.
        topBar.setWidth(multiplayerBox.getX() + multiplayerBox.getPrefWidth() + 20);

        // Shown during world generation in the same top-right 280 by 280 slot that LevelPanel
        // uses; it is built once here and only added to the stage by newGame().
        generatePanel = new Group();
        generatePanel.setSize(280, 280);
        generatePanel.setX(stage.getWidth() - generatePanel.getWidth());

        Image generateBg = new Image(HudAssets.skinPaper);
        generateBg.setSize(generatePanel.getWidth(), generatePanel.getHeight());
        generatePanel.addActor(generateBg);

        Label generateLabel = new Label(Ge.translate("levels.Generating"), HudAssets.labelDarkStyle);
        generateLabel.setWrap(true);
        generateLabel.setAlignment(1);
        generateLabel.setWidth(generatePanel.getWidth());
        generateLabel.setX(0);
        // The heading sits 40 units below the panel's top edge.
        generateLabel.setY(generatePanel.getHeight() - generateLabel.getPrefHeight() - 40);
        generatePanel.addActor(generateLabel);

        generateProgress = new Label("0%", HudAssets.labelDarkStyle);
        generateProgress.setWrap(true);
        generateProgress.setAlignment(1);
        generateProgress.setWidth(generatePanel.getWidth());
        generateProgress.setX(0);
        // Vertically centred: (280 - h) / 2.
        generateProgress.setY((generatePanel.getHeight() - generateProgress.getPrefHeight()) / 2);
        generatePanel.addActor(generateProgress);
    }

    /**
     * Rebuilds the map. It captures the previously selected level, clears every child and creates
     * one button per level, then reselects the button for the same level. When firstTimePlaying is
     * set, the first level iterated is chosen instead. If nothing matches, select(null) leaves no
     * panel.
     */
    private void load() {
        C.levelManager.init();
        C.levelManager.load();
        levelsGroup.clear();
        // clear() removed bg too, so it is added back first to stay behind the buttons.
        levelsGroup.addActor(bg);
        Level current = selected == null ? null : selected.level;
        // Nulled before the loop so that the check inside keeps only the first match, and so that
        // select() does not reset colours on a button that was just cleared away.
        selected = null;

        for (Level level : C.levelManager.levels.values()) {
            LevelButton button = new LevelButton(level);
            levelsGroup.addActor(button);
            if (selected == null) {
                if (C.settings.firstTimePlaying) {
                    selected = button;
                } else if (current == level) {
                    selected = button;
                }
            }
        }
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

    /**
     * Escape, back and menu lead to the main menu, like back().
     */
    @Override
    public void keyUp(int keyCode) {
        // escape, back and menu keys
        if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK || keyCode == Input.Keys.MENU) {
            C.backToMainMenu();
        }
    }

    /**
     * Opens the upgrade screen, passing this screen along.
     */
    protected void buyGame() {
        C.game.setScreen(new UpgradeScreen(this));
    }

    /**
     * Records the level for render() to poll and forces the next progress value to be shown. It
     * clears the selection so the LevelPanel goes away, shows the progress panel, then asks for
     * the game with difficulty 0, 1 or 2, as sent by the Easy, Normal and Hard buttons.
     */
    protected void newGame(Level level, byte difficulty) {
        generatingLevel = level;
        lastProgress = -1;
        select(null);

        stage.addActor(generatePanel);

        C.gameManager.createGame(level, difficulty);
    }

    @Override
    public void render(float delta) {
        // Polled every frame, but the label changes only when the value changes. At 100 the stage
        // is drawn once more, the game is started and the generating state is cleared. The early
        // return skips the pulse code for that frame.
        if (generatingLevel != null) {
            int ws = C.gameManager.getWorldGenerateProgress();
            if (lastProgress != ws) {
                lastProgress = ws;
                generateProgress.setText(ws + "%");
                if (ws == 100) {
                    super.render(delta);
                    startGame(generatingLevel);
                    generatingLevel = null;
                    return;
                }
            }
        }
        if (selected != null) {
            selectTimer += delta;
            // Brightness swings between 0.5 and 1.0 twice per second, since sin(t * 4π) has a
            // period of 0.5 s. At t = 0.125 s the sine is 1, giving 1.0; at 0.375 s it is -1,
            // giving 0.5.
            float hl = 0.75f + MathUtils.sin(selectTimer * MathUtils.PI * 4) * 0.25f;
            // Only RGB is tinted; alpha is left alone.
            selected.icon.getColor().r = hl;
            selected.icon.getColor().g = hl;
            selected.icon.getColor().b = hl;
        }
        super.render(delta);
    }

    /**
     * Deletes the stored game for the level through the game manager and rebuilds the map so the
     * buttons and panel reflect the change.
     */
    protected void resetGame(Level level) {
        C.gameManager.delete(level);
        load();
        select(selected);
    }

    /**
     * Accepts null to clear the selection. It restores the previous button to a white icon and
     * label, since render() only tints the current one. It then refreshes every button's icon,
     * replaces the panel, and marks the new selection with a green label.
     */
    public void select(LevelButton level) {
        if (selected != null) {
            selected.icon.getColor().set(1, 1, 1, 1);
            selected.label.setColor(1, 1, 1, 1);
        }
        selected = level;
        for (Actor levelGroup : levelsGroup.getChildren()) {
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
            // Aligned to the stage's right edge, in the same slot as generatePanel.
            levelPanel.setX(stage.getWidth() - levelPanel.getWidth());
            stage.addActor(levelPanel);
        }
    }

    @Override
    public void show() {
        // The stage takes input, and load() runs each time the screen is shown, so buttons and
        // panel reflect the current level data.
        Gdx.input.setInputProcessor(stage);

        load();
    }

    /**
     * Runs C.gameManager.start on a new thread with the multiplayer checkbox state, off the render
     * thread, then opens the session and logs a StartGame event. A second event is logged for
     * multiplayer games.
     */
    protected void startGame(final Level level) {
        new Thread() {
            @Override
            public void run() {
                C.gameManager.start(level, multiplayerBox.isChecked());
            }
        }.start();
        C.startSession("localhost", 9000);

        AnalyticsManager.event("StartGame", 100, "Level", level.name, "IsMultiplayer", multiplayerBox.isChecked());
        if (multiplayerBox.isChecked()) {
            AnalyticsManager.event("StartMultiplayerGame", 0);
        }
    }

    /**
     * Map marker for one level: a square of level.size, centred horizontally on level.x, with its
     * bottom at map height minus level.y. For example, size 100 at x 400, y 300 gives a position
     * of 350, 1200.
     */
    class LevelButton extends Group {
        private final Level level;

        public final Label label;
        public final Image icon;

        public LevelButton(Level level) {
            this.level = level;
            setX(level.x - level.size / 2f);
            setY(levelsGroup.getHeight() - level.y);
            setSize(level.size, level.size);

            label = new Label(level.name, HudAssets.labelLightStyle);
            label.setY(getHeight() + 8);
            // The name is centred 8 units above the square.
            label.setX((getWidth() - label.getPrefWidth()) / 2);
            addActor(label);

            icon = new Image(HudAssets.iconLevelNew);
            icon.setSize(getWidth(), getHeight());
            // Only the icon listens for clicks; the label above it does not select.
            icon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    select(LevelButton.this);
                }
            });
            addActor(icon);

            update();
        }

        /**
         * Icon priority: a locked premium level comes first, then no saved world (new), then
         * progress 100 (complete), and otherwise in progress. Each call creates a new drawable.
         */
        public void update() {
            if (!level.free && !C.comprado()) {
                icon.setDrawable(new TextureRegionDrawable(HudAssets.iconLevelPremium));
            } else if (level.worldState == null) {
                icon.setDrawable(new TextureRegionDrawable(HudAssets.iconLevelNew));
            } else if (level.progress == 100) {
                icon.setDrawable(new TextureRegionDrawable(HudAssets.iconLevelComplete));
            } else {
                icon.setDrawable(new TextureRegionDrawable(HudAssets.iconLevelInProgess));
            }
        }
    }

    /**
     * Content follows the same order as LevelButton.update(). Locked levels show a buy prompt,
     * levels with a saved world show status, play and reset, and the rest show three difficulty
     * buttons that call newGame().
     */
    public class LevelPanel extends Group {
        public LevelPanel(final Level level, float width, float height) {
            setSize(width, height);

            Image bg = new Image(HudAssets.skinPaperActive);
            bg.setSize(width, height);
            addActor(bg);

            if (!level.free && !C.comprado()) {
                Label promoLabel = new Label(Ge.translate("levels.Premium"), HudAssets.labelDarkStyle);
                promoLabel.setWrap(true);
                promoLabel.setAlignment(1);
                promoLabel.setWidth(width - 20);
                promoLabel.setX(10);
                promoLabel.setY(height - promoLabel.getPrefHeight() - 60);
                addActor(promoLabel);

                Button button = HudUtils.textButton(Ge.translate("levels.Buy"), HudAssets.textButttonStyle);
                button.setColor(1, 1, 0.2f, 1f);
                button.setWidth(width * 0.9f);
                button.setPosition((width - button.getWidth()) / 2, 20);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        buyGame();
                    }
                });
                addActor(button);

            } else if (level.worldState != null) {
                // Difficulty 0 reads Easy, 2 reads Hard, and any other value Normal.
                String difficulty = "levels.Difficulty.Normal";
                if (level.worldState.difficulty == 0) {
                    difficulty = "levels.Difficulty.Easy";
                } else if (level.worldState.difficulty == 2) {
                    difficulty = "levels.Difficulty.Hard";
                }
                // The suffix is left out at 0; for example, 45 gives " (45%)".
                String p = level.progress > 0 ? " (" + level.progress + "%)" : "";
                Label statusLabel = new Label(Ge.translate(difficulty) + p + "\n" + level.lastModified, HudAssets.labelDarkStyle);
                statusLabel.setAlignment(1);
                statusLabel.setWidth(width - 20);
                statusLabel.setX(10);
                statusLabel.setY(height - statusLabel.getPrefHeight() - 20);
                addActor(statusLabel);

                // playGroup and resetGroup share the same area and are swapped by Reset and
                // Cancel, so only one is on the panel at a time. resetGroup starts detached.
                final Group playGroup = new Group();
                addActor(playGroup);

                final Group resetGroup = new Group();

                // Play
                Button playButton = HudUtils.textButton(Ge.translate("levels.Play"), HudAssets.textButttonStyle);
                playButton.setColor(HudUtils.OK_COLOR);
                playButton.setHeight(playButton.getHeight() * 1.1f);
                playButton.setWidth(width * 0.9f);
                playButton.setPosition((width - playButton.getWidth()) / 2, 15);
                playButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        startGame(level);
                    }
                });
                playGroup.addActor(playButton);

                // Reset is offered except on the tutorial level during the first play.
                if (!C.settings.firstTimePlaying || !level.tutorial) {
                    Button option = HudUtils.textButton(Ge.translate("levels.Reset"), HudAssets.textButttonStyle);
                    option.setWidth(playButton.getWidth());
                    option.setPosition((width - option.getWidth()) / 2, playButton.getY() + playButton.getHeight() + 20);
                    option.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            playGroup.remove();
                            addActor(resetGroup);
                        }
                    });
                    playGroup.addActor(option);
                }

                // Confirming deletes the saved game through resetGame(), which rebuilds the panel.
                Button resetLevelButton = HudUtils.textButton(Ge.translate("levels.ConfirmReset"), HudAssets.textButttonStyle);
                resetLevelButton.setWidth(playButton.getWidth());
                resetLevelButton.setPosition((width - resetLevelButton.getWidth()) / 2, 20);
                resetLevelButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        resetGame(level);
                    }
                });
                resetGroup.addActor(resetLevelButton);

                Button cancelResetButton = HudUtils.textButton(Ge.translate("levels.CancelReset"), HudAssets.textButttonStyle);
                cancelResetButton.setWidth(resetLevelButton.getWidth());
                cancelResetButton.setPosition((width - cancelResetButton.getWidth()) / 2, resetLevelButton.getY() + resetLevelButton.getHeight() + 10);
                cancelResetButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        resetGroup.remove();
                        addActor(playGroup);
                    }
                });
                resetGroup.addActor(cancelResetButton);

                // The question sits above the cancel button, which sits above the confirm button.
                Label resetLabel = new Label(Ge.translate("levels.ResetQuestion"), HudAssets.labelDarkStyle);
                resetLabel.setAlignment(1);
                resetLabel.setWrap(true);
                resetLabel.setWidth(width);
                resetLabel.setY(cancelResetButton.getY() + cancelResetButton.getHeight() + 10);
                resetGroup.addActor(resetLabel);

            } else {
                Label selectLabel = new Label(Ge.translate("levels.New"), HudAssets.labelDarkStyle);
                selectLabel.setAlignment(1);
                selectLabel.setWidth(width - 20);
                selectLabel.setX(10);
                selectLabel.setY(height - selectLabel.getPrefHeight() - 20);
                addActor(selectLabel);


                // The buttons stack bottom-up: Hard at y 20, then Normal and Easy, each 10 above
                // the previous one. The bytes they pass match the difficulty labels above.
                Button easyButton = HudUtils.textButton(Ge.translate("levels.Difficulty.Easy"), HudAssets.textButttonStyle);
                Button normalButton = HudUtils.textButton(Ge.translate("levels.Difficulty.Normal"), HudAssets.textButttonStyle);
                Button hardButton = HudUtils.textButton(Ge.translate("levels.Difficulty.Hard"), HudAssets.textButttonStyle);

                easyButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        newGame(level, (byte) 0);
                    }
                });

                normalButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        newGame(level, (byte) 1);
                    }
                });

                hardButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        newGame(level, (byte) 2);
                    }
                });

                hardButton.setWidth(width * 0.9f);
                hardButton.setPosition((width - hardButton.getWidth()) / 2, 20);

                normalButton.setWidth(hardButton.getWidth());
                normalButton.setPosition(hardButton.getX(), hardButton.getY() + hardButton.getHeight() + 10);

                easyButton.setWidth(normalButton.getWidth());
                easyButton.setPosition(normalButton.getX(), normalButton.getY() + normalButton.getHeight() + 10);

                addActor(easyButton);
                addActor(normalButton);
                addActor(hardButton);
            }
        }
    }
}
