/*
 * Draws a floating widget for one game entity: a name row with rank and status icons, a health bar
 * and an energy bar, placed each frame above the screen point that the scene returns from
 * getHealthBarRect. act decides where and whether the widget shows from the highlighted and dimmed
 * flags set by CardLayer. It watches four counters on the entity (stats version, seen stamp,
 * status stamp, child count). A stats change only resizes the bars. Any other change rebuilds the
 * whole name row. showMessage briefly shows a text above the bars, and act counts down its timer.
 */
package game.ui;

import app.game.GameScene;
import app.render.UiAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import game.GameManager;
import game.entities.GameEntity;
import app.ui2.ToggleIndicator;

/**
 * When the entity is on screen, the widget shows only while highlighted. When it is off screen, it
 * shows only while dimmed, and then as just the frame icon pinned to the nearest screen edge.
 */
public class CardActor extends Table {

	private final Image typeIcon;
	private final Image cardFrame;
	private final Image statusIcon;
	private final Label detailLabel;
	private final Label displayLabel;
	private final ToggleIndicator healthBar;
	private final ToggleIndicator energyBar;
	private final Table barTable;
	private final GameEntity card;
	private final GameScene game;
	public boolean dimmed;
	public boolean highlighted;
	/**
	 * The four last* fields cache the entity counters seen on the previous frame, so act can tell
	 * what changed since then.
	 */
	private long lastSeen;
	private long lastTimer;
	private long lastTime;
	private long lastCount;
	private float flashTimer;

	final float iconSize = 14;

	final float iconPad = 14;
	final float borderWidth = 3f;

	/**
	 * Touch is disabled so this widget never takes input meant for the world. The 40×40 frame and
	 * the message label are free children positioned by hand, while barTable is the only table
	 * cell. Ends with refreshContents, which leaves everything empty if the entity has no
	 * definition yet.
	 */
	public CardActor(GameScene game, GameEntity card) {

		setTouchable(Touchable.disabled);
		this.game = game;
		this.card = card;
		typeIcon = new Image(UiAssets.rankIcons[0]);
		cardFrame = new Image(UiAssets.whiteTexture);
		statusIcon = new Image(UiAssets.linkIcon);

		cardFrame.setSize(40, 40);

		displayLabel = new Label("", UiAssets.soundOnStyle);
		displayLabel.setAlignment(Align.center);
		displayLabel.setVisible(false);
		displayLabel.setY(24f);

		detailLabel = new Label("", UiAssets.soundOnStyle);
		detailLabel.Z0(0.5f);
		detailLabel.setAlignment(Align.center);

		healthBar = new ToggleIndicator(new Color(0.4f, 0.12f, 0.1f, 0.75f), new Color(0.8f, 0.3f, 0.2f, 0.9f));
		healthBar.setPaddingX(3.0f).setPaddingY(3.0f);

		energyBar = new ToggleIndicator(new Color(0.0f, 0.2f, 0.5f, 0.75f), new Color(0.0f, 0.6f, 1.0f, 0.9f));

		addActor(displayLabel);
		addActor(cardFrame);

		barTable = new Table();

		barTable.add(healthBar).j(14).f();

		barTable.row();

		barTable.add(energyBar).j(3).h();
		add(barTable);
		refreshContents();
	}

	/**
	 * Clears the health bar's content and rebuilds it in order: the rank icon only for group 1,
	 * the link or guard icon only when the status is linkable, and then the name label. Clearing
	 * first keeps repeated refreshes from stacking duplicate icons.
	 */
	private void refreshContents() {
		if (card.definition == null)
			return;

		cardFrame.setDrawable(GameManager.sessionInfo.getIcon(card));

		healthBar.getContent().clear();
		if (card.definition.group == 1) {

			typeIcon.setDrawable(UiAssets.getRankIcon(card.stats.rank));

			healthBar.getContent().add(typeIcon).y(14).G(3);
		}
		if (card.status.isLinkable()) {
			statusIcon.setDrawable(card.status.isLinked() ? UiAssets.linkIcon : UiAssets.guardIcon);
			healthBar.getContent().add(statusIcon).y(14).G(3);

		}
		detailLabel.setText(card.getName());
		healthBar.getContent().add(detailLabel).f().p(2, 5, 4, 5);

		// The energy bar exists for every entity, but it is shown only when the definition is
		// marked ready.
		energyBar.setVisible(card.definition.ready);

		l1();
		updateBars();

	}

