/**
 * Moves a value from start to target at a set speed, holds it for duration, then hands over to the
 * next Tween in its chain, with values kept shifted left by 10 bits. The static setups build
 * overshoot-and-settle or pull-back chains.
 */
public final class Tween {

	public Tween() {
		reset();
	}

	public final void reset() {
		current = 0;
		start = 0;
		target = 0;
		speed = 0;
		elapsed = 0;
		duration = 0;
		next = null;
	}

	public final void configure(int from, int to, int spd, int dur) {
		duration = dur;
		elapsed = 0;
		// A speed of zero or less swaps the ends and runs at the absolute speed.
		if(spd > 0) {
			start = from << 10;
			target = to << 10;
		}
		else {
			start = to << 10;
			target = from << 10;
			spd = -spd;
		}
		speed = spd;
		current = start;
	}

	public final int getValue() {
		// A chain reports the value of the stage still running.
		return next != null && current == target ? next.getValue() : current >> 10;
	}

	public final boolean isFinished() {
		return current != target || elapsed < duration ? false : next == null ? true : next.isFinished();
	}

	public final void finish() {
		current = target;
		elapsed = duration;
		if(next != null) next.finish();
	}

	/**
	 * At the target, time first fills the hold duration and only then passes to the next stage;
	 * otherwise current moves toward target by i * speed in 1/1024 units via GameScreen.approach.
	 */
	public final void advance(int i) {
		if(current == target) {
			elapsed += i;
			if(elapsed < duration) return;
		}
		if(next != null && current == target)
			next.advance(i);
		else
			current = GameScreen.approach(current, i * speed, target);
	}

	/**
	 * Overshoots by a tenth of the distance, halved past 10, then settles: 40 to 52 runs 40 to 53,
	 * 53 to 51, 51 to 52 at rate, rate/3 and rate/4. A nonzero startDelay shifts these to slots 1
	 * to 3 and puts a hold in slot 0, so track needs four slots.
	 */
	public static void setupThreeStage(Tween track[], int from, int to, int rate, int startDelay) {
		int j;
		if((j = (to - from) / 10) > 10 || j < -10) j /= 2;
		int k = to + j;
		int l = to - j;
		int i = 0;
		if(startDelay != 0) i = 1;
		track[i].configure(from, k, rate, 0);
		track[i+1].configure(k, l, rate / 3, 0);
		track[i+2].configure(l, to, rate / 4, 0);
		track[i].next = track[i+1];
		track[i+1].next = track[i+2];
		track[i+2].next = null;
		if(startDelay != 0) {
			track[0].configure(track[1].start, track[1].start, 0, 0);
			track[0].duration = startDelay;
			track[0].next = track[1];
		}
	}

	/**
	 * First pulls back by a sixth of the distance at a quarter of rate, then runs to the target: 0
	 * to 60 goes to -10, then to 60.
	 */
	public static void setupTwoStage(Tween track[], int from, int to, int rate, int delay) {
		int j;
		if((j = (to - from) / 6) > 10 || j < -10) j /= 2;
		int k = from - j;
		track[0].configure(from, k, rate / 4, 0);
		track[1].configure(k, to, rate, 0);
		track[0].next = track[1];
		track[1].next = null;
	}

	private int current;
	int start;
	private int target;
	private int speed;
	private int duration;
	private int elapsed;
	public Tween next;
}
