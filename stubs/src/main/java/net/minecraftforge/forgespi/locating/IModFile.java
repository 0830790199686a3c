// Stand-in for the game's forgespi type: only the members that this mod calls.
package net.minecraftforge.forgespi.locating;

import cpw.mods.jarhandler.SecureJar;

import java.nio.file.Path;

public interface IModFile {
    Path getFilePath();

    SecureJar getSecureJar();
}
