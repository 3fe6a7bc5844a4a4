/*
 * Holds the game's process-wide static state: scenes, the current session, the coin ledger and the
 * network sockets. Its static methods coordinate the session life cycle. startSession or joinGame
 * opens a session, stopSession passes stop flags to it, and onSessionStopped clears the shared
 * fields and then either restarts the level or leaves the game screen. errorHandler, stateListener
 * and analytics are dereferenced without null checks, so they must be assigned before the session,
 * coin and join methods run. The mediation client and the peer socket are created lazily and
 * shared: the client is built on the single socket from createPeerSocket.
 */
package game;

import app.achievement.AchievementManager;
import app.billing.BillingClient;
import app.billing.ProductPurchase;
import app.console.BufferedLogger;
import app.core.GameApp;
import app.drag.DragController;
import app.game.AssetLoader;
import app.game.CharacterSettings;
import app.game.GameScene;
import app.game.GameSession;
import app.game.GameSettings;
import app.game.LevelController;
import app.mediation.MediationClient;
import app.model2.Character;
import app.net.DiscoveryClient;
import app.net2.ChannelReceiver;
import app.net2.MessageSink;
import app.objectives.ObjectiveManager;
import app.servers.ServerEntry;
import app.servers.ServerListFetcher;
import engine.Engine;
import game.entities.GameEntity;
import game.flags.GameMode;
import game.ui.HudScreen;
import game.ui.Range;
import game.world.EntityStore;
import game.world.WorldStateStore;
import handlers.PacketHandler;
import maps.MapInfo;
import maps.MapRegistry;
import media.playback.PlaybackControl;
import p1.b0_2;
import platform.AppLog;
import protocol.LoginRequest;
import records.EntryRecorder;
import render.Renderer;
import stats.Stats;
import tracking.Tracker;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;

public class GameManager {
   public static final AchievementManager eventBus = new AchievementManager();
   public static final EntryRecorder ledger = new EntryRecorder();
   public static final GameSettings gameLoop = new GameSettings();
   public static final CharacterSettings sessionConfig = new CharacterSettings();
   public static final MapRegistry mapRegistry = new MapRegistry();
   public static final PacketHandler packetHandler = new PacketHandler();
   public static final h1.k_2 drawBuffer = new h1.k_2();
   public static final DragController inputController = new DragController();
   public static final GameEntity menuWorld = new GameEntity();
   public static final LevelController sessionHandler = new LevelController();
   public static final ServerListFetcher joinHandler = new ServerListFetcher();
   public static final CoinPolicy coinChecker = new CoinPolicy();
   /**
    * Placeholder range whose low and high bounds are both 0.
    */
   public static Range defaultCounter = new Range() {
      @Override
      public int getLow() {
         return 0;
      }

      @Override
      public int getHigh() {
         return 0;
      }
   };
   public static h1.k_2 config;
   public static GameEntity loadingScene;
   public static GameEntity activeScene;
   public static GameEntity pendingScene;
   public static Renderer renderer;
   public static GameScene currentGame;
   public static float viewDistance = 500.0F;
   public static float uiScale;
   public static int screenHeight;
   public static String logTag = "DEBUG";
   public static float zoomLevel;
   public static float minZoom;
   public static Tracker analytics;
   public static MessageSink messageSender;
   public static String currentMap;
   public static HudScreen uiManager;
   public static GameSession session;
   public static b0_2.a_2 gameConfig;
   public static app.core.GameApp stateListener;
   /**
    * -1 marks no session id; onSessionStopped resets it to this value.
    */
   public static int sessionId = -1;
   public static float volume;
   public static BillingClient coinManager;
   /**
    * Supplies the random id passed to each new GameSession in startSession.
    */
   static Random random = new Random();
   public static PlaybackControl inputManager;
   public static BufferedLogger assets;
   public static GameCallbacks errorHandler;
   public static GameEntity cachedWorld;
   public static GameEntity previousWorld;
   public static AssetLoader sessionInfo;
   public static boolean isDebug;
   public static boolean isGameStarted;
   /**
    * Prefixed to every path passed to loadAsset.
    */
   public static String basePath = "";
   private static MediationClient mediationClient;
   /**
    * Created on demand by createPeerSocket and reused by startMediationClient; stopPeerSocket
    * clears it so the next request opens a new socket.
    */
   private static ChannelReceiver peerSocket;
   public static boolean isLoading;
   public static boolean isPaused;
   /**
    * Cleared at the start of each startSession and set when connecting fails, so it describes only
    * the latest attempt.
    */
   public static Throwable lastError;

