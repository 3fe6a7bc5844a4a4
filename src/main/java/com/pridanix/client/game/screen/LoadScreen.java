/*
 * Shows a loading screen while game assets are created, a session connects, the player entity
 * arrives and terrain around it loads, then hands over to the game screen. There are four progress
 * fields, one per stage. Each feeds a LoadingIcon listener that uses the value as its icon's
 * alpha, and the same fields decide which status message draw shows. render only draws for the
 * first ten frames, then calls load every frame. load advances the stages in order, and render
 * switches to a new GameScreen once the last field reaches 1. A session error replaces the status
 * text, and the cancel button stops the session.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.pridanix.client.C;
import com.pridanix.client.achivement.AchievementManager;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;
import com.pridanix.client.util.LoadingListener;

import fabrica.ge.Ge;

public class LoadScreen extends BaseScreen {
  private String assetsMsg;
  private String connectingMsg;
  private String lastLoadingMsg;
  private String startingMsg;
  private String terrainMsg;

  /**
   * The order is fixed as assets, connecting, terrain, starting, and the icons are laid out left
   * to right in that order.
   */
  private final LoadingIcon[] loadingIcons;
  private final Group loadingGroup;
  private final Label loadingLabel;
  private TextButton cancelLoadingButton;

  /**
   * Set before asset creation is attempted, so a failing create is not retried on every frame.
   */
  public boolean initializedAssets;
  /**
   * Frames that only draw before loading starts, so the screen is already visible when asset
   * creation runs.
   */
  private int firstFrames;

  /**
   * Each progress value doubles as icon alpha: 0.25 means not started, 0.5 waiting, 0.75 restoring
   * the texture, and 1 done.
   */
  private float loadingAssets;
  private float loadingConnection;
  private float loadingVision;
  private float loadingStarting;

  /**
   * Shows loading progress.
   */
  public LoadScreen() {
    addBackground();

    loadingIcons = new LoadingIcon[] {
      new LoadingIcon(HudAssets.iconLoadingAssets, new LoadingListener() {
        @Override
        public float progress() {
          return loadingAssets;
        }
      }),
      new LoadingIcon(HudAssets.iconLoadingConnecting, new LoadingListener() {
        @Override
        public float progress() {
          return loadingConnection;
        }
      }),
      new LoadingIcon(HudAssets.iconLoadingTerrain, new LoadingListener() {
        @Override
        public float progress() {
          return loadingVision;
        }
      }),
      new LoadingIcon(HudAssets.iconLoadingStarting, new LoadingListener() {
        @Override
        public float progress() {
          return loadingStarting;
        }
      }),
    };

    loadingGroup = new Group();
    float x = 0;
    for (LoadingIcon icon : loadingIcons) {
      icon.setX(x);
      loadingGroup.addActor(icon);

      // The 10 gap added after the last icon is removed below. For example, four icons 64 wide end
      // with x = 296 and a group width of 286.
      x += icon.getWidth() + 10;

      loadingGroup.setHeight(icon.getHeight());
    }

    loadingGroup.setWidth(x - 10);

    /* Add label */
    loadingLabel = new Label("", HudAssets.labelLightStyle);
    // 1 = centered
    loadingLabel.setAlignment(1);
    // Placed below the icons, in group coordinates.
    loadingLabel.setY(-40);
    loadingGroup.addActor(loadingLabel);

    cancelLoadingButton = HudUtils
      .textButton(Ge.translate("loading.Cancel"), HudAssets.textButttonStyle);
    cancelLoadingButton.setColor(0.9f, 0.8f, 0.6f, 1);
    cancelLoadingButton.setX((loadingGroup.getWidth() - cancelLoadingButton.getWidth()) / 2f);
    cancelLoadingButton.setY(-150);
    cancelLoadingButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        back();
      }
    });
    loadingGroup.addActor(cancelLoadingButton);

    stage.addActor(loadingGroup);
    loadingGroup.setX((stage.getWidth() - loadingGroup.getWidth()) / 2f);
    loadingGroup.setY((stage.getHeight() - loadingGroup.getHeight()) / 2f);

    // Children use group coordinates, so x = -groupX puts the label's left edge at the stage's
    // left edge; with full stage width, the text is centred on screen.
    loadingLabel.setX(-loadingGroup.getX());
    loadingLabel.setWidth(stage.getWidth());

    Image image = new Image(HudAssets.logo);
    image.setScaling(Scaling.fit);
    image.setWidth(stage.getWidth() * 0.8f);
    image.setX((stage.getWidth() - image.getWidth()) / 2f);
    // The logo sits directly on top of the icon row.
    image.setY(loadingGroup.getY() + loadingGroup.getHeight());
    stage.addActor(image);

    initializedAssets = false;
    firstFrames = 10;

    // Every stage starts at quarter opacity, so all icons are faintly visible from the first
    // frame.
    loadingAssets = 0.25f;
    loadingConnection = 0.25f;
    loadingVision = 0.25f;
    loadingStarting = 0.25f;
  }

  private void draw(float delta) {
    loadingMessages();

    String msg;
    // The first stage still below 1 picks the message; when assets, connection and terrain are all
    // done, the starting text remains. A session error takes precedence over any progress message.
    if (C.session.lastError == null) {
      msg = startingMsg;
      if (loadingAssets < 1) {
        msg = assetsMsg;
      } else if (loadingConnection < 1) {
        msg = connectingMsg;
      } else if (loadingVision < 1) {
        msg = terrainMsg;
      }
    } else {
      msg = C.session.lastError;
    }

    // The label text is only set when the message changes, not on every frame.
    if (!msg.equals(lastLoadingMsg)) {
      lastLoadingMsg = msg;
      loadingLabel.setText(lastLoadingMsg);
    }

    stage.act(delta);
    stage.draw();
  }

  private void initializeAssets() {
    try {
      initializedAssets = true;
      EntityAssets.create();

      // Initialize client
      C.context = new GameContext();
      C.achievements = new AchievementManager();
      C.achievements.load();
    } catch (Throwable e) {
      // Any Throwable, not only exceptions, is reported as a device error.
      C.events.onDeviceError("Unable to load assets, please try reinstalling", e);
    }
  }

  /**
   * Load all resources.
   *
   * @param delta Time past since last frame.
   */
  private void load(float delta) {
    // Each branch runs only when every earlier stage is complete, so a frame works only on the
    // first unfinished stage.
    if (!initializedAssets) {
      initializeAssets();
    }

    if (!initializedAssets || EntityAssets.texture == null) {
      loadingAssets = 0.5f;
    } else {
      // Unprepared texture data is prepared again before the connection stage can be reached.
      if (!EntityAssets.texture.getTextureData().isPrepared()) {
        restoreTexture();
        loadingAssets = 0.75f;
      } else {
        loadingAssets = 1;

        // From here on the session is ticked every frame, and its active flag is checked right
        // after.
        C.session.render();
        if (!C.session.active) {
          // Waiting for connection
          loadingConnection = 0.5f;
        } else {
          loadingConnection = 1;

          if (C.player == null || !C.player.active) {
            // Waiting for a player entity
            C.entities.update(delta);
          } else {
            // Load around player
            if (C.vision.isLoading) {
              // Terrain keeps loading around the player's position until vision reports it is no
              // longer loading.
              C.vision.update(C.messenger, C.player.posX,
                C.player.posY, delta);
              loadingVision = 0.5f;
            } else {
              loadingVision = 1;
              // Once terrain is done, the starting value grows with frame time from 0.25, so the
              // handover comes about 0.75 seconds later; the value is clamped at 1.
              loadingStarting += delta;
              if (loadingStarting > 1) {
                loadingStarting = 1;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Messages are translated on first use and then cached, so connectingMsg keeps whatever host was
   * set when it was first built.
   */
  private void loadingMessages() {
    if (startingMsg == null) {
      startingMsg = Ge.translate("loading.Starting");
    }

    if (assetsMsg == null) {
      assetsMsg = Ge.translate("loading.Assets");
    }

    if (connectingMsg == null) {
      if (C.session.host != null
          && !"localhost".equals(C.session.host)) {
        // A remote host is named in the connecting message; a null host or localhost gets the
        // plain loading text.
        connectingMsg = Ge.translate("loading.Connecting") + C.session.host + "...";
      } else {
        connectingMsg = Ge.translate("loading.Loading");
      }
    }

    if (terrainMsg == null) {
      terrainMsg = Ge.translate("loading.Terrain");
    }
  }

  private void restoreTexture() {
    try {
      // If preparing fails, the entity assets are disposed and created again, along with a new
      // GameContext.
      EntityAssets.texture.getTextureData().prepare();
    } catch (GdxRuntimeException e) {
      Ge.log.e("Problem restoring Entity Texture: " + e.getMessage());
      try {
        EntityAssets.dispose();
      } catch (Throwable ex) {
        e.printStackTrace();
      }
      try {
        EntityAssets.create();
        C.context = new GameContext();
      } catch (Exception x) {
        C.events.onDeviceError("Unable to load assets, please try reinstalling", e);
      }
    }
  }

  @Override
  protected void back() {
    C.stopSession(false);
  }

  /**
   * Overridden with an empty body, so super.hide() is not called when this screen is left.
   */
  @Override
  public void hide() {
  }

  @Override
  public void render(float delta) {
    // Clean up the screen
    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

    // The first ten frames only draw, so at least ten frames are rendered before load creates the
    // assets.
    if (firstFrames > 0) {
      draw(delta);
      firstFrames--;
    } else {
      load(delta);

      // A fresh GameScreen is created at handover and stored in C.gameScreen before becoming the
      // active screen.
      if (loadingStarting >= 1) {
        C.gameScreen = new GameScreen();
        C.game.setScreen(C.gameScreen);
      } else if (C.session != null) {
        draw(delta);
      }
    }
  }

  @Override
  public void show() {
    // The stage has to receive input for the cancel button to respond.
    Gdx.input.setInputProcessor(stage);
  }
}
