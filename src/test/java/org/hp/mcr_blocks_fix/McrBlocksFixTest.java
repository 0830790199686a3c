/*
 * Starts the launcher on a whitelist with a valid id, an id with a space and capitals, and a
 * repeat, and checks that Config keeps one oakmod and fills detectedModIds from the installed
 * mods.
 */
package org.hp.mcr_blocks_fix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class McrBlocksFixTest {
    @Test
    void loadsTheConfigFileIntoConfigsSetsWithoutInvalidIdsOrRepeats() throws Exception {
        Game.start("whitelistModIds = [\"oakmod\", \"Oak Mod\", \"oakmod\"]\nblacklistModIds = []\ndetectedModIds = []\n");

        assertEquals(List.of("oakmod"), List.copyOf(Config.whitelistModIds));
        assertEquals(List.of(), List.copyOf(Config.blacklistModIds));
        assertEquals(List.of("badmcr", "mcreator_gems", "ruby"), List.copyOf(Config.detectedModIds));
    }
}
