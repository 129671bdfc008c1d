/*
 * Registers the explosive stone vein feature under the mod's namespace through a deferred
 * register. The holder is bound only after FEATURES is attached to the mod event bus and
 * registration runs.
 */
package com.belvinia.caveblasters.worldgen;

import com.belvinia.caveblasters.CaveBlasters;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModWorldGen {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, CaveBlasters.MODID);

    public static final DeferredHolder<Feature<?>, Feature<ExplosiveStoneVeinConfiguration>> EXPLOSIVE_STONE_VEIN =
            FEATURES.register(
                    "explosive_stone_vein",
                    () -> new ExplosiveStoneVeinFeature(ExplosiveStoneVeinConfiguration.CODEC)
            );

    private ModWorldGen() {
    }
}
