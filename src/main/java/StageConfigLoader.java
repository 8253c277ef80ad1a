public class StageConfigLoader {
    static AiProfile[] aiRules = null;
    static ItemTemplate[] properties;

    public static void loadAiRules() {
        String text = GameScreen.canvas.loadTextResource("/option/ai.txt");
        int startPos = 0;
        int headerPos = text.indexOf("@count=", startPos);
        int numStart = text.indexOf("=", headerPos);
        int lineEnd = text.indexOf("\r\n", numStart);
        // The count is the text between the = after @count= and the next CRLF, so "@count=3\r\n"
        // gives 3; with no CRLF or non-digit text this line throws.
        int ruleCount = Integer.parseInt(text.substring(numStart + 1, lineEnd));
        aiRules = new AiProfile[ruleCount];
        // Scanning resumes at each record's CRLF, so records are taken in order and none is read
        // twice. If there are fewer records than the count, indexOf returns -1 and the substring
        // call throws.
        int currentPos = numStart;
        for (int i = 0; i < ruleCount; i++) {
            int start = text.indexOf("@ai|", currentPos);
            int end = text.indexOf("\r\n", start);
            // The record passed on excludes its trailing CRLF, so every value it holds must still
            // be closed by a | to be parsed.
            parseAiRule(text.substring(start, end), i);
            currentPos = end;
        }
    }

    public static void parseAiRule(String ruleStr, int index) {
        AiProfile rule = new AiProfile();

        // Each numeric key is searched from the start of the record, and its value runs from the
        // following = up to the next |.
        int kindPos = ruleStr.indexOf("@kind");
        int eq = ruleStr.indexOf("=", kindPos);
        int end = ruleStr.indexOf("|", eq);
        rule.kind = Integer.parseInt(ruleStr.substring(eq + 1, end));

        int iqPos = ruleStr.indexOf("@iq");
        eq = ruleStr.indexOf("=", iqPos);
        end = ruleStr.indexOf("|", eq);
        rule.aggression = Integer.parseInt(ruleStr.substring(eq + 1, end));

        int alertPos = ruleStr.indexOf("@alertarea");
        eq = ruleStr.indexOf("=", alertPos);
        end = ruleStr.indexOf("|", eq);
        rule.alertRange = Integer.parseInt(ruleStr.substring(eq + 1, end));

        int attackPos = ruleStr.indexOf("@attackarea");
        eq = ruleStr.indexOf("=", attackPos);
        end = ruleStr.indexOf("|", eq);
        rule.attackRange = Integer.parseInt(ruleStr.substring(eq + 1, end));

        // Flag keys carry no value: their presence alone sets the field to true, and their absence
        // leaves it as AiProfile initialised it.
        if (ruleStr.indexOf("@magicattack") != -1) {
            rule.usesSkills = true;
        }
        if (ruleStr.indexOf("@selfattack") != -1) {
            rule.attacksFirst = true;
        }

        if (ruleStr.indexOf("@stop") != -1) {
            rule.stationary = true;
        }
        if (ruleStr.indexOf("@fly") != -1) {
            rule.ignoresWalls = true;
        }

        // Relies on loadAiRules having allocated aiRules with index inside its length.
        aiRules[index] = rule;
    }

    /**
     * Clears both static tables for every caller, so each loader must run again before its parse
     * method is used. System.gc only requests a collection.
     */
    public void release() {
        properties = null;
        aiRules = null;
        System.gc();
    }

    public static void loadProperties() {
        String text = GameScreen.canvas.loadTextResource("/option/property.txt");
        int startPos = 0;
        int headerPos = text.indexOf("@count=", startPos);
        int numStart = text.indexOf("=", headerPos);
        int lineEnd = text.indexOf("\r\n", numStart);
        int propertyCount = Integer.parseInt(text.substring(numStart + 1, lineEnd));
        properties = new ItemTemplate[propertyCount];
        int currentPos = numStart;
        for (int i = 0; i < propertyCount; i++) {
            int start = text.indexOf("@property", currentPos);
            // A record ends at the next END marker rather than a line break, so it may span lines.
            // END is left out of the record, and the next search starts at it.
            int end = text.indexOf("END", start);
            parseProperty(text.substring(start, end), i);
            currentPos = end;
        }
    }

    public static void parseProperty(String propertyStr, int index) {
        boolean relive = false;
        int[][] executeMatrix = null;

        // The name is the text after the first = in the record, up to the following |.
        int namePos = propertyStr.indexOf("=");
        int nameEnd = propertyStr.indexOf("|", namePos);
        String name = propertyStr.substring(namePos + 1, nameEnd);

        // @Relive is a flag that may appear anywhere in the record; its presence alone sets
        // relive.
        if (propertyStr.indexOf("@Relive") != -1) {
            relive = true;
        }

        // each key is searched after the previous value
        int shadowPos = propertyStr.indexOf("@shadow", namePos);
        shadowPos = propertyStr.indexOf("=", shadowPos);
        int rarityEnd = propertyStr.indexOf("|", shadowPos);
        int shadow = Integer.parseInt(propertyStr.substring(shadowPos + 1, rarityEnd));

        int elementPos = propertyStr.indexOf("@Element", shadowPos);
        elementPos = propertyStr.indexOf("=", elementPos);
        int elementEnd = propertyStr.indexOf("|", elementPos);
        int element = Integer.parseInt(propertyStr.substring(elementPos + 1, elementEnd));

        int speedPos = propertyStr.indexOf("@speed", elementPos);
        speedPos = propertyStr.indexOf("=", speedPos);
        int speedEnd = propertyStr.indexOf("|", speedPos);
        int speed = Integer.parseInt(propertyStr.substring(speedPos + 1, speedEnd));

        int aniPos = propertyStr.indexOf("@ani", speedPos);
        aniPos = propertyStr.indexOf("=", aniPos);
        int aniEnd = propertyStr.indexOf("|", aniPos);
        int type = Integer.parseInt(propertyStr.substring(aniPos + 1, aniEnd));

        int aiPos = propertyStr.indexOf("@ai", aniPos);
        aiPos = propertyStr.indexOf("=", aiPos);
        int aiEnd = propertyStr.indexOf("|", aiPos);
        int aiIndex = Integer.parseInt(propertyStr.substring(aiPos + 1, aiEnd));

        int hpPos = propertyStr.indexOf("@hp", aiPos);
        hpPos = propertyStr.indexOf("=", hpPos);
        int hpEnd = propertyStr.indexOf("|", hpPos);
        int hpAdd = Integer.parseInt(propertyStr.substring(hpPos + 1, hpEnd));

        int mpPos = propertyStr.indexOf("@mp", hpPos);
        mpPos = propertyStr.indexOf("=", mpPos);
        int mpEnd = propertyStr.indexOf("|", mpPos);
        int mpAdd = Integer.parseInt(propertyStr.substring(mpPos + 1, mpEnd));

        int powAPos = propertyStr.indexOf("@powA", mpPos);
        powAPos = propertyStr.indexOf("=", powAPos);
        int powAEnd = propertyStr.indexOf("|", powAPos);
        int powA = Integer.parseInt(propertyStr.substring(powAPos + 1, powAEnd));

        int tecAPos = propertyStr.indexOf("@tecA", powAPos);
        tecAPos = propertyStr.indexOf("=", tecAPos);
        int tecAEnd = propertyStr.indexOf("|", tecAPos);
        int tecA = Integer.parseInt(propertyStr.substring(tecAPos + 1, tecAEnd));

        int powDPos = propertyStr.indexOf("@powD", tecAPos);
        powDPos = propertyStr.indexOf("=", powDPos);
        int powDEnd = propertyStr.indexOf("|", powDPos);
        int powD = Integer.parseInt(propertyStr.substring(powDPos + 1, powDEnd));

        int tecDPos = propertyStr.indexOf("@tecD", powDPos);
        tecDPos = propertyStr.indexOf("=", tecDPos);
        int tecDEnd = propertyStr.indexOf("|", tecDPos);
        int tecD = Integer.parseInt(propertyStr.substring(tecDPos + 1, tecDEnd));

        // check for magic effect
        int magicPos = propertyStr.indexOf("@magic", tecDPos);
        if (magicPos != -1) {
            magicPos = propertyStr.indexOf("=", magicPos);
            int magicMatEnd = propertyStr.indexOf("|", magicPos);
            executeMatrix = ImageUtil.parseIntMatrix(propertyStr.substring(magicPos + 1, magicMatEnd), 2);
        }

        // item table
        int itemPos = propertyStr.indexOf("@item", magicPos);
        itemPos = propertyStr.indexOf("=", itemPos);
        int itemMatEnd = propertyStr.indexOf("|", itemPos);
        int[][] itemMatrix = ImageUtil.parseIntMatrix(propertyStr.substring(itemPos + 1, itemMatEnd), 3);

        properties[index] = new ItemTemplate();
        properties[index].shadow = shadow;
        properties[index].element = element;
        properties[index].name = name;
        properties[index].relive = relive;
        properties[index].speed = speed;
        // The cast keeps only the low 8 bits, so an @ani value of 200 would be stored as -56.
        properties[index].spriteIndex = (byte) type;
        // Meant as an index into aiRules, but it is not checked against that array's length here.
        properties[index].aiIndex = aiIndex;
        properties[index].maxHp = hpAdd;
        properties[index].maxMp = mpAdd;
        properties[index].attack = powA;
        properties[index].defense = powD;
        properties[index].magicAttack = tecA;
        properties[index].magicDefense = tecD;
        properties[index].drops = itemMatrix;
        properties[index].skills = executeMatrix;
    }
}
