/*
 * Fills the menu with a header: the logo and a small version label, a column of icon buttons under
 * it, and a settings overlay on top. The settings button opens the overlay, and the other buttons
 * each open an outside page through the error handler, record an analytics event and play a click.
 */
package app.menu;

import app.render.UiAssets;
import app.ui2.IconButton;
import game.GameManager;
import scene.Actor;
import scene.Group;
import scene.Touchable;
import widget.Image;
import widget.Label;
import widget.Table;
import listeners.ClickListener;
import util.Scaling;
import audio.Sounds;
import scene.Event;

public class TitleBar extends Group {
    private final PauseOverlay settingsOverlay;

    public TitleBar(float width, float height) {
        setSize(width, height);
        // Only children take touches, so taps on empty areas pass through to the menu scene below.
        setTouchable(Touchable.childrenOnly);
        Image logo = new Image(UiAssets.logoIcon);
        logo.setAutoFit(true);
        logo.setScaling(Scaling.contain);
        Label word = new Label(GameManager.logTag + " (v8)", UiAssets.soundOnStyle);
        word.setColor(1, 1, 1, 0.75f);
        word.setFontScale(0.4f);
        word.setAutoFit(true);
        // Label alignment set with a raw flag value.
        word.setAlignment(20);
        word.setY(-10);
        Group title = new Group();
        title.addActor(logo);
        title.addActor(word);
        Table social = buildSocialRow();
        // Root height is the counter's value plus 35.
        float top = GameManager.defaultCounter.getValue() + 35;
        Table root = new Table();
        root.setFillParent(true);
        root.pad(10);
        root.setHeight(top);
        root.fillDefaults().fill();
        root.add(title).size(300, 60f).expand().padBottom(20f).row();
        root.add(social).expand();
        addActor(root);
        // Added last so it covers the header. It is never made resumable here, so the menu's
        // settings show no resume or quit buttons.
        settingsOverlay = new PauseOverlay();
        settingsOverlay.setBounds(0, 0, getWidth(), getHeight());
        addActor(settingsOverlay);
    }

    private Table buildSocialRow() {
        Actor settings = new IconButton(UiAssets.gearIcon);
        settings.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                settingsOverlay.showOverlay();
            }
        });
        Actor achievements = new IconButton(UiAssets.achievementsIcon);
        achievements.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameManager.errorHandler.openAchievements();
                GameManager.analytics.track("open_achievements");
                Sounds.playClick();
            }
        });
        Actor discord = new IconButton(UiAssets.discordIcon);
        discord.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameManager.errorHandler.openDiscord();
                GameManager.analytics.track("open_discord");
                Sounds.playClick();
            }
        });
        Actor youtube = new IconButton(UiAssets.youTubeIcon);
        youtube.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameManager.errorHandler.openYouTube();
                GameManager.analytics.track("open_youtube");
                Sounds.playClick();
            }
        });
        Actor rate = new IconButton(UiAssets.rateIcon);
        rate.addClickListener(new ClickListener() {
            @Override
            public void clicked(Event event, float x, float y) {
                GameManager.errorHandler.openRateLink();
                GameManager.analytics.track("open_rate");
                Sounds.playClick();
            }
        });
        Table social = new Table();
        // All five buttons are 45 square and stacked one per row, with 20 above and 10 below each.
        social.defaults().size(45).padBottom(10).padTop(20);
        social.add(settings).row();
        social.add(achievements).row();
        social.add(discord).row();
        social.add(youtube).row();
        social.add(rate).row();
        return social;
    }
}
