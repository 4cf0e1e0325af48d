// Stand-in for Brigadier's DynamicCommandExceptionType: a command error whose message depends on a value.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import java.util.function.Function;

public record DynamicCommandExceptionType(Function<Object, Message> function) {
    public CommandSyntaxException create(Object arg) { return new CommandSyntaxException(function.apply(arg)); }
}
