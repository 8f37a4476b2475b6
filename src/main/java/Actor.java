/**
 * The game's entity: the player and its aim, enemies, shots, drops, chain cells and the level's
 * target blocks. GameCanvas keeps actors in the activeEntities lists, where list i + 7 holds the
 * free actors of list i.
 *
 * init reads a blockData row: 0 animation (sprites[]), 1 flags (low 16 bits), 2 x speed in 1/16
 * pixels a frame, 3 hit sequence, 4 drop or damage-frame parameter, 5 flags from bit 21 up (low
 * byte; 256 is read by GameCanvas), 6 hit points, pickup kind or damage, 7 score. Positions are
 * 24.8 fixed point: posX counts from the x of the layer row in boxBounds, posY from the top of the
 * play field. The sequences of an animation serve as the states: 0 idle, 1 hit, 2 contact, 3
 * dying, 4 final; a state whose sequence the animation lacks is -1.
 */
public final class Actor {
    public Actor nextEntity;
    public Actor prevEntity;
    public int flags;
    public boolean inUse;
    public TextPainter animation = new TextPainter(null);
    /** Second painter, drawn over the actor by drawEffects while its sequence runs. */
    public TextPainter shadow = new TextPainter(null);
    public int posX;
    public int posY;
    /** Screen position in pixels. */
    public short x;
    public short y;
    public int[] subPos = new int[2];
    public int[] boxBounds;
    public int speedX;
    public int speedY;
    public boolean stateChanged;
    /** Vertical speed of drops and sparks; below 0 rises. */
    public int lift;
    public int health;
    public int typeIndex;
    public short groupId;
    public int group;
    public Actor partner;
    public Actor effect;
    public boolean inactive;
    public byte state;
    public byte[] spriteStates;
    public byte previousState;
    public int stateTimer;
    public boolean removePending;
    public int hits;
    public int fadeTimer;
    public int effectSpeed;
    /** The blockData row while the actor can be damaged or collected; null once it is dead. */
    public short[] blockRow;
    public short[][] tileMap;
    public int triggerHits;
    public short[] animSlots = new short[2];
    public boolean linked;
    public byte fireFlags;
    public byte firePeriod;
    public byte shotsLeft;
    public byte scriptRepeats;
    public short hasBonus;
    public short spawnOffset;
    public int cellWidth;
    public int frameIndex;
    public boolean visible;
    public int walkIn;
    public int boxCount;
    public int[][] boxes;
    public int rectCount;
    public int[][] rects;
    /** Released by GameCanvas.releaseEntities; the actor itself keeps nothing in them. */
    public Object owner, cellData, cellRows, cellIndex, tileRefs, tileCols, tileSet, dataStream;
    private short[][] script;
    private int scriptId;
    private int scriptStep;
    private int scriptTime;
    private int scriptOffset;
    private int shotTimer;
    private int layerX;
    /** The distance, 24.8, to the player (the machine's other parts) or to the carrying partner. */
    private int partX;
    private int partY;

    /** capacity is the number of hit boxes and rects the actor can carry. */
    public Actor(int capacity) {
        // Each box is centre x, centre y, half width, half height and the frame's box flag. Each
        // rect is the same without the flag. place fills only entry 0, and capacity 0 gives no
        // boxes.
        boxes = new int[capacity][5];
        rects = new int[capacity][4];
    }

