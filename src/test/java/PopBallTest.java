/*
 * JUnit tests that boot the PopBall MIDlet in MicroEmulator's headless host, choose its commands
 * and call its key handlers, then check the fields of PBAnimationCanvas and the scores kept in its
 * record store. Every test begins from launch, which waits for the opening Form. Most tests go
 * through play, after which each call to paint advances the game by exactly one step, with no
 * timer racing the test. press, command and field reach non-public members by reflection, and
 * scores reads every record of the store as a single int in record-id order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts PopBall in MicroEmulator's headless host, as a phone would, and plays it as a user does. */
public class PopBallTest {
  private PopBall midlet;

  @Before
  public void launch() throws Exception {
    // Lets the emulator's AWT classes load with no display attached.
    System.setProperty("java.awt.headless", "true");
    // The tests rely on each launch starting without stored scores, since the first-start test
    // expects exactly three records of 1 after one Start.
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "PopBall"});
    midlet = (PopBall) MIDletBridge.getCurrentMIDlet();
    // waitFor polls every 20 ms for up to 250 tries, about five seconds, and fails if no Form
    // appears.
    waitFor(Form.class);
  }

  @Test
  public void launchShowsFormWithLogoInstructionsAndCommands() throws Exception {
    Form form = (Form) current();
    assertEquals(2, form.size());
    assertNotNull(((ImageItem) form.get(0)).getImage());
    assertTrue(((StringItem) form.get(1)).getText().contains("**Instructions**"));
    assertNotNull(command(form, "Start"));
    assertNotNull(command(form, "Exit"));
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    press("Exit");
    // Once the MIDlet is destroyed the bridge no longer holds a context for it.
    assertNull(MIDletBridge.getMIDletContext(midlet));
  }

  @Test
  public void firstStartShowsFreshGameCreatesStoreAndReplacesForm() throws Exception {
    Form form = (Form) current();
    PBAnimationCanvas canvas = play();
    assertEquals(0, canvas.theScore);
    assertEquals(4, canvas.theLife);
    assertEquals(7, canvas.theTime);
    assertEquals(canvas.getWidth() / 2, canvas.userX);
    // The first Start creates the store with three records, each holding 1.
    assertArrayEquals(new int[] {1, 1, 1}, scores());
    // The same Form is reused, cut down to the one text item.
    assertEquals(1, form.size());
    assertTrue(((StringItem) form.get(0)).getText().contains("presents PopBall"));
  }

  @Test
  public void keysMoveCannonAndAimWithinBoundsAndFireOnce() throws Exception {
    PBAnimationCanvas canvas = play();
    // getKeyCode maps a game action to the device key code that keyPressed expects.
    int left = canvas.getKeyCode(Canvas.LEFT);
    int x = canvas.userX;
    int aimX = canvas.aimX;
    canvas.keyPressed(left);
    assertEquals(x - 4, canvas.userX);
    assertEquals(aimX - 4, canvas.aimX);
    // the timer task replays the held key until it is released
    PBAnimateTimerTask task = (PBAnimateTimerTask) field(canvas, "animateTask");
    // Running the task directly stands in for one timer tick, which moves the cannon another 4 px
    // while the key is held.
    task.run();
    assertEquals(x - 8, canvas.userX);
    canvas.keyReleased(left);
    task.run();
    canvas.serviceRepaints();
    assertEquals(x - 8, canvas.userX);

    // Thirty 4-px steps are enough to reach each bound; movement stops on the first step at or
    // past the bound, so the position may overshoot by up to 3 px.
    holdKey(canvas, Canvas.LEFT);
    assertTrue(canvas.userX <= canvas.userMinX && canvas.userX > canvas.userMinX - 4);
    holdKey(canvas, Canvas.RIGHT);
    assertTrue(canvas.userX >= canvas.userMaxX && canvas.userX < canvas.userMaxX + 4);
    holdKey(canvas, Canvas.UP);
    assertTrue(canvas.aimY <= canvas.aimMinY && canvas.aimY > canvas.aimMinY - 4);
    holdKey(canvas, Canvas.DOWN);
    assertTrue(canvas.aimY >= canvas.aimMaxY && canvas.aimY < canvas.aimMaxY + 4);

    canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    // Fire takes ball1 as the flying ball and launches it 20 px above the cannon.
    assertTrue(canvas.userFire);
    assertSame(canvas.ball1, canvas.ball);
    assertEquals(canvas.userX, canvas.ballX);
    assertEquals(canvas.userY - 20, canvas.ballY);
    canvas.ballY = 50;
    // A second Fire during the flight leaves the ball where it is.
    canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    assertEquals(50, canvas.ballY);
  }

  @Test
  public void ballScoresInItsOwnBarrelAndCostsALifeElsewhere() throws Exception {
    PBAnimationCanvas canvas = play();
    // Freezing the baskets keeps the barrel positions fixed while the ball flies.
    canvas.moveBaskets = false;
    Image green = canvas.ball2;
    // the cannon starts under the blue barrel and the first ball is blue
    fly(canvas);
    paint(canvas, 1);
    // A hit adds 20 points and one hit, shifts ball2 down to ball1, and refills ball3 with the
    // large yellow ball.
    assertEquals(20, canvas.theScore);
    assertEquals(1, canvas.userHitsNo);
    assertEquals(4, canvas.theLife);
    assertSame(green, canvas.ball1);
    assertSame(canvas.yellowBallLarge, canvas.ball3);
    // the green ball lands in the blue barrel too
    fly(canvas);
    // A miss costs one life and resets the clock to 7, but leaves the score alone.
    assertEquals(20, canvas.theScore);
    assertEquals(3, canvas.theLife);
    assertEquals(7, canvas.theTime);
    // fire before the paint that shifts the column takes the next ball, not the one just fired
    Image next = canvas.ball2;
    canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    paint(canvas, 1);
    assertSame(next, canvas.ball1);
    assertSame(next, canvas.ball);
  }

  @Test
  public void eachBarrelTakesItsColourWithinTenPixelsAcrossAndFiveDown() throws Exception {
    PBAnimationCanvas c = play();
    c.moveBaskets = false;
    Image[] balls = {c.redBallSmall, c.greenBallSmall, c.blueBallSmall, c.yellowBallSmall};
    int[][] barrels = {{c.basketEX, c.basketEY}, {c.basketNX, c.basketNY}, {c.basketSX, c.basketSY},
        {c.basketWX, c.basketWY}};
    for (int i = 0; i < balls.length; i++) {
      // Each pass forces the ball into its descent just above its own barrel; the order red,
      // green, blue, yellow matches the barrels E, N, S, W.
      c.keyPressed(c.getKeyCode(Canvas.FIRE));
      c.ballUpwards = false;
      c.ballDownwards = true;
      c.ball = balls[i];
      c.ballX = barrels[i][0] + 11;
      c.ballY = barrels[i][1] - 9;
      // At 11 px to the right the ball is outside the catch window, so it keeps flying.
      paint(c, 1);
      assertTrue(c.userFire);
      c.ballX = barrels[i][0] + 10;
      c.ballY = barrels[i][1] - 9;
      // At 10 px the ball is caught, and the score grows by 20 on each pass, for example 60 after
      // the third barrel.
      paint(c, 1);
      assertFalse(c.userFire);
      assertEquals(20 * (i + 1), c.theScore);
    }
  }

  @Test
  public void missClockAndFifthHitChangeLives() throws Exception {
    PBAnimationCanvas canvas = play();
    canvas.moveBaskets = false;
    // four steps left put the cannon more than 10 px from every barrel
    for (int i = 0; i < 4; i++) {
      canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
    }
    fly(canvas);
    // The flight ends on the step that takes the ball to or past ballLimit.
    assertTrue(canvas.ballY >= canvas.ballLimit && canvas.ballY < canvas.ballLimit + 4);
    assertEquals(3, canvas.theLife);
    canvas.theTime = 1;
    // These values make the next paint run the clock out, which costs a life and restarts the
    // clock at 7.
    canvas.splitTimeCount = 10;
    paint(canvas, 1);
    assertEquals(2, canvas.theLife);
    assertEquals(7, canvas.theTime);
    // Five hits buy back a life and reset the hit count.
    canvas.userHitsNo = 5;
    paint(canvas, 1);
    assertEquals(3, canvas.theLife);
    assertEquals(0, canvas.userHitsNo);
  }

  @Test
  public void basketsReturnToStartAfterEightyPaints() throws Exception {
    PBAnimationCanvas canvas = play();
    int[] start = baskets(canvas);
    Image north = canvas.basketN;
    // The baskets follow a cycle of 80 paints, so after 40 they are away from their start and
    // after 80 they are back, with the north image unchanged.
    paint(canvas, 40);
    assertFalse(Arrays.equals(start, baskets(canvas)));
    paint(canvas, 40);
    assertArrayEquals(start, baskets(canvas));
    assertSame(north, canvas.basketN);
  }

  @Test
  public void noLivesLeftEndsTheGame() throws Exception {
    // This test keeps the real timer, so game over comes from a timer tick.
    press("Start");
    PBAnimationCanvas canvas = (PBAnimationCanvas) waitFor(PBAnimationCanvas.class);
    canvas.theLife = 0;
    // Polls for up to about two seconds.
    for (int i = 0; i < 100 && !canvas.gameOver; i++) {
      Thread.sleep(20);
    }
    assertTrue(canvas.gameOver);
    canvas.serviceRepaints();
    int count = canvas.countBasketMove;
    // countBasketMove staying still shows that no more timer steps run after game over.
    Thread.sleep(300);
    assertEquals(count, canvas.countBasketMove);
    int[] drawn = new int[1];
    int[] art = new int[1];
    // One pixel at the game-over position must match the top-left pixel of the game-over art.
    paint(canvas, 1).getRGB(drawn, 0, 1, canvas.gameOverX, canvas.gameOverY, 1, 1);
    canvas.gameover.getRGB(art, 0, 1, 0, 0, 1, 1);
    assertEquals(art[0], drawn[0]);
  }

  @Test
  public void closeStoresScoreAndShowsItWithLastAndBest() throws Exception {
    PBAnimationCanvas canvas = play();
    canvas.theScore = 40;
    press("Close");
    // Close writes the score to records 1 and 2 and the best score to record 3; the alert shows
    // the previous record 2 as Last Score, so 1 here and then 40.
    assertArrayEquals(new int[] {40, 40, 40}, scores());
    Alert alert = (Alert) waitFor(Alert.class);
    assertEquals("\nScore:\n40\nLast Score:\n1\nBest Score\n40", alert.getString());
    press("OK");
    waitFor(Form.class);
    // a lower score keeps the best
    canvas = play();
    canvas.theScore = 20;
    press("Close");
    assertArrayEquals(new int[] {20, 20, 40}, scores());
    alert = (Alert) waitFor(Alert.class);
    assertEquals("\nScore:\n20\nLast Score:\n40\nBest Score\n40", alert.getString());
  }

  @Test
  public void secondStartRestartsTheGameWithoutRewritingTheStore() throws Exception {
    PBAnimationCanvas canvas = play();
    // Kept so the test can show that a second Start builds a new timer.
    Object timer = field(canvas, "timer");
    canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
    canvas.theLife = 1;
    canvas.theScore = 60;
    canvas.ball1 = canvas.redBallLarge;
    // 15 paints move the baskets and change their images
    paint(canvas, 15);
    press("Close");
    waitFor(Alert.class);
    press("OK");
    waitFor(Form.class);
    press("Start");
    // Start reuses the same canvas but resets the score, lives, clock, cannon, first ball and
    // basket images, and leaves the stored scores as Close wrote them.
    assertSame(canvas, waitFor(PBAnimationCanvas.class));
    assertNotSame(timer, field(canvas, "timer"));
    assertEquals(0, canvas.theScore);
    assertEquals(4, canvas.theLife);
    assertEquals(7, canvas.theTime);
    assertEquals(canvas.getWidth() / 2, canvas.userX);
    assertSame(canvas.blueBallLarge, canvas.ball1);
    assertSame(canvas.basketGreenS, canvas.basketN);
    assertArrayEquals(new int[] {60, 60, 60}, scores());
  }

  private int[] baskets(PBAnimationCanvas c) {
    // Order: N, S, E, W, each as x then y.
    return new int[] {c.basketNX, c.basketNY, c.basketSX, c.basketSY, c.basketEX, c.basketEY,
        c.basketWX, c.basketWY};
  }

  /** Fires the bottom ball and paints until its flight ends. */
  private void fly(PBAnimationCanvas canvas) {
    canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    // Stops after at most 50 paints; the assertion then fails if the ball is still in flight.
    for (int i = 0; i < 50 && canvas.userFire; i++) {
      paint(canvas, 1);
    }
    assertFalse(canvas.userFire);
  }

  private void holdKey(PBAnimationCanvas canvas, int gameAction) {
    for (int i = 0; i < 30; i++) {
      canvas.keyPressed(canvas.getKeyCode(gameAction));
    }
  }

  /** Starts a game and parks its timer, so that the test steps paint by hand. */
  private PBAnimationCanvas play() throws Exception {
    press("Start");
    PBAnimationCanvas canvas = (PBAnimationCanvas) waitFor(PBAnimationCanvas.class);
    // Calling gameOver halts the timed steps, as the game-over test shows countBasketMove standing
    // still; serviceRepaints flushes any pending paint before the test paints by hand.
    canvas.gameOver();
    canvas.serviceRepaints();
    return canvas;
  }

  private Image paint(PBAnimationCanvas canvas, int times) {
    // An off-screen image the size of the canvas; each paint call on its Graphics is one game
    // step.
    Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
    for (int i = 0; i < times; i++) {
      canvas.paint(image.getGraphics());
    }
    return image;
  }

  private int[] scores() throws Exception {
    // Passing false means the store is not created here; opening fails if no Start has created it
    // yet.
    RecordStore store = RecordStore.openRecordStore(PopBall.REC_STORE, false);
    int[] scores = new int[store.getNumRecords()];
    for (int i = 0; i < scores.length; i++) {
      // Record ids start at 1, and each record begins with a 4-byte big-endian int.
      scores[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1))).readInt();
    }
    store.closeRecordStore();
    return scores;
  }

  private Displayable current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  private Displayable waitFor(Class<?> type) throws InterruptedException {
    for (int i = 0; i < 250 && !type.isInstance(current()); i++) {
      Thread.sleep(20);
    }
    assertTrue(type.isInstance(current()));
    return current();
  }

  /** Selects the command of that label on the screen on show, as its soft key does. */
  private void press(String label) throws Exception {
    Displayable shown = current();
    ((CommandListener) hidden(shown, "getCommandListener")).commandAction(command(shown, label), shown);
  }

  private static Command command(Displayable shown, String label) throws Exception {
    // The emulator's Displayable returns its commands as a Vector.
    for (Object c : (Vector<?>) hidden(shown, "getCommands")) {
      if (((Command) c).getLabel().equals(label)) {
        return (Command) c;
      }
    }
    return null;
  }

  private static Object hidden(Displayable shown, String method) throws Exception {
    // The lookup uses Displayable itself, where these accessors are declared, so it works for any
    // subclass shown on screen.
    Method m = Displayable.class.getDeclaredMethod(method);
    m.setAccessible(true);
    return m.invoke(shown);
  }

  private static Object field(Object owner, String name) throws Exception {
    // getDeclaredField searches only the runtime class, so the field must be declared there and
    // not inherited.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }
}
