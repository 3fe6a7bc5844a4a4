/*
 * Shows an end-of-round score overlay that stays hidden until showScore fills it in and makes it
 * visible. While visible, update ticks the AutoJoiner and switches the next button between a ready
 * look and a searching look. The next button connects to a pending target and moves on to the next
 * round, and the back button only hides the group.
 */
package game.menu;

import defs.DefinitionRegistry;

import scene.Group;
import scene.InputEvent;

import ui.Image;
import ui.ImageButton;
import ui.Label;
import ui.Table;
import ui.TextButton;

import utils.ClickListener;
import utils.RegionDrawable;

import graphics.Scaling;

import model.Score;
import model.ScoreBoard;

import i18n.Helper;

import screens.Navigation;

import app.render.UiAssets;

import app.servers.AutoJoiner;

import app.ui2.UiPalette;

public class MenuScreen
        extends Group
{

    /**
     * Ticked only while the screen is visible; whether it has a pending target decides what the
     * next button shows and does.
     */
    public final AutoJoiner autoJoiner;
    private final Image panel;
    private final Table scoreTable;
    private final ImageButton backButton;
    private final TextButton nextButton;

    public MenuScreen()
    {
        // Starts with the plain white texture; showScore swaps in the menu background each time it
        // runs.
        panel = new Image(UiAssets.whiteTexture);
        panel.setScaling(Scaling.fit);
        panel.setFillParent(true);
        addActor(panel);
        scoreTable = new Table();
        scoreTable.setFillParent(true);
        addActor(scoreTable);
        autoJoiner = new AutoJoiner((byte)7);
        nextButton = new TextButton(Helper.text("menu.NextRound"), UiAssets.checkBoxStyleLight);
        nextButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Clicks while no target is pending do nothing, so pressing during the searching
                // state has no effect.
                if (autoJoiner.hasPendingTarget())
                {
                    autoJoiner.connectPending();
                    // Navigation is told only after connectPending has been called.
                    Navigation.onNextRound();
                }
            }
        });
        nextButton.setSize(200f, 50f);
        addActor(nextButton);
        backButton = new ImageButton(UiAssets.xIcon);
        backButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Hiding also pauses the AutoJoiner, since update ticks it only while visible.
                setVisible(false);
            }
        });
        backButton.setSize(30f, 30f);
        addActor(backButton);
        setVisible(false);
    }

    private String playerName(Score score)
    {

        // Both a null and an empty display name fall back to the definition's default name.
        if (score.profile.displayName != null && !score.profile.displayName.isEmpty())
            return score.profile.displayName;
        return DefinitionRegistry.defaultName(score.definitionId);
    }

    @Override
    public void update(float delta)
    {
        super.update(delta);
        // super.update runs even while hidden; only the joining tick and the button styling are
        // skipped.
        if (isVisible())
        {
            autoJoiner.tick(delta);

            if (autoJoiner.hasPendingTarget())
            {
                nextButton.setText(Helper.text("menu.NextRound"));
                nextButton.setColor(UiPalette.GREEN);
            }
            else
            {
                nextButton.setText(Helper.text("join.Searching"));
                nextButton.setColor(UiPalette.DARK_GREEN);
            }
        }
    }

    public void showScore(ScoreBoard score)
    {
        Label title = new Label(Helper.text("score.Title"), UiAssets.labelStyle);
        Label levelTitle = new Label(Helper.text("level." + score.levelId + ".Title"), UiAssets.soundOnStyle);
        Table scoreTableScore = new Table();

        scoreTableScore.top().center();
        scoreTableScore.defaults().pad(5);

        scoreTableScore.addAll(
                new Label(Helper.header("score.Rank"), UiAssets.labelStyle),
                new Label(Helper.header("score.Player"), UiAssets.labelStyle),
                new Label(Helper.header("score.Kills"), UiAssets.labelStyle));
        scoreTableScore.row();

        int id = 0;

        // Rows follow the order of score.scores; nothing is sorted here, so the rank shown is
        // whatever each entry carries.
        while (id < score.scores.length)
        {
            Score scorePlayer = score.scores[id];
            String player = playerName(scorePlayer);
            Label.Style style;

            // the local player's row uses the highlighted style
            if (scorePlayer.playerId == score.localPlayerId)
            {
                style = UiAssets.labelStyle;
            }
            else
            {
                style = UiAssets.soundOnStyle;
            }

            // The int cast fixes the printed form to a whole number whatever numeric type rank and
            // kills have.
            scoreTableScore.addAll(
                    new Label("" + (int) scorePlayer.rank, style),
                    new Label(player, style),
                    new Label("" + (int) scorePlayer.kills, style));
            scoreTableScore.row();
            id++;
        }

        // Clearing first lets repeated calls replace the previous board instead of appending to
        // it.
        scoreTable.clear();
        scoreTable.pad(50);
        scoreTable.top().center();
        scoreTable.add(title).fillX().padBottom(10);
        scoreTable.row();
        scoreTable.add(levelTitle).fillX().padBottom(30);
        scoreTable.row();

        // An empty score list shows the level's failure text in place of a header-only table.
        if (score.scores.length > 0)
        {
            scoreTable.add(scoreTableScore).expand().fillX();
        }
        else
        {
            Label failedTitle = new Label(Helper.text("level." + score.levelId + ".Failed"), UiAssets.labelStyle);
            scoreTable.add(failedTitle).expand().fillX();
        }

        setVisible(true);

        // Positions use the group's current size with a 30-pixel margin; for an 800 by 480 group
        // the next button lands at x 570, y 30 and the back button at x 740, y 420.
        nextButton.setPosition(getWidth() - nextButton.getWidth() - 30, 30);
        backButton.setPosition(getWidth() - backButton.getWidth() - 30, getHeight() - backButton.getHeight() - 30);
        UiAssets.loadMenuBackground();
        panel.setDrawable(new RegionDrawable(UiAssets.menuBackground));
    }
}
