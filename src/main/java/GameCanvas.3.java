import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   public static int[] slotOrder = new int[]{0, 2, 1, 3, 5, 4, 7, 6};
   public static boolean running = false;
   public static InputStream resourceStream;
   public static short[][] charIndex;
   public static short[][] charWidths;
   public static Graphics graphics = null;
   public static int[] colorBuffer = null;
   public static int[] buffer = null;
   public static Image[] tileImages = null;
   public static Image[] altTileImages = null;
   public static byte[][] tileData = (byte[][])null;
   public static int[][] levelData = (int[][])null;
   public static int frameCounter;
   public static int currentIndex;
   public static boolean paused = false;
   public static Graphics graphics2 = null;
   public static int counter = 0;
   public static int cameraY = 0;
   public static int musicVolume2 = 0;
   public static int counter2 = 0;
   public static int[] scratchBuffer = null;
   public static int fade = 0;
   public static byte[][] barCells = new byte[14][2];
   public static int lives = 0;
   public static boolean pausedFlag = false;
   public static byte currentLevel = -1;
   public static int comboCount = 0;
   public static int missCount = 0;
   public static boolean levelReady = true;
   public static byte shield = 0;
   public static boolean hasBonus = false;
   public static int pauseTimer = 0;
   public static short flashTimer = 0;
   public static byte weapon = 2;
   public static byte[][] frameData = (byte[][])null;
   public static byte hitFlag = 0;
   public static int[] bonusValues = new int[7];
   public static byte difficulty2 = 0;
   public static short[][][] animFrames = (short[][][])null;
   public static short[][] eventScript = (short[][])null;
   public static short[][] blockData = (short[][])null;
   public static short[][] effectFrames = (short[][])null;
   public static int scriptIndex;
   public static short ammo = 0;
   public static int barFrame = 0;
   public static int comboCount2 = 0;
   public static int hitStreak = 0;
   public static Actor enemyShipB = null;
   public static Actor[] activeEntities = null;
   public static short[] cachedRects = null;
   public static byte[] fileBytes = null;
   public static Actor[] groupOwners = null;
   public static byte groupCount = 0;
   public static int currentPage = 0;
   public static byte menuCursor = 0;
   public static int lastSound = -1;
   public static int animationIndex = -1;
   public static byte gameState;

   public static final void consumeHit() {
      if(comboCount2 > 0) {
         --comboCount2;
         ++barFrame;
         if(barFrame > 4) {
            barFrame = 4;
         }

         hitStreak = 0;
      }
   }

   public static final void resolveCollision(Actor target, Actor source, boolean contact) {
      // Without contact, a source whose hitbox overlaps the target is consumed and damage is
      // applied; with contact, overlapping collision boxes do the same. Otherwise the trigger and
      // hitbox checks below decide.
      if(source != null && (contact || !overlapsHitboxes(source, target)) && (!contact || !overlapsCollisionBoxes(source, target))) {
         if(contact || !overlapsTrigger(source, target)) {
            if(contact && overlapsHitboxes(target, source)) {
               removeEntity(source, source.flags & 16384, false);
            }
         } else {
            if(!contact) {
               if(source.typeId == 1228800) {
                  consumeHit();
               }

               // A trigger overlap without contact kills the source but deals no damage; every
               // third such hit sets bit 25 on the target and resets its counter.
               killEntity(source, 20);
               ++target.ammo2;
               if(target.ammo2 == 3) {
                  target.ammo2 = 0;
                  target.flags |= 33554432;
               }
            } else {
               removeEntity(source, source.flags & 16384, false);
            }

            return;
         }
      } else {
         if(source != null) {
            if(!contact && source.typeId == 1228800) {
               consumeHit();
            }

            if(!contact) {
               killEntity(source, 20);
            } else {
               removeEntity(source, source.flags & 16384, false);
            }
         } else if(target.state == target.states[3] || target.state == target.states[4]) {
            return;
         }

         // Bit 24 makes the target immune. Only targets with bit 12 set and bit 14 clear lose hit
         // points; a null source costs 10.
         if((target.flags & 16777216) == 0) {
            if((target.flags & 4096) != 0 && (target.flags & 16384) == 0) {
               if(source != null) {
                  target.hitPoints -= source.hitPoints;
               } else {
                  target.hitPoints -= 10;
               }
            }

            if(target.hitPoints <= 0) {
               // Hit points refill from column 6 of the block row before the stage advances, so
               // each stage gets a full bar.
               target.hitPoints = blockData[target.typeIndex][6];

               // Bits 26..29 mark the current damage stage; move on to the next one.
               int stage;
               for(stage = 26; stage < 30; ++stage) {
                  if((target.flags & 1 << stage) != 0) {
                     target.flags &= ~(1 << stage);
                     if(stage + 1 < 30) {
                        // Stage 29 is cleared with nothing set after it, which leaves all of bits
                        // 26..29 clear.
                        target.flags |= 1 << stage + 1;
                     }
                     break;
                  }
               }

               // 1006632960 is the mask of bits 26..29; when none is set, the target has passed
               // its last stage.
               if((target.flags & 1006632960) == 0) {
                  target.setState(target.states[3]);
                  addPendingBonus(100 * blockData[target.typeIndex][7]);
                  // The shield is raised to 9 only if it is at 6 or below, so a larger value is
                  // never lowered.
                  if(shield <= 6) {
                     shield = 9;
                  }

                  if(blockData[target.typeIndex][4] == 1) {
                     target.animation.setSequence(target.animSlots[1]);
                  }
               } else {
                  // Finds the index of the set stage bit; subtracting 26 gives a stage from 0 to 3
                  // that picks the frame after eventIndex.
                  for(stage = 26; stage < 30 && (target.flags & 1 << stage) == 0; ++stage) {
                     ;
                  }

                  stage -= 26;
                  if(blockData[target.typeIndex][4] == 1) {
                     target.animSlots[0] = (short)stage;
                  }

                  if(stage < 4) {
                     target.animation.setFrame(target.eventIndex + stage);
                  }
               }
            } else if((target.flags & 4096) != 0 && (target.flags & 16384) == 0) {
               if(target.states[1] != -1) {
                  target.previousState = target.state;
                  target.setState(target.states[1]);
               } else {
                  // Bit 14 blocks further damage until cleared. A source with 3 or fewer hit
                  // points does not set it; a null source always does.
                  if(source == null || source != null && source.hitPoints > 3) {
                     target.flags |= 16384;
                  }

                  if(blockData[target.typeIndex][4] == 1) {
                     target.animation.setSequence(blockData[target.typeIndex][3]);
                  } else {
                     target.secondaryAnim.setAnim(blockData[target.typeIndex][3]);
                  }

                  target.stateTimer = 4;
               }
            }

         }
      }
   }

   public static final void triggerSpriteEvent(Actor sprite) {
      sprite.active = false;
      sprite.animation.visible = true;
      // Column 6 of the block row selects the pickup effect. Case 3 has no break, but the empty
      // default after it makes that harmless.
      switch(blockData[sprite.typeIndex][6]) {
      case 1:
         showMessage(27);
         addStrike();
         break;
      case 2:
         showMessage(28);
         stopAll();
         playMusic(10, 1, 100);
         increaseHeat();
         break;
      case 3:
         showMessage(26);
         addPendingBonus(blockData[sprite.typeIndex][7]);
      default:
      }
   }

   /**
    * Walks the list both ways from the sprite and skips the sprite itself. A null parent counts as
    * a match with any other sprite that has a null parent.
    */
   public static final boolean hasGroupPeer(Actor sprite) {
      for(Actor peer = sprite.prevEntity; peer != null; peer = peer.prevEntity) {
         if(peer.parent == sprite.parent) {
            return true;
         }
      }

      for(Actor peer = sprite.nextEntity; peer != null; peer = peer.nextEntity) {
         if(peer.parent == sprite.parent) {
            return true;
         }
      }

      return false;
   }

   /**
    * Detaches every other sprite in the same list that shares this parent; the sprite itself keeps
    * its parent.
    */
   public static final void clearGroup(Actor sprite) {
      for(Actor peer = sprite.prevEntity; peer != null; peer = peer.prevEntity) {
         if(peer.parent == sprite.parent) {
            peer.parent = null;
         }
      }

      for(Actor peer = sprite.nextEntity; peer != null; peer = peer.nextEntity) {
         if(peer.parent == sprite.parent) {
            peer.parent = null;
         }
      }

   }

   /**
    * Layers without tile data are drawn from a strip image that repeats; tiled layers go through
    * the ring-buffer cache.
    */
   public static final void loadTilemapFile(int layer, int screenX, int screenY) {
      if(tileData[layer] == null) {
         drawRepeatingLayer(layer, screenX, screenY);
      } else {
         drawScrollingLayer(layer, screenX, screenY);
      }

   }

   /**
    * Each animFrames row is {source x in tiles, span in tiles, end tile}. The strip is drawn in
    * pieces until it covers 176 pixels.
    */
   public static final void drawRepeatingLayer(int layer, int screenX, int screenY) {
      int[] levelInfo = levelData[layer];
      int segment = levelInfo[10];
      int srcBaseX = animFrames[layer][segment][0] * 16;
      int span = animFrames[layer][segment][1] * 16;
      int segmentEnd = animFrames[layer][segment][2] * 16;
      int drawWidth = 0;
      int segmentStart = 0;
      int drawnX = 0;
      int srcOffset = 0;
      int position = levelInfo[0];
      if(segment != 0) {
         segmentStart = animFrames[layer][segment - 1][2] * 16;
      }

      while(drawnX <= 176) {
         // Only crossings found at the left edge (drawnX == 0) update the stored segment in
         // levelInfo[10]; later pieces move a local copy.
         if(segment < animFrames[layer].length - 1 && position / 16 >= animFrames[layer][segment][2]) {
            if(drawnX == 0) {
               levelInfo[10]++;
            }

            ++segment;
            segmentStart = animFrames[layer][segment - 1][2] * 16;
         } else if(segment > 0 && position / 16 < animFrames[layer][segment - 1][2]) {
            if(drawnX == 0) {
               levelInfo[10]--;
            }

            --segment;
            if(segment != 0) {
               segmentStart = animFrames[layer][segment - 1][2] * 16;
            } else {
               segmentStart = 0;
            }
         }

         if(position >= segmentEnd) {
            // Folds a position past the segment end back into it. For example, start 0, span 64
            // and end 128 turn position 150 into 22.
            position = (position - segmentEnd) % span;
            position += segmentStart;
         }

         srcOffset = (position - segmentStart) % span;
         // Width left before the span repeats. Zero means the piece is aligned, so a full span is
         // drawn.
         drawWidth = (segmentEnd - position) % span;
         if(drawWidth == 0) {
            drawWidth = span;
         }

         graphics2.drawRegion(tileImages[layer], srcBaseX + srcOffset, 0, drawWidth, tileImages[layer].getHeight(), 0, screenX + drawnX, screenY, 20);
         drawnX += drawWidth;
         position += drawWidth;
      }

   }

   public static final void drawScrollingLayer(int layer, int screenX, int screenY) {
      int[] levelInfo = levelData[layer];
      // Division truncates toward zero, so negative x needs one tile less to round down.
      int tileX = levelInfo[0] / 16;
      if(levelInfo[0] < 0) {
         --tileX;
      }

      int tileY = levelInfo[1] / 16;
      // levelInfo[4] is the scroll delta set by updateLayerScroll; columns are redrawn only when
      // the scroll crosses a tile boundary.
      boolean crossedTile = levelInfo[4] != 0 && (levelInfo[0] - levelInfo[4]) / 16 != tileX;
      // The layer is cached in a 192-pixel-wide ring buffer; redraw the columns the scroll exposed.
      if(crossedTile) {
         if(levelInfo[4] > 0) {
            // The delta is clamped to the 192-pixel width of the buffer, because a larger jump
            // would redraw the same slots again. 192 is reset to 0 after drawing.
            if(levelInfo[4] > 192) {
               levelInfo[4] = 192;
            }

            // Moving right redraws the new columns at the right edge (shift 11); moving left
            // redraws them at the left edge (shift 1).
            drawTileRange(layer, tileX, tileY, tileX + 1 - levelInfo[4] / 16, tileX + 1, 11);
         } else {
            if(levelInfo[4] <= -192) {
               levelInfo[4] = -191;
            }

            drawTileRange(layer, tileX, tileY, tileX, tileX - levelInfo[4] / 16, 1);
         }
      }

      // Java's % keeps the sign, so negative x is moved into 0..191.
      int wrapX = levelInfo[0] % 192;
      if(levelInfo[0] < 0) {
         wrapX += 192;
      }

      int wrapY = levelInfo[1] % ((levelInfo[3] + 1) * 16);
      // The buffer is split at wrapX: the part right of it goes first, then 0..wrapX. One tile
      // column (16 px) is left off the visible width.
      int rightWidth = 192 - wrapX - 16;
      int height = levelInfo[3] * 16 - wrapY;
      if(rightWidth > 0) {
         graphics2.drawRegion(altTileImages[layer], wrapX + 16, wrapY, rightWidth, height, 0, screenX, screenY, 20);
      }

      graphics2.drawRegion(altTileImages[layer], 0, wrapY, wrapX, height, 0, rightWidth + screenX, screenY, 20);
      if(levelInfo[4] == 192) {
         levelInfo[4] = 0;
      }

   }

   public static final void drawTileRange(int layer, int tileX, int tileY, int startCol, int endCol, int shift) {
      int[] levelInfo = levelData[layer];
      graphics = altTileImages[layer].getGraphics();

      for(int col = startCol; col <= endCol; ++col) {
         int cellRow = shift + col;
         // Converts a tile column to its slot in the 192-pixel ring of 12 columns, moved into
         // 0..191 for negative columns.
         int targetX = cellRow * 16 % 192;
         if(targetX < 0) {
            targetX += 192;
         }

         --cellRow;
         int frame = levelInfo[10];
         // Moves the stored segment by at most one per column, so a jump across more than one
         // segment boundary takes several columns to catch up.
         if(frame < animFrames[layer].length - 1 && cellRow >= animFrames[layer][frame][2]) {
            ++levelInfo[10];
            ++frame;
         } else if(frame > 0 && cellRow < animFrames[layer][frame - 1][2]) {
            --levelInfo[10];
            --frame;
         }

         short tileOffset = frame == 0?0:animFrames[layer][frame - 1][2];
         short span = animFrames[layer][frame][1];
         short srcBaseX = animFrames[layer][frame][0];
         int srcX = (cellRow - tileOffset) % span + srcBaseX;
         if(srcX < 0) {
            srcX = (srcX - tileOffset) % span + (span + srcBaseX);
         }

         for(int row = 0; row <= levelInfo[3]; ++row) {
            // levelInfo[3] is the visible row count; rows wrap inside the cache height.
            int targetY = (tileY + row - 1) * 16 % (levelInfo[3] * 16);
            int index = srcX + (tileY + row - 1) * levelInfo[2];
            drawTile(layer, index, targetX, targetY);
         }
      }

   }

   public static final void drawTile(int layer, int index, int dx, int dy) {
      // Indexes outside the map are skipped, so nothing is drawn there and no exception is thrown.
      if(index >= 0 && index < tileData[layer].length) {
         int tile = tileData[layer][index] & 255;
         // The tile sheet is a grid of 16-pixel cells read left to right. For example, tile 13 in
         // a 160-wide sheet is at (48,16).
         int srcX = tile * 16 % tileImages[layer].getWidth();
         int srcY = tile / (tileImages[layer].getWidth() / 16) * 16;
         graphics.drawRegion(tileImages[layer], srcX, srcY, 16, 16, 0, dx, dy, 20);
      }
   }

   public static final void updateLayerScroll() {
      // Speed is 8.8 fixed point in column 7, summed into column 6. Column 4 gets this frame's
      // whole-pixel delta, which drawing reads.
      for(int i = 0; i < frameCounter; ++i) {
         levelData[i][6] += levelData[i][7];
         int position = levelData[i][6] >> 8;
         int deltaX = position - levelData[i][0];
         if(deltaX != 0) {
            levelData[i][4] = deltaX;
         } else {
            levelData[i][4] = 0;
         }

         levelData[i][0] += levelData[i][4];
      }

   }

   public static final void setLayerSpeed(int speed) {
      // Layers other than currentIndex move with parallax: base*alpha/256 + beta. For example,
      // base 256 with alpha 128 and beta 0 gives 128.
      levelData[currentIndex][7] = speed * 16;

      for(int layer = 0; layer < frameCounter; ++layer) {
         if(layer != currentIndex) {
            int baseSpeed = levelData[currentIndex][7];
            int layerAlpha = levelData[layer][8];
            int layerBeta = levelData[layer][9];
            levelData[layer][7] = baseSpeed * layerAlpha / 256 + layerBeta;
         }
      }

   }

   /**
    * Pushes the sprite at the head of the list. It must not already be in a list, since its old
    * links are overwritten.
    */
   public static final void addSprite(int list, Actor sprite) {
      sprite.prevEntity = null;
      sprite.nextEntity = activeEntities[list];
      if(activeEntities[list] != null) {
         activeEntities[list].prevEntity = sprite;
      }

      activeEntities[list] = sprite;
   }

   /**
    * The head check comes before the prev link, because the head has a null prevEntity.
    */
   public static final void removeSprite(int list, Actor sprite) {
      if(sprite.nextEntity != null) {
         sprite.nextEntity.prevEntity = sprite.prevEntity;
      }

      if(activeEntities[list] == sprite) {
         activeEntities[list] = sprite.nextEntity;
      } else if(sprite.prevEntity != null) {
         sprite.prevEntity.nextEntity = sprite.nextEntity;
      }

      sprite.prevEntity = null;
      sprite.nextEntity = null;
   }

   // Lists 7..13 hold the free sprites for lists 0..6.
   public static final Actor recycleSprite(int list) {
      // Returns null when the free list is empty or list is outside 0..6; callers must handle
      // null.
      if(list < 7 && list >= 0 && activeEntities[list + 7] != null) {
         Actor sprite = activeEntities[list + 7];
         removeSprite(list + 7, sprite);
         addSprite(list, sprite);
         return sprite;
      } else {
         return null;
      }
   }

   public static final void runScriptStep() {
      Actor spawned = null;
      Actor partner = null;
      Actor parentSprite = null;
      short linkedType;
      short linkedParam;
      int value;
      if(scriptIndex >= effectFrames.length) {
         return;
      }

      // Kind 1 entries wait on a countdown in ammo; a negative count reloads from column 1, so the
      // step fires when it reaches 0.
      if(effectFrames[scriptIndex][0] == 1) {
         --ammo;
         if(ammo != 0) {
            if(ammo < 0) {
               ammo = effectFrames[scriptIndex][1];
            }

            return;
         }
      }

      if(effectFrames[scriptIndex][0] == 0) {
         // Kind 0 entries wait until the tile column 11 past the current layer's scroll reaches
         // column 1.
         value = levelData[currentIndex][0] / 16;
         value += 11;
         if(value < effectFrames[scriptIndex][1]) {
            return;
         }
      }

      linkedType = -1;
      linkedParam = -1;
      short firstStep = effectFrames[scriptIndex][2];
      int endStep = firstStep + effectFrames[scriptIndex][3];

      for(int step = firstStep; step < endStep; ++step) {
         switch(eventScript[step][0]) {
         case 0:
         case 7:
            // When no free sprite is left the entry is dropped, and any pending linked type is
            // dropped with it.
            if(eventScript[step][0] == 0 && (spawned = recycleSprite(0)) == null || eventScript[step][0] == 7 && (spawned = recycleSprite(6)) == null) {
               linkedType = -1;
               linkedParam = -1;
               break;
            }

            short type = eventScript[step][1];
            // Linked types are remembered and spawned together with the next entry.
            if((blockData[type][5] & 256) != 0) {
               linkedType = eventScript[step][1];
               linkedParam = eventScript[step][2];
               break;
            }

            spawned.init(eventScript[step][1], eventScript[step][7], eventScript[step][8], eventScript[step][2], true);
            if(linkedType != -1 && linkedParam != -1) {
               if((partner = recycleSprite(0)) == null) {
                  linkedType = -1;
                  linkedParam = -1;
                  break;
               }

               partner.init(linkedType, eventScript[step][7], eventScript[step][8], linkedParam, true);
               spawned.enemyShipB = partner;
               partner.enemyShipB = spawned;
               if((spawned.flags & 2) == 0) {
                  spawned.linked = true;
               }

               spawned.flags &= -1025;
               spawned.flags |= 4194304;
               linkedType = -1;
               linkedParam = -1;
            }

            if((spawned.flags & 2) != 0) {
               spawned.flags |= 16384;
            }

            // Column 4 packs weapon (bits 0..3), hitFlag (bits 4..10) and previousState (bits
            // 11..15); column 5 packs spawnCount (low byte) and stepCount (high byte).
            spawned.weapon = (byte)(eventScript[step][4] & 15);
            spawned.hitFlag = (byte)((eventScript[step][4] & 2032) >> 4);
            spawned.previousState = (byte)((eventScript[step][4] & '\uf800') >> 11);
            spawned.spawnCount = (byte)(eventScript[step][5] & 255);
            spawned.stepCount = (byte)((eventScript[step][5] & '\uff00') >> 8);
            spawned.hasBonus = eventScript[step][6];
            --spawned.stepCount;
            // The last of a run of kind-7 entries becomes the target of every other sprite in list
            // 6 and itself points nowhere.
            if(eventScript[step][0] == 7 && (step + 1 == endStep || eventScript[step + 1][0] != 7)) {
               for(Actor other = activeEntities[6]; other != null; other = other.nextEntity) {
                  if(other != spawned) {
                     other.enemyShipB = spawned;
                  }
               }

               spawned.enemyShipB = null;
            }

            if(eventScript[step][0] == 0) {
               spawned.parent = createSprite(eventScript[step][3]);
            }

            // Y value 10 attaches the spawn to the last ship in list 3 with the same group and
            // places it left of that ship by the ship's offset.
            if(eventScript[step][8] == 10) {
               Actor linkedShip = null;

               for(Actor ship = activeEntities[3]; ship != null; ship = ship.nextEntity) {
                  if(ship.group == spawned.group) {
                     linkedShip = ship;
                  }
               }

               if(linkedShip != null) {
                  spawned.enemyShipB = linkedShip;
                  linkedShip.enemyShipB = spawned;
                  spawned.posX = linkedShip.posX - (linkedShip.offset << 8);
               }
            }

            if(eventScript[step][0] == 0) {
               ++bonusValues[6];
            }
            break;
         case 1:
         case 5:
         default:
            break;
         case 2:
            parentSprite = createSprite(eventScript[step][6]);
            value = 0;
            short waveSize = eventScript[step][1];
            short leaderIndex = eventScript[step][2];
            short weaponMask = eventScript[step][3];

            for(int member = 0; member < waveSize; ++member) {
               if((spawned = recycleSprite(0)) == null) {
                  break;
               }

               spawned.init(eventScript[step][4], eventScript[step][10], eventScript[step][11], eventScript[step][5], true);
               if(linkedType != -1 && linkedParam != -1) {
                  if((partner = recycleSprite(0)) == null) {
                     continue;
                  }

                  partner.init(linkedType, eventScript[step][10], eventScript[step][11], linkedParam, true);
                  spawned.enemyShipB = partner;
                  partner.enemyShipB = spawned;
                  if((spawned.flags & 2) == 0) {
                     spawned.linked = true;
                  }

                  spawned.flags &= -1025;
                  spawned.flags |= 4194304;
               }

               spawned.eventIndex = (short)step;
               spawned.spawnOffset = (short)value;
               spawned.weapon = (byte)(eventScript[step][7] & 15);
               spawned.hitFlag = (byte)((eventScript[step][7] & 2032) >> 4);
               spawned.previousState = (byte)((eventScript[step][7] & '\uf800') >> 11);
               spawned.spawnCount = (byte)(eventScript[step][8] & 255);
               spawned.stepCount = (byte)((eventScript[step][8] & '\uff00') >> 8);
               spawned.hasBonus = eventScript[step][9];
               --spawned.stepCount;
               if((weaponMask & 1 << member) == 0) {
                  // Members whose bit in the mask is clear lose weapon bits 2 and 3.
                  spawned.weapon = (byte)(spawned.weapon & -13);
               }

               if(member == leaderIndex || (spawned.flags & 2) != 0) {
                  spawned.flags |= 16384;
               }

               value += eventScript[step][12];
               // At most 6 leaders are recorded; later groups still spawn but are not tracked.
               if(member == leaderIndex && groupCount < 6) {
                  cachedRects[groupCount] = (short)step;
                  fileBytes[groupCount] = (byte)waveSize;
                  groupOwners[groupCount] = spawned;
                  ++groupCount;
                  ++bonusValues[3];
               }

               spawned.parent = parentSprite;
               ++bonusValues[6];
            }

            linkedType = -1;
            linkedParam = -1;
            break;
         case 3:
            parentSprite = createSprite(eventScript[step][6]);
            short lineSize = eventScript[step][1];
            short lineLeader = eventScript[step][2];
            short lineWeaponMask = eventScript[step][3];
            int spawnX = eventScript[step][10];
            int spawnY = eventScript[step][11];

            for(int member = 0; member < lineSize; ++member) {
               if((spawned = recycleSprite(0)) == null) {
                  break;
               }

               spawned.init(eventScript[step][4], spawnX, spawnY, eventScript[step][5], true);
               if(linkedType != -1 && linkedParam != -1) {
                  if((partner = recycleSprite(0)) == null) {
                     continue;
                  }

                  partner.init(linkedType, spawnX, spawnY, linkedParam, true);
                  spawned.enemyShipB = partner;
                  partner.enemyShipB = spawned;
                  if((spawned.flags & 2) == 0) {
                     spawned.linked = true;
                  }

                  spawned.flags &= -1025;
                  spawned.flags |= 4194304;
               }

               spawned.eventIndex = (short)step;
               spawned.weapon = (byte)(eventScript[step][7] & 15);
               spawned.hitFlag = (byte)((eventScript[step][7] & 2032) >> 4);
               spawned.previousState = (byte)((eventScript[step][7] & '\uf800') >> 11);
               spawned.spawnCount = (byte)(eventScript[step][8] & 255);
               spawned.stepCount = (byte)((eventScript[step][8] & '\uff00') >> 8);
               spawned.hasBonus = eventScript[step][9];
               --spawned.stepCount;
               if((lineWeaponMask & 1 << member) == 0) {
                  spawned.weapon = (byte)(spawned.weapon & -13);
               }

               if(member == lineLeader || (spawned.flags & 2) != 0) {
                  spawned.flags |= 16384;
               }

               spawnX += eventScript[step][12];
               spawnY += eventScript[step][13];
               if(member == lineLeader && groupCount < 6) {
                  cachedRects[groupCount] = (short)step;
                  fileBytes[groupCount] = (byte)lineSize;
                  groupOwners[groupCount] = spawned;
                  ++groupCount;
                  ++bonusValues[3];
               }

               spawned.parent = parentSprite;
               ++bonusValues[6];
            }

            linkedType = -1;
            linkedParam = -1;
            break;
         case 4:
            currentPage = eventScript[step][2];
            menuCursor = (byte)eventScript[step][1];
            lastSound = eventScript[step][3];
            animationIndex = eventScript[step][4];
            // Kind 4 pauses play and switches to state 37 with the page, cursor, sound and
            // animation given in the entry.
            gameState = 37;
            paused = true;
            break;
         case 6:
            spawned = recycleSprite(3);
            parentSprite = createSprite(eventScript[step][3]);
            if(spawned == null) {
               break;
            }

            spawned.init(eventScript[step][1], eventScript[step][4], eventScript[step][5], -1, true);
            spawned.typeId = eventScript[step][2];
            spawned.frameIndex = 0;
            spawned.visible = false;
            value = spawned.animation.frame * 4;
            // Reads a 13-bit little-endian frame number from the slot table; byte 4 of its 6-byte
            // record gives the width used as offset.
            int frameEntry = (spawned.animation.sprite.slotIndex[value] & 255 | (spawned.animation.sprite.slotIndex[value + 1] & 255) << 8) & 8191;
            if(blockData[eventScript[step][1]][0] == 23) {
               spawned.offset = 0;
            } else {
               spawned.offset = spawned.animation.sprite.frameTable[frameEntry * 6 + 4] & 255;
            }

            int chainLength = 0;

            // Shift the following sprites of the same group by this sprite's width.
            Actor cursor;
            for(cursor = spawned; cursor.nextEntity != null && cursor.nextEntity.group == cursor.group; ++chainLength) {
               cursor.nextEntity.posX -= spawned.offset << 8;
               cursor = cursor.nextEntity;
            }

            // The last of a run of kind-6 entries sharing column 4 marks its chain length, with
            // bit 7 set.
            if(step == endStep - 1 || eventScript[step + 1][0] != 6 || eventScript[step][4] != eventScript[step + 1][4]) {
               spawned.chainFlags = chainLength | 128;
            }

            spawned.parent = parentSprite;
            break;
         case 8:
         case 9:
            value = eventScript[step][1];
            if(eventScript[step][0] == 8) {
               if(difficulty2 == 1) {
                  // Difficulty 1 shortens kind-8 waits by 1/8 and difficulty 2 by 1/4. For
                  // example, a wait of 80 becomes 70 or 60.
                  value -= 1 * value >> 3;
               } else if(difficulty2 == 2) {
                  value -= 1 * value >> 2;
               }
            }

            pauseTimer += value;
            if(eventScript[step][0] == 9) {
               nextRound();
               flashTimer = (short)value;
            }
         }
      }

      // Reached only after all of the entry's steps have run; the early returns above retry the
      // same entry on the next call.
      ++scriptIndex;
   }

}
