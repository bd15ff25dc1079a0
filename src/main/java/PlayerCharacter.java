/*
 * Models the player's character: level and experience, combat stats derived from them, the
 * inventory and equipped items, and eight hotkey slots that cast skills or use items.
 * recomputeStats rebuilds the stats from the level, the chosen school's points, the equipped items
 * and the shared buff, then adjusts them for transform and weakness. levelUp, resetSkillSlots,
 * equipItem and unequipItem all end by calling it. The inventory is a Vector of ItemStack: groups
 * whose kind is nonzero stack up to 9999 per entry, and kind 0 items each take an entry of their
 * own. Much state is shared through world, including the player, messages, school points and
 * collection logs.
 */
import java.util.Vector;

public final class PlayerCharacter extends PathWalker {

    public int level;
    public int maxLevel = 100; // tran cap
    public int critChance;
    public int missChance;
    public int freezeChance;
    public int lifestealChance;
    public int stunChance;
    public int fireRes;
    public int iceRes;
    public int windRes;
    public int statPoints;
    public int freePoints;
    public int strengthPoints;
    public int wisdomPoints;
    public int agilityPoints;
    public int bonusBase = 0; // them vao cho tiem nang
    public int bonusExtra = 0; // tiem nang them de cong diem
    /**
     * Three partner slots. Nothing in this class reads or writes them after creation.
     */
    public Creature[] partners = new Creature[3];
    /**
     * Holds ItemStack entries in insertion order until sortInventory swaps in a new Vector, so
     * code that keeps a reference to the old Vector will stop seeing changes.
     */
    public Vector inventory = new Vector(10, 5);
    /**
     * Five equipment slots, indexed by item group. Slot 0 is the weapon, which decides the socket
     * item and the weapon icon.
     */
    public ItemStack[] equipped = new ItemStack[5];
    boolean diedFlag = false;
    /**
     * Stays zeroed here. Nothing in this class reads or writes it after creation.
     */
    int[] history = new int[4];
    int counter = 0;
    /**
     * Raised by one on each level-up and rebuilt as level plus bonusExtra by resetSkillSlots.
     */
    public int levelPoints;
    public boolean levelUpFlag = false;
    /**
     * Definition of the item socketed in the equipped weapon, or null. It is recalculated on every
     * stat rebuild and on every equip.
     */
    public ItemDef socketItem = null;
    /**
     * Static, so it is shared by every instance and reset by cinitclone and clears. Only kind 5,
     * which adds crit, and kind 7, which adds miss, are read here, and only while
     * GameWorld.setBonus is on.
     */
    public static Effect activeBuff;
    public boolean ready = true;
    /**
     * Chooses which bank of hotkey rows onSkillKey uses: rows 0 to 3 when true, rows 4 to 7 when
     * false.
     */
    boolean useFirstBank = true;
    /**
     * Each row is {skill index or item category, item id, slot type}. A type of 0 means a skill, 1
     * means an item and -1 means the slot is empty.
     */
    int[][] hotkeys = new int[][]{
        {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1},
        {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}
    };
    /**
     * One entry per hotkey row, so it has 8 entries.
     */
    int[] slotCooldowns = new int[this.hotkeys.length];
    int lastSkill = -1;
    /**
     * Indexed by the skill index stored in column 0 of a skill hotkey row.
     */
    public SkillUnit[] skills = new SkillUnit[SkillIcons.skillCount];
    boolean isCasting = false;
    boolean frozen;
    boolean downed;
    /**
     * Set on the first cast only, so frameCounter is zeroed once rather than on every cast.
     */
    boolean hasStarted = false;

    int frameCounter;
    SkillUnit currentSkill = null;
    /**
     * Code of the cast animation chosen by onSkillKey from the skill's type and variant.
     */
    int castAction = 0;
    /**
     * The last three experience amounts, newest first. Each entry is -1 until that many gains have
     * happened.
     */
    int[] recentExpGains;
    int comboIndex;
    /**
     * Icon index of the equipped weapon. It is static, so every instance shares it, and it is 0
     * when no weapon is equipped.
     */
    static int weaponIcon;

    static {
        // Registers the class before the statics are reset. The order matters because cinitclone
        // writes the statics.
        Static.regClass(17);
        cinitclone();
    }

    /**
     * The type, x, y and extra arguments are ignored. The parent is always built with fixed
     * values, and a BattleUnitController is built for this.world without this object keeping a
     * reference to it.
     */
    public PlayerCharacter(GameWorld state, byte type, int x, int y, int extra) {
        super(state, (byte) 0, 0, 0, 0, 1, 1);
        new BattleUnitController(this.world);
        this.recentExpGains = new int[]{-1, -1, -1};
        this.comboIndex = 0;
    }

    /**
     * Empties the inventory and marks all eight hotkey rows empty. resetSkillSlots runs
     * recomputeStats before health and mana are refilled, so they fill to the freshly computed
     * maxima.
     */
    public final void reset() {
        this.inventory.removeAllElements();
        for (int i = 0; i < this.hotkeys.length; ++i) {
            this.hotkeys[i][2] = -1;
        }

        this.resetSkillSlots();
        this.expToNext = PlayerCharacter.expForLevel(this.level);
        this.health = this.maxHealth;
        this.mana = this.maxMana;
        this.exp = 0;
    }

