/*
 * Builds a unit's sprite in one of two layouts: separate head, torso and legs sets, or a single
 * rest set. The layout is chosen by whether frames exist under the name plus "_Head". isSplit
 * tells which fields are set, and the rest are null. Missing required frames make the constructor
 * throw IllegalStateException.
 */
package app.render;

public class UnitSprite {

    public final SpriteSet headSprite;
    public final SpriteSet restSprite;
    public final SpriteSet torsoSprite;
    public final SpriteSet legsSprite;

    public final boolean isSplit;

    public final SpriteFrame[] icons;
    public final SpriteFrame icon;

    public UnitSprite(FrameLookup loader, String textureName) {
        headSprite = new SpriteSet(loader, textureName, "_Head");

        if (!headSprite.isEmpty()) {
            restSprite = null;
            torsoSprite = new SpriteSet(loader, textureName, "_Torso");
            legsSprite = new SpriteSet(loader, textureName, "_Legs");
            isSplit = true;
            // Once a head set exists, the torso and legs sets must also exist.
            if (headSprite.isEmpty() || torsoSprite.isEmpty() || legsSprite.isEmpty()) {
                throw new IllegalStateException("Sprite not found: " + textureName);
            }
            // Icons are looked up under name plus "Icon", with head frames from getFrames(2,
            // false) as the fallback.
            icons = loader.findFrames(textureName + "Icon", headSprite.getFrames(2, false));
            icon = icons[0];
        }
        else {
            restSprite = new SpriteSet(loader, textureName);
            if (restSprite.reflectFrames == null) {
                throw new IllegalStateException("Rest sprite not found: " + textureName);
            }
            isSplit = false;
            torsoSprite = null;
            legsSprite = null;
            icons = loader.findFrames(textureName + "Icon", restSprite.reflectFrames);
            // Here the single icon comes from its own "CraftIcon" lookup, which falls back to the
            // first reflect frame. In the split layout it is just icons[0].
            icon = loader.findFrame(textureName + "CraftIcon", restSprite.reflectFrames[0]);
        }
    }
}
