/*
 * Keeps recently dropped items alive during explosive stone blasts. While ExplosiveStoneBlock
 * reports such an explosion in progress, the detonation handler drops some items from the affected
 * list: each ItemEntity younger than 80 ticks within 1.25 times the blast radius. Other entities,
 * and all other explosions, are left as they are.
 */
package com.belvinia.caveblasters.event;

import com.belvinia.caveblasters.CaveBlasters;
import com.belvinia.caveblasters.block.ExplosiveStoneBlock;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ExplosionEvent;

@EventBusSubscriber(modid = CaveBlasters.MODID)
public final class CaveBlastersExplosionEvents {
    private static final int ITEM_PROTECTION_MAX_AGE = 80;
    private static final double ITEM_PROTECTION_RADIUS_MULTIPLIER = 1.25D;

    private CaveBlastersExplosionEvents() {
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!ExplosiveStoneBlock.isExplosiveStoneExplosionInProgress()) {
            return;
        }

        Vec3 center = event.getExplosion().center();
        // Distances are compared squared, which avoids a square root. A radius of 4 gives a
        // protection radius of 5 and a limit of 25, so an item 4.9 blocks away (24.01) is spared.
        double protectionRadius = event.getExplosion().radius() * ITEM_PROTECTION_RADIUS_MULTIPLIER;
        double protectionRadiusSqr = protectionRadius * protectionRadius;

        event.getAffectedEntities().removeIf(entity -> {
            if (!(entity instanceof ItemEntity itemEntity)) {
                return false;
            }

            if (itemEntity.getAge() >= ITEM_PROTECTION_MAX_AGE) {
                return false;
            }

            return itemEntity.position().distanceToSqr(center) <= protectionRadiusSqr;
        });
    }
}
