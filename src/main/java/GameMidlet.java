/*
 * MIDlet entry point. The constructor builds the one MainCanvas and Display kept in statics for
 * the other classes. startApp runs the launch-count trial check once per run before showing the
 * canvas, and exitApp ends the MIDlet through the stored instance.
 */
import com.brabetix.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet{
       public static GameMidlet instance;
       /**
        * Static, so only the first successful startApp of the process runs the check.
        */
       private static boolean isMasTrialStarted=false;
	   public static MainCanvas canvas;
	   public static Display display;
	   
	protected void startApp() throws MIDletStateChangeException {
            if (!isMasTrialStarted) {
                // On a true result, startApp returns before showing the canvas and leaves the flag
                // false, so the next startApp checks again.
                if (TrialOnLaunches.expirationOnLaunches(this))
                    return;
                isMasTrialStarted=true;
                TrialOnLaunches.setIsCheckedExpiration();
            }
		showMenu();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional){
	}

	 public GameMidlet() {
		 instance = this;
		 canvas = new MainCanvas();
		 display = Display.getDisplay(this);
	 }
       
	protected void showMenu(){
		display.setCurrent(canvas);
	}

	/**
	 * Clears instance afterward, so a second call would fail on null.
	 */
	public static void exitApp() {
		instance.destroyApp(true);
                instance.notifyDestroyed();
		instance = null;
	}
}
