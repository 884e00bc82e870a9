import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class PopBall extends MIDlet implements CommandListener

{
	
	
	private Display display;
	private Form fmMain;
	private Command cmExit;
	private Command cmStart;
	private Command cmBack;
	private PBAnimationCanvas canvas;
	
	//Stuff for record stores
	private RecordStore PB_rs = null;
	static final String REC_STORE="PopBallScores";
	private int[] scoreArray;
	private int[] TheScore;
	private int bestScore;
	private int lastScore;
	private int presentScore;
	private int Turns;
	private Alert alAlert;
	
	private boolean storeExists=true;
	
	int gameCounter=0;
	Image im = null;
	 
	public PopBall()
	
	{display = Display.getDisplay(this);
	 canvas = new PBAnimationCanvas (this);
	
	 fmMain = new Form("PopBall");
	 cmStart= new Command("Start", Command.SCREEN,1);
	 cmExit= new Command("Exit", Command.EXIT,1);
	 
	 	try{
				  
				  im = Image.createImage("/smallLogo2.png");
				  fmMain.append(new ImageItem(null,im,ImageItem.LAYOUT_CENTER,null));
				}
				catch (Exception e)
				{
					System.out.println("error with image load: "+e); 
				}
	 
	 	 
	  fmMain.append("\nPopBall.\nCopyright Sample Studio 2003.\n**Instructions**\n2-Up\n4-Left\n6-Right\n8-Down\n5-Fire");
	  fmMain.addCommand(cmStart);
	  fmMain.addCommand(cmExit);
	  fmMain.setCommandListener(this);
	  
	  //Create the score arrays
	 scoreArray=new int[3];
	 TheScore=new int[3];
	 
	 
	}
	
	//MMI Start Display

	public void startApp()
	
	{
	 display.setCurrent(fmMain);
	 
	
	}
	
	public void CloseApp()
	{
	 display.setCurrent(fmMain);
	}
	
//For when the app is paused.
	public void pauseApp()
	{}
	
//When the app is destroyed.
	public void destroyApp(boolean unconditional)
	{}
	
	// Event handling

	public void commandAction(Command c, Displayable s) {
		if(c == cmExit) {
			destroyApp(false);
			notifyDestroyed();}
		else{
			  
			 if(c == cmStart)
			{ 
			 
			  //Show the game and make sure the record store exists.
			  display.setCurrent(canvas);
			  canvas.repaint();
			  openRecStore();
			  
			  
			  //If a store don't exist we have to create it 
			  if(storeExists==false){
				  // A new store starts with all three scores set to 1.
				  for(int i=0;i<3;i++)
				  {
				   TheScore[i]=1;
				  }
			   //Create the store
			   openRecStoreCreate();
			   //Write the data to the store
			   writeFirstData(TheScore);
			   //Close the PB_rs
			   closeRecStore();
			  } 
			  
			  //If we don't have to create the PB_rs we don't do that stuff.
			  else 
						  
			  {closeRecStore();}
			 
			 //Replace the form contents. Only the first time.
			if(gameCounter==0)
			 { 
			  // Index 1 is removed first because removing index 0 would shift the other item down.
			  fmMain.delete(1);
			  fmMain.delete(0); 
			  fmMain.append("www.sample-games.example presents PopBall. Copyright Sample Studio 2003");
			  im=null;
			  
			 }  
			  //Restart the canvas on every game after the first.
			  gameCounter=gameCounter+1;
			  // The first game runs the canvas as built; later games restart it.
			  if(gameCounter>1)
				  {
				   canvas.reStartSA(); 
				   canvas.showNotify();}
			  }
		}
	}
	
	//Methods
	public void  displayScore()
	{
	 alAlert=new Alert("Score", "\nScore:\n"+ Turns +"\nLast Score:\n" + lastScore + "\nBest Score\n" + TheScore[2],null,null);
	 alAlert.setTimeout(Alert.FOREVER);
	 // The alert stays until dismissed, then the main form shows.
	 display.setCurrent(alAlert, fmMain);
	}
	
	public void openRecStoreCreate()
	{
	 try{
	  PB_rs=RecordStore.openRecordStore(REC_STORE,true);
	  storeExists=true;
	 }
	 
	 catch(Exception e)
		{storeExists=false;
		 System.out.println(" there is an error in openRecStoreCreate:  "+ e);}
	}
	
	public void writeFirstData(int [] sArray)
	{
	 try{
		//The ByteArrayOutputStream is the stream we will write to the database
	 ByteArrayOutputStream outputStream=new ByteArrayOutputStream();

	//Data Output Strem is the stream we will writ from, given to to ByteArray.
	 DataOutputStream dataStream=new DataOutputStream (outputStream);
	
	 
	 for(int i=0;i<sArray.length;i++)
	 {
	  
	  dataStream.writeInt(sArray[i]);
	  // Flush before toByteArray so the int's bytes are in outputStream.
	  dataStream.flush();
	  byte [] byteArray=outputStream.toByteArray();
	  // addRecord hands out ids in order, so sArray[0..2] become records 1, 2 and 3.
	  PB_rs.addRecord(byteArray,0,byteArray.length);
	  // Clearing the buffer keeps each record to just this one int, four bytes, e.g. writeInt(1)
	  // gives 00 00 00 01.
	  outputStream.reset();
	 }
	 //Closing the streams
	 outputStream.close();
	 dataStream.close();
	}
	catch(Exception e)
	{System.out.println(" there is an error in write streams1:  "+ e);}
  
	}
	
	
	public void RRScore(int i)
	{
	 Turns=i;
	}
	
	public void RMSScore()
	{
	 // The store must stay open from the read through the write; displayScore shows lastScore as
	 // read before this game overwrote it.
	 openRecStore();
	 readStream();
	 calculateScore();
	 writeScores();
	 closeRecStore();
	 displayScore();
	}
	
	public void openRecStore()
	{
	 try{
	  // createIfNecessary is false, so a missing store only clears storeExists here.
	  PB_rs=RecordStore.openRecordStore(REC_STORE,false);
	 }
	 catch(Exception e)
	{storeExists=false;}
	}
	
	public void closeRecStore()
	{
	 try{
	    PB_rs.closeRecordStore();
	  } 
		catch(Exception e)
		{System.out.println(" there is an error closing  the RMS:  "+ e);}
	}
	
	public void writeScores()
	{
	 TheScore[0]=Turns;
	}
	
	public void writeStream(int [] sArray)
	{
	 try{
		//The ByteArrayOutputStream is the stream we will write to the database. 
	 ByteArrayOutputStream outputStream=new ByteArrayOutputStream();

	//Data Output Strem is the stream we will write to, given to the ByteArray.
	 DataOutputStream dataStream=new DataOutputStream (outputStream);
	 
	 for(int i=0;i<sArray.length;i++)
	 {
	  dataStream.writeInt(sArray[i]);
	  dataStream.flush();
	  byte [] byteArray=outputStream.toByteArray();
	  // Overwrites records 1 to 3 in place, so the store must already hold them, as writeFirstData
	  // creates them.
	  PB_rs.setRecord(i+1,byteArray,0,byteArray.length);
	  outputStream.reset();
	 }
	 
	 //Closing the streams
	 outputStream.close();
	 dataStream.close();
	}
	catch(Exception e)
	{System.out.println(" there is an error in write streams:  "+ e);}
  
	}
	
	public void readStream()
	{
	 try{
	 //Reading the scores back through the byte equiv stream
	 //First step is to create a byte array. This will hold the data. Remember that you can't directly read from the RMS, but have to go via 
	 // a byte array
	 byte[]b=new byte [50];
	 
	 ByteArrayInputStream inputStream=new ByteArrayInputStream(b);
	 DataInputStream dataStream=new DataInputStream(inputStream);
	 
	 // Record ids start at 1, so record i fills scoreArray[i-1]; scoreArray has room for three
	 // records.
	 for(int i=1;i<=PB_rs.getNumRecords();i++)
	 {
	  // getRecord copies the record into b from offset 0, and reset() moves the stream back to
	  // position 0, so every readInt reads the four bytes of the record just fetched.
	  PB_rs.getRecord(i,b,0);
	  scoreArray[i-1]=dataStream.readInt();
	  inputStream.reset();
	  }
	  
	 // Record layout is 1 = present score, 2 = last score, 3 = best score.
	 presentScore=scoreArray[0];
	
	 lastScore=scoreArray[1];
	  
	 bestScore=scoreArray[2];
	 
	 inputStream.close();
	 dataStream.close(); 
	 
	}
	catch(Exception e)
	{System.out.println(" there is an error in read streams1:  "+ e);}
	}
	
	/**
	 * Turns 7 with best 5 gives {7,7,7}; Turns 3 with best 5 gives {3,3,5}.
	 */
	public void calculateScore()
	{
	 presentScore=Turns;
	 TheScore[0]=Turns;
	 TheScore[1]=Turns;
	 
	 if(Turns>bestScore)
	 {
	  TheScore[2]=Turns;
	 }
	 else {
	  TheScore[2]=bestScore;}
	 
	 writeStream(TheScore);
	}
	
	
	
}
