// Stand-in for the engine's window parameters of a new top-level viewport.
package ice.storm;

public class ViewportGuiParams {
	public boolean dialog;
}
