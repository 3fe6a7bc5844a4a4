/*
 * Builds the in-game HUD once in the constructor and passes each input event on to the wrapped
 * stage, after first handling drags and a few keys itself. The constructor works out edges from
 * the stage size, the margin and GameManager.defaultCounter's insets, then creates every button,
 * panel and window, keeping most of them in fields so other classes can reach them. A single Mode
 * value decides which side panel is open: setMode and toggleMode change it, and updateMode closes
 * every panel before opening the ones that mode names. Every frame, A recomputes the renderer's
 * hudShift and hoveredEntity, and switches the action buttons on or off from the world entity's
 * state. Pointer handling is split across three methods: g clears the dragging flag and stores the
 * press point in tempPoint, p may start a drag and then feeds it through
 * GameManager.dragController, and i ends it.
 */
package game.ui;

import game.GameManager;
import game.entities.GameEntity;
import app.game.InputController;
import app.drag.DragController;
import app.drag.DragMode;
import app.ui.EditorEntryButton;
import app.ui.CategoryEditorScreen;
import app.host.HostButton;
import app.host.HostPanel;
import app.hud.EquipWindow;
import app.hud2.ObjectiveHud;
import app.action.EnterCraftAction;
import app.action.ResetAction;
import app.render.UiAssets;
import app.menu.PauseOverlay;
import shop.ui.CoinBalanceWidget;
import shop.ui.StoreScreen;
import app.console.CommandConsole;
import app.ui2.IconButton;
import app.model2.StorageSpec;
import app.chat.ChatButton;
import app.chat.ChatPanel;
import app.feedback.UiFeedback;
import app.log.Log;
import app.message.HudMessage;

public class HudScreen extends l1.e_2 implements y0.m_2 {
    /**
     * Recomputed every frame in A from the cached world's targetId, and null when there is no
     * cached world or no match. InventoryWindow reads it to choose which storage to show, and
     * clearHoveredEntity sends its message only while it is non-null.
     */
    public GameEntity hoveredEntity;
    /**
     * Cleared on every press in g and set in p once a drag source exists, so handleDragEnd can
     * tell a drag from a tap.
     */
    private boolean dragging;
    h1.k_2 screenPoint = new h1.k_2();
    h1.k_2 dragOffset = new h1.k_2();
    /**
     * Filled from the press in g and read in p, which uses it as the origin when measuring how far
     * the pointer has moved.
     */
    private final h1.k_2 tempPoint = new h1.k_2();
    /**
     * Only setMode and toggleMode assign this, and both call updateMode afterwards, so the open
     * panels stay in step with it.
     */
    private Mode mode = Mode.NONE;
    final float margin = 8;
    final float slotSize = 80;
    private final l1.h_2 stage;
    /**
     * Equals the screen width minus the margin and the right inset; for example, a width of 1280
     * with an inset of 0 gives 1272.
     */
    final float panelRight;
    final float panelLeft;
    final float topMargin;
    public final InputController camera;
    public final ItemDropTarget minimap;
    public final TargetMarker inventoryButton;
    public final n1.a_2 menuButton;
    private final EquippedItemButton hostPanel;
    public final ChatButton energyBar;
    final HostButton hostButton;
    final EditorEntryButton editorEntryButton;
    public final UnitDragActor unitDragActor;
    private final TargetingPanel targetingPanel;
    public final ItemPanel itemPanel;
    public final EquipWindow equipWindow;
    public final UnitGridPanel unitGridPanel;
    public final DnaListPanel dnaListPanel;
    private final RenameDialog renameDialog;
    public final ChatPanel chatPanel;
    public final HostPanel hostWindow;
    public final CategoryEditorScreen editorScreen;
    private final CollectWindow collectWindow;
    private final RespawnWindow respawnWindow;
    public final TargetPointer targetPointer;
    public final ActionIndicator actionIndicator;
    public final RecipeWindow recipeWindow;
    public final ModalOverlay modalOverlay;
    public final WaveCompleteDialog waveCompleteDialog;
    final PauseOverlay pauseOverlay;
    private final n1.d_2 fadeImage;
    public final BannedPanel bannedPanel;
    public final MessageBanner messageBanner;
    private CommandConsole console;

