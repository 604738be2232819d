/**
 * A team: its members and its score.
 */
final class ActorSet {
	public Actor[] actors;
	public int score;
}
