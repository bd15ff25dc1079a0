/*
 * Runs the skill effects of a battle. initStats derives a piece's damage, attack and range from
 * the skill table and the player's stats. spawnUnits starts a cast: types 2 and 6 act at once,
 * while other types get start points from buildTargets, one SkillUnit per point with per-type
 * timing, each stored in the world's lower or upper effect list. updateAll, called once per tick,
 * counts down waiting pieces, moves live ones by type, tests their hit rectangles against monsters
 * or the player, and drops finished pieces. Four static buff slots and the instance fields
 * hitCount, facingSign and spawnPattern are shared by every piece in flight.
 */
import java.util.Vector;

public final class BattleUnitController {
   /**
    * The world supplies the player, the monster list, both effect lists, the camera position and
    * the environment tiles that every method here reads or changes.
    */
   private GameWorld world;
   /**
    * Four buff slots, static and so shared by every controller. setSlot and resetSlot address them
    * as slots 2 to 5 in the order physAttack, physDefense, magicAttack, magicDefense. updateAll
    * adds magicAttackBonus to a piece's attack whenever it damages a monster.
    */
   public static int physAttackBonus;
   public static int physDefenseBonus;
   private static int magicAttackBonus;
   public static int magicDefenseBonus;
   /**
    * Shared counter whose meaning depends on the skill type in flight: landings for type 17,
    * bounces for type 27 and elapsed ticks for type 38. buildTargets zeroes it for types 17 and
    * 27, and types 17 and 38 zero it when they finish. Because one counter serves all pieces,
    * overlapping casts of these types count into the same value.
    */
   private int hitCount = 0;
   /**
    * Sideways drift sign for type 27 pieces, either 1 or -1. buildTargets resets it to 1 and each
    * bounce in updateAll flips it, so one piece's bounce also changes the drift of the other two
    * lanes.
    */
   private int facingSign = 1;
   /**
    * Animation groups for the type 22 pieces, indexed like the spawn points. buildTargets fills
    * all 24 entries and spawnUnits reads entry i for piece i. It stays null until a type 22 cast
    * has been built.
    */
   private byte[] spawnPattern;

   /**
    * Only stores the world; the buff slots are static and are not touched here, so clears must be
    * called to zero them.
    */
   public BattleUnitController(GameWorld world) {
      this.world = world;
   }

   /**
    * Zeroes one buff slot. Slots 2 to 5 map to physAttackBonus, physDefenseBonus, magicAttackBonus
    * and magicDefenseBonus, slot 8 zeroes all four, and every other slot number changes nothing.
    * updateAll uses slot 8 when a type 3 or 4 piece runs out.
    */
   public static void resetSlot(int slot) {
      switch (slot) {
         case 0:
            return;
         case 1:
            return;
         case 2:
            physAttackBonus = 0;
            return;
         case 3:
            physDefenseBonus = 0;
            return;
         case 4:
            magicAttackBonus = 0;
            return;
         case 5:
            magicDefenseBonus = 0;
            return;
         case 6:
         case 7:
         default:
            return;
         // Slot 8 has the same effect as clears.
         case 8:
            physAttackBonus = 0;
            physDefenseBonus = 0;
            magicAttackBonus = 0;
            magicDefenseBonus = 0;
      }
   }

   /**
    * Writes value into one buff slot, using the slot numbers of resetSlot. Slots outside 2 to 5
    * are ignored, and there is no all-slots form for writing.
    */
   private static void setSlot(int slot, int value) {
      switch (slot) {
         case 0:
            return;
         case 1:
            return;
         case 2:
            physAttackBonus = value;
            return;
         case 3:
            physDefenseBonus = value;
            return;
         case 4:
            magicAttackBonus = value;
            return;
         case 5:
            magicDefenseBonus = value;
         default:
      }
   }

   /**
    * Derives the effect's stats from its skill and level. damage grows by half the base damage per
    * level above 1; for example, a base of 20 at level 3 gives 20 + 10 * 2 = 40. Level 0 is read
    * as 1 when indexing damagePercent, so that array needs at least one entry per level. The damage
    * and range formulas use the raw level, so at level 0 they subtract one step instead.
    */
   public final void initStats(SkillUnit effect) {
      // The skill is looked up by actorId, so actorId must be set before this runs; spawnUnits
      // passes it to the SkillUnit constructor before calling here.
      Skill skill = SkillIcons.getSkill(effect.actorId);
      // Id 33 skips level scaling and keeps its base damage at every level.
      if (effect.actorId == 33) {
         effect.damage = skill.baseDamage;
      } else {
         effect.damage = skill.baseDamage + skill.baseDamage / 2 * (effect.level - 1);
      }

      // The clamp affects only the array index below, not the level stored on the effect.
      int level = effect.level;
      if (level == 0) {
         level = 1;
      }

      if (skill.type == 0 || skill.type == 1 || skill.type == 29) {
         // Types 0, 1 and 29 scale from the player's physAttack, and all other types scale from
         // the player's magicAttack. For example, an physAttack of 50 at 120% gives 60.
         effect.attack = this.world.player.physAttack * skill.damagePercent[level - 1] / 100;
      } else {
         effect.attack = this.world.player.magicAttack * skill.damagePercent[level - 1] / 100;
      }

      // range grows by a fifth of baseValue per level and is used as the range of the effect and as
      // the duration for the stun-like types.
      effect.range = skill.baseValue + skill.baseValue / 5 * (effect.level - 1);
      // Cost is copied from the skill as it is; level does not change it.
      effect.cost = skill.cost;
   }

