package ice.browser;

import ice.storm.StormBase;
import ice.util.io.DataStorage;

/**
 * A module that Main loads by name with -m:Name.
 */
public interface IBModule {
    void initModule(StormBase storm, DataStorage storage);
}
