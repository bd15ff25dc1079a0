/*
 * Turns a map's text script into live game state and queued event lists. loadMap reads the script
 * into the static mapScript, which stays set until clears() runs. It then sets map-wide values:
 * city music, fog, saving, the map name and light. After that it walks each @phase section whose
 * task condition holds and hands its body to parseEvents. parseEvents splits that body on '#'
 * headers and adds areas, monsters, organs, boxes, crawl areas and NPCs straight into GameWorld
 * collections, skipping what saved state marks as done or opened. Event blocks go through
 * parseEventBlock, which turns each @eid line into an Event via parseCommand and appends the list
 * to game.eventList.
 */
import java.util.Vector;

/**
 * Every parse step writes into the one GameWorld held here. The script text and the stage flag are
 * static, so all instances share them.
 */
public final class MapScriptParser {
    public MapScriptParser(GameWorld ctx){
        game = ctx;
    }
    /**
     * bossMode is passed on to parseEvents, where it suppresses monster and box blocks. The
     * resource is read only when mapScript is null. A script left from an earlier call is
     * therefore parsed again whatever mapId is given, until clears() resets it.
     */
    public final void loadMap(int mapId, boolean bossMode){
        // The path is "/maps/" followed by the id and "jb.txt". For mapId 12 it becomes
        // "/maps/12jb.txt".
        StringBuffer mapPath = new StringBuffer("/maps/");
        mapPath.append(new StringBuffer().append(mapId).append("jb.txt").toString());
        if (mapScript == null)
            mapScript = GameWorld.screen.readResource(mapPath.toString());

        // A missing resource or an empty text leaves the city flag, fog, noSave, name and light
        // exactly as the previous map left them, because they are all assigned inside this branch.
        if (mapScript != null && !mapScript.equals("")){
            // An "@city" anywhere in the text marks a city map. The flag picks music track 0 for
            // cities and 1 otherwise. With sound disabled only inCity changes.
            if (mapScript.indexOf("@city", 0) == -1){
                GameWorld.screen.inCity = false;
                if (GameWorld.soundEnabled)
                    GameWorld.musicPlayer.play((byte)1, -1);
            } else {
                GameWorld.screen.inCity = true;
                if (GameWorld.soundEnabled)
                    GameWorld.musicPlayer.play((byte)0, -1);
            }
            // Fog and noSave are set by presence alone, and no value after the key is read.
            // game.fog is cleared first so that a map without @fog does not inherit the previous
            // map's setting.
            int fogMark = mapScript.indexOf("@fog", 0);
            game.fog = false;
            if (fogMark != -1){
                game.fog = true;
            }
            // The search starts at the @fog position, so when @fog exists, @noSave is found only
            // if it comes after it. When fogMark is -1, Java's indexOf treats the negative start
            // as 0 and scans the whole text.
            int noSaveMark = mapScript.indexOf("@noSave", fogMark);
            game.noSave = false;
            if (noSaveMark != -1){
                game.noSave = true;
            }
            // @name is likewise searched from the @noSave position onward. Its value runs from
            // just after the next '=' to the following "\r\n", so "@name=Town\r\n" yields "Town".
            // A value line without a trailing CRLF makes substring throw.
            int nameMark = mapScript.indexOf("@name", noSaveMark);
            if (nameMark != -1){
                int start = mapScript.indexOf("=", nameMark) + 1;
                int end = mapScript.indexOf("\r\n", start);
                game.mapName = mapScript.substring(start, end);
            } else {
                game.mapName = null;
            }
            // The =...CRLF layout is the same as for @name. A value with no CRLF after it still
            // makes substring throw, even though the result is discarded.
            int levelMark = mapScript.indexOf("@LEVEL", 0);
            if (levelMark != -1){
                int start = mapScript.indexOf("=", levelMark) + 1;
                int end = mapScript.indexOf("\r\n", start);
                // the level value is read but not used
                mapScript.substring(start, end);
            }
            // pos is reused by the phase loop below. With @light present it ends at the light
            // value, so only @phase headers after that value are seen. Without @light it stays -1,
            // and indexOf from -1 scans from the start of the text.
            int pos = mapScript.indexOf("@light", 0);
            if (pos != -1){
                pos = mapScript.indexOf("=", pos);
                pos++;
                int lightEnd = mapScript.indexOf("\r\n", pos);
                // The text between '=' and CRLF must be a plain integer. An empty value or
                // surrounding spaces throw NumberFormatException. A map without @light gets light
                // 0.
                game.light = Integer.parseInt(mapScript.substring(pos, lightEnd));
            } else {
                game.light = 0;
            }
            // Each pass handles one @phase...@phaseEnd section and then sets pos one character
            // past the "@" of its @phaseEnd. Without that +1, "@phaseEnd" would itself match the
            // next "@phase" search and be read as a header. The loop also ends as soon as
            // MainScreen.started becomes false.
            while (MainScreen.started){
                pos = mapScript.indexOf("@phase", pos);
                if (pos == -1)
                    break;
                // skip past the 'e' that ends "@phase"
                int start = mapScript.indexOf('e', pos);
                start++;
                String flag;
                // The flag is the text between "@phase" and "Start". "@phaseAllStart" gives "All",
                // "@phase3set2Start" gives "3set2", and "@phase3setOverStart" gives "3setOver".
                int phaseEnd = mapScript.indexOf("Start", start);
                flag = mapScript.substring(start, phaseEnd);
                if (!flag.equals("All")){
                    int flagStart = flag.indexOf("set");
                    // For "3set2" flagStart is 1, so stage is 3 and the text after "set" is "2".
                    // The text "Over" turns into value -1, which the check below treats as needing
                    // the task completed rather than at a stage value. Any other non-numeric text
                    // throws.
                    int stage = Integer.parseInt(flag.substring(0, flagStart));
                    int value = -1;
                    String valueStr = flag.substring(flagStart+3, flag.length());
                    if (!valueStr.equals("Over"))
                        value = Integer.parseInt(flag.substring(flagStart+3, flag.length()));
                    // The body starts one character after the "\r" that ends the header line,
                    // which is its "\n", and runs up to but not including @phaseEnd.
                    phaseEnd = mapScript.indexOf("\r\n", start);
                    start = phaseEnd;
                    start++;
                    phaseEnd = mapScript.indexOf("@phaseEnd", start);
                    // A numbered phase runs only while tasks[stage] is not completed and its
                    // stageValue equals the value. An "Over" phase runs only once the task is
                    // completed. The stage number must be a valid index into TaskTable.tasks.
                    if ((value == -1 && TaskTable.tasks[stage].completed) || (TaskTable.tasks[stage].stageValue == value && !TaskTable.tasks[stage].completed)){
                        parseEvents(mapScript.substring(start, phaseEnd), bossMode);
                        // A currentStage of 13 is switched to 10 only after a phase whose
                        // condition held and whose body was parsed. Skipped phases leave the stage
                        // alone.
                        if (GameWorld.currentStage == 13)
                            game.switchStage(10, false);
                    }
                    // pos advances even when the condition fails, so the body of a skipped phase
                    // is never rescanned for headers.
                    pos = phaseEnd;
                    pos++;
                } else {
                    // An "All" phase has no task condition, and its body is parsed on every load
                    // of this map.
                    phaseEnd = mapScript.indexOf("\r\n", start);
                    start = phaseEnd;
                    start++;
                    phaseEnd = mapScript.indexOf("@phaseEnd", start);
                    parseEvents(mapScript.substring(start, phaseEnd), bossMode);
                    pos = phaseEnd;
                    pos++;
                    if (GameWorld.currentStage == 13)
                        game.switchStage(10, false);
                }
            }
        }
    }

