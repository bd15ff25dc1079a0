/*
 * Parses text table resources read through GameWorld.screen into static tables: AI profiles into
 * aiTable, creature stat records into propertyTable, and frame-delay overrides into a Vector of
 * int arrays. Each resource starts with an "@count=" line giving the record count, followed by
 * records made of "@key=value|" fields and ended by CRLF. The loaders keep a running index so that
 * each record is searched for after the previous one. clears drops both tables, so a load method
 * must run again before either table is read.
 */
import java.util.Vector;

public final class ConfigLoader {
    /**
     * Null until loadAi runs, and null again after cinitclone or clears.
     */
    static AiEntry[] aiTable;
    /**
     * Null until loadProperty runs, and null again after clears.
     */
    static PropertyRecord[] propertyTable;

    static {
        Static.regClass(9);
        cinitclone();
    }

    public static void loadAi() {
        String src = GameWorld.screen.readResource("/option/ai.txt");
        int idx = src.indexOf("@count=", 0);
        // Moves idx from the start of "@count=" onto its "=", so the number begins at idx + 1;
        // "@count=3\r\n" gives n = 3.
        idx = src.indexOf("=", idx);
        int end = src.indexOf("\r\n", idx);
        int n = Integer.parseInt(src.substring(idx + 1, end));
        aiTable = new AiEntry[n];
        for (int i = 0; i < n; i++) {
            int begin = src.indexOf("@ai|", idx);
            end = src.indexOf("\r\n", begin);
            String s2 = src.substring(begin, end);
            AiEntry ai = new AiEntry();
            // Each key is searched from the start of the line, so field order does not matter. Its
            // value runs from the following "=" to the next "|", so "@kind=2|" gives 2. Every
            // numeric field needs a closing "|", including the last one on the line.
            idx = s2.indexOf("=", s2.indexOf("@kind"));
            ai.behaviorId = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@iq"));
            ai.aggression = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@alertarea"));
            ai.alertRange = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@attackarea"));
            ai.reach = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            // These flag keys carry no value; the key appearing anywhere in the line sets the
            // flag.
            ai.usesSkills = s2.indexOf("@magicattack") != -1;
            ai.aggressive = s2.indexOf("@selfattack") != -1;
            ai.immobile = s2.indexOf("@stop") != -1;
            ai.flying = s2.indexOf("@fly") != -1;
            aiTable[i] = ai;
            // Starting the next search at this line's end keeps the same record from being matched
            // again.
            idx = end;
        }
    }

    public static void loadProperty() {
        String src = GameWorld.screen.readResource("/option/property.txt");
        int idx = src.indexOf("@count=", 0);
        idx = src.indexOf("=", idx);
        int end = src.indexOf("\r\n", idx);
        int n = Integer.parseInt(src.substring(idx + 1, end));
        propertyTable = new PropertyRecord[n];
        for (int i = 0; i < n; i++) {
            int begin = src.indexOf("@property", idx);
            end = src.indexOf("END", begin);
            String s2 = src.substring(begin, end);
            // The name is the raw text between the record's first "=" and the next "|", with no
            // number parsing.
            idx = s2.indexOf("=");
            String name = s2.substring(idx + 1, s2.indexOf("|", idx));
            boolean relive = false;
            // Presence of the case-sensitive key anywhere in the record sets relive.
            if (s2.indexOf("@Relive") != -1) {
                relive = true;
            }
            idx = s2.indexOf("=", s2.indexOf("@shadow", idx));
            int shadow = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@Element", idx));
            Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@speed", idx));
            int speed = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@ani", idx));
            int sheet = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@ai", idx));
            int aiIndex = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@hp", idx));
            int hp = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@mp", idx));
            int mp = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@powA", idx));
            int physAttack = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@tecA", idx));
            int magicAttack = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@powD", idx));
            int physDefense = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            idx = s2.indexOf("=", s2.indexOf("@tecD", idx));
            int magicDefense = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            int[][] skills = null;
            // "@magic" and "@type" are optional; when absent, skills stays null and level stays -1.
            idx = s2.indexOf("@magic", idx);
            if (idx != -1) {
                idx = s2.indexOf("=", idx);
                skills = GfxUtil.parseIntTable(s2.substring(idx + 1, s2.indexOf("|", idx)), 2);
            }
            // When "@magic" was absent, idx is -1 here, and indexOf treats a negative start as 0,
            // so the "@item" search restarts at the record start.
            idx = s2.indexOf("=", s2.indexOf("@item", idx));
            int[][] drops = GfxUtil.parseIntTable(s2.substring(idx + 1, s2.indexOf("|", idx)), 3);
            idx = s2.indexOf("@type", idx);
            int level = -1;
            if (idx != -1) {
                idx = s2.indexOf("=", idx);
                level = Integer.parseInt(s2.substring(idx + 1, s2.indexOf("|", idx)));
            }
            
            propertyTable[i] = new PropertyRecord();
            propertyTable[i].shadow = shadow;
            propertyTable[i].name = name;
            propertyTable[i].relive = relive;
            propertyTable[i].speed = speed;
            // The sheet field is narrowed to a byte, so values outside -128 to 127 wrap.
            propertyTable[i].sheet = (byte) sheet;
            propertyTable[i].aiIndex = aiIndex;
            propertyTable[i].hp = hp;
            propertyTable[i].mp = mp;
            propertyTable[i].physAttack = physAttack;
            propertyTable[i].physDefense = physDefense;
            propertyTable[i].magicAttack = magicAttack;
            propertyTable[i].magicDefense = magicDefense;
            propertyTable[i].drops = drops;
            propertyTable[i].skills = skills;
            propertyTable[i].level = level;
            // end points at "END", so the next "@property" search begins after this record.
            idx = end;
        }
    }

