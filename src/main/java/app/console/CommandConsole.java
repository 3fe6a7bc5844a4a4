/*
 * Pairs a text input with a group of output labels. Text submitted with Enter or Return is
 * trimmed, run through AppLog.commands and pushed onto a history stack. The labels are rebuilt
 * from the BufferedLogger held in GameManager.assets whenever its new-message flag is set, but
 * only while j0() is true.
 */
package app.console;

import core.AppLog;

import fabrica.ge.command.CommandException;

import game.GameManager;

import java.util.Stack;

import l1.e_2;

import n1.j_2;

public class CommandConsole extends e_2 {

	private final e_2 outputGroup;

	private final j_2 inputField;
	private final n1.e_2.a_2 lineStyle;
	protected Stack<String> history = new Stack<>();

	public CommandConsole(float width, float height) {
		L0(width);
		y0(height);
		K0(false);

		// Add a group for the output messages.
		outputGroup = new e_2();
		outputGroup.L0(b0());
		outputGroup.y0(Q() - 50);
		outputGroup.N0(50);

		e1.b_2 f = new e1.b_2();
		lineStyle = new n1.e_2.a_2(f, new d1.b_2(0.9f, 0.9f, 0.9f, 1));
		inputField = new j_2("", new j_2.g_2(f, d1.b_2.e, null, null, null));
		inputField.z0("CommandTextField");
		inputField.M0(10);
		inputField.N0(10);
		inputField.L0(width);
		inputField.y0(40);
		inputField.z1(new j_2.f_2() {
			@Override
			public void a(j_2 field, char key) {
				if (key == '\r' || key == '\n') {
					try {
						String command = field.i1().trim();
						field.y1("");
						AppLog.commands.execute(command);
						// The field is cleared before execute runs. A command that throws
						// CommandException is therefore gone from the field and is never pushed to
						// history.
						history.push(command);
					} catch (CommandException e) {
						AppLog.logger.print(e.getMessage());
						if (e.getCause() != null) {
							e.getCause().printStackTrace();
						}
					}
				}
			}

		});

		// Add widgets to the group.
		Q0(outputGroup);
		Q0(inputField);
	}

	@Override
	public void A(float delta) {
		super.A(delta);
		if (!j0()) return;

		// Grab new messages from the buffered logger and convert them
		// to labels.
		BufferedLogger logger = GameManager.assets;
		if (!logger.hasNewMessages) return;
		// Clearing the flag here rebuilds the labels once per batch of new messages rather than on
		// every call.
		logger.hasNewMessages = false;
		int messageCount = logger.messages.size();

		outputGroup.F();
		int y = 40;

		// Walks from newest to oldest, so the newest message gets y=40 and each older one sits 25
		// higher. With 21 messages, the oldest lands at 40+20*25=540.
		for (int i = messageCount - 1; i >= 0; i--) {
			String msg = GameManager.assets.messages.get(i);
			l1.b_2 nextEntry = new n1.e_2(msg, lineStyle);
			nextEntry.N0(y);
			nextEntry.M0(10);
			outputGroup.Q0(nextEntry);
			y += 25;
		}
	}

	public void recallHistory() {
		if (!history.isEmpty()) {
			// pop removes the entry, so repeated calls step back through older commands and a
			// recalled command is not offered again. An empty stack leaves the field unchanged.
			inputField.y1(history.pop());
		}
	}

	public void toggleVisibility() {
		K0(!j0());
		Y().l0(j0() ? inputField : null);
	}
}
