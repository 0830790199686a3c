/*
 * Holds three lists of mod ids (whitelist, blacklist and detected) in a Forge config spec and
 * copies them into public static sets whenever a config event fires. All three values are defined
 * on one shared builder before SPEC is built, and onLoad turns each list into an insertion-ordered
 * set. Each entry must pass validateModId.
 */
package org.hp.mcr_blocks_fix;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "mcr_blocks_fix", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> WHITELIST_MOD_IDS = BUILDER
            .comment("强制转换的模组 ID，优先级高于黑名单和自动扫描")
            .defineListAllowEmpty("whitelistModIds", List.of(), Config::validateModId);

    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLACKLIST_MOD_IDS = BUILDER
            .comment("禁止转换的模组 ID，白名单中的模组仍然优先")
            .defineListAllowEmpty("blacklistModIds", List.of(), Config::validateModId);

    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DETECTED_MOD_IDS = BUILDER
            .comment("自动扫描发现的 MCreator 模组 ID，仅用于查看，每次启动会自动更新")
            .defineListAllowEmpty("detectedModIds", List.of(), Config::validateModId);

    /**
     * Must stay after the three defines, because build() only includes the values already defined
     * on the builder.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * These stay empty until the first config event, so code that reads them earlier sees no ids.
     */
    public static Set<String> whitelistModIds = Set.of();
    public static Set<String> blacklistModIds = Set.of();
    public static Set<String> detectedModIds = Set.of();

    private static boolean validateModId(Object value) {
        // Only non-empty strings of lowercase letters, digits, '_', '.' and '-' pass. For example,
        // "my_mod.v2" passes, while "MyMod" fails on the capitals.
        return value instanceof String s && s.matches("[a-z0-9_.-]+");
    }

    private static Set<String> toSet(List<? extends String> values) {
        // LinkedHashSet keeps the config order and drops repeats. For example, [a, b, a] becomes
        // {a, b}.
        return values.stream()
                .map(String::valueOf)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Each field gets a new set rather than being changed in place.
        whitelistModIds = toSet(WHITELIST_MOD_IDS.get());
        blacklistModIds = toSet(BLACKLIST_MOD_IDS.get());
        detectedModIds = toSet(DETECTED_MOD_IDS.get());
    }
}
