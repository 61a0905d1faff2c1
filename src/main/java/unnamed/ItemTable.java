/*
 * Keeps one id-indexed array of ShopItem entries, filled once by the static initializer, and each
 * entry also carries its bag count. Lookups read the array slot directly. addItem changes counts:
 * Hero.setEquipped uses it to move worn pieces between slot and bag, and Magic.upgrade uses it to
 * spend material. The list methods rebuild a caller's Vector, either from the bag or from a hero's
 * skill ids.
 */
package unnamed;

import java.util.Vector;

/**
 * The item table, indexed by item id, with the bag counts; see ShopItem for the data layout.
 */
public final class ItemTable {
    /**
     * Size 49 allows ids 0..48. Ids that are never added, such as 6..10, stay null.
     */
    public static final ShopItem[] ITEMS = new ShopItem[49];

    static {
        // Consumable data is {0, required job, HP, MP}: Hero.useItem adds 100 HP here, capped at
        // the maximum.
        add(new ShopItem(1, "金创药", "治疗外伤的良药，恢复100点体力。", 0, 5, new short[]{0, 0, 100, 0}, null));
        add(new ShopItem(2, "回气丹", "调息养气的丹药，恢复80点真气。", 0, 3, new short[]{0, 0, 0, 80}, null));
        add(new ShopItem(3, "大还丹", "少林秘制灵丹，恢复200点体力和150点真气。", 0, 2, new short[]{0, 0, 200, 150}, null));
        add(new ShopItem(4, "灵兽丹", "只有灵兽能服用，恢复150点体力和50点真气。", 2, 2, new short[]{0, 0, 150, 50}, null));
        add(new ShopItem(5, "百草露", "全体队员恢复120点体力和60点真气。", 1, 2, new short[]{0, 0, 120, 60}, null));
        // Trace: the data length is 10, so setEquipped only visits i = 2 (2 < 5) and applies the
        // one triple (6, 15, 0), attack +15, in part 3. data[5] = 1 is the required level, and
        // type 10 is slot 0.
        add(new ShopItem(11, "青锋剑", "寻常铁匠打造的长剑。攻击+15，剑客可用。", 10, 1, new short[]{0, 1, 6, 15, 0, 1, 0, 0, 0, 0}, null));
        // Length 13 gives two triples, at 2 and 5, for attack +30 and defense +5. data[8] = 3 is
        // the required level.
        add(new ShopItem(12, "紫电剑", "剑身隐有紫色电光。攻击+30，防御+5，剑客三级可用。", 10, 1, new short[]{0, 1, 6, 30, 0, 7, 5, 0, 3, 0, 0, 0, 0}, null));
        add(new ShopItem(13, "寒铁重剑", "剑身厚重，势大力沉。攻击+60，剑客十五级可用。", 10, 1, new short[]{0, 1, 6, 60, 0, 15, 0, 0, 0, 0}, null));
        add(new ShopItem(14, "桃木杖", "以百年桃木制成。攻击+12，真气+30，术士可用。", 10, 1, new short[]{0, 2, 6, 12, 0, 4, 30, 0, 1, 0, 0, 0, 0}, null));
        add(new ShopItem(15, "布冠", "粗布缝制的头冠。防御+5，真气+20。", 11, 1, new short[]{0, 0, 7, 5, 0, 4, 20, 0, 1, 0, 0, 0, 0}, null));
        add(new ShopItem(16, "皮甲", "鞣制兽皮做成的护甲。防御+10，体力+40。", 12, 1, new short[]{0, 0, 7, 10, 0, 2, 40, 0, 1, 0, 0, 0, 0}, null));
        add(new ShopItem(17, "护腕", "铜制护腕。防御+3，身法+5。", 13, 1, new short[]{0, 0, 7, 3, 0, 8, 5, 0, 1, 0, 0, 0, 0}, null));
        add(new ShopItem(18, "玉佩", "温润的玉佩。体力+20，运气+3。", 14, 1, new short[]{0, 0, 2, 20, 0, 9, 3, 0, 1, 0, 0, 0, 0}, null));
        // Magic.upgrade spends id 30 in mode 0 and id 31 in mode 1.
        add(new ShopItem(30, "玄玉结晶", "纯净的玄玉结晶，超级升级法宝时必定成功。", 30, 2, null, null));
        add(new ShopItem(31, "玄玉碎片", "玄玉的碎片，普通升级法宝时使用，可能失败。", 30, 3, null, null));
        add(new ShopItem(32, "锦囊", "前辈留下的锦囊，打开看看吧。", 31, 1, null, new short[]{64, 100}));
        // Item skills list the next level's id at [7] and its cost at [8]. At the top level, as in
        // 42, 43, 45 and 48, [7] is the item's own id and [8] is 0.
        add(new ShopItem(40, "御剑术·一", "御剑飞行攻击单个敌人。", 20, 0, new short[]{0, 1, 0, 0, 1, 1, 3, 41, 500}, null));
        add(new ShopItem(41, "御剑术·二", "御剑飞行攻击单个敌人，伤害提高。", 20, 0, new short[]{0, 1, 0, 0, 5, 2, 3, 42, 1500}, null));
        add(new ShopItem(42, "御剑术·三", "御剑飞行攻击全体敌人。", 20, 0, new short[]{0, 1, 0, 0, 10, 3, 3, 42, 0}, null));
        add(new ShopItem(43, "回春术", "恢复一名队员的体力。已是最高等级。", 20, 0, new short[]{0, 2, 0, 0, 1, 2, 2, 43, 0}, null));
        add(new ShopItem(44, "灵爪·一", "灵爪撕裂单个敌人。", 20, 0, new short[]{0, 0, 0, 0, 1, 1, 2, 45, 800}, null));
        add(new ShopItem(45, "灵爪·二", "灵爪撕裂全体敌人。", 20, 0, new short[]{0, 0, 0, 0, 2, 2, 2, 45, 0}, null));
        add(new ShopItem(47, "落英剑·一", "剑招如落英缤纷，攻击单个敌人。", 20, 0, new short[]{0, 2, 0, 0, 1, 1, 2, 48, 600}, null));
        add(new ShopItem(48, "落英剑·二", "剑招如落英缤纷，攻击全体敌人。", 20, 0, new short[]{0, 2, 0, 0, 8, 2, 2, 48, 0}, null));
    }