    /**
     * Adds experience, records the amount and levels up once if exp goes past expToNext. Only one
     * level is gained per call, however large the amount.
     */
    public final void addExperience(int amount) {
        // At maxLevel no exp is added and recentExpGains is not updated either.
        if (this.level == this.maxLevel) {
            return;
        }

        this.exp += amount;

        // giu lai 3 gia tri gan nhat
        for (int i = 2; i > 0; --i) {
            this.recentExpGains[i] = this.recentExpGains[i - 1];
        }
        this.recentExpGains[0] = amount;

        // Strictly greater, so reaching exactly expToNext does not level up yet. A level-up resets
        // exp to 0, so any exp beyond the threshold is dropped.
        if (this.exp > this.expToNext) {
            // Sets the target, speed and overlay used to show the level-up effect before the stats
            // change.
            this.targetX = 0;
            this.speedX = -99;
            this.overlayAnim = this.world.levelUpAnim;
            this.levelUp();
        }
    }

    /**
     * Calls levelUp the given number of times without checking maxLevel, and does not touch
     * recentExpGains. Zero or a negative count changes nothing.
     */
    public final void levelUpBy(int levels) { // tang
        for (int i = 0; i < levels; ++i) {
            this.levelUp();
        }

    }

    /**
     * Rebuilds the stats and the experience threshold for the current level while leaving exp,
     * health and mana as they are.
     */
    public final void refresh() { // cap nhap
        this.recomputeStats();
        this.expToNext = PlayerCharacter.expForLevel(this.level);
    }

    /**
     * Fires the hotkey bound to a key code. 256, 1024, 16384 and 65536 map to rows 0 to 3 of the
     * active bank, and the second bank adds 4, so 1024 with the second bank reads row 5.
     */
    public final void onSkillKey(int key) {
        int slot = -1;
        int offset = 0;

        if (!this.useFirstBank) { // dung hang phim thu hai
            offset = 4;
        }

        switch (key) {
            case 256:
                slot = offset + 0;
                break;
            case 1024:
                slot = offset + 1;
                break;
            case 16384:
                slot = offset + 2;
                break;
            default:
                if (key == 65536) {
                    slot = offset + 3;
                }
        }

        // slot stays -1 for any key other than the four handled codes, and indexing hotkeys
        // with -1 would throw. Callers must pass only those four codes.
        int type = this.hotkeys[slot][2]; // loai phim

        if (type == 0) {
            // A skill is refused while another is active, while the player is frozen, or unless
            // the player's group is below 20 or the player is in action 13.
            if (!skillActive && !this.world.player.frozen && (this.isAction(13) || this.world.player.group < 20)) {
                int skillIndex = this.hotkeys[slot][0];
                this.currentSkill = this.skills[skillIndex];
                // A nonzero cooldown on a skill is the time left before it can be cast; the skill can
                // only be cast once it is 0.
                if (this.currentSkill.cooldown != 0) {
                    this.world.showMessage("Kỹ năng không chưa sẵn sàng");
                } else {
                    Skill info = SkillIcons.getSkill(this.currentSkill.actorId);
                    int paid = 0;
                    // tru mau hoac no tuy loai ky nang
                    if (info.costType == 0) {
                        // The check is strictly greater, so a skill costing 50 needs at least 51
                        // health and never takes health to 0. Mana works the same way.
                        if (this.world.player.health > this.currentSkill.cost) {
                            this.world.player.health -= this.currentSkill.cost;
                            paid = 1;
                        } else {
                            this.world.showMessage("cuộc sống ít hơn");
                        }
                    } else if (this.world.player.mana > this.currentSkill.cost) {
                        this.world.player.mana -= this.currentSkill.cost;
                        paid = 1;
                    } else {
                        this.world.showMessage("sự tức giận ít hơn");
                    }

                    if (paid != 0) {
                        // The cooldown is read with skillIndex, the value from hotkeys, while
                        // info was read with the skill's own skillId. Both lookups go through
                        // SkillIcons.getSkill.
                        this.currentSkill.cooldown = SkillIcons.getSkill(skillIndex).cooldown;
                        this.skillActive = true;
                        // Animated skills set isCasting and a castAction code and leave the effect
                        // to the casting code. Type 21 gives 9, 31 gives 11, 35 gives 7, 33 gives
                        // 8, 34 gives 10 and 23 gives 3. Any other nonzero type spawns its units
                        // at once.
                        if (info.type == 0) {
                            // If effect is 0 and variant is neither 0 nor 7, the cost and cooldown
                            // are still applied and skillActive is set, but no animation starts.
                            if (info.variant == 0) {
                                this.isCasting = true;
                                if (!this.hasStarted) {
                                    this.hasStarted = true;
                                    this.frameCounter = 0;
                                }
                                this.castAction = 6;
                            }
                            if (info.variant == 7) {
                                this.playAnimation(this.group % 4, 3, 1);
                            }
                        } else {
                            if (info.type == 21) {
                                this.isCasting = true;
                                if (!this.hasStarted) {
                                    this.hasStarted = true;
                                    this.frameCounter = 0;
                                }
                                this.castAction = 9;
                            } else if (info.type == 31) {
                                this.isCasting = true;
                                if (!this.hasStarted) {
                                    this.hasStarted = true;
                                    this.frameCounter = 0;
                                }
                                this.castAction = 11;
                            } else if (info.type == 35) {
                                this.isCasting = true;
                                if (!this.hasStarted) {
                                    this.hasStarted = true;
                                    this.frameCounter = 0;
                                }
                                this.castAction = 7;
                            } else if (info.type == 33) {
                                this.isCasting = true;
                                if (!this.hasStarted) {
                                    this.hasStarted = true;
                                    this.frameCounter = 0;
                                }
                                // Types 33 and 34 also restart the world's castTick and load their
                                // two animations the first time they are used. The null check
                                // keeps later casts from reloading them.
                                this.world.castTick = 0;
                                this.castAction = 8;
                                if (this.world.jn21Anim == null) {
                                    this.world.jn21Anim = new AnimationData("/magic/jn21.ani");
                                    this.world.jn23Anim = new AnimationData("/magic/jn23.ani");
                                }
                            } else if (info.type == 34) {
                                this.isCasting = true;
                                if (!this.hasStarted) {
                                    this.hasStarted = true;
                                    this.frameCounter = 0;
                                }
                                this.world.castTick = 0;
                                this.castAction = 10;
                                if (this.world.jn43Anim == null) {
                                    this.world.jn43Anim = new AnimationData("/magic/jn43.ani");
                                    this.world.jn41Anim = new AnimationData("/magic/jn41.ani");
                                }
                            } else if (info.type == 23) {
                                this.isCasting = true;
                                if (!this.hasStarted) {
                                    this.hasStarted = true;
                                    this.frameCounter = 0;
                                }
                                this.castAction = 3;
                            } else {
                                this.world.battle.spawnUnits(this.currentSkill, this);
                            }
                        }
                    }
                }
            }
        } else if (type == 1) {
            // Item slot: column 0 holds the category and column 1 the id. A fresh ItemStack is
            // built from them, so the item is used through consumeItem on the first matching
            // inventory stack.
            int category = this.hotkeys[slot][0];
            int id = this.hotkeys[slot][1];
            this.useItem(ItemTable.newRef(category, id), true);
            // After the use, the slot is cleared once no copy is left in the inventory or the
            // equipped slots, so an empty hotkey is never kept pointing at a missing item.
            if (!this.hasItem(category, id, 1)) {
                this.hotkeys[slot][2] = -1;
            }

            GameWorld.equipScreen.refresh();
        } else {
            this.world.showMessage("Thanh phím tắt có sản phẩm nào");
        }

    }

