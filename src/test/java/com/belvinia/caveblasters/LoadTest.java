/*
 * Loads the mod once for the client into a temporary config folder and keeps the returned
 * containers for the tests. The tests then check what the mod put into the registries: two blocks
 * with their items, one block entity type valid for both blocks, the vein feature, four particle
 * types and four sound events. They also check the creative tab contents and the config screen the
 * container offers to the mod list.
 */
package com.belvinia.caveblasters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvinia.caveblasters.worldgen.ExplosiveStoneVeinFeature;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod as the stand-in loader loads it on the client. */
class LoadTest {
    private static Map<String, ModContainer> mods;

    @BeforeAll
    static void load() throws Exception {
        mods = ModLoader.load(Dist.CLIENT, Files.createTempDirectory("config"));
    }

    @Test
    void registersEveryEntryTheModNames() {
        assertBlock("explosive_stone", MapColor.STONE, 1.5F);
        assertBlock("explosive_deepslate", MapColor.DEEPSLATE, 3.0F);
        // The block entity type shares the stone block's id and must be the very object held by
        // CaveBlasters.
        var blockEntityType = Registry.byKey(Registries.BLOCK_ENTITY_TYPE).getValue(CaveBlasters.id("explosive_stone"));
        assertSame(CaveBlasters.EXPLOSIVE_STONE_BE.get(), blockEntityType);
        assertTrue(blockEntityType.isValid(CaveBlasters.EXPLOSIVE_STONE.get().defaultBlockState()));
        assertTrue(blockEntityType.isValid(CaveBlasters.EXPLOSIVE_DEEPSLATE.get().defaultBlockState()));
        assertInstanceOf(ExplosiveStoneVeinFeature.class, Registry.byKey(Registries.FEATURE).getValue(CaveBlasters.id("explosive_stone_vein")));
        for (String name : List.of("stone_explosion", "stone_explosion_emitter", "deepslate_explosion", "deepslate_explosion_emitter")) {
            ParticleType<?> type = Registry.byKey(Registries.PARTICLE_TYPE).getValue(CaveBlasters.id(name));
            // Each of the four particle types must report true for the override limiter.
            assertTrue(type.getOverrideLimiter(), name);
        }
        for (String name : List.of("stone_explosion", "deepslate_explosion", "stone_prime", "deepslate_prime")) {
            SoundEvent sound = Registry.byKey(Registries.SOUND_EVENT).getValue(CaveBlasters.id(name));
            assertEquals(CaveBlasters.id(name), sound.location());
            // Each sound's location equals its registry id, and an empty fixed range means it uses
            // the variable range form.
            assertTrue(sound.fixedRange().isEmpty(), name);
        }
    }

    /**
     * Both blocks share explosion resistance 6 and the tool requirement, differ in map color and
     * hardness (1.5 and 3.0), and have no loot table; the item under the same id must place that
     * very block.
     */
    private static void assertBlock(String name, MapColor color, float hardness) {
        Block block = Registry.byKey(Registries.BLOCK).getValue(CaveBlasters.id(name));
        BlockBehaviour.Properties properties = block.properties();
        assertEquals(color, properties.mapColor);
        assertEquals(hardness, properties.destroyTime);
        assertEquals(6.0F, properties.explosionResistance);
        assertTrue(properties.requiresCorrectToolForDrops);
        assertFalse(properties.hasLootTable);
        BlockItem item = (BlockItem) Registry.byKey(Registries.ITEM).getValue(CaveBlasters.id(name));
        assertSame(block, item.getBlock());
    }

    @Test
    void theItemsGoIntoTheBuildingBlocksTabOnly() {
        // Every tab is checked: building blocks must hold exactly the two items, stone then
        // deepslate, and every other tab none.
        CreativeModeTabs.TABS.forEach((key, tab) -> {
            List<Object> items = tab.getDisplayItems().stream().map(ItemStack::getItem).map(Object.class::cast).toList();
            assertEquals(key == CreativeModeTabs.BUILDING_BLOCKS
                    ? List.of(CaveBlasters.EXPLOSIVE_STONE_ITEM.get(), CaveBlasters.EXPLOSIVE_DEEPSLATE_ITEM.get())
                    : List.of(), items, key.toString());
        });
    }

    @Test
    void theModListOpensAConfigScreenBuiltFromTheModsContainer() {
        // orElseThrow fails the test if the client container registered no screen factory.
        IConfigScreenFactory factory = mods.get(CaveBlasters.MODID).getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        ConfigurationScreen screen = (ConfigurationScreen) factory.createScreen(Minecraft.getInstance(), null);
        // The screen lists a single entry, the rarity key under the common config's translation
        // prefix.
        assertEquals(List.of("neoforge.configuration.caveblasters.common.vein_spawn_rarity"), screen.getEntries());
    }
}
