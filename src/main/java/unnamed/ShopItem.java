package unnamed;

/**
 * An item of the item table. Types: 0..7 bag-0 consumables (0 one hero, 2 special heroes only,
 * 1/3/6 the whole party), 10..14 equipment for slots 0..4, 20 item skills, 30/31 bag-2 items (31
 * with params {64, N} runs trigger N). data: [1] required job (0 any); consumables [2] HP and [3]
 * MP; equipment (stat, value, x) triples from [2] up to length - 5, [length - 5] required level;
 * item skills [4] required level, [5] level, [6] max level, [7] next-level item id, [8] upgrade
 * cost.
 */
public final class ShopItem {
    public short id;
    public String name;
    public String description;
    public int type;
    /**
     * How many the bag holds.
     */
    public int count;
    public short[] data;
    public short[] params;

    public ShopItem(int id, String name, String description, int type, int count, short[] data, short[] params) {
        this.id = (short) id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.count = count;
        this.data = data;
        this.params = params;
    }
}