    /**
     * Plays action 13 in the player's current facing, then queues action 0 in the given facing.
     * This happens only when the player's group is below 20, no skill is active and nothing is
     * queued yet.
     */
    public final void triggerAction(int facing) {
        if (this.world.player.group < 20 && !skillActive && this.world.player.nextGroup == -1) {
            this.world.player.playAnimation(this.world.player.group % 4, 13, 1);
            this.world.player.queueAnimation(facing, 0, -1);
        }
    }

    /**
     * Returns the damage dealt and lowers health, never below 0. A character already at 0 health
     * takes nothing and triggers no hit flash.
     */
    public final int applyDamage(int damage, boolean melee, boolean percentOfMax) {
        int afterDefense;
        if (this.health <= 0) {
            return 0;
        } else {
            int dmg;
            if (!percentOfMax) {
                if (melee) {
                    // Melee damage is reduced by physDefense, ranged damage by magicDefense, and each also by
                    // the matching controller bonus. The result can be negative before the roll.
                    afterDefense = damage - this.physDefense - BattleUnitController.physDefenseBonus;
                } else {
                    afterDefense = damage - this.magicDefense - BattleUnitController.magicDefenseBonus;
                }

                // dao dong +-5%
                int roll;
                if ((roll = GfxUtil.randomBelow(2)) == 0) {
                    // The spread is 5% of the damage after defense, so 100 damage against 30
                    // physDefense with no bonus gives 70 with a spread of 70*5/100 = 3 either way.
                    dmg = afterDefense - GfxUtil.randomBelow(afterDefense * 5 / 100);
                } else {
                    dmg = afterDefense + GfxUtil.randomBelow(afterDefense * 5 / 100);
                }

                // Non-percent damage has a floor of 1 before the miss roll, so strong defense
                // still lets 1 damage through unless the hit misses.
                if (dmg <= 0) {
                    dmg = 1;
                }

                if ((roll = GfxUtil.randomBelow(100)) < this.missChance) {
                    dmg = 0;
                }

                // A miss returns here, before the hit flash is set, so misses show no hit effect.
                if (dmg <= 0) {
                    return 0;
                }

                // A flat 30% roll adds a third, so 70 becomes 93. This roll does not read
                // critChance.
                if (GfxUtil.randomBelow(100) < 30) {
                    dmg += dmg / 3;
                }

                if (dmg < 0) {
                    dmg = 0;
                }
            } else {
                // sat thuong theo phan tram mau toi da
                dmg = damage * this.maxHealth / 100;
            }

            this.health -= dmg;
            // Restarts the world's hit timers so the hit flash plays from the start for each
            // landed hit.
            this.world.hitTimer = 0;
            this.world.hitFlash = true;
            this.world.hitTick = 0;
            if (this.health < 0) {
                this.health = 0;
            }

            return dmg;
        }
    }

