public final class PetLoader {
    static PropertyRecord[] pets;

    /**
     * Returns level squared plus 1, since (level-1)(level+1) = level^2 - 1; for example level 3
     * gives 10.
     */
    public static int expForLevel(int level) {
        return (level - 1) * (level + 1) + 2;
    }

    public static void loadPets() {
        String text;
        int cursor;
        int[][] skills;
        int countEq = (text = GameWorld.screen.readResource("/option/pet.txt")).indexOf("@count=", 0);
        // The count is the text between "=" and the first CRLF after "@count="; a file using bare
        // newlines would make this parse fail.
        int count = Integer.parseInt(text.substring((cursor = text.indexOf("=", countEq)) + 1, text.indexOf("\r\n", cursor)));
        pets = new PropertyRecord[count];
        for (int index = 0; index < count; index++) {
            int start = text.indexOf("@property", cursor);
            int end   = text.indexOf("END", start);
            String chunk = text.substring(start, end);
            // Each field search starts from the previous field's position, so the keys must appear
            // in this order inside a record.
            int slot  = index;
            String record = chunk;
            int nameEq = chunk.indexOf("=");
            String name = record.substring(nameEq + 1, record.indexOf("|", nameEq));
            int typeEq = record.indexOf("=", record.indexOf("@type", nameEq));
            int aiIndex  = Integer.parseInt(record.substring(typeEq + 1, record.indexOf("|", typeEq)));
            int shadowEq = record.indexOf("=", record.indexOf("@shadow", typeEq));
            int shadow = Integer.parseInt(record.substring(shadowEq + 1, record.indexOf("|", shadowEq)));
            int elementEq = record.indexOf("=", record.indexOf("@Element", shadowEq));
            // The element, luck, shine and liftTime values are parsed but not stored, so they must
            // still be valid integers or loading throws.
            Integer.parseInt(record.substring(elementEq + 1, record.indexOf("|", elementEq)));
            int speedEq = record.indexOf("=", record.indexOf("@speed", elementEq));
            int speed = Integer.parseInt(record.substring(speedEq + 1, record.indexOf("|", speedEq)));
            int aniEq = record.indexOf("=", record.indexOf("@ani", speedEq));
            int sheet = Integer.parseInt(record.substring(aniEq + 1, record.indexOf("|", aniEq)));
            int hpEq = record.indexOf("=", record.indexOf("@hp", aniEq));
            int hp = Integer.parseInt(record.substring(hpEq + 1, record.indexOf("|", hpEq)));
            int mpEq = record.indexOf("=", record.indexOf("@mp", hpEq));
            int mp = Integer.parseInt(record.substring(mpEq + 1, record.indexOf("|", mpEq)));
            int powAEq = record.indexOf("=", record.indexOf("@powA", mpEq));
            int physAttack = Integer.parseInt(record.substring(powAEq + 1, record.indexOf("|", powAEq)));
            int tecAEq = record.indexOf("=", record.indexOf("@tecA", powAEq));
            int magicAttack = Integer.parseInt(record.substring(tecAEq + 1, record.indexOf("|", tecAEq)));
            int powDEq = record.indexOf("=", record.indexOf("@powD", tecAEq));
            int physDefense = Integer.parseInt(record.substring(powDEq + 1, record.indexOf("|", powDEq)));
            int tecDEq = record.indexOf("=", record.indexOf("@tecD", powDEq));
            int magicDefense = Integer.parseInt(record.substring(tecDEq + 1, record.indexOf("|", tecDEq)));
            int luckEq = record.indexOf("=", record.indexOf("@luck", tecDEq));
            Integer.parseInt(record.substring(luckEq + 1, record.indexOf("|", luckEq)));
            int shineEq = record.indexOf("=", record.indexOf("@shine", luckEq));
            Integer.parseInt(record.substring(shineEq + 1, record.indexOf("|", shineEq)));
            int liftEq = record.indexOf("=", record.indexOf("@liftTime", shineEq));
            Integer.parseInt(record.substring(liftEq + 1, record.indexOf("|", liftEq)));
            // @magic is optional; when it is absent skills stays null and the @intro search starts
            // again from the beginning of the record.
            int magicPos = record.indexOf("@magic", liftEq);
            skills = null;
            if (magicPos != -1) {
                magicPos = record.indexOf("=", magicPos);
                // The magic value is parsed as an integer table with 2 columns.
                skills = GfxUtil.parseIntTable(record.substring(magicPos + 1, record.indexOf("|", magicPos)), 2);
            }
            // The intro text is read but its result is discarded.
            int introEq = record.indexOf("=", record.indexOf("@intro", magicPos));
            record.substring(introEq + 1, record.indexOf("|", introEq));
            pets[slot] = new PropertyRecord();
            pets[slot].shadow = shadow;
            pets[slot].name = name;
            pets[slot].speed = speed;
            pets[slot].sheet = (byte) sheet;
            pets[slot].aiIndex = aiIndex;
            pets[slot].hp = hp;
            pets[slot].mp = mp;
            pets[slot].physAttack = physAttack;
            pets[slot].physDefense = physDefense;
            pets[slot].magicAttack = magicAttack;
            pets[slot].magicDefense = magicDefense;
            pets[slot].skills = skills;
            // The next record search starts at this record's END marker.
            cursor = end;
        }
    }

    public static void cinitclone() {
        PetLoader.pets = null;
    }

    public static void clears() {
        PetLoader.pets = null;
    }

    static {
        // Registers the class under id 6 when it is loaded.
        Static.regClass(6);
        cinitclone();
    }
}
