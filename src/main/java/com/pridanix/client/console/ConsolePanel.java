/*
 * Provides a hidden-by-default console overlay with a text field that runs typed commands and a
 * group of labels that mirrors the shared console log. Each frame, while visible, it polls the up
 * arrow to recall earlier commands, rebuilds the labels only when the log's changed flag is set,
 * and keeps keyboard focus on the input field. The log is copied under the console's own lock
 * because other threads append to it.
 */
package com.pridanix.client.console;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.pridanix.client.C;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;

import java.util.Stack;

public class ConsolePanel extends Group {

    private boolean up;
    /**
     * Vertical position for the next label, reset to 40 before every rebuild.
     */
    private int y = 40;
    private Group stack;
    private Label.LabelStyle labelStyle;
    private TextField commandField;
    /**
     * Holds only commands that executed without a CommandException, newest on top.
     */
    protected Stack<String> commandStack = new Stack<>();

    public ConsolePanel(float width, float height) {
        setWidth(width);
        setHeight(height);
        setVisible(false);

        stack = new Group();
        stack.setWidth(getWidth());
        stack.setHeight(getHeight());

        BitmapFont font = new BitmapFont();

        labelStyle = new Label.LabelStyle(font, new Color(0.9f, 0.9f,
                0.9f, 1));

        // input
        commandField = new TextField("", new TextField.TextFieldStyle(font,
                Color.WHITE, null, null, null));

        commandField.setName("CommandTextField");
        commandField.setX(10);
        commandField.setY(10);
        commandField.setWidth(width);
        commandField.setHeight(20);
        commandField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField field, char arg1) {
                // Enter submits; the field is cleared before execution, so a failed command is not
                // restored to it.
                if (arg1 == '\r' || arg1 == '\n') {
                    try {
                        String command = field.getText().trim();
                        field.setText("");

                        Ge.commander.execute(command);

                        // Reached only if execute returned normally, so failing commands are never
                        // recalled.
                        commandStack.push(command);
                    } catch (CommandException e) {
                        // The error message is written to the console log, which makes it appear
                        // in this panel on the next rebuild.
                        Ge.log.s(e.getMessage());

                        if (e.getCause() != null) {
                            e.getCause().printStackTrace();
                        }
                    }
                }
            }
        });

        addActor(stack);
        addActor(commandField);
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);

        if (isVisible()) {
            // Recall fires when the key is released, not while it is held, so one press pops
            // exactly one command; popping removes it, so repeated presses walk back and then stop
            // when the stack is empty.
            if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
                up = true;
            } else if (up) {
                up = false;

                if (!commandStack.isEmpty()) {
                    commandField.setText(commandStack.pop());
                }
            }

            if (C.console.changed) {
                C.console.changed = false;

                y = 40;

                String[] lines;
                // Copying under the same lock that Console.print uses keeps the snapshot
                // consistent with writers on other threads.
                synchronized (C.console) {
                    lines = C.console.log.toArray(new String[0]);
                }

                stack.clear();

                // Walks from newest to oldest so the newest line sits lowest; with three lines
                // they land at y 40, 65 and 90.
                for (int i = lines.length - 1; i >= 0; i--) {
                    String line = lines[i];

                    Label label = new Label(line, labelStyle);
                    label.setY(y);
                    label.setX(10);

                    stack.addActor(label);

                    y += 25;
                }
            }

            // Focus is reclaimed every frame while visible, so other widgets cannot keep keyboard
            // input.
            getStage().setKeyboardFocus(commandField);
        }
    }
}
