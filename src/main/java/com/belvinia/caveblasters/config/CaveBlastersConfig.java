/*
 * Declares the mod's config spec with a single integer option, vein spawn rarity, limited to 2
 * through 12 with a default of 5. SPEC is built after the option is defined on BUILDER, and the
 * order of the static fields guarantees this.
 */
package com.belvinia.caveblasters.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CaveBlastersConfig {
    public static final int MIN_VEIN_SPAWN_RARITY = 2;
    public static final int MAX_VEIN_SPAWN_RARITY = 12;
    public static final int DEFAULT_VEIN_SPAWN_RARITY = 5;

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue VEIN_SPAWN_RARITY = BUILDER
            .comment(
                    "How often cave bridge veins are attempted per placement roll.",
                    "Higher = rarer. 2 is frequent (~1 in 2), 5 is default (~1 in 5), 12 is very rare (~1 in 12).",
                    "Only affects newly generated chunks."
            )
            .translation("neoforge.configuration.caveblasters.common.vein_spawn_rarity")
            .defineInRange("vein_spawn_rarity", DEFAULT_VEIN_SPAWN_RARITY, MIN_VEIN_SPAWN_RARITY, MAX_VEIN_SPAWN_RARITY);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private CaveBlastersConfig() {
    }

    /**
     * Reads the option's currently loaded value from the spec.
     */
    public static int getVeinSpawnRarity() {
        return VEIN_SPAWN_RARITY.get();
    }
}
