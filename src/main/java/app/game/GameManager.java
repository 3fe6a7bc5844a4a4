/*
 * Drives the lifecycle of a locally hosted game. It sets the static Engine paths on construction
 * and builds a fresh WorldData and ObjectiveManager per level. startLevel then starts the Engine
 * on a new UDP socket, connects the local client to it, schedules world loading on the libGDX
 * thread and starts a discovery broadcast describing the game. Pause, resume, save, stop and
 * progress queries all act on static Engine state, and restart reuses the stored level. Server
 * snapshots are forwarded to the objective manager and the level, after which the engine's player
 * id is refreshed.
 */
package app.game;

import com.badlogic.gdx.Gdx;

import core.App;
import definition.DefinitionRegistry;
import app.net.DiscoveryBroadcaster;
import app.net.SyncState;
import game.entities.GameEntity;
import level.Level;
import log.AppLog;
import message.GameHeader;
import message.PauseState;
import app.objectives.ObjectiveManager;
import server.Engine;
import storage.GameWorld;
import storage.RegionStore;
import storage.StateStore;
import storage.WorldData;
import world.WorldSnapshot;

import java.io.IOException;
import java.net.DatagramSocket;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class GameManager {

    /**
     * Objective tracker rebuilt together with world by setLevel, reloadWorld and startLevel; it is
     * null until one of them runs.
     */
    public ObjectiveManager engine;
    public WorldData world;
    public Level level;
    private final Random random = new SecureRandom();
    private final DiscoveryBroadcaster netManager = new DiscoveryBroadcaster();

    public GameManager() {
        // Static Engine settings are shared by the whole process and set here once, before any
        // level starts.
        Engine.limit = 200;
        Engine.serverDir = "srv/";
        Engine.rootDir = "pridanix/";
        Engine.dataDir = "pridanix/data/";
    }

    /**
     * Requires level and engine to be set; it deletes the stored region and state data under the
     * level name, then resets objectives.
     */
    public void deleteLevel() {
        String levelName = level.name;
        AppLog.logger.debug("Deleting " + levelName);
        RegionStore.delete(levelName);
        StateStore.delete(levelName);
        engine.reset();
    }

    /**
     * Returns a fraction from 0 to 1: 0 before any engine world exists, progress/100 while loading
     * (45 gives 0.45), and 1 once loading has finished.
     */
    public float getLoadProgress() {
        GameWorld gameWorld = Engine.world;
        if (gameWorld == null) {
            return 0;
        }
        return gameWorld.loading ? gameWorld.progress / 100f : 1f;
    }

    public void setLevel(Level level) {
        this.level = level;
        this.world = new WorldData(level.name);
        engine = new ObjectiveManager(world, App.registry);
    }

    /**
     * Clients are told first (message 101 with paused=true) and the engine pauses afterwards;
     * resume runs the same two steps in reverse order.
     */
    public void pause() {
        AppLog.logger.debug("[GameManager] pause");
        PauseState pauseSignal = new PauseState();
        pauseSignal.paused = true;
        Engine.dispatcher.dispatch(101, pauseSignal);
        Engine.pause();
    }

    /**
     * Replaces the WorldData and objectives for the same level name, so level must already be set.
     */
    public void reloadWorld() {
        this.world = new WorldData(level.name);
        engine = new ObjectiveManager(world, App.registry);
    }

    /**
     * Uses the game type stored in the engine header by the previous startLevel.
     */
    public void restart() {
        startLevel(level, Engine.header.gameType);
    }

    public void resume() {
        AppLog.logger.debug("[GameManager] resume");
        Engine.resume();
        PauseState unpauseSignal = new PauseState();
        unpauseSignal.paused = false;
        Engine.dispatcher.dispatch(101, unpauseSignal);
    }

    public void saveWorld() {
        GameWorld gameWorld = Engine.world;
        if (gameWorld != null) {
            gameWorld.save();
        }
    }

    public void startLevel(Level level, byte gameType) {
        this.level = level;
        this.world = new WorldData(level.name);
        engine = new ObjectiveManager(world, App.registry);
        App.mapName = world.name;

        GameSettings config = App.settings;
        // Settings are written to storage only on the first start; clearing the flag lets later
        // starts skip the save.
        if (config.firstTimePlaying) {
            config.firstTimePlaying = false;
            config.save();
        }

        try {
            // An unbound DatagramSocket picks a free local port, which the engine, the local
            // client and the discovery broadcast all use.
            DatagramSocket socket = new DatagramSocket();
            int port = socket.getLocalPort();
            // Four-digit zero-padded access code from 0000 to 9999, so a draw of 42 becomes
            // "0042".
            Engine.accessCode = String.format(Locale.US, "%04d", random.nextInt(10000));
            GameHeader headerInfo = Engine.header;
            headerInfo.version = App.build.version;
            headerInfo.maxPlayers = 8;
            headerInfo.gameType = gameType;
            CharacterSettings player = App.character;
            // Combines the character name with the upper-cased platform language; a name Ann with
            // language en gives "Ann [EN]".
            headerInfo.title = player.name + " [" + App.platform.getLanguage().toUpperCase(Locale.ROOT) + "]";
            Engine.start(socket);
            AppLog.logger.debug("GameManager starting level: " + this.level.getTitle() + " port=" + port);

            // The local client logs in with the access code generated above, so this call must
            // come after the code is set.
            App.connect(0, "localhost", port, App.createLogin(Engine.accessCode));
            // postRunnable defers world loading to the libGDX application thread, so it runs after
            // this method has returned.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Engine.load(world);
                }
            });
            // The broadcast carries the port, the same header object the engine uses, and the
            // character's encoded type, name and skins.
            SyncState globalState = new SyncState();
            globalState.port = port;
            globalState.header = headerInfo;
            globalState.definition.value = DefinitionRegistry.encode(player.type);
            globalState.player.value = player.name;
            globalState.skins.set(player.skins);
            netManager.start(globalState);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        Engine.stop();
        netManager.stop();
    }

    /**
     * Each part is forwarded only when present. The engine's player id then becomes the targeted
     * entity's id, or the logged-in character id when App.target is null.
     */
    public void onSnapshot(WorldSnapshot state) {
        if (engine != null) {
            engine.onSnapshot(state);
        }
        if (level != null) {
            level.onSnapshot(state);
        }
        GameEntity player = App.target;
        Engine.playerId = player == null ? App.characterId : player.id;
    }
}
