package unnamed;

/**
 * Achievements: five categories of ids; per id its name, whether it is done, progress towards a
 * nonzero goal, the goal text and the reward text.
 */
public final class Achievements {
    public byte[][] categories = {{0, 1, 2, 3, 4, 5}, {6, 7}, {8, 9}, {10, 11}, {12}};
    public String[] names = {"初出茅庐", "小有名气", "名动一方", "一代宗师", "武林至尊", "天下无敌", "腰缠万贯", "富甲一方", "法宝初成", "法宝大成", "勤学苦练", "博学多才", "有始有终"};
    public byte[] done = {1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0};
    public short[] progress = {1, 5, 6, 6, 6, 6, 3000, 3000, 1, 1, 1, 1, 0};
    public short[] goals = {1, 5, 10, 20, 30, 40, 3000, 20000, 3, 8, 1, 5, 1};
    public String[] descriptions = {
            "任意队员达到1级。",
            "任意队员达到5级。",
            "任意队员达到10级。",
            "任意队员达到20级。",
            "任意队员达到30级。这需要在各地历练很久，打败许多强敌才能做到。",
            "任意队员达到40级。",
            "持有3000两金钱。",
            "持有20000两金钱。",
            "获得3件法宝。",
            "获得8件法宝。",
            "学会1种仙术。",
            "学会5种仙术。",
            "通关全部剧情。"};
    public String[] rewards = {"奖励：成就点10", "奖励：成就点20", "奖励：成就点30", "奖励：成就点50", "奖励：成就点80", "奖励：成就点100", "奖励：成就点20", "奖励：成就点50", "奖励：成就点30", "奖励：成就点80", "奖励：成就点20", "奖励：成就点60", "奖励：成就点200"};
}
