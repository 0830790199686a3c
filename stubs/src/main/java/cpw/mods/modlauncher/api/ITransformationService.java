// Stand-in for the game's ModLauncher type: only the members that this mod calls.
package cpw.mods.modlauncher.api;

import java.util.List;
import java.util.Set;

public interface ITransformationService {
    String name();

    void initialize(IEnvironment environment);

    void onLoad(IEnvironment environment, Set<String> otherServices);

    List<Resource> completeScan(IModuleLayerManager layerManager);

    List<ITransformer> transformers();

    interface Resource {
    }
}