    /**
     * Refills health and mana to their current maxima without rebuilding the stats.
     */
    public final void restoreVitals() {
        this.holdLastFrame = false;
        this.health = this.maxHealth;
        this.mana = this.maxMana;
    }

    /**
     * Adds the stats of every equipped item except the one in skipSlot onto the current values, so
     * callers must reset the base stats first, as recomputeStats and recomputeWithItem do. Stat
     * indexes 0 to 10 go to max health, max mana, the four attack and defense stats, crit, miss,
     * freeze, stun and lifesteal, in that order.
     */
    private void applyEquipmentBonuses(int skipSlot) {
        // cong chi so tu trang bi, bo qua o skipSlot
        for (int i = 0; i < this.equipped.length; ++i) {
            if (this.equipped[i] != null && i != skipSlot) {
                this.maxHealth += ItemTable.getStat(this.equipped[i], 0);
                this.maxMana += ItemTable.getStat(this.equipped[i], 1);
                this.physAttack += ItemTable.getStat(this.equipped[i], 2);
                this.physDefense += ItemTable.getStat(this.equipped[i], 3);
                this.magicAttack += ItemTable.getStat(this.equipped[i], 4);
                this.magicDefense += ItemTable.getStat(this.equipped[i], 5);
                this.critChance += ItemTable.getStat(this.equipped[i], 6);
                this.missChance += ItemTable.getStat(this.equipped[i], 7);
                this.freezeChance += ItemTable.getStat(this.equipped[i], 8);
                this.stunChance += ItemTable.getStat(this.equipped[i], 9);
                this.lifestealChance += ItemTable.getStat(this.equipped[i], 10);
            }
        }

        this.socketItem = null;

        // charm[2] == 1 marks a weapon with a socketed item. charm[0] and charm[1] hold its
        // category and id.
        if (this.equipped[0] != null && this.equipped[0].charm[2] == 1) {
            this.socketItem = ItemTable.getEntry(this.equipped[0].charm[0], this.equipped[0].charm[1]);
        }

        // The buff is added only on a full rebuild. A skipSlot preview leaves it to
        // recomputeWithItem, which adds it just for weapon and group 4 items.
        if (skipSlot == -1 && GameWorld.setBonus && activeBuff != null) {
            if (activeBuff.kind == 5) {
                this.critChance += activeBuff.value;
            }

            if (activeBuff.kind == 7) {
                this.missChance += activeBuff.value;
            }
        }
    }

    /**
     * Refunds all spent stat points and clears the first bank of hotkeys. At level 10 with
     * bonusBase 0 and bonusExtra 0, statPoints becomes 50 and levelPoints becomes 10.
     */
    public final void resetSkillSlots() {
        this.hotkeys[0][2] = -1;
        this.hotkeys[1][2] = -1;
        this.hotkeys[2][2] = -1;
        this.hotkeys[3][2] = -1;
        this.agilityPoints = 0;
        this.wisdomPoints = 0;
        this.strengthPoints = 0;
        this.freePoints = 0;
        // Points are refunded from the level: 5 per level plus bonusBase, and one per level plus
        // bonusExtra. Only rows 0 to 3 of hotkeys are cleared here.
        this.statPoints = this.level * 5 + this.bonusBase;
        this.levelPoints = this.level + this.bonusExtra;
        this.recomputeStats();
    }

    /**
     * The stats are rebuilt before health and mana are refilled, so the refill uses the new
     * level's maxima. The +5 matches the 5 per level that resetSkillSlots refunds.
     */
    private void levelUp() {
        ++this.level;
        this.recomputeStats();
        this.statPoints += 5;
        ++this.levelPoints;
        this.expToNext = PlayerCharacter.expForLevel(this.level);
        this.exp = 0;
        this.health = this.maxHealth;
        this.mana = this.maxMana;
        this.levelUpFlag = true;
    }

    /**
     * Experience needed to pass a level. Level 1 needs (3)(0)(5)+100 = 100 and level 10 needs
     * 12*9*5+100 = 640. Level 44 needs 9990, and from level 45 on the value is capped at 9999.
     */
    private static int expForLevel(int level) {
        int n;
        if ((n = (level + 2) * (level - 1) * 5 + 100) > 9999) {
            n = 9999;
        }
        return n;
    }