    private static void add(ShopItem item) {
        // A later add with the same id replaces the earlier entry.
        ITEMS[item.id] = item;
    }

    public static ShopItem get(int id) {
        return ITEMS[id];
    }

    public static void listEquipment(short[] types, Vector list) {
        listItems(types, list, 0);
    }

    /**
     * Refills list with the bag's items of those types (count > 0), from the from-th on.
     */
    public static void listItems(short[] types, Vector list, int from) {
        list.removeAllElements();
        int found = 0;
        for (int id = 0; id < ITEMS.length; id++) {
            // Null slots and items with a zero count are skipped. A type listed twice in types
            // adds the item twice.
            for (int i = 0; ITEMS[id] != null && ITEMS[id].count > 0 && i < types.length; i++) {
                // found counts every match, including skipped ones. With from 2, the third match
                // in id order is the first one added.
                if (ITEMS[id].type == types[i] && found++ >= from) {
                    list.addElement(ITEMS[id]);
                }
            }
        }
    }

    /**
     * Refills list with the items of the skill ids, from the from-th up to the first 0.
     */
    public static void listSkills(short[] ids, Vector list, int from) {
        list.removeAllElements();
        // Stops at the first 0 or at the array end, so a from past either gives an empty list.
        for (int i = from; i < ids.length && ids[i] != 0; i++) {
            list.addElement(ITEMS[ids[i]]);
        }
    }

    public static void addItem(int id, int delta) {
        // The count is not clamped here, so callers check it before taking an item, as
        // Magic.upgrade does.
        ITEMS[id].count += delta;
    }
}