    /**
     * Reads the frame-delay overrides that Animation.advanceFrame matches, one "@delay|" record
     * per line: {startX, group, frame, delay, spriteId}.
     */
    public static Vector loadOverrides() {
        String[] records = records("/option/override.txt", "@delay|");
        Vector overrides = new Vector(records.length);
        for (int i = 0; i < records.length; i++) {
            String s2 = records[i];
            int[] entry = new int[5];
            // The keys include their "=", so field reads the value directly after each key. The
            // "@time=" value becomes the delay at entry[3].
            entry[0] = intField(s2, "@startX=");
            entry[1] = intField(s2, "@group=");
            entry[2] = intField(s2, "@frame=");
            entry[3] = intField(s2, "@time=");
            entry[4] = intField(s2, "@sprite=");
            overrides.addElement(entry);
        }
        return overrides;
    }

    /**
     * The number after the first "@count=", up to the line end.
     */
    static int readCount(String src) {
        // For "@count=12\r\n", idx lands on "=" and the substring up to CRLF parses to 12.
        int idx = src.indexOf("=", src.indexOf("@count=", 0));
        return Integer.parseInt(src.substring(idx + 1, src.indexOf("\r\n", idx)));
    }

    /**
     * The "@count=" records of a table resource: each line that starts with key, in order.
     */
    static String[] records(String path, String key) {
        String src = GameWorld.screen.readResource(path);
        String[] records = new String[readCount(src)];
        // Searching starts at the end of the count line, so the count line itself is never taken
        // as a record.
        int end = src.indexOf("\r\n", src.indexOf("@count=", 0));
        for (int i = 0; i < records.length; i++) {
            // The key can sit anywhere after the previous line end; the record runs from the key
            // to the next CRLF, so the last record also needs a trailing CRLF.
            int begin = src.indexOf(key, end);
            end = src.indexOf("\r\n", begin);
            records[i] = src.substring(begin, end);
        }
        return records;
    }

    /**
     * The text after key (which ends with "=") up to the next "|" of one record; null when the
     * record has no such key.
     */
    static String field(String record, String key) {
        int idx = record.indexOf(key);
        if (idx == -1) {
            return null;
        }
        idx += key.length();
        // A key with no "|" after it makes indexOf return -1 and substring throw.
        return record.substring(idx, record.indexOf("|", idx));
    }

    static int intField(String record, String key) {
        // A missing key yields null from field, and Integer.parseInt(null) throws
        // NumberFormatException.
        return Integer.parseInt(field(record, key));
    }

    /**
     * An "a&b&c" value as an int array.
     */
    static int[] intsField(String record, String key) {
        return GfxUtil.parseIntList(field(record, key));
    }

    public static void cinitclone() {
        // Only aiTable is reset here; propertyTable keeps its records.
        aiTable = null;
    }

    public static void clears() {
        // Both tables become null, and loadAi and loadProperty must run again before use.
        aiTable = null;
        propertyTable = null;
    }
}
