package com.pridanix.client.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.Remove;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import fabrica.ge.Ge;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.console.ConsolePanel;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.InputActions;
import com.pridanix.client.game.action.EquipAction;
import com.pridanix.client.game.action.LabelAction;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Hud implements InputProcessor {
	protected static final int STATE_NONE = 0;
	protected static final int STATE_ACTIONS = 1;
	protected static final int STATE_INVENTORY = 2;
	protected static final int STATE_CRAFT = 4;
	
	public static final ViewAction VIEW = new ViewAction();
	public static final TransferAction PICK = new TransferAction();
	public static final RotateAction ROTATE = new RotateAction();
	public static final SwitchAction SWITCH = new SwitchAction();
	public static final PlayerAction RECIPES = new RecipesAction();
	public static final PlayerAction LABEL = new LabelAction();
	public static final PlayerAction EQUIP_RIGHT_HAND = new EquipAction((byte) 16);
	public static final PlayerAction STRIP = new EquipAction((byte) 0);
	
	private static final Vector3 tempV3 = new Vector3();

	protected final Stage stage;
	public final Camera camera;
	
	Vector2 out = new Vector2();

	public final InputActions inputActions;
	private float firstFrames;
	
	//huds
	private EquipSlotButton handButton;
	private BackPackButton backPackButton;
	private final PlayerStatsButton statsButton;
	private EquippedItemButton equippedButton;
	
	private Group labelGroup;

	protected DropPanel hudLayer;
	private Group dragIcon;
	private Image dragIconImage;
	private Label dragIconLabel;
	private final DraggingItem draggingItem;
	private float aspectX;
	private float aspectY;

	public final MiniMap miniMap;
    private Button craftButton;
	
	public final InventoryWindow inventoryPlayer;
	private CharWindow charWindow;
	private Window craftWindow;
	private Group craftHud;
	private ArrayList<CraftButton> craftButtons;
	public final InventoryWindow inventorySelected;
	private final LabelWindow labelWindow;
    public final ActionsPanel actionWindow;
    private final Vector2 cameraOffset;

	//dragging and drawing
    public Draggable dragging;
    private boolean canDrop;
    
	private ConsolePanel consolePanel;

    protected InventoryButton selectedItem;
    protected RecipeHolder selectedRecipe;
	private float pinchDistance;
	private final Vector2 mousePos = new Vector2();
	private boolean pinching;
	private float pinchInitialValue;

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
	private AchievementPanel achievementPanel;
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
		this.aspectX = stage.width() / Gdx.graphics.getWidth();
		this.aspectY = stage.height() / Gdx.graphics.getHeight();
		this.cameraOffset = new Vector2();
		this.inputActions = new InputActions(this, camera);
		this.firstFrames = 1;
		// The first update then positions the windows and picks the camera target.
		this.refresh = true;
		
		labelWindow = new LabelWindow(this);

		consolePanel = new ConsolePanel(stage.width(), stage.height());

		craftButtons = new ArrayList<CraftButton>();
		
		labelGroup = new Group();
		labelGroup.width = stage.width();
		labelGroup.height = stage.height();
		// Added before the HUD layer so entity labels draw beneath the HUD.
		stage.addActor(labelGroup);

		hudLayer = new DropPanel(this);
		hudLayer.width = stage.width();
		hudLayer.height = stage.height();

		//top icons
		dragIconImage = new Image();
		dragIconLabel = new Label("", HudAssets.labelLightStyle);
		dragIconLabel.setAlignment(1);
		
		dragIcon = new Group();
		dragIcon.addActor(dragIconImage);
		dragIcon.addActor(dragIconLabel);
		
		draggingItem = new DraggingItem();
        
		final float iconSize = 80;
		// Right-hand column of 80-unit buttons stacked upward with 5-unit gaps: stats at 5, hand
		// at 90, backpack at 175, craft at 260.
		float x = hudLayer.width - iconSize - 10;
		

		statsButton = new PlayerStatsButton();
		statsButton.width = iconSize;
		statsButton.height = iconSize;
		statsButton.x = x;
		statsButton.y = 5;
		statsButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if(charWindow.isVisible()){
					charWindow.hide();
				} else {
					showChar();
				}
			}
		});
		hudLayer.addActor(statsButton);
		
		// hand Button
		handButton = new EquipSlotButton(16, HudAssets.buttonHand);
		handButton.width = iconSize;
		handButton.height = iconSize;
		handButton.x = x;
		handButton.y = statsButton.y + statsButton.height + 5;
		hudLayer.addActor(handButton);

		equippedButton = new EquippedItemButton(this);
	    equippedButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if(equippedButton.item != null){
					Dna dna = equippedButton.item.dna;
					if(dna.container != null && dna.container.stash) { //open stash
						VIEW.execute(equippedButton.item);
					} 
				}
			}

		});

		//backpack Button
		backPackButton = new BackPackButton(HudAssets.buttonBackpack);
		backPackButton.width = iconSize;
		backPackButton.height = iconSize;
		backPackButton.x = x;
		backPackButton.y = handButton.y + handButton.height + 5;
		backPackButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if(inventoryPlayer.isVisible()){
					inventoryPlayer.hide();
					// The selected inventory is closed only when it shows the equipped item's
					// contents.
					if(C.viewing == equippedButton.item) inventorySelected.hide();
					refresh = true;
				} else {
					helperOff((byte) 1, null);
					showContainer(C.player);
					VIEW.execute(C.player);
				}
			}
		});
		hudLayer.addActor(backPackButton);

		//craft Button
        craftButton = new Button(HudAssets.buttonCraft);
        craftButton.width = iconSize;
        craftButton.height = iconSize;
        craftButton.x = x;
        craftButton.y = backPackButton.y + backPackButton.height + 5;
        craftButton.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                if(craftWindow.isVisible()){
                    craftWindow.hide();
                    refresh = true;
                } else {
					helperOff((byte) 2, null);
                    hideActions();
                    inventorySelected.hide();
                    C.crafterSelected = C.player;
                    RECIPES.execute(C.player);
                }
            }
        });
        hudLayer.addActor(craftButton);
		
		
		//minimap
		miniMap = new MiniMap(this);
		hudLayer.addActor(miniMap);

        // paddingRight must be set here, before the windows use it to keep clear of the right
        // button column. Windows take half the remaining width, capped at 240: a stage 800 wide
        // gives 355, so 240.
        paddingRight = 90;
		float windowsWidth = (stage.width() - paddingRight) /  2;
		if(windowsWidth > 240) windowsWidth = 240;
		inventoryPlayer = new InventoryWindow(this, windowsWidth, stage.height() - 20);
        inventoryPlayer.setColor(0.9375f, 0.703125f, 0.1953125f);
        inventoryPlayer.x = stage.width() - inventoryPlayer.width - paddingRight;
        inventoryPlayer.y = 10;
		inventoryPlayer.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public void execute(InventoryButton ib) {
				Entity firstEntity = ib.getFirstEntity();
				if(firstEntity != null) {
					inventoryPlayer.focused = C.player;
					// With a stash open, a speed click moves the item into the stash. Otherwise
					// the 0x10 equip bit, the value the hand slot uses, sends it to the hand, and
					// action 32 sends it to the stats button.
					if(inventorySelected.isVisible() && isStash(inventorySelected.focused)){
						new TransferAction((Entity) ib.slot.inventory.owner, ib.slot.slot, inventorySelected.focused, -1).execute(ib.getFirstEntity());
					} else {
						if( (firstEntity.dna.equip & 0x10) == 16 ) {
							handButton.dropped(ib); //add to hand direct
						} else if( Action.match(firstEntity.dnaState.dna.actions, 32) ) {
							statsButton.dropped(ib); //wear it
						} 
					}
				};
			}

            private boolean isStash(Entity entity) {
                return entity!=null && entity.dna !=null && entity.dna.container !=null && entity.dna.container.stash;
            }

        };
        craftHud = new Group();
        craftWindow = new Window(this, 300, stage.height() - 20);
	    craftWindow.setColor(0.35f, 0.55f, 0.75f);
        craftWindow.x = stage.width() - craftWindow.width - paddingRight;
        craftWindow.y = inventoryPlayer.y;
        craftWindow.contents(craftHud);

        charWindow = new CharWindow(this, windowsWidth, stage.height() - 20);
	    charWindow.setColor(inventoryPlayer.color);
        charWindow.x = stage.width() - charWindow.width - paddingRight;
        charWindow.y = inventoryPlayer.y;

		inventorySelected = new InventoryWindow(this, windowsWidth, stage.height() - 20);
		inventorySelected.setColor(0.5f, 0.7f, 0.4f);
		inventorySelected.x = 0;
		inventorySelected.y = 10;
		inventorySelected.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public void execute(InventoryButton ib) {
				PICK.execute(ib.getFirstEntity());
			}
		};

		// actions
        actionWindow = new ActionsPanel(this, windowsWidth, 80);
		actionWindow.x = 0;
		actionWindow.y = stage.height() - actionWindow.height;
		
		//prepare wave counter
		waveCounterGroup = new Group();
		waveCounterGroup.x = 4;
		waveCounterGroup.y = 4;
		waveCounterIcon = new Image(HudAssets.iconWaveCounter);
		waveCounterLabel = new Label("", HudAssets.labelLightStyle);
		waveCounterLabel.x = waveCounterIcon.width + 4;
		waveCounterLabel.y = 25;
		waveCounterGroup.addActor(waveCounterIcon);
		waveCounterGroup.addActor(waveCounterLabel);
		waveCounterGroup.visible = false;
		hudLayer.addActor(waveCounterGroup);
		
		achievementPanel = new AchievementPanel();
		achievementPanel.x = 4;
		achievementPanel.y = 0;
		achievementPanel.visible = false;
		
    	blood = new Image(HudAssets.white);
    	blood.width = stage.width();
    	blood.height = stage.height()*2;
    	blood.color.set(0.5f, 0, 0, 1);
		
		messageGroup = new Group();
		messageGroupBg = new Image(HudAssets.skinAchievements);
		messageGroupBg.color.a = 0.75f;
		messageLabel = new Label("", HudAssets.labelLightStyle);
		messageLabel.setAlignment(1);
		
		messageGroup.addActor(messageGroupBg);
		messageGroup.addActor(messageLabel);
		
		stage.addActor(hudLayer);
		stage.addActor(achievementPanel);
	}


	/**
	 * Null removes the equipped icon. Otherwise the 50-unit icon is placed 15 right and 20 up
	 * inside the 80-unit hand button, and added only once.
	 */
	public void showEquip(Entity item) {
	    if(item == null) {
	        if(equippedButton.parent != null) equippedButton.remove();
	    } else {
	        equippedButton.equip(item, C.context.getEntityIcon(item));
			equippedButton.width = 50;
			equippedButton.height = 50;
	        equippedButton.x = 15 + handButton.x;
	        equippedButton.y = 20 + handButton.y;
			if(equippedButton.parent == null) hudLayer.addActor(equippedButton);
	    }
	}

	public void update(float dt) {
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
				dragIcon.visible = false;
			} else {
				dragIcon.visible = true;
				// The drag icon pulses at 1.25 ± 0.2 scale with a 0.4 s period. It also eases
				// upward toward 20 units above the finger so the finger does not cover it.
				float scale = 1.25f;
				dragFxTime += dt;
				scale += MathUtils.sin(dragFxTime * MathUtils.PI * 5) * .2f;
				dragIcon.color.a = .9f;
				dragIcon.scaleX = scale;
				dragIcon.scaleY = scale;
				dragIcon.width = 50 * scale;
				dragIcon.height = dragIcon.width;
				dragIcon.x = out.x - dragIcon.width/2;
				dragOffsetY += (20-dragOffsetY)*dt;
				dragIcon.y = out.y - dragIcon.height/2  + dragOffsetY;
				dragIconImage.width = dragIcon.width;
				dragIconImage.height = dragIcon.height;
				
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
								dragIconLabel.y = dragIcon.height;
								dragIconLabel.visible = true;
								Sounds.playLongPress();
							} else if (dragging instanceof CraftButton) {
								CraftButton cb = (CraftButton) dragging;
								if(Action.match(cb.recipeHolder.dna.actions, 2)) {
									dragIconLabel.setText(""+cb.recipeHolder.amount);
									dragIconLabel.y = dragIcon.height;
									dragIconLabel.visible = true;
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
		
		miniMap.update();

		// While dropping onto the crafting entity, the craft window fades toward alpha 0.15 at 2.5
		// per second. It slides right by width × (1 - alpha): at alpha 0.15 a 300-wide window
		// shifts 255 units. It fades back in once the drop ends.
		if(isDropping) {
			if(hudLayer.lastEntity == C.crafting) {
				if(craftWindow.color.a > 0.15f) {
					craftWindow.color.a -= 2.5f*dt;
					if(craftWindow.color.a < 0.15f) craftWindow.color.a = 0.15f;
					craftWindow.x = stage.width() - craftWindow.width - paddingRight + craftWindow.width * (1-craftWindow.color.a);
				} 
			}
			

		} else {
			if(craftWindow.color.a < 1) {
				craftWindow.color.a += 2.5f*dt;
				if(craftWindow.color.a > 1) craftWindow.color.a = 1;
				craftWindow.x = stage.width() - craftWindow.width - paddingRight + craftWindow.width * (1-craftWindow.color.a);
			}
		}

		

		// Holding a touch on the world, not on any actor, re-sends a move to the touch point once
		// per second.
		if(canMove && Gdx.input.isTouched() && stage.getLastTouchedChild() == null){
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
		    highlighted.color.a = val;
		}

		// While the warning is on, blue and green pulse between 0 and 1, tinting the stats button
		// red at 1.5 cycles per second.
		if(C.environment.warning > 0) {
			C.environment.lowLifeEffectTime += dt;
			float lowLifeEffect = 0.5f+MathUtils.sin(C.environment.lowLifeEffectTime * MathUtils.PI * 3) * 0.5f;
			statsButton.color.b = lowLifeEffect;
			statsButton.color.g = lowLifeEffect;
		} else {
			statsButton.color.b = 1;
			statsButton.color.g = 1;
		}

		// The FPS label is created on first debug frame and updated once per second.
		if(C.debug) {
			if(fpsLabel == null) {
				fpsLabel = new Label("FPS: 0", HudAssets.labelLightStyle);
				fpsLabel.x = statsButton.x - 70;
				fpsLabel.y = 2;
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
						// Helper action codes 1, 2 and 7 are the same bytes the backpack and craft
						// click handlers pass to helperOff. Those handlers clear the highlight
						// when the player follows the hint.
						if(helper.action == 1) {
							helperOn(backPackButton, (byte) 1, null);
						}else if(helper.action == 2) {
							helperOn(craftButton, (byte) 2, null);
						}else if(helper.action == 7) {
							helperOn(miniMap, (byte) 7, null);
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
                    highlighted.color.a = 1;
                    highlighted = null;
                    if(craftWindow.isVisible()) craftWindow.hide();
                }
                Sounds.playAchievement();
                Achievement a = C.achievements.completed.remove(0);
                achievementTimer = a.isTip() ? 2 : 3;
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
    			waveCounterGroup.visible = true;
    			if(achievementPanel.visible) waveCounterGroup.y = 50;
    			else waveCounterGroup.y = 4;
    			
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
    		waveCounterGroup.visible = false;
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
				e.label.x = tempV3.x * aspectX - e.label.width;
				e.label.y = tempV3.y * aspectY + e.scale.y*65;
				labelGroup.addActor(e.label);
			}
		}
	}

	public void showContainer(Entity selected) {
		if(selected!=null) {
			if(selected == C.player) {
				inventoryPlayer.show(selected, false);
			} else {
				boolean stash = (selected.dnaState.dna.container!=null && selected.dnaState.dna.container.stash);
				// Stashes get a 5-column view and also open the player inventory so items can be
				// moved between the two.
				inventorySelected.setColumns( stash ? 5 : 2 );
				inventorySelected.show(selected, !stash);
				craftWindow.hide();
				if(stash && !inventoryPlayer.isVisible()) {
					inventoryPlayer.show(C.player,false);
				} 
				hideActions();
			}
			charWindow.hide();
			refresh = true;
		}

	}
	
	public void selectCraft(RecipeHolder recipe) {
		selectedRecipe = recipe;
		for(CraftButton cb : craftButtons) cb.select(recipe);
	}

    /**
     * Debug-only keys toggle the console and step zoom by 0.05 or reset it to 1. Three keys open
     * the options in every build.
     */
    @Override
	public boolean keyUp(int keycode) {
		if(C.debug) {
			if(61 == keycode) {
				if(consolePanel.parent == null) {
					stage.addActor(consolePanel);
				} else {
					consolePanel.markToRemove(true);
				}
			}
			if(keycode == 19) {
				C.settings.zoom -= 0.05f;
			} else if(keycode == 20) {
				C.settings.zoom += 0.05f;
			} else if(keycode == 54) {
				C.settings.zoom = 1;
			}
		}
		if(keycode == 4 || keycode == 82 || keycode == 131) {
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
			dragIconLabel.visible = false;
			dragIconImage.setRegion(dragging.dragIcon());
			dragIcon.width = 50;
			dragIcon.height = 50;
			stage.toStageCoordinates(Gdx.input.getX(),  Gdx.input.getY(), out);
			dragIcon.x = out.x - dragIcon.width/2;
			dragIcon.y = out.y - dragIcon.height/2;
			dragIcon.clearActions();
			stage.addActor(dragIcon);
		}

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
			touched = stage.touchDown(x, y, pointer, button);
		} catch (NullPointerException e) {
			Ge.log.e("Hud.touchDown() - NullPointerException");
		}
		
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
					stage.toStageCoordinates(x, y, out);
					
					Actor hit = hudLayer.hit(out.x, out.y);
					dragIcon.x = out.x - dragIcon.width/2;
					dragIcon.y = out.y - dragIcon.height/2;
					canDrop = false;
					if(hit instanceof Droppable && ((Droppable)hit).accept(dragging)){
						canDrop = true;
					}
					
					// The entity is flagged as a drop target only when the hit is the HUD layer
					// itself and the dragged item is accepted. update() reads this flag to hide
					// the drag icon and fade the craft window.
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
						
						stage.toStageCoordinates(x, y, out);
		    			Actor hit = hudLayer.hit(out.x, out.y);
		
						if(hit instanceof Droppable) {
							Droppable droppable = (Droppable) hit;
		    				droppable.dropped(dragging);
						}
						
						hudLayer.afterDrop();
	
						
						// dragging is cleared right away, so a new drag can start while the old
						// icon is still fading out.
						dragIcon.action(Sequence.$(FadeOut.$(0.5f), Remove.$()));
						
						dragging = null;
	
						C.crafting = null;
						touchUp = stage.touchUp(x, y, pointer, button);
					} else {
						touchUp = stage.touchUp(x, y, pointer, button);
						// A touch no HUD actor handled becomes a world click. It reports true so
						// the touch counts as consumed.
						if(!touchUp) {
							inputActions.click(x, y);
							return true;
						} else if(stage.getLastTouchedChild() instanceof Button) {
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
	


	public void hideAll() {
    	actionWindow.hide();
    	inventoryPlayer.hide();
    	inventorySelected.hide();
    	craftWindow.hide();
    	charWindow.hide();
    	refresh = true;
	}
	

	public void toWorldCoords(float x, float y, boolean rounded, Vector2 out) {
		inputActions.toWorldCoords(x, y, rounded, out);
	}



	/**
	 * The recipe list is rebuilt from scratch on each call. A second call while the window is open
	 * keeps its scroll position.
	 */
	public void showRecipes(Entity crafter) {
		boolean visible = craftWindow.isVisible();
		craftWindow.setIcon(C.context.getEntityIcon(crafter));
		craftWindow.setTitle(Ge.translate("hud.ItemsToCraft"));
		craftWindow.show();
		inventorySelected.hide();
		charWindow.hide();
		refresh = true;
		craftButtons.clear();
		craftHud.clear();
		
		ArrayList<RecipeHolder> recipes = RecipeHolder.getAllRecipesFrom(crafter, C.player.getContainer());
		
		if(!recipes.isEmpty()) {

			float width = craftHud.width - 1 - 1;
			float y = 1;

			int size = recipes.size();

            // Rows are 85 high and laid out from the top. Height is at least the content height so
            // a short list stays at the top: 3 recipes give 255, raised to the content height if
            // that is taller.
            craftHud.height = size * 85;
    
            if(craftHud.height < craftWindow.getContentHeight()) {
	    		craftHud.height = craftWindow.getContentHeight();
	    	}
            
        	Collections.sort(recipes, recipeComparator);
        	
        	// The first pass adds recipes with an amount above zero and the second those with
        	// amount zero. Recipes with a negative amount never get a button.
        	for(int sort=0; sort<2; sort++) {
	        	for(int i=0; i<size; i++) {
	
	        		RecipeHolder rh = recipes.get(i);
	
	        		if(sort==0) {
		        		if(rh.amount > 0) {
		        			
		        			y+=85;
		        			TextureRegion tr = C.context.getEntityIcon(rh.dna);
		        			CraftButton cb = new CraftButton(this, crafter, rh, tr);
		
		        			cb.position(1, craftHud.height - y , width, 85);
			    			craftHud.addActor(cb);
			    			craftButtons.add(cb);
		        		}
	        		} else {
	        			
	        			if(rh.amount == 0) {
		        			y+=85;
		        			TextureRegion tr = C.context.getEntityIcon(rh.dna);
		        			CraftButton cb = new CraftButton(this, crafter, rh, tr);
		
		        			cb.position(1, craftHud.height - y , width, 85);
			    			craftHud.addActor(cb);
			    			craftButtons.add(cb);
		        		}
	        		}
	        	}
			}
        	
			craftWindow.layout(craftHud.height);
			if(!visible) craftWindow.windowScroller.setScrollY(0);	    	

		} else {
			if(visible) craftWindow.hide();
		}
	}

	/**
	 * Lower recipePriority sorts first when both recipes have a controller. Otherwise, or on equal
	 * priority, recipes sort by name.
	 */
	Comparator<RecipeHolder> recipeComparator = new Comparator<RecipeHolder>() {
		@Override
		public int compare(RecipeHolder a, RecipeHolder b) {

			EntityController ca = C.context.entitiyControllers[a.dna.id];
			EntityController cb = C.context.entitiyControllers[b.dna.id];
			
			if(ca!=null && cb!=null) {
				int pa = ca.recipePriority();
				int pb = cb.recipePriority();
				if(pa < pb) return -1;
				else if(pa > pb) return 1;
			}
			
			return a.dna.name.compareTo(b.dna.name);
		}
	};


	public void showChar() {
		hideAll();
		charWindow.setIcon(C.context.getEntityIcon(C.player));
		charWindow.setTitle("Character");
		charWindow.show();
		charWindow.update(C.player);
	}
	
	private Entity focused;

	/**
	 * Decides which entity the camera follows: the crafter while crafting, or the viewed entity
	 * when the selected inventory shows something other than the equipped item. Otherwise it
	 * follows the player.
	 */
	private void refresh() {
		refresh = false;

		inventoryPlayer.y = 10;
        craftWindow.y = 10;
		
		focused = C.player;
		if(craftWindow.isVisible()) {
			// With the craft window open, the player inventory sits to its left with a 5-unit gap.
			inventoryPlayer.x = craftWindow.x - inventoryPlayer.width - 5;
			focused = C.crafterSelected;
		} else {
			inventoryPlayer.x = stage.width() - inventoryPlayer.width - paddingRight;
		}
		
		if(inventorySelected.isVisible() && C.viewing != equippedButton.item) {
			focused = C.viewing;
		}
		
		// Offsets add up per open window. Player inventory plus craft window gives (2.65, 2.65).
		cameraOffset.set(0,0);
		if(inventoryPlayer.isVisible()) {
			cameraOffset.add(1.25f, 1.25f);
		}
		if(craftWindow.isVisible()) {
			cameraOffset.add(1.4f, 1.4f);
		}
		if(inventorySelected.isVisible()) {
			cameraOffset.add(-0.5f, -0.5f);
		}

	}


	public void showStats(Entity entity) {
		backPackButton.update(entity);
		statsButton.update(entity);
	}

	public void hideRecipes() {
		craftWindow.hide();
		refresh = true;
	}
	
	public void showActions(Map<Entity, List<PlayerAction>> selection) {
        inventorySelected.hide();
        charWindow.hide();
        craftWindow.hide();

        actionWindow.showSelected(selection);
        actionWindow.show();
		refresh = true;
	}

	public void hideActions() {
		actionWindow.hide();
	}

	public void hideInventories() {
		inventoryPlayer.hide();
		inventorySelected.hide();
		refresh = true;
		
	}

	public void showRenameDialog(Entity target) {
		labelWindow.setTarget(target);
		labelWindow.setTitle(Ge.translate("hud.Rename"));
		labelWindow.setIcon(C.context.getEntityIcon(target));
		labelWindow.show();
		hideActions();
	}
	

	public void showWavesCompleted() {
		WavesCompletedPanel messageActor = new WavesCompletedPanel();
		messageActor.color.a = 0;
		messageActor.x =        ( stage.width() - messageActor.width)/2; 
		messageActor.y = (stage.height() - messageActor.height)/2;
		messageActor.action(
			FadeIn.$(1)
		);
		stage.addActor(messageActor);
	}

	/**
	 * Highlights only when the current tutorial helper matches the action and dna. The previous
	 * highlight is restored to full alpha first. Returns whether the highlight was applied.
	 */
	public boolean helperOn(Actor actor, byte helperAction, Dna actionDna) {
	    if(helper!=null && helper.is(helperAction, actionDna)) {
            if(highlighted != null) highlighted.color.a = 1;
            highlighted = actor;
            return true;
        }
        return false;
    }
	public void helperOff(byte helperAction, Dna actionDna) {
        if(helper!=null && helper.is(helperAction, actionDna)) {
            if(highlighted != null) highlighted.color.a = 1;
            highlighted = null;
        }
    }

	/**
	 * The box is sized to the text plus 40 of padding and 60 high, centered on the stage. It is
	 * added to the stage only once.
	 */
	public void showMessage(String msg, com.badlogic.gdx.scenes.scene2d.Action action) {
		messageLabel.setText(msg);
		messageGroup.width = messageLabel.getPrefWidth() + 40;
		messageGroup.height = 60;
		messageGroup.x = (stage.width() - messageGroup.width)/2;
		messageGroup.y = (stage.height() - messageGroup.height)/2;
		messageLabel.width = messageGroup.width;
		messageLabel.height = messageGroup.height;
		messageGroupBg.width = messageGroup.width;
		messageGroupBg.height = messageGroup.height;
		messageGroupBg.layout();
		if(messageGroup.parent == null) stage.addActor(messageGroup);
		if(action!=null) messageGroup.action(action);
	}
	
	/**
	 * Alpha is reset first because the previous fade left these actors transparent. The blood
	 * fades over 10 s and the message over 6 s.
	 */
	public void showDeadEffect() {
		blood.color.a = 1;
		messageLabel.color.a = 1;
		blood.action( Sequence.$(FadeOut.$(10f), Remove.$()) );
		stage.addActor(blood);
	
		showMessage(Ge.translate("hud.DeadMessage"), Sequence.$(FadeOut.$(6f), Remove.$()) );
	}

	public void setPaused(boolean paused) {
		if(paused ) {
			showMessage(Ge.translate("hud.Paused"), FadeIn.$(0.5f));
		} else {
			if(messageGroup.parent != null) messageGroup.action(Sequence.$(FadeOut.$(0.5f), Remove.$()));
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

	@Override
	public boolean scrolled(int amount) {
		return stage.scrolled(amount);
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return stage.touchMoved(x, y);
	}

}
