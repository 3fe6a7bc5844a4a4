/*
 * A scroll window holding a table of five EquipSlotButtons. Each button gets its own negative byte
 * mask and the matching equipIcons entry, at a size of 75. toggle leaves CRAFT mode before
 * flipping the window with K0.
 */
package app.hud;

import n1.h_2;

import app.render.UiAssets;
import app.ui2.UiPalette;
import app.util.AppLog;
import game.GameManager;
import game.ui.HudScreen;
import game.ui.ScrollWindow;

public class EquipWindow extends ScrollWindow {

  public EquipWindow(float width, float height) {
    super(width, height);
    setTitle(AppLog.translate("hud.Equip"));
    w0(UiPalette.DARK_GREEN);
    h_2 table = new h_2();
    table.m1(true);
    int iconArea = 75;
    // Masks and icons are paired in the order -1, -2, -4, -3, -5 against icons 0 to 4, so icon
    // order does not follow mask order.
    table.n1(new EquipSlotButton((byte) -1, UiAssets.equipIcons[0], iconArea)).y(iconArea).v();
    table.n1(new EquipSlotButton((byte) -2, UiAssets.equipIcons[1], iconArea)).y(iconArea);
    table.n1(new EquipSlotButton((byte) -4, UiAssets.equipIcons[2], iconArea)).y(iconArea).v();
    table.n1(new EquipSlotButton((byte) -3, UiAssets.equipIcons[3], iconArea)).y(iconArea).v();
    table.n1(new EquipSlotButton((byte) -5, UiAssets.equipIcons[4], iconArea)).y(iconArea).v();
    addRows(table);
  }

  @Override
  protected void goBack() {
    K0(false);
  }

  public void close() {
    K0(false);
  }
  public void toggle() {
    // CRAFT mode is cleared on every toggle, whether the window is opening or closing.
    if (GameManager.uiManager.getMode() == HudScreen.Mode.CRAFT) {
      GameManager.uiManager.setMode(HudScreen.Mode.NONE);
    }
    K0(!j0());
  }
}
