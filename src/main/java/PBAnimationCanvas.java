import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PBAnimationCanvas
    extends Canvas
    implements CommandListener {
  private Random random;
  private PopBall midlet;
  private Command cmClose;

  // the image objects
  Image bck = null;
  Image points = null;
  Image gameover = null;
  Image life = null;
  Image time = null;
  Image user1 = null;
  Image user2 = null;
  Image ball = null; // the ball currently in flight
  Image aim = null;
  Image blueBallLarge = null;
  Image blueBallSmall = null;
  Image greenBallLarge = null;
  Image greenBallSmall = null;
  Image redBallLarge = null;
  Image redBallSmall = null;
  Image yellowBallLarge = null;
  Image yellowBallSmall = null;
  Image ball1 = null; // next to fire (bottom of the column)
  Image ball2 = null;
  Image ball3 = null;
  Image ball4 = null; // top of the column, newest ball
  Image basketBlueL = null;
  Image basketBlueM = null;
  Image basketBlueS = null;
  Image basketYellowL = null;
  Image basketYellowM = null;
  Image basketYellowS = null;
  Image basketRedL = null;
  Image basketRedM = null;
  Image basketRedS = null;
  Image basketGreenL = null;
  Image basketGreenM = null;
  Image basketGreenS = null;
  Image basketN = null;
  Image basketS = null;
  Image basketE = null;
  Image basketW = null;
  Image userHit = null;
  Image userMiss = null;
 

  // timers/timer tasks
  private Timer timer;
  private Timer m_scheduler;
  private PBAnimateTimerTask animateTask;

  // the game is laid out for a 110x110 area; the canvas is clipped
  // to a 110x110 region centred on the screen

  //theses are the full canvas size
  private int width;
  private int height;

  // game action of the last key pressed
  int keyTest;

  // half the amount by which the canvas is smaller than 110
  // (zero when the canvas is at least 110)
  private int heightDiff;
  private int widthDiff;

  // size to clip canvasclipping
  int upperY;
  int lowerY;
  int rightX;
  int leftX;
  int bckgrndX;
  int bckgrndY;
  int actualSizeX;
  int actualSizeY;

  // these two paramteres are set to cut size
  int startClipX = 0;
  int xSize = 0;
  int startClipY = 0;
  int ySize = 0;

  // score/lifes/time characteristics/parameters
  Font theFont;
  int theLife;
  String stringTheLife;
  int scorePosX;
  int scorePosY;
  int heartX;
  int heartY;
  int pointsX;
  int pointsY;
  int theScore;
  String stringTheScore;
  boolean changeDisplay = false;
  int userX;
  int userY;

  //game over characteristics
  int gameOverX;
  int gameOverY;
  boolean gameOver = false;
  int timeX;
  int timeY;
  int heart2X;
  int heart2Y;
  int theTime;
  String stringTheTime;
  int time2X;
  int time2Y;

  // user character
  int aimX;
  int aimY;
  int userMinX;
  int userMaxX;
  int aimMinY;
  int aimMaxY;
  int hitTopY;
  int ballColumnX; // the position of the main column the balls are in
  int ballStartY; // y position of the top ball in the column
  int ballX; // the position were the ball is currently in x,y
  int ballY;
  boolean userFire = false; // switches for firing the cannon
  boolean ballUpwards = false;
  boolean ballDownwards = false;
  int ballLimit; // y position when user has missed and ball continues downwards
  // initial ball display position and the variables that
  // represent (numbers 1-4) what ball each is
  int ball1X;
  int ball1Y;
  int ball2X;
  int ball2Y;
  int ball3X;
  int ball3Y;
  int ball4X;
  int ball4Y;
  int whichBall1;
  int whichBall2;
  int whichBall3;
  int whichBall4;
  boolean assignNewBalls = false;
  int randomBall; // random pick for the next ball
  boolean displayCannonFire = false; // switch to change cannon pic to 'fired' version

  // basket images and their soac position
  int basketNX;
  int basketNY;
  int basketSX;
  int basketSY;
  int basketEX;
  int basketEY;
  int basketWX;
  int basketWY;
  boolean moveBaskets = true;
  // move the baskets in a cycle with 20 sub-cycles each as follows:
  // 1) N(orth) move right and down, S(outh) move left and up
  // 2) N move left and down, S move right and up
  // 3) N is up and left, S is right & down
  // 4) N right and up, S left, down
  // note: the images are also changed for each cycle
  int cycleBasketMove;
  int countBasketMove;

  // absolute difference between the falling ball and each basket,
  // updated every step because the baskets keep moving
  int redProxX;
  int redProxY;
  int greenProxX;
  int greenProxY;
  int blueProxX;
  int blueProxY;
  int yellowProxX;
  int yellowProxY;
  boolean userScored = false;
  boolean userMissed = false;
  int userHitX;
  int userHitY;
  int userHitCount;
  int ballHighestLimit;
  int splitTimeCount;
  int userHitsNo;

  public PBAnimationCanvas(PopBall midlet) {
    this.midlet = midlet;
    // The size is read only here, and showNotify lays everything out from these two values.
    width = getWidth();
    height = getHeight();
    random = new Random();
    // initialise close command
    cmClose = new Command("Close", Command.SCREEN, 1);
    addCommand(cmClose);
    setCommandListener(this);
    initialiseItems();
    timer = new Timer();
    animateTask = new PBAnimateTimerTask(this);
    // Each 100 ms tick triggers a repaint, and paint runs all the game logic, so game speed is
    // tied to this period.
    timer.schedule(animateTask, 0L, 100L);
  }

  /**
   * Every time the canvas is shown, this recomputes the layout and resets score to 0, lives to 4,
   * time to 7 and all sprite and basket positions.
   */
  protected void showNotify() {
    theFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                           Font.SIZE_SMALL);
    // heightDiff and widthDiff are non-zero only on screens smaller than 110; a height of 100
    // gives 5.
    if (height < 110) {
      heightDiff = 110 - height;
      heightDiff = heightDiff / 2;
    }
    else {
      heightDiff = 0;
    }

    if (width < 110) {
      widthDiff = 110 - width;
      widthDiff = widthDiff / 2;
    }
    else {
      widthDiff = 0;
    }
    // the number of pixels to lose from each outside edge of the canvas
    actualSizeX = (width - 110) / 2;
    startClipX = 0 + actualSizeX;
    xSize = width - actualSizeX - actualSizeX;
    actualSizeY = (height - 110) / 2;
    startClipY = 0 + actualSizeY;
    ySize = height - actualSizeY - actualSizeY;

    // definition of startpositions
    upperY = startClipY;
    lowerY = startClipY + ySize;
    leftX = startClipX;
    rightX = startClipX + xSize;
    bckgrndX = (width / 2) + widthDiff;
    bckgrndY = (height / 2) - heightDiff;
    // location of all items within the 110x110 area
    scorePosY = upperY + 10 + heightDiff;
    scorePosX = leftX + 80 - widthDiff;
    heartX = leftX + 10 + widthDiff;
    heart2X = leftX + 20 + widthDiff;
    heartY = upperY + 5 + heightDiff;
    heart2Y = upperY + heightDiff;
    pointsX = leftX + 95 - widthDiff;
    pointsY = upperY + 5 + heightDiff;
    timeX = leftX + 40 + widthDiff;
    timeY = upperY + 5 + heightDiff;
    time2X = leftX + 55 + widthDiff;
    time2Y = upperY + heightDiff;
    gameOverX = width / 2;
    gameOverY = height / 2;
    stringTheScore = "0";
    theScore = 0;
    theLife = 4;
    stringTheLife = "4";
    theTime = 7;
    stringTheTime = "7";

    // the user item and ball
    userX = leftX + 55 + widthDiff;
    // On 176x208 this puts the cannon at (88,144). The aim starts at y 104, half the full height.
    userY = upperY + 95 - heightDiff;
    aimX = leftX + 55 + widthDiff;
    aimY = height / 2;
    userMinX = leftX + 10 + widthDiff;
    userMaxX = leftX + 100 - widthDiff;
    aimMinY = upperY + 10 + heightDiff;
    aimMaxY = upperY + 60 + heightDiff;
    hitTopY = upperY + 5 + heightDiff;
    // ballLimit equals aimMaxY, so a ball aimed at the lowest point still turns at least 10 px
    // above the miss line.
    ballLimit = upperY + 60 + heightDiff;
    whichBall1 = 1;
    whichBall2 = 2;
    whichBall3 = 3;
    whichBall4 = 4;
    ballColumnX = leftX + 8 + widthDiff;
    ballStartY = upperY + 58 - heightDiff;
    // stack the four queued balls 11 pixels apart
    ball4Y = ballStartY;
    ball3Y = ball4Y + 11;
    ball2Y = ball3Y + 11;
    ball1Y = ball2Y + 11;

    // define location of all baskets
    basketNX = leftX + 55 + widthDiff;
    basketNY = upperY + 15 + heightDiff;
    basketSX = leftX + 55 + widthDiff;
    basketSY = upperY + 55 + heightDiff;
    basketEX = leftX + 95 + widthDiff;
    basketEY = upperY + 35 + heightDiff;
    basketWX = leftX + 15 + widthDiff;
    basketWY = upperY + 35 + heightDiff;
    // initialise cyclemove switches
    cycleBasketMove = 0;
    countBasketMove = 0;
    // position/location of the user hit or miss image
    userHitX = bckgrndX;
    userHitY = bckgrndY + 30;
    userHitCount = 0;
    splitTimeCount = 0;
    userHitsNo = 0;
  }

  public void initialiseItems() {
    // load in all png's
    try {
      // All loads share one try, so the first failure skips the remaining loads and leaves those
      // images null.
      bck = Image.createImage("/bck.png");
      gameover = Image.createImage("/gameover.png");
      life = Image.createImage("/life.png");
      time = Image.createImage("/clock.png");
      user1 = Image.createImage("/cannon1A.png");
      user2 = Image.createImage("/cannon1AFire.png");
      aim = Image.createImage("/aim.png");
      blueBallLarge = Image.createImage("/blueBallLarge.png");
      blueBallSmall = Image.createImage("/blueBallSmall.png");
      greenBallLarge = Image.createImage("/greenBallLarge.png");
      greenBallSmall = Image.createImage("/greenBallSmall.png");
      redBallLarge = Image.createImage("/redBallLarge.png");
      redBallSmall = Image.createImage("/redBallSmall.png");
      yellowBallLarge = Image.createImage("/yellowBallLarge.png");
      yellowBallSmall = Image.createImage("/yellowBallSmall.png");
      basketBlueL = Image.createImage("/barrelBlueL.png");
      basketBlueM = Image.createImage("/barrelBlueM.png");
      basketBlueS = Image.createImage("/barrelBlueS.png");
      basketYellowL = Image.createImage("/barrelYellowL.png");
      basketYellowM = Image.createImage("/barrelYellowM.png");
      basketYellowS = Image.createImage("/barrelYellowS.png");
      basketRedL = Image.createImage("/barrelRedL.png");
      basketRedM = Image.createImage("/barrelRedM.png");
      basketRedS = Image.createImage("/barrelRedS.png");
      basketGreenL = Image.createImage("/barrelGreenL.png");
      basketGreenM = Image.createImage("/barrelGreenM.png");
      basketGreenS = Image.createImage("/barrelGreenS.png");
      userHit = Image.createImage("/hit.png");
      userMiss = Image.createImage("/miss.png");

    }
    catch (Exception exception) {
      System.out.println("error with image load: " + exception);
    }

    // assign the first four balls manually
    ball1 = blueBallLarge;
    ball2 = greenBallLarge;
    ball3 = redBallLarge;
    ball4 = yellowBallLarge;

    //assign the baskets in there first sub-state
    basketN = basketGreenS;
    basketS = basketBlueL;
    basketE = basketRedM;
    basketW = basketYellowM;

  }

  public void paint(Graphics graphicsA)
  {
    // clear the screen
    graphicsA.setColor(255, 255, 255);
    graphicsA.fillRect(0, 0, width, height);
    graphicsA.setClip(startClipX, startClipY, xSize, ySize);
    graphicsA.drawImage(bck, bckgrndX, bckgrndY, Graphics.VCENTER | Graphics.HCENTER);
    // the game logic begins here
    // if user has no lifes left then stop the animation timer
    // and display game over
    if (theLife <= 0) {
      gameOver = true;
      gameOver();
    }
    // the timer drops by one roughly every second and the user loses a life
    // when it reaches zero
    if (splitTimeCount >= 10) {
      theTime--;
      changeDisplay = true;
      splitTimeCount = 0;
    }
    else {
      splitTimeCount++;
    }

    // A timeout costs a life and drops any ball in flight, the same way a miss does.
    if (theTime <= 0) {
      userMissed = true; // switch user display for woops
      // reset the ball to its original positon in line wirh others
      ballUpwards = false; // reset ball fire cycle progression to show its in user
      ballDownwards = false;
      userFire = false;
      assignNewBalls = true; // reset the image of the four balls so the fifth one moves into view
      theLife--; // lower one life
      theTime = 7; // reset time
      splitTimeCount = 0;
    }
    // every 5 hits the user gains a life
    if (userHitsNo >= 5) {
      theLife++;
      changeDisplay = true; //update screen with new life
      userHitsNo = 0;
    }
    // move the baskets in the following steps:
    // 1) N go right and down, S goes left and up
    // 2) N goes dwn and left, S goes up and right
    // 3) N goes up and left, S goes down and right
    // 4) N goes up & right, S goes left and down
    // 5) back to start
    // note: each change is 2 pixels on x axis and 1 on y axis
    if (moveBaskets) {
      // Each phase makes 20 moves: the count runs from 1 to 20, and the move still happens on the
      // step that resets it. Per phase a basket travels 40 px in x and 20 in y. The signs over the
      // four phases cancel, so every basket is back at its start after 80 paints.
      if (cycleBasketMove == 0) {
        countBasketMove++;
        // test the count and change the basket images as you get there
        if (countBasketMove >= 10 & countBasketMove < 12) {
          basketN = basketGreenM;
          basketS = basketBlueM;
          basketE = basketRedL;
          basketW = basketYellowS;
        }
        if (countBasketMove >= 20) {
          cycleBasketMove++;
          countBasketMove = 0;
        }

        // time to move the baskets
        basketNX = basketNX + 2;
        basketNY = basketNY + 1;
        basketSX = basketSX - 2;
        basketSY = basketSY - 1;
        basketEX = basketEX - 2;
        basketEY = basketEY + 1;
        basketWX = basketWX + 2;
        basketWY = basketWY - 1;
      }
      else if (cycleBasketMove == 1) {
        countBasketMove++;
        // test the count and change the basket images as you get there
        if (countBasketMove >= 10 & countBasketMove < 12) {
          basketN = basketGreenL;
          basketS = basketBlueS;
          basketE = basketRedM;
          basketW = basketYellowM;
        }
        if (countBasketMove >= 20) {
          cycleBasketMove++;
          countBasketMove = 0;
        }

        // time to move the baskets
        basketNX = basketNX - 2;
        basketNY = basketNY + 1;
        basketSX = basketSX + 2;
        basketSY = basketSY - 1;
        basketEX = basketEX - 2;
        basketEY = basketEY - 1;
        basketWX = basketWX + 2;
        basketWY = basketWY + 1;
      } else if (cycleBasketMove == 2) {
        countBasketMove++;

        // test the count and change the basket images as you get there
        if (countBasketMove >= 10 & countBasketMove < 12) {
          basketN = basketGreenM;
          basketS = basketBlueM;
          basketE = basketRedS;
          basketW = basketYellowL;
        }
        if (countBasketMove >= 20) {
          cycleBasketMove++;
          countBasketMove = 0;
        }

        // time to move the baskets
        basketNX = basketNX - 2;
        basketNY = basketNY - 1;
        basketSX = basketSX + 2;
        basketSY = basketSY + 1;
        basketEX = basketEX + 2;
        basketEY = basketEY - 1;
        basketWX = basketWX - 2;
        basketWY = basketWY + 1;
      } else if (cycleBasketMove == 3) {
        countBasketMove++;

        // test the count and change the basket images as you get there
        if (countBasketMove >= 10 & countBasketMove < 12) {
          basketN = basketGreenS;
          basketS = basketBlueL;
          basketE = basketRedM;
          basketW = basketYellowM;
        }
        if (countBasketMove >= 20) {
          cycleBasketMove = 0; // back to the first step
          countBasketMove = 0;
        }

        // time to move the baskets
        basketNX = basketNX + 2;
        basketNY = basketNY - 1;
        basketSX = basketSX - 2;
        basketSY = basketSY + 1;
        basketEX = basketEX + 2;
        basketEY = basketEY + 1;
        basketWX = basketWX - 2;
        basketWY = basketWY - 1;
      }
    }
    // shift the balls in the left hand column down and pick a new top ball
    if (assignNewBalls) {
      // A fire before this shift takes ball2, which becomes ball1 here, so ball1 is the fired
      // ball for the whole flight. The colour lookup at the apex depends on that.
      ball1 = ball2;
      ball2 = ball3;
      ball3 = ball4;
      // assign new ball
      // shift right by 1 to ensure not -ve then mod 4 which always gives a 0-3 value
      randomBall = (random.nextInt() >>> 1) % 4;
      if (randomBall == 0) {
        ball4 = blueBallLarge;
      }
      else if (randomBall == 1) {
        ball4 = greenBallLarge;
      }
      else if (randomBall == 2) {
        ball4 = redBallLarge;
      }
      else if (randomBall == 3) {
        ball4 = yellowBallLarge;
      }
      assignNewBalls = false;
    } //end of ball ball assign
    // test if user fire and if so begin logic for upwards/downwards etc.
    if (userFire) {
      if (ballUpwards) {
        // Example on 176x208: the ball starts at 124, and with aimY 104 the limit is 94. It rises
        // 124, 116, 108, 100, 92 and turns on the next paint.
        if (ballY <= ballHighestLimit) {
          ballUpwards = false;
          ballDownwards = true; // this two stage test means upwards and downwards dont happen same time of course
          //re-load the small ball and proceed
          if (ball1 == blueBallLarge) {
            ball = blueBallSmall;
          }
          else if (ball1 == greenBallLarge) {
            ball = greenBallSmall;
          }
          else if (ball1 == redBallLarge) {
            ball = redBallSmall;
          }
          else if (ball1 == yellowBallLarge) {
            ball = yellowBallSmall;
          }
        }
        else {
          // ball has not hit the hithighest limit so progress ball movement
          ballY = ballY - 8;
        }
      } // end of upwards if
      else if (ballDownwards) {
        // This is checked before moving, so the miss registers on the paint after ballY first
        // reaches or passes ballLimit.
        if (ballY >= ballLimit) {
          userMissed = true; // switch user display for woops
          // reset the ball to its original positon in line wirh others
          ballUpwards = false; // reset ball fire cycle progression to show its in user
          ballDownwards = false;
          userFire = false;
          assignNewBalls = true; // reset the image of the four balls so the fifth one moves into view
          changeDisplay = true; // user lowered lifes so update display
          theTime = 7; // reset time
          splitTimeCount = 0;
          theLife--; // lower one life
        }
        else {
          // ball has not hit the hit limit so progress ball movement along descent
          // then test if ball has hit any of the baskets
          ballY = ballY + 4;
          redProxX = Math.abs(ballX - basketEX); // number of pixels between ball and basket
          redProxY = Math.abs(ballY - basketEY);
          greenProxX = Math.abs(ballX - basketNX);
          greenProxY = Math.abs(ballY - basketNY);
          blueProxX = Math.abs(ballX - basketSX);
          blueProxY = Math.abs(ballY - basketSY);
          yellowProxX = Math.abs(ballX - basketWX);
          yellowProxY = Math.abs(ballY - basketWY);
          // threshold is 10 x pixels and 5 y pixels
          if (redProxX <= 10 & redProxY <= 5) {
            //user has hit the baske. Stop ball movement
            ballUpwards = false;
            ballDownwards = false;
            userFire = false;
            assignNewBalls = true; // reset the image of the four balls so the fifth one moves into view
            changeDisplay = true; // update score/lifes display
            theTime = 7; // reset time
            splitTimeCount = 0;
            //test for correct colour ball
            if (ball == redBallSmall) {
              // user scored + 20
              userScored = true; // switch user display for pm
              theScore = theScore + 20; // increase user score by 20
              userHitsNo++;
            }
            else {
              // wrong colour: show miss image
              userMissed = true; // switch user display for woops
              theLife--; // lower one life
            }
          } // end of red test
          else if (greenProxX <= 10 & greenProxY <= 5) {
            //user has hit the baske. Stop ball movement
            ballUpwards = false;
            ballDownwards = false;
            userFire = false;
            assignNewBalls = true; // reset the image of the four balls so the fifth one moves into view
            changeDisplay = true; // update score/lifes display
            theTime = 7; // reset time
            splitTimeCount = 0;
            //test for correct colour ball
            if (ball == greenBallSmall) {
              // user scored + 20
              userScored = true; // switch user display for pm
              theScore = theScore + 20; // increase user score by 20
              userHitsNo++;
            }
            else {
              // wrong colour: show miss image
              userMissed = true; // switch user display for woops
              theLife--; // lower one life
            }
          } // end of green test
          else if (blueProxX <= 10 & blueProxY <= 5) {
            //user has hit the baske. Stop ball movement
            ballUpwards = false;
            ballDownwards = false;
            userFire = false;
            assignNewBalls = true; // reset the image of the four balls so the fifth one moves into view
            changeDisplay = true; // update score/lifes display
            theTime = 7; // reset time
            splitTimeCount = 0;
            //test for correct colour ball
            if (ball == blueBallSmall) {
              // user scored + 20
              userScored = true; // switch user display for pm
              theScore = theScore + 20; // increase user score by 20
              userHitsNo++;
            }
            else {
              // wrong colour: show miss image
              userMissed = true; // switch user display for woops
              theLife--; // lower one life
            }
          } // end of blue tes
          else if (yellowProxX <= 10 & yellowProxY <= 5) {
            //user has hit the baske. Stop ball movement
            ballUpwards = false;
            ballDownwards = false;
            userFire = false;
            assignNewBalls = true; // reset the image of the four balls so the fifth one moves into view
            changeDisplay = true; // update score/lifes display
            theTime = 7; // reset time
            splitTimeCount = 0;
            //test for correct colour ball
            if (ball == yellowBallSmall) {
              // user scored + 20
              userScored = true; // switch user display for pm
              theScore = theScore + 20; // increase user score by 20
              userHitsNo++;
            }
            else {
              // wrong colour: show miss image
              userMissed = true; // switch user display for woops
              theLife--; // lower one life
            }
          } // end of yellow test
        } // end of ball else
      } // enf of down if
    } //  end of ball fire stmt

    // draw the four baskets
    graphicsA.drawImage(basketN, basketNX, basketNY,
                        Graphics.VCENTER | Graphics.HCENTER);
    graphicsA.drawImage(basketS, basketSX, basketSY,
                        Graphics.VCENTER | Graphics.HCENTER);
    graphicsA.drawImage(basketE, basketEX, basketEY,
                        Graphics.VCENTER | Graphics.HCENTER);
    graphicsA.drawImage(basketW, basketWX, basketWY,
                        Graphics.VCENTER | Graphics.HCENTER);

    // display the four balls ready for current and succeeding fire
    graphicsA.drawImage(ball1, ballColumnX, ball1Y,
                        Graphics.VCENTER | Graphics.HCENTER);
    graphicsA.drawImage(ball2, ballColumnX, ball2Y,
                        Graphics.VCENTER | Graphics.HCENTER);
    graphicsA.drawImage(ball3, ballColumnX, ball3Y,
                        Graphics.VCENTER | Graphics.HCENTER);
    graphicsA.drawImage(ball4, ballColumnX, ball4Y,
                        Graphics.VCENTER | Graphics.HCENTER);

    // ball is drawn only during a flight; it stays null until the first fire.
    if (userFire) {
      graphicsA.drawImage(ball, ballX, ballY, Graphics.VCENTER | Graphics.HCENTER);
    }

    // draw the menu items and aim picture
    graphicsA.drawImage(aim, aimX, aimY, Graphics.VCENTER | Graphics.HCENTER);
    // The fired cannon image is shown for exactly one paint.
    if (displayCannonFire) {
      graphicsA.drawImage(user2, userX, userY, Graphics.VCENTER | Graphics.HCENTER);
      displayCannonFire = false; // on the next cycle change dispaly back
    } // end of diaply cannon stmt
    else {
      graphicsA.drawImage(user1, userX, userY,
                          Graphics.VCENTER | Graphics.HCENTER);
    }

    // test if user has scored
    if (userScored) {
      // display user scores pic then reset
      graphicsA.drawImage(userHit, userHitX, userHitY,
                          Graphics.VCENTER | Graphics.HCENTER);
      // userHitCount runs from 0 to 5, so the image stays for 6 paints. The miss image below uses
      // the same counter.
      if (userHitCount >= 5) {
        userHitCount = 0;
        userScored = false;
      }
      else {
        userHitCount++;
      }
    } // end of scored

    // test if user has missed
    if (userMissed) {
      // display user missed signthen reset
      graphicsA.drawImage(userMiss, userHitX, userHitY,
                          Graphics.VCENTER | Graphics.HCENTER);
      if (userHitCount >= 5) {
        userHitCount = 0;
        userMissed = false;
      }
      else {
        userHitCount++;
      }
    } // end of missed

    // The strings are rebuilt only when changeDisplay is set. Any change to theScore, theLife or
    // theTime must set it, or the display shows old values.
    if (changeDisplay) {
      // need to update score and lifes display on screen
      // only do this when its changed
      stringTheScore = Integer.toString(theScore);
      stringTheLife = Integer.toString(theLife);
      stringTheTime = Integer.toString(theTime);
      changeDisplay = false;
    }
    // draw the score player is on
    graphicsA.setColor(0, 0, 0);
    graphicsA.setFont(theFont);
    graphicsA.drawString(stringTheScore, scorePosX, time2Y,
                         Graphics.TOP | Graphics.LEFT);
    graphicsA.drawImage(life, heartX, heartY, Graphics.VCENTER | Graphics.HCENTER);
    graphicsA.drawString(stringTheLife, heart2X, heart2Y,
                         Graphics.TOP | Graphics.LEFT);
    graphicsA.drawImage(time, timeX, timeY, Graphics.VCENTER | Graphics.HCENTER);
    graphicsA.drawString(stringTheTime, time2X, time2Y,
                         Graphics.TOP | Graphics.LEFT);

    //if game over then display game over image

    if (gameOver) {
      graphicsA.drawImage(gameover, gameOverX, gameOverY,
                          Graphics.VCENTER | Graphics.HCENTER);
    }
  }


  // stop the animation and schedule a single repaint after a long delay
  public void gameOver() {
    // Runs on every paint while theLife is 0 or less. Each call replaces the timer with one that
    // repaints once after 100 s, so the final frame stays still.
    animateTask.cancel();
    timer.cancel();
    timer = new Timer();
    animateTask = new PBAnimateTimerTask(this);
    timer.schedule(animateTask, 100000L);
  } // end of gameover


  // restart the animation timer and reset the game switches,
  // the ball queue and the basket images
  public void reStartSA() {
    // start the timer again at 100ms timer
    timer = new Timer();
    // Score, lives, time and positions are not reset here; showNotify sets those.
    animateTask = new PBAnimateTimerTask(this);
    timer.schedule(animateTask, 0L, 100L);
    changeDisplay = false;
    gameOver = false;
    userFire = false; // turn off changes again
    ballUpwards = false;
    ballDownwards = false;
    assignNewBalls = false;
    displayCannonFire = false;
    moveBaskets = true;
    userScored = false; // dont draw user pic this loop
    userMissed = false;
    // reset the base positions of the four balls
    ball1 = blueBallLarge;
    ball2 = greenBallLarge;
    ball3 = redBallLarge;
    ball4 = yellowBallLarge;

    //assign the baskets in there first sub-state
    basketN = basketGreenS;
    basketS = basketBlueL;
    basketE = basketRedM;
    basketW = basketYellowM;

  } // end of restartSA


  protected void hideNotify() {

  }

  public void commandAction(Command cmdA, Displayable disA) {
    // The timer is stopped so no further ticks change theScore. The score is then passed to
    // midlet.RRScore before midlet.RMSScore runs.
    if (cmdA == cmClose) {
      animateTask.cancel();
      timer.cancel();
      hideNotify();
      midlet.RRScore(theScore); // send the score for rms store
      midlet.RMSScore(); // store the score on rms
    }

  }

  protected void keyRepeated(int iKeyA) {
    // This only stores the key. The timer task replays it each tick until keyReleased clears
    // repeatKey.
    if (this.hasRepeatEvents()) {
      animateTask.repeatKey = true;
      animateTask.m_keyCode = iKeyA;
    }
  }

  protected void keyPressed(int iKeyA) {
    // This is called for real presses and also by the timer task every 100 ms while a key is held,
    // so each move is 4 px per tick. A held FIRE fires again as soon as the previous flight ends.
    keyTest = this.getGameAction(iKeyA);
    // arrow controls move the aim up/down and the cannon left/right
    switch (keyTest) {
      case UP:
        // move the aim up the screen defined by its two endpoints
        if (aimY > aimMinY) {
          aimY = aimY - 4;
        }
        break;
      case DOWN:
        // move the aim down the screen defined by its two endpoints
        if (aimY < aimMaxY) {
          aimY = aimY + 4;
        }
        break;
      case LEFT:
        // move the user character left the screen defined by its two endpoints
        if (userX > userMinX) {
          userX = userX - 4; // move user
          aimX = aimX - 4; // move aim correspondingly
        }
        break;
      case RIGHT:
        // move the user character right the screen defined by its two endpoints
        if (userX < userMaxX) {
          userX = userX + 4;
          aimX = aimX + 4;
        }
        break;
      case FIRE:
        // user has hit fire. Only fire if not already firing.
        // User fire forces the boolean that start ball tracking
        if (!userFire) {
          userFire = true;
          ballUpwards = true;
          ballDownwards = false; // reset switch
          // The ball leaves 20 px above the cannon and turns 10 px above the aim point.
          ballX = userX;
          ballY = userY - 20;
          ball = assignNewBalls ? ball2 : ball1; // the next ball in the column is fired
          displayCannonFire = true; // change image to actual fire pic for one cycle
          ballHighestLimit = aimY - 10;
        } // end of fire if
        break;
    } // end of switch
    // keep repeating the key through the timer task until it is released
    animateTask.repeatKey = true;
    animateTask.m_keyCode = iKeyA;
  }

  protected void keyReleased(int iKeyA) {
    animateTask.repeatKey = false;
  }
}
