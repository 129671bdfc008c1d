/*
 * Registers the mod's content through deferred registers: two explosive blocks (stone and
 * deepslate), a block item for each, and one block entity type that both blocks share. The
 * constructor attaches each register to the mod event bus, along with the world-gen feature,
 * particle type and sound event registers. It also registers the common config and adds both items
 * to the building blocks tab. The static fields only queue the entries. Calling get() on a holder
 * works once the bus has run the matching registry event.
 */
package com.belvinia.caveblasters;

import com.belvinia.caveblasters.block.ExplosiveStoneBlock;
import com.belvinia.caveblasters.block.entity.ExplosiveStoneBlockEntity;
import com.belvinia.caveblasters.config.CaveBlastersConfig;
import com.belvinia.caveblasters.worldgen.ModWorldGen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Main mod class. Registers the explosive blocks, their items and block entity type using
 * {@link DeferredRegister.Blocks}/{@link DeferredRegister.Items}.
 */
@Mod(CaveBlasters.MODID)
public class CaveBlasters {
    public static final String MODID = "caveblasters";

    /** Shorthand for an identifier in this mod's namespace. */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    /**
     * Hardness 1.5 and blast resistance 6, with drops only when the correct tool is used.
     * noLootTable means breaking it yields nothing.
     */
    public static final DeferredBlock<ExplosiveStoneBlock> EXPLOSIVE_STONE = BLOCKS.registerBlock(
        "explosive_stone",
        ExplosiveStoneBlock::new,
        props -> props.mapColor(MapColor.STONE).strength(1.5f, 6f).requiresCorrectToolForDrops().noLootTable()
    );

    /**
     * Same setup as the stone variant, but hardness 3 makes it slower to mine.
     */
    public static final DeferredBlock<ExplosiveStoneBlock> EXPLOSIVE_DEEPSLATE = BLOCKS.registerBlock(
        "explosive_deepslate",
        ExplosiveStoneBlock::new,
        props -> props.mapColor(MapColor.DEEPSLATE).strength(3f, 6f).requiresCorrectToolForDrops().noLootTable()
    );

    /**
     * A single type is valid for both blocks. The supplier delays EXPLOSIVE_STONE.get() and
     * EXPLOSIVE_DEEPSLATE.get() until block entity types are registered, and blocks already exist
     * by then.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExplosiveStoneBlockEntity>> EXPLOSIVE_STONE_BE =
            BLOCK_ENTITIES.register(
                    "explosive_stone",
                    () -> new BlockEntityType<>(ExplosiveStoneBlockEntity::new, EXPLOSIVE_STONE.get(), EXPLOSIVE_DEEPSLATE.get())
            );

    /**
     * The item reuses the block's registry name, so both resolve to caveblasters:explosive_stone.
     */
    public static final DeferredItem<BlockItem> EXPLOSIVE_STONE_ITEM = ITEMS.registerSimpleBlockItem(
            "explosive_stone",
            EXPLOSIVE_STONE
    );
    public static final DeferredItem<BlockItem> EXPLOSIVE_DEEPSLATE_ITEM = ITEMS.registerSimpleBlockItem(
            "explosive_deepslate",
            EXPLOSIVE_DEEPSLATE
    );

    public CaveBlasters(IEventBus modEventBus, ModContainer modContainer) {
        // A COMMON config is loaded on both client and server, so the blocks and world-gen can
        // read it on either side.
        modContainer.registerConfig(ModConfig.Type.COMMON, CaveBlastersConfig.SPEC);

        // Without these three calls the queued entries are never registered, and any get() on
        // their holders fails.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);

        // Register the mod's world-gen features.
        ModWorldGen.FEATURES.register(modEventBus);

        CaveBlastersParticleTypes.PARTICLE_TYPES.register(modEventBus);
        CaveBlastersSounds.SOUND_EVENTS.register(modEventBus);

        modEventBus.addListener(this::addCreative);
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each tab, so this check keeps the two items in the building
        // blocks tab only.
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(EXPLOSIVE_STONE_ITEM);
            event.accept(EXPLOSIVE_DEEPSLATE_ITEM);
        }
    }
}
