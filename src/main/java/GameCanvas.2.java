import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    public static int[] slotOrder = { 0, 2, 1, 3, 5, 4, 7, 6 };

    public static boolean ready = false;

    public static InputStream resourceStream;
    public static short[][] charIndex;
    public static short[][] charWidth;

    public static Animation[] sprites = null;

    public static int[] colorBuffer = null;
    public static int[] buffer = null;
    public static int[][] levelData = (int[][]) null;

    // Index into levelData for the current level.
    public static int currentIndex;

    public static Graphics graphics2 = null;

    public static int pendingScore = 0;
    public static int gameMode = 0;
    public static int gameLevel = 0;
    public static boolean soundEnabled = true;
    public static int playerShip = 0;
    public static byte comboCount = 0;
    public static boolean comboActive = false;
    public static boolean running = false;
    public static boolean compactLayout = true;
    public static byte alertLevel = 0;
    public static boolean bonusGiven = false;
    public static byte powerUp = 0;
    public static int lifeCount = 0;
    public static byte cooldown = 0;
    public static int freeRounds = 0;
    public static int[] statValues = new int[7];

    public static short[][] blockData = (short[][]) null;

    public static int subWeight = 0;
    public static int subWeightTarget = 0;

    public static Actor player = null;

    public static int drawOffset = 0;

    /** Heads of the per-group entity linked lists. */
    public static Actor[] activeEntities = null;

    public static short[] cachedRects = null;
    public static byte[] fileBytes = null;
    public static Actor[] groupOwners = null;

    /** Number of active formation groups. */
    public static byte groupCount = 0;

    /**
     * Per-frame collision and combat update between the entity groups and the player.
     */
    public static final void updateGame() {
        int i = 0;

        // Screen-clear sequence: runs for 60 frames, hitting everything on screen and flashing the display.
        if (bonusGiven) {
            int firedRings;
            // The ring count is powerUp capped at 20, so later thresholds fire in descending order
            // as the sequence advances; at powerUp 20 through 60 every stage with its threshold
            // met runs each frame.
            if ((firedRings = powerUp > 20 ? 20 : (int) powerUp) >= 20 && !compactLayout) {
                for (Actor actor = activeEntities[3]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x200000) != 0 && (actor.flags & 0x2000) == 0 && !actor.removePending && (actor.parent == null || actor.posX != actor.parent.posX)) {
                        advanceEntity(actor, true, false, false);
                    }
                }
                if (powerUp < 40) {
                    for (Actor actor = activeEntities[6]; actor != null; actor = actor.nextEntity) {
                        resolveCollision(actor, null, true);
                    }
                }
            }
            if (firedRings == 18) {
                alertLevel = 14;
            }
            if (firedRings >= 15 && !compactLayout) {
                for (Actor actor = activeEntities[0]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x200000) != 0 && (actor.flags & 0x2000) == 0) {
                        finishEntity(actor, false);
                    }
                }
            }
            if (firedRings >= 14 && !compactLayout) {
                for (Actor actor = activeEntities[4]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x2000) == 0) {
                        explodeEntity(actor);
                    }
                }
            }
            if (firedRings >= 13 && !compactLayout) {
                for (Actor actor = activeEntities[0]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x200000) != 0 && (actor.flags & 0x2000) == 0 && (actor.flags & 2) != 0) {
                        finishEntity(actor, false);
                    }
                }
            }
            if (firedRings >= 11 && !compactLayout) {
                for (Actor actor = activeEntities[0]; actor != null; actor = actor.nextEntity) {
                    if ((actor.flags & 0x200000) != 0 && (actor.flags & 0x2000) == 0 && (actor.flags & 0x100) != 0) {
                        finishEntity(actor, false);
                    }
                }
            }
            if (firedRings >= 9 && !compactLayout && powerUp <= 18) {
                byte currentRing;
                if ((currentRing = powerUp) > 13) {
                    currentRing = 13;
                }
                graphics2.setColor(16777215);
                graphics2.setStrokeStyle(0);
                if (powerUp == 10 || powerUp == 11 || powerUp == 13 || powerUp == 16) {
                    graphics2.setColor(16777215);
                    // Width grows by 176/5 per step past ring 8: at currentRing 13 the rect spans
                    // x 0 to 176 and height 176; at ring 9 it spans 35 wide starting at x 71.
                    graphics2.fillRect(88 - 88 * (currentRing - 8) / 5, 14, 176 * (currentRing - 8) / 5, 161 + 15 * (currentRing - 8) / 5);
                } else {
                    // firedRings is reused here as a row counter, so after this loop it holds 176
                    // and the later firedRings >= 1 test is always true on these frames.
                    for (firedRings = 0; firedRings < 176; firedRings += 2) {
                        // Every second row is drawn and the odd/even offset flips with powerUp, so
                        // the scanlines alternate from frame to frame.
                        graphics2.drawLine(88 - 88 * (currentRing - 8) / 5, 14 + firedRings + powerUp % 2, 88 + 88 * (currentRing - 8) / 5, 14 + firedRings + powerUp % 2);
                    }
                }
            }
            if (firedRings >= 1) {
                updateColumns();
                drawBars();
                if (!compactLayout) {
                    for (Actor actor = activeEntities[1]; actor != null; actor = actor.nextEntity) {
                        if ((actor.flags & 0x2000) == 0) {
                            killEntity(actor, 9);
                        }
                    }
                }
            } else {
                // Only at powerUp 0 is a partner flagged 0x40 released from the player, before the
                // bars are initialised.
                if (player.partner != null && (player.partner.flags & 0x40) != 0) {
                    player.partner.detach();
                    player.partner = null;
                }
                initBars();
            }
            powerUp++;
            // The sequence lasts 61 frames (powerUp 0 through 60) before bonusGiven is cleared and
            // powerUp resets to 0.
            if (powerUp > 60) {
                powerUp = 0;
                bonusGiven = false;
            }
        }

        // Group 0 entities against the player, bullets and each other.
        for (Actor actor = activeEntities[0]; actor != null; actor = actor.nextEntity) {
            int hit = 0;
            if ((actor.flags & 0x200000) != 0) {
                if ((actor.flags & 0x2000) != 0 && (actor.flags & 2) != 0 && overlapsHitboxes(actor, player)) {
                    raiseAlarm(1);
                }
                if ((actor.flags & 0x2000) == 0 && (actor.flags & 0x400) == 0 && (actor.flags & 0x100) == 0 && (actor.flags & 0x800000) == 0 && actor != player.partner && overlapsCollisionBoxes(player, actor)) {
                    if ((actor.flags & 2) != 0) {
                        actor.setState(actor.spriteStates[2]);
                        playSfx(2, 1, 100, 2);
                    } else {
                        finishEntity(actor, true);
                    }
                    raiseAlarm(1);
                } else {
                    if ((actor.flags & 0x2000) == 0 && actor != player.partner && overlapsHitboxes(player, actor)) {
                        finishEntity(actor, true);
                    }
                    if ((actor.flags & 0x2000) == 0 && (actor.flags & 0x800000) == 0 && ((actor.flags & 2) == 0 || actor.activeSprite == actor.spriteStates[0] && (actor.flags & 0x800) == 0)) {
                        for (Actor actor2 = activeEntities[2]; actor2 != null; actor2 = actor2.nextEntity) {
                            if ((actor2.flags & 0x2000) == 0 && overlapsHitboxes(actor2, actor)) {
                                // A bullet with this exact speed also calls consumeHit before its
                                // damage is applied.
                                if (actor2.speedX == 1228800) {
                                    consumeHit();
                                }
                                // Bullet health is the damage it deals; the bullet survives with
                                // animation 20 unless the target dies, in which case it ends at
                                // once.
                                actor.health -= actor2.health;
                                if (actor.health <= 0) {
                                    finishEntity(actor, false);
                                    killEntity(actor2, -1);
                                    hit = 1;
                                    break;
                                }
                                killEntity(actor2, 20);
                            }
                        }
                    }
                    if (hit != 1) {
                        Actor actor3 = activeEntities[0];
                        // The while loop runs at most one pass: every path either continues to the
                        // next actor3 or falls through to the break at the end.
                        while (true) {
                            if (actor3 != null) {
                                if ((actor.flags & 0x2000) != 0 && (actor3.flags & 0x2000) == 0) {
                                    if ((actor.flags & 0x800002) != 0 || (actor3.flags & 0x4000) != 0 || actor3.groupId == actor.groupId) {
                                        if ((actor3.flags & 0x100) != 0 && actor3.partner != null && (actor3.partner.flags & 2) != 0 && overlapsHitboxes(actor, actor3.partner)) {
                                            // The next entity in the list is finished here, not
                                            // actor3 itself, and actor3 advances as a side effect
                                            // before the step below advances it again.
                                            finishEntity(actor3 = actor3.nextEntity, false);
                                            if (alertLevel <= 3) {
                                                alertLevel = 6;
                                            }
                                        } else if (overlapsHitboxes(actor, actor3)) {
                                            if ((actor3.flags & 2) != 0) {
                                                if ((actor3.flags & 0x400000) == 0) {
                                                    if (actor3.partner != null) {
                                                        actor3.partner.partner = null;
                                                        actor3.partner = null;
                                                    }
                                                    actor3.setState(actor3.spriteStates[3]);
                                                } else {
                                                    finishEntity(actor3, false);
                                                    if (alertLevel <= 3) {
                                                        alertLevel = 6;
                                                    }
                                                }
                                            } else {
                                                actor3.flags |= 0x4000;
                                                finishEntity(actor3, false);
                                                if (alertLevel <= 3) {
                                                    alertLevel = 6;
                                                }
                                            }
                                        }
                                    }
                                    // This branch runs only for dead group 0 actors, letting their
                                    // remains sweep live members of the same list.
                                    actor3 = actor3.nextEntity;
                                    continue;
                                } else if ((actor.flags & 0x2000) != 0 || actor == actor3 || (actor3.flags & 0x2000) != 0 || actor == player.partner) {
                                    actor3 = actor3.nextEntity;
                                    continue;
                                } else if ((actor.flags & 2) != 0 && (actor.flags & 0x800) != 0 && (actor.flags & 0x800000) == 0) {
                                    if (!overlapsCollisionBoxes(actor3, actor)) {
                                        actor3 = actor3.nextEntity;
                                        continue;
                                    }
                                    actor.speedX = 0;
                                    actor.speedY = 0;
                                    actor.stateChanged = true;
                                    if (actor.partner != null) {
                                        actor.partner.partner = null;
                                        actor.partner = null;
                                    }
                                    actor.flags |= 0x4000;
                                    actor.setState(actor.spriteStates[2]);
                                    playSfx(2, 1, 100, 2);
                                    showMessage(32);
                                    hit = 1;
                                } else {
                                    if ((actor.flags & 0x800000) == 0 || !overlapsCollisionBoxes(actor3, actor)) {
                                        actor3 = actor3.nextEntity;
                                        continue;
                                    }
                                    actor.speedX = 0;
                                    actor.speedY = 0;
                                    actor.stateChanged = true;
                                    removeEntity(actor, actor.flags & 0x4000, false);
                                    if (alertLevel <= 3) {
                                        alertLevel = 6;
                                    }
                                    showMessage(31);
                                    hit = 1;
                                }
                            }
                            // A hit from the inner list stops all later checks for this actor this
                            // frame.
                            if (hit == 1) {
                                break;
                            }
                            for (Actor actor4 = activeEntities[1]; actor4 != null; actor4 = actor4.nextEntity) {
                                if ((actor4.flags & 0x2000) == 0) {
                                    if ((actor.flags & 0x800000) != 0 && player.partner != actor && overlapsHitboxes(actor4, actor)) {
                                        if (actor4.sprites != null) {
                                            finishEntity(actor, false);
                                            killEntity(actor4, 9);
                                        } else {
                                            if ((actor.flags & 2) != 0) {
                                                actor.speedX = 0;
                                                actor.stateChanged = true;
                                                removeEntity(actor, 16384, false);
                                            }
                                            killEntity(actor4, -1);
                                        }
                                    } else if ((actor.flags & 0x2000) != 0 && overlapsTrigger(actor, actor4)) {
                                        killEntity(actor4, -1);
                                    }
                                }
                            }
                            for (Actor actor5 = activeEntities[4]; actor5 != null; actor5 = actor5.nextEntity) {
                                if ((actor.flags & 0x2000) != 0 && overlapsHitboxes(actor, actor5)) {
                                    explodeEntity(actor5);
                                }
                            }
                            for (Actor actor6 = activeEntities[3]; actor6 != null; actor6 = actor6.nextEntity) {
                                if ((actor.flags & 0x2000) != 0 && overlapsHitboxes(actor, actor6)) {
                                    advanceEntity(actor6, false, true, false);
                                }
                                if ((actor.flags & 0x800000) != 0 && (actor.flags & 0x2000) == 0 && (actor6.flags & 0x2000) == 0 && overlapsCollisionBoxes(actor6, actor)) {
                                    actor.speedX = 0;
                                    actor.speedY = 0;
                                    actor.stateChanged = true;
                                    removeEntity(actor, actor.flags & 0x4000, false);
                                    advanceEntity(actor6, true, true, false);
                                }
                            }
                            for (Actor actor7 = activeEntities[6]; actor7 != null; actor7 = actor7.nextEntity) {
                                if ((actor.flags & 0x2000) == 0 && (actor.flags & 0x800000) != 0) {
                                    resolveCollision(actor7, actor, true);
                                }
                            }
                            // Reached only after the other lists are checked, so each live actor
                            // is tested against groups 1, 3, 4 and 6 once.
                            break;
                        }
                    }
                }
            }
        }

        // Group 1 entities against bullets (group 2).
        for (Actor actor = activeEntities[1]; actor != null; actor = actor.nextEntity) {
            if ((actor.flags & 0x2000) == 0) {
                for (Actor actor2 = activeEntities[2]; actor2 != null; actor2 = actor2.nextEntity) {
                    if ((actor2.flags & 0x2000) == 0 && overlapsTrigger(actor, actor2)) {
                        if (actor2.speedX == 1228800) {
                            consumeHit();
                        }
                        if (actor.sprites != null) {
                            actor.health -= actor2.health;
                            if (actor.health <= 0) {
                                killEntity(actor, 9);
                            }
                        } else {
                            killEntity(actor, -1);
                        }
                        killEntity(actor2, -1);
                    }
                }
            }
        }

        // Group 4 entities explode when the player touches them.
        for (Actor actor = activeEntities[4]; actor != null; actor = actor.nextEntity) {
            if (overlapsHitboxes(player, actor)) {
                explodeEntity(actor);
            }
        }

        // Group 1 entities touching the player.
        for (Actor actor = activeEntities[1]; actor != null; actor = actor.nextEntity) {
            if ((actor.flags & 0x2000) == 0 && overlapsHitboxes(actor, player)) {
                killEntity(actor, 21);
                raiseAlarm(1);
            }
        }

        // Group 4 entities against bullets.
        for (Actor actor = activeEntities[4]; actor != null; actor = actor.nextEntity) {
            for (Actor actor2 = activeEntities[2]; actor2 != null; actor2 = actor2.nextEntity) {
                if (actor != player.partner && overlapsHitboxes(actor2, actor)) {
                    if (actor2.speedX == 1228800) {
                        consumeHit();
                    }
                    actor.health -= actor2.health;
                    if (actor.health > 0) {
                        killEntity(actor2, 20);
                    } else {
                        explodeEntity(actor);
                        killEntity(actor2, -1);
                    }
                }
            }
        }

        // Group 6 entities against bullets and the player, pushing the player back.
        for (Actor actor = activeEntities[6]; actor != null; actor = actor.nextEntity) {
            for (Actor actor2 = activeEntities[2]; actor2 != null; actor2 = actor2.nextEntity) {
                if ((actor2.flags & 0x2000) == 0) {
                    resolveCollision(actor, actor2, false);
                }
            }
            int i2;
            if ((i2 = penetrationDepth(actor, player)) != 0) {
                // Contact only hurts while the entity, or its partner when it has one, is rising
                // (negative lift).
                if (actor.partner == null && actor.lift < 0 || actor.partner != null && actor.partner.lift < 0) {
                    raiseAlarm(1);
                    if (alertLevel <= 6) {
                        alertLevel = 9;
                    }
                }
                // Penetration depth is in whole pixels while positions carry 8 fraction bits, so a
                // depth of 3 moves the player back by 768.
                player.posX -= i2 << 8;
            }
        }

        // First live group 3 entity touching the player.
        Actor actor8 = activeEntities[3];
        while (actor8 != null) {
            if ((actor8.flags & 0x200000) == 0 || (actor8.flags & 0x2000) != 0 || actor8.parent != null && actor8.parent.posX == actor8.posX || !overlapsHitboxes(player, actor8)) {
                actor8 = actor8.nextEntity;
                continue;
            }
            if (actor8.animation.sequence == sprites[8]) {
                actor8.animation.play(2);
            } else {
                int i3 = 0;
                // Counts chain members at the same x whose animation is not yet on its final
                // damage frame; three or more still intact raises the alarm.
                for (Actor actor9 = actor8; actor9 != null && actor9.posX == actor8.posX; actor9 = actor9.nextEntity) {
                    // Each chain cell uses three frames per stage; (frame - 1) % 3 == 2 marks the
                    // destroyed frame.
                    if (((actor9.animation.frame - 1) % 3) != 2) {
                        i3++;
                    }
                }
                if (i3 >= 3) {
                    raiseAlarm(1);
                }
                advanceEntity(actor8, true, false, true);
            }
            // Only the first qualifying group 3 entity is handled per frame.
            break;
        }

        // Group 3 entities against bullets.
        for (Actor actor10 = activeEntities[3]; actor10 != null; actor10 = actor10.nextEntity) {
            if ((actor10.flags & 0x200000) != 0 && (actor10.flags & 0x2000) == 0 && actor10.animation.sequence != sprites[8]) {
                for (Actor actor11 = activeEntities[2]; actor11 != null; actor11 = actor11.nextEntity) {
                    if ((actor11.flags & 0x2000) == 0 && overlapsHitboxes(actor11, actor10)) {
                        if (actor11.speedX == 1228800) {
                            consumeHit();
                        }
                        killEntity(actor11, 20);
                        actor10.health -= actor11.health;
                        advanceEntity(actor10, false, true, false);
                    }
                }
            }
        }

        // Group 5 entities that touch the player trigger their event.
        for (Actor actor12 = activeEntities[5]; actor12 != null; actor12 = actor12.nextEntity) {
            if (!actor12.inactive && overlapsHitboxes(actor12, player) && actor12.sprites != null) {
                triggerSpriteEvent(actor12);
            }
        }
    }

    /**
     * Marks the actor dead; code -1 ends its animation at once, otherwise that
     * animation of the explosion sequence is played.
     */
    public static final void killEntity(Actor actor, int code) {
        actor.speedX = 0;
        actor.speedY = 0;
        actor.stateChanged = true;
        actor.flags |= 0x2000;
        actor.flags &= ~0x200;
        actor.sprites = null;
        actor.cells = (short[][]) null;
        if (code != -1) {
            // The explosion sequence replaces the actor's own, with code as the animation index,
            // so the caller picks the explosion style.
            actor.animation.sequence = sprites[1];
            actor.animation.play(code);
            return;
        }
        actor.animation.finished = true;
    }

    /**
     * Handles enemy death: score award, death animation, group bookkeeping,
     * partner cleanup and release of the attached effect actor.
     */
    public static final void removeEntity(Actor actor, int flags, boolean skipEffect) {
        int i = 0;

        if ((actor.flags & 0x800) != 0) {
            actor.flags &= ~0x800;
            actor.speedX = 0;
            actor.speedY = 0;
            actor.stateChanged = true;
        }

        if ((flags & 0x4000) != 0) {
            i = randomRange(14, 17);
            playSfx(2, 1, 100, 2);
            if (alertLevel <= 3) {
                alertLevel = 6;
            }
            if (actor.groupId >= 0) {
                int i5;
                // Linear search for the group slot by id; i5 equal to groupCount means the group
                // is not tracked.
                for (i5 = 0; i5 < groupCount && cachedRects[i5] != actor.groupId; i5++) {
                }
                if (i5 < groupCount) {
                    if (actor != groupOwners[i5]) {
                        // The last member of a group killed by a 0x4000 hit, other than the owner,
                        // awards the group bonus and removes the slot.
                        if (fileBytes[i5] <= 1) {
                            // Bonus item and message tiers cap cooldown at 3 and 4; score is 1000
                            // times cooldown, capped at 5000.
                            addItem(3 < cooldown ? (byte) 3 : cooldown, actor.itemX, actor.itemY);
                            showMessage(34 + (4 < cooldown ? 4 : (int) cooldown));
                            lifeCount += 1000 * (cooldown < 5 ? (int) cooldown : 5);
                            statValues[2]++;
                            cooldown++;
                            groupOwners[i5] = null;
                            // Slots after the removed one shift down by one so the parallel arrays
                            // stay packed in the first groupCount entries.
                            for (int i6 = i5; i6 < groupCount - 1; i6++) {
                                cachedRects[i6] = cachedRects[i6 + 1];
                                fileBytes[i6] = fileBytes[i6 + 1];
                                groupOwners[i6] = groupOwners[i6 + 1];
                            }
                            groupCount--;
                        }
                    } else {
                        groupOwners[i5] = null;
                    }
                    // This decrement uses the index after the shift, so it hits the next group's
                    // count when the slot was removed.
                    fileBytes[i5]--;
                }
            }
        } else {
            i = randomRange(9, 14);
            // A kill without 0x4000 resets the combo cooldown and drops the whole group slot
            // without a bonus.
            cooldown = 0;
            playSfx(2, 1, 100, 1);
            if (actor.groupId >= 0) {
                int i8;
                for (i8 = 0; i8 < groupCount && cachedRects[i8] != actor.groupId; i8++) {
                }
                if (i8 < groupCount) {
                    groupOwners[i8] = null;
                    for (int i9 = i8; i9 < groupCount - 1; i9++) {
                        cachedRects[i9] = cachedRects[i9 + 1];
                        fileBytes[i9] = fileBytes[i9 + 1];
                        groupOwners[i9] = groupOwners[i9 + 1];
                    }
                    groupCount--;
                }
            }
        }

        actor.animation.sequence = sprites[1];
        actor.animation.play(i);
        // The flags passed in are merged with the dead bit so a 0x4000 kill stays recorded on the
        // actor.
        actor.flags |= flags | 0x2000;

        if (player.partner == actor) {
            player.partner = null;
            actor.partner = null;
        }
        if ((actor.flags & 0x29) != 0) {
            statValues[5]++;
        }
        if (skipEffect) {
            return;
        }
        if ((actor.flags & 2) == 0) {
            addPendingBonus(blockData[actor.blockIndex][7]);
        }
        if (actor.effect != null) {
            // While another member of the same group survives, the effect actor is released
            // without being spawned.
            if (actor.groupId >= 0 && hasGroupPeer(actor)) {
                actor.effect = null;
                return;
            }
            actor.effect.posX = actor.posX;
            actor.effect.posY = actor.posY;
            if ((actor.flags & 0x400) != 0) {
                // Actors flagged 0x400 are shifted by the difference between the level's and their
                // own column 6 offset.
                actor.effect.posX += levelData[currentIndex][6] - actor.boxBounds[6];
            }
            actor.effect.inactive = false;
            if (actor.effect.sprites == null) {
                actor.effect.fadeTimer = 25;
                if ((actor.flags & 0x400) != 0) {
                    actor.effect.effectSpeed = -512;
                } else {
                    actor.effect.effectSpeed = -256;
                }
                actor.effect.lift = -256;
            }
            actor.effect = null;
        }
    }

    /**
     * Entry point for entity death: releases a carried partner, switches a
     * stateful entity to its hit state, detaches a carrier, or removes the entity.
     */
    public static final void finishEntity(Actor actor, boolean skipEffect) {
        // A carrier (0x400000) hands its child back from list 0 to list 7 before it is removed.
        if ((actor.flags & 0x400000) != 0) {
            Actor child;
            (child = actor.partner).detach();
            removeSprite(0, child);
            addSprite(7, child);
            actor.partner = null;
            child.partner = null;
            removeEntity(actor, actor.flags & 0x4000, skipEffect);
            return;
        }
        if ((actor.flags & 2) != 0) {
            if (actor.partner != null) {
                actor.partner.partner = null;
                actor.partner = null;
            }
            // A stateful entity in its first state only moves to its second state; it is not
            // removed on this hit.
            if (actor.activeSprite == actor.spriteStates[0]) {
                actor.setState(actor.spriteStates[1]);
                return;
            }
        } else {
            // A carried entity (0x100) is detached and its carrier is set to flag 0x800 instead of
            // dying.
            if ((actor.flags & 0x100) != 0) {
                Actor actor2 = actor.partner;
                actor.detach();
                actor2.flags &= ~0x400000;
                actor2.flags |= 2048;
                actor.partner = null;
                actor2.partner = null;
                return;
            }
            removeEntity(actor, actor.flags & 0x4000, skipEffect);
        }
    }

    /**
     * Handles a hit on a chained entity: damage frame, destruction of the
     * chain link, spark bonus and release of partner and effect.
     */
    public static final void advanceEntity(Actor actor, boolean forceMove, boolean showCount, boolean playSound) {
        int i = 0;
        if (actor.animation.sequence == sprites[8]) {
            return;
        }
        // A living chain cell hit normally advances just one frame, and only from the first frame
        // of its stage.
        if (actor.health > 0 && !forceMove) {
            if (((actor.animation.frame - 1) % 3) == 0) {
                actor.animation.play(actor.animation.frame + 1);
                return;
            }
        } else {
            if (playSound && soundEnabled) {
                vibrate2(500);
            }
            Actor actor2 = actor;
            int chainLength;
            // Walk back to the first entity of the chain.
            while (actor2.parent != null && actor2.parent.posX == actor2.posX) {
                actor2 = actor2.parent;
            }
            // Bit 0x80 of hits arms a single spark burst; clearing it means later hits on the
            // chain spawn no more sparks.
            if ((actor2.hits & 0x80) > 0 && actor2.speedX > 0) {
                actor2.hits &= ~0x80;
                // Spark count is 1 for hits 0, 2 for 1 to 2, 3 for 3 to 4, and 4 above.
                if (actor2.hits < 1) {
                    i = 1;
                } else if (actor2.hits < 3) {
                    i = 2;
                } else if (actor2.hits < 5) {
                    i = 3;
                } else {
                    i = 4;
                }
                spawnSparks(actor2, actor2.speedX, i);
            }
            if (((actor.animation.frame - 1) % 3) != 2) {
                // Jumps forward to the third frame of the current stage; from frame 4 (stage
                // offset 0) it plays frame 6.
                actor.animation.play(actor.animation.frame + 2 - ((actor.animation.frame - 1) % 3));
                playSfx(2, 1, 100, 2);
            }
            if (actor.parent != null && actor.parent.posX == actor.posX && !forceMove) {
                actor.flags |= 0x2000;
            } else {
                // Destroying a cell also breaks the next cell of the same column and marks it for
                // removal.
                if (actor.nextEntity != null && actor.posX == actor.nextEntity.posX) {
                    if (((actor.nextEntity.animation.frame - 1) % 3) != 2) {
                        actor.nextEntity.flags |= 0x2000;
                        actor.nextEntity.health = 0;
                        actor.nextEntity.animation.play(actor.nextEntity.animation.frame + 2 - ((actor.nextEntity.animation.frame - 1) % 3));
                    }
                    actor.nextEntity.removePending = true;
                    chainLength = 0;
                    Actor actor4 = actor;
                    while (actor4.nextEntity != null && actor4.nextEntity.posX == actor4.posX) {
                        actor4 = actor4.nextEntity;
                        chainLength++;
                    }
                    // More than two cells below raises alert to 9, otherwise one or more raises it
                    // to 6, without lowering a higher level.
                    if (chainLength > 2 && alertLevel <= 6) {
                        alertLevel = 9;
                    } else if (chainLength >= 1 && alertLevel <= 3) {
                        alertLevel = 6;
                    }
                    // The message appears only when the cells below match the chain's hit count
                    // with the spark bit masked off.
                    if (showCount && chainLength == (actor.hits & ~0x80)) {
                        showMessage(34);
                    }
                }
                if (actor.parent != null && actor.parent.posX == actor.posX) {
                    actor.flags |= 0x2000;
                }
            }
            if (actor.partner != null) {
                if ((actor.partner.flags & 2) != 0) {
                    actor.partner.setState(actor.partner.spriteStates[1]);
                } else {
                    removeEntity(actor.partner, actor.flags & 0x4000, false);
                }
                actor.partner.partner = null;
                actor.partner = null;
            }
            addPendingBonus(blockData[actor.blockIndex][7]);
            // The effect actor is released only when the hit was not a player contact.
            if (actor.effect != null && !playSound) {
                actor.effect.posX = actor.posX;
                if ((actor.flags & 0x400) != 0) {
                    actor.effect.posX += levelData[currentIndex][6] - actor.boxBounds[6];
                }
                actor.effect.posY = actor.posY;
                actor.effect.inactive = false;
                if (actor.effect.sprites == null) {
                    actor.effect.lift = -256;
                    actor.effect.effectSpeed = -512;
                    actor.effect.fadeTimer = 25;
                }
                actor.effect = null;
            }
        }
    }

    public static final void spawnSparks(Actor actor, int blockType, int count) {
        int spawnY = 0;
        Actor sparkEntity = findEntity(blockData[blockType][4]);
        for (int index = 0; index < count; index++) {
            Actor sparkChild;
            if ((sparkChild = recycleSprite(4)) != null) {
                // The x position is converted by the offset between the last level entry and the
                // current one.
                sparkChild.createSpark(blockType, actor.posX - (levelData[levelData.length - 1][6] - levelData[currentIndex][6]), actor.posY - 1280, -1, false);
                sparkChild.lift = randomRange(128, 192);
                sparkChild.flags |= 0x40;
                sparkChild.animation.offsetY += randomRange(0, sparkChild.animation.maxHeight - sparkChild.animation.height - 1);
                // Sparks spread 16 pixels apart horizontally (fixed point, shift by 8).
                sparkChild.posX += (16 * index) << 8;
                sparkChild.posY -= randomRange(0, 8) << 8;
                sparkChild.effect = sparkEntity;
            }
        }
    }

    /**
     * Destroys a group 4 entity: plays its explosion frame, marks it dead and
     * releases its attached effect actor.
     */
    public static final void explodeEntity(Actor actor) {
        actor.animation.play(3);
        actor.flags |= 0x2000;
        actor.speedX = 0;
        actor.stateChanged = true;
        addPendingBonus(blockData[actor.blockIndex][7]);
        if (actor.effect != null) {
            // With a group peer still alive the effect is dropped without being shown.
            if (!hasGroupPeer(actor)) {
                actor.effect.hidden = false;
                actor.effect.animation.finished = true;
            }
            actor.effect = null;
        }
    }

    /**
     * Raises alert level when the player is hit by an enemy.
     * Consecutive hits escalate the threat level.
     */
    public static final void raiseAlarm(int level) {
        // No damage is taken while running is set.
        if (!running) {
            comboCount++;
            comboActive = true;
            // The first hit raises alert to 6, the second to 9, later ones to 14; a higher level
            // is never lowered.
            if (comboCount == 1) {
                if (alertLevel <= 3) {
                    alertLevel = 6;
                }
            } else if (comboCount == 2) {
                if (alertLevel <= 6) {
                    alertLevel = 9;
                }
            } else if (alertLevel <= 11) {
                alertLevel = 14;
            }
            if (comboCount < 2) {
                playSfx(1, 1, 100, 1);
            } else {
                playSfx(0, 1, 100, 2);
            }
            // Levels above 1 cost two time units, otherwise one.
            subtractTime(level > 1 ? 2 : 1);
            showMessage(25);
            decreaseHeat();
        }
    }
}
