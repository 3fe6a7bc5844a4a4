/*
 * Shows a text message on a partly see-through background in a table layout that the constructor
 * builds once. showMessage and showMessageTimed only replace the label text and queue a new action
 * sequence, and dismiss queues a shorter closing sequence.
 */
package game.ui;

import app.render.UiAssets;

public class MessageBanner extends n1.h_2 {

    private final n1.e_2 messageLabel;

    public MessageBanner() {
        I0(l1.i_2.disabled);
        K0(false);

        n1.h_2 backgroundTable = new n1.h_2();
        n1(backgroundTable);

        n1.d_2 messageBackground = new n1.d_2(UiAssets.whiteTexture);
        messageBackground.S0(true);
        messageBackground.v0(0f, 0f, 0f, 0.6f);
        backgroundTable.Q0(messageBackground);

        messageLabel = new n1.e_2("", UiAssets.labelStyle);
        messageLabel.X0(1);

        backgroundTable.n1(messageLabel).o(8f);
    }

    public void dismiss() {
        // The j0() guard means dismiss queues nothing unless that check passes.
        if (j0()) {
            G();
            B(m1.a_2.p(
                    m1.a_2.f(0.2f),
                    m1.a_2.g()));
        }
    }

    public void showMessage(String message) {
        // Uses a fixed duration of 3 and offset of 10, passed unchanged to showMessageTimed.
        showMessageTimed(message, 3f, 10f);
    }

    public void showMessageTimed(String message, float duration, float offset) {

        messageLabel.c1(message);
        // G() runs before B(...), the same order dismiss uses, so each call starts its own
        // sequence.
        G();
        B(m1.a_2.s(
                m1.a_2.b(0f),
                m1.a_2.j(0f, 0f),
                m1.a_2.t(),
                m1.a_2.e(0.1f),
                m1.a_2.m(
                        m1.a_2.h(0f, offset, duration),
                        m1.a_2.d(duration)),
                m1.a_2.f(0.2f),
                m1.a_2.g()));
    }
}