    public final void recomputeStats() { // tinh toan cac chi so trong game
        // suc khoe
        this.maxHealth = ((this.level / 2 * (10 + this.level) + 300) * 3 / 2);
        this.maxMana = 100;
        this.physAttack = ((this.level - 3) * this.level / 2 + 40);
        this.physDefense = ((this.level - 6) * (this.level + 2) / 5 + 30);
        this.magicAttack = ((this.level - 3) * this.level / 3 + 40);
        this.magicDefense = ((this.level - 6) * (this.level + 2) / 8 + 15);
        this.critChance = ((10 + (this.level - 1 << 1)) * 100 / 15 / 100);
        this.missChance = ((10 + (this.level - 1 << 1)) * 100 / 20 / 100);

        switch (this.world.school) {
            case 0:
                // Each school adds 5 per 4 spent points plus a base of 5, counted from school*16.
                // For school 0 with 8 points that is 8/4*5+5 = 15. A school outside 0 to 2 keeps
                // its old freezeChance, lifestealChance and crit values.
                this.critChance += (this.world.schoolPoints[this.world.school] - (this.world.school << 4)) / 4 * 5 + 5;
                this.freezeChance = 0;
                this.lifestealChance = 0;
                this.stunChance = 0;
                break;
            case 1:
                this.freezeChance = (this.world.schoolPoints[this.world.school] - (this.world.school << 4)) / 4 * 5 + 5;
                this.lifestealChance = 0;
                this.stunChance = 0;
                break;
            case 2:
                this.freezeChance = 0;
                this.lifestealChance = (this.world.schoolPoints[this.world.school] - (this.world.school << 4)) / 4 * 5 + 5;
                this.stunChance = 0;
                break;
        }

        // Equipment is added after the school bonus, and health and mana are clamped after that,
        // so dropping an item lowers current health or mana only when they exceed the new maxima.
        this.applyEquipmentBonuses(-1);

        if (this.health > this.maxHealth) {
            this.health = this.maxHealth;
        }

        if (this.mana > this.maxMana) {
            this.mana = this.maxMana;
        }

        // The snapshot is taken before the transform and weakness changes, so it always holds the
        // untransformed stats.
        SharedState.statsSnapshot = this.toStatArray();
        if (this.transformForm != -1) {
            // Transform doubles these four stats. weakened then halves physAttack and magicAttack, so the two
            // cancel out for those.
            this.physAttack <<= 1;
            this.physDefense <<= 1;
            this.magicAttack <<= 1;
            this.magicDefense <<= 1;
        }


        if (this.world.weakened) {
            this.physAttack /= 2;
            this.magicAttack /= 2;
        }

    }

    /**
     * Packs the stats into an 11-entry array in the order maxHealth, maxMana, physAttack,
     * physDefense, magicAttack, magicDefense, crit, miss, freeze, lifesteal and stun.
     */
    public final int[] toStatArray() {
        int[] stats;
        (stats = new int[11])[0] = this.maxHealth;
        stats[1] = this.maxMana;
        stats[2] = this.physAttack;
        stats[3] = this.physDefense;
        stats[4] = this.magicAttack;
        stats[5] = this.magicDefense;
        stats[6] = this.critChance;
        stats[7] = this.missChance;
        stats[8] = this.freezeChance;
        stats[9] = this.lifestealChance;
        stats[10] = this.stunChance;

        return stats;
    }

