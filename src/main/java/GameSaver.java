/*
 * Saves game progress into MIDP record stores and restores it. A shared store, named
 * MainScreen.gameName plus "GameStore", holds the reward flags and the time label of each slot. A
 * separate store per slot, named with "Game" and the slot number, holds the world and player
 * state. All reads and writes go through one byte buffer and its cursor bufPos, using
 * writeBool/writeInt and readBool/readInt, so saveGame and loadSlot must visit fields in exactly
 * the same order and apply the same slot-99 tests. Slot 99 is a reduced save that skips position,
 * counters, pair tables, event lists and hotkeys, and it shows no message.
 */
import javax.microedition.rms.RecordStore;

public final class GameSaver {

    private GameWorld state;
    private MainScreen screen;
    /**
     * Working byte array used by every encode and decode. saveGame replaces it with a fresh
     * 10000-byte array for each record, and the load methods replace it with the stored record, so
     * its contents matter only within one call.
     */
    private byte[] buffer = null;
    /**
     * Cursor into buffer. Each bool moves it by one byte and each int by five. Every method resets
     * it to 0 before it starts a record, and after a save it equals the number of bytes stored.
     */
    private int bufPos = 0;

    /**
     * Keeps references to the live world and screen. Later loads write straight into these objects
     * rather than building new ones.
     */
    public GameSaver(GameWorld game, MainScreen screen) {
        this.state = game;
        this.screen = screen;
        this.bufPos = 0;
    }

