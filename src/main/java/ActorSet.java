/**
 * A team: its members and its score.
 */
final class ActorSet {
	/** Members per team; the save record keeps the looks of 2 x 5 members. */
	static final int MEMBERS = 5;

	public Actor[] actors;
	public int score;

	public ActorSet() {
		actors = new Actor[MEMBERS];
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
		}
	}
}
