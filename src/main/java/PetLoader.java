public final class PetLoader {
    static PropertyRecord[] pets;

    /**
     * Equals level squared plus one: level 1 gives 0 * 2 + 2 = 2, and level 3 gives 2 * 4 + 2 =
     * 10.
     */
    public static int expForLevel(int level) {
        return (level - 1) * (level + 1) + 2;
    }

    public static void loadPets() {
        String text;
        int cursor;
        int[][] skills;
        int countEq = (text = GameWorld.screen.readResource("/option/pet.txt")).indexOf("@count=", 0);
        // The count runs from the "=" after "@count=" to the line's CRLF, and cursor stays on that
        // "=" so the first block search starts after it.
        int count = Integer.parseInt(text.substring((cursor = text.indexOf("=", countEq)) + 1, text.indexOf("\r\n", cursor)));
        pets = new PropertyRecord[count];
        for (int index = 0; index < count; index++) {
            int start = text.indexOf("@property", cursor);
            // A block with no later END gives -1 here, and substring then throws.
            int end   = text.indexOf("END", start);
            String chunk = text.substring(start, end);
            // The block starts with "@property", so its first "=" belongs to that key and the name
            // is the text up to the next "|".
            int nameEq = chunk.indexOf("=");
            String name = chunk.substring(nameEq + 1, chunk.indexOf("|", nameEq));
            // Values go through Integer.parseInt, so any non-numeric text between "=" and "|"
            // throws NumberFormatException and stops the whole load.
            int typeEq = chunk.indexOf("=", chunk.indexOf("@type", nameEq));
            int aiIndex  = Integer.parseInt(chunk.substring(typeEq + 1, chunk.indexOf("|", typeEq)));
            int shadowEq = chunk.indexOf("=", chunk.indexOf("@shadow", typeEq));
            int shadow = Integer.parseInt(chunk.substring(shadowEq + 1, chunk.indexOf("|", shadowEq)));
            int elementEq = chunk.indexOf("=", chunk.indexOf("@Element", shadowEq));
            Integer.parseInt(chunk.substring(elementEq + 1, chunk.indexOf("|", elementEq)));
            int speedEq = chunk.indexOf("=", chunk.indexOf("@speed", elementEq));
            int speed = Integer.parseInt(chunk.substring(speedEq + 1, chunk.indexOf("|", speedEq)));
            int aniEq = chunk.indexOf("=", chunk.indexOf("@ani", speedEq));
            int sheet = Integer.parseInt(chunk.substring(aniEq + 1, chunk.indexOf("|", aniEq)));
            int hpEq = chunk.indexOf("=", chunk.indexOf("@hp", aniEq));
            int hp = Integer.parseInt(chunk.substring(hpEq + 1, chunk.indexOf("|", hpEq)));
            int mpEq = chunk.indexOf("=", chunk.indexOf("@mp", hpEq));
            int mp = Integer.parseInt(chunk.substring(mpEq + 1, chunk.indexOf("|", mpEq)));
            int powAEq = chunk.indexOf("=", chunk.indexOf("@powA", mpEq));
            int physAttack = Integer.parseInt(chunk.substring(powAEq + 1, chunk.indexOf("|", powAEq)));
            int tecAEq = chunk.indexOf("=", chunk.indexOf("@tecA", powAEq));
            int magicAttack = Integer.parseInt(chunk.substring(tecAEq + 1, chunk.indexOf("|", tecAEq)));
            int powDEq = chunk.indexOf("=", chunk.indexOf("@powD", tecAEq));
            int physDefense = Integer.parseInt(chunk.substring(powDEq + 1, chunk.indexOf("|", powDEq)));
            int tecDEq = chunk.indexOf("=", chunk.indexOf("@tecD", powDEq));
            int magicDefense = Integer.parseInt(chunk.substring(tecDEq + 1, chunk.indexOf("|", tecDEq)));
            int luckEq = chunk.indexOf("=", chunk.indexOf("@luck", tecDEq));
            Integer.parseInt(chunk.substring(luckEq + 1, chunk.indexOf("|", luckEq)));
            int shineEq = chunk.indexOf("=", chunk.indexOf("@shine", luckEq));
            Integer.parseInt(chunk.substring(shineEq + 1, chunk.indexOf("|", shineEq)));
            int liftEq = chunk.indexOf("=", chunk.indexOf("@liftTime", shineEq));
            Integer.parseInt(chunk.substring(liftEq + 1, chunk.indexOf("|", liftEq)));
            // @magic is optional; when it is absent skills stays null and the @intro search starts
            // again from the beginning of the chunk.
            int magicPos = chunk.indexOf("@magic", liftEq);
            // skills is reset for every block, so a pet without "@magic" does not keep the
            // previous pet's table.
            skills = null;
            if (magicPos != -1) {
                magicPos = chunk.indexOf("=", magicPos);
                skills = GfxUtil.parseIntTable(chunk.substring(magicPos + 1, chunk.indexOf("|", magicPos)), 2);
            }
            int introEq = chunk.indexOf("=", chunk.indexOf("@intro", magicPos));
            chunk.substring(introEq + 1, chunk.indexOf("|", introEq));
            pets[index] = new PropertyRecord();
            pets[index].shadow = shadow;
            pets[index].name = name;
            pets[index].speed = speed;
            // The sheet number is narrowed to a byte, so values above 127 wrap: 200 is stored as
            // -56.
            pets[index].sheet = (byte) sheet;
            pets[index].aiIndex = aiIndex;
            pets[index].hp = hp;
            pets[index].mp = mp;
            pets[index].physAttack = physAttack;
            pets[index].physDefense = physDefense;
            pets[index].magicAttack = magicAttack;
            pets[index].magicDefense = magicDefense;
            pets[index].skills = skills;
            // The next chunk search starts at this chunk's END marker.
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
        Static.regClass(6);
        cinitclone();
    }
}