    private void parseEvents(String s, boolean bossMode){
        int blockStart = 0;
        while (MainScreen.started){
            blockStart = s.indexOf("#", blockStart);
            if (blockStart == -1)
                break;
            blockStart++;
            int blockEnd = s.indexOf("\r\n", blockStart);
            // "#monster\r\n..." yields the type "monster". A header line with no following CRLF
            // makes substring throw.
            String type = s.substring(blockStart, blockEnd);
            // A rectArea body describes one area, each field on its own "@key=value\r\n" line.
            // Every field is searched from the start of the sub-block, so the field order inside
            // it is free.
            if (type.equals("rectArea")){
                blockStart = s.indexOf("\r\n", blockStart);
                blockStart++;
                blockEnd = s.indexOf("@rectEnd", blockStart);
                String sub = s.substring(blockStart, blockEnd);
                String key1 = "=";
                int start = sub.indexOf("@id");
                start = sub.indexOf(key1, start);
                start++;
                int end = sub.indexOf("\r\n", start);
                int id = Integer.parseInt(sub.substring(start, end));
                boolean doneAlready = false;
                // doneEvents entries are int arrays {map, kind, id}. Kind 1 here is the same
                // number that rectEventS blocks pass to parseEventBlock as their event type. A
                // finished area on the current map is not recreated.
                int size = game.doneEvents.size();
                for (int i = 0; i < size; i++){
                    int done[] = (int [])game.doneEvents.elementAt(i);
                    if (done[0] == GameWorld.currentMap && done[1] == 1 && done[2] == id){
                        doneAlready = true;
                        break;
                    }
                }
                // The continue keeps blockStart inside this block, so the next '#' search starts
                // from here.
                if (doneAlready)
                    continue;
                start = sub.indexOf("@x");
                start = sub.indexOf(key1, start);
                start++;
                end = sub.indexOf("\r\n", start);
                int x = Integer.parseInt(sub.substring(start, end));
                start = sub.indexOf("@y");
                start = sub.indexOf(key1, start);
                start++;
                end = sub.indexOf("\r\n", start);
                int y = Integer.parseInt(sub.substring(start, end));
                start = sub.indexOf("@width");
                start = sub.indexOf(key1, start);
                start++;
                end = sub.indexOf("\r\n", start);
                int width = Integer.parseInt(sub.substring(start, end));
                start = sub.indexOf("@height");
                start = sub.indexOf(key1, start);
                start++;
                end = sub.indexOf("\r\n", start);
                int height = Integer.parseInt(sub.substring(start, end));
                start = sub.indexOf("@dir");
                start = sub.indexOf(key1, start);
                start++;
                end = sub.indexOf("\r\n", start);
                int dir = Integer.parseInt(sub.substring(start, end));
                // The parsed fields are copied onto a new RectArea, which is appended to
                // game.rectAreas in script order.
                RectArea rectArea = new RectArea();
                rectArea.id = id;
                rectArea.x = x;
                rectArea.y = y;
                rectArea.width = width;
                rectArea.height = height;
                rectArea.dir = dir;
                game.rectAreas.addElement(rectArea);
                continue;
            }
            // The event text runs from the line after the header up to rectEventE and is parsed
            // with event type 1. npcEventS uses 0 and conEventS uses 2.
            if (type.equals("rectEventS")){
                blockStart = s.indexOf("\r\n", blockStart);
                blockStart++;
                blockEnd = s.indexOf("rectEventE", blockStart);
                parseEventBlock(s.substring(blockStart, blockEnd), 1);
                continue;
            }
            if (type.equals("monster")){
                // In boss mode the whole monster block is ignored. The continue below still runs,
                // and the '#' search resumes right after this header.
                if (!bossMode){
                    blockStart = s.indexOf("\r\n", blockStart);
                    // Here the block keeps its leading "\r\n". Monster values end in '|' rather
                    // than CRLF, for example "@id=4|@level=2|@x=96|@y=64|@dir=1|".
                    blockEnd = s.indexOf("monsterEnd", blockStart);
                    String block = s.substring(blockStart, blockEnd);
                    String keyEquals_Monster = "=";
                    String keyPipe_Monster = "|";
                    int pos = 0;
                    // One pass per monster: each entry begins with @id, and @level, @x, @y and
                    // @dir are searched forward from the previous value. They must therefore
                    // appear in that order before the next @id.
                    while (MainScreen.started){
                        pos = block.indexOf("@id", pos);
                        if (pos == -1)
                            break;
                        pos = block.indexOf(keyEquals_Monster, pos);
                        pos++;
                        int valueEnd = block.indexOf(keyPipe_Monster, pos);
                        int id = Integer.parseInt(block.substring(pos, valueEnd));
                        pos = block.indexOf("@level", pos);
                        pos = block.indexOf(keyEquals_Monster, pos);
                        pos++;
                        valueEnd = block.indexOf(keyPipe_Monster, pos);
                        int level = Integer.parseInt(block.substring(pos, valueEnd));
                        pos = block.indexOf("@x", pos);
                        pos = block.indexOf(keyEquals_Monster, pos);
                        pos++;
                        valueEnd = block.indexOf(keyPipe_Monster, pos);
                        int x = Integer.parseInt(block.substring(pos, valueEnd));
                        pos = block.indexOf("@y", pos);
                        pos = block.indexOf(keyEquals_Monster, pos);
                        pos++;
                        valueEnd = block.indexOf(keyPipe_Monster, pos);
                        int y = Integer.parseInt(block.substring(pos, valueEnd));
                        pos = block.indexOf("@dir", pos);
                        pos = block.indexOf(keyEquals_Monster, pos);
                        pos++;
                        valueEnd = block.indexOf(keyPipe_Monster, pos);
                        int dir = Integer.parseInt(block.substring(pos, valueEnd));
                        // The index argument is the list size before the add, so the first monster
                        // in game.monsters gets 0, the second 1, and so on. The facing read from
                        // @dir becomes its first animation.
                        Monster monster = new Monster(game, id, game.monsters.size(), x, y, level);
                        monster.playAnimation(dir, 0, -1);
                        // When checkMove returns 1 and the monster type is not persistent, the
                        // monster starts calm, visible and with no wait.
                        if (game.checkMove(monster, 8) == 1 && !monster.info.persistent){
                            monster.attacking = false;
                            monster.stunned = false;
                            monster.waitTicks = 0;
                        }
                        game.monsters.addElement(monster);
                    }

                }
                continue;
            }
            // Organ entries use the same '|' format as monsters, with @id, @type, @x, @y and
            // @condition in that order. Unlike monsters and boxes, organs are parsed in boss mode
            // as well.
            if (type.equals("organ")){
                blockStart = s.indexOf("\r\n", blockStart);
                blockEnd = s.indexOf("organEnd", blockStart);
                String block = s.substring(blockStart, blockEnd);
                String keyEquals_Organ = "=";
                String keyPipe_Organ = "|";
                int pos = 0;
                while (MainScreen.started){
                    pos = block.indexOf("@id", pos);
                    if (pos == -1)
                        break;
                    pos = block.indexOf(keyEquals_Organ, pos);
                    pos++;
                    int valueEnd = block.indexOf(keyPipe_Organ, pos);
                    int id = Integer.parseInt(block.substring(pos, valueEnd));
                    pos = block.indexOf("@type", pos);
                    pos = block.indexOf(keyEquals_Organ, pos);
                    pos++;
                    valueEnd = block.indexOf(keyPipe_Organ, pos);
                    int type_organ = Integer.parseInt(block.substring(pos, valueEnd));
                    pos = block.indexOf("@x", pos);
                    pos = block.indexOf(keyEquals_Organ, pos);
                    pos++;
                    valueEnd = block.indexOf(keyPipe_Organ, pos);
                    int x = Integer.parseInt(block.substring(pos, valueEnd));
                    pos = block.indexOf("@y", pos);
                    pos = block.indexOf(keyEquals_Organ, pos);
                    pos++;
                    valueEnd = block.indexOf(keyPipe_Organ, pos);
                    int y = Integer.parseInt(block.substring(pos, valueEnd));
                    pos = block.indexOf("@condition", pos);
                    pos = block.indexOf(keyEquals_Organ, pos);
                    pos++;
                    valueEnd = block.indexOf(keyPipe_Organ, pos);
                    String str = block.substring(pos, valueEnd);
                    int tiles[] = null;
                    // An empty condition ("@condition=|") leaves conditionIds null. Any other text
                    // is passed to GfxUtil.parseIntList.
                    if (!str.equals("")){
                        tiles = GfxUtil.parseIntList(str);
                    }
                    // The organ's index is env.size() before it is added. The saved states are
                    // matched on this same index below.
                    MapTile tile = new MapTile(game, game.env.size(), id, type_organ, x, y);
                    int size = game.organStates.size();
                    for (int i = 0; i < size; i++){
                        int state[] = (int [])game.organStates.elementAt(i);
                        // organStates entries are {map, organ index}. A saved entry puts the organ
                        // in animation 2 and clears untriggered, and the check below then skips
                        // animation 0.
                        if (state[0] == GameWorld.currentMap && state[1] == game.env.size()){
                            tile.playAnimation(2, 0, -1);
                            tile.untriggered = false;
                            break;
                        }
                    }

                    if (tile.untriggered)
                        tile.playAnimation(0, 0, -1);
                    tile.conditionIds = tiles;
                    game.env.addElement(tile);
                }

                continue;
            }
            // Boxes are skipped in boss mode, like monsters. Each box is @x, @y, @xx (its kind)
            // and @tcount, then @tcount groups of @type, @tid and @count, then an optional @money.
            // "@tcount" does not contain the substring "@count", so the item @count search cannot
            // stop on it.
            if (type.equals("box")){
                if (!bossMode){
                    blockStart = s.indexOf("\r\n", blockStart);
                    blockEnd = s.indexOf("boxEnd", blockStart);
                    String block = s.substring(blockStart, blockEnd);
                    String keyEquals_Box = "=";
                    String keyPipe_Box = "|";
                    int pos = 0;
                    int count;
                    // bid numbers this block's boxes from 0 in script order. It grows for every
                    // box, opened or not, so a box keeps the same id between loads only while the
                    // order of boxes in the block is unchanged.
                    int bid = 0;
                    while (MainScreen.started){
                        pos = block.indexOf("@x", pos);
                        if (pos == -1)
                            break;
                        pos = block.indexOf(keyEquals_Box, pos);
                        pos++;
                        int valueEnd = block.indexOf(keyPipe_Box, pos);
                        int x = Integer.parseInt(block.substring(pos, valueEnd));
                        pos = block.indexOf("@y", pos);
                        pos = block.indexOf(keyEquals_Box, pos);
                        pos++;
                        valueEnd = block.indexOf(keyPipe_Box, pos);
                        int y = Integer.parseInt(block.substring(pos, valueEnd));
                        pos = block.indexOf("@xx", pos);
                        pos = block.indexOf(keyEquals_Box, pos);
                        pos++;
                        valueEnd = block.indexOf(keyPipe_Box, pos);
                        int boxKind = Integer.parseInt(block.substring(pos, valueEnd));
                        pos = block.indexOf("@tcount", pos);
                        pos = block.indexOf(keyEquals_Box, pos);
                        pos++;
                        valueEnd = block.indexOf(keyPipe_Box, pos);
                        count = Integer.parseInt(block.substring(pos, valueEnd));
                        // The three parallel arrays hold one item per slot: group, id and count
                        // share an index. A @tcount of 0 gives empty arrays, and a negative one
                        // makes the allocation throw.
                        int itemGroups[] = new int[count];
                        int itemIds[] = new int[count];
                        int itemCounts[] = new int[count];
                        for (int i = 0; i < itemGroups.length; i++){
                            pos = block.indexOf("@type", pos);
                            pos = block.indexOf(keyEquals_Box, pos);
                            pos++;
                            valueEnd = block.indexOf(keyPipe_Box, pos);
                            itemGroups[i] = Integer.parseInt(block.substring(pos, valueEnd));
                            pos = block.indexOf("@tid", pos);
                            pos = block.indexOf(keyEquals_Box, pos);
                            pos++;
                            valueEnd = block.indexOf(keyPipe_Box, pos);
                            itemIds[i] = Integer.parseInt(block.substring(pos, valueEnd));
                            pos = block.indexOf("@count", pos);
                            pos = block.indexOf(keyEquals_Box, pos);
                            pos++;
                            valueEnd = block.indexOf(keyPipe_Box, pos);
                            itemCounts[i] = Integer.parseInt(block.substring(pos, valueEnd));
                        }

                        int money = 0;
                        // @money is optional and defaults to 0. When it is found, pos moves past
                        // its value before the next box's @x search.
                        int posMoney = block.indexOf("@money", pos);
                        if (posMoney != -1){
                            pos = block.indexOf(keyEquals_Box, posMoney);
                            pos++;
                            valueEnd = block.indexOf(keyPipe_Box, pos);
                            money = Integer.parseInt(block.substring(pos, valueEnd));
                        }
                        // boxStates entries are {map, box id}. A match means the box was opened
                        // before, so no sprite is made, but bid still advances.
                        boolean notOpened = true;
                        int size = game.boxStates.size();
                        for (int i = 0; i < size; i++){
                            int state[] = (int [])game.boxStates.elementAt(i);
                            if (state[0] == GameWorld.currentMap && state[1] == bid){
                                notOpened = false;
                                break;
                            }
                        }

                        if (notOpened){
                            // The sprite receives the parsed contents. entryCount equals the
                            // length of each of the three item arrays.
                            MapSprite sprite = new MapSprite(game, boxKind, x, y);
                            sprite.entryCount = count;
                            sprite.itemGroups = itemGroups;
                            sprite.itemIds = itemIds;
                            sprite.boxId = bid;
                            sprite.itemCounts = itemCounts;
                            sprite.money = money;
                            game.boxes.addElement(sprite);
                        }
                        bid++;
                    }
                }
                continue;
            }
            // Crawl areas are '|'-terminated groups of @x, @y, @width and @height in that order.
            // Each becomes a Rect, and no saved state is checked, so they are rebuilt on every
            // load.
            if (type.equals("crawlArea")){
                blockStart = s.indexOf("\r\n", blockStart);
                blockEnd = s.indexOf("crawlEnd", blockStart);
                String block = s.substring(blockStart, blockEnd);
                String keyEquals_Crawl = "=";
                String keyPipe_Crawl = "|";
                int pos = 0;
                while (MainScreen.started){
                    pos = block.indexOf("@x", pos);
                    if (pos == -1)
                        break;
                    pos = block.indexOf(keyEquals_Crawl, pos);
                    pos++;
                    int valueEnd = block.indexOf(keyPipe_Crawl, pos);
                    int x = Integer.parseInt(block.substring(pos, valueEnd));
                    pos = block.indexOf("@y", pos);
                    pos = block.indexOf(keyEquals_Crawl, pos);
                    pos++;
                    valueEnd = block.indexOf(keyPipe_Crawl, pos);
                    int y = Integer.parseInt(block.substring(pos, valueEnd));
                    pos = block.indexOf("@width", pos);
                    pos = block.indexOf(keyEquals_Crawl, pos);
                    pos++;
                    valueEnd = block.indexOf(keyPipe_Crawl, pos);
                    int width = Integer.parseInt(block.substring(pos, valueEnd));
                    pos = block.indexOf("@height", pos);
                    pos = block.indexOf(keyEquals_Crawl, pos);
                    pos++;
                    valueEnd = block.indexOf(keyPipe_Crawl, pos);
                    int height = Integer.parseInt(block.substring(pos, valueEnd));
                    game.crawlAreas.addElement(new Rect(x, y, width, height));
                }
                continue;
            }
            // npcState describes one NPC with CRLF-terminated "@key=value" lines. Unlike in
            // rectArea, each field is searched forward from the previous one, so @id, @type, @x,
            // @y, @dir and @tm must appear in that order.
            if (type.equals("npcState")){
                blockStart = s.indexOf("\r\n", blockStart);
                blockStart++;
                blockEnd = s.indexOf("@npcEnd", blockStart);
                String sub = s.substring(blockStart, blockEnd);
                String key1 = "=";
                int start = 0;
                start = sub.indexOf("@id", start);
                start = sub.indexOf(key1, start);
                start++;
                int end = sub.indexOf("\r\n", start);
                int id = Integer.parseInt(sub.substring(start, end));
                boolean doneAlready = false;
                int size = game.doneEvents.size();
                for (int i = 0; i < size; i++){
                    int done[] = (int [])game.doneEvents.elementAt(i);
                    // Kind 0 in doneEvents is the same number npcEventS blocks pass to
                    // parseEventBlock. An NPC whose entry exists for the current map is not
                    // created again.
                    if (done[0] == GameWorld.currentMap && done[1] == 0 && done[2] == id){
                        doneAlready = true;
                        break;
                    }
                }

                if (doneAlready)
                    continue;
                // @type is optional and defaults to 1. When it is absent start becomes -1, and the
                // @x search from -1 falls back to scanning from the sub-block's start.
                int type_npc = 1;
                start = sub.indexOf("@type", start);
                if (start != -1){
                    start = sub.indexOf(key1, start);
                    start++;
                    end = sub.indexOf("\r\n", start);
                    type_npc = Integer.parseInt(sub.substring(start, end));
                }
                start = sub.indexOf("@x", start);
                start = sub.indexOf(key1, start);
                start++;
                end = sub.indexOf("\r\n", start);
                int x = Integer.parseInt(sub.substring(start, end));
                start = sub.indexOf("@y", start);
                start = sub.indexOf(key1, start);
                start++;
                end = sub.indexOf("\r\n", start);
                int y = Integer.parseInt(sub.substring(start, end));
                start = sub.indexOf("@dir", start);
                start = sub.indexOf(key1, start);
                start++;
                end = sub.indexOf("\r\n", start);
                int dir = Integer.parseInt(sub.substring(start, end));
                // An optional @tm, searched after the @dir value, adds an {npc id, tm} pair to
                // game.npcTimers before the NPC object is built.
                start = sub.indexOf("@tm", start);
                if (start != -1){
                    start = sub.indexOf(key1, start);
                    start++;
                    end = sub.indexOf("\r\n", start);
                    int tm = Integer.parseInt(sub.substring(start, end));
                    int npcTimer[] = new int[2];
                    npcTimer[0] = id;
                    npcTimer[1] = tm;
                    game.npcTimers.addElement(npcTimer);
                }
                // The NPC id must be a valid index into NpcTable.npcs, or this throws.
                byte kind = (byte) NpcTable.npcs[id].kind;
                // The walker gets the table kind, the npc id, its position, the @type value and a
                // final 0, then starts in the animation given by @dir.
                PathWalker npc = new PathWalker(game, kind, id, x, y, type_npc, 0);
                npc.playAnimation(dir, 0, -1);
                // With @walk, the NPC is in auto mode. If checkMove then returns 1, it is shifted
                // 16 pixels up and left.
                if (sub.indexOf("@walk") != -1)
                    npc.autoMode = true;
                // Any exception thrown by checkMove is caught and ignored, so the NPC is still
                // added to game.npcs.
                try{
                    if (game.checkMove(npc, 8) == 1){
                        if (sub.indexOf("@walk") != -1){
                            npc.offsetX -= 16;
                            npc.offsetY -= 16;
                        }
                    }
                } catch (Exception e){
                }
                game.npcs.addElement(npc);
                continue;
            }
            if (type.equals("npcEventS")){
                blockStart = s.indexOf("\r\n", blockStart);
                blockStart++;
                blockEnd = s.indexOf("npcEventE", blockStart);
                parseEventBlock(s.substring(blockStart, blockEnd), 0);
                continue;
            }
            if (type.equals("conEventS")){
                blockStart = s.indexOf("\r\n", blockStart);
                blockStart++;
                blockEnd = s.indexOf("conEventE", blockStart);
                // conEventS is the last branch, so the loop continues without an explicit continue
                // and the next '#' search starts from this block's body.
                parseEventBlock(s.substring(blockStart, blockEnd), 2);
            }
        }
    }

