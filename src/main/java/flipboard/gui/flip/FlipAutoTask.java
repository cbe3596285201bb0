/*
 * Timer task that, on each run, calls postFlipCheck on the FlipmagWebPager it was built with.
 */
package flipboard.gui.flip;

import java.util.TimerTask;

final class FlipAutoTask extends TimerTask {
	final FlipmagWebPager host;
	FlipAutoTask(FlipmagWebPager host) {
		this.host = host;
	}
	
	@Override
	public final void run() {
		host.postFlipCheck();
	}	
}
