/**
 * A spawn position read from a level's spawn tables, with the type of what spawns there.
 */
public class SpawnPoint {

	/**
	 * In pixels; spawnY already includes the layer's top offset.
	 */
	public int spawnX;
	public int spawnY;
	public int type;

	public SpawnPoint(int x, int y, int type) {
		spawnX = x;
		spawnY = y;
		this.type = type;
	}

}
