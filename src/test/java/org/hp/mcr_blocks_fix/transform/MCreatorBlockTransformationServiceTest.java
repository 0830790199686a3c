/*
 * Runs one launcher start with oakmod whitelisted and badmcr blacklisted, then checks which
 * classes were written to transformed/ and what the service wrote back to the config file.
 */
package org.hp.mcr_blocks_fix.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.hp.mcr_blocks_fix.Game;
import org.junit.jupiter.api.Test;

class MCreatorBlockTransformationServiceTest {
    @Test
    void transformsTheBlocksOfDetectedAndWhitelistedModsButNotBlacklistedOnes() throws Exception {
        Game.start("whitelistModIds = [\"oakmod\"]\nblacklistModIds = [\"badmcr\"]\ndetectedModIds = []\n");

        List<String> kept = List.of("use");
        // Ruby's two block classes and oakmod's two blocks keep only use, so canHarvestBlock is
        // gone; RubyBlock$1, RubyItem, GemBlock and the blacklisted BadBlock are absent.
        assertEquals(Map.of("net/mcreator/ruby/block/RubyBlock", kept, "net/mcreator/ruby/block/RubyOreBlock", kept,
                "org/oak/block/OakBlock", kept, "org/oak/block/OakPlanksBlock", kept), Game.transformed());
        // The whole file is compared line by line, so the service must write exactly these three
        // lines, with the detected ids filled in.
        assertEquals(List.of("whitelistModIds = [\"oakmod\"]", "blacklistModIds = [\"badmcr\"]",
                "detectedModIds = [\"badmcr\", \"mcreator_gems\", \"ruby\"]"), Files.readAllLines(Game.CONFIG));
    }
}
