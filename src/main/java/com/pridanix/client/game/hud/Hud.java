package com.pridanix.client.game.hud;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import fabrica.ge.Ge;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.console.ConsolePanel;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.InputActions;
import com.pridanix.client.game.action.EquipAction;
import com.pridanix.client.game.action.ExtractAction;
import com.pridanix.client.game.action.LabelAction;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.action.PickAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.action.RecipesAction;
import com.pridanix.client.game.action.RotateAction;
import com.pridanix.client.game.action.SwitchAction;
import com.pridanix.client.game.action.TransferAction;
import com.pridanix.client.game.action.ViewAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.EquipSlot;

/**
 * The game screen's HUD and input processor. Touches the stage does not take become world clicks
 * (InputActions); drags of inventory items, the equipped item, the build button or a selected
 * entity end on a Droppable. One window state at a time decides which window is open.
 */
public class Hud implements InputProcessor, Disposable {
	public enum WindowState {
		NONE, INVENTORY, VIEW, CRAFT, RENAME, CHAR, STORE, MAP
	}
	
	public static final ViewAction VIEW = new ViewAction();
	public static final PickAction PICK = new PickAction();
	public static final RotateAction ROTATE = new RotateAction();
	public static final SwitchAction SWITCH = new SwitchAction();
	public static final PlayerAction RECIPES = new RecipesAction();
	public static final PlayerAction LABEL = new LabelAction();
	public static final PlayerAction EQUIP_RIGHT_HAND = new EquipAction(EquipSlot.RIGHT_HAND);
	public static final PlayerAction STRIP = new EquipAction(EquipSlot.NONE);
	public static final ExtractAction EXTRACT = new ExtractAction();
	
	private static final Vector3 tempV3 = new Vector3();

	public final Stage stage;
	public final Camera camera;
	
	Vector2 out = new Vector2();
	private final Vector2 flyFrom = new Vector2();
	private final Vector2 flyTo = new Vector2();

	public final InputActions inputActions;
	private float firstFrames;
	private boolean started;
	
	//huds
	private EquipSlotButton handButton;
	public final BackPackButton backPackButton;
	private final PlayerStatsButton statsButton;
	private final XpMeter xpMeter;
	private EquippedItemButton equippedButton;
	public final BuildButton craftButton;
	public final CreditsButton creditsButton;
	
	private Group labelGroup;

	public final DropPanel hudLayer;
	private Group dragIcon;
	private Image dragIconImage;
	private Label dragIconLabel;
	private final DraggingItem draggingItem;
	private float aspectX;
	private float aspectY;

	public final MiniMap miniMap;
	
	public final InventoryWindow inventoryPlayer;
	public final InventoryWindow inventorySelected;
	public final CollectWindow collectWindow;
	public final BuildWindow buildWindow;
	private final CreditStoreWindow storeWindow;
	private final CharWindow charWindow;
	private final LabelWindow labelWindow;
	private final ObjectivePanel objectivePanel;
	private final ObjectivePanel objectiveCompletedPanel;
    public final ActionsPanel actionWindow;
    private final Vector2 cameraOffset;
    private WindowState windowState = WindowState.NONE;

	/**
	 * Set by RecipesAction; RecipesDispatcher opens the recipes window when the answer comes.
	 */
	public boolean showRecipesWhenReady;
	/**
	 * Set with viewing by ViewAction; the viewed container opens once its contents have come.
	 */
	public boolean showContainerWhenReady;
	public Entity viewing;
	private Entity pendingViewing;
	private long viewingLastModified;

	//dragging and drawing
    public Draggable dragging;
    private boolean canDrop;
    
	private final ConsolePanel consolePanel;

    protected RecipeHolder selectedRecipe;
	private float pinchDistance;
	private final Vector2 mousePos = new Vector2();
	private boolean pinching;
	private float pinchInitialValue;
	/**
	 * Whether the last touch down fell on the HUD rather than the world, and the actor under it.
	 */
	private boolean touchedHud;
	private Actor touchedActor;
	private final Vector2 touchPos = new Vector2();

	private float waveCounterTimer;
	private float constantMoveTime;
	private float pinchingTime;
	private float shakeTimer;
	private boolean refresh;

	private float longPressTime;
	private boolean longPress;
	private boolean longPressAllowed = true;

	private Group waveCounterGroup;
	private Image waveCounterIcon;
	private Label waveCounterLabel;
	private float localWaveState;
	public final AchievementPanel achievementPanel;
    private float achievementTimer;
	
