package com.belvinia.caveblasters;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sound events for the explosive stone/deepslate blocks: an explosion and a prime sound per material.
 */
public final class CaveBlastersSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
    DeferredRegister.create(Registries.SOUND_EVENT, CaveBlasters.MODID);

    public static final DeferredHolder<SoundEvent, SoundEvent> STONE_EXPLOSION =
    register("stone_explosion");

    public static final DeferredHolder<SoundEvent, SoundEvent> DEEPSLATE_EXPLOSION =
    register("deepslate_explosion");

    public static final DeferredHolder<SoundEvent, SoundEvent> STONE_PRIME =
    register("stone_prime");

    public static final DeferredHolder<SoundEvent, SoundEvent> DEEPSLATE_PRIME =
    register("deepslate_prime");

    private CaveBlastersSounds() {
    }

    /**
     * A variable-range event's audible range follows the volume it is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // Registered as a variable-range sound event under this mod's namespace.
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(CaveBlasters.id(name)));
    }

    /** The explosion sound for the given block state. */
    public static Holder<SoundEvent> explosionFor(BlockState blockState) {
        // Returns the holder itself, whereas primeFor resolves the event with get(). Any state
        // other than explosive deepslate gets the stone sound.
        if (blockState.is(CaveBlasters.EXPLOSIVE_DEEPSLATE.get())) {
            return DEEPSLATE_EXPLOSION;
        }
        return STONE_EXPLOSION;
    }

    /** The prime (build-up) sound for the given block state. */
    public static SoundEvent primeFor(BlockState blockState) {
        // Anything other than explosive deepslate gets the stone prime sound.
        if (blockState.is(CaveBlasters.EXPLOSIVE_DEEPSLATE.get())) {
            return DEEPSLATE_PRIME.get();
        }
        return STONE_PRIME.get();
    }
}
