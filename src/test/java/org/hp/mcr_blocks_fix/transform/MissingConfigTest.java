/*
 * Starts the launcher with the config file deleted, so the transformation service runs before any
 * config exists.
 */
package org.hp.mcr_blocks_fix.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.hp.mcr_blocks_fix.Game;
import org.junit.jupiter.api.Test;

/** A first start, with no config file: both lists are empty, so every detected mod is transformed. */
class MissingConfigTest {
    @Test
    void createsTheConfigAndTransformsEveryDetectedMcreatorPackage() throws Exception {
        Game.start(null);

        List<String> kept = List.of("use");
        // With nothing blacklisted, badmcr's BadBlock is transformed along with ruby's two blocks,
        // while GemBlock, RubyBlock$1 and RubyItem still are not.
        assertEquals(Map.of("net/mcreator/ruby/block/RubyBlock", kept, "net/mcreator/ruby/block/RubyOreBlock", kept,
                "net/mcreator/badmcr/block/BadBlock", kept), Game.transformed());
        // containsAll is used rather than equality, so the created file may hold other lines, such
        // as comments, and any line order passes.
        assertTrue(Files.readAllLines(Game.CONFIG).containsAll(List.of("whitelistModIds = []", "blacklistModIds = []",
                "detectedModIds = [\"badmcr\", \"mcreator_gems\", \"ruby\"]")));
    }
}
