/*
 * Draws a 256 by 256 island map in a Swing window by sampling three noise generators for each
 * pixel and picking a color from a table. Distance from a noise-shifted center decides between the
 * outer black band, shallow water and land. Land mixes two noise layers into a color index, and a
 * third layer carves blue lakes. The scan also records a start point, which it then circles in
 * red.
 */
package com.renrevex.castaway.test;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.PerlinNoise;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TestPerlinNoise extends JFrame {
  private static final long serialVersionUID = 1L;

  public static void main(String[] args) {
    new TestPerlinNoise().setVisible(true);
  }

  public TestPerlinNoise() {
    final PerlinNoise noise = new PerlinNoise();
    final PerlinNoise noiseB = new PerlinNoise(200);
    final PerlinNoise noiseC = new PerlinNoise(300);
    setSize(256, 256);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    final Color[] colors = new Color[] {
        new Color(0f, 0f, 0f),
        new Color(0f, 0f, .25f),
        new Color(.9f, .95f, .5f),
        new Color(.75f, .5f, .1f),
        new Color(0f, 1f, 0f),
    };
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JPanel() {
      private static final long serialVersionUID = 1L;

      @Override
      public void paint(Graphics g) {
        float center = 128;
        boolean started = false;
        boolean spotted = false;
        int startX = (int) center;
        int startY = (int) center;
        for (int x = 0; x < 256; x++) {
          for (int y = 0; y < 256; y++) {

            // The same offset f and the constant 10 go into both axes, so the falloff center
            // slides only along the diagonal.
            float f = noiseB.noise2(x / 100f, y / 100f) * 50;
            float dx = center - x - 10 + f;
            float dy = center - y - 10 + f;
            // Scaling by 1.3 means a distance above about 98 pixels already gives d > 1, the black
            // outer band.
            float d = ((float) Math.sqrt(dx * dx + dy * dy) / center) * 1.3f;
            float limit = 1;
            if (d > 1) {
              noiseB.noise2(x / 50f, y / 50f);
              g.setColor(colors[0]);
              g.drawLine(y, x, y, x);
              continue;
            } else if (d > 0.8f) {
              g.setColor(colors[1]);
              g.drawLine(y, x, y, x);
              continue;
            }
            if (d > 0.7f) {
              // The factor (1 - d) / 0.3 falls from 1 at d = 0.7 to about 0.67 at d = 0.8,
              // lowering the cap near the coast.
              limit = (1 - d) / 0.3f * (0.25f + noiseB.noise2(x / 30f, y / 30f)) * 2f;
            }
            float b = 0.25f;
            float v1 = b + noise.noise2(x / 110f, y / 110f);
            float v2 = b + noiseB.noise2(x / 40f, y / 40f);
            boolean lake = Math.min(v1 * 3 + v2, limit) > 0.75f;

            float d2 = b + noiseC.noise2(x / 10f, y / 10f);
            d2*=1.25f;
            // For example, a value of 0.5 gives 2.5, which rounds to 3. Clamping to the range 1 to
            // 4 leaves colors[0] to the outer band alone.
            int i = MathUtils.round(Math.min(v1 * 3 + v2 - (lake ? d2 : 0), limit) * colors.length);
            if (i >= colors.length) i = colors.length - 1;
            if (i < 1) i = 1;

            if (lake && i <= 2) {
              g.setColor(Color.BLUE);
            } else {
              // The kept start is the last index 2 pixel with d > 0.5 seen before the first later
              // non-lake pixel above index 2.
              if (!started) {
                if (d > 0.5f && i == 2) {
                  startX = x;
                  startY = y;
                  spotted = true;
                }
                if (spotted && i > 2) {
                  started = true;
                }
              }
              g.setColor(colors[i]);
            }
            g.drawLine(y, x, y, x);
          }
        }

        System.out.println(startX + ":" + startY);
        g.setColor(Color.RED);
        // The arguments are swapped to match drawLine(y, x), where x is the row.
        g.drawOval(startY - 2, startX - 2, 4, 4);

      }
    }, BorderLayout.CENTER);
  }
}
