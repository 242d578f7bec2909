// Stand-in for the engine's length in points.
package ice.util.unit;

public class PointUnit extends Unit {
	public PointUnit() {
		this(0);
	}

	public PointUnit(double points) {
		super(points, 1);
	}
}
