import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Writes boxerstats.stats, modelanims.3da and the colour tables (*.act) into the folder given.
// Run from the project: java tools/BoxerData.java src/main/resources
public class BoxerData {
    // nickname ("-" for none), name, power, speed, defense, chin, stamina, reach (1/1000 of 16.16),
    // skin, boots, gloves, shorts (0..5); a row with a width and height (percent) gets its own model.
    // 0..14 the ranked professionals (0 the champion), 15.. the amateur ladder (15 its title fight),
    // then the tutorial's sparring partner; the last row is the card a new career starts from.
    static final String[] BOXERS = {
        "Iron Malvek 95 88 90 93 92 176 2 0 4 0 110 106",
        "Hammer Dusquet 94 82 86 90 88 172 4 5 1 3 112 100",
        "Cyclone Orrano 84 95 85 82 90 168 1 1 2 2 94 102",
        "Granite Brenholt 88 78 90 94 80 170 0 0 0 5 108 98",
        "Viper Castane 80 92 84 78 86 180 3 4 3 1 92 108",
        "Tank Mordley 91 70 80 92 82 158 5 2 4 4 114 94",
        "Blaze Quintaro 85 86 76 78 84 166 2 3 3 3 100 100",
        "Shadow Halvik 74 88 86 74 80 174 4 0 0 0 96 104",
        "Bulldog Fenwright 82 70 76 84 78 155 1 4 4 2 110 96",
        "Razor Tobrec 80 82 72 70 76 178 3 1 5 1 96 106",
        "Rocket Sallowe 78 84 68 66 74 164 0 5 2 4",
        "Ox Grundvik 82 62 70 80 68 160 5 0 4 5",
        "Flash Pellier 66 80 70 64 70 170 2 2 1 2",
        "Stone Marrick 72 62 68 74 64 162 4 4 0 3",
        "Lucky Abernay 64 66 62 60 63 167 1 3 5 1",
        "Kid Tavish 55 52 48 50 54 165 3 0 4 2",
        "Rookie Pimble 50 46 44 48 47 158 0 1 3 4",
        "Sparky Welham 42 50 40 38 44 162 2 5 2 1",
        "Tiny Ambrey 44 36 38 42 40 152 5 3 4 0",
        "Slim Cotter 34 42 36 32 38 175 1 2 1 5",
        "Chip Noakes 32 34 30 33 31 156 4 4 0 3",
        "Buddy Pell 28 26 30 28 32 160 2 1 1 1",
        "- Bruno 30 30 30 30 30 150 3 5 0 3",
    };
    // file name and base colour of each colour table; skin tones light to dark
    static final String[] COLOURS = {
        "Skin01 F2D3B8", "Skin02 E0B48E", "Skin03 C99570", "Skin04 A8774F", "Skin05 7E5436", "Skin06 553623",
        "Black 262626", "Blue 1E46C8", "Green 1E9638", "Orange F07818", "Red C81E1E", "White F0F0F0",
    };

    public static void main(String[] args) throws IOException {
        String dir = args[0] + "/";
        DataOutputStream stats = new DataOutputStream(new FileOutputStream(dir + "boxerstats.stats"));
        DataOutputStream models = new DataOutputStream(new FileOutputStream(dir + "modelanims.3da"));
        // The count is one less than the rows written below, so the last row (the career starting
        // card) is not counted.
        stats.writeShort(BOXERS.length - 1);
        // Starts at 1 for the "Career Guy" model, which is always written last.
        int modelCount = 1;
        for (String row : BOXERS) {
            // Only rows with 14 fields (width and height) add a model.
            modelCount += row.split(" ").length > 12 ? 1 : 0;
        }
        models.writeShort(modelCount);
        for (String row : BOXERS) {
            String[] f = row.split(" ");
            int[] v = new int[f.length];
            // f[0] and f[1] are names, so v[0] and v[1] stay 0 and the numbers keep their field
            // positions.
            for (int i = 2; i < f.length; ++i) {
                v[i] = Integer.parseInt(f[i]);
            }
            int speed = v[3], defense = v[4], chin = v[5], stamina = v[6];
            // "-" is written as an empty nickname.
            stats.writeUTF(f[0].equals("-") ? "" : f[0]);
            stats.writeUTF(f[1]);
            // Power, speed, defense, chin and stamina, one byte each; the listed values all fit
            // below 128.
            for (int i = 2; i < 7; ++i) {
                stats.writeByte(v[i]);
            }
            // 196608 is 3 * 65536 and 655 is about 65536 / 100. Speed 95 gives 196608 + 62225 =
            // 258833, about 3.95 in 16.16.
            stats.writeInt(196608 + speed * 655);
            stats.writeInt(v[7] * 1000);
            // These two values are the same for every boxer.
            stats.writeInt(163840);
            stats.writeInt(327680);
            // Integer division truncates. Chin 93 gives 40 + 27 = 67, and 0..100 maps to 40..70.
            stats.writeShort(40 + chin * 3 / 10);
            stats.writeShort(40 + stamina * 3 / 10);
            stats.writeShort(40 + defense * 3 / 10);
            stats.writeShort(200 + stamina);
            // Stamina 92 gives 30 + 36 = 66.
            stats.writeShort(30 + stamina * 2 / 5);
            // Skin, boots, gloves and shorts indices, fields 8..11.
            for (int i = 8; i < 12; ++i) {
                stats.writeByte(v[i]);
            }
            if (f.length > 12) {
                writeModel(models, f[1], v[12], v[13]);
            }
        }
        // Unscaled at 100%, so both sizes are 65536.
        writeModel(models, "Career Guy", 100, 100);
        stats.close();
        models.close();
        for (String c : COLOURS) {
            String[] f = c.split(" ");
            int rgb = Integer.parseInt(f[1], 16);
            // A skin tone gives one table; any other colour gives a boots, a gloves and a shorts
            // table of that colour.
            String[] names = f[0].startsWith("Skin") ? new String[] {f[0]}
                    : new String[] {"Boots" + f[0], "Gloves" + f[0], "Shorts" + f[0]};
            for (String name : names) {
                writeTable(dir + name + ".act", rgb);
            }
        }
    }

    static void writeModel(DataOutputStream out, String name, int width, int height) throws IOException {
        out.writeUTF(name);
        // Percent to 16.16: 100 gives 65536, and 110 gives 72089 after truncation.
        out.writeInt(width * 65536 / 100);
        out.writeInt(height * 65536 / 100);
    }

    // 256 RGB triples: 0..127 the base colour darkening to black, 128..255 the base lightening to white.
    static void writeTable(String file, int rgb) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 256; ++i) {
            // Red, then green, then blue.
            for (int s = 16; s >= 0; s -= 8) {
                int c = rgb >> s & 255;
                // Index 0 is the base colour, 127 black, 128 the base again and 255 white. Channel
                // 200 at index 64 gives 200 * 63 / 127 = 99.
                out.write(i < 128 ? c * (127 - i) / 127 : c + (255 - c) * (i - 128) / 127);
            }
        }
        out.close();
    }
}
