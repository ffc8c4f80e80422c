/*
 * Records one stone set at a point: color is the stone placed and previousColor the stone it
 * replaced, which GameNode.setStone uses to undo or recolour it.
 */
package unnamed;

public class Placement {
	public final BoardPoint position;
	public Stone previousColor = Stone.EMPTY;
	public Stone color;

	public Placement(Stone stone, BoardPoint position) {
		this.position = position;
		this.color = stone;
	}

	@Override
	public boolean equals(Object other) {
		return position.equals(((Placement) other).position) && color.equals(((Placement) other).color);
	}

	@Override
	public int hashCode() {
		return position.hashCode() * 31 + color.hashCode();
	}

	@Override
	public String toString() {
		return color + " at " + position;
	}
}
