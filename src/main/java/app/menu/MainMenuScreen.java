/*
 * Builds the main menu as a live 3D scene with buttons floating over selected units. The
 * constructor loads the scene and its units from the "menu" section of the game config, then lays
 * out the buttons and the overlay panels. Tapping a unit, or its button, runs that entry's action,
 * which usually opens one of those panels. Once per second, up to three button slots are filled
 * from nearby peers found by the discovery client. Each frame eases the camera zoom, refreshes the
 * player's look after a save and draws the scene under the stage.
 */
package app.menu;

import java.util.ArrayList;
import java.util.List;

import app.game.GameScene;
import app.model2.Character;
import app.net.DiscoveryClient;
import app.render.UiAssets;
import app.state.PickState;
import app.state.PositionState;
import app.terrain.MapLoader;
import app.ui.CharacterEditorScreen;
import app.ui2.UiPalette;
import worlds.WorldDefinition;
import common.AppLog;
import graphics.Drawable;
import registry.DefinitionRegistry;
import game.GameManager;
import game.entities.GameEntity;
import game.entity.EntityPool;
import game.genes.ElementDef;
import game.menu.MenuScreen;
import math.Point;
import math.Vector2;
import scene.Event;
import scene.Group;
import scene.InputListener;
import scene.Stage;
import widget.Button;
import widget.Image;
import widget.Label;
import widget.Table;
import listeners.ClickListener;
import listeners.Icon;
import listeners.TouchDownListener;
import util.Json.JsonValue;
import util.Scaling;
import audio.Sounds;
import events.ScreenEvents;
import viewport.FitViewport;
import shop.ui.CoinBalanceWidget;
import shop.ui.StoreScreen;
import score.ScoreData;
import engine.AppScreen;
import engine.Gdx;

/**
 * Screen and event listener in one. A session, game or forced event rebuilds both the scene and
 * the UI, while a UI-only event rebuilds only the widgets.
 */
public class MainMenuScreen implements AppScreen, ScreenEvents.Listener {

    /**
     * Started in show and stopped in hide. Its live peers drive the three peer slots, and the same
     * instance feeds the HUD and the battle panel.
     */
    private final DiscoveryClient deck = new DiscoveryClient();
    private final List<MenuEntry> menuEntries = new ArrayList<>();
    /**
     * Fixed slots for discovered peers. A slot is null when its "player1".."player3" key is
     * missing from the config.
     */
    private final MenuEntry[] playerEntries = new MenuEntry[3];
    /**
     * Next entity id to hand out. Parents and their children draw from it in turn, and reloadMenu
     * resets it to 1 for each fresh scene.
     */
    int nextId = 1;
    public final Stage stage;
    private final Table rootTable;
    private final MenuScreen hud;

    private GameScene world;
    private CharacterEditorScreen sidePanel;
    private MainMenuScreen2 fortressPanel;
    private BattleMenuScreen battlePanel;
    private PrivateJoinMenu playerSelect;
    private LobbyScreen joinPanel;
    private long lastTick;
    private MenuEntry playerEntry;
    private String worldName;
    private float spawnTimer;

