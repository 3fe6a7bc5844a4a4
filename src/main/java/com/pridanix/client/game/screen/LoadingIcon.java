package com.pridanix.client.game.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.util.LoadingListener;

/**
 * An image whose alpha follows the listener's progress on every frame.
 */
public class LoadingIcon extends Image {
  private final LoadingListener listener;

  /**
   * Creates an icon that fades in based on loading progress.
   *
   * @param drawable Icon to show.
   * @param listener Progress listener.
   */
  public LoadingIcon(Drawable drawable, LoadingListener listener) {
    super(drawable);
    this.listener = listener;
  }

  @Override
  public void act(float delta) {
    // Progress is used directly as alpha, with RGB unchanged.
    setColor(getColor().r, getColor().g, getColor().b, listener.progress());
    super.act(delta);
  }
}