   /**
    * Only SocketException and UnknownHostException are caught and reported; any other exception
    * from connect propagates to the caller.
    */
   public static void startSession(int type, String host, int port, LoginRequest request) {
      try {
         lastError = null;
         AppLog.log.info("Starting session: " + type + " " + host + ":" + port);
         session = new GameSession(random.nextInt());
         session.connect(type, host, port, request);
         // Read after connect so it holds the peer of the newly connected session.
         messageSender = session.getPeer();
         // Reached only when connect did not throw, so a failed attempt never switches to the game
         // screen.
         stateListener.showScreen(app.core.GameApp.Screen.GAME);
      } catch (SocketException e) {
         lastError = e;
         errorHandler.reportError(e);
      } catch (UnknownHostException e) {
         lastError = e;
         errorHandler.reportError(e);
      }
   }

   /**
    * Calling it again is harmless, because the field is nulled; a later startMediationClient
    * builds a new client.
    */
   public static void stopMediationClient() {
      if (mediationClient != null) {
         mediationClient.stop();
         mediationClient = null;
         AppLog.log.info("Mediation client stopped");
      }

   }

   /**
    * Only passes the flags and asks the session to stop; the session field stays set until
    * onSessionStopped clears it.
    */
   public static void stopSession(boolean saveProgress, boolean keepAlive) {
      if (session != null) {
         session.saveProgress = saveProgress;
         session.keepAlive = keepAlive;
         session.stop();
         AppLog.log.info("Session stopping");
      }

   }

   public static void stopPeerSocket() {
      if (peerSocket != null) {
         peerSocket.stop();
         peerSocket = null;
         AppLog.log.info("Peer Socket stopped");
      }

   }

   /**
    * Returns the existing client if one is running; otherwise it creates one on the shared peer
    * socket, sets hosting to false before start, and caches it.
    */
   public static MediationClient startMediationClient() throws SocketException {
      if (mediationClient == null) {
         mediationClient = new MediationClient("203.0.113.10", 9000, createPeerSocket());
         mediationClient.setHosting(false);
         mediationClient.start();
         AppLog.log.info("Mediation client started");
      }

      return mediationClient;
   }

   /**
    * Acts only during a local session; when CoinPolicy refuses, it shows the settings_creative
    * message instead of placing the character.
    */
   public static void paintEntity(Character character, float x, float y) {
      if (isSessionActive()) {
         if (!coinChecker.canUseCoins()) {
            uiManager.showMessage("settings_creative");
         } else {
            Engine.editor.place(character, x, y);
         }
      }
   }

   /**
    * Credits the offer's coins under the purchase token and closes the ledger after each entry.
    * Stats are tracked only when both calls succeed; an IOException is reported instead.
    */
   public static void addCoins(ProductPurchase purchase) {
      try {
         ledger.add(purchase.offer.coins, purchase.purchaseToken);
         ledger.close();
         Stats.track("Coins");
      } catch (IOException e) {
         errorHandler.reportError(e);
      }

   }

   public static void resetActiveScene() {
      activeScene = null;
   }

   /**
    * Stats are tracked before the write, so a failed write is still counted. The amount is stored
    * negated, e.g. consumeCoins(50, "skin") records -50 with reason skin, and false is returned
    * only on IOException.
    */
   public static boolean consumeCoins(int amount, String reason) {
      try {
         Stats.track("ConsumeCoins");
         ledger.add(-amount, reason);
         ledger.close();
         return true;
      } catch (IOException e) {
         errorHandler.reportError(e);
         return false;
      }
   }

