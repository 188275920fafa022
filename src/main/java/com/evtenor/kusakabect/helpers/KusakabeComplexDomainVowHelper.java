/*
 * Decides whether a Kusakabe entity under binding vow 4 with SimpleDomain set may pass through the
 * block shell of a nearby domain expansion entity. For each block, canIgnoreDomainCollision finds
 * the domain whose shell holds that block. It then uses two persistent-data strings as a latch:
 * the entering key holds the domain's UUID while the entity crosses the shell, and the entered key
 * holds it once the entity is inside. Returning true lets the entity through. Returning false
 * keeps normal collision, so the shell blocks again once entry is recorded.
 */
package com.evtenor.kusakabect.helpers;

import cursedfate.entity.DomainExpansionEntityEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KusakabeComplexDomainVowHelper {
    /**
     * The value of CurrentBindingVow that selects this behaviour, compared with == against the
     * stored double.
     */
    private static final double COMPLEX_DOMAIN_VOW = 4.0D;
    private static final double DOMAIN_SEARCH_RADIUS = 64.0D;
    /**
     * Shell blocks lie between this radius and 28. A point inside it counts as entered.
     */
    private static final double DOMAIN_INNER_RADIUS = 26.0D;
    private static final String ENTERED_DOMAIN = "kusakabeComplexDomainEntered";
    private static final String ENTERING_DOMAIN = "kusakabeComplexDomainEntering";
    private static final TagKey<Block> DOMAIN_BLOCKS = BlockTags.create(new ResourceLocation("cursedfate", "domainblock"));

    private KusakabeComplexDomainVowHelper() {
    }

    public static boolean replacesBaseVowEffect(Entity entity) {
        return entity != null
                && CursedFateBridge.isKusakabe(entity)
                && CursedFateBridge.readDouble(entity, "CurrentBindingVow") == COMPLEX_DOMAIN_VOW;
    }

    public static boolean canIgnoreDomainCollision(BlockState state, BlockGetter blockGetter, BlockPos pos, Entity entity) {
        if (entity == null) return false;
        // Whenever the vow or SimpleDomain is off, both latches are cleared, so a later entry
        // starts fresh.
        if (!replacesBaseVowEffect(entity) || !CursedFateBridge.readBool(entity, "SimpleDomain")) {
            clearEntryLatch(entity);
            return false;
        }
        if (!(blockGetter instanceof Level level) || !state.m_204336_(DOMAIN_BLOCKS)) return false;

        // Only living domains within 64 blocks of the entity's box are considered. The same list
        // is reused below to test whether latched domains are still present.
        List<DomainExpansionEntityEntity> domains = level.m_6443_(
                DomainExpansionEntityEntity.class,
                entity.m_20191_().m_82400_(DOMAIN_SEARCH_RADIUS),
                Entity::m_6084_
        );
        DomainExpansionEntityEntity domain = domainForShellBlock(domains, pos);
        if (domain == null) return false;

        String domainId = domain.m_20148_().toString();
        String enteredId = entity.getPersistentData().m_128461_(ENTERED_DOMAIN);
        // The entity is already inside this domain, so it collides normally. The shell stays solid
        // from within until the latch is cleared.
        if (domainId.equals(enteredId)) return false;

        // While passing through the shell, keep ignoring collision until the whole bounding box is inside.
        String enteringId = entity.getPersistentData().m_128461_(ENTERING_DOMAIN);
        if (domainId.equals(enteringId)) {
            // All eight corners of the box must lie within radius 26 of the domain's block centre
            // before the latch moves from entering to entered.
            if (isFullyInside(entity.m_20191_(), Vec3.m_82512_(domain.m_20183_()))) {
                entity.getPersistentData().m_128473_(ENTERING_DOMAIN);
                entity.getPersistentData().m_128359_(ENTERED_DOMAIN, domainId);
                return false;
            }
            return true;
        }

        // A latch naming another domain that is still nearby blocks passage through this one. A
        // latch whose domain is gone is dropped, and the check continues.
        if (!enteredId.isEmpty()) {
            boolean enteredDomainStillNearby = domains.stream().anyMatch(candidate -> candidate.m_20148_().toString().equals(enteredId));
            if (enteredDomainStillNearby) return false;
            entity.getPersistentData().m_128473_(ENTERED_DOMAIN);
        }
        if (!enteringId.isEmpty()) {
            boolean enteringDomainStillNearby = domains.stream().anyMatch(candidate -> candidate.m_20148_().toString().equals(enteringId));
            if (enteringDomainStillNearby) return false;
            entity.getPersistentData().m_128473_(ENTERING_DOMAIN);
        }

        Vec3 center = Vec3.m_82512_(domain.m_20183_());
        // If the entity's box centre is already within 26 blocks, it is recorded as entered and
        // collides. Otherwise the entering latch starts and the entity passes.
        if (entity.m_20191_().m_82399_().m_82557_(center) < DOMAIN_INNER_RADIUS * DOMAIN_INNER_RADIUS) {
            entity.getPersistentData().m_128359_(ENTERED_DOMAIN, domainId);
            return false;
        }

        entity.getPersistentData().m_128359_(ENTERING_DOMAIN, domainId);
        return true;
    }

    // Picks the domain whose upper shell (between radius 26 and 28) lies closest to the block.
    private static DomainExpansionEntityEntity domainForShellBlock(List<DomainExpansionEntityEntity> domains, BlockPos pos) {
        Vec3 blockCenter = Vec3.m_82512_(pos);
        DomainExpansionEntityEntity best = null;
        double bestShellError = Double.MAX_VALUE;
        for (DomainExpansionEntityEntity domain : domains) {
            BlockPos centerPos = domain.m_20183_();
            int relativeY = pos.m_123342_() - centerPos.m_123342_();
            // Blocks below the domain's centre height are skipped.
            if (relativeY < 0) continue;
            double distanceSquared = blockCenter.m_82557_(Vec3.m_82512_(centerPos));
            if (distanceSquared <= DOMAIN_INNER_RADIUS * DOMAIN_INNER_RADIUS) continue;
            if (distanceSquared > 28.0D * 28.0D) continue;
            // The squared distance must fall in (676, 784], and the error is measured between
            // squares. For example, a block 27.5 away scores 756.25 − 729 = 27.25, and one 26.5
            // away scores 26.75. The smallest score wins when domains overlap.
            double shellError = Math.abs(distanceSquared - 27.0D * 27.0D);
            if (shellError < bestShellError) {
                best = domain;
                bestShellError = shellError;
            }
        }
        return best;
    }

    private static boolean isFullyInside(AABB box, Vec3 center) {
        double maxDistanceSquared = 0.0D;
        for (double x : new double[]{box.f_82288_, box.f_82291_}) {
            for (double y : new double[]{box.f_82289_, box.f_82292_}) {
                for (double z : new double[]{box.f_82290_, box.f_82293_}) {
                    // Testing the eight corners is enough, because the farthest point of a box
                    // from any centre is one of its corners.
                    maxDistanceSquared = Math.max(maxDistanceSquared, center.m_82557_(new Vec3(x, y, z)));
                }
            }
        }
        return maxDistanceSquared <= DOMAIN_INNER_RADIUS * DOMAIN_INNER_RADIUS;
    }

    private static void clearEntryLatch(Entity entity) {
        if (entity == null) return;
        entity.getPersistentData().m_128473_(ENTERED_DOMAIN);
        entity.getPersistentData().m_128473_(ENTERING_DOMAIN);
    }
}
