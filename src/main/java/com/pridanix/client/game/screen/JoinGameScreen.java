/*
 * Lists game servers found by network discovery and lets the player join one. The constructor
 * builds a footer with a back button and a scrollable area whose content starts out as a searching
 * message. Discovery runs between show and hide. While it runs, render polls the discovery client
 * about once per second, and updateServerList rebuilds the rows from scratch. Clicking a row
 * stores the address as the saved host and starts a session on port 9000.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.level.Level;
import com.pridanix.client.util.HudUtils;

import fabrica.ge.Ge;
import fabrica.ge.discovery.ServerInfo;

import java.util.ArrayList;

public class JoinGameScreen extends BaseScreen {
  private Level selected;
  private float timer;
  private Group serversGroup;
  private ScrollPane windowScroller;
  private Label searchingLabel;

  public JoinGameScreen() {
    addBackground();

    final Group footerGroup = new Group();
    footerGroup.setBounds(0, 0, stage.getWidth(), 80);
    stage.addActor(footerGroup);

    final Button button = HudUtils
      .textButton(Ge.translate("join.Back"), HudAssets.textButttonStyle);
    button.setColor(0.9f, 0.8f, 0.6f, 1);
    button.setBounds((footerGroup.getWidth() - 300) / 2f, 10, 300, 60);
    button.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        back();
      }
    });
    footerGroup.addActor(button);

    final Group contentGroup = new Group();
    // The content area fills the stage above the 80-high footer, leaving a 10 margin at the top
    // and on each side.
    contentGroup.setHeight(stage.getHeight() - footerGroup.getHeight() - 10);
    contentGroup.setWidth(stage.getWidth() - 10 - 10);
    contentGroup.setX(10);
    contentGroup.setY(footerGroup.getHeight());
    stage.addActor(contentGroup);

    /* Title */
    final Label title = new Label(Ge.translate("join.ServerList"), HudAssets.labelLightStyle);
    // 1 = centered
    title.setAlignment(1);
    title.setWidth(contentGroup.getWidth());
    title.setY(contentGroup.getHeight() - title.getPrefHeight() - 10);
    contentGroup.addActor(title);

    serversGroup = new Group();

    windowScroller = new ScrollPane(serversGroup);
    windowScroller.setWidth(contentGroup.getWidth());
    // The scroller runs from the bottom of the content group up to 10 below the title, so the list
    // never overlaps the heading.
    windowScroller.setHeight(title.getY() - 10);
    contentGroup.addActor(windowScroller);

    searchingLabel = new Label(Ge.translate("join.Searching"), HudAssets.labelLightStyle);
    searchingLabel.setWrap(true);
    searchingLabel.setAlignment(1, 1);
    // The label is square, 90% of the content width on both sides, and centred vertically in the
    // content area; it only appears once showLoadingList adds it to serversGroup.
    searchingLabel.setSize(contentGroup.getWidth() * 0.9f, contentGroup.getWidth() * 0.9f);
    searchingLabel.setY((contentGroup.getHeight() - searchingLabel.getHeight()) / 2f);

    showLoadingList();
  }

  /**
   * Replaces any server rows with the searching message and sizes the group to the viewport, so
   * the message is in view without scrolling.
   */
  private void showLoadingList() {
    serversGroup.clear();
    serversGroup.setHeight(windowScroller.getHeight());
    serversGroup.addActor(searchingLabel);
  }

  @SuppressWarnings("unused")
  private String validate(TextField textField) throws Exception {
    if (textField.getText() == null) {
      textField.getColor().set(Color.RED);
      throw new Exception("Field cannot be null");
    }

    final String s = textField.getText().trim();
    if (s.length() == 0) {
      textField.getColor().set(Color.RED);
      throw new Exception("Field cannot be empty");
    }

    textField.getColor().set(Color.WHITE);
    return s;
  }

  @Override
  protected void back() {
    C.backToMainMenu();
  }

  @Override
  public void hide() {
    C.stopDiscovery();
    super.hide();
  }

  /**
   * The host is written to settings and saved before the session is started.
   */
  protected void joinGame(String address, int port) {
    C.settings.host = address;
    C.settings.save();

    C.startSession(address, port);
  }

  @Override
  public void render(float delta) {
    if (C.discoveryClient != null) {
      timer += delta;
      // Refreshes at most once per second. The timer is reset to zero rather than reduced by one,
      // so any overshoot is dropped and each interval runs slightly past a second.
      if (timer > 1) {
        timer = 0;
        updateServerList(C.discoveryClient.getServers());
      }
    }
    super.render(delta);
  }

  @Override
  public void show() {
    super.show();
    C.startDiscovery();
  }

  public void updateServerList(ArrayList<ServerInfo> infos) {
    // Whenever discovery reports no servers, the list returns to the searching message.
    if (infos.isEmpty()) {
      showLoadingList();
    } else {
      serversGroup.clear();

      float height = windowScroller.getHeight();
      // Each server takes 100 units of height: a 90 row plus a 10 gap. For example, 3 servers give 300.
      serversGroup.setHeight(infos.size() * (90 + 10));
      serversGroup.setWidth(windowScroller.getWidth());

      // A short list is stretched to the viewport height, so the rows start at the top of the
      // scroll area instead of at its bottom.
      if (serversGroup.getHeight() < height) {
        serversGroup.setHeight(height);
      }

      // y is the distance from the top of the group to the bottom of a row. With a 500-high group,
      // rows land at y 410, 310, 210 and so on, each 90 high with a 10 gap.
      float y = 90;
      for (final ServerInfo server : infos) {
        Level level = new Level(server.level, server.level);

        Button button = new Button(HudAssets.skinButtonUp, HudAssets.skinButtonDown);
        button.setHeight(90);
        button.setWidth(serversGroup.getWidth());
        button.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // The port is always 9000; only the address comes from the discovered server.
            joinGame(server.address, 9000);
          }
        });

        Label label = new Label(level.name, HudAssets.labelDarkStyle);
        label.setX(20);
        // The level name sits 10 below the top of the row, and the address line sits 10 below the
        // name.
        label.setY(button.getHeight() - label.getPrefHeight() - 10);
        button.addActor(label);

        Label addressLabel = new Label(server.address, HudAssets.labelDarkStyle);
        addressLabel.setX(label.getX());
        addressLabel.setY(label.getY() - addressLabel.getPrefHeight() - 10);
        button.addActor(addressLabel);

        button.setY(serversGroup.getHeight() - y);
        y += 90 + 10;

        serversGroup.addActor(button);
      }
    }
  }
}