    /**
     * Restores the shared record: the reward flags, the pending index and the time label of each
     * slot. An empty store means nothing was saved and leaves every value as it is. Slots stored
     * as false keep their current labels, because setTime is called only for slots flagged true.
     * Any exception, such as a record shorter than the fields read, only prints a message, and
     * whatever was read up to that point stays in place.
     */
    public final void loadGame() {
        RecordStore rs = null;
        try {
            // Passing true creates the store if it is missing, so on a first launch the store is
            // empty and the method takes the return below.
            rs = RecordStore.openRecordStore(new StringBuffer().append(MainScreen.gameName).append("GameStore").toString(), true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return;
            }
            this.bufPos = 0;
            // saveGame writes this store as a single record with ID 1, so that record is the whole
            // shared state.
            this.buffer = rs.getRecord(1);
            // These reads must match the write order in saveGame exactly. The format has no field
            // tags, so any mismatch shifts every later value.
            RewardSms.rewardItem0Claimed = this.readBool();
            RewardSms.rewardItem4Claimed = this.readBool();
            RewardSms.rewardItem7Claimed = this.readBool();
            RewardSms.rewardItem8Claimed = this.readBool();
            RewardSms.rewardItem9Claimed = this.readBool();
            RewardSms.ready = this.readBool();
            RewardSms.rewardItem12Claimed = this.readBool();
            RewardSms.pendingIndex = this.readInt();
            // Each label has a presence flag, followed by an int only when the flag is true.
            for (int i = 0; i < this.screen.timeLabels.length; i++) {
                if (this.readBool()) {
                    this.screen.setTime(i, this.readInt());
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("load game error");
        }
    }

    /**
     * Writes the shared record, unless saveSlot is 99, and then the slot record. Each part catches
     * its own exceptions, so a failure in the shared part still lets the slot record be written.
     * The slot store name includes the number, so slot 3 uses gameName + "Game3" and slot 99 uses
     * gameName + "Game99". Running past the 10000-byte buffer throws before the record is stored,
     * and the catch prints how far encoding got.
     */
    public final void saveGame(int saveSlot) {
        if (saveSlot != 99) {
            // shared store: reward flags and the play time of every slot
            RecordStore recordStore = null;
            try {
                // Each record gets a fresh buffer, so no bytes from an earlier record remain in
                // it.
                this.buffer = null;
                this.buffer = new byte[10000];
                this.bufPos = 0;
                this.writeBool(RewardSms.rewardItem0Claimed);
                this.writeBool(RewardSms.rewardItem4Claimed);
                this.writeBool(RewardSms.rewardItem7Claimed);
                this.writeBool(RewardSms.rewardItem8Claimed);
                this.writeBool(RewardSms.rewardItem9Claimed);
                this.writeBool(RewardSms.ready);
                this.writeBool(RewardSms.rewardItem12Claimed);
                this.writeInt(RewardSms.pendingIndex);
                recordStore = RecordStore.openRecordStore(new StringBuffer().append(MainScreen.gameName).append("GameStore").toString(), true);
                // Adds the whole minutes since lastTimeMillis, plus one, so every save counts at
                // least one minute. For example, 150 seconds gives 150000 ms / 1000 / 60 = 2, plus
                // 1, which adds 3. The clock is then reset so the same span is not counted twice.
                this.state.totalMinutes += (System.currentTimeMillis() - this.state.lastTimeMillis) / 1000L / 60L + 1L;
                this.state.lastTimeMillis = System.currentTimeMillis();
                // The label of the slot being saved is updated first, so the loop below encodes
                // its new time along with the other slots.
                this.screen.setTime(saveSlot, this.state.totalMinutes);
                int i = 0;
                while (i < this.screen.timeLabels.length) {
                    // A label equal to "Không" marks an empty slot and is stored as a bare false.
                    // Any other label is parsed as hours:minutes and stored as total minutes, so
                    // "2:15" becomes 2 * 60 + 15 = 135. A label with no colon makes indexOf return
                    // -1, substring throws, and the shared record is not stored.
                    if (this.screen.timeLabels[i].equals("Không")) {
                        this.writeBool(false);
                    } else {
                        this.writeBool(true);
                        int index = this.screen.timeLabels[i].indexOf(":", 0);
                        this.writeInt(Integer.parseInt(this.screen.timeLabels[i].substring(0, index)) * 60
                                + Integer.parseInt(this.screen.timeLabels[i].substring(index + 1, this.screen.timeLabels[i].length())));
                    }
                    i++;
                }
                // In a new store, addRecord creates the record with ID 1. Later saves overwrite
                // that same record through setRecord.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(this.buffer, 0, this.bufPos);
                } else {
                    recordStore.setRecord(1, this.buffer, 0, this.bufPos);
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
                System.out.println("save game error");
            }
        }
        RecordStore slotStore = null;
        try {
            this.buffer = null;
            this.buffer = new byte[10000];
            this.bufPos = 0;
            slotStore = RecordStore.openRecordStore(new StringBuffer().append(MainScreen.gameName).append("Game").append(saveSlot).toString(), true);
            // Scale is the first field of every slot record, slot 99 included.
            this.writeInt(MainScreen.scale);
            if (saveSlot != 99) {
                this.writeInt(this.state.player.offsetX);
                this.writeInt(this.state.player.offsetY);
                // Only group modulo 4 is kept, so a group of 6 is saved as 2. loadSlot assigns the
                // stored value back without changing it.
                this.writeInt(this.state.player.group % 4);
                this.writeInt(GameWorld.gameMode);
                this.writeInt(this.state.gold);
                this.writeInt(this.state.souls);
            }
            // Fixed-size arrays are written without a length. loadSlot fills them using the
            // lengths it finds at load time, and those must equal the lengths at save time, or
            // every later field is read from the wrong offset.
            for (int i = 0; i < this.state.rewards.length; i++) {
                this.writeInt(this.state.rewards[i]);
            }
            for (int i = 0; i < this.state.weaponLog.length; i++) {
                this.writeInt(this.state.weaponLog[i]);
            }
            for (int i = 0; i < this.state.tileFlags.length; i++) {
                this.writeInt(this.state.tileFlags[i]);
            }
            for (int i = 0; i < this.state.pointStates.length; i++) {
                this.writeInt(this.state.pointStates[i]);
            }
            // The row count and the length of row 0 set how many values are written. loadSlot
            // walks the same shape.
            for (int i = 0; i < this.state.partLog.length; i++) {
                for (int j = 0; j < this.state.partLog[0].length; j++) {
                    this.writeInt(this.state.partLog[i][j]);
                }
            }
            for (int i = 0; i < this.state.schoolPoints.length; i++) {
                this.writeInt(this.state.schoolPoints[i]);
            }
            for (int i = 0; i < this.state.prestige.length; i++) {
                this.writeInt(this.state.prestige[i]);
            }
            for (int i = 0; i < this.state.limits.length; i++) {
                this.writeInt(this.state.limits[i]);
            }
            this.writeBool(this.state.soundOn);
            this.writeBool(this.state.musicOn);
            this.writeBool(this.state.vibrate);
            this.writeInt(BigMapScreen.selectedIndex);
            this.writeInt(GameWorld.elapsedTime);
            this.writeInt(this.state.coins);
            this.writeBool(this.state.tutorialDone);
            this.writeInt(GameWorld.currentMap);
            this.writeInt(this.state.player.level);
            this.writeInt(this.state.player.freePoints);
            this.writeInt(this.state.player.strengthPoints);
            this.writeInt(this.state.player.wisdomPoints);
            this.writeInt(this.state.player.agilityPoints);
            this.writeInt(this.state.player.critChance);
            this.writeInt(this.state.player.missChance);
            this.writeInt(this.state.player.statPoints);
            this.writeBool(RewardSms.rewardItem10Claimed);
            for (int i = 0; i < this.state.player.history.length; i++) {
                this.writeInt(this.state.player.history[i]);
            }
            this.writeBool(MainScreen.loaded);
            // Each partner slot gets a presence flag. An empty slot adds one byte, and a filled
            // slot adds the flag plus seven ints, which is 36 bytes.
            for (int i = 0; i < this.state.player.partners.length; i++) {
                if (this.state.player.partners[i] == null) {
                    this.writeBool(false);
                } else {
                    this.writeBool(true);
                    this.writeInt(this.state.player.partners[i].level);
                    this.writeInt(this.state.player.partners[i].offsetX);
                    this.writeInt(this.state.player.partners[i].offsetY);
                    this.writeInt(this.state.player.partners[i].speedX);
                    this.writeInt(this.state.player.partners[i].moveStatusTicks);
                    this.writeInt(this.state.player.partners[i].targetX);
                    this.writeInt(this.state.player.partners[i].moveStatus);
                }
            }
            for (int i = 0; i < this.state.skills.length; i++) {
                this.writeInt(this.state.skills[i]);
            }
            // Slot 99 leaves out this whole block. loadSlot tests for slot 99 at the same point,
            // so both sides skip it together.
            if (saveSlot != 99) {
                // Variable-length tables are written with their count first. This lets loadSlot
                // size or loop over them without knowing their current length.
                int pairTableCount = this.state.pairTable.length;
                this.writeInt(pairTableCount);
                for (int i = 0; i < pairTableCount; i++) {
                    this.writeInt(this.state.pairTable[i][0]);
                    this.writeInt(this.state.pairTable[i][1]);
                }
                for (int i = 0; i < this.state.stats.length; i++) {
                    this.writeInt(this.state.stats[i]);
                }
                int eventPairCount = this.state.eventPairs.size();
                this.writeInt(eventPairCount);
                for (int i = 0; i < eventPairCount; i++) {
                    // Vector elements are int arrays, and only their first two values are written.
                    int[] entry = (int[]) this.state.eventPairs.elementAt(i);
                    this.writeInt(entry[0]);
                    this.writeInt(entry[1]);
                }
                this.writeInt(this.state.skillPairs.length);
                for (int i = 0; i < this.state.skillPairs.length; i++) {
                    this.writeInt(this.state.skillPairs[i][0]);
                    this.writeInt(this.state.skillPairs[i][1]);
                }
                // No count is written for TaskTable.tasks, so its length must be the same when
                // loading.
                for (int i = 0; i < TaskTable.tasks.length; i++) {
                    this.writeInt(TaskTable.tasks[i].stageValue);
                    this.writeBool(TaskTable.tasks[i].completed);
                }
                int doneEventCount = this.state.doneEvents.size();
                this.writeInt(doneEventCount);
                for (int i = 0; i < doneEventCount; i++) {
                    // Done events store three values each, quads below store four, and the other
                    // lists store two.
                    int[] entry = (int[]) this.state.doneEvents.elementAt(i);
                    this.writeInt(entry[0]);
                    this.writeInt(entry[1]);
                    this.writeInt(entry[2]);
                }
                int boxStateCount = this.state.boxStates.size();
                this.writeInt(boxStateCount);
                for (int i = 0; i < boxStateCount; i++) {
                    int[] entry = (int[]) this.state.boxStates.elementAt(i);
                    this.writeInt(entry[0]);
                    this.writeInt(entry[1]);
                }
                int quadCount = this.state.quads.size();
                this.writeInt(quadCount);
                for (int i = 0; i < quadCount; i++) {
                    int[] entry = (int[]) this.state.quads.elementAt(i);
                    this.writeInt(entry[0]);
                    this.writeInt(entry[1]);
                    this.writeInt(entry[2]);
                    this.writeInt(entry[3]);
                }
                int organStateCount = this.state.organStates.size();
                this.writeInt(organStateCount);
                for (int i = 0; i < organStateCount; i++) {
                    int[] entry = (int[]) this.state.organStates.elementAt(i);
                    this.writeInt(entry[0]);
                    this.writeInt(entry[1]);
                }
            }
            this.writeInt(this.state.player.bonusBase);
            this.writeInt(this.state.player.bonusExtra);
            int pendingLinkCount = this.state.pendingLinks.size();
            this.writeInt(pendingLinkCount);
            for (int i = 0; i < pendingLinkCount; i++) {
                int[] entry = (int[]) this.state.pendingLinks.elementAt(i);
                this.writeInt(entry[0]);
                this.writeInt(entry[1]);
            }
            // The count comes first because entries vary in size: three ints for group, index and
            // count, plus charm and socket data when the group is below 5.
            int inventoryCount = this.state.player.inventory.size();
            this.writeInt(inventoryCount);
            for (int i = 0; i < inventoryCount; i++) {
                ItemStack spawn = (ItemStack) this.state.player.inventory.elementAt(i);
                this.writeInt(spawn.group);
                this.writeInt(spawn.index);
                this.writeInt(spawn.count);
                // Group numbers below 5 carry extra data: two charm values and optional
                // sockets. Other groups store only group, index and count, and loadSlot
                // applies the same test.
                if (spawn.group < 5) {
                    this.writeInt(spawn.charm[0]);
                    this.writeInt(spawn.charm[1]);
                    if (spawn.sockets == null) {
                        this.writeBool(false);
                    } else {
                        this.writeBool(true);
                        for (int j = 0; j < spawn.sockets.length; j++) {
                            // Only sockets whose third value is 1 store their two coordinates.
                            // The others store just a false flag, and on load they keep whatever
                            // ItemTable.newRef gave them.
                            if (spawn.sockets[j][2] == 1) {
                                this.writeBool(true);
                                this.writeInt(spawn.sockets[j][0]);
                                this.writeInt(spawn.sockets[j][1]);
                            } else {
                                this.writeBool(false);
                            }
                        }
                    }
                }
            }
            // Unlike inventory entries, equipped entries always write charm and socket data,
            // whatever their group.
            for (int i = 0; i < this.state.player.equipped.length; i++) {
                ItemStack spawn;
                if ((spawn = this.state.player.equipped[i]) == null) {
                    this.writeBool(false);
                } else {
                    this.writeBool(true);
                    this.writeInt(spawn.group);
                    this.writeInt(spawn.index);
                    this.writeInt(spawn.count);
                    this.writeInt(spawn.charm[0]);
                    this.writeInt(spawn.charm[1]);
                    if (spawn.sockets == null) {
                        this.writeBool(false);
                    } else {
                        this.writeBool(true);
                        for (int j = 0; j < spawn.sockets.length; j++) {
                            if (spawn.sockets[j][2] == 1) {
                                this.writeBool(true);
                                this.writeInt(spawn.sockets[j][0]);
                                this.writeInt(spawn.sockets[j][1]);
                            } else {
                                this.writeBool(false);
                            }
                        }
                    }
                }
            }
            this.writeInt(this.state.player.fireRes);
            this.writeInt(this.state.player.iceRes);
            this.writeInt(this.state.player.windRes);
            this.writeInt(this.state.player.levelPoints);
            this.writeBool(this.state.player.useFirstBank);
            // Hotkeys are a fixed 8 rows of three values, matching the loop bound in loadSlot.
            if (saveSlot != 99) {
                for (int i = 0; i < 8; i++) {
                    this.writeInt(this.state.player.hotkeys[i][0]);
                    this.writeInt(this.state.player.hotkeys[i][1]);
                    this.writeInt(this.state.player.hotkeys[i][2]);
                }
                for (int i = 0; i < this.state.player.slotCooldowns.length; i++) {
                    this.writeInt(this.state.player.slotCooldowns[i]);
                }
                this.writeInt(this.state.player.lastSkill);
            }
            // Each skill slot stores a flag and, when the slot is filled, sheet, actorId and level
            // in that order. loadSlot depends on that order when it calls the SkillUnit
            // constructor.
            for (int i = 0; i < this.state.player.skills.length; i++) {
                SkillUnit unit;
                if ((unit = this.state.player.skills[i]) == null) {
                    this.writeBool(false);
                } else {
                    this.writeBool(true);
                    this.writeInt(unit.sheet);
                    this.writeInt(unit.actorId);
                    this.writeInt(unit.level);
                }
            }
            if (slotStore.getNumRecords() == 0) {
                slotStore.addRecord(this.buffer, 0, this.bufPos);
            } else {
                slotStore.setRecord(1, this.buffer, 0, this.bufPos);
            }
            slotStore.closeRecordStore();
            // The success message is shown only once the record is committed.
            if (saveSlot != 99) {
                this.state.showMessage("lưu thành công");
            }
        } catch (Exception e) {
            // bufPos shows how far encoding got. A position near 10000 means a write ran past the
            // end of the buffer.
            System.out.println(new StringBuffer().append("save game error :").append(this.bufPos).toString());
        }
    }

    /**
     * Restores one slot into the live GameWorld and returns true only when the whole record was
     * read. For a normal slot it first checks the label: one ending in "Không" returns false
     * before the store is touched. Otherwise it sets totalMinutes from the label, so "1:05" gives
     * 65, and restarts lastTimeMillis so later play counts from now. A missing or empty store then
     * returns false. Fields are read in the order saveGame wrote them, with the same slot-99
     * tests. Any exception prints bufPos and the stage reached and returns false, leaving values
     * already read in place.
     */
    public final boolean loadSlot(int slot) {
        if (slot != 99) {
            if (this.screen.timeLabels[slot].endsWith("Không")) {
                return false;
            }
            int colon = this.screen.timeLabels[slot].indexOf(":", 0);
            int hours = Integer.parseInt(this.screen.timeLabels[slot].substring(0, colon));
            int minutes = Integer.parseInt(this.screen.timeLabels[slot].substring(colon + 1, this.screen.timeLabels[slot].length()));
            this.state.totalMinutes = hours * 60 + minutes;
            this.state.lastTimeMillis = System.currentTimeMillis();
        }
        // Checkpoint printed on failure. It rises from 0 to 5 at fixed points, after the basic
        // stats, history, partners, inventory and equipment, which narrows down where a bad record
        // stopped.
        int stage = 0;
        try {
            RecordStore rs;
            // Passing true creates a store for a slot that was never saved. That store has no
            // records, so the method returns false here.
            if ((rs = RecordStore.openRecordStore(new StringBuffer().append(MainScreen.gameName).append("Game").append(slot).toString(), true)).getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }
            this.buffer = rs.getRecord(1);
            this.bufPos = 0;
            MainScreen.scale = this.readInt();
            if (slot != 99) {
                this.state.player.offsetX = this.readInt();
                this.state.player.offsetY = this.readInt();
                // The stored value is already group modulo 4, so for a non-negative saved group
                // the restored value lies in 0..3.
                this.state.player.group = this.readInt();
                GameWorld.gameMode = this.readInt();
                this.state.gold = this.readInt();
                this.state.souls = this.readInt();
            }
            // Each fixed array is filled using its current length, which must match the length
            // used when saving.
            for (int i = 0; i < this.state.rewards.length; i++) {
                this.state.rewards[i] = this.readInt();
            }
            for (int i = 0; i < this.state.weaponLog.length; i++) {
                this.state.weaponLog[i] = this.readInt();
            }
            for (int i = 0; i < this.state.tileFlags.length; i++) {
                this.state.tileFlags[i] = this.readInt();
            }
            for (int i = 0; i < this.state.pointStates.length; i++) {
                this.state.pointStates[i] = this.readInt();
            }
            for (int i = 0; i < this.state.partLog.length; i++) {
                for (int j = 0; j < this.state.partLog[0].length; j++) {
                    this.state.partLog[i][j] = this.readInt();
                }
            }
            for (int i = 0; i < this.state.schoolPoints.length; i++) {
                this.state.schoolPoints[i] = this.readInt();
            }
            for (int i = 0; i < this.state.prestige.length; i++) {
                this.state.prestige[i] = this.readInt();
            }
            for (int i = 0; i < this.state.limits.length; i++) {
                this.state.limits[i] = this.readInt();
            }
            this.state.soundOn = this.readBool();
            this.state.musicOn = this.readBool();
            this.state.vibrate = this.readBool();
            BigMapScreen.selectedIndex = this.readInt();
            GameWorld.elapsedTime = this.readInt();
            this.state.coins = this.readInt();
            this.state.tutorialDone = this.readBool();
            GameWorld.currentMap = this.readInt();
            this.state.player.level = this.readInt();
            this.state.player.freePoints = this.readInt();
            this.state.player.strengthPoints = this.readInt();
            this.state.player.wisdomPoints = this.readInt();
            this.state.player.agilityPoints = this.readInt();
            this.state.player.critChance = this.readInt();
            this.state.player.missChance = this.readInt();
            stage = 1;
            this.state.player.statPoints = this.readInt();
            RewardSms.rewardItem10Claimed = this.readBool();
            for (int i = 0; i < this.state.player.history.length; i++) {
                this.state.player.history[i] = this.readInt();
            }
            stage = 2;
            MainScreen.loaded = this.readBool();
            // A filled partner slot gets a new Creature and its seven values. Slots flagged empty
            // are left as they are, not set to null.
            for (int i = 0; i < this.state.player.partners.length; i++) {
                if (this.readBool()) {
                    this.state.player.partners[i] = new Creature(this.state, i);
                    this.state.player.partners[i].level = this.readInt();
                    this.state.player.partners[i].offsetX = this.readInt();
                    this.state.player.partners[i].offsetY = this.readInt();
                    this.state.player.partners[i].speedX = this.readInt();
                    this.state.player.partners[i].moveStatusTicks = this.readInt();
                    this.state.player.partners[i].targetX = this.readInt();
                    this.state.player.partners[i].moveStatus = this.readInt();
                }
            }
            stage = 3;
            for (int i = 0; i < this.state.skills.length; i++) {
                this.state.skills[i] = this.readInt();
            }
            if (slot != 99) {
                int pairTableCount = this.readInt();
                // The pair table is replaced by a new array sized to the saved count.
                this.state.pairTable = new int[pairTableCount][2];
                for (int i = 0; i < pairTableCount; i++) {
                    this.state.pairTable[i][0] = this.readInt();
                    this.state.pairTable[i][1] = this.readInt();
                }
                for (int i = 0; i < this.state.stats.length; i++) {
                    this.state.stats[i] = this.readInt();
                }
                int eventPairCount = this.readInt();
                // Java evaluates array initializers left to right, so the first value read lands
                // in index 0. Entries are appended to eventPairs without clearing it, so anything
                // it already held stays ahead of them.
                for (int i = 0; i < eventPairCount; i++) {
                    this.state.eventPairs.addElement(new int[]{this.readInt(), this.readInt()});
                }
                int skillPairCount = this.readInt();
                this.state.skillPairs = new int[skillPairCount][2];
                for (int i = 0; i < skillPairCount; i++) {
                    this.state.skillPairs[i][0] = this.readInt();
                    this.state.skillPairs[i][1] = this.readInt();
                }
                for (int i = 0; i < TaskTable.tasks.length; i++) {
                    TaskTable.tasks[i].stageValue = this.readInt();
                    TaskTable.tasks[i].completed = this.readBool();
                }
                int doneEventCount = this.readInt();
                for (int i = 0; i < doneEventCount; i++) {
                    int[] arr;
                    (arr = new int[3])[0] = this.readInt();
                    arr[1] = this.readInt();
                    arr[2] = this.readInt();
                    this.state.doneEvents.addElement(arr);
                }
                int boxStateCount = this.readInt();
                for (int i = 0; i < boxStateCount; i++) {
                    int[] arr;
                    (arr = new int[2])[0] = this.readInt();
                    arr[1] = this.readInt();
                    this.state.boxStates.addElement(arr);
                }
                int quadCount = this.readInt();
                for (int i = 0; i < quadCount; i++) {
                    int[] arr;
                    (arr = new int[4])[0] = this.readInt();
                    arr[1] = this.readInt();
                    arr[2] = this.readInt();
                    arr[3] = this.readInt();
                    this.state.quads.addElement(arr);
                }
                int organStateCount = this.readInt();
                for (int i = 0; i < organStateCount; i++) {
                    // These arrays have four slots, but only two values are read, matching the two
                    // that saveGame writes. Slots 2 and 3 stay 0.
                    int[] arr;
                    (arr = new int[4])[0] = this.readInt();
                    arr[1] = this.readInt();
                    this.state.organStates.addElement(arr);
                }
            }
            this.state.player.bonusBase = this.readInt();
            this.state.player.bonusExtra = this.readInt();
            // Pending links are also appended after any entries already in the vector.
            int pendingLinkCount = this.readInt();
            for (int i = 0; i < pendingLinkCount; i++) {
                int[] arr;
                (arr = new int[2])[0] = this.readInt();
                arr[1] = this.readInt();
                this.state.pendingLinks.addElement(arr);
            }
            int inventoryCount = this.readInt();
            for (int i = 0; i < inventoryCount; i++) {
                ItemStack spawn;
                (spawn = ItemTable.newRef(this.readInt(), this.readInt())).count = this.readInt();
                if (spawn.group < 5) {
                    spawn.charm[0] = this.readInt();
                    spawn.charm[1] = this.readInt();
                    // Marks the restored charm data as present. saveGame writes no such marker.
                    spawn.charm[2] = 1;
                    if (this.readBool()) {
                        // The loop runs over the new item's own socket array, so that array must
                        // have as many sockets as the saved item had.
                        for (int j = 0; j < spawn.sockets.length; j++) {
                            if (this.readBool()) {
                                spawn.sockets[j][0] = this.readInt();
                                spawn.sockets[j][1] = this.readInt();
                                spawn.sockets[j][2] = 1;
                            }
                        }
                    }
                }
                // Items are appended to the inventory after any it already holds.
                this.state.player.inventory.addElement(spawn);
            }
            stage = 4;
            // Equipped entries read charm data without a group test, mirroring saveGame.
            for (int i = 0; i < this.state.player.equipped.length; i++) {
                if (this.readBool()) {
                    ItemStack spawn;
                    (spawn = ItemTable.newRef(this.readInt(), this.readInt())).count = this.readInt();
                    spawn.charm[0] = this.readInt();
                    spawn.charm[1] = this.readInt();
                    spawn.charm[2] = 1;
                    if (this.readBool()) {
                        for (int j = 0; j < spawn.sockets.length; j++) {
                            if (this.readBool()) {
                                spawn.sockets[j][0] = this.readInt();
                                spawn.sockets[j][1] = this.readInt();
                                spawn.sockets[j][2] = 1;
                            }
                        }
                    }
                    this.state.player.equipped[i] = spawn;
                }
            }
            stage = 5;
            this.state.player.fireRes = this.readInt();
            this.state.player.iceRes = this.readInt();
            this.state.player.windRes = this.readInt();
            this.state.player.levelPoints = this.readInt();
            this.state.player.useFirstBank = this.readBool();
            if (slot != 99) {
                for (int i = 0; i < 8; i++) {
                    this.state.player.hotkeys[i][0] = this.readInt();
                    this.state.player.hotkeys[i][1] = this.readInt();
                    this.state.player.hotkeys[i][2] = this.readInt();
                }
                for (int i = 0; i < this.state.player.slotCooldowns.length; i++) {
                    this.state.player.slotCooldowns[i] = this.readInt();
                }
                this.state.player.lastSkill = this.readInt();
            }
            // Constructor arguments are read left to right, so sheet comes first and actorId
            // second, matching the write order.
            for (int i = 0; i < this.state.player.skills.length; i++) {
                if (this.readBool()) {
                    // The unit kind is narrowed to a byte, and the level is set after
                    // construction. Each restored unit is also registered with the roster.
                    this.state.player.skills[i] = new SkillUnit(this.state, (byte) this.readInt(), this.readInt(), 1);
                    this.state.player.skills[i].level = this.readInt();
                    this.state.skillUnits.addElement(this.state.player.skills[i]);
                }
            }
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            // Both messages go only to standard output, and the caller just sees false.
            System.out.println(new StringBuffer().append("load game error :").append(this.bufPos).toString());
            System.out.println(new StringBuffer().append("load game error hang :").append(stage).toString());
            return false;
        }
    }

    /**
     * Decodes the layout writeInt uses: one sign byte, then four little-endian magnitude bytes.
     * Only the low 4 bits of the highest byte are kept, so magnitudes round-trip only up to 2^28 -
     * 1 = 268435455. Any sign byte other than 1 reads as negative. For example, bytes 1, 0x2C,
     * 0x01, 0, 0 decode to 0x012C = 300.
     */
    private int readInt() {
        int sign = 1;
        if (!this.readBool()) {
            sign = -1;
        }
        int result = 0;
        result |= (this.buffer[3 + this.bufPos]) & 0x0f;
        result = (result << 8) | (this.buffer[2 + this.bufPos]) & 0xff;
        result = (result << 8) | (this.buffer[1 + this.bufPos]) & 0xff;
        result = (result << 8) | (this.buffer[0 + this.bufPos]) & 0xff;
        this.bufPos += 4;
        return result * sign;
    }

    // sign byte followed by the magnitude in four little-endian bytes
    private void writeInt(int value) {
        // Negative values are negated and flagged with false, and zero takes the positive path, so
        // it is stored with a true sign.
        if (value < 0) {
            value = -value;
            this.writeBool(false);
        } else {
            this.writeBool(true);
        }
        for (int i = this.bufPos; i < this.bufPos + 4; i++) {
            // Byte k holds bits 8k to 8k+7, so 300 (0x12C) is written as 0x2C, 0x01, 0, 0.
            this.buffer[i] = (byte) (value >> 8 * (i - this.bufPos));
        }
        this.bufPos += 4;
    }

    /**
     * True is stored as 1 and false as -1, one byte each.
     */
    private void writeBool(boolean value) {
        if (value) {
            this.buffer[this.bufPos] = 1;
        } else {
            this.buffer[this.bufPos] = -1;
        }
        this.bufPos++;
    }

    /**
     * Only a byte equal to 1 reads as true. A value of -1, 0 or anything else reads as false.
     */
    private boolean readBool() {
        boolean value = false;
        if (this.buffer[this.bufPos] == 1) {
            value = true;
        }
        this.bufPos++;
        return value;
    }
}
