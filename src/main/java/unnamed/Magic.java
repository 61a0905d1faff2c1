package unnamed;

import java.util.Random;

/**
 * Treasure (法宝) tables, indexed [treasure] or [treasure][level], and the roles' built-in skill
 * tables, indexed [skill] or [skill][level]; levels are 0-based and a treasure's level lives in
 * DrawUtil.treasureLevels.
 */
public final class Magic {
    /**
     * Treasure equipped per role, -1 none.
     */
    public byte[] equipped = {0, -1, -1};
    /**
     * Row of the treasure in the name strip and cell in the icon strip.
     */
    public byte[] iconIndex = {0, 1, 2, 3, 4, 5, 6, 7};
    public byte[] owned = {1, 1, 1, 1, 1, 0, 0, 0};
    /**
     * 0 stats, 1 gold %, 2 exp %.
     */
    public byte[] kind = {0, 0, 0, 1, 2, 0, 1, 0};
    public byte[] maxLevel = {4, 4, 4, 4, 4, 4, 4, 4};
    public short[][] attack = {{10, 16, 24, 34}, {4, 7, 11, 16}, {20, 30, 42, 56}, {0, 0, 0, 0}, {0, 0, 0, 0}, {30, 44, 60, 80}, {0, 0, 0, 0}, {40, 55, 72, 92}};
    public short[][] defense = {{5, 8, 12, 17}, {12, 18, 26, 36}, {6, 9, 13, 18}, {0, 0, 0, 0}, {0, 0, 0, 0}, {15, 22, 30, 40}, {0, 0, 0, 0}, {20, 28, 38, 50}};
    public short[][] vitality = {{30, 50, 80, 120}, {60, 90, 130, 180}, {20, 35, 55, 80}, {0, 0, 0, 0}, {0, 0, 0, 0}, {80, 120, 170, 230}, {0, 0, 0, 0}, {100, 150, 210, 280}};
    public short[][] energy = {{20, 30, 45, 65}, {10, 15, 22, 30}, {40, 60, 85, 115}, {0, 0, 0, 0}, {0, 0, 0, 0}, {50, 70, 95, 125}, {0, 0, 0, 0}, {60, 85, 115, 150}};
    public short[][] goldBonus = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {10, 15, 20, 30}, {0, 0, 0, 0}, {0, 0, 0, 0}, {15, 20, 30, 40}, {0, 0, 0, 0}};
    public short[][] expBonus = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {10, 15, 20, 30}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    /**
     * Positive: an item id whose description is shown; 0 or negative: -index into descriptions.
     */
    public short[] descId = {0, -1, -2, -3, -4, -5, -6, -7};
    public String[] descriptions = {
            "昆仑派镇派之宝，剑光如虹，斩妖除魔无往不利。装备后提高攻击、防御、体力和内力，随法宝等级提升而增强，修炼到最高级时可与上古神兵比肩。",
            "玄武神龟之甲炼成的宝盾，大幅提高防御和体力。",
            "蕴含五行灵气的宝珠，大幅提高内力和攻击。",
            "招财进宝的金蟾，战斗后获得的金钱增加。",
            "记载先贤心得的玉简，战斗后获得的经验增加。",
            "传说中的上古神剑，尚未获得。",
            "聚宝盆，尚未获得。",
            "开天神斧，尚未获得。"};
    /**
     * Per treasure and role: -1 not learned.
     */
    public byte[][] learned = {{0, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}};
    public short[] learnCost = {300, 500, 600, 400, 400, 1000, 800, 1200};
    /**
     * 修为 to go from the level to the next.
     */
    public short[][] upgradeCost = {{200, 400, 800, 0}, {250, 500, 900, 0}, {300, 600, 1000, 0}, {200, 400, 800, 0}, {200, 400, 800, 0}, {500, 900, 1500, 0}, {300, 600, 1000, 0}, {600, 1000, 1800, 0}};
    /**
     * Built-in skills per role (roleId - 1): how many, and which.
     */
    public byte[] skillCount = {2, 2, 1};
    public byte[][] skillIds = {{0, 1}, {2, 3}, {4}};
    public String[] skillNames = {"剑气", "护体", "灵动", "冰心", "灵息"};
    /**
     * Per role and skill, 0-based.
     */
    public byte[][] skillLevels = {{0, 0, 0, 0, 0}, {0, 0, 0, 1, 0}, {0, 0, 0, 0, 0}};
    public byte[] skillMaxLevel = {3, 3, 3, 2, 3};
    public String[][] skillDescriptions = {
            {"剑气一重：攻击+5", "剑气二重：攻击+10", "剑气三重：攻击+18"},
            {"护体一重：防御+5，体力+20", "护体二重：防御+10，体力+40", "护体三重：防御+16，体力+70"},
            {"灵动一重：真气+20", "灵动二重：真气+40", "灵动三重：真气+70"},
            {"冰心一重：真气+30，防御+5", "冰心二重：真气+60，防御+10"},
            {"灵息一重：攻击+4，体力+20", "灵息二重：攻击+8，体力+40", "灵息三重：攻击+14，体力+70"}};
    /**
     * Money to go from the level to the next.
     */
    public short[][] skillCost = {{500, 1200, 0}, {400, 1000, 0}, {400, 1000, 0}, {600, 0}, {500, 1200, 0}};
    /**
     * What reaching the level adds.
     */
    public short[][] skillMaxHp = {{0, 0, 0}, {0, 20, 30}, {0, 0, 0}, {0, 0}, {0, 20, 30}};
    public short[][] skillMaxMp = {{0, 0, 0}, {0, 0, 0}, {0, 20, 30}, {0, 30}, {0, 0, 0}};
    public short[][] skillAttack = {{0, 5, 8}, {0, 0, 0}, {0, 0, 0}, {0, 0}, {0, 4, 6}};
    public short[][] skillDefense = {{0, 0, 0}, {0, 5, 6}, {0, 0, 0}, {0, 5}, {0, 0, 0}};
    private final World world;
    private final Random random = new Random();

    public Magic(World world) {
        this.world = world;
    }

    public void equip(int treasure, int roleId) {
        equipped[roleId - 1] = (byte) treasure;
    }

    public void unequip(int treasure, int roleId) {
        if (equipped[roleId - 1] == treasure) {
            equipped[roleId - 1] = -1;
        }
    }

    /**
     * 0 already learned, 1 too few points, 2 learned (points paid).
     */
    public int learn(int treasure, Hero hero) {
        if (learned[treasure][hero.roleId - 1] != -1) {
            return 0;
        }
        if (world.points < learnCost[treasure]) {
            return 1;
        }
        world.points -= learnCost[treasure];
        learned[treasure][hero.roleId - 1] = 0;
        return 2;
    }

    /**
     * mode 0 (超级) uses 玄玉结晶 and always succeeds; mode 1 (普通) uses 玄玉碎片 and may fail. 0 not
     * owned, 1 too few points, 2 no material, 3 top level, 4 failed, 5 upgraded; the points and
     * the material are paid on 4 and 5.
     */
    public int upgrade(int treasure, int mode) {
        if (owned[treasure] != 1) {
            return 0;
        }
        int level = DrawUtil.treasureLevels[treasure];
        if (level >= maxLevel[treasure] - 1) {
            return 3;
        }
        if (world.points < upgradeCost[treasure][level]) {
            return 1;
        }
        int material = mode == 0 ? 30 : 31;
        if (ItemTable.get(material).count <= 0) {
            return 2;
        }
        world.points -= upgradeCost[treasure][level];
        ItemTable.addItem(material, -1);
        if (mode == 1 && random.nextInt(2) == 0) {
            return 4;
        }
        DrawUtil.treasureLevels[treasure]++;
        return 5;
    }

    /**
     * The hero's stat plus what the role's equipped kind-0 treasure adds at its level: vitality to
     * 2, energy to 4, attack to 6 and defense to 7.
     */
    public int totalStat(Hero hero, int stat, int part) {
        int value = hero.getStat(stat, part);
        int treasure = equipped[hero.roleId - 1];
        if (treasure != -1 && kind[treasure] == 0) {
            short[][] table = stat == 2 ? vitality : stat == 4 ? energy : stat == 6 ? attack : stat == 7 ? defense : null;
            if (table != null) {
                value += table[treasure][DrawUtil.treasureLevels[treasure]];
            }
        }
        return value;
    }
}