   // Starts a skill cast by the caster: applies instant effects or spawns the skill's effect pieces.
   public final void spawnUnits(SkillUnit effect, PathWalker caster) {
      // The owner set here belongs to the cast effect. Each spawned piece gets the same owner
      // below, and updateAll clears that owner's skillActive flag when a piece ends.
      effect.owner = caster;
      Skill skill;
      // Types 0 and 1 fail this test and fall through to the last line, which only clears the
      // caster's skillActive flag, so they spawn nothing. Types 2 and 6 return from instant
      // branches, and every other type runs the spawn loop and returns.
      if ((skill = SkillIcons.getSkill(effect.actorId)).type != 0 && skill.type != 1) {
         if (skill.type != 3 && skill.type != 4) {
            // Type 2 spawns no pieces. It stuns each monster within 80 pixels of the caster whose
            // behaviorId is below 10.
            if (skill.type == 2) {
               int monsterCount = this.world.monsters.size();

               for (int i = 0; i < monsterCount; i++) {
                  Monster monster;
                  if ((monster = (Monster)this.world.monsters.elementAt(i)).info.behaviorId < 10
                     && GfxUtil.inCircle(caster.offsetX, caster.offsetY, monster.offsetX, monster.offsetY, 80)) {
                     monster.stunPhase = 0;
                     // The stun length is effect.range, as set by initStats: with a baseValue of
                     // 40 at level 3, the stun lasts 40 + 8 * 2 = 56.
                     monster.stunTicks = effect.range;
                     // The monster moves to sheet 19 and has its state reset before its animation
                     // restarts in its current facing, group % 4.
                     monster.sheet = 19;
                     monster.state = 0;
                     monster.playAnimation(monster.group % 4, 0, 1);
                  }
               }

               return;
            }

            // Type 6 also spawns nothing. It stuns the player for effect.range and sets every
            // monster's state to 0, then returns.
            if (skill.type == 6) {
               this.world.player.stunPhase = 0;
               this.world.player.stunTicks = effect.range;
               this.world.player.playAnimation(this.world.player.group % 4, 0, 1);
               int monsterCount = this.world.monsters.size();

               for (int i = 0; i < monsterCount; i++) {
                  Monster monster = (Monster)this.world.monsters.elementAt(i);
                  monster.state = 0;
               }

               return;
            }
         } else {
            // Types 3 and 4 first clear started on every piece of the upper layer, not only on
            // earlier buffs, so a new buff replaces a running one. updateAll removes those pieces
            // on its next pass without resetting the slots, because the new buff writes them
            // below.
            int effectCount = this.world.upperEffects.size();

            for (int i = 0; i < effectCount; i++) {
               SkillUnit other = (SkillUnit)this.world.upperEffects.elementAt(i);
               if (skill.type == 3 || skill.type == 4) {
                  other.started = false;
               }
            }
         }

         // A SkillUnit is created for each target position. originX and originY record the spawn point,
         // and the range checks in updateAll measure distance from that point.
         Vector targets = this.buildTargets(skill.type, effect.range, effect.owner, skill.variant);
         int count = targets.size();
         // One piece per target point. If buildTargets returns no points, as for type 19 with no
         // monster in range or for types without a case there, the loop spawns nothing.
         SkillUnit[] spawned = new SkillUnit[count];

         for (int i = 0; i < count; i++) {
            // Each piece takes the cast effect's world, sheet, actorId and team. The team later
            // decides which hit branch of updateAll applies to it.
            spawned[i] = new SkillUnit(effect.world, effect.sheet, effect.actorId, effect.team);
            spawned[i].level = effect.level;
            spawned[i].owner = effect.owner;
            // Stats are derived per piece from its own level instead of being copied from the cast
            // effect.
            this.initStats(spawned[i]);
            // The coordinates are copied into the piece as ints, so buildTargets may return the
            // same array several times, as it does for types 18 and 39.
            int[] pos = (int[])targets.elementAt(i);
            spawned[i].offsetX = pos[0];
            spawned[i].offsetY = pos[1];
            spawned[i].originX = pos[0];
            spawned[i].originY = pos[1];
            // Per-type setup. A piece with active false waits in updateAll until its startDelay
            // has run out. A piece with active true is moved and tested from its next update.
            // Where lifeTicks is set, it is a countdown that updateAll decrements.
            switch (skill.type) {
               case 3:
                  spawned[i].playAnimation(0, 0, -1);
                  spawned[i].lifeTicks = skill.baseValue;
                  spawned[i].active = true;
                  // Type 3 is a defense buff: the attack slots are zeroed and both defense slots
                  // get params[0] + params[1] * (level - 1). With params 5 and 2 at level 3, each
                  // slot becomes 9. The piece lasts baseValue ticks, after which updateAll clears
                  // all four slots.
                  resetSlot(2);
                  resetSlot(4);
                  setSlot(3, skill.params[0] + skill.params[1] * (spawned[i].level - 1));
                  setSlot(5, skill.params[0] + skill.params[1] * (spawned[i].level - 1));
                  break;
               case 4:
                  spawned[i].playAnimation(0, 0, -1);
                  spawned[i].lifeTicks = skill.baseValue;
                  spawned[i].active = true;
                  // Type 4 mirrors type 3: the defense slots are zeroed and both attack slots get
                  // the same formula.
                  resetSlot(3);
                  resetSlot(5);
                  setSlot(2, skill.params[0] + skill.params[1] * (spawned[i].level - 1));
                  setSlot(4, skill.params[0] + skill.params[1] * (spawned[i].level - 1));
                  break;
               case 5:
                  spawned[i].active = false;
                  // Type 5 has 24 pieces in rings of eight, so i / 8 is the ring and each ring
                  // starts 14 ticks after the one before: rings begin at 0, 14 and 28.
                  spawned[i].startDelay = i / 8 * 14;
                  spawned[i].playAnimation(0, 0, 1);
                  break;
               case 6:
                  spawned[i].enabled = false;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(0, 0, 1);
                  break;
               case 7:
                  spawned[i].frameDelay = 4;
                  spawned[i].playAnimation(0, 0, 1);
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  break;
               case 8:
                  spawned[i].active = false;
                  // Type 8 spawns rows of four, so i / 4 is the row and each row starts 9 ticks
                  // after the one before. The eighth row starts at 63.
                  spawned[i].startDelay = i / 4 * 9;
                  spawned[i].playAnimation(0, 0, 1);
                  break;
               case 9:
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(0, 0, -1);
                  // Type 9 pieces live 150 ticks, and updateAll re-aims them at the player each
                  // time this countdown is a multiple of 10.
                  spawned[i].lifeTicks = 150;
                  spawned[i].frameDelay = 2;
                  break;
               case 10:
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(0, 0, 1);
                  break;
               case 11:
                  spawned[i].startDelay = 0;
                  spawned[i].active = true;
                  spawned[i].playAnimation(0, 0, 1);
                  break;
               case 12:
                  spawned[i].active = true;
                  spawned[i].playAnimation(0, 0, -1);
                  // rank starts as the piece index, 0 to 3. updateAll uses it to time each launch
                  // and then replaces it with a heading quadrant.
                  spawned[i].rank = i;
                  spawned[i].lifeTicks = 60;
                  break;
               case 13:
                  spawned[i].playAnimation(0, 0, 1);
                  // Type 13 spawns five pieces, each starting 10 ticks after the one before, so
                  // the last starts at 40.
                  spawned[i].startDelay = i * 10;
                  break;
               case 14:
                  spawned[i].frameDelay = 2;
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  if (effect.actorId == 33) {
                     // Id 33 uses row 1 and a step of 12 whatever the caster's facing. Other type
                     // 14 pieces take the caster's facing as their direction.
                     spawned[i].moveStep = 12;
                     spawned[i].playAnimation(1, 0, -1);
                  } else {
                     spawned[i].playAnimation(caster.group % 4, 0, -1);
                  }
                  break;
               case 15:
                  // Type 15 pieces get the direction rank i % 4 (0 up, 1 down, 2 left, 3 right in
                  // updateAll), which matches the offset buildTargets gives each index. The first
                  // four start at 0, 3, 6 and 9 ticks, and the second four all start at 25.
                  spawned[i].rank = i % 4;
                  spawned[i].active = false;
                  if (i >= 4) {
                     spawned[i].startDelay = 25;
                  } else {
                     spawned[i].startDelay = i * 3;
                  }

                  spawned[i].playAnimation(i % 4, 0, -1);
                  break;
               case 17:
               case 33:
               case 34:
                  spawned[i].frameDelay = 2;
                  spawned[i].active = false;
                  // Types 17, 33 and 34 start one piece every 5 ticks. Type 33 has 15 pieces, so
                  // its last piece starts at 70.
                  spawned[i].startDelay = i * 5;
                  spawned[i].playAnimation(0, 0, -1);
                  break;
               case 18:
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  // The four type 18 pieces share one spawn point and play groups 0 to 3, one per
                  // direction.
                  spawned[i].playAnimation(i, 0, -1);
                  break;
               case 19:
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].frameDelay = 2;
                  spawned[i].playAnimation(0, 0, 1);
                  break;
               case 20:
                  spawned[i].frameDelay = 2;
                  spawned[i].moveStep = 12;
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(caster.group % 4, 0, -1);
                  break;
               case 21:
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(0, 0, 1);
                  break;
               case 22:
                  spawned[i].frameDelay = 2;
                  spawned[i].active = false;
                  spawned[i].startDelay = i * 3;
                  // Type 22 takes each piece's animation group from spawnPattern at the same
                  // index, so buildTargets must have filled it first. Pieces start 3 ticks apart,
                  // the last at 69.
                  spawned[i].playAnimation(this.spawnPattern[i], 0, 1);
                  break;
               case 23:
                  spawned[i].frameDelay = 2;
                  spawned[i].moveStep = 6;
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(caster.group % 4, 0, -1);
                  break;
               case 24:
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(caster.group % 4, 0, 1);
                  break;
               case 25:
                  spawned[i].playAnimation(0, 0, 1);
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  break;
               case 26:
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(caster.group % 4, 0, 1);
                  break;
               case 27:
                  // Type 27 uses i, 0 to 2, as the lane and the caster's facing as the travel rank
                  // shared by all three. Lanes 0 and 2 drift to opposite sides while lane 1 goes
                  // straight.
                  spawned[i].lane = i;
                  spawned[i].rank = caster.group % 4;
                  spawned[i].active = false;
                  spawned[i].startDelay = i * 5;
                  spawned[i].playAnimation(0, 0, -1);
                  break;
               case 28:
                  spawned[i].frameDelay = 4;
                  spawned[i].active = false;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(1, 0, 3);
                  break;
               case 29:
                  spawned[i].frameDelay = 2;
                  spawned[i].moveStep = 2;
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(caster.group % 4, 0, -1);
                  break;
               case 30:
                  spawned[i].lifeTicks = skill.baseValue;
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(caster.group % 4, 0, -1);
                  break;
               case 31: {
                  spawned[i].active = false;
                  spawned[i].startDelay = i * 3;
                  int direction = 0;
                  // When the caster faces up or down (0 or 1), the pieces alternate between groups
                  // 0 and 1 by index parity. Facing left (2) puts them all in group 1, and facing
                  // right (3) keeps them all in group 0.
                  if (caster.group % 4 < 2) {
                     if (i % 2 == 0) {
                        direction = 0;
                     } else {
                        direction = 1;
                     }
                  } else if (caster.group % 4 == 2) {
                     direction = 1;
                  }

                  spawned[i].playAnimation(direction, 0, 1);
                  break;
               }
               case 35:
                  spawned[i].frameDelay = 2;
                  spawned[i].active = false;
                  // Type 35 starts the first four pieces 5 ticks apart, then each further group of
                  // four together. For indexes 4 to 19, i / 4 - 1 gives 0 to 3, so these groups
                  // start at 35, 42, 49 and 56.
                  if (i < 4) {
                     spawned[i].startDelay = i * 5;
                  } else {
                     spawned[i].startDelay = 35 + (i / 4 - 1) * 7;
                  }

                  spawned[i].playAnimation(0, 0, -1);
                  break;
               case 37:
                  spawned[i].frameDelay = 4;
                  spawned[i].active = false;
                  spawned[i].startDelay = i * 5;
                  spawned[i].playAnimation(0, 1, 1);
                  break;
               case 38:
                  spawned[i].frameDelay = 4;
                  spawned[i].active = false;
                  spawned[i].startDelay = i * 3;
                  spawned[i].playAnimation(0, 0, -1);
                  break;
               case 39:
                  spawned[i].active = true;
                  spawned[i].playAnimation(0, 0, -1);
                  // The three type 39 pieces use rank 0, 1 and 2 as the down-left, down and
                  // down-right headings in updateAll.
                  spawned[i].rank = i;
                  spawned[i].moveStep = 4;
                  break;
               case 40:
                  spawned[i].lifeTicks = skill.baseValue;
                  spawned[i].active = true;
                  spawned[i].startDelay = 0;
                  spawned[i].playAnimation(caster.group % 4, 0, -1);
                  break;
            }

            // The layer decides which world list holds the piece. updateAll walks both lists
            // merged and maps its index back to the right list when it removes a piece.
            if (skill.onUpperLayer) {
               this.world.upperEffects.addElement(spawned[i]);
            } else {
               this.world.lowerEffects.addElement(spawned[i]);
            }
         }

         return;
      }

