/**
 * Per-round state record: whether the round (or its timer) is over, and its result code or time.
 */
final class MenuState {
	public boolean finished;
	public int result;
}
