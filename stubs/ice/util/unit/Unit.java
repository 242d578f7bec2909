// Stand-in for the engine's lengths: a length kept in points, read and written in one unit.
package ice.util.unit;

public abstract class Unit {
	private double points;
	private double size;

	Unit(double units, double size) {
		this.size = size;
		points = units * size;
	}

	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

	/** The length in this unit. */
	public double getUnits() {
		return points / size;
	}
}
