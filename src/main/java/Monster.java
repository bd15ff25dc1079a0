/**
 * An enemy on the map: wandering and attack AI, damage and status effects,
 * respawning and item drops.
 */
public final class Monster extends PathWalker {

    /**
     * Only states 0, 1 and 3 are handled by update. State 0 wanders and may switch to 1 on
     * noticing the player. State 1 chases and attacks and falls back to 0 when it gives up or gets
     * home. State 3 is set by queueMove and holds until pauseTimer runs out, then returns to 1.
     * Death and respawn also set it back to 0.
     */
    public int state = 0;
    /**
     * Feeds getExperience and the money drop in spawnDrops. For example, level 5 gives (5 - 1) *
     * 10 + 30 = 70 experience.
     */
    public int level;
    /**
     * typeId indexes ConfigLoader.propertyTable and is also compared to fixed ids (0, 11, 27, 31)
     * for special behaviour. lastHitType records the hitType of the latest calculateDamage call.
     * It is reset to -1 on death by damage over time and on respawn.
     */
    public int typeId, animFrame, lastHitType = -1;
    /**
     * Both are read only in state 0. While stunned is set, the AI only advances the animation.
     * While attacking is set, action 5 plays once and the flag clears on its final frame.
     */
    public boolean attacking, stunned;
    /**
     * Half of the player's magic attack at the time of the last successful roll in any of the four
     * apply methods. All four effect slots share this one value. Damage over time deals half of it
     * every 25 status ticks: magic attack 45 gives 22 here and 11 per hit.
     */
    public int effectAmount;
    public boolean hitImmune;
    /**
     * The propertyTable row for typeId. It supplies base stats, speed, drop rows, skill list and
     * the level that triggers the 20% damage bonus.
     */
    public PropertyRecord data;
    /**
     * The same AiEntry object is shared by every monster whose property row has this aiIndex, so a
     * write through info reaches all of them. behaviorId, aggression, alertRange, reach,
     * aggressive, immobile, usesSkills and flying all steer update.
     */
    public AiEntry info;
    /**
     * selectedMove is the Skill looked up for the chosen attack. activeAttack is the SkillUnit
     * built from it, whose actorId is looked up again each time case 1 decides when to call
     * world.battle.spawnUnits.
     */
    private Skill selectedMove = null;
    private SkillUnit activeAttack = null;
    /**
     * -1 means approach the player, 0 means close in and use the bite animation (action 2), and 1
     * means run the chosen skill from activeAttack. The state-1 switch dispatches on this value.
     */
    private int attackMode = -1;
    /**
     * Ticks during which wandering is held still. It is set to 30 when a wander roll decides to
     * stop, and it only counts down on ticks where the monster is near the player or scroll mode
     * is on.
     */
    private int cooldown;
    /**
     * Counts ticks spent held at one health by attack 31, and the finale fires when it reaches 30.
     * While it is non-zero, moveTowardPlayer and the type-16 chase do not move the monster.
     */
    private int finaleTicks = 0;
    /**
     * Set to 25 after a respawn and after an attack finishes. Set to 4 by state 3 and by the
     * random hold in state 1. While positive, state 1 counts it down and resets the action instead
     * of running attackMode.
     */
    private int pauseTimer = 4;      // steps to hold before acting again
    /**
     * Set by every calculateDamage call that passes the dead check. When true, the world's attack
     * window is doubled.
     */
    boolean critical = false;
    int counter = 0;
    int lastSpawnFlag = -1;
    /**
     * Becomes true when the approach in attackMode -1 reaches the player. A new attack is only
     * picked while it is set, except for type 0 and flying monsters. Giving up a bite, abandoning
     * a ranged pick, ending a chase or fleeing clears it.
     */
    private boolean engaged = false;
    /**
     * Index into data.skills of the current attack. Index 0 and the other indexes use two slightly
     * different animation tables in case 1.
     */
    private int attackIndex = -1;
    /**
     * Worked example with aggression 70: the first roll succeeds below 70. A success adds 20, and
     * picking the attack adds 10 more, so the next roll needs below 40. A failed roll that leaves
     * attackMode at 0 resets the streak to 0. Aggression 100 skips the roll entirely.
     */
    private int streak = 0;          // lowers the attack chance after each attack
    /**
     * Recomputed from data.speed at the start of every living tick, then halved by each slot
     * holding kind 4. Speed 6 slowed in two slots becomes 6 / 2 / 2 = 1 by integer division.
     */
    private int moveSpeed;
    /**
     * queued, queuedDir and queuedSteps are filled by queueMove and consumed at the top of the
     * next update. Each step moves 4 pixels in queuedDir.
     */
    private boolean queued;
    private int queuedDir;
    private int queuedSteps;
    private boolean returningHome;     // walking back home instead of chasing the player

    /**
     * Tick budget for the type-16 chase (150) and for the hidden phase of type 36 (15). Both count
     * down in case 1.
     */
    private int chaseTimer;
    /**
     * Set after a type-30 attack. State 1 then drops to state 0, where the monster walks for
     * fleeTimer ticks in wanderDir before normal wandering resumes.
     */
    private boolean fleeing;
    private int fleeTimer = 35;      // steps left while fleeing
    /**
     * A direction 0 to 3, following the mapping of the push switch in update: 0 lowers offsetY, 1
     * raises it, 2 lowers offsetX and 3 raises it.
     */
    private int wanderDir = 0;
    public int lastHitTimer = 0;
    /**
     * Counts down only while health is 0. After it reaches 0, a respawn is tried on every fourth
     * screen frame until the home spot is free.
     */
    private int respawnTimer = 750;  // ticks until a respawn attempt

    /**
     * Stats are copied from the property table, and the AI entry is taken from the property's
     * aiIndex column. Health starts at the type's full value.
     */
    public Monster(GameWorld world, int typeId, int id, int x, int y, int level) {
        // The sprite sheet for the PathWalker comes from the type's property row, and the starting
        // position also becomes home.
        super(world, ConfigLoader.propertyTable[typeId].sheet, id, x, y, 0, -1);
        this.typeId = typeId;
        this.level = level;
        // The AI table is loaded on first use, so the aiIndex lookup below has data to read.
        if (ConfigLoader.aiTable == null) {
            ConfigLoader.loadAi();
        }
        if (ConfigLoader.propertyTable == null) {
            ConfigLoader.loadProperty();
        }
        this.data = ConfigLoader.propertyTable[this.typeId];
        this.maxHealth = this.data.hp;
        this.maxMana = this.data.mp;
        this.physAttack = this.data.physAttack;
        this.physDefense = this.data.physDefense;
        this.magicAttack = this.data.magicAttack;
        this.magicDefense = this.data.magicDefense;
        this.health = this.maxHealth;
        this.mana = this.maxMana;
        // This stores the table's entry itself, so all monsters built with the same aiIndex share
        // one AiEntry.
        this.info = ConfigLoader.aiTable[this.data.aiIndex];
        // The flying flag is copied once at construction, so a later change to info.flying does
        // not change this field.
        this.flying = this.info.flying;
    }