    public void init(int type, int x, int y, int param, boolean tiles) {
        short[] row = GameCanvas.blockData[type];
        reset();
        inUse = true;
        typeIndex = type;
        // Every actor starts with bit 21 (0x200000) set, so it is drawn, moves and gets boxes at
        // once. Column 5's low byte lands on bits 21 to 28, so its bit 0 doubles that flag.
        flags = row[1] & 0xffff | (row[5] & 255) << 21 | 0x200000;
        // Flag 0x400 takes the boxes and x from the last levelData row instead of the main layer.
        boxBounds = GameCanvas.levelData[(flags & 0x400) != 0 ? GameCanvas.levelData.length - 1 : GameCanvas.mainLayer];
        if (tiles) {
            // Tile coordinates are 16 pixels a cell: column 3 gives 3 * 16 = 48 pixels, 48 << 8 =
            // 12288 in 24.8.
            posX = boxBounds[6] + (x * 16 << 8);
            posY = y * 16 << 8;
        } else {
            posX = x;
            posY = y;
        }
        // group keeps the x argument as given: the tile column, or the 24.8 position when tiles is
        // false.
        group = x;
        // Column 2 is in 1/16 pixels and 24.8 has 256 units a pixel, hence << 4. For example, 24
        // becomes 384, one and a half pixels a frame.
        speedX = row[2] << 4;
        health = row[6];
        blockRow = row[6] != 0 ? row : null;
        animation.sprite = GameCanvas.sprites[row[0]];
        // state i plays sequence i; -1 where the animation holds no such sequence or it is empty
        spriteStates = new byte[5];
        for (int i = 0; i < 5; i++) {
            spriteStates[i] = (byte) (i * 4 < animation.sprite.sequenceTable.length && animation.sprite.sequenceTable[i * 4 + 2] != 0 ? i : -1);
        }
        animSlots[1] = 3;
        scriptId = param;
        script = param >= 0 ? GameCanvas.actorScripts[param] : null;
        scriptOffset = 0;
        animation.offsetY = 0;
        // setSequence reads animation.sprite, so the sprite must be set before this line.
        setState((byte) 0);
        if (shadow != null) {
            shadow.sprite = animation.sprite;
            // The shadow shares the sprite but starts finished, so drawEffects shows nothing until
            // a sequence is set on it.
            shadow.finished = true;
        }
        if ((flags & 0x1000) != 0) {
            // groupId is the first frame of sequence 0. step shows frame groupId + animSlots[0]
            // when a block's hit sequence ends.
            groupId = (short) ((animation.sprite.sequenceTable[0] & 255 | (animation.sprite.sequenceTable[1] & 255) << 8) & 8191);
        }
        // For the beam part and the legs this reads GameCanvas.player, so the player must be set
        // before either is initialized.
        partX = this == GameCanvas.beamPart || this == GameCanvas.legs ? posX - GameCanvas.player.posX : 0;
        partY = 0;
        // Screen position and boxes are valid before the first step.
        place();
    }

    /**
     * Clears per-use state only. Position, health, animation and script come from init.
     */
    public void reset() {
        flags = 0;
        stateChanged = false;
        partner = null;
        effect = null;
        inactive = false;
        removePending = false;
        linked = false;
        groupId = -1;
        speedX = 0;
        speedY = 0;
        lift = 0;
        hits = 0;
        fadeTimer = 0;
        effectSpeed = 0;
        stateTimer = 0;
        triggerHits = 0;
        fireFlags = 0;
        firePeriod = 0;
        shotsLeft = 0;
        scriptRepeats = 0;
        spawnOffset = 0;
        scriptStep = 0;
        scriptTime = 0;
        shotTimer = 0;
        boxCount = 0;
        rectCount = 0;
    }

    /**
     * value must be a sequence the animation holds.
     */
    public void setState(byte value) {
        state = value;
        animation.setSequence(value);
    }

    /** Lets the carried partner go. */
    public void detach() {
        // Without 0x100 step stops following partner and runs the actor's own script and speeds
        // again. partner itself stays set.
        flags &= ~0x100;
    }

    /** Moves, animates and updates the boxes; returns true once the actor is finished. */
    public boolean step() {
        if (inactive) {
            return false;
        }
        if (spawnOffset > 0) {
            // a wave member waits for its turn, neither drawn nor hit
            flags = --spawnOffset > 0 ? flags & ~0x200000 : flags | 0x200000;
            return false;
        }
        if (this == GameCanvas.aimCursor || this == GameCanvas.player) {
            // these two keep their place on the screen while the layer scrolls
            posX += boxBounds[6] - layerX;
            if (this == GameCanvas.aimCursor) {
                aim();
            } else {
                steer();
            }
        } else if (this == GameCanvas.beamPart || this == GameCanvas.legs) {
            // the player's machine: the beam part rides with the player, the legs keep the ground
            posX = GameCanvas.player.posX + partX;
            if (this == GameCanvas.beamPart) {
                posY = GameCanvas.player.posY;
            }
        } else if ((flags & 0x100) != 0 && partner != null) {
            posX = partner.posX + partX;
            posY = partner.posY + partY;
        } else {
            runScript();
            posX += speedX + effectSpeed;
            posY += speedY + lift;
            // fadeTimer n ends the actor on its n-th step; 0 sets no limit.
            if (fadeTimer > 0 && --fadeTimer == 0) {
                return true;
            }
        }
        if (state == spriteStates[3] && animation.finished) {
            setState(spriteStates[4]);
        } else if (state == spriteStates[1] && animation.finished && (flags & 0x2000) == 0) {
            // An actor with 0x2000 stays on its finished hit sequence instead of going back.
            setState(previousState);
        } else if ((flags & 0x1000) != 0 && animation.finished) {
            // a block's hit sequence (column 3) has ended: it shows its damage stage again
            setState(state);
            animation.setFrame(groupId + animSlots[0]);
        }
        // 0x4000 lasts stateTimer steps, then it is cleared.
        if (stateTimer > 0 && --stateTimer == 0) {
            flags &= ~0x4000;
        }
        place();
        // The player, the aim and the machine's parts never end here, even off the screen.
        if (this == GameCanvas.player || this == GameCanvas.aimCursor || this == GameCanvas.beamPart || this == GameCanvas.legs) {
            return false;
        }
        // Besides a finished animation, leaving -64..240 across or -64..260 down ends the actor.
        return animation.finished || x < -64 || x > 240 || y < -64 || y > 260;
    }