    public MainMenuScreen() {
        stage = new Stage(new FitViewport(1000f, GameManager.viewDistance));
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(Event event, int keyCode) {
                // Android back key
                if (keyCode == 4) {
                    GameManager.stateListener.goBack();
                    return true;
                }
                return super.keyDown(event, keyCode);
            }
        });
        // Transparent full-stage layer that catches taps aimed at the 3D scene. The local name
        // hides the field, so the field is reached through MainMenuScreen.this.world.
        Group world = new Group();
        stage.addActor(world);
        world.setSize(stage.getWidth(), stage.getHeight());
        world.addTouchListener(new TouchDownListener() {
            @Override
            public void touchDown(Event event, float x, float y, int pointer, int button) {
                final Point position = new Point();
                // Uses the raw pointer position rather than the event's x and y, adds 35 to the
                // screen y, and projects the result into the world. Its x and z then serve as the
                // ground-plane point.
                MainMenuScreen.this.world.screenToWorld(Gdx.input.getX(), Gdx.input.getY() + 35f, position);
                final Vector2 worldPos = new Vector2(position.x, position.z);
                GameManager.previousWorld = null;
                // Any tap closes the character editor, even one that hits no unit.
                sidePanel.closeScreen();
                List<GameEntity> clicked = MainMenuScreen.this.world.entities.filter(new EntityPool.Filter<GameEntity>() {
                    @Override
                    public boolean matches(GameEntity e) {
                        // Hit test on the ground plane with 1.5 times the unit's radius. For
                        // example, a radius of 2 accepts taps within 3 units of the centre.
                        return worldPos.dst(e.position2) < e.size.radius * 1.5;
                    }
                });
                // Only the first matching entity counts. A tap on a unit without a visible entry
                // does nothing.
                if (clicked.isEmpty()) return;
                GameEntity gameUnit = clicked.get(0);
                for (MenuEntry menuEntry : menuEntries) {
                    if (!menuEntry.isVisible()) continue;
                    if (gameUnit == menuEntry.unit) {
                        menuEntry.activate();
                        break;
                    }
                }
            }
        });
        rootTable = new Table();
        rootTable.setFillParent(true);
        stage.addActor(rootTable);
        hud = new MenuScreen();
        hud.source.setSource(deck);
        hud.setSize(stage.getWidth(), stage.getHeight());
        stage.addActor(hud);
        // Order matters: reloadMenu creates the scene and menuEntries, and buildUi then lays them
        // out and creates the panels that the entry actions call.
        reloadMenu();
        buildUi();
    }

    /**
     * Spawns one unit at the definition's position and rotation, then spawns its children and
     * links each one to it through parentId and slot.
     */
    private GameEntity createUnit(ElementDef def) {
        GameEntity unit = world.entities.getById(nextId++, def.pickDna());
        PositionState origin = unit.position;
        origin.x = def.posX;
        origin.y = def.posY;
        origin.rotation = def.rotation;
        origin.touch();
        // amounts holds pairs of (count, definition id)
        for (int i = 0; i < def.amounts.length - 1; i += 2) {
            int amount = def.amounts[i];
            Character child = DefinitionRegistry.getDefinition(def.amounts[i + 1]);
            while (amount > 0) {
                amount--;
                PickState link = world.entities.getById(nextId++, child).link;
                link.parentId = unit.id;
                link.slot = (byte) child.extra;
                link.touch();
            }
        }
        return unit;
    }

    private MenuEntry addMenuEntry(Icon icon, String title, Drawable c, JsonValue json, String name, Runnable operation) {
        JsonValue value = json.get(name);
        // Returns null when the config has no such key, so the player and peer slots can end up
        // null and their users check for it.
        if (value == null) return null;
        // "h" becomes the entry's range, which act passes to getHealthBarRect to place the button
        // above the unit.
        float range = value.getFloat("h", 0f);
        ElementDef def = new ElementDef(value);
        GameEntity gameUnit = createUnit(def);
        MenuEntry newEntry = new MenuEntry(gameUnit, icon, title, c, range, operation);
        menuEntries.add(newEntry);
        return newEntry;
    }

    private void reloadMenu() {
        if (world != null) {
            // Throws away the old scene and every entity in it before a new one is built; the old
            // entries go stale, so the list is cleared too.
            world.dispose();
        }
        menuEntries.clear();
        JsonValue menu = GameManager.gameConfig.get("menu");
        worldName = menu.getString("world", "Archipelago");
        String map = menu.getString("map", "Coast");
        WorldDefinition planet = MapLoader.terrains.get(map);
        world = new GameScene(planet);
        world.cursor.time = menu.getFloat("time", 0f);
        world.cursor.humidity = menu.getFloat("humidity", 0f);
        world.camera.position.set(menu.getFloat("cameraX", 0), menu.getFloat("cameraY", 0));
        nextId = 1;
        // The player entry is created first and reads world.player at click time, so it follows
        // the current scene.
        playerEntry = addMenuEntry(UiAssets.gearIcon, GameManager.sessionConfig.name, UiPalette.SHADE_20, menu, "player", new Runnable() {
            @Override
            public void run() {
                sidePanel.setVisible(true);
                GameManager.previousWorld = world.player;
            }
        });
        if (playerEntry != null) {
            // The player unit takes on the saved session look straight away; render reapplies it
            // whenever the session is saved again.
            world.player = playerEntry.unit;
            GameManager.sessionConfig.applyTo(world.player);
        }
        addMenuEntry(UiAssets.playIcon, AppLog.translate("game.Mode.Story"), UiPalette.GREEN, menu, "fortress", new Runnable() {
            @Override
            public void run() {
                fortressPanel.showMenu();
            }
        });
        addMenuEntry(UiAssets.playIcon, AppLog.translate("game.Mode.Battle"), UiPalette.GREEN, menu, "battle", new Runnable() {
            @Override
            public void run() {
                battlePanel.showMenu();
            }
        });
        addMenuEntry(UiAssets.storeIcon, AppLog.translate("store.Title"), UiPalette.SHADE_20, menu, "store", new Runnable() {
            @Override
            public void run() {
                StoreScreen.open(stage, "main_menu");
            }
        });
        addMenuEntry(UiAssets.multiplayerIcon, AppLog.translate("menu.JoinGame"), UiPalette.SHADE_20, menu, "join", new Runnable() {
            @Override
            public void run() {
                joinPanel.open();
            }
        });
        // The peer slot actions read deckEntry when clicked, which is the peer updatePlayers last
        // put in that slot.
        playerEntries[0] = addMenuEntry(UiAssets.multiplayerIcon, "", UiPalette.SHADE_20, menu, "player1", new Runnable() {
            @Override
            public void run() {
                playerSelect.showGame(playerEntries[0].deckEntry);
            }
        });
        playerEntries[1] = addMenuEntry(UiAssets.multiplayerIcon, "", UiPalette.SHADE_20, menu, "player2", new Runnable() {
            @Override
            public void run() {
                playerSelect.showGame(playerEntries[1].deckEntry);
            }
        });
        playerEntries[2] = addMenuEntry(UiAssets.multiplayerIcon, "", UiPalette.SHADE_20, menu, "player3", new Runnable() {
            @Override
            public void run() {
                playerSelect.showGame(playerEntries[2].deckEntry);
            }
        });
        // Extra scenery units that get no button.
        for (JsonValue json : menu.getArray("add")) {
            ElementDef simple = new ElementDef(json);
            createUnit(simple);
        }
    }

    private void buildUi() {
        rootTable.clearChildren();
        CoinBalanceWidget balance = new CoinBalanceWidget();
        balance.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                StoreScreen.open(stage, "main_menu");
            }
        });
        // Pins the coin balance 20 pixels in from the top-right corner.
        balance.setPosition(stage.getWidth() - balance.getWidth() - 20f, stage.getHeight() - balance.getHeight() - 20f);
        rootTable.addActor(balance);
        for (MenuEntry actor : menuEntries) {
            // Cell height only; MenuEntry.act moves each button over its unit every frame.
            rootTable.add(actor).height(50f);
        }
        sidePanel = new CharacterEditorScreen(stage.getWidth() * 0.4f, stage.getHeight());
        sidePanel.setPosition(stage.getWidth() - sidePanel.getWidth(), 0);
        // The editor starts hidden; the player entry shows it and any scene tap hides it again.
        sidePanel.closeScreen();
        sidePanel.refreshNameField();
        rootTable.addActor(sidePanel);
        rootTable.addActor(new TitleBar(stage.getWidth(), stage.getHeight()));
        fortressPanel = new MainMenuScreen2(worldName);
        fortressPanel.setSize(stage.getWidth(), stage.getHeight());
        rootTable.addActor(fortressPanel);
        battlePanel = new BattleMenuScreen(deck);
        battlePanel.setSize(stage.getWidth(), stage.getHeight());
        rootTable.addActor(battlePanel);
        playerSelect = new PrivateJoinMenu();
        playerSelect.setSize(stage.getWidth(), stage.getHeight());
        rootTable.addActor(playerSelect);
        joinPanel = new LobbyScreen();
        joinPanel.setSize(stage.getWidth(), stage.getHeight());
        rootTable.addActor(joinPanel);
    }

    /**
     * Maps the discovery client's live peers onto the fixed slots and copies each peer's
     * definition, stats and update data onto the slot's unit.
     */
    private void updatePlayers(float delta) {
        // refreshed about once per second
        spawnTimer -= delta;
        if (spawnTimer > 0) return;
        spawnTimer = 1;
        int c = 0;
        // Every slot is cleared first, so a slot whose peer has gone stays hidden until it is
        // filled again.
        for (MenuEntry entry : playerEntries) {
            if (entry == null) continue;
            entry.deckEntry = null;
            entry.setVisible(false);
            entry.unit.needsReset = false;
        }
        for (DiscoveryClient.Peer deckEntry : deck.getLivePeers()) {
            // At most three peers are shown, taken in the order returned. A null slot stops the
            // fill, so later slots stay empty.
            if (c >= playerEntries.length) break;
            MenuEntry entry = playerEntries[c];
            if (entry == null) break;
            entry.deckEntry = deckEntry;
            entry.setVisible(true);
            entry.setLabelText(deckEntry.state.character.title);
            entry.unit.needsReset = true;
            entry.unit.setDefinitionData(deckEntry.state.definition);
            entry.unit.setStatsData(deckEntry.state.character);
            entry.unit.setUpdateData(deckEntry.state.update);
            c++;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void render(float delta) {
        // Score data handed over through GameManager is shown once and then cleared, so it does
        // not show again on the next frame.
        ScoreData info = GameManager.renderer;
        if (info != null) {
            hud.showScore(info);
            GameManager.renderer = null;
        }
        updatePlayers(delta);
        float zoom = this.sidePanel.isVisible() ? 0.6f : 1;
        // Exponential easing toward the target. For example, going from 1 toward 0.6 with delta
        // 0.016 moves by 0.4 × 0.08 = 0.032, to 0.968.
        world.camera.zoom += (zoom - world.camera.zoom) * delta * 5f;
        world.update(delta);
        // lastSaved acts as a change stamp. The look and label are refreshed only when a new save
        // has happened since the last refresh.
        if (playerEntry != null && lastTick != GameManager.sessionConfig.lastSaved) {
            lastTick = GameManager.sessionConfig.lastSaved;
            GameManager.sessionConfig.applyTo(world.player);
            playerEntry.setLabelText(world.player.timers.ownerInfo);
        }
        world.render();
        stage.act(delta);
        stage.draw();
        // Set again every frame so the stage takes back input from anything else that set it.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void onEvent(ScreenEvents.Event type) {
        if (type.sessionChanged || type.gameChanged || type.forced) {
            reloadMenu();
            buildUi();
        } else if (type.uiChanged) buildUi();
    }

    @Override
    public void show() {
        AppLog.logger.info("[MainMenuScreen] show");
        Gdx.input.setInputProcessor(stage);
        GameManager.stateListener.setTransitionCallback(this);
        Sounds.setMusic(true);
        deck.start();
    }

    @Override
    public void hide() {
        deck.stop();
    }

    /**
     * A button tied to one scene unit. It follows the unit on screen and runs its action from
     * either a button click or a tap on the unit.
     */
    private class MenuEntry extends Button {

        private final GameEntity unit;
        private final float range;
        private final Runnable onSelect;
        private final Label label;
        public DiscoveryClient.Peer deckEntry;

        @Override
        public void act(float delta) {
            super.act(delta);
            // Centres the button on the x of the unit's health bar rectangle, found from the
            // entry's range, with its bottom at that y.
            Vector2 position = world.getHealthBarRect(unit, range);
            setPosition(position.x - getWidth() / 2, position.y);
        }

        public void activate() {
            Sounds.playClick();
            onSelect.run();
        }

        public void setLabelText(String text) {
            label.setText(text);
        }

        private MenuEntry(GameEntity unit, Icon icon, String title, Drawable c, float range, Runnable onSelect) {
            super(UiAssets.checkBoxStyleLight);
            setBackground(c);
            this.unit = unit;
            this.range = range;
            this.onSelect = onSelect;
            Image image = new Image(icon);
            image.setScaling(Scaling.fill);
            label = new Label(title, UiAssets.labelStyle);
            label.setAlignment(1);
            add(image).size(16).padRight(10);
            add(label);
            addClickListener(new ClickListener() {
                @Override
                public void clicked(Event event, float x, float y) {
                    Sounds.playClick();
                    // The style is a check box style, so the checked state is cleared to stop the
                    // button staying toggled.
                    setChecked(false);
                    activate();
                }
            });
        }
    }
}
