// Stand-in for the engine's marker for a settings object.
package ice.util;

public interface Settings {
}
