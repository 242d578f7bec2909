// Stand-in for the engine's memory manager, which settings objects can carry.
package ice.util.memory;

public class MemoryManager {
}
