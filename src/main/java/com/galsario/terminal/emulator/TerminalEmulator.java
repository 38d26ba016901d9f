package com.galsario.terminal.emulator;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen of one terminal. The UTF-8 text that the remote side sends is laid out in rows and
 * columns: printable characters, CR, LF, BS and TAB, the CSI cursor moves and erases (A, B, C, D,
 * H, f, J, K) and the OSC title; other escape sequences are consumed without effect. Rows that
 * scroll off the top are kept up to the transcript size. What the user types is handed to the
 * listener, which sends it to the remote side.
 */
public class TerminalEmulator {

    private static final int STATE_TEXT = 0;
    private static final int STATE_ESCAPE = 1;
    private static final int STATE_CSI = 2;
    private static final int STATE_OSC = 3;
    private static final int STATE_OSC_ESCAPE = 4;

    private int transcriptRows;
    private EmulatorListener listener;
    private final List<StringBuilder> lines = new ArrayList<>();
    private int columns = 80;
    private int rows = 24;
    private int cursorRow;
    private int cursorColumn;
    private String title;
    private boolean running = true;

    private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    private ByteBuffer undecoded = ByteBuffer.allocate(0);
    private int state = STATE_TEXT;
    private final StringBuilder sequence = new StringBuilder();

    /**
     * @param transcriptRows the rows kept, screen included; null keeps the screen only
     */
    public TerminalEmulator(Integer transcriptRows, EmulatorListener listener) {
        this.transcriptRows = transcriptRows == null ? 0 : transcriptRows;
        this.listener = listener;
        for (int i = 0; i < rows; i++) {
            lines.add(new StringBuilder());
        }
    }

