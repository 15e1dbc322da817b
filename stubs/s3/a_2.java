/*
 * Stand-in for ML Kit's text recognizer (its engine is not served on Maven Central): the text
 * found, as blocks (a()) of lines (e_2.c()) with their text (b_2.c()).
 */
package s3;

import java.util.List;

public class a_2 {

    private final List<e_2> blocks;

    public a_2(List<e_2> blocks) {
        this.blocks = blocks;
    }

    public List<e_2> a() {
        return blocks;
    }

    /** A block: lines that stand together. */
    public static class e_2 {
        private final List<b_2> lines;

        public e_2(List<b_2> lines) {
            this.lines = lines;
        }

        public List<b_2> c() {
            return lines;
        }
    }

    /** One line of text. */
    public static class b_2 {
        private final String text;

        public b_2(String text) {
            this.text = text;
        }

        public String c() {
            return text;
        }
    }
}