	private final Vector2 shakePos = new Vector2(0,0);
	private Image blood;
	public Helper helper;
    private float highlightFxTime;
	public Actor highlighted;
    private float dragFxTime;
    private float dragOffsetY;

	
	public Hud(Stage stage, Camera camera) {
		this.stage = stage;
		this.camera = camera;
		// Converts screen pixels to stage units for the projected entity labels.
		this.aspectX = stage.getWidth() / Gdx.graphics.getWidth();
		this.aspectY = stage.getHeight() / Gdx.graphics.getHeight();
		this.cameraOffset = new Vector2();
		this.inputActions = new InputActions(this, camera);
		this.firstFrames = 1;
		// The first update then positions the windows and picks the camera target.
		this.refresh = true;
		
		labelWindow = new LabelWindow(this);

		consolePanel = new ConsolePanel(stage.getWidth(), stage.getHeight());

		labelGroup = new Group();
		labelGroup.setSize(stage.getWidth(), stage.getHeight());
		labelGroup.setTouchable(Touchable.disabled);
		// Added before the HUD layer so entity labels draw beneath the HUD.
		stage.addActor(labelGroup);

		hudLayer = new DropPanel(this);
		hudLayer.setSize(stage.getWidth(), stage.getHeight());

		//top icons
		dragIconImage = new Image();
		dragIconLabel = new Label("", HudAssets.labelLightStyle);
		dragIconLabel.setAlignment(1);
		
		dragIcon = new Group();
		dragIcon.setTouchable(Touchable.disabled);
		dragIcon.addActor(dragIconImage);
		dragIcon.addActor(dragIconLabel);
		
		draggingItem = new DraggingItem();
        
		final float iconSize = 60;
		// Right-hand column of 60-unit buttons stacked upward with 5-unit gaps: hand at 5,
		// backpack at 70, build at 135.
		float x = hudLayer.getWidth() - iconSize - 5;
		
		// Player health and stamina at the bottom centre, the level just above.
		statsButton = new PlayerStatsButton(150, 50);
		statsButton.setPosition((hudLayer.getWidth() - statsButton.getWidth()) / 2, 5);
		statsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				toggleWindowState(WindowState.CHAR);
			}
		});
		hudLayer.addActor(statsButton);

		xpMeter = new XpMeter(statsButton.getWidth(), 16);
		xpMeter.setPosition(statsButton.getX(), statsButton.getY() + statsButton.getHeight() + 2);
		hudLayer.addActor(xpMeter);
		
		// hand Button
		handButton = new EquipSlotButton(16, HudAssets.buttonHand);
		handButton.setBounds(x, 5, iconSize, iconSize);
		hudLayer.addActor(handButton);

		// The equipped item covers the hand button and hides itself while nothing is equipped.
		equippedButton = new EquippedItemButton(iconSize);
		equippedButton.setPosition(handButton.getX(), handButton.getY());
	    equippedButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(equippedButton.item != null){
					Dna dna = equippedButton.item.dna;
					if(dna.container != null && dna.container.stash) { //open stash
						VIEW.execute(equippedButton.item);
					} 
				}
			}

		});
		hudLayer.addActor(equippedButton);

		//backpack Button
		backPackButton = new BackPackButton(HudAssets.buttonBackpack);
		backPackButton.setBounds(x, handButton.getY() + handButton.getHeight() + 5, iconSize, iconSize);
		backPackButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(inventoryPlayer.isVisible()){
					setWindowState(WindowState.NONE);
				} else {
					helperOff(Helper.INVENTORY, null);
					setWindowState(WindowState.INVENTORY);
					VIEW.execute(C.player);
				}
			}
		});
		hudLayer.addActor(backPackButton);

		//craft Button
        craftButton = new BuildButton(HudAssets.buttonCraft, iconSize);
        craftButton.setPosition(x, backPackButton.getY() + backPackButton.getHeight() + 5);
        craftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(buildWindow.isVisible()){
                    setWindowState(WindowState.NONE);
                } else {
					helperOff(Helper.CRAFT, null);
					// The player is the crafter: the recipes window opens when the server answers
					// for the selected crafter. The action panel stays closed for it.
					C.selected = C.player;
					actionWindow.update();
                    actionWindow.hide();
                    RECIPES.execute(C.player);
                }
            }
        });
        hudLayer.addActor(craftButton);
		
		//minimap, shown small from the first update on; a click toggles the large map
		miniMap = new MiniMap();
		miniMap.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				helperOff(Helper.MAP, null);
				toggleWindowState(WindowState.MAP);
			}
		});
		hudLayer.addActor(miniMap);

		// Credits at the top of the right-hand column, which the windows keep clear of, under the
		// small map (its frame, 110 square turned 45° and centred 70 below the top, reaches down
		// 148); the objectives at the top centre.
		creditsButton = new CreditsButton(iconSize, iconSize);
		creditsButton.setPosition(x, hudLayer.getHeight() - iconSize - 155);
		hudLayer.addActor(creditsButton);

		objectivePanel = new ObjectivePanel(180, 50, false);
		objectivePanel.setPosition((hudLayer.getWidth() - objectivePanel.getWidth()) / 2 - 40, hudLayer.getHeight() - objectivePanel.getHeight() - 5);
		hudLayer.addActor(objectivePanel);

		objectiveCompletedPanel = new ObjectivePanel(180, 50, true);
		objectiveCompletedPanel.setPosition(objectivePanel.getX(), objectivePanel.getY() - objectiveCompletedPanel.getHeight() - 5);
		hudLayer.addActor(objectiveCompletedPanel);

        // paddingRight must be set here, before the windows use it to keep clear of the right
        // button column. Windows take half the remaining width, capped at 240: a stage 500 wide
        // gives 215.
        paddingRight = iconSize + 10;
		float windowsWidth = (stage.getWidth() - paddingRight) /  2;
		if(windowsWidth > 240) windowsWidth = 240;
		inventoryPlayer = new InventoryWindow(windowsWidth, stage.getHeight() - 20);
        inventoryPlayer.setPosition(stage.getWidth() - inventoryPlayer.getWidth() - paddingRight, 10);
		inventoryPlayer.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public boolean execute(InventoryButton ib) {
				Entity firstEntity = ib.getFirstEntity();
				if(firstEntity != null) {
					// With a stash open, a speed click moves the clicked amount into the stash.
					// Otherwise the 0x10 equip bit, the value the hand slot uses, sends it to the
					// hand, and action 32 has the player consume it.
					if(inventorySelected.isVisible() && isStash(viewing)){
						new TransferAction(ib.slot.inventory.owner, ib.slot.slot, viewing, -1, ib.getActionAmount()).execute(firstEntity);
						return true;
					} else {
						if( (firstEntity.dna.equip & 0x10) == 16 ) {
							handButton.dropped(ib); //add to hand direct
							return true;
						} else if( Action.match(firstEntity.dnaState.dna.actions, 32) ) {
							new ModifyAction(C.player).execute(firstEntity); //consume it
							return true;
						} 
					}
				}
				return false;
			}
        };
        buildWindow = new BuildWindow(300, stage.getHeight() - 20);
        buildWindow.setPosition(stage.getWidth() - buildWindow.getWidth() - paddingRight, inventoryPlayer.getY());

        charWindow = new CharWindow(this, 300, stage.getHeight() - 20);
        charWindow.setPosition(stage.getWidth() - charWindow.getWidth() - paddingRight, inventoryPlayer.getY());

		inventorySelected = new InventoryWindow(windowsWidth, stage.getHeight() - 20);
		inventorySelected.setPosition(0, 10);
		inventorySelected.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public boolean execute(InventoryButton ib) {
				PICK.execute(ib.getFirstEntity());
				return true;
			}
		};

		collectWindow = new CollectWindow(windowsWidth, stage.getHeight() - 20);
		collectWindow.setPosition(0, 10);

		storeWindow = new CreditStoreWindow(stage.getWidth() - paddingRight - 10, stage.getHeight() - 20);
		storeWindow.setPosition(5, 10);

		hudLayer.addActor(inventoryPlayer);
		hudLayer.addActor(inventorySelected);
		hudLayer.addActor(collectWindow);
		hudLayer.addActor(buildWindow);
		hudLayer.addActor(charWindow);
		hudLayer.addActor(storeWindow);
		hudLayer.addActor(labelWindow);

		// actions
        actionWindow = new ActionsPanel(this, windowsWidth, 80);
		
		//prepare wave counter
		waveCounterGroup = new Group();
		waveCounterGroup.setPosition(4, 4);
		waveCounterIcon = new Image(HudAssets.iconWaveCounter);
		waveCounterLabel = new Label("", HudAssets.labelLightStyle);
		waveCounterLabel.setPosition(waveCounterIcon.getWidth() + 4, 25);
		waveCounterGroup.addActor(waveCounterIcon);
		waveCounterGroup.addActor(waveCounterLabel);
		waveCounterGroup.setVisible(false);
		hudLayer.addActor(waveCounterGroup);
		
		achievementPanel = new AchievementPanel();
		achievementPanel.setPosition(4, 0);
		achievementPanel.setVisible(false);
		
    	blood = new Image(HudAssets.white);
    	blood.setTouchable(Touchable.disabled);
    	blood.setSize(stage.getWidth(), stage.getHeight()*2);
    	blood.setColor(0.5f, 0, 0, 1);
		
		messageGroup = new Group();
		messageGroup.setTouchable(Touchable.disabled);
		messageGroupBg = new Image(HudAssets.skinAchievements);
		messageGroupBg.getColor().a = 0.75f;
		messageLabel = new Label("", HudAssets.labelLightStyle);
		messageLabel.setAlignment(1);
		
		messageGroup.addActor(messageGroupBg);
		messageGroup.addActor(messageLabel);
		
		stage.addActor(hudLayer);
		stage.addActor(achievementPanel);
		// The console stays hidden until TAB (debug) shows it.
		stage.addActor(consolePanel);
	}

	public void update(float dt) {
		if(!started) {
			// The windows need C.hud, which is set once this HUD is built.
			started = true;
			setWindowState(windowState);
		}

		if(showContainerWhenReady && viewing != null) {
			// The contents have come once the viewed container changes after the request.
			if(pendingViewing != viewing) {
				pendingViewing = viewing;
				viewingLastModified = viewing.containerLastModified;
			} else if(viewing.containerLastModified != viewingLastModified) {
				showContainerWhenReady = false;
				pendingViewing = null;
				setWindowState(WindowState.VIEW);
			}
		}

		actionWindow.update();
		if(C.player != null) backPackButton.update(C.player);

        if(refresh) {
            refresh();
        }
		
		boolean canMove = true;
		if(pinchingTime > 0 && !pinching) {
			pinchingTime -= dt;
			canMove = false;
		}
		
		boolean isDropping = false;
		if(dragging != null) {			

			if(hudLayer.lastEntity!=null && hudLayer.lastEntity.dropping) {
				isDropping = true;
			} else {
				isDropping = false;
			}

			
			canMove = false;
			if(isDropping){
				dragIcon.setVisible(false);
			} else {
				dragIcon.setVisible(true);
				// The drag icon pulses at 1.25 ± 0.2 scale with a 0.4 s period. It also eases
				// upward toward 20 units above the finger so the finger does not cover it.
				float scale = 1.25f;
				dragFxTime += dt;
				scale += MathUtils.sin(dragFxTime * MathUtils.PI * 5) * .2f;
				dragIcon.getColor().a = .9f;
				dragIcon.setSize(50 * scale, 50 * scale);
				dragIcon.setX(out.x - dragIcon.getWidth()/2);
				dragOffsetY += (20-dragOffsetY)*dt;
				dragIcon.setY(out.y - dragIcon.getHeight()/2  + dragOffsetY);
				dragIconImage.setSize(dragIcon.getWidth(), dragIcon.getHeight());
				
				//long press
				if(longPressAllowed && !longPress) {
					if(Gdx.input.isTouched()) {
						longPressTime += dt;
						if(longPressTime > 0.5f) {
							//on long press here
							longPress = true;
							
							if(dragging instanceof InventoryButton) {
								InventoryButton ib = (InventoryButton) dragging;
								dragIconLabel.setText(""+ib.slot.items.size());
								dragIconLabel.setY(dragIcon.getHeight());
								dragIconLabel.setVisible(true);
								Sounds.playLongPress();
							} else if (dragging instanceof BuildButton) {
								BuildButton bb = (BuildButton) dragging;
								if(Action.match(bb.recipeHolder.dna.actions, 2)) {
									dragIconLabel.setText(""+bb.recipeHolder.amount);
									dragIconLabel.setY(dragIcon.getHeight());
									dragIconLabel.setVisible(true);
									Sounds.playLongPress();
								}
							}
						}
					}
				} 
			}
		} else {
			dragOffsetY = 0;
		}

		// While dropping onto the crafting entity, the build window fades toward alpha 0.15 at
		// 2.5 per second. It slides right by width × (1 - alpha): at alpha 0.15 a 300-wide window
		// shifts 255 units. It fades back in once the drop ends.
		if(isDropping) {
			if(hudLayer.lastEntity == C.crafting) {
				if(buildWindow.getColor().a > 0.15f) {
					buildWindow.getColor().a -= 2.5f*dt;
					if(buildWindow.getColor().a < 0.15f) buildWindow.getColor().a = 0.15f;
					buildWindow.setX(stage.getWidth() - buildWindow.getWidth() - paddingRight + buildWindow.getWidth() * (1-buildWindow.getColor().a));
				} 
			}
			

		} else {
			if(buildWindow.getColor().a < 1) {
				buildWindow.getColor().a += 2.5f*dt;
				if(buildWindow.getColor().a > 1) buildWindow.getColor().a = 1;
				buildWindow.setX(stage.getWidth() - buildWindow.getWidth() - paddingRight + buildWindow.getWidth() * (1-buildWindow.getColor().a));
			}
		}

		

		// Holding a touch on the world, one no HUD actor took, re-sends a move to the touch point
		// once per second.
		if(canMove && Gdx.input.isTouched() && !touchedHud){
			constantMoveTime += dt;
			if(constantMoveTime > 1) {
				constantMoveTime = 0;
                inputActions.move(Gdx.input.getX(), Gdx.input.getY());
			}
		}

		updateCamera(dt);
		
		updateWave(dt);
		
		updateAchievements(dt);
		
		updateLabels();
		
		// The highlighted actor pulses its alpha between 0.2 and 1.0 twice a second.
		if(highlighted != null) {
		    highlightFxTime += dt;
		    float val = 0.6f+MathUtils.sin(highlightFxTime * MathUtils.PI * 4) * 0.4f;
		    highlighted.getColor().a = val;
		}

		// While the warning is on, blue and green pulse between 0 and 1, tinting the stats button
		// red at 1.5 cycles per second.
		if(C.environment.warning > 0) {
			C.environment.lowLifeEffectTime += dt;
			float lowLifeEffect = 0.5f+MathUtils.sin(C.environment.lowLifeEffectTime * MathUtils.PI * 3) * 0.5f;
			statsButton.getColor().b = lowLifeEffect;
			statsButton.getColor().g = lowLifeEffect;
		} else {
			statsButton.getColor().b = 1;
			statsButton.getColor().g = 1;
		}

		// The FPS label is created on first debug frame and updated once per second.
		if(C.debug) {
			if(fpsLabel == null) {
				fpsLabel = new Label("FPS: 0", HudAssets.labelLightStyle);
				fpsLabel.setPosition(statsButton.getX() - 70, 2);
				fpsLabel.setTouchable(Touchable.disabled);
				stage.addActor(fpsLabel);
			}
			fpsTimer += dt;
			if(fpsTimer>1) {
				fpsTimer = 0;
				fpsLabel.setText("FPS: "+Gdx.graphics.getFramesPerSecond());
			}
		}
	}

	private Label fpsLabel;
	private float fpsTimer;

	/**
	 * For the first second (firstFrames starts at 1) the camera snaps to the focused entity. After
	 * that it eases toward it at a factor of 5 per second, or 6 while shaking.
	 */
	private void updateCamera(float dt) {
		if(focused != null) {
			if(firstFrames > 0) {
				firstFrames -= dt;
				C.cameraPosition.x = focused.pos.x + cameraOffset.x;
				C.cameraPosition.y = focused.pos.y + cameraOffset.y;
			} else if(C.cameraShakeTimer > 0) {
				C.cameraShakeTimer -= dt;
				if(C.cameraShakeTimer <=0) {
					shakePos.set(0,0);
				} else {
					shakeTimer -= dt;
					if(shakeTimer <=0) {
						// A new shake offset is picked every 0.03 s, with amplitude min(remaining
						// shake, 1). After a zero offset it jumps to a full ±amplitude corner;
						// otherwise it picks a random point within ±0.8 of the amplitude.
						if(shakePos.x == 0) {
		    				shakePos.x = (MathUtils.randomBoolean() ? -1 : 1) * Math.min(C.cameraShakeTimer, 1);
		    				shakePos.y = (MathUtils.randomBoolean() ? -1 : 1) * Math.min(C.cameraShakeTimer, 1);
		    			} else {
		    				shakePos.x = MathUtils.random(-0.8f, 0.8f) * Math.min(C.cameraShakeTimer, 1);
		    				shakePos.y = MathUtils.random(-0.8f, 0.8f) * Math.min(C.cameraShakeTimer, 1);
		    			}
	    				shakeTimer = 0.03f;
					}
					C.cameraPosition.x += (focused.pos.x + cameraOffset.x + shakePos.x - C.cameraPosition.x) *dt * 6;
					C.cameraPosition.y += (focused.pos.y + cameraOffset.y + shakePos.y - C.cameraPosition.y) *dt * 6;
				}
			} else {
				C.cameraPosition.x += (focused.pos.x + cameraOffset.x - C.cameraPosition.x) *dt * 5;
				C.cameraPosition.y += (focused.pos.y + cameraOffset.y - C.cameraPosition.y) *dt * 5;
			}
		}
	}

	/**
	 * Completed achievements are shown one at a time, 2 s for tips and 3 s otherwise. Only when
	 * that queue is empty and the timer has run out is the changed flag cleared and the next
	 * achievement or tutorial helper shown.
	 */
	private void updateAchievements(float dt) {
        if( C.achievements.changed ) {
            if(achievementTimer <=0 && C.achievements.completed.isEmpty()) {

                C.achievements.changed = false;
                if(C.showTutorial && C.achievements.nextAchievement!=null) {

					Achievement nextAchievement = C.achievements.nextAchievement;

					helper = nextAchievement.helper;
					if(helper != null) {
						// Helper action codes 1, 2 and 7 are the same bytes the backpack, build
						// and map click handlers pass to helperOff. Those handlers clear the
						// highlight when the player follows the hint.
						if(helper.action == 1) {
							helperOn(backPackButton, Helper.INVENTORY, null);
						}else if(helper.action == 2) {
							helperOn(craftButton, Helper.CRAFT, null);
						}else if(helper.action == 7) {
							helperOn(miniMap, Helper.MAP, null);
						}
						if(actionWindow.isVisible() && actionWindow.focused != null) {
							if(helper.hasDna(actionWindow.focused.dna)) {
								actionWindow.forceUpdate(actionWindow.focused);
							} else {
								actionWindow.hide();
							}
						}
					}
					achievementPanel.show(nextAchievement);
                } else {
					helper = null;
                	achievementPanel.hide();
                }

            } else if(achievementTimer <=0){
            	helper = null;
            	if(highlighted!= null){
                    highlighted.getColor().a = 1;
                    highlighted = null;
                    if(buildWindow.isVisible()) setWindowState(WindowState.NONE);
                }
                Sounds.playAchievement();
                Achievement a = C.achievements.completed.remove(0);
                achievementTimer = a.tip ? 2 : 3;
                achievementPanel.showCompleted(a);
            } else {
                achievementTimer -= dt;
            }
        }
	}


    /**
     * The countdown is seeded from the world wave state plus one and then runs locally, ticking
     * once per second. For example, 125.4 left shows "2:05". The label moves up to 50 so it does
     * not overlap a visible achievement panel.
     */
    private void updateWave(float dt) {
		if(localWaveState <= 0 && C.vision.worldState.waveState > 0) {
			localWaveState = C.vision.worldState.waveState + 1;
		}
        if(localWaveState > 0) {
    		waveCounterTimer += dt;
    		if(waveCounterTimer >=1){
    			localWaveState -= waveCounterTimer;
    			waveCounterTimer = 0;
    			waveCounterGroup.setVisible(true);
    			if(achievementPanel.isVisible()) waveCounterGroup.setY(50);
    			else waveCounterGroup.setY(4);
    			
    			int minutes = (int)(localWaveState/60);
    			int seconds = (int)(localWaveState-minutes*60);
    			String secondsText;
    			if(seconds < 10) {
    				secondsText = "0"+seconds;
    			} else {
    				secondsText = ""+seconds;
    			}
    			waveCounterLabel.setText(""+minutes+":"+secondsText);
    		}
    	} else {
    		waveCounterGroup.setVisible(false);
    	}
    }


	/**
	 * Labels are rebuilt every frame. The world's 2D y is the camera's z axis. Projected pixels
	 * are scaled into stage units, and each label is right-aligned to the point and raised by 65 ×
	 * entity scale.
	 */
	private void updateLabels() {
		labelGroup.clear();
		
		for(int i=0; i < C.vision.visibleEntities.count ; i++) {
			Entity e = C.vision.visibleEntities.entities[i];
			if(e.label != null) {
				tempV3.set(e.pos.x, 0, e.pos.y);
				camera.project(tempV3);
				e.label.setPosition(tempV3.x * aspectX - e.label.getWidth(), tempV3.y * aspectY + e.scale.y*65);
				labelGroup.addActor(e.label);
			}
		}
	}

	/**
	 * Closes every window, then opens the one the state names: INVENTORY the player's, VIEW the
	 * viewed container (a stash opens with the player's inventory, anything else in the collect
	 * window), CRAFT the selected crafter's recipes, RENAME the selected entity's label, CHAR the
	 * character, STORE the credit store and MAP the large map.
	 */
	public void setWindowState(WindowState state) {
		windowState = state;

		inventoryPlayer.setVisible(false);
		inventorySelected.setVisible(false);
		collectWindow.setVisible(false);
		buildWindow.setVisible(false);
		charWindow.setVisible(false);
		storeWindow.setVisible(false);
		labelWindow.setVisible(false);

		switch(state) {
		case INVENTORY:
			inventoryPlayer.show(C.player);
			break;
		case VIEW:
			if(isStash(viewing)) {
				// Stashes also open the player inventory so items can be moved between the two.
				inventorySelected.show(viewing);
				inventoryPlayer.show(C.player);
			} else {
				collectWindow.show(viewing);
			}
			actionWindow.hide();
			break;
		case CRAFT:
			// The player's own recipes are built with the build button; another crafter's are
			// crafted into the backpack.
			C.crafterSelected = C.selected;
			buildWindow.show(C.crafterSelected, C.crafterSelected == C.player);
			break;
		case RENAME:
			labelWindow.show(C.selected);
			actionWindow.hide();
			break;
		case CHAR:
			charWindow.show(C.player);
			actionWindow.hide();
			break;
		case STORE:
			storeWindow.show();
			actionWindow.hide();
			break;
		default:
			break;
		}

		miniMap.show(state == WindowState.MAP ? MiniMap.Mode.LARGE : MiniMap.Mode.SMALL);
		refresh = true;
	}

	/**
	 * Opening the open state again closes it.
	 */
	public void toggleWindowState(WindowState state) {
		setWindowState(windowState == state ? WindowState.NONE : state);
	}

	public WindowState getWindowState() {
		return windowState;
	}

	private boolean isStash(Entity entity) {
		return entity!=null && entity.dna !=null && entity.dna.container !=null && entity.dna.container.stash;
	}
	
	/**
	 * Shows the recipe on the build button, for the crafter the recipes window lists.
	 */
	public void selectRecipe(RecipeHolder recipe) {
		selectedRecipe = recipe;
		craftButton.select(recipe, C.crafterSelected);
	}

	/**
	 * Drops the selection; the action panel hides on its next update.
	 */
	public void clearSelection() {
		C.selected = null;
		inputActions.clearLastClicked();
	}

	public void flyingIcon(Drawable icon, Actor from, Actor to) {
		flyingIcon(icon, from, to, to.getWidth() / 2, to.getHeight() / 2, 0);
	}

	/**
	 * Flies icon from the lower-left corner of from to the point (x, y) inside to, after delay
	 * seconds.
	 */
	public void flyingIcon(Drawable icon, Actor from, Actor to, float x, float y, float delay) {
		from.localToStageCoordinates(flyFrom.set(0, 0));
		to.localToStageCoordinates(flyTo.set(x, y));
		FlyingIcon flyingIcon = new FlyingIcon(icon, flyFrom.x, flyFrom.y, flyTo.x, flyTo.y, delay);
		flyingIcon.setTouchable(Touchable.disabled);
		stage.addActor(flyingIcon);
	}

    /**
     * Debug-only keys toggle the console and step zoom by 0.05 or reset it to 1. Three keys open
     * the options in every build.
     */
    @Override
	public boolean keyUp(int keycode) {
		if(C.debug) {
			if(Keys.TAB == keycode) {
				// A hidden console gives the keyboard back.
				consolePanel.setVisible(!consolePanel.isVisible());
				if(!consolePanel.isVisible()) stage.setKeyboardFocus(null);
			}
			if(keycode == Keys.UP) {
				C.settings.zoom -= 0.05f;
			} else if(keycode == Keys.DOWN) {
				C.settings.zoom += 0.05f;
			} else if(keycode == Keys.Z) {
				C.settings.zoom = 1;
			}
		}
		if(keycode == Keys.BACK || keycode == Keys.MENU || keycode == Keys.ESCAPE) {
            C.options();
		}
		return stage.keyUp(keycode);
	}

	/**
	 * Only one drag runs at a time; later calls are ignored until touchUp clears dragging.
	 */
	public void drag(Draggable draggable) {

		if(dragging == null) {
			canDrop = false;
			dragging = draggable;
			dragIconLabel.setVisible(false);
			dragIconImage.setDrawable(dragging.dragIcon());
			dragIcon.setSize(50, 50);
			stage.screenToStageCoordinates(out.set(Gdx.input.getX(), Gdx.input.getY()));
			dragIcon.setPosition(out.x - dragIcon.getWidth()/2, out.y - dragIcon.getHeight()/2);
			dragIcon.clearActions();
			stage.addActor(dragIcon);
		}

	}

	/**
	 * The Droppable under a stage point: the actor hit, or the button that a hit label or image
	 * belongs to.
	 */
	private Actor dropTarget(float x, float y) {
		Actor hit = hudLayer.hit(x, y, true);
		if(hit != null && !(hit instanceof Droppable) && hit.getParent() instanceof Button) hit = hit.getParent();
		return hit;
	}

	/**
	 * Pointer 0 records the touch-down point. Any further pointer starts a pinch from its distance
	 * to that point (×0.1) and the current zoom.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		boolean touched = false;

		
		pinching = false;
		if(pointer == 0) {
			mousePos.set(x,y);
		} else {
			pinching = true;
			pinchDistance = mousePos.dst(x, y) * 0.1f;
			pinchInitialValue = C.settings.zoom;
		} 

		// A NullPointerException from the stage is logged and the touch is reported as unhandled.
		try {
			stage.screenToStageCoordinates(touchPos.set(x, y));
			touchedActor = stage.hit(touchPos.x, touchPos.y, true);
			touched = stage.touchDown(x, y, pointer, button);
		} catch (NullPointerException e) {
			Ge.log.e("Hud.touchDown() - NullPointerException");
		}
		// A touch on a window or panel, even on a part with no listener, is not a world touch.
		touchedHud = touched || (touchedActor != null && touchedActor != hudLayer);
		
		return touched;
	}

	/**
	 * During a pinch only the second finger changes zoom, measured against the first finger's
	 * touch-down point. Zoom is initial × start distance / current distance, clamped to 0.7–1.1:
	 * with start 20, current 40 and initial 1, it gives 0.5 and is clamped to 0.7.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		boolean touchDragged = false;
		
		if(pinching) {
			longPressAllowed = false;
			if(pointer > 0 && pinchDistance > 0) {
				pinchingTime = 0.25f;
				float d = mousePos.dst(x, y) * 0.1f;
				if(d > 0) {
					C.settings.zoom = pinchInitialValue * (pinchDistance / d);
					if(C.settings.zoom < 0.7f) C.settings.zoom = 0.7f;
					else if(C.settings.zoom > 1.1f) C.settings.zoom = 1.1f;
				}
			} 
			touchDragged = stage.touchDragged(x, y, pointer);
		} else {
			// Squared distance over 250 means the pointer has moved about 16 pixels from
			// touch-down. Past that it counts as a drag and long press is cancelled until the next
			// touchUp.
			if(mousePos.dst2(x, y) > 500*0.5f) {
				longPressAllowed = false;
				if( dragging != null ) {
					stage.screenToStageCoordinates(out.set(x, y));
					
					Actor hit = dropTarget(out.x, out.y);
					dragIcon.setPosition(out.x - dragIcon.getWidth()/2, out.y - dragIcon.getHeight()/2);
					canDrop = false;
					if(hit instanceof Droppable && ((Droppable)hit).accept(dragging)){
						canDrop = true;
					}
					
					// The entity is flagged as a drop target only when the hit is the HUD layer
					// itself and the dragged item is accepted. update() reads this flag to hide
					// the drag icon and fade the build window.
					if(hudLayer.lastEntity != null) hudLayer.lastEntity.dropping = canDrop && hit == hudLayer;
					
				} else if(C.selected != null){
					// A world drag starts only if the selected entity matches action 2 and the
					// touch-down point lies on it. The shared draggingItem is reused for every
					// such drag.
					if(Action.match(C.selected.dnaState.dna.actions, 2) && inputActions.isAt(C.selected, mousePos.x, mousePos.y) ) {
						draggingItem.entity = C.selected;
						drag(draggingItem);
					}
				}

			}
			touchDragged = stage.touchDragged(x, y, pointer);
		} 
		return touchDragged;
	}

	/**
	 * Touches are ignored until the global game objects exist. The finally block resets long-press
	 * state even on the early returns below.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean touchUp = false;
		
		if(
				C.hud != null && C.messenger != null && C.entities != null && C.vision != null) {
		
				try {
			
					constantMoveTime = 0;
					
					if(pinching) {
						pinching = false;
						return false;
					}
					
					// pinchingTime is set to 0.25 s while pinching. A finger lifted within that
					// time after a pinch must not count as a click or a drop.
					if(pinchingTime > 0)  return false; //do not touch up when pinching
		
					
					if(dragging != null) {
						
						stage.screenToStageCoordinates(out.set(x, y));
		    			Actor hit = dropTarget(out.x, out.y);
		
						if(hit instanceof Droppable) {
							Droppable droppable = (Droppable) hit;
		    				droppable.dropped(dragging);
						}
						
						hudLayer.afterDrop();
	
						
						// dragging is cleared right away, so a new drag can start while the old
						// icon is still fading out.
						dragIcon.addAction(sequence(fadeOut(0.5f), removeActor()));
						
						dragging = null;
	
						C.crafting = null;
						touchUp = stage.touchUp(x, y, pointer, button);
					} else {
						touchUp = stage.touchUp(x, y, pointer, button);
						// A touch no HUD actor handled or lay under becomes a world click. It
						// reports true so the touch counts as consumed.
						if(!touchUp && !touchedHud) {
							inputActions.click(x, y);
							return true;
						} else if(touchedActor != null && touchedActor.firstAscendant(Button.class) != null) {
							Sounds.playClick();
						}
					}
				} finally {
					longPressTime = 0;
					longPress = false;
					longPressAllowed = true;
				}
			}
		return touchUp;
	}
	
	

	private float paddingRight;
	private Label messageLabel;
	private Group messageGroup;
	private Image messageGroupBg;
	


	public void toWorldCoords(float x, float y, boolean rounded, Vector2 out) {
		inputActions.toWorldCoords(x, y, rounded, out);
	}


	private Entity focused;

	/**
	 * Decides which entity the camera follows: the crafter while its recipes are open, or the
	 * viewed entity when a container window shows something other than the equipped item.
	 * Otherwise it follows the player.
	 */
	private void refresh() {
		refresh = false;

		inventoryPlayer.setY(10);
        buildWindow.setY(10);
		
		focused = C.player;
		if(buildWindow.isVisible()) {
			// With the build window open, the player inventory sits to its left with a 5-unit gap.
			inventoryPlayer.setX(buildWindow.getX() - inventoryPlayer.getWidth() - 5);
			focused = C.crafterSelected;
		} else {
			inventoryPlayer.setX(stage.getWidth() - inventoryPlayer.getWidth() - paddingRight);
		}
		
		if((inventorySelected.isVisible() || collectWindow.isVisible()) && viewing != equippedButton.item) {
			focused = viewing;
		}
		
		// Offsets add up per open window. Player inventory plus build window gives (2.65, 2.65).
		cameraOffset.set(0,0);
		if(inventoryPlayer.isVisible()) {
			cameraOffset.add(1.25f, 1.25f);
		}
		if(buildWindow.isVisible()) {
			cameraOffset.add(1.4f, 1.4f);
		}
		if(inventorySelected.isVisible() || collectWindow.isVisible()) {
			cameraOffset.add(-0.5f, -0.5f);
		}

	}


	public void showWavesCompleted() {
		WavesCompletedPanel messageActor = new WavesCompletedPanel();
		messageActor.getColor().a = 0;
		messageActor.setPosition((stage.getWidth() - messageActor.getWidth())/2, (stage.getHeight() - messageActor.getHeight())/2);
		messageActor.addAction(
			fadeIn(1)
		);
		stage.addActor(messageActor);
	}

	/**
	 * Highlights only when the current tutorial helper matches the action and dna. The previous
	 * highlight is restored to full alpha first. Returns whether the highlight was applied.
	 */
	public boolean helperOn(Actor actor, byte helperAction, Dna actionDna) {
	    if(helper!=null && helper.is(helperAction, actionDna)) {
            if(highlighted != null) highlighted.getColor().a = 1;
            highlighted = actor;
            return true;
        }
        return false;
    }
	public void helperOff(byte helperAction, Dna actionDna) {
        if(helper!=null && helper.is(helperAction, actionDna)) {
            if(highlighted != null) highlighted.getColor().a = 1;
            highlighted = null;
        }
    }

	/**
	 * The box is sized to the text plus 40 of padding and 60 high, centered on the stage. It is
	 * added to the stage only once; a new message replaces the running fade of the last one.
	 */
	public void showMessage(String msg, com.badlogic.gdx.scenes.scene2d.Action action) {
		messageLabel.setText(msg);
		messageGroup.setSize(messageLabel.getPrefWidth() + 40, 60);
		messageGroup.setPosition((stage.getWidth() - messageGroup.getWidth())/2, (stage.getHeight() - messageGroup.getHeight())/2);
		messageLabel.setSize(messageGroup.getWidth(), messageGroup.getHeight());
		messageGroupBg.setSize(messageGroup.getWidth(), messageGroup.getHeight());
		if(messageGroup.getParent() == null) stage.addActor(messageGroup);
		messageGroup.clearActions();
		if(action!=null) messageGroup.addAction(action);
	}
	
	/**
	 * Alpha is reset first because the previous fade left these actors transparent. The blood
	 * fades over 10 s and the message over 6 s.
	 */
	public void showDeadEffect() {
		blood.getColor().a = 1;
		messageGroup.getColor().a = 1;
		blood.addAction( sequence(fadeOut(10f), removeActor()) );
		stage.addActor(blood);
	
		showMessage(Ge.translate("hud.DeadMessage"), sequence(fadeOut(6f), removeActor()) );
	}

	public void setPaused(boolean paused) {
		if(paused ) {
			showMessage(Ge.translate("hud.Paused"), fadeIn(0.5f));
		} else {
			if(messageGroup.getParent() != null) messageGroup.addAction(sequence(fadeOut(0.5f), removeActor()));
		}
	}

	public boolean isLongPress() {
		return longPress;
	}

	@Override
	public boolean keyDown(int keycode) {
		return stage.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		return stage.keyTyped(character);
	}

	/**
	 * A scroll no HUD actor takes zooms the world, 0.05 a step, within the pinch's 0.7–1.1.
	 */
	@Override
	public boolean scrolled(float amountX, float amountY) {
		if(stage.scrolled(amountX, amountY)) return true;
		C.settings.zoom = MathUtils.clamp(C.settings.zoom + amountY * 0.05f, 0.7f, 1.1f);
		return true;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return stage.mouseMoved(x, y);
	}

	/**
	 * The HUD holds no GL resources of its own: it leaves the stage, which GameScreen disposes,
	 * and stops taking input.
	 */
	@Override
	public void dispose() {
		stage.clear();
		if(Gdx.input.getInputProcessor() == this) Gdx.input.setInputProcessor(null);
	}

}