    public HudScreen(l1.h_2 stage) {
        this.stage = stage;
        stage.O(this);

        float screenWidth = stage.h0();
        float screenHeight = stage.e0();
        float bottomY = screenHeight - margin;
        panelRight = screenWidth - margin - GameManager.defaultCounter.getRightInset();
        panelLeft = GameManager.defaultCounter.getLeftInset() + margin;
        topMargin = margin;
        float innerHeight = screenHeight - margin * 2;
        G0(screenWidth, screenHeight);
        I0(l1.i_2.childrenOnly);

        camera = new InputController();
        minimap = new ItemDropTarget();
        minimap.G0(b0(), Q());
        Q0(minimap);
        Q0(GameManager.currentGame.hudGroup);
        GameManager.currentGame.hudGroup.G0(b0(), Q());

        l1.b_2 statusClock = new StatusClock();
        statusClock.G0(140, 50);
        statusClock.C0(panelLeft, Q() - statusClock.Q() - margin);
        Q0(statusClock);

        // Tapping the coin balance opens the store.
        l1.b_2 coinBalance = new CoinBalanceWidget();
        coinBalance.C0(statusClock.c0(), statusClock.e0() - coinBalance.Q() - margin);
        coinBalance.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                UiFeedback.onClick();
                StoreScreen.open(HudScreen.this.Y(), "game_hud");
            }
        });
        Q0(coinBalance);

        l1.b_2 waveStart = new WaveStartPanel(statusClock.b0(), 50);
        waveStart.C0(panelLeft, statusClock.e0() - waveStart.Q() - margin);
        // waveStart is only added for game type 7, but it is built in every case because the
        // objective HUD takes its height from it and the minimap takes its width from it.
        if (GameManager.isGameType((byte) 7))
            Q0(waveStart);

        l1.b_2 objectiveHud = new ObjectiveHud();
        objectiveHud.G0(b0() * 0.65f, waveStart.Q());
        objectiveHud.C0((b0() - objectiveHud.b0()) / 2.0f, bottomY - objectiveHud.Q());
        Q0(objectiveHud);
        inventoryButton = new TargetMarker(UiAssets.buttonBackpack);
        // The left button column steps up by slotSize + margin (88) per button: the inventory
        // button starts at margin, the menu button sits one step above it, and hostPanel one step
        // above that.
        inventoryButton.u0(panelLeft, margin, slotSize, slotSize);
        inventoryButton.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // Pressing the button a second time returns the mode to NONE, because toggleMode
                // treats a repeated mode as a request to close it.
                toggleMode(Mode.INVENTORY);
            }
        });
        Q0(inventoryButton);
        menuButton = new n1.a_2(UiAssets.buttonCraft);
        menuButton.u0(panelLeft, inventoryButton.e0() + slotSize + margin, slotSize, slotSize);
        menuButton.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // The selection is cleared before the craft action runs, so any active scene is
                // reset and the hover release message is sent first.
                clearSelection();
                new EnterCraftAction(GameManager.cachedWorld).run();
            }
        });
        Q0(menuButton);
        hostPanel = new EquippedItemButton(-4, UiAssets.buttonHand, slotSize);
        hostPanel.C0(panelLeft, menuButton.e0() + menuButton.Q() + margin);
        hostPanel.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // A reset only runs when there is an equipped card whose type has storage and that
                // storage is enabled; if any of these is missing, the tap is ignored.
                if (hostPanel.equippedCard == null)
                    return;
                StorageSpec storage = hostPanel.equippedCard.type.storage;
                if (storage == null)
                    return;
                if (!storage.enabled)
                    return;
                new ResetAction(hostPanel.equippedCard).run();
            }
        });
        Q0(hostPanel);

        n1.h_2 actionBar = new n1.h_2();
        actionBar.r1();
        actionBar.G0(60, Q());
        actionBar.C0(b0() - actionBar.b0() - 16, 0);
        actionBar.J1(margin);
        actionBar.x1().y(60).E(margin);
        Q0(actionBar);
        l1.b_2 iconButton = new IconButton(UiAssets.gearIcon);
        iconButton.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                pauseOverlay.toggle();
            }
        });
        energyBar = new ChatButton();
        hostButton = new HostButton();
        hostButton.K0(false);
        editorEntryButton = new EditorEntryButton();
        editorEntryButton.K0(true);
        actionBar.n1(editorEntryButton).v();
        actionBar.n1(hostButton).v();
        actionBar.n1(energyBar).v();
        actionBar.n1(iconButton).v();

        unitDragActor = new UnitDragActor();
        Q0(unitDragActor);
        targetingPanel = new TargetingPanel();
        Q0(targetingPanel);

        // This call must come after unitDragActor, targetingPanel and inventoryButton exist,
        // because layoutPanels positions the first two from inventoryButton's width and also calls
        // clearSelection.
        layoutPanels();

        // This is the width left after an 80-wide column and one margin; for example, 1280 gives
        // 1192. The chat, host and editor panels each take about half of it, minus their own
        // button's width.
        float addWidth = b0() - 80 - margin;
        float bodyHeight = Q() - slotSize - margin;
        itemPanel = new ItemPanel();
        Q0(itemPanel);
        MinimapPanel minimapPanel = new MinimapPanel();
        minimapPanel.G0(waveStart.b0(), waveStart.b0());
        minimapPanel.C0(panelRight - minimapPanel.b0(), bottomY - minimapPanel.Q());
        minimapPanel.updateLayout();
        Q0(minimapPanel);

        equipWindow = new EquipWindow(200, bodyHeight);
        equipWindow.C0(panelLeft + 80, margin);
        equipWindow.K0(false);
        Q0(equipWindow);
        unitGridPanel = new UnitGridPanel(b0() / 3f, bodyHeight);
        unitGridPanel.C0(panelLeft + 80, margin);
        unitGridPanel.K0(false);
        Q0(unitGridPanel);
        dnaListPanel = new DnaListPanel(addWidth / 2.5f, innerHeight, panelLeft + slotSize, margin);
        Q0(dnaListPanel);
        renameDialog = new RenameDialog();
        Q0(renameDialog);
        float chatW = addWidth / 2 - energyBar.b0(), chatH = Q() - margin - margin;
        chatPanel = new ChatPanel(chatW, chatH);
        chatPanel.C0(actionBar.c0() - chatPanel.b0() - margin, margin);
        Q0(chatPanel);

        float hostW = addWidth * 0.5f - hostButton.b0(), hostH = Q() - margin - margin;
        hostWindow = new HostPanel(hostW, hostH);
        hostWindow.C0(actionBar.c0() - hostWindow.b0() - margin, margin);
        Q0(hostWindow);

        float editorW = addWidth / 2 - editorEntryButton.b0(), editorH = Q() - margin - margin;
        editorScreen = new CategoryEditorScreen(editorW, editorH);
        editorScreen.C0(actionBar.c0() - editorScreen.b0(), margin);
        Q0(editorScreen);

        // The width is half the screen less 80 and two margins; for example, 1280 gives 640 − 96 =
        // 544. The window's right side is kept one slot plus one margin inside panelRight.
        l1.b_2 inventoryWindow = new InventoryWindow(b0() / 2 - 80 - margin - margin, innerHeight - margin - margin);
        inventoryWindow.C0(panelRight - slotSize - margin - inventoryWindow.b0(), margin);
        Q0(inventoryWindow);
        collectWindow = new CollectWindow(addWidth, bodyHeight);
        Q0(collectWindow);

        respawnWindow = new RespawnWindow();
        respawnWindow.K0(false);
        respawnWindow.C0(panelLeft, margin);
        Q0(respawnWindow);
        targetPointer = new TargetPointer();
        Q0(targetPointer);
        actionIndicator = new ActionIndicator();
        Q0(actionIndicator);
        recipeWindow = new RecipeWindow(b0(), Q());
        Q0(recipeWindow);
        modalOverlay = new ModalOverlay(b0(), Q());
        Q0(modalOverlay);
        waveCompleteDialog = new WaveCompleteDialog(b0(), Q());
        Q0(waveCompleteDialog);
        pauseOverlay = new PauseOverlay();
        pauseOverlay.setModal(true);
        pauseOverlay.G0(b0(), Q());
        Q0(pauseOverlay);
        // fadeImage is only set up here; openEditor is the one that runs its sequence and passes
        // it to Q0.
        fadeImage = new n1.d_2(UiAssets.whiteTexture);
        fadeImage.I0(l1.i_2.disabled);
        fadeImage.L0(b0());
        fadeImage.y0(Q() * 2);
        fadeImage.v0(0.5f, 0, 0, 1);

        bannedPanel = new BannedPanel();
        bannedPanel.G0(b0(), Q());
        Q0(bannedPanel);
        messageBanner = new MessageBanner();
        messageBanner.G0(b0(), Q());
        Q0(messageBanner);
        // console is created only in debug mode, which is why u checks it for null before any
        // console key.
        if (GameManager.isDebug) {
            console = new CommandConsole(b0(), Q());
            Q0(console);
            l1.b_2 debugLabel = new DebugInfoLabel();
            debugLabel.C0(b0() - debugLabel.b0() - margin, margin);
            Q0(debugLabel);
        }
    }

    @Override
    public void A(float delta) {
        super.A(delta);

        // The rest of the frame depends on the current game's renderer and entity list, so it is
        // skipped when there is no current game.
        if (GameManager.currentGame == null)
            return;
        camera.handleTapTimeout();

        // hudShift is reset every frame and then adjusted with −3 while the unit grid reports j0,
        // and with +3 while the hovered entity's storage is open or the editor reports j0.
        GameManager.currentGame.renderer.hudShift.v(0, 0);

        if (unitGridPanel.j0())
            GameManager.currentGame.renderer.hudShift.e(-3, -3);
        // The unit grid follows the equip window's right edge plus a margin while that window
        // reports j0; otherwise it moves back to panelLeft + slotSize.
        if (equipWindow.j0()) {
            unitGridPanel.M0(equipWindow.c0() + equipWindow.b0() + margin);
        } else {
            unitGridPanel.M0(panelLeft + slotSize);
        }
        // The entity is looked up by the world state's targetId every frame, so it follows
        // server-side target changes even when no input arrives.
        hoveredEntity = GameManager.cachedWorld == null ? null : GameManager.currentGame.entities.find(GameManager.cachedWorld.state.targetId);
        if ((hoveredEntity != null && hoveredEntity.children.isOpen()) || editorScreen.j0())
            GameManager.currentGame.renderer.hudShift.e(3, 3);

        // The three action buttons are enabled only while the world entity is alive and the game
        // has not started. The respawn window gets the opposite of alive, and the banned panel
        // follows the state's banned flag.
        if (GameEntity.hasDefinition(GameManager.cachedWorld)) {
            boolean isLiving = GameManager.cachedWorld.isAlive();
            inventoryButton.K0(isLiving && !GameManager.isGameStarted);
            menuButton.K0(isLiving && !GameManager.isGameStarted);
            hostPanel.K0(isLiving && !GameManager.isGameStarted);
            respawnWindow.K0(!isLiving);
            bannedPanel.K0(GameManager.cachedWorld.state.isBanned());
        }
        GameEntity cachedWorld = GameManager.cachedWorld;
        if (cachedWorld != null) {
            boolean isLiving = cachedWorld.isAlive();
            inventoryButton.K0(isLiving && !GameManager.isGameStarted);
            menuButton.K0(isLiving && !GameManager.isGameStarted);
            hostPanel.K0(isLiving && !GameManager.isGameStarted);
            respawnWindow.K0(!isLiving);
            bannedPanel.K0(cachedWorld.state.isBanned());
        }
    }

    @Override
    public boolean g(int m, int n, int n2, int n3) {
        dragging = false;
        tempPoint.v(m, n);
        stage.k0(tempPoint);

        return stage.g(m, n, n2, n3);
    }

    @Override
    public boolean h(int x, int y) {
        return stage.h(x, y);
    }

    @Override
    public boolean i(int m1, int m2, int n2, int n3) {
        // Every release ends the drag controller before the stage sees it, so a drag can never
        // outlive the pointer release.
        GameManager.dragController.end();

        return stage.i(m1, m2, n2, n3);
    }

    public void updateMode() {
        // Every panel is closed first, so at most the panels of the new mode remain open. NONE,
        // CONSOLE and STORE open nothing.
        renameDialog.K0(false);
        recipeWindow.close();
        unitGridPanel.K0(false);
        dnaListPanel.K0(false);
        equipWindow.K0(false);
        chatPanel.close();
        hostWindow.K0(false);
        editorScreen.K0(false);
        if (mode == Mode.RENAME) {
            // RENAME opens the dialog only if previousWorld has a definition; otherwise every
            // panel simply stays closed.
            if (GameEntity.hasDefinition(GameManager.previousWorld))
                renameDialog.open(GameManager.previousWorld);
        } else if (mode == Mode.INVENTORY) {
            // When collectWindow reports j0, hoveredEntity is dropped here, but A sets it again
            // from targetId on the next frame.
            if (collectWindow.j0())
                hoveredEntity = null;
            unitGridPanel.open();
        } else if (mode == Mode.CRAFT) {
            dnaListPanel.open();
            equipWindow.open();
        } else if (mode == Mode.CHAT) {
            chatPanel.open();
        } else if (mode == Mode.HOST) {
            hostWindow.open();
        } else if (mode == Mode.EDITOR) {
            editorScreen.open();
        }
    }

    /**
     * Drops previousWorld, resets the active scene if there is one, then sends the hover release
     * message. It is used by the craft button, layoutPanels and handleDragEnd.
     */
    public void clearSelection() {
        Log.instance.debug("Hud clearSelection " + GameManager.previousWorld);

        GameManager.previousWorld = null;
        if (GameManager.activeScene != null)
            GameManager.resetActiveScene();
        clearHoveredEntity();
    }

    @Override
    public boolean n(int m, int n, int n2, int n3) {
        return stage.n(m, n, n2, n3);
    }

    /**
     * screenPoint and dragOffset serve as scratch space, so this overwrites the pointer position
     * that p last stored in screenPoint. The FlyingIcon runs from `from`'s point to `to`'s point
     * shifted by (x, y).
     */
    public void drawDragged(o1.g_2 drawable, l1.b_2 from, l1.b_2 to, float x, float y, float delta) {
        from.m0(screenPoint.v(0, 0));
        to.m0(dragOffset.v(0, 0));
        Q0(new FlyingIcon(drawable, screenPoint.m, screenPoint.n, dragOffset.m + x, dragOffset.n + y, delta));
    }

    @Override
    public boolean o(float x, float y) {
        return stage.o(x, y);
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public boolean p(int x, int y, int pointer) {
        screenPoint.v(x, y);
        stage.k0(screenPoint);
        // The measured distance decides when a pending drag starts. A drag begins only when there
        // is an active scene, nothing is being dragged yet and the pointer is more than 200 units
        // from the press point. From then on, each move goes to the drag controller along with the
        // actor under the pointer, and the stage does not see it.
        float distance = tempPoint.k(screenPoint.m, screenPoint.n);
        // A pending drag source starts moving once the pointer has travelled far enough
        if (GameManager.activeScene != null) {
            DragController pending = GameManager.dragController;
            if (pending.source == null && distance > 200) {
                pending.begin(GameManager.activeScene, DragMode.MOVE);
            }
        }
        DragController drag = GameManager.dragController;
        if (drag.source != null) {
            dragging = true;
            l1.b_2 target = h0(screenPoint.m, screenPoint.n, true);
            drag.dragTo(target, screenPoint.m, screenPoint.n);
            return true;
        }
        return stage.p(x, y, pointer);
    }

    public void handleDragEnd(float x, float y) {
        // A release after a drag clears the selection; a release without one counts as a tap on
        // the camera and only releases the hover.
        if (dragging) {
            clearSelection();
        } else {
            camera.onPress(x, y);
            clearHoveredEntity();
        }
    }

    public void showMessage(String s) {
        // s goes into the same StoreScreen.open argument that the coin balance tap fills with
        // "game_hud".
        StoreScreen.open(stage, s);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        updateMode();
    }

    public void openEditor() {
        // Setting the mode to NONE closes every panel before the fade image sequence runs.
        setMode(Mode.NONE);
        fadeImage.O().d = 1f;
        fadeImage.B(m1.a_2.p(m1.a_2.f(10.0f), m1.a_2.n()));
        Q0(fadeImage);
    }

    public void clearHoveredEntity() {
        // Nothing is sent while no entity is hovered, so repeated calls are cheap. The message
        // does not null hoveredEntity; A recomputes that field from targetId.
        if (hoveredEntity == null)
            return;
        HudMessage message = new HudMessage();
        message.senderId = GameManager.sessionId;
        // This builds a type 8 message with value −1 and this session's id, and sends it with 21
        // as the first argument to messageSender.send.
        message.type = 8;
        message.value = -1;
        GameManager.messageSender.send(21, message);
    }

    @Override
    public boolean u(int keycode) {
        // back, menu or escape
        if (keycode == 4 || keycode == 82 || keycode == 111) {
            pauseOverlay.toggle();
        }
        // Desktop only: keycodes 19 and 20 lower and raise timeScale by 0.05 per press, and 54
        // restores it to 1. With a console present, 19 also recalls the previous command.
        if (y0.i_2.a.getType() == y0.c_2.a_2.Desktop) {
            if (keycode == 19) {
                GameManager.gameLoop.timeScale -= 0.05f;
            } else if (keycode == 20) {
                GameManager.gameLoop.timeScale += 0.05f;
            } else if (keycode == 54) {
                GameManager.gameLoop.timeScale = 1f;
            }
            if (console != null) {
                if (61 == keycode) {
                    console.toggle();
                } else if (19 == keycode) {
                    console.showPrevious();
                }
            }
        }
        return stage.u(keycode);
    }

    public void toggleMode(Mode mode) {
        // Choosing the current mode again closes it; for example, INVENTORY then INVENTORY leaves
        // NONE, while INVENTORY then CRAFT switches directly.
        if (this.mode == mode) {
            this.mode = Mode.NONE;
        } else {
            this.mode = mode;
        }
        updateMode();
    }

    @Override
    public boolean v(int keycode) {
        return stage.v(keycode);
    }

    public void layoutPanels() {
        // The compact layout swaps the sides of the two panels: the targeting panel goes right and
        // the drag actor goes left, whereas the normal layout puts the drag actor right and the
        // targeting panel left.
        if (GameManager.gameLoop.compactLayout) {
            targetingPanel.C0(panelRight - targetingPanel.b0() - 120, topMargin + 70);
            unitDragActor.C0(panelLeft + inventoryButton.b0() + 60, topMargin + 70);
        } else {
            unitDragActor.C0(panelRight - unitDragActor.b0() - 100, topMargin + 70);
            targetingPanel.C0(panelLeft + inventoryButton.b0() + 60, topMargin + 60);
        }
        clearSelection();
    }

    @Override
    public boolean z(char c) {
        return stage.z(c);
    }

    /**
     * updateMode opens panels only for RENAME, INVENTORY, CRAFT, CHAT, HOST and EDITOR.
     */
    public enum Mode {
        NONE, INVENTORY, CRAFT, RENAME, CONSOLE, STORE, HOST, CHAT, EDITOR
    }

}
