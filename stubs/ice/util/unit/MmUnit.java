// Stand-in for the engine's length in millimetres.
package ice.util.unit;

public class MmUnit extends Unit {
	public MmUnit() {
		this(0);
	}

	public MmUnit(double mm) {
		super(mm, 72 / 25.4);
	}
}
