// Stand-in for the game's securejarhandler type: only the members that this mod calls.
package cpw.mods.jarhandler;

import java.nio.file.Path;

public interface SecureJar {
    Path getPrimaryPath();
}