    /**
     * Puts a player move into the move status slot. move.hitChances is indexed by the player's
     * rank in that skill minus one, clamped to 0, so ranks 0 and 1 both read entry 0. On a
     * successful roll the move's actionType becomes moveStatus for 250 ticks, or 125 for the
     * freeze kinds 3 and 10.
     */
    public final void applyMove(Skill move) {
        if (move == null) {
            return;
        }
        int rank;
        // hit chance depends on the player's rank in the skill
        if ((rank = world.player.skills[move.skillId].level - 1) < 0) {
            rank = 0;
        }
        if (GfxUtil.randomBelow(100) < move.hitChances[rank]) {
            this.moveStatus = move.actionType;
            // Shifting right by one halves the value: magic attack 45 gives 22, and damage over
            // time later deals 11 of it per hit.
            this.effectAmount = world.player.magicAttack >> 1;
            this.moveStatusTicks = 250;
            if (this.moveStatus == 3 || this.moveStatus == 10) {
                this.moveStatusTicks = 125;
            }
            if (this.moveStatus == 2) {
                // Kind 2 heals the player by half their magic attack, capped at their maximum health.
                world.player.health += this.effectAmount;      // heals the player, capped at the maximum
                if (world.player.health > world.player.maxHealth) {
                    world.player.health = world.player.maxHealth;
                }
            }
        }
    }

    public final void applyItem(ItemDef item) {
        if (item == null) {
            return;
        }
        // item.stats[0] is the hit chance in percent. Only kind 3 gets the shorter 125-tick
        // duration in this slot. Kind 10 keeps 250 ticks because the item slot does not treat it
        // as a freeze.
        if (GfxUtil.randomBelow(100) < item.stats[0]) {
            this.itemStatus = item.effectType;
            this.effectAmount = world.player.magicAttack >> 1;
            this.itemStatusTicks = 250;
            if (this.itemStatus == 3) {
                this.itemStatusTicks = 125;
            }
            // Same heal rule as in applyMove: half of the player's magic attack, capped at maximum
            // health.
            if (this.itemStatus == 2) {
                world.player.health += this.effectAmount;
                if (world.player.health > world.player.maxHealth) {
                    world.player.health = world.player.maxHealth;
                }
            }
        }
    }

    public final void applyEffect(Effect effect) {
        if (effect == null) {
            return;
        }
        // effect.value is the hit chance in percent and effect.kind is stored in the effect slot,
        // with the same durations as the item slot.
        if (GfxUtil.randomBelow(100) < effect.value) {
            this.effectStatus = effect.kind;
            this.effectAmount = world.player.magicAttack >> 1;
            this.effectStatusTicks = 250;
            if (this.effectStatus == 3) {
                this.effectStatusTicks = 125;
            }
            if (this.effectStatus == 2) {
                world.player.health += this.effectAmount;
                if (world.player.health > world.player.maxHealth) {
                    world.player.health = world.player.maxHealth;
                }
            }
        }
    }

    /**
     * freezeChance, lifestealChance and stunChance each roll for one buff kind (10, 2 and 3 in that
     * order). Later successes overwrite earlier ones in the single top slot.
     */
    public final void applyBuffs() {
        // each player stat rolls for its own effect kind
        int[] hit = {world.player.freezeChance, world.player.lifestealChance,
            world.player.stunChance};
        // The three rolls are independent. Every success overwrites buffStatus, restarts its timer
        // and recomputes effectAmount, and a lifesteal success also heals the player on the spot.
        for (int i = 0; i < hit.length; i++) {
            int kind = -1;
            switch (i) {
                case 0:
                    kind = 10;
                    break;
                case 1:
                    kind = 2;
                    break;
                case 2:
                    kind = 3;
                    break;
            }
            if (GfxUtil.randomBelow(100) < hit[i]) {
                this.buffStatus = kind;
                this.effectAmount = world.player.magicAttack >> 1;
                this.buffStatusTicks = 250;
                if (this.buffStatus == 3 || this.buffStatus == 10) {
                    this.buffStatusTicks = 125;
                }
                if (this.buffStatus == 2) {
                    world.player.health += this.effectAmount;
                    if (world.player.health > world.player.maxHealth) {
                        world.player.health = world.player.maxHealth;
                    }
                }
            }
        }
    }

    /**
     * Rolls every row of the monster's drop table and every matching extra-spawn row, then rolls
     * for money. All drops appear at the monster's position rounded down to a multiple of 16:
     * offsetX 37 gives 37 / 16 = 2, then 2 << 4 = 32.
     */
    public final void spawnDrops() {
        // item drops from this monster's own drop table
        for (int i = 0; i < data.drops.length; i++) {
            // the reward item doubles the drop chance
            int chance = RewardSms.rewardItem0Claimed ? data.drops[i][2] << 1 : data.drops[i][2];
            if (chance > GfxUtil.randomBelow(100)) {
                MapSprite drop = new MapSprite(world, 0, (this.offsetX / 16) << 4, (this.offsetY / 16) << 4);
                drop.itemGroups[0] = data.drops[i][0];
                drop.itemIds[0] = data.drops[i][1];
                world.addSprite(drop);
            }
        }
        // extra drops registered for this monster type
        int size = world.extraSpawns.size();
        for (int i = 0; i < size; i++) {
            int[] spawn;
            // Extra-spawn rows hold type id, item group, item id and percent chance. Only rows
            // whose first value matches this monster's typeId take part.
            if ((spawn = (int[]) world.extraSpawns.elementAt(i))[0] == typeId) {
                int chance = RewardSms.rewardItem0Claimed ? spawn[3] << 1 : spawn[3];
                if (chance > GfxUtil.randomBelow(100)) {
                    MapSprite drop = new MapSprite(world, 0, (this.offsetX / 16) << 4, (this.offsetY / 16) << 4);
                    drop.itemGroups[0] = spawn[1];
                    drop.itemIds[0] = spawn[2];
                    world.addSprite(drop);
                }
            }
        }
        // money drop on 80% of kills, doubled by the reward item
        if (80 > GfxUtil.randomBelow(100)) {
            MapSprite money = new MapSprite(world, 1, (this.offsetX / 16) << 4, (this.offsetY / 16) << 4);
            // The money amount is stored in itemGroups[0]. A level 5 monster with a roll of 3
            // drops 8, or 16 with the reward claimed.
            money.itemGroups[0] = this.level + GfxUtil.randomBelow(10);
            if (RewardSms.rewardItem0Claimed) {
                money.itemGroups[0] <<= 1;
            }
            world.addSprite(money);
        }
    }

