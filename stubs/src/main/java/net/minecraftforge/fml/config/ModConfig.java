// Stand-in for the game's Forge type: only the members that this mod calls.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** A config that a mod registered: the game loads it from config/{@code <mod id>-<type>.toml}. */
public record ModConfig(Type type, ForgeConfigSpec spec) {
    public enum Type {
        COMMON
    }
}