    public void draw() {
        // With 0x2000, an actor is not drawn once its animation has finished.
        if ((flags & 0x2000) != 0 && animation.finished || animation.sprite == null) {
            return;
        }
        if (walkIn > 0) {
            // the ending walks the machine in, a pixel a frame, walkIn pixels in all
            walkIn--;
            x++;
        }
        animation.paintAt(x, y);
    }

    public void drawEffects() {
        if (shadow != null && !shadow.finished) {
            shadow.paintAt(x, y);
        }
    }

    /** The aim follows the direction keys inside the play field. */
    private void aim() {
        // Each held direction moves 4 pixels a frame; opposite keys cancel out.
        int sx = (posX - boxBounds[6] >> 8) + (GameCanvas.inputBuffer[4] > 0 ? 4 : 0) - (GameCanvas.inputBuffer[5] > 0 ? 4 : 0);
        int sy = (posY >> 8) + (GameCanvas.inputBuffer[7] > 0 ? 4 : 0) - (GameCanvas.inputBuffer[6] > 0 ? 4 : 0);
        // Both axes are clamped to 8..168 pixels, across measured from the layer's x.
        posX = boxBounds[6] + (Math.max(8, Math.min(168, sx)) << 8);
        posY = Math.max(8, Math.min(168, sy)) << 8;
    }

    /**
     * The player flies in from the left; when it is in place the level intro ends. Then it keeps
     * the height of the aim and fires at it while fire is held: each shot plays the beam part's
     * beam (sequence 22) for beamTimer frames, and the beam catches a falling spark (list 4)
     * that can be carried (0x100) at the aim. The player then carries it as its partner, at the
     * distance it was caught at, until a bomb lets it go. A hit (playerHitPending) plays the hit
     * state, in which the player takes no more hits (invulnerable), and starts the recovery
     * (recoveryTimer).
     */
    private void steer() {
        if (GameCanvas.playerHitPending) {
            GameCanvas.playerHitPending = false;
            // A hit during recovery does not restart the 33 frames.
            if (GameCanvas.recoveryTimer == 0) {
                GameCanvas.recoveryTimer = 33;
            }
            previousState = state;
            setState(spriteStates[1]);
        }
        // The player takes no hits exactly while it shows its hit sequence.
        GameCanvas.invulnerable = state == spriteStates[1];
        int sx = posX - boxBounds[6] >> 8;
        if (sx < 24) {
            // 512 is two pixels a frame until the player is 24 pixels in. The intro ends on the
            // first frame past that.
            posX += 512;
        } else if (GameCanvas.levelIntro) {
            GameCanvas.levelIntro = false;
        }
        // Closes an eighth of the gap each frame. An 80 pixel gap (20480) moves 2560, 10 pixels.
        posY += (GameCanvas.aimCursor.posY - posY) / 8;
        if (shotTimer > 0) {
            shotTimer--;
        } else if (!GameCanvas.levelIntro && GameCanvas.inputBuffer[1] > 0) {
            // The timer runs 5 down to 0 and then fires, so a held key shoots every 6 frames.
            shotTimer = 5;
            shoot(2, 4, GameCanvas.targetX, GameCanvas.targetY, 6);
            GameCanvas.beamTimer = 10;
            GameCanvas.beamPart.setState((byte) 22);
            // The loop stops at the first spark caught. 0x2100 == 0x100 means carriable and
            // without 0x2000.
            for (Actor a = GameCanvas.activeEntities[4]; a != null && partner == null; a = a.nextEntity) {
                // Within 16 pixels on both axes of the aim's target point.
                if ((a.flags & 0x2100) == 0x100 && a.partner == null && Math.abs(a.x - GameCanvas.targetX) < 16 && Math.abs(a.y - GameCanvas.targetY) < 16) {
                    partner = a;
                    a.partner = this;
                    // Kept relative to the player's position; step then places the spark at
                    // partner.posX + partX.
                    a.partX = a.posX - posX;
                    a.partY = a.posY - posY;
                }
            }
        }
    }

