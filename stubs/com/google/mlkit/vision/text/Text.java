/*
 * Stand-in for ML Kit's text recognizer (its engine needs Android's native code, which this host
 * lacks): the text found, as blocks (getTextBlocks()) of lines (TextBlock.getLines()) with their
 * text (Line.getText()).
 */
package com.google.mlkit.vision.text;

import java.util.List;

public class Text {

    private final List<TextBlock> blocks;

    public Text(List<TextBlock> blocks) {
        this.blocks = blocks;
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /** A block: lines that stand together. */
    public static class TextBlock {
        private final List<Line> lines;

        public TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    /** One line of text. */
    public static class Line {
        private final String text;

        public Line(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