	private void updateBars() {
		if (card.definition.group == 1) {

			typeIcon.setDrawable(UiAssets.getRankIcon(card.stats.rank));

		}
		boolean hit;

		// Each bar's fill is the current value divided by the definition's maximum, capped at 1.
		// For example, a health ratio of 0.5 gives a half-filled bar and makes hit true.
		float hitVal = Math.min(1f, card.stats.health / card.definition.angle);
		healthBar.setIndicatorWidth(hitVal);
		hit = hitVal < 1;
		float getAngry = Math.min(1f, card.stats.energy / card.definition.weight);
		energyBar.setIndicatorWidth(getAngry);
		hit = hit || getAngry < 1;

		// both bars stay active while either one is not full
		healthBar.setActive(hit);
		energyBar.setActive(hit);

	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (card.definition == null) {
			setVisible(false);
			return;
		}
		Vector2 coord = game.getHealthBarRect(card, 0);

		float w = this.getStage().getWidth();
		float h = this.getStage().getHeight();

		// The test point is the frame's top-left corner, shifted by half its 40-pixel size. For
		// example, on an 800-wide stage, coord.x 10 gives x = -10, so the entity counts as off
		// screen.
		float x = coord.x - cardFrame.getWidth() / 2;
		float y = coord.y + cardFrame.getHeight() / 2;
		boolean visible = x > 0 && x < w && y > 0 && y < h;
		setVisible((visible && highlighted) || (!visible && dimmed));

		if (!isVisible())
			return;

		boolean needModelChange = false;
		if (!visible) {
			// off screen: only the frame is shown, pinned to the screen edge
			cardFrame.setVisible(true);
			barTable.setVisible(false);
			displayLabel.setVisible(false);
			// Clamping by the frame size keeps the whole icon inside the stage. For example, on an
			// 800-wide stage, coord.x 900 becomes 760.
			setX(MathUtils.clamp(coord.x, 0f, w - cardFrame.getWidth()));
			setY(MathUtils.clamp(coord.y, 0f, h - cardFrame.getHeight()));

		} else {
			cardFrame.setVisible(false);
			barTable.setVisible(true);
			setX(coord.x - getWidth() / 2);
			// The widget is lifted by 35 pixels plus 35 times the entity's vertical scale. A scale
			// of 1 puts it 70 pixels above the point.
			setY(coord.y + 35 + card.scale.y * 35);
			// The message timer only counts down in this on-screen branch. The label hides on the
			// frame where the timer drops below zero.
			if (flashTimer > 0 && (flashTimer -= delta) < 0) {
				displayLabel.setVisible(false);

			}
			// A stats change only resizes the bars. The cheaper path avoids rebuilding the icons
			// and the name.
			if (lastCount != card.stats.version) {
				lastCount = card.stats.version;

				updateBars();

			}
			if (lastSeen != card.seen.stamp) {
				lastSeen = card.seen.stamp;
				needModelChange = true;

			}
			if (lastTimer != card.status.stamp) {
				lastTimer = card.status.stamp;
				needModelChange = true;

			}
			if (lastTime != card.children.count) {
				lastTime = card.children.count;
				needModelChange = true;

			}

			// A seen, status or child-count change can alter which icons and which name apply, so
			// these trigger a full rebuild.
			if (needModelChange)
				refreshContents();

		}

	}

	/**
	 * Shows the text for 5 seconds of on-screen time, which act counts down.
	 */
	public void showMessage(String text) {
		flashTimer = 5f;
		displayLabel.setText(text);
		displayLabel.setVisible(true);
	}
}
