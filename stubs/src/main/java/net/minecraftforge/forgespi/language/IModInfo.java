// Stand-in for the game's forgespi type: only the members that this mod calls.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getNamespace();
}
