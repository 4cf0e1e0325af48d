// Stand-in for Brigadier's LiteralMessage: a Message holding plain text.
package com.mojang.brigadier;

public record LiteralMessage(String text) implements Message {
    public String getString() { return text; }
}
