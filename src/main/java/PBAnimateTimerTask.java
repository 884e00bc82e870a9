/*
 * Timer task that repaints the canvas each tick and, while a key is held, replays that key press.
 */
import java.util.TimerTask;

public class PBAnimateTimerTask
    extends TimerTask
{
  private PBAnimationCanvas canvas;
  int m_keyCode;
  /**
   * Set by the canvas on key press or repeat and cleared on release.
   */
  boolean repeatKey = false;

  public PBAnimateTimerTask(PBAnimationCanvas canvas)
  {
    this.canvas = canvas;
  }

  public final void run()
  {
    canvas.repaint();
    if (repeatKey)
    {
      canvas.keyPressed(m_keyCode);
    }
  }
}
