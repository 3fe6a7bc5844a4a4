/*
 * Builds a hidden credit store window: a tinted background, a gem icon and centered title along
 * the top, and a panel holding one BuyButton row per product from C.events.onRequestProducts().
 * Rows are rebuilt by show() and by act whenever C.credits.lastModified differs from the value
 * stored at the last rebuild. Each row draws a gem cluster sized by its credit amount, a title,
 * and a price box unless that product's purchase is in progress. Clicking a row restores or
 * requests the purchase through C.credits.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.credits.Product;
import com.pridanix.client.game.assets.HudAssets;

import fabrica.ge.Ge;

import java.util.List;

public class CreditStoreWindow extends Group {
    /**
     * Credits change stamp seen at the last rebuild; it starts at 0, so any other stamp value
     * causes a rebuild on the next act.
     */
    private long lastModified;
    private float pad = 10;
    private Image bg;
    private Image titleIcon;
    private Label titleLabel;
    private Group itemsPanel;


    public CreditStoreWindow(float width, float height) {
        setSize(width, height);

        bg = new Image(HudAssets.skinWindow);
        bg.setColor(0.5f, 0.1f, 0.7f, 1);
        bg.setSize(width, height);
        addActor(bg);

        Label close = new Label("X", HudAssets.labelLightStyle);
        close.setColor(1, 1, 1, 0.75f);
        close.setAlignment(Align.center);
        close.setSize(50, 50);
        close.setPosition(width - close.getWidth() - pad, getHeight() - close.getHeight());
        addActor(close);

        titleIcon = new Image(HudAssets.iconGem);
        titleIcon.setWidth(50);
        titleIcon.setHeight(50);
        titleIcon.setX(10);
        titleIcon.setY(getHeight() - titleIcon.getHeight());
        addActor(titleIcon);

        // Spans the full top strip and is added after the X label, so it lies on top of it;
        // clicking it sets the HUD window state to NONE.
        titleLabel = new Label(Ge.translate("credits.store.Title"), HudAssets.labelLightStyle);
        titleLabel.setBounds(0, getHeight() - titleIcon.getHeight(), width, titleIcon.getHeight());
        titleLabel.setAlignment(Align.center, Align.center);
        titleLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.hud.setWindowState(Hud.WindowState.NONE);
            }
        });

        addActor(titleLabel);

        itemsPanel = new Group();
        // Sits below the title strip, inset by pad on every side; e.g. a 500x400 window with a 50
        // px icon gives a 480x330 panel at (10,10).
        itemsPanel.setBounds(pad, pad, width - pad * 2, height - pad * 2 - titleIcon.getHeight());
        addActor(itemsPanel);

        setVisible(false);
    }

    private void update() {
        itemsPanel.clear();
        List<Product> products = C.events.onRequestProducts();

        // Rows split the panel height evenly, capped at 200 px: a 330 px panel gives 66 px rows
        // for 5 products and 200 px for 1. With no products the float division gives infinity, the
        // cap gives 200, and the loop adds nothing.
        float itemHeight = Math.min(itemsPanel.getHeight() / products.size(), 200);
        float y = itemsPanel.getHeight() - itemHeight;
        for (Product product : products) {
            BuyButton buyButton = new BuyButton(product, itemsPanel.getWidth(), itemHeight);
            buyButton.setY(y);
            itemsPanel.addActor(buyButton);
            y -= itemHeight;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(C.credits.lastModified  != lastModified) {
            lastModified = C.credits.lastModified;
            update();
        }
    }

    public void show() {
        setVisible(true);
        update();
    }

    class BuyButton extends Button {
        final float spacing = 10;

        BuyButton(final Product product, float width, float height) {
            super(HudAssets.skinButtonUp, HudAssets.skinButtonDown);

            // Read once per rebuild; it decides both whether the price box appears and what a
            // click does.
            final boolean isPurchasing = C.credits.isPurchasing(product);

            setColor(0.6f, 0.2f, 0.8f, 1);
            setSize(width, height);

            Group gem = new Group();
            gem.setSize(60, 60);
            // Centered and then raised by spacing, i.e. y = (height - 40) / 2: a 200 px row puts
            // the gem at y 80, leaving room for the amount label 20 px below it.
            gem.setPosition(spacing, (height - gem.getHeight() + 2 * spacing) / 2);
            addActor(gem);

            // Up to 1 credit, with zero and negatives included: two 40 px gems on a diagonal at
            // (0,0) and (10,10).
            if(product.credits <= 1) {
                for(int i = -1; i <= 0; i++) {
                    Image icon = new Image(HudAssets.iconGem);
                    icon.setSize(40, 40);
                    icon.setPosition(spacing + i * spacing, spacing + i * spacing);
                    gem.addActor(icon);
                }
            } else if(product.credits <= 100) {
                // Up to 100: three 40 px gems at x 0, 10, 20 and y 20, 10, 20, because y grows
                // with i squared.
                for(int i = -1; i <= 1; i++) {
                    Image icon = new Image(HudAssets.iconGem);
                    icon.setSize(40, 40);
                    icon.setPosition(spacing + i * spacing, spacing + i * i * spacing);
                    gem.addActor(icon);
                }
            } else if(product.credits <= 5000) {
                // Up to 5000: three columns of two 30 px gems, with the outer columns at y 20 and
                // 30 and the middle one at y 10 and 20.
                for(int i = -1; i <= 1; i++) {
                    for(int j = -1; j <= 0; j++) {
                        Image icon = new Image(HudAssets.iconGem);
                        icon.setSize(30, 30);
                        icon.setPosition(spacing + i * spacing, 2 * spacing + i * i * spacing + j * spacing);
                        gem.addActor(icon);
                    }
                }
            } else if(product.credits <= 10000) {
                // Up to 10000: a 3x3 block of 30 px gems at x 0, 15, 30, with the outer columns at
                // y 20 to 40 and the middle at y 5 to 25; larger amounts draw no gems.
                for(int i = -1; i <= 1; i++) {
                    for(int j = -1; j <= 1; j++) {
                        Image icon = new Image(HudAssets.iconGem);
                        icon.setSize(30, 30);
                        icon.setPosition(1.5f * spacing + i * 1.5f * spacing, 1.5f * spacing + i * i * 1.5f * spacing + j * spacing);
                        gem.addActor(icon);
                    }
                }
            }

            // amount
            if(product.credits > 0) {
                Label creditsLabel = new Label(product.credits + "", HudAssets.labelLightStyle);
                creditsLabel.setAlignment(Align.center);
                creditsLabel.setSize(gem.getWidth(), 20);
                creditsLabel.setPosition(gem.getX(), gem.getY() - spacing * 2);
                creditsLabel.setColor(0.9f, 0.5f, 1, 1);
                addActor(creditsLabel);
            }

            // label
            String title = product.type == Product.Type.IAP ? product.title : Ge.translate("credits.product." + product.id);
            Label label = new Label(title, HudAssets.labelLightStyle);
            label.setSize(width - gem.getWidth() - gem.getX() - spacing, height);
            label.setPosition(gem.getX() + gem.getWidth() + spacing, 0);
            addActor(label);

            if(!isPurchasing) {
                Image price = new Image(HudAssets.skinPaper);
                price.setColor(getColor());
                price.setSize(120, 60);
                // Right-aligned, spacing plus the window's pad in from the edge, and centered
                // vertically: a 480 px row puts the box at x 340.
                price.setPosition(width - spacing - pad - price.getWidth(), (height - price.getHeight()) / 2);
                addActor(price);

                String priceText = "";
                if (product.type == Product.Type.IAP) {
                    priceText = product.price;
                } else if (product.type == Product.Type.CHARTBOOST) {
                    priceText = Ge.translate("credits.store.Watch");
                } else if (product.type == Product.Type.PREMIUM) {
                    priceText = Ge.translate("credits.store.Collect");
                }

                Label priceLabel = new Label(priceText, HudAssets.labelLightStyle);
                priceLabel.setAlignment(Align.center, Align.center);
                priceLabel.setBounds(price.getX(), price.getY(), price.getWidth(), price.getHeight());
                addActor(priceLabel);
            }

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A pending purchase is restored rather than requested again; a new purchase
                    // is tracked in analytics before the request.
                    if (isPurchasing) {
                        C.credits.restorePurchase(product);
                    } else {
                        C.analytics.trackPurchase(product);
                        C.credits.requestPurchase(product);
                    }
                }
            });
        }
    }
}