    /**
     * Subtracts the count of each matching stack from needed and succeeds once it reaches 0,
     * searching the inventory first and then the five equipped slots. With stacks of 3 and 4 and
     * needed 5, needed goes 5 to 2 to -2, so it returns true.
     */
    public final boolean hasItem(int category, int id, int needed) {
        int size = this.inventory.size();

        int i;
        ItemStack stack;
        for (i = 0; i < size; ++i) {
            if ((stack = (ItemStack) this.inventory.elementAt(i)).group == category && stack.index == id && (needed -= stack.count) <= 0) {
                // Records the count of the stack that satisfied the request. It is set only when
                // the match happens in the inventory pass.
                this.world.foundCount = stack.count;
                return true;
            }
        }

        for (i = 0; i < 5; ++i) {
            stack = this.equipped[i];
            if (this.equipped[i] != null && stack.group == category && stack.index == id && (needed -= stack.count) <= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes one unit from the first inventory stack with the same group and index. A stackable
     * stack loses one and goes when it reaches 0, while a kind 0 entry is removed whole.
     */
    public final boolean consumeItem(ItemStack item) { // tieu thu vat pham
        int size = this.inventory.size();
        int i = 0;

        while (i < size) {
            ItemStack found;
            if ((found = (ItemStack) this.inventory.elementAt(i)).group != item.group
                    || found.index != item.index) {
                ++i;
            } else {
                if (ItemTable.groups[found.group].kind != 0) { // loai xep chong: giam so luong
                    --found.count;
                    if (found.count <= 0) {
                        this.inventory.removeElementAt(i);
                    }
                } else {
                    this.inventory.removeElementAt(i);
                }
                break;
            }
        }
        return false;
    }

    /**
     * Removes units one at a time and does not advance i after a removal, so the next element to
     * slide into place is checked too. Asking for 2 from a stack of 5 leaves 3 and returns true.
     * With fewer than amount available, everything found is removed and it returns false.
     */
    public final boolean removeItems(int category, int id, int amount) { // xoa vat pham
        int size = this.inventory.size();
        int i = 0;

        // amount == -99: xoa het
        while (i < size) {
            ItemStack stack;
            if ((stack = (ItemStack) this.inventory.elementAt(i)).group == category && stack.index == id) {
                if (ItemTable.groups[stack.group].kind != 0) {
                    --stack.count;
                    if (amount != -99) {
                        --amount;
                    }

                    if (stack.count <= 0) {
                        this.inventory.removeElementAt(i);
                    }
                } else {
                    this.inventory.removeElementAt(i);
                    if (amount != -99) {
                        --amount;
                    }
                }

                // The size is re-read because a removal shortens the Vector. Otherwise the loop
                // would index past its end.
                size = this.inventory.size();
                if (amount <= 0 && amount != -99) {
                    return true;
                }
            } else {
                ++i;
            }
        }

        if (amount == -99) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stackable groups, meaning kind neither 0 nor 3, are inserted in chunks of at most 9999 using
     * the same item object with its count rewritten, so 25000 goes in as 9999, 9999 and 5002.
     * Other kinds are inserted count times.
     */
    public final void addItem(ItemStack item, int count) { // them vat pham
        int i = count;
        if (ItemTable.groups[item.group].kind != 0 && ItemTable.groups[item.group].kind != 3) {
            // chia thanh cac chong toi da 9999
            while (i > 0) {
                if (i > 9999) {
                    item.count = 9999;
                    i -= 9999;
                } else {
                    item.count = i;
                    i -= item.count;
                }
                this.insertItem(item);
            }

        } else {
            for (i = 0; i < count; ++i) {
                this.insertItem(item);
            }

        }
    }

    /**
     * Stackable items first merge into the first same-item stack below 9999, then spill the excess
     * into new stacks. The passed item's count is changed along the way.
     */
    public final void insertItem(ItemStack item) { // them vat pham
        if (ItemTable.groups[item.group].kind != 0) {
            int size = this.inventory.size();
            int i = 0;
            ItemStack stack;

            // gop vao chong chua day
            while (i < size) {
                if (item.group != (stack = (ItemStack) this.inventory.elementAt(i)).group
                        || item.index != stack.index || stack.count >= 9999) {
                    ++i;
                } else {
                    stack.count += item.count;
                    this.world.onInventoryChanged();
                    if (stack.count <= 9999) {
                        return;
                    }

                    // The excess over the cap becomes the new item count. For example, a stack of
                    // 9000 plus 2500 becomes 9999 and leaves 1501 for a new stack.
                    item.count = stack.count - 9999;
                    stack.count = 9999;
                    break;
                }
            }

            while (item.count > 0) {
                ItemStack fresh;
                if (item.count > 9999) {
                    (fresh = ItemTable.newRef(item.group, item.index)).count = 9999;
                } else {
                    fresh = ItemTable.newRef(item.group, item.index);
                    fresh.count = item.count;
                }

                this.inventory.addElement(fresh);
                // Subtracting 9999 on each pass, even for a smaller remainder, takes the count to
                // 0 or below and ends the loop after the last partial stack.
                item.count -= 9999;
                this.world.onInventoryChanged();
            }

        } else {
            this.inventory.addElement(item);
            if (item.group == 0) {
                // Collecting a weapon marks its log entry. Weapons share one entry per five
                // indexes, so indexes 0 to 4 all mark entry 0.
                this.world.weaponLog[item.index / 5] = -1;
            }

            if (item.group == 1 || item.group == 2 || item.group == 3) {
                // Each part index has three pieces, one for each of groups 1, 2 and 3. A row
                // counts as complete once all three entries are -1.
                this.world.partLog[item.index][item.group - 1] = -1;

                this.world.completedParts = 0;
                for (int i = 0; i < this.world.partLog.length; ++i) {
                    if (this.world.partLog[i][0] == -1 && this.world.partLog[i][1] == -1 && this.world.partLog[i][2] == -1) {
                        ++this.world.completedParts;
                    }
                }

                // Rewards fire when the completed count exactly equals 1, 6 or 13 on an insertion.
                // Setting the reward entry to -1 before granting it keeps each reward from being
                // granted twice.
                if (this.world.completedParts == 1 && this.world.rewards[3] != -1) {
                    this.world.rewards[3] = -1;
                    this.world.grantReward(3);
                }

                if (this.world.completedParts == 6 && this.world.rewards[4] != -1) {
                    this.world.rewards[4] = -1;
                    this.world.grantReward(4);
                }

                if (this.world.completedParts == 13 && this.world.rewards[5] != -1) {
                    this.world.rewards[5] = -1;
                    this.world.grantReward(5);
                }

                if (this.world.partLog[12][0] == -1 && this.world.partLog[12][1] == -1 && this.world.partLog[12][2] == -1 && this.world.rewards[6] != -1) {
                    this.world.rewards[6] = -1;
                    this.world.grantReward(6);
                }
            }

        }
    }

    /**
     * Replaces one frame image of the player's animation with /mans/<name>.png, but only while
     * untransformed. If clearing the requested frame throws and the frame is 8, frame 7 is used
     * instead.
     */
    public final void loadIcon(String name, AnimationData anim, int index) {
        try {
            if (this.transformForm == -1) {
                anim.images[index] = null;
            }
        } catch (Exception e) {
            if (index == 8) {
                index = 7;
            }
        }

        if (this.transformForm == -1) {
            anim.images[index] = null;
            anim.images[index] = GfxUtil.loadImage(anim.images[index], new StringBuffer().append("/mans/").append(name).append(".png").toString());
        }
    }

    /**
     * Mode 1 puts oldItem into the equipped slot named by its group. Any other mode puts oldItem
     * into the inventory position held by updatedItem.
     */
    public final void replaceItem(ItemStack updatedItem, ItemStack oldItem, int mode) {
        if (mode == 1) {
            this.equipped[oldItem.group] = oldItem;
        } else {
            int index = this.inventory.indexOf(updatedItem);
            this.inventory.setElementAt(oldItem, index);
        }
    }

    /**
     * Refuses items whose level is above the character's. Otherwise it moves the item from the
     * inventory into the slot for its group and rebuilds the stats.
     */
    public final boolean equipItem(ItemStack item) {
        if (ItemTable.resolveEntry(item).level > this.level) {
            this.world.showWarning("Không đáp ứng này Cấp");
            return false;
        } else {
            this.socketItem = null;
            if (item.group == 0 && item.charm[2] == 1) {
                this.socketItem = ItemTable.getEntry(item.charm[0], item.charm[1]);
            }

            this.inventory.removeElement(item);
            int slot = item.group > 5 ? 5 : item.group;
            String iconName;
            if (item.group == 0) {
                iconName = new StringBuffer().append("wq").append(ItemTable.resolveEntry(item).iconIndex).toString();
                if (this.transformForm == -1) {
                    weaponIcon = ItemTable.resolveEntry(item).iconIndex;
                }

                // A weapon also swaps frame 1 of the player's image set to the wq<icon> sprite.
                // The static weaponIcon changes only while untransformed.
                this.loadIcon(iconName, this.world.images.getImage(0, 1), 1);
            }

            if (this.equipped[slot] != null) {
                // A replaced non-weapon item goes back to the inventory. A replaced weapon is not
                // added back, so its slot is simply overwritten.
                if (item.group != 0) {
                    this.inventory.addElement(this.equipped[slot]);
                }
                this.equipped[slot] = null;
            }

            this.equipped[slot] = item;

            // setBonus must be updated before recomputeStats, because applyEquipmentBonuses reads
            // it to decide whether the buff applies.
            GameWorld.setBonus = this.world.isSetComplete();

            this.recomputeStats();


            return true;
        }
    }

    /**
     * Unequipping the weapon restores the wq0 sprite in frame 1 and loads the null sprite into
     * frame 8 before the slot is emptied.
     */
    public final void unequipItem(ItemStack item) {
        int slot = item.group;
        if (item.group == 0) {
            String iconName = "wq0";
            if (this.transformForm == -1) {
                weaponIcon = 0;
            }

            this.loadIcon(iconName, this.world.images.getImage(0, 1), 1);
            this.loadIcon("null", this.world.images.getImage(0, 1), 8);
        }

        // This slot is item.group, not item itself. The item put back is whatever is equipped
        // in that slot.
        this.inventory.addElement(this.equipped[slot]);
        this.equipped[slot] = null;
        // The set bonus is re-checked before the rebuild so that the removed piece can switch the
        // buff off.
        GameWorld.setBonus = this.world.isSetComplete();
        this.recomputeStats();
    }

    /**
     * Computes preview stats as if item were equipped in place of the current item in its slot. It
     * does not clamp health or mana, take a snapshot or apply transform and weakness, and the
     * stats stay in preview form until recomputeStats runs again.
     */
    public final void recomputeWithItem(ItemStack item) {
        this.maxHealth = ((this.level / 2 * (10 + this.level) + 300) * 3 / 2);
        this.maxMana = 100;
        this.physAttack = ((this.level - 3) * this.level / 2 + 40);
        this.physDefense = ((this.level - 6) * (this.level + 2) / 5 + 30);
        this.magicAttack = ((this.level - 3) * this.level / 3 + 40);
        this.magicDefense = ((this.level - 6) * (this.level + 2) / 8 + 15);
        this.critChance = ((10 + (this.level - 1 << 1)) * 100 / 15 / 100);
        this.missChance = ((10 + (this.level - 1 << 1)) * 100 / 20 / 100);

        switch (this.world.school) {
            case 0:
                this.critChance += (this.world.schoolPoints[this.world.school] - (this.world.school << 4)) / 4 * 5 + 5;
                this.freezeChance = 0;
                this.lifestealChance = 0;
                this.stunChance = 0;
                break;
            case 1:
                this.freezeChance = (this.world.schoolPoints[this.world.school] - (this.world.school << 4)) / 4 * 5 + 5;
                this.lifestealChance = 0;
                this.stunChance = 0;
                break;
            case 2:
                this.freezeChance = 0;
                this.lifestealChance = (this.world.schoolPoints[this.world.school] - (this.world.school << 4)) / 4 * 5 + 5;
                this.stunChance = 0;
        }

        if (item != null) {
            // chi so neu trang bi item thay cho o hien tai
            this.applyEquipmentBonuses(item.group);
            if (item != null) {
                this.maxHealth += ItemTable.getStat(item, 0);
                this.maxMana += ItemTable.getStat(item, 1);
                this.physAttack += ItemTable.getStat(item, 2);
                this.physDefense += ItemTable.getStat(item, 3);
                this.magicAttack += ItemTable.getStat(item, 4);
                this.magicDefense += ItemTable.getStat(item, 5);
                this.critChance += ItemTable.getStat(item, 6);
                this.missChance += ItemTable.getStat(item, 7);
                this.freezeChance += ItemTable.getStat(item, 8);
                this.stunChance += ItemTable.getStat(item, 9);
                this.lifestealChance += ItemTable.getStat(item, 10);
                if ((item.group == 0 || item.group == 4) && GameWorld.setBonus && activeBuff != null) {
                    if (activeBuff.kind == 5) {
                        this.critChance += activeBuff.value;
                    }

                    if (activeBuff.kind == 7) {
                        this.missChance += activeBuff.value;
                    }
                }
            }

        } else {
            // A null item previews the current equipment with the buff included, like a full
            // rebuild without its later steps.
            this.applyEquipmentBonuses(-1);
        }
    }

    /**
     * Index 6 items are refused outright. For use types 0 to 11, the item's first six stats are
     * added to health, mana and the four attack and defense stats. Health and mana are capped at
     * their maxima, while the attack and defense gains last until the next recomputeStats.
     */
    public final void useItem(ItemStack item, boolean discard) { // su dung vat pham
        ItemDef def = ItemTable.resolveEntry(item);
        if (item.index == 6) {
            this.world.showWarning("Các mặt hàng không có thể được sử dụng trực tiếp");
        } else {
            switch (def.useType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    this.health += def.stats[0];
                    this.mana += def.stats[1];
                    this.physAttack += def.stats[2];
                    this.physDefense += def.stats[3];
                    this.magicAttack += def.stats[4];
                    this.magicDefense += def.stats[5];
                    if (this.mana > this.maxMana) {
                        this.mana = this.maxMana;
                    }

                    if (this.health > this.maxHealth) {
                        this.health = this.maxHealth;
                    }
            }

            // With discard set, the first matching stack in the inventory loses a unit. Otherwise
            // this exact stack loses one, or is removed when it holds the last unit.
            if (discard) {
                this.consumeItem(item);
            } else if (item.count > 1) {
                --item.count;
            } else {
                this.inventory.removeElement(item);
            }

        }
    }

    /**
     * Rebuilds the inventory ordered by group and then index in ItemTable order, keeping the
     * existing order among equal items. The k loop steps back after each removal so the element
     * that slides into place is not skipped.
     */
    public final void sortInventory() { // sap xep tui do
        Vector sorted = new Vector(10);
        int lastIdx = this.inventory.size();

        for (int i = 0; i < ItemTable.groups.length; ++i) {
            for (int j = 0; j < ItemTable.groups[i].defs.length; ++j) {
                for (int k = 0; k < lastIdx; ++k) {
                    ItemStack item;
                    if ((item = (ItemStack) this.inventory.elementAt(k)).group == i && item.index == j) {
                        sorted.addElement(item);
                        this.inventory.removeElementAt(k);
                        --k;
                        --lastIdx;
                    }
                }
            }

            // Stops early once every entry has been moved.
            if (lastIdx == 0) {
                break;
            }
        }

        this.inventory = null;
        this.inventory = sorted;
    }

    /**
     * Returns a new Vector of the inventory entries whose group has the given kind. The ItemStack
     * objects themselves are shared, not copied.
     */
    public final Vector getItemsOfType(int type) {
        Vector result = new Vector(5, 5);
        int lastIdx = this.inventory.size();

        for (int i = 0; i < lastIdx; ++i) {
            ItemStack item = (ItemStack) this.inventory.elementAt(i);
            if (ItemTable.groups[item.group].kind == type) {
                result.addElement(item);
            }
        }

        return result;
    }

    /**
     * Keeps only kind 3 entries whose resolved definition has a group equal to itemId.
     */
    public final Vector getItemsByKind(int kind, int itemId) {
        Vector result = new Vector(5, 5);
        int lastIdx = this.inventory.size();

        for (int i = 0; i < lastIdx; ++i) {
            ItemStack item = (ItemStack) this.inventory.elementAt(i);
            if (ItemTable.groups[item.group].kind == 3 && ItemTable.resolveEntry(item).group == itemId) {
                result.addElement(item);
            }
        }

        return result;
    }

    /**
     * A new Vector holding the same ItemStack references, so changing a count through the copy
     * also changes the inventory.
     */
    public final Vector copyInventory() {
        Vector copy = new Vector(5, 5);
        int size = this.inventory.size();

        for (int i = 0; i < size; ++i) {
            copy.addElement(this.inventory.elementAt(i));
        }

        return copy;
    }

    /**
     * Advances a melee combo only when no animation is queued. Idle or walking starts action 2,
     * and late enough frames of actions 2, 3 and 4 queue actions 3, 4 and 5. While transformed,
     * action 2 always restarts.
     */
    public final void autoSkill() {
        if (this.nextGroup != -1) {
            return;
        }

        if (this.world.player.transformForm != -1) {
            this.playAnimation(this.group % 4, 2, 1);
        } else if (this.isAction(GameState.walkAction) || this.isAction(0)) {
            this.playAnimation(this.group % 4, 2, 1);
        } else if (this.isAction(2) && this.frame > 2) {
            this.queueAnimation(this.group % 4, 3, 1);
        } else if (this.isAction(3) && this.frame > 1) {
            this.queueAnimation(this.group % 4, 4, 1);
        } else if (this.isAction(4) && this.frame > 1) {
            this.queueAnimation(this.group % 4, 5, 1);
        }

    }

    /**
     * Resets the shared statics. It runs from the static initializer, and clears does the same
     * work.
     */
    public static void cinitclone() {
        activeBuff = null;
        weaponIcon = 0;
    }

    public static void clears() {
        activeBuff = null;
        weaponIcon = 0;
    }
}
