/*
 * Runs the game as a MIDlet: the constructor registers it with GameScreen and builds the canvas,
 * startApp shows that screen again and resumes play, and pauseApp pauses. run is the body of
 * worker threads and carries out the job held in GameScreen.workerJob.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDletFAMFEUD extends MIDlet implements Runnable {

	private static Displayable currentDisplayable;

	private static GameCanvas canvas;

	public GameMIDletFAMFEUD() {
		GameScreen.midlet = this;
		currentDisplayable = canvas = GameScreen.createCanvas();
	}

	 public void destroyApp(boolean destroying)
	 {
	 }


	public void pauseApp() {
		GameScreen.pauseGame();
	}

	public void startApp() {
		if(currentDisplayable != null) {
			if(GameScreen.display.getCurrent() != currentDisplayable) GameScreen.display.setCurrent(currentDisplayable);
		}

		if(currentDisplayable == canvas) GameScreen.resumeGame();
	}

	 public void run() {
		// Counted up here and down in finally, so activeWorkers tracks running jobs even when one
		// throws.
		GameScreen.activeWorkers++;

		try {
	        	switch(GameScreen.workerJob) {
				case 0:
					GameScreen.loadSplashImages();
					break;

			
				case 3:
					notifyDestroyed();
					break;

				case 2:
					platformRequest(null);
					GameScreen.pause(100);
			
					notifyDestroyed();
					break;

	        		case 9:
					GameScreen.startMode();
					// Raised only after startMode returns.
					GameScreen.modeReady = true;
					break;
	        	}
		} catch (Exception ex) {
			
		}
		finally {
			GameScreen.activeWorkers--;
			// Frees this thread's slot in workerThreads so the slot can be reused.
			for(int i = 0; i < GameScreen.workerThreads.length; i++) {
				if(Thread.currentThread() == GameScreen.workerThreads[i]) {
					GameScreen.workerThreads[i] = null;
					break;
				}
			}
		}

	}

	public final String getAppPropertyOr(String key, String defaultVal)
	{
		String appProperty = getAppProperty(key);
		return appProperty == null? defaultVal: appProperty.trim();
	}
}