   public static LoginRequest buildSessionInfo(String password) {
      LoginRequest request = new LoginRequest();
      // Narrowing to short wraps values outside -32768..32767, e.g. a dnaId of 40000 is sent as
      // -25536.
      request.dnaId = (short)sessionConfig.dnaId;
      request.playerName = getPlayerName();
      request.skins.addAll(sessionConfig.skins);
      request.userName = errorHandler.getUserName();
      request.password = password;
      return request;
   }

   /**
    * Removes the named save from all three stores: entities, world state and saved objectives.
    */
   public static void clearCaches(String name) {
      EntityStore.delete(name);
      WorldStateStore.delete(name);
      ObjectiveManager.clearSaved(name);
   }

   // Disposes the resource when it is disposable; always returns null so callers can clear their reference.
   public static <T> T releaseResource(T resource) {
      if (resource != null && resource instanceof p1.e_2) {
         ((p1.e_2)resource).e();
      }

      return null;
   }

   /**
    * Returns null when no game is loaded; otherwise it uses the current game's entity lookup.
    */
   public static GameEntity getEntity(int id) {
      return currentGame == null ? null : currentGame.entities.find(id);
   }

   public static String getPlayerName() {
      // Falls back to errorHandler.getServerHost() whenever no name is set in sessionConfig.
      return sessionConfig.name == null ? errorHandler.getServerHost() : sessionConfig.name;
   }

   public static GameEntity getOrCreateEntity(int id) {
      // With no game loaded, it returns a fresh GameEntity that is stored nowhere.
      return currentGame == null ? new GameEntity() : currentGame.entities.obtain(id);
   }

   /**
    * new DatagramSocket() binds to any free local port; the socket is kept and reused until
    * stopPeerSocket.
    */
   public static ChannelReceiver createPeerSocket() throws SocketException {
      if (peerSocket == null) {
         peerSocket = new ChannelReceiver(new DatagramSocket());
         AppLog.log.info("Peer socket created");
      }

      return peerSocket;
   }

   public static void loadGameConfig() {
      // The path is resolved through loadAsset, so basePath is prepended.
      c1.a_2 file = loadAsset("data/config/game.xml");
      gameConfig = new b0_2().n(file);
   }

   public static void saveLedger() {
      try {
         String path = Engine.dataPath + "ledger.data";
         // Opens the ledger on ledger.data under Engine.dataPath; addCoins and consumeCoins write
         // through this same ledger.
         ledger.open(AppLog.storage.file(path));
      } catch (IOException e) {
         errorHandler.reportError(e);
      }

   }

   /**
    * Enables the menu world at half size, tinted white with alpha 0.6.
    */
   public static void initMenuWorld() {
      GameEntity world = menuWorld;
      world.enabled = true;
      world.size.v(0.5F, 0.5F);
      world.setColor(1.0F, 1.0F, 1.0F, 0.6F);
   }

   public static c1.a_2 loadAsset(String path) {
      return y0.i_2.e.a(basePath + path);
   }

   public static boolean isGameType(byte type) {
      // False whenever no game is loaded, whatever type is asked.
      return currentGame != null && currentGame.cursor.type == type;
   }

   public static boolean isSessionActive() {
      return session != null && session.isLocal();
   }

   /**
    * For type 1 it needs both the objectives flag and a local session; for any other type, only
    * the objectives flag counts.
    */
   public static boolean isOnlineReady() {
      if (isGameType((byte)1)) {
         return !gameLoop.objectives ? false : isSessionActive();
      } else {
         return gameLoop.objectives;
      }
   }

   /**
    * True only when a session exists but is not local; with no session both this and
    * isSessionActive return false.
    */
   public static boolean isSessionEnded() {
      return session == null ? false : !session.isLocal();
   }

