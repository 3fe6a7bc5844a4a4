/*
 * Allows coin use only in game type 3 or when the debug flag is set.
 */
package game;

public class CoinPolicy {
   public boolean canUseCoins() {
      return GameManager.isGameType((byte)3) || GameManager.isDebug;
   }
}
