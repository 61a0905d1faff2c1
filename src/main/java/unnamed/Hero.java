package unnamed;

/**
 * A party member. Stats: 0 level, 1 exp, 2 max HP, 3 HP, 4 max MP, 5 MP, 6 attack, 7 defense, 8
 * and 9 two more. Part 0 is the base value and part 3 the bonus from equipment and skills; the
 * maximum HP and MP (stats 2 and 4) live wholly in part 3.
 */
public final class Hero {
    /**
     * Names the sprite /system/ani/3_resName.sp2.
     */
    public String resName;
    /**
     * 1..3; the tables indexed by role use roleId - 1.
     */
    public int roleId;
    public String name;
    public int job;
    /**
     * Special heroes use only type 2 items.
     */
    public boolean special;
    /**
     * Worn item id per slot, 0 when empty.
     */
    public short[] equipment = new short[5];
    /**
     * Item-skill ids; the list ends at the first 0.
     */
    public short[] skills;
    public int[][] stats = new int[10][4];

    /**
     * values holds stats 0..9 in order; the maxima (2 and 4) go to part 3, the rest to part 0.
     */
    public Hero(String resName, int roleId, String name, int job, boolean special, int[] values, short[] skills) {
        this.resName = resName;
        this.roleId = roleId;
        this.name = name;
        this.job = job;
        this.special = special;
        this.skills = skills;
        for (int stat = 0; stat < 10; stat++) {
            stats[stat][stat == 2 || stat == 4 ? 3 : 0] = values[stat];
        }
    }

    public int getStat(int stat, int part) {
        return stats[stat][part];
    }

    /**
     * With limit, HP (3) and MP (5) stop at their maximum.
     */
    public void addStat(int stat, int part, int value, boolean limit) {
        stats[stat][part] += value;
        if (limit && (stat == 3 || stat == 5)) {
            stats[stat][part] = Math.min(stats[stat][part], GameCore.magic.totalStat(this, stat - 1, 3));
        }
    }

    /**
     * true wears the item in slot type - 10 (the worn piece goes back to the bag), takes one from
     * the bag and adds its (stat, value, x) triples to part 3; false takes the triples off and
     * puts it back in the bag, and the caller clears the slot.
     */
    public void setEquipped(ShopItem item, boolean on) {
        if (on) {
            if (equipment[item.type - 10] != 0) {
                setEquipped(ItemTable.get(equipment[item.type - 10]), false);
            }
            equipment[item.type - 10] = item.id;
        }
        ItemTable.addItem(item.id, on ? -1 : 1);
        for (int i = 2; i < item.data.length - 5; i += 3) {
            addStat(item.data[i], 3, on ? item.data[i + 1] : -item.data[i + 1], false);
        }
    }

    /**
     * Applies a consumable: data[2] to HP and data[3] to MP, up to their maximum.
     */
    public void useItem(ShopItem item) {
        addStat(3, 0, item.data[2], true);
        addStat(5, 0, item.data[3], true);
    }
}
