// Stand-in for the engine's length in inches.
package ice.util.unit;

public class InchUnit extends Unit {
	public InchUnit() {
		this(0);
	}

	public InchUnit(double inch) {
		super(inch, 72);
	}
}
