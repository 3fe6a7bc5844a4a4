/*
 * Sets up one static frame lookup in init, caches a few shared frames from it, and builds unit,
 * wearable and named sprites from that lookup on demand. init has to run before the other methods,
 * because they use the static loader, which is null until then. Unit sprites are built once per
 * character and kept in the character's userData slot. In debug mode, init builds every visible
 * character's sprite up front, so a missing texture shows up as a logged error at startup.
 */
package app.render;

import game.GameManager;

import app.model2.Character;

import registry.DefinitionRegistry;

import logging.AppLog;

import o1.g_2;

public class GameAssets {

    private static FrameLookup loader;

    public static SpriteFrame selectionAsset;
    public static SpriteFrame dragAsset;
    public static SpriteFrame targetArrowAsset;
    public static SpriteFrame shadowAsset;
    public static SpriteFrame bloodAsset;
    public static SpriteFrame targetMarkAsset;

    public static void init(e1.h_2 assets) {

        loader = new FrameLookup(assets);
        selectionAsset = loader.getFrame("AssetSelection");
        dragAsset = loader.getFrame("AssetDrag");
        targetArrowAsset = loader.getFrame("AssetTargetArrow");
        shadowAsset = loader.getFrame("AssetShadow");
        bloodAsset = loader.getFrame("AssetBlood");
        targetMarkAsset = loader.getFrame("AssetTargetMark");

        if (GameManager.isDebug) {

            // This debug pass only builds sprites to check them, but getUnitSprite stores each
            // result, so later calls reuse it.
            for (var unit : DefinitionRegistry.getCharacters()) {

                if (unit.timers.isHidden()) continue;

                try {
                    getUnitSprite(unit);
                } catch (IllegalStateException e) {
                    // The error is logged instead of rethrown, so one broken unit does not stop
                    // the check of the remaining units or the rest of init.
                    AppLog.error.log(e.getMessage());
                }
            }
        }
    }

    public static float[] initPageIndices() {
        loader.bindPages();
        // Returns the loader's own field after bindPages has run, not a separate array.
        return loader.pageIndices;
    }

    //region Sprites

    public static g_2 getIcon(Character unit) {
        var sprite = getUnitSprite(unit);
        return sprite.icons[0].texture;
    }

    public static SpriteSet createSprite(String name) {
        return new SpriteSet(loader, name);
    }

    public static UnitSprite getUnitSprite(Character unit) {
        // Lazy per-character cache. If userData holds any other type, the cast below throws
        // ClassCastException.
        if (unit.userData == null) {
            // If the constructor throws IllegalStateException, userData stays null and the next
            // call tries again.
            unit.userData = new UnitSprite(loader, unit.events.name);
        }
        return (UnitSprite) unit.userData;
    }

    public static WearableSprite createTexture(String wearableId) {
        return new WearableSprite(loader, wearableId);
    }

    public static SpriteFrame[] getFrames(String name) {
        return loader.getFrames(name);
    }

    //endregion
}