    /**
     * Returns the damage actually dealt, or 0 when this monster is already dead or the final
     * amount is not positive. Physical hits subtract defense and other hits subtract magic
     * defence, so armour is applied after the hit-type bonus but before the level, critical and item
     * multipliers.
     */
    public final int calculateDamage(int damage, boolean physical, int hitType, boolean noCombo) {
        if (this.health == 0) {
            return 0;
        }
        // Hit type 1 adds 1/40, hit type 2 adds 1/20 and hit type 3 adds 1/5 before defense. For
        // example, 200 with hit type 3 becomes 240, and 30 physical defense leaves 210.
        if (physical) {
            if (hitType == 1) {
                damage += damage / 40;
            }
            if (hitType == 2) {
                damage += damage / 20;
            } else if (hitType == 3) {
                damage += damage / 5;
            }
            damage -= this.physDefense;
            // The hit type and timer are recorded even when the final damage turns out not to be
            // positive or the hit is blocked below.
            this.lastHitType = hitType;
            this.lastHitTimer = 0;
        } else {
            damage -= this.magicDefense;
            this.lastHitType = hitType;
            this.lastHitTimer = 0;
        }
        // The bonus applies when the world's current level equals the level in the monster's
        // property row. Continuing the example, 210 becomes 210 + 42 = 252.
        if (world.currentLevel == data.level) {
            damage += damage * 20 / 100;
        }
        // A critical hit adds a third, so 252 becomes 336. The flag stays set until the next call
        // so that the attack window doubling below can read it.
        if (GfxUtil.randomBelow(100) < world.player.critChance) {
            damage += damage / 3;
            this.critical = true;
        } else {
            this.critical = false;
        }
        // random variation of up to 5%
        // A coin flip decides whether up to 5% is taken off or added. For example, 80 moves by a
        // random amount below 4 either way.
        if (GfxUtil.randomBelow(2) == 0) {
            damage -= GfxUtil.randomBelow(damage * 5 / 100);
        } else {
            damage += GfxUtil.randomBelow(damage * 5 / 100);
        }
        // A socket item with effect type 6 adds stats[0] percent. With 10, 336 becomes 336 + 33 =
        // 369. A player buff of kind 6 then adds its value in percent in the same way.
        if (world.player.socketItem != null && world.player.socketItem.effectType == 6) {
            damage += damage * world.player.socketItem.stats[0] / 100;
        }
        if (PlayerCharacter.activeBuff != null && PlayerCharacter.activeBuff.kind == 6) {
            damage += damage * PlayerCharacter.activeBuff.value / 100;
        }
        // Damage is applied only when it is positive. The monster whose type is
        // world.specialTypeId takes no damage while world.specialActive is set. In every other
        // case the method returns 0 and health is untouched.
        if (damage > 0 && (this.typeId != world.specialTypeId
                || !world.specialActive)) {
            // A hit during stun phase 1 zeroes the wait, so the next update moves the stun on to
            // phase 2.
            if (this.stunPhase == 1) {
                this.stunTicks = 0;
            }
            // Unless noCombo is set, each landed hit raises the world's combo count and restarts
            // the attack window at 5 plus randomBelow(5). The first hit of a new combo clears the
            // combo bonus. A critical hit doubles whatever window is current, even when noCombo
            // skipped the reset.
            if (!noCombo) {
                if (world.comboCount == 0) {
                    world.comboBonus = 0;
                }
                world.comboCount++;
                world.attackCooldown = 0;
                world.attackWindow = 5 + GfxUtil.randomBelow(5);
            }
            if (this.critical) {
                world.attackWindow <<= 1;
            }
            if (world.comboCount >= 10 && this.sheet == 14) {
                // long combos on sheet 14 only deal a single point
                this.playAnimation(this.group % 4, 3, 1);
                damage = 1;
            }
            this.health -= damage;
            // Monsters with behaviorId above 10 that are walking switch to action 0 on a hit,
            // unless actions 7, 8 or 9 are playing.
            if (this.isAction(GameState.walkAction) && this.info.behaviorId > 10
                    && !this.isAction(7) && !this.isAction(8)
                    && !this.isAction(9)) {
                this.playAnimation(this.group % 4, 0, -1);
            }
            // Health is clamped at 0 so that the update loop's "health == 0" checks see a dead
            // monster. Experience is granted exactly once here.
            if (this.health <= 0) {
                // attack 31 keeps the monster alive at one point
                int special = 0;
                // Only the first entry of the skill list is checked for attack 31. A monster
                // without a skill list never gets the one-point hold.
                if (this.data.skills != null) {
                    special = this.data.skills[0][0];
                }
                if (special == 31) {
                    this.health = 1;
                } else {
                    this.health = 0;
                    this.state = 0;
                    // Death by a direct hit grants experience here. The finale and damage over
                    // time grant it at their own sites, each once when health reaches 0.
                    world.player.addExperience(getExperience());
                }
            }
            return damage;
        }
        return 0;
    }

    /**
     * Base reward is (level - 1) * 10 + 30. For a level 5 monster that is 70. A player at level 11
     * has a gap of 6 and gets 70 / 10 = 7, which the reward item does not double. At a gap of 5 or
     * less the reward is 70, or 140 with the reward claimed.
     */
    public final int getExperience() {
        int levelGap = world.player.level - this.level;
        int points = (this.level - 1) * 10 + 30;
        if (levelGap > 5) {
            return points / 10;         // player far above this monster: reduced reward
        } else {
            if (RewardSms.rewardItem0Claimed) {
                points <<= 1;
            }
        }
        return points;
    }

