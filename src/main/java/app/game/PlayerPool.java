/*
 * Keeps up to 12 media players in a static array behind a lazily created singleton, and tracks
 * which slot is playing. getActiveIndex forgets the active slot once its player leaves STARTED,
 * stopPlayer stops and deallocates one slot, and closeAll closes slots up to lastIndex.
 * getInstance must run first, because it allocates the array.
 */
package app.game;

import javax.microedition.media.Player;

public final class PlayerPool
{

  public static int volume = 100;
  private static PlayerPool instance;

  private static Player[] players;

  private static int lastIndex;
  private static int activeIndex = -1;

  private PlayerPool()
  {
    players = new Player[12];
    activeIndex = -1;
    lastIndex = -1;
  }

  public static PlayerPool getInstance()
  {
    if (instance == null)
      instance = new PlayerPool();
    return instance;
  }

  public static int getActiveIndex()
  {
    if (activeIndex != -1 && players[activeIndex].getState() != Player.STARTED)
      activeIndex = -1;

    return activeIndex;
  }

  public static void stopPlayer(int index)
  {
    if (index < 0 || index >= 12 || players[index] == null || players[index].getState() == Player.CLOSED)
      return;

    boolean completed = false;
    // Retries stop and deallocate until both succeed without an exception.
    while (!completed)
    {
      try
      {
        players[index].stop();
        players[index].deallocate();
        completed = true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    activeIndex = -1;
  }

  public final void closeAll()
  {
    for (int i = 0; i <= lastIndex; i++)
    {
      closePlayer(i);
    }

    lastIndex = -1;
  }

  private static void closePlayer(int index)
  {
    if (players[index] != null)
      players[index].close();
  }
}
