/*
 * Edits a unit's custom name. open stores the unit and fills the text field; a click on the check
 * box calls submit. submit writes the field text into the unit's profile, sends that profile with
 * message id 10 and sets the HUD mode to NONE. open must run before submit, since submit reads
 * unit without a null check.
 */
package game.ui;

import app.render.UiAssets;
import app.ui2.UiPalette;
import game.GameManager;
import game.entities.GameEntity;
import i18n.AppLog;

public class RenameDialog extends ScrollWindow {
    private final n1.j_2 nameField;
    private GameEntity unit;

    public RenameDialog() {
        super(400, 150);
        w0(UiPalette.SHADE_20);

        this.nameField = new n1.j_2("", UiAssets.textInputStyleDark);
        this.nameField.z0("LabelTextField");
        this.nameField.L0(this.getContentWidth() - 60f);
        this.nameField.y0(50f);
        this.nameField.N0(10f);

        n1.d_2 checkmark = new n1.d_2(UiAssets.checkmarkIcon);
        checkmark.V0(p1.s_2.b);

        n1.a_2 checkBox = new n1.a_2(UiAssets.checkBoxStyleLight);
        checkBox.w0(UiPalette.GREEN);
        checkBox.n1(checkmark).y(30f);
        checkBox.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                checkBox.Z1(false);
                submit();
            }
        });

        n1.h_2 table = new n1.h_2();
        table.m1(true);
        table.n1(this.nameField).j(50f).f().h();
        table.n1(checkBox).y(50f).F(5f);
        addRows(table);
    }

    public void submit() {
        // The field text is stored as is, so empty text replaces any earlier custom name.
        unit.profile.customName = nameField.i1();
        GameManager.messageSender.send(10, unit.profile);
        nameField.h1().a(false);
        GameManager.uiManager.setMode(HudScreen.Mode.NONE);
    }

    public void open(GameEntity unit) {
        K0(true);
        // Half the difference between Y().h0() and b0(), e.g. 800 and 400 give 200.
        M0((Y().h0() - b0()) / 2);
        N0(Y().e0() - Q());
        setTitle(AppLog.get("hud.Rename"));
        setBackgroundDrawable(GameManager.sessionInfo.getIcon(unit));
        this.unit = unit;
        // Both values come from the unit on every open, so text left over from an earlier unit is
        // replaced.
        nameField.v1(unit.getName());
        nameField.y1(unit.profile.customName);
    }
}
