/*
 * A HUD button bound to one equipment slot mask. Each A(deltaTime) call polls the cached world's
 * equipment for that slot. When the entity changes, it swaps the icon and resets the bar. When the
 * entity's stats.version changes, it resizes the bar fill. The button is also a drag source that
 * offers the equipped entity and a drop target for entities whose definition.extra covers the
 * mask. A drop runs ScoutAction with the mask, and one listener callback runs ScoutAction with
 * 127.
 */
package app.hud;

import l1.f_2;
import l1.i_2;

import app.action.ScoutAction;
import app.drag.DragMode;
import app.drag.DragSource;
import app.drag.DropTarget;
import app.model2.Character;
import app.render.UiAssets;
import app.ui2.UiPalette;
import app.util.AppLog;
import d1.b_2;
import game.GameManager;
import game.entities.GameEntity;
import n1.a_2;
import n1.d_2;
import o1.g_2;

public class EquipSlotButton extends a_2 implements DragSource, DropTarget {

  /**
   * Negative values come from EquipWindow. The mask is used both to read the world's slot and as
   * the argument for ScoutAction on drop.
   */
  private final byte slotMask;
  private final g_2 emptyIcon;
  public GameEntity equipped;
  private final d_2 icon;
  private final d_2 barBackground;
  private final d_2 barFill;
  /**
   * Holds the stats.version last used to size barFill, so the fill is only recomputed when that
   * version moves.
   */
  private long lastVersion;

  public EquipSlotButton(byte slot, g_2 emptyIcon, float size) {
    super(UiAssets.checkBoxStyleLight);
    this.emptyIcon = emptyIcon;
    w0(UiPalette.DARK_GREEN);
    slotMask = slot;
    this.G0(size, size);

    icon = new d_2(emptyIcon);
    icon.I0(i_2.disabled);
    icon.G0(50, 50);
    icon.C0((size - icon.b0()) / 2, (size - icon.Q()) / 2);
    this.Q0(icon);

    barBackground = new d_2(UiAssets.whiteTexture);
    barBackground.K0(false);
    barBackground.u0(10, 10, size - 20, 5);
    barBackground.v0(0, 0, 0, .25f);
    this.Q0(barBackground);
    barFill = new d_2(UiAssets.whiteTexture);
    barFill.K0(false);
    barFill.u0(10, 10, 0, 5);
    barFill.v0(.8f, .2f, .2f, 1);
    this.Q0(barFill);

    D(new o1.a_2() {
      @Override
      public void e(f_2 event, float x, float y, float opacity, float brightness) {
        // A drag can only begin while something is equipped, so getAction never hands a null
        // entity to a drag.
        if (equipped == null) return;
        GameManager.inputController.beginDrag(EquipSlotButton.this, DragMode.DROP);
      }

      @Override
      public void h(f_2 event, float x, float y, int pointer, int button) {
        EquipSlotButton.this.Z1(false);
        if (equipped != null) {
          new ScoutAction(equipped, 127).execute();
        }
      }
    });
  }

  @Override
  public void A(float deltaTime) {
    super.A(deltaTime);
    // Skips all syncing until GameEntity.hasDefinition accepts the cached world, so getSlot is
    // never read before then.
    if (!GameEntity.hasDefinition(GameManager.cachedWorld)) return;
    GameEntity sync = GameManager.cachedWorld.equipment.getSlot(slotMask);
    // Compares references, so only a different entity object triggers the swap. Stat changes on
    // the same entity go through the version check instead.
    if (equipped != sync) {
      AppLog.log.info("[EquipSlotButton] changed " + equipped + " -> " + sync);
      equipped = sync;
      if (equipped == null) {
        barFill.K0(false);
        barBackground.K0(false);
        icon.U0(emptyIcon);
      } else {
        icon.U0(GameManager.sessionInfo.iconFor(equipped));
        icon.w0(equipped.tint);
      
        // The bar is shown only when definition.score is non-zero. Both bar images receive the
        // same flag.
        boolean hasBar = equipped.definition.score != 0;
        barFill.K0(hasBar);
        barBackground.K0(hasBar);
        // Forces the version check below to refresh the fill for the newly equipped entity.
        lastVersion = equipped.stats.version - 1;
      }
    }
    if (equipped != null) {
      if (lastVersion != equipped.stats.version) {
        lastVersion = equipped.stats.version;
        // The icon is refreshed on every version change as well, because iconFor may depend on the
        // entity's current stats.
        icon.U0(GameManager.sessionInfo.iconFor(equipped));
        boolean hasBar = equipped.definition.score != 0;
        if (hasBar) {
          // The fill is sized as a share of barBackground.b0(). For example, a fuel of 30 against
          // an angle of 60 yields half of it.
          barFill.L0(barBackground.b0() * equipped.stats.fuel / equipped.definition.angle);
        }
      }
    }
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public int getCount() {
    return 1;
  }

  @Override
  public GameEntity getAction() {
    return equipped;
  }

  @Override
  public boolean accepts(DragSource drag, float sceneX, float sceneY) {
    return findEquipmentFor(drag) != null;
  }


  @Override
  public b_2 getBounds() {
    return icon.O();
  }


  /**
   * Shared by accepts and commit, so a drop is only accepted when it can be committed. Returns
   * null for a missing entity, a missing definition or a mask mismatch.
   */
  public GameEntity findEquipmentFor(DragSource drag) {
    GameEntity entity = drag.getAction();
    if (entity == null) return null;
    Character definition = entity.definition;
    if (definition == null) return null;
    // the item's slot bits must cover every bit of this slot's mask
    if ((definition.extra & ((int) slotMask)) != slotMask) return null;
    return entity;
  }

  @Override
  public void commit(DragSource drag, float sceneX, float sceneY, DragMode mode) {
    GameEntity equip = findEquipmentFor(drag);
    if (equip == null) return;
    new ScoutAction(equip, slotMask).execute();
  }

  @Override
  public g_2 getIcon() {
    // Uses the equipped entity's icon rather than the empty-slot image.
    return GameManager.sessionInfo.iconFor(equipped);
  }
}