    /**
     * Runs one tick, in this order: apply a pending push, handle death and respawn, step the stun
     * sequence, run the attack-31 finale, run the type-27 spawner, run behaviour 101, apply the
     * four effect slots, skip far-away monsters, drift in scroll mode, then run the state machine.
     * Each stage may return early, and then the later stages are skipped for that tick.
     */
    public final void update() {
        if (this.queued) {
            if (this.queuedSteps > 10) {
                // pushed directly away from the player
                this.queuedDir = this.directionTo(world.player.offsetX, world.player.offsetY, true);
                // Toggling the low bit turns the direction from directionTo into its partner, 0
                // with 1 and 2 with 3. These are the same pairs as oppositeDirection. A push of 14
                // steps is cut to 4 steps of 4 pixels, which is 16 pixels.
                if (this.queuedDir % 2 == 0) {
                    this.queuedDir++;
                } else {
                    this.queuedDir--;
                }
                this.queuedSteps -= 10;
            }
            if (this.info.behaviorId >= 0) {
                // The loop stops at the first step that checkMove refuses, so a blocked push
                // simply ends early. Monsters with a negative behaviorId are not moved at all.
                for (int i = 0; i < this.queuedSteps
                        && world.checkMove(
                                this, this.queuedDir) == 0; i++) {
                    switch (this.queuedDir) {
                        case 0:
                            this.offsetY -= 4;
                            break;
                        case 1:
                            this.offsetY += 4;
                            break;
                        case 2:
                            this.offsetX -= 4;
                            break;
                        case 3:
                            this.offsetX += 4;
                            break;
                    }
                }
            }
            // The push is cleared whether or not any step was taken, so it never carries over to
            // the next tick.
            this.queued = false;
        }
        // A dead monster stays in the list and counts down to a respawn. Its status slots are
        // cleared on every dead tick, so no effect survives into the next life.
        if (this.health == 0) {
            if (this.respawnTimer > 0) {
                this.respawnTimer--;
            } else if (this.respawnTimer == 0) {
                if (GameWorld.screen.frameCounter % 4 == 0) {
                    // The monster is placed at home before the test, so checkMove checks the home
                    // spot itself. If the spot is occupied, it stays there dead and tries again
                    // later.
                    this.offsetX = this.homeX;
                    this.offsetY = this.homeY;
                    // respawn at home only if the spot is free
                    if (world.checkMove(this, 8) == 0) {
                        // A respawn restores full health and resets the attack state. pauseTimer
                        // 25 keeps it from attacking at once, and started is set back on while
                        // stopped is cleared.
                        this.state = 0;
                        this.attackMode = -1;
                        this.pauseTimer = 25;
                        this.skillActive = false;
                        this.health = this.maxHealth;
                        this.respawnTimer = 750;
                        this.lastSpawnFlag = 0;
                        this.lastHitType = -1;
                        this.started = true;
                        this.stopped = false;
                    }
                }
            }
            this.moveStatus = -1;
            this.itemStatus = -1;
            this.effectStatus = -1;
            this.buffStatus = -1;
            return;
        }
        // stunPhase runs the stun sequence. Phase 0 plays until its animation ends and
        // switches to sheet 20. Phase 1 waits stunTicks ticks and switches to sheet 19. Phase 2
        // plays out, then restores the type's own sheet and sets -1, which means normal AI.
        if (this.stunPhase == 0) {
            if (this.isFinalFrameAfter(0)) {
                this.sheet = 20;
                this.playAnimation(this.group % 4, 0, -1);
                this.stunPhase++;
            }
            // Phases 0 and 2 return after advancing the frame, so no AI runs. Phase 1 only counts
            // down and falls through to the rest of the tick.
            this.advanceFrame();
            return;
        } else if (this.stunPhase == 1) {
            this.stunTicks--;
            if (this.stunTicks <= 0) {
                this.sheet = 19;
                this.playAnimation(this.group % 4, 0, -1);
                this.stunPhase++;
            }
        } else if (this.stunPhase == 2) {
            if (this.isFinalFrameAfter(0)) {
                this.sheet = ConfigLoader.propertyTable[this.typeId].sheet;
                this.stunPhase = -1;
                this.playAnimation(this.group % 4, 0, -1);
            }
            this.advanceFrame();
            return;
        }
        if (this.health == 1 && this.stunPhase == -1) {
            // kept alive by attack 31: after 30 ticks it fires attack 31
            int special = 0;
            if (this.data.skills != null) {
                special = this.data.skills[0][0];
            }
            if (special == 31) {
                if (!this.isAction(3)) {
                    this.playAnimation(this.group % 4, 3, -1);
                }
                this.finaleTicks++;
                // The skill-31 unit is built once and reused while activeAttack already points at
                // actor 31. This avoids a new SkillUnit every tick of the wait.
                if (this.activeAttack == null
                        || this.activeAttack != null
                        && this.activeAttack.actorId != 31) {
                    this.selectedMove = SkillIcons.getSkill(31);
                    this.activeAttack = new SkillUnit(
                            world, this.selectedMove.animSheet, this.selectedMove.skillId, -1);
                }
                // finaleTicks grows by one per tick at one health, so the finale fires on the
                // thirtieth such tick. It is then reset whether or not the skill type allows
                // firing.
                if (this.finaleTicks == 30) {
                    this.attackMode = 1;
                    this.finaleTicks = 0;
                    // The finale only fires if skill 31's action kind is 30. For any other kind,
                    // finaleTicks is reset and the monster keeps waiting.
                    if (SkillIcons.getSkill(this.activeAttack.actorId).type == 30) {
                        world.battle.spawnUnits(this.activeAttack, this);
                        // Health goes to 0 here, so the next update takes the death and respawn
                        // path. Experience is granted now because calculateDamage held the monster
                        // at one point without granting it.
                        this.health = 0;
                        world.player.addExperience(getExperience());
                        this.skillActive = true;
                    }
                }
                // Skill use is forced on and the pause is cleared, so the state machine attacks at
                // once. Note that info is shared through aiTable, so this is set for every monster
                // of the same AI entry.
                this.info.usesSkills = true;
                this.pauseTimer = 0;
            }
        }
        // type 27 spawns four more monsters from the right edge every 249 ticks
        if (this.typeId == 27 && this.health > 0
                && GameWorld.gameTick % 249 == 0 && GameWorld.gameTick != 0) {
            // With screenHeight 200 each band is 40 tall. Spawn i = 1 gets y between cameraY + 50
            // and cameraY + 80, and x lies 20 to 80 pixels past the right screen edge.
            for (int i = 0; i < 4; ++i) {
                int x = GfxUtil.randomRange(world.cameraX
                        + GameWorld.screen.screenWidth + 20, world.cameraX
                        + GameWorld.screen.screenWidth + 80);
                int y = GfxUtil.randomRange(world.cameraY + 10 + i
                        * (GameWorld.screen.screenHeight / 5), world.cameraY
                        + GameWorld.screen.screenHeight / 5 + i
                        * (GameWorld.screen.screenHeight / 5));
                // Spawns use property type 99. The current monster count is passed as the id.
                Monster spawned = new Monster(world, 99, world.monsters.size(),
                        x, y, 5);
                // Group 2 is the direction that lowers offsetX in the push switch, so the new
                // spawns start walking left.
                spawned.playAnimation(2, GameState.walkAction, -1);
                world.monsters.addElement(spawned);
            }
        }
        // behaviour 101: moves left across the screen, attacking every 40 ticks
        if (this.info.behaviorId == 101) {
            // The monster stops being started once it is 20 pixels past the camera's left edge.
            // Until then it moves 4 pixels per tick regardless of speed or effects.
            if (this.offsetX < world.cameraX - 20) {
                this.started = false;
            } else {
                this.offsetX -= 4;
                if (GameWorld.gameTick % 40 == 0) {
                    if (this.activeAttack == null
                            || this.activeAttack != null
                            && this.activeAttack.actorId != 34) {
                        this.selectedMove = SkillIcons.getSkill(34);
                        this.activeAttack = new SkillUnit(
                                world, this.selectedMove.animSheet,
                                this.selectedMove.skillId, -1);
                    }
                    // Attack 34 fires only when its skill type is 40. Because this branch returns
                    // before the effect slots, statuses never affect behaviour 101.
                    if (SkillIcons.getSkill(this.activeAttack.actorId).type == 40) {
                        world.battle.spawnUnits(this.activeAttack, this);
                    }
                }
            }
            this.advanceFrame();
            return;
        }
        // Speed is rebuilt every tick, so a slow lasts only while its slot still holds kind 4.
        this.moveSpeed = this.data.speed;
        // There are four independent effect slots: moveStatus (moves), itemStatus (items),
        // effectStatus (effects) and buffStatus (player buffs). Kind 3 freezes the monster in every
        // slot, kind 10 only in the move and buff slots, kind 1 deals damage over time and kind 4
        // slows. A freeze returns before any later slot is read.
        if (this.moveStatus != -1) {
            switch (this.moveStatus) {
                case 3:
                case 10: {
                    // frozen: no AI this tick
                    if (!this.isAction(0)) {
                        this.playAnimation(this.group % 4, 0, -1);
                    }
                    this.state = 0;
                    this.skillActive = false;
                    return;
                }
                case 1: {
                    // damage over time
                    if (this.moveStatusTicks % 25 == 0) {
                        int tickDamage = this.effectAmount / 2;
                        if (this.health > 0) {
                            this.health -= tickDamage;
                            this.pushDamage(tickDamage);
                        }
                        // Health is clamped to 0 so that the next update takes the death path.
                        if (this.health <= 0) {
                            this.health = 0;
                            this.lastHitType = -1;
                            this.state = 0;
                            world.player.addExperience(getExperience());
                        }
                    }
                    break;
                }
                case 4: {
                    // slowed
                    this.moveSpeed /= 2;
                    break;
                }
            }
        }
        if (this.itemStatus != -1) {
            switch (this.itemStatus) {
                case 3: {
                    // A freeze from an item, an effect or a buff works like one from a move: the
                    // monster stands in action 0, drops to state 0 and loses any attack in
                    // progress.
                    if (!this.isAction(0)) {
                        this.playAnimation(this.group % 4, 0, -1);
                    }
                    this.state = 0;
                    this.skillActive = false;
                    return;
                }
                case 1: {
                    if (this.itemStatusTicks % 25 == 0) {
                        int tickDamage = this.effectAmount / 2;
                        if (this.health > 0) {
                            this.health -= tickDamage;
                            this.pushDamage(tickDamage);
                        }
                        if (this.health <= 0) {
                            this.health = 0;
                            this.lastHitType = -1;
                            this.state = 0;
                            world.player.addExperience(getExperience());
                        }
                    }
                    break;
                }
                case 4: {
                    this.moveSpeed /= 2;
                    break;
                }
            }
        }
        if (this.effectStatus != -1) {
            switch (this.effectStatus) {
                case 3: {
                    if (!this.isAction(0)) {
                        this.playAnimation(this.group % 4, 0, -1);
                    }
                    this.state = 0;
                    this.skillActive = false;
                    return;
                }
                case 1: {
                    if (this.effectStatusTicks % 25 == 0) {
                        int tickDamage = this.effectAmount / 2;
                        if (this.health > 0) {
                            this.health -= tickDamage;
                            this.pushDamage(tickDamage);
                        }
                        if (this.health <= 0) {
                            this.health = 0;
                            this.lastHitType = -1;
                            this.state = 0;
                            world.player.addExperience(getExperience());
                        }
                    }
                    break;
                }
                case 4: {
                    this.moveSpeed /= 2;
                    break;
                }
            }
        }
        if (this.buffStatus != -1) {
            switch (this.buffStatus) {
                case 3:
                case 10: {
                    if (!this.isAction(0)) {
                        this.playAnimation(this.group % 4, 0, -1);
                    }
                    this.state = 0;
                    this.skillActive = false;
                    return;
                }
                case 1: {
                    if (this.buffStatusTicks % 25 == 0) {
                        int tickDamage = this.effectAmount / 2;
                        if (this.health > 0) {
                            this.health -= tickDamage;
                            this.pushDamage(tickDamage);
                        }
                        if (this.health <= 0) {
                            this.health = 0;
                            this.lastHitType = -1;
                            this.state = 0;
                            world.player.addExperience(getExperience());
                        }
                    }
                    break;
                }
                case 4: {
                    this.moveSpeed /= 2;
                    break;
                }
            }
        }
        // Monsters farther than a screen height from the player stay idle, except in scroll mode
        // where every monster scrolls.
        if (!this.isNearPlayer(GameWorld.screen.screenHeight) && !GameWorld.scrollMode) {
            return;
        }
        // The wander cooldown only runs on ticks that get past the distance check above.
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        // In scroll mode monsters only drift with the scroll direction. Once one is 20 pixels
        // past the screen edge it marks the level out of bounds and sets tile flag 21 to 2, unless
        // that flag is -1.
        if (GameWorld.scrollMode) {
            if (world.scrollDir == 0) {
                // Scroll direction 0 moves monsters up and any other value moves them down, at the
                // current possibly slowed speed.
                this.offsetY -= this.moveSpeed;
            } else {
                this.offsetY += this.moveSpeed;
            }
            // With direction 1, the edge is passed once offsetY - 20 - cameraY exceeds the screen
            // height. With direction 0, it is passed once offsetY + 20 - cameraY drops below 0.
            if (world.scrollDir == 1 && this.offsetY - 20 - world.cameraY > GameWorld.screen.screenHeight || world.scrollDir == 0 && this.offsetY + 20 - world.cameraY < 0) {
                if (world.tileFlags[21] != -1 && world.tileFlags[21] != 2) {
                    world.tileFlags[21] = 2;
                }
                world.outOfBounds = true;
                this.advanceFrame();
            }
            this.advanceFrame();
            return;
        } else {
            // State 0 is skipped while a monster held at one health is in action 3, so the finale
            // pose is not replaced by wandering.
            if (this.state == 0 && (this.health != 1 || !this.isAction(3))) {
                if (this.stunned) {
                    this.advanceFrame();
                    return;
                }
                if (this.attacking) {
                    if (!this.isAction(5)) {
                        this.playAnimation(this.group % 4, 5, 1);
                    } else if (this.isFinalFrameAfter(0)) {
                        this.attacking = false;
                    }
                } else if (this.fleeing) {
                    // When the flee step is blocked, a horizontal heading switches to direction 0
                    // or 1 from randomBelow(2), and any other heading takes randomRange(1, 4). The
                    // walk animation then faces the new direction.
                    if (!this.advance(
                            this.moveSpeed, true)) {
                        if (this.wanderDir != 0
                                && this.wanderDir != 1) {
                            this.wanderDir = GfxUtil.randomBelow(2);
                        } else {
                            this.wanderDir = GfxUtil.randomRange(1, 4);
                        }
                        this.playAnimation(this.wanderDir, GameState.walkAction, -1);
                    }
                    // Fleeing lasts 35 ticks of state 0 and then the timer is reloaded for the
                    // next flee.
                    this.fleeTimer--;
                    if (this.fleeTimer <= 0) {
                        this.fleeTimer = 35;
                        this.fleeing = false;
                    }
                } else {
                    // Immobile monsters and monsters on cooldown stand still but can still notice
                    // the player below.
                    if (this.info.immobile || this.cooldown > 0) {
                        this.resetAction();
                    } else {
                        // wander: every 5 ticks maybe pick a new direction or pause
                        if (GameWorld.gameTick % 5 == 0 && GfxUtil.randomBelow(100)
                                - this.info.aggression <= 30) {
                            this.wanderDir = GfxUtil.randomBelow(4);
                            if (!this.isAction(7) && !this.isAction(8)
                                    && !this.isAction(9)) {
                                if (GfxUtil.randomBelow(3) != 0) {
                                    this.playAnimation(
                                            this.wanderDir, GameState.walkAction, -1);
                                } else {
                                    this.resetAction();
                                    this.cooldown = 30;
                                }
                            }
                        }
                        // Heading further out past half of info.alertRange from home drops the
                        // monster to its standing animation.
                        if ((this.offsetY > this.homeY + this.info.alertRange / 2
                                && this.wanderDir == 1
                                || this.offsetY < this.homeY - this.info.alertRange / 2
                                && this.wanderDir == 0
                                || this.offsetX > this.homeX + this.info.alertRange / 2
                                && this.wanderDir == 3
                                || this.offsetX < this.homeX - this.info.alertRange / 2
                                && this.wanderDir == 2)) {
                            this.resetAction();
                        }
                        // A blocked step also stops the walk animation, and the next wander roll
                        // picks a new direction.
                        if (!this.advance(
                                this.moveSpeed, true)) {
                            this.resetAction();
                        }
                    }
                    // notice the player and start hunting
                    if (this.isNearPlayer(
                            this.info.alertRange) && this.info.aggressive
                            && world.player.health > 0
                            && this.stunPhase == -1
                            && (world.player.stunPhase == -1
                            || !world.player.flying
                            || this.info.flying)
                            && GfxUtil.randomBelow(
                                    3) == 0) {
                        this.state = 1;
                        this.returningHome = false;
                    }
                }
                this.advanceFrame();
            } else if (this.state == 1) {
                // A fleeing monster is sent back to state 0, where the flee movement runs.
                if (this.fleeing) {
                    this.state = 0;
                } else {
                    // Monsters without skills keep attackMode 0 and only close in and bite.
                    if (!this.info.usesSkills) {
                        this.attackMode = 0;
                    } else {
                        int outOfReach = 0;
                        // A bite in progress is dropped back to approach as soon as the player
                        // leaves reach.
                        if (!this.isNearPlayer(this.info.reach)
                                && this.attackMode == 0) {
                            this.attackMode = -1;
                        }
                        // A new attack is only chosen once the monster has reached the player, is
                        // type 0, or flies.
                        if (this.attackMode == -1
                                && (this.engaged || this.typeId == 0
                                || this.info.flying)) {
                            // In reach, the monster bites by default and upgrades to a skill when
                            // the aggression roll succeeds. Out of reach it picks a skill straight
                            // away, but half of these picks are abandoned below.
                            if (this.isNearPlayer(this.info.reach)) {
                                this.holdLastFrame = false;
                                this.attackMode = 0;
                                // attack roll, harder after each recent attack
                                if (this.info.aggression == 100
                                        || GfxUtil.randomBelow(
                                                100) < this.info.aggression - this.streak) {
                                    // Sheet 12 animates faster while attacking. Its frameDelay
                                    // goes back to 4 when the attack ends, when a pick is
                                    // abandoned or when the monster is hit.
                                    if (this.sheet == 12) {
                                        this.frameDelay = 2;
                                    }
                                    this.attackMode = 1;
                                    outOfReach = 0;

                                    this.streak += 20;
                                }
                                if (this.attackMode == 0) {
                                    this.streak = 0;
                                }
                            } else {
                                if (this.sheet == 12) {
                                    this.frameDelay = 2;
                                }
                                this.attackMode = 1;
                                outOfReach = 1;
                            }
                            if (this.attackMode == 1) {
                                // Only out-of-reach picks can be abandoned, and they are abandoned
                                // on a coin flip, which also clears engaged so the monster
                                // approaches again.
                                if (outOfReach != 0
                                        && GfxUtil.randomBelow(
                                                2) == 0) {
                                    if (this.sheet == 12) {
                                        this.frameDelay = 4;
                                    }
                                    this.attackMode = -1;
                                    this.engaged = false;
                                } else {
                                    this.streak += 10;
                                    // pick a random attack from the monster's list, skipping attack 31
                                    // The pick is randomBelow(50) mod the list length, so short
                                    // lists are close to uniform. An attack-31 slot is replaced by
                                    // the next entry, because 31 is used only by the finale above.
                                    this.attackIndex = GfxUtil.randomBelow(
                                            50) % this.data.skills.length;
                                    if (this.data.skills[this.attackIndex][0] == 31) {
                                        this.attackIndex++;
                                    }
                                    int[] entry = this.data.skills[this.attackIndex];
                                    this.selectedMove = SkillIcons.getSkill(entry[0]);
                                    this.activeAttack = new SkillUnit(
                                            world, this.selectedMove.animSheet,
                                            this.selectedMove.skillId, -1);
                                    // The second value of the skill entry is the attack's level.
                                    // world.battle.initStats is called only after the level is
                                    // set.
                                    this.activeAttack.level = entry[1];
                                    world.battle.initStats(
                                            this.activeAttack);
                                }
                            }
                        }
                    }
                    // skillActive marks an attack already fired. Fully aggressive monsters with
                    // behaviour 10 or higher clear it at once, so they can attack again.
                    if (this.skillActive && this.info.aggression == 100) {
                        if (this.info.behaviorId >= 10) {
                            this.skillActive = false;
                        }
                    } else if (this.pauseTimer <= 0 && GfxUtil.randomBelow(100) - this.info.aggression > 60) {
                        if (this.isFinalFrameAfter(0)) {
                            this.pauseTimer = 4;
                        }
                    }
                    // While the pause lasts, the monster does nothing else in state 1 this tick,
                    // apart from the lost-player check below.
                    if (this.pauseTimer > 0) {
                        this.pauseTimer--;
                        this.resetAction();
                    } else {
                        switch (this.attackMode) {
                            case -1: {
                                if (!this.info.flying) {
                                    // Walking monsters approach to within 30. Flying ones use 20
                                    // with the target 40 pixels above the player.
                                    if (this.moveTowardPlayer(30, 0, 0)) {
                                        this.engaged = true;
                                    }
                                } else {
                                    if (this.moveTowardPlayer(
                                            20, 0, -40)) {
                                        this.engaged = true;
                                    }
                                }
                                break;
                            }
                            case 0: {
                                // A bite starts once the monster is in line within twice its reach
                                // and the current animation has ended. A coin flip then decides
                                // between giving up (back to state 0) and playing action 2 toward
                                // the player. Against a dead player, a mobile monster returns to
                                // state 0 instead.
                                if (this.moveTowardPlayer(this.info.reach << 1, 0, 0)) {
                                    if (this.isFinalFrameAfter(0)) {
                                        if (GfxUtil.randomBelow(2) == 0) {
                                            this.attackMode = -1;
                                            this.state = 0;
                                            this.engaged = false;
                                        } else if (world.player.health <= 0 && !this.info.immobile) {
                                            this.state = 0;
                                        } else {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 2, 1);
                                        }
                                        break;
                                    }
                                }
                                // The bite ends when action 2 reaches its final frame after one
                                // step. On sheet 17, frames 3 and 9 of action 2 start screen
                                // effect 2 for 12 ticks.
                                if (this.isFinalFrameAfter(1) && this.isAction(2)) {
                                    this.attackMode = -1;
                                } else if (this.sheet == 17 && this.isAction(
                                        2) && (this.frame == 3 || this.frame == 9)) {
                                    world.screenEffect = 2;
                                    world.screenEffectTime = 12;
                                    world.screenEffectActive = true;
                                }
                                break;
                            }
                            case 1: {
                                // This branch starts a skill once, when no attack action is
                                // playing and skillActive is clear. It picks an animation by skill
                                // type and sheet, and types that are not on the exclusion list
                                // spawn their units immediately. Setting skillActive at the end
                                // keeps the branch from running twice for the same attack.
                                if (this.isFinalFrameAfter(0) && !this.isAction(2) && !this.isAction(9) && !this.isAction(7) && !this.isAction(8) && !this.isAction(3) && !this.skillActive) {
                                    Skill skill = SkillIcons.getSkill(this.activeAttack.actorId);
                                    if (this.typeId == 0 && skill.type == 14) {
                                        world.battle.spawnUnits(this.activeAttack, this);
                                    }
                                    // Type 16 plays action 4 once, then loops action 5 and starts
                                    // a 150-tick chase handled in the last branch below.
                                    if (skill.type == 16) {
                                        this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 4, 1);
                                        this.queueAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 5, -1);
                                        this.chaseTimer = 150;
                                    }
                                    if (skill.type == 36) {
                                        this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 4, 1);
                                    } else if (this.attackIndex == 0) {
                                        if (skill.type == 30 && this.sheet == 12) {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 0, 1);
                                        } else if (skill.type == 38 && this.sheet == 17) {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 5, 1);
                                        } else if (skill.type == 29 && this.sheet == 16) {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 4, 1);
                                            this.frameDelay = 2;
                                        } else {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 3, 1);
                                        }
                                        // these kinds fire later, on a specific frame
                                        if (skill.type != 14 && skill.type != 39 && skill.type != 27 && skill.type != 37 && skill.type != 38 && skill.type != 26 && skill.type != 24 && skill.type != 23 && skill.type != 28 && skill.type != 29 && skill.type != 1 && skill.type != 7 && skill.type != 22 && skill.type != 18) {
                                            world.battle.spawnUnits(this.activeAttack, this);
                                            if (skill.type == 30) {
                                                // run away after this attack
                                                this.fleeing = true;
                                                this.wanderDir = oppositeDirection(
                                                        this.group % 4);
                                                this.playAnimation(this.wanderDir,
                                                        GameState.walkAction, -1);
                                                this.attackMode = -1;
                                                this.engaged = false;
                                            }
                                        }
                                    } else {
                                        if (skill.type == 30 && this.sheet == 12) {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 0, 1);
                                        } else if (skill.type == 38 && this.sheet == 17) {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 5, 1);
                                        } else if (skill.type == 39 && this.sheet == 17) {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 4, 1);
                                        } else if (skill.type == 29 && this.sheet == 16) {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 4, 1);
                                            this.frameDelay = 2;
                                        } else {
                                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, true), 3, 1);
                                        }
                                        if (skill.type != 14 && skill.type != 39 && skill.type != 27 && skill.type != 37 && skill.type != 38 && skill.type != 26 && skill.type != 24 && skill.type != 28 && skill.type != 29 && skill.type != 1 && skill.type != 7 && skill.type != 23 && skill.type != 22 && skill.type != 18) {
                                            world.battle.spawnUnits(this.activeAttack, this);
                                            if (skill.type == 30) {
                                                this.fleeing = true;
                                                this.wanderDir = oppositeDirection(
                                                        this.group % 4);
                                                this.playAnimation(this.wanderDir,
                                                        GameState.walkAction, -1);
                                                this.attackMode = -1;
                                                this.engaged = false;
                                            }
                                        }
                                    }
                                    this.skillActive = true;
                                } else if (this.isFinalFrameAfter(1) && this.isAction(3)) {
                                    Skill skill = SkillIcons.getSkill(this.activeAttack.actorId);
                                    if (skill.type == 28) {
                                        world.battle.spawnUnits(this.activeAttack, this);
                                    }
                                } else if (this.isFinalFrameAfter(10) && this.isAction(
                                        3) || this.isFinalFrameAfter(
                                                10) && this.isAction(5) && this.sheet == 17) {
                                    Skill skill = SkillIcons.getSkill(this.activeAttack.actorId);
                                    if (skill.type == 27 || skill.type == 37 || skill.type == 38) {
                                        world.battle.spawnUnits(this.activeAttack, this);
                                    }
                                } else if (this.isFinalFrameAfter(3)
                                        && (this.isAction(9) || this.isAction(2)
                                        || this.isAction(3) || this.isAction(4))) {
                                    Skill skill = SkillIcons.getSkill(this.activeAttack.actorId);
                                    if (skill.type == 14 || skill.type == 39 || skill.type == 26 || skill.type == 18 || skill.type == 22 || skill.type == 23) {
                                        world.battle.spawnUnits(this.activeAttack, this);
                                    }
                                } else if (this.sheet == 16 && (this.isFinalFrameAfter(3)
                                        || this.isFinalFrameAfter(9) || this.isFinalFrameAfter(15))
                                        && this.isAction(4)) {
                                    Skill skill = SkillIcons.getSkill(this.activeAttack.actorId);
                                    if (skill.type == 29) {
                                        world.battle.spawnUnits(this.activeAttack, this);
                                    }
                                } else if ((this.typeId == 31 || this.typeId == 11) && this.frame == 3
                                        && (this.isAction(9) || this.isAction(2) || this.isAction(3))) {
                                    Skill skill = SkillIcons.getSkill(this.activeAttack.actorId);
                                    if (skill.type == 24) {
                                        world.battle.spawnUnits(this.activeAttack, this);
                                    }
                                } else if (this.sheet == 15 && this.isFinalFrameAfter(1) && this.isAction(4)) {
                                    Skill skill = SkillIcons.getSkill(this.activeAttack.actorId);
                                    if (skill.type == 36) {
                                        this.active = false;
                                        this.chaseTimer = 15;
                                    }
                                } else {
                                    Skill skill = SkillIcons.getSkill(this.activeAttack.actorId);
                                    // attack animation finished: back to the idle state
                                    if (this.active && skill.type != 16 && this.isFinalFrameAfter(
                                            0) && (this.isAction(2)
                                            || this.isAction(4) || this.isAction(5)
                                            || this.isAction(
                                                    0) || this.isAction(3)) || this.sheet == 17
                                            && this.isFinalFrameAfter(1) && (this.isAction(5)
                                            || this.isAction(4))) {
                                        // Type 7 spawns its units only once the attack animation
                                        // is over.
                                        if (skill.type == 7) {
                                            world.battle.spawnUnits(this.activeAttack, this);
                                        }
                                        this.resetAction();
                                        if (this.sheet == 12) {
                                            this.frameDelay = 4;
                                        }
                                        this.attackMode = -1;
                                        // After any finished attack the monster waits 25 ticks
                                        // before choosing again, and skillActive is cleared so the
                                        // next attack can start.
                                        this.pauseTimer = 25;
                                        this.skillActive = false;
                                        this.frameDelay = 4;
                                    } else if (!this.active && skill.type == 36) {
                                        // hidden for a while, then reappears at a random spot near the player
                                        this.chaseTimer--;
                                        if (this.chaseTimer <= 0) {
                                            this.active = true;
                                            // The spot keeps the monster at least 50 pixels from
                                            // the side edges and between 150 and 100 pixels from
                                            // the top and bottom edges. With 40 columns of
                                            // 16-pixel tiles, x lies between 50 and 590. Drawing
                                            // repeats until the spot is within a screen height of
                                            // the player.
                                            this.offsetX = GfxUtil.randomRange(
                                                    50,
                                                    world.map.columns
                                                    * TileMap.tileWidth - 50);
                                            this.offsetY = GfxUtil.randomRange(
                                                    150,
                                                    world.map.rows
                                                    * TileMap.tileHeight - 100);
                                            while (!this.isNearPlayer(
                                                    GameWorld.screen.screenHeight)) {
                                                this.offsetX = GfxUtil.randomRange(
                                                        50, world.map.columns
                                                        * TileMap.tileWidth - 50);
                                                this.offsetY = GfxUtil.randomRange(
                                                        150, world.map.rows
                                                        * TileMap.tileHeight - 100);
                                            }
                                            this.queueAnimation(this.group % 4, 5, 1);
                                            this.attackMode = -1;
                                            this.pauseTimer = 25;
                                            this.skillActive = false;
                                            this.frameDelay = 4;
                                        }
                                    } else if (this.skillActive && skill.type == 16
                                            && ConfigLoader.propertyTable[this.typeId].sheet
                                            == 14) {
                                        // chase the player until the timer runs out
                                        this.chaseTimer--;
                                        if (!this.isAction(4)) {
                                            if (!this.isInLineWithPlayer(
                                                    30)
                                                    && !(GfxUtil.inCircle(this.offsetX, this.offsetY,
                                                            world.player.offsetX, world.player.offsetY - 8, 50)
                                                    && this.info.immobile)
                                                    && !this.info.immobile && this.finaleTicks
                                                    == 0) {
                                                if (this.isFinalFrameAfter(
                                                        0) || this.frame > 4) {
                                                    this.playAnimation(
                                                            this.directionTo(
                                                                    world.player.offsetX,
                                                                    world.player.offsetY, true), 5, -1);
                                                    if (world.checkMove(this, this.group
                                                            % 4) != 0 && !this.info.flying) {
                                                        this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY, false), 5, -1);
                                                    }

                                                }
                                                if (Math.abs(this.offsetX - world.player.offsetX) <= 4
                                                        || Math.abs(this.offsetY - world.player.offsetY) <= 4) {
                                                    if (this.group % 4 == this.directionTo(world.player.offsetX, world.player.offsetY, false)
                                                            && world.checkMove(this, this.directionTo(world.player.offsetX, world.player.offsetY, true)) == 0) {
                                                        this.playAnimation(this.directionTo(
                                                                world.player.offsetX,
                                                                world.player.offsetY, true), 5, -1);
                                                    }
                                                }
                                                this.advance(this.moveSpeed,
                                                        !this.info.flying);
                                            }
                                        }
                                        if (this.chaseTimer <= 0) {
                                            this.attackMode = -1;
                                            this.engaged = false;
                                            this.skillActive = false;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // lost the player: walk back home
                    if (!this.isNearPlayer(this.info.alertRange) && this.info.aggressive && world.player.health > 0 && this.stunPhase == -1 && world.player.stunPhase == -1 && !this.isAction(2) && !this.isAction(9) && !this.isAction(7) && !this.isAction(8) && !this.isAction(3) && !this.skillActive) {
                        this.returningHome = true;
                        // Home counts as reached inside a square of alertRange wide, exclusive at
                        // its edges. With alertRange 100 and home at (200, 200), both coordinates
                        // must lie strictly between 150 and 250.
                        if (this.offsetX > this.homeX - this.info.alertRange / 2 && this.offsetX < this.homeX + this.info.alertRange / 2 && this.offsetY > this.homeY - this.info.alertRange / 2 && this.offsetY < this.homeY + this.info.alertRange / 2) {
                            this.returningHome = false;
                            this.state = 0;
                        }
                    } else if (this.isNearPlayer(this.info.alertRange)) {
                        this.returningHome = false;
                    }
                }
                this.advanceFrame();
            } else if (this.state == 3) {
                // Starting from a pause of 4, the monster waits five ticks before returning to
                // state 1 with the timer set to 3. No animation frame advances while in this
                // state.
                if (this.pauseTimer == 0) {
                    this.state = 1;
                    this.pauseTimer = 4;
                }
                this.pauseTimer--;
            }
            return;
        }
    }

    public final void onDamaged(int amount) {
        // the last animation of the sprite is the hit reaction
        int frames = AnimationData.groupCount(world.images.getImage(this.sheet, this.animType)) - 1;
        if (this.info.behaviorId == 99) {
            this.playAnimation(this.group % 4, 13, 1);
        } else {
            this.playAnimation(this.group % 4, frames / 4, 1);
        }
        if (this.sheet == 12) {
            this.frameDelay = 4;
        }
        // Any hit aborts the current attack and switches the monster to hunting.
        this.attackMode = -1;
        this.state = 1;
        this.skillActive = false;
    }

    /**
     * Pushes the monster up to steps * 4 pixels on its next update, then holds it in state 3
     * before it hunts again. More than 10 steps also turns the direction against the player.
     */
    public final void queueMove(int dir, int steps) {
        this.queued = true;
        this.queuedDir = dir;
        this.queuedSteps = steps;
        this.resetAction();
        this.state = 3;
    }

    // Moves toward the player (or home while walking back); true once within range.
    private boolean moveTowardPlayer(int range, int direction, int yOffset) {
        // While returningHome is set, the same logic steers toward home instead of the player.
        if (!this.returningHome) {
            // An immobile monster counts as arrived once it is within 50 pixels of the point 8
            // above the player, even when it is not in line. Otherwise it returns false without
            // moving.
            if (!this.isInLineWithPlayer(range) && !(GfxUtil.inCircle(this.offsetX, this.offsetY, world.player.offsetX, world.player.offsetY - 8, 50) && this.info.immobile)) {
                if (!this.info.immobile && this.finaleTicks == 0) {
                    // The heading is re-aimed only once the current animation has ended or passed
                    // frame 4. If checkMove blocks that heading and the monster does not fly,
                    // directionTo with false gives the fallback.
                    if (this.isFinalFrameAfter(0) || this.frame > 4) {
                        if (!this.isAction(7) && !this.isAction(8) && !this.isAction(
                                9)) {
                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY + yOffset, true), GameState.walkAction, -1);
                        }
                        if (world.checkMove(this, this.group % 4) != 0 && !this.info.flying && !this.isAction(7) && !this.isAction(8) && !this.isAction(9)) {
                            this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY + yOffset, false), GameState.walkAction, -1);
                        }
                    }
                    // When the monster is within 4 pixels of the target on either axis and faces
                    // the fallback direction, it switches back to the direct direction if that
                    // step is clear.
                    if (Math.abs(this.offsetX - world.player.offsetX) <= 4 || Math.abs(this.offsetY - world.player.offsetY - yOffset) <= 4) {
                        if (this.group % 4 == this.directionTo(world.player.offsetX, world.player.offsetY + yOffset, false)) {
                            // The direction parameter is only used as a local here, so the value
                            // passed by callers is never read.
                            direction = this.directionTo(world.player.offsetX, world.player.offsetY + yOffset, true);
                            if (world.checkMove(this, direction) == 0 && !this.isAction(7) && !this.isAction(8) && !this.isAction(9)) {
                                this.playAnimation(this.directionTo(world.player.offsetX, world.player.offsetY + yOffset, true), GameState.walkAction, -1);
                            }
                        }
                    }
                    this.advance(this.moveSpeed, !this.info.flying);
                    return false;
                }
                return false;
            }
            return true;
        } else {
            // Mirrors the branch above with home as the target, so the same steering walks a
            // monster back after it loses the player.
            if (!this.isInLineWithPlayer(range) && !(GfxUtil.inCircle(this.offsetX, this.offsetY, this.homeX, this.homeY - 8, 50) && this.info.immobile)) {
                if (!this.info.immobile && this.finaleTicks == 0) {
                    if (this.isFinalFrameAfter(0) || this.frame > 4) {
                        if (!this.isAction(7) && !this.isAction(8) && !this.isAction(
                                9)) {
                            this.playAnimation(this.directionTo(this.homeX, this.homeY + yOffset, true), GameState.walkAction, -1);
                        }
                        if (world.checkMove(this, this.group % 4) != 0 && !this.info.flying && !this.isAction(7) && !this.isAction(8) && !this.isAction(9)) {
                            this.playAnimation(this.directionTo(this.homeX, this.homeY + yOffset, false), GameState.walkAction, -1);
                        }
                    }
                    if (Math.abs(this.offsetX - this.homeX) <= 4 || Math.abs(this.offsetY - this.homeY - yOffset) <= 4) {
                        if (this.group % 4 == this.directionTo(this.homeX, this.homeY + yOffset, false)) {
                            direction = this.directionTo(this.homeX, this.homeY + yOffset, true);
                            if (world.checkMove(this, direction) == 0 && !this.isAction(7) && !this.isAction(8) && !this.isAction(9)) {
                                this.playAnimation(this.directionTo(this.homeX, this.homeY + yOffset, true), GameState.walkAction, -1);
                            }
                        }
                    }
                    this.advance(this.moveSpeed, !this.info.flying);
                    return false;
                }
                return false;
            }
            return true;
        }
    }

    private boolean isInLineWithPlayer(int range) {
        boolean hit = false;
        Rect box;

        // The test point is the centre of the current frame's box, or the raw position when the
        // frame has no box.
        AnimationData sprite = world.images.getImage(this.sheet, this.animType);
        int centerX = this.offsetX;
        int centerY = this.offsetY;
        if ((box = AnimationData.frameRect(sprite, this.group, this.frame)) != null) {
            centerX += box.x + box.width / 2;
            centerY += box.y + box.height / 2;
        }
        int radius = 30;
        if (this.typeId == 11 || this.typeId == 31) {
            radius = 40;
        }
        // in line with the player horizontally or vertically, or close to him
        if (GfxUtil.inRect(world.player.offsetX - range - 8, world.player.offsetY - 16, (range << 1) + 16, 16, centerX, centerY) || GfxUtil.inRect(world.player.offsetX - 8, world.player.offsetY - range - 16, 16, (range << 1) + 16, centerX, centerY) || GfxUtil.inCircle(centerX, centerY, world.player.offsetX, world.player.offsetY - 8, radius)) {
            hit = true;
        }
        return hit;
    }

    private boolean isNearPlayer(int range) {
        // distance from the centre of the current frame's hit box
        Rect box;

        AnimationData sprite = world.images.getImage(this.sheet, this.animType);
        int centerX = this.offsetX;
        int centerY = this.offsetY;
        if ((box = AnimationData.frameRect(sprite, this.group, this.frame)) != null) {
            centerX += box.x + box.width / 2;
            centerY += box.y + box.height / 2;
        }
        boolean near = false;
        // The player's reference point is 8 pixels above their position, which is the same point
        // used by the circle tests in isInLineWithPlayer and moveTowardPlayer.
        if (GfxUtil.inCircle(centerX, centerY, world.player.offsetX, world.player.offsetY - 8, range)) {
            near = true;
        }
        return near;
    }

    /**
     * Maps 0 to 1 and 2 to 3 and back. Any value outside 0 to 3 yields 0.
     */
    private static int oppositeDirection(int dir) {
        int opposite = 0;
        switch (dir) {
            case 0:
                opposite = 1;
                break;
            case 1:
                opposite = 0;
                break;
            case 2:
                opposite = 3;
                break;
            case 3:
                opposite = 2;
                break;
            default:
                break;
        }
        return opposite;
    }
}