   /**
    * With no session it reports an error and changes nothing. Otherwise it saves first when asked,
    * then clears the session fields. Restart rebuilds the level in the background and pops the
    * screen. Without restart it goes back and clears the map and mode properties that startGame
    * set.
    */
   public static void onSessionStopped(boolean saveProgress, final boolean restart) {
      if (session == null) {
         errorHandler.reportError(new Exception("onSessionStopped called on empty session"));
      } else {
         if (saveProgress) {
            endSession();
         }

         // Stopped before the fields are cleared, while the session is still referenced.
         sessionHandler.stop();
         isGameStarted = false;
         cachedWorld = null;
         sessionId = -1;
         previousWorld = null;
         activeScene = null;
         session = null;
         if (restart) {
            AppLog.log.info("Session will restart");
            restartAfterCleanup();
            stateListener.popScreen();
         } else {
            AppLog.log.info("Session stopped");
            stateListener.goBack();
            analytics.clearProperty("mode");
            analytics.clearProperty("map");
         }

      }
   }

   public static void joinLanSession(DiscoveryClient.Peer peer, String password) {
      // Flag 4 requires a password of at least four characters.
      boolean protectedServer = (peer.state.pong.flags & 4) == 4;
      // The length check runs only for protected servers, so an unprotected peer accepts any
      // password; a short password fails silently, with no error or screen change.
      if (protectedServer && password.length() < 4) {
         return;
      }

      LoginRequest request = buildSessionInfo(password);
      // Type 0 is passed to startSession for LAN joins.
      startSession(0, peer.address, peer.state.port, request);
      analytics.logEvent("join_lan");
   }

   public static void startGame(MapInfo map, boolean useAltMode) {
      // Reset here; this method never sets it back to true.
      isGameStarted = false;
      currentMap = map.name;
      analytics.setProperty(new Tracker.Property("map", currentMap));
      analytics.setProperty(new Tracker.Property("mode", GameMode.toName(map.getMode())));
      // A new map logs start_game and an existing one logs continue_game; play is logged after the
      // level starts either way.
      if (map.isNew()) {
         analytics.logEvent("start_game");
      } else {
         analytics.logEvent("continue_game");
      }

      // Alt mode selects level type 5, otherwise type 1.
      byte type = (byte)(useAltMode ? 5 : 1);
      sessionHandler.startLevel(map, type);
      analytics.logEvent("play");
   }

   public static void joinGame(ServerEntry server, String password) {
      // The map is looked up before the password check, and currentMap is set only after the check
      // passes.
      MapInfo map = mapRegistry.get(server.pong.mapId);
      boolean protectedServer = (server.pong.flags & 4) == 4;
      if (protectedServer && password.length() < 4) {
         return;
      }

      LoginRequest request = buildSessionInfo(password);
      currentMap = map.name;
      joinHandler.join(server, request);
      analytics.logEvent("join", new Tracker.Property("map", map.name));
   }

   // Waits until the engine has no pending job, then rebuilds the level on the main thread.
   private static void restartAfterCleanup() {
      (new Thread(new Runnable() {
         @Override
         public void run() {
            // Polls every 100 ms on its own thread, so the caller is not blocked. An interrupt
            // only prints a stack trace, and the loop keeps waiting.
            while(Engine.pendingJob != null) {
               try {
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            // Level files are deleted on the background thread before startGame is handed to
            // y0.i_2.a.y as a Runnable.
            sessionHandler.deleteLevelFiles();
            y0.i_2.a.y(new Runnable() {
               @Override
               public void run() {
                  sessionHandler.startGame();
               }
            });
         }
      })).start();
   }

   public static void endSession() {
      // Runs synchronously on the caller's thread, while gameLoop.save is handed to y0.i_2.a.y as
      // a Runnable rather than run inline.
      sessionHandler.update();
      y0.i_2.a.y(new Runnable() {
         @Override
         public void run() {
            gameLoop.save();
         }
      });
   }

   /**
    * Sets the menu world's velocity and a 0.5 cooldown.
    */
   public static void setMenuCamera(float x, float y) {
      GameEntity world = menuWorld;
      world.velocity.v(x, y);
      world.cooldown = 0.5F;
   }
}
