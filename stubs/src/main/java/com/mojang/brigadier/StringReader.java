// Stand-in for brigadier's StringReader: a cursor over the command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public String getRemaining() { return string.substring(cursor); }

    /** The text up to the next space (or the end). */
    public String readUnquotedString() {
        // Stops only at a space. Brigadier stops at any character outside 0-9, A-Z, a-z, _, -, .
        // and +.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    private CommandSyntaxException expected(String what, int start) {
        cursor = start;
        return new CommandSyntaxException("Expected " + what);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw expected("integer", start); }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        // A leading + passes here. Brigadier's reader stops at + and rejects it.
        if (!s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) throw expected("double", start);
        return Double.parseDouble(s);
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        if (s.equals("true")) return true;
        if (s.equals("false")) return false;
        throw expected("bool", start);
    }
}
