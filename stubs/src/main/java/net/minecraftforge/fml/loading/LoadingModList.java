// Stand-in for the game's Forge type: only the members that this mod calls.
package net.minecraftforge.fml.loading;

import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class LoadingModList {
    /** Set by the launcher once it has found the mod files. */
    static LoadingModList instance;

    private final List<IModFileInfo> modFiles;

    LoadingModList(List<IModFileInfo> modFiles) {
        this.modFiles = modFiles;
    }

    public static LoadingModList get() {
        return instance;
    }

    public List<IModFileInfo> getModFiles() {
        return modFiles;
    }
}