    /** Fires a shot of block row type into list, towards the screen point (tx, ty), speed pixels a frame. */
    private void shoot(int list, int type, int tx, int ty, int speed) {
        Actor shot = GameCanvas.recycleSprite(list);
        if (shot == null) {
            // When no actor of the list is free, the shot is dropped.
            return;
        }
        // Parameter -1 gives the shot no script, so it keeps the speeds set below.
        shot.init(type, posX, posY, -1, false);
        // Aims from the shooter's screen position. The x speed comes from sinOf and the y speed
        // from cosOf, scaled by speed.
        int angle = GameCanvas.atan2Angle(tx - x << 8, ty - y << 8);
        shot.speedX = GameCanvas.sinOf(angle) * speed;
        shot.speedY = GameCanvas.cosOf(angle) * speed;
    }

    /**
     * Runs the actor's SCRIPT.pak entry: each record lasts f0 frames and owns f1 bytes of x speeds,
     * f2 of y speeds and f3 of actions (1 fires), each read in turn one a frame. After the last
     * record the script starts again scriptRepeats more times; then the speeds stay. fireFlags
     * bits 2 and 3 let the actor fire on its own every (firePeriod + 1) * 8 frames, shotsLeft shots
     * in all.
     */
    private void runScript() {
        boolean fire = false;
        // once the game has stopped the actor (stateChanged), the script sets no speeds
        if (script != null && !stateChanged && scriptStep < script.length && (flags & 0x2000) == 0) {
            short[] record = script[scriptStep];
            byte[] bytes = GameCanvas.scriptBytes[scriptId];
            if (record[1] > 0) {
                // Bytes are signed 1/16 pixels, cycled by scriptTime. A record {8, 2, 0, 0} with
                // bytes 16, -16 moves +256 then -256, a pixel right then left, for 8 frames.
                speedX = bytes[scriptOffset + scriptTime % record[1]] << 4;
            }
            if (record[2] > 0) {
                // The y bytes follow the record's x bytes.
                speedY = bytes[scriptOffset + record[1] + scriptTime % record[2]] << 4;
            }
            fire = record[3] > 0 && bytes[scriptOffset + record[1] + record[2] + scriptTime % record[3]] == 1;
            if (++scriptTime >= record[0]) {
                scriptTime = 0;
                // The next record's bytes start after this record's x, y and action bytes.
                scriptOffset += record[1] + record[2] + record[3];
                // With no repeats left, scriptStep stays at script.length and the script stops for
                // good.
                if (++scriptStep == script.length && scriptRepeats > 0) {
                    scriptRepeats--;
                    scriptStep = 0;
                    scriptOffset = 0;
                }
            }
        }
        // firePeriod 2 fires every 24 frames while shots are left.
        if ((fireFlags & 12) != 0 && shotsLeft > 0 && (flags & 0x2000) == 0 && ++shotTimer >= (firePeriod + 1) * 8) {
            fire = true;
        }
        if (fire && GameCanvas.player != null) {
            shotTimer = 0;
            shotsLeft--;
            // Enemy shots are type 5 in list 1, at 3 pixels a frame, aimed at the player's screen
            // position.
            shoot(1, 5, GameCanvas.player.x, GameCanvas.player.y, 3);
        }
    }

    /** Screen position and the boxes of the current frame. */
    private void place() {
        // step compares the next frame's layer x with this value to follow the scroll.
        layerX = boxBounds[6];
        x = (short) (posX - boxBounds[6] >> 8);
        // The play field begins 14 pixels below the top of the screen.
        y = (short) (14 + (posY >> 8));
        boxCount = 0;
        rectCount = 0;
        // Actors without box capacity, without a sprite, or with bit 21 clear get no boxes, so
        // nothing hits them.
        if (boxes.length == 0 || animation.sprite == null || (flags & 0x200000) == 0) {
            return;
        }
        // The boxes come from the first frame of the current sequence, not the frame shown.
        int f = animation.sprite.sequenceTable[animation.sequence * 4] & 255 | (animation.sprite.sequenceTable[animation.sequence * 4 + 1] & 255) << 8;
        f &= 8191;
        int w = animation.sprite.frameTable[f * 6 + 4] & 255;
        int h = animation.sprite.frameTable[f * 6 + 5] & 255;
        boxes[0][0] = rects[0][0] = x + animation.sprite.frameInfo[f * 4] + w / 2;
        boxes[0][1] = rects[0][1] = y + animation.sprite.frameInfo[f * 4 + 1] + h / 2;
        boxes[0][4] = animation.sprite.frameInfo[f * 4 + 3];
        boxes[0][2] = w / 2;
        boxes[0][3] = h / 2;
        // a frame with a box flag has an outer trigger box (a shield) round a core a quarter its size
        rects[0][2] = w / 2 >> 2 * boxes[0][4];
        rects[0][3] = h / 2 >> 2 * boxes[0][4];
        boxCount = 1;
        rectCount = 1;
    }
}
