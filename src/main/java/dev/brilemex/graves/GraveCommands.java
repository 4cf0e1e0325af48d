/*
 * Builds the /graves command tree with Brigadier and answers each subcommand by reading the
 * world's grave list from GraveStore. The bare command lists the caller's own uncollected graves,
 * while all, reload and restore need gamemaster permission. Every listing goes through line, which
 * formats position, dimension, stacks, XP and guard state. Restore hands the newest grave of a
 * named player to Graves.recover. Each handler returns how many graves it showed or restored, or 0
 * when there were none.
 */
package dev.brilemex.graves;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The command tree: {@code /graves}. */
final class GraveCommands {
    private GraveCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires checks hide the admin branches from anyone below gamemaster level, and
        // restore only runs once a player argument is given.
        dispatcher.register(Commands.literal("graves")
                .executes(GraveCommands::mine)
                .then(Commands.literal("all").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(GraveCommands::all))
                .then(Commands.literal("reload").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(c -> {
                            // Only the config is reloaded here; graves already cached by
                            // GraveStore stay as they are.
                            GrudgeGraves.reload();
                            // Passing true lets the message also be logged to other operators.
                            c.getSource().sendSuccess(() -> Component.literal("Grudge Graves: config reloaded"), true);
                            return 1;
                        }))
                .then(Commands.literal("restore").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(GraveCommands::restore))));
    }

    private static int mine(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // This throws when the source is not a player, such as the console, so the bare command
        // fails there.
        ServerPlayer player = c.getSource().getPlayerOrException();
        // The store already drops collected graves and keeps store order, oldest first.
        List<Grave> list = GraveStore.of(c.getSource().getServer(), player.getUUID());
        if (list.isEmpty()) {
            c.getSource().sendSuccess(() -> Component.translatableWithFallback("brilemex_graves.cmd.none", "You have no graves."), false);
            return 0;
        }
        // Numbers shown to the player start at 1, so three graves print as #1, #2 and #3.
        for (int i = 0; i < list.size(); i++) line(c.getSource(), i + 1, list.get(i), false);
        return list.size();
    }

    private static int all(CommandContext<CommandSourceStack> c) {
        var server = c.getSource().getServer();
        int n = 0;
        for (Grave g : GraveStore.all(server)) {
            // Collected graves are skipped before n is incremented, so the numbering has no gaps
            // and the return value counts only printed lines.
            if (g.collected) continue;
            line(c.getSource(), ++n, g, true);
        }
        if (n == 0) c.getSource().sendSuccess(() -> Component.literal("No graves on this server."), false);
        return n;
    }

    private static int restore(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        List<Grave> list = GraveStore.of(c.getSource().getServer(), target.getUUID());
        if (list.isEmpty()) {
            c.getSource().sendFailure(Component.literal(target.getName().getString() + " has no graves."));
            return 0;
        }
        // The list is oldest first, so the last entry is the newest: with graves A, B and C this
        // restores C.
        Grave newest = list.get(list.size() - 1);
        // The grave goes back to the named target, not to the command sender.
        Graves.recover(target, newest, null);
        c.getSource().sendSuccess(() -> Component.literal("Restored the newest grave of " + target.getName().getString()), true);
        return 1;
    }

    private static void line(CommandSourceStack src, int n, Grave g, boolean withOwner) {
        var server = src.getServer();
        // There are three cases. If the grave is guarded and Graves.guard finds the guard, the
        // guard's type is named with the minecraft: prefix dropped, so minecraft:zombie shows as
        // zombie. If it is guarded but no guard is found, it shows just guarded. Otherwise it
        // shows free.
        String guard = g.guarded() && Graves.guard(server, g) != null
                ? " · guarded by " + g.grudgeType.replace("minecraft:", "")
                : g.guarded() ? " · guarded" : " · free";
        String who = withOwner ? g.ownerName + " · " : "";
        // Coordinates are floored, so -0.5 becomes -1 rather than the 0 a bare cast would give.
        // Guarded graves are drawn red and the rest gray.
        Component line = Component.literal("#" + n + " " + who
                + (int) Math.floor(g.x) + " " + (int) Math.floor(g.y) + " " + (int) Math.floor(g.z)
                + " (" + Graves.dimensionName(g.dimension) + ") · " + g.stacks()
                + " stacks · " + g.xp + " XP" + guard)
                .withStyle(g.guarded() ? ChatFormatting.RED : ChatFormatting.GRAY);
        src.sendSuccess(() -> line, false);
    }
}
