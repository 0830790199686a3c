package org.hp.mcr_blocks_fix;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Registers Config.SPEC as the common config, which Forge loads from mcr_blocks_fix-common.toml, the
 * file that the transformation service reads and writes.
 */
@Mod("mcr_blocks_fix")
public class McrBlocksFix {
    public McrBlocksFix() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
