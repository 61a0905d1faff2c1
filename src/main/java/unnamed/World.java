package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import sms.SmsBilling;

/**
 * The game state the menu shows and changes, and the script runner. run() queues script lines;
 * update() runs them in order on each tick and waits while a dialog is open. Trigger scripts
 * (/system/trigger.txt) and prompt texts (/system/text.txt) are data files whose lines start with
 * their number.
 */
public final class World {
    /**
     * Heroes, at most three.
     */
    public Vector party = new Vector();
    public int money = 3000;
    /**
     * 修为, paid for learning and upgrading treasures.
     */
    public int points = 800;
    /**
     * 0..999.
     */
    public int achievementScore = 120;
    public int cheatIndex;
    /**
     * True while script lines wait to run.
     */
    public boolean busy;
    public Dialogs dialogs = new Dialogs(this);
    /**
     * Set by a prompt (1 yes, 0 no) and by sendmsg (1 sent, 0 not); read by "if result=V".
     */
    public int result;
    private final Vector queue = new Vector();
    private final GameCore game;

    public World(GameCore game) {
        this.game = game;
        party.addElement(new Hero("0", 1, "云天行", 1, false, new int[]{6, 320, 400, 360, 120, 100, 45, 30, 20, 12}, new short[]{40, 0, 0, 0}));
        party.addElement(new Hero("1", 2, "苏清影", 2, false, new int[]{3, 90, 300, 260, 160, 160, 36, 24, 26, 15}, new short[]{47, 43, 0, 0}));
        party.addElement(new Hero("2", 3, "小灵", 0, true, new int[]{2, 40, 240, 200, 90, 90, 30, 20, 30, 18}, new short[]{44, 0, 0, 0}));
        ((Hero) party.elementAt(0)).setEquipped(ItemTable.get(11), true);
    }

    /**
     * Queues a script line; now puts it before the lines already waiting.
     */
    public void run(String[] line, boolean now) {
        if (now) {
            queue.insertElementAt(line, 0);
        } else {
            queue.addElement(line);
        }
        busy = true;
    }

    public void update() {
        dialogs.update();
        while (dialogs.count() == 0 && queue.size() > 0) {
            String[] line = (String[]) queue.elementAt(0);
            queue.removeElementAt(0);
            String command = line[0];
            if (command.equals("info")) {
                dialogs.open(line[1], line.length > 2 ? Integer.parseInt(line[2]) : -1, false);
            } else if (command.equals("ptext")) {
                dialogs.open(((String[]) numbered("/system/text.txt", line[2]).elementAt(0))[0], -1, true);
            } else if (command.equals("if")) {
                if (result != Integer.parseInt(line[1].substring(line[1].indexOf('=') + 1))) {
                    // Skips to this block's own end, past any nested blocks.
                    for (int depth = 1; depth > 0 && queue.size() > 0; queue.removeElementAt(0)) {
                        String skipped = ((String[]) queue.elementAt(0))[0];
                        depth += skipped.equals("if") ? 1 : skipped.equals("end") ? -1 : 0;
                    }
                }
            } else if (command.equals("sendmsg")) {
                result = SmsBilling.send(Integer.parseInt(line[1]), Integer.parseInt(line[2])) ? 1 : 0;
            } else if (command.equals("prestige")) {
                points += Integer.parseInt(line[1]);
            } else if (command.equals("money")) {
                money += Integer.parseInt(line[1]);
            } else if (command.equals("trigger")) {
                // The trigger's lines run next, before the lines already waiting.
                Vector script = numbered("/system/trigger.txt", line[1]);
                for (int i = 0; i < script.size(); i++) {
                    queue.insertElementAt(script.elementAt(i), i);
                }
            } else if (command.equals("stage")) {
                game.setStage(Integer.parseInt(line[1]));
            }
        }
        busy = queue.size() > 0;
    }

    /**
     * The lines of a data file that start with number, without it.
     */
    private static Vector numbered(String path, String number) {
        Vector lines = GameCore.readLines(path);
        Vector found = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String[] words = (String[]) lines.elementAt(i);
            if (words[0].equals(number)) {
                String[] line = new String[words.length - 1];
                System.arraycopy(words, 1, line, 0, line.length);
                found.addElement(line);
            }
        }
        return found;
    }

    /**
     * Stores all the state the menu shows and changes in the RMS record store "save" + slot.
     */
    public boolean save(int slot, int sceneId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            transfer(null, new DataOutputStream(bytes), sceneId);
            writeRecord("save" + slot, bytes.toByteArray());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores data as the one record of the named record store.
     */
    static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /**
     * Puts back all the state stored by save; does nothing when the slot is empty.
     */
    public void load(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            transfer(new DataInputStream(new ByteArrayInputStream(data)), null, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the state from in, or writes it to out, in the same order.
     */
    private void transfer(DataInputStream in, DataOutputStream out, int sceneId) throws IOException {
        int[] values = {money, points, achievementScore, sceneId};
        int[] counts = new int[ItemTable.ITEMS.length];
        for (int id = 0; id < counts.length; id++) {
            counts[id] = ItemTable.ITEMS[id] == null ? 0 : ItemTable.ITEMS[id].count;
        }
        Magic magic = GameCore.magic;
        Vector state = new Vector();
        state.addElement(values);
        state.addElement(counts);
        for (int i = 0; i < party.size(); i++) {
            Hero hero = (Hero) party.elementAt(i);
            state.addElement(hero.stats);
            state.addElement(hero.equipment);
            state.addElement(hero.skills);
        }
        Object[] tables = {magic.owned, magic.equipped, magic.learned, DrawUtil.treasureLevels, magic.skillLevels, game.achievements.done, game.achievements.progress};
        for (int i = 0; i < tables.length; i++) {
            state.addElement(tables[i]);
        }
        for (int i = 0; i < state.size(); i++) {
            copy(state.elementAt(i), in, out);
        }
        money = values[0];
        points = values[1];
        achievementScore = values[2];
        game.scene.id = values[3];
        for (int id = 0; id < counts.length; id++) {
            if (ItemTable.ITEMS[id] != null) {
                ItemTable.ITEMS[id].count = counts[id];
            }
        }
    }

    private static void copy(Object array, DataInputStream in, DataOutputStream out) throws IOException {
        if (array instanceof Object[]) {
            for (int i = 0; i < ((Object[]) array).length; i++) {
                copy(((Object[]) array)[i], in, out);
            }
        } else if (array instanceof byte[]) {
            byte[] bytes = (byte[]) array;
            for (int i = 0; i < bytes.length; i++) {
                if (in != null) {
                    bytes[i] = in.readByte();
                } else {
                    out.writeByte(bytes[i]);
                }
            }
        } else if (array instanceof short[]) {
            short[] shorts = (short[]) array;
            for (int i = 0; i < shorts.length; i++) {
                if (in != null) {
                    shorts[i] = in.readShort();
                } else {
                    out.writeShort(shorts[i]);
                }
            }
        } else {
            int[] ints = (int[]) array;
            for (int i = 0; i < ints.length; i++) {
                if (in != null) {
                    ints[i] = in.readInt();
                } else {
                    out.writeInt(ints[i]);
                }
            }
        }
    }
}