    public synchronized void setListener(EmulatorListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps this many rows from now on, screen included (null: the screen only); older rows go.
     */
    public synchronized void setTranscriptRows(Integer transcriptRows) {
        this.transcriptRows = transcriptRows == null ? 0 : transcriptRows;
        while (lines.size() > Math.max(rows, this.transcriptRows)) {
            lines.remove(0);
        }
    }

    /**
     * Lays out {@code count} bytes of {@code data} from {@code offset}. A character split between
     * two calls is completed by the next one.
     */
    public void appendData(byte[] data, int offset, int count) {
        EmulatorListener current;
        synchronized (this) {
            ByteBuffer input = ByteBuffer.allocate(undecoded.remaining() + count);
            input.put(undecoded).put(data, offset, count).flip();
            CharBuffer chars = CharBuffer.allocate(input.remaining() + 1);
            decoder.decode(input, chars, false);
            undecoded = input.slice();
            chars.flip();
            while (chars.hasRemaining()) {
                process(chars.get());
            }
            current = listener;
        }
        if (current != null) {
            current.onTextChanged(this);
        }
    }

    private void process(char c) {
        switch (state) {
            case STATE_ESCAPE:
                state = c == '[' ? STATE_CSI : c == ']' ? STATE_OSC
                        : (c >= 0x20 && c <= 0x2f) ? STATE_ESCAPE : STATE_TEXT;
                sequence.setLength(0);
                return;
            case STATE_CSI:
                if (c >= 0x40 && c <= 0x7e) {
                    state = STATE_TEXT;
                    doCsi(c);
                } else {
                    sequence.append(c);
                }
                return;
            case STATE_OSC:
            case STATE_OSC_ESCAPE:
                if (c == 7 || (state == STATE_OSC_ESCAPE && c == '\\')) {
                    state = STATE_TEXT;
                    doOsc();
                } else if (c == 27) {
                    state = STATE_OSC_ESCAPE;
                } else {
                    state = STATE_OSC;
                    sequence.append(c);
                }
                return;
            default:
                break;
        }
        switch (c) {
            case 27:
                state = STATE_ESCAPE;
                break;
            case '\r':
                cursorColumn = 0;
                break;
            case '\n':
                lineFeed();
                break;
            case '\b':
                cursorColumn = Math.max(0, cursorColumn - 1);
                break;
            case '\t':
                cursorColumn = Math.min(columns - 1, (cursorColumn / 8 + 1) * 8);
                break;
            default:
                if (c >= ' ') {
                    if (cursorColumn >= columns) {
                        cursorColumn = 0;
                        lineFeed();
                    }
                    StringBuilder line = screenLine(cursorRow);
                    while (line.length() <= cursorColumn) {
                        line.append(' ');
                    }
                    line.setCharAt(cursorColumn++, c);
                }
                break;
        }
    }

    private void lineFeed() {
        if (cursorRow < rows - 1) {
            cursorRow++;
            return;
        }
        lines.add(new StringBuilder());
        while (lines.size() > Math.max(rows, transcriptRows)) {
            lines.remove(0);
        }
    }

    private void doCsi(char command) {
        String[] args = sequence.toString().replace("?", "").split(";", -1);
        int first = argument(args, 0, 0);
        int count = Math.max(1, first);
        switch (command) {
            case 'A':
                cursorRow = Math.max(0, cursorRow - count);
                break;
            case 'B':
                cursorRow = Math.min(rows - 1, cursorRow + count);
                break;
            case 'C':
                cursorColumn = Math.min(columns - 1, cursorColumn + count);
                break;
            case 'D':
                cursorColumn = Math.max(0, cursorColumn - count);
                break;
            case 'H':
            case 'f':
                cursorRow = Math.min(rows - 1, Math.max(1, first) - 1);
                cursorColumn = Math.min(columns - 1, Math.max(1, argument(args, 1, 1)) - 1);
                break;
            case 'J':
                int from = first == 0 ? cursorRow + 1 : 0;
                int to = first == 1 ? cursorRow : rows;
                for (int row = from; row < to; row++) {
                    screenLine(row).setLength(0);
                }
                if (first == 0) {
                    eraseLine(cursorRow, cursorColumn, columns);
                } else if (first == 1) {
                    eraseLine(cursorRow, 0, cursorColumn + 1);
                } else {
                    screenLine(cursorRow).setLength(0);
                }
                break;
            case 'K':
                eraseLine(cursorRow, first == 0 ? cursorColumn : 0, first == 1 ? cursorColumn + 1 : columns);
                break;
            default:
                break;
        }
    }

    private void eraseLine(int row, int from, int to) {
        StringBuilder line = screenLine(row);
        if (to >= line.length()) {
            line.setLength(Math.min(from, line.length()));
        } else {
            for (int i = from; i < to; i++) {
                line.setCharAt(i, ' ');
            }
        }
    }

    private void doOsc() {
        String text = sequence.toString();
        if (text.startsWith("0;") || text.startsWith("2;")) {
            title = text.substring(2);
        }
    }

    private static int argument(String[] args, int index, int missing) {
        if (index >= args.length || args[index].isEmpty()) {
            return missing;
        }
        try {
            return Integer.parseInt(args[index]);
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    private StringBuilder screenLine(int row) {
        return lines.get(lines.size() - rows + row);
    }

    /**
     * Gives the screen a new size; the cursor stays inside it and the listener is told.
     */
    public void resize(int columns, int rows) {
        EmulatorListener current;
        synchronized (this) {
            if (columns < 1 || rows < 1 || (columns == this.columns && rows == this.rows)) {
                return;
            }
            // The cursor keeps its row of text: the screen grows with blank rows at the bottom,
            // and shrinks by dropping blank rows below the cursor first.
            int cursorLine = lines.size() - this.rows + cursorRow;
            while (lines.size() < rows) {
                lines.add(new StringBuilder());
            }
            while (lines.size() > rows && lines.size() - 1 > cursorLine
                    && lines.get(lines.size() - 1).length() == 0) {
                lines.remove(lines.size() - 1);
            }
            cursorRow = Math.min(rows - 1, Math.max(0, cursorLine - (lines.size() - rows)));
            cursorColumn = Math.min(columns - 1, cursorColumn);
            this.columns = columns;
            this.rows = rows;
            current = listener;
        }
        if (current != null) {
            current.onResize(this, columns, rows);
        }
    }

    public synchronized int getColumns() {
        return columns;
    }

    public synchronized int getRows() {
        return rows;
    }

    /**
     * @return the rows held, scrolled-off rows first and the screen last
     */
    public synchronized int getLineCount() {
        return lines.size();
    }

    /**
     * @param index 0 for the oldest row held, {@link #getLineCount()} - 1 for the last screen row
     */
    public synchronized String getLine(int index) {
        return lines.get(index).toString();
    }

    /**
     * Sends what the user typed, as UTF-8, to the remote side.
     */
    public void write(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int count) {
        EmulatorListener current;
        synchronized (this) {
            current = running ? listener : null;
        }
        if (current != null) {
            current.onWrite(this, data, offset, count);
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Marks the remote side as gone, with the status it ended with: input is no longer sent.
     */
    public void setExitStatus(int status) {
        EmulatorListener current;
        synchronized (this) {
            running = false;
            current = listener;
        }
        if (current != null) {
            current.onTextChanged(this);
        }
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
    }

    /**
     * The text that names this terminal among the sessions of a computer: its title.
     */
    public String getText() {
        return getTitle();
    }
}