      // Reached only by types 0 and 1.
      caster.skillActive = false;
   }

   // Advances every active skill effect, moves it and applies its hits; finished effects are removed.
   public final void updateAll() {
      // Walks both layers as one list. The removal step at the end treats a merged index below the
      // lower list's size as lowerEffects and the rest as upperEffects, so the merged list must
      // hold the lower pieces followed by the upper ones, each in list order.
      Vector effects = GameWorld.mergeLists(this.world.lowerEffects, this.world.upperEffects);
      int index = 0;

      // index advances only when a piece is kept. On removal, the next piece slides into the same
      // index, and the size is read again on each pass because removals shrink it.
      while (index != effects.size()) {
         SkillUnit unit = (SkillUnit)effects.elementAt(index);
         Skill skill = SkillIcons.getSkill(unit.actorId);
         // A piece that is started but not yet active is waiting to begin. startDelay works as a
         // countdown of update ticks before the piece goes live, and spawnUnits staggers it per
         // piece, for example i * 5, so the pieces appear one after another.
         if (!unit.active && unit.started) {
            // Waiting to start: counts down the delay until the caster's animation is far enough along.
            if (unit.startDelay == 0 && (unit.owner.isFinalFrameAfter(2) || unit.enabled)) {
               unit.active = true;
            }

            // The decrement comes after the activation check. A piece spawned with startDelay n
            // therefore goes live, at the earliest, on the n + 1th call after it was spawned.
            if (unit.startDelay > 0) {
               unit.startDelay--;
            }

            // Waiting pieces neither animate nor hit, and they are not removed while they wait.
            index++;
            continue;
         }

         // Every piece that is not waiting advances a frame. This includes pieces whose started
         // flag is already false, which are then removed later in this same pass.
         unit.advanceFrame();
         // When the loop count reaches zero, the animation has played out: the effect ends, and
         // the owner's skillActive flag is cleared. For enemy effects (team -1), the owner is
         // also released from holding its last frame.
         if (unit.loops == 0) {
            unit.started = false;
            unit.owner.skillActive = false;
            if (unit.team == -1) {
               unit.owner.holdLastFrame = false;
            }
         }

         if (unit.started) {
            // A positive lifeTicks is a lifetime countdown in ticks. At zero, types 3 and 4 clear
            // all four buff slots, which undoes the values spawnUnits placed in them. Types 30 and
            // 40 switch to their second animation row instead of ending. A negative lifeTicks, as
            // set by type 12, skips this step.
            if (unit.lifeTicks > 0) {
               unit.lifeTicks--;
            } else if (unit.lifeTicks == 0) {
               if (skill.type == 3 || skill.type == 4) {
                  resetSlot(8);
               }

               if (skill.type != 30 && skill.type != 40) {
                  unit.started = false;
               } else {
                  unit.playAnimation(unit.group % 4, 1, 1);
               }
            }

            // index moves on before the per-type switch. A piece whose started flag is cleared
            // below stays in the lists until the next call removes it, and it still takes part in
            // this call's hit test.
            index++;
            Skill currentSkill;
            switch ((currentSkill = SkillIcons.getSkill(unit.actorId)).type) {
               case 3:
               case 4:
                  // Buff pieces of types 3 and 4 follow their owner each tick, one pixel below the
                  // owner's y.
                  unit.offsetY = unit.owner.offsetY + 1;
                  unit.offsetX = unit.owner.offsetX;
                  break;
               case 9: {
                  // Re-aims every 10 ticks of the lifeTicks countdown, which spawnUnits sets to
                  // 150 for this type. The quadrant comes from the signs of dx and dy, and
                  // moveStep stores the horizontal-to-vertical ratio scaled by 4. For example,
                  // dx = 40 and dy = 20 gives 40000 / 5000 = 8. If dx or dy is zero, the quadrant
                  // stays 0 and only the ratio is updated.
                  if (unit.lifeTicks % 10 == 0) {
                     int dx = this.world.player.offsetX - unit.offsetX;
                     int dy = this.world.player.offsetY - unit.offsetY;
                     int quadrant = 0;
                     if (dx > 0 && dy > 0) {
                        quadrant = 0;
                     } else if (dx < 0 && dy > 0) {
                        quadrant = 1;
                     } else if (dx < 0 && dy < 0) {
                        quadrant = 2;
                     } else if (dx > 0 && dy < 0) {
                        quadrant = 3;
                     }

                     if (dx < 0) {
                        dx = -dx;
                     }

                     if (dy < 0) {
                        dy = -dy;
                     }

                     unit.rank = quadrant;
                     unit.moveStep = 0;
                     if (dy != 0) {
                        unit.moveStep = (byte)(dx * 1000 / (dy * 1000 / 4));
                     }
                  }

                  int divisor;
                  // Splits the step so that steep and shallow paths move a similar distance. For
                  // example, a moveStep of 8 gives a divisor of 3, so each tick moves 1 pixel
                  // in y and 2 in x. The increment guards against a zero divisor when moveStep
                  // is below -3.
                  if ((divisor = (unit.moveStep + 4) / 4) == 0) {
                     divisor++;
                  }

                  switch (unit.rank) {
                     case 0:
                        unit.offsetY += 4 / divisor;
                        unit.offsetX += unit.moveStep / divisor;
                        break;
                     case 1:
                        unit.offsetY += 4 / divisor;
                        unit.offsetX -= unit.moveStep / divisor;
                        break;
                     case 2:
                        unit.offsetY -= 4 / divisor;
                        unit.offsetX -= unit.moveStep / divisor;
                        break;
                     case 3:
                        unit.offsetY -= 4 / divisor;
                        unit.offsetX += unit.moveStep / divisor;
                  }
                  break;
               }
               case 12:
                  // Type 12 pieces live only while they stay within their range of the spawn point.
                  // The centre is shifted 15 pixels up, matching the other range checks. Each
                  // piece fires once its lifeTicks countdown reaches rank * 10, and the spawn
                  // ranks run 0 to 3, so the pieces fire one after another. The piece then locks
                  // its heading by setting lifeTicks to -1 and moves in steps of 6 instead of 4.
                  if (GfxUtil.inCircle(unit.offsetX, unit.offsetY, unit.originX, unit.originY - 15, unit.range)) {
                     if (unit.lifeTicks == unit.rank * 10) {
                        unit.lifeTicks = -1;
                        int dx = this.world.player.offsetX - unit.offsetX;
                        int dy = this.world.player.offsetY - unit.offsetY;
                        int quadrant = 0;
                        if (dx > 0 && dy > 0) {
                           quadrant = 0;
                        } else if (dx < 0 && dy > 0) {
                           quadrant = 1;
                        } else if (dx < 0 && dy < 0) {
                           quadrant = 2;
                        } else if (dx > 0 && dy < 0) {
                           quadrant = 3;
                        }

                        if (dx < 0) {
                           dx = -dx;
                        }

                        if (dy < 0) {
                           dy = -dy;
                        }

                        unit.rank = quadrant;
                        unit.moveStep = 0;
                        if (dy != 0) {
                           unit.moveStep = (byte)(dx * 1000 / (dy * 1000 / 6));
                        }
                     } else if (unit.lifeTicks == -1) {
                        // Only pieces whose group is 0 modulo 4 move after launch. The step uses 6
                        // where type 9 uses 4: a moveStep of 12 gives a divisor of 3, so each tick
                        // moves 2 in y and 4 in x.
                        if (unit.group % 4 == 0) {
                           int divisor;
                           if ((divisor = (unit.moveStep + 6) / 6) == 0) {
                              divisor++;
                           }

                           switch (unit.rank) {
                              case 0:
                                 unit.offsetY += 6 / divisor;
                                 unit.offsetX += unit.moveStep / divisor;
                                 break;
                              case 1:
                                 unit.offsetY += 6 / divisor;
                                 unit.offsetX -= unit.moveStep / divisor;
                                 break;
                              case 2:
                                 unit.offsetY -= 6 / divisor;
                                 unit.offsetX -= unit.moveStep / divisor;
                                 break;
                              case 3:
                                 unit.offsetY -= 6 / divisor;
                                 unit.offsetX += unit.moveStep / divisor;
                           }
                        }
                     }
                  } else {
                     unit.started = false;
                  }
                  break;
               case 13:
                  // A type 13 piece jumps to the player's current position when it is on frame 0
                  // with frameTimer 1, so it strikes where the player stands at that moment.
                  if (unit.frame == 0 && unit.frameTimer == 1) {
                     unit.offsetX = this.world.player.offsetX;
                     unit.offsetY = this.world.player.offsetY;
                  }
                  break;
               case 14:
               case 18:
               case 20:
               case 23:
               case 26:
                  // While type 18 pieces run, the player is flagged as casting, and the enemy hit
                  // branches below skip a casting player.
                  if (currentSkill.type == 18) {
                     this.world.player.isCasting = true;
                  }

                  // A type 26 piece still in row 0 (group below 4) switches to row 1 in the same
                  // facing once isFinalFrameAfter(0) holds.
                  if (skill.type == 26 && unit.group < 4) {
                     if (unit.isFinalFrameAfter(0)) {
                        unit.playAnimation(unit.group % 4, 1, -1);
                     }
                  }

                  if (GfxUtil.inCircle(unit.offsetX, unit.offsetY, unit.originX, unit.originY - 15, unit.range)) {
                     // && binds tighter than ||, so a row 0 piece moves on every frame, a row 1
                     // piece moves only on frames 0 and 1, and later rows stay put. group % 4
                     // selects the direction: 0 up, 1 down, 2 left, 3 right, by moveStep pixels
                     // each tick.
                     if (unit.frame < 2 && unit.group / 4 == 1 || unit.group / 4 == 0) {
                        switch (unit.group % 4) {
                           case 0:
                              unit.offsetY -= unit.moveStep;
                              break;
                           case 1:
                              unit.offsetY += unit.moveStep;
                              break;
                           case 2:
                              unit.offsetX -= unit.moveStep;
                              break;
                           case 3:
                              unit.offsetX += unit.moveStep;
                        }
                     }
                  } else {
                     // Leaving the circle around the lifted spawn point ends the piece and clears
                     // its owner's skillActive flag.
                     unit.owner.skillActive = false;
                     unit.started = false;
                  }
                  break;
               case 15:
                  // Type 15 uses a fixed radius of 200 instead of the piece's range and moves 10
                  // pixels a tick in its rank direction.
                  if (GfxUtil.inCircle(unit.offsetX, unit.offsetY, unit.originX, unit.originY - 15, 200)) {
                     switch (unit.rank) {
                        case 0:
                           unit.offsetY -= 10;
                           break;
                        case 1:
                           unit.offsetY += 10;
                           break;
                        case 2:
                           unit.offsetX -= 10;
                           break;
                        case 3:
                           unit.offsetX += 10;
                     }
                  } else {
                     unit.started = false;
                  }
                  break;
               case 17:
                  if (unit.group == 0) {
                     // A type 17 piece falls at moveStep + 10 per tick until it is half a
                     // screen below its spawn y, which is why buildTargets lifts the spawn points
                     // by half a screen. The landing switches the piece to its impact row and
                     // counts a hit. Casting is released only when the counter reaches exactly 7,
                     // which matches the seven spawn points.
                     if (unit.offsetY - unit.originY > GameWorld.screen.screenHeight / 2) {
                        unit.playAnimation(1, 0, 1);
                        this.world.screenEffect = 2;
                        this.world.player.isCasting = true;
                        this.hitCount++;
                     } else {
                        unit.offsetY += unit.moveStep + 10;
                     }
                  } else if (unit.group == 1) {
                     if (unit.isFinalFrameAfter(0)) {
                        this.world.screenEffect = -1;
                        if (this.hitCount == 7) {
                           this.hitCount = 0;
                           this.world.player.isCasting = false;
                        }
                     }
                  }
                  break;
               case 21:
                  // Only type 21 skills at stage 4 flag the player as casting. They start a
                  // 12-tick screen effect once isFinalFrameAfter(2) holds.
                  if (skill.stage == 4) {
                     this.world.player.isCasting = true;
                     if (unit.isFinalFrameAfter(2)) {
                        this.world.screenEffect = 2;
                        this.world.screenEffectTime = 12;
                        this.world.screenEffectActive = true;
                     }
                  }
                  break;
               case 22:
                  if (unit.group == 0) {
                     // Group 0 pieces slide right by moveStep each tick and end once offsetX -
                     // originX exceeds cameraX plus the screen width. For example, with cameraX 0
                     // and a width of 240, a piece ends after moving more than 240 pixels.
                     unit.offsetX += unit.moveStep;
                     if (unit.offsetX - unit.originX > this.world.cameraX + GameWorld.screen.screenWidth) {
                        unit.owner.skillActive = false;
                        unit.started = false;
                     }
                  } else {
                     if (unit.group == 1) {
                        if (unit.isFinalFrameAfter(0)) {
                           // A group 1 piece that has finished its animation replays as group 2 or
                           // 3, picked at random. Groups 2 and 3 end the piece when they finish.
                           unit.playAnimation(GfxUtil.randomRange(2, 3), 0, 1);
                        }
                     }

                     if (unit.group == 3 && unit.isFinalFrameAfter(0) || unit.group == 2 && unit.isFinalFrameAfter(0)) {
                        unit.owner.skillActive = false;
                        unit.started = false;
                     }
                  }
                  break;
               case 27:
                  // Inside the range, each type 27 piece moves moveStep along its rank direction.
                  // Lane 0 also steps -facingSign * moveStep on the other axis and lane 2 steps
                  // +facingSign * moveStep, so the three pieces fan out from one point.
                  if (GfxUtil.inCircle(unit.offsetX, unit.offsetY, unit.originX, unit.originY - 15, unit.range)) {
                     switch (unit.rank) {
                        case 0:
                           unit.offsetY -= unit.moveStep;
                           if (unit.lane == 0) {
                              unit.offsetX -= this.facingSign * unit.moveStep;
                           }

                           if (unit.lane == 2) {
                              unit.offsetX += this.facingSign * unit.moveStep;
                           }
                           break;
                        case 1:
                           unit.offsetY += unit.moveStep;
                           if (unit.lane == 0) {
                              unit.offsetX -= this.facingSign * unit.moveStep;
                           }

                           if (unit.lane == 2) {
                              unit.offsetX += this.facingSign * unit.moveStep;
                           }
                           break;
                        case 2:
                           unit.offsetX -= unit.moveStep;
                           if (unit.lane == 0) {
                              unit.offsetY -= this.facingSign * unit.moveStep;
                           }

                           if (unit.lane == 2) {
                              unit.offsetY += this.facingSign * unit.moveStep;
                           }
                           break;
                        case 3:
                           unit.offsetX += unit.moveStep;
                           if (unit.lane == 0) {
                              unit.offsetY -= this.facingSign * unit.moveStep;
                           }

                           if (unit.lane == 2) {
                              unit.offsetY += this.facingSign * unit.moveStep;
                           }
                     }
                  } else {
                     // Out of range: bounce back in the opposite direction.
                     this.hitCount++;
                     // The reversal swaps 0 with 1 and 2 with 3, that is up with down and left
                     // with right. The piece then takes one step in the new direction in the same
                     // tick.
                     if (unit.rank == 0) {
                        unit.rank = 1;
                     } else if (unit.rank == 1) {
                        unit.rank = 0;
                     } else if (unit.rank == 2) {
                        unit.rank = 3;
                     } else if (unit.rank == 3) {
                        unit.rank = 2;
                     }

                     // Flipping facingSign makes the side lanes swap sides on the way back.
                     // Because the sign is shared, a bounce by any of the three pieces flips it
                     // for all of them.
                     this.facingSign = -this.facingSign;
                     switch (unit.rank) {
                        case 0:
                           unit.offsetY -= unit.moveStep;
                           if (unit.lane == 0) {
                              unit.offsetX -= this.facingSign * unit.moveStep;
                           }

                           if (unit.lane == 2) {
                              unit.offsetX += this.facingSign * unit.moveStep;
                           }
                           break;
                        case 1:
                           unit.offsetY += unit.moveStep;
                           if (unit.lane == 0) {
                              unit.offsetX -= this.facingSign * unit.moveStep;
                           }

                           if (unit.lane == 2) {
                              unit.offsetX += this.facingSign * unit.moveStep;
                           }
                           break;
                        case 2:
                           unit.offsetX -= unit.moveStep;
                           if (unit.lane == 0) {
                              unit.offsetY -= this.facingSign * unit.moveStep;
                           }

                           if (unit.lane == 2) {
                              unit.offsetY += this.facingSign * unit.moveStep;
                           }
                           break;
                        case 3:
                           unit.offsetX += unit.moveStep;
                           if (unit.lane == 0) {
                              unit.offsetY -= this.facingSign * unit.moveStep;
                           }

                           if (unit.lane == 2) {
                              unit.offsetY += this.facingSign * unit.moveStep;
                           }
                     }

                     // The 28th bounce, counted across all pieces, ends the piece that makes it.
                     // The others end on their own next bounce, since the counter is not reset and
                     // stays above 27.
                     if (this.hitCount > 27) {
                        unit.owner.skillActive = false;
                        unit.started = false;
                     }
                  }
                  break;
               case 28:
                  if (unit.isFinalFrameAfter(0)) {
                     unit.owner.skillActive = false;
                     unit.started = false;
                  }
                  break;
               case 29:
                  // Homing effect: turns toward the player unless the way is blocked.
                  if (unit.isFinalFrameAfter(0)) {
                     unit.playAnimation(
                        unit.directionTo(this.world.player.offsetX, this.world.player.offsetY, true), 0, -1
                     );
                     if (this.world.checkMove(unit, unit.group % 4) != 0) {
                        unit.playAnimation(
                           unit.directionTo(this.world.player.offsetX, this.world.player.offsetY, false), 0, -1
                        );
                     }
                  }

                  if (Math.abs(unit.offsetX - this.world.player.offsetX) <= 0
                     || Math.abs(unit.offsetY - this.world.player.offsetY) <= 0) {
                     if (unit.group % 4 == unit.directionTo(this.world.player.offsetX, this.world.player.offsetY, false)
                        && this.world.checkMove(
                              unit,
                              unit.directionTo(this.world.player.offsetX, this.world.player.offsetY, true)
                           )
                           == 0) {
                        unit.playAnimation(
                           unit.directionTo(this.world.player.offsetX, this.world.player.offsetY, true), 0, -1
                        );
                     }
                  }

                  // advance moves the piece by moveStep, which spawnUnits sets to 2 for this type.
                  // A false result ends the piece.
                  if (!unit.advance(unit.moveStep, true)) {
                     unit.started = false;
                  }
                  break;
               case 30:
                  // A type 30 piece ends only after the lifeTicks step has switched it to row 1
                  // and that row has finished. Until then it does not move here and keeps taking
                  // part in hit tests.
                  if (unit.group / 4 == 1) {
                     if (unit.isFinalFrameAfter(0)) {
                        unit.owner.skillActive = false;
                        unit.started = false;
                     }
                  }
                  break;
               case 33:
                  this.world.player.isCasting = true;
                  // Type 33 sets the shared world screenEffect to 2 while isFinalFrameAfter(3)
                  // holds and to -1 when the piece finishes. Other effects write the same field,
                  // so the last write in a tick decides it.
                  if (unit.isFinalFrameAfter(3)) {
                     this.world.screenEffect = 2;
                  }

                  if (unit.isFinalFrameAfter(0)) {
                     this.world.screenEffect = -1;
                     unit.owner.skillActive = false;
                     unit.started = false;
                  }
                  break;
               case 34:
               case 35:
                  this.world.player.isCasting = true;
                  // Types 34 and 35 set the screen effect on each tick that shows frame 0 and
                  // reset it to -1 when a piece finishes.
                  if (unit.frame == 0) {
                     this.world.screenEffect = 2;
                  }

                  if (unit.isFinalFrameAfter(0)) {
                     this.world.screenEffect = -1;
                     unit.owner.skillActive = false;
                     unit.started = false;
                  }
                  break;
               case 37:
                  if (unit.isFinalFrameAfter(0)) {
                     unit.owner.skillActive = false;
                     unit.started = false;
                  }
                  break;
               case 38:
                  // Type 38 uses hitCount as a tick counter, and every running type 38 piece adds
                  // to the same counter. Once it reaches 150, row 0 pieces switch to row 1, and a
                  // row 1 piece that finishes resets the counter and ends.
                  if (this.hitCount < 150) {
                     this.hitCount++;
                  } else {
                     if (unit.group == 0) {
                        unit.playAnimation(1, 0, 1);
                     }

                     if (unit.isFinalFrameAfter(0) && unit.group == 1) {
                        this.hitCount = 0;
                        unit.owner.skillActive = false;
                        unit.started = false;
                     }
                  }
                  break;
               case 39:
                  if (GfxUtil.inCircle(unit.offsetX, unit.offsetY, unit.originX, unit.originY - 15, unit.range)) {
                     switch (unit.rank) {
                        case 0:
                           unit.offsetY += unit.moveStep;
                           unit.offsetX -= unit.moveStep;
                           break;
                        case 1:
                           unit.offsetY += unit.moveStep;
                           break;
                        case 2:
                           unit.offsetY += unit.moveStep;
                           unit.offsetX += unit.moveStep;
                     }
                  } else {
                     unit.owner.skillActive = false;
                     unit.started = false;
                  }
                  break;
               case 40:
                  // Type 40 pieces fall 4 pixels a tick while in row 0. The lifeTicks step
                  // switches them to row 1, and finishing that row ends them.
                  if (unit.group / 4 == 0) {
                     unit.offsetY += 4;
                  }

                  if (unit.group / 4 == 1) {
                     if (unit.isFinalFrameAfter(0)) {
                        unit.owner.skillActive = false;
                        unit.started = false;
                     }
                  }
            }

            Rect hitBox;
            // Hit tests run only on ticks where frameTimer is 2, and only for frames that have a
            // hit rectangle. The rectangle is relative to the piece and is shifted to world
            // coordinates here.
            if (unit.frameTimer == 2
               && (hitBox = AnimationData.hitRect(this.world.images.getImage(unit.sheet, unit.animType), unit.group, unit.frame)) != null) {
               hitBox.x += unit.offsetX;
               hitBox.y += unit.offsetY;
               // The first branch handles enemy type-30 effects, except id 15, which hit both
               // monsters and the player. Priority 1 hits only monsters, and other team -1
               // effects hit only the player. The order matters: type-30 enemy effects must be
               // matched before the general team -1 branch.
               if (unit.actorId != 15 && skill.type == 30 && unit.team == -1) {
                  // Hits both the monsters and the player.
                  int monsterCount = this.world.monsters.size();

                  for (int m = 0; m < monsterCount; m++) {
                     Monster monster = (Monster)this.world.monsters.elementAt(m);
                     // A monster on a frame without a body box is skipped, as in the player-effect
                     // branch.
                     Rect body = AnimationData.frameRect(this.world.images.getImage(monster.sheet, monster.animType), monster.group, monster.frame);
                     if (body == null) {
                        continue;
                     }
                     body.x += monster.offsetX;
                     body.y += monster.offsetY;
                     // Skills with ids 6 and 9 affect only monsters flagged as special, and
                     // monsters with a maxHealth of 0 are never hit. The damage is negated when the
                     // hit is critical, and pushDamage receives that sign.
                     if ((unit.actorId != 6 || monster.info.special)
                        && monster.maxHealth != 0
                        && !monster.hitImmune
                        && GfxUtil.inRectWithMargin(body.x, body.y, body.width, body.height, hitBox.x, hitBox.y, hitBox.width, hitBox.height)
                        && canRecordHit(monster.actorId, unit, skill.type)
                        && monster.health > 0) {
                        // The piece's attack plus the shared magicAttackBonus feeds
                        // calculateDamage. The last argument is true in this branch and false in
                        // the player-effect branch.
                        int damage = monster.calculateDamage(unit.attack + magicAttackBonus, false, 2, true);
                        recordHit(monster.actorId, unit);
                        // A damaging hit on a monster whose behaviorId is at most 10 queues a move
                        // of 12 in the piece's facing.
                        if (damage != 0 && monster.info.behaviorId <= 10) {
                           monster.queueMove(unit.group % 4, 12);
                        }

                        if (monster.critical) {
                           damage = -damage;
                        }

                        monster.pushDamage(damage);
                     }
                  }

                  // Id 31 also acts on environment tiles of type 8 in group 2 that its hit
                  // rectangle touches. Each such tile plays group 3 once, queues group 4 and gets
                  // extraA set to 5.
                  if (unit.actorId == 31) {
                     for (int t = 0; t < this.world.env.size(); t++) {
                        MapTile tile;
                        Rect tileBox;
                        if ((tile = (MapTile)this.world.env.elementAt(t)).type == 8
                           && tile.group == 2
                           && (tileBox = AnimationData.frameRect(this.world.images.getImage(tile.sheet, tile.animType), tile.group, tile.frame)) != null) {
                           tileBox.x += tile.offsetX;
                           tileBox.y += tile.offsetY;
                           if (GfxUtil.inRectWithMargin(tileBox.x, tileBox.y, tileBox.width, tileBox.height, hitBox.x, hitBox.y, hitBox.width, hitBox.height)) {
                              tile.playAnimation(3, 0, 1);
                              tile.queueAnimation(4, 0, -1);
                              tile.extraA = 5;
                           }
                        }
                     }
                  }

                  // The player's body rectangle always comes from group 0 of the player's sheet,
                  // whatever the player's facing.
                  Rect playerBox = AnimationData.frameRect(
                     this.world.images.getImage(this.world.player.sheet, this.world.player.animType), 0, this.world.player.frame
                  );
                  playerBox.x += this.world.player.offsetX;
                  playerBox.y += this.world.player.offsetY;
                  // The player is hit only when not in action 5, not casting, touching the hit
                  // rectangle, under the piece's player-hit limit and with counter at 0. As
                  // markUsed raises playerHits by one per hit, a piece damages the player at most
                  // canUseAction's limit times.
                  if (!this.world.player.isAction(5)
                     && !this.world.player.isCasting
                     && GfxUtil.inRectWithMargin(playerBox.x, playerBox.y, playerBox.width, playerBox.height, hitBox.x, hitBox.y, hitBox.width, hitBox.height)
                     && canUseAction(unit, skill.type)
                     && this.world.player.counter == 0) {
                     // Type 14 and 26 pieces switch to rows 1 and 2 on contact, before the health
                     // check, so this also happens when the player is already dead.
                     if (skill.type == 14) {
                        unit.playAnimation(unit.group % 4, 1, 1);
                     }

                     if (skill.type == 26) {
                        unit.playAnimation(unit.group % 4, 2, 1);
                     }

                     if (this.world.player.health > 0) {
                        markUsed(unit);
                        // The roll succeeds with a chance of params[2] percent. For example, a
                        // params[2] of 30 applies statusEffect, with params[1] as moveStatusTicks,
                        // on about three hits in ten.
                        if (skill.statusEffect != -1 && GfxUtil.randomBelow(100) < skill.params[2]) {
                           this.world.player.moveStatus = skill.statusEffect;
                           this.world.player.moveStatusTicks = skill.params[1];
                        }

                        boolean fixedDamage = false;
                        // Normal damage is the owner's magicAttack plus the effect's damage. Id 33 instead
                        // deals its damage as fixed damage, which matches initStats, where that id
                        // skips level scaling.
                        int rawDamage = unit.owner.magicAttack + unit.damage;
                        if (unit.actorId == 33) {
                           fixedDamage = true;
                           rawDamage = unit.damage;
                        }

                        int damage;
                        if ((damage = this.world.player.applyDamage(rawDamage, false, fixedDamage)) != 0) {
                           // Only a hit that does damage triggers the player's reaction in the
                           // current facing, but the result is pushed even when it is zero.
                           this.world.player.triggerAction(this.world.player.group % 4);
                        }

                        this.world.player.pushDamage(damage);
                        // When the player dies, the hit marks the player to hold the final frame
                        // and sets diedFlag. It also hides the effect's owner.
                        if (this.world.player.health <= 0) {
                           unit.owner.skillActive = false;
                           this.world.player.diedFlag = true;
                           this.world.player.holdLastFrame = true;
                        }
                     }
                  }
               } else if (unit.team == 1) {
                  // Player's effect: hits the monsters.
                  int monsterCount = this.world.monsters.size();

                  for (int m = 0; m < monsterCount; m++) {
                     Monster monster = (Monster)this.world.monsters.elementAt(m);
                     Rect body;
                     if ((body = AnimationData.frameRect(this.world.images.getImage(monster.sheet, monster.animType), monster.group, monster.frame))
                        != null) {
                        body.x += monster.offsetX;
                        body.y += monster.offsetY;
                        if ((unit.actorId != 9 || monster.info.special)
                           && monster.maxHealth != 0
                           && !monster.hitImmune
                           && GfxUtil.inRectWithMargin(body.x, body.y, body.width, body.height, hitBox.x, hitBox.y, hitBox.width, hitBox.height)
                           && canRecordHit(monster.actorId, unit, skill.type)
                           && monster.health > 0) {
                           int damage = monster.calculateDamage(unit.attack + magicAttackBonus, false, 2, false);
                           recordHit(monster.actorId, unit);
                           if (damage != 0 && monster.info.behaviorId <= 10) {
                              monster.queueMove(unit.group % 4, 12);
                              monster.applyMove(SkillIcons.getSkill(unit.actorId));
                           }

                           if (monster.critical) {
                              damage = -damage;
                           }

                           monster.pushDamage(damage);
                        }
                     }
                  }
               } else if (unit.team == -1) {
                  // Enemy effect: hits the player.
                  if (unit.actorId == 31) {
                     for (int t = 0; t < this.world.env.size(); t++) {
                        MapTile tile;
                        Rect tileBox;
                        if ((tile = (MapTile)this.world.env.elementAt(t)).type == 8
                           && tile.group == 2
                           && (tileBox = AnimationData.frameRect(this.world.images.getImage(tile.sheet, tile.animType), tile.group, tile.frame)) != null) {
                           tileBox.x += tile.offsetX;
                           tileBox.y += tile.offsetY;
                           if (GfxUtil.inRectWithMargin(tileBox.x, tileBox.y, tileBox.width, tileBox.height, hitBox.x, hitBox.y, hitBox.width, hitBox.height)) {
                              tile.playAnimation(3, 0, 1);
                              tile.queueAnimation(4, 0, -1);
                              tile.extraA = 5;
                           }
                        }
                     }
                  }

                  Rect playerBox = AnimationData.frameRect(
                     this.world.images.getImage(this.world.player.sheet, this.world.player.animType), 0, this.world.player.frame
                  );
                  playerBox.x += this.world.player.offsetX;
                  playerBox.y += this.world.player.offsetY;
                  // Same conditions as the first branch, so the same per-piece limit and casting
                  // rule hold for all enemy effects.
                  if (!this.world.player.isAction(5)
                     && !this.world.player.isCasting
                     && GfxUtil.inRectWithMargin(playerBox.x, playerBox.y, playerBox.width, playerBox.height, hitBox.x, hitBox.y, hitBox.width, hitBox.height)
                     && canUseAction(unit, skill.type)
                     && this.world.player.counter == 0) {
                     if (skill.type == 14) {
                        unit.playAnimation(unit.group % 4, 1, 1);
                     }

                     if (skill.type == 26) {
                        unit.playAnimation(unit.group % 4, 2, 1);
                     }

                     // A type 29 piece ends on contact with the player.
                     if (skill.type == 29) {
                        unit.started = false;
                     }

                     // Type 7 pushes the player 24 away from the piece on each axis where the two
                     // positions differ, using the codes of the movement switches above: 0 up, 1
                     // down, 2 left, 3 right. An equal coordinate gives no push on that axis, and
                     // a diagonal offset pushes twice.
                     if (skill.type == 7) {
                        if (unit.offsetX < this.world.player.offsetX) {
                           this.world.knockPlayer(3, 24);
                        }

                        if (unit.offsetX > this.world.player.offsetX) {
                           this.world.knockPlayer(2, 24);
                        }

                        if (unit.offsetY < this.world.player.offsetY) {
                           this.world.knockPlayer(1, 24);
                        }

                        if (unit.offsetY > this.world.player.offsetY) {
                           this.world.knockPlayer(0, 24);
                        }
                     }

                     // From here on, the damage steps match the first branch.
                     if (this.world.player.health > 0) {
                        markUsed(unit);
                        if (skill.statusEffect != -1 && GfxUtil.randomBelow(100) < skill.params[2]) {
                           this.world.player.moveStatus = skill.statusEffect;
                           this.world.player.moveStatusTicks = skill.params[1];
                        }

                        boolean fixedDamage = false;
                        int rawDamage = unit.owner.magicAttack + unit.damage;
                        if (unit.actorId == 33) {
                           fixedDamage = true;
                           rawDamage = unit.damage;
                        }

                        int damage;
                        if ((damage = this.world.player.applyDamage(rawDamage, false, fixedDamage)) != 0) {
                           this.world.player.triggerAction(this.world.player.group % 4);
                        }

                        this.world.player.pushDamage(damage);
                        if (this.world.player.health <= 0) {
                           unit.owner.skillActive = false;
                           this.world.player.diedFlag = true;
                           this.world.player.holdLastFrame = true;
                        }
                     }
                  }
               }
            }
         } else {
            // The piece leaves both the merged walk and its own layer list. index is not advanced,
            // so the next piece is handled at the same index.
            effects.removeElementAt(index);
            int lowerCount = this.world.lowerEffects.size();
            if (index < lowerCount) {
               this.world.lowerEffects.removeElementAt(index);
            } else {
               this.world.upperEffects.removeElementAt(index - lowerCount);
            }
         }
      }
   }

   /**
    * Limits how many times one piece may hit the player: 2 for types 2 and 10, 9 for type 9, 3 for
    * type 11 and 1 for all others. For example, a type 11 piece can damage the player three times
    * before this returns false.
    */
   private static boolean canUseAction(SkillUnit effect, int type) {
      int limit = 1;
      if (type != 10 && type != 2) {
         if (type == 9) {
            limit = 9;
         } else if (type == 11) {
            limit = 3;
         }
      } else {
         limit = 2;
      }

      return effect.playerHits == limit ? false : true;
   }

   /**
    * Counts one player hit on the piece. It is called only when the player is still alive, so
    * contact with a dead player does not use up the limit.
    */
   private static void markUsed(SkillUnit effect) {
      effect.playerHits++;
   }

   /**
    * Adds to the piece's per-monster tally in hitLog, whose entries are {targetId, count}. hitLog
    * exists by this point because both callers evaluate canRecordHit, which creates it, earlier in
    * the same condition.
    */
   private static void recordHit(int targetId, SkillUnit effect) {
      int size = effect.hitLog.size();

      int index;
      for (index = 0; index < size; index++) {
         int[] entry;
         if ((entry = (int[])effect.hitLog.elementAt(index))[0] == targetId) {
            entry[1]++;
         }
      }

      if (index == size) {
         effect.hitLog.addElement(new int[]{targetId, 1});
      }
   }

   /**
    * Decides from hitLog whether this piece may hit monster targetId again. Types 8 and 9 are not
    * limited. Types 14, 29, 26, 23, 11 and 15 block a target once its count is 1, types 6 and 7 at
    * 2, and type 20 at 3. All other types get a limit of 0, which no entry holds because recordHit
    * starts counts at 1, so the log never blocks them.
    */
   private static boolean canRecordHit(int targetId, SkillUnit effect, int type) {
      // The log is created on first use with an initial capacity of three entries.
      if (effect.hitLog == null) {
         effect.hitLog = new Vector<>(3);
      }

      int limit = 0;
      if (type != 8 && type != 9) {
         if (type != 14 && type != 29 && type != 26 && type != 23 && type != 11 && type != 15) {
            if (type != 6 && type != 7) {
               if (type == 20) {
                  limit = 3;
               }
            } else {
               limit = 2;
            }
         } else {
            limit = 1;
         }

         int size = effect.hitLog.size();

         for (int i = 0; i < size; i++) {
            int[] entry;
            if ((entry = (int[])effect.hitLog.elementAt(i))[0] == targetId && entry[1] == limit) {
               return false;
            }
         }

         return true;
      }

      return true;
   }

   // Returns the {x, y} start positions of the pieces a skill of the given type spawns.
   private Vector buildTargets(int type, int range, PathWalker caster, int variant) {
      // Several cases add the single pos array, some more than once; spawnUnits copies the
      // coordinates out at once, so they all keep the values set last. Types without a case, such
      // as 16 and 32, return an empty vector.
      Vector targets = new Vector<>();
      int[] pos = new int[2];
      switch (type) {
         case 3:
         case 4:
         case 7:
            // Types 3, 4 and 7 use one point 91 pixels above the caster; pieces of types 3 and 4
            // then follow their owner in updateAll.
            pos[0] = caster.offsetX;
            pos[1] = caster.offsetY - 1 - 90;
            targets.addElement(pos);
            break;
         case 5:
            // Type 5 builds three rings of eight directions, each ring 30 pixels further out,
            // listed ring by ring as spawnUnits expects for its per-ring delay. For a caster at
            // (100, 200), ring 1 direction 2 is (100 + 20 + 30, 200 - 20) = (150, 180).
            for (int ring = 0; ring < 3; ring++) {
               for (int dir = 0; dir < 8; dir++) {
                  int[] point;
                  (point = new int[2])[0] = caster.offsetX;
                  point[1] = caster.offsetY;
                  switch (dir) {
                     case 0:
                        // Direction 0 points straight up. Direction 4 sits on the caster in ring 0
                        // and moves straight down in later rings.
                        point[1] -= 42 + ring * 30;
                        break;
                     case 1:
                        point[0] += 16;
                        point[1] -= 36;
                        point[0] += ring * 30;
                        point[1] -= ring * 30;
                        break;
                     case 2:
                        point[0] += 20;
                        point[1] -= 20;
                        point[0] += ring * 30;
                        break;
                     case 3:
                        point[0] += 12;
                        point[1] -= 8;
                        point[0] += ring * 30;
                        point[1] += ring * 30;
                        break;
                     case 4:
                        point[1] += ring * 30;
                        break;
                     case 5:
                        point[0] -= 12;
                        point[1] -= 8;
                        point[0] -= ring * 30;
                        point[1] += ring * 30;
                        break;
                     case 6:
                        point[0] -= 20;
                        point[1] -= 20;
                        point[0] -= ring * 30;
                        break;
                     case 7:
                        point[0] -= 16;
                        point[1] -= 36;
                        point[0] -= ring * 30;
                        point[1] -= ring * 30;
                  }

                  targets.addElement(point);
               }
            }
            break;
         case 6:
            pos[0] = caster.offsetX;
            pos[1] = caster.offsetY - 1;
            targets.addElement(pos);
            break;
         case 8:
            for (int row = 0; row < 8; row++) {
               // Type 8 builds eight rows of four points that march away in the caster's facing,
               // 25 pixels per row. Odd rows shift 5 one way and even rows 5 the other, to stagger
               // them. Facing up, row 0 has points at x - 15, x + 5, x - 35 and x + 25, all at y -
               // 20.
               int shift = row % 2 == 1 ? 5 : -5;
               switch (caster.group % 4) {
                  case 0:
                     targets.addElement(new int[]{caster.offsetX - 10 + shift, caster.offsetY - 20 - row * 25});
                     targets.addElement(new int[]{caster.offsetX + 10 + shift, caster.offsetY - 20 - row * 25});
                     targets.addElement(new int[]{caster.offsetX - 30 + shift, caster.offsetY - 20 - row * 25});
                     targets.addElement(new int[]{caster.offsetX + 30 + shift, caster.offsetY - 20 - row * 25});
                     break;
                  case 1:
                     targets.addElement(new int[]{caster.offsetX - 10 + shift, caster.offsetY + 10 + row * 25});
                     targets.addElement(new int[]{caster.offsetX + 10 + shift, caster.offsetY + 10 + row * 25});
                     targets.addElement(new int[]{caster.offsetX - 30 + shift, caster.offsetY + 10 + row * 25});
                     targets.addElement(new int[]{caster.offsetX + 30 + shift, caster.offsetY + 10 + row * 25});
                     break;
                  case 2:
                     targets.addElement(new int[]{caster.offsetX - 15 - row * 25, caster.offsetY - 10 + shift});
                     targets.addElement(new int[]{caster.offsetX - 15 - row * 25, caster.offsetY + 10 + shift});
                     targets.addElement(new int[]{caster.offsetX - 15 - row * 25, caster.offsetY + 30 + shift});
                     targets.addElement(new int[]{caster.offsetX - 15 - row * 25, caster.offsetY - 30 + shift});
                     break;
                  case 3:
                     targets.addElement(new int[]{caster.offsetX + 15 + row * 25, caster.offsetY - 10 + shift});
                     targets.addElement(new int[]{caster.offsetX + 15 + row * 25, caster.offsetY + 10 + shift});
                     targets.addElement(new int[]{caster.offsetX + 15 + row * 25, caster.offsetY + 30 + shift});
                     targets.addElement(new int[]{caster.offsetX + 15 + row * 25, caster.offsetY - 30 + shift});
               }
            }
            break;
         case 9:
            // Type 9 uses two points 50 pixels left and right of the caster and 40 above.
            for (int i = 0; i < 2; i++) {
               int[] point;
               (point = new int[2])[0] = caster.offsetX - 50 + i * 100;
               point[1] = caster.offsetY - 40;
               targets.addElement(point);
            }
            break;
         case 10:
            pos[0] = caster.offsetX;
            pos[1] = caster.offsetY - 60;
            targets.addElement(pos);
            break;
         case 11:
            // Type 11 uses a left, a centre and a right point: the side points sit 97 out and 75
            // up, the centre 31 up.
            for (int i = 0; i < 3; i++) {
               int[] point;
               (point = new int[2])[0] = caster.offsetX;
               point[1] = caster.offsetY;
               switch (i) {
                  case 0:
                     point[0] -= 97;
                     point[1] -= 75;
                     break;
                  case 1:
                     point[1] -= 31;
                     break;
                  default:
                     point[0] += 97;
                     point[1] -= 75;
               }

               targets.addElement(point);
            }
            break;
         case 12:
            // Type 12 uses four points in a shallow arc above the caster, listed left to right, so
            // index i, which becomes the piece's rank, also runs left to right.
            for (int i = 0; i < 4; i++) {
               int[] point;
               (point = new int[2])[0] = caster.offsetX;
               point[1] = caster.offsetY;
               switch (i) {
                  case 0:
                     point[0] -= 100;
                     point[1] -= 100;
                     break;
                  case 1:
                     point[0] -= 52;
                     point[1] -= 80;
                     break;
                  case 2:
                     point[0] += 52;
                     point[1] -= 80;
                     break;
                  default:
                     point[0] += 100;
                     point[1] -= 100;
               }

               targets.addElement(point);
            }
            break;
         case 13:
            // Type 13 stacks five identical points just above the player, not the caster;
            // spawnUnits staggers their start by 10 ticks.
            for (int i = 0; i < 5; i++) {
               int[] point;
               (point = new int[2])[0] = this.world.player.offsetX;
               point[1] = this.world.player.offsetY - 1;
               targets.addElement(point);
            }
            break;
         case 14:
         case 23:
         case 29:
         case 30:
         case 40: {
            // dy and dx extend the default placement below. Variant 0 gives dy 5, variant 33 gives
            // dy 40 only while extendedRange is set, variant 44 gives dy 16, and every other
            // variant leaves both at 0.
            int dy = 0;
            int dx = 0;
            if (variant == 0) {
               dy = 5;
            } else if (variant == 33 && GameWorld.extendedRange) {
               dy = 40;
               dx = 0;
            } else if (variant == 44) {
               dy = 16;
               dx = 0;
            }

            // Variant 43 applies only when the player casts. It adds 40 in both directions when
            // facing up or down and only the sideways 40 when facing left or right.
            if (variant == 43 && caster == this.world.player) {
               dy = 40;
               dx = 40;
               if (caster.group % 4 != 3) {
                  if (caster.group % 4 == 2) {
                     dy = 0;
                  }
               } else {
                  dy = 0;
               }
            }

            // Facing 0 (up) places the point 30 + dy above the caster, facing 1 (down) 1 + dy
            // below, and facing 2 or 3 15 + dx to that side and dy up. For example, with variant
            // 43 the player facing right gets (x + 55, y).
            switch (caster.group % 4) {
               case 0:
                  // Variant 0 puts the point on the caster, one pixel lower. Facing down has no
                  // such case, so the default branch applies dy 5 and gives y + 6.
                  if (variant == 0) {
                     pos[0] = caster.offsetX;
                     pos[1] = caster.offsetY + 1;
                  } else if (variant == 34) {
                     pos[0] = caster.offsetX - 16;
                     pos[1] = caster.offsetY - 34;
                  } else if (variant == 47 && caster.sheet == 6 || variant == 33 && !GameWorld.extendedRange) {
                     pos[0] = caster.offsetX;
                     pos[1] = caster.offsetY - 20;
                  } else {
                     pos[0] = caster.offsetX;
                     pos[1] = caster.offsetY - 30 - dy;
                  }
                  break;
               case 1:
                  if (variant == 34) {
                     pos[0] = caster.offsetX + 16;
                     pos[1] = caster.offsetY + 24;
                  } else if (variant == 47 && caster.sheet == 6 || variant == 33 && !GameWorld.extendedRange) {
                     pos[0] = caster.offsetX;
                     pos[1] = caster.offsetY + 15;
                  } else {
                     pos[0] = caster.offsetX;
                     pos[1] = caster.offsetY + 1 + dy;
                  }
                  break;
               case 2:
                  if (variant == 0) {
                     pos[0] = caster.offsetX;
                     pos[1] = caster.offsetY + 1;
                  } else if (variant == 34) {
                     pos[0] = caster.offsetX - 24;
                     pos[1] = caster.offsetY - 16;
                  } else if (variant == 47 && caster.sheet == 6 || variant == 33 && !GameWorld.extendedRange) {
                     pos[0] = caster.offsetX - 15;
                     pos[1] = caster.offsetY - 3;
                  } else if (variant == 47 && caster.sheet == 11) {
                     pos[0] = caster.offsetX - 15;
                     pos[1] = caster.offsetY - 23;
                  } else {
                     pos[0] = caster.offsetX - 15 - dx;
                     pos[1] = caster.offsetY - dy;
                  }
                  break;
               case 3:
                  if (variant == 0) {
                     pos[0] = caster.offsetX;
                     pos[1] = caster.offsetY + 1;
                  } else if (variant == 47 && caster.sheet == 6 || variant == 33 && !GameWorld.extendedRange) {
                     pos[0] = caster.offsetX + 15;
                     pos[1] = caster.offsetY - 3;
                  } else if (variant == 34) {
                     pos[0] = caster.offsetX + 24;
                     pos[1] = caster.offsetY - 16;
                  } else if (variant == 47 && caster.sheet == 11) {
                     pos[0] = caster.offsetX + 15;
                     pos[1] = caster.offsetY - 23;
                  } else {
                     pos[0] = caster.offsetX + 15 + dx;
                     pos[1] = caster.offsetY - dy;
                  }
            }

            targets.addElement(pos);
            break;
         }
         case 15:
            for (int i = 0; i < 8; i++) {
               int[] point;
               (point = new int[2])[0] = caster.offsetX;
               point[1] = caster.offsetY;
               switch (i % 4) {
                  case 0:
                     point[1] -= 40;
                     break;
                  case 1:
                     point[1] += 10;
                     break;
                  case 2:
                     point[0] -= 35;
                     point[1] -= 35;
                     break;
                  case 3:
                     point[0] += 35;
                     point[1] -= 35;
               }

               targets.addElement(point);
            }
            break;
         case 16:
         case 32:
         case 36:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         default:
            break;
         case 17: {
            // Resets the shared landing counter, which updateAll compares with 7, the number of
            // points built here.
            this.hitCount = 0;
            // Type 17 builds seven points in a hexagon around a centre shifted 28 right and 28 up
            // from the middle of the view: the centre itself, two points 100 to either side and
            // four at 50 across and 85 up or down.
            int centerX = this.world.cameraX + 28 + GameWorld.screen.screenWidth / 2;
            int centerY = this.world.cameraY - 28 + GameWorld.screen.screenHeight / 2;
            int[][] points;
            (points = new int[7][2])[3][0] = centerX - 50;
            points[3][1] = centerY - 85;
            points[5][0] = centerX + 50;
            points[5][1] = centerY - 85;
            points[6][0] = centerX + 100;
            points[6][1] = centerY;
            points[0][0] = centerX;
            points[0][1] = centerY;
            points[4][0] = centerX - 100;
            points[4][1] = centerY;
            points[1][0] = centerX - 50;
            points[1][1] = centerY + 85;
            points[2][0] = centerX + 50;
            points[2][1] = centerY + 85;

            for (int i = 0; i < points.length; i++) {
               // Each point is lifted half a screen. With a screen height of 320, a point starts
               // 160 pixels above its hexagon position and falls back to it in updateAll.
               points[i][1] -= GameWorld.screen.screenHeight / 2;
               targets.addElement(points[i]);
            }
            break;
         }
         case 18:
            for (int i = 0; i < 4; i++) {
               switch (caster.group % 4) {
                  case 0:
                     pos[0] = caster.offsetX;
                     pos[1] = caster.offsetY - 30;
                     break;
                  case 1:
                     pos[0] = caster.offsetX;
                     pos[1] = caster.offsetY + 10;
                     break;
                  case 2:
                     pos[0] = caster.offsetX - 5;
                     pos[1] = caster.offsetY - 15;
                     break;
                  case 3:
                     pos[0] = caster.offsetX + 5;
                     pos[1] = caster.offsetY - 15;
               }

               targets.addElement(pos);
            }
            break;
         case 19:
            // When the caster's animType is 1, a piece is placed on each started monster within
            // range. If no monster qualifies, no pieces are spawned. For any other animType, a
            // single piece targets the player.
            if (caster.animType == 1) {
               int monsterCount = this.world.monsters.size();

               for (int i = 0; i < monsterCount; i++) {
                  Monster monster;
                  if ((monster = (Monster)this.world.monsters.elementAt(i)).started
                     && GfxUtil.inCircle(caster.offsetX, caster.offsetY, monster.offsetX, monster.offsetY, range)) {
                     int[] point;
                     (point = new int[2])[0] = monster.offsetX;
                     point[1] = monster.offsetY + 1;
                     targets.addElement(point);
                  }
               }
            } else {
               pos[0] = this.world.player.offsetX;
               pos[1] = this.world.player.offsetY + 1;
               targets.addElement(pos);
            }
            break;
         case 20:
            switch (caster.group % 4) {
               case 0:
                  pos[0] = caster.offsetX;
                  pos[1] = caster.offsetY;
                  break;
               case 1:
                  pos[0] = caster.offsetX;
                  pos[1] = caster.offsetY - 30;
                  break;
               case 2:
                  pos[0] = caster.offsetX + 15;
                  pos[1] = caster.offsetY - 15;
                  break;
               case 3:
                  pos[0] = caster.offsetX - 15;
                  pos[1] = caster.offsetY - 15;
            }

            targets.addElement(pos);
            break;
         case 21:
            pos[0] = caster.offsetX;
            pos[1] = caster.offsetY - 4;
            targets.addElement(pos);
            break;
         case 22: {
            int baseX = this.world.cameraX + 90;
            int baseY = this.world.cameraY + 50 + GameWorld.screen.screenHeight / 2;
            int[][] points = new int[24][2];
            // A new array is built on each call, so spawnUnits reads the pattern of the cast it is
            // spawning.
            this.spawnPattern = new byte[points.length];
            points[0][0] = baseX;
            points[0][1] = baseY - 50;
            this.spawnPattern[0] = 0;
            points[1][0] = baseX;
            points[1][1] = baseY;
            this.spawnPattern[1] = 0;
            points[2][0] = baseX;
            points[2][1] = baseY + 50;
            this.spawnPattern[2] = 0;
            points[3][0] = baseX;
            points[3][1] = baseY - 50;
            this.spawnPattern[3] = 1;
            points[4][0] = baseX;
            points[4][1] = baseY;
            this.spawnPattern[4] = 1;
            points[5][0] = baseX;
            points[5][1] = baseY + 50;
            this.spawnPattern[5] = 1;
            points[6][0] = baseX;
            points[6][1] = baseY - 50;
            this.spawnPattern[6] = 0;
            points[7][0] = baseX;
            points[7][1] = baseY;
            this.spawnPattern[7] = 0;
            points[8][0] = baseX;
            points[8][1] = baseY + 50;
            this.spawnPattern[8] = 0;
            points[9][0] = baseX;
            points[9][1] = baseY - 50;
            this.spawnPattern[9] = 1;
            points[10][0] = baseX;
            points[10][1] = baseY;
            this.spawnPattern[10] = 1;
            points[11][0] = baseX;
            points[11][1] = baseY + 50;
            this.spawnPattern[11] = 1;
            points[12][0] = baseX;
            points[12][1] = baseY - 50;
            this.spawnPattern[12] = 0;
            points[13][0] = baseX;
            points[13][1] = baseY;
            this.spawnPattern[13] = 0;
            points[14][0] = baseX;
            points[14][1] = baseY + 50;
            this.spawnPattern[14] = 0;
            points[15][0] = baseX;
            points[15][1] = baseY - 50;
            this.spawnPattern[15] = 1;
            points[16][0] = baseX;
            points[16][1] = baseY;
            this.spawnPattern[16] = 1;
            points[17][0] = baseX;
            points[17][1] = baseY + 50;
            this.spawnPattern[17] = 1;
            points[18][0] = baseX;
            points[18][1] = baseY - 50;
            this.spawnPattern[18] = 0;
            points[19][0] = baseX;
            points[19][1] = baseY;
            this.spawnPattern[19] = 0;
            points[20][0] = baseX;
            points[20][1] = baseY + 50;
            this.spawnPattern[20] = 0;
            points[21][0] = baseX;
            points[21][1] = baseY - 50;
            this.spawnPattern[21] = 1;
            points[22][0] = baseX;
            points[22][1] = baseY;
            this.spawnPattern[22] = 1;
            points[23][0] = baseX;
            points[23][1] = baseY + 50;
            this.spawnPattern[23] = 1;

            for (int i = 0; i < points.length; i++) {
               targets.addElement(points[i]);
            }
            break;
         }
         case 24:
         case 26: {
            // Types 24 and 26 use one point offset by facing and variant. Variant 9 reaches
            // farthest, variants 34 and 35 less far, and other variants use the caster's own
            // position. Facing left with variant 9 gives (x - 36, y - 32).
            int dy = 0;
            int dx = 0;
            switch (caster.group % 4) {
               case 0:
                  if (variant == 9) {
                     dy = -80;
                     dx = 0;
                  } else if (variant == 34 || variant == 35) {
                     dy = -48;
                     dx = 0;
                  }
                  break;
               case 1:
                  if (variant == 9) {
                     dy = -23;
                     dx = 0;
                  } else if (variant == 34 || variant == 35) {
                     dy = -13;
                     dx = 0;
                  }
                  break;
               case 2:
                  if (variant == 9) {
                     dy = -32;
                     dx = -36;
                  } else if (variant == 34 || variant == 35) {
                     dy = -25;
                     dx = -18;
                  }
                  break;
               case 3:
                  if (variant == 9) {
                     dy = -32;
                     dx = 36;
                  } else if (variant == 34 || variant == 35) {
                     dy = -25;
                     dx = 18;
                  }
            }

            pos[0] = caster.offsetX + dx;
            pos[1] = caster.offsetY + dy;
            targets.addElement(pos);
            break;
         }
         case 25: {
            int[] point;
            (point = new int[2])[0] = this.world.player.offsetX;
            point[1] = this.world.player.offsetY - 1;
            targets.addElement(point);
            break;
         }
         case 27:
            // Type 27 resets the shared bounce counter and drift sign, then stacks three points 34
            // above the caster. The pieces separate only through their lanes in updateAll.
            this.hitCount = 0;
            this.facingSign = 1;

            for (int i = 0; i < 3; i++) {
               int[] point;
               (point = new int[2])[0] = caster.offsetX;
               point[1] = caster.offsetY - 34;
               targets.addElement(point);
            }
            break;
         case 28: {
            // Type 28 builds five points in a row near the top-left of the view, 45 pixels apart,
            // starting at (cameraX + 30, cameraY + 30).
            int startX = this.world.cameraX + 30;
            int startY = this.world.cameraY + 30;
            int[][] points = new int[5][2];

            for (int i = 0; i < points.length; i++) {
               points[i][0] = startX + i * 45;
               points[i][1] = startY;
               targets.addElement(points[i]);
            }
            break;
         }
         case 31:
            // Type 31 builds three points in a line along the caster's facing, 35 pixels apart.
            // Facing right starts at 30 instead of 35, and the sideways lines sit 5 below the
            // caster.
            for (int i = 0; i < 3; i++) {
               int[] point = new int[2];
               switch (caster.group % 4) {
                  case 0:
                     point[0] = caster.offsetX;
                     point[1] = caster.offsetY - 35 - i * 35;
                     break;
                  case 1:
                     point[0] = caster.offsetX;
                     point[1] = caster.offsetY + 35 + i * 35;
                     break;
                  case 2:
                     point[0] = caster.offsetX - 35 - i * 35;
                     point[1] = caster.offsetY + 5;
                     break;
                  case 3:
                     point[0] = caster.offsetX + 30 + i * 35;
                     point[1] = caster.offsetY + 5;
               }

               targets.addElement(point);
            }
            break;
         case 33: {
            // Type 33 repeats a five-point pattern three times around a centre 28 above the
            // caster. With the 5-tick stagger from spawnUnits, each repeat begins 25 ticks after
            // the one before.
            int x = caster.offsetX;
            int y = caster.offsetY - 28;
            int[][] points;
            (points = new int[15][2])[0][0] = x - 25;
            points[0][1] = y - 42;
            points[1][0] = x;
            points[1][1] = y;
            points[2][0] = x - 50;
            points[2][1] = y;
            points[3][0] = x - 25;
            points[3][1] = y + 42;
            points[4][0] = x + 25;
            points[4][1] = y + 42;
            points[5][0] = x - 25;
            points[5][1] = y - 42;
            points[6][0] = x;
            points[6][1] = y;
            points[7][0] = x - 50;
            points[7][1] = y;
            points[8][0] = x - 25;
            points[8][1] = y + 42;
            points[9][0] = x + 25;
            points[9][1] = y + 42;
            points[10][0] = x - 25;
            points[10][1] = y - 42;
            points[11][0] = x;
            points[11][1] = y;
            points[12][0] = x - 50;
            points[12][1] = y;
            points[13][0] = x - 25;
            points[13][1] = y + 42;
            points[14][0] = x + 25;
            points[14][1] = y + 42;

            for (int i = 0; i < points.length; i++) {
               targets.addElement(points[i]);
            }
            break;
         }
         case 34: {
            int x = caster.offsetX;
            int y = caster.offsetY;
            // Type 34 builds twelve scattered points measured in thirds of half the screen width.
            // For a width of 240, halfWidth / 3 is 40, so the outermost points sit 80 pixels to
            // the side.
            int halfWidth = GameWorld.screen.screenWidth >> 1;
            int[][] points;
            (points = new int[12][2])[0][0] = x + (halfWidth / 3 << 1);
            points[0][1] = y + 75;
            points[1][0] = x + 30;
            points[1][1] = y - 35;
            points[2][0] = x - (halfWidth / 3 << 1);
            points[2][1] = y + 50;
            points[3][0] = x - halfWidth / 3;
            points[3][1] = y + 35;
            points[4][0] = x + (halfWidth / 3 << 1);
            points[4][1] = y - 50;
            points[5][0] = x + 35;
            points[5][1] = y + 35;
            points[6][0] = x - halfWidth / 3;
            points[6][1] = y + 50;
            points[7][0] = x + halfWidth / 3;
            points[7][1] = y - 35;
            points[8][0] = x - (halfWidth / 3 << 1);
            points[8][1] = y - 75;
            points[9][0] = x + 40;
            points[9][1] = y - 35;
            points[10][0] = x - (halfWidth / 3 << 1) + 20;
            points[10][1] = y;
            points[11][0] = x + halfWidth / 4 * 3;
            points[11][1] = y + 45;

            for (int i = 0; i < points.length; i++) {
               targets.addElement(points[i]);
            }
            break;
         }
         case 35: {
            int x = caster.offsetX;
            int y = caster.offsetY;
            int[][] points;
            (points = new int[20][2])[0][0] = x - 45;
            points[0][1] = y - 50;
            points[1][0] = x + 30;
            points[1][1] = y + 45;
            points[2][0] = x - 35;
            points[2][1] = y + 35;
            points[3][0] = x + 20;
            points[3][1] = y + 75;
            points[4][0] = x - 30;
            points[4][1] = y;
            points[5][0] = x + 30;
            points[5][1] = y;
            points[6][0] = x;
            points[6][1] = y - 30;
            points[7][0] = x;
            points[7][1] = y + 30;
            points[8][0] = x - 50;
            points[8][1] = y;
            points[9][0] = x + 50;
            points[9][1] = y;
            points[10][0] = x;
            points[10][1] = y - 50;
            points[11][0] = x;
            points[11][1] = y + 50;
            points[12][0] = x - 70;
            points[12][1] = y;
            points[13][0] = x + 70;
            points[13][1] = y;
            points[14][0] = x;
            points[14][1] = y - 70;
            points[15][0] = x;
            points[15][1] = y + 70;
            points[16][0] = x - 90;
            points[16][1] = y;
            points[17][0] = x + 90;
            points[17][1] = y;
            points[18][0] = x;
            points[18][1] = y - 90;
            points[19][0] = x;
            points[19][1] = y + 90;

            for (int i = 0; i < points.length; i++) {
               targets.addElement(points[i]);
            }
            break;
         }
         case 37:
            for (int i = 0; i < 8; i++) {
               int[] point;
               (point = new int[2])[0] = GfxUtil.randomRange(caster.offsetX - 100, caster.offsetX + 100);
               point[1] = GfxUtil.randomRange(140, 280);
               targets.addElement(point);
            }
            break;
         case 38:
            for (int i = 0; i < 4; i++) {
               int[] point;
               (point = new int[2])[0] = caster.offsetX - 70 + i * 40;
               point[1] = caster.offsetY;
               targets.addElement(point);
            }
            break;
         case 39:
            pos[0] = caster.offsetX;
            // Type 39 gives all three pieces the same point 58 above the caster; they then spread
            // by rank in updateAll.
            pos[1] = caster.offsetY - 58;

            for (int i = 0; i < 3; i++) {
               targets.addElement(pos);
            }
      }

      return targets;
   }

   static {
      Static.regClass(12);
      cinitclone();
   }

   public static void cinitclone() {
   }

   /**
    * Zeroes all four shared buff slots, which is the same as resetSlot(8). The slots are static,
    * so this affects every controller.
    */
   public static void clears() {
      physAttackBonus = 0;
      physDefenseBonus = 0;
      magicAttackBonus = 0;
      magicDefenseBonus = 0;
   }
}