    private void parseEventBlock(String s, int eventType){
        Vector events = new Vector();
        events.addElement(new StringBuffer().append(eventType).append("").toString());
        String key = "=";
        int eidStart = s.indexOf("@id");
        eidStart = s.indexOf(key, eidStart);
        eidStart++;
        int eidEnd = s.indexOf("\r\n", eidStart);
        // The id is the first "@id=" value in the block, ended by CRLF. "@id=7\r\n" gives 7.
        int id = Integer.parseInt(s.substring(eidStart, eidEnd));
        boolean doneAlready = false;
        int size = game.doneEvents.size();
        for (int i = 0; i < size; i++){
            int done[] = (int [])game.doneEvents.elementAt(i);
            if (done[0] == GameWorld.currentMap && done[1] == eventType && done[2] == id){
                doneAlready = true;
                break;
            }
        }

        if (doneAlready)
            return;
        events.addElement(new StringBuffer().append(id).append("").toString());
        // @beid is searched after the id value, so it must follow @id in the block.
        int pos = s.indexOf("@beid", eidStart);
        pos = s.indexOf(key, pos);
        pos++;
        eidEnd = s.indexOf("\r\n", pos);
        int beid = Integer.parseInt(s.substring(pos, eidEnd));
        events.addElement(new StringBuffer().append(beid).append("").toString());
        if (GfxUtil.containsPair(GameWorld.currentMap, beid, game.eventPairs))
            return;
        // A conEventS block (type 2) whose id is not 0, 3 or 6 carries an item condition {type,
        // id, count} as its fourth element. Every other block carries "1" when @auto is missing
        // and "0" when it is present.
        if (eventType == 2 && id != 0 && id != 3 && id != 6){
            int info[] = new int[3];
            s.indexOf("@condition", pos);
            int itemType = s.indexOf("@type");
            itemType = s.indexOf(key, itemType) + 1;
            info[0] = Integer.parseInt(s.substring(itemType, s.indexOf("|", itemType)));
            // This @id search starts after the first @type value, so it reads an @id that follows
            // @type, not one before it. @count, by contrast, is the first "@count" in the whole
            // block.
            int itemId = s.indexOf("@id", itemType);
            itemId = s.indexOf(key, itemId) + 1;
            info[1] = Integer.parseInt(s.substring(itemId, s.indexOf("|", itemId)));
            pos = s.indexOf("@count");
            pos = s.indexOf(key, pos) + 1;
            info[2] = Integer.parseInt(s.substring(pos, s.indexOf("|", pos)));
            events.addElement(info);
        } else
        if (s.indexOf("@auto") == -1)
            events.addElement("1");
        else
            events.addElement("0");
        // Each command starts 5 characters after its "@eid" match, past the four characters of
        // "@eid" and the one after them, and runs to the line's CRLF. "@eid=SPEAK|@man=2|...\r\n"
        // gives "SPEAK|@man=2|...".
        int startEvent = 5;
        while (MainScreen.started){
            // pos carries over from the @beid or condition parsing, so @eid lines placed before
            // those values are never seen.
            pos = s.indexOf("@eid", pos);
            if (pos == -1)
                break;
            pos += startEvent;
            eidEnd = s.indexOf("\r\n", pos);
            String ev = s.substring(pos, eidEnd);
            // A STAGECHANGE line first gets an extra Event with code 19, the same code
            // EFFECTSCREEN builds. Its value is GfxUtil.randomBelow(10) rounded down to an even
            // number, so 7 becomes 6. The stage-change Event is appended right after it.
            if (ev.indexOf("STAGECHANGE") != -1){
                int num = GfxUtil.randomBelow(10);
                num -= num % 2;
                events.addElement(new Event(num, 19));
            }
            // parseCommand returns null for a command it does not know, and that null is still
            // appended, so the list keeps one entry per @eid line.
            events.addElement(parseCommand(ev));
        }
        game.eventList.addElement(events);
    }
    private Event parseCommand(String s){
        char sep='|', equal='=';
        int pos = 0;
        int pipePos = s.indexOf(sep);
        String command = s.substring(pos, pipePos);
        Event e = null;
        // Map, position and facing are required. The @a value is read inside try. A value of -2 is
        // copied to both stageFlag and game.mapFlag, any other number resets stageFlag to 0
        // without touching game.mapFlag, and a parse failure leaves both unchanged.
        if (command.equals("STAGECHANGE")){
            pos = s.indexOf("@map");
            pos = s.indexOf(equal, pos) + 1;
            int map = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@x"); pos = s.indexOf(equal, pos) + 1;
            int x = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@y"); pos = s.indexOf(equal, pos) + 1;
            int y = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@dir"); pos = s.indexOf(equal, pos) + 1;
            int dir = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            try{
                pos = s.indexOf("@a");
                pos = s.indexOf(equal, pos) + 1;
                int flag = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                if (flag == -2){
                    stageFlag = flag;
                    game.mapFlag = stageFlag;
                } else
                    stageFlag = 0;
            } catch (Exception errr){
            }
            e = new Event(map, x, y, dir, 0);
        }
        // TDMODE needs all six values. @a becomes the last numeric field, just before code 78.
        if (command.equals("TDMODE")){
            pos = s.indexOf("@x"); pos = s.indexOf(equal, pos) + 1;
            int x = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@y"); pos = s.indexOf(equal, pos) + 1;
            int y = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@dir"); pos = s.indexOf(equal, pos) + 1;
            int dir = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@type"); pos = s.indexOf(equal, pos) + 1;
            int type = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@num"); pos = s.indexOf(equal, pos) + 1;
            int num = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@a"); pos = s.indexOf(equal, pos) + 1;
            int effect = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(x, y, dir, type, num, effect, 78);
        }
        // STONE configures the static Projectile state while the script is parsed, not when the
        // event later runs. The Event itself only carries 1 with code 79, and STONECLOSE carries 0
        // with the same code.
        if (command.equals("STONE")){
            pos = s.indexOf("@mx"); pos = s.indexOf(equal, pos) + 1;
            int mapX = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@my"); pos = s.indexOf(equal, pos) + 1;
            int mapY = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            Projectile.setTarget(mapX, mapY);
            pos = s.indexOf("@x1"); pos = s.indexOf(equal, pos) + 1;
            int x1 = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@y1"); pos = s.indexOf(equal, pos) + 1;
            int y1 = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@w1"); pos = s.indexOf(equal, pos) + 1;
            int w1 = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@h1"); pos = s.indexOf(equal, pos) + 1;
            int h1 = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            Projectile.setBounds(x1, y1, w1, h1);
            pos = s.indexOf("@x2"); pos = s.indexOf(equal, pos) + 1;
            int x2 = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@y2"); pos = s.indexOf(equal, pos) + 1;
            int y2 = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@w2"); pos = s.indexOf(equal, pos) + 1;
            int w2 = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@h2"); pos = s.indexOf(equal, pos) + 1;
            int h2 = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            Projectile.setClip(x2, y2, w2, h2);
            // @count must come after the @x1 to @h2 keys. Point coordinates are searched from the
            // count value onward, so the "@x" and "@y" searches cannot land on "@x1", "@x2", "@y1"
            // or "@y2", which also begin with them.
            pos = s.indexOf("@count"); pos = s.indexOf(equal, pos) + 1;
            int count = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            int xs[] = new int[count];
            int ys[] = new int[count];
            int tmList[] = new int[count];
            // Each point reads @x, then an @y searched after that x value, plus a time from
            // GfxUtil.randomRange(70, 140). A count of 3 needs three @x/@y pairs after @count.
            for (int i2 = 0; i2 < ys.length; i2++){
                int xPos = s.indexOf("@x", pos);
                xPos = s.indexOf(equal, xPos);
                xPos++;
                int valueEnd = s.indexOf(sep, xPos);
                xs[i2] = Integer.parseInt(s.substring(xPos, valueEnd));
                pos = s.indexOf("@y", xPos);
                pos = s.indexOf(equal, pos);
                pos++;
                valueEnd = s.indexOf(sep, pos);
                ys[i2] = Integer.parseInt(s.substring(pos, valueEnd));
                tmList[i2] = GfxUtil.randomRange(70, 140);
            }
            Projectile.setPath(xs, ys, tmList, count);
            e = new Event(1, 79);
        } else
        if (command.equals("STONECLOSE"))
            e = new Event(0, 79);
        else
        if (command.equals("BIGMAP")){
            // BIGMAP, SUCCESS, CONMON, OPENSKILL and EFFECTSCREEN share this shape: one optional
            // @a integer that defaults to -1, with codes 69, 77, 59, 26 and 19.
            int pos_a = s.indexOf("@a");
            int a = -1;
            if (pos_a != -1){
                int valueStart = s.indexOf(equal, pos_a) + 1;
                a = Integer.parseInt(s.substring(valueStart, s.indexOf(sep, valueStart)));
            }
            e = new Event(a, 69);
        } else
        if (command.equals("SUCCESS")){
            int pos_a = s.indexOf("@a");
            int a = -1;
            if (pos_a != -1){
                int valueStart = s.indexOf(equal, pos_a) + 1;
                a = Integer.parseInt(s.substring(valueStart, s.indexOf(sep, valueStart)));
            }
            e = new Event(a, 77);
        } else
        if (command.equals("ONEVERY_EVENT")){
            // Reads @count ids from the successive @id keys after the count, then an optional @a
            // where only the value 1 sets canOper. A count larger than the number of @id keys
            // makes a search return -1 and the parse throw.
            pos = s.indexOf("@count");
            pos = s.indexOf(equal, pos) + 1;
            int count = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            int idList[] = new int[count];
            for (int i = 0; i < idList.length; i++){
                pos = s.indexOf("@id", pos);
                pos = s.indexOf(equal, pos) + 1;
                idList[i] = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            }

            pos = s.indexOf("@a");
            boolean canOper = false;
            if (pos != -1){
                int valueStart = s.indexOf(equal, pos) + 1;
                if (Integer.parseInt(s.substring(valueStart, s.indexOf(sep, valueStart))) == 1)
                    canOper = true;
            }
            e = new Event(idList, canOper, 83);
        } else
        if (command.equals("CONMON")){
            int pos_a = s.indexOf("@a");
            int a = -1;
            if (pos_a != -1){
                int valueStart = s.indexOf(equal, pos_a) + 1;
                a = Integer.parseInt(s.substring(valueStart, s.indexOf(sep, valueStart)));
            }
            e = new Event(a, 59);
        } else
        if (command.equals("OPENSKILL")){
            int pos_a = s.indexOf("@a");
            int a = -1;
            if (pos_a != -1){
                int valueStart = s.indexOf(equal, pos_a) + 1;
                a = Integer.parseInt(s.substring(valueStart, s.indexOf(sep, valueStart)));
            }
            e = new Event(a, 26);
        } else
        if (command.equals("GETKEY")){
            // GETKEY needs @key, an item number, and @hint, which is kept as text up to the next
            // '|'.
            pos = s.indexOf("@key");
            pos = s.indexOf(equal, pos) + 1;
            int itemId = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@hint");
            pos = s.indexOf(equal, pos) + 1;
            String hint = s.substring(pos, s.indexOf(sep, pos));
            e = new Event(itemId, hint, 71);
        } else
        if (command.equals("EFFECTSCREEN")){
            int pos_a = s.indexOf("@a");
            int a = -1;
            if (pos_a != -1){
                int valueStart = s.indexOf(equal, pos_a) + 1;
                a = Integer.parseInt(s.substring(valueStart, s.indexOf(sep, valueStart)));
            }
            e = new Event(a, 19);
        } else
        if (command.equals("LEVELUP")){
            int pos_a = s.indexOf("@a");
            // LEVELUP defaults to 1 when @a is missing, unlike the -1 default of the similar
            // single-value commands.
            int a = 1;
            if (pos_a != -1){
                int valueStart = s.indexOf(equal, pos_a) + 1;
                a = Integer.parseInt(s.substring(valueStart, s.indexOf(sep, valueStart)));
            }
            e = new Event(a, 73);
        } else
        if (command.equals("GETTASK")){
            pos = s.indexOf("@taskID");
            pos = s.indexOf(equal, pos) + 1;
            int taskId = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(taskId, 1);
        } else
        if (command.equals("ADDEXP")){
            pos = s.indexOf("@a");
            pos = s.indexOf(equal, pos) + 1;
            int exp = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(exp, 54);
        } else
        if (command.equals("COLOR"))
            e = new Event(55);
        else
        if (command.equals("SETTASK")){
            // SETTASK reads @taskID and @stage, each from the line's start, into code 3. GETTASK
            // above reads only @taskID into code 1.
            pos = s.indexOf("@taskID");
            pos = s.indexOf(equal, pos) + 1;
            int taskId = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@stage");
            pos = s.indexOf(equal, pos) + 1;
            int stage = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(taskId, stage, 3);
        } else
        if (command.equals("CLEANHINT")){
            pos = s.indexOf("@type");
            pos = s.indexOf(equal, pos) + 1;
            int type = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(type, 61);
        } else
        if (command.equals("KEYPRESSED")){
            // @a holds one key index, or two joined by '&', and becomes a bit mask. "4" gives 1<<4
            // = 16, and "4&5" gives 16 | 32 = 48.
            pos = s.indexOf("@a");
            pos = s.indexOf(equal, pos) + 1;
            String a = s.substring(pos, s.indexOf(sep, pos));
            int i = a.indexOf("&");
            int press = 0;
            if (i == -1){
                press = 1;
                int code = Integer.parseInt(a);
                press <<= code;
            } else {
                int code = Integer.parseInt(a.substring(0, i));
                press = 1;
                press <<= code;
                int code2 = Integer.parseInt(a.substring(i + 1, a.length()));
                press |= 1 << code2;
            }
            e = new Event(press, 52);
        } else
        if (command.equals("KEYRELEASED"))
            e = new Event(53);
        else
        if (command.equals("MOVIE")){
            pos = s.indexOf("@high"); pos = s.indexOf(equal, pos) + 1;
            int high = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@speed"); pos = s.indexOf(equal, pos) + 1;
            int speed = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            // For @high, the values -1, -2 and -3 pick an eighth, a quarter or half of the screen
            // height, plus one. On a 320-pixel screen that is 41, 81 or 161. Any other value is
            // used as written, and @speed is required.
            if (high == -1)
                high = GameWorld.screen.screenHeight / 8 + 1;
            else
            if (high == -2)
                high = GameWorld.screen.screenHeight / 4 + 1;
            else
            if (high == -3)
                high = GameWorld.screen.screenHeight / 2 + 1;
            e = new Event(high, speed, 47);
        } else
        if (command.equals("OVERTASK")){
            // OVERTASK and GIVEUPTASK each read only @taskID, from the line's start, with codes 20
            // and 37.
            pos = s.indexOf("@taskID");
            pos = s.indexOf(equal, pos) + 1;
            int taskId = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(taskId, 20);
        } else
        if (command.equals("GIVEUPTASK")){
            pos = s.indexOf("@taskID");
            pos = s.indexOf(equal, pos) + 1;
            int taskId = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(taskId, 37);
        } else
        if (command.equals("REINIT"))
            e = new Event(2);
        else
        if (command.equals("MAPHINT")){
            // MAPHINT requires @map. @a is optional and defaults to 0.
            pos = s.indexOf("@map");
            pos = s.indexOf(equal, pos) + 1;
            int mapId = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            int a = 0;
            if (s.indexOf("@a") != -1){
                pos = s.indexOf("@a");
                pos = s.indexOf(equal, pos) + 1;
                a = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            }
            e = new Event(mapId, a, 60);
        } else
        if (command.equals("SPEAK")){
            // @man selects the portrait, and @a is optional with a default of 0. @str is the text
            // up to the next '|', so the spoken text cannot contain '|'. The presence of @return
            // alone sets canJump.
            pos = s.indexOf("@man");
            pos = s.indexOf(equal, pos) + 1;
            int manImg = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            int a = 0;
            if (s.indexOf("@a") != -1){
                pos = s.indexOf("@a");
                pos = s.indexOf(equal, pos) + 1;
                a = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            }
            pos = s.indexOf("@str");
            pos = s.indexOf(equal, pos) + 1;
            String str = s.substring(pos, s.indexOf(sep, pos));
            boolean canJump = false;
            if (s.indexOf("@return") != -1)
                canJump = true;
            e = new Event(canJump, str, manImg, a, 4);
        } else
        if (command.equals("SMS")){
            pos = s.indexOf("@costid");
            pos = s.indexOf(equal, pos) + 1;
            int costId = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(costId, 45);
        } else
        if (command.equals("SENCELAYOUT")){
            // @src is read only when @isbg is present, and @islapin only when that file name is
            // non-empty. Otherwise filename stays null and isLapin -1.
            boolean isBk = false;
            if (s.indexOf("@isbg") != -1)
                isBk = true;
            String filename = null;
            if (isBk){
                int srcPos;
                if ((srcPos = s.indexOf("@src")) != -1){
                    srcPos = s.indexOf(equal, srcPos) + 1;
                    filename = s.substring(srcPos, s.indexOf(sep, srcPos));
                }
            }
            int isLapin = -1;
            int posLapin;
            if (filename != null && !filename.equals(""))
                if ((posLapin = s.indexOf("@islapin")) != -1){
                    posLapin = s.indexOf(equal, posLapin) + 1;
                    isLapin = Integer.parseInt(s.substring(posLapin, s.indexOf(sep, posLapin)));
                }
            e = new Event(isBk, filename, isLapin, 0, 5);
        } else
        if (command.equals("CGEFFECT")){
            // With @isbg present, @src and @loop (default -1) are read. For a non-empty file name,
            // @islapin (default -1), @wid and @hei (default 0) are read as well. @intro and @res
            // are read in every case and stay null when absent.
            boolean isBk = false;
            if (s.indexOf("@isbg") != -1)
                isBk = true;
            String filename = null;
            String intro = null;
            String tip = null;
            int loopNum = -1;
            int isLapin = -1;
            int areaWidth = 0;
            int areaHeight = 0;
            if (isBk){
                int srcPos;
                if ((srcPos = s.indexOf("@src")) != -1){
                    srcPos = s.indexOf(equal, srcPos) + 1;
                    filename = s.substring(srcPos, s.indexOf(sep, srcPos));
                }
                int posLoop;
                if ((posLoop = s.indexOf("@loop")) != -1){
                    posLoop = s.indexOf(equal, posLoop) + 1;
                    loopNum = Integer.parseInt(s.substring(posLoop, s.indexOf(sep, posLoop)));
                }
                if (filename != null && !filename.equals("")){
                    int posLapin;
                    if ((posLapin = s.indexOf("@islapin")) != -1){
                        posLapin = s.indexOf(equal, posLapin) + 1;
                        isLapin = Integer.parseInt(s.substring(posLapin, s.indexOf(sep, posLapin)));
                    }
                    int posWidth;
                    if ((posWidth = s.indexOf("@wid")) != -1){
                        posWidth = s.indexOf(equal, posWidth) + 1;
                        areaWidth = Integer.parseInt(s.substring(posWidth, s.indexOf(sep, posWidth)));
                    }
                    int posHeight;
                    if ((posHeight = s.indexOf("@hei")) != -1){
                        posHeight = s.indexOf(equal, posHeight) + 1;
                        areaHeight = Integer.parseInt(s.substring(posHeight, s.indexOf(sep, posHeight)));
                    }
                }
            }
            int posIntro;
            if ((posIntro = s.indexOf("@intro")) != -1){
                posIntro = s.indexOf(equal, posIntro) + 1;
                intro = s.substring(posIntro, s.indexOf(sep, posIntro));
            }
            int posStr;
            if ((posStr = s.indexOf("@res")) != -1){
                posStr = s.indexOf(equal, posStr) + 1;
                tip = s.substring(posStr, s.indexOf(sep, posStr));
            }
            e = new Event(isBk, filename, loopNum, isLapin, areaWidth, areaHeight, intro, tip, 74);
        } else
        if (command.equals("CGWORD")){
            // CGWORD checks "@isbk" for its background flag. @src is read whether or not that key
            // is present, and @num defaults to 1.
            boolean isBk = false;
            if (s.indexOf("@isbk") != -1)
                isBk = true;
            String filename = null;
            int srcPos;
            if ((srcPos = s.indexOf("@src")) != -1){
                srcPos = s.indexOf(equal, srcPos) + 1;
                filename = s.substring(srcPos, s.indexOf(sep, srcPos));
            }
            int num = 1;
            int posNumStart;
            if ((posNumStart = s.indexOf("@num")) != -1){
                posNumStart = s.indexOf(equal, posNumStart) + 1;
                num = Integer.parseInt(s.substring(posNumStart, s.indexOf(sep, posNumStart)));
            }
            e = new Event(isBk, filename, num, 84);
        } else
        if (command.equals("GOTOEVENT")){
            pos = s.indexOf("@beid");
            pos = s.indexOf(equal, pos) + 1;
            int beid = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(beid, 6);
        } else
        if (command.equals("DELEVENT")){
            // DELEVENT's @map is optional and defaults to the map current at parse time. RECEVENT
            // below requires it.
            pos = s.indexOf("@beid");
            pos = s.indexOf(equal, pos) + 1;
            int beid = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            int map = GameWorld.currentMap;
            int posMap;
            if ((posMap = s.indexOf("@map")) != -1){
                posMap = s.indexOf(equal, posMap) + 1;
                map = Integer.parseInt(s.substring(posMap, s.indexOf(sep, posMap)));
            }
            e = new Event(beid, map, 7);
        } else
        if (command.equals("RECEVENT")){
            pos = s.indexOf("@beid");
            pos = s.indexOf(equal, pos) + 1;
            int beid = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@map");
            pos = s.indexOf(equal, pos) + 1;
            int map = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(beid, map, 25);
        } else
        if (command.equals("MOVESCREEN")){
            pos = s.indexOf("@x");
            pos = s.indexOf(equal, pos) + 1;
            int destX = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@y");
            pos = s.indexOf(equal, pos) + 1;
            int destY = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            // The value -1 centres on that screen axis, and -99 takes the player's current offset.
            // On a 240-pixel-wide screen a destX of -1 becomes 120. These substitutions happen at
            // parse time, so a -99 target is where the player stands when this line is parsed.
            if (destX == -1)
                destX = GameWorld.screen.screenWidth / 2;
            else
            if (destX == -99)
                destX = game.player.offsetX;
            if (destY == -1)
                destY = GameWorld.screen.screenHeight / 2;
            else
            if (destY == -99)
                destY = game.player.offsetY;
            pos = s.indexOf("@speed");
            pos = s.indexOf(equal, pos) + 1;
            int speed = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(destX, destY, speed, 8);
        } else
        if (command.equals("FOCUSSCREEN")){
            // FOCUSSCREEN needs both @man and @speed, passed on with code 10.
            pos = s.indexOf("@man");
            pos = s.indexOf(equal, pos) + 1;
            int npc = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            pos = s.indexOf("@speed");
            pos = s.indexOf(equal, pos) + 1;
            int speed = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
            e = new Event(npc, speed, 10);
        } else
        if (command.equals("NPCMOVE")){
            // Collects one row per @man group: {man, x, y, dir, action, speed, flag}. @act, @speed
            // and @flag are optional and default to -1. x and y get the same -1 and -99
            // substitutions as MOVESCREEN.
            Vector npcList = new Vector(3);
            pos = 0;
            int l;
            while (MainScreen.started){
                pos = s.indexOf("@man", pos);
                if (pos == -1)
                    break;
                pos = s.indexOf(equal, pos) + 1;
                int man = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                pos = s.indexOf("@x", pos); pos = s.indexOf(equal, pos) + 1;
                int destX = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                pos = s.indexOf("@y", pos); pos = s.indexOf(equal, pos) + 1;
                int destY = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                pos = s.indexOf("@dir", pos); pos = s.indexOf(equal, pos) + 1;
                int dir = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                int action = -1;
                int actPos;
                if ((actPos = s.indexOf("@act", pos)) != -1){
                    pos = s.indexOf(equal, actPos) + 1;
                    action = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                }
                int speed = -1;
                int speedPos;
                if ((speedPos = s.indexOf("@speed", pos)) != -1){
                    pos = s.indexOf(equal, speedPos) + 1;
                    speed = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                }
                int flag = -1;
                int flagPos;
                if ((flagPos = s.indexOf("@flag", pos)) != -1){
                    pos = s.indexOf(equal, flagPos) + 1;
                    flag = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                }
                if (destX == -1)
                    destX = GameWorld.screen.screenWidth / 2;
                else
                if (destX == -99)
                    destX = game.player.offsetX;
                if (destY == -1)
                    destY = GameWorld.screen.screenHeight / 2;
                else
                if (destY == -99)
                    destY = game.player.offsetY;
                int toDest[] = {man, destX, destY, dir, action, speed, flag};
                npcList.addElement(toDest);
            }

            // The vector rows are copied into a 2-D array. Each preallocated row is replaced by
            // its parsed 7-element array.
            int npcArr[][] = new int[npcList.size()][7];
            for (l = 0; l < npcArr.length; l++)
                npcArr[l] = (int [])npcList.elementAt(l);

            e = new Event(npcArr, 9);
        } else
        if (command.equals("NPCACTION")){
            // One {npc, action, loop} row per @npc group, with all three values required and in
            // that order. The rows become code 49.
            Vector npcList = new Vector(3);
            pos = 0;
            int l;
            while (MainScreen.started){
                pos = s.indexOf("@npc", pos);
                if (pos == -1)
                    break;
                pos = s.indexOf(equal, pos) + 1;
                int npc = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                pos = s.indexOf("@action", pos);
                pos = s.indexOf(equal, pos) + 1;
                int action = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                pos = s.indexOf("@loop", pos); pos = s.indexOf(equal, pos) + 1;
                int loop = Integer.parseInt(s.substring(pos, s.indexOf(sep, pos)));
                int npcAction[] = {npc, action, loop};
                npcList.addElement(npcAction);
            }
            int npcArr[][] = new int[npcList.size()][3];
            for (l = 0; l < npcArr.length; l++)
                npcArr[l] = (int [])npcList.elementAt(l);

            e = new Event(npcArr, 49);
        } else if (command.equals("GOTOSHOP")) {
            // GOTOSHOP reads its shop number from @a.
            int k;
            String shopData = s.substring((k = s.indexOf("=", s.indexOf("@a")) + 1),
                                          s.indexOf("|", k));
            int shopId = Integer.parseInt(shopData);
            e = new Event(shopId, 11);
        } else if (command.equals("GOTOPET")) {
            // GOTOPET, GOTOEQUIP, COLOR, KEYRELEASED, REINIT and the other argument-free commands
            // carry only their code.
            e = new Event(50);
        } else if (command.equals("GOTOEQUIP")) {
            e = new Event(51);
        } else if (command.equals("SELEVENT")) {
            // @a gives the number of choices. Each choice is a @str text followed by its @beid,
            // both searched forward, so pairs must alternate in order.
            int i, count;
            i = s.indexOf("=", s.indexOf("@a")) + 1;
            int pipeIdx = s.indexOf("|", i);
            count = Integer.parseInt(s.substring(i, pipeIdx));
            String texts[] = new String[count];
            int beids[] = new int[count];
            for(int k = 0; k < count; k++) {
                int strStart = s.indexOf("=", s.indexOf("@str", i)) + 1;
                texts[k] = s.substring(strStart, s.indexOf("|", strStart));
                i = s.indexOf("=", s.indexOf("@beid", strStart)) + 1;
                pipeIdx = s.indexOf("|", i);
                beids[k] = Integer.parseInt(s.substring(i, pipeIdx));
            }
            Integer.parseInt(s.substring(i, pipeIdx));
            e = new Event(texts, beids, 12);
        } else if (command.equals("ISHAVEITEM")) {
            // Reads @type, @id, an optional @count (default 1), then two @beid values. The first
            // @beid is the yes branch and the second the no branch, because the second search
            // starts after the first value.
            int i;
            String a = s.substring(i = s.indexOf("=", s.indexOf("@type")) + 1,
                                          s.indexOf("|", i));
            int type = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=",s.indexOf("@id", i)) + 1,
                s.indexOf("|", i));
            int id = Integer.parseInt(a);

            int count = 1;
            // Only a @count placed after the @id value is taken. Otherwise count stays 1.
            if(s.indexOf("@count", i) != -1) {
                a = s.substring(
                    i = s.indexOf(
                        "=",
                        s.indexOf("@count", i)) + 1,
                    s.indexOf("|", i));
                count = Integer.parseInt(a);
            }

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", i)) + 1,
                s.indexOf("|", i));
            int yesId = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", i)) + 1,
                s.indexOf("|", i));
            int noId = Integer.parseInt(a);

            e = new Event(type, id, count, yesId, noId, 13);
        } else if (command.equals("LOSTITEM")) {
            // Same @type, @id and optional @count layout as ISHAVEITEM, without branches. LOSTITEM
            // uses code 15 and GETITEM below uses 17.
            int i;
            String a = s.substring(i = s.indexOf("=", s.indexOf("@type")) + 1,
                                          s.indexOf("|", i));
            int type = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=",s.indexOf("@id", i)) + 1,
                s.indexOf("|", i));
            int id = Integer.parseInt(a);

            int count = 1;
            if((i = s.indexOf("@count", i)) != -1) {
                a = s.substring(
                    i = s.indexOf(
                        "=",
                        s.indexOf("@count", i)) + 1,
                    s.indexOf("|", i));
                count = Integer.parseInt(a);
            }

            e = new Event(type, id, count, 15);
        } else if (command.equals("GETITEM")) {
            int i;
            String a = s.substring(i = s.indexOf("=", s.indexOf("@type")) + 1,
                                          s.indexOf("|", i));
            int type = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=",s.indexOf("@id", i)) + 1,
                s.indexOf("|", i));
            int id = Integer.parseInt(a);

            int count = 1;
            if((i = s.indexOf("@count", i)) != -1) {
                a = s.substring(
                    i = s.indexOf(
                        "=",
                        s.indexOf("@count", i)) + 1,
                    s.indexOf("|", i));
                count = Integer.parseInt(a);
            }

            e = new Event(type, id, count, 17);
        } else if (command.equals("ISHAVESW")) {
            // The first @beid is yes and the second no. @sw and @camp are searched from the line's
            // start. The Event takes them as (camp, yes, no, sw), not in script order. LOSTSW and
            // ADDSW below read the same @sw and @camp pair.
            int i;
            String a = s.substring(
                i = s.indexOf("=",s.indexOf("@beid", pos)) + 1,
                s.indexOf("|", i));
            int yesId = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", i)) + 1,
                s.indexOf("|", i));
            int noId = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@sw")) + 1,
                s.indexOf("|", i));
            int sw = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@camp")) + 1,
                s.indexOf("|", i));
            int camp = Integer.parseInt(a);

            e = new Event(camp, yesId, noId, sw, 62);
        } else if (command.equals("ISHAVEMONEY")) {
            // ISHAVEMONEY reads yes and no @beid values, then @money from the line's start, and
            // passes them as (yes, no, money) with code 14.
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", pos)) + 1,
                s.indexOf("|", i));
            int yesId = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", i)) + 1,
                s.indexOf("|", i));
            int noId = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@money")) + 1,
                s.indexOf("|", i));
            int money = Integer.parseInt(a);

            e = new Event(yesId, noId, money, 14);
        } else if (command.equals("NOKEYTIME")) {
            int k;
            String time = s.substring(
                k = s.indexOf("=", s.indexOf("@a", pos)) + 1,
                s.indexOf("|", k));
            int timeInt = Integer.parseInt(time);
            e = new Event(timeInt, 58);
        } else if (command.equals("ISHAVELEVEL")) {
            // @level comes first. The yes and no @beid values are searched after it, so they must
            // follow it.
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@level")) + 1,
                s.indexOf("|", i));
            int level = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", i)) + 1,
                s.indexOf("|", i));
            int yesId = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", i)) + 1,
                s.indexOf("|", i));
            int noId = Integer.parseInt(a);

            e = new Event(yesId, noId, level, 56);
        } else if (command.equals("ISKILL")) {
            // @monster and @count are taken from the line's start. Both @beid values are searched
            // after the count value, so they must follow @count.
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@monster")) + 1,
                s.indexOf("|", i));
            int monster = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=",s.indexOf("@count")) + 1,
                s.indexOf("|", i));
            int count = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", i)) + 1,
                s.indexOf("|", i));
            int yesId = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", i)) + 1,
                s.indexOf("|", i));
            int noId = Integer.parseInt(a);

            e = new Event(monster, yesId, noId, count, 48);
        } else if (command.equals("ISSMS")) {
            // ISSMS mirrors ISHAVEMONEY, with @costid in place of @money and code 46.
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", pos)) + 1,
                s.indexOf("|", i));
            int yesId = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@beid", i)) + 1,
                s.indexOf("|", i));
            int noId = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@costid")) + 1,
                s.indexOf("|", i));
            int cost = Integer.parseInt(a);

            e = new Event(yesId, noId, cost, 46);
        }
        else if (command.equals("LOSTMONEY")) {
            int k;
            String money = s.substring(
                k = s.indexOf("=", s.indexOf("@money")) + 1,
                s.indexOf("|", k));
            int moneyInt = Integer.parseInt(money);
            e = new Event(moneyInt, 16);
        }
        else if (command.equals("OPENBIGMAP")) {
            int k;
            String id = s.substring(
                k = s.indexOf("=", s.indexOf("@id")) + 1,
                s.indexOf("|", k));
            int idInt = Integer.parseInt(id);
            e = new Event(idInt, 70);
        } else if (command.equals("GETPET")) {
            int k;
            String id = s.substring(
                k = s.indexOf("=", s.indexOf("@id")) + 1,
                s.indexOf("|", k));
            int idInt = Integer.parseInt(id);
            e = new Event(idInt, 72);
        } else if (command.equals("GETMONEY")) {
            int k;
            String money = s.substring(
                k = s.indexOf("=", s.indexOf("@money")) + 1,
                s.indexOf("|", k));
            int moneyInt = Integer.parseInt(money);
            e = new Event(moneyInt, 18);
        } else if (command.equals("LOSTSW")) {
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@sw")) + 1,
                s.indexOf("|", i));
            int sw = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@camp")) + 1,
                s.indexOf("|", i));
            int camp = Integer.parseInt(a);

            e = new Event(sw, camp, 64);
        } else if (command.equals("ADDSW")) {
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@sw")) + 1,
                s.indexOf("|", i));
            int sw = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@camp")) + 1,
                s.indexOf("|", i));
            int camp = Integer.parseInt(a);

            e = new Event(sw, camp, 63);
        } else if (command.equals("GAMEHINT")) {
            // GAMEHINT and FONTSHOW both pass the @str text first and the @type number second,
            // differing only in code (21 and 67).
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@type")) + 1,
                s.indexOf("|", i));
            int type = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@str")) + 1,
                s.indexOf("|", i));
            e = new Event(a, type, 21);
        } else if (command.equals("FONTSHOW")) {
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@type")) + 1,
                s.indexOf("|", i));
            int type = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@str")) + 1,
                s.indexOf("|", i));
            e = new Event(a, type, 67);
        } else if (command.equals("SETMOTION")) {
            // Builds @count rows of {man, a}, each pair read forward in order. A count of 0 passes
            // null rather than an empty array. SETTASKMOTION and NPCDIR below follow the same
            // pattern with @tm and @dir.
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@count")) + 1,
                s.indexOf("|", i));
            int count = Integer.parseInt(a);

            int res[][] = null;
            if(count > 0) {
                res = new int[count][2];
            }
            for(int k = 0; k < count; k++) {
                a = s.substring(
                    i = s.indexOf("=", s.indexOf("@man", i)) + 1,
                    s.indexOf("|", i));
                res[k][0] = Integer.parseInt(a);
                a = s.substring(
                    i = s.indexOf("=", s.indexOf("@a", i)) + 1,
                    s.indexOf("|", i));
                res[k][1] = Integer.parseInt(a);
            }

            e = new Event(res, 22);
        } else if (command.equals("DELVECTOR")) {
            // The triple is stored as {map, type, id}, the same order in which parseEvents
            // compares doneEvents entries. @type, @id and @map must appear in that order.
            // RECVECTOR below builds the same triple with code 24.
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@type", pos)) + 1,
                s.indexOf("|", i));
            int type = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@id", i)) + 1,
                s.indexOf("|", i));
            int id = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@map", i)) + 1,
                s.indexOf("|", i));
            int map = Integer.parseInt(a);

            int k[] = {map, type ,id};

            e = new Event(null, k, 23);
        } else if (command.equals("RECVECTOR")) {
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@type", pos)) + 1,
                s.indexOf("|", i));
            int type = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@id", i)) + 1,
                s.indexOf("|", i));
            int id = Integer.parseInt(a);

            a = s.substring(
                i = s.indexOf("=", s.indexOf("@map", i)) + 1,
                s.indexOf("|", i));
            int map = Integer.parseInt(a);

            int k[] = {map, type ,id};

            e = new Event(null, k, 24);
        }
        else if (command.equals("SENDMAN")) {
            // One {man, x, y, dir} row per @man group. Only -1 is replaced, by the screen centre,
            // and -99 passes through unchanged. SETNPCPOS below is identical except for code 66.
            Vector sendNpcList = new Vector(3);
            pos = 0;

            while(true) {
                if (!MainScreen.started) break;
                pos = s.indexOf("@man", pos);
                if(pos == -1) break;

                pos = s.indexOf("=", pos) + 1;
                String a = s.substring(pos, s.indexOf("|", pos));
                int man = Integer.parseInt(a);

                pos = s.indexOf("@x",pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int x = Integer.parseInt(a);

                pos = s.indexOf("@y",pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int y = Integer.parseInt(a);

                pos = s.indexOf("@dir",pos); pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int dir = Integer.parseInt(a);

                if(x == -1)
                    x = GameWorld.screen.screenWidth / 2;

                if (y == -1)
                    y = GameWorld.screen.screenHeight / 2;

                int toDest[] = {man, x, y, dir};
                sendNpcList.addElement(toDest);
            }

            int sendNpc[][] = new int[sendNpcList.size()][4];
            for(int l = 0; l < sendNpc.length; l++)
                sendNpc[l] = (int [])sendNpcList.elementAt(l);

            e = new Event(sendNpc, 27);
          } else if (command.equals("SETNPCPOS")) {
            Vector sendNpcList = new Vector(3);
            pos = 0;

            while(true) {
                if (!MainScreen.started) break;
                pos = s.indexOf("@man", pos);
                if(pos == -1) break;

                pos = s.indexOf("=", pos) + 1;
                String a = s.substring(pos, s.indexOf("|", pos));
                int man = Integer.parseInt(a);

                pos = s.indexOf("@x",pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int x = Integer.parseInt(a);

                pos = s.indexOf("@y",pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int y = Integer.parseInt(a);

                pos = s.indexOf("@dir",pos); pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int dir = Integer.parseInt(a);

                if(x == -1)
                    x = GameWorld.screen.screenWidth / 2;

                if (y == -1)
                    y = GameWorld.screen.screenHeight / 2;

                int toDest[] = {man, x, y, dir};
                sendNpcList.addElement(toDest);
            }

            int sendNpc[][] = new int[sendNpcList.size()][4];
            for(int l = 0; l < sendNpc.length; l++)
                sendNpc[l] = (int [])sendNpcList.elementAt(l);

            e = new Event(sendNpc, 66);
          }
        else if (command.equals("RELIVE")) {
            e = new Event(28);
        }
        else if (command.equals("CLEANPOINT")) {
            e = new Event(38);
        }
        else if (command.equals("GAMESTART")) {
            e = new Event(39);
        }
        else if (command.equals("GAMEOVER")) {
            // GAMEOVER, GAMESAVE, WAIT and QUAKE each take one required @a integer. pos is still 0
            // here, so the search covers the whole line.
            int k;
            String type = s.substring(
                k = s.indexOf("=", s.indexOf("@a", pos)) + 1,
                s.indexOf("|", k));
            int typeInt = Integer.parseInt(type);
            e = new Event(typeInt, 42);
        }
        else if (command.equals("DELANI")) {
            int k;
            String id = s.substring(
                k = s.indexOf("=", s.indexOf("@id", pos)) + 1,
                s.indexOf("|", k));
            int idInt = Integer.parseInt(id);
            e = new Event(idInt, 44);
        }
        else if (command.equals("PLAYANI")) {
            // Each group needs @id, @type, @typeid, @x, @y, @action, @loop and @laststop in that
            // order. "@typeid" begins with "@type", so putting @typeid before @type would make the
            // @type search land on it.
            Vector ani = new Vector(3);
            pos =0;

            while(true) {
                if (!MainScreen.started) break;
                pos = s.indexOf("@id", pos);
                if(pos == -1) break;

                pos = s.indexOf("=", pos) + 1;
                String a = s.substring(pos, s.indexOf("|", pos));
                int id = Integer.parseInt(a);

                pos = s.indexOf("@type", pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int type = Integer.parseInt(a);

                pos = s.indexOf("@typeid", pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int typeId = Integer.parseInt(a);

                pos = s.indexOf("@x", pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int x = Integer.parseInt(a);

                pos = s.indexOf("@y", pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int y = Integer.parseInt(a);

                pos = s.indexOf("@action", pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int action = Integer.parseInt(a);

                pos = s.indexOf("@loop", pos);pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int loop = Integer.parseInt(a);

                pos = s.indexOf("@laststop", pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int laststop = Integer.parseInt(a);

                int k[] = {id, type, typeId, x, y, action, loop, laststop};
                ani.addElement(k);
            }

            int ani2[][] = new int[ani.size()][8];
            for(int l = 0; l < ani2.length; l++)
                ani2[l] = (int [])ani.elementAt(l);

            e = new Event(ani2, 43);
        }
        else if (command.equals("GAMESAVE")) {
            int k;
            String type = s.substring(
                k = s.indexOf("=", s.indexOf("@a", pos)) + 1,
                s.indexOf("|", k));
            int typeInt = Integer.parseInt(type);
            e = new Event(typeInt, 40);
        }
        else if (command.equals("WAIT")) {
            int k;
            String time = s.substring(
                k = s.indexOf("=", s.indexOf("@a", pos)) + 1,
                s.indexOf("|", k));
            int timeInt = Integer.parseInt(time);
            e = new Event(timeInt, 29);
        }
        else if (command.equals("MONSTERITEM")) {
            // One {id, type, tid, rnd} row per @id group. "@tid" does not contain "@id", so it
            // cannot start a new group.
            Vector item = new Vector(3);
            pos = 0;

            while(true) {
                if (!MainScreen.started) break;
                pos = s.indexOf("@id", pos);
                if(pos == -1) break;

                pos = s.indexOf("=", pos) + 1;
                String a = s.substring(pos, s.indexOf("|", pos));
                int id = Integer.parseInt(a);

                pos = s.indexOf("@type", pos);
                pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int type = Integer.parseInt(a);

                pos = s.indexOf("@tid", pos); pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int typeId = Integer.parseInt(a);

                pos = s.indexOf("@rnd", pos); pos = s.indexOf("=", pos) + 1;
                a = s.substring(pos, s.indexOf("|", pos));
                int rnd = Integer.parseInt(a);

                int k[] = {id, type, typeId, rnd};
                item.addElement(k);
            }

            int item2[][] = new int[item.size()][4];
            for(int l = 0; l < item2.length; l++)
                item2[l] = (int [])item.elementAt(l);

            e = new Event(item2, 30);
        }
        else if (command.equals("DELMONSTERITEM")) {
            // DELMONSTERITEM, COUNTKILL, DELCOUNTKILL and COUNTTIME each read a single @id, with
            // codes 31, 33, 34 and 35.
            int k;
            String id = s.substring(
                k = s.indexOf("=", s.indexOf("@id", pos)) + 1,
                s.indexOf("|", k));
            int idInt = Integer.parseInt(id);
            e = new Event(idInt, 31);
        }
        else if (command.equals("ADDPOINT")) {
            // @num is searched after the @type value, so it must follow @type.
            int k;
            String type = s.substring(
                k = s.indexOf("=", s.indexOf("@type", pos)) + 1,
                s.indexOf("|", k));
            int typeInt = Integer.parseInt(type);

            String num = s.substring(
                k = s.indexOf("=", s.indexOf("@num", k)) + 1,
                s.indexOf("|", k));
            int numInt = Integer.parseInt(num);

            e = new Event(typeInt, numInt, 32);
        }
        else if (command.equals("COUNTKILL")) {
            int k;
            String id = s.substring(
                k = s.indexOf("=", s.indexOf("@id", pos)) + 1,
                s.indexOf("|", k));
            int idInt = Integer.parseInt(id);
            e = new Event(idInt, 33);
        }
        else if (command.equals("DELCOUNTKILL")) {
            int k;
            String id = s.substring(
                k = s.indexOf("=", s.indexOf("@id", pos)) + 1,
                s.indexOf("|", k));
            int idInt = Integer.parseInt(id);
            e = new Event(idInt, 34);
        }
        else if (command.equals("COUNTTIME")) {
            int k;
            String id = s.substring(
                k = s.indexOf("=", s.indexOf("@id", pos)) + 1,
                s.indexOf("|", k));
            int idInt = Integer.parseInt(id);
            e = new Event(idInt, 35);
        }
        else if (command.equals("DELCOUNTTIME")) {
            e = new Event(36);
        }
        else if (command.equals("QUAKE")) {
            int k;
            String time = s.substring(
                k = s.indexOf("=", s.indexOf("@a", pos)) + 1,
                s.indexOf("|", k));
            int timeInt = Integer.parseInt(time);
            e = new Event(timeInt, 41);
        }
        else if (command.equals("SETTASKMOTION")) {
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@count")) + 1,
                s.indexOf("|", i));
            int count = Integer.parseInt(a);

            int res[][] = null;
            if(count > 0) {
                res = new int[count][2];
            }
            for(int k = 0; k < count; k++) {
                a = s.substring(
                    i = s.indexOf("=", s.indexOf("@man", i)) + 1,
                    s.indexOf("|", i));
                res[k][0] = Integer.parseInt(a);
                a = s.substring(
                    i = s.indexOf("=", s.indexOf("@tm", i)) + 1,
                    s.indexOf("|", i));
                res[k][1] = Integer.parseInt(a);
            }

            e = new Event(res, 57);
        } else if (command.equals("NPCDIR")) {
            int i;
            String a = s.substring(
                i = s.indexOf("=", s.indexOf("@count")) + 1,
                s.indexOf("|", i));
            int count = Integer.parseInt(a);

            int res[][] = null;
            if(count > 0) {
                res = new int[count][2];
            }
            for(int k = 0; k < count; k++) {
                a = s.substring(
                    i = s.indexOf("=", s.indexOf("@man", i)) + 1,
                    s.indexOf("|", i));
                res[k][0] = Integer.parseInt(a);
                a = s.substring(
                    i = s.indexOf("=", s.indexOf("@dir", i)) + 1,
                    s.indexOf("|", i));
                res[k][1] = Integer.parseInt(a);
            }

            e = new Event(res, 65);
        } else if (command.equals("SOUL")) {
            e = new Event(75);
        } else if (command.equals("BIANXING")) {
            e = new Event(82);
        } else if (command.equals("BLACK")) {
            // BLACK, WAVE and HALF read an optional @a that defaults to 0, with codes 76, 80 and
            // 81.
            int k;
            int timeInt = 0;

            if(s.indexOf("@a", pos) != -1) {
                String time = s.substring(
                k = s.indexOf("=", s.indexOf("@a", pos)) + 1,
                s.indexOf("|", k));
                timeInt = Integer.parseInt(time);
            }

            e = new Event(timeInt, 76);
        }
        else if (command.equals("WAVE")) {
            int k;
            int timeInt = 0;

            if(s.indexOf("@a", pos) != -1) {
                String time = s.substring(
                k = s.indexOf("=", s.indexOf("@a", pos)) + 1,
                s.indexOf("|", k));
                timeInt = Integer.parseInt(time);
            }
            e = new Event(timeInt, 80);
        }
        else if (command.equals("HALF")) {
            int k;
            int timeInt = 0;

            if(s.indexOf("@a", pos) != -1) {
                String time = s.substring(
                    k = s.indexOf("=", s.indexOf("@a", pos)) + 1,
                    s.indexOf("|", k));
                timeInt = Integer.parseInt(time);
            }
            e = new Event(timeInt, 81);
        }

        // null when the command name matched none of the branches.
        return e;
    }
    /**
     * The whole script text of the current map, shared by every instance. loadMap reads a resource
     * only while it is null.
     */
    public static String mapScript;
    static int stageFlag;
    /**
     * The world that every parsed object, flag and event list is written into.
     */
    private GameWorld game;

    static { Static.regClass(8); cinitclone(); }

    /**
     * Resets stageFlag to 0 and is run from the static initializer.
     */
    public static void cinitclone() { stageFlag = 0; }
    /**
     * Clearing mapScript makes the next loadMap read its resource again instead of reusing the old
     * text.
     */
    public static void clears() { mapScript = null; stageFlag = 0; }
}
