/*
 * Provides a rename dialog: a text field with a confirm button inside a 400 by 150 Window, centred
 * horizontally at the top of the stage. show must run before apply, because it sets the target
 * entity and preloads the entity's current name or an empty string. apply writes the typed name
 * into the target's CharState, creating one if missing, and sends that state through the messenger
 * with code 10. It then hides the on-screen keyboard and clears the HUD window state.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.state.CharState;

import fabrica.ge.Ge;

public class LabelWindow extends Window {
    private Entity target;
    private TextField nameField;
    private Button okButton;
    private Group group;

    public LabelWindow(final Hud hud) {
        super(hud, 400, 150);

        setX((hud.stage.getWidth() - getWidth()) / 2);
        setY(hud.stage.getHeight() - getHeight());

        nameField = new TextField("", HudAssets.textFieldStyle);
        nameField.setName("LabelTextField");
        // The field leaves 60 units for the 50-unit confirm button, which is placed 5 units after
        // it.
        nameField.setWidth(getContentWidth() - 60);
        nameField.setHeight(50);
        nameField.setY(10);

        okButton = new Button(HudAssets.iconCheckOn);
        okButton.setWidth(50);
        okButton.setHeight(50);
        okButton.setX(nameField.getWidth() + 5);
        okButton.setY(nameField.getY());
        okButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                apply();
            }
        });

        group = new Group();
        group.addActor(nameField);
        group.addActor(okButton);

        contents(group);
    }

    public void apply(){
        String name = nameField.getText();

        // A target without char state gets a fresh one so the name has somewhere to be stored.
        if (target.charState == null) {
            target.setCharState(new CharState());
        }

        target.charState.name = name;

        C.messenger.send(10, target.charState);

        nameField.getOnscreenKeyboard().show(false);
        C.hud.setWindowState(Hud.WindowState.NONE);
    }

    public void show(Entity e) {
        setVisible(true);

        setTitle(Ge.translate("hud.Rename"));
        setIcon(C.context.getEntityIcon(e));
        target = e;

        if (e.charState != null && e.charState.name != null) {
            nameField.setText(e.charState.name);
        } else {
            nameField.setText("");
        }
    }
}
