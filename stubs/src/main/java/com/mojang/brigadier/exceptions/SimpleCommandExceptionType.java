// Stand-in for Brigadier's SimpleCommandExceptionType: a command error with a fixed message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public record SimpleCommandExceptionType(Message message) {
    public CommandSyntaxException create() { return new CommandSyntaxException(message); }
}
